package obvatia.diagnostics;

import obvatia.bl.applicationaccess.TransactionDebugParameters;
import obvatia.dal.transactiondebug.TransactionDebugLogger;
import obvatia.exceptions.ExceptionHandlerServer;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A diagnostics session of the application server, started on request of a client for a given
 * time: while it runs, the memory use and, if asked, the stack of every thread are written to the
 * server log at a fixed interval, and the transaction debug logging is switched on if asked.
 */
public final class ServerDiagnostics {

	private static final Logger logger = Logger.getLogger(ServerDiagnostics.class);

	/** Time between two log entries of a session, in milliseconds. */
	static final long INTERVAL = 10000L;

	private static final ServerDiagnostics instance = new ServerDiagnostics();

	private Thread worker;
	private boolean transactionLogging;

	private ServerDiagnostics() {
	}

	public static ServerDiagnostics getInstance() {
		return instance;
	}

	/**
	 * Starts a session, ending the one that runs.
	 *
	 * @param duration how long the session runs, in milliseconds. logScans, exportSystemSettings
	 *        and tdp are not used by the server's session.
	 */
	public synchronized void start(final String id, final String user, final long duration, final boolean logThread,
			final boolean logHeap, boolean logTransaction, boolean logScans, boolean exportSystemSettings,
			TransactionDebugParameters tdp) {
		stop();
		final String prefix = "DIAGNOSTICS " + id + " (" + user + "): ";
		ExceptionHandlerServer.addToLogOnly(prefix + "started for " + duration + " ms");
		if (logTransaction) {
			setTransactionLogging(true);
		}
		final long end = System.currentTimeMillis() + duration;
		worker = new Thread("ServerDiagnostics " + id) {
			@Override
			public void run() {
				try {
					while (System.currentTimeMillis() < end && !isInterrupted()) {
						if (logHeap) {
							ExceptionHandlerServer.displayTimeAndMemory(false, prefix);
						}
						if (logThread) {
							ExceptionHandlerServer.addToLogOnly(prefix + threadDump());
						}
						Thread.sleep(Math.max(1L, Math.min(INTERVAL, end - System.currentTimeMillis())));
					}
				} catch (InterruptedException e) {
					// stopped
				}
				finish(this, prefix);
			}
		};
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * Ends the running session, if any.
	 */
	public synchronized void stop() {
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
		setTransactionLogging(false);
	}

	private synchronized void finish(Thread session, String prefix) {
		ExceptionHandlerServer.addToLogOnly(prefix + "stopped");
		if (worker == session) {
			worker = null;
			setTransactionLogging(false);
		}
	}

	private void setTransactionLogging(boolean enable) {
		if (transactionLogging == enable) {
			return;
		}
		try {
			TransactionDebugLogger.getInstance().enableLogging(enable);
			transactionLogging = enable;
		} catch (Exception e) {
			logger.error("Cannot switch the transaction debug logging", e);
		}
	}

	static String threadDump() {
		StringBuilder sb = new StringBuilder("THREADS");
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			sb.append("\n\"").append(entry.getKey().getName()).append("\" ").append(entry.getKey().getState());
			for (StackTraceElement element : entry.getValue()) {
				sb.append("\n\tat ").append(element);
			}
		}
		return sb.toString();
	}
}
