/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow.descriptors;

import com.calvetro.workflow.CmdListMergeStrategy;

/**
 * A list of strings. Once: the values joined with the separator after one switch; Repeat: the
 * switch before each value.
 */
public class StringsVariableDescriptor extends VariableDescriptor {

	private CmdListMergeStrategy cmdListMergeStrategy = CmdListMergeStrategy.Once;
	private String cmdListMergerSep = ",";

	StringsVariableDescriptor(String key, VariableRole role) {
		this(key, VariableType.Strings, role);
	}

	StringsVariableDescriptor(String key, VariableType type, VariableRole role) {
		super(key, type, role);
	}

	public CmdListMergeStrategy getCmdListMergeStrategy() {
		return cmdListMergeStrategy;
	}

	public void setCmdListMergeStrategy(CmdListMergeStrategy cmdListMergeStrategy) {
		this.cmdListMergeStrategy = cmdListMergeStrategy;
	}

	public String getCmdListMergerSep() {
		return cmdListMergerSep;
	}

	public void setCmdListMergerSep(String cmdListMergerSep) {
		this.cmdListMergerSep = cmdListMergerSep;
	}
}
