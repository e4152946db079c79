/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow.variables;

import java.util.ArrayList;
import java.util.List;

import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

/**
 * The value of one job variable. In the job's script it is the shell variable named by its key.
 */
public class Variable {

	protected final VariableDescriptor descriptor;
	private String value;
	private final List<VariablesRule> rules = new ArrayList<>();

	public Variable(VariableDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public VariableDescriptor getDescriptor() {
		return descriptor;
	}

	public String getKey() {
		return descriptor.getKey();
	}

	/** The shell reference to this variable. */
	public String $() {
		return "${" + getKey() + "}";
	}

	public void setValue(String value) {
		this.value = value == null ? null : descriptor.toValue(value);
	}

	/** The value set, else the descriptor's default, else null. */
	public String getValue() {
		return value != null ? value : descriptor.getDefaultValue();
	}

	public boolean hasValue() {
		return getValue() != null && !getValue().isEmpty();
	}

	/** The value as the user sees it (for a selection list, the chosen option's name). */
	public String getShownValue() {
		return descriptor.toShownValue(getValue());
	}

	public void addRule(VariablesRule rule) {
		rules.add(rule);
	}

	/** False while any rule on this variable disables it. */
	public boolean isEnabled() {
		for (VariablesRule rule : rules) {
			if (Boolean.FALSE.equals(rule.enables())) {
				return false;
			}
		}
		return true;
	}

	/** The bash statement assigning the value, or "" when there is none. */
	public String toAssignment() {
		return hasValue() ? getKey() + "=" + quote(getValue()) + "\n" : "";
	}

	/** The switch with this variable's reference, or "" when it has no switch or no value. */
	public String toCommandParameters() {
		String cmdSwitch = descriptor.getCommandParamater();
		if (cmdSwitch == null || !hasValue()) {
			return "";
		}
		if (descriptor.getType() == VariableType.Checked) {
			return Boolean.parseBoolean(getValue()) ? cmdSwitch : "";
		}
		return cmdSwitch + " \"" + $() + "\"";
	}

	/** The text in single quotes, safe as one bash word. */
	public static String quote(String text) {
		return "'" + text.replace("'", "'\\''") + "'";
	}
}
