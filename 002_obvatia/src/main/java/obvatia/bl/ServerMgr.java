package obvatia.bl;

import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.DTODBDatabaseConsistencyCheck;
import obvatia.bl.applicationaccess.DTOLicenseInfoEvent;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.LicenseInfo;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.DatabaseSettingsLoggingInfo;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackManager;
import obvatia.callback.CallbackObject;
import obvatia.callback.ICallbackManager;
import obvatia.dal.ConnectionPoolHelper;
import obvatia.dal.ConnectionPoolTransactionManager;
import obvatia.dal.IAbsConnectionHelper;
import obvatia.dal.TransactionHelper;
import obvatia.dal.session.DBToolSQLHelper;
import obvatia.exceptions.DBToolException;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.InvalidLicenseException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.license.LicInfo;
import obvatia.proxy.IServerUI;
import obvatia.proxy.ProxyServerUI;
import obvatia.spring.DependencyInjector;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;
import obvatia.util.PropertiesChecked;
import obvatia.util.ServerPropertiesImpl;
import obvatia.utils.LicenseUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TreeMap;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The host of the application server: one instance per server. It starts and stops the server
 * (connection pool, AppServer, its remote bridge in the RMI registry), keeps the licence the
 * server runs under and answers the licence checks, counts the connected users and the running
 * plant processes, and shows all of it in the server window through the CallbackManager, from
 * which local and remote server-window consoles read it.
 * <p>
 * The licence is read through obvatia.utils.LicenseUtils. Without a genuine licence no licence is
 * held: every module is refused, no user licence is granted, and the server says so in its log.
 */
public class ServerMgr implements IServerMgr, IABSServer {

	private static final Logger log = Logger.getLogger(ServerMgr.class);

	/** Transaction.commit does not commit while this is set (a test start parameter, or a dry run) */
	public static boolean noCommit = false;

	/** messages and the database sessions of the server are logged into the database */
	public static boolean databaseLogging = false;

	/** versions are compared without their revision */
	private static boolean noRevision = false;

	/** HOW (history) logging of the PDS import processes */
	private static boolean howLogging = false;

	/** the server runs with a window */
	private static boolean withUI = false;

	private static Timestamp startTime;

	private static ServerMgr instance;

	private static final int STATE_STARTED = 0;
	private static final int STATE_STOPPED = 2;

	private static final String INVALID_LICENSE = "Invalid license file! ";

	/** the window of the server; the consoles fetch from it what it was shown */
	private final IServerUI serverUI = CallbackManager.getInstance();

	private final PropertiesChecked properties;

	private volatile int serverState = STATE_STOPPED;
	private AppServer appServer;
	private IAbsConnectionHelper connectionPool;
	private Registry registry;
	private Timer snmpTimer;

	private String tablespaceName;
	private String dataTblspaceName;
	private String defaultDirectoryImportExport;

	/** the licences the server ran under, by their event key; the latest last */
	private final Map<DTOLicenseInfoEvent, LicInfo> licInfo = Collections.synchronizedMap(new LinkedHashMap<DTOLicenseInfoEvent, LicInfo>());
	private volatile DTOLicenseInfoEvent latestLicInfoKey;
	/** the decoded licence as LicenseUtils gave it; null while there is no valid licence */
	private volatile String licenseContent;
	private boolean snmpAgentEnabled;
	private boolean enterpriseModuleEnabled;
	private boolean ldapModule;
	private boolean userGroupDialogAccessModuleEnabled;

	/** the connected users: session ID to single-task flag */
	private final Map<Long, Boolean> users = Collections.synchronizedMap(new LinkedHashMap<Long, Boolean>());
	/** the plant processes running on this server: execution ID to plant */
	private final Map<Long, String> plantProcesses = Collections.synchronizedMap(new LinkedHashMap<Long, String>());

	/**
	 * Reads the server's settings (config/absserver.properties) and registers the instance.
	 */
	public ServerMgr() {
		instance = this;
		properties = ServerPropertiesImpl.getInstance().getProperties();
		noRevision = "YES".equalsIgnoreCase(properties.getProperty("NoRevision", "NO"));
		howLogging = "YES".equalsIgnoreCase(properties.getProperty("HOWLogging", "NO"));
		noCommit = noCommit || "YES".equalsIgnoreCase(properties.getProperty("NoCommit", "NO"));
		ExceptionHandlerServer.setMainFrameServer(new ProxyServerUI(serverUI));
		serverUI.setSIDUserNamePassword(getDBSid(), getDBUser(), null, properties.getProperty("DBServerName"));
		serverUI.showState(STATE_STOPPED);
	}

