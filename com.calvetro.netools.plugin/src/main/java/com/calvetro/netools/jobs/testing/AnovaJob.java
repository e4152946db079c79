/*
 * Registers the ANOVA job, which takes one CSV input with a bundled sample file and offers a type
 * choice, group lists and three term options. Its command runs gpro_anova.R and then compresses
 * the output folder. Every descriptor made in createInputs and createOptions is added to the
 * inherited jobDesc, and generateCommand turns the option values back into command text through
 * getOptionParamatersStrAs$. createRules adds nothing, so the tie between the chosen type and the
 * term fields lives only in their names and help text.
 */
package com.calvetro.netools.jobs.testing;

import com.calvetro.netools.jobs.VariablesHelper;
import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.StringsVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class AnovaJob extends ISWFJob {
    static final String SCRIPT_NAME = "gpro_anova.R";
    public static final String JOB_ID = "ANOVA";
    public static final String JOB_NAME = "ANOVA: Analysis of Variance";

    public AnovaJob ()
    {
        super(JOB_ID,JOB_NAME);
        jobDesc.setDesc(JOB_NAME);
        jobDesc.setRef(JOB_NAME);
    }

    @Override
    protected void createInputs() {
        VariableDescriptor inVar = VariablesHelper.createInputCSVFileVar();
        inVar.setCommandParamater("-i");
        inVar.setCommandParamater("--input");
        // Attaches example-anova.txt as a sample resource for this input, and both arguments use
        // the same file name.
        inVar.addSampleResources("example-anova.txt","example-anova.txt");
        this.jobDesc.addVariable(inVar);
    }

    @Override
    protected void createOutputs() {

    }



    @Override
    protected void createOptions() {
        SelectionListVariableDescriptor optionList = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        optionList.setVariableName("Type");
        optionList.setHelpMsg("Specify the ANOVA type.");
        // There are three types, and default index 0 selects the first entry added, Global.
        optionList.setCommandParamater("--type");
        optionList.addOptionValue("Global","global","Global");
        optionList.addOptionValue("Groups","groups","Groups");
        optionList.addOptionValue("2-Way","2way","2way");
        optionList.setDefaultIndexValue(0);
        jobDesc.addVariable(optionList);

        // The casts below need this descriptor to be a StringsVariableDescriptor. If
        // createDescriptorFor returned another class for VariableType.Strings, they would throw
        // ClassCastException when options are created.
        VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Strings,
                VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Groups (Global)");
        optionVar.setHelpMsg("Groups");
        optionVar.setCommandParamater("-g");
        // -g is the main flag and --groups the alternate. The merge strategy Once with a
        // single-space separator sets how several entered group strings are joined into the
        // command.
        optionVar.setCommandParamaterAlt("--groups");
        ((StringsVariableDescriptor)optionVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);
        ((StringsVariableDescriptor)optionVar).setCmdListMergerSep(" ");
        this.jobDesc.addVariable(optionVar);

        // optionVar is reused for each following descriptor, and each one is added to jobDesc
        // before the variable is reassigned, so no earlier descriptor is lost.
        optionVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Strings,
                VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Groups Labels");
        optionVar.setHelpMsg("Groups Labels");
        optionVar.setCommandParamater("-n");
        optionVar.setCommandParamaterAlt("--groups-names");
        ((StringsVariableDescriptor)optionVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);
        ((StringsVariableDescriptor)optionVar).setCmdListMergerSep(" ");
        this.jobDesc.addVariable(optionVar);

        // The term options are single strings and are not marked required; the help text ties Term
        // 1 and Term 2 to the Groups and 2-Way types, and Term 3 to 2-Way.
        optionVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.String,
                VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Term 1 (Groups and 2-Way)");
        optionVar.setHelpMsg("Term 1 used in Anova Groups and 2-Way");
        optionVar.setCommandParamater("--term1");
        this.jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.String,
                VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Term 2 (Groups and 2-Way)");
        optionVar.setHelpMsg("Term 2 used in Anova Groups and 2-Way");
        optionVar.setCommandParamater("--term2");
        this.jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.String,
                VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Term 3 (2-Way)");
        optionVar.setHelpMsg("Term 3 used in Anova 2-Way");
        optionVar.setCommandParamater("--term3");
        this.jobDesc.addVariable(optionVar);

        VariablesHelper.createAllOptional(this.jobDesc);
    }

    @Override
    protected void createRules() {

    }

    @Override
    protected void generateCommand(StringBuilder builder) {
        String progName = SCRIPT_NAME + " " ;
        FileVariable inVar = (FileVariable) getVariable("INPUT_FILES");
        // For an option string S, the second argument reads "gpro_anova.R " + S + " -o
        // ${outputFolder} ". The tracking label "Anova" is its own literal, not JOB_ID ("ANOVA"),
        // so renaming one leaves the other as it is.
        builder.append(BashHelper.command_withTrack(inVar.$(), progName + getOptionParamatersStrAs$() + " -o ${outputFolder} ", "Anova"));
        // The compress command for JOB_OUTPUT_FOLDER is appended after the ANOVA command, so it
        // follows it in the builder.
        VariablesHelper.addCompressFolderCmd(builder,jobId,getVariable("JOB_OUTPUT_FOLDER").$());
    }
}
