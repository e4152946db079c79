/*
 * Registers the Tukey test job, which takes a CSV input with a sample file, two required terms, a
 * reference-term choice and a required alpha. Its command runs gpro_tukey.R and then compresses
 * the output folder. Options are added to the inherited jobDesc in the order term 1, term 2,
 * reference term, alpha, and then whatever VariablesHelper.createAllOptional adds.
 */
package com.calvetro.netools.jobs.testing;

import com.calvetro.netools.jobs.VariablesHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class TukeyTestJob extends ISWFJob {
    static final String SCRIPT_NAME = "gpro_tukey.R";
    public static final String JOB_ID = "TukeyTest";
    public static final String JOB_NAME = "Tukey Test";

    public TukeyTestJob ()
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
        inVar.addSampleResources("example-tukey.csv","example-tukey.csv");
        this.jobDesc.addVariable(inVar);
    }

    @Override
    protected void createOutputs() {

    }



    @Override
    protected void createOptions() {
        // Each descriptor is added to jobDesc before optionVar is reassigned to the next one.
        VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.String,
                VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Term 1");
        optionVar.setHelpMsg("Specify the first term");
        optionVar.setCommandParamater("--term1");
        optionVar.isRequired = true;
        this.jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.String,
                VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Term 2");
        optionVar.setHelpMsg("Specify the second term");
        optionVar.setCommandParamater("--term2");
        optionVar.isRequired = true;
        this.jobDesc.addVariable(optionVar);

        SelectionListVariableDescriptor optionList = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        optionList.setVariableName("Reference Term");
        optionList.setHelpMsg("Specify the reference term.");
        // The reference term is chosen by the values 1 or 2, whose descriptions name the first and
        // second term. Default index 0 selects the first entry, 1.
        optionList.setCommandParamater("--reference_term");
        optionList.addOptionValue("1","1","First term.");
        optionList.addOptionValue("2","2", "Second term.");
        optionList.setDefaultIndexValue(0);
        jobDesc.addVariable(optionList);

        optionVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.String,
                VariableDescriptor.VariableRole.Option);
        // Alpha is a String descriptor, so its value goes to --alpha as text with no numeric check
        // here.
        optionVar.setVariableName("Alpha");
        optionVar.setHelpMsg("Specify the alpha value");
        optionVar.setCommandParamater("--alpha");
        optionVar.isRequired = true;
        this.jobDesc.addVariable(optionVar);



        // This runs after all four Tukey options are added.
        VariablesHelper.createAllOptional(this.jobDesc);


    }

    @Override
    protected void createRules() {

    }

    @Override
    protected void generateCommand(StringBuilder builder) {
        String progName = SCRIPT_NAME + " " ;
        FileVariable inVar = (FileVariable) getVariable("INPUT_FILES");
        // For an option string S, the script text is "gpro_tukey.R " + S + " -o ${outputFolder} ".
        // The tracking label "TukeyTest" repeats JOB_ID as a separate literal.
        builder.append(BashHelper.command_withTrack(inVar.$(), progName + getOptionParamatersStrAs$() + " -o ${outputFolder} ", "TukeyTest"));
        // The compress command comes after the Tukey command and uses the value of
        // JOB_OUTPUT_FOLDER.
        VariablesHelper.addCompressFolderCmd(builder,jobId,getVariable("JOB_OUTPUT_FOLDER").$());
    }
}