	/**
	 * The application server's start: the folders of the install folder (-I folder, else the
	 * working folder), the Spring context over obvatia.bl and obvatia.dal with its injector, then
	 * the server as startServer starts it.
	 */
	public static void main(String[] args) throws Exception {
		ABSFolders folders = new ABSFolders();
		folders.initFolderSettings();
		folders.initFolderSettings(args.length > 1 && args[0].equalsIgnoreCase("-I") ? args[1] : ".");
		ExceptionHandlerServer.setLogFileName(folders.getLogFolder(), "ServerErrorLog");
		ExceptionHandlerServer.initSQLExceptions();
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		context.register(DependencyInjector.class);
		// the load balancer's services (obvatia.loadbalancer) schedule the plant processes of the server's cluster
		context.scan("obvatia.bl", "obvatia.dal", "obvatia.loadbalancer");
		Main.setApplicationContext(context);
		context.refresh();
		context.getBean(DependencyInjector.class).postInjectCyclicDependencies();
		new ServerMgr().startServer();
		System.out.println("Application server started");
	}

	/**
	 * @throws NullPointerException when the server has not been started
	 */
	public static ServerMgr getInstance() {
		if (instance == null)
			throw new NullPointerException("ServerMgr not created");
		return instance;
	}

	/** Whether the program runs with a server window (true for the server window's own start). */
	public static void initUI(boolean ui) {
		withUI = ui;
	}

	public static boolean isNoRevision() {
		return noRevision;
	}

	public static boolean isHowLogging() {
		return howLogging;
	}

	/** the time the server was started last; null before */
	public static Timestamp getStartTime() {
		return startTime;
	}

	/** The server's settings file, read again from disk. */
	public static Properties getRefreshedPropertiesFile() throws IOException {
		PropertiesChecked props = new PropertiesChecked(null);
		props.load(ABSFolders.getInstance().getConfigFolder() + "absserver.properties");
		return props;
	}

	// ---------------------------------------------------------------- start and stop

	@Override
	public int getServerState() {
		return serverState;
	}

	/**
	 * Opens the connection pool, creates the AppServer, binds its remote bridge in the RMI registry
	 * (NSPort), checks the licence, registers the server in the database under its hardware address and starts it. A server without a valid licence runs with every
	 * licensed part closed.
	 */
	@Override
	public synchronized void startServer() throws ServerArchipelException {
		if (serverState == STATE_STARTED)
			return;
		serverUI.beginWaitCursor();
		try {
			serverUI.addMessage("Starting server ...");
			int port = Integer.parseInt(properties.getProperty("NSPort", "1099"));
			if (connectionPool == null) {
				connectionPool = ConnectionPoolHelper.createConnectionPoolHelper(ExceptionHandlerServer.getErrorLog(), properties, "thin",
						getDBConnectionURL(), getDBConnectionURL(), getDBSid(), getDBUser(), properties.getProperty("DBPassword"),
						properties.getProperty("DBServerName", "localhost"), getDBPort());
				new ConnectionPoolTransactionManager(connectionPool, "NORMAL");
				new ConnectionPoolTransactionManager(connectionPool, "BATCH");
			}
			startTime = new Timestamp(System.currentTimeMillis());
			String hostName = InetAddress.getLocalHost().getHostName();
			appServer = new AppServer(hostName, port, Integer.parseInt(properties.getProperty("AppConnTimeout", "0")), this, true);
			appServer.retrieveVersions();
			appServer.retrieveDBVersions();
			if (registry == null) {
				try {
					registry = LocateRegistry.createRegistry(port);
				} catch (java.rmi.RemoteException ex) {
					registry = LocateRegistry.getRegistry(port);
				}
			}
			Properties env = new Properties();
			env.put(Context.PROVIDER_URL, "rmi://localhost:" + port);
			env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.rmi.registry.RegistryContextFactory");
			appServer.setContext(new InitialContext(env));
			checkLicense();
			appServer.registerApplicationServerNew(getHardwareKey());
			appServer.startUp();
			startTimers();
			serverState = STATE_STARTED;
			serverUI.showState(STATE_STARTED);
			serverUI.setServerVersion(appServer.getServerVersion());
			serverUI.setTitle(hostName, port, getDBSid(), getDBUser());
			serverUI.enableButtons(true);
			refresh();
			serverUI.addMessage("Server started.");
		} catch (ServerArchipelException ex) {
			serverUI.addMessage("Server could not be started: " + ex.getMessage());
			throw ex;
		} catch (Exception ex) {
			serverUI.addMessage("Server could not be started: " + ex.getMessage());
			throw new ServerArchipelException("Server could not be started", ex.toString());
		} finally {
			serverUI.endWaitCursor();
		}
	}

	@Override
	public synchronized void stopServer() {
		if (serverState != STATE_STARTED)
			return;
		try {
			stopTimers();
			appServer.shutDown();
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Server stop");
		}
		users.clear();
		plantProcesses.clear();
		serverState = STATE_STOPPED;
		serverUI.showState(STATE_STOPPED);
		serverUI.enableButtons(false);
		serverUI.addMessage("Server stopped.");
	}

	/** Connects the server to its database again (see stopConnectingThread). */
	@Override
	public void startConnectingThread() {
		try {
			Main.getBean(TransactionHelper.class).getTransMgrInstance().reopenConnections();
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Database connection");
		}
	}

	/** Releases the database connections of the server, e.g. while its database user is changed. */
	@Override
	public void stopConnectingThread() {
		try {
			Main.getBean(TransactionHelper.class).getTransMgrInstance().closeAllConnections();
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Database connection");
		}
	}

