/*
 * Describes a dataset file that begins as a raw CSV on the server and becomes processed data,
 * sample and variable files after an upload job runs. setFileName derives all four file names from
 * one base name. getWorkflowJob builds an upload job for the raw file and records the job's ID in
 * preProcessorsIds. After the job is submitted, postUpdate checks that the three output files
 * exist, reads variables and then samples into the dataset, marks the task Finished and saves the
 * project. Jackson reads and writes the fields directly and ignores getters.
 */
package com.calvetro.netools.projects;

import com.calvetro.netools.jobs.DTUploadJob;
import com.calvetro.workflow.IValidationResult;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;
import com.calvetro.workflow.tracking.ExecStatus;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.io.IOException;
import java.io.Reader;

import lombok.SneakyThrows;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * When the same instance is referenced more than once, it is written once and later references use
 * its dataFilename value, so that name acts as the object's JSON ID.
 */
@JsonIdentityInfo(generator = ObjectIdGenerators.PropertyGenerator.class, property = "dataFilename")
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE)
public class RawDTFile extends DTFile {

	private static final Logger logger = LoggerFactory.getLogger(RawDTFile.class);

	private static final long serialVersionUID = 4259667004096437252L;
	
	String localCsvFile;
	/**
	 * The sample column and separator are not used locally; getWorkflowJob passes them to the
	 * upload job.
	 */
	String sampleNameColumn;
	String csvSeparator;

	/**
	 * The three name fields below, together with dataFilename, are all filled by setFileName.
	 */
	String samplesFilename;

	String variablesFilename;
	String rawDataFilename;

	@JsonCreator
	public RawDTFile() {
	}

	@Override
	public String getDescription() {
		return "Raw data file";
	}

	@Override
	protected void setFileName(String fileName) {
		// With fileName "expr" this gives "00_expr.csv" for the raw input,
		// "01_expr_variables.csv", "01_expr_samples.csv" and a data file of "01_expr.csv". The 00_
		// prefix marks the raw upload and 01_ marks what the job produces.
		rawDataFilename = "00_"+fileName + ".csv";
		variablesFilename = "01_"+fileName + "_variables.csv";
		samplesFilename = "01_"+fileName + "_samples.csv";
		dataFilename = "01_"+fileName + ".csv";

	}

	public WorkflowJob getWorkflowJob() {

		// A null result means the raw file cannot be resolved on the server, and no job is built.
		String remoteCsvFile = dataset.getProject().getProjectManager().resolveFile(dataset, this.rawDataFilename);

		if (remoteCsvFile == null) {
			logger.error("Can not find the file " + this.rawDataFilename + " in the server");
			throw new IllegalArgumentException(
					"Can not find the file " + this.rawDataFilename + " in the server");
		}

		DTUploadJob job = new DTUploadJob();

		// set unique job ID from the number of preprocessors + "upload"
		int jobNumber = this.preProcessorsIds.size() + 1; // plus one for the current job

		String job_id = this.getDataset().getDatasetID();
		// For project "P1", dataset "D2" and two earlier IDs, jobNumber is 3 and the name is
		// "P1_01_D2_upload_3".
		job_id = this.getDataset().getProject().getProjectID() + "_01_" + job_id + "_upload_" + jobNumber;

		job.setJobName(job_id);

		// get tasks directory of the project
		String output_folder = this.dataset.getProject().getTasksDirectory();

		job.setBaseDirectory(output_folder);

		job.setProjectId(dataset.getProject().getProjectID());
		job.setDatasetID(dataset.getDatasetID());
		job.setDatasetName(dataset.getDatasetName());
		job.setDatasetType(dataset.getDatasetType().getKey());
		job.setInputFile(remoteCsvFile);
		job.setDatasetDirectory(dataset.getBaseDirectory());
		job.setCSVSeparator(this.csvSeparator);
		job.setSampleNameColumn(this.sampleNameColumn);
		
		// The ID is appended on every call, so the next call numbers its job one higher.
		this.preProcessorsIds.add(job_id);
		return job;
	}

	@Override
	public IValidationResult getValidationResult() {
		return null;
	}

