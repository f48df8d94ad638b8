package obvatia.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts outside programs (command lines) and can stop the ones it started.
 */
public final class ProcessExecuter {

	private static final ProcessExecuter INSTANCE = new ProcessExecuter();
	private final List<Process> processes = new ArrayList<>();

	public static ProcessExecuter getInstance() {
		return INSTANCE;
	}

	/** Starts the command line (program and arguments split at blanks). */
	public synchronized Process executeProcess(String commandLine) throws IOException {
		processes.removeIf(p -> !p.isAlive());
		Process p = new ProcessBuilder(commandLine.trim().split("\\s+")).inheritIO().start();
		processes.add(p);
		return p;
	}

	/** Stops every process started here that still runs. */
	public synchronized void closeAllProcesses() {
		for (Process p : processes) {
			p.destroy();
		}
		processes.clear();
	}
}
