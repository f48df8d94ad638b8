package obvatia.dal;

import obvatia.util.MessageQueueThread;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.pool.OracleConnectionCacheCallback;

/**
 * Callback that OracleImplicitCacheHelper registers for each connection it lends. When the cache
 * finds the connection abandoned by its borrower, the handler logs it together with the
 * transactions still holding connections, and lets the cache reclaim it.
 */
public class CallbackHandler implements OracleConnectionCacheCallback {

	private final MessageQueueThread logFile;

	public CallbackHandler(MessageQueueThread logFile) {
		this.logFile = logFile;
	}

	@Override
	public boolean handleAbandonedConnection(OracleConnection connection, Object userObject) {
		logFile.add("Abandoned connection " + userObject + " is reclaimed by the connection cache");
		ConnectionPoolUtils.showUsedTransactions(logFile);
		return true;
	}
}
