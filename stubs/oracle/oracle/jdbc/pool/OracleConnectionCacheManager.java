/*
 * Stand-in for the cache manager of Oracle's implicit connection cache. Each cache is a small
 * working pool (oracle.ucp.UniversalConnectionPool) of H2 connections opened through
 * OracleDataSource; its limits come from the cache properties (MinLimit, MaxLimit, InitialLimit,
 * ConnectionWaitTimeout, AbandonedConnectionTimeout).
 */
package oracle.jdbc.pool;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import oracle.ucp.UniversalConnectionPool;

public class OracleConnectionCacheManager {

	private static final OracleConnectionCacheManager INSTANCE = new OracleConnectionCacheManager();

	private final Map<String, UniversalConnectionPool> caches = new HashMap<String, UniversalConnectionPool>();

	public static OracleConnectionCacheManager getConnectionCacheManagerInstance() throws SQLException {
		return INSTANCE;
	}

	/**
	 * Creates the cache; its connections are opened when the first one is asked for.
	 */
	public synchronized void createCache(String cacheName, OracleDataSource dataSource, Properties cacheProperties)
			throws SQLException {
		if (caches.containsKey(cacheName)) {
			throw new SQLException("Connection cache " + cacheName + " already exists");
		}
		// The cache opens its connections through a data source of its own without caching.
		OracleDataSource physical = new OracleDataSource();
		physical.setURL(dataSource.url);
		physical.setUser(dataSource.user);
		physical.setPassword(dataSource.password);
		caches.put(cacheName, new UniversalConnectionPool(cacheName, physical, cacheProperties));
	}

	public synchronized boolean existsCache(String cacheName) throws SQLException {
		return caches.containsKey(cacheName);
	}

	/**
	 * Closes the cache's connections and forgets the cache. Borrowed connections are closed when
	 * their borrowers give them back; the wait time is not used.
	 */
	public void removeCache(String cacheName, long waitTimeout) throws SQLException {
		UniversalConnectionPool cache;
		synchronized (this) {
			cache = cache(cacheName);
			caches.remove(cacheName);
		}
		cache.stop();
	}

	public int getNumberOfActiveConnections(String cacheName) throws SQLException {
		return cache(cacheName).getStatistics().getBorrowedConnectionsCount();
	}

	public int getNumberOfAvailableConnections(String cacheName) throws SQLException {
		return cache(cacheName).getStatistics().getAvailableConnectionsCount();
	}

	synchronized UniversalConnectionPool cache(String cacheName) throws SQLException {
		UniversalConnectionPool cache = caches.get(cacheName);
		if (cache == null) {
			throw new SQLException("Connection cache " + cacheName + " does not exist");
		}
		return cache;
	}
}
