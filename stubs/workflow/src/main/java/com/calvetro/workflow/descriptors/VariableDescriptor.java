/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow.descriptors;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.StringsVariable;
import com.calvetro.workflow.variables.Variable;

/**
 * Describes one variable of a job: its key (also its shell variable name), type, role, the
 * command switch that passes it, and what is shown to the user.
 */
public class VariableDescriptor {

	static final String AUTO_KEY = "auto";

	public enum VariableType {
		String, Strings, File, Files, Folder, Int, Double, Checked
	}

	public enum VariableRole {
		Input, Output, Option
	}

	public boolean isRequired;

	private String key;
	private final VariableType type;
	private final VariableRole role;
	private String variableName;
	private String helpMsg;
	private String shortHelpMsg;
	private String commandParamater;
	private String commandParamaterAlt;
	private String defaultValue;
	private String variableGroup;
	private final Map<String, String> sampleResources = new LinkedHashMap<>();
	private final List<String> acceptedFileFormats = new ArrayList<>();

	protected VariableDescriptor(String key, VariableType type, VariableRole role) {
		this.key = key;
		this.type = type;
		this.role = role;
		this.variableName = key;
	}

	/**
	 * A descriptor of the given type: Strings gives a {@link StringsVariableDescriptor}, Files a
	 * {@link FilesVariableDescriptor}.
	 */
	public static VariableDescriptor createDescriptorFor(String key, VariableType type, VariableRole role) {
		return switch (type) {
		case Strings -> new StringsVariableDescriptor(key, role);
		case Files -> new FilesVariableDescriptor(key, role);
		default -> new VariableDescriptor(key, type, role);
		};
	}

	public static SelectionListVariableDescriptor SelectionList(String key, VariableRole role) {
		return new SelectionListVariableDescriptor(key, role);
	}

	public static FilesVariableDescriptor Files(String key, VariableRole role) {
		return new FilesVariableDescriptor(key, role);
	}

	/** A new variable of the kind this descriptor describes. */
	public Variable createVariable() {
		return switch (type) {
		case File -> new FileVariable(this);
		case Files -> new FilesVariable((FilesVariableDescriptor) this);
		case Strings -> new StringsVariable((StringsVariableDescriptor) this);
		default -> new Variable(this);
		};
	}

	/** The value to store for the given one (a selection list takes a shown name too). */
	public String toValue(String value) {
		return value;
	}

	/** What the user sees for the given value. */
	public String toShownValue(String value) {
		return value;
	}

	public String getKey() {
		return key;
	}

	void setKey(String key) {
		this.key = key;
	}

	public VariableType getType() {
		return type;
	}

	public VariableRole getRole() {
		return role;
	}

	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public void setHelpMsg(String helpMsg) {
		this.helpMsg = helpMsg;
	}

	public void setShortHelpMsg(String shortHelpMsg) {
		this.shortHelpMsg = shortHelpMsg;
	}

	public String getCommandParamater() {
		return commandParamater;
	}

	public void setCommandParamater(String commandParamater) {
		this.commandParamater = commandParamater;
	}

	public String getCommandParamaterAlt() {
		return commandParamaterAlt;
	}

	public void setCommandParamaterAlt(String commandParamaterAlt) {
		this.commandParamaterAlt = commandParamaterAlt;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setVariableGroup(String variableGroup) {
		this.variableGroup = variableGroup;
	}

	/** Offers a sample file shipped with the job, under the given label. */
	public void addSampleResources(String resource, String label) {
		sampleResources.put(resource, label);
	}

	public void addAcceptedFileFormat(String format) {
		if (!acceptedFileFormats.contains(format)) {
			acceptedFileFormats.add(format);
		}
	}

	@Override
	public String toString() {
		return variableName + " (" + key + ", " + type + ", " + role + (variableGroup == null ? "" : ", " + variableGroup)
				+ ")" + (shortHelpMsg != null ? ": " + shortHelpMsg : helpMsg != null ? ": " + helpMsg : "")
				+ (acceptedFileFormats.isEmpty() ? "" : " " + acceptedFileFormats)
				+ (sampleResources.isEmpty() ? "" : " samples " + sampleResources.values());
	}
}
