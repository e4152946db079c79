/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow.submissionhistory;

import com.calvetro.workflow.tracking.ExecStatus;

/**
 * One submitted job, by its job name, and its status.
 */
public class SubmissionHistoryEntry {

	private final String jobName;
	private volatile ExecStatus status;

	public SubmissionHistoryEntry(String jobName, ExecStatus status) {
		this.jobName = jobName;
		this.status = status;
	}

	public String getJobName() {
		return jobName;
	}

	public ExecStatus getStatus() {
		return status;
	}

	public void setStatus(ExecStatus status) {
		this.status = status;
	}

	public boolean isNotRunning() {
		return status != ExecStatus.Running && status != ExecStatus.Scheduled;
	}
}
