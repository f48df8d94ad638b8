package obvatia.dal;

import obvatia.bl.session.AppServerStoppedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SingletonException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * The transaction manager of the application server: each transaction holds a connection of the
 * database connection pool, which goes back to the pool when the transaction is released (work
 * that was neither committed nor rolled back is rolled back then).
 */
public class ConnectionPoolTransactionManager extends TransactionManager {

	private static final Logger logger = Logger.getLogger(ConnectionPoolTransactionManager.class);

	private final IAbsConnectionHelper pool;

	/**
	 * @param type "NORMAL" for the manager of the sessions, "BATCH" for the one of the batch
	 *            processes
	 * @throws SingletonException when a manager of the type exists already
	 */
	public ConnectionPoolTransactionManager(IAbsConnectionHelper pool, String type) throws SingletonException {
		super(type);
		this.pool = pool;
		setTransactionManagertype(type);
		if ("NORMAL".equals(type))
			serverShutDown = false;
	}

	@Override
	Transaction getTransaction(long sysUserID) throws ServerArchipelException {
		if (serverShutDown)
			throw new AppServerStoppedException();
		try {
			Transaction transaction = new Transaction(createConnection(), true);
			transaction.setSysUserID(sysUserID);
			transaction.setTransactionManagerType(getTransactionManagertype());
			maintainOpenTransactions(transaction, 0);
			return transaction;
		} catch (SQLException e) {
			throw new ServerArchipelException(res.getString("msgNo_database"), e.getMessage());
		}
	}

	@Override
	public void closeTransaction(Transaction trans, boolean abort) {
		Connection connection = null;
		try {
			connection = trans.getInternalConnection();
			if (!abort && !connection.getAutoCommit())
				connection.rollback();
		} catch (Exception e) {
			logger.warn("Rollback at release of " + trans.getUniqueID() + " failed: " + e.getMessage());
		}
		trans.internalStopCaching();
		trans.setInUse(false);
		if (abort)
			trans.setAborted(true);
		maintainOpenTransactions(trans, 1);
		if (connection == null)
			return;
		try {
			pool.closeConn(connection, abort);
		} catch (SQLException e) {
			logger.warn("Closing the connection of " + trans.getUniqueID() + " failed: " + e.getMessage());
		}
	}

	@Override
	public boolean isValidConnection(Connection conn) throws SQLException {
		return pool.isValidConnection(conn);
	}

	@Override
	public void invalidateConnection(Connection conn) throws SQLException {
		pool.invalidateConnection(conn);
	}

	@Override
	public Connection createConnection() throws SQLException {
		return pool.openCon();
	}

	@Override
	public void closeAllConnections() throws Exception {
		pool.destroyConnectionPool();
	}

	/** checks that the pool hands out connections again */
	@Override
	public void reopenConnections() throws Exception {
		pool.closeConn(pool.openTestConnection(), false);
	}

	@Override
	public String getDriverInfo() throws SQLException {
		Connection connection = createConnection();
		try {
			DatabaseMetaData meta = connection.getMetaData();
			return meta.getDriverName() + " " + meta.getDriverVersion();
		} finally {
			pool.closeConn(connection, false);
		}
	}

	@Override
	public void setServerShutDown(boolean shutDown) {
		serverShutDown = shutDown;
	}
}
