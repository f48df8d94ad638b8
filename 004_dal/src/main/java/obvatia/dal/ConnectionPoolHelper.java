/*
 * Reads Oracle pool sizing and timeout settings from the checked properties, falling back to fixed
 * defaults, and passes them with the connection details to a concrete helper's constructor,
 * returning it as IAbsConnectionHelper. That constructor builds the pool, so any SQLException it
 * raises reaches the caller and no helper is returned.
 */
package obvatia.dal;

import obvatia.util.MessageQueueThread;
import obvatia.util.PropertiesChecked;

import java.sql.SQLException;

public class ConnectionPoolHelper {

	
	/**
	 * Connection factory method.
	 * 
	 * Creates an Oracle connection pool helper configured from the given properties.
	 * 
	 * @throws SQLException 
	 */
	public static IAbsConnectionHelper createConnectionPoolHelper(MessageQueueThread logFile,PropertiesChecked prop,
			String dbDriverType,String dbThinUrl,String dbCacheName,String dbSID, String dbUserName,String dbPassword,
			String dbServerName,int dbPortNumber) throws SQLException {
	
		IAbsConnectionHelper helper = null;

		// Oracle specific settings
		int connPoolTimeOut = Integer.parseInt(prop.getProperty("DBConnPoolTimeOut", "600"));
		// Each value goes through Integer.parseInt, so a property that is set but not numeric
		// throws NumberFormatException, while an unset one takes its default; for example, no
		// DBMinNumberofSessions gives 5 sessions.
		int minNumberOfDBSessions = Integer.parseInt(prop.getProperty("DBMinNumberofSessions","5"));
		int maxNumberOfDBSessions = Integer.parseInt(prop.getProperty("DBMaxNumberofSessions","15")); 
		int dbPropertyCheckInterval = Integer.parseInt(prop.getProperty("DBPropertyCheckInterval", "900"));
		int abandonedConnectionTimeout = Integer.parseInt(prop.getProperty("DBAbandonedConnectionTimeout", "0"));
		int timeToLiveTimeout = Integer.parseInt(prop.getProperty("DBTimeToLiveTimeout", "0"));
		int connectionWaitTimeout = Integer.parseInt(prop.getProperty("DBConnectionWaitTimeout", "30"));
		// With this flag set to true the first branch runs, and only that constructor receives
		// dbThinUrl.
		boolean useUCP = true;

			
		if(useUCP) {
			helper = new OracleUCPHelper(logFile,dbDriverType, dbThinUrl, dbCacheName, dbSID, dbUserName,
					 		dbPassword, dbServerName, dbPortNumber, maxNumberOfDBSessions, connPoolTimeOut, minNumberOfDBSessions,
					 		dbPropertyCheckInterval, abandonedConnectionTimeout, timeToLiveTimeout, connectionWaitTimeout);
		} else {
			helper = new OracleImplicitCacheHelper(logFile,dbDriverType, dbCacheName, dbSID, dbUserName,
			 		dbPassword, dbServerName, dbPortNumber, maxNumberOfDBSessions, connPoolTimeOut, minNumberOfDBSessions,
			 		dbPropertyCheckInterval, abandonedConnectionTimeout, timeToLiveTimeout, connectionWaitTimeout);
		}
		
		return helper;
	}
}