	/** SNMP agent of the server, when the licence has the module */
	public void startTimers() {
		if (snmpAgentEnabled && snmpTimer == null)
			snmpTimer = ABSUtil.createAndScheduleSNMPTimer(ABSUtil.AbsSnmpAgentType.APPSERVER);
	}

	private void stopTimers() {
		if (snmpTimer != null) {
			ABSUtil.stopSNMPAgent(ABSUtil.AbsSnmpAgentType.APPSERVER);
			snmpTimer.cancel();
			snmpTimer = null;
		}
	}

	/** -1 when the server is not started, 1 when its database answers, 2 when it does not */
	public int getSelfTestStatus() {
		if (serverState != STATE_STARTED || connectionPool == null)
			return -1;
		try {
			connectionPool.closeConn(connectionPool.openTestConnection(), false);
			return 1;
		} catch (Exception ex) {
			return 2;
		}
	}

	// ---------------------------------------------------------------- users and processes

	@Override
	public void addUser(String userName, long sessionID, String sessionUUID, boolean singleTaskUser, String stationName) {
		users.put(sessionID, singleTaskUser);
		serverUI.addUser(userName, sessionID, singleTaskUser, stationName);
		refreshConnections();
	}

	@Override
	public void addUserMsgReused(String userName, long sessionID) {
		ExceptionHandlerServer.addToLog("User " + userName + " logged on again with session " + sessionID, true);
	}

	@Override
	public void updateUser(long sessionID, String stationName) {
		serverUI.updateUser(sessionID, stationName);
	}

	@Override
	public void removeUser(long sessionID, String sessionUUID, boolean writeInLog) {
		users.remove(sessionID);
		serverUI.removeUser(sessionID);
		refreshConnections();
		if (writeInLog)
			log.info("Session " + sessionID + " removed");
	}

	/** Logs the session out and drops it from the server. */
	@Override
	public void disconnect(long sessionID) {
		List<Session> sessions = appServer == null ? new ArrayList<Session>() : appServer.getAllSessions();
		Session session = null;
		synchronized (sessions) {
			for (Session s : sessions) {
				if (s.getObjectID() == sessionID)
					session = s;
			}
		}
		if (session != null) {
			appServer.logout(session, true);
			sessions.remove(session);
		} else {
			removeUser(sessionID, null, false);
		}
	}

	@Override
	public void refresh() {
		refreshConnections();
		serverUI.updateUI();
	}

	private void refreshConnections() {
		long single = 0;
		synchronized (users) {
			for (Boolean singleTask : users.values())
				if (singleTask)
					single++;
		}
		serverUI.setConnectionsSingleOpened(single);
		serverUI.setConnectionsFullOpened(users.size() - single);
		serverUI.setMaxConnectionsSingle(getMaxActiveConnectionsCount() - getMaxConnectionsFull());
		serverUI.setMaxConnectionsFull(getMaxConnectionsFull());
	}

	@Override
	public boolean hasConnectedUsers() {
		return !users.isEmpty();
	}

	public void addPlantProcess(long executionId, String plant, String plantProcessDescription, Timestamp startTimestamp,
			Timestamp endTimestamp, int status) {
		plantProcesses.put(executionId, plant);
		serverUI.addPlantProcess(executionId, plant, plantProcessDescription, startTimestamp, endTimestamp, status);
	}

	public void removePlantProcess(long executionId) {
		plantProcesses.remove(executionId);
		serverUI.removePlantProcess(executionId);
	}

	@Override
	public boolean hasInProgressProcesses() {
		return !plantProcesses.isEmpty();
	}

	public void addMessage(String message) {
		serverUI.addMessage(message);
	}

	public void updateUI() {
		serverUI.updateUI();
	}

	public ICallbackManager getCallbackManager() {
		return CallbackManager.getInstance();
	}

	@Override
	public Date getDateOfServer() {
		return new Date();
	}

	@Override
	public boolean isKeyCheck() {
		return !"NO".equalsIgnoreCase(properties.getProperty("KeyCheck", "YES"));
	}

	@Override
	public boolean isDebugWorkingMode() {
		return ExceptionHandlerBase.isDebugWorkingMode();
	}

	public boolean isNoCommitParameterSet() {
		return noCommit;
	}

	public boolean isImportSystemSettingsForDebug() {
		return getPathForDebugSystemSettings() != null;
	}

	/** the folder of the DebugSystemSettings*.csv files; null when none is set */
	public String getPathForDebugSystemSettings() {
		return properties.getProperty("DebugSystemSettingsPath");
	}

	@Override
	public void enableLogging(boolean enable) {
		if (enable)
			ExceptionHandlerServer.setMainFrameServer(new ProxyServerUI(serverUI));
		else
			ExceptionHandlerServer.setMainFrameServer((ProxyServerUI) null);
	}

	@Override
	public String getOpenTransactions() {
		return Main.getBean(TransactionHelper.class).getTransMgrInstance().getOpenTransactions();
	}

