package obvatia.dal;

import java.sql.Connection;
import java.sql.SQLException;

public interface IAbsConnectionHelper{
	
	/**
	 * Get connection from connection pool. If no connection is available, wait for an available one.
	 * 
	 * @return connection reference
	 * @throws SQLException
	 */
	public abstract Connection openCon() throws SQLException;
	
	/**
	 * Get a test connection from the connection pool
	 * 
	 * @return connection reference
	 * @throws SQLException
	 */
	public abstract Connection openTestConnection() throws SQLException;
		
	/**
	 * Closes connection, aborting it first if requested.
	 * 
	 * @param connection
	 * @throws SQLException
	 */
	public abstract void closeConn(Connection connection, boolean abort) throws SQLException;
	
	/**
	 * Destroy complete connection pool.
	 */
	public abstract void destroyConnectionPool() throws Exception ; 
	 
	/**
	 * Pool statistics. Implementations may report 0 when the pool cannot supply a figure.
	 */
	public int getNumberOfUsedConnections();
	public int getNumberOfAvailableConnections();
	public int getMaxNumberOfConnectionsInPool();

	/**
	 * Implementations decide what validity means. One may report every connection as valid and
	 * ignore invalidation.
	 */
	public boolean isValidConnection(Connection connection) throws SQLException;
	
	public void invalidateConnection(Connection connection) throws SQLException;
	
}
