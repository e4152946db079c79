/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow;

/**
 * Plain {@link IValidationResult}: OK when there is no message.
 */
public record ValidationResult(String getMessage) implements IValidationResult {

	@Override
	public boolean isOK() {
		return getMessage == null;
	}
}
