/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow.variables;

import java.util.ArrayList;
import java.util.List;

import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.descriptors.StringsVariableDescriptor;

/**
 * A variable holding a list of strings; in the script a bash array. A default value counts as a
 * list of one.
 */
public class StringsVariable extends Variable {

	private List<String> values = new ArrayList<>();

	public StringsVariable(StringsVariableDescriptor descriptor) {
		super(descriptor);
	}

	public void setValue(List<String> values) {
		this.values = values == null ? new ArrayList<>() : new ArrayList<>(values);
	}

	@Override
	public void setValue(String value) {
		setValue(value == null ? null : List.of(value));
	}

	/** The values set, else the default as a list of one, else an empty list. */
	public List<String> getValues() {
		if (values.isEmpty() && descriptor.getDefaultValue() != null) {
			return List.of(descriptor.getDefaultValue());
		}
		return values;
	}

	@Override
	public String getValue() {
		return getValues().isEmpty() ? null : String.join(" ", getValues());
	}

	@Override
	public String $() {
		return "${" + getKey() + "[@]}";
	}

	@Override
	public String toAssignment() {
		if (getValues().isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder(getKey()).append("=(");
		for (String value : getValues()) {
			sb.append(quote(value)).append(' ');
		}
		sb.setLength(sb.length() - 1);
		return sb.append(")\n").toString();
	}

	@Override
	public String toCommandParameters() {
		StringsVariableDescriptor desc = (StringsVariableDescriptor) descriptor;
		String cmdSwitch = desc.getCommandParamater();
		int n = getValues().size();
		if (cmdSwitch == null || n == 0) {
			return "";
		}
		List<String> refs = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			refs.add("${" + getKey() + "[" + i + "]}");
		}
		if (desc.getCmdListMergeStrategy() == CmdListMergeStrategy.Once) {
			return cmdSwitch + " \"" + String.join(desc.getCmdListMergerSep(), refs) + "\"";
		}
		List<String> repeated = new ArrayList<>();
		for (String ref : refs) {
			repeated.add(cmdSwitch + " \"" + ref + "\"");
		}
		return String.join(" ", repeated);
	}
}
