/*
 * Tests the projects manager against a local SFTP server shared by the class. Each test starts
 * from a new active project that holds one dataset. The test uploads a small semicolon-separated
 * CSV through the manager, then acts as the remote job by writing the expected output files into
 * the dataset folder before calling postUpdate. The workflow manager only records and validates
 * jobs, so the tests read the submitted jobs from `submitted` in order: the upload job is at index
 * 0 and the network job at index 1. A freshly built manager reloads the project to check what
 * reached storage.
 */
package com.calvetro.netools.projects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.calvetro.netools.jobs.DTUploadJob;
import com.calvetro.netools.jobs.NetworkJob;
import com.calvetro.netools.models.Edge;
import com.calvetro.netools.models.NetworkModel;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;
import com.calvetro.workflow.tracking.ExecStatus;

/**
 * The projects manager with its remote storage against the SFTP stand-in, and a workflow manager
 * that keeps the jobs submitted to it.
 */
class ProjectsStorageTest extends StorageFixture {

	/**
	 * An instance field, so each test starts with an empty list, since JUnit Jupiter makes a new
	 * test instance per method.
	 */
	final List<WorkflowJob> submitted = new ArrayList<>();

	/**
	 * Each job is recorded and answered with its own validation result, and no submission history
	 * is given; every manager built this way signs in to the same server as the others.
	 */
	ProjectsManagerImpl newManager() {
		return newManager(job -> {
			submitted.add(job);
			return job.validate();
		}, null);
	}

	@BeforeEach
	void createProjectWithDataset() throws Exception {
		manager = newManager();
		// The server home is shared by every test of the class, so System.nanoTime keeps project
		// names apart.
		String name = "Gene net " + System.nanoTime();
		project = new Project(name, "test project");
		manager.createProject(project);
		manager.setActiveProject(project);
		dataset = new Dataset("expr", DatasetType.GENERAL);
		project.addDataset(dataset);
	}

	/**
	 * The server serves the native file system, so a remote absolute path names the same file
	 * locally.
	 */
	Path local(String remotePath) {
		return Path.of(remotePath);
	}

	/**
	 * The file content always uses ';' whatever separator name is passed; the name only travels
	 * into the upload call and so into the job's options. After an upload into the empty dataset,
	 * index 0 is the raw file just created.
	 */
	RawDTFile upload(String separator) throws Exception {
		File csv = dir.resolve("expr.csv").toFile();
		Files.writeString(csv.toPath(), "Sample;g1;g2\ns1;1;2\ns2;3;4\n");
		assertTrue(manager.uploadDataset(dataset, csv, separator, "Sample", new NullProgressMonitor()));
		return (RawDTFile) dataset.getDTFiles().get(0);
	}

	/** What the upload job would have written into the dataset folder. */
	void writeUploadOutputs() throws Exception {
		Path folder = local(dataset.getBaseDirectory());
		// The variables file gives g1 Normal/Continuous and g2 Poisson/Discrete with missing data,
		// which later assertions read back.
		Files.writeString(folder.resolve("01_expr.csv"), "SampleID,g1,g2\ns1,1,2\ns2,3,4\n");
		Files.writeString(folder.resolve("01_expr_variables.csv"),
				"VariableID,VariableName,DataType,Distribution,VariableType,HasMissingData\n"
						+ "g1,g1,General,Normal,Continuous,FALSE\ng2,g2,General,Poisson,Discrete,TRUE\n");
		Files.writeString(folder.resolve("01_expr_samples.csv"), "SampleID,HasMissingData\ns1,FALSE\ns2,TRUE\n");
	}

	@Test
	void aCreatedProjectIsFoundAgainAfterARestart() {
		// A manager built from a new context plays the restarted program; it must find the project
		// among the entries it gets from storage.
		ProjectsManagerImpl restarted = newManager();
		ProjectEntry entry = restarted.getProjectEntries().stream()
				.filter(e -> e.getProjectID().equals(project.getProjectID())).findFirst().orElseThrow();
		restarted.setActiveProjectFromEntry(entry);
		assertEquals(project.getProjectName(), restarted.getActiveProject().getProjectName());
	}

	@Test
	void anUploadStoresTheFileAndSubmitsItsJobWithTheDialogValues() throws Exception {
		RawDTFile file = upload("semicolon");

		// One upload submits exactly one job.
		assertEquals(1, submitted.size());
		ISWFJob job = assertInstanceOf(DTUploadJob.class, submitted.get(0));
		// The raw copy is stored as 00_ plus the local file name in the dataset folder, and keeps
		// its original separator.
		Path raw = local(dataset.getBaseDirectory()).resolve("00_expr.csv");
		assertTrue(Files.readString(raw).startsWith("Sample;g1"));
		assertEquals(raw.toString(), job.getVariable(DTUploadJob.INPUT_FILES).getValue());
		assertEquals("semicolon", job.getVariable(DTUploadJob.OPTION_CSV_SEPARATOR).getValue());
		assertEquals("Sample", job.getVariable(DTUploadJob.OPTION_SAMPLE_NAME_COLUMN).getValue());
		// DatasetType.GENERAL reaches the job as the text General.
		assertEquals("General", job.getVariable(DTUploadJob.OPTION_DATASET_TYPE).getValue());
		// The job folder is INPUT_OUTPUT_FOLDER/INPUT_CUSTOM_JOB_NAME, so the file's last job id
		// names both the job and its folder under the tasks directory.
		assertEquals(project.getTasksDirectory(), job.getVariable("INPUT_OUTPUT_FOLDER").getValue());
		assertEquals(file.getLastJobId(), job.getVariable("INPUT_CUSTOM_JOB_NAME").getValue());
	}

