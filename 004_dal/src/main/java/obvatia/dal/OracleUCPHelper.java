/*
 * Builds and manages an Oracle UCP connection pool for the data layer and hands out validated
 * connections from it. The constructor stores the URL, credentials, pool sizes and timeouts, then
 * calls init, which configures a PoolDataSource, registers it with the shared pool manager unless
 * a pool of that name is already registered, and keeps it in _ods. openCon borrows connections
 * from that data source, closing invalid ones and retrying until one is valid. closeConn returns
 * connections, routing invalid ones through invalidation and a pool recycle. Statistics and
 * lifecycle lookups go through the manager by pool name and return null or 0 when the pool cannot
 * be found.
 */
package obvatia.dal;

import obvatia.util.ABSUtil;
import obvatia.util.MessageQueueThread;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.UniversalConnectionPoolAdapter;
import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.UniversalConnectionPoolLifeCycleState;
import oracle.ucp.UniversalConnectionPoolStatistics;
import oracle.ucp.admin.UniversalConnectionPoolManager;
import oracle.ucp.admin.UniversalConnectionPoolManagerImpl;
import oracle.ucp.jdbc.PoolDataSource;
import oracle.ucp.jdbc.PoolDataSourceFactory;
import oracle.ucp.jdbc.ValidConnection;

