/*
 * Holds one project's name, description and derived ID, plus its lists of datasets, network
 * designs, network builds and networks, and sets each added child's project. Each add or remove
 * that changes a list edits the list first and then calls the transient IProjectsManager, so
 * setProjectsManager must run before such calls. Only the name and description setters skip the
 * call when no manager is set. The class binds to JSON by fields through Jackson and also supports
 * Java serialization, where reading goes through a class filter. Directory paths come from the
 * manager's base folder and the project ID.
 */
package com.calvetro.netools.projects;

import com.calvetro.workflow.tracking.ExecStatus;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * projectID is the Jackson object identity, so a project met again in the same JSON graph is
 * written as its ID instead of in full.
 */
@JsonIdentityInfo(generator = ObjectIdGenerators.PropertyGenerator.class, property = "projectID")
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE)
public class Project implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(Project.class);

	/**
	 * Accepts classes in com.calvetro and java packages and their subpackages. The trailing !*
	 * rejects every other class.
	 */
	private static final String PROJECT_CLASS_FILTER = "com.calvetro.**;java.**;!*";

	private String projectName;
	private String projectDescription;
	private String projectID;

	@JsonManagedReference	
	private List<Dataset> datasets = new ArrayList<Dataset>();
	@JsonManagedReference
	List<NetworkDesign> networkDesigns = new ArrayList<>();
	@JsonManagedReference
	List<NetworkBuild> networkBuilds = new ArrayList<NetworkBuild>();

	@JsonManagedReference
	private List<Network> networks = new ArrayList<Network>();
	
	/**
	 * Not written by Java serialization, so a project from deserializeProject has a null manager
	 * until setProjectsManager is called.
	 */
	private transient IProjectsManager projectsManager;

	@JsonCreator
	public Project(@JsonProperty("projectName") String projectName,
			@JsonProperty("projectDescription") String projectDescription) {

		// Replace spaces with underscores
		this.projectID = projectName.replaceAll("\\s+", "_");
		// Remove any non-alphanumeric characters except for underscores
		this.projectID = this.projectID.replaceAll("[^a-zA-Z0-9_]", "");

		// Remove any non-alphanumeric characters from the original name; this replaces the value computed above
		this.projectID = projectName.replaceAll("[^a-zA-Z0-9]", "");
		this.projectName = projectName;
		this.projectDescription = projectDescription;

	}

	/**
	 * Returns false for an object already in the list by equals; a different dataset with the same
	 * ID throws instead. The dataset's project is set before the manager is notified, so the
	 * callback sees a linked dataset.
	 */
	public boolean addDataset(Dataset dataset) {
		if (this.datasets.contains(dataset))
			return false;
		else {
			// check for dataset with same id
			for (Dataset d : this.datasets) {
				if (d.getDatasetID().equals(dataset.getDatasetID())) {
					throw new IllegalArgumentException("Dataset with the same name already exists");
				}
			}
			this.datasets.add(dataset);
			dataset.setProject(this);
			this.projectsManager.datasetAddedToProject(dataset);
			return true;
		}
	}

	public String getProjectName() {
		return projectName;
	}

	/**
	 * The ID is fixed in the constructor and is not recomputed here, so directory paths keep the
	 * original ID after a rename.
	 */
	public void setProjectName(String projectName) {
		this.projectName = projectName;
		if (projectsManager != null)
			projectsManager.projectNameChanged(this);
	}

	public String getProjectDescription() {
		return projectDescription;
	}

	public void setProjectDescription(String projectDescription) {
		this.projectDescription = projectDescription;
		if (projectsManager != null)
			projectsManager.projectDescriptionChanged(this);
	}

	public String getProjectID() {
		return projectID;
	}

	/**
	 * After default reading, datasets is replaced by an empty list, so a deserialized project has
	 * no datasets while the other lists keep what was read.
	 */
	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		this.datasets = new ArrayList<Dataset>();
	}

	// save the project using external serilization

	public void writeExternal(java.io.ObjectOutput out) throws IOException {
		// The order name, ID, description must match the reads in readExternal.
		out.writeObject(this.projectName);
		out.writeObject(this.projectID);
		out.writeObject(this.projectDescription);
	}

	public void readExternal(java.io.ObjectInput in) throws IOException, ClassNotFoundException {
		this.projectName = (String) in.readObject();
		this.projectID = (String) in.readObject();
		this.projectDescription = (String) in.readObject();
	}

	/**
	 * A failed write is printed and rethrown as a RuntimeException.
	 */
	public static void serializeProject(Project project, String filePath) {
		try (FileOutputStream fileOut = new FileOutputStream(filePath);
				ObjectOutputStream out = new ObjectOutputStream(fileOut)) {

			// Writes the object graph reachable through non-transient fields, including all four
			// child lists; the manager is left out.
			out.writeObject(project);
			System.out.println("Serialized data is saved in " + filePath);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Error serializing project", e);
		}
	}

	/**
	 * Closing the ObjectOutputStream also closes fileOut. A failed write is printed and rethrown
	 * as a RuntimeException.
	 */
	public static void serializeProject(Project project, OutputStream fileOut) {
		try (ObjectOutputStream out = new ObjectOutputStream(fileOut)) {

			out.writeObject(project);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Error serializing project", e);
		}
	}

	/**
	 * Unlike the stream overload, a failure here is printed and null is returned instead of an
	 * exception being thrown.
	 */
	public static Project deserializeProject(String filePath) {
		Project project = null;
		try (FileInputStream fileIn = new FileInputStream(filePath); ObjectInputStream in = createProjectInputStream(fileIn)) {
			project = (Project) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
		}
		return project;
	}

	/**
	 * Closing the ObjectInputStream also closes the caller's stream; on failure the
	 * RuntimeException carries only a message.
	 */
	public static Project deserializeProject(InputStream fileIn) {
		Project project = null;
		try (ObjectInputStream in = createProjectInputStream(fileIn)) {
			project = (Project) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Error deserializing project");
		}
		return project;
	}

	private static ObjectInputStream createProjectInputStream(InputStream fileIn) throws IOException {
		ObjectInputStream in = new ObjectInputStream(fileIn);
		// The filter is checked for each class in the stream, so a class outside the com.calvetro
		// and java packages makes readObject fail with InvalidClassException.
		in.setObjectInputFilter(ObjectInputFilter.Config.createFilter(PROJECT_CLASS_FILTER));
		return in;
	}

	public List<Dataset> getDatasets() {
		return datasets;
	}
	
	public void setProjectsManager(IProjectsManager projectsManager) {
		this.projectsManager = projectsManager;
	}
	
	public IProjectsManager getProjectManager() {
		return projectsManager;
	}
	
	@JsonIgnore
	public String getBaseDirectory() {
		// Paths use "/" on every platform; base folder /data and ID MyProject2 give
		// /data/MyProject2.
		return this.projectsManager.getBaseFolder()+"/"+this.projectID;
	}
	
	@JsonIgnore
	public String getDatasetDirectory() {
		return this.projectsManager.getBaseFolder()+"/"+this.projectID+"/datasets";
	}
	
	
	@JsonIgnore
	public String getTasksDirectory() {
		return getBaseDirectory()+"/tasks";
	}
	
	public String getNetworksDirectory() {
		return getBaseDirectory() + "/networks";
	}
	
	public String getNetworkDirectory(String networkBuildID) {
		return getBaseDirectory() + "/networks/" + networkBuildID;
	}
	
	/**
	 * Walks datasets and their DTFiles in list order and keeps those whose status is Unknown,
	 * Scheduled or Running.
	 */
	public DTFile[] getProcessingTasks() {
		List<DTFile> tasks = new ArrayList<DTFile>();
		for (Dataset dataset : this.datasets) {
			 for (DTFile dtFile : dataset.getDTFiles()) {
				 if (dtFile.getExecStatus() == ExecStatus.Unknown || dtFile.getExecStatus() == ExecStatus.Scheduled || dtFile.getExecStatus() == ExecStatus.Running) {
					 tasks.add(dtFile);
				 }
			 }
		}
		return tasks.toArray(new DTFile[tasks.size()]);
	}

	/**
	 * Order is list removal, then deleteDataset, then the notification; the list is already
	 * changed if deleteDataset throws.
	 */
	public void removeDataset(Dataset selectedDataset, IProgressMonitor monitor) {
		logger.debug("Removing dataset " + selectedDataset.getDatasetName());
		
		this.datasets.remove(selectedDataset);
		logger.debug("Dataset removed from project. Now deleting dataset from remote storage");
		projectsManager.deleteDataset(selectedDataset, monitor);
		
		this.projectsManager.datasetRemovedFromProject(selectedDataset);
		
	}
	
	public List<NetworkBuild> getNetworkBuilds() {
		return networkBuilds;
	}
	
	/**
	 * Ignores a build already in the list by equals; unlike datasets and designs, there is no ID
	 * or name clash check.
	 */
	public void addNetworkBuild(NetworkBuild networkBuild) {
		if (this.networkBuilds.contains(networkBuild))
			return;
		else {
			this.networkBuilds.add(networkBuild);
			networkBuild.setProject(this);
			this.projectsManager.networkBuildAddedToProject(networkBuild);
		}
	}
	
	/**
	 * Notifies the manager even when the build was not in the list.
	 */
	public void removeNetworkBuild(NetworkBuild build) {
		this.networkBuilds.remove(build);
		this.projectsManager.networkBuildDeleted(build);
	}

	public String getTasksDirectory(String taskID) {
		return getTasksDirectory() + "/" + taskID;
	}

	/**
	 * Returns the first variable with an equal id across datasets in list order, or null when none
	 * matches.
	 */
	public Variable getVariable(String id) {
		for (Dataset dataset : this.datasets) {
			Variable variable = dataset.getVariables().stream().filter(v -> v.getId().equals(id)).findFirst().orElse(null);
			if (variable != null) {
				return variable;
			}
		}
		return null;
	}

	public List<Variable> getVariables() {
		List<Variable> variables = new ArrayList<>();
		for (Dataset dataset : this.datasets) {
			variables.addAll(dataset.getVariables());
		}
		return variables;
	}

	/**
	 * No duplicate check: adding the same network twice lists it twice and notifies twice.
	 */
	public void addNetwork(Network network) {
		this.networks.add(network);
		network.setProject(this);
		this.projectsManager.networkAddedToProject(network);
	}
	
	public List<Network> getNetworks() {
		return networks;
	}
	
	public boolean hasNetwork(String networkName) {
		return this.networks.stream().anyMatch(n -> n.getNetworkName().equals(networkName));
	}
	
	public Network getNetwork(String networkName) {
		return this.networks.stream().filter(n -> n.getNetworkName().equals(networkName)).findFirst().orElse(null);
	}

	/**
	 * Appends _1, _2 and so on until the ID is free; with existing {run, run_1}, baseName run
	 * yields run_2, and an absent baseName is returned unchanged.
	 */
	public static String getUniqueID(String baseName, Set<String> existingIDs) {
        String newID = baseName;
        int i = 1;
        while (existingIDs.contains(newID)) {
            newID = baseName + "_" + i;
            i++;
        }
        return newID;
    }

	/**
	 * Build IDs are compared as given, with no change to spaces or characters.
	 */
	public String getUniqueBuildID(String buildID) {
        return getUniqueID(buildID, this.networkBuilds.stream()
                .map(NetworkBuild::getBuildID)
                .collect(Collectors.toSet()));
    }

	public String getUniqueNetworkID(String networkName) {
		// Only whitespace runs become underscores, so "my net" with an existing my_net yields
		// my_net_1; other characters stay.
		String networkID = networkName.replaceAll("\\s+", "_");
        return getUniqueID(networkID, networks.stream()
                .map(Network::getNetworkID)
                .collect(Collectors.toSet()));
    }

	/**
	 * Order is list removal, manager deletion, a save without datasets, then the notification.
	 */
	public void removeNetwork(Network selectedNetwork, IProgressMonitor monitor) {
		this.networks.remove(selectedNetwork);
		projectsManager.deleteNetwork(selectedNetwork, monitor);
		projectsManager.saveProject(this, false, monitor);
		this.projectsManager.networkDeleted(selectedNetwork);
	}

	/**
	 * Returns silently for an object already listed by equals; a different design with the same
	 * name throws.
	 */
	public void addNetworkDesign(NetworkDesign design) {
		if (this.networkDesigns.contains(design))
			return;
		else {
			// check for design with same name
			for (NetworkDesign d : this.networkDesigns) {
				if (d.getDesignName().equals(design.getDesignName())) {
					throw new IllegalArgumentException("Network Design with the same name already exists");
				}
			}
			this.networkDesigns.add(design);
			design.setProject(this);
			this.projectsManager.networkDesignAddedToProject(design);
		}
	}

	public List<NetworkDesign> getNetworkDesigns() {
		return networkDesigns;
	}
	
}
