/*
 * Runs a report server process. The constructor reads the command-line flags, loads the server and
 * report-engine property files, and checks the licences. It then registers itself under two remote
 * names, confirms that the database is reachable, and starts the report engine and its listener.
 * Remote clients export reports through the exportReport variants; each export's folder is
 * recorded so that getReportData and deleteFile later reach only files there. Static fields hold
 * the start-up flags, and instance fields hold the database parameters parsed from the engine
 * property file. Every query borrows a connection from one pool, built lazily. Timers refresh the
 * logging flags, run the SNMP agent and repeat licence checks.
 */
package obvatia.reportserver;

import obvatia.bl.Version;
import obvatia.bl.VersionDto;
import obvatia.bl.applicationaccess.LicenseInfo;
import obvatia.bl.session.DatabaseSettingsLoggingInfo;
import obvatia.bl.session.IDatabaseLoggingInfo;
import obvatia.dal.ConnectionPoolHelper;
import obvatia.dal.IAbsConnectionHelper;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.reportserver.callback.CallbackManager;
import obvatia.reportserver.callback.CallbackObjectReportServerElements;
import obvatia.reportserver.callback.ICallbackManager;
import obvatia.reportserver.callback.ICallbackObjectReportServerElements;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;
import obvatia.util.DlgError;
import obvatia.util.ExceptionHandler;
import obvatia.util.PropertiesChecked;
import obvatia.util.StartScreen;
import obvatia.utils.LicenseUtils;

import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.report.Engine;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.kcmultimedia.service.SCMEvent;
import com.kcmultimedia.service.SCMEventListener;

