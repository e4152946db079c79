/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow.executer;

import com.calvetro.workflow.variables.Variable;

/**
 * Builds bash statements. Assigned values are double quoted, so shell references in them expand.
 */
public final class BashHelper {

	private BashHelper() {
	}

	public static String assign(String name, String value) {
		return name + "=\"" + value + "\"";
	}

	public static String assign(String name, Variable value) {
		return assign(name, value.$());
	}

	public static String assign(Variable variable, String value) {
		return assign(variable.getKey(), value);
	}

	public static IFObject If(String condition) {
		return new IFObject(condition);
	}

	/**
	 * Runs the command between start and end markers naming the step and its input; when the
	 * command fails the script stops with its exit code.
	 */
	public static String command_withTrack(String input, String command, String name) {
		return "echo \"[track] start " + name + ": " + input + "\"\n"
				+ command + "\n"
				+ "_rc=$?\n"
				+ "echo \"[track] end " + name + ": exit ${_rc}\"\n"
				+ "if [ ${_rc} -ne 0 ]; then echo \"" + name + " failed\" >&2; exit ${_rc}; fi\n";
	}
}
