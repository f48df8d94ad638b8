package obvatia.reportserver;

import obvatia.bl.session.DatabaseSettingsLoggingInfo;
import obvatia.bl.session.IDatabaseLoggingInfo;
import obvatia.util.ExceptionHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * The report server's database logging: the switches read from DATABASESETTINGS, and the labels
 * that it puts on the database session of a report (who asked for it, from which workstation or
 * application server, which report, and part of the caller's stack trace), as the application
 * server does for its own sessions.
 */
public class DatabaseLoggingInfoForReportServer implements IDatabaseLoggingInfo {

	private static final int MAX_LEN_CLIENT_IDENTIFIER = 64;
	private static final int MAX_LEN_MODULE = 48;
	private static final int MAX_LEN_ACTION = 32;
	private static final int MAX_LEN_CLIENT_INFO = 64;

	private static final DatabaseLoggingInfoForReportServer instance = new DatabaseLoggingInfoForReportServer();

	private volatile DatabaseSettingsLoggingInfo databaseSettingsLoggingInfo = new DatabaseSettingsLoggingInfo();

	public static IDatabaseLoggingInfo getInstance() {
		return instance;
	}

	public DatabaseSettingsLoggingInfo getDatabaseSettingsLoggingInfo() {
		return databaseSettingsLoggingInfo;
	}

	public void setDatabaseSettingsLoggingInfo(DatabaseSettingsLoggingInfo databaseSettingsLoggingInfo) {
		this.databaseSettingsLoggingInfo = databaseSettingsLoggingInfo;
	}

	/**
	 * Labels the session of a report's connection: a client request names its user, workstation
	 * and business unit, a request of the application server names that server's host and port;
	 * the module names this report server and the action the report.
	 */
	public void updateConnectionInfoForReportServer(Connection conn, String rptFileName, boolean isClientInfo,
			String systemUserName, String workstationCode, String businessUnitCode, String appSrvHostName,
			String appSrvPortNr, String clientStackTrace, String host, String port) {
		String clientIdentifier = isClientInfo
				? "USER: " + systemUserName + " STATION: " + workstationCode + " BU: " + businessUnitCode
				: "SERVER: " + appSrvHostName + ":" + appSrvPortNr;
		String moduleName = "ABSSoluteRep@" + host + ":" + port;
		String sql = " BEGIN "
				+ "      DBMS_SESSION.SET_IDENTIFIER(?); "
				+ "      DBMS_APPLICATION_INFO.SET_MODULE(?, ?); "
				+ "      DBMS_APPLICATION_INFO.SET_CLIENT_INFO(?);  END; ";
		try (PreparedStatement ps = conn.prepareCall(sql)) {
			ps.setString(1, cut(clientIdentifier, MAX_LEN_CLIENT_IDENTIFIER));
			ps.setString(2, cut(moduleName, MAX_LEN_MODULE));
			ps.setString(3, cut(rptFileName, MAX_LEN_ACTION));
			ps.setString(4, cut(clientStackTrace, MAX_LEN_CLIENT_INFO));
			ps.execute();
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Error Updating DB Connection Info!");
		}
	}

	private static String cut(String s, int max) {
		return s != null && s.length() > max ? s.substring(0, max) : s;
	}
}