import java.awt.Cursor;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.Unreferenced;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.naming.Context;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class MainReportServer extends ABSUnicastRemoteObject
  implements SCMEventListener, IReportServerMgr, IReportServer, Unreferenced
{
  /**
   * Lock object for the double-checked creation of helper in setUpConnectionPool, so concurrent
   * first callers build only one pool.
   */
  private Object flagSync = new Object();
  public static final String propertyFilename = "ReportServer.properties";
  /**
   * Connection pool helper, null until setUpConnectionPool creates it once; getDatabaseConnection,
   * closeDatabaseConnection and getConnectionPoolInformation all go through it.
   */
  private transient IAbsConnectionHelper helper;

  public static final String inetPropertyFilename = "crystalclear.properties";
  public static final String inetDataSourcesFilename = "datasources.xml";
  /**
   * Fallback RMI port; the string "2004" used as the property default in several lookups has the
   * same value.
   */
  public static final int defaultReportServerPort = 2004;
  static ResourceBundle res;
  static final String msgServiceName = "ABSSOLUTE Report Server";
  static final String SP = " ";
  /**
   * The single instance, set in the constructor; startListen binds it under both remote names and
   * getInstance returns it.
   */
  private static MainReportServer thisObj;
  private transient ReportListener listener;
  private JFrame splashScreen;

  private transient ProxyReportServerUI reportServerUI;

  private static ABSFolders folders = new ABSFolders();
  /**
   * Read from the ReportsPath property; the constructor exits the process when it is missing.
   */
  private String reportsPath;
  /** The folders that exports were written into: getReportData and deleteFile reach only their files. */
  private final Set<File> exportFolders = Collections.synchronizedSet(new HashSet<File>());
  /**
   * Port handed to ReportListener; defaults to 9000, is overridden by NSReportServerHTTPPort, and
   * is probed by checkReportListenerPort before the engine starts.
   */
  private int reportListenerPort = 9000;
  private PropertiesChecked properties;
  /**
   * Makes readArgsAndInitLog act only on its first call in this JVM, so later constructions keep
   * the first flags and log settings.
   */
  private static boolean argsRead;
  private static String resourceFileName;
  private static boolean debugMode;
  /**
   * All arguments joined, each followed by a space, written to the log at start-up.
   */
  private static String parameters = "";
  private static boolean startedWithGUI = true;
  private static boolean noRevision = false;
  /**
   * True when -FL is passed or when the ONLINELICENSE setting is not "true". It selects the
   * licence file over the database licence and disables the periodic licence check.
   */
  private static boolean fileLicenseMechanism = false;
  /**
   * RMI port used for the registry and both lookup URLs; filled from NSReportServerRMIPort by
   * loadProperties, and 0 when that value is empty.
   */
  private static int rmiServerPort = defaultReportServerPort;
  /**
   * Server state shown in the UI: 0 when stopped, 3 once the remote names are bound, 2 once the
   * engine has started; getSelfTestStatus tests the database only in state 2.
   */
  private int serverState;
  private static String reportServerVersion;

  /**
   * Database parameters below are filled by getDBParameters from the engine properties and are
   * reset before each re-parse in writeInfoInLogFile.
   */
  private String dbServerName = "";
  private String dbSID = "";
  private String dbUser = "";
  private String dbPass = "";
  private String dbDriverType = "";
  private String urlDBConnect = "";
  private String driverClassName = "";
  private String dbCatalog = "";
  private int dbPort = 1521;
  /**
   * Set by readArgsAndInitLog and cleared after the first Delay wait, so the start-up delay
   * applies only to the first construction.
   */
  private static boolean firstTimeDelay;

  /**
   * Guards loadProperties against reloading; stop clears it so the next start rereads
   * ReportServer.properties.
   */
  private boolean propertiesLoaded;
  private String strLookupClients = "";
  private String strLookupUIClients = "";
  /**
   * When non-null, both remote names are bound and unbound through this naming context instead of
   * the RMI registry.
   */
  transient Context context = null;

  transient Timer snmpAgentTimer = null; 

  private boolean snmpModuleEnabled;
  private boolean enterpriseModuleEnabled;

  /**
   * Lazily set from NSReportServerRMIPort by setPortNumber, with portNumberAlreadySet making the
   * parse happen once.
   */
  int portNumber;
  boolean portNumberAlreadySet = false;

  /**
   * Single-permit semaphore shared by every instance, so calls to helper.openCon run one at a time
   * across threads.
   */
  private static Semaphore lock = new Semaphore(1);

  private transient Timer timerRptServer = null;
  private transient TaskUpdateDatabaseLoggingInfo timerUpdateDatabaseLoggingInfo;

  private static VersionDto manualAbsVersion = null;
  
  private transient ScheduledExecutorService licenseCheckExecutorService = null;
  public static final long DEFAULT_LICENSE_CHECK_INTERVAL = 300;

  /**
   * Remote-facing holder for server elements; its state is refreshed on each request.
   */
  private ICallbackObjectReportServerElements callbackObjectReportServerElements =
      new CallbackObjectReportServerElements();
  
  /**
   * Copies the current serverState into the shared object before returning it, so the caller sees
   * the state at call time.
   */
  public ICallbackObjectReportServerElements getCallbackObjectReportServerElements() throws RemoteException {
    callbackObjectReportServerElements.setReportServerState(serverState);
    return callbackObjectReportServerElements;
  }

  public MainReportServer(String[] args, Context context)
    throws RemoteException
  {
    try
    {
      // The bundle is loaded first because every later error path builds its message from res.
      res = ResourceBundle.getBundle("FrameReportServer_Res");

      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

      // thisObj must be set before start, because startListen binds thisObj, not this.
      thisObj = this;
      this.context = context;
      this.propertiesLoaded = false;
      this.serverState = 0; 


      // Arguments must be read before any file is loaded: initWorkingFolders decides the config
      // folder that getPropertyFileName and getINETPropertyFilename use.
      readArgsAndInitLog(args);
      this.propertiesLoaded = false;
      loadProperties();

      // Parses the database parameters and builds the connection pool, which the licence checks
      // and getGlobalSettingsValue below need. Its false result is ignored here because start()
      // calls it again and acts on it.
      loadINETProperties();

      // Boolean.parseBoolean accepts only "true" (ignoring case), so any other value of
      // ONLINELICENSE, including "false", selects the file licence. A -FL flag keeps the file
      // mechanism whatever the setting says.
      fileLicenseMechanism = fileLicenseMechanism || !Boolean.parseBoolean(getGlobalSettingsValue("ONLINELICENSE").toString());
 
      // The enterprise flag is decided before the splash screen is built, since StartScreen takes
      // it as an argument.
      checkEnterpriseLicense();

      if (startedWithGUI)
      {
        this.splashScreen = new StartScreen(this.enterpriseModuleEnabled);
        this.splashScreen.show();
        this.splashScreen.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      }
      else {
        this.splashScreen = null;
      }

      // The SNMP agent timer is started only when the licence includes the SNMP module.
      boolean existsSnmpLicense = checkSnmpLicense();
      if (existsSnmpLicense) {
        startTimers();
      }

      this.reportsPath = getStringPropertyValue("ReportsPath");
      if (this.reportsPath == null)
      {
        if (this.splashScreen != null)
        {
          JOptionPane.showMessageDialog(this.splashScreen, "ReportsPath " + res.getString("msgSettingNot") + "!", res.getString("titleError"), 0);
        }
        else {
          String hlp = "ReportsPath " + res.getString("msgSettingNot") + "!";
          Exception ex = new Exception(hlp);
          ExceptionHandler.handleWithLogOnly(ex, hlp);
        }
        // Without a reports path the server cannot run, so the process ends after the message.
        System.exit(0);
      }
      URLEncoder.encode("file:" + this.reportsPath, "UTF-8");

      // Delay is in seconds, e.g. Delay=5 sleeps 5000 ms; a non-numeric value is ignored and no
      // wait happens.
      if (firstTimeDelay) {
        try {
          String sdelay = this.properties.getProperty("Delay", "0");
          int delay = Integer.parseInt(sdelay == null ? "0" : sdelay);
          if (delay > 0) {
            System.out.println("start Delay for " + delay + " seconds");
            Thread.sleep(1000 * delay);
            System.out.println("stop Delay");
          }
        }
        catch (NumberFormatException localNumberFormatException)
        {
        }
        firstTimeDelay = false;
      }

      // initFrame creates the UI proxy, which setServerState needs, so it must run before start.
      initFrame();
      //Initial call to the start method to start listening for clients.
      if (!start()) { //start method returns false when it cannot connect to the database
        setServerState(0);
        if (!startedWithGUI)
          System.exit(0);
      }

      // The periodic licence check runs only with the online (database) licence.
      if (!fileLicenseMechanism) {
        startLicenseCheckExecutorService();
      }

    }
    catch (Exception ex)
    {
      // Any failure during construction is reported by dialog or log, and the process then exits.
      if (this.splashScreen != null)
        ExceptionHandler.handleWithDialog(ex, res.getString("msgErrorInit") + "!", this.splashScreen);
      else {
        ExceptionHandler.handleWithLogOnly(ex, res.getString("msgErrorInit") + "!");
      }

      if (this.splashScreen != null)
        this.splashScreen = null;
      System.exit(0);
    } finally {
      // Restores the normal cursor on the splash screen whether start-up succeeded or not.
      if (this.splashScreen != null)
        this.splashScreen.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * Gets the licence text from the licence file or from the newest database licence. It asks
   * LicenseUtils whether the SNMP module is covered: a null message means yes. Otherwise, or on
   * any exception, the SNMP timer is stopped. The result is stored in snmpModuleEnabled and
   * returned.
   */
  public boolean checkSnmpLicense()
  {
    boolean exists = false;
    try
    {
      String licContent = null;
      try
      {
        ABSFolders.getInstance().setReportServerInstance(true);

        if (fileLicenseMechanism) {
          licContent = LicenseUtils.getLicenseFileData(ExceptionHandler.getErrorLog(), reportServerVersion, true, folders);
        } else {
          LicenseInfo licenseInfo = getLatestLicense();
          licContent = LicenseUtils.decodeLicense(licenseInfo.getLicense(), ExceptionHandler.getErrorLog());
        }
      }
      catch (Exception ex)
      {
        ExceptionHandler.handleWithLogOnly(ex, "SNMP: " + ex.getMessage());
        licContent = null;
      }

      String msg = null;
      try
      {
        // With no licence text, the message names the first licence file found or, when there is
        // none, the licence folder.
        if (licContent == null)
          msg = "Invalid license file! " + (LicenseUtils.firstFileName == null ? folders.getLicenseFolder() : LicenseUtils.firstFileName);
        else {
          msg = LicenseUtils.checkLicenseForModule(licContent, LicenseUtils.firstFileName, "SNMP");
        }

        if (msg != null) {
          stopTimers();
          ExceptionHandler.addToLog("SNMP: " + msg + "\nSNMP Agent will be stopped!");
        } else {
          exists = true;
        }
      }
      catch (Exception ex) {
        ExceptionHandler.handleWithLogOnly(ex, "SNMP: " + ex.getMessage());

        stopTimers();
      }
    }
    catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, "SNMP: " + ex.getMessage());
    }

    this.snmpModuleEnabled = exists;
    return exists;
  }

  /**
   * Same lookup as checkSnmpLicense but for the ENTERPRISE module. The flag is reset to false
   * first, so any exception leaves the module disabled.
   */
  private void checkEnterpriseLicense() {
    this.enterpriseModuleEnabled = false;
    String licContent = null;
    try
    {
      try {
        ABSFolders.getInstance().setReportServerInstance(true);
        if (fileLicenseMechanism) {
          licContent = LicenseUtils.getLicenseFileData(ExceptionHandler.getErrorLog(), reportServerVersion, true, folders);
        } else {
          LicenseInfo licenseInfo = getLatestLicense();
          licContent = LicenseUtils.decodeLicense(licenseInfo.getLicense(), ExceptionHandler.getErrorLog());
        }
      }
      catch (Exception ex) {
        ExceptionHandler.handleWithLogOnly(ex, "ENTERPRISE: " + ex.getMessage());
        licContent = null;
      }

      String msg = null;
      try {
        if (licContent == null) {
          msg = "Invalid license file! " + (LicenseUtils.firstFileName == null ? folders.getLicenseFolder() : LicenseUtils.firstFileName);
        }
        else
          msg = LicenseUtils.checkLicenseForModule(licContent, LicenseUtils.firstFileName, "ENTERPRISE");
        this.enterpriseModuleEnabled = (msg == null);
      }
      catch (Exception ex)
      {
        ExceptionHandler.handleWithLogOnly(ex, "ENTERPRISE: " + ex.getMessage());
      }
    }
    catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, "ENTERPRISE: " + ex.getMessage());
    }
  }

  public void startTimers()
  {
    this.snmpAgentTimer = ABSUtil.createAndScheduleSNMPTimer(ABSUtil.AbsSnmpAgentType.REPORTSERVER);
  }

  private void startTimerDBLoggingInfo()
  {
    // A daemon timer, so it does not keep the JVM alive on its own.
    this.timerRptServer = new Timer(true);

    this.timerUpdateDatabaseLoggingInfo = new TaskUpdateDatabaseLoggingInfo();
    // 300000 ms is five minutes: the first refresh happens five minutes after start, then every
    // five minutes.
    this.timerRptServer.scheduleAtFixedRate(this.timerUpdateDatabaseLoggingInfo, 300000L, 300000L);
  }

  /**
   * Stops only the SNMP agent and its timer; the logging timer is cancelled in stop.
   */
  private void stopTimers()
  {
    if (this.snmpAgentTimer != null) {
      ABSUtil.stopSNMPAgent(ABSUtil.AbsSnmpAgentType.REPORTSERVER);

      this.snmpAgentTimer.cancel();
    }
  }

  /**
   * Returns -1 when the server is not in state 2 or no connection can be had, 1 when a test query
   * runs, and 2 when the query fails. exitIfError is false, so a pool failure here does not end
   * the process.
   */
  public int getSelfTestStatus() {
    int status = -1;

    Connection conn = null;
    try {
      try {
        if (this.serverState == 2)
          conn = getDatabaseConnection(false, false);
      }
      catch (Exception ex) {
        conn = null;
      }

      if (conn != null) try {
          testDatabaseConnection(conn);
          status = 1;
        }
        catch (Exception ex) {
          status = 2;
        }
      else
        status = -1;
    }
    finally {
      if (conn != null)
        closeDatabaseConnection(conn);
    }
    return status;
  }

  private void testDatabaseConnection(Connection conn) throws Exception
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      // Reads the first value only to force a real round trip to the database; any SQL error
      // reaches the caller as an exception.
      stmt = conn.prepareStatement(" SELECT CODE FROM DATABASESETTINGS ");

      rs = stmt.executeQuery();
      if (rs.next())
        rs.getString(1);
    }
    finally {
      try {
        if (rs != null)
          rs.close();
        if (stmt != null) {
          stmt.close();
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  private static void initWorkingFolders(String installFolder)
    throws Exception
  {
    // Default folder settings are applied first, then overridden by the install folder given with
    // -I.
    folders.initFolderSettings();
    if (installFolder != null) {
      folders.initFolderSettings(installFolder);
    }
  }

  public String getPropertyFileName() {
    return folders.getConfigFolder() + "ReportServer.properties";
  }

  public String getINETPropertyFilename() {
    return folders.getConfigFolder() + "crystalclear.properties";
  }

  public String getINETDataSourcesFilename() {
    return folders.getConfigFolder() + "datasources.xml";
  }

  public static String getConfigFolder() {
    return folders.getConfigFolder();
  }

  public static String getResourceFileName()
  {
    return resourceFileName;
  }

  /**
   * Builds the name of a language resource file, e.g. "Res" and "de" give "Res_de.properties". It
   * returns null until startINETEngine has read LanguageResource, or when that value is empty.
   */
  public static String getResourceFileName(String localeLanguage)
  {
    if ((resourceFileName == null) || (resourceFileName.length() == 0))
      return null;
    return resourceFileName + "_" + localeLanguage + ".properties";
  }

  public static String getResourceBundleName(String localeLanguage) {
    if ((resourceFileName == null) || (resourceFileName.length() == 0))
      return null;
    return resourceFileName + "_" + localeLanguage;
  }

  public static MainReportServer getInstance()
  {
    return thisObj;
  }

  public static boolean isTestVersion()
  {
    return false;
  }

  

  /**
   * Stops the report listener first, then removes both remote names, marks the properties for
   * reloading, shows the stopped state, and cancels the logging timer and the licence-check
   * executor.
   */
  public void stop()
    throws Exception
  {
    if (this.listener != null)
    {
      this.listener.stop();
      this.listener = null;
    }

    // Unbinding must use the same mechanism the names were bound with in startListenToClients and
    // startListenToUIClient.
    if (this.context == null) {
      Naming.unbind(this.strLookupClients);
      Naming.unbind(this.strLookupUIClients);
    } else {
      this.context.unbind("ReportServer");
      this.context.unbind("ReportServerManager");
    }

    this.propertiesLoaded = false;

    if (this.reportServerUI != null)
    {
      setServerState(0);//STOPPED
      this.reportServerUI.setTitle(null, -1, null, null);
    }
    
    if (this.timerRptServer != null)
      this.timerRptServer.cancel(); 
    if (this.timerUpdateDatabaseLoggingInfo != null) {
      this.timerUpdateDatabaseLoggingInfo.cancel();
    }
    
    if (!fileLicenseMechanism) {
      stopLicenseCheckExecutorService();
    }
  }

  /**
   * Starts serving in a fixed order. It loads properties, binds the remote names (state 3) and
   * probes the listener port. It then checks the database through the engine properties, imports
   * data sources and starts the engine (state 2). It returns false only when the database cannot
   * be reached; other failures throw.
   */
  public boolean start() throws Exception
  {
    // The engine reads its configuration file from this system property, so it is set before any
    // engine class is used.
    System.setProperty("crystalclear.configfile", getINETPropertyFilename());

    loadProperties();

    startListen();
    setServerState(3);

    checkReportListenerPort();

    boolean result = loadINETProperties();
    if (!result) {
      return false;
    }

    loadINETDataSource();

    startINETEngine();
    
    return true;
  }

  private void startListen() {
    // The registry is created only in startListenToClients, so it must be called before
    // startListenToUIClient.
    thisObj.startListenToClients(rmiServerPort);
    thisObj.startListenToUIClient(rmiServerPort);
  }

  private void startINETEngine() throws Exception
  {
    // The listener is created before the state turns to 2, on the port checked free by
    // checkReportListenerPort.
    this.listener = new ReportListener(this.reportServerUI, this.reportListenerPort);

    Properties propsInet = new Properties();
    try (FileInputStream fis = new FileInputStream(getINETPropertyFilename())) {
      propsInet.load(fis);
      // Keeps LanguageResource for getResourceFileName and getResourceBundleName.
      resourceFileName = propsInet.getProperty("LanguageResource");

      setDefaultInetProperties(propsInet);

      setServerState(2);

      writeInfoInLogFile(propsInet);

      // Logging flags and the default locale come from the database, so they are read only after
      // the pool exists.
      updateDBLoggingSettings();

      setDefaultLocale();
      setPortNumber();

      // The title shows the local host name with a GUI, and NSReportServerHost without one.
      this.reportServerUI.setTitle(startedWithGUI ? InetAddress.getLocalHost().getHostName() : this.properties.getProperty("NSReportServerHost", "localhost"), this.portNumber, this.dbSID, this.dbUser);

      startTimerDBLoggingInfo();
    }
  }

  /**
   * Imports datasources.xml only when either named data source configuration is missing. The
   * import is tried with argument 1, then with 2 if that throws. A failure is logged and rethrown,
   * which aborts start.
   */
  private void loadINETDataSource()
    throws Exception
  {
    try
    {
      boolean existsPdsOra7DLL = DataSourceConfigurationManager.exists("pdsora7.dll");
      boolean existsPdsODBCDLL = DataSourceConfigurationManager.exists("pdsodbc.dll");
      File dataSourcesFile = new File(getINETDataSourcesFilename());
      if ((!existsPdsOra7DLL) || (!existsPdsODBCDLL))
        try {
          DataSourceConfigurationManager.importDataSourceConfigurations(1, dataSourcesFile);
        }
        catch (Exception e) {
          DataSourceConfigurationManager.importDataSourceConfigurations(2, dataSourcesFile);
        }
    }
    catch (Exception ex)
    {
      ExceptionHandler.handleWithLogOnly(ex, "Exception at importing data source configurations.");
      throw ex;
    }
  }

  /**
   * Parses the database parameters from the engine property file and checks that a connection can
   * be opened; on failure it shows the message in the UI and an error dialog and returns false. On
   * success it registers an "ABS" configuration built from these properties, unless one already
   * exists, so a restart keeps the first one.
   */
  private boolean loadINETProperties()
    throws Exception
  {
    Properties propsInetForRDCOnly = new Properties();
    try (FileInputStream fis = new FileInputStream(getINETPropertyFilename())) {
      propsInetForRDCOnly.load(fis);

      getDBParameters(propsInetForRDCOnly);

      if (!canConnectToDatabase()) {
        String msg = res.getString("msgCannotConnect") + " " + "Oracle" + " " + res.getString("msgDatabase") + " " + this.urlDBConnect + "!";
        if (this.reportServerUI != null)
          this.reportServerUI.addMessage(msg);
        new DlgError((Frame) null, msg);
        return false;
      }

      // Adds formulaExpanderClass so the engine uses ReportFormatFunctions for formula functions.
      setDefaultInetProperties(propsInetForRDCOnly);

      if (ConfigurationManager.getInstance().get(4, "ABS") == null) {
        Configuration config = ConfigurationManager.getInstance().create(4, "ABS");
        config.putAll(propsInetForRDCOnly);

        ConfigurationManager.getInstance().setCurrent(config);
      }
    }
    return true;
  }

  /**
   * Opens and closes a server socket as a probe. A BindException means something already listens
   * on the port, so the state goes to 0 and start aborts with the "already started" message.
   */
  private void checkReportListenerPort() throws Exception {
    try {
      ServerSocket s = new ServerSocket(this.reportListenerPort);
      s.close();
    } catch (BindException exc) {
      setServerState(0);
      throw new Exception(res.getString("msgAlreadyStarted") + "!");
    }
  }

  /**
   * Reads the locale from the first DATABASESETTINGS row and makes it the JVM default only when it
   * equals one of the available locales exactly; an unknown value is logged. With no connection,
   * no row or a read error, the default stays as it was.
   */
  private void setDefaultLocale() {
    String localeStr = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      conn = getDatabaseConnection(false);
      if (conn != null) {
        stmt = conn.prepareStatement(" SELECT locale FROM DATABASESETTINGS ");

        rs = stmt.executeQuery();

        if (rs.next())
          localeStr = rs.getString(1);
      }
    }
    catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, "Error reading locale from DatabaseSettings table!");
    }
    finally {
      try {
        if (rs != null)
          rs.close();
        if (stmt != null)
          stmt.close();
      }
      catch (Exception ex)
      {
        ExceptionHandler.handleWithLogOnly(ex, " ");
      }if (conn != null) {
        closeDatabaseConnection(conn);
      }
    }
    if (localeStr != null) {
      boolean validLocale = false;
      Locale locale = ABSUtil.getLocaleFromString(localeStr);
      Locale[] availableLocale = Locale.getAvailableLocales();
      for (int i = 0; i < availableLocale.length; i++) {
        if (availableLocale[i].equals(locale)) {
          validLocale = true;
          Locale.setDefault(locale);
          break;
        }
      }
      if (!validLocale)
        ExceptionHandler.addToLog("Invalid Locale found " + localeStr + " in databasesettings table");
    }
  }

  /**
   * Parses NSReportServerRMIPort once, e.g. 3000 gives 3000; a non-numeric value is reported and
   * the port stays 2004. Later calls return early because of portNumberAlreadySet.
   */
  private void setPortNumber()
  {
    if (this.portNumberAlreadySet) {
      return;
    }
    this.portNumber = defaultReportServerPort;
    try {
      this.portNumber = Integer.parseInt(this.properties.getProperty("NSReportServerRMIPort", "2004"));
    } catch (NumberFormatException ex) {
      ExceptionHandler.handle(ex);
    }
    this.portNumberAlreadySet = true;
  }

  public String getHostName()
    throws UnknownHostException
  {
    return InetAddress.getLocalHost().getHostName();
  }

  public String getHostNameFromPropertiesFile()
    throws UnknownHostException
  {
    return this.properties.getProperty("NSReportServerHost", "localhost");
  }

  public static boolean isStartedWithGUI()
  {
    return startedWithGUI;
  }

  public int getPortNumber()
  {
    setPortNumber();
    return this.portNumber;
  }

  /**
   * Announces the start in the UI, the log and stdout, then logs the connected database, the
   * reports path, versions, memory, the class path and the loaded properties. Any failure while
   * logging is handled locally so the start goes on.
   */
  public void writeInfoInLogFile(Properties propsInet)
    throws Exception
  {
    String started = res.getString("msgServerStarted");
    this.reportServerUI.addMessage(started);
    ExceptionHandler.addToLog("");
    ExceptionHandler.addToLog(ABSUtil.getDateTime() + " " + started);
    System.out.println(started);
    try {
      // The database fields are cleared before re-parsing, so a key missing now does not keep a
      // value from an earlier parse.
      this.dbServerName = "";
      this.dbSID = "";
      this.dbUser = "";
      this.dbPass = "";
      this.dbDriverType = "";
      this.dbPort = 1521;
      this.driverClassName = "";
      this.dbCatalog = "";

      getDBParameters(propsInet);

      String connectedToString = getConnectedDBmessage();

      this.reportServerUI.addMessage(connectedToString);
      ExceptionHandler.addToLog(ABSUtil.getDateTime() + " " + connectedToString);

      this.reportServerUI.addMessage(res.getString("msgReportsPath") + "=" + this.reportsPath);

      Runtime rt = Runtime.getRuntime();

      String classPath = System.getProperty("java.class.path");

      String oraclePath = null;

      ArrayList alClassPath = new ArrayList();

      // Splits the class path at ';' for one-entry-per-line logging; with no ';' the list stays
      // empty and the whole path is logged on one line.
      int index = classPath.indexOf(";");
      String item = null;
      while (index > -1)
      {
        item = classPath.substring(0, index);
        if (item.toLowerCase().indexOf("classes") > -1) {
          oraclePath = item;
        }
        alClassPath.add(item);
        classPath = classPath.substring(index + 1);
        index = classPath.indexOf(";");
      }

      ExceptionHandler.addToLog(ABSUtil.rightPad(res.getString("msgServerVers"), 30, ' ') + ABSUtil.getVersionFromJarFile("reportserver.jar", "obvatia/reportserver/"));
      // The resources version is logged only outside debug working mode.
      if (!ExceptionHandler.isDebugWorkingMode())
        ExceptionHandler.addToLog(ABSUtil.rightPad(res.getString("msgResourceVersion"), 30, ' ') + getVersionResourcesModule());

      ExceptionHandler.addToLog(ABSUtil.rightPad("INET jars version", 30, ' ') + Engine.getVersion());

      ExceptionHandler.addToLog(ABSUtil.rightPad(res.getString("msgOSVers"), 30, ' ') + System.getProperty("os.name") + " " + System.getProperty("os.version"));

      ExceptionHandler.addToLog(ABSUtil.rightPad(res.getString("msgJavaVers"), 30, ' ') + System.getProperty("java.vendor") + " " + System.getProperty("java.version"));

      ExceptionHandler.addToLog(ABSUtil.rightPad(res.getString("msgAvailMem"), 30, ' ') + rt.freeMemory());

      // Dividing by 1048576 gives megabytes, e.g. 536870912 bytes logs as 512MB.
      ExceptionHandler.addToLog(ABSUtil.rightPad(res.getString("msgMaxMem"), 30, ' ') + rt.maxMemory() + " = " + rt.maxMemory() / 1048576L + "MB");

      ExceptionHandler.addToLog(ABSUtil.rightPad(res.getString("msgUserDir"), 30, ' ') + System.getProperty("user.dir"));

      if ((alClassPath != null) && (alClassPath.size() != 0)) {
        Iterator it = alClassPath.iterator();
        boolean first = true;
        while (it.hasNext()) {
          ExceptionHandler.addToLog((first ? ABSUtil.rightPad("Classpath", 30, ' ') : ABSUtil.rightPad(" ", 30, ' ')) + (String)it.next());
          first = false;
        }
      }
      else {
        ExceptionHandler.addToLog(ABSUtil.rightPad("Classpath", 30, ' ') + System.getProperty("java.class.path"));
      }

      ExceptionHandler.addToLog(res.getString("msgPropSettings") + ":");
      ExceptionHandler.addToLog(ABSUtil.getPropertiesToString(this.properties, 30));
      ExceptionHandler.addToLog(res.getString("msgEndProp"));
      ExceptionHandler.addToLog(res.getString("msgStartProp") + ":" + parameters);
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }
  }

  /**
   * Loading the marker class shows whether the resources package is on the class path; any failure
   * gives null instead of an exception.
   */
  public String getVersionResourcesModule()
    throws Exception
  {
    String versionResources = null;
    try
    {
      Class.forName("obvatia.resources.Dummy");

      versionResources = ABSUtil.getVersionPackage("obvatia.resources", true);
      return versionResources;
    }
    catch (Exception ex)
    {
    }
    return null;
  }

  public String getReportsPath()
  {
    return this.reportsPath;
  }

  /**
   * Loads ReportServer.properties once until stop clears propertiesLoaded. A bad HTTP or RMI port
   * value shows or logs an error and exits; an empty RMI port gives 0. If the file cannot be read,
   * the error is logged and propertiesLoaded stays false, so the next call tries again.
   */
  public void loadProperties()
  {
    if (this.propertiesLoaded) {
      return;
    }
    try (FileInputStream fis = new FileInputStream(getPropertyFileName()))
    {
      this.properties = null;
      this.properties = new PropertiesChecked(null);
      this.properties.load(fis);
      String sPort = getStringPropertyValue("NSReportServerHTTPPort");
      if (sPort != null)
        try {
          this.reportListenerPort = Integer.parseInt(sPort);
        } catch (NumberFormatException nfe) {
          if (this.splashScreen != null)
            JOptionPane.showMessageDialog(this.splashScreen, "NSReportServerHTTPPort has wrong value!", res.getString("titleError"), 0);
          else
          {
            Exception ex = new Exception(res.getString("titleError"));
            ExceptionHandler.handleWithLogOnly(ex, "NSReportServerHTTPPort has wrong value!");
          }System.exit(0);
        }
      String port = this.properties.getProperty("NSReportServerRMIPort", "2004");
      try
      {
        rmiServerPort = (port != null) && (port.length() != 0) ? Integer.parseInt(port) : 0;
      } catch (NumberFormatException nfe) {
        if (this.splashScreen != null)
          JOptionPane.showMessageDialog(this.splashScreen, "NSReportServerRMIPort has wrong value!", res.getString("titleError"), 0);
        else
        {
          Exception ex = new Exception(res.getString("titleError"));
          ExceptionHandler.handleWithLogOnly(ex, "NSReportServerRMIPort has wrong value!");
        }System.exit(0);
        throw nfe;
      }
      this.propertiesLoaded = true;
    }
    catch (IOException e) {
      String s = res.getString("msgCannotLoad") + " " + e.getMessage() + "!";
      if (this.reportServerUI != null)
        this.reportServerUI.addMessage(s);
      ExceptionHandler.addToLog(s);
    }
  }

  /**
   * Tries the exact key first, then scans for a key equal to it ignoring case, e.g. "ReportsPath"
   * also finds "reportspath". Returns null when neither exists.
   */
  public String getStringPropertyValue(String key)
  {
    String value = this.properties.getProperty(key);
    if (value != null) {
      return value;
    }
    Enumeration enumProps = this.properties.propertyNames();
    while (enumProps.hasMoreElements())
    {
      String keyFound = (String)enumProps.nextElement();
      if (keyFound.equalsIgnoreCase(key)) {
        return this.properties.getProperty(keyFound);
      }
    }
    return null;
  }

  /**
   * Same lookup as getStringPropertyValue but parsed as an int: 0 when the key is absent, -1 when
   * the value is not a number, such as "abc".
   */
  public int getPropertyValue(String key)
  {
    try
    {
      String value = this.properties.getProperty(key);
      if (value != null) {
        return Integer.parseInt(value);
      }
      Enumeration enumProps = this.properties.propertyNames();
      while (enumProps.hasMoreElements()) {
        String keyFound = (String)enumProps.nextElement();
        if (keyFound.equalsIgnoreCase(key)) {
          return Integer.parseInt(this.properties.getProperty(keyFound));
        }
      }
      return 0;
    }
    catch (Exception e) {
    }
    return -1;
  }

  /**
   * reportServerUI is set in initFrame even without a GUI, so the exit branch is reached only when
   * the event arrives before that point; afterwards the server is stopped but the process keeps
   * running.
   */
  private void stopServerImmediately()
  {
    if (this.reportServerUI != null)
    {
      try {
        stop();
      }
      catch (Exception e) {
        ExceptionHandler.handle(e);
      }
      setServerState(0);//STOPPED
    }
    else {
      System.exit(0);
    }
  }

  /**
   * Only event 1 stops the server; events 2, 3 and 4 are only logged.
   */
  public void handleSCMEvent(SCMEvent event)
  {
    int id = event.getID();
    switch (id)
    {
    case 1:
      ExceptionHandler.addToLog("ABSSOLUTE Report Server STOPPED");
      stopServerImmediately();
      break;
    case 4:
      ExceptionHandler.addToLog("ABSSOLUTE Report Server LOGOFF");
      break;
    case 2:
      ExceptionHandler.addToLog("ABSSOLUTE Report Server SHUTDOWN");
      break;
    case 3:
      ExceptionHandler.addToLog("ABSSOLUTE Report Server CLOSED");
    }
  }

  private static void showHelpUsage()
  {
    // The bundle may not be loaded yet because this static method can run before the constructor
    // sets res.
    if (res == null) {
      res = ResourceBundle.getBundle("FrameReportServer_Res");
    }
    String usage = res.getString("msgHelp1") + ": obvatia.reportserver.Main -i or -Install, -I d:/reportserver/lib -install " + res.getString("msgHelp2") + "\n" + "-h or -Help -" + res.getString("msgHelp3");

    System.out.println(usage);
    JOptionPane.showMessageDialog(null, usage);

    System.exit(0);
  }

  /**
   * Tries the package version first; a manual -ABSVERSION argument overrides it. The
   * Specification-Version in src/META-INF/Manifest.mf is the fallback. The result is cached, and a
   * missing version is cached as "", so the lookup runs once.
   */
  public static String getReportServerVersion()
    throws RemoteException
  {
    if (reportServerVersion != null) {
      return reportServerVersion;
    }

    String version = null;
    int index1 = -1;
    int index2 = -1;
    try
    {
      version = ABSUtil.getVersionPackage("obvatia.reportserver", true);
    }
    catch (Throwable localThrowable)
    {
    }

    if (Version.getInstance().getVersionManualArgument() != null)
    {
      version = Version.getInstance().getVersionManualArgument().getFullAbsVersion();
    }

    if (version == null)
    {
      try (FileInputStream fis = new FileInputStream("src" + File.separatorChar + "META-INF" + File.separatorChar + "Manifest.mf"))
      {
        Manifest mf = new Manifest();
        mf.read(fis);
        Attributes at = (Attributes)mf.getEntries().get("obvatia/reportserver/");
        version = at.getValue(Attributes.Name.SPECIFICATION_VERSION);
      }
      catch (IOException localIOException)
      {
      }
    }
    if (version == null)
      System.out.println("version is null");
    reportServerVersion = version == null ? "" : version;
    return reportServerVersion;
  }

  private void setDefaultInetProperties(Properties p) {
    p.setProperty("formulaExpanderClass", "obvatia.reportserver.ReportFormatFunctions");
  }

  public static void main(String[] args)
  {
    mainFunction(args, null);
  }

  /**
   * A null context makes the server use the RMI registry; any exception from construction is only
   * printed.
   */
  public static void mainFunction(String[] args, Context context)
  {
    try
    {
      new MainReportServer(args, context);
    } catch (Exception exc) {
      exc.printStackTrace();
    }
  }

  public static boolean isDebugMode()
  {
    return debugMode;
  }

  /**
   * Hides the splash screen and builds the frame only with a GUI. setServerUI wraps a null frame
   * in the proxy when headless, so reportServerUI is never null after this.
   */
  private void initFrame()
    throws Exception
  {
    if (this.splashScreen != null) {
      this.splashScreen.hide();
    }
    FrameReportServer frameServer = null;
    if (startedWithGUI) {
      frameServer = new FrameReportServer(thisObj, getReportServerVersion());
    }

    setServerUI(frameServer);
  }

  /**
   * Creates the registry only when there is no naming context. A creation failure is handled and
   * binding is still tried. rebind replaces any earlier binding, so a stop then start works; the
   * boolean result is not used by startListen.
   */
  private boolean startListenToClients(int port)
  {
    rmiServerPort = port;

    if (this.context == null) {
      startRegistry(rmiServerPort);
    }
    this.strLookupClients = ("rmi://localhost:" + rmiServerPort + "/ReportServer");
    boolean ok = false;
    try
    {
      if (this.context == null)
        Naming.rebind(this.strLookupClients, thisObj);
      else {
        this.context.rebind("ReportServer", thisObj);
      }
      ok = true;
    } catch (ConnectException ce) {
      ExceptionHandler.handleWithDialog(ce, res.getString("msgRMIfailed") + " RMIRegistry.");
    } catch (ServerException se) {
      ExceptionHandler.handleWithDialog(se, res.getString("msgClassNotFound1") + " CLASSPATH." + res.getString("msgClassNotFound2") + " CLASSPATH " + res.getString("msgClassNotFound3") + " RMIregistry.");
    }
    catch (Exception e) {
      ExceptionHandler.handleWithDialog(e, res.getString("msgFailStart"));
    }
    return ok;
  }

  /**
   * Binds the management name in the registry already created by startListenToClients; failures
   * are shown in a dialog and give false.
   */
  private boolean startListenToUIClient(int port) {
    rmiServerPort = port;
    this.strLookupUIClients = ("rmi://localhost:" + rmiServerPort + "/ReportServerManager");
    boolean ok = false;
    try
    {
      if (this.context == null)
        Naming.rebind(this.strLookupUIClients, thisObj);
      else {
        this.context.rebind("ReportServerManager", thisObj);
      }
      ok = true;
    } catch (ConnectException ce) {
      ExceptionHandler.handleWithDialog(ce, res.getString("msgRMIfailed") + " RMIRegistry.");
    } catch (ServerException se) {
      ExceptionHandler.handleWithDialog(se, res.getString("msgClassNotFound1") + " CLASSPATH." + res.getString("msgClassNotFound2") + " CLASSPATH " + res.getString("msgClassNotFound3") + " RMIregistry.");
    }
    catch (Exception e) {
      ExceptionHandler.handleWithDialog(e, res.getString("msgFailStart"));
    }
    return ok;
  }

  /**
   * Empty, so the loss of all remote client references has no effect on the server.
   */
  public void unreferenced()
  {
  }

  public static void startRegistry(int port)
  {
    try {
      LocateRegistry.createRegistry(port);
    } catch (RemoteException re) {
      ExceptionHandler.handle(re);
    }
  }

  /**
   * Also pushes the state to the UI, so reportServerUI must already be set.
   */
  private void setServerState(int serverState)
  {
    this.serverState = serverState;
    this.reportServerUI.showState(serverState);
  }

  public int getServerState()
    throws RemoteException
  {
    return this.serverState;
  }

  /**
   * firstTime is true only when a UI without a GUI console was already attached, which is the
   * headless server gaining a GUI client. Only then is the connection message shown and logged.
   * The new UI is also passed to a running listener so its messages reach it.
   */
  public void setServerUI(IReportServerUI serverUI)
    throws RemoteException
  {
    boolean firstTime = (this.reportServerUI != null) && (!this.reportServerUI.hasGUIconsole());

    this.reportServerUI = new ProxyReportServerUI(serverUI);
    if (this.listener != null) {
      this.listener.setReportServerUI(this.reportServerUI);
    }

    if (!firstTime)
      return;
    String hostName = null;
    try {
      hostName = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException uhe) {
      hostName = this.properties.getProperty("NSReportServerHost", "localhost");
    }
    String s = res.getString("msgGUIconnected") + " " + hostName + ":" + this.properties.getProperty("NSReportServerRMIPort", "2004");
    this.reportServerUI.addMessage(s);
    if (getServerState() == 2) {
      this.reportServerUI.addMessage(getConnectedDBmessage());
    }

    ExceptionHandler.addToLog(ABSUtil.getDateTime() + " " + s);
  }

  /**
   * Remote start; exceptions are handled here and start's boolean result is dropped.
   */
  public void startServer()
    throws RemoteException
  {
    try
    {
      start();
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
  }

  /**
   * Remote stop; exceptions are handled here, so it returns true even when stop failed.
   */
  public boolean stopServer()
    throws RemoteException
  {
    try
    {
      stop();
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    return true;
  }

  /**
   * An empty message is logged without a timestamp, as a blank line; debug mode also echoes it to
   * stdout.
   */
  public void addToLog(String msg)
    throws RemoteException
  {
    String msgToLog = "";
    if (msg.equals(""))
      msgToLog = "";
    else {
      msgToLog = ABSUtil.getDateTime() + " " + msg;
    }
    if (debugMode) {
      System.out.println("" + msgToLog);
    }
    ExceptionHandler.addToLog(msgToLog);
  }

  /**
   * Loads and registers the driver class named in oracle.driver. A URL without '@' gives false.
   * Otherwise it builds the pool, exiting on a pool error, then opens and closes one test
   * connection. Any failure there is logged and gives false.
   */
  private boolean canConnectToDatabase()
  {
    Driver dbDriver = null;
    try
    {
      dbDriver = (Driver)Class.forName(this.driverClassName).newInstance();
    }
    catch (Exception e) {
      ExceptionHandler.handleWithDialog(e, "Cannot load Oracle Database Driver " + this.driverClassName + "!Please include in classpath ojdbc.jar!");

      return false;
    }

    try
    {
      DriverManager.registerDriver(dbDriver);

      int i = this.urlDBConnect.indexOf("@");
      if (i == -1) {
        return false;
      }

      setUpConnectionPool(true);

      Connection conn = this.helper.openTestConnection();
      closeDatabaseConnection(conn);
      return true;
    } catch (Exception e) {
      ExceptionHandler.handleWithLogOnly(e, "Can not connect to database " + this.urlDBConnect);
    }
    return false;
  }

  private void getDBParameters(Properties propsInet)
  {
    String s = null;
    int index = 0; int index2 = 0; int index1 = 0;
    try
    {
      this.driverClassName = propsInet.getProperty("oracle.driver");

      s = propsInet.getProperty("oracle.url");
      this.urlDBConnect = s;
      if (s == null) {
        return;
      }
      index2 = s.indexOf(":@");
      index1 = s.lastIndexOf(":", index2 - 1);

      this.dbDriverType = s.substring(index1 + 1, index2);

      s = s.substring(s.indexOf("@") + 1);
      index = s.indexOf(":");
      if (index >= 0) this.dbServerName = s.substring(0, index);
      try {
        index2 = s.lastIndexOf(":");
        index1 = s.lastIndexOf(":", index2 - 1);

        this.dbPort = Integer.parseInt(s.substring(index1 + 1, index2));

        index = s.lastIndexOf(":");
        if (index >= 0) this.dbSID = s.substring(index + 1, s.length());
        // When no text follows the last ':', the whole host part becomes the SID.
        if ((this.dbSID == null) || (this.dbSID.length() == 0))
          this.dbSID = s;
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      s = propsInet.getProperty("oracle.properties");
      int endIndex = s.indexOf("&");
      if (endIndex < 0)
        endIndex = s.length();
      s = s.substring(s.indexOf("user"), endIndex);
      this.dbUser = s.substring(s.indexOf("=") + 1);

      s = propsInet.getProperty("oracle.properties");
      s = s.substring(s.indexOf("password"), s.length());
      this.dbPass = s.substring(s.indexOf("=") + 1);
    } catch (StringIndexOutOfBoundsException siob) {
      ExceptionHandler.addToLog("Failed to retrieve DB connection parameters!");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public String getConnectedDBmessage()
  {
    String connectedToString = res.getString("msgServerConnected") + " " + "Oracle" + " " + res.getString("msgDatabase") + " " + ((!"".equals(this.dbServerName)) && (!"".equals(this.dbSID)) ? this.dbServerName + ":" + this.dbSID + ":" + this.dbUser : this.urlDBConnect.substring(0, this.urlDBConnect.indexOf("@")) + this.dbUser + "@" + this.urlDBConnect.substring(this.urlDBConnect.indexOf("@") + 1));
    return connectedToString;
  }

  public String getDBServerName()
  {
    return this.dbServerName;
  }

  public String getDBSID()
    throws RemoteException
  {
    return this.dbSID;
  }

  public String getDBUser()
    throws RemoteException
  {
    return this.dbUser;
  }

  public String getDBPass()
  {
    return this.dbPass;
  }

  public void testPing()
    throws RemoteException
  {
  }

  /**
   * Exports to PDF and records the export folder so getReportData and deleteFile accept the
   * returned path.
   */
  public String exportReport(Properties requestProp, String workstationCode, String pdfExportPath)
    throws RemoteException, Exception
  {
    return exported(ExportReport.exportReport("pdf", requestProp, workstationCode, pdfExportPath, res));
  }

  public String exportReport(Properties requestProp, String workstationCode, String pdfExportPath, boolean docuWare)
    throws RemoteException, Exception
  {
    return exported(ExportReport.exportReport("pdf", requestProp, workstationCode, pdfExportPath, res, docuWare));
  }

  /**
   * Delegates to the int variant with export type 1.
   */
  public ArrayList exportReportOnServerAndReturnPageCount(Properties requestProp, String workstationCode, String pdfExportPath, boolean docuWare)
    throws RemoteException, Exception
  {
    return exportReportOnServerAndReturnPageCount(requestProp, workstationCode, pdfExportPath, 1);
  }

  /**
   * Returns [path, page count], with the count read from the PdfPagesExported property of
   * requestProp after the export; an empty list when no file was produced.
   */
  public ArrayList exportReportOnServerAndReturnPageCount(Properties requestProp, String workstationCode, String pdfExportPath, int exportType)
    throws RemoteException, Exception
  {
    ArrayList list = new ArrayList();
    String s = exported(ExportReport.exportReport("pdf", requestProp, workstationCode, pdfExportPath, res, exportType));
    if ((s == null) || ("".equals(s))) {
      return list;
    }
    list.add(s);
    list.add(Integer.valueOf(requestProp.getProperty("PdfPagesExported")));
    return list;
  }

  /**
   * Failures are logged and give null instead of an exception to the remote caller.
   */
  public String exportReportToPostscript3(Properties requestProp, String workstationCode, String exportPath)
    throws RemoteException
  {
    try
    {
      return exported(ExportReport.exportReport("ps3", requestProp, workstationCode, exportPath, res));
    }
    catch (Exception e)
    {
      ExceptionHandler.handleWithLogOnly(e, "Failed to export report to " + exportPath);
    }return null;
  }

  /**
   * Only files whose canonical folder was recorded by exported can be read; any other path, or a
   * read error, is logged. In that case the text read so far is returned, which is empty for a
   * refused path. Bytes are read in 10240-byte chunks and turned into text with the platform
   * default charset.
   */
  public String getReportData(String filePath)
    throws RemoteException
  {
    StringBuilder s = new StringBuilder("");
    FileInputStream io = null;
    try {
      File f = new File(filePath);
      if (!exportFolders.contains(folderOf(filePath))) {
        throw new IOException(filePath + " is not an export file");
      }
      io = new FileInputStream(f);
      byte[] buffer = new byte[10240];
      int len = 0;
      while ((len = io.read(buffer)) != -1) {
        s.append(new String(buffer, 0, len));
        for (int i = 0; i < buffer.length; i++)
          buffer[i] = 0;
      }
      io.close();
      io = null;
      f = null;
    } catch (IOException e) {
      ExceptionHandler.addToLog("Failed to send export file " + filePath);
    } finally {
      if (io != null) {
        try {
          io.close();
        } catch (IOException e) {
          ExceptionHandler.handleWithLogOnly(e, " ");
        }
      }
    }

    return s.toString();
  }

  /**
   * Deletes only files in a recorded export folder; a refused path or failed delete is logged,
   * never thrown to the caller.
   */
  public void deleteFile(String filePath)
    throws RemoteException
  {
    try
    {
      File f = new File(filePath);
      if (!exportFolders.contains(folderOf(filePath)) || !f.delete()) {
        ExceptionHandler.addToLog("Failed to delete export file " + filePath);
      }
      f = null;
    }
    catch (Exception e) {
      ExceptionHandler.addToLog("Failed to delete export file " + filePath);
    }
  }

  /**
   * Records the canonical parent folder of a non-empty export path, e.g. "/exp/a.pdf" records
   * "/exp", which lets every file in that folder be read or deleted later. The path itself is
   * returned unchanged.
   */
  private String exported(String file) throws IOException
  {
    if ((file != null) && (file.length() > 0)) {
      this.exportFolders.add(folderOf(file));
    }
    return file;
  }

  private static File folderOf(String file) throws IOException
  {
    // Canonical form resolves ".." and links, so a path such as "/exp/../x/y" is compared by the
    // folder it really lies in.
    return new File(file).getCanonicalFile().getParentFile();
  }

  /**
   * Returns the connection to the pool; a failure is reported to the listener's UI, or to the log
   * if that also fails.
   */
  public void closeDatabaseConnection(Connection conn)
  {
    try {
      this.helper.closeConn(conn, false);
    } catch (Exception e) {
      try {
        ReportListener.getReportServerUI().addMessage("Unexpected exception " + e.getMessage());
      }
      catch (Exception ex) {
        ExceptionHandler.handleWithLogOnly(e, e.getMessage());
      }
    }
  }

  public Connection getDatabaseConnection()
  {
    return getDatabaseConnection(true);
  }

  public Connection getDatabaseConnection(boolean showErrorDialog) {
    return getDatabaseConnection(showErrorDialog, true);
  }

  /**
   * Makes sure the pool exists, then opens a connection while holding the shared semaphore so
   * opens happen one at a time. An SQL error is logged with the list of reports open in the
   * printing engine, and null is returned; an interrupt also gives null.
   */
  public Connection getDatabaseConnection(boolean showErrorDialog, boolean exitIfError) {
    setUpConnectionPool(exitIfError);
    Connection conn = null;
    boolean acquired = false;
    try {
      lock.acquire();
      acquired = true;
      conn = this.helper.openCon();
    }
    catch (SQLException j) {
      ExceptionHandler.handleWithLogOnly(j, j.getMessage() + " ");
      logOpenedReports();
      if (showErrorDialog) j.printStackTrace();
      conn = null;
      return null;
    }
    catch (InterruptedException e) {
      e.printStackTrace();
      conn = null;
      return null;
    }
    finally {
      if (acquired)
        lock.release();
    }
    return conn;
  }

  /**
   * Strips ".rpt" and lowercases the name, then looks for a positive <name>Width or <name>Height
   * property. For example "Invoice.RPT" checks "invoiceWidth", which the case-insensitive lookup
   * also matches to "InvoiceWidth". A missing or non-numeric value does not count.
   */
  public boolean hasSpecificFormat(String reportName)
  {
    if ((reportName == null) || (reportName.trim().equals(""))) {
      return false;
    }
    String rpt = reportName.trim().toLowerCase();
    if (rpt.endsWith(".rpt")) {
      rpt = rpt.substring(0, rpt.length() - 4);
    }
    int w = getPropertyValue(rpt + "Width");

    if (w > 0) {
      return true;
    }

    int h = getPropertyValue(rpt + "Height");

    if (h > 0) {
      return true;
    }

    return false;
  }

  /**
   * Loads the requested report into a new engine with a pooled connection and the request's
   * settings, then returns its first default SQL statement, or null if it has none. Failures come
   * back as NullPointerException with a message, and the connection is closed in every case.
   */
  public String getSQL(Properties requestProp)
  {
    Connection conn = getDatabaseConnection();
    if (conn == null) {
      throw new NullPointerException("Cannot connect database !");
    }
    try {
      Engine engine = new Engine("java");
      String report = Utils.getReportPath(RptServerUtils.extractRptName(requestProp.getProperty("report")));

      if (report == null) {
        throw new NullPointerException("Report not found !");
      }
      engine.setReportFile(report);

      engine.setConnection(conn);

      ReportListener.setEnginePropertiesFromRequest(engine, requestProp, ReportListener.getReportServerUI());

      String[] allSQLStatements = engine.getDefaultSqlOfAllStatements(false);
      String sqlStatement = null;
      if ((allSQLStatements != null) && (allSQLStatements.length > 0)) sqlStatement = allSQLStatements[0];

      return sqlStatement;
    } catch (Exception re) {
      ExceptionHandler.handle(re);
      throw new NullPointerException("Cannot retrieve SQL: " + re.getMessage());
    } finally {
      if (conn != null)
        closeDatabaseConnection(conn);
    }
  }

  public ICallbackManager getCallbackManager() throws RemoteException
  {
    return CallbackManager.getInstance();
  }

  
  


  /**
   * Reads the logging flags and stores them in the shared logging-info object; it also runs every
   * five minutes from the timer.
   */
  public void updateDBLoggingSettings() {
    DatabaseSettingsLoggingInfo dsli = retrieveDatabaseLoggingSettings();
    IDatabaseLoggingInfo dli = DatabaseLoggingInfoForReportServer.getInstance();
    dli.setDatabaseSettingsLoggingInfo(dsli);
  }

  /**
   * Each flag is true only for "Y" in any case. With no connection, no row or a read error, the
   * flags keep their defaults. The finally block publishes the result to the shared logging info
   * on every path.
   */
  public DatabaseSettingsLoggingInfo retrieveDatabaseLoggingSettings()
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    DatabaseSettingsLoggingInfo dsli = new DatabaseSettingsLoggingInfo();
    try {
      conn = getDatabaseConnection(false);
      if (conn == null)
        return dsli;
      stmt = conn.prepareStatement(" SELECT LOGDBSESSIONAPPSERV, LOGDBSESSIONREPSERV, LOGSTACKTRACEAPPSERV, LOGSTACKTRACEREPSERV  FROM DATABASESETTINGS ");

      rs = stmt.executeQuery();
      if (rs.next()) {
        int idx = 1;
        dsli.setLogDBSessionAppServer("Y".equalsIgnoreCase(rs.getString(idx++)));
        dsli.setLogDBSessionRepServer("Y".equalsIgnoreCase(rs.getString(idx++)));
        dsli.setLogStackTraceAppServer("Y".equalsIgnoreCase(rs.getString(idx++)));
        dsli.setLogStackTraceRepServer("Y".equalsIgnoreCase(rs.getString(idx++)));
        return dsli;
      }
      return dsli;
    }
    catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, "Error reading Database(Logging)Settings!");
    }
    finally
    {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
      catch (Exception ex) {
        ExceptionHandler.handleWithLogOnly(ex, " ");
      }if (conn != null) {
        closeDatabaseConnection(conn);
      }
      DatabaseLoggingInfoForReportServer.getInstance().setDatabaseSettingsLoggingInfo(dsli);
    }

    return dsli;
  }

  /**
   * Drops the first five characters of the path Utils.getReportPath returns before using the rest
   * as a file path. Returns null when the report is not found; size and date come from File, which
   * gives 0 for a missing file.
   */
  public ReportDetails getReportDetails(String nameOfReport)
  {
    String pathAndName = Utils.getReportPath(nameOfReport);

    ReportDetails reportDetails = null;

    if (pathAndName != null) {
      reportDetails = new ReportDetails();

      pathAndName = pathAndName.substring(5);

      File file = new File(pathAndName);

      reportDetails.setPath(file.getParent());
      reportDetails.setReportName(file.getName());
      reportDetails.setFileSize(file.length());
      reportDetails.setLastModified(file.lastModified());
    }

    return reportDetails;
  }

  /**
   * Double-checked creation under flagSync builds the pool once. With exitIfError false and an
   * empty URL it returns without a pool. A driver type starting with "oci" uses the whole part
   * after '@' as SID; otherwise "thin" uses the text after the last ':', e.g. "db1:1521:REP" gives
   * "REP".
   */
  private void setUpConnectionPool(boolean exitIfError)
  {
    if (this.helper != null) {
      return;
    }
    synchronized (this.flagSync) {
      if (this.helper != null) {
        return;
      }

      if ((!exitIfError) && ((this.urlDBConnect == null) || ("".equals(this.urlDBConnect.trim())))) {
        return;
      }
      String dbSID = "";
      String url = this.urlDBConnect.substring(this.urlDBConnect.indexOf("@") + 1, this.urlDBConnect.length());

      if ((url == null) || ("".equals(url.trim())))
        return;
      if (this.dbDriverType.substring(0, 3).equals("oci")) {
        this.dbDriverType = "oci";
        dbSID = url;
      } else {
        this.dbDriverType = "thin";
        dbSID = url.substring(url.lastIndexOf(":") + 1, url.length());
      }

      String dbCacheName = this.urlDBConnect;
      try
      {
        // Only the thin driver gets the full URL; for oci an empty URL is passed. A pool error
        // ends the process when exitIfError is set.
        this.helper = ConnectionPoolHelper.createConnectionPoolHelper(ExceptionHandler.getErrorLog(), this.properties, this.dbDriverType, this.dbDriverType.equals("thin") ? this.urlDBConnect : "", dbCacheName, dbSID, this.dbUser, this.dbPass, this.dbServerName, this.dbPort);
      }
      catch (SQLException j)
      {
        ExceptionHandler.handleWithLogOnly(j, j.getMessage() + " ");
        if (exitIfError)
          System.exit(0);
      }
    }
  }

  /**
   * Returns [maximum pool size, connections in use], or [0, 0] before the pool exists.
   */
  public int[] getConnectionPoolInformation()
  {
    int[] conns = new int[2];

    if (this.helper != null)
    {
      conns[0] = this.helper.getMaxNumberOfConnectionsInPool();
      conns[1] = this.helper.getNumberOfUsedConnections();
    }

    return conns;
  }

  public boolean isEnterpriseModeEnabled()
  {
    return this.enterpriseModuleEnabled;
  }

  /**
   * Reads the flags once per JVM. -I and /I take the next argument as install folder, and without
   * one the help is shown and the process exits. Afterwards the folders are set up and the log
   * file and working mode (0 for debug, 1 otherwise) are applied.
   */
  public static void readArgsAndInitLog(String[] args)
    throws Exception
  {
    if (argsRead)
      return;
    argsRead = true;

    String installFolder = null;
    debugMode = false;
    startedWithGUI = true;
    firstTimeDelay = true;
    noRevision = false;
    parameters = "";
    for (int arg = 0; arg < args.length; arg++) {
      parameters = parameters + args[arg] + " ";
    }
    for (int arg = 0; arg < args.length; arg++) {
      if ((args[arg].equalsIgnoreCase("-Install")) || (args[arg].equalsIgnoreCase("/Install")) || (args[arg].equalsIgnoreCase("-I")) || (args[arg].equalsIgnoreCase("/I"))) {
        if (args.length > arg + 1) {
          arg++;
          installFolder = args[arg];
        }
        else {
          showHelpUsage();
        }
      }
      if ((args[arg].equalsIgnoreCase("-Help")) || (args[arg].equalsIgnoreCase("/Help")) || (args[arg].equalsIgnoreCase("-H")) || (args[arg].equalsIgnoreCase("/H"))) {
        showHelpUsage();
      }
      if ((args[arg].equalsIgnoreCase("-DEBUG")) || (args[arg].equalsIgnoreCase("/DEBUG")) || (args[arg].equalsIgnoreCase("-D")) || (args[arg].equalsIgnoreCase("/D"))) {
        debugMode = true;
      }
      if ((args[arg].equalsIgnoreCase("-NoGui")) || (args[arg].equalsIgnoreCase("/NoGui")) || (args[arg].equalsIgnoreCase("-n")) || (args[arg].equalsIgnoreCase("/n"))) {
        startedWithGUI = false;
      }
      if (args[arg].equalsIgnoreCase("-NOREVISION") || args[arg].equalsIgnoreCase("/NOREVISION")) {
        noRevision = true;
      }
      if (args[arg].toLowerCase().contains("-ABSVERSION:".toLowerCase()) || args[arg].toLowerCase().equalsIgnoreCase("/-ABSVERSION:".toLowerCase())) {
        try {
          String tempAbs = args[arg].substring(args[arg].indexOf(":"), args[arg].length());
          int indexFirstDot = tempAbs.indexOf(".");
          manualAbsVersion = new VersionDto();
          manualAbsVersion.setMajor(tempAbs.substring(1, indexFirstDot));
          int indexSecondDot = tempAbs.indexOf(".", indexFirstDot + 1);
          manualAbsVersion.setMinor(tempAbs.substring(indexFirstDot + 1, indexSecondDot));
          int indexThirdDot = tempAbs.indexOf(".", indexSecondDot + 1);
          manualAbsVersion.setMicro(tempAbs.substring(indexSecondDot + 1, indexThirdDot));
          int indexFourthDot = tempAbs.indexOf(".", indexThirdDot);
          manualAbsVersion.setRelease(tempAbs.substring(indexFourthDot + 1, tempAbs.length()));
          Version.getInstance().setManualVersionArgument(manualAbsVersion);

        } catch (Exception e) {
          ExceptionHandler.handleWithLogOnly(e, "ABSVersion argument was not used correctly");
        }
      }

      if ((args[arg].equalsIgnoreCase("-FL")) || (args[arg].equalsIgnoreCase("/FL"))) {
        fileLicenseMechanism = true;
      }
    }
    initWorkingFolders(installFolder);
    ExceptionHandler.setLogFileName(folders.getLogFolder(), "ReportServerErrorLog");
    ExceptionHandler.setWorkingMode(debugMode ? 0 : 1);
  }

  public static boolean isNoRevision() {
    return noRevision;
  }

  /**
   * Catches every exception because a java.util.Timer task that throws would cancel the timer and
   * stop later refreshes.
   */
  private class TaskUpdateDatabaseLoggingInfo extends TimerTask
  {
    private TaskUpdateDatabaseLoggingInfo()
    {
    }

    public void run()
    {
      try
      {
        MainReportServer.this.updateDBLoggingSettings();
      }
      catch (Exception ex) {
        ExceptionHandler.handleWithLogOnly(ex, null);
      }
    }
  }

  /**
   * Picks the most recently activated licence whose activation time is not in the future. It
   * returns an empty LicenseInfo when there is no connection, no row or an error.
   */
  public LicenseInfo getLatestLicense() throws ServerArchipelException {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    LicenseInfo response = new LicenseInfo();

    try {
      conn = getDatabaseConnection(false);
      if (conn != null) {
        String sql = "select" +
            " LI.LICENSEINFO_ID," +
            " LI.LICENSE," +
            " LI.LICENSEFILENAME" +
            "\n  from LICENSEINFO LI" +
            "\n  join LICENSEINFOEVENT LIE" +
            "\n    on LIE.LICENSEINFO_ID = LI.LICENSEINFO_ID" +
            "\n where LIE.ACTIVATIONTIMESTAMP <= sysdate" +
            "\n order by LIE.ACTIVATIONTIMESTAMP desc";
        stmt = conn.prepareStatement(sql);
        rs = stmt.executeQuery();
        if (rs.next()) {
          int index = 1;
          response.setID(rs.getLong(index++));
          Blob blob = rs.getBlob(index++);
          response.setLicense(blob.getBytes(1, (int) blob.length()));
          response.setLicenseFilename(rs.getString(index++));
        }

      }
    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, "Error reading latest license!");
    } finally {
      try {
        if (rs != null)
          rs.close();
        if (stmt != null)
          stmt.close();
      } catch (Exception ex)
      {
        ExceptionHandler.handleWithLogOnly(ex, "");
      }
      if (conn != null) {
        closeDatabaseConnection(conn);
      }
    }
    return response;
  }

  /**
   * Two queries: the first reads the value type for the name, and the second reads the matching
   * value column. "S" gives a String, "I" an Integer, "F" a Double, and "B" a Boolean that is true
   * only for "Y". An unknown type, a missing name or row, no connection or an error gives null.
   */
  public Object getGlobalSettingsValue(String globalSettingsName) {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    Object globalSettingsValue = null;

    try {
      conn = getDatabaseConnection(false);
      if (conn == null) {
        return globalSettingsValue;
      }

      String typeOfValue;
      int index = 1;
      stmt = conn.prepareStatement("select GS.TYPEOFVALUE from GLOBALSETTING GS where GS.NAME = ?");
      stmt.setString(index, globalSettingsName);
      rs = stmt.executeQuery();
      if (rs.next()) {
        typeOfValue = rs.getString(index);
      } else {
        return null;
      }

      String sqlStatement = "";
      if ("S".equals(typeOfValue)) {
        sqlStatement = "select GS.STRINGVALUE from GLOBALSETTING GS where GS.NAME = ?";
      } else if ("I".equals(typeOfValue) || "F".equals(typeOfValue)) {
        sqlStatement = "select GS.NUMBERVALUE from GLOBALSETTING GS where GS.NAME = ?";
      } else if ("B".equals(typeOfValue)) {
        sqlStatement = "select GS.BOOLEANVALUE from GLOBALSETTING GS where GS.NAME = ?";
      }

      // The first statement is closed before the variables are reused for the value query; the
      // finally block closes only the second one.
      closeDatabaseResources(rs, stmt);

      if (sqlStatement.isEmpty()) {
        return null;
      }

      stmt = conn.prepareStatement(sqlStatement);
      stmt.setString(index, globalSettingsName);
      rs = stmt.executeQuery();

      if (rs.next()) {
        if ("S".equals(typeOfValue)) {
          globalSettingsValue = rs.getString(index);
        } else if ("I".equals(typeOfValue)) {
          globalSettingsValue = rs.getInt(index);
        } else if ("F".equals(typeOfValue)) {
          globalSettingsValue = rs.getDouble(index);
        } else if ("B".equals(typeOfValue)) {
          globalSettingsValue = "Y".equals(rs.getString(index));
        }

      } else {
        return null;
      }

    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
    } finally {
      closeDatabaseResources(rs, stmt);

      if (conn != null) {
        closeDatabaseConnection(conn);
      }
    }
    return globalSettingsValue;
  }

  private void closeDatabaseResources(ResultSet rs, Statement stmt) {
    try {
      if (rs != null)
        rs.close();
      if (stmt != null)
        stmt.close();
    }
    catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, " ");
    }
  }

  public boolean isSnmpModuleEnabled() {
    return this.snmpModuleEnabled;
  }

   /**
    * The interval is in seconds, e.g. 300 runs the first check after 300 s and then every 300 s.
    * The setting must hold an integer, because a Double's text such as "300.0" makes parseLong
    * throw.
    */
   private void startLicenseCheckExecutorService()
   {
   licenseCheckExecutorService = Executors.newScheduledThreadPool(1);
   long licenseCheckInterval = Long.parseLong(getGlobalSettingsValue("LICENSECHECKINTERVAL").toString());

   licenseCheckExecutorService.scheduleAtFixedRate(new ReportServerLicenseCheckTimer(), licenseCheckInterval,
   licenseCheckInterval, TimeUnit.SECONDS);

   }

   private void stopLicenseCheckExecutorService() {
   ABSUtil.shutdownAndAwaitTerminationExecutorService(licenseCheckExecutorService, 1000);
   } 
  
  /**
   * Logs every report name from all entries of the printing engine's open-report map; only the
   * headers appear when none are open.
   */
  private void logOpenedReports() {
    ExceptionHandler.addToLog("\nOpened reports:");
    ExceptionHandler.addToLog("==============");
    HashMap<Integer, ArrayList<String>> openedReports = PrintingEngineManager.getInstance().getOpenedReports();

    if ((openedReports != null) && (openedReports.size() > 0)) {

      openedReports.forEach((k,v) -> v.forEach(i -> ExceptionHandler.addToLog("- " + i)));
    }
  }

}
