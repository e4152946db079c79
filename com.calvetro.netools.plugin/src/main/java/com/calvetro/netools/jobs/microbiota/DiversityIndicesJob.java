/*
 * Defines the job that runs gpro_diversity_indices.R on one CSV table. createInputs adds the input
 * from VariablesHelper.createInputCSVFileVar with a bundled sample. generateCommand turns it into
 * a tracked script call writing to ${outputFolder}, then appends a compression command for the job
 * output folder.
 */
package com.calvetro.netools.jobs.microbiota;

import com.calvetro.netools.jobs.VariablesHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class DiversityIndicesJob extends ISWFJob {

	final static String SCRIPT_NAME = "gpro_diversity_indices.R";
	
	public final static String JOB_ID = "DiversityIndices";
	public final static String JOB_NAME = "Diversity Indices";

	public DiversityIndicesJob() {
		super(JOB_ID, JOB_NAME);
		
		this.jobDesc.setDesc("Diversity Indices");
		this.jobDesc.setRef("Diversity Indices");
	}

	@Override
	protected void createInputs() {
		var inVar = VariablesHelper.createInputCSVFileVar();
		inVar.setCommandParamater("-i");
		inVar.setCommandParamater("--input");
		inVar.addSampleResources("example-diversity-indices.csv", "example-diversity-indices.csv");
		jobDesc.addVariable(inVar); 
	}

	@Override
	protected void createOutputs() {
	}

	@Override
	protected void createOptions() {
		VariablesHelper.createAllOptional(jobDesc);
	}

	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder shellStepCmd) {

		String progName = SCRIPT_NAME + " ";

		// The key INPUT_FILES must name the variable registered in createInputs. That variable
		// must be of the single-file type, or this cast throws ClassCastException.
		FileVariable inVar = (FileVariable)getVariable("INPUT_FILES");

		shellStepCmd.append(BashHelper.command_withTrack(
				inVar.$(),
				progName + this.getOptionParamatersStrAs$() + " -o ${outputFolder} ",
				"DiversityIndices"));
		
		VariablesHelper.addCompressFolderCmd(shellStepCmd,jobId,getVariable("JOB_OUTPUT_FOLDER").$());
	}
}
