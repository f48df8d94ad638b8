/*
 * Runs the application server's central remote object. It binds itself as RemoteBridge in a naming
 * context and maps each RemoteInvocation to a session by its UUID. It then binds that session to
 * the calling thread and calls the target method by reflection. It keeps three session lists
 * (client, mobile user and transparent) and caches system settings, statuses, stays, user names
 * and automatic flags, which a timer refreshes. Database work goes to ApplicationAccessMgr through
 * runInServerSession and callInServerSession, which push the shared server session onto the
 * thread-local session stack. Methods that call doCheck fail until setContext supplies a naming
 * context, and fail again after shutDown clears it.
 */
package obvatia.bl.session;
import obvatia.bl.IABSServer;
import obvatia.bl.IServerMgr;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.VersionDto;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.DialogUseLogKey;
import obvatia.bl.applicationaccess.DialogUseLogValue;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.garment.Flag;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.uhf.IUhfMgr;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionHelper;
import obvatia.dal.applicationaccess.IPDAbsLog;
import obvatia.dal.applicationaccess.IPDSystemSetting;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.scan.IPDAutomaticFlag;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.IApplicationServer;
import obvatia.loadbalancer.ILoadBalancerSlave;
import obvatia.loadbalancer.IPlantProcess;
import obvatia.loadbalancer.LoadBalancerMaster;
import obvatia.loadbalancer.LoadBalancerSlave;
import obvatia.loadbalancer.UpdateFailoverProcesses;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.RemoteInvocation;
import obvatia.proxy.RemoteInvocationResult;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.spring.DependencyInjector;
import obvatia.util.ABSResourceBundle;
import obvatia.util.AbsThreadFactory;
import obvatia.util.SingletonException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.xml.ws.Holder;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.customer.Language;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.exceptions.ChangePasswordException;
import obvatia.loadbalancer.IMasterAppServer;
import obvatia.util.ABSUtil;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.InvalidVersionException;
import obvatia.exceptions.ServerShutDownException;
import obvatia.exceptions.SysAdminException;
import obvatia.exceptions.SysUserAlreadyLoggedInException;
import obvatia.exceptions.SysUserLockedOutException;
import obvatia.exceptions.WebServicesException;
import obvatia.api.ManifestApiDummy;
import obvatia.bl.Version;
import obvatia.bl.VersionEnum;
import obvatia.common.ManifestCommonDummy;
import obvatia.exceptions.JarNotFoundException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.util.ABSVersions;
import obvatia.bl.HelperMgr;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.license.LicInfo;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.bl.garment.SoundConfiguration;
import obvatia.bl.pwb.Batch;
import obvatia.bl.scan.BatchJob;
import obvatia.callback.CallbackManager;
import obvatia.callback.ICallbackManager;
import obvatia.dal.applicationaccess.DatabaseLogging;
import obvatia.exceptions.ImportShuttleProcessException;
import obvatia.loadbalancer.IHeartBeat;
import obvatia.bl.PlantInfo;
import obvatia.bl.applicationaccess.SystemSettingDebugProcessing;
import obvatia.bl.applicationaccess.TransactionDebugParameters;
import obvatia.bl.applicationaccess.webX.SystemUserPreference;
import obvatia.bl.garment.DTOWearerForUI;
import obvatia.bl.garment.MUAWearerProfile;
import obvatia.bl.garment.Wearer;
import obvatia.bl.ldap.LDAPSettings;
import obvatia.diagnostics.ServerDiagnostics;
import obvatia.dto.DTOCode;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.InactiveSysUserException;
import obvatia.exceptions.InvalidWorkstationException;
import obvatia.util.ABSFolders;
import obvatia.util.InternalImage;
import obvatia.util.SelectionCriteria;
import com.healthmarketscience.rmiio.GZIPRemoteInputStream;
import com.healthmarketscience.rmiio.RemoteInputStream;
import com.healthmarketscience.rmiio.RemoteInputStreamServer;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Singleton: the constructor stores itself in appServer, getInstance hands it out and shutDown
 * clears it; the static thread-binding helpers such as getCurrentSession work per thread and do
 * not need the instance.
 */
