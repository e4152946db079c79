/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow.executer;

/**
 * A bash if/else on a condition; an empty branch runs the no-op ':'.
 */
public class IFObject implements BashStatement {

	private final String condition;
	private final BashBlock thenBlock = new BashBlock();
	private final BashBlock elseBlock = new BashBlock();

	public IFObject(String condition) {
		this.condition = condition;
	}

	public BashBlock getThenBlock() {
		return thenBlock;
	}

	public BashBlock getElseBlock() {
		return elseBlock;
	}

	@Override
	public void generate(StringBuilder builder) {
		builder.append("if ").append(condition).append("; then\n");
		branch(thenBlock, builder);
		builder.append("else\n");
		branch(elseBlock, builder);
		builder.append("fi\n");
	}

	private static void branch(BashBlock block, StringBuilder builder) {
		if (block.isEmpty()) {
			builder.append(":\n");
		}
		block.generate(builder);
	}
}