	@Test
	void postUpdateReadsVariablesAndSamplesOrFails() throws Exception {
		RawDTFile file = upload("semicolon");
		// The entry is named by the file's last job id and reused for several updates below.
		SubmissionHistoryEntry finished = new SubmissionHistoryEntry(file.getLastJobId(), ExecStatus.Finished);

		file.postUpdate(finished, new NullProgressMonitor());
		// With no output files yet, a Finished entry leaves the status at Unknown instead of
		// finishing or failing the file.
		assertEquals(ExecStatus.Unknown, file.getExecStatus(), "outputs missing: left as it is");

		// A Failed entry fails the file even though no outputs exist.
		file.postUpdate(new SubmissionHistoryEntry(file.getLastJobId(), ExecStatus.Failed), new NullProgressMonitor());
		assertEquals(ExecStatus.Failed, file.getExecStatus());

		// an unreadable variables or samples file fails the task instead of finishing it empty
		Path folder = local(dataset.getBaseDirectory());
		// Each pass rewrites all three outputs and then spoils one with an unclosed quote. The
		// status is reset to Unknown because the previous pass left it Failed.
		for (String output : List.of("01_expr_variables.csv", "01_expr_samples.csv")) {
			writeUploadOutputs();
			Files.writeString(folder.resolve(output), "\"VariableID,SampleID\n");
			file.setExecStatus(ExecStatus.Unknown);
			file.postUpdate(finished, new NullProgressMonitor());
			assertEquals(ExecStatus.Failed, file.getExecStatus(), output);
		}

		// With valid outputs the file counts 2 samples and 2 variables, and the project finds each
		// variable by its id.
		writeUploadOutputs();
		file.postUpdate(finished, new NullProgressMonitor());
		assertEquals(ExecStatus.Finished, file.getExecStatus());
		assertEquals(2, file.getNumberOfSamples());
		assertEquals(2, file.getNumberOfVariables());
		Variable g2 = project.getVariable("g2");
		assertEquals(Distribution.POISSON, g2.getDistribution());
		assertEquals(VariableType.DISCRETE, g2.getVariableType());
		assertTrue(g2.isHasMissingData());
	}

	@Test
	void savingTheProjectKeepsTheEditedVariablesAndEverythingSurvivesTheProjectFile() throws Exception {
		RawDTFile file = upload("comma");
		writeUploadOutputs();
		file.postUpdate(new SubmissionHistoryEntry(file.getLastJobId(), ExecStatus.Finished), new NullProgressMonitor());
		// The edits are made on the project's variable object and must reach the dataset's
		// variables file when the project is saved.
		Variable g1 = project.getVariable("g1");
		g1.setName("gene one");
		g1.setDistribution(Distribution.GAMMA);
		g1.setSelected(false);
		NetworkDesign design = new NetworkDesign("d1");
		project.addNetworkDesign(design);
		design.getWhitelist().add(new NetworkDesign.ListEdge("g1", "*"));
		design.getBlacklist().add(new NetworkDesign.ListEdge("g2", "g1"));
		manager.saveProject(project);

		List<String> lines = Files.readAllLines(local(dataset.getVariablesFile()));
		// The saved file has seven columns: the six from the upload output plus one more, written
		// as lowercase booleans, so g1 (no missing data, deselected) ends false,false and g2 ends
		// true,true.
		assertEquals("g1,gene one,General,Gamma,Continuous,false,false", lines.get(1));
		assertEquals("g2,g2,General,Poisson,Discrete,true,true", lines.get(2));
		// The dataset's data file holds the same content as the processed 01_expr.csv, not the raw
		// 00_ upload.
		assertEquals(Files.readString(local(dataset.getBaseDirectory()).resolve("01_expr.csv")),
				Files.readString(local(dataset.getDataFile())));

		// A new manager's remote storage reads back only what was written, not what the first
		// manager holds in memory.
		Project loaded = newManager().getRemoteStorage().loadProject(project.getProjectID());
		Dataset ds = loaded.getDatasets().get(0);
		assertEquals(DatasetType.GENERAL, ds.getDatasetType());
		DTFile loadedFile = ds.getDTFiles().get(0);
		assertInstanceOf(RawDTFile.class, loadedFile);
		assertEquals(ExecStatus.Finished, loadedFile.getExecStatus());
		assertEquals(file.getLastJobId(), loadedFile.getLastJobId());
		assertEquals("gene one", ds.getVariables().get(0).getName());
		assertFalse(ds.getVariables().get(0).isSelected());
		NetworkDesign loadedDesign = loaded.getNetworkDesigns().get(0);
		// The reloaded lists keep both endpoints of each edge as they were added.
		assertEquals(List.of(new NetworkDesign.ListEdge("g1", "*")), loadedDesign.getWhitelist());
		assertEquals(List.of(new NetworkDesign.ListEdge("g2", "g1")), loadedDesign.getBlacklist());
	}

