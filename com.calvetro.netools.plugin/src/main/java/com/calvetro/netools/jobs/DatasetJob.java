/*
 * Adds three required dataset inputs (id, name and folder) on top of the project job's inputs.
 * Each setter stores its value through setValue under the same key constant its descriptor is
 * registered with, so a set value matches a declared input. Outputs, options and rules stay empty.
 */
package com.calvetro.netools.jobs;

import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

public class DatasetJob extends NetoolsJob {
	
	public static final String INPUT_DATASET_DIRECTORY = "INPUT_DATASET_DIRECTORY";
	public static final String INPUT_DATASET_NAME = "INPUT_DATASET_NAME";
	/**
	 * The stored key is "DATASET_ID", without the INPUT_ prefix the other two keys carry.
	 */
	public static final String INPUT_DATASET_ID = "DATASET_ID";

	public DatasetJob(String job_id, String jobName) {
		super(job_id, jobName);
	}

	public void setDatasetName(String name) {
		setValue(INPUT_DATASET_NAME, name);
	}

	public void setDatasetID(String datasetID) {
		setValue(INPUT_DATASET_ID, datasetID);
	}

	public void setDatasetDirectory(String baseDirectory) {
		setValue(INPUT_DATASET_DIRECTORY, baseDirectory);
	}

	/**
	 * Stores under the inherited INPUT_FILES key, which neither class here registers a descriptor
	 * for.
	 */
	public void setInputFile(String remoteCsvFile) {
		setValue(INPUT_FILES, remoteCsvFile);
	}


	@Override
	protected void createInputs() {
		// Calling the parent first keeps the required project id descriptor; leaving the call out
		// would drop that input.
		super.createInputs();


		VariableDescriptor datasetIDVar = VariableDescriptor.createDescriptorFor(INPUT_DATASET_ID,
				VariableType.String, VariableRole.Input);
		datasetIDVar.isRequired = true;
		datasetIDVar.setVariableName("Dataset ID");
		jobDesc.addVariable(datasetIDVar);

		VariableDescriptor datasetNameVar = VariableDescriptor.createDescriptorFor(INPUT_DATASET_NAME,
				VariableType.String, VariableRole.Input);
		datasetNameVar.isRequired = true;
		datasetNameVar.setVariableName("Dataset Name");
		jobDesc.addVariable(datasetNameVar);

		// Typed Folder, unlike the two String inputs above.
		VariableDescriptor datasetDir = VariableDescriptor.createDescriptorFor(INPUT_DATASET_DIRECTORY,
				VariableType.Folder, VariableRole.Input);
		datasetDir.isRequired = true;
		datasetDir.setVariableName("Dataset Dir");
		jobDesc.addVariable(datasetDir);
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
}
