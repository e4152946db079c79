/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow.executer;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequence of statements: bash lines or statement objects, generated in the order added.
 */
public class BashBlock implements BashStatement {

	private final List<BashStatement> statements = new ArrayList<>();

	public BashBlock addStatment(BashStatement statement) {
		statements.add(statement);
		return this;
	}

	public BashBlock addStatment(String line) {
		return addStatment(builder -> builder.append(line.endsWith("\n") ? line : line + "\n"));
	}

	public boolean isEmpty() {
		return statements.isEmpty();
	}

	@Override
	public void generate(StringBuilder builder) {
		for (BashStatement statement : statements) {
			statement.generate(builder);
		}
	}
}
