/*
 * Defines the job that runs gpro_barplot.R on one CSV table. createOptions declares a title, an
 * Individual or Grouped selection, a list of rows and a numeric row range. It also adds a legend
 * corner selection and a bar color defaulting to red, then hands jobDesc to
 * VariablesHelper.createAllOptional. generateCommand places the rendered option parameters between
 * the script name and -o ${outputFolder}, wraps that in a tracked command on the input file, and
 * appends the compression command for the job output folder.
 */
package com.calvetro.netools.jobs.plot;

import com.calvetro.netools.jobs.VariablesHelper;
import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.StringsVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class BarPlotJob extends ISWFJob {

	final static String SCRIPT_NAME = "gpro_barplot.R";
	
	public final static String JOB_ID = "BarPlot";
	public final static String JOB_NAME = "Bar Plot";

	public BarPlotJob() {
		super(JOB_ID, JOB_NAME);
		
		this.jobDesc.setDesc("Bar Plot");
		this.jobDesc.setRef("Bar Plot");
	}

	@Override
	protected void createInputs() {
		var inVar = VariablesHelper.createInputCSVFileVar();
		inVar.setCommandParamater("-i");
		inVar.setCommandParamater("--input");
		inVar.addSampleResources("example-barplot.csv", "example-barplot.csv");
		jobDesc.addVariable(inVar); 
	}

	@Override
	protected void createOutputs() {
	}

	@Override
	protected void createOptions() {
		
		// Title
		VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto",VariableType.String,
				VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Title"); 
		optionVar.setHelpMsg("Barplot Title");
		optionVar.setCommandParamater("--title");		
		jobDesc.addVariable(optionVar);
		
		//  Type
		var optionList = VariableDescriptor.SelectionList("auto",VariableRole.Option);
		optionList.setVariableName("Type");
		optionList.setHelpMsg("Bar plot type.");		
		optionList.setCommandParamater("--type");
		optionList.addOptionValue("Individual", "individual", "A plot for each data.");
		optionList.addOptionValue("Grouped", "grouped", "A sigle plot for all the data.");
		optionList.setDefaultIndexValue(0);  	
		jobDesc.addVariable(optionList);
		
		// Rows to plot.
		optionVar = VariableDescriptor.createDescriptorFor("auto",VariableType.Strings,
				VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Rows to plot"); 
		optionVar.setHelpMsg("Specify which rows want to plot");
		// Rows is a Strings option, so it can carry several row names. The Once merge strategy and
		// space separator set on the next two lines control how that list is put on the command
		// line.
		optionVar.setCommandParamater("--rows");
		((StringsVariableDescriptor)optionVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);
		((StringsVariableDescriptor)optionVar).setCmdListMergerSep(" ");
		jobDesc.addVariable(optionVar);
		
		// Rows Range Start
		optionVar = VariableDescriptor.createDescriptorFor("auto",VariableType.Int,
				VariableDescriptor.VariableRole.Option);
		// Start and end are two independent Int options. Nothing in this method relates one to the
		// other, so a start above the end is not rejected here.
		optionVar.setVariableName("Rows Range Start"); 
		optionVar.setHelpMsg("Specify which start of the range of rows want to plot.");
		optionVar.setCommandParamater("--rows_range_start");
		jobDesc.addVariable(optionVar);
		
		// Rows Range End
		optionVar = VariableDescriptor.createDescriptorFor("auto",VariableType.Int,
				VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Rows Range End"); 
		optionVar.setHelpMsg("Specify which end of the range of rows want to plot.");
		optionVar.setCommandParamater("--rows_range_end");
		jobDesc.addVariable(optionVar);
		
		//  legend_position
		optionList = VariableDescriptor.SelectionList("auto",VariableRole.Option);
		optionList.setVariableName("Legend position");
		optionList.setHelpMsg("Specify the legend position.");		
		optionList.setCommandParamater("--legend_position");
		optionList.addOptionValue("Topleft", "topleft", "Topleft");
		optionList.addOptionValue("Topright", "topright", "Topright");
		// Index 0 selects the first entry added, topleft, as the default legend position.
		optionList.setDefaultIndexValue(0);  	
		jobDesc.addVariable(optionList);
		
		// Color of the bars in the individual barplot.
		optionVar = VariableDescriptor.createDescriptorFor("auto",VariableType.String,
				VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Individual Plot Color");
		optionVar.setHelpMsg("Color of the bars in the individual barplot.");
		optionVar.setCommandParamater("--individual_rows_color");
		// This is the only String option in this method given a default value; Title and the rows
		// options have none.
		optionVar.setDefaultValue("red");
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
				"BarPlot"));
		
		VariablesHelper.addCompressFolderCmd(shellStepCmd,jobId,getVariable("JOB_OUTPUT_FOLDER").$());
	}
}
