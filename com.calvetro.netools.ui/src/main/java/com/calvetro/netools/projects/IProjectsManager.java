/*
 * Declares the operations for saving, loading, uploading to and notifying about projects,
 * datasets, DTFiles, network builds, networks and designs. Project calls the AddedToProject,
 * Deleted and Changed callbacks right after it changes its own lists or fields, so an
 * implementation sees the project already updated. The remaining methods cover remote storage,
 * file validation, workflow job submission, directory creation and choosing the active project,
 * dataset or design.
 */
package com.calvetro.netools.projects;

import com.calvetro.workflow.IValidationResult;
import com.calvetro.workflow.WorkflowJob;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public interface IProjectsManager {
	
	public static final String ACTIVE_PROJECT = "active_project";
	public static final String SELECTED_DATASET = "selected_dataset";
	public static final String SELECTED_DTFILE = "selected_dtfile";
	public static final String ACTIVE_DESIGN = "active_design";
	public static final String SELECTED_DESIGN = "selected_design";
	
	public boolean canCreateProject();
	
	// load and save all projects
	public void saveProjects() throws Exception;
	public void loadProjects() throws Exception;
	
	public void createProject(Project project);
	
	public boolean uploadDataset(Dataset dataset, File csvFile, IProgressMonitor monitor);
	public boolean uploadDataset(Dataset dataset, File csvFile, String csvSeparator, String sampleNameColumn, IProgressMonitor monitor);
	
	public Project getActiveProject();
	
	public List<ProjectEntry> getProjectEntries();
	
	/**
	 * Project.addDataset calls this only after the ID check passes, the dataset is in the list and
	 * its project is set.
	 */
	public void datasetAddedToProject(Dataset dataset);
	
	/**
	 * Project.removeDataset calls this last, after dropping the dataset from its list and after
	 * deleteDataset returns.
	 */
	public void datasetRemovedFromProject(Dataset dataset);
	
	public void networkBuildAddedToProject(NetworkBuild networkBuild);
	
	public void projectNameChanged(Project project);
	
	public void projectDescriptionChanged(Project project);
	
	/**
	 * Project appends "/" and its ID to this value to build its base, dataset, task and network
	 * paths.
	 */
	public String getBaseFolder();
	
	public void saveProject(Project project);
	
	public void userChanging();
	
	public void userChanged();
	
	public void dtFileAddedToDataset(DTFile dtFile);
	
	public void dtFileUpdated(DTFile dtFile);
	
	public String uploadDataset(File csvFile, Dataset targetDataset, IProgressMonitor progressMonitor);
	
	public IValidationResult submitDTFileJob(DTFile dtFile, WorkflowJob job, SubMonitor monitor);
	
	public boolean validateFile(Dataset dataset, String filePath);
	
	public String resolveFile(Dataset dataset, String filePath);
	
	public RemoteStorage getRemoteStorage();
	
	public void saveProject(Project project, IProgressMonitor monitor);

	/**
	 * Project.removeNetwork calls this with saveDatasets set to false.
	 */
	public void saveProject(Project project, boolean saveDatasets, IProgressMonitor monitor);
	
	public void deleteDataset(Dataset dataset, IProgressMonitor monitor);
	
	public void setSelectedDataset(Dataset activeDataset);
	
	public String createNetworkDirectory(NetworkBuild networkBuild, IProgressMonitor monitor);
	
	public String createNetworkDirectory(Project project, String networkName, IProgressMonitor monitor);
	
	public IValidationResult submitNetworkJob(NetworkBuild networkBuild, WorkflowJob job, IProgressMonitor monitor);
	
	public void networkBuildUpdated(NetworkBuild networkBuild);
	
	public void refreshNetworkBuild(NetworkBuild networkBuild);
	
	public void deleteNetworkBuild(NetworkBuild networkBuild);
	
	public void deleteNetworkBuild(NetworkBuild networkBuild, IProgressMonitor monitor);
	
	public void networkBuildDeleted(NetworkBuild networkBuild);
	
	/**
	 * Project.addNetwork calls this on every add, with no duplicate check before it.
	 */
	public void networkAddedToProject(Network network);
	
	public void setActiveProjectFromEntry(ProjectEntry projectEntry);
	
	public void setActiveProject(Project project);
	
	public void deleteProject(Project project);
	
	public void deleteProjectFromEntry(ProjectEntry projectEntry);
	
	public void createProject(Project project, IProgressMonitor monitor);
	
	/**
	 * Project.removeNetwork calls this last, after deleteNetwork and the save without datasets.
	 */
	public void networkDeleted(Network network);
	
	public void deleteNetwork(Network network, IProgressMonitor monitor);
	
	public void networkUpdated(Network network);
	
	public void networkDesignAddedToProject(NetworkDesign design);
	
	public void setActiveDesign(NetworkDesign activeDesign);
	
	public void setSelectedDesign(NetworkDesign selectedDesign);
}
