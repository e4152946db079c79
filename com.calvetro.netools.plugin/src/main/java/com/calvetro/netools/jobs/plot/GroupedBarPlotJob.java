/*
 * Registers a job under the id GroupedBarPlot with its description. It declares no inputs, outputs
 * or rules, only the options that VariablesHelper.createAllOptional puts on jobDesc.
 */
package com.calvetro.netools.jobs.plot;

import com.calvetro.netools.jobs.VariablesHelper;
import com.calvetro.workflow.ISWFJob;

public class GroupedBarPlotJob extends ISWFJob {

	public final static String JOB_ID = "GroupedBarPlot";
	public final static String JOB_NAME = "Grouped Bar Plot";

	public GroupedBarPlotJob() {
		super(JOB_ID, JOB_NAME);
		
		this.jobDesc.setDesc("Grouped Bar Plot");
		this.jobDesc.setRef("Grouped Bar Plot");
	}

	@Override
	protected void createInputs() {
	}

	@Override
	protected void createOutputs() {
	}

	@Override
	protected void createOptions() {
		VariablesHelper.createAllOptional(jobDesc);
	}

	@Override
	protected void createRules() {
	}
}
