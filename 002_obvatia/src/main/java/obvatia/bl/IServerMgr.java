/*
 * Declares, without logic of its own, everything a server window or administration tool can ask of
 * the server manager. The methods fall into groups: the server's life cycle and state, its users
 * and processes, logging and error handling, the server's own database with its versions and
 * scripts, the licence data, and administration of databases named by SID on each call.
 */
package obvatia.bl;

import obvatia.bl.applicationaccess.DTODBDatabaseConsistencyCheck;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.DatabaseSettingsLoggingInfo;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The manager of an application server as its window and its administration tools see it: start
 * and stop, state, connected users, licence data, database settings and the database
 * administration functions. The server window reaches it locally (ServerMgr) or through the
 * server's remote bridge.
 */
public interface IServerMgr {

	/** 0 started, 2 stopped (see IServerUI.showState) */
	int getServerState();

	/**
	 * Starting may fail with ServerArchipelException, while stopServer declares none;
	 * getServerState reports the outcome.
	 */
	void startServer() throws ServerArchipelException;

	void stopServer();

	/** shows the connected users and the connection counts again */
	void refresh();

	void disconnect(long sessionID);

	boolean hasConnectedUsers();

	boolean hasInProgressProcesses();

	boolean isKeyCheck();

	boolean isDebugWorkingMode();

	boolean isEnterpriseModuleEnabled();

	Date getDateOfServer();

	void enableLogging(boolean enable);

	String getOpenTransactions();

	void startConnectingThread();

	void stopConnectingThread();

	/**
	 * handle may pass the exception on as ServerArchipelException, while handleWithLogOnly
	 * declares none and takes a message to log with it.
	 */
	void handle(Exception exception) throws ServerArchipelException;

	void handleWithLogOnly(Exception exception, String message);

	void addToLog(String message);

	// database of the server

	String getDBSid();

	/**
	 * These getters describe the server's own database connection; the administration methods
	 * further down name a database by SID on each call instead.
	 */
	String getDBUser();

	String getDBConnectionURL();

	String getDatabaseHomeDir();

	String getDBUpdateType();

	VersionDto getDBVersion();

	VersionDto getServerVer();

	/**
	 * Unlike the two version getters above it, this call declares ServerArchipelException.
	 */
	void retrieveVersions() throws ServerArchipelException;

	TreeMap<String, String> getLastScriptList() throws ServerArchipelException;

	String getlastScriptOfCurrentVersion() throws ServerArchipelException;

	int afterScriptExecutionAction(File script) throws ServerArchipelException;

	void compileObjects() throws ServerArchipelException;

	boolean doDBConsistencyCheck(CallbackObject callbackObject, long id) throws ServerArchipelException;

	ArrayList<DTODBDatabaseConsistencyCheck> getDBConsistencyCheck() throws ServerArchipelException;

	DatabaseSettingsLoggingInfo retrieveDatabaseLoggingSettings();

	void updateDatabaseLoggingSettings(DatabaseSettingsLoggingInfo settings);

	// licence

	ArrayList<Plant> getAllPlantCodeFromLicenseFile();

	/** the customer (database) code and the language code of the licence; empty without one */
	ArrayList<String> getCustomerCodeAndLanguageCodeFromLicenseFile();

	// database administration

	String[] getDatabaseNames() throws ServerArchipelException;

	/**
	 * connectAsSysDba selects a connection with SYSDBA privileges instead of a plain login.
	 */
	boolean connectToDatabase(String dbSID, String dbaUserName, String dbaUserPassword, boolean connectAsSysDba) throws ServerArchipelException;

	/**
	 * A raw Vector: the element type is not declared, so callers cast what they read from it.
	 */
	Vector getDatabaseUsers(String dbSID, boolean connectAsSysDba, String dbaUserName) throws ServerArchipelException;

	/** @throws SQLException when the database refuses, e.g. error 1920 for a user that exists already */
	Vector createUserInDatabase(String dbSID, String userName, String userPassword, boolean applicationUser) throws ServerArchipelException, SQLException;

	Vector createSortingUserInDatabase(String dbSID, String ownerName, String userName, String userPassword) throws ServerArchipelException;

	Vector dropUserFromDatabase(String dbSID, String userName, boolean cascade) throws ServerArchipelException;

	/**
	 * Adds a refreshUsers flag to the three-argument form above.
	 */
	Vector dropUserFromDatabase(String dbSID, String userName, boolean cascade, boolean refreshUsers) throws ServerArchipelException;

	String getDataTS(String dbSID, String tablespaceType) throws ServerArchipelException;

	/**
	 * The two tablespace names have setters here, so the manager keeps them as state between
	 * calls.
	 */
	String getTablespaceName();

	void setTablespaceName(String tablespaceName);

	String getDataTblspaceName();

	void setDataTblspaceName(String tablespaceName);

	/**
	 * Like the other administration calls, these name the database by SID and the schema by user
	 * name.
	 */
	void rebuildIndexes(String dbSID, String userName) throws ServerArchipelException;

	void analyseSchema(String dbSID, String userName) throws ServerArchipelException;

	String getUserDatabaseVersion(String dbSID, String userName) throws ServerArchipelException;

	String getUserCustomerCode(String dbSID, String userName) throws ServerArchipelException;

	void actionsAfterImport(String dbSID, String userName) throws ServerArchipelException;

	ArrayList getAllTableNames(String dbSID, String userName) throws ServerArchipelException;

	ArrayList getAllI_TableNames(String dbSID, String userName) throws ServerArchipelException;

	/**
	 * Backup locations are addressed by directoryName within the database given by SID.
	 */
	String retrieveBackupLocation(String dbSID, String directoryName) throws ServerArchipelException;

	void updateBackupLocation(String dbSID, String directoryName, String path) throws ServerArchipelException;

	boolean retreiveBeckupDirectoryAccessForNormalConnection(String dbSID, String directoryName, boolean write) throws ServerArchipelException;

	String[] retreiveBackupFileNamesFromBackupLocation(String dbSID, String directoryName, String fileExtension) throws ServerArchipelException;

	boolean retrieveBackupPermission(String dbSID, String userName, String directoryName, int permission) throws ServerArchipelException;

	void grantOrRevokeBackupPermission(boolean grant, String dbSID, String userName, String directoryName) throws ServerArchipelException;

	String retrieveDatabaseSCN(String dbSID) throws ServerArchipelException;

	String retrieveDBVersion(String dbSID) throws ServerArchipelException;

	/**
	 * Sets the directory for import and export; the Data Pump calls below also take a directory
	 * each.
	 */
	void setDefaultDirectoryImportExport(String directory);

	/**
	 * Starts an Oracle Data Pump export of a schema to a file in the directory, with flags for
	 * compression and parallel work and the name of a log.
	 */
	void startDataPumpExport(String dbSID, String userName, String password, String directory, String fileName, boolean compress,
			boolean parallel, String logName, String schemaName) throws ServerArchipelException;

	/**
	 * The import reads the file from the directory, takes the schema it came from as fromUserName,
	 * and takes a parameter file name used when useParamFile is true.
	 */
	void startDataPumpImport(String dbSID, String userName, String password, String directory, String fileName,
			String fromUserName, boolean useParamFile, String paramFileName) throws ServerArchipelException;
}