	@Override
	public void handle(Exception exception) throws ServerArchipelException {
		ExceptionHandlerServer.handle(exception);
	}

	@Override
	public void handleWithLogOnly(Exception exception, String message) {
		ExceptionHandlerServer.handleWithLogOnly(exception, message);
	}

	@Override
	public void addToLog(String message) {
		ExceptionHandlerServer.addToLog(message);
	}

	public String getReportServerHost() {
		return properties.getProperty("NSReportServerHost", "localhost");
	}

	public int getReportServerRMIPort() {
		return Integer.parseInt(properties.getProperty("NSReportServerRMIPort", "2004"));
	}

	// ---------------------------------------------------------------- database of the server

	@Override
	public String getDBSid() {
		return properties.getProperty("DBSID");
	}

	@Override
	public String getDBUser() {
		return properties.getProperty("DBUser");
	}

	public String getDBPassword() {
		return properties.getProperty("DBPassword");
	}

	private int getDBPort() {
		return Integer.parseInt(properties.getProperty("DBPort", "1521"));
	}

	@Override
	public String getDBConnectionURL() {
		return "jdbc:oracle:thin:@" + properties.getProperty("DBServerName", "localhost") + ":" + getDBPort() + ":" + getDBSid();
	}

	@Override
	public String getDatabaseHomeDir() {
		return properties.getProperty("OracleHome");
	}

	@Override
	public String getDBUpdateType() {
		return properties.getProperty("DBUpdateType", "script");
	}

	@Override
	public VersionDto getDBVersion() {
		return appServer == null ? null : appServer.getDatabaseVer();
	}

	@Override
	public VersionDto getServerVer() {
		return appServer == null ? null : appServer.getServerVer();
	}

	@Override
	public void retrieveVersions() throws ServerArchipelException {
		if (appServer != null) {
			appServer.retrieveVersions();
			appServer.retrieveDBVersions();
		}
	}

	@Override
	public DatabaseSettingsLoggingInfo retrieveDatabaseLoggingSettings() {
		return appServer.retrieveDatabaseLoggingSettings();
	}

	@Override
	public void updateDatabaseLoggingSettings(DatabaseSettingsLoggingInfo settings) {
		appServer.updateDatabaseLoggingSettings(settings);
	}

	@Override
	public String getTablespaceName() {
		return tablespaceName;
	}

	@Override
	public void setTablespaceName(String tablespaceName) {
		this.tablespaceName = tablespaceName;
	}

	@Override
	public String getDataTblspaceName() {
		return dataTblspaceName;
	}

	@Override
	public void setDataTblspaceName(String tablespaceName) {
		this.dataTblspaceName = tablespaceName;
	}

	@Override
	public void setDefaultDirectoryImportExport(String directory) {
		this.defaultDirectoryImportExport = directory;
	}

	/**
	 * The last script of each version in the scripts folder: by version MM.mm[.uu] the script
	 * Script_MM.mm[.uu].nn.sql with the highest nn.
	 */
	@Override
	public TreeMap<String, String> getLastScriptList() throws ServerArchipelException {
		TreeMap<String, String> lastScripts = new TreeMap<String, String>();
		File[] scripts = new File(ABSFolders.getInstance().getSQLScriptsFolder()).listFiles((dir, name) -> name.matches("(?i)Script_\\d+(\\.\\d+)+\\.sql"));
		if (scripts == null)
			throw new DBToolException("Directory " + ABSFolders.getInstance().getSQLScriptsFolder() + " does not exist!", "");
		for (File script : scripts) {
			String name = script.getName();
			String version = name.substring(0, name.lastIndexOf('.', name.length() - 5));
			String last = lastScripts.get(version);
			if (last == null || compareNumbers(last.substring(7, last.length() - 4), name.substring(7, name.length() - 4)) < 0)
				lastScripts.put(version, name);
		}
		return lastScripts;
	}

	@Override
	public String getlastScriptOfCurrentVersion() throws ServerArchipelException {
		TreeMap<String, String> lastScripts = getLastScriptList();
		String lastVersion = null;
		for (String version : lastScripts.keySet())
			if (lastVersion == null || compareNumbers(lastVersion.substring(7), version.substring(7)) < 0)
				lastVersion = version;
		return lastVersion == null ? null : lastScripts.get(lastVersion);
	}

