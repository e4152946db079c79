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
 * A data file of a dataset and the jobs that made it. Its last job id is the last of
 * preProcessorsIds; postUpdate reads back what the job produced.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes(@JsonSubTypes.Type(value = RawDTFile.class, name = "RawDTFile"))
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public abstract class DTFile implements Serializable, IDataTable {

	private static final long serialVersionUID = 1L;

	@JsonBackReference("dataset-files")
	protected Dataset dataset;

	protected String dataFilename;

	protected List<String> preProcessorsIds = new ArrayList<>();

	private ExecStatus execStatus = ExecStatus.Unknown;

	int numberOfSamples;

	public Dataset getDataset() {
		return dataset;
	}

	void setDataset(Dataset dataset) {
		this.dataset = dataset;
	}

	public String getFileName() {
		return dataFilename;
	}

	/** The id of the last job submitted for this file, or null before any. */
	public String getLastJobId() {
		return preProcessorsIds.isEmpty() ? null : preProcessorsIds.get(preProcessorsIds.size() - 1);
	}

	@Override
	public ExecStatus getExecStatus() {
		return execStatus;
	}

	public void setExecStatus(ExecStatus execStatus) {
		this.execStatus = execStatus;
	}

	@Override
	public int getNumberOfSamples() {
		return numberOfSamples;
	}

	@Override
	public int getNumberOfVariables() {
		return dataset.getVariables().size();
	}

	public abstract String getDescription();

	/** Names the file and the files its jobs produce from the given base name. */
	protected abstract void setFileName(String fileName);

	/** The path of the file's data on the storage. */
	protected abstract String getFilePath();

	public abstract IValidationResult getValidationResult();

	/** Reads back what the file's last job produced, once the job has ended. */
	public abstract void postUpdate(SubmissionHistoryEntry trackHistory, IProgressMonitor monitor);
}
