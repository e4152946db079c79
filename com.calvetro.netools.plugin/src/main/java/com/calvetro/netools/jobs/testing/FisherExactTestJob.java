/*
 * Registers the Fisher exact test job, which takes one CSV input with a bundled sample file and
 * has only the options VariablesHelper.createAllOptional supplies. Its command runs
 * gpro_fisher_exact.R and then compresses the job output folder, with both commands written into
 * the builder passed to generateCommand.
 */
package com.calvetro.netools.jobs.testing;

import com.calvetro.netools.jobs.VariablesHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class FisherExactTestJob extends ISWFJob {
    static final String SCRIPT_NAME = "gpro_fisher_exact.R";
    public static final String JOB_ID = "FisherExactTest";
    public static final String JOB_NAME = "Fisher Exact Test";

    public FisherExactTestJob ()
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
        inVar.addSampleResources("example-fisher_exact.csv","example-fisher_exact.csv");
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
        // The script text is "gpro_fisher_exact.R " followed by the option string and " -o
        // ${outputFolder} ". It is tracked under the label "FisherExactTest", which matches JOB_ID
        // in text but is a separate literal.
        builder.append(BashHelper.command_withTrack(inVar.$(), progName + getOptionParamatersStrAs$() + " -o ${outputFolder} ", "FisherExactTest"));
        // The compress command goes after the test command and takes the value of
        // JOB_OUTPUT_FOLDER.
        VariablesHelper.addCompressFolderCmd(builder,jobId,getVariable("JOB_OUTPUT_FOLDER").$());
    }
}
