/*
 * Defines the job that runs ktImportText on one text file and writes krona.html into
 * ${outputFolder}. It reuses the CSV input helper but relabels the variable as a TXT input and
 * adds no options. generateCommand passes ${KRONA_INPUT_FILES} where the other jobs place their
 * option string.
 */
package com.calvetro.netools.jobs.microbiota;

import com.calvetro.netools.jobs.VariablesHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class KRONAJob extends ISWFJob {

	final static String SCRIPT_NAME = "ktImportText";
	
	public final static String JOB_ID = "KRONA";
	public final static String JOB_NAME = "KRONAJob";

	public KRONAJob() {
		super(JOB_ID, JOB_NAME);
		
		this.jobDesc.setDesc("KRONAJob");
		this.jobDesc.setRef("KRONAJob");
	}

	@Override
	protected void createInputs() {
		var inVar = VariablesHelper.createInputCSVFileVar();
		inVar.setCommandParamater("-i");
		inVar.setCommandParamater("--input");
		inVar.setVariableName("Input TXT File"); 
		inVar.addSampleResources("example-krona.txt", "example-krona.txt");		
		jobDesc.addVariable(inVar); 
	}

	@Override
	protected void createOutputs() {
	}

	@Override
	protected void createOptions() {
	}

	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder shellStepCmd) {

		String progName = SCRIPT_NAME + " ";

		FileVariable inVar = (FileVariable)getVariable("INPUT_FILES");

		// With createOptions empty, the command text is fixed: "ktImportText  ${KRONA_INPUT_FILES}
		// -o ${outputFolder}/krona.html ". The double spaces come from progName's trailing space,
		// and both references stay literal for the shell to expand.
		shellStepCmd.append(BashHelper.command_withTrack(
				inVar.$(),
				progName + " ${KRONA_INPUT_FILES}  -o ${outputFolder}/krona.html ",
				"Krona"));
		
		VariablesHelper.addCompressFolderCmd(shellStepCmd,jobId,getVariable("JOB_OUTPUT_FOLDER").$());
	}
}
