/*
 * Stand-in for the callback of Oracle's implicit connection cache, which here is the pool of
 * oracle.ucp.UniversalConnectionPool over H2 connections.
 */
package oracle.jdbc.pool;

import oracle.jdbc.OracleConnection;

public interface OracleConnectionCacheCallback {

	/**
	 * Called by the cache for a borrowed connection that has not been used for longer than the
	 * cache's AbandonedConnectionTimeout.
	 *
	 * @param connection the abandoned connection
	 * @param userObject the object given at registration
	 * @return true to let the cache reclaim the connection, false to leave it with its borrower
	 */
	boolean handleAbandonedConnection(OracleConnection connection, Object userObject);
}
