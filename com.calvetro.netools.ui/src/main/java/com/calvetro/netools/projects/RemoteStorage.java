/*
 * Keeps one SFTP or FTP connection, through Commons VFS, for the injected active login and lays
 * out project data beneath it. When the login changes, setActiveLogin closes the old connection
 * and login resolves the user's home folder (remoteCWD), then creates an application folder
 * (appRoot) and a projects folder (projectsFolder) inside it. Every other method resolves its
 * paths against those three fields, so storage calls need a successful login first; before one,
 * the fields are null. Project metadata is written as JSON in each project folder, the project
 * list as one Java-serialized file, and variable descriptions are read from CSV.
 */
package com.calvetro.netools.projects;

import com.calvetro.commons.model.UserLoginInfo;
import com.fasterxml.jackson.core.exc.StreamWriteException;
import com.fasterxml.jackson.databind.DatabindException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.Selectors;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.provider.ftp.FtpFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.e4.core.di.annotations.Creatable;
import org.eclipse.e4.core.di.annotations.Optional;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Marked creatable so the Eclipse e4 injector can build it on demand; a FileSystemException from
 * the constructor then surfaces at injection time.
 */
@Creatable
public class RemoteStorage {
	
	private static final Logger logger = LoggerFactory.getLogger(RemoteStorage.class);
	
	
	/**
	 * Names of the folders kept under each project folder, for example
	 * projects/<projectID>/datasets/<datasetID> and projects/<projectID>/networks/<networkID>;
	 * PROJECTS_DIRECTORY itself sits under the application folder.
	 */
	public static final String DATASETS_DIRECTORY = "datasets";
	public static final String PROJECTS_DIRECTORY = "projects";
	public static final String UPLOADS_DIRECTORY = "uploads";
	public static final String NETWORKS_DIRECTORY = "networks";
	public static final String TASKS_DIRECTORY = "tasks";

	/**
	 * Accepts only classes in com.calvetro packages and their subpackages, plus classes in the
	 * java.base module; "!*" rejects everything else. Anything written to .projects.info must stay
	 * within these types or it cannot be read back.
	 */
	private static final ObjectInputFilter PROJECTS_INFO_FILTER =
			ObjectInputFilter.Config.createFilter("com.calvetro.**;java.base/*;!*");

	/**
	 * Replaced by close() after VFS.reset(), so other code must not keep its own reference to an
	 * older manager.
	 */
	private FileSystemManager fileSystemManager = VFS.getManager();
	
	/**
	 * Reused across logins: login() rewrites its user-dir-is-root flag each time, so the flag
	 * always matches the latest login.
	 */
	private FileSystemOptions SFTPopts = new FileSystemOptions();
	private FileSystemOptions FTPopts;
	
	private UserLoginInfo activeLogin;

	/**
	 * Non-null exactly while a connection is open, which is what isConnected() tests; close()
	 * clears it, but appRoot and projectsFolder keep their last values.
	 */
	private FileObject remoteCWD;
	private FileObject appRoot;
	
	FileObject projectsFolder;
	
	/**
	 * Told before and after login changes; it stays null until setProjectsManager is called, and
	 * both notifications are then skipped.
	 */
	IProjectsManager projectsManager;
	
	public RemoteStorage() throws FileSystemException {
		// An empty identity list means no key files are offered, so the SSH login relies on the
		// password carried in the URI; the session timeout is set to five seconds.
		SftpFileSystemConfigBuilder.getInstance().setIdentities(SFTPopts, new File[]{});
		SftpFileSystemConfigBuilder.getInstance().setSessionTimeout(SFTPopts, Duration.ofSeconds(5));

		FTPopts = new FileSystemOptions();
		// Passive mode has the client open the data connections, which FTP needs when the client
		// sits behind NAT or a firewall.
		FtpFileSystemConfigBuilder.getInstance().setPassiveMode(FTPopts, true);

	}
	
