/*
 * Stand-in for the pool data source of Oracle's Universal Connection Pool: a data source whose
 * connections come from a pool (the stand-in pool over H2 connections). Timeouts are in seconds.
 * Only the members that the project calls are declared.
 */
package oracle.ucp.jdbc;

import javax.sql.DataSource;

public interface PoolDataSource extends DataSource {

	/** The class of the data source that opens the pool's connections. */
	void setConnectionFactoryClassName(String className);

	void setURL(String url);

	void setUser(String user);

	void setPassword(String password);

	/** A property of every new connection; defaultAutoCommit sets its auto-commit mode. */
	void setConnectionProperty(String name, String value);

	void setConnectionPoolName(String name);

	String getConnectionPoolName();

	void setMinPoolSize(int size);

	int getMinPoolSize();

	void setMaxPoolSize(int size);

	int getMaxPoolSize();

	void setInitialPoolSize(int size);

	int getInitialPoolSize();

	void setConnectionWaitTimeout(int seconds);

	int getConnectionWaitTimeout();

	void setAbandonedConnectionTimeout(int seconds);

	int getAbandonedConnectionTimeout();

	void setInactiveConnectionTimeout(int seconds);

	int getInactiveConnectionTimeout();

	void setTimeToLiveConnectionTimeout(int seconds);

	int getTimeToLiveConnectionTimeout();

	void setMaxStatements(int count);

	int getMaxStatements();

	void setPropertyCycle(int seconds);

	int getPropertyCycle();
}
