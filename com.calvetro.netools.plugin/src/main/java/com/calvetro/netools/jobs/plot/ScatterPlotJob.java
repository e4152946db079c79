/*
 * Defines the job that runs gpro_scatterplot.R on one CSV table with two named data columns.
 * createOptions adds two required string options, --first_col_name and --second_col_name, ahead of
 * the shared options from VariablesHelper.createAllOptional. generateCommand renders all option
 * parameters into the script call ending in -o ${outputFolder}, runs it as a tracked command on
 * the input file, and appends the compression command for the job output folder.
 */
package com.calvetro.netools.jobs.plot;

import com.calvetro.netools.jobs.VariablesHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class ScatterPlotJob extends ISWFJob {

	final static String SCRIPT_NAME = "gpro_scatterplot.R";
	
	public final static String JOB_ID = "ScatterPlot";
	public final static String JOB_NAME = "Scatter Plot";

	public ScatterPlotJob() {
		super(JOB_ID, JOB_NAME);

		this.jobDesc.setDesc("Scatter Plot");
		this.jobDesc.setRef("Scatter Plot");
	}

	@Override
	protected void createInputs() {
		var inVar = VariablesHelper.createInputCSVFileVar();
		inVar.setCommandParamater("-i");
		inVar.setCommandParamater("--input");
		inVar.addSampleResources("example-scatterplot.csv", "example-scatterplot.csv");
		jobDesc.addVariable(inVar); 
	}

	@Override
	protected void createOutputs() {
	}

	@Override
	protected void createOptions() {
		
		var optionVar = VariableDescriptor.createDescriptorFor("auto",VariableType.String,
				VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("First Col Name"); 
		optionVar.setHelpMsg("Specify the first data column");
		// Both column options are flagged required, the only options (as opposed to inputs) marked
		// so across these jobs.
		optionVar.isRequired = true;
		optionVar.setCommandParamater("--first_col_name");		
		jobDesc.addVariable(optionVar);
		
		optionVar = VariableDescriptor.createDescriptorFor("auto",VariableType.String,
				VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Second Col Name"); 
		optionVar.setHelpMsg("Specify the second data column");
		optionVar.isRequired = true;
		optionVar.setCommandParamater("--second_col_name");		
		jobDesc.addVariable(optionVar);
			
		VariablesHelper.createAllOptional(jobDesc);
	}

	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder shellStepCmd) {

		// The trailing space keeps the script name apart from the option string that follows.
		String progName = SCRIPT_NAME + " ";

		FileVariable inVar = (FileVariable)getVariable("INPUT_FILES");

		shellStepCmd.append(BashHelper.command_withTrack(
				inVar.$(),
				progName + this.getOptionParamatersStrAs$() + " -o ${outputFolder} ",
				"ScatterPlot"));
		
		VariablesHelper.addCompressFolderCmd(shellStepCmd,jobId,getVariable("JOB_OUTPUT_FOLDER").$());
	}
}
