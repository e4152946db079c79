/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow.variables;

import com.calvetro.workflow.descriptors.VariableDescriptor;

/**
 * A variable holding one file path.
 */
public class FileVariable extends Variable {

	public FileVariable(VariableDescriptor descriptor) {
		super(descriptor);
	}
}