	/**
	 * Because the parameter is optional and named, the e4 injector calls this again whenever the
	 * ACTIVE_LOGIN context value changes, passing null when it is removed.
	 */
	@Inject
	public void setActiveLogin(@Optional @Named("ACTIVE_LOGIN") UserLoginInfo activeLogin) {
		// Compared by reference, so re-injecting the same object does nothing. On logout,
		// userChanging runs while the old connection is still open; userChanged runs after the
		// reconnect attempt, whether or not it succeeded.
		if (this.activeLogin != activeLogin) {
			if (activeLogin == null && projectsManager != null) {
				projectsManager.userChanging();
			}
			logger.info("Active login changed to {}", activeLogin);
			this.activeLogin = activeLogin;
			setConnectionSettings();
			
			if (projectsManager != null) {
				projectsManager.userChanged();
			}
		}
	}

	/**
	 * Any open connection is dropped first so two logins never overlap; with no login the second
	 * close() finds remoteCWD already null and does nothing.
	 */
	private void setConnectionSettings() {
		if (isConnected()) {
			close();
		}
		if (activeLogin == null) {
			close();
			return;
		}
		login();
	}

	private boolean login() {
		if (activeLogin != null) {
			return login(activeLogin);
		}
		return false;
	}
	
	/**
	 * The parameter shadows the field of the same name. The method returns false on empty
	 * credentials and on any file-system or URI error, after printing the error.
	 */
	private boolean login(UserLoginInfo activeLogin) {
		try {
			String hostname = activeLogin.getHostInfo().getServerURL();
			String username = activeLogin.getUserName();
			String password = activeLogin.getPassword();
			String scheme = activeLogin.getHostInfo().getScheme();

			if (hostname.isEmpty() || username.isEmpty() || password.isEmpty()) {
				close();
				return false;
			}
			int connPort = 22;

			// unknown schemes fall back to sftp
			switch (scheme) {
				case "ftp":
				case "ftps":
					// "ftps" keeps its own scheme in the URI, so VFS picks the FTPS provider while
					// still using the FTP options and port.
					connPort = activeLogin.getHostInfo().getFtpPort();
					break;
				case "sftp":
				default:
					// Rewriting the scheme makes the option choice and the URI agree; for example,
					// a scheme of "http" connects as sftp on the SSH port.
					scheme = "sftp";
					connPort = activeLogin.getHostInfo().getSshPort();
					break;

			}
			String userHome = activeLogin.getHostInfo().getUserHomePath();
			// With no home path, VFS treats the login directory as root, so the URI path is empty;
			// otherwise the path is taken from the server root. The flag is set even for FTP,
			// where SFTPopts goes unused.
			if (userHome.isEmpty()) {
				SftpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(SFTPopts, true);
			} else {
				SftpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(SFTPopts, false);
			}

			FileSystemOptions opts;
			if ("sftp".equals(scheme)) {
				opts = SFTPopts;
			} else {
				opts = FTPopts;
			}
			
			// This URI constructor percent-encodes characters that are not legal in user info, so
			// a password containing '@' cannot be mistaken for the host separator. A non-empty
			// home path must start with '/', or the constructor throws URISyntaxException and
			// login returns false.
			URI uri = new URI(scheme, username + ":" + password, hostname, connPort, userHome, null, null);
			// Resolving the URI is what actually opens the connection; a refused or timed-out
			// connection surfaces here as a FileSystemException.
			remoteCWD = fileSystemManager.resolveFile(uri.toString(), opts);
			
			// Both folders are created only when they are missing, so logging in again leaves
			// their existing contents untouched.
			appRoot = remoteCWD.resolveFile("NETOOLS");
			if (!appRoot.exists()) {
				appRoot.createFolder();
				logger.info("Created 'NETOOLS' directory in {}", remoteCWD.getName().getPath());
			}
		

			projectsFolder = appRoot.resolveFile(PROJECTS_DIRECTORY);
			if (!projectsFolder.exists()) {
				projectsFolder.createFolder();
				logger.info("Created 'projects' directory in {}", appRoot.getName().getPath());
			}

			
		} catch (FileSystemException | URISyntaxException e) {
			e.printStackTrace();
			return false;
		} 
		this.activeLogin = activeLogin;
		return true;
	}