	@Test
	void aNetworkBuildSubmitsItsOptionsAndMakesItsNetworks() throws Exception {
		RawDTFile file = upload("comma");
		writeUploadOutputs();
		file.postUpdate(new SubmissionHistoryEntry(file.getLastJobId(), ExecStatus.Finished), new NullProgressMonitor());
		BNLearnNetworkBuild build = new BNLearnNetworkBuild();
		build.setNetworkName("my net");
		// The build id is derived from my_net, and the second network later takes its name from
		// it.
		build.setBuildID(project.getUniqueBuildID("my_net"));
		build.setNBootstrap(20);
		build.setAdaptiveBootstrapScoreSelection(false);
		build.setScoreThreshold(0.5);
		project.addNetworkBuild(build);

		// buildProject only submits the job and returns, leaving the build Running; its job is
		// second in `submitted`, after the upload.
		assertTrue(build.buildProject(new NullProgressMonitor()).isOK());
		assertEquals(ExecStatus.Running, build.getBuildStatus());
		NetworkJob job = assertInstanceOf(NetworkJob.class, submitted.get(1));
		String script = job.generateScript();
		// Values appear single-quoted in bash assignments and arrays. The network score and
		// --network-selection are never set above, so the build supplies them itself.
		for (String expected : List.of("INPUT_FILES=('" + dataset.getDataFile() + "')",
				"INPUT_VARIABLES_FILES=('" + dataset.getVariablesFile() + "')", "OPTION_N_BOOTSTRAP='20'",
				"OPTION_BOOTSTRAP_SCORE_THRESHOLD='0.5'", "OPTION_NETWORK_SCORE='BIC'", "--network-selection")) {
			assertTrue(script.contains(expected), expected + " in\n" + script);
		}

		// the task's outputs, as the build script leaves them
		Path task = Files.createDirectories(local(project.getTasksDirectory(build.getLastJobId())));
		for (String kind : List.of("", ".bootstrap")) {
			Files.writeString(task.resolve(build.getBuildID() + kind + ".nodes.csv"), "VariableID,Cluster\ng1,1\ng2,1\n");
			Files.writeString(task.resolve(build.getBuildID() + kind + ".edges.csv"), "from,to,score,label\ng1,g2,0.75,strong\n");
		}
		build.postUpdate(new SubmissionHistoryEntry(build.getLastJobId(), ExecStatus.Finished), new NullProgressMonitor());

		assertEquals(ExecStatus.Finished, build.getBuildStatus());
		// a second update of the same task (as after a restart) adds no network twice
		build.postUpdate(new SubmissionHistoryEntry(build.getLastJobId(), ExecStatus.Finished), new NullProgressMonitor());
		// One build yields two networks, one under the given name and one under the build id plus
		// _base; the repeated update left exactly these two.
		assertEquals(List.of("my net", "my_net_base"), project.getNetworks().stream().map(Network::getNetworkName).toList());
		Network network = project.getNetwork("my net");
		assertTrue(Files.exists(local(network.getNetworkDirectory()).resolve("my net.network.json")));
		// A node position changed through the model and saved must survive a fresh load.
		NetworkModel model = NetworkModel.loadNetwork(network);
		model.getNodeById("g1").setX(12.5);
		model.saveNetwork(new NullProgressMonitor());
		model = NetworkModel.loadNetwork(network);
		assertEquals(2, model.getNodes().size());
		assertEquals(12.5, model.getNodeById("g1").getX());
		// Node attributes combine the Cluster column of the nodes file with the variable's
		// distribution from the dataset, written as the enum constant name.
		assertEquals("1", model.getNodeById("g2").getAttribute("Cluster"));
		assertEquals("POISSON", model.getNodeById("g2").getAttribute("Distribution"));
		Edge edge = model.getEdges().iterator().next();
		// The edge weight is read from the score column.
		assertEquals(0.75, edge.getWeight());
		// an edge column named like a fixed column leaves no empty header
		assertEquals(List.of("id", "label", "source", "target", "weight"), List.of(model.getEdgeModel()));

		Project loaded = newManager().getRemoteStorage().loadProject(project.getProjectID());
		// The reloaded project keeps both networks and the build, with its job id and bootstrap
		// count.
		assertEquals(2, loaded.getNetworks().size());
		BNLearnNetworkBuild loadedBuild = assertInstanceOf(BNLearnNetworkBuild.class, loaded.getNetworkBuilds().get(0));
		assertEquals(build.getLastJobId(), loadedBuild.getLastJobId());
		assertEquals(20, loadedBuild.getNBootstrap());

		// this manager has no submission history
		manager.deleteNetworkBuild(build);
		// The build is removed from the project even without a history entry to look up.
		assertTrue(project.getNetworkBuilds().isEmpty());
	}
}
