/*
 * Builds a dataset-upload job that declares one required CSV input, three script options and three
 * required CSV outputs, then writes the shell steps that run an R preprocessing script. In
 * generateCommand, shell variables for the output prefix and the job-folder output paths are
 * assigned first. The script is then invoked with the option flags, the prefix and the input file,
 * and copy steps into the dataset directory are queued to follow it. Last, the output variables
 * are reassigned to their dataset-directory paths. The setters store values under the same keys
 * that createOptions registers.
 */
package com.calvetro.netools.jobs;

import static com.calvetro.workflow.executer.BashHelper.assign;

import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.CMLTemplate;
import com.calvetro.workflow.executer.cmds.CP;
import com.calvetro.workflow.variables.FileVariable;

/**
 * Runs preprocess_ds.R on one input CSV, then copies its data, variables and samples CSVs into the
 * dataset directory.
 */
public class DTUploadJob extends DatasetJob {

	/**
	 * Passed to the parent constructor together with JOB_NAME.
	 */
	public static final String JOB_ID = "dt_upload";	
	public static final String JOB_NAME = "DTUpload";
	
	/**
	 * Key for the separator option; its stored value is one of the words registered in
	 * createOptions, not a separator character.
	 */
	public static final String OPTION_CSV_SEPARATOR = "OPTION_CSV_SEPARATOR";	
	public static final String OPTION_SAMPLE_NAME_COLUMN = "OPTION_SAMPLE_NAME_COLUMN";
	
	public static final String OUTPUT_VARIABLES_CSV_FILE = "OUTPUT_VARIABLES_CSV_FILE";
	/**
	 * Same key string as NetoolsJob.OUTPUT_FILES, so the data CSV is this job's generic output
	 * variable.
	 */
	public static final String OUTPUT_DATA_CSV_FILE = "OUTPUT_FILES";
	public static final String OUTPUT_SAMPLES_CSV_FILE = "OUTPUT_SAMPLES_CSV_FILE";
	public static final String OPTION_DATASET_TYPE = "OPTION_DATASET_TYPE";
	
	public DTUploadJob() {
		super(JOB_ID, JOB_NAME);
	}

	/**
	 * Expects one of the words comma, semicolon, tab or space, because those are the only choices
	 * the selection list registers under this key.
	 */
	public void setCSVSeparator(String csvSeparator) {
		setValue(OPTION_CSV_SEPARATOR, csvSeparator);
	}

	public void setSampleNameColumn(String sampleNameColumn) {
		setValue(OPTION_SAMPLE_NAME_COLUMN, sampleNameColumn);
	}

	/**
	 * The dataset type is declared as a plain String option rather than a selection list, so the
	 * types named in its help text are not offered as fixed choices.
	 */
	public void setDatasetType(String datasetType) {
		setValue(OPTION_DATASET_TYPE, datasetType);
	}

	@Override
	protected void createInputs() {
		// Calls the parent first so its declarations are added before this job's own input.
		super.createInputs();

		// generateCommand reads this key back and casts it to FileVariable, so it must stay
		// declared as a File variable.
		VariableDescriptor varInputCsv = VariableDescriptor.createDescriptorFor(INPUT_FILES,
				VariableType.File, VariableRole.Input);
		varInputCsv.isRequired = true;
		varInputCsv.setVariableName("Input CSV File");
		varInputCsv.setHelpMsg("Input CSV File.");
		jobDesc.addVariable(varInputCsv);

	}

	@Override
	protected void createOptions() {
		super.createOptions();

		SelectionListVariableDescriptor csvSeparatorOption = VariableDescriptor
				.SelectionList(OPTION_CSV_SEPARATOR, VariableRole.Option);
		// The selectable values are these words, not the separator characters themselves.
		csvSeparatorOption.addOptionValue("comma");
		csvSeparatorOption.addOptionValue("semicolon");
		csvSeparatorOption.addOptionValue("tab");
		csvSeparatorOption.addOptionValue("space");
		csvSeparatorOption.setVariableName("Csv Separator");
		// The chosen word itself, for example "tab", is what follows --sep on the command line.
		csvSeparatorOption.setCommandParamater("--sep");
		jobDesc.addVariable(csvSeparatorOption);

		VariableDescriptor sampleNameColumn = VariableDescriptor.createDescriptorFor(OPTION_SAMPLE_NAME_COLUMN,
				VariableType.String, VariableRole.Option);
		sampleNameColumn.setVariableName("Sample Name Column");
		sampleNameColumn.setHelpMsg("The column that contains the sample names.");
		sampleNameColumn.setCommandParamater("--sample_column");
		jobDesc.addVariable(sampleNameColumn);
		
		VariableDescriptor datasetType = VariableDescriptor.createDescriptorFor(OPTION_DATASET_TYPE,
				VariableType.String, VariableRole.Option);
		datasetType.setVariableName("Dataset Type");
		datasetType.setHelpMsg("The type of the dataset, General, Mixed, Experiment, qPCR, Covariates, Outcome, Microbiota, RNAseq.");
		datasetType.setCommandParamater("--data_type");
		jobDesc.addVariable(datasetType);
	}

