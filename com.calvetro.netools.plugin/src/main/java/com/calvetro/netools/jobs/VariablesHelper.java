package com.calvetro.netools.jobs;

import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

/**
 * Variables and commands shared by the analysis jobs.
 */
public class VariablesHelper {

	private VariablesHelper() {
	}

	/**
	 * The required INPUT_FILES input: a single CSV file.
	 */
	public static VariableDescriptor createInputCSVFileVar() {
		VariableDescriptor inVar = VariableDescriptor.createDescriptorFor(NetoolsJob.INPUT_FILES, VariableType.File,
				VariableRole.Input);
		inVar.isRequired = true;
		inVar.setVariableName("Input CSV File");
		inVar.setHelpMsg("Input CSV File.");
		inVar.addAcceptedFileFormat("CSV");
		return inVar;
	}

	/**
	 * Adds the optional flags every analysis script takes, in the group "Optional Arguments".
	 */
	public static void createAllOptional(JobDescriptor jobDesc) {
		VariableDescriptor transpose = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked,
				VariableRole.Option);
		transpose.setVariableName("Transpose");
		transpose.setHelpMsg("Transpose the input table (rows become columns) before the analysis");
		transpose.setCommandParamater("--transpose");
		transpose.setVariableGroup("Optional Arguments");
		jobDesc.addVariable(transpose);

		VariableDescriptor verbose = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked,
				VariableRole.Option);
		verbose.setVariableName("Verbose");
		verbose.setHelpMsg("Print the progress of the analysis");
		verbose.setCommandParamater("--verbose");
		verbose.setVariableGroup("Optional Arguments");
		jobDesc.addVariable(verbose);
	}

	/**
	 * Appends the command that packs the job's output folder into folder_jobId.tar.gz beside it.
	 */
	public static void addCompressFolderCmd(StringBuilder builder, String jobId, String folder) {
		builder.append("tar -czf \"" + folder + "_" + jobId + ".tar.gz\" -C \"" + folder + "\" .\n");
	}
}
