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

public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {
	private static final Logger log = Logger.getLogger(AppServer.class);

    private int serverLogLevel;
    private static final String SPACE = " ";
    // message resources
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
    // The singleton instance
    private static AppServer appServer = null;
    // MAX SESSION ID NUMBER
    private static final long MAX_SESSION_NUMBER = 10000;
    // naming context
    private transient Context context = null;
    // All normal sessions connected and logged in
    private transient List<Session> allSessions = Collections.synchronizedList(new ArrayList<Session>());
    // All mobile user sessions connected and logged in
    private transient List<Session> allMobileUserSessions = Collections.synchronizedList(new ArrayList<Session>());
    // All transparent sessions connected and logged in
    private transient List<Session> allTransparentSessions = Collections.synchronizedList(new ArrayList<Session>());

    private static transient Session serverSession = null;

    private String hostName;
    private int serverPort;
    private int appConnTimeoutMin;
    private ApplicationServer registeredDBObject;

    // Timers
    private transient Timer timerServer = null;
    private transient TaskUpdateServerCache timerUpdateServerCache = null;
    private transient TaskUpdateServerShutDownTime timerUpdateServerShutDownTime = null;
    private transient TaskCleanUpReportParam timerCleanUpReportParam = null;
    private transient TaskUpdateDatabaseLoggingInfo timerUpdateDatabaseLoggingInfo = null;

    private transient HashMap<Long, ScheduledProcess> scheduledProcesses = null;

    private static class ScheduledProcess {
    	private TaskScheduledProcess process;
		private ScheduledExecutorService executor;

		public ScheduledProcess(TaskScheduledProcess process, ScheduledExecutorService executor) {
			this.process = process;
			this.executor = executor;
		}

		public ScheduledExecutorService getScheduledExecutorService() {
			return executor;
		}

		public TaskScheduledProcess getTaskScheduledProcess() {
			return process;
		}
    }
    
    private IABSServer serverManager;

    private transient Transaction transactionForDBLogging;

    private transient ILoadBalancerSlave loadBalancer;

    private long previousMasterApplicationServerId;

    private transient UpdateFailoverProcesses updateFailoverProcesses;

    private transient Thread updateFailoverProcessesThread;
    

    private Timestamp serverShutDownTime = null;

    private VersionDto dbVersion = null;
    private VersionDto serverApiVersion = null;
    private VersionDto patchServerApiVersion = null;
    private VersionDto serverCommonVersion = null;
    private VersionDto patchServerCommonVersion = null;
    private VersionDto serverImplVersion = null;
    private VersionDto patchServerImplVersion = null;
    private VersionDto resourcesVersion = null;
    private ArrayList<VersionDto> snmpVersion;
    private ArrayList<VersionDto> faxApiVersion;
    private ArrayList<VersionDto> mailApiVersion;
    private ArrayList<VersionDto> toolsVersion;
    private VersionDto oracleVersion = null;

    private int referenceYear = -1;
    private int referenceWeek = -1;

    private Hashtable<Long, String> sysUsersInfo = null;

    private static Hashtable<Plant, Hashtable<String, SystemSettingMin>> systemSettingsHT = null;
    private Hashtable<String, Hashtable<String, Long>> statusesHT = null;
    private Hashtable<Integer, Hashtable<Integer, Long>> staysHT = null;

    private Flag[] automticFlags = null;

    private final transient Object flagSynchronizedSysUsersInfo = new Object();
    private final transient Object flagSynchronizedSystemSettingsHT = new Object();
    private final transient Object flagSynchronizedAutomticFlags = new Object();
    private final transient Object flagSynchronizedScheduledProcesses = new Object();

    private String databaseSettingsCode = null;
    private String databaseSettingsServerLanCode = null;
    private String databaseSettingsMenuLanCode = null;
    private int databaseSettingsReferenceYear = 0;
    private int databaseSettingsReferenceWeek = 0;
    private String databaseSettingsABSHomePage = "www.vendor.example";
    private boolean databaseSettingsOverAllUniqueGarmentID = false;
    private String databaseSettingsLocale = null;
    private String databaseSettingsTimeZone = null;
    private String databaseSettingsEnvironmentName = null;
    private String databaseSettingsTablespaceName = null;
    private String databaseSettingsDataTblspaceName = null;
    private String databaseSettingsEnvironmentStage = null;

	private boolean scansLoggingEnabled = false;

    // Saves the locale loaded from DB when the app server starts
    private Locale customerLocale = null;

    // Data Access object instances
    private transient IPDAutomaticFlag pdAutomaticFlag;
    private transient IPDLanguage pdLanguage;
    private transient IPDAbsLog pdAbsLog;
    private transient IPDSystemSetting pdSystemSetting;

    // Temp map to save the packing notes and their sessions, that are
    // being processed
    private transient HashMap<Long, Long> packingNoteLineProcessedBySession = new HashMap<Long, Long>();

    // Invalid login tries counter
    private HashMap<Long, Integer> invalidLoginCounter;
    private final ReentrantReadWriteLock invalidLoginCounterLock = new ReentrantReadWriteLock();

    // Daylight saving time hour offset adjustment
	private Boolean isDaylightSavingTimePeriod;
	private int daylightSavingTimeHourOffset;
	
	/**
	 * session for each thread
	 */
	private final static ThreadLocal<LinkedList<Holder<Session>>> CURRENT_SESSION = new ThreadLocal<LinkedList<Holder<Session>>>() {
		@Override
		protected LinkedList<Holder<Session>> initialValue() {
			return new LinkedList<>();
		}
	};
	
	public static Session getCurrentSession() {
		return CURRENT_SESSION.get().getFirst().value;
	}
	
	public static long getCurrentSysUserID() {
		return CURRENT_SESSION.get().getFirst().value.getSysUserProfile().getID();
	}
	    
	public static void startSession(Session session) {
		if (CURRENT_SESSION.get().size() > 0)
			throw new IllegalStateException("Session already bound to current thread");

		CURRENT_SESSION.get().push(new Holder<>(session));
	}
	
	public static void endSession() {
		if (CURRENT_SESSION.get().size() != 1)
			throw new IllegalStateException("No unique session bound to current thread");
		
		CURRENT_SESSION.get().pop();
	}
	
	public static void startNestedSession(Session session) {
		CURRENT_SESSION.get().push(new Holder<>(session));
	}

	public static void endNestedSession() {
		CURRENT_SESSION.get().pop();
	}
    /**
     * transaction manager for each thread
     */
	private final static ThreadLocal<LinkedList<Holder<Transaction>>> TRANS_MGR = new ThreadLocal<LinkedList<Holder<Transaction>>>(){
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
	
	public static void startNestedTransaction() {
		TRANS_MGR.get().push(new Holder<>());
	}
	
	public static void startNestedTransaction(Transaction trans) {
		TRANS_MGR.get().push(new Holder<>(trans));
	}

	public static void endNestedTransaction() {
		TRANS_MGR.get().pop();
	}

	public static Transaction getCurrentTransaction() {
		return TRANS_MGR.get().getFirst().value;
	}
	
	public static long getTransactionsNumber() {
		return TRANS_MGR.get().size();
	}

	private transient Map<DialogUseLogKey, LinkedList<DialogUseLogValue>> dialogUse = Collections
			.synchronizedMap(new HashMap<DialogUseLogKey, LinkedList<DialogUseLogValue>>());
    
    public AppServer(String hostName, int serverport, int appConnTimeoutMin, IABSServer serverManager, boolean dataSourceCreated) throws RemoteException, SingletonException, ServerArchipelException {

    	try {
    		// register the singleton instance
    		appServer = this;
    		// save host name, port number and connection timeout
    		this.hostName = hostName;
    		this.serverPort = serverport;
    		this.appConnTimeoutMin = appConnTimeoutMin;
    		this.serverManager = serverManager;

    		if(dataSourceCreated) {
    			// Dependency Injection
    			DependencyInjector.injectDependencies(this);
    			// Create server session and add it to allSessions
    			synchronized(AppServer.class) {
    				serverSession = createServerSession();
    			}
    			allSessions.add(serverSession);

    			// Load the system settings with the default values
    			try {
    				loadDatabaseSettings();
    				updateDBLoggingSettings();
    			}
    			catch(Exception ex) {
    				ExceptionHandlerServer.handleWithLogOnly(ex, "");
    			}
        		// Transaction used for database logging
    			try {
                    if(ServerMgr.databaseLogging) {
        				transactionForDBLogging = Main.getBean(TransactionHelper.class).getTransMgrInstance().getTransactionForDBLogging(serverSession.getSysUserProfile().getID(), getClass().getSimpleName(), "init");
                    }
    			}
    			catch(Exception ex) {
    				ExceptionHandlerServer.handleWithLogOnly(ex, "");
    			}
    		}
    	}
    	catch(Exception ex) {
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
        if(appServer == null) {
            throw new NullPointerException("AppServer not created");
        }
        // return the singleton instance
        return appServer;
    }

	@Override
	public RemoteInvocationResult invoke(RemoteInvocation remoteInvocation) throws Exception {
		
		// get session
		Session session;
		if(remoteInvocation.getSessionUUID()!=null)
			session = getSessionByUUID(remoteInvocation.getSessionUUID());
		else
			session = serverSession;
		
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
		if(remoteInvocation.getSessionUUID()!=null)
			target = getTarget(remoteInvocation.getTargetInterface(), session);
		else
			target = getTarget(remoteInvocation.getTargetInterface());
		
		// set new bound session
		CURRENT_SESSION.set(new LinkedList<>());
		CURRENT_SESSION.get().push(new Holder<>(session));
		try {
			
			// return result, handle exception
			return tryInvokeTargetMethod(target,remoteInvocation.getLocalMethod(), remoteInvocation.getArguments());
		}
		finally {
			CURRENT_SESSION.remove();
		}
	}

	public static String getArguementsAsString(List<Object> args) {
		if (args == null)
			return "!NULL!";

		if (args.size() == 0)
			return "!EMPTY LIST!";

		StringBuilder sb = new StringBuilder();
		sb.append(args);

		return sb.toString();
	}

	public static RemoteInvocationResult tryInvokeTargetMethod(Object beanInstance, Method localMethod,
			List<Object> arguments) throws Exception {
		try {
			Object returnValue = localMethod.invoke(beanInstance, arguments.toArray());
			return new RemoteInvocationResult(returnValue);
		}
		catch(InvocationTargetException e) {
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
	
	public <T> T getTarget(Class<T> targetClass) {

		if(IAppServerMgr.class.equals(targetClass))
			return (T) this;
		
		if(IAppServer.class.equals(targetClass))
			return (T) this;
		
		if(IServerMgr.class.equals(targetClass))
			return (T) ServerMgr.getInstance();
		
		if(IUhfMgr.class.equals(targetClass))
			return Main.getBean(targetClass);
		
		throw new UserDisconnectedException("Could not locate target instance! "+targetClass);
	}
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
	    if (context != null) {
	        this.context = context;
	        context.rebind("RemoteBridge", this);
	    }
	    else if (this.context != null) {
	        this.context.unbind("RemoteBridge");
	        this.context = null;
	    }
	}
	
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

	private void refreshLoadBalancerService() {
		if (isNewSchedulingMechanism()) {
			long clusterId = getAppServerClusterID();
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

	public void reStartLoadBalancerService(boolean asSlave) {
		if (isNewSchedulingMechanism()) {
			getServerShutDownTime();
			if (serverShutDownTime != null) {
				return;
			}
			refreshAppicationServerInfo();
			long clusterId = getAppServerClusterID();
			if (loadBalancer != null) {
				loadBalancer.stopService();
				loadBalancer = null;
			}
			else {
				if (clusterId > 0)
					startUpdateFailoverProcesses();
			}
			if (clusterId > 0) {
				if (asSlave || !tryToBecomeMaster(clusterId)) {
					loadBalancer = Main.getBean(LoadBalancerSlave.class);
					loadBalancer.initialize(clusterId);
					if (log.isDebugEnabled()) {
						log.debug(
								"\n\t Application server ID " + loadBalancer.getActualApplicationServerId() + "  restart as slave");
					}
					loadBalancer.startService();
					IApplicationServer applicationServer = loadBalancer.getMasterInMyCluster();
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
		updateFailoverProcesses.addService(pp);
	}

	public void removeProcessForUpdateFailover(IPlantProcess pp) {
		updateFailoverProcesses.removeService(pp);
	}

    /**
     * Application server startup
     */
    public synchronized void startUp() throws ServerArchipelException {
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

        public void run() {
            try {
                runInServerSession((ApplicationAccessMgr mgr) -> mgr.cleanUpReportParam());
            }
            catch(Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, null);
            }
        }

    }

    /**
     * Inner class to call a Thread to update database logging information on
     * the server
     */
    private class TaskUpdateDatabaseLoggingInfo extends TimerTask {

        public void run() {
            try {
            		startSession(serverSession);
            	
                    updateDBLoggingSettings();
            }
            catch(Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, null);
            } finally {
            	endSession();
            }
        }

    }

	
}