public class OracleUCPHelper implements IAbsConnectionHelper {
	private MessageQueueThread logFile = null;
	/**
	 * Set by init; while it is null, the pool lookups return null and destroying does nothing.
	 */
	private UniversalConnectionPoolManager sConnectionPoolMgr = null;
	private String s_cachename = "";
	private String s_url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=haracfr1.fr.oracle.com)(PORT=1521))(ADDRESS=(PROTOCOL=TCP)(HOST=haracfr2.fr.oracle.com)(PORT=1521))(LOAD_BALANCE=yes)(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=oclstrm.fr.oracle.com)))";
	private String s_user = "scott";
	private String s_password = "tiger";
	private int s_InitialLimit = 5;
	private int s_MinLimit = 5;
	private int s_InactivityTimeout = 600;
	/**
	 * Passed to setMaxStatements; zero turns off per-connection statement caching in UCP.
	 */
	private static final int s_MaxStatementsLimit  = 0; 
	private int s_PropertyCheckInterval = 0;
	private int s_AbandonedConnectionTimeout = 0;
	private int s_TimeToLiveTimeout = 0;
	private int s_ConnectionWaitTimeout = 30;
	/**
	 * Data source built by init; getDs returns it, so it is null until init has finished without
	 * error.
	 */
	PoolDataSource _ods = null;
	String _name = null;
	/**
	 * Counts successful openCon calls; only the first one triggers the version log.
	 */
	int _cid =0;
	private int maxNumberfConnectionsInPool;

	public OracleUCPHelper(MessageQueueThread logFile, String dbDriverType, String dbThinURL, String dbCacheName, String dbSID, String dbUserName, String dbPassword, String dbServerName, int dbPortNumber,
			int maxNumberOfDBSessions, int connPoolTimeOut, int minNumberOfDBSessions, int dbPropertyCheckInterval, int abandonedConnectionTimeout, int timeToLiveTimeout, int  connectionWaitTimeout
		) throws SQLException {
		this.logFile = logFile;
		// A non-empty thin URL wins outright; otherwise the URL is assembled from the parts, e.g.
		// driver "thin", server "db1", port 1521, SID "ORCL" gives
		// "jdbc:oracle:thin:@db1:1521:ORCL".
		if (!"".equalsIgnoreCase(dbThinURL))
			s_url = dbThinURL;
		else {
			// Here the driver type needs at least three characters, or substring throws; a type
			// starting with "oci" uses only the SID.
			if (dbDriverType.substring(0,3).equals("oci"))
				s_url = "jdbc:oracle:oci:@" + dbSID;
			else
				s_url= "jdbc:oracle:" + dbDriverType + ":@" + dbServerName + ":" + dbPortNumber + ":" + dbSID;
		}
		s_cachename = dbCacheName;
		s_user = dbUserName;
		s_password = dbPassword;
		// The initial and minimum pool sizes both come from minNumberOfDBSessions, so the pool
		// starts at its minimum.
		s_InitialLimit = minNumberOfDBSessions;
		s_MinLimit = minNumberOfDBSessions;
		maxNumberfConnectionsInPool = maxNumberOfDBSessions;
		s_InactivityTimeout = connPoolTimeOut;
		
		
		s_PropertyCheckInterval = dbPropertyCheckInterval;
		s_AbandonedConnectionTimeout = abandonedConnectionTimeout;
		s_TimeToLiveTimeout = timeToLiveTimeout;
		s_ConnectionWaitTimeout = connectionWaitTimeout;
		
		init();
	}

	public void init() throws SQLException {
		PoolDataSource s_ods = PoolDataSourceFactory.getPoolDataSource();
		s_ods.setConnectionFactoryClassName("oracle.jdbc.pool.OracleDataSource");
		try {
			s_ods.setURL(s_url);
			s_ods.setUser(s_user);
			s_ods.setPassword(s_password);
			s_ods.setConnectionPoolName(s_cachename);
			s_ods.setMinPoolSize(s_MinLimit);
			s_ods.setMaxPoolSize(maxNumberfConnectionsInPool);
			s_ods.setInitialPoolSize(s_InitialLimit);
			s_ods.setInactiveConnectionTimeout(s_InactivityTimeout);
			s_ods.setMaxStatements(s_MaxStatementsLimit);
			
			s_ods.setPropertyCycle(s_PropertyCheckInterval);
			s_ods.setAbandonedConnectionTimeout(s_AbandonedConnectionTimeout);
			s_ods.setTimeToLiveConnectionTimeout(s_TimeToLiveTimeout);
			
			s_ods.setConnectionWaitTimeout(s_ConnectionWaitTimeout);
			
			// Pooled connections start with auto-commit off, so callers must commit or roll back
			// themselves.
			s_ods.setConnectionProperty("defaultAutoCommit", "false");
			s_ods.setConnectionPoolName(s_cachename);
			
			// get an instance of a connection pool manager.
			sConnectionPoolMgr = UniversalConnectionPoolManagerImpl.getUniversalConnectionPoolManager();
			// Verify whether the pool already exists
			try {sConnectionPoolMgr.getConnectionPool(s_cachename);}
			// If needed, create the pool.
			catch (UniversalConnectionPoolException ex) 
			{
				// Any other pool error aborts init and reaches the outer catch, which logs it and
				// rethrows it as an SQLException.
				if (ex.getErrorCode() != 45351)
					throw ex;
				//If we get here, the pool does not exist. Create it.
				sConnectionPoolMgr.createConnectionPool((UniversalConnectionPoolAdapter)s_ods);
			}
			// The name and data source are stored only after the pool exists or has been created,
			// so a failed init leaves them unset.
			setName(s_cachename);
			setDs(s_ods);
		} catch (Exception e) {
			this.logFile.add(e.getMessage());
			this.logFile.add(ABSUtil.formatStackTrace(e).toString());
			if (e instanceof SQLException)
				throw (SQLException) e;
			throw new SQLException(e);
		}
	}
	
	public void setName(String name) {
		_name = name;
	}
	
	void setDs(PoolDataSource i_ds) {
		_ods = i_ds;
	}

	
	public UniversalConnectionPool getConnectionPool() throws UniversalConnectionPoolException 
	{
		// Plain lookup by the data source's pool name with no lifecycle filter.
		return getConnectionPool(getDs().getConnectionPoolName(), false, false);
	}

	public UniversalConnectionPool getConnectionPool(String ucpName, boolean forStart , boolean forStop) throws UniversalConnectionPoolException 
	{
		// Returns null rather than throwing when no manager is set or the name is not registered,
		// so callers test for null.
		if (sConnectionPoolMgr == null)
			return null;
		
		UniversalConnectionPool ucpUsed=null;
		try 
		{
			ucpUsed=sConnectionPoolMgr.getConnectionPool(ucpName);
		}
		catch (UniversalConnectionPoolException ex)
		{
			return null;
		}
		
		UniversalConnectionPoolLifeCycleState ucpState=ucpUsed.getLifeCycleState();
		// forStart is checked first, so if both flags are set the start rule applies: the pool
		// comes back only when STOPPED or FAILED; forStop accepts only STARTING or RUNNING.
		if(forStart) 
		{
			if(ucpState!=UniversalConnectionPoolLifeCycleState.LIFE_CYCLE_STOPPED && ucpState!=UniversalConnectionPoolLifeCycleState.LIFE_CYCLE_FAILED) return null;
			else return ucpUsed;
		}
		else if(forStop)
		{
			if(ucpState!=UniversalConnectionPoolLifeCycleState.LIFE_CYCLE_STARTING && ucpState!=UniversalConnectionPoolLifeCycleState.LIFE_CYCLE_RUNNING) return null;
			else return ucpUsed;
		}
		else 	return ucpUsed;
	}

	public Connection openTestConnection() throws SQLException  {
		PoolDataSource ds = getDs();
		Connection con = null;
		try {
			con = ds.getConnection();
		} catch (SQLException ex) {
			// Set InitialPoolSize to zero and retry
			ds.setInitialPoolSize(0);
			con = ds.getConnection();
		}
		
		return con;
	}
	public Connection openCon() throws SQLException  {
		 
		Connection c=null;

		boolean availableConnection=false;
		
		// Loops until a valid connection is borrowed; each invalid one is closed through
		// closeConn, which invalidates it and recycles the pool before the next try.
		while(!availableConnection) {
			
		try 
		 {
				c=getDs().getConnection();
	
				 // A null borrow is turned into the same 45064 error the pool raises when all
				 // connections are in use, so both cases share the diagnostic logging below.
				 if(c==null) {
					 
					 throw new SQLException(new UniversalConnectionPoolException("Exception occurred while getting connection: oracle.ucp.UniversalConnectionPoolException: All connections in the Universal Connection Pool are in use",45064));
				}
	
				 if (isValidConnection(c))
				 availableConnection=true;
					 
				 else {
					 closeConn(c,false);
				} 
		 }
		catch (SQLException ex) 
		 {	if(ex.getCause() instanceof oracle.ucp.UniversalConnectionPoolException 
						&& ((UniversalConnectionPoolException) ex.getCause()).getErrorCode() ==45064 
				 ) {
				logFile.add("\n===================================");
				logFile.add("\n "+new Timestamp(System.currentTimeMillis())+" Stop waiting for connection from pool... initiated by "+ABSUtil.getPrintStackTrace(2, -1));
				logFile.add("\nNumber of available/borrowed connections in pool:  "+getNumberOfAvailableConnections()+"/"+getNumberOfUsedConnections());
				ConnectionPoolUtils.showUsedTransactions(logFile);
		
			 }
			throw ex;
		 }
		
		}
		
		 if(c==null) return null;

		 _cid++;
		 // Logs driver and pool settings once, on the first connection handed out by this helper.
		 if (_cid == 1) {
			version(c);
		}
		 	 
		 return c;
	}

	public void closeConn(Connection connection, boolean abort) throws SQLException {
		try {
			// Valid connections are optionally aborted, then closed back to the pool; invalid ones
			// take the invalidate-and-recycle path.
			if (this.isValidConnection(connection)) {
					  if (abort) {
					   	ConnectionPoolUtils.abortConnection(connection);
					  }
					  connection.close();
			}
			else {
				  this.closeInvalidConnection(connection);
			}
		} catch (Exception e) {
			// Logs and rethrows; the caller still sees the original exception.
			logFile.add("...closeConn exception: " + e.getMessage() + ABSUtil.getPrintStackTrace(2,-1));
			throw e;
		} finally {
			connection = null;
		}
	}
	
	/**
	 * Yields 0 both when the pool is missing and when the statistics call fails, so 0 does not
	 * prove the pool is idle.
	 */
	public int getNumberOfUsedConnections() {
		try {
			UniversalConnectionPoolStatistics stats = getConnectionPoolStats();
			if (stats == null)
				return 0;
			return stats.getBorrowedConnectionsCount();
		} catch (UniversalConnectionPoolException e) {
			logFile.add("\n " + e.getErrorCode() + " - " + e.getMessage()+ABSUtil.getPrintStackTrace(2, -1));
			return 0;
		}
	
	}

	/**
	 * Null when the pool cannot be found, which the count methods turn into 0.
	 */
	public UniversalConnectionPoolStatistics getConnectionPoolStats() throws UniversalConnectionPoolException {
		
			UniversalConnectionPool ucp = getConnectionPool();
			if (ucp == null)
				return null;
			return ucp.getStatistics();
		
		
}

	
	@Override
	public int getMaxNumberOfConnectionsInPool() {

		return maxNumberfConnectionsInPool;

	}

	/**
	 * Same fallback as the borrowed count: missing pool or failed lookup yields 0.
	 */
	public int getNumberOfAvailableConnections() {
		try {
			UniversalConnectionPoolStatistics stats = getConnectionPoolStats();
			if (stats == null)
				return 0;
			return stats.getAvailableConnectionsCount();
		} catch (UniversalConnectionPoolException e) {
			logFile.add("\n " + e.getErrorCode() + " - " + e.getMessage()+ABSUtil.getPrintStackTrace(2, -1));
			return 0;
		}
		
	}

	/**
	 * Writes the driver metadata, the pool settings as read back from the data source and the
	 * database product name and version to the log.
	 */
	private void version(Connection pconnection) throws SQLException {

		DatabaseMetaData dmd = pconnection.getMetaData();
		logFile.add("------------------------------------------------");

		logFile.add("Values of Oracle Connection Pool: ");
		logFile.add("Cache name:                 [" + s_cachename + "]");
		logFile.add("DriverVersion:              [" + dmd.getDriverVersion() + "]");
		logFile.add("DriverMajorVersion:         [" + dmd.getDriverMajorVersion() + "]");
		logFile.add("DriverMinorVersion:         [" + dmd.getDriverMinorVersion() + "]");
		logFile.add("DriverName:                 [" + dmd.getDriverName() + "]");
		logFile.add("URL:                        [" + dmd.getURL() + "]");
		logFile.add("UserName:                   [" + dmd.getUserName() + "]");
		logFile.add("MinLimit:                   [" + getDs().getMinPoolSize() + "]");
		logFile.add("MaxLimit:                   [" + getDs().getMaxPoolSize() + "]");
		logFile.add("InitialLimit:               [" + getDs().getInitialPoolSize() + "]");
		logFile.add("InactivityTimeout:          [" + getDs().getInactiveConnectionTimeout() + "]");
		logFile.add("MaxStatementsLimit:         [" + getDs().getMaxStatements() + "]");
		logFile.add("PropertyCheckInterval:      [" + getDs().getPropertyCycle() + "]");
		logFile.add("AbandonedConnectionTimeout: [" + getDs().getAbandonedConnectionTimeout() + "]");
		logFile.add("TimeToLiveTimeout:          [" + getDs().getTimeToLiveConnectionTimeout() + "]");
		logFile.add("ConnectionWaitTimeout:      [" + getDs().getConnectionWaitTimeout() + "]");	
		logFile.add("------------------------------------------------");
		logFile.add(dmd.getDatabaseProductName());
		logFile.add(dmd.getDatabaseProductVersion());
	}

	public PoolDataSource getDs() {
		return _ods;
	}

