/*
 * Takes a file name but stores none; postUpdate does nothing and both getters return null.
 */
package com.calvetro.netools.projects;

import com.calvetro.workflow.IValidationResult;

public class PostDTFile {

	public PostDTFile(String fileName) {
		
	}

	public void postUpdate() {
		return;
	}

	public String getDescription() {

		return null;
	}

	public IValidationResult getValidationResult() {

		return null;
	}

}
