/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow.executer;

/**
 * A piece of a job's bash script.
 */
public interface BashStatement {

	/** Appends this statement's bash lines. */
	void generate(StringBuilder builder);
}
