/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow;

import com.calvetro.workflow.variables.Variable;

/**
 * Ties the state of a target variable to the value of a source variable. A rule registers itself
 * with its target when constructed. For a selection list the compared value is the shown name of
 * the chosen option.
 */
public class VariablesRule {

	public enum Condition {
		EqualTo
	}

	public enum Action {
		Enable
	}

	private final Variable source;
	private final Condition condition;
	private final Action action;
	private final String value;
	private final boolean reverseOtherwise;

	/**
	 * @param reverseOtherwise when true the opposite action applies while the condition does not
	 *                         hold; when false the rule then leaves the target alone
	 */
	public VariablesRule(Variable source, Variable target, Condition condition, Action action, String value,
			boolean reverseOtherwise) {
		this.source = source;
		this.condition = condition;
		this.action = action;
		this.value = value;
		this.reverseOtherwise = reverseOtherwise;
		target.addRule(this);
	}

	private boolean holds() {
		return switch (condition) {
		case EqualTo -> value.equals(source.getShownValue());
		};
	}

	/** Whether this rule enables its target now; null when it says nothing. */
	public Boolean enables() {
		if (holds()) {
			return action == Action.Enable;
		}
		return reverseOtherwise ? action != Action.Enable : null;
	}
}
