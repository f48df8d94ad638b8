/*
 * Stand-in for the pool adapter of Oracle's Universal Connection Pool: what the pool manager
 * creates a pool from (a PoolDataSource). The pools are the stand-in pools over H2 connections.
 */
package oracle.ucp;

public interface UniversalConnectionPoolAdapter {

	/**
	 * @return a new, not yet started pool with this adapter's name and settings
	 */
	UniversalConnectionPool createUniversalConnectionPool() throws UniversalConnectionPoolException;
}
