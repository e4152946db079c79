/*
 * Holds one sample row: an ID, a display name and a missing-data flag. RawDTFile sets the name and
 * the ID to the same SampleID value.
 */
package com.calvetro.netools.projects;

public class Sample {
	String name;
	String id;
	boolean hasMissingData;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean hasMissingData() {
		return hasMissingData;
	}

	public void setHasMissingData(boolean hasMissingData) {
		this.hasMissingData = hasMissingData;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
}
