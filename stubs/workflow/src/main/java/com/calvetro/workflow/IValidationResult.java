/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow;

/**
 * Outcome of validating a job before it is run.
 */
public interface IValidationResult {

	boolean isOK();

	String getMessage();
}
