/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow;

import com.calvetro.workflow.manager.IWorkflowManager;

/**
 * A job that a workflow manager validates, turns into a bash script and runs.
 */
public abstract class WorkflowJob {

	protected IWorkflowManager workflowManager;

	public void setWorkflowManager(IWorkflowManager workflowManager) {
		this.workflowManager = workflowManager;
	}

	/** Checks that every required variable has a value. */
	public abstract IValidationResult validate();

	/** The bash script that runs this job with the values set. */
	public abstract String generateScript();

	/** The name the job is submitted and tracked under. */
	public abstract String getCustomJobName();

	/** The folder the job writes its outputs (and its script) into. */
	public abstract String getOutputFolder();
}
