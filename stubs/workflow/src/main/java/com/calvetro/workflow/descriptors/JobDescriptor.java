/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow.descriptors;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a job: its id, name, description and its variables in the order they were added.
 */
public class JobDescriptor {

	private final String jobId;
	private final String jobName;
	private String desc;
	private String ref;
	private final List<VariableDescriptor> variables = new ArrayList<>();

	public JobDescriptor(String jobId, String jobName) {
		this.jobId = jobId;
		this.jobName = jobName;
	}

	/**
	 * Adds a variable. A descriptor created with the key "auto" gets a key unique in this job.
	 */
	public void addVariable(VariableDescriptor variable) {
		if (VariableDescriptor.AUTO_KEY.equals(variable.getKey())) {
			variable.setKey("AUTO_" + (variables.size() + 1));
		}
		variables.add(variable);
	}

	public List<VariableDescriptor> getVariables() {
		return variables;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	@Override
	public String toString() {
		return jobName + " (" + jobId + ")" + (desc == null ? "" : ": " + desc) + (ref == null ? "" : " [" + ref + "]");
	}
}
