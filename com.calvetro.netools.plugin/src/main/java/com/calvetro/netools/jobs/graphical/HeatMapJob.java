/*
 * Defines a workflow job that runs the R script gpro_heatmap.R on one input CSV file and
 * compresses the job's output folder afterwards. createOptions registers many options, each tied
 * to a command switch and a display group: Output Files Arguments, Data or Plot. createRules then
 * makes some Data options depend on the chosen Data Range. It finds those options by their switch
 * strings, so each switch used there must match one set in createOptions exactly. generateCommand
 * builds one tracked shell command from the input variable, the option string and the output
 * folder placeholder.
 */
package com.calvetro.netools.jobs.graphical;

import com.calvetro.netools.jobs.VariablesHelper;
import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.VariablesRule.Action;
import com.calvetro.workflow.VariablesRule.Condition;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.StringsVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class HeatMapJob extends ISWFJob {
	/**
	 * The script name is placed first in the command text built by generateCommand.
	 */
	static final String SCRIPT_NAME = "gpro_heatmap.R";
	public static final String JOB_ID= "HeatMap";
	public static final String JOB_NAME = "HeatMapJob";
	public HeatMapJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("HeatMapJob");
		jobDesc.setRef(JOB_NAME);
	}



	@Override
	protected void createInputs() {
		// generateCommand fetches this input as INPUT_FILES and casts it to FileVariable. Any
		// other type under that name makes the cast throw ClassCastException.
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
		// Default index 0 selects the first entry, PDF, with value pdf.
		SelectionListVariableDescriptor optionList = VariableDescriptor.SelectionList("auto",VariableRole.Option);
		optionList.setVariableName("Output format");
		optionList.setHelpMsg("In which format the heatmap will be generated");
		optionList.setCommandParamater("--format");
		optionList.addOptionValue("PDF", "pdf", "A png image");
		optionList.addOptionValue("HTML", "html", "A html file");
		optionList.setDefaultIndexValue(0);
		optionList.setVariableGroup("Output Files Arguments");
		jobDesc.addVariable(optionList);

		// A single String option with no default value.
		VariableDescriptor optionVar =VariableDescriptor.createDescriptorFor("auto",VariableType.String,VariableRole.Option);
		optionVar.setVariableName("Filename Prefix" );
		optionVar.setHelpMsg("Prefix to append to the output filename");
		optionVar.setCommandParamater("--prefix");
		optionVar.setVariableGroup("Output Files Arguments");
		jobDesc.addVariable(optionVar);
		VariablesHelper.createAllOptional(jobDesc);

		
		// The rules in createRules compare this list against its labels Automatic, Quantiles and
		// Numeric, not against the values auto, quantiles and range. Renaming a label without
		// changing the matching rule stops that rule from matching.
		optionList = VariableDescriptor.SelectionList("auto",VariableRole.Option);
		optionList.setVariableName("Data Range");
		optionList.setShortHelpMsg("Data range of the Heatmap");
		optionList.setHelpMsg("Choose the range type of the Heatmap");
		optionList.setCommandParamater("--range");
		optionList.addOptionValue("Automatic", "auto", "The range will be determined automaticaly");
		optionList.addOptionValue("Quantiles", "quantiles", "The range will be set using three quantiles, default 0.333 0.666 0.999");
		optionList.addOptionValue("Numeric", "range", "The range will be set using three numeric ranges e.g. 0:10 10:20 20:30");
		
		optionList.setDefaultIndexValue(0);
		optionList.setVariableGroup("Data");
		jobDesc.addVariable(optionList);		
		
		// Enabled only when Data Range is Numeric. The help text gives 0:10 10:20 20:30 as an
		// example: three ranges written as a space-separated list.
		optionVar =VariableDescriptor.createDescriptorFor("auto",VariableType.Strings,VariableRole.Option);
		optionVar.setVariableName("Numeric range" );
		optionVar.setHelpMsg("Set a custom set of number ranges for defiyng the heatmap range e.g. 0:10 10:20 20:30");
		optionVar.setCommandParamater("--heatmap-range");
		((StringsVariableDescriptor) optionVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);		
		((StringsVariableDescriptor) optionVar).setCmdListMergerSep(" ");
		optionVar.setVariableGroup("Data");
		jobDesc.addVariable(optionVar);	
		
		// createDescriptorFor is reached through StringsVariableDescriptor here rather than
		// VariableDescriptor. The result is still cast to StringsVariableDescriptor on the next
		// lines.
		optionVar =StringsVariableDescriptor.createDescriptorFor("auto",VariableType.Strings,VariableRole.Option);
		optionVar.setVariableName("Custom Quantiles" );
		optionVar.setHelpMsg("Set a custom set of quantiles for defiyng the heatmap range e.g. 0.333 0.666 0.999");
		// Enabled only when Data Range is Quantiles. The help example lists three quantiles: 0.333
		// 0.666 0.999.
		optionVar.setCommandParamater("--quantiles");
		((StringsVariableDescriptor) optionVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);		
		((StringsVariableDescriptor) optionVar).setCmdListMergerSep(" ");
		optionVar.setVariableGroup("Data");
		jobDesc.addVariable(optionVar);	

		// Enabled only when Data Range is Automatic. Its values None, Col and Row are passed with
		// the capitalization written here.
		optionList = VariableDescriptor.SelectionList("auto",VariableRole.Option);
		optionList.setVariableName("Scale data to");
		optionList.setHelpMsg("Scale the values to Rows or Columns");
		optionList.setCommandParamater("--scale");
		optionList.addOptionValue("None", "None", "None");
		optionList.addOptionValue("Columns", "Col","Columns");
		optionList.addOptionValue("Rows", "Row","Rows");

		optionList.setDefaultIndexValue(0);
		optionList.setVariableGroup("Data");
		jobDesc.addVariable(optionList);		
		
		optionVar =VariableDescriptor.createDescriptorFor("auto",VariableType.String,VariableRole.Option);
		optionVar.setVariableName("Title" );
		optionVar.setHelpMsg("Heatmap Title");
		optionVar.setCommandParamater("--title");
		// Defaults for the options in this method are given as strings, for example Heatmap here
		// and 1.5 for the Double key size below.
		optionVar.setDefaultValue("Heatmap");
		optionVar.setVariableGroup("Plot");
		jobDesc.addVariable(optionVar);	
		
		optionList = VariableDescriptor.SelectionList("auto",VariableRole.Option);
		optionList.setVariableName("Dendogram");
		optionList.setHelpMsg("Which dendogram create");
		optionList.setCommandParamater("--dendrogram");
		// The values Column, Row, Both and None keep their leading capitals. The trace list
		// further down uses lower-case values.
		optionList.addOptionValue("Column", "Column", "Column");
		optionList.addOptionValue("Row", "Row","Row");
		optionList.addOptionValue("Both", "Both","Both");
		optionList.addOptionValue("None", "None","None");

		optionList.setDefaultIndexValue(0);
		optionList.setVariableGroup("Plot");
		jobDesc.addVariable(optionList);		

		optionVar =VariableDescriptor.createDescriptorFor("auto",VariableType.Double,VariableRole.Option);
		optionVar.setVariableName("Key size");
		optionVar.setHelpMsg("Size of the key of colors");
		optionVar.setCommandParamater("--keysize");
		optionVar.setDefaultValue("1.5");
		optionVar.setVariableGroup("Plot");
		jobDesc.addVariable(optionVar);	

		optionVar =VariableDescriptor.createDescriptorFor("auto",VariableType.String,VariableRole.Option);
		optionVar.setVariableName("Key axis name");
		optionVar.setHelpMsg("Name of the axis of the color key");
		optionVar.setCommandParamater("--key_value_name");
		optionVar.setDefaultValue("Value");
		optionVar.setVariableGroup("Plot");
		jobDesc.addVariable(optionVar);	

		// The help text defines 0 as automatic, which is also the default here.
		optionVar =VariableDescriptor.createDescriptorFor("auto",VariableType.Int,VariableRole.Option);
		optionVar.setVariableName("Key number of labels");
		optionVar.setHelpMsg("Number of labels of the key, 0 for automatic");
		optionVar.setCommandParamater("--key_num_labels");
		optionVar.setDefaultValue("0");
		optionVar.setVariableGroup("Plot");
		jobDesc.addVariable(optionVar);		
	
		optionList = VariableDescriptor.SelectionList("auto",VariableRole.Option);
		optionList.setVariableName("Density Plot");
		optionList.setHelpMsg("Add a desnsity plot in the color key");
		optionList.setCommandParamater("--density");
		optionList.addOptionValue("None", "none", "None");
		optionList.addOptionValue("Histogram", "histogram", "Histogram");
		optionList.addOptionValue("Density", "density","Density Plot");

		optionList.setDefaultIndexValue(0);
		optionList.setVariableGroup("Plot");
		jobDesc.addVariable(optionList);		

		// Top and lateral margins default to 12 and 9.
		optionVar =VariableDescriptor.createDescriptorFor("auto",VariableType.Int,VariableRole.Option);
		optionVar.setVariableName("Margin top");
		optionVar.setHelpMsg("Number of pixels to use as margin");
		optionVar.setCommandParamater("--margin-top");
		optionVar.setDefaultValue("12");
		optionVar.setVariableGroup("Plot");
		jobDesc.addVariable(optionVar);	
		optionVar =VariableDescriptor.createDescriptorFor("auto",VariableType.Int,VariableRole.Option);
		optionVar.setVariableName("Margin lateral");
		optionVar.setHelpMsg("Number of pixels to use as margin");
		optionVar.setCommandParamater("--margin-lateral");
		optionVar.setDefaultValue("9");
		optionVar.setVariableGroup("Plot");
		jobDesc.addVariable(optionVar);

		
		optionList = VariableDescriptor.SelectionList("auto",VariableRole.Option);
		optionList.setVariableName("Heatmap Trace");
		optionList.setHelpMsg("Place a trace in the heatmap");
		optionList.setCommandParamater("--trace");
		optionList.addOptionValue("None", "none", "None");
		optionList.addOptionValue("Column", "column", "Column");
		optionList.addOptionValue("Row", "row","Row");
		optionList.addOptionValue("Both", "both","Both");

		optionList.setDefaultIndexValue(0);
		optionList.setVariableGroup("Plot");
		jobDesc.addVariable(optionList);		
	
		optionVar =VariableDescriptor.createDescriptorFor("auto",VariableType.String,VariableRole.Option);
		optionVar.setVariableName("Trace/Density Color");
		optionVar.setHelpMsg("Color of the trace and desnsity plot");
		optionVar.setCommandParamater("--tracecol");
		optionVar.setDefaultValue("black");
		optionVar.setVariableGroup("Plot");
		jobDesc.addVariable(optionVar);	
		
		optionVar =VariableDescriptor.createDescriptorFor("auto",VariableType.Strings,VariableRole.Option);
		optionVar.setVariableName("Heatmap color pallete" );
		optionVar.setHelpMsg("Set a list of color names to use in the heatmap");
		optionVar.setCommandParamater("--color-palletes");
		((StringsVariableDescriptor) optionVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);		
		((StringsVariableDescriptor) optionVar).setCmdListMergerSep(" ");
		// The default holds three color names separated by single spaces, the same separator set
		// for merging this list.
		optionVar.setDefaultValue("red white blue");
		// Attaches a color names cheatsheet file as a sample resource for this option.
		optionVar.addSampleResources("color-cheatsheet.pdf", "Color names cheatsheet");
		optionVar.setVariableGroup("Plot");
		jobDesc.addVariable(optionVar);	
		

	}


	@Override
	protected void createRules() {
		// Each rule reads: when the --range option equals the given label, enable the target
		// option. The objects are constructed but no reference to them is kept in this method.
		new VariablesRule(
				this.getVariableByCMDSwitch("--range"), this.getVariableByCMDSwitch("--quantiles"),
				Condition.EqualTo, Action.Enable, "Quantiles", true);
		// Numeric is the label of the entry whose value is range, so the numeric ranges field
		// follows that choice.
		new VariablesRule(
				this.getVariableByCMDSwitch("--range"), this.getVariableByCMDSwitch("--heatmap-range"),
				Condition.EqualTo, Action.Enable, "Numeric", true);
			
		// With the default index 0, Data Range starts as Automatic, which matches this condition.
		new VariablesRule(
				this.getVariableByCMDSwitch("--range"), this.getVariableByCMDSwitch("--scale"),
				Condition.EqualTo, Action.Enable, "Automatic", true);
		
	}

	
	@Override
	protected void generateCommand(StringBuilder builder) {
		String progName =SCRIPT_NAME + " ";
		// Depends on the input variable registered in createInputs.
		FileVariable inVar =  (FileVariable) getVariable("INPUT_FILES");
		// The command text is the script name, the option string and " -o ${outputFolder} ". The
		// placeholder stays literal in Java and is left for the shell. HeatMap matches JOB_ID but
		// is written as a literal.
		builder.append(BashHelper.command_withTrack(inVar.$(),progName + getOptionParamatersStrAs$() + 
				" -o " + "${outputFolder}"  + " ","HeatMap"));

		// Appended after the heat map command, so compression follows it in the builder.
		VariablesHelper.addCompressFolderCmd(builder, jobId,
				getVariable("JOB_OUTPUT_FOLDER").$());

	}

	

}
