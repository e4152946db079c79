package com.calvetro.netools.projects;

/**
 * The kind of data a dataset holds. The key is what the upload job and the variables file carry;
 * upper-cased it is the constant's name.
 */
public enum DatasetType {
	GENERAL("General"),
	RNASEQ("RNAseq"),
	MICROBIOTA("Microbiota"),
	EXPERIMENT("Experiment"),
	OUTCOME("Outcome"),
	COVARIATE("Covariate"),
	;

	private final String key;

	private DatasetType(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
