/*
 * Base job on ISWFJob that declares one required project id variable and offers setters that store
 * values by key through setValue. Subclasses extend createInputs after calling this version.
 */
package com.calvetro.netools.jobs;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

public class NetoolsJob extends ISWFJob {
	
	
	public static final String INPUT_PROJECT_ID = "PROJECT_ID";
	public static final String INPUT_FILES = "INPUT_FILES";
	public static final String OUTPUT_FILES = "OUTPUT_FILES";
	

	/**
	 * The job name and output folder use literal keys that no descriptor here declares.
	 */
	public void setJobName(String jobName) {
		setValue("INPUT_CUSTOM_JOB_NAME", jobName);
	}

	public void setBaseDirectory(String path) {
		setValue("INPUT_OUTPUT_FOLDER", path);
		
	}


	public NetoolsJob(String job_id, String jobName) {
		super(job_id, jobName);
	}

	
	@Override
	protected void createInputs() {

		// Gets the Option role even though it is built in createInputs and marked required.
		VariableDescriptor projectIdVar = VariableDescriptor.createDescriptorFor(INPUT_PROJECT_ID, VariableType.String, VariableRole.Option);
		projectIdVar.isRequired = true;
		projectIdVar.setVariableName("project id");
		jobDesc.addVariable(projectIdVar);
	
	}

	public void setProjectId(String projectId) {
		setValue(INPUT_PROJECT_ID, projectId);
	}


	@Override
	protected void createOutputs() {
		
	}

	@Override
	protected void createRules() {
		
	}

	@Override
	protected void createOptions() {

	}

}