	@Override
	public void postUpdate(SubmissionHistoryEntry trackHistory, IProgressMonitor monitor) {

		// A null history entry skips the failure check and goes straight to checking the files.
		if (trackHistory != null)
		{
			if(trackHistory.getStatus() == ExecStatus.Failed)
			{
				this.setExecStatus(ExecStatus.Failed);
				return;
			}
		}
		// check that all necessary files exist
		IProjectsManager projectManager = this.dataset.getProject().getProjectManager();
		boolean isValid = true;
		// The files are checked in order (data, variables, samples), and a missing one stops the
		// later checks. If any file is missing, nothing is read or saved and the exec status keeps
		// its previous value.
		isValid = isValid && projectManager.validateFile(dataset, this.dataFilename);
		if (isValid) {
			isValid = isValid && projectManager.validateFile(dataset, this.variablesFilename);
			if (isValid) {
				isValid = isValid && projectManager.validateFile(dataset, this.samplesFilename);
			}
			if (isValid) {
				// update variable and sample tables of the dataset
				try {
						// Variables are read before samples. Any failure of either reader, such as
						// an unreadable file or an unknown enum name, lands in the catch below,
						// marks the task Failed and skips the save.
						if (!this.readVariablesInfo(monitor)) {
							throw new IOException("Can not read " + this.variablesFilename);
						}
						this.readSamplesInfo(monitor);
						this.setExecStatus(ExecStatus.Finished);
						// The save follows setExecStatus, so the saved project holds the Finished
						// status.
						dataset.getProject().getProjectManager().saveProject(dataset.getProject(), monitor);
				} catch (Exception e) {
					this.setExecStatus(ExecStatus.Failed);
					logger.error("Can not post update", e);
				}
			}

		}
	}

	@SneakyThrows
	private void readSamplesInfo(IProgressMonitor monitor) {

		IProjectsManager projectManager = this.dataset.getProject().getProjectManager();
		String remoteSamplesFile = projectManager.resolveFile(dataset, this.samplesFilename);
		try (Reader reader = projectManager.getRemoteStorage().openForReading(remoteSamplesFile);
				CSVParser csvParser = new CSVParser(reader, CSVFormat.DEFAULT.withDelimiter(',').withFirstRecordAsHeader())) {

				csvParser.forEach(record -> {

					// The file must have a header row with SampleID and HasMissingData columns;
					// Commons CSV's record.get throws IllegalArgumentException for a name that is
					// not in the header. The ID is used as both the name and the ID.
					String id = record.get("SampleID");
					Sample sample = new Sample();
					sample.setName(id);
					sample.setId(id);
					// Boolean.parseBoolean returns true only for "true" in any letter case, so a
					// blank or any other value counts as false.
					sample.setHasMissingData(Boolean.parseBoolean(record.get("HasMissingData")));
					this.dataset.addSample(sample, this);
				});
				
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}

	@SneakyThrows
	private boolean readVariablesInfo(IProgressMonitor monitor) {
			
			IProjectsManager projectManager = this.dataset.getProject().getProjectManager();
			String remoteVariablesFile = projectManager.resolveFile(dataset, this.variablesFilename);
			try (Reader reader = projectManager.getRemoteStorage().openForReading(remoteVariablesFile);
					CSVParser csvParser = new CSVParser(reader, CSVFormat.DEFAULT.withDelimiter(',').withFirstRecordAsHeader())) {
	
					csvParser.forEach(record -> {
						Variable variable = new Variable();
						String id = record.get("VariableID");
						variable.setId(id);
						String variableName = record.get("VariableName");
						variable.setName(variableName);
						// Upper-casing lets values such as "discrete" match constant names such as
						// DISCRETE. valueOf throws IllegalArgumentException for a value that
						// matches no constant.
						variable.setDataType(DatasetType.valueOf(record.get("DataType").toUpperCase()));
						variable.setDistribution(Distribution.valueOf(record.get("Distribution").toUpperCase()));
						variable.setVariableType(VariableType.valueOf(record.get("VariableType").toUpperCase()));
						variable.setHasMissingData(Boolean.parseBoolean(record.get("HasMissingData")));
						this.dataset.addVariable(variable);
					});
					return true;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}

	public void setCsvFile(String selectedFile) {
		localCsvFile = selectedFile;
	}

	public void setCsvSeparator(String separator) {
		csvSeparator = separator;
	}

	public void setSampleColumn(String columnName) {
		this.sampleNameColumn = columnName;
	}

	/** 
	 * Get the path to the data file on the server
	 */
	@Override
	protected String getFilePath() {
		// Resolves the processed 01_ data file, not the raw 00_ upload.
		return dataset.getProject().getProjectManager().resolveFile(dataset, dataFilename);
	}
	

}
