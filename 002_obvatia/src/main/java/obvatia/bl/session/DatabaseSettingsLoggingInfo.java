package obvatia.bl.session;

import java.io.Serializable;

/**
 * The database logging switches of table DATABASESETTINGS: whether the application server and
 * the report server label their database sessions (LOGDBSESSIONAPPSERV, LOGDBSESSIONREPSERV) and
 * whether they add a part of the caller's stack trace (LOGSTACKTRACEAPPSERV, LOGSTACKTRACEREPSERV).
 * All are off until read from the database.
 */
public class DatabaseSettingsLoggingInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean logDBSessionAppServer;
	private boolean logDBSessionRepServer;
	private boolean logStackTraceAppServer;
	private boolean logStackTraceRepServer;

	public DatabaseSettingsLoggingInfo() {
	}

	public DatabaseSettingsLoggingInfo(boolean logDBSessionAppServer, boolean logDBSessionRepServer,
			boolean logStackTraceAppServer, boolean logStackTraceRepServer) {
		this.logDBSessionAppServer = logDBSessionAppServer;
		this.logDBSessionRepServer = logDBSessionRepServer;
		this.logStackTraceAppServer = logStackTraceAppServer;
		this.logStackTraceRepServer = logStackTraceRepServer;
	}

	public boolean isLogDBSessionAppServer() {
		return logDBSessionAppServer;
	}

	public void setLogDBSessionAppServer(boolean logDBSessionAppServer) {
		this.logDBSessionAppServer = logDBSessionAppServer;
	}

	public boolean isLogDBSessionRepServer() {
		return logDBSessionRepServer;
	}

	public void setLogDBSessionRepServer(boolean logDBSessionRepServer) {
		this.logDBSessionRepServer = logDBSessionRepServer;
	}

	public boolean isLogStackTraceAppServer() {
		return logStackTraceAppServer;
	}

	public void setLogStackTraceAppServer(boolean logStackTraceAppServer) {
		this.logStackTraceAppServer = logStackTraceAppServer;
	}

	public boolean isLogStackTraceRepServer() {
		return logStackTraceRepServer;
	}

	public void setLogStackTraceRepServer(boolean logStackTraceRepServer) {
		this.logStackTraceRepServer = logStackTraceRepServer;
	}
}
