/*
 * Builds a network by submitting a BNLearn pipeline job, then turns the job's CSV output into
 * project networks. buildProject derives networkID, the optional baseNetworkID and lastTaskName,
 * fills a NetworkJob from the fields below and records Scheduled, Running or Failed. postUpdate
 * later reuses those same fields. When the tracker reports Finished, it picks the source CSVs in
 * the task directory by mode, validates and copies them into the network directories, and then
 * calls createNetwork. createNetwork registers the networks and saves the project, so buildProject
 * must have run first in the same object.
 */
package com.calvetro.netools.projects;

import com.calvetro.netools.jobs.NetworkJob;
import com.calvetro.netools.models.DirectedWeightedNetwork;
import com.calvetro.netools.models.Node;
import com.calvetro.netools.models.json.DefaultDirectedWeightedGraphMixin;
import com.calvetro.workflow.IValidationResult;
import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;
import com.calvetro.workflow.tracking.ExecStatus;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.eclipse.core.runtime.IProgressMonitor;
import org.jgrapht.graph.DefaultDirectedWeightedGraph;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BNLearnNetworkBuild extends NetworkBuild {
	private static final Logger logger = LoggerFactory.getLogger(BNLearnNetworkBuild.class);

	private int maxParents = 4;
	private boolean bootstrap = true;
	/**
	 * Number of bootstrap resamples, passed to the job only while bootstrap is true.
	 */
	private int nBootstrap = 100;
	private NetworkScore score = NetworkScore.BIC;
	/**
	 * Reaches the job only when model selection runs, bootstrap is on and adaptive selection is
	 * off.
	 */
	private Double bootstrapScoreThreshold = 0.3;
	private boolean adaptiveBootstrapScoreSelection = true;
	private boolean runModelSelection = true;
	/**
	 * The BIC and p-value thresholds are sent only while runModelSelection is true.
	 */
	private Double bicScoreThreshold = 0.0;
	private Double pvalueThreshold = 0.1;

	public int getMaxParents() {
		return maxParents;
	}

	public void setMaxParents(int maxParents) {
		this.maxParents = maxParents;
	}

	public boolean isBootstrap() {
		return bootstrap;
	}

	public void setBootstrap(boolean bootstrap) {
		this.bootstrap = bootstrap;
	}

	public int getNBootstrap() {
		return nBootstrap;
	}

	public void setNBootstrap(int nBootstrap) {
		this.nBootstrap = nBootstrap;
	}

	public NetworkScore getScore() {
		return score;
	}

	public void setScore(NetworkScore score) {
		this.score = score;
	}

	public Double getBootstrapScoreThreshold() {
		return bootstrapScoreThreshold;
	}

	/**
	 * Despite its name, this sets the bootstrap threshold that getBootstrapScoreThreshold returns.
	 */
	public void setScoreThreshold(Double scoreThreshold) {
		this.bootstrapScoreThreshold = scoreThreshold;
	}

	public void setRunModelSelection(boolean isSelected) {
		runModelSelection = isSelected;
	}

	/**
	 * Null until buildProject runs with model selection on, and createNetwork skips the base
	 * network while it is null. buildProject never resets it, so a later build with model
	 * selection off keeps the earlier value.
	 */
	String baseNetworkID = null;

	@Override
	public IValidationResult buildProject(IProgressMonitor monitor) {
		// Set before any directory work, so the build shows Scheduled until the submission outcome
		// replaces it.
		setExecStatus(ExecStatus.Scheduled);
		// Step 1: Prepare the network job data
		if (runModelSelection) {
			baseNetworkID = this.networkName + "_base";
		}

		// This ID, not networkName, names the network directory and the target CSV files that
		// postUpdate writes.
		this.networkID = project.getUniqueNetworkID(this.networkName);
		String finalNetworkDirectory = project.getProjectManager().createNetworkDirectory(project, this.networkID,
				monitor);
		// The base directory is created only when model selection has set a base name.
		if (baseNetworkID != null) {
			this.baseNetworkID = project.getUniqueNetworkID(this.baseNetworkID);
			project.getProjectManager().createNetworkDirectory(project, this.baseNetworkID, monitor);
		}

		// Retrieve base network directory
		String networkTaskBaseDirectory = project.getTasksDirectory();

		// The two lists stay parallel, so entry i of each comes from the same dataset.
		List<String> datasetsDataFiles = new ArrayList<>();
		List<String> datasetsVariablesFiles = new ArrayList<>();
		for (Dataset dataset : project.getDatasets()) {
			datasetsDataFiles.add(dataset.getDataFile());
			datasetsVariablesFiles.add(dataset.getVariablesFile());
		}

		// Step 2: Create and submit the job
		nRestart++;
		// Derive the task name from the number of restarts
		if (nRestart > 1) {
			// The counter is incremented just above, so a second submission with baseTaskName
			// "task" gives "task_2". postUpdate reads its output from this task name.
			lastTaskName = baseTaskName + "_" + nRestart;
		} else {
			lastTaskName = baseTaskName;
		}

		// Create and configure the network job
		NetworkJob job = new NetworkJob();
		job.setJobName(lastTaskName);
		job.setProjectId(project.getProjectID());
		// The job is named by buildID, and postUpdate expects every result file to be prefixed
		// with that buildID.
		job.setNetworkName(this.buildID);
		job.setNetworkDirectory(finalNetworkDirectory);
		job.setNetworkMethod("BNLearn - pipeline");
		job.setBaseDirectory(networkTaskBaseDirectory);
		job.setNetworkScore(score.toString());
		job.setBootstrap(bootstrap);

		if (bootstrap) {
			job.setNBootstrap(nBootstrap);
		}

		job.setAdaptiveBootstrapScoreSelection(adaptiveBootstrapScoreSelection);
		job.setRunModelSelection(runModelSelection);
		if (runModelSelection) {
			// An explicit bootstrap threshold is sent only when adaptive selection will not choose
			// one and bootstrap is on.
			if (bootstrap && !adaptiveBootstrapScoreSelection) {
				job.setBootstrapScoreThreshold(this.bootstrapScoreThreshold);
			}
			job.setBICScoreThreshold(bicScoreThreshold);
			job.setPValueThreshold(pvalueThreshold);
		}
		job.setInputFiles(datasetsDataFiles);
		job.setInputVariablesFiles(datasetsVariablesFiles);

		// Step 3: Submit the job using the network manager
		IValidationResult result = project.getProjectManager().submitNetworkJob(this, job, monitor);
		// Step 4: Check if the submission was successful
		if (result.isOK()) {
			// Running means postUpdate is now waiting for a Finished or Failed entry from the
			// tracker.
			setExecStatus(ExecStatus.Running);
		} else {
			setExecStatus(ExecStatus.Failed);
		}

		return result;
	}

	/**
	 * Copies one of two file layouts. With model selection, the main network comes from
	 * buildID.edges/.nodes and the base network from the .bootstrap or .base files. Without it,
	 * the main network comes from the .bootstrap files when bootstrap is on, else from the .base
	 * files.
	 */
	@Override
	public void postUpdate(SubmissionHistoryEntry trackHistory, IProgressMonitor monitor) {
		// A Failed entry from the tracker is copied onto this build without touching any files.
		if (trackHistory != null && trackHistory.getStatus() == ExecStatus.Failed) {
			setExecStatus(ExecStatus.Failed);
			return;
		}
		// Without a history entry, or while still running, the status is left as is until the next
		// update.
		if (trackHistory == null || trackHistory.getStatus() == ExecStatus.Running)
			return;

		// Any status other than Failed, Running or Finished falls through with no change.
		if (trackHistory.getStatus() == ExecStatus.Finished) {

			// copy files from tasks directory to network directory
			String buildDirectory = project.getTasksDirectory(this.lastTaskName);
			String networkDirectory = project.getNetworkDirectory(this.networkID);
			// The checks below are chained with &&, so after the first missing file the later
			// validateFile calls are skipped. The copyFile calls still run either way.
			boolean isValid = true;

			String targetEdgesFile = networkDirectory + "/" + this.networkID + ".edges.csv";
			String targetNodesFile = networkDirectory + "/" + this.networkID + ".nodes.csv";
			String sourceEdgesFile;
			String sourceNodesFile;
			// These defaults are kept only on the model-selection path. The else branch below
			// overwrites them.
			sourceNodesFile = buildDirectory + "/" + this.buildID + ".nodes.csv";
			sourceEdgesFile = buildDirectory + "/" + this.buildID + ".edges.csv";
			if (runModelSelection) {
				String baseNetworkDirectory = project.getNetworkDirectory(this.baseNetworkID);
				String targetBaseEdgesFile = baseNetworkDirectory + "/" + this.baseNetworkID + ".edges.csv";
				String targetBaseNodesFile = baseNetworkDirectory + "/" + this.baseNetworkID + ".nodes.csv";
				String sourceBaseEdgesFile = buildDirectory + "/" + this.buildID + ".base.edges.csv";
				String sourceBaseNodesFile = buildDirectory + "/" + this.buildID + ".base.nodes.csv";
				// With bootstrap on, the base network is taken from the bootstrap output instead
				// of the .base files.
				if (bootstrap) {
					sourceBaseEdgesFile = buildDirectory + "/" + this.buildID + ".bootstrap.edges.csv";
					sourceBaseNodesFile = buildDirectory + "/" + this.buildID + ".bootstrap.nodes.csv";
				}
				isValid = isValid
						&& project.getProjectManager().getRemoteStorage().validateFile(sourceBaseEdgesFile);
				isValid = isValid
						&& project.getProjectManager().getRemoteStorage().validateFile(sourceBaseNodesFile);
				project.getProjectManager().getRemoteStorage().copyFile(sourceBaseEdgesFile, targetBaseEdgesFile);
				project.getProjectManager().getRemoteStorage().copyFile(sourceBaseNodesFile, targetBaseNodesFile);

			} else {
				// Without model selection there is no base network, so the main network itself
				// comes from the bootstrap or base output.
				if (bootstrap) {
					sourceEdgesFile = buildDirectory + "/" + this.buildID + ".bootstrap.edges.csv";
					sourceNodesFile = buildDirectory + "/" + this.buildID + ".bootstrap.nodes.csv";
				} else {
					sourceEdgesFile = buildDirectory + "/" + this.buildID + ".base.edges.csv";
					sourceNodesFile = buildDirectory + "/" + this.buildID + ".base.nodes.csv";
				}
			}

			isValid = isValid && project.getProjectManager().getRemoteStorage().validateFile(sourceEdgesFile);
			isValid = isValid && project.getProjectManager().getRemoteStorage().validateFile(sourceNodesFile);
	        project.getProjectManager().getRemoteStorage().copyFile(sourceEdgesFile,
					targetEdgesFile
					);
	        project.getProjectManager().getRemoteStorage().copyFile(sourceNodesFile,
					targetNodesFile
					);

			// createNetwork checks the target files again and throws a RuntimeException if one is
			// missing. Such an exception leaves postUpdate before Finished is set.
			if (isValid) {
				createNetwork(monitor);
				setExecStatus(ExecStatus.Finished);
			} else
				setExecStatus(ExecStatus.Failed);

		}

	}

	/**
	 * Builds a DirectedWeightedNetwork from a nodes CSV (column ID, optional Cluster) and an edges
	 * CSV (ID, From, To, Score), writes it as JSON and reads it back. An IOException on the nodes
	 * file is only printed and edge reading still goes ahead. Any exception in the edge, write or
	 * read-back phase returns false.
	 */
	private boolean loadNetwork(String nodesFile, String edgesFile) {
		// Create an empty directed weighted network
		DirectedWeightedNetwork network = new DirectedWeightedNetwork();
		// Read nodes file
		try (Reader reader = project.getProjectManager().getRemoteStorage().openForReading(nodesFile);
				CSVParser csvParser = new CSVParser(reader,
						CSVFormat.DEFAULT.withDelimiter(',').withFirstRecordAsHeader());) {
			// Identify node and edge headers directly from CSV headers
			csvParser.getRecords().forEach(record -> {
				String id = record.get("ID");
				logger.debug("Node : " + id);
				// The node ID is looked up as a project variable. When none matches, the node gets
				// no label, Type or Distribution.
				Variable variable = project.getVariable(id);
				Node newNode = network.addNode(id);
				// The Cluster column is optional. Without it, nodes get no Cluster attribute.
				if (record.isMapped("Cluster")) {
					String cluster = record.get("Cluster");
					newNode.setAttribute("Cluster", cluster);
				}
				if (variable != null) {
					newNode.setLabel(variable.getName());
					newNode.setAttribute("Type", variable.getDataType().toString());
					newNode.setAttribute("Distribution", variable.getDistribution().toString());
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Read edges file (first record is the header)
		try (Reader reader = project.getProjectManager().getRemoteStorage().openForReading(edgesFile);
				CSVParser csvParser = new CSVParser(reader,
						CSVFormat.DEFAULT.withDelimiter(',').withFirstRecordAsHeader());) {
			// Identify node and edge headers directly from CSV headers
			csvParser.getRecords().forEach(record -> {
				String id = record.get("ID");
				String from = record.get("From");
				String to = record.get("To");
				String score = record.get("Score");
				logger.debug("Edge : " + from + " -> " + to + " with score (" + score + ")");
				try {
					// For example, "0.75" becomes weight 0.75, while "NA" throws and is logged.
					// Only that edge is skipped and the remaining records are still read.
					double weightScore = Double.parseDouble(score);
					// Add edge with score as weight
					network.addEdge(from, to, weightScore);
				} catch (NumberFormatException e) {
					logger.error("Invalid score format for edge " + id + ": " + score, e);
				}
			});
			// Named from networkName rather than networkID, so "net1" gives <network
			// directory>/net1.network.json.
			String networkPath = project.getNetworkDirectory(networkName) + "/" + networkName + ".network.json";
			logger.debug("Saving network to " + networkPath);
			OutputStream outputStream = project.getProjectManager().getRemoteStorage()
					.openForWriting(networkPath);

			ObjectMapper mapper = JsonMapper.builder()
					.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).build();
			// The mix-in is registered before both the write and the read-back.
			mapper.addMixIn(DefaultDirectedWeightedGraph.class, DefaultDirectedWeightedGraphMixin.class);

			mapper.writeValue(outputStream, network);
			// The read-back only has to parse without error. A failure here lands in the catch and
			// makes the method return false.
			DirectedWeightedNetwork readBackNetwork = mapper.readValue(
					project.getProjectManager().getRemoteStorage().openForReading(networkPath),
					DirectedWeightedNetwork.class);
		} catch (Exception e) {
			logger.debug("Saving network to " + network);
			logger.error("Can not read network file", e);
			return false;
		}
		return true;
	}

	/*
	 * This method is used to create a network based on the built network
	 */
	@Override
	public void createNetwork(IProgressMonitor monitor) {
		// Every required CSV must already be in place, and a missing one aborts with a
		// RuntimeException before anything is registered or saved.
		String networkDirectory = project.getNetworkDirectory(networkID);
		// check files exist
		String targetEdgesFile = networkDirectory + "/" + this.networkID + ".edges.csv";
		String targetNodesFile = networkDirectory + "/" + this.networkID + ".nodes.csv";
		if (!project.getProjectManager().getRemoteStorage().validateFile(targetEdgesFile)) {
			logger.error("Can not find network file " + targetEdgesFile);
			throw new RuntimeException("Can not find network file " + targetEdgesFile);
		}
		if (!project.getProjectManager().getRemoteStorage().validateFile(targetNodesFile)) {
			logger.error("Can not find network file " + targetNodesFile);
			throw new RuntimeException("Can not find network file " + targetNodesFile);
		}

		// The main network is looked up by networkName but created with networkID as its ID. The
		// base network below uses baseNetworkID for both.
		if (project.hasNetwork(this.networkName)) {
			logger.debug("Network " + this.networkID + " already loaded");
		} else {
			Network.createNetwork(project, this.networkName, this.networkID, true, monitor);
		}
		if (this.baseNetworkID != null) {
			String baseNetworkDirectory = project.getNetworkDirectory(this.baseNetworkID);
			String targetBaseEdgesFile = baseNetworkDirectory + "/" + this.baseNetworkID + ".edges.csv";
			String targetBaseNodesFile = baseNetworkDirectory + "/" + this.baseNetworkID + ".nodes.csv";
			if (!project.getProjectManager().getRemoteStorage().validateFile(targetBaseEdgesFile)) {
				logger.error("Can not find network file " + targetBaseEdgesFile);
				throw new RuntimeException("Can not find network file " + targetBaseEdgesFile);
			}
			if (!project.getProjectManager().getRemoteStorage().validateFile(targetBaseNodesFile)) {
				logger.error("Can not find network file " + targetBaseNodesFile);
				throw new RuntimeException("Can not find network file " + targetBaseNodesFile);
			}

			if (project.hasNetwork(this.baseNetworkID)) {
				logger.debug("Network " + this.baseNetworkID + " already loaded");
			} else
				Network.createNetwork(project, this.baseNetworkID, this.baseNetworkID, false, monitor);

		}

		// Reached only when every file check above has passed, so a throw leaves the project
		// unsaved.
		project.getProjectManager().saveProject(project, false, monitor);
	}

	public void setAdaptiveBootstrapScoreSelection(boolean isSelected) {
		this.adaptiveBootstrapScoreSelection = isSelected;
	}

	public boolean getUseAdaptiveBootstrapScoreSelection() {
		return adaptiveBootstrapScoreSelection;
	}

	public boolean getRunModelSelection() {
		return runModelSelection;
	}

	public void setPValueThreshold(double pValueThreshold) {
		this.pvalueThreshold = pValueThreshold;
	}

	public void setBicScoreThreshold(double bicScoreThreshold) {
		this.bicScoreThreshold = bicScoreThreshold;
	}

	public double getBicScoreThreshold() {
		return bicScoreThreshold;
	}

	public double getPValueThreshold() {
		return pvalueThreshold;
	}

	/**
	 * buildID names the submitted job and prefixes every result file that postUpdate looks for.
	 */
	public void setBuildID(String buildId) {
		this.buildID = buildId;
	}

}
