/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.Variable;

/**
 * A job built from its descriptor. The constructor declares the variables every job has (job
 * name, output folder, job output folder), then calls createInputs, createOutputs and
 * createOptions, makes a variable for each descriptor and calls createRules.
 *
 * The script assigns each value to its shell variable, sets outputFolder to
 * INPUT_OUTPUT_FOLDER/INPUT_CUSTOM_JOB_NAME, creates it, and appends generateCommand.
 */
public abstract class ISWFJob extends WorkflowJob {

	private static final String CUSTOM_JOB_NAME = "INPUT_CUSTOM_JOB_NAME";
	private static final String OUTPUT_FOLDER = "INPUT_OUTPUT_FOLDER";
	private static final String JOB_OUTPUT_FOLDER = "JOB_OUTPUT_FOLDER";

	protected final String jobId;
	protected final String jobName;
	protected final JobDescriptor jobDesc;
	/** Whether the job is offered to users, and whether it is on trial; kept for the host. */
	protected final boolean enabled;
	protected final boolean experimental;
	private final Map<String, Variable> variables = new LinkedHashMap<>();

	public ISWFJob(String jobId, String jobName) {
		this(jobId, jobName, true, false);
	}

	public ISWFJob(String jobId, String jobName, boolean enabled, boolean experimental) {
		this.jobId = jobId;
		this.jobName = jobName;
		this.enabled = enabled;
		this.experimental = experimental;
		jobDesc = new JobDescriptor(jobId, jobName);
		VariableDescriptor name = VariableDescriptor.createDescriptorFor(CUSTOM_JOB_NAME, VariableType.String,
				VariableRole.Input);
		name.setVariableName("Job Name");
		name.setDefaultValue(jobId);
		jobDesc.addVariable(name);
		VariableDescriptor folder = VariableDescriptor.createDescriptorFor(OUTPUT_FOLDER, VariableType.Folder,
				VariableRole.Input);
		folder.setVariableName("Output Folder");
		folder.setDefaultValue(".");
		jobDesc.addVariable(folder);
		VariableDescriptor jobFolder = VariableDescriptor.createDescriptorFor(JOB_OUTPUT_FOLDER, VariableType.Folder,
				VariableRole.Output);
		jobFolder.setVariableName("Job Output Folder");
		jobDesc.addVariable(jobFolder);

		createInputs();
		createOutputs();
		createOptions();
		for (VariableDescriptor descriptor : jobDesc.getVariables()) {
			variables.put(descriptor.getKey(), descriptor.createVariable());
		}
		createRules();
	}

	protected abstract void createInputs();

	protected abstract void createOutputs();

	protected abstract void createOptions();

	protected abstract void createRules();

	/** Appends the job's own commands; they run in outputFolder's job. */
	protected void generateCommand(StringBuilder builder) {
	}

	public JobDescriptor getJobDescriptor() {
		return jobDesc;
	}

	/** The variable with this key, or null. */
	public Variable getVariable(String key) {
		return variables.get(key);
	}

	/** The variable passed with this command switch (or its alternative), or null. */
	public Variable getVariableByCMDSwitch(String cmdSwitch) {
		for (Variable variable : variables.values()) {
			VariableDescriptor desc = variable.getDescriptor();
			if (cmdSwitch.equals(desc.getCommandParamater()) || cmdSwitch.equals(desc.getCommandParamaterAlt())) {
				return variable;
			}
		}
		return null;
	}

	public void setValue(String key, String value) {
		Variable variable = getVariable(key);
		if (variable == null) {
			throw new IllegalArgumentException("Job " + jobName + " has no variable " + key);
		}
		variable.setValue(value);
	}

	public void setValue(String key, boolean value) {
		setValue(key, Boolean.toString(value));
	}

	/** The switches with the shell references of the enabled variables that have a value. */
	protected String getOptionParamatersStrAs$() {
		List<String> params = new ArrayList<>();
		for (Variable variable : variables.values()) {
			String param = variable.isEnabled() ? variable.toCommandParameters() : "";
			if (!param.isEmpty()) {
				params.add(param);
			}
		}
		return String.join(" ", params);
	}

	/** One bash statement: the text and a line end. */
	protected String st(String statement) {
		return statement + "\n";
	}

	@Override
	public IValidationResult validate() {
		List<String> missing = new ArrayList<>();
		for (Variable variable : variables.values()) {
			VariableDescriptor desc = variable.getDescriptor();
			if (desc.isRequired && desc.getRole() != VariableRole.Output && variable.isEnabled()
					&& !variable.hasValue()) {
				missing.add(desc.getVariableName() + " (" + desc.getKey() + ")");
			}
		}
		return new ValidationResult(
				missing.isEmpty() ? null : "Job " + jobName + ": no value for " + String.join(", ", missing));
	}

	@Override
	public String getCustomJobName() {
		return getVariable(CUSTOM_JOB_NAME).getValue();
	}

	@Override
	public String getOutputFolder() {
		return getVariable(OUTPUT_FOLDER).getValue() + "/" + getCustomJobName();
	}

	@Override
	public String generateScript() {
		StringBuilder builder = new StringBuilder("#!/bin/bash\n# ").append(jobDesc).append('\n');
		for (Variable variable : variables.values()) {
			builder.append(variable.toAssignment());
		}
		builder.append(st("outputFolder=\"${" + OUTPUT_FOLDER + "}/${" + CUSTOM_JOB_NAME + "}\""))
				.append(st(JOB_OUTPUT_FOLDER + "=\"${outputFolder}\""))
				.append(st("mkdir -p \"${outputFolder}\" || exit 1"));
		generateCommand(builder);
		return builder.toString();
	}
}
