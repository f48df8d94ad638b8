package obvatia.bl.session;

/**
 * Holds the database logging switches that a server uses when it labels its database sessions.
 */
public interface IDatabaseLoggingInfo {

	DatabaseSettingsLoggingInfo getDatabaseSettingsLoggingInfo();

	void setDatabaseSettingsLoggingInfo(DatabaseSettingsLoggingInfo databaseSettingsLoggingInfo);
}
