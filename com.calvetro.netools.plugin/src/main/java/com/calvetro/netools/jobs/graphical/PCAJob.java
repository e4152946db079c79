/*
 * Defines a workflow job that runs the R script gpro_pca.R on one input CSV file and then
 * compresses the output folder. createInputs and createOptions register the input, two group lists
 * and a choice of columns or rows. generateCommand assembles these into a tracked shell command.
 * Unlike the other jobs here, the constructor passes two extra boolean flags to the super
 * constructor, and each option sets a short switch plus a long alternative.
 */
package com.calvetro.netools.jobs.graphical;

import com.calvetro.netools.jobs.VariablesHelper;
import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.StringsVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class PCAJob extends ISWFJob {
	static final String SCRIPT_NAME = "gpro_pca.R";
	public static final String JOB_ID= "PCA";
	public static final String JOB_NAME = "Principal Component Analysis";
	public PCAJob() {
		// true and false are passed through to the ISWFJob constructor.
		super(JOB_ID, JOB_NAME,true,false);
		jobDesc.setDesc(JOB_NAME);
		jobDesc.setRef(JOB_NAME);
	}


	@Override
	protected void createInputs() {
		// generateCommand casts the variable it finds as INPUT_FILES to FileVariable and throws
		// ClassCastException if it is another type.
		VariableDescriptor inVar = VariablesHelper.createInputCSVFileVar();
		inVar.setCommandParamater("-i");
        inVar.setCommandParamater("--input");
        inVar.addSampleResources("example-heatmap.csv", "example-heatmap.csv");
		jobDesc.addVariable(inVar);	
	}


	@Override
	protected void createOutputs() {
	
		
	}


	@Override
	protected void createOptions() {
		
		VariableDescriptor optionVar =VariableDescriptor.createDescriptorFor("auto",VariableType.Strings,VariableRole.Option);
		optionVar.setVariableName("Groups" );
		optionVar.setHelpMsg("Groups");
		optionVar.setCommandParamater("-g");
		// The short switch is -g; the long form is set as the alternative.
		optionVar.setCommandParamaterAlt("--groups");		
		((StringsVariableDescriptor) optionVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);		
		((StringsVariableDescriptor) optionVar).setCmdListMergerSep(" ");
		jobDesc.addVariable(optionVar);	
		
		optionVar =VariableDescriptor.createDescriptorFor("auto",VariableType.Strings,VariableRole.Option);
		optionVar.setVariableName("Groups Labels" );
		optionVar.setHelpMsg("Groups Labels");
		optionVar.setCommandParamater("-n");
		optionVar.setCommandParamaterAlt("--groups-names");		
		((StringsVariableDescriptor) optionVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);		
		((StringsVariableDescriptor) optionVar).setCmdListMergerSep(" ");
		jobDesc.addVariable(optionVar);	
		
		SelectionListVariableDescriptor optionList = VariableDescriptor.SelectionList("auto",VariableRole.Option);
		optionList.setVariableName("Based on");
		optionList.setHelpMsg("PCA will get the data from:");
		optionList.setCommandParamater("-b");
		optionList.setCommandParamaterAlt("--pca-by");

		optionList.addOptionValue("Columns", "columns", "PCA by columns");
		optionList.addOptionValue("Rows", "rows", "PCA by rows");
		// Index 0 selects Columns, with value columns.
		optionList.setDefaultIndexValue(0);
		jobDesc.addVariable(optionList);
		
		VariablesHelper.createAllOptional(jobDesc);

	}



	@Override
	protected void createRules() {

	}

	
	@Override
	protected void generateCommand(StringBuilder builder) {
		String progName =SCRIPT_NAME + " ";
		FileVariable inVar =  (FileVariable) getVariable("INPUT_FILES");
		// The command text is the script name, the options and " -o ${outputFolder} ", with the
		// placeholder left literal for the shell. PCA equals JOB_ID but is written as a literal.
		builder.append(BashHelper.command_withTrack(inVar.$(),progName + getOptionParamatersStrAs$() + 
				" -o " + "${outputFolder}"  + " ","PCA"));

		// Adds the compression of the job output folder after the PCA command.
		VariablesHelper.addCompressFolderCmd(builder, jobId,
				getVariable("JOB_OUTPUT_FOLDER").$());

	}

	

}
