/*
 * Tags a pooled Oracle database connection with who is using it, so the database session shows the
 * caller. The entry points for a server caller and for a user session gather the user,
 * workstation, business unit, caller class and method, and the application server host and port.
 * They pass these to the eight-argument updateConnectionInfo, which builds the identifier, module,
 * action and client-info strings. It then hands them to the six-argument overload, which runs one
 * PL/SQL block. cleanConnectionInfo clears the identifier, action and client info, and errors from
 * the database calls are caught and logged rather than thrown.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.session.AppServer;
import obvatia.bl.session.DatabaseSettingsLoggingInfo;
import obvatia.bl.session.Session;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ExceptionHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.springframework.stereotype.Repository;

@Repository
public class DatabaseLogging {


	/**
	 * Holds the flags these methods read, and which callers check before tagging a connection; the
	 * setter replaces the whole object.
	 */
	private DatabaseSettingsLoggingInfo databaseSettingsLoggingInfo = new DatabaseSettingsLoggingInfo();

	/**
	 * When false, a failed AppServer lookup in updateConnectionInfoForServer is swallowed without
	 * logging; the session variant logs that failure either way.
	 */
	private boolean logAppServerNotCreated;
	
	public DatabaseSettingsLoggingInfo getDatabaseSettingsLoggingInfo() {
		return databaseSettingsLoggingInfo;
	}

	public void setDatabaseSettingsLoggingInfo(DatabaseSettingsLoggingInfo databaseSettingsLoggingInfo) {
		this.databaseSettingsLoggingInfo = databaseSettingsLoggingInfo;
	}

	/**
	 * Yields only "Class.method", for example "OrderService.save", not a real stack trace.
	 */
	private String getFormattedStackTracePart(String callerClass, String callerMethodName) {
		return callerClass + "." + callerMethodName;
	}

	public void updateConnectionInfoForServer(Connection conn, String callerClass, String callerMethodName) {

		String partOfStackTrace = null;
		if(databaseSettingsLoggingInfo.isLogStackTraceAppServer()) {
			partOfStackTrace = getFormattedStackTracePart(callerClass, callerMethodName);
		}
		
		String appServerHostName = null;
		String appServerPortNumber = null;
		
		// If the AppServer lookup fails, host and port stay null and the module name becomes
		// "ABSSoluteApp@null:null".
		try {
			appServerHostName = AppServer.getInstance().getHostName();
			appServerPortNumber = ""+AppServer.getInstance().getPortNumber();
		}
		catch(Exception ex) {
			if(logAppServerNotCreated ) {
				ExceptionHandlerServer.handleWithLogOnly(ex,"");
			}
		}
		// Passing -1 as the user ID makes updateConnectionInfo label both the identifier and the
		// action "SERVER".
		updateConnectionInfo(conn, -1L, null, null, null, partOfStackTrace, appServerHostName, appServerPortNumber);
	}
	
	

	public void updateConnectionInfoForSession(Connection conn, Session session, String callerClass, String callerMethodName) {

		// Each default stays in place for any part of the session that is null, so a session
		// without a profile keeps -1 and is labelled as the server.
		long systemUserID = -1;
		String systemUserName = null;
		String workstationCode = null;
		String businessUnitCode = null;
		
		if (session != null) {
			if (session.getSysUserProfile() != null) {
				systemUserID = session.getSysUserProfile().getID();
				systemUserName = session.getSysUserProfile().getName();
			}
			workstationCode = session.getWorkstationCode();
			if (session.getCurrentBusinessUnit() != null) {
				businessUnitCode = session.getCurrentBusinessUnit().getCode();
			}
		}

		String partOfStackTrace = null;
		if(databaseSettingsLoggingInfo.isLogStackTraceAppServer()) {
			partOfStackTrace = getFormattedStackTracePart(callerClass, callerMethodName);
		}
		
		String appServerHostName = null;
		String appServerPortNumber = null;
		
		try {
			appServerHostName = AppServer.getInstance().getHostName();
			appServerPortNumber = ""+AppServer.getInstance().getPortNumber();
		}
		catch(Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex,"");
		}
		
		updateConnectionInfo(conn, systemUserID, systemUserName, workstationCode, businessUnitCode, partOfStackTrace, appServerHostName, appServerPortNumber);
	}
	
	
	public void updateConnectionInfo(Connection conn, long systemUserID, String systemUserName, String workstationCode,
			String businessUnitCode, String partOfStackTrace, String appServerHostName, String appServerPortNumber) {

		// Only a positive user ID counts as a user, so zero or negative IDs keep "SERVER". For
		// example, ID 7, name "admin", station "W1" and business unit "B2" give "USER: admin
		// STATION: W1 BU: B2".
		String clientIdentifier = "SERVER";
		
		if(systemUserID > 0) {
			clientIdentifier = "USER: "+ systemUserName + " STATION: " + workstationCode + " BU: " + businessUnitCode;
		}
		
		String clientInfo = partOfStackTrace;
		
		String actionName = "SERVER";
		if(systemUserID > 0) {
			actionName = systemUserName;
		}
		
		// Built even when host or port are null, in which case the text "null" appears in the
		// name.
		String moduleName = "ABSSoluteApp@" + appServerHostName + ":" + appServerPortNumber;
		
		updateConnectionInfo(conn, clientIdentifier, moduleName, actionName, clientInfo);
	}

	public void cleanConnectionInfo(Connection conn) {

		// The module is not reset here, so the last module name stays on the connection.
		String sql = " BEGIN " + 
				"      DBMS_SESSION.SET_IDENTIFIER(null); " + 
				"      DBMS_APPLICATION_INFO.SET_ACTION(null); " + 
				"      DBMS_APPLICATION_INFO.SET_CLIENT_INFO(null);  END; ";

		try (PreparedStatement ps = conn.prepareCall(sql);) {
			ps.execute();
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error Cleanning DB Connection Info!");
		}
	}
	
	public void updateConnectionInfo(Connection conn, String clientIdentifier,  String moduleName, String actionName, 
			String clientInfo) {
		updateConnectionInfo(conn, false,clientIdentifier,moduleName,actionName,clientInfo);
	}

	public void updateConnectionInfo(Connection conn, boolean isReportServer, String clientIdentifier,  String moduleName, String actionName, 
			String clientInfo) {
		
		// Longer values are cut to these lengths before binding, so a 70-character identifier
		// keeps only its first 64 characters; null values are bound as null.
		int MAX_LEN_CLIENT_IDENTIFIER = 64;
		int MAX_LEN_MODULE = 48;
		int MAX_LEN_ACTION = 32;
		int MAX_LEN_CLIENT_INFO = 64;
		
		// The bind order must follow the placeholders: identifier, module, action, then client
		// info.
		int idx = 1;
		
		String sql = " BEGIN " + 
			"      DBMS_SESSION.SET_IDENTIFIER(?); " + 
			"      DBMS_APPLICATION_INFO.SET_MODULE(?, ?); " + 
			"      DBMS_APPLICATION_INFO.SET_CLIENT_INFO(?);  END; ";

		try (PreparedStatement ps = conn.prepareCall(sql);) {
			
			ps.setString(idx++, (clientIdentifier != null && clientIdentifier.length() > MAX_LEN_CLIENT_IDENTIFIER ? clientIdentifier.substring(0, MAX_LEN_CLIENT_IDENTIFIER) : clientIdentifier));
			ps.setString(idx++, (moduleName != null && moduleName.length() > MAX_LEN_MODULE ? moduleName.substring(0, MAX_LEN_MODULE) : moduleName));
			ps.setString(idx++, (actionName != null && actionName.length() > MAX_LEN_ACTION ? actionName.substring(0, MAX_LEN_ACTION) : actionName));
			ps.setString(idx++, (clientInfo != null && clientInfo.length() > MAX_LEN_CLIENT_INFO ? clientInfo.substring(0, MAX_LEN_CLIENT_INFO) : clientInfo));
			
			ps.execute();
		} catch (Exception ex) {
			// This flag only chooses which handler logs the failure; the report server path uses
			// the general handler.
			if(isReportServer) {
				ExceptionHandler.handleWithLogOnly(ex, "Error Updating DB Connection Info!");
			}
			else {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error Updating DB Connection Info!");
			}
		}
	}
	
	/**
	 * Changes only the client info, leaving the identifier, module and action as they were.
	 */
	public void updateClientInfo(Connection conn, String clientInfo) {
		
		int idx = 1;
		
		String sql = " BEGIN " + 
			"      DBMS_APPLICATION_INFO.SET_CLIENT_INFO(?);  END; ";

		try (PreparedStatement ps = conn.prepareCall(sql);) {
			
			ps.setString(idx++, clientInfo);
			
			ps.execute();
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error Updating DB Connection Info!");
		}
	}

	public boolean isLogAppServerNotCreated() {
		return logAppServerNotCreated;
	}

	public void setLogAppServerNotCreated(boolean logAppServerNotCreated) {
		this.logAppServerNotCreated = logAppServerNotCreated;
	}

}
