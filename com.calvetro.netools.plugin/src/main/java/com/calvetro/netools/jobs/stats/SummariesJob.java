/*
 * Registers a workflow job that runs the gpro_summaries.R script on one CSV input file and then
 * compresses the job output folder. Each create method adds its descriptors to the inherited
 * jobDesc, and generateCommand reads the input and output-folder variables back by name to write
 * shell text into the given builder.
 */
package com.calvetro.netools.jobs.stats;

import com.calvetro.netools.jobs.VariablesHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class SummariesJob extends ISWFJob {
    static final String SCRIPT_NAME = "gpro_summaries.R";
    public static final String JOB_ID = "Summaries";
    public static final String JOB_NAME = "Summaries";

    public SummariesJob ()
    {
        super(JOB_ID,JOB_NAME);
        jobDesc.setDesc("Desc here");
    }

    @Override
    protected void createInputs() {
        VariableDescriptor inVar = VariablesHelper.createInputCSVFileVar();
        inVar.setCommandParamater("-i");
        inVar.setCommandParamater("--input");
        this.jobDesc.addVariable(inVar);
    }

    @Override
    protected void createOutputs() {

    }



    @Override
    protected void createOptions() {
        // The selection list offers three entries for --in_log, and default index 0 picks the
        // first entry added, the NO entry.
        SelectionListVariableDescriptor optionList = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        optionList.setVariableName("Output in Log");
        optionList.setHelpMsg("Specify if want the results in log scale and which log");
        optionList.setCommandParamater("--in_log");
        optionList.addOptionValue("NO","no","NO");
        optionList.addOptionValue("Log 10","10","Log 10");
        optionList.addOptionValue("Log e","e","Log e");
        optionList.setDefaultIndexValue(0);
        jobDesc.addVariable(optionList);

        VariablesHelper.createAllOptional(this.jobDesc);
    }

    @Override
    protected void createRules() {

    }

    @Override
    protected void generateCommand(StringBuilder builder) {
        String progName = SCRIPT_NAME + " " ;
        FileVariable inVar = (FileVariable) getVariable("INPUT_FILES");
        // The script text is SCRIPT_NAME plus a space, then the option string, then " -o
        // ${outputFolder} ". Java does not expand ${outputFolder}, so it stays in the command as
        // literal text.
        builder.append(BashHelper.command_withTrack(inVar.$(), progName + getOptionParamatersStrAs$() + " -o ${outputFolder} "
            , "Summaries"));
        // This is appended after the script command, so the compress step comes after the script
        // in the builder. It uses this job's id and the value of JOB_OUTPUT_FOLDER.
        VariablesHelper.addCompressFolderCmd(builder,jobId,getVariable("JOB_OUTPUT_FOLDER").$());
    }
}
