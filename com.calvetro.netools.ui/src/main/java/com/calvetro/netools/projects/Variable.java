/*
 * Holds one row of a variables CSV: ID, name, data type, distribution, variable type and
 * missing-data flag. RawDTFile.readVariablesInfo creates these objects and fills them through the
 * setters. The selection flag is not part of the CSV; it starts true, so every variable is
 * selected until setSelected(false) is called.
 */
package com.calvetro.netools.projects;

public class Variable {

	private Distribution distribution;
	private String id;
	private String name;
	private DatasetType dataType;
	private VariableType variableType;
	private boolean hasMissingData;

	private boolean isSelected = true;

	public Distribution getDistribution() {
		return distribution;
	}

	public void setDistribution(Distribution distribution) {
		this.distribution = distribution;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DatasetType getDataType() {
		return dataType;
	}

	public void setDataType(DatasetType dataType) {
		this.dataType = dataType;
	}

	public VariableType getVariableType() {
		return variableType;
	}

	public void setVariableType(VariableType variableType) {
		this.variableType = variableType;
	}

	public boolean isHasMissingData() {
		return hasMissingData;
	}

	public void setHasMissingData(boolean hasMissingData) {
		this.hasMissingData = hasMissingData;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean selection) {
		this.isSelected = selection;
	}

}
