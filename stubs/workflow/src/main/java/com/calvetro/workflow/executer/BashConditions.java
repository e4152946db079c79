/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow.executer;

import com.calvetro.workflow.variables.Variable;

/**
 * Bash test expressions on job variables.
 */
public final class BashConditions {

	private BashConditions() {
	}

	/** True while the variable holds "true" (a checked option). */
	public static String True(Variable variable) {
		return "[ \"" + variable.$() + "\" = \"true\" ]";
	}
}
