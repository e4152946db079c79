/*
 * Keeps an in-memory catalog of projects in step with remote storage, and turns model changes into
 * event-broker topics and application-context values for the UI. Three collections hold that
 * catalog: the entry list, the loaded projects and a map from project ID to project. After
 * construction, setup creates the poller, links remote storage back to this manager, loads
 * projects and starts the poller thread. Each accepted workflow submission is recorded under its
 * job ID in processingTasks or networkTasks. Every 30 seconds the poller syncs the submission
 * history, schedules a PostUpdateJob for each tracked job that has stopped running and then stops
 * tracking it. setActiveProject rebuilds both maps from the unfinished items of the newly active
 * project.
 */
package com.calvetro.netools.projects;

import com.calvetro.netools.projects.jobs.NetworkBuildJob;
import com.calvetro.netools.projects.jobs.PostUpdateJob;
import com.calvetro.workflow.IValidationResult;
import com.calvetro.workflow.SubmissionHistoryManager;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;
import com.calvetro.workflow.tracking.ExecStatus;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.progress.IProgressService;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectsManagerImpl implements IProjectsManager {
	static final Logger logger = LoggerFactory.getLogger(ProjectsManagerImpl.class);

	@Inject
	RemoteStorage remoteStorage;
	
	@Inject
	IProgressService progressService;
	
	/**
	 * Optional injection, so this can be null; the poller then shows no status-line progress.
	 */
	IStatusLineManager manager;
	
	@Inject
	void setManager(@Optional IStatusLineManager manager) {
		this.manager = manager;
	}
	
	/**
	 * A project appears here and in projectsMap under its ID; an entry in projectEntries whose
	 * project failed to load stays in projectEntries only.
	 */
	List<Project> projects = new ArrayList<>();
	List<ProjectEntry> projectEntries = new ArrayList<>();
	HashMap<String, Project> projectsMap = new HashMap<>();
	
	@Inject
	IWorkflowManager workflowManager;
	
	@Inject private IEventBroker eventsBroker;
	@Inject MApplication app;
	
	/**
	 * Optional; while null the poller skips every pass and deleteNetworkBuild leaves history
	 * alone.
	 */
	SubmissionHistoryManager submissionHistoryManager;
	@Inject
	void setSubmissionHistoryManager(@Optional SubmissionHistoryManager submissionHistoryManager) {
		this.submissionHistoryManager = submissionHistoryManager;
	}


	@Override
	public boolean canCreateProject() {
		// Creating a project is allowed only while remote storage reports a connection.
		return remoteStorage.isConnected();
	}

	/**
	 * Stays null until setActiveProject or setActiveProjectFromEntry is called.
	 */
	Project activeProject = null;
	
	@Override
	public void saveProjects() throws Exception {
		// Writes only the entry list; project and dataset contents go through saveProject.
		remoteStorage.saveProjects(projectEntries);
	}

	@Override
	public void loadProjects() throws Exception {
		// All three collections are emptied first, so a second call (for example from userChanged)
		// replaces the catalog instead of appending to it.
		if (!projects.isEmpty()) {
			projects.clear();
		}
		projectEntries.clear();
		projectsMap.clear();
		projectEntries.addAll(remoteStorage.loadProjects());
		for (ProjectEntry projectEntry : projectEntries) {
			logger.info("Loading project {}", projectEntry.getProjectName());
			Project project = remoteStorage.loadProject(projectEntry.getProjectID());
			// A null result leaves the entry in projectEntries while the project stays out of
			// projects and projectsMap.
			if (project != null) {
				logger.info("Loaded project {}", project.getProjectName());
				projects.add(project);
				projectsMap.put(projectEntry.getProjectID(), project);
			}
		}

		// The back reference is set only after loading, so callbacks from these projects reach
		// this manager.
		for (Project p : projects) {
			p.setProjectsManager(this);
		}
	}

	@Override
	public void createProject(Project project) {
		createProject(project, new NullProgressMonitor());
	}

	@Override
	public void deleteProject(Project project) {
		try {
		String projectID = project.getProjectID();
		ProjectEntry projectEntry = null;
		// Matches on project ID; with no match projectEntry stays null and the remove call changes
		// nothing unless the list holds a null.
		for (ProjectEntry entry : projectEntries) {
			if (entry.getProjectID().equals(projectID)) {
				projectEntry = entry;
				break;
			}
		}
		projectEntries.remove(projectEntry);
		// Any exception is rethrown as a RuntimeException. If storage deletion fails, the entry is
		// already gone from projectEntries but the project is still in projects and projectsMap.
		remoteStorage.deleteProject(project);
		projects.remove(project);
		projectsMap.remove(project.getProjectID());
		saveProjects();
		}	catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void deleteProjectFromEntry(ProjectEntry selectedProjectEntry) {
		try {
		String projectID = selectedProjectEntry.getProjectID();
		ProjectEntry projectEntry = null;
		for (ProjectEntry entry : projectEntries) {
			if (entry.getProjectID().equals(projectID)) {
				projectEntry = entry;
				break;
			}
		}
		projectEntries.remove(projectEntry);
		remoteStorage.deleteProject(selectedProjectEntry.getProjectID());
		Project project = projectsMap.get(selectedProjectEntry.getProjectID());
		if (project != null) {
			projects.remove(project);
			projectsMap.remove(project.getProjectID());
		}
		saveProjects();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void createProject(Project newProject, IProgressMonitor monitor) {
		// Order: back reference, new entry with an empty fourth field, remote creation, local
		// lists, then the project with its datasets, and last the entry list.
		newProject.setProjectsManager(this);
		ProjectEntry projectEntry = new ProjectEntry(newProject.getProjectID(), newProject.getProjectName(), newProject.getProjectDescription(), "");
		projectEntries.add(projectEntry);
		this.remoteStorage.createProject(newProject);
		projects.add(newProject);
		projectsMap.put(newProject.getProjectID(), newProject);
		saveProject(newProject, monitor);
		try {
			saveProjects();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<ProjectEntry> getProjectEntries() {
		// Returns a fresh list, so callers can change it without touching the manager's list; the
		// entries inside are the same objects.
		List<ProjectEntry> projectEntries = new ArrayList<>();
		projectEntries.addAll(this.projectEntries);
		return projectEntries;
	}
	
    @PostConstruct
    public void setup() {
    	// Only logged here, because init uses progressService only when uiSync is set.
    	if (progressService == null) {
    		logger.warn("Progress service is null");
    	}
    	// The updater exists before init runs but its thread starts last.
    	updater = new SubmissionHistoryUpdater();
    	remoteStorage.setProjectsManager(this);
    	init();
    	updater.start();
    }

    @Inject
    UISynchronize uiSync;
	public void init() {
		// When storage is not connected nothing is reloaded and the collections keep their
		// previous contents.
		if (!remoteStorage.isConnected()) {
			return;
		}
		// Without UISynchronize the load runs on the calling thread and its exceptions are printed
		// and swallowed.
		if (uiSync == null) {
			logger.warn("UISync is null");
			try {
				loadProjects();
				
				logger.info("Projects loaded from remote storage:");
				for (Project p : projects) {
					logger.info("Project: {}",p.getProjectName());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		else {
			// syncExec blocks the caller until the UI runnable ends. progressService.run(true,
			// false, ...) runs the load off the UI thread, with no way to cancel it, while showing
			// progress.
			uiSync.syncExec(() -> {
				logger.info("UI thread");
				try {
					progressService.run(true, false, new IRunnableWithProgress() {
						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							try {
								loadProjects();
								logger.info("Projects loaded from remote storage:");
								for (Project p : projects) {
									logger.info("Project: {}",p.getProjectName());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (InvocationTargetException | InterruptedException e) {
					e.printStackTrace();
				}
			});
		}
	}
    
	@Override
	public String uploadDataset(File csvFile, Dataset newDataset, IProgressMonitor monitor) {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		String datasetName = newDataset.getDatasetName();
		Project project = newDataset.getProject();
		String projectID = project.getProjectID();
		// The remote file name gets a fixed prefix: dataset "counts" becomes "00_counts.csv".
		String fileName = "00_" + datasetName + ".csv";
		// The total is unknown, so the single worked(1) is just one tick after the upload.
		SubMonitor subMonitor = SubMonitor.convert(monitor, IProgressMonitor.UNKNOWN);
		subMonitor.setTaskName("Uploading file");
		String remotePath = remoteStorage.uploadDataset(csvFile, projectID, datasetName, fileName, subMonitor);
		subMonitor.worked(1);
		return remotePath;
	}
	@Override
	public boolean uploadDataset(Dataset newDataset, File csvFile, IProgressMonitor monitor) {
		// Uses comma-separated input and no sample-name column.
		return uploadDataset(newDataset, csvFile, ",", null, monitor);
	}

	@Override
	public boolean uploadDataset(Dataset newDataset, File csvFile, String csvSeparator, String sampleNameColumn, IProgressMonitor monitor) {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		Project project = newDataset.getProject();
		String datasetName = newDataset.getDatasetName();
		SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
		
				SubMonitor stepMonitor = SubMonitor.convert(subMonitor, IProgressMonitor.UNKNOWN);
				stepMonitor.setTaskName("Creating dataset " + datasetName);
				String projectID = project.getProjectID();
				
				String fileName = "00_" + datasetName + ".csv";
				String remotePath = remoteStorage.uploadDataset(csvFile, projectID, datasetName, fileName, monitor);
				
				logger.debug("Remote path: {}",remotePath);
				stepMonitor.worked(1);
				
				stepMonitor = SubMonitor.convert(subMonitor, IProgressMonitor.UNKNOWN);
				stepMonitor.setTaskName("Submitting to workflow");
				
				// The raw file carries the parsing settings and is attached to the dataset before
				// its workflow job is taken from it.
				RawDTFile rawDataFile = new RawDTFile();
				rawDataFile.setCsvSeparator(csvSeparator);
				rawDataFile.setSampleColumn(sampleNameColumn);
				newDataset.addDTFile(rawDataFile);
				WorkflowJob job = rawDataFile.getWorkflowJob();
				job.setWorkflowManager(this.workflowManager);
				IValidationResult validationResult = workflowManager.runWorkflowJob(job);
				if (validationResult.isOK()) {
					// Keyed by the file's last job ID as read after submission, so the poller can
					// find its history entry.
					processingTasks.put(rawDataFile.getLastJobId(), rawDataFile);
				}
				else {
					logger.error("Failed to submit to workflow: {}",validationResult.getMessage());				
				}
				boolean result = validationResult.isOK();
				stepMonitor.worked(1);
				monitor.done();
				return result;
	}

	@Override
	public Project getActiveProject() {
		return activeProject;
	}

	@Override
	public void setSelectedDataset(Dataset selectedDataset) {
		// selectedDataset must be non-null because its name is read before anything else.
		logger.debug("Selected dataset: {}",selectedDataset.getDatasetName());
		// Stored under "selected_dataset" in the application context; no event is posted.
		app.getContext().set("selected_dataset", selectedDataset);
	}

	@Override
	public void setActiveProjectFromEntry(ProjectEntry selectedProject) {
		String projectID = selectedProject.getProjectID();
		// A project missing from the map is loaded on demand and added to projects and
		// projectsMap, but no entry is added. If it fails to load, a RuntimeException is thrown
		// and the active project stays as it was.
		Project project = projectsMap.get(projectID);
		if (project == null) {
			logger.info("Loading project {}", projectID);
			project = remoteStorage.loadProject(projectID);
			if (project == null) {
				throw new RuntimeException("Failed to load project: " + projectID);
			}
			project.setProjectsManager(this);
			logger.info("Loaded project {}", project.getProjectName());
			projects.add(project);
			projectsMap.put(projectID, project);
		}
		setActiveProject(project);
	}
	
	@Override
	public void setActiveProject(Project project) {
		// CHANGING carries the old project and is skipped when there is none; CHANGED and the
		// "active_project" context value carry the new one, which may be null.
		if (activeProject != null) {
			logger.debug("Active project is changing from {}",activeProject.getProjectName());
			eventsBroker.post("ACTIVE/PROJECT/CHANGING", activeProject);
		}
		this.activeProject = project;
		logger.debug("Active project is now {}",project == null ? "null" : project.getProjectName());
		eventsBroker.post("ACTIVE/PROJECT/CHANGED", activeProject);
		app.getContext().set("active_project", activeProject);
		//Update Tasks
		this.processingTasks.clear();
		// Only files not yet Finished are tracked again; a null active project leaves both maps
		// empty, so the poller's passes do nothing.
		if (activeProject != null) {
			for (DTFile dtFile : activeProject.getProcessingTasks()) {
				if (dtFile.getExecStatus() != ExecStatus.Finished) {
					processingTasks.put(dtFile.getLastJobId(), dtFile);
				}
			}
		}
		
		this.networkTasks.clear();
		if (activeProject != null) {
			for (NetworkBuild networkBuild : activeProject.getNetworkBuilds()) {
				if (networkBuild.getBuildStatus() != ExecStatus.Finished) {
					// Builds without a job ID are left out, since there is no history entry to
					// poll for them.
					if (networkBuild.getLastJobId() != null) {
						networkTasks.put(networkBuild.getLastJobId(), networkBuild);
					}
				}
			}
		}
	}

	@Override
	public void datasetAddedToProject(Dataset dataset) {
		logger.debug("Dataset added to project: {}",dataset.getDatasetName());
		eventsBroker.post("DATASET/ADDED", dataset);
	}

	@Override
	public void projectNameChanged(Project project) {
		logger.debug("Project name changed: {}",project.getProjectName());
		eventsBroker.post("PROJECT/NAME/CHANGED", project);
	}

	@Override
	public void projectDescriptionChanged(Project project) {
		logger.debug("Project description changed: {}",project.getProjectDescription());
		eventsBroker.post("PROJECT/DESCRIPTION/CHANGED", project);
	}

	@Override
	public void dtFileAddedToDataset(DTFile file) {
		logger.debug("DTFile added to dataset: {}",file.getFileName());
		eventsBroker.post("DTFILE/ADDED", file);
	}

	@Override
	public void dtFileUpdated(DTFile dtFile) {
		logger.debug("DTFile updated: {}",dtFile.getFileName());
		eventsBroker.post("DTFILE/UPDATED", dtFile);
		// One update produces two events, one for the file and one for its owning dataset.
		eventsBroker.post("DATASET/UPDATED", dtFile.getDataset());
	}

	@Override
	public String getBaseFolder() {
		return remoteStorage.getProjectsBaseDirectory();
	}

	@Override
	public void saveProject(Project project) {
		saveProject(project, new NullProgressMonitor());
	}
	@Override
	public void saveProject(Project project, IProgressMonitor monitor) {
		// This overload also saves datasets.
		saveProject(project, true, monitor);
	}
	@Override
	public void saveProject(Project project, boolean saveDatasets, IProgressMonitor monitor) {
		// The project is written first, then each dataset that holds at least one DTFile, all on
		// the same monitor; empty datasets are skipped.
		this.remoteStorage.saveProject(project, monitor);
		if (saveDatasets) {
			for (Dataset dataset : project.getDatasets()) {
				if (dataset.getDTFiles().size() > 0) {
					this.remoteStorage.saveDataset(dataset, monitor);
				}
			}
		}
	}

	@Override
	public void userChanging() {
		// Only logs; nothing is cleared before userChanged reloads.
		logger.debug("User is changing");
	}

	@Override
	public void userChanged() {
		// Reloads the catalog for the new user, and only if storage is connected.
		init();
	}


	
	// The poller thread walks these maps while the UI thread adds to and clears them, so every
	// access is synchronized and each walk holds the map's lock.
	Map<String, DTFile> processingTasks = Collections.synchronizedMap(new HashMap<>());
	/**
	 * Keyed by each network build's last job ID.
	 */
	Map<String, NetworkBuild> networkTasks = Collections.synchronizedMap(new HashMap<String,NetworkBuild>());
	SubmissionHistoryUpdater updater;
	
	/**
	 * Background poller that syncs the submission history and schedules
	 * post-update jobs for tracked tasks that are no longer running.
	 */
	class SubmissionHistoryUpdater {
		private final Logger logger = LoggerFactory.getLogger(SubmissionHistoryUpdater.class);
		/**
		 * The poller sleeps 30000 ms (30 s) between passes.
		 */
		public static final int HISTORY_REFRESH_INTERVAL_MILLIS = 30000;
		Thread updateThread;
		int updateInterval = HISTORY_REFRESH_INTERVAL_MILLIS;
		/**
		 * Loop flag read by the poller; stop sets it false so the loop ends after its current pass
		 * and sleep.
		 */
		Boolean toRun = true;
		/**
		 * Makes the history load happen once per updater.
		 */
		boolean initialized = false;
		public SubmissionHistoryUpdater() {
			// Built here but started only by start(); as a daemon thread it does not keep the JVM
			// running.
			updateThread = getUpdaterThread();
			updateThread.setDaemon(true);
		}
		/**
		 * Set and cleared only inside syncExec runnables, so it is touched on the UI thread.
		 */
		IProgressMonitor monitor = null;
		private Thread getUpdaterThread() {
			// Resets the flag so a thread rebuilt after stop() runs again.
			synchronized (toRun) {
				toRun = true;
			}
			return new Thread(new Runnable() {
				
				@Override
				public void run() {
					while (toRun) {
						try {
							// Passes are skipped while nothing is tracked, so the history is not
							// synced at those times.
							if (submissionHistoryManager != null && (processingTasks.size() > 0 || networkTasks.size() > 0)) {
								// Holding the history manager's lock keeps this pass from
								// overlapping the initialize() call made in deleteNetworkBuild.
								synchronized (submissionHistoryManager) {
										// Fetches and starts the status-line monitor on the UI
										// thread; syncExec blocks the poller until it finishes.
										uiSync.syncExec(new Runnable() {
											@Override
											public void run() {
												if (manager != null) {
													monitor = manager.getProgressMonitor();
													monitor.beginTask("Updating", IProgressMonitor.UNKNOWN);
												}
												
											}
										});

										// Runs on the poller thread, between the two UI calls that
										// begin and end the status-line progress.
										update();
										
										uiSync.syncExec(new Runnable() {
											
											@Override
											public void run() {
												if (monitor != null) {
													monitor.done();
													monitor = null;
												}
												
											}
										});
								}
							}
						} catch (Exception e) {
							// Any failure in a pass is printed and the loop goes on to sleep and
							// poll again.
							System.out.println("Someone wake me up !!");
							e.printStackTrace();
						}
						 try {
							// An interrupt from start() ends the sleep early and is caught below,
							// so the next pass begins at once.
							Thread.sleep(updateInterval);
						} catch (Exception e) {
							e.printStackTrace();
							logger.debug("Someone wake me up !! SubmissionHistoryUpdater");
							if (updateThread.isInterrupted()) {
								System.out.println("Someone wake me up !!");
							}
							
						}
					}
					// Clearing the reference lets start() build a new thread once this loop has
					// ended.
					updateThread = null;
				}
			});
		}
		public void initialize() {
			if (!initialized) {
				// Loads the current user's history on the first call; later calls do nothing.
				submissionHistoryManager.loadCurrentUserHistory(false, true);
				initialized = true;
			}
		}
		public void update() {
			initialize();
			logger.debug("Updating submission history");
			// The history is synced before the lookups below, so each entry reflects the latest
			// remote state.
			submissionHistoryManager.sync();
			logger.debug("Submission History Updated");
			logger.debug("Updating projects tasks");
			
			synchronized (processingTasks) {
				Iterator<Map.Entry<String, DTFile>> taskIterator = processingTasks.entrySet().iterator();
				while (taskIterator.hasNext()) {
					Map.Entry<String, DTFile> entry = taskIterator.next();
					String jobId = entry.getKey();
					DTFile dtFile = entry.getValue();
					SubmissionHistoryEntry trackHistory = submissionHistoryManager.getEntry(jobId);
					logger.debug("Found Entry {} ", trackHistory);
					// A missing entry or a running job stays tracked and is checked again next
					// pass. A stopped job gets a system (non-user) PostUpdateJob and is dropped
					// through the iterator, which avoids a ConcurrentModificationException.
					if (trackHistory != null && trackHistory.isNotRunning()) {
						PostUpdateJob updateJob = new PostUpdateJob(ProjectsManagerImpl.this, dtFile, trackHistory);
						updateJob.setUser(false);
						updateJob.schedule();
						taskIterator.remove();
					}
				}
			}
			
			synchronized (networkTasks) {
				Iterator<Map.Entry<String, NetworkBuild>> iterator = networkTasks.entrySet().iterator();
				while(iterator.hasNext()) {
					Map.Entry<String, NetworkBuild> entry = iterator.next();
					String jobId = entry.getKey();
					NetworkBuild networkBuild = entry.getValue();
					// True means a post-update job was scheduled, so the build stops being
					// tracked.
					if (updateNetworkBuild(networkBuild, jobId)) {
						iterator.remove();
					}
				}
			}
		}
		public void start() {
			// After the loop has ended the reference is null, so a fresh thread is built.
			if (updateThread == null) {
				updateThread = getUpdaterThread();
			}
			// NEW starts the thread, TIMED_WAITING (sleeping) is interrupted so it polls at once,
			// and WAITING is notified; RUNNABLE, BLOCKED and TERMINATED threads are left alone.
			if (updateThread.getState() == Thread.State.NEW) {
				updateThread.start();
			}
			else if (updateThread.getState() == Thread.State.TIMED_WAITING) {
				updateThread.interrupt();
			}
			else if (updateThread.getState() == Thread.State.WAITING) {
				updateThread.notify();
			}
		}
		
		public void stop() {
			// Only lowers the flag; the thread exits after finishing its current pass and sleep.
			synchronized(this) {
				toRun = false;
			}
		}
		
	}

    /**
     * Shared by the poller and refreshNetworkBuild, and needs a non-null submissionHistoryManager.
     * Returns true only when an entry exists and is not running, after scheduling a system
     * PostUpdateJob; otherwise returns false and the build stays tracked.
     */
    private boolean updateNetworkBuild(NetworkBuild networkBuild, String jobId) {
		SubmissionHistoryEntry trackHistory = submissionHistoryManager.getEntry(jobId);
		logger.debug("Found Entry {} ", trackHistory);
		if (trackHistory != null) {
			if (trackHistory.isNotRunning()) {
				PostUpdateJob updateJob = new PostUpdateJob(ProjectsManagerImpl.this, networkBuild, trackHistory);
				updateJob.setUser(false);
				updateJob.schedule();
				return true;
			}
		}
		return false;
	}

	@Override
	public IValidationResult submitDTFileJob(DTFile dtFile, WorkflowJob job, SubMonitor subMonitor) {
		// Same submit-and-track pattern as uploadDataset; subMonitor is not used.
		job.setWorkflowManager(this.workflowManager);
		IValidationResult validationResult = workflowManager.runWorkflowJob(job);
		if (validationResult.isOK()) {
			processingTasks.put(dtFile.getLastJobId(), dtFile);
		}
		else {
			logger.error("Failed to submit to workflow: {}",validationResult.getMessage());				
		}
		return validationResult;
	}

	@Override
	public IValidationResult submitNetworkJob(NetworkBuild networkBuild, WorkflowJob job, IProgressMonitor monitor) {
		job.setWorkflowManager(this.workflowManager);
		IValidationResult validationResult = workflowManager.runWorkflowJob(job);
		if (validationResult.isOK()) {
			// Tracked under the build's last job ID as read after submission.
			networkTasks.put(networkBuild.getLastJobId(), networkBuild);
		}
		else {
			logger.error("Failed to submit to workflow: {}",validationResult.getMessage());
		}
		return validationResult;
	}

	@Override
	public boolean validateFile(Dataset dataset, String filename) {
		String remoteDatasetPath = dataset.getBaseDirectory();
		// The path is joined with "/": base "/p1/ds" and "a.csv" give "/p1/ds/a.csv".
		String remoteFilePath = remoteDatasetPath + "/" + filename;
		return remoteStorage.validateFile(remoteFilePath);
	}

	@Override
	public String resolveFile(Dataset dataset, String dataFile) {
		String remoteDatasetPath = dataset.getBaseDirectory();
		String remoteFilePath = remoteDatasetPath + "/" + dataFile;
		return remoteStorage.resolveFile(remoteFilePath);
	}

	@Override
	public RemoteStorage getRemoteStorage() {
		return this.remoteStorage;
	}

	@Override
	public void datasetRemovedFromProject(Dataset selectedDataset) {
		logger.debug("Removing dataset " + selectedDataset.getDatasetName());
		eventsBroker.post("DATASET/REMOVED", selectedDataset);
	}

	@Override
	public void deleteDataset(Dataset selectedDataset, IProgressMonitor monitor) {
		remoteStorage.deleteDataset(selectedDataset, monitor);
	}

	@Override
	public String createNetworkDirectory(NetworkBuild networkBuild, IProgressMonitor monitor) {
		return remoteStorage.createNetworkDirectory(networkBuild, monitor);
	}

	@Override
	public String createNetworkDirectory(Project project, String baseName, IProgressMonitor monitor) {
		return remoteStorage.createNetworkDirectory(project, baseName, monitor);
	}

	@Override
	public void networkBuildAddedToProject(NetworkBuild networkBuild) {
		eventsBroker.post("NETWORK/BUILD/ADDED", networkBuild);
	}

	@Override
	public void networkBuildUpdated(NetworkBuild networkBuild) {
		logger.debug("Network build updated: {}" , networkBuild.getNetworkName());
		eventsBroker.post("NETWORK/BUILD/UPDATED", networkBuild);
	}

	@Override
	public void refreshNetworkBuild(NetworkBuild build) {
		// With a job ID, the build is checked at once and untracked if it has stopped. Without
		// one, a NetworkBuildJob is scheduled as a user job so its progress is shown.
		if (build.getLastJobId() != null) {
			String jobId = build.getLastJobId();
			if (updateNetworkBuild(build, jobId)) {
				if (networkTasks.containsKey(jobId)) {
					networkTasks.remove(jobId);
				}
			}
		}
		else {
			NetworkBuildJob job = new NetworkBuildJob(build);
			job.setUser(true);
			job.schedule();
		}
	}

	@Override
	public void deleteNetworkBuild(NetworkBuild build,IProgressMonitor monitor) {
		logger.debug("Deleting network build: {}" , build.getNetworkName());
		build.getProject().getNetworksDirectory();
		// The history manager is optional: without one there are no history entries to delete.
		if (submissionHistoryManager != null) {
			// Locking here waits out any poller pass in progress before the history is loaded.
			synchronized (submissionHistoryManager) {
				updater.initialize();
			}
		}
		// Each task's history entry, if present, is deleted, and its task directory is removed
		// from storage. The build is then removed from the project and the project is saved with
		// its datasets.
		for (String networkTaskId : build.getNetworkTasks()) {
			SubmissionHistoryEntry entry = submissionHistoryManager == null ? null : submissionHistoryManager.getEntry(networkTaskId);
			if (entry != null) {
				submissionHistoryManager.deleteEntry(entry);
			}
			String networkDirectory = build.getProject().getTasksDirectory(networkTaskId);
			remoteStorage.deleteDirectory(networkDirectory);
		}
		build.getProject().removeNetworkBuild(build);
		saveProject(build.getProject(), monitor);
		
	}

	@Override
	public void deleteNetworkBuild(NetworkBuild build) {
		deleteNetworkBuild(build, new NullProgressMonitor());
	}

	@Override
	public void networkBuildDeleted(NetworkBuild build) {
		logger.debug("Network build deleted: {}" , build.getNetworkName());
		eventsBroker.post("NETWORK/BUILD/DELETED", build);
	}

	@Override
	public void networkAddedToProject(Network network) {
		logger.debug("Network added to project: {}" , network.getNetworkName());
		eventsBroker.post("NETWORK/ADDED", network);
	}

	@Override
	public void networkDeleted(Network selectedNetwork) {
		logger.debug("Network deleted: {}" , selectedNetwork.getNetworkName());
		eventsBroker.post("NETWORK/DELETED", selectedNetwork);
	}

	@Override
	public void deleteNetwork(Network selectedNetwork, IProgressMonitor monitor) {
		// Deletes only the remote directory; the NETWORK/DELETED event comes from networkDeleted.
		String networkPath = selectedNetwork.getNetworkDirectory();
		remoteStorage.deleteDirectory(networkPath);
	}

	@Override
	public void networkUpdated(Network network) {
		logger.debug("Network updated: {}" , network.getNetworkName());
		eventsBroker.post("NETWORK/UPDATED", network);
	}

	@Override
	public void networkDesignAddedToProject(NetworkDesign design) {
		logger.debug("Network design added to project: {}" , design.getDesignName());
		eventsBroker.post("NETWORK/DESIGN/ADDED", design);
	}

	@Override
	public void setActiveDesign(NetworkDesign newDesign) {
		logger.debug("Active design changed: {}" , newDesign.getDesignName());
		// The context is set before the event is posted, so handlers that read "active_design" see
		// the new design.
		this.app.getContext().set("active_design", newDesign);
		eventsBroker.post("ACTIVE/DESIGN/CHANGED", newDesign);
	}

	@Override
	public void setSelectedDesign(NetworkDesign networkDesign) {
		logger.debug("Selected design: {}" , networkDesign.getDesignName());
		// Selection only updates the context; no event is posted.
		this.app.getContext().set("selected_design", networkDesign);
	}
}
