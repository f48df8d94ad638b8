/*
 * Stand-in for the factory of Oracle's Universal Connection Pool data sources; it makes the
 * stand-in data source that pools H2 connections.
 */
package oracle.ucp.jdbc;

public class PoolDataSourceFactory {

	public static PoolDataSource getPoolDataSource() {
		return new PoolDataSourceImpl();
	}
}
