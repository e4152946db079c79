/*
 * End-to-end tests of the projects manager over the storage that StorageFixture sets up. Before
 * each test a fresh submission history file is made, and a manager is built on a WorkflowManager
 * that shares it. A newly created active project is also made, holding one general dataset. Tests
 * start an upload or a network build, then pollAfter blocks until that job stops running, runs one
 * poller update and joins the Eclipse jobs, after which statuses and project contents are
 * asserted.
 */
package com.calvetro.netools.projects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.calvetro.netools.models.NetworkModel;
import com.calvetro.workflow.SubmissionHistoryManager;
import com.calvetro.workflow.manager.WorkflowManager;
import com.calvetro.workflow.tracking.ExecStatus;

/**
 * Jobs run for real: the execution stand-in runs their scripts, which call the installed server
 * script stand-ins; one poller update then reads back what they made.
 */
class EndToEndTest extends StorageFixture {

	SubmissionHistoryManager history;

	@BeforeEach
	void createProject() throws Exception {
		// The nanoTime suffix gives each test its own history file, so each test starts with a
		// history of its own.
		history = new SubmissionHistoryManager(dir.resolve("history-" + System.nanoTime() + ".tsv"));
		manager = newManager(new WorkflowManager(history), history);
		// A unique name gives a unique project ID, which is derived from the name, so
		// createProject does not clash with a project made by an earlier test.
		project = new Project("End to end " + System.nanoTime(), "");
		manager.createProject(project);
		manager.setActiveProject(project);
		dataset = new Dataset("expr", DatasetType.GENERAL);
		project.addDataset(dataset);
	}

	/**
	 * Waits until the job has ended, then runs one update of the projects manager's poller and
	 * waits for the update jobs it schedules.
	 */
	void pollAfter(String jobName) throws Exception {
		waitFor(() -> {
			history.sync();
			return history.getEntry(jobName).isNotRunning();
		});
		// The update runs while holding the history's monitor, so it cannot interleave with other
		// code synchronizing on the same history object.
		synchronized (history) {
			manager.updater.update();
		}
		// A null family makes join wait for every job the job manager knows, including the update
		// jobs the poller just scheduled.
		Job.getJobManager().join(null, null);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Checks every 100 ms for at most 600 rounds, about a minute, then checks once more so a
		// condition still false fails with "timed out".
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean(), "timed out");
	}

	RawDTFile upload(String csv, String sampleColumn) throws Exception {
		Path file = dir.resolve("upload-" + System.nanoTime() + ".csv");
		Files.writeString(file, csv);
		assertTrue(manager.uploadDataset(dataset, file.toFile(), "semicolon", sampleColumn, new NullProgressMonitor()));
		RawDTFile dtFile = (RawDTFile) dataset.getDTFiles().get(0);
		pollAfter(dtFile.getLastJobId());
		return dtFile;
	}

	@Test
	void anUploadedDatasetIsPreprocessedAndANetworkIsBuiltFromIt() throws Exception {
		StringBuilder csv = new StringBuilder("Sample;a;b;c\n");
		for (int i = 0; i < 30; i++) {
			// Row i holds a = i, b = 2i + i mod 3 and c = 7i mod 5; for i = 4 that is s4;4;9;3, so
			// b follows a closely while c only cycles.
			csv.append("s").append(i).append(';').append(i).append(';').append(2 * i + i % 3).append(';')
					.append((i * 7) % 5).append('\n');
		}
		RawDTFile file = upload(csv.toString(), "Sample");

		assertEquals(ExecStatus.Finished, file.getExecStatus());
		assertEquals(30, file.getNumberOfSamples());
		assertEquals(3, file.getNumberOfVariables());
		assertEquals(VariableType.DISCRETE, project.getVariable("a").getVariableType());

		BNLearnNetworkBuild build = new BNLearnNetworkBuild();
		build.setNetworkName("net");
		build.setBuildID(project.getUniqueBuildID("net"));
		build.setNBootstrap(20);
		project.addNetworkBuild(build);
		assertTrue(build.buildProject(new NullProgressMonitor()).isOK());
		pollAfter(build.getLastJobId());

		assertEquals(ExecStatus.Finished, build.getBuildStatus());
		assertEquals(2, project.getNetworks().size());
		Network network = project.getNetwork("net");
		NetworkModel model = NetworkModel.loadNetwork(network);
		assertEquals(3, model.getNodes().size());
		assertTrue(model.getEdges().stream().anyMatch(e -> e.getSource().equals("a") && e.getTarget().equals("b")),
				"the strongly related a and b are joined");
	}

	@Test
	void anUploadWithoutTheNamedSampleColumnFails() throws Exception {
		RawDTFile file = upload("Name;a\ns1;1\ns2;2\n", "Sample");

		assertEquals(ExecStatus.Failed, file.getExecStatus());
		assertTrue(dataset.getVariables().isEmpty());
	}

	@Test
	void aJobMissingARequiredValueIsNotSubmitted() {
		// a project without datasets gives the build job no input files
		project.getDatasets().clear();
		BNLearnNetworkBuild build = new BNLearnNetworkBuild();
		build.setNetworkName("net");
		build.setBuildID("net");
		project.addNetworkBuild(build);

		assertFalse(build.buildProject(new NullProgressMonitor()).isOK());
		assertEquals(ExecStatus.Failed, build.getBuildStatus());
		// No history entry under the job ID shows that the job was never submitted.
		assertNull(history.getEntry(build.getLastJobId()));
		assertFalse(Files.exists(Path.of(project.getTasksDirectory(build.getLastJobId()), "job.sh")));
	}
}
