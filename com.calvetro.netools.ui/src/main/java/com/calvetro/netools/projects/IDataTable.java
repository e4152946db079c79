/*
 * Interface exposing sample count, variable count and execution status.
 */
package com.calvetro.netools.projects;

import com.calvetro.workflow.tracking.ExecStatus;

public interface IDataTable {

	public int getNumberOfSamples();

	public int getNumberOfVariables();

	public ExecStatus getExecStatus();
}
