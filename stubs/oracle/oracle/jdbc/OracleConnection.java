/*
 * Stand-in for the connection interface of Oracle's JDBC driver. The real driver only talks to an
 * Oracle server; the connections behind this interface are H2 connections (see
 * oracle.jdbc.pool.OracleDataSource). Only the member that the project calls is declared.
 */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.pool.OracleConnectionCacheCallback;

public interface OracleConnection extends Connection {

	/**
	 * Registers a callback with the connection cache that lent this connection. Only connections
	 * of a connection cache accept one.
	 *
	 * @param callback the handler the cache calls
	 * @param userObject handed back to the callback
	 * @param callbackFlag which events the caller asks for
	 */
	void registerConnectionCacheCallback(OracleConnectionCacheCallback callback, Object userObject,
			int callbackFlag) throws SQLException;
}
