package obvatia.bl.session;
import obvatia.bl.IABSServer;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Flag;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionHelper;
import obvatia.exceptions.ChangePasswordException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.ILoadBalancerSlave;
import obvatia.loadbalancer.IMasterAppServer;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * The application server: it keeps the user sessions, the server session, the cached lists
 * and the timers that refresh them, and can run with a load balancer.
 */
public class AppServer extends ABSUnicastRemoteObject implements IAppServer,IAppServerCommon,IRemoteBridge,IAppServerMgr{

    private static final Logger log = Logger.getLogger(AppServer.class);

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
    //the single application server instance
    private static AppServer appServer = null;
    //all sessions logged into the application server
    private transient List<Session> allSessions = Collections.synchronizedList(new ArrayList<Session>());
    //the list of all mobile users
    private transient List<Session> allMobileUserSessions = Collections.synchronizedList(new ArrayList<Session>());
    //the list of all transparent user sessions
    private transient List<Session> allTransparentSessions = Collections.synchronizedList(new ArrayList<Session>());

    private static transient Session serverSession = null;//the server session. All application server objects must use this session to connect to the application server
    private ApplicationServer registeredDBObject;// this is the application server object which is registered on the name server
    //the timer of the application server
    private transient Timer timerServer = null;
    private transient TaskUpdateServerCache timerUpdateServerCache = null;
    private transient TaskUpdateServerShutDownTime timerUpdateServerShutDownTime = null;
    private transient TaskCleanUpReportParam timerCleanUpReportParam = null;
    private transient TaskUpdateDatabaseLoggingInfo timerUpdateDatabaseLoggingInfo = null;

    private transient HashMap<Long, ScheduledProcess> scheduledProcesses = null;

    private IABSServer serverManager;// the current admin server

    private transient Transaction transactionForDBLogging;

    // LoadBalancer
    private transient ILoadBalancerSlave loadBalancer;

    // cached application server lists
    private Hashtable<Long, String> sysUsersInfo = null;//sys users : object id, name
    private static Hashtable<Plant, Hashtable<String, SystemSettingMin>> systemSettingsHT = null;//system settings : plant,(setting name , setting)
    private Hashtable<String, Hashtable<String, Long>> statusesHT = null;//status type, (status code, status id)
    private Hashtable<Integer, Hashtable<Integer, Long>> staysHT = null;//stay type, (stay nr, stay id)
    private Flag[] automticFlags = null;// list of automatic flags

    // lock objects for the cached lists
    private final transient Object flagSynchronizedSysUsersInfo = new Object();
    private final transient Object flagSynchronizedSystemSettingsHT = new Object();
    private final transient Object flagSynchronizedAutomticFlags = new Object();
    private final transient Object flagSynchronizedScheduledProcesses = new Object();


    private class TaskUpdateDatabaseLoggingInfo extends TimerTask {

