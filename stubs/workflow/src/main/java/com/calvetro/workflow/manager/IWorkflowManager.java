/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow.manager;

import com.calvetro.workflow.IValidationResult;
import com.calvetro.workflow.WorkflowJob;

/**
 * Runs jobs on the execution server.
 */
public interface IWorkflowManager {

	/** Validates the job and, when it is OK, submits it; returns the validation result. */
	IValidationResult runWorkflowJob(WorkflowJob job);
}
