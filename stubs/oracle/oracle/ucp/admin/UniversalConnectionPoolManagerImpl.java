/*
 * Stand-in for the pool manager of Oracle's Universal Connection Pool: one per process, it keeps
 * the stand-in pools over H2 connections by name.
 */
package oracle.ucp.admin;

import java.util.HashMap;
import java.util.Map;

import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.UniversalConnectionPoolAdapter;
import oracle.ucp.UniversalConnectionPoolException;

public class UniversalConnectionPoolManagerImpl implements UniversalConnectionPoolManager {

	/** Error code for a pool name that the manager does not know. */
	public static final int POOL_NOT_FOUND = 45351;

	private static final UniversalConnectionPoolManagerImpl INSTANCE = new UniversalConnectionPoolManagerImpl();

	private final Map<String, UniversalConnectionPool> pools = new HashMap<String, UniversalConnectionPool>();

	public static UniversalConnectionPoolManager getUniversalConnectionPoolManager()
			throws UniversalConnectionPoolException {
		return INSTANCE;
	}

	@Override
	public synchronized UniversalConnectionPool getConnectionPool(String poolName)
			throws UniversalConnectionPoolException {
		UniversalConnectionPool pool = pools.get(poolName);
		if (pool == null) {
			throw new UniversalConnectionPoolException("Connection pool " + poolName + " not found", POOL_NOT_FOUND);
		}
		return pool;
	}

	/**
	 * Registers a new pool; it opens its connections when the first one is asked for.
	 */
	@Override
	public synchronized void createConnectionPool(UniversalConnectionPoolAdapter adapter)
			throws UniversalConnectionPoolException {
		UniversalConnectionPool pool = adapter.createUniversalConnectionPool();
		if (pools.containsKey(pool.getName())) {
			throw new UniversalConnectionPoolException("Connection pool " + pool.getName() + " already exists", 0);
		}
		pools.put(pool.getName(), pool);
	}

	/**
	 * Stops the pool and forgets it.
	 */
	@Override
	public void destroyConnectionPool(String poolName) throws UniversalConnectionPoolException {
		UniversalConnectionPool pool;
		synchronized (this) {
			pool = getConnectionPool(poolName);
			pools.remove(poolName);
		}
		pool.stop();
	}
}