	/**
	 * VFS.reset() closes the process-wide default manager, dropping its cached connections so the
	 * next login opens fresh sessions. remoteCWD is cleared in the finally block so isConnected()
	 * turns false even if closing fails. The result is always true.
	 */
	private boolean close() {
		
		if (remoteCWD != null) {
			try {
				remoteCWD.close();
				VFS.reset();
				fileSystemManager = VFS.getManager();
			} catch (FileSystemException e) {
				e.printStackTrace();
			} finally {
				remoteCWD = null;
			}
		}
		return true;
	}

	boolean isConnected() {
		if (remoteCWD != null) {
			return true;
		}
		return false;
	}

	/**
	 * Builds projects/<projectID>/tasks and networks, then writes the JSON. Folder errors are
	 * printed, but a RuntimeException from saveProject is not caught here and reaches the caller.
	 */
	public void createProject(Project project) {
		String projectID = project.getProjectID();
		
		try {
			FileObject projectFolder = projectsFolder.resolveFile(projectID);
			// if not exists, create the project folder
			if (!projectFolder.exists()) {
				projectFolder.createFolder();
				logger.info("Created 'projects' directory in {}", projectsFolder.getName().getPath());
			}
			
			FileObject tasksFolder = projectFolder.resolveFile(TASKS_DIRECTORY);
			if (!tasksFolder.exists()) {
				tasksFolder.createFolder();
				logger.info("Created 'tasks' directory in {}", projectFolder.getName().getPath());
			}
			
			FileObject networksFolder = projectFolder.resolveFile(NETWORKS_DIRECTORY);
			if (!networksFolder.exists()) {
				networksFolder.createFolder();
				logger.info("Created 'networks' directory in {}", projectFolder.getName().getPath());
			}
			
			saveProject(project);
			
		} catch (FileSystemException e) {
			e.printStackTrace();
		}
	}
	
	public void saveProject(Project project) {
		saveProject(project, new NullProgressMonitor());
		
	}

	/**
	 * Before overwriting .project.json, the current file is copied to .project.json.bak. On any
	 * write error the partly written file is deleted and the backup copied back; a
	 * RuntimeException is thrown either way, so the caller learns of the failure even when the
	 * restore worked.
	 */
	public void saveProject(Project project, IProgressMonitor monitor) {
		String projectID = project.getProjectID();
		boolean backups = false;
		boolean error = false;
		try {
			FileObject projectFolder = projectsFolder.resolveFile(projectID);
			// if not exists, create the project folder
			if (!projectFolder.exists()) {
				projectFolder.createFolder();
				logger.info("Created {} directory in {}", PROJECTS_DIRECTORY, projectsFolder.getName().getPath());
			}
			
			// save the project to a .project.json file or create it
			FileObject projectInfo = projectFolder.resolveFile(".project.json");
			if (projectInfo.exists()) {
				FileObject projectInfoBackup = projectFolder.resolveFile(".project.json.bak");
				if (projectInfoBackup.exists()) {
					projectInfoBackup.delete();
				}
				projectInfoBackup.copyFrom(projectInfo, Selectors.SELECT_ALL);
				backups = true;
			}
			
			ObjectMapper mapper = JsonMapper.builder()
					   .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
					   .build();
			// Jackson closes the target stream after writing by default, which completes the VFS
			// write without an explicit close.
			mapper.writeValue(projectInfo.getContent().getOutputStream(), project);
			
		} catch (FileSystemException e) {
			error = true;
			e.printStackTrace();
		} catch (StreamWriteException e) {
			error = true;
			e.printStackTrace();
		} catch (DatabindException e) {
			error = true;
			e.printStackTrace();
		} catch (IOException e) {
			error = true;
			e.printStackTrace();
		}
		if (error) {
			logger.error("Error saving project {}", project.getProjectName());
			// Without a backup there was no earlier file to restore, so the method only throws.
			if (backups) {
				try {
					FileObject projectFolder = projectsFolder.resolveFile(projectID);
					FileObject projectInfoBackup = projectFolder.resolveFile(".project.json.bak");
					FileObject projectInfo = projectFolder.resolveFile(".project.json");
					if (projectInfo.exists()) {
						projectInfo.delete();
					}
					if (projectInfoBackup.exists()) {
						projectInfo.copyFrom(projectInfoBackup, Selectors.SELECT_ALL);
					}
					// This exception is not a FileSystemException, so the catch below lets it pass
					// straight to the caller.
					throw new RuntimeException("Error saving project " + project.getProjectName());
				} catch (FileSystemException e) {
					e.printStackTrace();
					throw new RuntimeException("Error saving project " + project.getProjectName(), e);
				}
			} else {
				throw new RuntimeException("Error saving project " + project.getProjectName());
			}
		}
		
	}

