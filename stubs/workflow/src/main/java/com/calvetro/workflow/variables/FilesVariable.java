/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow.variables;

import com.calvetro.workflow.descriptors.FilesVariableDescriptor;

/**
 * A variable holding a list of file paths.
 */
public class FilesVariable extends StringsVariable {

	public FilesVariable(FilesVariableDescriptor descriptor) {
		super(descriptor);
	}
}