public void destroyConnectionPool() throws UniversalConnectionPoolException{
		
		// The lookup returns null for an unknown name or a missing manager, so destroying an
		// unregistered pool is a no-op.
		UniversalConnectionPool ucpUsed = getConnectionPool(getDs().getConnectionPoolName(),false,false);
		if(ucpUsed!=null) destroyConnectionPool(getDs().getConnectionPoolName());
		
	}
	private void destroyConnectionPool(String ucpName) throws UniversalConnectionPoolException
	{
		if (sConnectionPoolMgr == null)
			return;
		
		sConnectionPoolMgr.destroyConnectionPool(ucpName);
	}
	
	public boolean isValidConnection(Connection conn) throws SQLException {
		
		// UCP-wrapped connections answer from the pool's own validity flag; any other connection
		// runs a JDBC isValid check with a timeout in seconds equal to the connection wait
		// timeout.
		if(conn instanceof oracle.ucp.jdbc.ValidConnection) 
		{
			return ((oracle.ucp.jdbc.ValidConnection) conn).isValid();
		}else{
			boolean isValid = conn.isValid(s_ConnectionWaitTimeout);
			return isValid;
		}
	}
	

	/**
	 * Only UCP connections can be marked invalid; for any other connection this does nothing.
	 */
	public void invalidateConnection(Connection conn) throws SQLException
	{
		if(conn instanceof ValidConnection) 
		{
			((oracle.ucp.jdbc.ValidConnection) conn).setInvalid();
		}
	}
	
	private void closeInvalidConnection(Connection conn) throws SQLException
	{
		final UniversalConnectionPool ucp;
		 
		// Marking the connection invalid before close makes the pool discard it instead of lending
		// it out again.
		try  
	      {  
	         invalidateConnection(conn);
	         conn.close();  
	      }  
	      catch(SQLException e)  
	      {  
	         /* 
	         * close() may throw an exception, e.g. for an invalid connection 
	         * that is still participating in a transaction. The error is 
	         * logged, the close is retried once and the exception is rethrown; 
	         * the pool is recycled at the end of this method in any case. 
	         */ 
			 logFile.add("\n "+new Timestamp(System.currentTimeMillis())+" ... CloseInvalidConnection error "+e.getErrorCode()+" -  "+e.getMessage());
			// Second close attempt; its failure is only logged, and the first exception is the one
			// rethrown.
			try {
				conn.close();
			} catch (SQLException ex)
			{
				 logFile.add("\n ... "+ex.getErrorCode()+" -  "+ex.getMessage());
			}
			  throw e;
	      }  
	      finally  
	      {  
	         // Runs after both success and failure; an exception from the lookup or the recycle
	         // here replaces any exception already being thrown from the catch block.
	         try  
	         {  
	            ucp = getConnectionPool();  
	         }  
	         catch(UniversalConnectionPoolException e)  
	         {  
	            throw new SQLException(e);  
	         }  
	         try  
	         {  
	            // Asks the pool to recycle its connections after an invalid one has been seen.
	            ucp.recycle();  
	         }  
	         catch(UniversalConnectionPoolException e)  
	         {  
	            throw new SQLException(e);  
	         }  
	      }  
	}
}