	@Override
	protected void createOutputs() {
		super.createOutputs();

		VariableDescriptor outputDataCSVFile = VariableDescriptor.createDescriptorFor(OUTPUT_DATA_CSV_FILE,
				VariableType.File, VariableRole.Output);
		// All three outputs are marked required, and generateCommand assigns a path to each of
		// them.
		outputDataCSVFile.isRequired = true;
		outputDataCSVFile.setVariableName("Output CSV File");
		outputDataCSVFile.setHelpMsg("Output CSV File.");
		jobDesc.addVariable(outputDataCSVFile);


		VariableDescriptor outputVariablesCSVFile = VariableDescriptor.createDescriptorFor(OUTPUT_VARIABLES_CSV_FILE,
				VariableType.File, VariableRole.Output);
		outputVariablesCSVFile.isRequired = true;
		outputVariablesCSVFile.setVariableName("Output Variables CSV File");
		outputVariablesCSVFile.setHelpMsg("Output Variables CSV File.");
		jobDesc.addVariable(outputVariablesCSVFile);
		
		
		VariableDescriptor outputSamplesCSVFile = VariableDescriptor.createDescriptorFor(OUTPUT_SAMPLES_CSV_FILE,
				VariableType.File, VariableRole.Output);
		outputSamplesCSVFile.isRequired = true;
		outputSamplesCSVFile.setVariableName("Output Samples CSV File");
		outputSamplesCSVFile.setHelpMsg("Output Samples CSV File.");
		jobDesc.addVariable(outputSamplesCSVFile);
		
	}
	
	@Override
	protected void generateCommand(StringBuilder sb) {
		// The parent's statements are appended to sb before anything this job writes.
		super.generateCommand(sb);
		

		// These casts assume that each of the four keys holds a FileVariable, which matches the
		// File type used when they are declared.
		FileVariable inputFiles = (FileVariable) getVariable(INPUT_FILES);
		FileVariable outputDataCSVFile = (FileVariable) getVariable(OUTPUT_DATA_CSV_FILE);
		FileVariable outputVariablesCSVFile = (FileVariable) getVariable(OUTPUT_VARIABLES_CSV_FILE);
		FileVariable outputSamplesCSVFile = (FileVariable) getVariable(OUTPUT_SAMPLES_CSV_FILE);


		
		// Example: dataset ID ds42 gives out_prefix 01_ds42 and the files 01_ds42.csv,
		// 01_ds42_variables.csv and 01_ds42_samples.csv.
		sb.append(st(assign("df_basename", getVariable(DatasetJob.INPUT_DATASET_ID)))
				+ st(assign("out_prefix", "01_${df_basename}"))
				// outputs are first written to the job output folder, then copied to the dataset directory
				+ st(assign(outputDataCSVFile, "${outputFolder}/${out_prefix}.csv"))
				+ st(assign(outputVariablesCSVFile, "${outputFolder}/${out_prefix}_variables.csv"))
				+ st(assign(outputSamplesCSVFile, "${outputFolder}/${out_prefix}_samples.csv")));


		CMLTemplate cmd = new CMLTemplate();
		// The script is called by this fixed absolute path rather than looked up on the PATH.
		cmd.setBaseCommand("/home/gpro/gpro_bin/netools/preprocess_ds.R");
		// Adds the options that carry a command parameter (--sep, --sample_column, --data_type)
		// with their current values.
		cmd.addArgs(getOptionParamatersStrAs$());
		// This prefix must match the three paths assigned above, or the copy steps find no source
		// files.
		cmd.addArgs("--out_prefix ${outputFolder}/${out_prefix}");
		
		// The input CSV is appended after all of the flags.
		cmd.addArgs(inputFiles);


		// These copies are attached after the command, so they run only once the script has
		// written its outputs.
		cmd.getAfter().addStatment(new CP().setWithWarning(true).setSource(outputVariablesCSVFile.$()).setDestination(getVariable(INPUT_DATASET_DIRECTORY).$()));
		// All three copies go to the same dataset directory and keep their file names, which is
		// why the later reassignment can reuse ${out_prefix}.
		cmd.getAfter().addStatment(new CP().setWithWarning(true).setSource(outputSamplesCSVFile.$()).setDestination(getVariable(INPUT_DATASET_DIRECTORY).$()));
		cmd.getAfter().addStatment(new CP().setWithWarning(true).setSource(outputDataCSVFile.$()).setDestination(getVariable(INPUT_DATASET_DIRECTORY).$()));

		// Writes the command together with its after-statements into sb, so every getAfter
		// addition has to be made before this call.
		cmd.generate(sb); 
		
		// Emitted after the command and copies, so later readers of these variables see the
		// dataset directory paths, not the job folder ones.
		sb.append(st(assign("dataset_dir", getVariable(INPUT_DATASET_DIRECTORY)))
				+ st(assign(outputDataCSVFile, "${dataset_dir}/${out_prefix}.csv"))
				+ st(assign(outputVariablesCSVFile, "${dataset_dir}/${out_prefix}_variables.csv"))
				+ st(assign(outputSamplesCSVFile, "${dataset_dir}/${out_prefix}_samples.csv")));

				

	}
}