        public void run() {
            try {
                // The session is ended in finally, so a failed update does not leave the server
                // session attached to the timer thread.
                startSession(serverSession);                
                updateDBLoggingSettings();
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, null);
            } finally {
                endSession();
            }
        }
    }
    private class TaskUpdateServerShutDownTime extends TimerTask {

        public void run() {
            try {
                // Once a shutdown time is set, the load balancer is stopped and nulled. Later runs
                // skip this because of the null check.
                serverShutDownTime = (Timestamp) callInServerSession((mgr) -> mgr.getServerShutDownTime(registeredDBObject.getID()));
                if (serverShutDownTime != null && loadBalancer != null) {
                    loadBalancer.stopService();
                    loadBalancer = null;
                }
            } catch (ServerArchipelException e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }
    }

    //this timer will clear up the report parameters

    private class TaskCleanUpReportParam extends TimerTask {

        public void run() {
            try {
                runInServerSession((mgr) -> mgr.cleanUpReportParam());
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, null);
            }

        }
    }


    /**
     * This will shut down the application server: kill current sessions, stop timers and release the singleton instance.
     * The server session is not disconnected.
     */
    public synchronized void shutDown() throws NamingException, RemoteException, ServerArchipelException {
        // The context is cleared first, before any session is disconnected.
        setContext(null);

        // With a cumulative license the user counts are written before the sessions are dropped.
        if (ServerMgr.isLicenseCummulative()) { //store now the users
            storeUsers(0, 0);
        }

        // disconnect all sessions except the server session
        int shouldRemain = 0;
        int sessionNoFromList = 0;
        // The loop only moves on when disconnect removes the session from allSessions; otherwise
        // it would spin on the same entry. The server session is never disconnected, so it is the
        // one entry allowed to remain.
        while (allSessions.size() > shouldRemain) {
            // sessionNoFromList is 0 until the server session is seen, then the last index. For
            // example, with [A, S, B] and S the server session: A is disconnected, leaving [S, B];
            // index 0 is S, so shouldRemain becomes 1 and the index becomes 1; B is disconnected,
            // leaving [S]; the size is no longer above 1, so the loop stops.
            Session session = allSessions.get(sessionNoFromList);
            log.info("Server shutdown. Session disconnect. " + session.toString());

            // if the session is different from the server session,
            // disconnect it.
            // else: the current session will remain in the list, so we must get
            // the next session from the list
            if (!session.equals(serverSession)) {
                serverManager.disconnect(session.getObjectID());
                // After a removal the list has shifted, so scanning starts again from the front.
                sessionNoFromList = 0;
            } else {
                shouldRemain = 1;
                // Point past the server session so that the next pass takes the last entry instead
                // of finding the server session again.
                sessionNoFromList = allSessions.size() - 1;
            }

        }
        // Drops the remaining server session entry from the list without disconnecting it.
        allSessions.clear();

        // Like the loop above, this ends only when logoutMobileUser removes the session from
        // allMobileUserSessions.
        while (allMobileUserSessions.size() > 0) {
            Session session = allMobileUserSessions.get(0);
            log.info("Server shutdown. Mobile User Session disconnect. " + session.toString());
            logoutMobileUser(session.getSessionUUID());
        }

        allMobileUserSessions.clear();

        // This ends only when logoutTransparentUser removes the session from
        // allTransparentSessions.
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

        resetAppServerLists();

        // release the transaction for DB logging and the associated connection
        try {
            if (transactionForDBLogging != null) {
                Main.getBean(TransactionHelper.class).getTransMgrInstance().releaseTransaction(transactionForDBLogging);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        // Released last, so the instance stays reachable while the sessions, timers and load
        // balancer are being stopped.
        appServer = null;
        ABSUtil.tryToRunGc();
    }

    /**
     *
     * This method call all methods to update the cache
     */
    public void updateServerCache()
            throws ServerArchipelException {
        // Sessions are cleaned up before the caches are rebuilt. The load balancer and process
        // list are only refreshed with the new scheduling mechanism.
        cleanUpSessions();
        buildSystemSettingsList();
        buildLanguagesList();
        buildSysUsersInfoList();
        buildAutoFlagsList();
        buildDebugSystemSettingsList();

        if (isNewSchedulingMechanism()) {
            refreshAppicationServerInfo();
            refreshLoadBalancerService();
        }

        updateServerScheduledProcessesList();
    }

    /**
     * This method will update the server timestamp saved in database
     */
    public void updateServerTimestamp()
            throws ServerArchipelException {
        // A server that is not registered, or has an ID of 0 or less, has no timestamp row to
        // update.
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
            // -1 is passed through as given.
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
        // With the new scheduling mechanism only a master server runs the processes. A slave, or a
        // server with no load balancer, leaves them to the master.
        if (isNewSchedulingMechanism()) {
            // only the master app server will start the processes
            startProcesses = (loadBalancer != null && loadBalancer instanceof IMasterAppServer);
        }
        if (startProcesses) {
            startScheduledProcesses();
        }

        this.timerUpdateServerCache = new TaskUpdateServerCache();
        // The first run comes after 300,000 ms and then every 300,000 ms, which is every 5
        // minutes. The two tasks below use the same interval.
        this.timerServer.scheduleAtFixedRate(timerUpdateServerCache, 5 * 60 * 1000, 5 * 60 * 1000);

        this.timerUpdateServerShutDownTime = new TaskUpdateServerShutDownTime();
        this.timerServer.scheduleAtFixedRate(timerUpdateServerShutDownTime, 5 * 60 * 1000, 5 * 60 * 1000);

        // clean up the report parameters once a day
        this.timerCleanUpReportParam = new TaskCleanUpReportParam();
        // start at 01:00, every day
        Calendar cal = Calendar.getInstance();
        Date now = cal.getTime();
        // All time fields are cleared and the hour set to 1, giving 01:00:00.000 of the current
        // day. If that time has already passed it moves to the next day. For example, a start at
        // 14:30 gives 01:00 tomorrow, and a start at 00:30 gives 01:00 today.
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
        // The period is 86,400,000 ms, which is 24 hours.
        this.timerServer.scheduleAtFixedRate(timerCleanUpReportParam, runDate, 1000 * 60 * 60 * 24);

        // check for logging DB connection info periodically
        this.timerUpdateDatabaseLoggingInfo = new TaskUpdateDatabaseLoggingInfo();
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

    private void startScheduledProcesses() throws ServerArchipelException {
        // stop scheduled processes because new ones will be loaded
        stopScheduledProcesses();
        synchronized (flagSynchronizedScheduledProcesses) {
            try {
                List<PlantProcess> processes = getAllServerProcesses();
                if (processes != null && processes.size() > 0) {
                    // The map stays null when there are no processes, and stopScheduledProcesses
                    // relies on that null check.
                    scheduledProcesses = new HashMap<>();
                    Iterator<PlantProcess> it = processes.iterator();
                    while (it.hasNext()) {
                        PlantProcess plantprocess = it.next();
                        createAndScheduleProcess(plantprocess);
                    }
                }
            } catch (Exception ex) {
                // A failure is handled here rather than thrown, so startTimers still goes on to
                // schedule the timers.
                ExceptionHandlerServer.handle(ex, " ");
            }
        }
    }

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

    public void stopScheduledProcesses() {
        //Stop all running tasks!
        synchronized (flagSynchronizedScheduledProcesses) {
            if (scheduledProcesses != null) {
                // Running processes are killed before their executors are shut down.
                if (loadBalancer != null && loadBalancer instanceof IMasterAppServer) {
                    // the master app server kills all its running processes
                    loadBalancer.killAllRunningProcesses();
                }

                // stop the executor of each process
                scheduledProcesses.forEach((k, v) -> {
                    ScheduledExecutorService executor = v != null ? v.getScheduledExecutorService() : null;
                    if (executor != null) {
                        // Waits up to 30,000 ms (30 s) for each executor, so shutdown can take 30
                        // s times the number of processes.
                        ABSUtil.shutdownAndAwaitTerminationExecutorService(executor, 30000L);
                    }
                });

                //then clear the process list
                scheduledProcesses.clear();
                // Set to null so that a second call does nothing until processes are started
                // again.
                scheduledProcesses = null;
            }
        }
    }

    //****************************** PRIVATE METHODS ********************************************//
    private void buildAppServerLists()
            throws ServerArchipelException {
        //build lists
        buildLanguagesList();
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
            // Only the side effect of loading the languages is used here. The result is discarded.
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
        // The list is read from the database outside the lock and only the reference is swapped
        // under it, so readers are not blocked during the query.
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

        synchronized (flagSynchronizedSysUsersInfo) {
            // A null profile means the user is deleted. Otherwise any existing entry is replaced
            // with the current name.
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
        synchronized (flagSynchronizedSystemSettingsHT) {
            // The whole table is replaced. Edits made with updateSystemSettingsList since the last
            // load are overwritten by the database copy.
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
     * Callers must hold flagSynchronizedSystemSettingsHT. A missing table, plant or setting is
     * logged and gives null instead of an exception.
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
        doCheck();
        synchronized (flagSynchronizedSystemSettingsHT) {
            SystemSettingMin ssMin = getSystemSetting(plant, settingName);
            // Gives null both for a missing setting and for a setting whose value is null.
            return ssMin != null ? ssMin.getValue() : null;
        }
    }

    public Hashtable<String, SystemSettingMin> getSystemSettingsList(Plant plant) throws ServerArchipelException {
        synchronized (flagSynchronizedSystemSettingsHT) {
            // Unlike getSystemSetting, a plant that has not been loaded is an error here.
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
        doCheck();
        synchronized (flagSynchronizedSystemSettingsHT) {
            // An empty table is used when the plant has no settings yet, so an update can add the
            // first setting for a plant.
            Hashtable<String, SystemSettingMin> systemSettingsHTPerPlant = new Hashtable<>();
            if (systemSettingsHT.containsKey(ss.getPlant())) {
                systemSettingsHTPerPlant = systemSettingsHT.get(ss.getPlant());
                systemSettingsHT.remove(ss.getPlant());
            }
            if (systemSettingsHTPerPlant.containsKey(ss.getName())) {
                systemSettingsHTPerPlant.remove(ss.getName());
            }
            // Any previous entry for this name is replaced by a new minimal copy of ss.
            systemSettingsHTPerPlant.put(ss.getName(), new SystemSettingMin(ExceptionHandlerServer.getErrorLog(), ss));
            systemSettingsHT.put(ss.getPlant(), systemSettingsHTPerPlant);
        }
    }

    //build Statuses lists. There will be an Hashtable(Type Name,Hashtable(Status Code, Status ID)). All lookups will work with string
    private void buildStatusesList()
            throws ServerArchipelException {
        this.statusesHT = callInServerSession((mgr) -> mgr.buildStatusesList());
    }

    public long getStatusID(String statusType, String statusCode, Locale locale)
            throws ServerArchipelException {
        doCheck();
        try {
            // A missing type or code causes a NullPointerException here. It is caught, logged with
            // a message in the caller's locale, and -1 is returned.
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
            // On a load error an empty table is kept, so getStayID returns -1 instead of failing
            // on a null table.
            staysHT = new Hashtable<>(0);
            ExceptionHandlerServer.handle(e);
        } finally {
            endNestedSession();
        }

    }

    public long getStayID(int stayType, int stayNr, Locale locale)
            throws ServerArchipelException {
        doCheck();
        try {
            // A missing stay type or number, like a missing status, gives -1 after it is logged.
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
        ArrayList<AutomaticFlag> result = null;
        // first get the new connection to server

        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            // get the new connection to server
            startNestedSession(serverSession);
            // The database read happens before the lock, so a failure leaves the previous flag
            // table in place.
            result = applicationAccessMgr.getAutomaticFlagsList();

        } finally {
            // am terminat de lucru. inchid aceasta sesiune
            endNestedSession();
        }
        synchronized (flagSynchronizedAutomticFlags) {

            // The table is always rebuilt with 32 slots. Slots without a matching flag stay null.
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
                // Flag IDs are 1-based: ID 1 goes to slot 0 and ID 32 to slot 31. IDs of 33 and
                // above are skipped.
                if (autoFlag.getID() - 1 < 32) { //because there are 32 flags
                    automticFlags[(int) (autoFlag.getID() - 1)] = autoFlag.getFlag();
                }
            }
        }
    }

    public Plant getPlantInfoForLogin(long plantID)
            throws ServerArchipelException {
        return callInServerSession((mgr) -> mgr.genericGetById(plantID, false, Plant.class));
    }

}
