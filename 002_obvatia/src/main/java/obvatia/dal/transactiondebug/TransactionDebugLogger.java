package obvatia.dal.transactiondebug;

import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;

/**
 * Logs the SQL that the transactions execute while the transaction debug logging is on (the
 * TRANSACTIONDEBUG setting of absserver.properties, or the server diagnostics). Each statement
 * goes into the executed transactions log and is counted by the SQLTracker; when the logging is
 * switched off the tracker's report ends the log.
 */
public class TransactionDebugLogger {

	/** the number of grouped statements the report keeps */
	private static final long SHOW_GROUPED_MAX_ENTRIES = 100;

	private static TransactionDebugLogger instance;

	private volatile boolean enabled = false;

	private TransactionDebugLogger() {
	}

	public static synchronized TransactionDebugLogger getInstance() {
		if (instance == null) {
			instance = new TransactionDebugLogger();
			new TransactionDebugProperties().startMonitoring();
		}
		return instance;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public long getShowGroupedMaxEntries() {
		return SHOW_GROUPED_MAX_ENTRIES;
	}

	/**
	 * Switches the logging on (opens the executed transactions log in the log folder) or off
	 * (writes the report of the statements and closes the log).
	 */
	public synchronized void enableLogging(boolean enable) throws ServerArchipelException {
		if (enable == enabled)
			return;
		if (enable) {
			SQLTracker.getInstance().reset();
			ExceptionHandlerServer.createExecutedTransactionsLog(ABSFolders.getInstance().getLogFolder(), null);
			enabled = true;
		} else {
			enabled = false;
			ExceptionHandlerServer.writeInExecutedTransactionsLog(SQLTracker.getInstance().display());
			ExceptionHandlerServer.closeExecutedTransactionsLog();
		}
	}

	/**
	 * Records one executed statement.
	 *
	 * @param transaction the transaction that ran it
	 * @param sqlWithBindings the statement as prepared, with its ? markers
	 * @param sqlComplete the statement with its values
	 * @param executionTime milliseconds
	 */
	public void logStatement(Transaction transaction, String sqlWithBindings, String sqlComplete, long executionTime) {
		if (!enabled)
			return;
		String transactionInfo = transaction.toString();
		ExceptionHandlerServer.writeInExecutedTransactionsLog(transaction.getUniqueID() + " (" + executionTime + " ms) "
				+ sqlComplete);
		SQLTracker.getInstance().updatesTotals(sqlWithBindings, sqlComplete, ABSUtil.getPrintStackTrace(3, 10),
				executionTime, transactionInfo);
	}
}
