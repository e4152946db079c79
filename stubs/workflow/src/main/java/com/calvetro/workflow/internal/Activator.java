/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow.internal;

import java.nio.file.Path;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import com.calvetro.workflow.SubmissionHistoryManager;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.manager.WorkflowManager;

/**
 * Registers the submission history and the workflow manager as OSGi services, so the e4 context
 * finds them. The history file is the setting netools.workflow.history, by default
 * ~/.netools/workflow-history.tsv.
 */
public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext context) {
		Path file = Path.of(System.getProperty("netools.workflow.history",
				System.getProperty("user.home") + "/.netools/workflow-history.tsv"));
		SubmissionHistoryManager history = new SubmissionHistoryManager(file);
		context.registerService(SubmissionHistoryManager.class, history, null);
		context.registerService(IWorkflowManager.class, new WorkflowManager(history), null);
	}

	@Override
	public void stop(BundleContext context) {
	}
}
