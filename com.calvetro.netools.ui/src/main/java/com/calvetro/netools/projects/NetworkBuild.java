package com.calvetro.netools.projects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.calvetro.workflow.IValidationResult;
import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;
import com.calvetro.workflow.tracking.ExecStatus;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A build of a network from the project's datasets, run as workflow tasks. The first submission
 * runs as task baseTaskName, the n-th as baseTaskName_n; the build makes the network named
 * networkName with the id networkID.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes(@JsonSubTypes.Type(value = BNLearnNetworkBuild.class, name = "BNLearnNetworkBuild"))
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public abstract class NetworkBuild implements Serializable {

	private static final long serialVersionUID = 1L;

	@JsonBackReference
	protected Project project;

	protected String buildID;
	protected String networkName;
	protected String networkID;
	protected String baseTaskName;
	protected String lastTaskName;
	protected int nRestart;

	private ExecStatus execStatus = ExecStatus.Unknown;

	public Project getProject() {
		return project;
	}

	/** Joins the project; the task names then come from its ID and the build ID. */
	void setProject(Project project) {
		this.project = project;
		if (baseTaskName == null) {
			baseTaskName = project.getProjectID() + "_network_" + buildID;
		}
	}

	public String getBuildID() {
		return buildID;
	}

	public String getNetworkName() {
		return networkName;
	}

	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}

	public String getNetworkID() {
		return networkID;
	}

	public ExecStatus getBuildStatus() {
		return execStatus;
	}

	public void setExecStatus(ExecStatus execStatus) {
		this.execStatus = execStatus;
	}

	/** The task of the last submission, or null before any. */
	public String getLastJobId() {
		return lastTaskName;
	}

	/** The tasks of every submission so far. */
	public List<String> getNetworkTasks() {
		List<String> tasks = new ArrayList<>();
		for (int i = 1; i <= nRestart; i++) {
			tasks.add(i == 1 ? baseTaskName : baseTaskName + "_" + i);
		}
		return tasks;
	}

	/** Submits the build's job. */
	public abstract IValidationResult buildProject(IProgressMonitor monitor);

	/** Takes the outcome of the last task, once it has ended. */
	public abstract void postUpdate(SubmissionHistoryEntry trackHistory, IProgressMonitor monitor);

	/** Adds the built network(s) to the project. */
	public abstract void createNetwork(IProgressMonitor monitor);
}
