/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;

/**
 * The history of submitted jobs, keyed by job name.
 */
public class SubmissionHistoryManager {

	protected final Map<String, SubmissionHistoryEntry> entries = new ConcurrentHashMap<>();

	public void addEntry(SubmissionHistoryEntry entry) {
		entries.put(entry.getJobName(), entry);
	}

	public SubmissionHistoryEntry getEntry(String jobName) {
		return jobName == null ? null : entries.get(jobName);
	}

	public void deleteEntry(SubmissionHistoryEntry entry) {
		entries.remove(entry.getJobName(), entry);
	}

	/** Brings the entries up to date with the execution server. */
	public void sync() {
	}

	/** Loads the current user's history from the execution server. */
	public void loadCurrentUserHistory(boolean reload, boolean onlyActive) {
	}
}