	/** compares dotted numbers such as 9.1.10 part by part by their values */
	private static int compareNumbers(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.min(x.length, y.length); i++) {
			int c = new java.math.BigInteger(x[i]).compareTo(new java.math.BigInteger(y[i]));
			if (c != 0)
				return c;
		}
		return Integer.compare(x.length, y.length);
	}

	/** what the database must do after an update script ran (see DBTool) */
	@Override
	public int afterScriptExecutionAction(File script) throws ServerArchipelException {
		return Main.getBean(DBToolSQLHelper.class).afterScriptExecutionAction(script);
	}

	/** the consistency check of the database with the given ID, reporting into the progress */
	@Override
	public boolean doDBConsistencyCheck(CallbackObject callbackObject, long id) throws ServerArchipelException {
		return Main.getBean(DBToolSQLHelper.class).doCheck(callbackObject, id);
	}

	// The functions below run on an Oracle database through its administration tool
	// (sqlplus, data pump, SYSDBA); the tool for this database is missing, so each reports so.

	private DBToolException noDBATool(String function) {
		return new DBToolException("The database administration tool is not available for " + getDBConnectionURL(), function);
	}

	@Override
	public void compileObjects() throws ServerArchipelException {
		throw noDBATool("compileObjects");
	}

	@Override
	public ArrayList<DTODBDatabaseConsistencyCheck> getDBConsistencyCheck() throws ServerArchipelException {
		throw noDBATool("getDBConsistencyCheck");
	}

	@Override
	public String[] getDatabaseNames() throws ServerArchipelException {
		throw noDBATool("getDatabaseNames");
	}

	@Override
	public boolean connectToDatabase(String dbSID, String dbaUserName, String dbaUserPassword, boolean connectAsSysDba) throws ServerArchipelException {
		throw noDBATool("connectToDatabase");
	}

	@Override
	public Vector getDatabaseUsers(String dbSID, boolean connectAsSysDba, String dbaUserName) throws ServerArchipelException {
		throw noDBATool("getDatabaseUsers");
	}

	@Override
	public Vector createUserInDatabase(String dbSID, String userName, String userPassword, boolean applicationUser) throws ServerArchipelException, SQLException {
		throw noDBATool("createUserInDatabase");
	}

	@Override
	public Vector createSortingUserInDatabase(String dbSID, String ownerName, String userName, String userPassword) throws ServerArchipelException {
		throw noDBATool("createSortingUserInDatabase");
	}

	@Override
	public Vector dropUserFromDatabase(String dbSID, String userName, boolean cascade) throws ServerArchipelException {
		throw noDBATool("dropUserFromDatabase");
	}

	@Override
	public Vector dropUserFromDatabase(String dbSID, String userName, boolean cascade, boolean refreshUsers) throws ServerArchipelException {
		throw noDBATool("dropUserFromDatabase");
	}

	@Override
	public String getDataTS(String dbSID, String tablespaceType) throws ServerArchipelException {
		throw noDBATool("getDataTS");
	}

	@Override
	public void rebuildIndexes(String dbSID, String userName) throws ServerArchipelException {
		throw noDBATool("rebuildIndexes");
	}

	@Override
	public void analyseSchema(String dbSID, String userName) throws ServerArchipelException {
		throw noDBATool("analyseSchema");
	}

	@Override
	public String getUserDatabaseVersion(String dbSID, String userName) throws ServerArchipelException {
		throw noDBATool("getUserDatabaseVersion");
	}

	@Override
	public String getUserCustomerCode(String dbSID, String userName) throws ServerArchipelException {
		throw noDBATool("getUserCustomerCode");
	}

	@Override
	public void actionsAfterImport(String dbSID, String userName) throws ServerArchipelException {
		throw noDBATool("actionsAfterImport");
	}

	@Override
	public ArrayList getAllTableNames(String dbSID, String userName) throws ServerArchipelException {
		throw noDBATool("getAllTableNames");
	}

	@Override
	public ArrayList getAllI_TableNames(String dbSID, String userName) throws ServerArchipelException {
		throw noDBATool("getAllI_TableNames");
	}

	@Override
	public String retrieveBackupLocation(String dbSID, String directoryName) throws ServerArchipelException {
		throw noDBATool("retrieveBackupLocation");
	}

	@Override
	public void updateBackupLocation(String dbSID, String directoryName, String path) throws ServerArchipelException {
		throw noDBATool("updateBackupLocation");
	}

	@Override
	public boolean retreiveBeckupDirectoryAccessForNormalConnection(String dbSID, String directoryName, boolean write) throws ServerArchipelException {
		throw noDBATool("retreiveBeckupDirectoryAccessForNormalConnection");
	}

	@Override
	public String[] retreiveBackupFileNamesFromBackupLocation(String dbSID, String directoryName, String fileExtension) throws ServerArchipelException {
		throw noDBATool("retreiveBackupFileNamesFromBackupLocation");
	}

	@Override
	public boolean retrieveBackupPermission(String dbSID, String userName, String directoryName, int permission) throws ServerArchipelException {
		throw noDBATool("retrieveBackupPermission");
	}

	@Override
	public void grantOrRevokeBackupPermission(boolean grant, String dbSID, String userName, String directoryName) throws ServerArchipelException {
		throw noDBATool("grantOrRevokeBackupPermission");
	}

	@Override
	public String retrieveDatabaseSCN(String dbSID) throws ServerArchipelException {
		throw noDBATool("retrieveDatabaseSCN");
	}

	@Override
	public String retrieveDBVersion(String dbSID) throws ServerArchipelException {
		throw noDBATool("retrieveDBVersion");
	}

	@Override
	public void startDataPumpExport(String dbSID, String userName, String password, String directory, String fileName, boolean compress,
			boolean parallel, String logName, String schemaName) throws ServerArchipelException {
		throw noDBATool("startDataPumpExport");
	}

	@Override
	public void startDataPumpImport(String dbSID, String userName, String password, String directory, String fileName,
			String fromUserName, boolean useParamFile, String paramFileName) throws ServerArchipelException {
		throw noDBATool("startDataPumpImport");
	}

	// ---------------------------------------------------------------- licence

	/**
	 * The licence is kept as a file in the licence folder (true), or in the database (false: the
	 * global setting ONLINELICENSE is true). Before the server is started only the file is known.
	 */
	public boolean isFileLicenseMechanism() {
		if (appServer == null)
			return true;
		AppServer.startNestedSession(appServer.getServerSession());
		try {
			return !Boolean.parseBoolean(String.valueOf(Main.getBean(ApplicationAccessMgr.class).getGlobalSettingsValue("ONLINELICENSE")));
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "License mechanism");
			return true;
		} finally {
			AppServer.endNestedSession();
		}
	}

	/**
	 * Reads the licence (file or database) through LicenseUtils. When it is not valid the server
	 * holds no licence, every licensed part stays closed and the log says why.
	 */
	public synchronized void checkLicense() {
		String content = null;
		String fileName = null;
		try {
			if (isFileLicenseMechanism()) {
				content = LicenseUtils.getLicenseFileData(ExceptionHandlerServer.getErrorLog(), String.valueOf(getServerVer()), false, ABSFolders.getInstance());
				fileName = LicenseUtils.firstFileName;
			} else {
				LicenseInfo info;
				AppServer.startNestedSession(appServer.getServerSession());
				try {
					info = Main.getBean(ApplicationAccessMgr.class).getLatestLicense();
				} finally {
					AppServer.endNestedSession();
				}
				if (info != null) {
					fileName = info.getLicenseFilename();
					content = LicenseUtils.decodeLicense(info.getLicense(), ExceptionHandlerServer.getErrorLog());
				}
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "License: " + ex.getMessage());
			content = null;
		}
		LicInfo info = null;
		try {
			info = parseLicenseData(fileName, content, getDialogs(), 0);
			checkLicenseEnvironment(fileName, info);
			if (isEnvironmentCheck())
				checkEnvironment(info);
		} catch (Exception ex) {
			info = null;
		}
		if (info == null) {
			licenseContent = null;
			licInfo.clear();
			latestLicInfoKey = null;
			String msg = INVALID_LICENSE + (fileName == null ? ABSFolders.getInstance().getLicenseFolder() : fileName)
					+ "\nThe server runs without licensed modules and users.";
			ExceptionHandlerServer.addToLogOnly(msg);
			serverUI.addMessage(msg);
		} else {
			licenseContent = content;
		}
		readModuleLicenses();
		refreshConnections();
	}

	private void readModuleLicenses() {
		enterpriseModuleEnabled = isModuleLicensed("ENTERPRISE");
		ldapModule = isModuleLicensed("LDAP");
		userGroupDialogAccessModuleEnabled = isModuleLicensed("USERGROUPDIALOGACCESS");
		readSnmpLicense();
	}

	private boolean isModuleLicensed(String module) {
		String content = licenseContent;
		return content != null && LicenseUtils.checkLicenseForModule(content, LicenseUtils.firstFileName, module) == null;
	}

	/** The SNMP agent runs only when the licence has the module; else it is stopped. */
	public void readSnmpLicense() {
		snmpAgentEnabled = isModuleLicensed("SNMP");
		if (!snmpAgentEnabled && snmpTimer != null) {
			stopTimers();
			ExceptionHandlerServer.addToLogOnly("SNMP: module not licensed\nSNMP Agent will be stopped!");
		}
	}

	/**
	 * The licence data of a decoded licence. This build reads no licence format: a licence that
	 * LicenseUtils could not decode (null) is invalid, and so is any other content.
	 *
	 * @throws InvalidLicenseException always, naming the licence file
	 */
	public static LicInfo parseLicenseData(String fileName, String license, String dialogs, int mode) throws ServerArchipelException {
		return parseLicenseData(fileName, license, dialogs, mode, null);
	}

	public static LicInfo parseLicenseData(String fileName, String license, String dialogs, int mode, StringBuilder licenseToRemake)
			throws ServerArchipelException {
		throw new InvalidLicenseException(INVALID_LICENSE + (fileName == null ? "" : fileName));
	}

	/** Whether the licence must name the hardware key of this server (setting LicenseEnvironmentCheck). */
	public boolean isEnvironmentCheck() {
		return !"NO".equalsIgnoreCase(properties.getProperty("LicenseEnvironmentCheck", "YES"));
	}

	/**
	 * The licence must name one of the hardware (MAC) addresses of this server.
	 */
	public void checkEnvironment(LicInfo info) throws ServerArchipelException {
		if (info == null)
			throw new InvalidLicenseException(INVALID_LICENSE);
		try {
			for (Enumeration<NetworkInterface> it = NetworkInterface.getNetworkInterfaces(); it.hasMoreElements();) {
				byte[] mac = it.nextElement().getHardwareAddress();
				if (mac != null && info.getHardwareKeys().contains(toHardwareKey(mac)))
					return;
			}
		} catch (java.net.SocketException ex) {
			throw new InvalidLicenseException(INVALID_LICENSE + ex.getMessage());
		}
		throw new InvalidLicenseException(INVALID_LICENSE + "The license is not for this application server.");
	}

	/** a hardware (MAC) address as licences name it: XX-XX-XX-XX-XX-XX */
	private static String toHardwareKey(byte[] mac) {
		StringBuilder key = new StringBuilder();
		for (byte b : mac)
			key.append(key.length() == 0 ? "" : "-").append(String.format("%02X", b));
		return key.toString();
	}

	/** the first hardware address of this server, under which it registers; "" when it has none */
	private static String getHardwareKey() throws java.net.SocketException {
		for (Enumeration<NetworkInterface> it = NetworkInterface.getNetworkInterfaces(); it.hasMoreElements();) {
			byte[] mac = it.nextElement().getHardwareAddress();
			if (mac != null && mac.length > 0)
				return toHardwareKey(mac);
		}
		return "";
	}

	/**
	 * A licence file named License_&lt;Stage&gt;_&lt;Name&gt;_... must be for the environment of the
	 * database (its settings' environment stage and name).
	 */
	public void checkLicenseEnvironment(String fileName, LicInfo info) throws ServerArchipelException {
		if (info == null)
			throw new InvalidLicenseException(INVALID_LICENSE + (fileName == null ? "" : fileName));
		if (LicenseUtils.getLicenseFileNameFormat(fileName) != 2 || appServer == null)
			return;
		String[] parts = new File(fileName).getName().split("_");
		if (!parts[1].equalsIgnoreCase(String.valueOf(appServer.getEnvironmentStage()))
				|| !parts[2].equalsIgnoreCase(String.valueOf(appServer.getEnvironmentName())))
			throw new InvalidLicenseException(INVALID_LICENSE + fileName + " is not for environment " + appServer.getEnvironmentStage() + " "
					+ appServer.getEnvironmentName());
	}

	/** Makes the licence the latest one the server runs under. */
	public synchronized void addLicense(DTOLicenseInfoEvent key, LicInfo info) {
		licInfo.put(key, info);
		latestLicInfoKey = key;
		refreshConnections();
	}

	public Map<DTOLicenseInfoEvent, LicInfo> getLicInfo() {
		return licInfo;
	}

	/** the key of the latest licence; null without a valid licence */
	public DTOLicenseInfoEvent getLatestLicInfoKey() {
		return latestLicInfoKey;
	}

	/** the latest licence; null without a valid licence */
	public LicInfo getLatestLicInfo() {
		DTOLicenseInfoEvent key = latestLicInfoKey;
		return key == null ? null : licInfo.get(key);
	}

	private List<PlantInfo> getLicensedPlants() {
		LicInfo info = getLatestLicInfo();
		return info == null || info.getPlants() == null ? Collections.<PlantInfo> emptyList() : info.getPlants();
	}

	private Module findModule(String plantCode, String moduleCode) {
		for (PlantInfo plant : getLicensedPlants())
			if (plant.getCode().equals(plantCode))
				for (Module module : plant.getModuleList())
					if (module.getCode().equals(moduleCode))
						return module;
		return null;
	}

	/** @return 0 when the plant has the module, 1 when it has expired, 2 when it has not */
	@Override
	public int hasModule(String plantCode, String moduleCode) {
		Module module = findModule(plantCode, moduleCode);
		if (module == null)
			return 2;
		return module.getExpireDate() != null && module.getExpireDate().before(new Date()) ? 1 : 0;
	}

	@Override
	public int hasOneOfModules(String plantCode, String... modules) {
		int result = 2;
		for (String module : modules)
			result = Math.min(result, hasModule(plantCode, module));
		return result;
	}

	@Override
	public String getModuleValue(String plantCode, String moduleCode) throws ServerArchipelException {
		Module module = findModule(plantCode, moduleCode);
		return module == null ? "" : module.getValue();
	}

	@Override
	public Map<String, Map<String, String>> cacheModuleLists() throws ServerArchipelException {
		Map<String, Map<String, String>> modules = new HashMap<String, Map<String, String>>();
		for (PlantInfo plant : getLicensedPlants()) {
			Map<String, String> values = new HashMap<String, String>();
			for (Module module : plant.getModuleList())
				values.put(module.getCode(), module.getValue());
			modules.put(plant.getCode(), values);
		}
		return modules;
	}

	public ArrayList<String> getPlantCodesFromLicenceHavingModule(String moduleCode) {
		ArrayList<String> plantCodes = new ArrayList<String>();
		for (PlantInfo plant : getLicensedPlants())
			if (hasModule(plant.getCode(), moduleCode) == 0)
				plantCodes.add(plant.getCode());
		return plantCodes;
	}

	/** the number of garment dispenser customers the plant is licensed for (module value) */
	public long getGarmentDispenserLicenses(String plantCode) throws ServerArchipelException {
		String value = hasModule(plantCode, "GARMENTDISPENSER") == 0 ? getModuleValue(plantCode, "GARMENTDISPENSER") : null;
		return value == null ? 0 : Long.parseLong(value.trim());
	}

	public List<Module> getModulesPerPlant(long plantID) {
		for (PlantInfo plant : getLicensedPlants())
			if (plant.getID() == plantID)
				return plant.getModuleList();
		return new ArrayList<Module>();
	}

	/** the licensed modules that give access to the dialog */
	public static List<Module> getModulesForDialog(String dialogCode) {
		List<Module> modules = new ArrayList<Module>();
		for (PlantInfo plant : getInstance().getLicensedPlants())
			for (Module module : plant.getModuleList())
				for (Dialogs dialog : module.getDialogList())
					if (dialog.getCode().equals(dialogCode) && !modules.contains(module))
						modules.add(module);
		return modules;
	}

	/** the dialogs the licence opens in the plant; none without a licence */
	public List<Dialogs> getDialogsPerPlant(long plantID) {
		List<Dialogs> dialogs = new ArrayList<Dialogs>();
		for (Module module : getModulesPerPlant(plantID))
			if (module.getExpireDate() == null || !module.getExpireDate().before(new Date()))
				dialogs.addAll(module.getDialogList());
		return dialogs;
	}

	public ArrayList<Dialogs> getDialogsForAllPlants() {
		ArrayList<Dialogs> dialogs = new ArrayList<Dialogs>();
		for (PlantInfo plant : getLicensedPlants())
			dialogs.addAll(getDialogsPerPlant(plant.getID()));
		return dialogs;
	}

	/** the dialog codes of the latest licence, comma separated; empty without a licence */
	public String getDialogs() {
		StringBuilder codes = new StringBuilder();
		for (Dialogs dialog : getDialogsForAllPlants())
			codes.append(codes.length() == 0 ? "" : ",").append(dialog.getCode());
		return codes.toString();
	}

	@Override
	public ArrayList<Plant> getAllPlantCodeFromLicenseFile() {
		ArrayList<Plant> plants = new ArrayList<Plant>();
		for (PlantInfo info : getLicensedPlants()) {
			Plant plant = new Plant();
			plant.setCode(info.getCode());
			plant.setName(info.getName());
			plants.add(plant);
		}
		return plants;
	}

	@Override
	public ArrayList<String> getCustomerCodeAndLanguageCodeFromLicenseFile() {
		ArrayList<String> codes = new ArrayList<String>();
		LicInfo info = getLatestLicInfo();
		if (info != null) {
			codes.add(info.getDatabaseCode());
			codes.add(info.getLanguageCode());
		}
		return codes;
	}

	/** the customer code of the licence; empty without a licence */
	public String getDatabaseCode() {
		LicInfo info = getLatestLicInfo();
		return info == null || info.getDatabaseCode() == null ? "" : info.getDatabaseCode();
	}

	/** the date the licence expires; a past date without a licence */
	public Date getExpireDate() {
		Date expire = null;
		for (PlantInfo plant : getLicensedPlants())
			for (Module module : plant.getModuleList())
				if (module.getExpireDate() != null && (expire == null || module.getExpireDate().after(expire)))
					expire = module.getExpireDate();
		if (expire == null)
			expire = getLatestLicInfo() == null ? new Date(0) : new Date(Long.MAX_VALUE);
		return expire;
	}

	/** Licences are counted cumulatively over all servers (module CUMMULATIVE of any plant). */
	public static boolean isLicenseCummulative() {
		ServerMgr mgr = instance;
		if (mgr == null)
			return false;
		for (PlantInfo plant : mgr.getLicensedPlants())
			if (mgr.hasModule(plant.getCode(), "CUMMULATIVE") == 0)
				return true;
		return false;
	}

	private long getLicensedCount(String moduleCode) {
		long count = 0;
		for (PlantInfo plant : getLicensedPlants()) {
			Module module = findModule(plant.getCode(), moduleCode);
			if (module != null && hasModule(plant.getCode(), moduleCode) == 0 && module.getValue() != null)
				count += Long.parseLong(module.getValue().trim());
		}
		return count;
	}

	@Override
	public long getMaxConnectionsFull() {
		return getLicensedCount("FULLTASKUSERS");
	}

	@Override
	public long getMaxActiveConnectionsCount() {
		return getMaxConnectionsFull() + getLicensedCount("SINGLETASKUSERS");
	}

	/** Stores the user licences of the licence in the database. */
	public void storeLicenses() {
		try {
			appServer.storeLicenses(getMaxActiveConnectionsCount() - getMaxConnectionsFull(), getMaxConnectionsFull());
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Store licenses");
		}
	}

	public boolean isSnmpAgentEnabled() {
		return snmpAgentEnabled;
	}

	@Override
	public boolean isEnterpriseModuleEnabled() {
		return enterpriseModuleEnabled;
	}

	public boolean isLdapModule() {
		return ldapModule;
	}

	public boolean isUserGroupDialogAccessModuleEnabled() {
		return userGroupDialogAccessModuleEnabled;
	}
}
