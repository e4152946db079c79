package com.calvetro.netools.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.calvetro.netools.jobs.graphical.ClusterAnalysisJob;
import com.calvetro.netools.jobs.graphical.HeatMapJob;
import com.calvetro.netools.jobs.graphical.PCAJob;
import com.calvetro.netools.jobs.graphical.VennDiagramJob;
import com.calvetro.netools.jobs.microbiota.DiversityIndicesJob;
import com.calvetro.netools.jobs.microbiota.KRONAJob;
import com.calvetro.netools.jobs.microbiota.UnifracJob;
import com.calvetro.netools.jobs.plot.BarPlotJob;
import com.calvetro.netools.jobs.plot.BoxPlotJob;
import com.calvetro.netools.jobs.plot.GroupedBarPlotJob;
import com.calvetro.netools.jobs.plot.ScatterPlotJob;
import com.calvetro.netools.jobs.plot.TimeSeriesPlotJob;
import com.calvetro.netools.jobs.stats.SummariesJob;
import com.calvetro.netools.jobs.testing.AnovaJob;
import com.calvetro.netools.jobs.testing.ChiSquareTestJob;
import com.calvetro.netools.jobs.testing.FisherExactTestJob;
import com.calvetro.netools.jobs.testing.MultipleTestingCorrectionJob;
import com.calvetro.netools.jobs.testing.SNKTestJob;
import com.calvetro.netools.jobs.testing.TukeyTestJob;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.IValidationResult;
import com.calvetro.workflow.variables.StringsVariable;

/**
 * Runs the scripts the jobs generate, with the server's programs replaced by recorders that log
 * their arguments one a line and write the outputs they are asked for.
 */
class JobScriptsTest {

	@TempDir
	Path tmp;

	/**
	 * printf with "%s\n" writes each argument on its own line, so an argument with spaces stays
	 * one log line. The log is put next to the program whatever the working directory is, and each
	 * call overwrites it, so only the last call is kept.
	 */
	private static final String RECORD = "#!/bin/bash\nprintf '%s\\n' \"$@\" > \"$(dirname \"$0\")/args.log\"\n";

	private Path recorder(String name, String body) throws IOException {
		Path bin = Files.createDirectories(tmp.resolve("bin"));
		Path program = bin.resolve(name);
		Files.writeString(program, RECORD + body);
		// Without the execute bit, bash could not start the recorder by name or by path.
		Files.setPosixFilePermissions(program, PosixFilePermissions.fromString("rwxr-xr-x"));
		return program;
	}

