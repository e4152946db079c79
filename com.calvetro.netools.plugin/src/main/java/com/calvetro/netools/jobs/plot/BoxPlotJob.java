/*
 * Defines the job that runs gpro_boxplot.R on one CSV table with a bundled sample. Its one
 * job-specific option is a --title string, added before VariablesHelper.createAllOptional is
 * applied to jobDesc. generateCommand then builds the tracked script call ending in -o
 * ${outputFolder} and appends the compression command for the job output folder.
 */
package com.calvetro.netools.jobs.plot;

import com.calvetro.netools.jobs.VariablesHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class BoxPlotJob extends ISWFJob {

	final static String SCRIPT_NAME = "gpro_boxplot.R";
	
	public final static String JOB_ID = "BoxPlot";
	public final static String JOB_NAME = "BoxPlot";

	public BoxPlotJob() {
		super(JOB_ID, JOB_NAME);
		
		this.jobDesc.setDesc("BoxPlot");
		this.jobDesc.setRef("BoxPlot");
	}

	@Override
	protected void createInputs() {		
		var inVar = VariablesHelper.createInputCSVFileVar();
		inVar.setCommandParamater("-i");
		inVar.setCommandParamater("--input");
		inVar.addSampleResources("example-boxplot.csv", "example-boxplot.csv");
		jobDesc.addVariable(inVar); 
	}

	@Override
	protected void createOutputs() {
	}

	@Override
	protected void createOptions() {
		
		// Title
		var optionVar = VariableDescriptor.createDescriptorFor("auto",VariableType.String,
				VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Title"); 
		optionVar.setHelpMsg("Boxplot Title");
		optionVar.setCommandParamater("--title");		
		jobDesc.addVariable(optionVar);
		
		VariablesHelper.createAllOptional(jobDesc);
		
	}

	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder shellStepCmd) {

		String progName = SCRIPT_NAME + " ";

		// Looks up the input by the key INPUT_FILES and casts it to the single-file type. This
		// relies on createInputs having registered that variable, otherwise the cast or a later
		// call on inVar fails.
		FileVariable inVar = (FileVariable)getVariable("INPUT_FILES");

		shellStepCmd.append(BashHelper.command_withTrack(
				inVar.$(),
				progName + this.getOptionParamatersStrAs$() + " -o ${outputFolder} ",
				"BoxPlot"));
		
		VariablesHelper.addCompressFolderCmd(shellStepCmd,jobId,getVariable("JOB_OUTPUT_FOLDER").$());
	}
}
