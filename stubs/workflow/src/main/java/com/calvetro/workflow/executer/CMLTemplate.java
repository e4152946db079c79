/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow.executer;

import java.util.ArrayList;
import java.util.List;

import com.calvetro.workflow.variables.Variable;

/**
 * A command line: base command and arguments, run tracked, then the statements of
 * {@link #getAfter()} once it has succeeded.
 */
public class CMLTemplate implements BashStatement {

	private String baseCommand;
	private final List<String> args = new ArrayList<>();
	private Variable trackInput;
	private final BashBlock after = new BashBlock();

	public void setBaseCommand(String baseCommand) {
		this.baseCommand = baseCommand;
	}

	public void addArgs(String arg) {
		if (arg != null && !arg.isBlank()) {
			args.add(arg.trim());
		}
	}

	public void addArgs(Variable variable) {
		addArgs("\"" + variable.$() + "\"");
	}

	/** The variable named in the start marker. */
	public void setTrackInput(Variable trackInput) {
		this.trackInput = trackInput;
	}

	public BashBlock getAfter() {
		return after;
	}

	@Override
	public void generate(StringBuilder builder) {
		String command = String.join(" ", baseCommand, String.join(" ", args)).trim();
		String name = baseCommand.substring(baseCommand.lastIndexOf('/') + 1);
		builder.append(BashHelper.command_withTrack(trackInput == null ? "" : trackInput.$(), command, name));
		after.generate(builder);
	}
}
