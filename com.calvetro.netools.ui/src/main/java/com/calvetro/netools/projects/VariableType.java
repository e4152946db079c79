package com.calvetro.netools.projects;

/**
 * Constant names are what RawDTFile matches after upper-casing; the keys hold a display form.
 */
public enum VariableType {
	DISCRETE("Discrete"),
	CONTINUOUS("Continuous"),
	;

	private final String key;

	private VariableType(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
	
}