	public void saveDataset(Dataset dataset, IProgressMonitor monitor) {
		
		Project project = dataset.getProject();
		String datasetID = dataset.getDatasetID();

		try {
			// createFolder also creates missing ancestors, so one call builds the whole
			// projects/<projectID>/datasets/<datasetID> chain.
			FileObject datasetFolder = projectsFolder.resolveFile(project.getProjectID() + "/" + DATASETS_DIRECTORY + "/" + datasetID);
			// if not exists, create the datasets folder
			if (!datasetFolder.exists()) {
				datasetFolder.createFolder();
				logger.info("Created 'datasets' directory in {}", projectsFolder.getName().getPath());
			}
			

			// Both names resolve inside the dataset folder; the latest data file is copied over
			// the dataset's main file, replacing any earlier copy.
			FileObject datasetFile = datasetFolder.resolveFile(dataset.getDataFile());
			FileObject sourceFile = datasetFolder.resolveFile(dataset.getLastDataFile());
			// copy the last data file to the dataset file
			if (sourceFile == null) {
				throw new RuntimeException("Data file not found"); 
			} else if (!sourceFile.exists()) {
				throw new RuntimeException("Data file not found");
			} else
				datasetFile.copyFrom(sourceFile, Selectors.SELECT_ALL);
			
			// save the variable information to the variables file
			FileObject variablesFile = datasetFolder.resolveFile(dataset.getVariablesFile());
			// Variables are written only after the copy succeeds. Closing the content afterwards
			// ends the write, because writeVariables is given only the stream.
			dataset.writeVariables(variablesFile.getContent().getOutputStream());
			variablesFile.getContent().close();
			
		} catch (IOException e) {
			// A failed copy or write reaches the caller. A dataset whose data file is not made
			// yet (its upload is still running, or failed) is only reported below and skipped.
			e.printStackTrace();
			throw new RuntimeException("Error saving dataset " + dataset.getDatasetName(), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Returns null when the project folder is missing, or when .project.json is missing or
	 * unreadable; unknown JSON properties are skipped instead of failing the read.
	 */
	public Project loadProject(String projectID) {
		try {
			FileObject projectFolder = projectsFolder.resolveFile(projectID);
			if (!projectFolder.exists()) {
				return null;
			}
			// load the project from a .project.json file
			FileObject projectInfo = projectFolder.resolveFile(".project.json");
			ObjectMapper mapper = JsonMapper.builder()
											.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
											.build();
			return mapper.readValue(projectInfo.getContent().getInputStream(), Project.class);
		} catch (FileSystemException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each child folder's project.info is read with Project.deserializeProject and appended to the
	 * caller's list. A failure in one folder is logged and skipped so the rest still load. Plain
	 * files such as .projects.info are skipped by the folder check.
	 */
	public void loadProjects(List<Project> projects) {
		
		try {
			FileObject[] projectFolders = projectsFolder.getChildren();
			for (FileObject projectFolder : projectFolders) {
				try {
					if (projectFolder.isFolder()) {
						logger.info("Resolving project file {}", projectFolder.getName().getPath());
						FileObject projectInfo = projectFolder.resolveFile("project.info");
						logger.info("Loading project {}", projectFolder.getName().getPath());
						Project project = Project.deserializeProject(projectInfo.getContent().getInputStream());
						projects.add(project);
					}
				} catch (Exception e) {
					logger.error("Error loading project {}", projectFolder.getName().getPath());
					e.printStackTrace();
				}
			}
		} catch (FileSystemException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns null when the file is missing, unreadable, or holds a class the filter rejects. A
	 * missing file is only logged, and opening it then fails inside the try. The cast is
	 * unchecked, so element types are only checked when the caller reads the elements.
	 */
	public List<ProjectEntry> loadProjects() {
		try {
			FileObject projectsInfo = projectsFolder.resolveFile(".projects.info");
			if (!projectsInfo.exists()) {
				logger.info("No projects info file found");
			}
			try (ObjectInputStream in = new ObjectInputStream(projectsInfo.getContent().getInputStream())) {
				// The filter must be installed before readObject; once reading has started, it can
				// no longer be set.
				in.setObjectInputFilter(PROJECTS_INFO_FILTER);
				@SuppressWarnings("unchecked")
				List<ProjectEntry> projectEntries = (List<ProjectEntry>) in.readObject();
				return projectEntries;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (FileSystemException e) {
			e.printStackTrace();
		}		
		return null;
	}

	/**
	 * Replaces the whole file with the list. Every entry and its fields must be Serializable and
	 * inside the filter's packages for loadProjects to read them back. Errors are printed and not
	 * reported to the caller.
	 */
	public void saveProjects(List<ProjectEntry> projectEntries) {
		try {
			logger.info("Saving projects list on remote storage");
			FileObject projectsInfo = projectsFolder.resolveFile(".projects.info");
			try (ObjectOutputStream out = new ObjectOutputStream(projectsInfo.getContent().getOutputStream())) {
				out.writeObject(projectEntries);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileSystemException e) {
			e.printStackTrace();
		}		
	}


	/**
	 * Copies a local file to projects/<projectID>/datasets/<datasetName>/<fileName> and returns
	 * that remote path, or null on a file-system error. The monitor only receives the subtask
	 * label.
	 */
	public String uploadDataset(File csvFile, String projectID, String datasetName, String fileName, IProgressMonitor monitor) {
		monitor.subTask("Uploading file " + datasetName);
		try {
			// create a folder with the project name if it does not exist in the projects folder
			FileObject projectFolder = projectsFolder.resolveFile(projectID);
			if (!projectFolder.exists()) {
				projectFolder.createFolder();
				logger.info("Created 'projects' directory in {}", projectsFolder.getName().getPath());
			}
			FileObject datasetsFolder = projectFolder.resolveFile(DATASETS_DIRECTORY);
			if (!datasetsFolder.exists()) {
				datasetsFolder.createFolder();
				logger.info("Created {} directory in {}", DATASETS_DIRECTORY ,projectFolder.getName().getPath());
			}
			// create a folder with the dataset name if it does not exist in the project folder
			FileObject datasetFolder = datasetsFolder.resolveFile(datasetName);
			if (!datasetFolder.exists()) {
				datasetFolder.createFolder();
				logger.info("Created 'datasets' directory in {}", datasetsFolder.getName().getPath());
			}
			
			FileObject datasetFile = datasetFolder.resolveFile(fileName);
			// copy the local file to the dataset folder
			datasetFile.copyFrom(fileSystemManager.resolveFile(csvFile.getAbsolutePath()), Selectors.SELECT_ALL);
			
			return datasetFile.getName().getPath();
		} catch (FileSystemException e) {
			e.printStackTrace();
			return null;
		} 
	}

	/**
	 * Uses the local file name for the target, so uploading "data.csv" twice to one project
	 * replaces the first copy in projects/<projectID>/uploads.
	 */
	public String uploadDataset(File csvFile, String projectID, IProgressMonitor monitor) {
		
		String datasetName = csvFile.getName();
		String fileName = csvFile.getName();
		
		monitor.subTask("Uploading file " + datasetName);
		try {
			// create a folder with the project name if it does not exist in the projects folder
			FileObject projectFolder = projectsFolder.resolveFile(projectID);
			if (!projectFolder.exists()) {
				projectFolder.createFolder();
				logger.info("Created 'projects' directory in {}", projectsFolder.getName().getPath());
			}
			FileObject uploadsFolder = projectFolder.resolveFile(UPLOADS_DIRECTORY);
			if (!uploadsFolder.exists()) {
				uploadsFolder.createFolder();
				logger.info("Created 'uploads' directory in {}" ,projectFolder.getName().getPath());
			}
			
			FileObject datasetFile = uploadsFolder.resolveFile(fileName);
			// copy the local file to the uploads folder
			datasetFile.copyFrom(fileSystemManager.resolveFile(csvFile.getAbsolutePath()), Selectors.SELECT_ALL);
			
			return datasetFile.getName().getPath();
		} catch (FileSystemException e) {
			e.printStackTrace();
			return null;
		} 
	}

	/**
	 * Throws until a login has resolved the projects folder.
	 */
	public String getProjectsBaseDirectory() {
		if (projectsFolder != null) {
			return projectsFolder.getName().getPath();
		}
		throw new IllegalStateException("Projects directory not set");
	}

	public String getAppBaseDirectory() {
		if (appRoot != null) {
			return appRoot.getName().getPath();
		}
		throw new IllegalStateException("App root directory not set");
	}

	public void setProjectsManager(IProjectsManager projectsManager) {
		this.projectsManager = projectsManager;
	}

	/**
	 * Relative paths resolve from the login's home folder, and paths starting with '/' from the
	 * server root. Errors are printed and reported as false.
	 */
	public boolean validateFile(String remoteFilePath) {
		try {
			FileObject file = remoteCWD.resolveFile(remoteFilePath);
			return file.exists();
		} catch (FileSystemException e) {
			e.printStackTrace();
		} 
		return false;
	}

	/**
	 * Returns the normalized absolute path, so "a/../b" becomes "<home>/b"; unlike validateFile,
	 * errors are rethrown unchecked.
	 */
	public String resolveFile(String remoteFilePath) {
		try {
			FileObject file = remoteCWD.resolveFile(remoteFilePath);
			return file.getName().getPath();
		} catch (FileSystemException e) {
			throw new RuntimeException("Error resolving file " + remoteFilePath, e);
		}
	}

	/**
	 * Expects a header row with Variable, DataType, Distribution, VariableType and HasMissingData
	 * columns. Enum names are upper-cased, so "normal" maps to NORMAL, and an unknown name or
	 * missing column throws IllegalArgumentException out of this method. HasMissingData is true
	 * only for "true" in any case. A missing file or I/O error yields the list built so far,
	 * possibly empty.
	 */
	public List<Variable> readVariableData(String variablesFileID) {
		List<Variable> variables = new ArrayList<>();
		try {
			FileObject variablesFile = remoteCWD.resolveFile(variablesFileID);
			if (variablesFile.exists()) {
				// The bytes are decoded with the platform default charset.
				try (Reader reader = new InputStreamReader(variablesFile.getContent().getInputStream());
						CSVParser csvParser = new CSVParser(reader, CSVFormat.DEFAULT.withDelimiter(',').withFirstRecordAsHeader())) {
					csvParser.forEach(new Consumer<CSVRecord>() {
						@Override
						public void accept(CSVRecord record) {
							Variable variable = new Variable();
							variable.setName(record.get("Variable"));
							variable.setDataType(DatasetType.valueOf(record.get("DataType").toUpperCase()));
							variable.setDistribution(Distribution.valueOf(record.get("Distribution").toUpperCase()));
							variable.setVariableType(VariableType.valueOf(record.get("VariableType").toUpperCase()));
							variable.setHasMissingData(Boolean.parseBoolean(record.get("HasMissingData")));
							variables.add(variable);
						}
					});	
				}
			} else {
				logger.error("File {} does not exist", variablesFileID);
			}			
		} catch (FileSystemException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return variables;
	}

	/**
	 * The caller owns the returned reader and must close it; the result is null when the file is
	 * missing or cannot be opened.
	 */
	public Reader openForReading(String filePath) {
		try {
			Reader reader = null;
			FileObject file = remoteCWD.resolveFile(filePath);
			if (file.exists()) {
				reader = new InputStreamReader(file.getContent().getInputStream());
				return reader;
			} else {
				logger.error("File {} does not exist", filePath);
			}
		} catch (FileSystemException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
		
	}

	/**
	 * Writing replaces any existing content, and the caller must close the stream to finish the
	 * write. The result is null on error.
	 */
	public OutputStream openForWriting(String filePath) {
		try {
			FileObject file = remoteCWD.resolveFile(filePath);
			return file.getContent().getOutputStream();
		} catch (FileSystemException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void deleteProject(Project project) {
		String projectID = project.getProjectID();
		deleteProject(projectID);
		
	}

	/**
	 * Deletes the project folder and everything under it; a missing folder deletes nothing. Unlike
	 * deleteDataset, errors are rethrown unchecked.
	 */
	public void deleteProject(String projectID) {
		try {
			FileObject projectFolder = projectsFolder.resolveFile(projectID);
			projectFolder.delete(Selectors.SELECT_ALL);
		} catch (FileSystemException e) {
			e.printStackTrace();
			throw new RuntimeException("Error deleting project " + projectID, e);
		}
		
	}

	/**
	 * Uses the same folder layout as saveDataset; errors are printed and swallowed.
	 */
	public void deleteDataset(Dataset selectedDataset, IProgressMonitor monitor) {
		Project project = selectedDataset.getProject();
		String datasetID = selectedDataset.getDatasetID();
		try {
			FileObject datasetFolder = projectsFolder.resolveFile(project.getProjectID() + "/" + DATASETS_DIRECTORY + "/" + datasetID);
			datasetFolder.delete(Selectors.SELECT_ALL);
		} catch (FileSystemException e) {
			e.printStackTrace();
		}		
	}

	public String createNetworkDirectory(NetworkBuild networkBuild, IProgressMonitor monitor) {
		return createNetworkDirectory(networkBuild.getProject(), networkBuild.getBuildID(), monitor);
	}

	/**
	 * Creates any missing folders on the path projects/<projectID>/networks/<networkID> and
	 * returns that folder's remote path, or null on a file-system error.
	 */
	public String createNetworkDirectory(Project project, String networkID, IProgressMonitor monitor) {
		try {
			// create a folder with the project name if it does not exist in the projects folder
			FileObject projectFolder = projectsFolder.resolveFile(project.getProjectID());
			if (!projectFolder.exists()) {
				projectFolder.createFolder();
				logger.info("Created 'projects' directory in {}", projectsFolder.getName().getPath());
			}
			FileObject networksFolder = projectFolder.resolveFile(NETWORKS_DIRECTORY);
			if (!networksFolder.exists()) {
				networksFolder.createFolder();
				logger.info("Created 'networks' directory in {}" ,projectFolder.getName().getPath());
			}
			
			// create a folder with the network name if it does not exist in the networks folder
			FileObject networkFolder = networksFolder.resolveFile(networkID);
			if (!networkFolder.exists()) {
				networkFolder.createFolder();
				logger.info("Created 'network' directory in {}", networksFolder.getName().getPath());
			}
			
			return networkFolder.getName().getPath();
		} catch (FileSystemException e) {
			e.printStackTrace();
			return null;
		} 
	}

	/**
	 * The path resolves like validateFile, so an absolute path returned by createNetworkDirectory
	 * works here as well.
	 */
	public void deleteDirectory(String networkDirectory) {
		try {
			FileObject networkFolder = remoteCWD.resolveFile(networkDirectory);
			if ( networkFolder.exists()) {
				networkFolder.delete(Selectors.SELECT_ALL);
			} else {
				logger.error("deleteDirectory : Network directory {} does not exist", networkDirectory);
			}
		} catch (FileSystemException e) {
			e.printStackTrace();
			logger.error("Error deleting network directory {}", networkDirectory);
		}
		
	}

	public void copyFile(String sourceNetworkFile, String targetNetworkFile) {
		copyFile(sourceNetworkFile, targetNetworkFile, new NullProgressMonitor());
	}

	/**
	 * Both paths resolve from the home folder, and any existing target is replaced. Errors are
	 * printed and not passed to the caller.
	 */
	public void copyFile(String sourceNetworkFile, String targetNetworkFile, IProgressMonitor monitor) {
		try {
			FileObject sourceFile = remoteCWD.resolveFile(sourceNetworkFile);
			FileObject targetFile = remoteCWD.resolveFile(targetNetworkFile);
			targetFile.copyFrom(sourceFile, Selectors.SELECT_ALL);
		} catch (FileSystemException e) {
			e.printStackTrace();
		}
		
	}

}
