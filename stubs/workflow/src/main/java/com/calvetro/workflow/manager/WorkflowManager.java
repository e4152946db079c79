/*
 * Stand-in for the maker's job execution server, which can't be had: it runs a job's bash script
 * on this machine instead of on the server.
 */
package com.calvetro.workflow.manager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.calvetro.workflow.IValidationResult;
import com.calvetro.workflow.SubmissionHistoryManager;
import com.calvetro.workflow.ValidationResult;
import com.calvetro.workflow.WorkflowJob;

/**
 * Validates a job and, when it is OK, writes its script to job.sh in the job's output folder and
 * runs it with bash in the background (output in job.log, exit code in job.exit), recording it in
 * the submission history.
 */
public class WorkflowManager implements IWorkflowManager {

	private static final String RUN = "bash \"$1\" > \"$2\" 2>&1; echo $? > \"$3.tmp\" && mv \"$3.tmp\" \"$3\"";

	private final SubmissionHistoryManager history;

	public WorkflowManager(SubmissionHistoryManager history) {
		this.history = history;
	}

	@Override
	public IValidationResult runWorkflowJob(WorkflowJob job) {
		IValidationResult result = job.validate();
		if (!result.isOK()) {
			return result;
		}
		try {
			Path folder = Files.createDirectories(Path.of(job.getOutputFolder()).toAbsolutePath());
			Path script = folder.resolve("job.sh");
			Files.writeString(script, job.generateScript());
			Path exit = folder.resolve(SubmissionHistoryManager.EXIT_FILE);
			Files.deleteIfExists(exit);
			new ProcessBuilder("bash", "-c", RUN, "job", script.toString(), folder.resolve("job.log").toString(),
					exit.toString()).redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
			history.addEntry(job.getCustomJobName(), folder);
		} catch (IOException e) {
			return new ValidationResult("Could not start " + job.getCustomJobName() + ": " + e.getMessage());
		}
		return result;
	}
}
