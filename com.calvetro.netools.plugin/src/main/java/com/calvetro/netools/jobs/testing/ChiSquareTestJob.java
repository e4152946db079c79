/*
 * Registers the chi-square test job, which takes one CSV input with a bundled sample file and has
 * no job-specific options besides whatever VariablesHelper.createAllOptional supplies. Its command
 * runs gpro_chi_square.R through BashHelper and then compresses the job output folder.
 */
package com.calvetro.netools.jobs.testing;

import com.calvetro.netools.jobs.VariablesHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class ChiSquareTestJob extends ISWFJob {
    static final String SCRIPT_NAME = "gpro_chi_square.R";
    public static final String JOB_ID = "ChiSquareTest";
    public static final String JOB_NAME = "Chi-Square Test";

    public ChiSquareTestJob ()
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
        inVar.addSampleResources("example-chi_square.csv","example-chi_square.csv");
        this.jobDesc.addVariable(inVar);
    }

    @Override
    protected void createOutputs() {

    }



    @Override
    protected void createOptions() {


        VariablesHelper.createAllOptional(this.jobDesc);
    }

    @Override
    protected void createRules() {

    }

    @Override
    protected void generateCommand(StringBuilder builder) {
        String progName = SCRIPT_NAME + " " ;
        FileVariable inVar = (FileVariable) getVariable("INPUT_FILES");
        // For an option string S, the script text is "gpro_chi_square.R " + S + " -o
        // ${outputFolder} ". The label "ChiSquare" is separate from JOB_ID "ChiSquareTest".
        builder.append(BashHelper.command_withTrack(inVar.$(), progName + getOptionParamatersStrAs$() + " -o ${outputFolder} ", "ChiSquare"));
        // This is appended second, so compressing JOB_OUTPUT_FOLDER follows the test command.
        VariablesHelper.addCompressFolderCmd(builder,jobId,getVariable("JOB_OUTPUT_FOLDER").$());
    }
}
