package com.calvetro.netools.projects;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A dataset of a project, kept in the folder datasets/&lt;ID&gt; of the project. Its name is its ID.
 * It holds its data files (the uploaded file and what preprocessing made of it), and the variables
 * and samples read from them; the user's edits of the variables are written to its variables file.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class Dataset implements Serializable {

	private static final long serialVersionUID = 1L;

	static final String[] VARIABLES_HEADER = { "VariableID", "VariableName", "DataType", "Distribution",
			"VariableType", "HasMissingData", "Selected" };

	private final String datasetID;
	private final DatasetType datasetType;

	@JsonBackReference
	private Project project;

	@JsonManagedReference("dataset-files")
	private List<DTFile> dtFiles = new ArrayList<>();

	private List<Variable> variables = new ArrayList<>();

	private List<Sample> samples = new ArrayList<>();

	@JsonCreator
	public Dataset(@JsonProperty("datasetID") String datasetName, @JsonProperty("datasetType") DatasetType datasetType) {
		this.datasetID = datasetName;
		this.datasetType = datasetType;
	}

	public String getDatasetID() {
		return datasetID;
	}

	public String getDatasetName() {
		return datasetID;
	}

	public DatasetType getDatasetType() {
		return datasetType;
	}

	public Project getProject() {
		return project;
	}

	void setProject(Project project) {
		this.project = project;
	}

	/** The dataset's folder on the storage. */
	public String getBaseDirectory() {
		return project.getDatasetDirectory() + "/" + datasetID;
	}

	/** The dataset's data file: the copy of its last data file that the network builds read. */
	public String getDataFile() {
		return getBaseDirectory() + "/" + datasetID + ".csv";
	}

	/** The data file of the last file added. */
	public String getLastDataFile() {
		return dtFiles.get(dtFiles.size() - 1).getFilePath();
	}

	/** The variables as the user edited them, written by {@link #writeVariables(OutputStream)}. */
	public String getVariablesFile() {
		return getBaseDirectory() + "/" + datasetID + "_variables.csv";
	}

	public List<DTFile> getDTFiles() {
		return dtFiles;
	}

	/** Links the file to this dataset, names it from the dataset ID and tells the manager. */
	public void addDTFile(DTFile dtFile) {
		dtFiles.add(dtFile);
		dtFile.setDataset(this);
		dtFile.setFileName(datasetID);
		project.getProjectManager().dtFileAddedToDataset(dtFile);
	}

	public List<Variable> getVariables() {
		return variables;
	}

	/** Adds the variable, or replaces the one with its ID. */
	public void addVariable(Variable variable) {
		variables.removeIf(v -> v.getId().equals(variable.getId()));
		variables.add(variable);
	}

	/** Adds the sample read from the file, or replaces the one with its ID. */
	public void addSample(Sample sample, DTFile dtFile) {
		if (!samples.removeIf(s -> s.getId().equals(sample.getId()))) {
			dtFile.numberOfSamples++;
		}
		samples.add(sample);
	}

	/** Writes the variables, with their edited names, distributions and selection, as CSV. */
	public void writeVariables(OutputStream outputStream) throws IOException {
		try (CSVPrinter printer = new CSVPrinter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8),
				CSVFormat.DEFAULT.builder().setHeader(VARIABLES_HEADER).get())) {
			for (Variable v : variables) {
				printer.printRecord(v.getId(), v.getName(), v.getDataType().getKey(), v.getDistribution().getValue(),
						v.getVariableType().getKey(), v.isHasMissingData(), v.isSelected());
			}
		}
	}
}
