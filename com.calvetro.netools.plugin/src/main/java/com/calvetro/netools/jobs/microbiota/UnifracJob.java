/*
 * Defines the job that runs gpro_unifrac.R with two required inputs, a table from the CSV input
 * helper and a TRE tree file. It also adds two string-list options for groups and group labels.
 * generateCommand fetches both inputs by key and passes their $() values, concatenated, as the
 * first argument to BashHelper.command_withTrack. The script call is built from the option
 * parameters and ${outputFolder}, and the compression command for the job output folder is
 * appended after it.
 */
package com.calvetro.netools.jobs.microbiota;

import com.calvetro.netools.jobs.VariablesHelper;
import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.StringsVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class UnifracJob extends ISWFJob {

	final static String SCRIPT_NAME = "gpro_unifrac.R";
	
	public final static String JOB_ID = "Unifrac";
	public final static String JOB_NAME = "Unifrac";

	/**
	 * Shared key: createInputs registers the tree file under it and generateCommand looks it up,
	 * so both sides read this constant and cannot drift apart.
	 */
	public final static String INPUT_TRE_FILE = "INPUT_TRE_FILE";
	
	public UnifracJob() {
		super(JOB_ID, JOB_NAME);
		
		this.jobDesc.setDesc("Unifrac");
		this.jobDesc.setRef("Unifrac");
	}

	@Override
	protected void createInputs() {
		var inVar = VariablesHelper.createInputCSVFileVar();
		inVar.setCommandParamater("-i");
		inVar.setCommandParamater("--input");
		inVar.addSampleResources("example-unifrac.tsv", "example-unifrac.tsv");
		jobDesc.addVariable(inVar); 
		
		// Reuses the local inVar for the second input. The table descriptor was already added to
		// jobDesc on the line above, so reassigning the local does not drop it.
		inVar = VariableDescriptor.createDescriptorFor(INPUT_TRE_FILE, VariableType.File, VariableDescriptor.VariableRole.Input);
		inVar.isRequired = true;
		inVar.setVariableName("Input TRE File");		
		inVar.setHelpMsg("Input TRE File");
		inVar.addAcceptedFileFormat("TRE");
		inVar.setCommandParamater("-t");
		inVar.setCommandParamater("--tree");
		inVar.addSampleResources("example-unifrac.tre", "example-unifrac.tre");
		
		this.jobDesc.addVariable(inVar);

	}

	@Override
	protected void createOutputs() {
	}

	@Override
	protected void createOptions() {
		
		// Groups
		var optionVar = VariableDescriptor.createDescriptorFor("auto",VariableType.Strings,
				VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Groups"); 		
		optionVar.setHelpMsg("Groups");
		optionVar.setCommandParamater("-g");	
		optionVar.setCommandParamaterAlt("--groups");
		((StringsVariableDescriptor)optionVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);
		((StringsVariableDescriptor)optionVar).setCmdListMergerSep(" ");
		
		jobDesc.addVariable(optionVar);
		
		// Groups Labels
		optionVar = VariableDescriptor.createDescriptorFor("auto",
				VariableType.Strings,
				VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Groups Labels");
		optionVar.setHelpMsg("Groups Labels");
		optionVar.setCommandParamater("-n");	
		optionVar.setCommandParamaterAlt("--groups-names");
		((StringsVariableDescriptor)optionVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);
		((StringsVariableDescriptor)optionVar).setCmdListMergerSep(" ");
		
		jobDesc.addVariable(optionVar);

		VariablesHelper.createAllOptional(jobDesc);
	}

	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder shellStepCmd) {

		// The trailing space separates the script name from the option string appended next.
		String progName = SCRIPT_NAME + " ";

		FileVariable inFileVar = (FileVariable)getVariable("INPUT_FILES");
		FileVariable treeVar = (FileVariable)getVariable(INPUT_TRE_FILE);

		shellStepCmd.append(BashHelper.command_withTrack(
				inFileVar.$()+treeVar.$(),
				progName + this.getOptionParamatersStrAs$() + " -o ${outputFolder} ",
				"Unifrac"));
		
		VariablesHelper.addCompressFolderCmd(shellStepCmd,jobId,getVariable("JOB_OUTPUT_FOLDER").$());
	}
}
