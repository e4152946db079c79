/*
 * Reads back, as a background job, what an ended task produced for either one data file or one
 * network build. Each constructor sets one of dtFile and build and leaves the other null. run
 * picks the target by dtFile, calls its postUpdate with the history entry, then calls the
 * manager's matching update method.
 */
package com.calvetro.netools.projects.jobs;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import com.calvetro.netools.projects.DTFile;
import com.calvetro.netools.projects.NetworkBuild;
import com.calvetro.netools.projects.ProjectsManagerImpl;
import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;

/**
 * Reads back what an ended task produced for a data file or a network build, then tells the
 * projects manager.
 */
public class PostUpdateJob extends Job {

	private final ProjectsManagerImpl manager;
	private final DTFile dtFile;
	private final NetworkBuild build;
	private final SubmissionHistoryEntry trackHistory;

	public PostUpdateJob(ProjectsManagerImpl manager, DTFile dtFile, SubmissionHistoryEntry trackHistory) {
		super("Updating " + dtFile.getFileName());
		this.manager = manager;
		this.dtFile = dtFile;
		this.build = null;
		this.trackHistory = trackHistory;
	}

	public PostUpdateJob(ProjectsManagerImpl manager, NetworkBuild build, SubmissionHistoryEntry trackHistory) {
		super("Updating network build " + build.getNetworkName());
		this.manager = manager;
		this.dtFile = null;
		this.build = build;
		this.trackHistory = trackHistory;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// A null dtFile means the build constructor was used, so build is set.
		if (dtFile != null) {
			dtFile.postUpdate(trackHistory, monitor);
			manager.dtFileUpdated(dtFile);
		} else {
			build.postUpdate(trackHistory, monitor);
			manager.networkBuildUpdated(build);
		}
		// The status is OK whenever postUpdate returns; if it throws, the manager call is skipped.
		return Status.OK_STATUS;
	}
}
