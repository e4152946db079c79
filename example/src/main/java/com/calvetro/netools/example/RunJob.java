/*
 * Builds one of a fixed set of job classes from the command line, fills in its variables and
 * prints its bash script to standard output. A static table maps short names to job constructors.
 * main picks a job by the first argument, sends the second to INPUT_FILES and applies each
 * NAME=VALUE after that, then validates. Exit code 1 marks a usage error and 2 a failed
 * validation; in that case the job's variable descriptors are also listed on standard error.
 */
package com.calvetro.netools.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.calvetro.netools.jobs.DTUploadJob;
import com.calvetro.netools.jobs.NetworkJob;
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
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.variables.StringsVariable;
import com.calvetro.workflow.variables.Variable;

/**
 * Does what the workflow platform does with a job class: builds the named job, sets its input
 * file(s) and options, validates it, and prints the generated script or the validation message.
 *
 * Usage: RunJob JOB [INPUT[,INPUT...] [NAME=VALUE ...]], where JOB is a job class name without "Job"
 * and NAME a variable key or command switch; list values are separated by commas.
 */
public class RunJob {

	/**
	 * Insertion order is kept, so the usage message lists the jobs in the order of the list below.
	 */
	static final Map<String, Supplier<ISWFJob>> JOBS = new LinkedHashMap<>();
	static {
		List<Supplier<ISWFJob>> all = List.of(DTUploadJob::new, NetworkJob::new, ClusterAnalysisJob::new,
				HeatMapJob::new, PCAJob::new, VennDiagramJob::new, DiversityIndicesJob::new, KRONAJob::new,
				UnifracJob::new, BarPlotJob::new, BoxPlotJob::new, GroupedBarPlotJob::new, ScatterPlotJob::new,
				TimeSeriesPlotJob::new, SummariesJob::new, AnovaJob::new, ChiSquareTestJob::new,
				FisherExactTestJob::new, MultipleTestingCorrectionJob::new, SNKTestJob::new, TukeyTestJob::new);
		for (Supplier<ISWFJob> job : all) {
			// Each supplier is called once here only to learn the class name. "Job" is removed
			// only at the end, so HeatMapJob becomes HeatMap.
			JOBS.put(job.get().getClass().getSimpleName().replaceFirst("Job$", ""), job);
		}
	}

	public static void main(String[] args) {
		// Both a missing argument and an unknown name give a null supplier, and so the usage
		// message.
		Supplier<ISWFJob> supplier = args.length < 1 ? null : JOBS.get(args[0]);
		if (supplier == null) {
			System.err.println("Usage: RunJob JOB [INPUT[,INPUT...] [NAME=VALUE ...]]\nJOB: " + JOBS.keySet());
			System.exit(1);
		}
		ISWFJob job = supplier.get();
		// When present, the second argument always goes to INPUT_FILES, before any NAME=VALUE pair
		// is read.
		if (args.length > 1) {
			set(job.getVariable("INPUT_FILES"), args[1]);
		}
		// Math.min keeps the range valid when fewer than two arguments were given; the loop is
		// then empty.
		for (String arg : Arrays.copyOfRange(args, Math.min(2, args.length), args.length)) {
			// Only the first '=' splits, so X=a=b sets X to a=b.
			int eq = arg.indexOf('=');
			String name = eq < 0 ? arg : arg.substring(0, eq);
			// A name is tried as a variable key first, then as a command switch or its
			// alternative.
			Variable variable = job.getVariable(name) != null ? job.getVariable(name) : job.getVariableByCMDSwitch(name);
			// An argument without '=' is refused even when it names a variable.
			if (eq < 0 || variable == null) {
				System.err.println("Not NAME=VALUE with a variable of the job: " + arg);
				System.exit(1);
			}
			set(variable, arg.substring(eq + 1));
		}
		IValidationResult result = job.validate();
		if (!result.isOK()) {
			System.err.println(result.getMessage());
			System.err.println("Variables of " + job.getJobDescriptor() + ":");
			for (VariableDescriptor desc : job.getJobDescriptor().getVariables()) {
				System.err.println("  " + desc);
			}
			System.exit(2);
		}
		System.out.print(job.generateScript());
	}

	private static void set(Variable variable, String value) {
		// List variables split the value at commas, so a.csv,b.csv gives two entries; String.split
		// drops trailing empty parts, so a,, gives just a. Unlike the fixed-size Arrays.asList,
		// the ArrayList copy can be resized.
		if (variable instanceof StringsVariable list) {
			list.setValue(new ArrayList<>(Arrays.asList(value.split(","))));
		} else {
			variable.setValue(value);
		}
	}
}
