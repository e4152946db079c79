/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow.descriptors;

/**
 * A list of file paths, passed like a list of strings.
 */
public class FilesVariableDescriptor extends StringsVariableDescriptor {

	FilesVariableDescriptor(String key, VariableRole role) {
		super(key, VariableType.Files, role);
	}
}
