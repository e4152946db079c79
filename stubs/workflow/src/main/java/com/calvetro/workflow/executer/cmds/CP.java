/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow.executer.cmds;

import com.calvetro.workflow.executer.BashStatement;

/**
 * Copies a file. A failed copy stops the script, or with {@link #setWithWarning(boolean)} only
 * prints a warning.
 */
public class CP implements BashStatement {

	private String source;
	private String destination;
	private boolean withWarning;

	public CP setSource(String source) {
		this.source = source;
		return this;
	}

	public CP setDestination(String destination) {
		this.destination = destination;
		return this;
	}

	public CP setWithWarning(boolean withWarning) {
		this.withWarning = withWarning;
		return this;
	}

	@Override
	public void generate(StringBuilder builder) {
		String copy = "cp \"" + source + "\" \"" + destination + "\"";
		builder.append(copy).append(withWarning
				? " || echo \"WARNING: could not copy " + source + "\" >&2\n"
				: " || { echo \"ERROR: could not copy " + source + "\" >&2; exit 1; }\n");
	}
}
