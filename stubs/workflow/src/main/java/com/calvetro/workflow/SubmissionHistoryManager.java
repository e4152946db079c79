/*
 * Stand-in for the maker's workflow library (com.calvetro.workflow), which can't be had.
 */
package com.calvetro.workflow;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;
import com.calvetro.workflow.tracking.ExecStatus;

/**
 * The history of submitted jobs, keyed by job name. Each job runs in its folder, where the
 * execution stand-in writes its exit code to job.exit when the script ends: until then the job is
 * Running, then Finished on exit code 0 and Failed otherwise. The history (job name and folder a
 * line) is kept in a file, so it outlives the program.
 */
public class SubmissionHistoryManager {

	public static final String EXIT_FILE = "job.exit";

	private final Path historyFile;
	private final Map<String, Path> folders = new LinkedHashMap<>();
	private final Map<String, SubmissionHistoryEntry> entries = new LinkedHashMap<>();

	/** The history kept in the given file, read now. */
	public SubmissionHistoryManager(Path historyFile) {
		this.historyFile = historyFile;
		read();
	}

	/** Records a job that was started in the given folder. */
	public synchronized void addEntry(String jobName, Path folder) {
		folders.put(jobName, folder);
		entries.put(jobName, new SubmissionHistoryEntry(jobName, ExecStatus.Running));
		save();
	}

	public synchronized SubmissionHistoryEntry getEntry(String jobName) {
		return entries.get(jobName);
	}

	public synchronized void deleteEntry(SubmissionHistoryEntry entry) {
		entries.remove(entry.getJobName());
		folders.remove(entry.getJobName());
		save();
	}

	/** Brings the status of the running jobs up to date. */
	public synchronized void sync() {
		for (SubmissionHistoryEntry entry : entries.values()) {
			Path exit = folders.get(entry.getJobName()).resolve(EXIT_FILE);
			if (entry.getStatus() == ExecStatus.Running && Files.exists(exit)) {
				try {
					String code = Files.readString(exit).trim();
					entry.setStatus("0".equals(code) ? ExecStatus.Finished : ExecStatus.Failed);
				} catch (IOException e) {
					entry.setStatus(ExecStatus.Unknown);
				}
			}
		}
	}

	/**
	 * Reads the history file again when reload is set; with syncStatus the entries are then
	 * brought up to date.
	 */
	public synchronized void loadCurrentUserHistory(boolean reload, boolean syncStatus) {
		if (reload) {
			read();
		}
		if (syncStatus) {
			sync();
		}
	}

	private void read() {
		entries.clear();
		folders.clear();
		if (Files.exists(historyFile)) {
			try {
				for (String line : Files.readAllLines(historyFile)) {
					String[] fields = line.split("\t", 2);
					if (fields.length == 2) {
						folders.put(fields[0], Path.of(fields[1]));
						entries.put(fields[0], new SubmissionHistoryEntry(fields[0], ExecStatus.Running));
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	private void save() {
		List<String> lines = new ArrayList<>();
		folders.forEach((name, folder) -> lines.add(name + "\t" + folder));
		try {
			Files.createDirectories(historyFile.toAbsolutePath().getParent());
			Files.write(historyFile, lines);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
