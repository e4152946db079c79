/*
 * Registers a workflow job that runs the gpro_venn_diagram.R script over several CSV, TSV or TXT
 * tables. createInputs declares one required multi-file input under the key INPUT_FILES, with
 * three bundled sample files. createOptions hands jobDesc to VariablesHelper.createAllOptional.
 * generateCommand looks INPUT_FILES up again and builds the script call from the option parameters
 * and -o ${outputFolder}, then appends a compression command for the job output folder. That
 * lookup depends on createInputs having added INPUT_FILES to jobDesc.
 */
package com.calvetro.netools.jobs.graphical;

import com.calvetro.netools.jobs.VariablesHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class VennDiagramJob extends ISWFJob {

	final static String SCRIPT_NAME = "gpro_venn_diagram.R";
	
	public final static String JOB_ID = "VennDiagram";
	public final static String JOB_NAME = "Venn Diagram";

	public VennDiagramJob() {
		super(JOB_ID, JOB_NAME);
		
		this.jobDesc.setDesc("Venn Diagram");
		this.jobDesc.setRef("Venn Diagram");
	}

	@Override
	protected void createInputs() {

		// The Files type holds several files, so generateCommand has to cast this variable to
		// FilesVariable rather than the FileVariable used by the single-file jobs; the other type
		// would fail the cast.
		var varReadInputFile = VariableDescriptor.createDescriptorFor("INPUT_FILES", VariableType.Files, VariableRole.Input);
		varReadInputFile.isRequired = true;
		varReadInputFile.setVariableName("Input CSV/TSV Files"); 
		varReadInputFile.setHelpMsg("Input CSV/TSV Files.");		
		varReadInputFile.setCommandParamater("-i");
		varReadInputFile.setCommandParamater("--input");  
		varReadInputFile.addAcceptedFileFormat("CSV"); 
		varReadInputFile.addAcceptedFileFormat("TSV");
		varReadInputFile.addAcceptedFileFormat("TXT");
		
		varReadInputFile.addSampleResources("ap_clusters.csv",  "ap_clusters.csv");
		varReadInputFile.addSampleResources("ah_clusters.csv",  "ah_clusters.csv");
		varReadInputFile.addSampleResources("as_clusters.csv",  "as_clusters.csv");

		jobDesc.addVariable(varReadInputFile);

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

		// The trailing space keeps the script name apart from the option string appended right
		// after it.
		String progName = SCRIPT_NAME + " ";

		FilesVariable inVar = (FilesVariable)getVariable("INPUT_FILES");

		shellStepCmd.append(BashHelper.command_withTrack(
				inVar.$(),
				progName + this.getOptionParamatersStrAs$() + " -o ${outputFolder} ",
				"VennDiagram"));
		
		VariablesHelper.addCompressFolderCmd(shellStepCmd,jobId,getVariable("JOB_OUTPUT_FOLDER").$());
	}
}