	private List<String> run(String script) throws Exception {
		Path file = tmp.resolve("job.sh");
		Files.writeString(file, script);
		// The working directory is tmp, so relative outputs such as the heat map archive land
		// there. Error output is merged in and read to the end before waitFor, so a nonzero exit
		// shows everything the script printed.
		ProcessBuilder pb = new ProcessBuilder("bash", file.toString()).directory(tmp.toFile()).redirectErrorStream(true);
		// tmp/bin comes before the inherited PATH, so a recorder shadows any real program with the
		// same name.
		pb.environment().put("PATH", tmp.resolve("bin") + ":" + System.getenv("PATH"));
		Process process = pb.start();
		String out = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.waitFor(), out);
		return Files.readAllLines(tmp.resolve("bin/args.log"));
	}

	@Test
	void dtUploadWritesUnderThePrefixAndCopiesIntoTheDataset() throws Exception {
		// The body finds the value after --out_prefix and touches the three files written under
		// that prefix, giving the script's later copy step something to copy.
		Path program = recorder("preprocess_ds.R", "while [ $# -gt 0 ]; do [ \"$1\" = --out_prefix ] && p=$2; shift; done\n"
				+ "touch \"$p.csv\" \"${p}_variables.csv\" \"${p}_samples.csv\"\n");
		Path datasetDir = Files.createDirectories(tmp.resolve("datasets/ds1"));
		DTUploadJob job = new DTUploadJob();
		job.setJobName("p1_01_ds1_upload_1");
		job.setBaseDirectory(tmp.resolve("tasks").toString());
		job.setProjectId("p1");
		job.setDatasetID("ds1");
		job.setDatasetName("ds1");
		job.setDatasetType("general");
		job.setInputFile(datasetDir.resolve("00_ds1.csv").toString());
		job.setDatasetDirectory(datasetDir.toString());
		job.setCSVSeparator("semicolon");
		job.setSampleNameColumn("Sample");
		assertTrue(job.validate().isOK(), job.validate().getMessage());

		String script = job.generateScript();
		// The script calls preprocess_ds.R by an absolute server path, and swapping in the
		// recorder's path is what routes that call to it.
		List<String> args = run(script.replace("/home/gpro/gpro_bin/netools/preprocess_ds.R", program.toString()));

		assertEquals(List.of("--sep", "semicolon", "--sample_column", "Sample", "--data_type", "general",
				"--out_prefix", tmp.resolve("tasks/p1_01_ds1_upload_1/01_ds1").toString(),
				datasetDir.resolve("00_ds1.csv").toString()), args);
		for (String name : List.of("01_ds1.csv", "01_ds1_variables.csv", "01_ds1_samples.csv")) {
			assertTrue(Files.exists(datasetDir.resolve(name)), name);
		}
		// The copy must follow the preprocessing call, because it copies files that call creates.
		// The check compares the first text positions of "cp " and the program name.
		assertTrue(script.indexOf("cp ") > script.indexOf("preprocess_ds.R"));
	}

	/**
	 * Each row gives bootstrap, model selection, and the edges file that branch must copy.
	 */
	@ParameterizedTest
	@CsvSource({ "true, false, net1.bootstrap.edges.csv", "false, true, net1.edges.csv" })
	void networkCopiesTheEdgesOfItsBranch(boolean bootstrap, boolean selection, String edges) throws Exception {
		// All candidate outputs and a models folder are created, so what ends up in the network
		// folder shows what the script chose to copy, not what existed.
		Path program = recorder("bnlean_bootstrap.R", "while [ $# -gt 0 ]; do [ \"$1\" = --output-prefix ] && p=$2; shift; done\n"
				+ "touch \"$p.edges.csv\" \"$p.bootstrap.edges.csv\" \"$p.nodes.csv\"; mkdir -p \"$(dirname \"$p\")/models\"\n");
		Path networkDir = Files.createDirectories(tmp.resolve("networks/net1"));
		NetworkJob job = new NetworkJob();
		job.setJobName("build_1");
		job.setBaseDirectory(tmp.resolve("tasks").toString());
		job.setProjectId("p1");
		job.setNetworkName("net1");
		job.setNetworkDirectory(networkDir.toString());
		job.setBootstrap(bootstrap);
		if (bootstrap) {
			job.setNBootstrap(100);
		}
		job.setRunModelSelection(selection);
		job.setInputFiles(List.of("a.csv", "b.csv"));
		job.setInputVariablesFiles(List.of("a_variables.csv", "b_variables.csv"));
		assertTrue(job.validate().isOK(), job.validate().getMessage());

		List<String> args = run(job.generateScript().replace("/home/appuser/app_bin/netools/bnlean_bootstrap.R", program.toString()));

		String joined = String.join(" ", args);
		// The expected order is sample column SampleID, then each input and each variables file
		// with its own flag, in list order.
		assertTrue(joined.startsWith("-s SampleID -i a.csv -i b.csv -v a_variables.csv -v b_variables.csv"), joined);
		assertEquals(bootstrap, joined.contains("-n 100"), joined);
		assertEquals(selection, args.contains("--network-selection"), joined);
		try (var copied = Files.list(networkDir)) {
			List<String> names = copied.map(p -> p.getFileName().toString()).sorted().toList();
			// Files.list gives no order, so the names are sorted: "models" precedes "net1..." ('m'
			// < 'n'), and both edges names precede "net1.nodes.csv" ('b' and 'e' < 'n').
			assertEquals(selection ? List.of("models", edges, "net1.nodes.csv") : List.of(edges, "net1.nodes.csv"), names);
		}
	}

	/**
	 * Each row gives the range choice, the values for that choice's list option, and the one
	 * option it must enable. The empty value for Automatic reaches the test as null, so no list is
	 * set for that row.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = { "Automatic||--scale", "Quantiles|0.25,0.5|--quantiles",
			"Numeric|0:10,10:20|--heatmap-range" })
	void heatMapRangeEnablesOnlyItsOwnOption(String range, String values, String enabled) throws Exception {
		// The body is empty because only the arguments are checked. The script finds the recorder
		// through PATH, since no path is replaced.
		recorder("gpro_heatmap.R", "");
		HeatMapJob job = new HeatMapJob();
		job.setValue("INPUT_FILES", "in.csv");
		// The range variable is looked up by its command switch rather than by key.
		job.setValue(job.getVariableByCMDSwitch("--range").getKey(), range);
		if (values != null) {
			((StringsVariable) job.getVariableByCMDSwitch(enabled)).setValue(List.of(values.split(",")));
		}

		List<String> args = run(job.generateScript());

		for (String option : List.of("--scale", "--quantiles", "--heatmap-range")) {
			assertEquals(option.equals(enabled), args.contains(option), option + " in " + args);
		}
		if (values != null) {
			// a Once list: one argument, the values joined with the separator
			assertEquals(values.replace(',', ' '), args.get(args.indexOf(enabled) + 1));
		}
		// a selection list left unset passes the value of its default index
		assertEquals("pdf", args.get(args.indexOf("--format") + 1));
		// The expected name has the folder_jobId.tar.gz shape that addCompressFolderCmd builds,
		// and it lies in tmp, the working directory that run uses.
		assertTrue(Files.exists(tmp.resolve("HeatMap_HeatMap.tar.gz")));
	}

	@Test
	void aJobMissingARequiredInputIsNotValid() {
		// A fresh job has no input set, so validation must fail and name the missing key.
		IValidationResult result = new HeatMapJob().validate();
		assertFalse(result.isOK());
		assertTrue(result.getMessage().contains("INPUT_FILES"), result.getMessage());
	}

	@Test
	void everyJobScriptIsValidBash() throws Exception {
		// Suppliers give each job a fresh instance.
		List<Supplier<ISWFJob>> jobs = List.of(DTUploadJob::new, NetworkJob::new, ClusterAnalysisJob::new,
				HeatMapJob::new, PCAJob::new, VennDiagramJob::new, DiversityIndicesJob::new, KRONAJob::new,
				UnifracJob::new, BarPlotJob::new, BoxPlotJob::new, GroupedBarPlotJob::new, ScatterPlotJob::new,
				TimeSeriesPlotJob::new, SummariesJob::new, AnovaJob::new, ChiSquareTestJob::new,
				FisherExactTestJob::new, MultipleTestingCorrectionJob::new, SNKTestJob::new, TukeyTestJob::new);
		for (Supplier<ISWFJob> supplier : jobs) {
			ISWFJob job = supplier.get();
			// "it's a.csv" holds an apostrophe and a space, so a script that places the value
			// unescaped inside single quotes would not parse. A value is set only on jobs that
			// declare that variable.
			for (var entry : Map.of("INPUT_FILES", "it's a.csv", "INPUT_TRE_FILE", "t.tre").entrySet()) {
				if (job.getVariable(entry.getKey()) != null) {
					job.getVariable(entry.getKey()).setValue(entry.getValue());
				}
			}
			Path file = tmp.resolve(job.getClass().getSimpleName() + ".sh");
			Files.writeString(file, job.generateScript());
			// bash -n parses without running anything, so no recorder is needed. An exit code of 0
			// means the script parsed, and on failure the message shows the job class and bash's
			// errors.
			Process check = new ProcessBuilder("bash", "-n", file.toString()).redirectErrorStream(true).start();
			assertEquals(0, check.waitFor(), job.getClass().getSimpleName() + ": " + new String(check.getInputStream().readAllBytes()));
		}
	}
}
