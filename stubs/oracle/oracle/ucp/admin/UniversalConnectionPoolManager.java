/*
 * Stand-in for the pool manager of Oracle's Universal Connection Pool; it manages the stand-in
 * pools over H2 connections (oracle.ucp.UniversalConnectionPool).
 */
package oracle.ucp.admin;

import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.UniversalConnectionPoolAdapter;
import oracle.ucp.UniversalConnectionPoolException;

public interface UniversalConnectionPoolManager {

	/**
	 * @throws UniversalConnectionPoolException with error code 45351 if there is no pool of that name
	 */
	UniversalConnectionPool getConnectionPool(String poolName) throws UniversalConnectionPoolException;

	void createConnectionPool(UniversalConnectionPoolAdapter adapter) throws UniversalConnectionPoolException;

	void destroyConnectionPool(String poolName) throws UniversalConnectionPoolException;
}
