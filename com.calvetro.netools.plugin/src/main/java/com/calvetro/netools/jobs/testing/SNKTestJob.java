/*
 * Registers the SNK test job, which takes a CSV input with a sample file and two term options plus
 * an alpha option, all three flagged isRequired. Its command runs gpro_snk.R and then compresses
 * the output folder. Each create method adds its descriptors to the inherited jobDesc, and
 * generateCommand reads the input and output-folder variables back by name.
 */
package com.calvetro.netools.jobs.testing;

import com.calvetro.netools.jobs.VariablesHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class SNKTestJob extends ISWFJob {
    static final String SCRIPT_NAME = "gpro_snk.R";
    public static final String JOB_ID = "SNKTest";
    public static final String JOB_NAME = "SNK Test";

    public SNKTestJob ()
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
        inVar.addSampleResources("example-snk.csv","example-snk.csv");
        this.jobDesc.addVariable(inVar);
    }

    @Override
    protected void createOutputs() {

    }



    @Override
    protected void createOptions() {

        // optionVar is reassigned for each option only after the previous descriptor has been
        // added to jobDesc.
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

        // Alpha is a String descriptor like the terms, so its value reaches --alpha as text, and
        // nothing in this class checks that it is numeric.
        optionVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.String,
                VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Alpha");
        optionVar.setHelpMsg("Specify the alpha value");
        optionVar.setCommandParamater("--alpha");
        optionVar.isRequired = true;
        this.jobDesc.addVariable(optionVar);

        // This is called last, after the three required options are already in jobDesc.
        VariablesHelper.createAllOptional(this.jobDesc);
    }

    @Override
    protected void createRules() {

    }

    @Override
    protected void generateCommand(StringBuilder builder) {
        String progName = SCRIPT_NAME + " " ;
        FileVariable inVar = (FileVariable) getVariable("INPUT_FILES");
        // For an option string S, the script text is "gpro_snk.R " + S + " -o ${outputFolder} ",
        // tracked under the label "SNKTest".
        builder.append(BashHelper.command_withTrack(inVar.$(), progName + getOptionParamatersStrAs$() + " -o ${outputFolder} ", "SNKTest"));
        // Compressing JOB_OUTPUT_FOLDER is appended after the SNK command, so it runs in that
        // order in the generated text.
        VariablesHelper.addCompressFolderCmd(builder,jobId,getVariable("JOB_OUTPUT_FOLDER").$());
    }
}