public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {
	private static final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(AppServer.class);

    /**
     * When this is 1, logins and logouts also print time and memory through
     * ExceptionHandlerServer.displayTimeAndMemory.
     */
    private int serverLogLevel;
    private static final String SPACE = " ";
    // message resources
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
    //the single application server instance
    private static AppServer appServer = null;
    // MAX SESSION ID NUMBER
    private static final long MAX_SESSION_NUMBER = 10000;
    // naming context
    private transient Context context = null;
    //all sessions logged into the application server
    private transient List<Session> allSessions = Collections.synchronizedList(new ArrayList<Session>());
    // All mobile user sessions connected and logged in
    private transient List<Session> allMobileUserSessions = Collections.synchronizedList(new ArrayList<Session>());
    // All transparent sessions connected and logged in
    private transient List<Session> allTransparentSessions = Collections.synchronizedList(new ArrayList<Session>());

    /**
     * Static so the thread-binding helpers and the timer tasks can reach it; createServerSession
     * gives it object ID 10001, which logout checks for to skip removeUser.
     */
    private static transient Session serverSession = null;

// #region group: Server Parameters
	private String hostName;
    /**
     * Host name and port identify this server in the application server table; registration and
     * process ownership use the upper-cased host name.
     */
    private int serverPort;
    /**
     * Idle minutes after which cleanUpSessions logs a client or transparent session out; 0
     * switches the clean-up off.
     */
    private int appConnTimeoutMin;
    /**
     * Row for this server as returned by createOrStoreApplicationServer; null until registration,
     * and its cluster membership feeds getAppServerClusterID.
     */
    private ApplicationServer registeredDBObject;

    //the timer of the application server
    private transient Timer timerServer = null;
    /**
     * All four timer tasks run on timerServer; stopTimers cancels them without null checks, so
     * startTimers must have filled these fields first.
     */
    private transient TaskUpdateServerCache timerUpdateServerCache = null;
    private transient TaskUpdateServerShutDownTime timerUpdateServerShutDownTime = null;
    private transient TaskCleanUpReportParam timerCleanUpReportParam = null;
    private transient TaskUpdateDatabaseLoggingInfo timerUpdateDatabaseLoggingInfo = null;

    /**
     * Keyed by plant process ID and null whenever nothing is scheduled; every read and write of it
     * happens while flagSynchronizedScheduledProcesses is held.
     */
    private transient HashMap<Long, ScheduledProcess> scheduledProcesses = null;

    /**
     * Pairs a scheduled task with the single-thread executor that runs it, so a process can be
     * stopped by shutting its executor down and its plant process can be read back during
     * reconciliation.
     */
    private static class ScheduledProcess {
		private TaskScheduledProcess process;
		private ScheduledExecutorService executor;
		
		public ScheduledProcess(TaskScheduledProcess process, ScheduledExecutorService executor) {
			this.process = process;
			this.executor = executor;
		}
		
		public ScheduledExecutorService getScheduledExecutorService(){
			return executor;
		}
		
		public TaskScheduledProcess getTaskScheduledProcess(){
			return process;
		}
	}
    
    /**
     * Server manager passed to the constructor; used for the user list (addUser, removeUser,
     * updateUser), for disconnects, refresh and for module checks.
     */
    private IABSServer serverManager;

  /**
   * Dedicated transaction opened at construction when ServerMgr.databaseLogging is on, and
   * released in shutDown.
   */
  private transient Transaction transactionForDBLogging = null;

	/**
	 * LoadBalancerMaster or LoadBalancerSlave bean while this server is in a cluster under the new
	 * scheduling mechanism; null otherwise, and set back to null once a shutdown time is read.
	 */
	private transient obvatia.loadbalancer.ILoadBalancerSlave loadBalancer;

    /**
     * ID of the master seen when this server last started as slave, passed to tryToBecomeMaster;
     * -1 when none is known or this server is itself master.
     */
    private long previousMasterApplicationServerId;

    /**
     * Failover worker and its thread, started once a cluster ID is known;
     * stopUpdateFailoverProcesses asks the worker to stop and then joins the thread.
     */
    private transient UpdateFailoverProcesses updateFailoverProcesses;

    private transient Thread updateFailoverProcessesThread;
    

    /**
     * Planned shutdown time read from the database; once it is non-null the load balancer is
     * stopped and reStartLoadBalancerService returns without starting one.
     */
    private Timestamp serverShutDownTime = null;

    /**
     * Filled by retrieveDBVersions and retrieveVersions; each patch field stays null unless the
     * version lookup returns a second entry.
     */
    private VersionDto dbVersion = null;
    private VersionDto serverApiVersion = null;
    private VersionDto patchServerApiVersion = null;
    private VersionDto serverCommonVersion = null;
    private VersionDto patchServerCommonVersion = null;
    private VersionDto serverImplVersion = null;
    private VersionDto patchServerImplVersion = null;
    private VersionDto resourcesVersion = null;
    /**
     * Version lists where index 0 is the base version and index 1, when present, the patch
     * version.
     */
    private ArrayList<VersionDto> snmpVersion;
    private ArrayList<VersionDto> faxApiVersion;
    private ArrayList<VersionDto> mailApiVersion;
    private ArrayList<VersionDto> toolsVersion;
    private VersionDto oracleVersion = null;

    /**
     * Override for the reference year and week; any value of 0 or less falls back to the database
     * settings.
     */
    private int referenceYear = -1;
    private int referenceWeek = -1;

    /**
     * System user ID to user name; buildSysUsersInfoList swaps the whole table and
     * updateSysUsersInfo edits it in place.
     */
    private Hashtable<Long, String> sysUsersInfo = null;

// #region group: Cached Lists
    private static Hashtable<Plant, Hashtable<String, SystemSettingMin>> systemSettingsHT = null;
    /**
     * Status type name to (status code to status ID); loaded once at startup and read by
     * getStatusID without a lock.
     */
    private Hashtable<String, Hashtable<String, Long>> statusesHT = null;
    /**
     * Stay type to (stay number to stay ID); left as an empty table when loading fails.
     */
    private Hashtable<Integer, Hashtable<Integer, Long>> staysHT = null;

    /**
     * Thirty-two slots indexed by automatic flag ID minus one; a null slot means there is no
     * global flag for that ID.
     */
    private Flag[] automticFlags = null;

    // lock objects for the cached lists
    private final transient Object flagSynchronizedSysUsersInfo = new Object();
    /**
     * Guards systemSettingsHT, which is static and therefore shared by every AppServer instance in
     * the JVM.
     */
    private final transient Object flagSynchronizedSystemSettingsHT = new Object();
    private final transient Object flagSynchronizedAutomticFlags = new Object();
    private final transient Object flagSynchronizedScheduledProcesses = new Object();

    /**
     * Copies of the database settings row filled by loadDatabaseSettings; the code and the menu
     * language code together form getCompanyCodeAndLanguage.
     */
    private String databaseSettingsCode = null;
    private String databaseSettingsServerLanCode = null;
    private String databaseSettingsMenuLanCode = null;
    private int databaseSettingsReferenceYear = 0;
    private int databaseSettingsReferenceWeek = 0;
	/**
	 * Default home page, kept until loadDatabaseSettings overwrites it.
	 */
	private String databaseSettingsABSHomePage = "www.homepage.example";
    private boolean databaseSettingsOverAllUniqueGarmentID = false;
    private String databaseSettingsLocale = null;
    private String databaseSettingsTimeZone = null;
    private String databaseSettingsEnvironmentName = null;
    private String databaseSettingsTablespaceName = null;
    private String databaseSettingsDataTblspaceName = null;
    private String databaseSettingsEnvironmentStage = null;

	/**
	 * Set from the database settings and switched at run time by enableScansExtralogging.
	 */
	private boolean scansLoggingEnabled = false;

    // Saves the locale loaded from DB when the app server starts
    private Locale customerLocale = null;

    // Data Access object instances
    private transient IPDAutomaticFlag pdAutomaticFlag;
    /**
     * Data access objects; the constructor calls DependencyInjector.injectDependencies only when
     * dataSourceCreated is true, and no code in this class assigns them directly.
     */
    private transient IPDLanguage pdLanguage;
    private transient IPDAbsLog pdAbsLog;
    private transient IPDSystemSetting pdSystemSetting;

    // Temp map to save the packing notes and their sessions, that are
    // being processed
    private transient HashMap<Long, Long> packingNoteLineProcessedBySession = new HashMap<Long, Long>();

    /**
     * Count of failed logins per system user ID, created on the first increment and guarded by
     * invalidLoginCounterLock.
     */
    private HashMap<Long, Integer> invalidLoginCounter;
    private final ReentrantReadWriteLock invalidLoginCounterLock = new ReentrantReadWriteLock();

    // Daylight saving time hour offset adjustment
	private Boolean isDaylightSavingTimePeriod;
	/**
	 * Set to +1 or -1 by updateServerScheduledProcessesList in the one pass that detects a
	 * daylight-saving change, and 0 in every other pass; isDaylightSavingTimePeriod holds the
	 * state seen in the previous pass and is null until the first pass.
	 */
	private int daylightSavingTimeHourOffset;
	
	/**
	 * session for each thread
	 */
	private final static ThreadLocal<LinkedList<Holder<Session>>> CURRENT_SESSION = new ThreadLocal<LinkedList<Holder<Session>>>() {
		// Each thread starts with an empty stack; push adds at the front, so getFirst returns the
		// innermost binding.
		@Override
		protected LinkedList<Holder<Session>> initialValue() {
			return new LinkedList<>();
		}
	};
	
	/**
	 * Returns the innermost session bound to this thread; with nothing bound, getFirst throws
	 * NoSuchElementException.
	 */
	public static Session getCurrentSession() {
		return CURRENT_SESSION.get().getFirst().value;
	}
	
	/**
	 * Same lookup as getCurrentSession, then reads the ID of that session's system user profile.
	 */
	public static long getCurrentSysUserID() {
		return CURRENT_SESSION.get().getFirst().value.getSysUserProfile().getID();
	}
	    
	/**
	 * Opens the outermost binding; a thread that already holds any session, nested or not, gets
	 * IllegalStateException.
	 */
	public static void startSession(Session session) {
		if (CURRENT_SESSION.get().size() > 0)
			throw new IllegalStateException("Session already bound to current thread");

		CURRENT_SESSION.get().push(new Holder<>(session));
	}
	
	/**
	 * Closes the binding made by startSession; it fails unless exactly one entry is on the stack,
	 * so nested bindings must be closed first.
	 */
	public static void endSession() {
		if (CURRENT_SESSION.get().size() != 1)
			throw new IllegalStateException("No unique session bound to current thread");
		
		CURRENT_SESSION.get().pop();
	}
	
	/**
	 * Nested bindings stack on top of whatever is bound, with no check; each must be paired with
	 * endNestedSession in a finally block so the stack returns to its earlier depth.
	 */
	public static void startNestedSession(Session session) {
		CURRENT_SESSION.get().push(new Holder<>(session));
	}

	/**
	 * Pops the innermost binding; on an empty stack LinkedList.pop throws NoSuchElementException.
	 */
	public static void endNestedSession() {
		CURRENT_SESSION.get().pop();
	}
    /**
     * transaction manager for each thread
     */
	private final static ThreadLocal<LinkedList<Holder<Transaction>>> TRANS_MGR = new ThreadLocal<LinkedList<Holder<Transaction>>>(){
		// Per-thread stack of transactions, innermost first, built like the session stack.
		@Override
		protected LinkedList<Holder<Transaction>> initialValue() {
			return new LinkedList<>();
		}
	};
	
	static {
		// Bind the session holder
		CURRENT_SESSION.set(new LinkedList<>());
		// Bind the transaction manager holder 
		TRANS_MGR.set(new LinkedList<>());
	}
	
	/**
	 * Pushes an empty holder, so getCurrentTransaction returns null until a value is set in that
	 * holder.
	 */
	public static void startNestedTransaction() {
		TRANS_MGR.get().push(new Holder<>());
	}
	
	public static void startNestedTransaction(Transaction trans) {
		TRANS_MGR.get().push(new Holder<>(trans));
	}

	public static void endNestedTransaction() {
		TRANS_MGR.get().pop();
	}

	/**
	 * Innermost transaction on this thread; throws NoSuchElementException when the stack is empty.
	 */
	public static Transaction getCurrentTransaction() {
		return TRANS_MGR.get().getFirst().value;
	}
	
	/**
	 * Depth of the transaction stack; for example, two nested starts without an end give 2.
	 */
	public static long getTransactionsNumber() {
		return TRANS_MGR.get().size();
	}

	/**
	 * Synchronized map of dialog use records; setDialogUse can replace the whole map.
	 */
	private transient Map<obvatia.bl.applicationaccess.DialogUseLogKey, java.util.LinkedList<obvatia.bl.applicationaccess.DialogUseLogValue>> dialogUse = Collections.synchronizedMap(new HashMap<>());
    
    /**
     * The singleton is registered first, so getInstance works even if setup below fails; without a
     * data source only the host, port, timeout and manager are stored.
     */
    public AppServer(String hostName, int serverport, int appConnTimeoutMin, IABSServer serverManager, boolean dataSourceCreated) throws RemoteException, SingletonException, ServerArchipelException {

    	try {
    		// register the singleton instance
    		appServer = this;
    		// save host name, port number and connection timeout
    		this.hostName = hostName;
    		this.serverPort = serverport;
    		this.appConnTimeoutMin = appConnTimeoutMin;
    		this.serverManager = serverManager;

    		// Dependencies, the server session and the database settings are set up only when a
    		// data source exists.
    		if(dataSourceCreated) {
    			// Dependency Injection
    			DependencyInjector.injectDependencies(this);
    			// Create server session and add it to allSessions
    			synchronized(AppServer.class) {
    				// Created under the class lock because serverSession is static.
    				serverSession = createServerSession();
    			}
    			// The server session is part of allSessions, so loops over that list skip it by
    			// comparing object IDs.
    			allSessions.add(serverSession);

    			// Load the system settings with the default values
    			try {
    				// Settings are loaded before the language lookup because that lookup reads
    				// databaseSettingsServerLanCode.
    				loadDatabaseSettings();
    				serverSession.setCurrentLanguage(callInServerSession(mgr -> mgr.getLanguageFromHiddenTable(databaseSettingsServerLanCode)));
    				// Passes the logging settings just read to the DatabaseLogging bean.
    				updateDBLoggingSettings();
    			}
    			catch(Exception ex) {
    				// Failures here are only logged, so construction goes on with the default
    				// settings.
    				ExceptionHandlerServer.handleWithLogOnly(ex, "");
    			}
        		// Transaction used for database logging
    			try {
                    if(ServerMgr.databaseLogging) {
        				// Opened with the server user's ID, this class's simple name and the label
        				// init.
        				transactionForDBLogging = Main.getBean(TransactionHelper.class).getTransMgrInstance().getTransactionForDBLogging(serverSession.getSysUserProfile().getID(), getClass().getSimpleName(), "init");
                    }
    			}
    			catch(Exception ex) {
    				ExceptionHandlerServer.handleWithLogOnly(ex, "");
    			}
    		}
    	}
    	catch(Exception ex) {
    		// Any other failure goes through the full handler instead of escaping from the
    		// constructor.
    		ExceptionHandlerServer.handle(ex, "", AppServer.SPACE, false, true);
    	}
    }
    //
    /**
     * Creates a dummy session for the given plant, based on the server session
     * 
     * @return <code>Session</code> the dummy session
     */
    public Session createDummySession(Plant plant) {
    		// Dummy sessions get object ID -1 and take the server session's user, workstation,
    		// address and port; a fresh BusinessUnit carries the given plant.
    		try {
		    	// create the new session
		        Session dummy = new Session(-1, serverSession.getSysUserProfile(), false, serverSession.getWorkstation(), serverSession.getIPAddress(), serverSession.getPortClient());
		        // set the business unit
		        dummy.setBusinessUnit(new BusinessUnit());
		        // set language
		        dummy.setCurrentLanguage(serverSession.getCurrentLanguage());
		        dummy.getCurrentBusinessUnit().setPlant(plant);
		        // return this dummy session
		        return dummy;
			}
    		catch(SessionLockedException e) {
    			// SessionLockedException is checked and this method declares none, so it is
    			// wrapped in an unchecked exception.
    			throw new RuntimeException(e);
			}
    }
    //
    /**
     * Creates a dummy session from another session
     * 
     * @return <code>Session</code> the dummy session
     * @throws SessionLockedException
     */
    public Session createNewDummySessionFromSession(Session session) throws SessionLockedException {
		// create the new session
        Session dummy = new Session(-1, session.getSysUserProfile(), false, session.getWorkstation(), session.getIPAddress(), session.getPortClient());
        // set the business unit
        dummy.setBusinessUnit(session.getCurrentBusinessUnit());
        // set language
        dummy.setCurrentLanguage(session.getCurrentLanguage());
        // return this dummy session
        return dummy;
    }
    /**
     * Creates a test session
     * 
     * @return <code>Session</code> the test session
     */
    public static Session createTestSession() {
        // A default-constructed session that takes nothing from the server session.
        return new Session();
    }
    //
    /**
     * Get the application server host name in Upper case.
     * 
     * @return host name string of this object
     */
    public String getHostName() {
        // convert host name to upper case
        return hostName.toUpperCase();
    }
    //
    /**
     * Get the application server port number.
     * 
     * @return integer port number of this object
     */
    public int getPortNumber() {
        return serverPort;
    }
    //
    public String getApplicationServerName() {
        // Unlike getHostName, returns the name as given, without upper-casing.
        return hostName;
    }
    
    public int getApplicationServerPort() {
        return serverPort;
    }
    //
    public ApplicationServer getRegisteredDBObject() {
        return registeredDBObject;
    }
    
    //
    /**
     * Returns the application server singleton instance
     * 
     * @return AppServer singleton instance
     */
    public static AppServer getInstance() {
        // appServer is null before construction and again after shutDown.
        if(appServer == null) {
            throw new NullPointerException("AppServer not created");
        }
        // return the singleton instance
        return appServer;
    }

	/**
	 * Entry point for every remote call. With a session UUID the call runs for that logged-in
	 * session on a Spring bean; without one it runs as the server session on one of the fixed
	 * targets from getTarget(Class).
	 */
	@Override
	public RemoteInvocationResult invoke(RemoteInvocation remoteInvocation) throws Exception {
		
		// get session
		Session session;
		// getSessionByUUID throws UserDisconnectedException for an unknown UUID, so a stale client
		// fails here before any target is resolved.
		if(remoteInvocation.getSessionUUID()!=null)
			session = getSessionByUUID(remoteInvocation.getSessionUUID());
		else
			session = serverSession;
		
		// In the debug line, -123 marks a call with no matched session.
		if(log.isDebugEnabled()) {
			String msg = String.format(Thread.currentThread()
					.getName() + " - invoking %s.%s [client sessionId: %s, matched sessionId: %s] with arguments: %s",
					remoteInvocation.getLocalMethod()
							.getDeclaringClass().getSimpleName(),
					remoteInvocation.getLocalMethod().getName(),
					remoteInvocation.getSessionUUID(),
					session == null ? -123 : session.getObjectID(),
					getArguementsAsString(
							remoteInvocation.getArguments()));
				log.debug(msg);
		}
		
		// get instance
		Object target;
		// Targets for session calls go through checkLogin; calls without a session can only reach
		// the interfaces listed in getTarget(Class).
		if(remoteInvocation.getSessionUUID()!=null)
			target = getTarget(remoteInvocation.getTargetInterface(), session);
		else
			target = getTarget(remoteInvocation.getTargetInterface());
		
		// set new bound session
		CURRENT_SESSION.set(new LinkedList<>());
		// A new stack replaces whatever the pooled thread held, so the invoked method sees exactly
		// this one session.
		CURRENT_SESSION.get().push(new Holder<>(session));
		try {
			
			// return result, handle exception
			return tryInvokeTargetMethod(target,remoteInvocation.getLocalMethod(), remoteInvocation.getArguments());
		}
		finally {
			// Removing the thread-local keeps the session from carrying over to the next call this
			// thread serves.
			CURRENT_SESSION.remove();
		}
	}

	/**
	 * Formats arguments for the debug log: null gives !NULL!, an empty list gives !EMPTY LIST!,
	 * and anything else gives the list's toString, such as [42, abc].
	 */
	public static String getArguementsAsString(List<Object> args) {
		if (args == null)
			return "!NULL!";

		if (args.size() == 0)
			return "!EMPTY LIST!";

		StringBuilder sb = new StringBuilder();
		sb.append(args);

		return sb.toString();
	}

	/**
	 * Exceptions thrown by the target are returned inside the result instead of thrown, so they
	 * travel back to the caller as data; Errors and reflection failures become RuntimeException.
	 */
	public static RemoteInvocationResult tryInvokeTargetMethod(Object beanInstance, Method localMethod,
			List<Object> arguments) throws Exception {
		try {
			RemoteInvocationResult result = RemoteInvocationResult.before(arguments);
			return result.returned(localMethod.invoke(beanInstance, arguments.toArray()));
		}
		catch(InvocationTargetException e) {
			// InvocationTargetException wraps whatever the target threw; its cause is the
			// exception of interest.
			Throwable cause = e.getCause();
			if(cause instanceof Exception) {
				if(log.isDebugEnabled()) {
					log.debug("Call ended with exception: " + cause);
				}
				return new RemoteInvocationResult(cause);
			}
			else {
				throw new RuntimeException("Could not invoke target backend method: " + localMethod, e);
			}
		}
		catch(IllegalArgumentException e) {
			throw new RuntimeException("Could not invoke target backend method: " + localMethod, e);
		}
		catch(IllegalAccessException e) {
			throw new RuntimeException("Could not invoke target backend method: " + localMethod, e);
		}
	}
	
	/**
	 * Targets for calls without a session: this object for IAppServerMgr and IAppServer, the
	 * ServerMgr and CallbackManager singletons, or the IUhfMgr bean; any other interface is
	 * refused with UserDisconnectedException.
	 */
	public <T> T getTarget(Class<T> targetClass) {

		if(IAppServerMgr.class.equals(targetClass))
			return (T) this;
		
		if(IAppServer.class.equals(targetClass))
			return (T) this;
		
		if(IServerMgr.class.equals(targetClass))
			return (T) ServerMgr.getInstance();
		
		if(IUhfMgr.class.equals(targetClass))
			return Main.getBean(targetClass);
		
		if(ICallbackManager.class.equals(targetClass))
			return (T) CallbackManager.getInstance();
		
		throw new UserDisconnectedException("Could not locate target instance! "+targetClass);
	}
	/**
	 * For a session call the session must still be logged in; checkLogin runs before the bean is
	 * fetched from the Spring context.
	 */
	public <T> T getTarget(Class<T> targetClass, Session session) {
		
		try {
			
    		if(log.isDebugEnabled())
    			log.debug("Get target4session; "+ targetClass);

    		// check session
			session.checkLogin();
    		
			return Main.getBean(targetClass);
		}
		catch(NoSuchBeanDefinitionException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	
	//
	/**
	 * Sets the application naming context.
	 * 
	 * @param context Reference to naming context of this app server.
	 * @throws NamingException
	 * @throws RemoteException
	 */
	public void setContext(Context context) throws NamingException, RemoteException {
	    // A non-null context replaces the current one and binds this object under RemoteBridge
	    // again; null unbinds and clears it, after which doCheck fails.
	    if (context != null) {
	        this.context = context;
	        context.rebind("RemoteBridge", this);
	    }
	    else if (this.context != null) {
	        this.context.unbind("RemoteBridge");
	        this.context = null;
	    }
	}
	
	/**
	 * Searches the client, mobile and transparent lists in that order and returns the first UUID
	 * match; a null UUID returns null and an unknown UUID throws.
	 */
	private Session getSessionByUUID(String uuid) throws UserDisconnectedException {

		if(uuid==null) return null;
		
        for (Session session : allSessions) {
            if (uuid.equals(session.getSessionUUID())) {
                return session;
            }
        }

        for (Session session : allMobileUserSessions) {
            if (uuid.equals(session.getSessionUUID())) {
                return session;
            }
        }

        for (Session session : allTransparentSessions) {
            if (uuid.equals(session.getSessionUUID())) {
                return session;
            }
        }

		throw new UserDisconnectedException("No Session found for UUID: "+uuid);
	}

	public void setCurrentBusinessUnit(String sessionUUID, BusinessUnit businessUnit) throws SessionLockedException {
		// An unknown UUID throws from getSessionByUUID before anything changes.
		getSessionByUUID(sessionUUID).setBusinessUnit(businessUnit);
	}

	public void setCurrentLanguage(String sessionUUID, Language language) throws SessionLockedException {
		getSessionByUUID(sessionUUID).setCurrentLanguage(language);
	}

	/**
	 * Acts only under the new scheduling mechanism: it kills the balancer's running processes,
	 * stops the balancer, detaches it from the failover worker and forgets the previous master.
	 */
	private void stopLoadBalancer() {
		if (isNewSchedulingMechanism()) {
			if (loadBalancer != null) {
				loadBalancer.killAllRunningProcesses();
				loadBalancer.stopService();
				loadBalancer = null;
			}
			if (updateFailoverProcesses != null) {
				updateFailoverProcesses.setLoadBalancer(null);
			}
			previousMasterApplicationServerId = -1;
		}
	}

	/**
	 * Called from updateServerCache to follow cluster changes read from the database.
	 */
	private void refreshLoadBalancerService() {
		if (isNewSchedulingMechanism()) {
			long clusterId = getAppServerClusterID();
			// A cluster ID of 0 or less means this server is not part of any cluster.
			if (clusterId > 0) {
				if (loadBalancer != null) {
					if (loadBalancer.getAppServerClusterId() != clusterId) {
						// Application server was moved to another cluster:
						// the loadBalancer is stopped and restarted with
						// the new cluster id
						stopLoadBalancer();
						reStartLoadBalancerService(true);
					}
				}
				else {
					// No load balancer is running yet although a cluster id
					// is now set, so start the load balancer service
					reStartLoadBalancerService(true);
				}
			}
			else {
				stopLoadBalancer();
			}
		}
	}

	/**
	 * With asSlave true the balancer always starts as slave; with false it first tries
	 * tryToBecomeMaster and falls back to slave. startUp and refreshLoadBalancerService both pass
	 * true.
	 */
	public void reStartLoadBalancerService(boolean asSlave) {
		if (isNewSchedulingMechanism()) {
			// Refreshes serverShutDownTime from the database; if a shutdown time is set, no
			// restart happens.
			getServerShutDownTime();
			if (serverShutDownTime != null) {
				return;
			}
			// Reads this server's row again so that the cluster ID below is current.
			refreshAppicationServerInfo();
			long clusterId = getAppServerClusterID();
			// A running balancer is stopped before a new one replaces it. When none is running,
			// the failover worker thread is started if there is a cluster and the thread is
			// missing or no longer alive.
			if (loadBalancer != null) {
				loadBalancer.stopService();
				loadBalancer = null;
			}
			else {
				if (clusterId > 0 && (updateFailoverProcessesThread == null || !updateFailoverProcessesThread.isAlive()))
					startUpdateFailoverProcesses();
			}
			if (clusterId > 0) {
				if (asSlave || !tryToBecomeMaster(clusterId)) {
					// Balancers are Spring beans; each is initialised with the cluster ID before
					// startService.
					loadBalancer = Main.getBean(LoadBalancerSlave.class);
					loadBalancer.initialize(clusterId);
					if (log.isDebugEnabled()) {
						log.debug(
								"\n\t Application server ID " + loadBalancer.getActualApplicationServerId() + "  restart as slave");
					}
					loadBalancer.startService();
					IApplicationServer applicationServer = loadBalancer.getMasterInMyCluster();
					// Stores the current master's ID, or -1 when no master is known, for the next
					// tryToBecomeMaster.
					previousMasterApplicationServerId = (applicationServer == null) ? -1 : applicationServer.getID();
				}
				else {
					loadBalancer = Main.getBean(LoadBalancerMaster.class);
					loadBalancer.initialize(clusterId);
					if (log.isDebugEnabled()) {
						log.debug("\n\t Application server ID " + loadBalancer.getActualApplicationServerId()
								+ "  restart as master");
					}
					loadBalancer.startService();
					previousMasterApplicationServerId = -1;
				}
			}
			else {
				stopLoadBalancer();
			}
			// Hands the new balancer, or null, to the failover worker.
			if (updateFailoverProcesses != null) {
				updateFailoverProcesses.setLoadBalancer(loadBalancer);
			}
		}
	}
	
	private void startUpdateFailoverProcesses() {
		updateFailoverProcesses = Main.getBean(UpdateFailoverProcesses.class);
		updateFailoverProcessesThread = AbsThreadFactory.getInstance().newThread(updateFailoverProcesses,"LoadBalancer-UpdateFailoverProcesses");
		updateFailoverProcessesThread.start();
	}

	private void stopUpdateFailoverProcesses() {
		if (updateFailoverProcesses != null) {
			// Signals the worker and then waits for its thread to end; if the wait is interrupted
			// it is abandoned, but finally still clears the thread reference.
			updateFailoverProcesses.stopUpdate();
			try {
				updateFailoverProcessesThread.join();
			}
			catch (InterruptedException ex) {
				return;
			}
			finally {
				updateFailoverProcessesThread = null;
			}
		}
	}

	public void addProcessForUpdateFailover(IPlantProcess pp) {
		// Needs the failover worker that reStartLoadBalancerService starts; before that,
		// updateFailoverProcesses is null.
		updateFailoverProcesses.addService(pp);
	}

	public void removeProcessForUpdateFailover(IPlantProcess pp) {
		updateFailoverProcesses.removeService(pp);
	}

    /**
     * Application server startup
     */
    public synchronized void startUp() throws ServerArchipelException {
    	// Order of startup: processes left in progress are marked failed, the cached lists are
    	// built, the balancer starts as slave, predefined report info is stored, timers and
    	// scheduled processes start, and the plant time zone differences are set.
    	setToFailedProcessesInProgress();
        buildAppServerLists();
        // start the load balancer service
		reStartLoadBalancerService(true);
        // Store fixed info of the predefined reports
        storeFixedInfoPredefinedReport();
        // now start the service timers
        startTimers();
		setPlantsTimezoneHrsDiff();
    }

    /**
     * Inner class to read the server shut down time and stop the load
     * balancer once it is set
     */
    private class TaskUpdateServerShutDownTime extends TimerTask {

        /**
         * Runs every 5 minutes on timerServer and only stops the balancer; a later restart is
         * refused by reStartLoadBalancerService while the shutdown time stays set.
         */
        public void run() {
            try {
            	// Read from DB only info about current Shutdown time
            	serverShutDownTime = callInServerSession((ApplicationAccessMgr mgr) -> mgr.getServerShutDownTime(registeredDBObject.getID()));
            	// Check for system shutdown time
    			if (serverShutDownTime != null && loadBalancer != null) {
    				// Stop load balancer service
    				loadBalancer.stopService();
    				loadBalancer = null;
    			}
            } 
            catch (ServerArchipelException e) {
            	ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }
    }

    /**
     * Inner class to clean up the report parameters
     */
    private class TaskCleanUpReportParam extends TimerTask {

        /**
         * Runs daily at 01:00; an uncaught exception in a TimerTask would end the Timer thread, so
         * failures are only logged.
         */
        public void run() {
            try {
                runInServerSession((ApplicationAccessMgr mgr) -> mgr.cleanUpReportParam());
            }
            catch(Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, null);
            }
        }

    }

	private class TaskUpdateDatabaseLoggingInfo extends TimerTask {
		@Override
		public void run() {
			// startSession needs a thread with nothing bound; the finally unbinds so the next task
			// on the same Timer thread can bind again.
			try {
				AppServer.startSession(AppServer.serverSession);
				updateDBLoggingSettings();
			} catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, null);
            }
			finally {
				AppServer.endSession();
			}				
		}
	}

	

    /**
     * This will shut down the application server: kill current sessions, stop timers and release the singleton instance.
     * The server session is not disconnected.
     */
    public synchronized void shutDown() throws NamingException, RemoteException, ServerArchipelException {
        // The bridge is unbound first, so calls guarded by doCheck fail while sessions are torn
        // down.
        setContext(null);

        // With a cumulative license, zero single and zero full users are stored before anyone is
        // disconnected.
        if (ServerMgr.isLicenseCummulative()) { //store now the users
            storeUsers(0, 0);
        }

        // disconnect all sessions except the server session
        int shouldRemain = 0;
        int sessionNoFromList = 0;
        // The loop ends once only the server session is left, so each disconnect must take its
        // session out of allSessions. Trace for [server, A, B]: index 0 is the server, so the
        // index moves to the last entry and B is disconnected; the index resets to 0, finds the
        // server again and moves to A; after A only the server remains.
        while (allSessions.size() > shouldRemain) {
            Session session = allSessions.get(sessionNoFromList);
            log.info("Server shutdown. Session disconnect. " + session.toString());

            // if the session is different from the server session,
            // disconnect it.
            // else: the current session will remain in the list, so we must get
            // the next session from the list
            if (!session.equals(serverSession)) {
                serverManager.disconnect(session.getObjectID());
                sessionNoFromList = 0;
            } else {
                shouldRemain = 1;
                sessionNoFromList = allSessions.size() - 1;
            }

        }
        // The server session is removed from the list too, although it is not disconnected.
        allSessions.clear();

        // logoutMobileUser removes the session it logs out, which is what shrinks this list.
        while (allMobileUserSessions.size() > 0) {
            Session session = allMobileUserSessions.get(0);
            log.info("Server shutdown. Mobile User Session disconnect. " + session.toString());
            logoutMobileUser(session.getSessionUUID());
        }

        allMobileUserSessions.clear();

        while (allTransparentSessions.size() > 0) {
            Session session = allTransparentSessions.get(0);
            log.info("Server shutdown. User Session disconnect. " + session.toString());
            logoutTransparentUser(session.getSessionUUID());
        }
        allTransparentSessions.clear();

        //stop timers, release singleton
        stopTimers();

        // Load Balancer
        stopLoadBalancer();

        // stop Update Failover processes
        stopUpdateFailoverProcesses();

        // Runs only after the timers, load balancer and failover worker have been stopped.
        resetAppServerLists();

        // release the transaction for DB logging and the associated connection
        try {
            if (transactionForDBLogging != null) {
                Main.getBean(TransactionHelper.class).getTransMgrInstance().releaseTransaction(transactionForDBLogging);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        // From here on getInstance throws until a new AppServer is constructed.
        appServer = null;
        ABSUtil.tryToRunGc();
    }

    /**
     *
     * This method call all methods to update the cache
     */
    public void updateServerCache()
            throws ServerArchipelException {
        // Called by TaskUpdateServerCache; idle sessions are logged out before the lists are
        // rebuilt. Statuses and stays are loaded only at startup and are not refreshed here.
        cleanUpSessions();
        buildSystemSettingsList();
        buildLanguagesList();
        buildSysUsersInfoList();
        buildAutoFlagsList();
        buildDebugSystemSettingsList();

        // Cluster membership may have changed in the database, so the row is read again before the
        // balancer is adjusted.
        if (isNewSchedulingMechanism()) {
            refreshAppicationServerInfo();
            refreshLoadBalancerService();
        }

        // Last step: reconciles the running scheduled processes with the database.
        updateServerScheduledProcessesList();
    }

    /**
     * This method will update the server timestamp saved in database
     */
    public void updateServerTimestamp()
            throws ServerArchipelException {
        // There is nothing to write until registration has given this server a positive ID.
        if (registeredDBObject == null || registeredDBObject.getID() <= 0) {
            return;
        }
        doCheck();
        // first get the new connection to server
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            // get the new connection to server
            startNestedSession(serverSession);
            applicationAccessMgr.updateServerTimestamp2(registeredDBObject.getID());
        } finally {
            // am terminat de lucru. inchid aceasta sesiune
            endNestedSession();
        }
    }

    /**
     *
     * This method will return the first workstation code, which is defined for the specific application server
     * @return the first workstation code
     */
    public String getFirstWorkstationCode()
            throws ServerArchipelException {
        doCheck();
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return applicationAccessMgr.getFirstWorkstationCode(-1);
        } finally {
            endNestedSession();
        }
    }

    /**
     * This method starts the scheduled processes and the server timers
     */
    public void startTimers()
            throws ServerArchipelException {

        // A daemon timer, so it does not keep the JVM alive on its own.
        this.timerServer = new Timer(true);

        boolean startProcesses = true;
        // Under the old mechanism every server runs its own processes; under the new one only the
        // cluster master starts them here.
        if (isNewSchedulingMechanism()) {
            // only the master app server will start the processes
            startProcesses = (loadBalancer != null && loadBalancer instanceof IMasterAppServer);
        }
        if (startProcesses) {
            startScheduledProcesses();
        }

        this.timerUpdateServerCache = new TaskUpdateServerCache();
        // First run after 5 minutes, then every 5 minutes (300000 ms).
        this.timerServer.scheduleAtFixedRate(timerUpdateServerCache, 5 * 60 * 1000, 5 * 60 * 1000);

        this.timerUpdateServerShutDownTime = new TaskUpdateServerShutDownTime();
        this.timerServer.scheduleAtFixedRate(timerUpdateServerShutDownTime, 5 * 60 * 1000, 5 * 60 * 1000);

        // clean up the report parameters once a day
        this.timerCleanUpReportParam = new TaskCleanUpReportParam();
        // start at 01:00, every day
        Calendar cal = Calendar.getInstance();
        // Finds the next 01:00. At 14:20, today's 01:00 has already passed, so the first run is
        // tomorrow at 01:00; at 00:30 it is today at 01:00.
        Date now = cal.getTime();
        cal.clear(Calendar.HOUR_OF_DAY);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);
        cal.set(Calendar.HOUR_OF_DAY, 1);
        Date runDate = cal.getTime();
        if (runDate.before(now)) {
            cal.add(Calendar.DATE, 1);
            runDate = cal.getTime();
        }
        // Repeats every 86400000 ms, that is every 24 hours.
        this.timerServer.scheduleAtFixedRate(timerCleanUpReportParam, runDate, 1000 * 60 * 60 * 24);

        // check for logging DB connection info periodically
        this.timerUpdateDatabaseLoggingInfo = new TaskUpdateDatabaseLoggingInfo();
        // Logging settings are read again every 5 minutes, starting 5 minutes after startup.
        this.timerServer.scheduleAtFixedRate(timerUpdateDatabaseLoggingInfo, 5 * 60 * 1000, 5 * 60 * 1000);
    }

    private void setPlantsTimezoneHrsDiff() throws ServerArchipelException {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            applicationAccessMgr.setPlantsTimezoneHrsDiff();
        } finally {
            endNestedSession();
        }
    }

    /**
     * Everything running is stopped first. A new map is created only when the database returns at
     * least one process; otherwise scheduledProcesses stays null.
     */
    private void startScheduledProcesses() throws ServerArchipelException {
        // stop scheduled processes because new ones will be loaded
        stopScheduledProcesses();
        synchronized (flagSynchronizedScheduledProcesses) {
            try {
                List<PlantProcess> processes = getAllServerProcesses();
                if (processes != null && processes.size() > 0) {
                    scheduledProcesses = new HashMap<>();
                    Iterator<PlantProcess> it = processes.iterator();
                    while (it.hasNext()) {
                        PlantProcess plantprocess = it.next();
                        createAndScheduleProcess(plantprocess);
                    }
                }
            } catch (Exception ex) {
                // The handler runs inside the lock; once a process fails to schedule, the loop
                // ends and later processes are not scheduled in this call.
                ExceptionHandlerServer.handle(ex, " ");
            }
        }
    }

    /**
     * Requires startTimers to have run, because the task fields are used without null checks;
     * timerServer.cancel also drops tasks that are still scheduled, including the shutdown-time
     * check.
     */
    public void stopTimers() throws ServerArchipelException {
        //stop refreshing the cache
        this.timerUpdateServerCache.cancel();
        //stop cleaning up report parameters
        this.timerCleanUpReportParam.cancel();
        //stop the DB logger
        this.timerUpdateDatabaseLoggingInfo.cancel();
        //stop all timers
        this.timerServer.cancel();
        stopScheduledProcesses();
    }

    /**
     * The master first kills its running processes through the balancer; each executor then gets
     * up to 30000 ms to finish before the map is set to null.
     */
    public void stopScheduledProcesses() {
        //Stop all running tasks!
        synchronized (flagSynchronizedScheduledProcesses) {
            if (scheduledProcesses != null) {
                if (loadBalancer != null && loadBalancer instanceof IMasterAppServer) {
                    // the master app server kills all its running processes
                    loadBalancer.killAllRunningProcesses();
                }

                // stop the executor of each process
                scheduledProcesses.forEach((k, v) -> {
                    ScheduledExecutorService executor = v != null ? v.getScheduledExecutorService() : null;
                    if (executor != null) {
                        ABSUtil.shutdownAndAwaitTerminationExecutorService(executor, 30000L);
                    }
                });

                //then clear the process list
                scheduledProcesses.clear();
                scheduledProcesses = null;
            }
        }
    }

    //****************************** PRIVATE METHODS ********************************************//
    private void buildAppServerLists()
            throws ServerArchipelException {
        //build lists
        buildLanguagesList();
        // Full load at startup; statuses and stays are built only on this path.
        buildSysUsersInfoList();
        buildSystemSettingsList();
        buildStatusesList();
        buildStaysList();
        buildAutoFlagsList();
        buildDebugSystemSettingsList();
    }

    //build languages list
    private void buildLanguagesList()
            throws ServerArchipelException {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            applicationAccessMgr.genericGetAll(null, Language.class);
        } finally {
            endNestedSession();
        }
    }

    /**
     *
     * A method to test prices. If prices are not correct, an exception will be thrown
     */
    public void testAllPrices() throws ServerArchipelException {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            applicationAccessMgr.testAllPrices();
        } finally {
            endNestedSession();
        }
    }

    public boolean isUserAllowedToChangePassword(String userName, boolean forMenu)
            throws ServerArchipelException {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return (applicationAccessMgr.isUserAllowedToChangePassword(userName, forMenu));
        } finally {
            endNestedSession();
        }
    }

    public String getSysUserFullName(String userName) {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);

        try {
            startNestedSession(serverSession);
            return (applicationAccessMgr.getSysUserFullName(userName));
        } finally {
            endNestedSession();
        }
    }

    /**
     *
     * @param userName must be the user id, not the Sys Usr Name
     */
    public void changeSystemUserPassword(String userName, String oldPassword, String newPassword, String retypePassword)
            throws ChangePasswordException, ServerArchipelException {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            applicationAccessMgr.changeSystemUserPassword(userName, oldPassword, newPassword, retypePassword);
        } finally {
            endNestedSession();
        }
    }

    /**
     *
     * This will check if a password is valid or not
     * @return the error message. If NULL than there is no error message, so that the password is OK
     */
    public String validatePassword(String password, String loginName, int userGroupPasswordComplexity, int userGroupMinPasswordLength)
            throws ServerArchipelException {

        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return applicationAccessMgr.validatePassword(password, loginName, userGroupPasswordComplexity, userGroupMinPasswordLength);
        } finally {
            endNestedSession();
        }
    }

    //build system users info list
    private void buildSysUsersInfoList()
            throws ServerArchipelException {
        // The database read runs outside the lock, and only the reference swap is guarded, so
        // readers wait just for the swap.
        Hashtable<Long, String> list = getSysUsersInfoList();
        synchronized (flagSynchronizedSysUsersInfo) {
            this.sysUsersInfo = list;
        }
    }

    /**
     *
     * Get Sys Users Info List
     */
    private Hashtable<Long, String> getSysUsersInfoList()
            throws ServerArchipelException {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return applicationAccessMgr.getSysUsersInfoList();
        } finally {
            endNestedSession();
        }
    }

    public void updateSysUsersInfo(long sysUserID, SysUserProfile sysUserProfile)
            throws ServerArchipelException {

        // A null profile removes the user; otherwise the profile name is stored under the ID,
        // replacing any earlier entry.
        synchronized (flagSynchronizedSysUsersInfo) {
            if (sysUserProfile == null) { //remove this from the list
                this.sysUsersInfo.remove(sysUserID);
            } else {//add new sys user to the list
                if (sysUsersInfo.containsKey(sysUserID)) {
                    this.sysUsersInfo.remove(sysUserID);
                }
                this.sysUsersInfo.put(sysUserID, sysUserProfile.getName());
            }
        }
    }

    /**
     *
     * This method will build the System Settings List for the application server
     */
    public void buildSystemSettingsList()
            throws ServerArchipelException {
        // Here the database read runs while the lock is held, so setting lookups wait until the
        // load has finished.
        synchronized (flagSynchronizedSystemSettingsHT) {
            systemSettingsHT = getSystemSettingsListFromDB();
        }
    }

    public Hashtable<Plant, Hashtable<String, SystemSettingMin>> getSystemSettingsList() throws ServerArchipelException {
        doCheck();
        synchronized (flagSynchronizedSystemSettingsHT) {
            return systemSettingsHT;
        }
    }

    /**
     * Callers hold flagSynchronizedSystemSettingsHT. Each miss (no table, unknown plant, unknown
     * setting) logs a localized message and returns null; any other error goes to the handler and
     * also gives null.
     */
    private SystemSettingMin getSystemSetting(Plant plant, String settingName) throws ServerArchipelException {
        try {
            if (systemSettingsHT == null) {
                ExceptionHandlerServer.addToLog(res.getString("msgSystem_settings_list"));
                return null;
            }
            if (!systemSettingsHT.containsKey(plant)) {
                ExceptionHandlerServer.addToLog(res.getString("msgSystemSeting1") + " " + plant.getCode());
                return null;
            }
            Hashtable<String, SystemSettingMin> systemSettingsPerPlantHT = systemSettingsHT.get(plant);
            if (!systemSettingsPerPlantHT.containsKey(settingName)) {
                ExceptionHandlerServer.addToLog(res.getString("msgSystem_setting")
                        + " " + settingName + " " + res.getString("msgfor_plant") + " " + plant.getCode() + " " + res.getString("msgdoesnotexist"));
                return null;
            }
            return systemSettingsPerPlantHT.get(settingName);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, res.getString("msgError_getting_system1") + " " + settingName + " "
                    + res.getString("msgfor_plant") + " " + plant.getCode());
            return null;
        }
    }

    // return the value of the system setting
    public Object getSettingValue(Plant plant
            , String settingName) throws ServerArchipelException {
        // Null when the setting is missing; the typed getters below turn that null into their own
        // defaults.
        doCheck();
        synchronized (flagSynchronizedSystemSettingsHT) {
            SystemSettingMin ssMin = getSystemSetting(plant, settingName);
            return ssMin != null ? ssMin.getValue() : null;
        }
    }

    /**
     * Unlike getSettingValue, a plant that is not loaded throws here instead of returning null.
     */
    public Hashtable<String, SystemSettingMin> getSystemSettingsList(Plant plant) throws ServerArchipelException {
        synchronized (flagSynchronizedSystemSettingsHT) {
            if (!systemSettingsHT.containsKey(plant)) {
                throw new ServerArchipelException("System setting list for plant " + plant.getCode() + " not loaded !", "");
            } else {
                return systemSettingsHT.get(plant);
            }
        }
    }

    public Hashtable<Plant, Hashtable<String, SystemSettingMin>> getSystemSettingsListFromDB() throws ServerArchipelException {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return applicationAccessMgr.getSystemSettingsListFromDB();
        } finally {
            endNestedSession();
        }
    }

    /**
     *
     * This method will update the application server settings
     * @param ss the modified system setting
     */
    public void updateSystemSettingsList(SystemSetting ss)
            throws ServerArchipelException {
        // Replaces only the changed setting within its plant's table and creates that table if the
        // plant has none yet; the SystemSettingMin entry is rebuilt from the full SystemSetting.
        doCheck();
        synchronized (flagSynchronizedSystemSettingsHT) {
            Hashtable<String, SystemSettingMin> systemSettingsHTPerPlant = new Hashtable<>();
            if (systemSettingsHT.containsKey(ss.getPlant())) {
                systemSettingsHTPerPlant = systemSettingsHT.get(ss.getPlant());
                systemSettingsHT.remove(ss.getPlant());
            }
            if (systemSettingsHTPerPlant.containsKey(ss.getName())) {
                systemSettingsHTPerPlant.remove(ss.getName());
            }
            systemSettingsHTPerPlant.put(ss.getName(), new SystemSettingMin(ExceptionHandlerServer.getErrorLog(), ss));
            systemSettingsHT.put(ss.getPlant(), systemSettingsHTPerPlant);
        }
    }

    //build Statuses lists. There will be an Hashtable(Type Name,Hashtable(Status Code, Status ID)). All lookups will work with string
    private void buildStatusesList()
            throws ServerArchipelException {
        this.statusesHT = callInServerSession((mgr) -> mgr.buildStatusesList());
    }

    /**
     * A missing type or code causes a NullPointerException in the lookup, which is reported with a
     * message in the caller's locale; -1 is returned if the handler returns.
     */
    public long getStatusID(String statusType, String statusCode, Locale locale)
            throws ServerArchipelException {
        doCheck();
        try {
            Hashtable<String, Long> innerHT = statusesHT.get(statusType);
            Long id = innerHT.get(statusCode);
            return id.longValue();
        } catch (Exception e) {
            ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
            ExceptionHandlerServer.handle(e, res.getString("msgStatus_type")
                    + " " + statusType + " " + res.getString("_code") + " " + statusCode + " "
                    + res.getString("msgnot_defined_"));
            return -1;
        }
    }

    //build Stays lists. There will be an Hashtable(Type,Hashtable(Stay Nr, Stay ID))
    private void buildStaysList()
            throws ServerArchipelException {

        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            staysHT = applicationAccessMgr.buildStaysList();
        } catch (ServerArchipelException e) {
            // A failed load leaves an empty table, so getStayID reports missing stays instead of
            // failing on a null table.
            staysHT = new Hashtable<>(0);
            ExceptionHandlerServer.handle(e);
        } finally {
            endNestedSession();
        }

    }

    /**
     * Same scheme as getStatusID with integer keys: stayType selects the inner table and stayNr
     * the ID.
     */
    public long getStayID(int stayType, int stayNr, Locale locale)
            throws ServerArchipelException {
        doCheck();
        try {
            Hashtable<Integer, Long> innerHT = staysHT.get(stayType);
            Long id = innerHT.get(stayNr);
            return id.longValue();
        } catch (Exception e) {
            ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
            ExceptionHandlerServer.handle(e, res.getString("msgStay_type")
                    + " " + stayType + " " + res.getString("_code") + " " + stayNr + " "
                    + res.getString("msgnot_defined_"));
            return -1;
        }
    }

    //build the automatic flags list
    private void buildAutoFlagsList()
            throws ServerArchipelException {
        // The list is read from the database before the lock is taken; the array is then rebuilt
        // while the lock is held.
        ArrayList<AutomaticFlag> result = null;
        // first get the new connection to server

        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            // get the new connection to server
            startNestedSession(serverSession);
            result = applicationAccessMgr.getAutomaticFlagsList();

        } finally {
            // am terminat de lucru. inchid aceasta sesiune
            endNestedSession();
        }
        synchronized (flagSynchronizedAutomticFlags) {

            automticFlags = new Flag[32];//because there are 32 flags
            for (int i = 0; i < 32; i++) {
                automticFlags[i] = null;
            }
            if (result == null || result.size() == 0) { // no automatic flags: all positions stay null
                return;
            }
            Iterator<AutomaticFlag> it = result.iterator();
            while (it.hasNext()) {
                AutomaticFlag autoFlag = it.next();
                // For example, flag ID 5 fills slot 4; IDs above 32 are skipped.
                if (autoFlag.getID() - 1 < 32) { //because there are 32 flags
                    automticFlags[(int) (autoFlag.getID() - 1)] = autoFlag.getFlag();
                }
            }
        }
    }

    /**
     * Login-time lookups; each one runs ApplicationAccessMgr under the server session.
     */
    public Plant getPlantInfoForLogin(long plantID)
            throws ServerArchipelException {
        return callInServerSession((mgr) -> mgr.getPlantForLogin(plantID));
    }


    public long addWorkstationForLogin(final Workstation ws) throws ServerArchipelException {

        return callInServerSession(mgr -> mgr.addWorkstationForLogin(ws));
    }

    public void updateWorkstationForLogin(final Workstation obj) throws ServerArchipelException {

        runInServerSession(mgr -> mgr.updateWorkstationForLogin(obj));
    }

    public Workstation getWsInfoForLogin(final String code, final boolean searchSettingsByComputerName)
            throws ServerArchipelException {

        return callInServerSession(mgr -> mgr.getWsInfoForLogin(code, searchSettingsByComputerName));
    }

    public Workstation getWsInfoForLogin(final String code) throws ServerArchipelException {

        return callInServerSession(mgr -> mgr.getWsInfoForLogin(code));
    }

    /**
     * A plant-specific flag from pdAutomaticFlag wins, and lookup errors are only logged. Without
     * one, or with plantID -1, the global slot for the type is used; type 5, for example, reads
     * slot 4.
     */
    public Flag getAutoFlag(int autoFlagType, long plantID) throws ServerArchipelException {
        doCheck();
        String eventStr = AutomaticFlag.getEvent(autoFlagType);
        Flag flag = null;
        if (plantID != -1L) {
            try {
                flag = (Flag) pdAutomaticFlag.getFlagForAutomaticFlag(eventStr, plantID);
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
            if (flag != null)
                return flag;
        }
        synchronized (flagSynchronizedAutomticFlags) {
            if (automticFlags == null) {
                return null;
            }
            // The range check runs after the null check, so an unloaded array returns null even
            // for an invalid type.
            if ((autoFlagType < 1) || (autoFlagType > 32)) {
                throw new IllegalArgumentException("Auto flag of type " + autoFlagType + " unknown !");
            } else
                return automticFlags[autoFlagType - 1];
        }
    }

    /**
     * Changes only the cached slot; nothing is written to the database here.
     */
    public void updateAutoFlag(int autoFlagType, Flag flag) {
        synchronized (flagSynchronizedAutomticFlags) {
            if (automticFlags == null) {
                return;
            }
            if ((autoFlagType < 1) || (autoFlagType > 32)) {
                throw new IllegalArgumentException("Auto flag of type " + autoFlagType + " unknown !");
            } else
                automticFlags[autoFlagType - 1] = flag;
        }
    }

    /**
     * sysUsersInfo becomes an empty table rather than null, while the other caches become null.
     */
    private void resetAppServerLists() {
        pdLanguage.reset();
        synchronized (flagSynchronizedSysUsersInfo) {
            sysUsersInfo = new Hashtable<Long, String>();
        }
        synchronized (flagSynchronizedSystemSettingsHT) {
            systemSettingsHT = null;
        }
        statusesHT = null;
        staysHT = null;
        synchronized (flagSynchronizedAutomticFlags) {
            automticFlags = null;
        }
    }

    /**
     * The shorter login overloads fill in defaults and chain to the 14-argument version:
     * searchSettingsByComputerName, isAutoLogin, checkChangePassword, touchScreen and isReconnect
     * default to false, and loginPlantId defaults to -1.
     */
    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin,
            String stationNumber, String ipAddress, int portClient, String clientVersion, boolean isConversion,
            boolean searchSettingsByComputerName) throws RemoteException, InvalidSysUserException,
            SysUserAlreadyLoggedInException, SysUserLockedOutException, ChangePasswordException,
            InvalidVersionException, ServerArchipelException, SysAdminException {
        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion,
                isConversion, searchSettingsByComputerName, false);
    }

    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin,
            String stationNumber, String ipAddress, int portClient, String clientVersion, boolean isConversion,
            boolean searchSettingsByComputerName, boolean isAutoLogin) throws RemoteException,
            InvalidSysUserException, SysUserAlreadyLoggedInException, SysUserLockedOutException,
            ChangePasswordException, InvalidVersionException, ServerArchipelException, SysAdminException {
        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion,
                isConversion, searchSettingsByComputerName, isAutoLogin, false);
    }

    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin,
            String stationNumber, String ipAddress, int portClient, String clientVersion, boolean isConversion,
            boolean searchSettingsByComputerName, boolean isAutoLogin, boolean checkChangePassword)
            throws RemoteException, InvalidSysUserException, SysUserAlreadyLoggedInException, SysUserLockedOutException,
            ChangePasswordException, InvalidVersionException, ServerArchipelException, SysAdminException {

        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion,
                isConversion, searchSettingsByComputerName, isAutoLogin, checkChangePassword, false);
    }

    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin,
            String stationNumber, String ipAddress, int portClient, String clientVersion, boolean isConversion,
            boolean searchSettingsByComputerName, boolean isAutoLogin, boolean checkChangePassword, boolean touchScreen)
            throws RemoteException, InvalidSysUserException, SysUserAlreadyLoggedInException, SysUserLockedOutException,
            ChangePasswordException, InvalidVersionException, ServerArchipelException, SysAdminException {
        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion,
                isConversion, searchSettingsByComputerName, isAutoLogin, checkChangePassword, touchScreen, -1L, false);
    }

    /**
     * Every login overload is synchronized on this object, so logins run one at a time and do not
     * overlap logout, cleanUpSessions, startUp or shutDown.
     */
    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin,
            String stationNumber, String ipAddress, int portClient, String clientVersion, boolean isConversion,
            boolean searchSettingsByComputerName, boolean isAutoLogin, boolean checkChangePassword, boolean touchScreen,
            long loginPlantId, boolean isReconnect) throws RemoteException, InvalidSysUserException,
            SysUserAlreadyLoggedInException, SysUserLockedOutException, ChangePasswordException,
            InvalidVersionException, ServerArchipelException, SysAdminException, ServerShutDownException {
        doCheck();

        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return applicationAccessMgr.login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion,
                    isConversion, searchSettingsByComputerName, isAutoLogin, checkChangePassword, touchScreen, loginPlantId, isReconnect);
        } finally {
            endNestedSession();
        }
    }

    /**
     * Takes the write lock but not the object monitor, unlike the increment and get methods.
     */
    public void clearInvalidLoginCounter(long sysUserID) {
        Long key = sysUserID;
        try {
            invalidLoginCounterLock.writeLock().lock();
            if (invalidLoginCounter != null) {
                invalidLoginCounter.remove(key);
            }
        } finally {
            invalidLoginCounterLock.writeLock().unlock();
        }
    }

    /**
     * Counts failures per user: the first failure stores 1 and each later one adds 1, so three
     * failures give 3.
     */
    public synchronized void incrementInvalidLoginCounter(long sysUserID) {
        Long key = sysUserID;
        try {
            invalidLoginCounterLock.writeLock().lock();
            if (invalidLoginCounter == null)
                invalidLoginCounter = new HashMap<Long, Integer>();

            Integer actualCounter = invalidLoginCounter.get(key);
            if (actualCounter == null) {
                actualCounter = 1;
                invalidLoginCounter.put(key, actualCounter);
            } else {
                actualCounter = actualCounter + 1;
                invalidLoginCounter.put(key, actualCounter);
            }
        } finally {
            invalidLoginCounterLock.writeLock().unlock();
        }
    }

    /**
     * A user with no entry, or any user before the first failure creates the map, reads as 0.
     */
    public synchronized int getInvalidLoginCounter(long sysUserID) {
        Long key = sysUserID;
        Integer actualCounter = null;
        try {
            invalidLoginCounterLock.readLock().lock();
            if (invalidLoginCounter != null)
                actualCounter = invalidLoginCounter.get(key);
        } finally {
            invalidLoginCounterLock.readLock().unlock();
        }
        if (actualCounter == null)
            actualCounter = 0;
        return actualCounter;
    }

    /**
     * Unknown user names are ignored, because there is no profile to record the failure against.
     */
    private void invalidLogin(final Plant plantForSystemSetting, String userName) throws ServerArchipelException {
        SysUserProfile sysUserProfile = callInServerSession(mgr -> mgr.getSysUserProfileFull(userName));
        if (sysUserProfile == null) {
            return;
        }
        invalidLogin(plantForSystemSetting, sysUserProfile);
    }

    private void invalidLogin(final Plant plantForSystemSetting, SysUserProfile sysUserProfile) throws ServerArchipelException {

        runInServerSession(mgr -> mgr.invalidLogin(plantForSystemSetting, sysUserProfile));
    }

    public synchronized UserSession loginMobileUser(DTOMobileDeviceInfo mobileDeviceInfo) throws RemoteException,
            InvalidSysUserException, SysUserAlreadyLoggedInException, SysUserLockedOutException,
            ChangePasswordException, InvalidVersionException, ServerArchipelException, SysAdminException,
            WebServicesException, Exception {

        doCheck();

        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return applicationAccessMgr.loginMobileUser(mobileDeviceInfo);
        } finally {
            endNestedSession();
        }
    }

    public synchronized UserSession loginTransparentUser(String userName, String passwordDecrypted, String stationNo,
            String ipAddress, boolean reconnect) throws Exception {

        doCheck();

        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return applicationAccessMgr.loginTransparentUser(userName, passwordDecrypted, stationNo, ipAddress, reconnect);
        } finally {
            endNestedSession();
        }
    }

    /**
     * Unlike the other logins, this one calls ApplicationAccessMgr without first pushing the
     * server session.
     */
    public synchronized UserSession loginWebMobileUser(String mobileUser, String password, String stationNo)
            throws RemoteException, InvalidSysUserException, SysUserAlreadyLoggedInException, SysUserLockedOutException,
            ChangePasswordException, InvalidVersionException, ServerArchipelException, SysAdminException,
            WebServicesException, Exception {

        doCheck();
        return Main.getBean(ApplicationAccessMgr.class).loginWebMobileUser(stationNo,
                mobileUser, password);
    }

    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin,
            String stationNumber, String ipAddress, int portClient, String clientVersion, boolean isConversion)
            throws RemoteException, InvalidSysUserException, SysUserAlreadyLoggedInException, SysUserLockedOutException,
            InvalidVersionException, ServerArchipelException, SysAdminException {
        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion,
                isConversion, false);
    }

    /**
     * Finds the client session by object ID; IDs that are not in allSessions are ignored.
     */
    public synchronized void logout(long sessionID) {

        Iterator<Session> it = allSessions.iterator();
        while (it.hasNext()) {
            Session sessionNext = it.next();
            if (sessionNext.getObjectID() == sessionID) {
                removeSessionAndLogout(sessionNext);
                return;
            }
        }
    }

    /**
     * Same as above but matched by UUID; mobile and transparent sessions are not searched.
     */
    public synchronized void logout(String sessionUUID) {

        Iterator<Session> it = allSessions.iterator();
        while (it.hasNext()) {
            Session sessionNext = it.next();
            if (sessionNext.getSessionUUID().equals(sessionUUID)) {
                removeSessionAndLogout(sessionNext);
                return;
            }
        }
    }

    /**
     * The session leaves the list before the logout work begins.
     */
    private void removeSessionAndLogout(Session sessionNext) {
        log.info("Session logout " + sessionNext.toString());
        allSessions.remove(sessionNext);
        logout(sessionNext, true);
    }

    private void updateSystemUserOnLogOut(long sysUserID) throws ServerArchipelException {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            applicationAccessMgr.updateSystemUserOnLogOut(sysUserID);
        } finally {
            endNestedSession();
        }
    }

    /**
     * Runs with the leaving session bound, so the managers called below see that user.
     */
    public void logout(Session session, boolean writeInLog) {

        try {
            startNestedSession(session);
            updateSystemUserOnLogOut(session.getSysUserProfile().getID());
            // 10001 is the object ID createServerSession gives the server session; for it, the
            // server manager is not asked to remove a user.
            if (session.getObjectID() != 10001L) {
                serverManager.removeUser(session.getObjectID(), session.getSessionUUID(), writeInLog);
            }

            if (writeInLog && (serverLogLevel == 1)) {
                ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED OUT-> ");
            }
            // Set before the license counts are stored, so getConnectionsSingleCount and
            // getConnectionsFullCount already leave this session out.
            session.setPreparingForLogout(true);
            if (ServerMgr.isLicenseCummulative())
                storeUsers(getConnectionsSingleCount(), getConnectionsFullCount());
            // Releases workstation locks and the packing note line before the session's own
            // objects and cache.
            unblockOtherUsedObjects(session);
            session.releaseUsedObjects();
            session.emptyCache();
            session.setLogout(true);
            session = null;
            ABSUtil._runGC();
        } catch (Exception ex) {
            // Errors are only logged; the finally still pops the session binding.
            ExceptionHandlerServer.handleWithLogOnly(ex, "Logout session");
        } finally {
            endNestedSession();
        }
    }

    /**
     * Every entry in allMobileUserSessions must be a MobileUserSession, since the loop casts each
     * one.
     */
    public void logoutMobileUser(String sessionUUID) {
        try {
            Iterator<Session> it = allMobileUserSessions.iterator();
            MobileUserSession mbSession;
            while (it.hasNext()) {
                mbSession = (MobileUserSession) it.next();
                if (mbSession.getSessionUUID().equals(sessionUUID)) {
                    // Returning right after the removal means the iterator is not used again on
                    // the changed list.
                    allMobileUserSessions.remove(mbSession);
                    updateSystemUserOnLogOut(mbSession.getSysUserProfile().getID());
                    serverManager.removeUser(mbSession.getObjectID(), mbSession.getSessionUUID(), true);
                    ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED OUT-> ");
                    mbSession = null;
                    return;
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Logout mobile user session");
        }
    }

    /**
     * addSessionAndUserForRestApi registers no user with the server manager, so this logout makes
     * no removeUser call.
     */
    public void logoutTransparentUser(String sessionUUID) {
        try {
            Iterator<Session> it = allTransparentSessions.iterator();
            Session session;
            while (it.hasNext()) {
                session = it.next();
                if (session.getSessionUUID().equals(sessionUUID)) {
                    allTransparentSessions.remove(session);
                    updateSystemUserOnLogOut(session.getSysUserProfile().getID());
                    ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED OUT-> ");
                    session = null;
                    return;
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Logout user session");
        }
    }

    /**
     * Same as the UUID variant, but matched on the object ID.
     */
    public void logoutMobileUser(long sessionObjectID) {

        try {
            Iterator<Session> it = allMobileUserSessions.iterator();
            MobileUserSession mbSession;
            while (it.hasNext()) {
                mbSession = (MobileUserSession) it.next();
                if (mbSession.getObjectID() == sessionObjectID) {
                    allMobileUserSessions.remove(mbSession);
                    updateSystemUserOnLogOut(mbSession.getSysUserProfile().getID());
                    serverManager.removeUser(mbSession.getObjectID(), mbSession.getSessionUUID(), true);
                    ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED OUT-> ");
                    mbSession = null;
                    return;
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Logout mobile user session");
        }
    }

    /**
     * Frees objects blocked by the session's workstation, if it has one, and always drops its
     * packing note line registration.
     */
    public void unblockOtherUsedObjects(Session session) throws ServerArchipelException {
        if (session.getWorkstation() != null) {
            ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
            try {
                startNestedSession(serverSession);
                applicationAccessMgr.unblockOtherUsedObjects(session.getWorkstation().getID());
            } finally {
                endNestedSession();
            }
        }

        unregisterPackingNoteLinePerSession(session);
    }

    /**
     * Looks up the workstation under the server session; an unknown station number leaves
     * everything unchanged.
     */
    public void setStationName(long sessionID, final String stationNumber) throws ServerArchipelException {
        doCheck();
        try {
            startNestedSession(serverSession);
            Workstation ws = callInServerSession(mgr -> mgr.getWsInfo(stationNumber, true));
            if (ws == null) {
                return;
            }

            Session session = null;
            Iterator<Session> it = allSessions.iterator();
            while (it.hasNext()) {
                session = it.next();
                if (session.getObjectID() == sessionID) {
                    session.setWorkstation(ws);
                    log.info("Session workstation changed. " + session.toString());
                    break;
                }
            }

            if (session != null) {
                final Session sessionForLambda = session;
                // Stores the new workstation on the system user's record.
                runInServerSession(mgr -> mgr.updateSuWorkstation(sessionForLambda.getSysUserProfile().getID(),
                        sessionForLambda.getWorkstation()));
            }

            // Updates the station that the server manager shows for this session ID.
            serverManager.updateUser(sessionID, stationNumber);

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ");
        } finally {
            endNestedSession();
        }
    }

    /**
     * Registers every client session except the server session with the server manager again.
     */
    public void showSessionsToUI() {
        Iterator<Session> it = allSessions.iterator();
        while (it.hasNext()) {
            Session session = it.next();
            if (session.getObjectID() != serverSession.getObjectID()) {
                SysUserProfile sup = session.getSysUserProfile();
                serverManager.addUser(sup.getName(), session.getObjectID(), session.getSessionUUID(),
                        sup.getSingleTaskSysUser(), session.getWorkstationCode());
            }
        }
    }

    /**
     * A timeout of 0 turns clean-up off. With 30 minutes the limit is 1800000 ms, so a session
     * last used 31 minutes ago is logged out and removed, while one used 29 minutes ago stays.
     */
    public synchronized void cleanUpSessions() {
        if (appConnTimeoutMin == 0) {
            return;
        }
        try {
            Iterator<Session> it;
            {
                it = allSessions.iterator();
                while (it.hasNext()) {
                    Session session = it.next();
                    // The server session is never timed out.
                    if (session.getObjectID() == serverSession.getObjectID()) {
                        continue;
                    }
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(session.getLastUseTimeMillis());
                    cal.add(Calendar.MINUTE, appConnTimeoutMin);

                    long inactiveTimeMillis = System.currentTimeMillis() - session.getLastUseTimeMillis();
                    long appConnTimeoutMinMilles = appConnTimeoutMin * 60 * 1000;
                    if (inactiveTimeMillis > appConnTimeoutMinMilles) {
                        String userName = session.getSysUserProfile().getName();
                        log.info("Clean up sessions " + session.toString());
                        logout(session, true);
                        // Removed through the iterator because the list is being walked.
                        it.remove();
                        ExceptionHandlerServer.addToLog("Disconnected by server: session " + session.getObjectID()
                                + " user name " + userName);
                    }
                }
            }
        } catch (Exception ex) {
            // A failure ends this pass over client sessions, but transparent sessions are still
            // checked below.
            ExceptionHandlerServer.addToLog("Exception in cleanup sessions: " + ex.toString());
        }

        try {
            Iterator<Session> it;
            {
                // iterate over a copy: logoutTransparentUser removes the session from the list itself
                it = new ArrayList<Session>(allTransparentSessions).iterator();
                while (it.hasNext()) {
                    Session session = (Session) it.next();
                    long inactiveTimeMillis = System.currentTimeMillis() - session.getLastUseTimeMillis();
                    long appConnTimeoutMinMilles = appConnTimeoutMin * 60 * 1000;
                    if (inactiveTimeMillis > appConnTimeoutMinMilles) {
                        String userName = session.getSysUserProfile().getName();
                        log.info("Clean up sessions " + session.toString());
                        logoutTransparentUser(session.getSessionUUID());
                        ExceptionHandlerServer.addToLog("Disconnected by server: session " + session.getObjectID()
                                + " user name " + userName);
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.addToLog("Exception in cleanup sessions: " + ex.toString());
        }

    }


	/**
	 * Refreshes the server manager first, then adds the single-task and full-task counts.
	 */
	public long getActiveConnectionsCount() {
		doCheck();
		try {
			AppServer.startNestedSession(serverSession);
			serverManager.refresh();
		} catch (Exception ex) {
		    ExceptionHandlerServer.handleWithLogOnly(ex, ""); 
		} finally {
			AppServer.endNestedSession();
		}
		
		long activeConnections = getConnectionsSingleCount()
				+ getConnectionsFullCount();
		return activeConnections;
	}

	/**
	 * Counts single-task sessions that are neither logged out nor preparing to log out; the list's
	 * lock is held so the indexed loop sees a stable list.
	 */
	public long getConnectionsSingleCount() {
		long nSingleConnections = 0;
		
	  // count all single sessions (ie. without presentation of full task)
		synchronized (allSessions) {
			for (int i = 0; i < allSessions.size(); i++) {
				Session session = allSessions.get(i);
	
				if (session.isSingleTaskSysUser() && !session.isLogout()
						&& !session.isPreparingForLogout()) {
					nSingleConnections++;
				}
			}
		}
		
		return nSingleConnections;
	}

	/**
	 * Example: three qualifying sessions take the count from -1 to 2; with none it stays -1 and is
	 * clamped to 0.
	 */
	public long getConnectionsFullCount() {
	  // count all full task sessions; starts at -1 so that one full task session is not counted
		long fullTaskConnection = -1;
	  
	  synchronized(allSessions) {
    	for (int i = 0; i < allSessions.size(); i++) {
    	  Session session = allSessions.get(i);
    	  
    	  if ((!session.isSingleTaskSysUser()) && (!session.isLogout())
    						&& (!session.isPreparingForLogout())) {
    	    fullTaskConnection++;
    	  }
    	}
    	
    	if (fullTaskConnection < 0) fullTaskConnection = 0;
	  }
		
		return fullTaskConnection;
	}

	public java.lang.String getABSHomePage() {
		return databaseSettingsABSHomePage;
	}

	/**
	 * Returns the live table, not a copy, so later updates are visible through it.
	 */
	public Hashtable<Long, String> getAllSysUsersInfo() throws ServerArchipelException {
		doCheck();
		
		synchronized(flagSynchronizedSysUsersInfo) {
			return sysUsersInfo;
		}
	}

	/**
	 * 
	 * @param sysUserID long
	 * @return String
	 */
	public String getSysUserName(long sysUserID) {
		// Read without the lock; returns null before the first build.
		if (sysUsersInfo == null)
			return null;
		return sysUsersInfo.get(sysUserID);
	}

	public SysUserProfile getServerSysUserInfo() {
		return getServerSession().getSysUserProfile();
	}

	/**
	 * Auxiliary method. Returns AppServer Server session.
	 */
	public Session getServerSession() {
		return AppServer.serverSession;
	}

	/**
	 * Generate Session ID: the lowest positive ID not used by any client, mobile
	 * or transparent session.
	 */
	public long generateSessionID() {
		// Example: with IDs 1, 2 and 4 in use, candidates 1 and 2 are taken and 3 is returned.
		List<Session> clientAndMobileSessions = new ArrayList<Session>(allSessions);		
		clientAndMobileSessions.addAll(allMobileUserSessions);
		// transparent sessions are included as well
		clientAndMobileSessions.addAll(allTransparentSessions);
		
		long candidateSessionID = 0;
		boolean found;
		// Each candidate is checked against every session, so the cost grows with the number of
		// sessions times the ID returned.
		do {
			candidateSessionID = candidateSessionID + 1;
			found = false;			
			Iterator<Session> it = clientAndMobileSessions.iterator();
			while (!found && it.hasNext()) {
				Session session = it.next();
				if (session.getObjectID() == candidateSessionID) {
					found = true;
					log.info("GenerateSessionID - Sesion found=true. " + session.toString());
				}
			}
		} while (found);
		return candidateSessionID;
	}

	/**
	 * returns a candidate workstation identifier
	 */
	public String getCandidateWorkstationIdentifier() {
		doCheck();
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try {
			AppServer.startNestedSession(AppServer.serverSession);
			return applicationAccessMgr.getCandidateWorkstationIdentifier();
		} finally {
			AppServer.endNestedSession();
		}
	}

	/**
	 * set Server version
	 */
	public void setServerVersion(VersionDto serverVers) {
		this.serverImplVersion = serverVers;
	}

	/**
	 * 
	 * @throws ServerArchipelException
	 */
	public void retrieveDBVersions() throws ServerArchipelException {
		// Both versions are read from the database under the server session.
		this.dbVersion = fillDatabaseVersion();
		this.oracleVersion = fillOracleVersion();
	}

	/**
	 * 
	 */
	public void retrieveVersions() throws ServerArchipelException {
        // A version given as a manual argument replaces the jar-based server version, and the API
        // and common versions are then not read.
        if (Version.getInstance().getVersionManualArgument() == null) {
            ArrayList<VersionDto> verImpl = Version.getInstance().fillServerVersion(
                    ExceptionHandlerServer.getErrorLog(), VersionEnum.SERVER_IMPL);
            new ManifestApiDummy(); // the instance is not used
            new ManifestCommonDummy(); // the instance is not used
            
            // Index 0 is the base version, and index 1 is the patch version when one is present.
            setServerVersion(verImpl.get(0));
            if (verImpl.size() > 1) {
                patchServerImplVersion = verImpl.get(1);
            }
    
            ArrayList<VersionDto> verAPI = Version.getInstance().fillServerVersion(
                    ExceptionHandlerServer.getErrorLog(), VersionEnum.SERVER_API);
            serverApiVersion = verAPI.get(0);
            if (verAPI.size() > 1) {
                patchServerApiVersion = verAPI.get(1);
            }
            
            ArrayList<VersionDto> verCommon = Version.getInstance().fillServerVersion(
                    ExceptionHandlerServer.getErrorLog(), VersionEnum.SERVER_COMMON);
            serverCommonVersion = verCommon.get(0);
            if (verCommon.size() > 1) {
                patchServerCommonVersion = verCommon.get(1);
            }
        } else {
            setServerVersion(Version.getInstance().getVersionManualArgument());           
        }
        resourcesVersion = Version.getInstance().fillResourcesVersion(ExceptionHandlerServer.getErrorLog());
        // The resources, SNMP agent and tools versions are read in both branches.
        snmpVersion = Version.getInstance().fillVersion(ExceptionHandlerServer.getErrorLog(), 13);
        toolsVersion = Version.getInstance().fillVersion(ExceptionHandlerServer.getErrorLog(), 16);
	}

	/**
	 * Method used to check compatibility of the server version with: <br>
     * . the Jbcl library version <br>
     * . the database version <br>
     * . the resources version <br>
     * . the server API and common versions <br>
     * . the patch versions, if present <br>
     * . the ABSSnmpAgent version, if present <br>
	 * 
	 * @throws InvalidVersionException
	 * @throws JarNotFoundException
	 */
	public void checkVersion(boolean noRevision) throws InvalidVersionException,
			JarNotFoundException {

		// get Jbcl version
		try {
			// A package's version is only available once one of its classes has been loaded, so a
			// class is loaded first; a failure here is ignored and shows up below as a missing jar
			// or a version mismatch.
			Class.forName("com.borland.jbcl.layout.VerticalFlowLayout");
		} catch (Exception ex) {
		}
		// The Jbcl version must equal ABSVersions.getJbclVersion exactly; null counts as a
		// mismatch.
		String jarJbclVersion = this.getJbclVersion();
		if (jarJbclVersion == null
				|| !jarJbclVersion.equals(ABSVersions.getJbclVersion()))
			throw new InvalidVersionException(res
					.getString("msgInvalid_Jbcl_version_")
					+ "\n"
					+ res.getString("msgExisting_")
					+ " "
					+ (jarJbclVersion != null ? jarJbclVersion : res.getString("msgJbcl_version_not"))
					+ "\n"
					+ res.getString("msgRequired_")
					+ " "
					+ ABSVersions.getJbclVersion());

		// check Server Version versus database version
		if (!serverImplVersion.isVersionCompatibleTo(dbVersion))
			throw new InvalidVersionException(res
					.getString("msgDatabase_version")
					+ " "
					+ dbVersion.toString()
					+ "\n "
					+ res.getString("msgServer_version")
					+ " "
					+ serverImplVersion.toString());
		

		// Resources must be compatible with the server, and unless noRevision is set their hash
		// must be null or equal to the server's hash.
		if (!resourcesVersion.isVersionCompatibleTo(serverImplVersion) 
		        || !(noRevision || (resourcesVersion.getHash() == null || resourcesVersion.getHash().equals(serverImplVersion.getHash()))))
			throw new InvalidVersionException(res
					.getString("msgInvalid_Resources_version_") + "\n"
					+ res.getString("msgCheckVersion_3") + " "
					+ resourcesVersion.toString() + "\n"
					+ res.getString("msgCheckVersion_1") + " "
					+ serverImplVersion.toString());
		

		if (!serverImplVersion.isVersionCompatibleTo(serverApiVersion))
            throw new InvalidVersionException(res
                    .getString("msgInvalid_Resources_version_")
                    + "\n"
                    + res.getString("msgCheckVersion_3")
                    + " "
                    + serverImplVersion.toString()
                    + "\n"
                    + res.getString("msgCheckVersion_1")
                    + " "
                    + serverApiVersion.toString());
        
        if (!serverImplVersion.isVersionCompatibleTo(serverCommonVersion))
            throw new InvalidVersionException(res
                    .getString("msgInvalid_Resources_version_")
                    + "\n"
                    + res.getString("msgCheckVersion_3")
                    + " "
                    + serverImplVersion.toString()
                    + "\n"
                    + res.getString("msgCheckVersion_1")
                    + " "
                    + serverCommonVersion.toString());

		// If any patch version is present, checkBetweenPatchVersions requires the other two patch
		// versions as well and compares them with it.
		if (patchServerApiVersion != null) {
		    if (!patchServerApiVersion.isVersionCompatibleTo(serverApiVersion)) {
		        throw new InvalidVersionException(res
		                .getString("msgInvalid_Patch_version_") + "\n"
		                + res.getString("msgCheckVersion_1") + " "
		                + serverImplVersion.toString() + "\n"
		                + res.getString("msgCheckVersion_2") + " "
		                + patchServerApiVersion.toString());
		    }
            checkBetweenPatchVersions(noRevision, patchServerApiVersion, patchServerCommonVersion);
            checkBetweenPatchVersions(noRevision, patchServerApiVersion, patchServerImplVersion);
		}
		
        if (patchServerCommonVersion != null) {
            if (!patchServerCommonVersion.isVersionCompatibleTo(serverCommonVersion)) {
                throw new InvalidVersionException(res
                        .getString("msgInvalid_Patch_version_") + "\n"
                        + res.getString("msgCheckVersion_1") + " "
                        + serverImplVersion.toString() + "\n"
                        + res.getString("msgCheckVersion_2") + " "
                        + patchServerCommonVersion.toString());
            }
            checkBetweenPatchVersions(noRevision, patchServerCommonVersion, patchServerApiVersion);
            checkBetweenPatchVersions(noRevision, patchServerCommonVersion, patchServerImplVersion);
        }
        
        if (patchServerImplVersion != null) {
            if (!patchServerImplVersion.isVersionCompatibleTo(serverImplVersion)) {
                throw new InvalidVersionException(res
                        .getString("msgInvalid_Patch_version_") + "\n"
                        + res.getString("msgCheckVersion_1") + " "
                        + serverImplVersion.toString() + "\n"
                        + res.getString("msgCheckVersion_2") + " "
                        + patchServerImplVersion.toString());
            }
            checkBetweenPatchVersions(noRevision, patchServerImplVersion, patchServerApiVersion);
            checkBetweenPatchVersions(noRevision, patchServerImplVersion, patchServerCommonVersion);
        }
				
		// check Server Version versus ABSSnmpAgent's version
        ArrayList<VersionDto> verArray = new ArrayList<VersionDto>(2);
        // The server version list holds the base version plus an optional patch, the same layout
        // as snmpVersion.
        verArray.add(serverImplVersion);
        if (patchServerImplVersion != null) {
            verArray.add(patchServerImplVersion);
        }
                
        boolean displayPatchInfo = false;
        
        if (snmpVersion != null) {
            // The agent's own base and patch versions must agree first; then the agent must match
            // the server.
            if (!Version.compareBaseAndPatchVersions(snmpVersion)) {
                throw new InvalidVersionException(res
                        .getString("msgInvalid_ABSSnmpAgent_version_") + "\n"
                        + res.getString("msgCheckVersion_4") + " "
                        + snmpVersion.get(0).toString() + "\n"
                        + res.getString("msgCheckVersion_13") + " "
                        + snmpVersion.get(1).toString());
            } 
            
            if (!Version.compareVersions(verArray, snmpVersion, noRevision)) {
                // Patch lines appear in the message only when both sides have a patch.
                displayPatchInfo = (verArray.size() == 2 && snmpVersion.size() == 2 ? true : false);
                throw new InvalidVersionException(res
                        .getString("msgInvalid_ABSSnmpAgent_version_")
                        + "\n"
                        + res.getString("msgCheckVersion_4")
                        + " "
                        + snmpVersion.get(0).toString()
                        + (displayPatchInfo ? "\n"
                                + res.getString("msgCheckVersion_13") + " "
                                + snmpVersion.get(1).toString() : "")
                        + "\n"
                        + res.getString("msgCheckVersion_1")
                        + " "
                        + serverImplVersion.toString()
                        + (displayPatchInfo ? "\n"
                                + res.getString("msgCheckVersion_2") + " "
                                + patchServerImplVersion.toString() : ""));                
            }
        }
	}

    /**
     * Fails when version2 is missing, when it is incompatible with version1, or (unless noRevision
     * is set) when version2 has a hash different from version1's; a null hash passes.
     */
    private void checkBetweenPatchVersions(boolean noRevision, VersionDto version1, VersionDto version2) throws InvalidVersionException {
        if (version2 != null) {
            if (!version1.isVersionCompatibleTo(version2)
                    || !(noRevision || (version2.getHash() == null || version2.getHash().equals(version1.getHash())))) {
                throw new InvalidVersionException(res
                        .getString("msgInvalid_Patch_version_") + "\n"
                        + res.getString("msgCheckVersion_1") + " "
                        + version1.toString() + "\n"
                        + res.getString("msgCheckVersion_2") + " "
                        + version2.toString());
            }  
        } else {
            throw new InvalidVersionException(res
                    .getString("msgAllPatchesNeedsToBeAdded"));
        }
    }

	/**
	 * check ABSFaxApi's version versus server's version
	 */
	public void checkFaxApiVersion(boolean noRevision) throws InvalidVersionException,
			JarNotFoundException, ServerArchipelException {
		// Loaded on first use and cached after that.
		if (faxApiVersion == null) {
			faxApiVersion = Version.getInstance().fillVersion(ExceptionHandlerServer.getErrorLog(), 14);
		}
		
		ArrayList<VersionDto> verArray = new ArrayList<VersionDto>(2);
		verArray.add(serverImplVersion);
        if (patchServerImplVersion != null) {
            verArray.add(patchServerImplVersion);
        }
        
        boolean displayPatchInfo = false;
        // The fax API's own base and patch versions must agree before it is compared with the
        // server.
        if (!Version.compareBaseAndPatchVersions(faxApiVersion)) {
            throw new InvalidVersionException(res
                    .getString("msgInvalid_ABSFaxAPI_version_") + "\n"
                    + res.getString("msgCheckVersion_7") + " "
                    + faxApiVersion.get(0).toString() + "\n"
                    + res.getString("msgCheckVersion_8") + " "
                    + faxApiVersion.get(1).toString());
        } 
        
        if (!Version.compareVersions(verArray, faxApiVersion, noRevision)) {
            displayPatchInfo = (verArray.size() == 2 && faxApiVersion.size() == 2 ? true : false);
            throw new InvalidVersionException(res
                    .getString("msgInvalid_ABSFaxAPI_version_")
                    + "\n"
                    + res.getString("msgCheckVersion_7")
                    + " "
                    + faxApiVersion.get(0).toString()
                    + (displayPatchInfo ? "\n"
                            + res.getString("msgCheckVersion_8") + " "
                            + faxApiVersion.get(1).toString() : "")
                    + "\n"
                    + res.getString("msgCheckVersion_1")
                    + " "
                    + serverImplVersion.toString()
                    + (displayPatchInfo ? "\n"
                            + res.getString("msgCheckVersion_2") + " "
                            + patchServerImplVersion.toString() : ""));                
        }
	}

	/**
	 * returns ABSFaxApi version
	 */
	public String getFaxApiVersion() throws ServerArchipelException {
		if (faxApiVersion == null) {
			faxApiVersion = Version.getInstance().fillVersion(ExceptionHandlerServer.getErrorLog(), 14);
		}
		return faxApiVersion.get(0).toString();
	}

	/**
	 * check ABSMailApi's version versus server's version
	 */
	public void checkMailApiVersion(boolean noRevision) 
						throws InvalidVersionException, JarNotFoundException, ServerArchipelException {
		if (mailApiVersion == null) {
			mailApiVersion = Version.getInstance().fillVersion(ExceptionHandlerServer.getErrorLog(), 15);
		}
		
		ArrayList<VersionDto> verArray = new ArrayList<VersionDto>(2);
        verArray.add(serverImplVersion);
        if (patchServerImplVersion != null) {
            verArray.add(patchServerImplVersion);
        }
        
        boolean displayPatchInfo = false;
        if (!Version.compareBaseAndPatchVersions(mailApiVersion)) {
            throw new InvalidVersionException(res
                    .getString("msgInvalid_ABSMailAPI_version_") + "\n"
                    + res.getString("msgCheckVersion_9") + " "
                    + mailApiVersion.get(0).toString() + "\n"
                    + res.getString("msgCheckVersion_10") + " "
                    + mailApiVersion.get(1).toString());
        } 
        
        if (!Version.compareVersions(verArray, mailApiVersion, noRevision)) {
            displayPatchInfo = (verArray.size() == 2 && mailApiVersion.size() == 2 ? true : false);
            throw new InvalidVersionException(res
                    .getString("msgInvalid_ABSMailAPI_version_")
                    + "\n"
                    + res.getString("msgCheckVersion_9")
                    + " "
                    + mailApiVersion.get(0).toString()
                    + (displayPatchInfo ? "\n"
                            + res.getString("msgCheckVersion_10") + " "
                            + mailApiVersion.get(1).toString() : "")
                    + "\n"
                    + res.getString("msgCheckVersion_1")
                    + " "
                    + serverImplVersion.toString()
                    + (displayPatchInfo ? "\n"
                            + res.getString("msgCheckVersion_2") + " "
                            + patchServerImplVersion.toString() : ""));                
        }
	}

	/**
	 * returns ABSMailApi's version
	 */
	public String getMailApiVersion() throws ServerArchipelException {
		if (mailApiVersion == null) {
			mailApiVersion = 
					Version.getInstance().fillVersion(ExceptionHandlerServer.getErrorLog(), 15);
		}
		return mailApiVersion.get(0).toString();
	}

	/**
	 * returns DB Version
	 */
	public String getDatabaseVersion() {
		return dbVersion.toString();
	}

	/**
	 * returns Server Version
	 */
	public String getServerVersion(boolean checkPatch, boolean addHash) {
	    return getServerVersion(checkPatch, addHash, false);
	}

	/**
     * returns Server Version with Hash encoded or not
     */
    public String getServerVersion(boolean checkPatch, boolean addHash, boolean shortHash) {
        // The patch version wins when it is present and checkPatch is set.
        if (patchServerImplVersion != null && checkPatch) { 
            return patchServerImplVersion.toString(true, addHash, shortHash);
        }
        
        return serverImplVersion.toString(true, addHash, shortHash);
    }

	/**
	 * returns Server Version
	 */
	public String getServerVersion() {
		// Default: the patch version is preferred and the hash is included.
		return getServerVersion(true, true);
	}

	/**
	 * returns Resources Version
	 */
	public String getResourcesVersion() {
		return resourcesVersion.toString();
	}

	/**
	 * returns DB Version
	 */
	public VersionDto getDatabaseVer() {
		return dbVersion;
	}

	/**
	 * returns Server Version
	 */
	public VersionDto getServerVer() {
		return serverImplVersion;
	}

	/**
	 * returns patch Server Version
	 */
	public VersionDto getPatchServerVer() {
		return patchServerImplVersion;
	}

	/**
	 * returns Resources Version
	 */
	public VersionDto getResourcesVer() {
		return resourcesVersion;
	}

	/**
	 * returns Oracle Version
	 */
	public VersionDto getOracleVer() throws RemoteException {
		return oracleVersion;
	}

	/**
	 * returns Oracle Version
	 */
	public String getOracleVersion() throws RemoteException {
		return oracleVersion.toString();
	}

	/**
	 * returns DB Version filled from administrative functions
	 * @return the DB version
	 */
	private VersionDto fillDatabaseVersion() throws ServerArchipelException {
	  //instantiate from bean factory
      ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
      try {
          AppServer.startNestedSession(AppServer.serverSession);                
          return applicationAccessMgr.fillDatabaseVersion();
      } finally {
          AppServer.endNestedSession();
      }
	}

	private VersionDto fillOracleVersion() throws ServerArchipelException {
	  //instantiate from bean factory
      ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
      try {
          AppServer.startNestedSession(AppServer.serverSession);                
          return applicationAccessMgr.fillOracleVersion();
      } finally {
          AppServer.endNestedSession();
      }

	}

	/**
	 * Any failure to read the package version is reported as a missing Jbcl.jar.
	 */
	private String getJbclVersion() throws JarNotFoundException {
		String version;
		try {
			version = ABSUtil.getVersionPackage("com.borland.jbcl.layout",
					false);
		} catch (Exception ex) {
			throw new JarNotFoundException("Jbcl.jar");
		}

		return version;
	}

    /**
     * Reads the counter setting from the database rather than the cache, adds 1, stores it and
     * commits. Example: value 41 with a maximum of 50 stores and returns 42; value 50 gives 51,
     * which exceeds the maximum.
     */
    public synchronized long getSSNextVal(Plant plant, String settingName, Locale locale) 
                                          throws ServerArchipelException {
        try {
            SystemSetting ss = new SystemSetting();
            ss.setPlant(plant);
            ss.setName(settingName);
            
            pdSystemSetting.loadInfo(ss);
            // The stored value must parse as a long; otherwise the parse error reaches the generic
            // handler below.
            long val = Long.parseLong(ss.getValue());
            val += 1;
            if (val > ss.getMaxValue()) {
                ABSResourceBundle res = ABSResourceBundle.getBundle(
                                             "ServerMessages_Res", locale);
                // Thrown inside the try, so unless it is a NoDataFoundException it is caught by
                // the generic catch below.
                throw new ServerArchipelException(settingName + ": " +
                                          res.getString("msgMaxValueReached"), 
                                          settingName + ": " +
                                          res.getString("msgMaxValueReached"));
            }
            ss.setValue("" + val);
            pdSystemSetting.store(ss);
            Transaction.commit();
            
            return val;
           
        } catch (NoDataFoundException ndfe) {
            // Rethrown with the setting name and a localized not-found message.
            ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
            throw new NoDataFoundException(settingName + 
                               " " + res.getString("msgNotFound"), 
                               settingName + 
                               " " + res.getString("msgNotFound"));
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, "SSNextVAL " + settingName);
            // Any other failure returns -1 if the handler returns.
            return -1;
        }
    }

    /**
     * Uses a Plant built from the ID alone as the lookup key, so a match requires Plant equality
     * to hold between it and the cached key.
     */
    public boolean isSettingUsedAsDefault(long plantID, String settingName) 
                                                   throws ServerArchipelException {

      doCheck();
      
      Plant plant = new Plant(plantID);
      SystemSettingMin ss = null;
      
      synchronized(flagSynchronizedSystemSettingsHT) {
        ss = getSystemSetting(plant, settingName);
      } 
      
      if (ss != null) {
            return ss.isUsedAsDefault();
      }

      return false;
    }


	/**
	 * A missing setting gives false; a non-Boolean value is reported and also gives false.
	 */
	public boolean getBooleanSettingValue(Plant plant, String settingName) throws ServerArchipelException {

		Object obj = getSettingValue(plant, settingName);
		if (obj == null)
			return false;
		boolean b = false;
		try {
			b = ((Boolean) obj);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, settingName + " is not boolean"); //$NON-NLS-1$
		}

		return b;
	}

	/**
	 * A missing setting gives a space; a non-Character value is reported and also gives a space.
	 */
	public char getCharSettingValue(Plant plant, String settingName) throws ServerArchipelException {

		Object obj = getSettingValue(plant, settingName);
		if (obj == null)
			return ' ';
		char c = ' ';
		try {
			c = ((Character) obj);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, settingName + " is not char"); //$NON-NLS-1$
		}

		return c;
	}

	/**
	 * A missing setting or a non-Integer value gives -1.
	 */
	public int getIntSettingValue(Plant plant, String settingName) throws ServerArchipelException {

		Object obj = getSettingValue(plant, settingName);
		if (obj == null)
			return -1;
		int i = -1;
		try {
			i = ((Integer) obj).intValue();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, settingName + " is not integer"); //$NON-NLS-1$
		}

		return i;
	}

	/**
	 * Any non-null value is converted with String.valueOf.
	 */
	public String getStringSettingValue(Plant plant, String settingName) throws ServerArchipelException {

		Object obj = getSettingValue(plant, settingName);
		if (obj == null)
			return null;
		String s = null;
		try {
			s = String.valueOf(obj);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, settingName + " is not string"); //$NON-NLS-1$
		}

		return s;
	}

	/**
	 * A missing setting or a non-Float value gives null.
	 */
	public Float getFloatSettingValue(Plant plant, String settingName) throws ServerArchipelException {

		Object obj = getSettingValue(plant, settingName);
		if (obj == null)
			return null;
		Float f = null;
		try {
			f = ((Float) obj).floatValue();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, settingName + " is not float"); //$NON-NLS-1$
		}

		return f;
	}

	/**
	 * Conversion sessions always get false; errors are logged and also read as false.
	 */
	public boolean isSettlementActive(Session session) throws ServerArchipelException {
		if (session.isConversion())
			return false;
		try {
			return getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "SETTLEMENTACTIVE"); //$NON-NLS-1$
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "System setting SETTLEMENTACTIVE not found! "); //$NON-NLS-1$
		}
		return false;
	}

	/**
	 * True only when TAXDEFINITION is exactly US for the session's plant.
	 */
	public boolean isTaxDefinitionUS(Session session) {
		if (session.isConversion())
			return false;
		if (session.getCurrentBusinessUnit() == null || session.getCurrentBusinessUnit().getPlant() == null)
			return false;
		try {
			return ("US".equals(getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "TAXDEFINITION")));
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "System setting TAXDEFINITION not found! ");
		}
		return false;
	}

	public long getDefaultForTable(String table, Locale locale) throws ServerArchipelException {
		doCheck();
		return Main.getBean(HelperMgr.class).getDefaultForTable(table, locale);
	}

	/**
	 * A missing setting leaves ssMin null; the resulting exception is reported and false is
	 * returned.
	 */
	public boolean isSettingUsedAsDefault(Plant plant, String settingName) throws ServerArchipelException {
		synchronized (flagSynchronizedSystemSettingsHT) {
			try {
				SystemSettingMin ssMin = getSystemSetting(plant, settingName);
				return ssMin.isUsedAsDefault();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e,
						res.getString("msgError_getting_system") + " " + settingName + " " + res.getString("msgfor_plant")
								+ plant.getCode());
				return false;
			}
		}
	}

	public String getServerLanguageCode() {
		return serverSession.getCurrentLanguage().getCode();
	}

	public Language getServerLanguage() {
		return serverSession.getCurrentLanguage();
	}

	/**
	 * A positive override wins, so a referenceYear of 7 is returned as is, while -1 falls back to
	 * the database value.
	 */
	public int getReferenceYear() {
		doCheck();
		if (referenceYear > 0)
			return referenceYear;
		else
			return databaseSettingsReferenceYear;
	}

	public int getReferenceWeek() {
		doCheck();
		if (referenceWeek > 0)
			return referenceWeek;
		else
			return databaseSettingsReferenceWeek;
	}

	public long getSequenceNextVal(String seqName) throws ServerArchipelException {
		doCheck();
		return (long) callInServerSession(mgr -> mgr.getSequenceNextVal(seqName));
	}

	public void storeLicenses(long stl, long ftl) throws Exception {
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try {
			startNestedSession(serverSession);
			applicationAccessMgr.storeLicenses(stl, ftl);
		} finally {
			endNestedSession();
		}
	}

	public void addPeakUsersTotalsRow() throws ServerArchipelException {
		runInServerSession((ApplicationAccessMgr mgr) -> mgr.addPeakUsersTotalsRow());
	}

	/**
	 * Writes the single and full user counts; logout and shutDown call it only under a cumulative
	 * license.
	 */
	public void storeUsers(long singleUsers, long fullUsers) throws ServerArchipelException {
		runInServerSession((ApplicationAccessMgr mgr) -> mgr.storeUsers(singleUsers, fullUsers));
	}

	public void registerApplicationServer(String hardwareKey) throws ServerArchipelException {

		// Starts from a new ApplicationServer with ID 0, carrying the upper-cased host name and
		// the port.
		ApplicationServer as = new ApplicationServer(0L);
		as.setServerName(hostName.toUpperCase());
		as.setServerPort(serverPort);

		try {
			registeredDBObject = callInServerSession(mgr -> mgr.createOrStoreApplicationServer(as, hardwareKey));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, res.getString("msgCannot_register_application_server"));
		}

	}

	/**
	 * Looks up the stored row for this host and port first and passes that object on, building a
	 * new one only when none is found.
	 */
	public void registerApplicationServerNew(String hardwareKey) throws ServerArchipelException {

		try {
			ApplicationServer as;
			// The outer binding adds one level; each callInServerSession inside pushes and pops
			// its own.
			startNestedSession(serverSession);
			as = callInServerSession(mgr -> mgr.getRegisteredServer(hostName, serverPort));

			if (as == null)
				as = new ApplicationServer();

			as.setServerName(hostName.toUpperCase());
			as.setServerPort(serverPort);

			ApplicationServer asForLambda = as;
			registeredDBObject = callInServerSession(mgr -> mgr.createOrStoreApplicationServer(asForLambda,
					hardwareKey));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, res.getString("msgCannot_register_application_server"));
		} finally {
			endNestedSession();
		}
	}

	public ApplicationServer getRegisteredApplicationServer() throws ServerArchipelException {
		try {
			startNestedSession(serverSession);
			ApplicationServer as = callInServerSession(mgr -> mgr.getRegisteredServer(hostName, serverPort));
			return as;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, res.getString("msgCannot_register_application_server"));
			return null;
		} finally {
			endNestedSession();
		}
	}

	/**
	 * Returns -1 when the server is not registered, when its row has no cluster, or when the row
	 * is not an AppServerClusterContent.
	 */
	public long getAppServerClusterID() {
		if (registeredDBObject != null) {
			if (registeredDBObject instanceof AppServerClusterContent && ((AppServerClusterContent) registeredDBObject).getAppServerCluster() != null)
				return ((AppServerClusterContent) registeredDBObject).getAppServerCluster().getID();
		}
		return -1;
	}

	public boolean isAnyProcessInProgress() throws ServerArchipelException {
		return callInServerSession(mgr -> Boolean.valueOf(mgr.isAnyProcessInProgress())).booleanValue();
	}

	public void setToFailedProcessesInProgress() throws ServerArchipelException {
		runInServerSession((ApplicationAccessMgr mgr) -> mgr.setToFailedProcessesInProgress());
	}

	public List<PlantProcess> getAllServerProcesses() throws ServerArchipelException {
		// Passes the mechanism flag, the cluster ID, the host and the port to the manager.
		return callInServerSession(mgr -> mgr.getAllServerProcesses(isNewSchedulingMechanism(), getAppServerClusterID(), hostName, serverPort));
	}

	/**
	 * op is 'I' to add, 'U' to replace and 'D' to remove one process. Under the new mechanism a
	 * slave schedules nothing and only asks the master to refresh.
	 */
	public void refreshServerProcess(PlantProcess plantprocess, char op) throws ServerArchipelException {
		if (isNewSchedulingMechanism() && loadBalancer != null && !(loadBalancer instanceof IMasterAppServer)) {
			loadBalancer.informMasterForRefresh(true, false);
			return;
		}

		synchronized (flagSynchronizedScheduledProcesses) {
			if (scheduledProcesses == null)
				scheduledProcesses = new HashMap<Long, ScheduledProcess>();

			// 'U' and 'D' first stop the old executor, waiting up to 30 seconds, and then drop its
			// entry.
			if ((op == 'U' || op == 'D') && scheduledProcesses != null && scheduledProcesses.size() > 0) {
				ScheduledProcess v = scheduledProcesses.get(Long.valueOf(plantprocess.getID()));
				ScheduledExecutorService oldExecutor = (v != null) ? v.getScheduledExecutorService() : null;
				if (oldExecutor != null) {
					ABSUtil.shutdownAndAwaitTerminationExecutorService(oldExecutor, 30000 /* 30 sec. */);
					scheduledProcesses.remove(Long.valueOf(plantprocess.getID()));
				}
			}

			// 'I' and 'U' schedule the process again only when it is active and belongs to this
			// server.
			if (op == 'I' || op == 'U') {
				if (!(isNewSchedulingMechanism())) {
					// Old mechanism: the process belongs here when its server name equals the
					// upper-cased host name and its port matches.
					if (plantprocess.isActive()
							&& plantprocess.getApplicationServer().getServerName().equals(this.getHostName())
							&& plantprocess.getApplicationServer().getServerPort() == this.getPortNumber())
						// Add only scheduled processes for current server.
						createAndScheduleProcess(plantprocess);
				} else {
					// New mechanism: the process belongs here when its cluster is this server's
					// cluster.
					if (plantprocess.isActive() && plantprocess.getAppServerCluster() != null
							&& plantprocess.getAppServerCluster().getID() == this.getAppServerClusterID()) {
						createAndScheduleProcess(plantprocess);
					}
				}
			}
		}
	}

	/**
	 * Precondition: scheduledProcesses is not null and the caller holds
	 * flagSynchronizedScheduledProcesses. Any executor already registered for the ID is shut down
	 * first, so each process ID keeps at most one executor in the map.
	 */
	private void createAndScheduleProcess(PlantProcess plantprocess) throws ServerArchipelException {

		TaskScheduledProcess process = new TaskScheduledProcess(plantprocess, this.loadBalancer, null, null);
		ScheduledExecutorService scheduledProcessExecutorService = Executors.newScheduledThreadPool(1);
		if (scheduledProcesses == null)
			throw new RuntimeException("Internal error. createTimerScheduledProcess(scheduledProcesses==null,...)."); //$NON-NLS-1$

		ScheduledProcess v = scheduledProcesses.get(Long.valueOf(plantprocess.getID()));
		ScheduledExecutorService oldExecutor = (v != null) ? v.getScheduledExecutorService() : null;
		if (oldExecutor != null) {
			ABSUtil.shutdownAndAwaitTerminationExecutorService(oldExecutor, 30000 /* 30 sec. */);
			scheduledProcesses.remove(plantprocess.getID());
		}

		Timestamp firstRun = null;
		// A scheduled time in the future becomes the first run; otherwise the manager computes and
		// stores new time information, receiving null as the current firstRun.
		if (plantprocess.getScheduledDateTime().after(new Timestamp(System.currentTimeMillis()))) {
			firstRun = plantprocess.getScheduledDateTime();
			ExceptionHandlerServer.addToLogOnly(
					new StringBuilder().append('\t').append(new Timestamp(System.currentTimeMillis())).append('\t').append(
							"Process").append(" ").append(plantprocess
									.getProcess().getDescription()).append(" ").append(plantprocess.toString()).append(" ").append((" "))
							.append("is scheduled on ").append(firstRun).append('.').toString(), 5);

		} else {
			Timestamp firstRunLambda = firstRun;
			firstRun = callInServerSession(mgr -> mgr.updatePlantProcessForTimeInfo(plantprocess, firstRunLambda));
		}

		// The initial delay is firstRun minus now; 10:30 with now at 10:00 gives 1800000 ms, and a
		// negative delay makes the executor run at once. The period is the process frequency in
		// milliseconds.
		scheduledProcessExecutorService.scheduleAtFixedRate(process, firstRun.getTime() - System.currentTimeMillis(),
				(long) (plantprocess.getMillisecondsScheduledProcessFrequency()), TimeUnit.MILLISECONDS);
		scheduledProcesses.put(plantprocess.getID(), new ScheduledProcess(process, scheduledProcessExecutorService));
	}

	public void storeAllFromLicFile(LicInfo licInfo) throws ServerArchipelException {
		runInServerSession((ApplicationAccessMgr mgr) -> mgr.storeAllFromLicFile(licInfo));
	}

	public String getDatabaseCode() {
		return ServerMgr.getInstance().getDatabaseCode();
	}

	public List<Dialogs> getDialogsPerPlant(long plantID) throws RemoteException {
		return ServerMgr.getInstance().getDialogsPerPlant(plantID);
	}

	public ArrayList<Dialogs> getDialogsForAllPlants() throws RemoteException {
		return ServerMgr.getInstance().getDialogsForAllPlants();
	}

	/**
	 * Reconciles scheduled processes with the database list; a null list stops all of them.
	 */
	public void updateServerScheduledProcessesList() {

		try {

			List<PlantProcess> dbServerProcessesList = getAllServerProcesses();

			if (dbServerProcessesList == null) {
				stopScheduledProcesses();
				return;
			}

			// Marks database entries already matched to a running process; any left unmarked are
			// added at the end.
			boolean[] dbServerProcessesListProcessed = new boolean[dbServerProcessesList.size()];
			for (int i = 0; i < dbServerProcessesList.size(); i++)
				dbServerProcessesListProcessed[i] = false;

			try {

				// The first call only records the current daylight-saving state; later calls
				// compare against it.
				if (isDaylightSavingTimePeriod == null)
					isDaylightSavingTimePeriod = TimeZone.getDefault().inDaylightTime(new Date());
				daylightSavingTimeHourOffset = 0;
				boolean currDaylightSavingTime = TimeZone.getDefault().inDaylightTime(new Date());
				// Example: last pass outside daylight saving and this pass inside gives +1, and
				// the reverse gives -1. The new state is stored, so the offset is non-zero for one
				// pass only.
				if (currDaylightSavingTime != isDaylightSavingTimePeriod) {
					if (!isDaylightSavingTimePeriod && currDaylightSavingTime)
						daylightSavingTimeHourOffset = 1;
					if (isDaylightSavingTimePeriod && !currDaylightSavingTime)
						daylightSavingTimeHourOffset = -1;
					isDaylightSavingTimePeriod = currDaylightSavingTime;
					ExceptionHandlerServer.addToLogOnly(
							new StringBuilder("\t!!!Detected DST transition to ").append(daylightSavingTimeHourOffset > 0 ? "Summer" : "Normal")
									.append(" hour.").toString(),
							5);
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex,
						"FAILED for DST transition within updateServerScheduledProcessesList().");
			}

			synchronized (flagSynchronizedScheduledProcesses) {

				if (scheduledProcesses != null && scheduledProcesses.size() > 0) {

					// 0. Reschedule existing processes.
					HashMap<Long, ScheduledProcess> copyOfScheduledProcesses = (HashMap<Long, ScheduledProcess>) scheduledProcesses.clone();

					// Iterates over a clone because refreshServerProcess removes and adds entries
					// in scheduledProcesses, which would break iteration over the live map.
					copyOfScheduledProcesses.forEach((k, v) -> {
						try {
							TaskScheduledProcess oldTimerScheduledProcess = v.getTaskScheduledProcess();
							PlantProcess oldPlantProcess = oldTimerScheduledProcess.getPlantProcess();
							final boolean inProgress = (oldPlantProcess.getStatus() == 1); // 1 - in progress.
							PlantProcess newPlantProcess1 = null;
							boolean isDeletedProcess = true;
							int j1 = 0;

							// Finds the database entry with the same ID among those not yet
							// matched; j1 is left pointing at it.
							for (j1 = 0; j1 < dbServerProcessesList.size(); j1++) {
								if (!dbServerProcessesListProcessed[j1]) {
									newPlantProcess1 = dbServerProcessesList.get(j1);
									if (oldPlantProcess.getID() == newPlantProcess1.getID()) {
										isDeletedProcess = false;
										break;
									} else {
										newPlantProcess1 = null;
									}
								}
							}

							// A running process that is still in the database is left alone in
							// this pass and only marked as matched.
							if (inProgress && newPlantProcess1 != null) {
								dbServerProcessesListProcessed[j1] = true; // Important for removal of the unprocessed processes!
								return; // Continue.
							}

							if (hasToRescheduleForDaylightSavingTime(newPlantProcess1))
								ExceptionHandlerServer.addToLogOnly(
										new StringBuilder("\tDST will try to reschedule the Process [ ").append(newPlantProcess1.getID())
												.append(" / ").append(newPlantProcess1.getProcess().getDescription()).append(" ] / [ ")
												.append(newPlantProcess1.toString()).append(" ].").toString(),
										5);

							// With no database entry left, the process is removed.
							if (isDeletedProcess) {
								refreshServerProcess(oldPlantProcess, 'D');
								return; // Continue.
							}

							// Rescheduled.
							dbServerProcessesListProcessed[j1] = true; // Important for removal of the unprocessed processes!
							// The process counts as unchanged when its frequency and scheduled
							// date and time match, and its start times are either both null or
							// both set and equal; it is then rescheduled only for a
							// daylight-saving change.
							if (oldPlantProcess.getFrequency() == newPlantProcess1.getFrequency()
									&& ((oldPlantProcess.getStartTime() == null && newPlantProcess1.getStartTime() == null
											&& ABSUtil.compareTimestamps(oldPlantProcess.getScheduledDateTime(), newPlantProcess1.getScheduledDateTime(),
													false) == 0)
											|| (oldPlantProcess.getStartTime() != null && newPlantProcess1.getStartTime() != null
													&& ABSUtil.compareTimestamps(oldPlantProcess.getScheduledDateTime(),
															newPlantProcess1.getScheduledDateTime(), false) == 0
													&& ABSUtil.compareTimes(oldPlantProcess.getStartTime(), newPlantProcess1.getStartTime()) == 0))) {
								if (hasToRescheduleForDaylightSavingTime(newPlantProcess1))
									refreshServerProcess(newPlantProcess1, 'U');
								return; // Continue.
							}

							// Any difference reschedules the process from the new database entry.
							refreshServerProcess(newPlantProcess1, 'U');
						} catch (ServerArchipelException exc1) {
							ExceptionHandlerServer.handleWithLogOnly(exc1, "Failed to updateServerScheduledProcessesList.");
						}

					});

					copyOfScheduledProcesses.clear();
					copyOfScheduledProcesses = null;
				}

				// 1. Create new scheduled processes.
				if (scheduledProcesses == null)
					scheduledProcesses = new HashMap<Long, ScheduledProcess>();

				// Database entries that matched no running process are new and get scheduled.
				for (int j = 0; j < dbServerProcessesList.size(); j++) {
					if (!dbServerProcessesListProcessed[j]) {
						PlantProcess newPlantProcess = dbServerProcessesList.get(j);
						refreshServerProcess(newPlantProcess, 'I');
					}
				}
			}
		} catch (ServerArchipelException exc) {
			ExceptionHandlerServer.handleWithLogOnly(exc, "Failed to updateServerScheduledProcessesList.");
		}
	}

	/**
	 * Rescheduling for daylight saving applies only in the pass that saw the change, and only to
	 * processes whose frequency value is 20 or more.
	 */
	private boolean hasToRescheduleForDaylightSavingTime(PlantProcess rescheduledPlantProcess) {
		// A deleted process has no counterpart to reschedule.
		return daylightSavingTimeHourOffset != 0 && rescheduledPlantProcess != null
				&& rescheduledPlantProcess.getFrequency() >= 20;
	}

	public Map<String, Map<String, String>> retrieveModuleLists() throws ServerArchipelException {
		// Delegates to the server manager's module cache.
		return serverManager.cacheModuleLists();
	}

	/**
	 * Checks the module for the plant of the session bound to the current thread; with no business
	 * unit the answer is false.
	 */
	public boolean hasModule(String moduleCode) throws ServerArchipelException {
		Session session = getCurrentSession();
		BusinessUnit businessUnit = session.getCurrentBusinessUnit();
		if (businessUnit == null) {
			return false;
		}
		Plant plant = businessUnit.getPlant();
		return hasModule(plant.getCode(), moduleCode);
	}

	/**
	 * Result of serverManager.hasModule: 0 means available, 1 is logged as expired, and any other
	 * value gives false without a log entry.
	 */
	public boolean hasModule(String plantCode, String moduleCode) {
		switch (serverManager.hasModule(plantCode, moduleCode)) {
		case 0:
			return true;
		case 1:
			ExceptionHandlerServer.addToLogOnly("Module " + moduleCode + " for plant " + plantCode + " is expired!");
			break;
		}
		return false;
	}

	public boolean hasOneOfModules(String... modules) {
		String plantCode = getCurrentSession().getCurrentBusinessUnit().getPlant().getCode();
		switch (serverManager.hasOneOfModules(plantCode, modules)) {
		case 0:
			return true;
		case 1:
			ExceptionHandlerServer.addToLogOnly("Modules " + Arrays.toString(modules) + " for plant " + plantCode + " is expired!");
			break;
		}
		return false;
	}

	/**
	 * Returns the raw result when it is 0 or more; every negative value is folded to -1, so -3
	 * becomes -1.
	 */
	public int isExpiredModule(String plantCode, String moduleCode) throws ServerArchipelException {
		int result = serverManager.hasModule(plantCode, moduleCode);
		if (result >= 0) {
			return result;
		}
		return -1;
	}


  public String getModuleValue(String moduleCode) throws ServerArchipelException
  {
    return serverManager.getModuleValue(getCurrentSession().getCurrentBusinessUnit().getPlant().getCode(),
        moduleCode);
  }

  public String getModuleValue(String plantCode, String moduleCode) throws ServerArchipelException
  {
    return serverManager.getModuleValue(plantCode, moduleCode);
  }

  public SoundConfiguration getSoundConfiguration(long id) throws ServerArchipelException
  {
    doCheck();
    return callInServerSession((ApplicationAccessMgr mgr) -> mgr.getSoundConfiguration(id));
  }

  public void storeFixedInfoPredefinedReport() throws ServerArchipelException
  {
    runInServerSession((ApplicationAccessMgr mgr) -> mgr.storeFixedInfoPredefinedReport());
  }

  public long getResultSqlCount(String sqlCountStatement) throws ServerArchipelException
  {
    doCheck();
    return callInServerSession((ApplicationAccessMgr mgr) -> mgr.getResultSqlCount(sqlCountStatement));
  }

  /**
   * Two entries, locale then time zone; either may be null before the settings are loaded.
   */
  public ArrayList<String> getDatabaseSettingsLocaleAndTimezone()
  {
    ArrayList<String> result = new ArrayList<>(2);
    result.add(databaseSettingsLocale);
    result.add(databaseSettingsTimeZone);
    return result;
  }

  public void fillTimezoneInPlantTable(String timezone) throws ServerArchipelException
  {
    runInServerSession((ApplicationAccessMgr mgr) -> mgr.fillTimezoneInPlantTable(timezone));
  }

  /**
   * Copies the whole settings row into fields; on failure the handler reports it and the earlier
   * values, or the defaults, remain.
   */
  public void loadDatabaseSettings() throws ServerArchipelException
  {
    try 
    {
     DatabaseSettings databaseSettings =
      callInServerSession((ApplicationAccessMgr mgr) -> mgr.getDatabaseSettings()); 

               databaseSettingsCode = databaseSettings.getDatabaseSettingsCode();

     databaseSettingsServerLanCode = databaseSettings.getDatabaseSettingsServerLanCode();
     databaseSettingsMenuLanCode = databaseSettings.getDatabaseSettingsMenuLanCode();
     databaseSettingsReferenceYear = databaseSettings.getDatabaseSettingsReferenceYear();
     databaseSettingsReferenceWeek = databaseSettings.getDatabaseSettingsReferenceWeek();
     databaseSettingsABSHomePage = databaseSettings.getDatabaseSettingsABSHomePage();
     databaseSettingsOverAllUniqueGarmentID = databaseSettings.isDatabaseSettingsOverAllUniqueGarmentID();

     databaseSettingsLocale = databaseSettings.getDatabaseSettingsLocale();
     databaseSettingsTimeZone = databaseSettings.getDatabaseSettingsTimeZone();
     databaseSettingsEnvironmentName = databaseSettings.getDatabaseSettingsEnvironmentName();
     databaseSettingsTablespaceName = databaseSettings.getDatabaseSettingsTablespaceName();
     databaseSettingsDataTblspaceName = databaseSettings.getDatabaseSettingsDataTblspaceName();
     
     databaseSettingsEnvironmentStage = databaseSettings.getDatabaseSettingsEnvironmentStage();
     
     scansLoggingEnabled = databaseSettings.isScansLoggingEnabled();
     // customerLocale may stay null here; getCustomerLocale then falls back to the JVM default.
     customerLocale = databaseSettings.getCustomerLocale();

    }
    catch (ServerArchipelException ex) 
    {
      ExceptionHandlerServer.handle(ex," ");
    }


    
  }

  /**
   * After a failed read, retrieveDatabaseLoggingSettings returns null, and that null is passed to
   * DatabaseLogging as is.
   */
  public void updateDBLoggingSettings()
  {
    DatabaseSettingsLoggingInfo dsli = retrieveDatabaseLoggingSettings();
    
    DatabaseLogging dli = Main.getBean(DatabaseLogging.class);
    
    dli.setDatabaseSettingsLoggingInfo(dsli);
  }

  public DatabaseSettingsLoggingInfo retrieveDatabaseLoggingSettings()
  {
    DatabaseSettingsLoggingInfo dli = null;
    
    try
    {
      dli = callInServerSession((ApplicationAccessMgr mgr) -> mgr.retrieveDatabaseLoggingSettings()); 
    }
    catch (ServerArchipelException e)
    {
      ExceptionHandlerServer.handleWithLogOnly(e, 
          "Error reading Database(Logging)Settings!");
    }
    
    return dli;
  }

  /**
   * The settings are applied in memory even when storing them failed and the failure was only
   * logged.
   */
  public void updateDatabaseLoggingSettings(DatabaseSettingsLoggingInfo dsli) 
  {
    try 
    {
      runInServerSession((ApplicationAccessMgr mgr) -> mgr.updateDatabaseLoggingSettings(dsli));
    }
    catch (ServerArchipelException ex) 
    {
      ExceptionHandlerServer.handleWithLogOnly(ex, 
          "Error updating Database(Logging)Settings!");
    }

    DatabaseLogging databaseLogging = Main.getBean(DatabaseLogging.class);
    databaseLogging.setDatabaseSettingsLoggingInfo(dsli);
  }

  public int getServerSelfTestStatus()
  {
    return ServerMgr.getInstance().getSelfTestStatus();
  }

  /**
   * Runs the connection test under the server session; failures propagate to the caller.
   */
  public void testDatabaseConnection() throws Exception
  {
    
    ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
    try
    {
      startNestedSession(serverSession); 
      applicationAccessMgr.testDatabaseConnection();
    }
    finally
    {
      endNestedSession();
    }
  }

  public String getCompanyShortName()
  {
    return databaseSettingsCode;
  }

  public String getCompanyCodeAndLanguage() 
    throws ServerArchipelException
  {
    // Plain concatenation, so code AB with language EN gives ABEN.
    return databaseSettingsCode + databaseSettingsMenuLanCode;
  }

  /**
   * Builds the Server profile with ID 0, then replaces that ID with the ID of the first system
   * user from the database.
   */
  private Session createServerSession()
    throws ServerArchipelException 
  {
    SysUserProfile serverSysUserProfile = new SysUserProfile();
    serverSysUserProfile.fillDefaultValues();
    serverSysUserProfile.setSingleTaskSysUser(false);
    serverSysUserProfile.setID(0L);
    serverSysUserProfile.setName("Server");
    serverSysUserProfile.setServerSession(true);

    // 10001 is the fixed object ID that logout and the session loops check for.
    Session session = new Session(10001L, serverSysUserProfile,
                                  false, new Workstation(), "127.0.0.1", 0);

    // Binds the server session to the constructing thread only if nothing is bound yet, and leaves
    // it bound.
    if(CURRENT_SESSION.get().size() == 0)
    {
     startSession(session); // start server session
    }

    ApplicationAccessMgr mgr = Main.getBean(ApplicationAccessMgr.class);

    serverSysUserProfile.setID(mgr.getFirstSysUserID().getID());
    // In the constructor this runs before loadDatabaseSettings, so databaseSettingsServerLanCode
    // is still null here; the constructor sets the language again once the settings are loaded.
    session.setCurrentLanguage(mgr.getLanguageFromHiddenTable(databaseSettingsServerLanCode));

    return session;
  }

  public Session createSessionForLogin(long sessionID, SysUserProfile userProfile, 
      boolean conversion, Workstation workstation, String  ipAddress, int portClient)
  {
    return new Session(sessionID, userProfile, conversion, workstation,  ipAddress, portClient);
  }

  /**
   * Throws AppServerStoppedException whenever no naming context is set: before setContext, and
   * again after shutDown.
   */
  private void doCheck()
  {
    if (context == null)
      throw new AppServerStoppedException();
  }

  public void setTransactionForDBLogging(Transaction transactionForDBLogging)
  {
    this.transactionForDBLogging = transactionForDBLogging;
  }

  public Transaction getTransactionForDBLogging()
  {
    return transactionForDBLogging;
  }

  //Callback methode voor client om ID voor concreet proces op te vragen
  @Override
  public IHeartBeat startProcess(Timestamp startedTime, IPlantProcess pp,boolean startedFromClient) throws ServerArchipelException
  {
    // Returns null under the old mechanism or when there is no balancer.
    if(!isNewSchedulingMechanism()) return null;
    return loadBalancer != null ? loadBalancer.startProcess(startedTime,pp,startedFromClient) : null;
  }

  //Callback methode om aan te geven dat het client proces afgelopen is.
  @Override
  public IHeartBeat killProcess(long plantProcessId) 
  {
    // Stops the process through the balancer, marks it killed in the database, then reschedules it
    // with 'U' from the row the manager returns.
    if(!isNewSchedulingMechanism()) return null;
    IHeartBeat hb= loadBalancer!=null ? loadBalancer.killProcess(plantProcessId) : null ;
    try
    {
      startNestedSession(serverSession);
      PlantProcess plantProcess =
        callInServerSession((ApplicationAccessMgr mgr)  -> mgr.killProcess(plantProcessId));
      refreshServerProcess(plantProcess,'U');
    }
    catch (ServerArchipelException e)
    {
      ExceptionHandlerServer.handleWithLogOnly(e,"");
    }
    finally
    {
      endNestedSession();
    }
    return hb;

  }

  //Callback methode voor client om slave heartbeat op te halen.
  @Override
  public IHeartBeat retrieveSlaveHeartBeat( IHeartBeat masterHeartBeat)
  {
    if(!isNewSchedulingMechanism()) return null;
    return loadBalancer!=null ? loadBalancer.getSlaveHeartBeat(masterHeartBeat) : null;  } 

  //Lokal methode om AppicationServer (master/slave) instanz terug te sschrijven in database nadat naar andere status vandit knoopunt wordt gegaan.
  private void refreshAppicationServerInfo()
  {   
    // Reads this server's row again, restores the name, the port and the server key held in
    // memory, and replaces registeredDBObject; errors are only logged and the old object stays.
    ApplicationServer as;
    try
    {
      as = callInServerSession((ApplicationAccessMgr mgr ) ->
        mgr.getRegisteredServer(hostName, serverPort));
      as.setServerName(hostName.toUpperCase());
      as.setServerPort(serverPort);
      as.setServerKey(registeredDBObject.getServerKey());
      registeredDBObject = as;
    }
    catch (ServerArchipelException e)
    {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
    }
  }

  //Methode om load balancer (master/slave) (her) te kunnen aanpassen als nodig
  public boolean tryToBecomeMaster(long clusterId)
  {
    // Returns false when the manager refuses or the call fails.
    boolean newMaster=false;
    try
    {
      newMaster= callInServerSession((ApplicationAccessMgr mgr) -> {
          return mgr.tryToBecomeMaster(clusterId, getAppServerClusterID(), registeredDBObject,
            previousMasterApplicationServerId, hostName, serverPort, registeredDBObject.getServerKey());
      });
    }
    catch (ServerArchipelException e)
    {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
    }
    return newMaster;
  }

  public ILoadBalancerSlave getLoadBalancer()
  {
    return loadBalancer;
  }

  //Method om de laatst ingeschrijfde shutdowntijd op te halen.
  public Timestamp getServerShutDownTime()
  {
    // Refreshes the field; on failure the previous value is kept and returned.
    try
    {serverShutDownTime= 
        callInServerSession((ApplicationAccessMgr mgr) ->
          mgr.getServerShutDownTime(registeredDBObject.getID()));
    }
    catch (ServerArchipelException e)
    {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
    }
    return serverShutDownTime;
    
  }

  // Gooit een exception als de batchjob in een andere session op een ander werkstation geopend is.
  public void checkIfBatchJobIsLockedByAnotherSession(BatchJob bj,
    Session excludeSession) throws
    ServerArchipelException
  {
    // Throws only when another session holds the same batch job on a workstation other than the
    // job's UseAtWorkstation; the same job at that workstation is allowed.
    Iterator<Session> it = allSessions.iterator();
    while (it.hasNext())
    {
      Session session = (Session) it.next();
      if (session.getObjectID() != excludeSession.getObjectID())
      {
        if (session.getCurrentBatchJob() != null)
        {
          if (session.getCurrentBatchJob().getID() == bj.getID())
          {
            if (!session.getWorkstationCode().equals(bj.getUseAtWorkstation()))
            {
              throw new ServerArchipelException(res.getString
                                                (
                  "msgBatchJobLocked")+" "
                                                + session.getObjectID() + " " +
                                                res.getString("msgErrUser")
                                                + session.
                                                getSysUserProfile().getName());
            }
          }
        }
      }
    }
  }

  public boolean isBatchJobLockedByAnotherSession(BatchJob bj, Session
      excludeSession) throws
    ServerArchipelException
  {
    // Unlike the check above, any other session holding the job counts here, whatever its
    // workstation.
    Iterator<Session> it = allSessions.iterator();
    while (it.hasNext())
    {
      Session session = (Session) it.next();
      if (session.getObjectID() != excludeSession.getObjectID())
      {
        if (session.getCurrentBatchJob() != null)
        {
          if (session.getCurrentBatchJob().getID() == bj.getID())
          {
            return true; 
          }
        }
      }
    }
    return false;
  }

  public ArrayList<BatchJob> getBatchJobLockedByAnotherSession(Session excludeSession)
  throws ServerArchipelException {
    // Collects the current batch job of every other client session.
    Iterator<Session> it = allSessions.iterator();
    ArrayList<BatchJob> batches = new ArrayList<BatchJob>();
    while (it.hasNext())
    {
      Session session = (Session) it.next();
      if (session.getObjectID() != excludeSession.getObjectID())
      {
        if (session.getCurrentBatchJob() != null)
          batches.add(session.getCurrentBatchJob());
      }
    }
    return batches;
  }

  public boolean isDatabaseSettingsOverAllUniqueGarmentID()
  {
    return databaseSettingsOverAllUniqueGarmentID;
  }

  public boolean checkForInternalProcessingBU(String currentPlant) throws ServerArchipelException
  {
    return isDatabaseSettingsOverAllUniqueGarmentID()
        && !getInstance().hasModule(currentPlant, "BATCHJOB")
        && getInstance().hasModule(currentPlant, "INTERNALCALC");
  }

  /**
   * A ServerArchipelException is only logged, so a failed write does not reach the caller.
   */
  private void logDialogUse(long currentSysUserID,
                            boolean register,
                            String formName,
                            long plantID,
                            long workstationID) {
    try {
      startNestedSession(serverSession); 
      callInServerSession((ApplicationAccessMgr mgr) -> {
        mgr.logDialogUse(currentSysUserID, register, formName, plantID, workstationID);
        return null;
      });
    }
    catch (ServerArchipelException ex) {
      ExceptionHandlerServer.addToLogOnly("An exception has occurred: " + ex);
    }
    finally
    {
      endNestedSession();
    }

  }

  public void setServerLogLevel(int serverLogLevelx) {
    serverLogLevel = serverLogLevelx;
  }

  public int getServerLogLevel() {
    return serverLogLevel;
  }

  public boolean isBatchAddLocked(Batch masterBatch, Session excludeSession) throws ServerArchipelException {
    // True when another session in the same business unit holds the add-batch lock; masterBatch is
    // not consulted.
    Iterator<Session> it = allSessions.iterator();
    while (it.hasNext())
    {
      Session session = (Session) it.next();
      if (session.getObjectID() != excludeSession.getObjectID())
        if (session.isLockedAddBatch())
          if (session.getCurrentBusinessUnit().getID() ==
              excludeSession.getCurrentBusinessUnit().getID())
            return true;
    }
    return false;
  }

  public void setBatchAddLocked(Session session, Batch masterBatch, boolean lock) throws
      ServerArchipelException {
    session.setLockedAddBatch(masterBatch, lock);
  }

  public void setAddedBatch(Session session, Batch b, Batch mb) throws ServerArchipelException
  {
    session.setAddedBatch(b,mb);
  }

  public Batch getAddedBatchByAnotherSession(Session excludeSession) throws
      ServerArchipelException
  {
    return getAddedBatchByAnotherSession(excludeSession,null);
  }

  public Batch getAddedBatchByAnotherSession(Session excludeSession, Batch forBulkMaster) throws
      ServerArchipelException
  {
    // Returns the first batch added by another session; when forBulkMaster is set, only batches
    // whose bulk master has that ID qualify.
    Iterator<Session> it = allSessions.iterator();
    while (it.hasNext())
    {
      Session session = (Session) it.next();
      if (session.getObjectID() != excludeSession.getObjectID())
        if (session.getAddedBatch() != null)
          // With a bulk master given, only batches added under that bulk master count.
          if (forBulkMaster != null && (session.getAddedBatch().getBulkMasterBatch() == null ||
              session.getAddedBatch().getBulkMasterBatch().getID() != forBulkMaster.getID()))
            continue;
          else
            return session.getAddedBatch();
    }
    return null;
  }

  public void setRptSoilLocked(Session session, boolean lockRpt) throws
      ServerArchipelException {
    session.setLockedRptSoil(lockRpt);
  }

  public boolean isRptSoilLocked(Session excludeSession) throws ServerArchipelException {
    // True when any other session holds the soil report lock.
    Iterator<Session> it = allSessions.iterator();
    while (it.hasNext())
    {
      Session session = (Session) it.next();
      if (session.getObjectID() != excludeSession.getObjectID())
        if (session.isLockedRptSoil())
            return true;
    }
    return false;
  }

  public ICallbackManager getCallbackManager()
  {
    return CallbackManager.getInstance();
  }

  public boolean hasInvoiceSubscriptions(String plantCode) throws ServerArchipelException
  {
    // True when the plant has either BDE or CORRECTIONSINVOICESINADVANCE.
    return (hasModule(plantCode,"BDE") || hasModule(plantCode,"CORRECTIONSINVOICESINADVANCE")? true : false);
  }

  public Session getSessionByWorkStation(String code)  {
    Session  result = null;
    // Returns the first session whose workstation code equals code, or null when there is none.
    for (Session session : allSessions){
      if ((session.getWorkstation() != null) &&
          (session.getWorkstation().getCode().equals(code))){
        // on a trouvé la bonne
        result = session;
        break;
      }
    }
    return  result;
  }

  public boolean isUseWebServices(){
    // True only for the database settings codes BNL and BDE.
    if ((databaseSettingsCode != null) &&
        (databaseSettingsCode.equals("BNL") || databaseSettingsCode.equals("BDE")))
      return  true;
    else
      return (false);
  }

  public void registerImportProcessForBusinessUnit(Session userSession,long businessUnitID)
      throws ServerArchipelException
  {
    // Throws ImportShuttleProcessException when any session in allSessions, the caller's own
    // included, already holds the import lock for this business unit; otherwise the caller's
    // session takes the lock.
    if (allSessions == null){
      return;
    }
    Iterator<Session> it = allSessions.iterator();
    while (it.hasNext())
    {
      Session session = (Session) it.next();
      if(session.getLockedImportBusinessUnitID() == businessUnitID) throw new ImportShuttleProcessException("");
    }
    userSession.setLockedImportBusinessUnitID(businessUnitID);
  }

  public boolean isBUCodeFromLST(String buCode)
  {
    // True only for the eleven codes listed.
    if (buCode.equals("2430") ||
        buCode.equals("2440") ||
        buCode.equals("3210") ||
        buCode.equals("3610") ||
        buCode.equals("3910") ||
        buCode.equals("8600") ||
        buCode.equals("8700") ||
        buCode.equals("8900") ||
        buCode.equals("8400") ||
        buCode.equals("8300") ||
        buCode.equals("7410"))
      return (true);
    else
      return (false);
  }

  public HashMap<Long, ReportServerCluster> buildListOfReportServers() 
      throws ServerArchipelException {
    return callInServerSession((ApplicationAccessMgr mgr) -> mgr.buildListOfReportServers());
  }

  public long testOverhead()
  {
    // Times two back-to-back clock reads, so the result is normally 0.
    long startTime = System.currentTimeMillis();
    long endTime = 0;
    endTime = System.currentTimeMillis();
    return (endTime - startTime);
  }

  public boolean isSnmpAgentEnabled()
  {
    // A failure reading the flag is logged and read as false; the next three checks work the same
    // way.
    boolean bool = false;
    try 
    {
      bool = ServerMgr.getInstance().isSnmpAgentEnabled();
    }
    catch (Exception ex) 
    {
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
      bool = false;
    }
    return bool;
  }

  public boolean isEnterpriseModeEnabled()
  {
    boolean bool = false;
    try 
    {
      bool = ServerMgr.getInstance().isEnterpriseModuleEnabled();
    }
    catch (Exception ex) 
    {
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
      bool = false;
    }
    return bool;
  }

  public boolean isLDAPModule()
  {
    boolean bool = false;
    try
    {bool = ServerMgr.getInstance().isLdapModule();
    }
    catch (Exception ex)
    {
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
      bool = false;
    }
    return bool;
  }

  public boolean isUserGroupDialogAccessModuleEnabled()
  {
    boolean bool = false;
    try 
    {
      bool = ServerMgr.getInstance().isUserGroupDialogAccessModuleEnabled();
    }
    catch (Exception ex) 
    {
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
      bool = false;
    }
    return bool;
  }

  public String getEnvironmentName() {
    return databaseSettingsEnvironmentName;
  }

  public String getEnvironmentStage() {
    return databaseSettingsEnvironmentStage;
  }

  public String getTablespaceName() {
    return databaseSettingsTablespaceName;
  }

	public void setTablespaceName(String indxTS) {
		this.databaseSettingsTablespaceName = indxTS;
	}

  public String getDataTblspaceName() {
    return databaseSettingsDataTblspaceName;
  }

	public void setDataTblspaceName(String dataTS) {
		this.databaseSettingsDataTblspaceName = dataTS;
	}

  public ArrayList<Integer> getCounterPendingContacts() throws ServerArchipelException{
    return callInServerSession((ApplicationAccessMgr mgr) -> mgr.getCounterPendingContacts());
  }

  public void updateDatabaseEnvironmentSetting(String environment)
  {
    try 
    {
      runInServerSession((ApplicationAccessMgr mgr) -> 
        { mgr.updateDatabaseEnvironmentSetting(environment); });
    } 
    catch (ServerArchipelException e) 
    {
      ExceptionHandlerServer.handleWithLogOnly(e, 
          "Error updating DatabaseSettings!");
    }
  }

  public void enableScansExtralogging(boolean enable) {
    scansLoggingEnabled = enable;
  }


	public boolean isScansExtraloggingEnabled(){
		return scansLoggingEnabled;
	}

	public void checkDatabaseSettingsNlsTerritory() throws ServerArchipelException{
		runInServerSession(mgr -> mgr.checkDatabaseSettingsNlsTerritory());
	}

	public String getMessageAtLogin() throws ServerArchipelException {
		return callInServerSession(mgr -> mgr.getMessageAtLogin());
	}

	public Workstation getExistingWorkstation(String description) throws ServerArchipelException {
		return callInServerSession(mgr -> mgr.getExistingWorkstation(description));
	}

	public ArrayList<DTOBusinessUnit> getAllBusinessUnitsForLogin() throws ServerArchipelException {
		return callInServerSession(mgr -> mgr.getAllBusinessUnitsForLogin());
	}

	public ArrayList<DTOCode> getAllWorkstationsForLogin() throws ServerArchipelException {
		return callInServerSession(mgr -> mgr.getAllWorkstationsForLogin());	 
	}

	public long verifyIfUserExists(String username,String password,boolean touchScreen,boolean weightOvveride) throws Exception{
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try{
			startNestedSession(serverSession);
			return applicationAccessMgr.verifyIfUserExists(username, password, touchScreen,weightOvveride);
		}finally {
			endNestedSession();
		}
	}

	@Override
	public Workstation getWorkstationByNumber(String stationNumber) throws ServerArchipelException {
		return callInServerSession(mgr -> mgr.getWorkstationByNumber(stationNumber));
	}

	@Override
	public boolean isNoCommitParameterSet(){
		return ServerMgr.getInstance().isNoCommitParameterSet();
	}

	@Override
	public boolean isImportedSSForDebug() {
		return ServerMgr.getInstance().isImportSystemSettingsForDebug();
	}

	public boolean isOracleVersionGreaterOrEqualWith(int major, int minor){
		// unknown when the database names no Oracle version (H2 here)
		if(oracleVersion==null || oracleVersion.getMajor()==null){
			return false;
		}

		// Compares the major number first, then the minor: for version 12.2, (12, 1) and (11, 5)
		// give true, while (12, 3) and (19, 0) give false.
		int oracleMajor = Integer.parseInt(oracleVersion.getMajor());
		int oracleMinor = Integer.parseInt(oracleVersion.getMinor());
		if(oracleMajor>major || (oracleMajor==major && oracleMinor>=minor)){
			return true;
		}
		return false;
	}

	public void startDiagnostics(String id, String user, long duration, boolean logThread, boolean lognHeap, boolean logTransaction, boolean logScans, boolean exportSystemSettings, TransactionDebugParameters tdp) {
		ServerDiagnostics.getInstance().start(id, user, duration, logThread, lognHeap, logTransaction, logScans, exportSystemSettings, tdp);
	}

	public void stopDiagnostics() {
		ServerDiagnostics.getInstance().stop();
	}

	// IRemoteBridge interface
	@Override
	public RemoteInputStream getFile(String fileName) throws Exception {
		// Wraps the file in a compressed remote stream and exports it. istream is set to null
		// after the export, so finally does not close the stream the client now reads; a failed
		// export still closes it.
		RemoteInputStreamServer istream = null;
		RemoteInputStream result	=	null;
		try	{
			istream = new GZIPRemoteInputStream(new BufferedInputStream(new FileInputStream(fileName)));
			result = (RemoteInputStream)istream.export();
			istream = null;
		}
		catch(Exception ex)
		{
			throw ex;
		}
		finally
		{
			if(istream != null)
			{
				istream.close();
			}
		}
		return result;
	}

	@Override
	public boolean removeFile(String fileName){
		// Deletes only existing files inside the log folder; any other path returns false.
		File file = new File(fileName);
		if(file.exists() && inLogFolder(fileName)){
			return file.delete();
		}
		return false;
	}

	/** The bridge removes only the files within the log folder that it names (getLogFolder). */
	private static boolean inLogFolder(String fileName){
		try{
			// Canonical paths resolve .. and symbolic links, and the trailing separator stops a
			// sibling folder such as logs2 from matching logs. For the folder /srv/logs,
			// /srv/logs/a.txt passes, while /srv/logs/../a.txt and /srv/logs2/a.txt do not.
			return new File(fileName).getCanonicalPath().startsWith(new File(ABSFolders.getInstance().getLogFolder()).getCanonicalPath() + File.separator);
		}catch(IOException e){
			return false;
		}
	}

	@Override
	public String getLogFolder() {
		
		return ABSFolders.getInstance().getLogFolder();
	}

	@Override
	public obvatia.dto.DTOCode getBatchLockedInfo(Session excludeSession) throws ServerArchipelException {
		// Reports the user name and workstation code of the first other session holding the
		// add-batch lock; an empty DTOCode means no such session.
		Iterator<Session> it = allSessions.iterator();
		while (it.hasNext()) {
			Session crtSession = it.next();
			if(crtSession.getObjectID()!=excludeSession.getObjectID()){
				if(crtSession.isLockedAddBatch()){
					return new obvatia.dto.DTOCode(-1L,crtSession.getSysUserProfile().getName(),crtSession.getWorkstationCode());
				}
			}
		}
		return new obvatia.dto.DTOCode("");
	}

	@Override
	public boolean isNewSchedulingMechanism() {
		// A global flag in ABSUtil chooses between old per-server scheduling and the cluster load
		// balancer.
		return ABSUtil.newSchedulingMechanism;
	}

	@Override
	public synchronized void registerPackingNoteLinePerSession(Session session, long packingNoteLineId) {
		// One line per session: registering again replaces that session's previous line.
		packingNoteLineProcessedBySession.put(session.getObjectID(),packingNoteLineId);
	}

	@Override
	public synchronized void unregisterPackingNoteLinePerSession(Session session) {
		try {
			packingNoteLineProcessedBySession.remove(session.getObjectID());
		}catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e,"");
		}
	}

	@Override
	public synchronized boolean isPackingNoteLineProcessedByOtherSession(Session excludedSession, long packingNoteLined){
		if(allSessions!=null) {
			Iterator<Session> it = allSessions.iterator();
			while(it.hasNext()) {
				Session s = it.next();
				if(excludedSession!=null && s.getObjectID() == excludedSession.getObjectID()){
					continue;
				}
				Long value = packingNoteLineProcessedBySession.get(s.getObjectID());
				// value is unboxed for the comparison with the primitive ID.
				if(value!=null && value==packingNoteLined){
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public UserSession getUserSession() {
		return null;
	}

	public static boolean getBooleanSettingValue(String settingName) throws ServerArchipelException {
		// The static shortcuts take the plant from the current thread's session, so they fail when
		// no session is bound.
		return getInstance().getBooleanSettingValue(getCurrentSession().getCurrentBusinessUnit().getPlant(), settingName);
	}

	public static int getIntSettingValue(String settingName) throws ServerArchipelException {
		return getInstance().getIntSettingValue(getCurrentSession().getCurrentBusinessUnit().getPlant(), settingName);
	}

	public static String getStringSettingValue(String settingName) throws ServerArchipelException{
		return getInstance().getStringSettingValue(getCurrentSession().getCurrentBusinessUnit().getPlant(), settingName);
	}

	public static Float getFloatSettingValue(String settingName) throws ServerArchipelException {
		return getInstance().getFloatSettingValue(getCurrentSession().getCurrentBusinessUnit().getPlant(), settingName);
	}

	public static char getCharSettingValue(String settingName)throws ServerArchipelException  {
		return getInstance().getCharSettingValue(getCurrentSession().getCurrentBusinessUnit().getPlant(), settingName);
	}

	public Locale getCustomerLocale() {
		doCheck();
		// Falls back to the JVM default locale and caches it.
		if(customerLocale!=null) {
			return customerLocale;
		}
		customerLocale = Locale.getDefault();
		return customerLocale;
	}

	public SysUserProfile checkUserPassCombination(String user, String pass) throws ServerArchipelException{
		return callInServerSession(mgr->mgr.checkUserPassCombination(user, pass));	
	}

	public SysUserProfile checkUserPassSecured(String user, String pass, int count, boolean solvedCaptcha) throws ServerArchipelException{
		return callInServerSession(mgr -> mgr.checkUserPassSecured(user, pass,count, solvedCaptcha));
	}

	public List<Wearer> getWebWearersByEmail(String email, long customerId) throws ServerArchipelException{
		return callInServerSession(mgr -> mgr.getWebWearersByEmail(email, customerId));
	}

	public MUAWearerProfile getMUAWearerProfile(long wearerProfileId) throws ServerArchipelException{
		return callInServerSession(mgr -> mgr.getMUAWearerProfile(wearerProfileId));
	}

	public void updateWearerProfile(MUAWearerProfile wearerProfile) throws ServerArchipelException{
		runInServerSession(mgr -> mgr.updateWearerProfile(wearerProfile));
	}

	public SysUserProfile checkSysUser(long userid) throws ServerArchipelException{
		return callInServerSession(mgr -> mgr.checkSysUser(userid));
	}

	public SysUserProfile checkSysUser(String user) throws ServerArchipelException{
		return callInServerSession(mgr -> mgr.checkSysUser(user));
	}

	public Map<String, SystemUserPreference> getSystemUserPreferences(long sysUserID) throws ServerArchipelException{
		return callInServerSession(mgr -> mgr.getSystemUserPreferences(sysUserID));
	}

	/**
	 * This verifies if system user exists, has a right password and workstation exists and return a valid value in case of a successful appserver login
	 * @param systemuser
	 * @param password
	 * @param workstation
	 * @return
	 * @throws ServerArchipelException
	 * @throws WebServicesException 
	 */
	public boolean checkIfCanLoginToAppServer(String systemuser, String password, String workstation) throws ServerArchipelException, WebServicesException{
		// valid starts as true and is cleared on each failure path, and each of those paths then
		// throws, so a normal return is always true.
		boolean valid = false;	

		String userName = systemuser;
		String passwordDecrypted = password;
		valid = true;
		doCheck();
		SysUserProfile sysUser;
		// Checks that the user exists before the password is tried.
		try {
			// validate login
			callInServerSession(mgr -> mgr.checkSysUser(userName));
			try{
				sysUser = callInServerSession(mgr -> mgr.checkUserPassCombination(userName, passwordDecrypted));
			}catch(InvalidSysUserException iue){
				// A wrong password is recorded as an invalid login for that user, without a plant,
				// and then rethrown.
				invalidLogin(null, userName);
				valid=false;
				throw iue;
			}
			// validate workstation
			Workstation ws;
			try{
				ws = callInServerSession(mgr -> mgr.getWorkstationByNumber(workstation));
			}catch(ExhaustedResultSetException ers){
				// A workstation number with no row shows up as ExhaustedResultSetException and is
				// reported as InvalidWorkstationException.
				valid = false;
				throw new InvalidWorkstationException();
			}
			runInServerSession(mgr -> mgr.checkIfWorkstationIsAssignedAtLogin(ws));
		}catch(Exception ex){
			// Every failure is reported with one generic message and rethrown.
			valid = false;
			ExceptionHandlerServer.handle(ex, "Invalid login. Please check system user, password and workstation in configuration.");
			throw ex;
		}
		// The active flag is checked last, after every lookup has passed.
		if(!sysUser.isActive()){
			throw new InactiveSysUserException();
		}

		return valid;
	}

	/**
	 * Receives a selection criteria based on which LDAP settings are loaded
	 * @param sc
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList<LDAPSettings> getLDAPSettings(SelectionCriteria sc) throws ServerArchipelException{
		return callInServerSession(mgr -> mgr.getLDAPSettings(sc));
	}

	/**
	 * Get the user credentials by which the user is able to log in via domain login or SSO
	 * @param domainUserName
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public SysUserProfile getUserCredentialsForDomainLoginOrSSO(String domainUserName) throws ServerArchipelException{
		return callInServerSession(mgr -> mgr.getUserCredentialsForDomainLoginOrSSO(domainUserName));
	}

	public synchronized boolean isLogoutWebMobileUser(UserSession userSession) throws ServerArchipelException {
		// A null session counts as logged out; otherwise the session is logged out unless its UUID
		// is still in allMobileUserSessions.
		if(userSession==null){
			return true;
		}
		Iterator<Session> it = allMobileUserSessions.iterator();
		while (it.hasNext()) {
			Session sessionNext = it.next();
			if(userSession.getSessionUUID().equals(sessionNext.getSessionUUID())){
				return false;
			}
		}		
		return true;
	}

	@Override
	public InternalImage getImage(long plantID) throws ServerArchipelException {
		return callInServerSession(mgr->mgr.getImage(plantID));
	}

	public InternalImage getMyUniformAssistantImage (long id, Class poClass) throws ServerArchipelException{
		return callInServerSession(mgr->mgr.getMyUniformAssistantImage(id, poClass));
	}

	public void buildDebugSystemSettingsList() throws ServerArchipelException{
		// Only when debug settings import is enabled: the first DebugSystemSettings*.csv file in
		// the configured folder replaces every plant's settings table.
		if(isImportedSSForDebug()) {
			try {
				File directoryForScans = new File(ServerMgr.getInstance().getPathForDebugSystemSettings());
				File files[] = directoryForScans.listFiles();
				String fileToImportFrom = "";
				// pick the first DebugSystemSettings*.csv file in the directory
				if(files != null && files.length!=0) {
					for(File file : files) {
						if(file.isFile()) {
							String scanFileName = file.getName();
							if(scanFileName.startsWith("DebugSystemSettings") && scanFileName.endsWith(".csv")){fileToImportFrom = scanFileName;break;}
						}
					}
				}
				if(!"".equals(fileToImportFrom)) {
					SystemSettingDebugProcessing systemSettingDebugProcessing = Main.getBean(SystemSettingDebugProcessing.class);
					Map<String,SystemSettingMin> debugSystemSettingHT =  systemSettingDebugProcessing.importSystemSettingsPerPlantForDebug(fileToImportFrom);

					// Each plant gets its own table holding all the debug entries and nothing from
					// the database; with plants A and B and a file holding X and Y, both end up
					// with exactly X and Y.
					if((systemSettingsHT != null))
					{
						synchronized (flagSynchronizedSystemSettingsHT){
							Hashtable<Plant, Hashtable<String, SystemSettingMin>> tempSysSettingHT = new Hashtable<Plant, Hashtable<String, SystemSettingMin>>();
							for(Map.Entry<Plant, Hashtable<String, SystemSettingMin>> entryHT : systemSettingsHT.entrySet())
							{
								Hashtable<String, SystemSettingMin> tempHT = new Hashtable<String, SystemSettingMin>();
								for(Map.Entry<String, SystemSettingMin> entry : debugSystemSettingHT.entrySet())
								{
									tempHT.put(entry.getKey(), entry.getValue());
								}
								tempSysSettingHT.put(entryHT.getKey(), tempHT);
							}
							systemSettingsHT = tempSysSettingHT;
						}
					}
				}
			} catch (IOException e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public List<String> exportSystemSettings(String fileName) throws ServerArchipelException{
		// Exports the cached table, read without taking its lock.
		return callInServerSession(mgr -> mgr.exportSystemSettings(systemSettingsHT, fileName));
	}

	/**
	 * Pushes the server session onto the calling thread's stack for the call and pops it in
	 * finally, so it works whether or not another session is already bound; exceptions pass
	 * through.
	 */
	private void runInServerSession(ArchipelConsumer<ApplicationAccessMgr> method) throws ServerArchipelException{
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try{
			startNestedSession(serverSession);
			method.accept(applicationAccessMgr);
		}finally {
			endNestedSession();
		}
	}

	/**
	 * Same as runInServerSession, but returns the manager's result.
	 */
	private <R> R callInServerSession(ArchipelFunction<ApplicationAccessMgr,R> method) throws ServerArchipelException{
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try{
			startNestedSession(serverSession);
			return method.accept(applicationAccessMgr);
		}finally {
			endNestedSession();
		}
	}

	public String getFileName(String pathOnServer){
		// With / as the separator, logs/a.txt gives a.txt; a name without any separator comes back
		// whole, because lastIndexOf returns -1.
		return pathOnServer.substring(pathOnServer.lastIndexOf(java.io.File.separator)+1);
	}

	@Override
	public List<Session> getAllMobileUserSessions() {
		// Returns the live synchronized list; code that iterates over it needs to hold the list's
		// lock.
		return allMobileUserSessions;
	}

	/**
	 * Creates a MobileUserSession with the lowest free ID, takes the business unit and workstation
	 * from ws, adds it to the mobile list and registers the user with ServerMgr.
	 */
	public Session addSessionAndUserForWebMobile(String userName,SysUserProfile sysUserProfile, Workstation ws) throws SessionLockedException {
		//need a unique session id when we login
		long sessionID = getInstance().generateSessionID();
		Session session = new MobileUserSession(sessionID, sysUserProfile);
		session.setBusinessUnit(ws.getBusinessUnit());		
		session.setWorkstation(ws);
		getInstance().getAllMobileUserSessions().add(session);		
		log.info("Session loginWebMobileUser. " + session.toString());	
		if (getInstance().getServerLogLevel() == 1) {
			ExceptionHandlerServer.displayTimeAndMemory(false,"USER LOGGED IN--> ");
		}
		ServerMgr.getInstance().addUser(userName,sessionID,session.getSessionUUID(),sysUserProfile.getSingleTaskSysUser(),ws.getDescription());
		return session;
	}

	/**
	 * REST sessions go into allTransparentSessions with the user's language and port 0, and are
	 * not registered with ServerMgr.
	 */
	public Session addSessionAndUserForRestApi(String userName, SysUserProfile sysUserProfile, Workstation workstation, BusinessUnit bu, String ipAddress) throws SessionLockedException {
		//need a unique session id when logging
		long sessionID = getInstance().generateSessionID();
		Session session = createSessionForLogin(sessionID, sysUserProfile, false, workstation, ipAddress, 0);
		session.setBusinessUnit(bu);
		session.setWorkstation(workstation);
		session.setCurrentLanguage(sysUserProfile.getLanguage());
		allTransparentSessions.add(session);
		log.info("Session loginWebMobileUser. " + session.toString());
		if (getInstance().getServerLogLevel() == 1) {
			ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED IN--> ");
		}
		return session;
	}

	public void handleExceptionForWebMobileUser(Session session) {
		if (session != null) {
			log.info("Session logoutWebMobileUser. " + session.toString());
			
			// The direct remove does nothing when logoutMobileUser has already taken the session
			// out.
			getInstance().logoutMobileUser(session.getSessionUUID());
			getInstance().getAllMobileUserSessions().remove(session);
		}
	}

	public void removeTransparentSession(Session oldSession) {
		allTransparentSessions.remove(oldSession);
	}

	/**
	 * Matches on system user ID, workstation ID and IP address, with the addresses compared by
	 * ABSUtil.compareStrings.
	 */
	public Session getExistingTransparentSession(long sysUserProfileID, long workstationID, String ipAddress) {
		Iterator<Session> it = allTransparentSessions.iterator();
		while (it.hasNext()) {
			Session session = (Session) it.next();

			if (session.getSysUserProfile() != null && session.getSysUserProfile().getID() == sysUserProfileID &&
					session.getWorkstation() != null && session.getWorkstation().getID() == workstationID &&
					ABSUtil.compareStrings(ipAddress, session.getIPAddress()) == 0) {
				return session;
			}
		}

		return null;
	}

	@Override
	public List<Session> getAllSessions(){
		return allSessions;
	}

	public IABSServer getServerManager() {
		return serverManager;
	}

	public boolean isFileLicenseMechanism() throws ServerArchipelException {
		return ServerMgr.getInstance().isFileLicenseMechanism();
	}

	@Override
	public List<Long> getAllPlantIDsInLicense() {

		List<Long> plantIDsInLicense = new ArrayList<>();
		// Plants of the license entry selected by the current session's license event.
		for (PlantInfo plantInLicense : ((LicInfo) ServerMgr.getInstance().getLicInfo().get(getCurrentSession().getDtoLicenseInfoEvent())).getPlants()) {
			plantIDsInLicense.add(plantInLicense.getID());
		}


		return plantIDsInLicense;
	}

	@Override
	public HashMap<String, String> getSettingsForCustomer(long custId) throws ServerArchipelException {
		return callInServerSession(mgr -> mgr.getSettingsForCustomer(custId));	 

	}

	@Override
	public List<DTOWearerForUI> getWearerForUniqueItem(boolean isBarcode, String itemIdentifier, long customerId) throws ServerArchipelException {
		return callInServerSession(mgr -> mgr.getWearerForUniqueItem(isBarcode, itemIdentifier, customerId));	 
	}

	@Override
	public byte[] getCustomerImage(long customerId) throws ServerArchipelException {
		return callInServerSession(mgr -> mgr.getWearerProfileImage(customerId));
	}

	@Override
	public long getCustomerPlantID(long custID) throws ServerArchipelException {
		return (long) callInServerSession(mgr -> mgr.getCustomerPlantID(custID));
	}


// #region group: AppServerCommon Methods
	public String getFirstWorkstationCode(long plantID) throws ServerArchipelException {
		return callInServerSession(mgr -> mgr.getFirstWorkstationCode(plantID));
    }

    /**
     * Returns the live map; setDialogUse replaces the reference.
     */
    public Map<obvatia.bl.applicationaccess.DialogUseLogKey, java.util.LinkedList<obvatia.bl.applicationaccess.DialogUseLogValue>> getDialogUse(){
        return dialogUse;
    }

    public void setDialogUse(Map<obvatia.bl.applicationaccess.DialogUseLogKey, java.util.LinkedList<obvatia.bl.applicationaccess.DialogUseLogValue>> dialogUse) {
        this.dialogUse = dialogUse;
    }

	/**
	 * Updates the server timestamp on every run and, once every 5 minutes, the UI, the server cache and the license check.
	 */
	private class TaskUpdateServerCache extends TimerTask {

		/**
		 * 300000 ms is 5 minutes, the same as the task's period.
		 */
		private static final long TIMEOUT = 300000L;
		/**
		 * Time of the last successful refresh; the initial 0 makes the first run refresh.
		 */
		private long lastUseTimeMillis = 0L;

		@Override
		public void run() {
			try {
				// startSession needs a Timer thread with nothing bound, and the finally unbinds it
				// so the next timer task can bind.
				AppServer.startSession(AppServer.serverSession);
				ABSUtil.tryToRunGc();
				try {
					// The timestamp is written on every run; a failure is reported and does not
					// stop the refresh below.
					updateServerTimestamp();									
				} catch(Exception ex) {
					try {
						ExceptionHandlerServer.handle(ex, "", "Exception in Server Maintenance Task That Update Server Timestamp " + ex.toString(), false, true);
					} catch (Exception e) {
					}
				}
				
				long inactiveTimeMillis = System.currentTimeMillis() - lastUseTimeMillis;
				if (inactiveTimeMillis >= TIMEOUT) {
					
					try {
						ServerMgr.getInstance().updateUI();
						updateServerCache();
						ServerMgr.getInstance().checkLicense();
						// The sum equals the time at which inactiveTimeMillis was measured, so the
						// mark advances only after a successful refresh and a failed refresh is
						// retried on the next run.
						lastUseTimeMillis = inactiveTimeMillis + lastUseTimeMillis;
					} catch(Exception ex) {
						try {
							ExceptionHandlerServer.handle(ex, "", "Exception in Server Maintenance Task That Update Cached Lists thread " + ex.toString(), false, true);
						} catch (Exception e) {
						}
					}
				}
			} finally {
				AppServer.endSession();
			}
		}
	}

}
