/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow.tracking;

/**
 * The state of a submitted job.
 */
public enum ExecStatus {
	Unknown, Scheduled, Running, Finished, Failed, Warning
}
