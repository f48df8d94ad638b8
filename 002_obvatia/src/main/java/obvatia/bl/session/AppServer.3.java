package obvatia.bl.session;
import obvatia.bl.IABSServer;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.Flag;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.scan.IPDAutomaticFlag;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.exceptions.ChangePasswordException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.InvalidVersionException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.ServerShutDownException;
import obvatia.exceptions.SysAdminException;
import obvatia.exceptions.SysUserAlreadyLoggedInException;
import obvatia.exceptions.SysUserLockedOutException;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSUtil;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Logger;

/* class for runnng on the server _______________________________________________________________________________________ */
public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {
    private static final Logger log = Logger.getLogger(AppServer.class);

    private int serverLogLevel;
    private transient List<Session> allSessions = Collections.synchronizedList(new ArrayList<Session>());
    private transient List<Session> allMobileUserSessions = Collections.synchronizedList(new ArrayList<Session>());
    private transient List<Session> allTransparentSessions = Collections.synchronizedList(new ArrayList<Session>());
    private static transient Session serverSession = null;
    private int appConnTimeoutMin;
    private IABSServer serverManager;
    private Hashtable<Long, String> sysUsersInfo = null;
    private static Hashtable<Plant, Hashtable<String, SystemSettingMin>> systemSettingsHT = null;
    private Hashtable<String, Hashtable<String, Long>> statusesHT = null;
    private Hashtable<Integer, Hashtable<Integer, Long>> staysHT = null;
    private Flag[] automticFlags = null;
    private transient final Object flagSynchronizedSysUsersInfo = new Object();
    private transient final Object flagSynchronizedSystemSettingsHT = new Object();
    private transient final Object flagSynchronizedAutomticFlags = new Object();
    private transient IPDAutomaticFlag pdAutomaticFlag;
    private transient IPDLanguage pdLanguage;
        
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
     * Looks up the plant-specific flag first. A plantID of -1 means no plant, and a failed lookup
     * is only logged. Either way it falls back to the cached table indexed by type.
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
            // A null cache, e.g. right after resetAppServerLists, yields null before the type
            // range is checked, so an invalid type is not reported then.
            if (automticFlags == null) {
                return null;
            }
            // Valid types are 1..32, stored at index type - 1, so type 1 maps to slot 0 and type
            // 32 to slot 31.
            if ((autoFlagType < 1) || (autoFlagType > 32)) {
                throw new IllegalArgumentException("Auto flag of type " + autoFlagType + " unknown !");
            } else
                return automticFlags[autoFlagType - 1];
        }
    }

    /**
     * Ignored while the cache is null; the flag is not kept for a later reload.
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
     * Drops the cached lookup tables so they can be rebuilt. statusesHT and staysHT are cleared
     * without a lock, unlike the other caches.
     */
    private void resetAppServerLists() {
        pdLanguage.reset();
        synchronized (flagSynchronizedSysUsersInfo) {
            sysUsersInfo = new Hashtable<Long, String>();
        }
        synchronized (flagSynchronizedSystemSettingsHT) {
            // systemSettingsHT is static, so this reset affects every AppServer instance.
            systemSettingsHT = null;
        }
        statusesHT = null;
        staysHT = null;
        synchronized (flagSynchronizedAutomticFlags) {
            automticFlags = null;
        }
    }

    /**
     * Created lazily on the first failed login; null means no failures are recorded yet.
     */
    private HashMap<Long, Integer> invalidLoginCounter;
    private final ReentrantReadWriteLock invalidLoginCounterLock = new ReentrantReadWriteLock();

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
     * All shorter login overloads end here with defaults. loginPlantId -1 means no plant is
     * selected. The login runs nested in the server session and always ends it, even when login
     * throws.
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

    public void clearInvalidLoginCounter(long sysUserID) {
        Long key = sysUserID;
        try {
            // The lock is taken inside try, so if lock() itself failed, unlock() in finally would
            // throw IllegalMonitorStateException.
            invalidLoginCounterLock.writeLock().lock();
            if (invalidLoginCounter != null) {
                invalidLoginCounter.remove(key);
            }
        } finally {
            invalidLoginCounterLock.writeLock().unlock();
        }
    }

    /**
     * Synchronized as well as write-locked; clearInvalidLoginCounter uses only the write lock, and
     * the two still exclude each other through it.
     */
    public synchronized void incrementInvalidLoginCounter(long sysUserID) {
        Long key = sysUserID;
        try {
            invalidLoginCounterLock.writeLock().lock();
            if (invalidLoginCounter == null)
                invalidLoginCounter = new HashMap<Long, Integer>();

            // First failure stores 1, each further one adds 1: three bad attempts give 3.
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
        // Users with no recorded failures, or no map at all, report 0.
        if (actualCounter == null)
            actualCounter = 0;
        return actualCounter;
    }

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

    public synchronized UserSession loginWebMobileUser(String mobileUser, String password, String stationNo)
            throws RemoteException, InvalidSysUserException, SysUserAlreadyLoggedInException, SysUserLockedOutException,
            ChangePasswordException, InvalidVersionException, ServerArchipelException, SysAdminException,
            WebServicesException, Exception {

        doCheck();
        // Unlike the other login variants, this one does not open a nested server session around
        // the manager call.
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
     * Unknown IDs are ignored without error. The loop iterates a synchronized list without holding
     * its lock; this method's own monitor guards only against other synchronized methods of this
     * class.
     */
    public synchronized void logout(long sessionID) {

        Iterator<Session> it = allSessions.iterator();
        while (it.hasNext()) {
            Session sessionNext = it.next();
            // Stops at the first match, so duplicate IDs would leave later entries in the list.
            if (sessionNext.getObjectID() == sessionID) {
                removeSessionAndLogout(sessionNext);
                return;
            }
        }
    }

    public synchronized void logout(String sessionUUID) {

        Iterator<Session> it = allSessions.iterator();
        while (it.hasNext()) {
            Session sessionNext = it.next();
            // getSessionUUID() is called on each stored session, so a session with a null UUID
            // throws here; a null argument simply never matches.
            if (sessionNext.getSessionUUID().equals(sessionUUID)) {
                removeSessionAndLogout(sessionNext);
                return;
            }
        }
    }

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
     * Releases everything a session holds. The caller removes it from allSessions first. Any
     * exception is only logged, so later steps are skipped silently while the nested session is
     * still ended in finally.
     */
    public void logout(Session session, boolean writeInLog) {

        try {
            // Runs under the session being closed, while updateSystemUserOnLogOut and
            // unblockOtherUsedObjects nest the server session inside it.
            startNestedSession(session);
            updateSystemUserOnLogOut(session.getSysUserProfile().getID());
            // Object ID 10001 is not reported to the server manager's user list; any other session
            // is removed from it.
            if (session.getObjectID() != 10001L) {
                serverManager.removeUser(session.getObjectID(), session.getSessionUUID(), writeInLog);
            }

            if (writeInLog && (serverLogLevel == 1)) {
                ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED OUT-> ");
            }
            // Marked as preparing before the license count and object release, and as logged out
            // only after the cache is emptied.
            session.setPreparingForLogout(true);
            // With cumulative licensing the stored user counts are refreshed on each logout.
            if (ServerMgr.isLicenseCummulative())
                storeUsers(getConnectionsSingleCount(), getConnectionsFullCount());
            unblockOtherUsedObjects(session);
            session.releaseUsedObjects();
            session.emptyCache();
            session.setLogout(true);
            // Clears only the local parameter; the caller's reference is unaffected.
            session = null;
            ABSUtil._runGC();
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Logout session");
        } finally {
            endNestedSession();
        }
    }

    public void logoutMobileUser(String sessionUUID) {
        try {
            Iterator<Session> it = allMobileUserSessions.iterator();
            MobileUserSession mbSession;
            while (it.hasNext()) {
                mbSession = (MobileUserSession) it.next();
                // The cast assumes every entry in allMobileUserSessions is a MobileUserSession;
                // any other type throws ClassCastException, which is only logged.
                if (mbSession.getSessionUUID().equals(sessionUUID)) {
                    // Removing through the list while iterating is fine only because the method
                    // returns right after.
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

    public void logoutTransparentUser(String sessionUUID) {
        try {
            Iterator<Session> it = allTransparentSessions.iterator();
            Session session;
            while (it.hasNext()) {
                session = it.next();
                // Transparent sessions are not reported to serverManager.removeUser, unlike
                // regular and mobile ones.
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

        // Runs even when the session has no workstation.
        unregisterPackingNoteLinePerSession(session);
    }

    public void setStationName(long sessionID, final String stationNumber) throws ServerArchipelException {
        doCheck();
        try {
            startNestedSession(serverSession);
            // Unknown station numbers are ignored silently.
            Workstation ws = callInServerSession(mgr -> mgr.getWsInfo(stationNumber, true));
            if (ws == null) {
                return;
            }

            // If no ID matches, session holds the last entry scanned, and that session's user is
            // still updated below. If the list is empty it stays null and the update is skipped.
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
                runInServerSession(mgr -> mgr.updateSuWorkstation(sessionForLambda.getSysUserProfile().getID(),
                        sessionForLambda.getWorkstation()));
            }

            // The server manager is updated with the station number even if no session matched.
            serverManager.updateUser(sessionID, stationNumber);

        } catch (Exception ex) {
            // Unlike the logout paths, errors here go to the full handler rather than only being
            // logged.
            ExceptionHandlerServer.handle(ex, " ");
        } finally {
            endNestedSession();
        }
    }

    public void showSessionsToUI() {
        Iterator<Session> it = allSessions.iterator();
        while (it.hasNext()) {
            Session session = it.next();
            // Hides the server's own session from the UI user list.
            if (session.getObjectID() != serverSession.getObjectID()) {
                SysUserProfile sup = session.getSysUserProfile();
                serverManager.addUser(sup.getName(), session.getObjectID(), session.getSessionUUID(),
                        sup.getSingleTaskSysUser(), session.getWorkstationCode());
            }
        }
    }

    /**
     * Logs out every session idle longer than appConnTimeoutMin minutes, first regular sessions,
     * then transparent ones. Each pass has its own catch, so a failure in the first still lets the
     * second run, but a failure mid-pass stops the rest of that pass.
     */
    public synchronized void cleanUpSessions() {
        // A timeout of 0 disables cleanup entirely; both the regular and the transparent sessions
        // are kept forever.
        if (appConnTimeoutMin == 0) {
            return;
        }
        try {
            Iterator<Session> it;
            {
                it = allSessions.iterator();
                while (it.hasNext()) {
                    Session session = it.next();
                    // The server's own session lives in allSessions but must never time out, so it
                    // is skipped by object ID.
                    if (session.getObjectID() == serverSession.getObjectID()) {
                        continue;
                    }
                    // This Calendar value is built but never read; the timeout test below uses the
                    // raw millisecond difference.
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(session.getLastUseTimeMillis());
                    cal.add(Calendar.MINUTE, appConnTimeoutMin);

                    long inactiveTimeMillis = System.currentTimeMillis() - session.getLastUseTimeMillis();
                    // Minutes to milliseconds in int arithmetic before widening to long, e.g. 30 *
                    // 60 * 1000 = 1,800,000. Values above about 35,791 minutes overflow int and
                    // yield a wrong (possibly negative) limit.
                    long appConnTimeoutMinMilles = appConnTimeoutMin * 60 * 1000;
                    if (inactiveTimeMillis > appConnTimeoutMinMilles) {
                        String userName = session.getSysUserProfile().getName();
                        log.info("Clean up sessions " + session.toString());
                        logout(session, true);
                        // Removal goes through the iterator; calling logout(long) or
                        // allSessions.remove here instead would make the next it.next() fail.
                        it.remove();
                        ExceptionHandlerServer.addToLog("Disconnected by server: session " + session.getObjectID()
                                + " user name " + userName);
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.addToLog("Exception in cleanup sessions: " + ex.toString());
        }

        try {
            Iterator<Session> it;
            {
                // iterate over a copy: logoutTransparentUser removes the session from the list itself
                it = new ArrayList<Session>(allTransparentSessions).iterator();
                // Iterates a snapshot, so removals made by logoutTransparentUser do not break this
                // loop. Unlike the first pass, no session is skipped here, because the server
                // session is never in the transparent list.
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
}
