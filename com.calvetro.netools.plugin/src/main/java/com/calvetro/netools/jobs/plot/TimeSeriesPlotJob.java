/*
 * Defines the job that runs gpro_time_series.R on one CSV table. createOptions adds a --title and
 * a --ylabel string option ahead of the shared options from VariablesHelper.createAllOptional.
 * generateCommand joins the script name, the rendered option parameters and -o ${outputFolder}
 * into one tracked command on the input file, then appends the compression command for the job
 * output folder.
 */
package com.calvetro.netools.jobs.plot;

import com.calvetro.netools.jobs.VariablesHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class TimeSeriesPlotJob extends ISWFJob {

	final static String SCRIPT_NAME = "gpro_time_series.R";
	
	/**
	 * The id TimeSeries differs from the class name TimeSeriesPlotJob, so anything referring to
	 * this job by id must use this exact string.
	 */
	public final static String JOB_ID = "TimeSeries";
	public final static String JOB_NAME = "Time Series";

	public TimeSeriesPlotJob() {
		super(JOB_ID, JOB_NAME);
		
		this.jobDesc.setDesc("Time Series");
		this.jobDesc.setRef("Time Series");
	}

	@Override
	protected void createInputs() {
		
		var inVar = VariablesHelper.createInputCSVFileVar();
		inVar.setCommandParamater("-i");
		inVar.setCommandParamater("--input");
		inVar.addSampleResources("example-time_series.csv", "example-time_series.csv");
		jobDesc.addVariable(inVar); 
	}

	@Override
	protected void createOutputs() {
	}

	@Override
	protected void createOptions() {
		
		var optionVar = VariableDescriptor.createDescriptorFor("auto",VariableType.String,
				VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Title"); 
		optionVar.setHelpMsg("Specify the plot title for the plot");
		optionVar.setCommandParamater("--title");	
		jobDesc.addVariable(optionVar);
	
		optionVar = VariableDescriptor.createDescriptorFor("auto",VariableType.String,
				VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Y Label"); 
		optionVar.setHelpMsg("Specify the label for the Y axis of the plot");
		optionVar.setCommandParamater("--ylabel");		
		jobDesc.addVariable(optionVar);
		
		VariablesHelper.createAllOptional(jobDesc);
	}

	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder shellStepCmd) {

		String progName = SCRIPT_NAME + " ";

		FileVariable inVar = (FileVariable)getVariable("INPUT_FILES");

		// Example with only a title set: the command text is gpro_time_series.R, then the title
		// parameter, then -o ${outputFolder}. The exact spacing and quoting in between comes from
		// getOptionParamatersStrAs$().
		shellStepCmd.append(BashHelper.command_withTrack(
				inVar.$(),
				progName + this.getOptionParamatersStrAs$() + " -o ${outputFolder} ",
				"TimeSeries"));
		
		VariablesHelper.addCompressFolderCmd(shellStepCmd,jobId,getVariable("JOB_OUTPUT_FOLDER").$());
	}
}
