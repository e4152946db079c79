/*
 * Submits one network build as a background job. run calls buildProject, tells the projects
 * manager and turns the validation result into the job's status.
 */
package com.calvetro.netools.projects.jobs;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import com.calvetro.netools.projects.NetworkBuild;
import com.calvetro.workflow.IValidationResult;

/**
 * Submits a network build in the background, then tells the projects manager.
 */
public class NetworkBuildJob extends Job {

	private final NetworkBuild build;

	public NetworkBuildJob(NetworkBuild build) {
		super("Building network " + build.getNetworkName());
		this.build = build;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		IValidationResult result = build.buildProject(monitor);
		// This call runs whether or not the submission succeeded, so the manager sees failed
		// builds too.
		build.getProject().getProjectManager().networkBuildUpdated(build);
		return result.isOK() ? Status.OK_STATUS : Status.error(result.getMessage());
	}
}
