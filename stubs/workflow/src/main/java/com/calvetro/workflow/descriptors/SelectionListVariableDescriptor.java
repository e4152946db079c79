/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow.descriptors;

import java.util.ArrayList;
import java.util.List;

/**
 * A choice among named options. Each option has a shown name, the value passed to the command and
 * a help text; the value of the default index is used while nothing is chosen.
 */
public class SelectionListVariableDescriptor extends VariableDescriptor {

	private record Option(String name, String value, String help) {
	}

	private final List<Option> options = new ArrayList<>();
	private int defaultIndexValue = -1;

	SelectionListVariableDescriptor(String key, VariableRole role) {
		super(key, VariableType.String, role);
	}

	public void addOptionValue(String value) {
		addOptionValue(value, value, value);
	}

	public void addOptionValue(String name, String value, String help) {
		options.add(new Option(name, value, help));
	}

	public void setDefaultIndexValue(int defaultIndexValue) {
		this.defaultIndexValue = defaultIndexValue;
	}

	@Override
	public String getDefaultValue() {
		return defaultIndexValue >= 0 && defaultIndexValue < options.size() ? options.get(defaultIndexValue).value()
				: null;
	}

	@Override
	public String toValue(String value) {
		for (Option option : options) {
			if (option.name().equals(value) || option.value().equals(value)) {
				return option.value();
			}
		}
		throw new IllegalArgumentException("'" + value + "' is not an option of " + getVariableName());
	}

	@Override
	public String toShownValue(String value) {
		for (Option option : options) {
			if (option.value().equals(value)) {
				return option.name();
			}
		}
		return value;
	}
}
