/*
 * Wraps an Oracle implicit connection cache behind IAbsConnectionHelper. The constructor turns the
 * numeric settings into string cache properties and builds a URL, and init then creates a caching
 * OracleDataSource and registers the cache under its name with the cache manager singleton.
 * openCon takes connections from that data source, polling every 5 seconds until one comes back,
 * logs driver and cache details for the first connection, and registers a callback on each. Usage
 * counts and teardown go back to the manager by the same cache name.
 */
package obvatia.dal;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.MessageQueueThread;
import obvatia.util.PropertiesChecked;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.pool.OracleConnectionCacheManager;
import oracle.jdbc.pool.OracleDataSource;

public class OracleImplicitCacheHelper implements IAbsConnectionHelper {

	private MessageQueueThread logFile = null;
	private OracleConnectionCacheManager sConnectionCacheMananger = null;

	/**
	 * The constructor overwrites every one of these starting values before init reads them, apart
	 * from the constant statement limit.
	 */
	private String s_cachename = "OracleImplicitCacheHelper";
	private String s_url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=haracfr1.fr.oracle.com)(PORT=1521))(ADDRESS=(PROTOCOL=TCP)(HOST=haracfr2.fr.oracle.com)(PORT=1521))(LOAD_BALANCE=yes)(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=oclstrm.fr.oracle.com)))";
	private String s_user = "scott";
	private String s_password = "tiger";

	private String s_InitialLimit = "5";
	private String s_MinLimit = "5";
	private String s_MaxLimit = "15";
	private String s_InactivityTimeout = "600";
	private final static String s_MaxStatementsLimit = "0";
	private String s_PropertyCheckInterval = "0";
	private String s_AbandonedConnectionTimeout = "0";
	private String s_TimeToLiveTimeout = "0";
	private String s_ConnectionWaitTimeout = "30";

	/**
	 * Counts consecutive empty polls in openCon and wraps at 10, which limits how often the
	 * waiting message is logged.
	 */
	long counter = 0;

	OracleDataSource _ods = null;
	String _name = null;
	/**
	 * Counts the connections handed out by openCon, and only the first one triggers the version
	 * log.
	 */
	int _cid = 0;
	/**
	 * Keeps the configured maximum as an int so getMaxNumberOfConnectionsInPool need not parse
	 * s_MaxLimit.
	 */
	private int maxNumberfConnectionsInPool;

	public OracleImplicitCacheHelper(MessageQueueThread logFile,String dbDriverType,String dbCacheName,String dbSID, String dbUserName,String dbPassword,
			String dbServerName,int dbPortNumber,int  maxNumberOfDBSessions, int connPoolTimeOut, int minNumberOfDBSessions,
			int dbPropertyCheckInterval, int abandonedConnectionTimeout, int timeToLiveTimeout, int connectionWaitTimeout) throws SQLException {
		super();		

		this.logFile = logFile;
		// Builds a host:port:SID style URL; for example, driver type thin, server host, port 1521
		// and SID ORCL give jdbc:oracle:thin:@host:1521:ORCL.
		this.s_url = "jdbc:oracle:" + dbDriverType + ":" + "@" + dbServerName + ":" + dbPortNumber + ":" + dbSID;
		this.s_cachename = dbCacheName;
		this.s_user = dbUserName;
		this.s_password = dbPassword;
		// Initial and minimum limits both come from minNumberOfDBSessions, so the cache starts at
		// its minimum size.
		s_InitialLimit =  "" + minNumberOfDBSessions;
		s_MinLimit =  "" + minNumberOfDBSessions;
		setS_MaxLimit(maxNumberOfDBSessions + "");
		maxNumberfConnectionsInPool = maxNumberOfDBSessions;
		s_InactivityTimeout = "" + connPoolTimeOut;
		s_PropertyCheckInterval = "" + dbPropertyCheckInterval;
		s_AbandonedConnectionTimeout =  "" + abandonedConnectionTimeout;
		s_TimeToLiveTimeout = "" + timeToLiveTimeout;
		s_ConnectionWaitTimeout = "" + connectionWaitTimeout;

		// Must run last, because init reads every field set above to build the cache properties.
		init();
	}

	private void init() throws SQLException {

		Properties prop = new Properties();

		// Attributes for Pooling
		prop.setProperty("MinLimit",s_MinLimit);
		// Properties take string values, which is why the limits and timeouts are kept as strings.
		prop.setProperty("MaxLimit",getS_MaxLimit());
		prop.setProperty("InitialLimit",s_InitialLimit);
		prop.setProperty("InactivityTimeout",s_InactivityTimeout);
		prop.setProperty("MaxStatementsLimit", s_MaxStatementsLimit);
		prop.setProperty("PropertyCheckInterval", s_PropertyCheckInterval);
		prop.setProperty("AbandonedConnectionTimeout", s_AbandonedConnectionTimeout);
		prop.setProperty("TimeToLiveTimeout", s_TimeToLiveTimeout);
		prop.setProperty("ConnectionWaitTimeout", s_ConnectionWaitTimeout);

		init(s_cachename, s_url, s_user, s_password, prop);
	}

	public void init(String i_cachename, String i_url, String i_user, String i_password, Properties i_cache_props)
			throws SQLException {
		// The count and removal methods look up s_cachename, so they track this cache only when
		// i_cachename equals it, as it does when the private init calls this method.
		OracleDataSource s_ods = new OracleDataSource();

		s_ods.setURL(i_url);
		s_ods.setUser(i_user);
		s_ods.setPassword(i_password);

		s_ods.setConnectionCachingEnabled(true);
		s_ods.setConnectionCacheName(i_cachename);
		s_ods.setConnectionCacheProperties(i_cache_props);

		sConnectionCacheMananger = OracleConnectionCacheManager.getConnectionCacheManagerInstance();
		sConnectionCacheMananger.createCache ( i_cachename, s_ods, i_cache_props);
		
		// Name and data source are stored only after createCache returns, so getDs stays null if
		// creating the cache throws.
		setName(i_cachename);
		setDs(s_ods);
	}

	public void setName(String name) {
		_name = name;
	}

	void setDs(OracleDataSource i_ds) {
		_ods = i_ds;
	}

	@Override
	public Connection openCon() throws SQLException {
		Connection c = null;

		boolean availableConnection = false;
		while (!availableConnection){

			// Each pass asks the caching data source for a connection, and a null result sends the
			// loop into a wait.
			c = getDs().getConnection();
			if(c == null){
				// An interrupt during the sleep is swallowed, so the loop keeps polling until a
				// connection arrives.
				try {
					// Logs the calling stack and the transactions in use when counter is 0;
					// counter runs through 0 to 9 and resets, so with 5 second sleeps the message
					// repeats about every 50 seconds.
					if (counter==0){

						// Retrieve information which has initiated the building of a connection
						logFile.add("Waiting for connection from pool... initiated by " +  
								ABSUtil.getPrintStackTrace(2, -1));

						ConnectionPoolUtils.showUsedTransactions(logFile);
					}

					counter ++;
					if(counter == 10) {
						counter = 0;
					}
					// wait and retry
					Thread.sleep(5000);
				} catch (java.lang.InterruptedException e) {}
			} else {
				availableConnection = true;
				// Reset so the next wait logs on its first empty poll.
				counter = 0;
			}
		}

		if(c == null) {
			return null;
		}

		_cid ++;
		if(_cid == 1){
			version(c);
		}	
		// The connection's hash code, as a string, is the user object given to the cache callback,
		// along with a CallbackHandler that writes to the same log.
		String ss = String.valueOf(c.hashCode());
		((OracleConnection) c).registerConnectionCacheCallback( new CallbackHandler (logFile), ss,  4);  

		return (c);
	}

	@Override
	public void closeConn(Connection connection, boolean abort) throws SQLException {

		// Abort connection if requested
		if (abort) {
			// Aborts only when the driver's major version is 12 or higher, and close then runs
			// either way.
			obvatia.dal.ConnectionPoolUtils.abortConnection(connection);
		}

		connection.close();
	}

	@Override
	public int getNumberOfUsedConnections(){

		int no = 0;

		try {
			// Any SQLException from the lookup is reported as 0, so 0 means either no active
			// connections or a failed lookup.
			no = sConnectionCacheMananger.getNumberOfActiveConnections(s_cachename);
		} catch (SQLException e) {
			no = 0;
		}

		return no;
	}

	@Override
	public int getNumberOfAvailableConnections(){

		int no = 0;

		try {
			// Same rule as the used count: a failed lookup reads as 0 available.
			no = sConnectionCacheMananger.getNumberOfAvailableConnections(s_cachename);
		} catch (SQLException e) {
			no = 0;
		}
		return no;
	}

	@Override
	public int getMaxNumberOfConnectionsInPool() {
		// Returns the configured maximum, not a live figure from the cache.
		return maxNumberfConnectionsInPool;
	}

	/**
	 * Logs driver and database details from the connection metadata, and reads the cache
	 * properties back from the data source so the log shows what the cache was actually given.
	 */
	private void version(Connection pconnection) throws SQLException
	{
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
		logFile.add("MinLimit:                   [" + getDs().getConnectionCacheProperties().getProperty("MinLimit") + "]");
		logFile.add("MaxLimit:                   [" + getDs().getConnectionCacheProperties().getProperty("MaxLimit") + "]");
		logFile.add("InitialLimit:               [" + getDs().getConnectionCacheProperties().getProperty("InitialLimit") + "]");
		logFile.add("InactivityTimeout:          [" + getDs().getConnectionCacheProperties().getProperty("InactivityTimeout") + "]");
		logFile.add("MaxStatementsLimit:         [" + getDs().getConnectionCacheProperties().getProperty("MaxStatementsLimit") + "]");
		logFile.add("PropertyCheckInterval:      [" + getDs().getConnectionCacheProperties().getProperty("PropertyCheckInterval") + "]");
		logFile.add("AbandonedConnectionTimeout: [" + getDs().getConnectionCacheProperties().getProperty("AbandonedConnectionTimeout") + "]");
		logFile.add("TimeToLiveTimeout:          [" + getDs().getConnectionCacheProperties().getProperty("TimeToLiveTimeout") + "]");
		logFile.add("ConnectionWaitTimeout:      [" + getDs().getConnectionCacheProperties().getProperty("ConnectionWaitTimeout") + "]");
		logFile.add("------------------------------------------------");
		logFile.add(dmd.getDatabaseProductName());
		logFile.add(dmd.getDatabaseProductVersion());		
	}

	public OracleDataSource getDs() {
		return _ods;
	}

	public static void test() throws SQLException, ServerArchipelException {
	}

	public String getS_MaxLimit() {
		return s_MaxLimit;
	}

	public void setS_MaxLimit(String s_MaxLimit) {
		this.s_MaxLimit = s_MaxLimit;
	}

	/**
	 * Background thread that wakes every 600000 ms (10 minutes) to call showStatus; an interrupt
	 * or an SQLException ends the loop and so the thread.
	 */
	public static class ShowCacheManagerStatus extends Thread {

		@Override
		public void run()
		{
			try {
				while (true) {
					Thread.sleep(600000);
					showStatus();					
				}
			} catch (InterruptedException e) {				
			} catch (SQLException e) {
			}
		}

		private void showStatus() throws SQLException {
		}
	}

	/**
	 * Connection factory method.
	 * 
	 * Creates an Oracle implicit cache helper configured from the given properties.
	 * 
	 * @throws SQLException 
	 */
	public static OracleImplicitCacheHelper createHelper(MessageQueueThread logFile,PropertiesChecked prop,
			String dbDriverType,String dbCacheName,String dbSID, String dbUserName,String dbPassword,
			String dbServerName,int dbPortNumber) throws SQLException {

		// Same property names, defaults and parsing as ConnectionPoolHelper, but always builds
		// this implicit cache helper and returns the concrete type.
		OracleImplicitCacheHelper helper = null;

		// Oracle specific settings
		int connPoolTimeOut = Integer.parseInt(prop.getProperty("DBConnPoolTimeOut", "600"));
		int minNumberOfDBSessions = Integer.parseInt(prop.getProperty("DBMinNumberofSessions","5"));
		int maxNumberOfDBSessions = Integer.parseInt(prop.getProperty("DBMaxNumberofSessions","15")); 
		int dbPropertyCheckInterval = Integer.parseInt(prop.getProperty("DBPropertyCheckInterval", "900"));
		int abandonedConnectionTimeout = Integer.parseInt(prop.getProperty("DBAbandonedConnectionTimeout", "0"));
		int timeToLiveTimeout = Integer.parseInt(prop.getProperty("DBTimeToLiveTimeout", "0"));
		int connectionWaitTimeout = Integer.parseInt(prop.getProperty("DBConnectionWaitTimeout", "30"));

		helper = new OracleImplicitCacheHelper(logFile,dbDriverType, dbCacheName, dbSID, dbUserName,
				dbPassword, dbServerName, dbPortNumber, maxNumberOfDBSessions, connPoolTimeOut, minNumberOfDBSessions,
				dbPropertyCheckInterval, abandonedConnectionTimeout, timeToLiveTimeout, connectionWaitTimeout);

		return helper;
	}

	public void closeAllConnections() throws Exception {

		// Closes the data source first, then removes the named cache only if the manager still has
		// it, so repeated calls skip the removal once the cache is gone.
		if (_ods != null) {
			_ods.close();
		}

		if ((sConnectionCacheMananger != null)
				&& (sConnectionCacheMananger.existsCache(s_cachename))) {
			sConnectionCacheMananger.removeCache(s_cachename, 0);	
		}
	}

	@Override
	public Connection openTestConnection() throws SQLException {
		// A test connection is an ordinary pooled one and waits in the same polling loop.
		return openCon();
	}

	@Override
	public void destroyConnectionPool() throws Exception {
		closeAllConnections();
	}
	
	@Override
	public boolean isValidConnection(Connection conn) throws SQLException {
		// Connections are always treated as valid.
		return true;
	}
	
	@Override
	public void invalidateConnection(Connection conn) throws SQLException {
		// No-op for the implicit connection cache.
	}
}
