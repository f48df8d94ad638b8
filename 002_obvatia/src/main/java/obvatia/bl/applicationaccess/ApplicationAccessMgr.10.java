package obvatia.bl.applicationaccess;
import obvatia.bl.GenericManager;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.webX.SystemUserWebGridSettings;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.session.UserSession;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDAppServerCluster;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDBusinessUnitPerUserGroup;
import obvatia.dal.applicationaccess.IPDLicenseInfo;
import obvatia.dal.applicationaccess.IPDPeakUsers;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.applicationaccess.IPDWorkstationPLCConfig;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.x.IPDSystemUserWebGridSettings;
import obvatia.dto.applicationaccess.webX.SystemUserSettingsDTO;
import obvatia.exceptions.ChangePasswordException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.InactiveSysUserException;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.InvalidWorkstationException;
import obvatia.exceptions.LicenseException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.ServerShutDownException;
import obvatia.exceptions.SysAdminException;
import obvatia.exceptions.SysUserAlreadyLoggedInException;
import obvatia.exceptions.SysUserLockedOutException;
import obvatia.util.ABSCripto;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Manager class for application access
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ApplicationAccessMgr extends GenericManager implements IApplicationAccessMgr {

	private transient IPDBusinessUnitPerUserGroup pdBusinessUnitPerUserGroup;
	private transient IPDApplicationServer pdApplicationServer;
	private transient IPDPlant pdPlant;
	private transient IPDBusinessUnit pdBusinessUnit;
	private transient IPDWorkstation pdWorkstation;
	private transient IPDAppServerCluster pdAppServerCluster;
	private transient IPDPeakUsers pdPeakUsers;
	private transient IPDSysUserProfile pdSYSUser;
	private transient IPDWorkstationPLCConfig pdWorkstationPLCConfig;
	private transient IPDSystemUserWebGridSettings pdSystemUserWebGridSettings;
	private transient IPDLicenseInfo pdLicenseInfo;

    /**
     * Session creation with configuration validation.
     *
     */
    @AbsTransactional(doCommit = true)
    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress, int portClient, String clientVersion, boolean isConversion, boolean searchSettingsByComputerName, boolean isAutoLogin, boolean checkChangePassword, boolean touchScreen, long loginPlantId, boolean isReconnect) throws ServerArchipelException {
        Session session = null;
        ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
        try {
            SysUserProfile sysUserProfile = pdSYSUser.findSysUser(userName);
            boolean isAbsAdmUser = sysUserProfile != null && sysUserProfile.getName().equals("ABSADM");

            //add logging when the station number is empty
            if (stationNumber == null || stationNumber.isEmpty() || "0".equals(stationNumber)) {
               Exception exc = new Exception(("Station number is empty: " + stationNumber));
                ExceptionHandlerServer.handleWithLogOnly(exc, exc.getMessage());
            }

            Workstation ws = null;
            try {
                ws = (Workstation) pdWorkstation.getWorkstation(stationNumber, searchSettingsByComputerName, true);
                pdPlant.loadInfo(ws.getBusinessUnit().getPlant());
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "Unable to retrieve workstation code: " + stationNumber);
            }

            //add logging when workstation is null
            if (ws == null) {
                Exception exc = new Exception(("Workstation is null!"));
                ExceptionHandlerServer.handleWithLogOnly(exc, exc.getMessage());
            }

            if (ws == null && checkChangePassword && loginPlantId <= 0) {
                throw new InvalidWorkstationException();
            }
            Plant firstPlant = null;
            if (loginPlantId > 0) {
                firstPlant = new Plant(loginPlantId);
                pdPlant.loadInfo(firstPlant);
            } else if (ws != null) {
                firstPlant = ws.getBusinessUnit().getPlant();
            } else {
                firstPlant = pdPlant.getFirstPlantForSystemUser(sysUserProfile.getID());
            }

            // server has been shutdown?
            if(!isReconnect) {
                long applicationServerId = AppServer.getInstance().getRegisteredDBObject().getID();
                if (pdAppServerCluster.getClusterShutDownTimeForServer(applicationServerId) != null) {
                    throw new ServerShutDownException(res.getString("msgServerShutDown"), res.getString("msgServerShutDownDetails"));
                }
            }

            // user is lockedout? // lockout doesn't apply to ABSADM user
            if (!isAbsAdmUser && sysUserProfile.isLockedOut()) {
                int maxInvalidRetries = AppServer.getInstance().getIntSettingValue(firstPlant, "MAXINVALIDPASSWRETRIES");
                String strMessage = res.getString("msgUserLockedOut") + " " + res.getString("msgContactSystemAdministrator");
                String pattern = res.getString("msgReasonUserLockedOut");
                MessageFormat messageForm = new MessageFormat("");
                messageForm.applyPattern(pattern);
                String strOriginalMessage = messageForm.format(new String[]{String.valueOf(maxInvalidRetries)}) + "\r\n" + res.getString("msgContactSystemAdministrator");
                throw new SysUserLockedOutException(strMessage, strOriginalMessage);
            } else {
                // normal login attempt

                // for automatic login, only ALLOWAUTOLOGIN and last used workstation are taken in account
                if (isAutoLogin) {
                    boolean isAutoLoginAllowed = AppServer.getInstance().getBooleanSettingValue(ws.getBusinessUnit().getPlant(), "ALLOWAUTOLOGIN");

                    if (!isAutoLoginAllowed || isAbsAdmUser) {
                        throw new InvalidSysUserException("Automatic login not allowed!");
                    }
                    if (sysUserProfile.getPassword() != null) {
                        // increment invalid password retries
                        invalidLogin(firstPlant, sysUserProfile); // USER CANNOT BE NULL HERE!

                        // throw here because autologin cannot be canceled
                        throw new InvalidSysUserException("");
                    }
                    if (sysUserProfile.isChangePasswordNexLogin()) {
                        throw new ChangePasswordException(7);
                    }
                } else {
                    try {
                        // check userName and password
                        if (!touchScreen) {
                            sysUserProfile = pdSYSUser.findSysUser(userName, ABSCripto.decryptPassword(password));
                        } else {
                            String pwInput = ABSCripto.decryptPassword(password);
                            if (pwInput != null) {
                                pwInput = pwInput.toUpperCase();
                            } else {
                                pwInput = "";
                            }
                            String pwDB = sysUserProfile.getPassword();
                            if (pwDB != null) {
                                pwDB = pwDB.toUpperCase();
                            } else {
                                pwDB = "";
                            }
                            if (!pwInput.equals(pwDB)) {
                                throw new InvalidSysUserException();
                            }
                        }
                    } catch (InvalidSysUserException iue) {
                        sysUserProfile = getSysUserProfile(userName);
                        if (sysUserProfile != null) {
                            invalidLogin(firstPlant, sysUserProfile);
                        }
                        throw iue;
                    }
                }
            }

            // further validation
            if (onlySysAdmin && !sysUserProfile.isSysadmin()) {
                throw new SysAdminException(res.getString("msgUser_is_not_system"));
            } else {
                if (!isAbsAdmUser && !sysUserProfile.isActive()) {
                    throw new InactiveSysUserException(res.getString("msgUser_is_not_active_"));
                } else {
                    if (!isAbsAdmUser) {
                        int multipleLoginSysSetting = AppServer.getInstance().getIntSettingValue(firstPlant, "MULTIPLELOGINALLOWED");
                        boolean shouldCheckMultipleLogins = multipleLoginSysSetting == 1; // 1 --> never allowed

                        if (multipleLoginSysSetting == 2) { // 2 --> conditionally allowed; seek user group condition

                            // in this case if the given user has a user group with MULTIPLE_LOGINS == false then proceed to force previous session:
                            shouldCheckMultipleLogins = !(sysUserProfile.getUserGroup().isMultipleLoginAllowed());

                            // in case isMultipleLoginAllowed == true  --> then don't check (i.e. allow multiple logins of same system user)
                        }

                        /* IMPORTANT: possible outcomes:
                         *
                         * shouldCheckMultipleLogins == false       -->     then do nothing for multiple login force
                         * shouldCheckMultipleLogins == true        -->     then proceed to force previous session
                         */

                        // shouldCheckMultipleLogins is true when at this stage multiple logins are not allowed
                        //  now if system user has a previous login in database then force it out

                        // check if previous session exists !!!
                        if (shouldCheckMultipleLogins && sysUserProfile.getLoggedIn() > 0) {
                            Workstation newWorkstation = null;
                            if (sysUserProfile.getLastLoginWorkStation() != null) {
                                newWorkstation = new Workstation(sysUserProfile.getLastLoginWorkStation().getID());
                                pdWorkstation.loadInfo(newWorkstation);
                            }
                            // if already logged in at a different workstation...
                            if (sysUserProfile.getLastLoginWorkStation() != null && (ws == null || sysUserProfile.getLastLoginWorkStation().getID() != ws.getID())) {
                                throw new SysUserAlreadyLoggedInException(newWorkstation == null ? null : newWorkstation.getCode());
                            } else {
                                // if already logged in at the same workstation and IP address and port connect that session ...
                                if (sysUserProfile.getLastLoginWorkStation() != null && ws != null && sysUserProfile.getLastLoginWorkStation().getID() == ws.getID()) {
                                    // same user, same workstation, same IP address and same port number
                                    boolean reconnect = false;
                                    Iterator<Session> it = AppServer.getInstance().getAllSessions().iterator();
                                    while (it.hasNext()) {
                                        Session session2 = it.next();
                                        if (session2.getWorkstation() != null && session2.getSysUserProfile().getID() == sysUserProfile.getID()
                                                && session2.getWorkstation().getID() == ws.getID() && session2.getIPAddress().equals(ipAddress) && session2.getPortClient() == portClient) {
                                            if (isReconnect) {

                                                Logger.getLogger(AppServer.class).info("Session reconnect. Session already exists for system user/workstation " + session2.toString());
                                                reconnect = true;
                                                break;
                                            } else {
                                                throw new SysUserAlreadyLoggedInException(newWorkstation == null ? null : newWorkstation.getCode());
                                            }
                                        }
                                    }
                                    if (!reconnect) {
                                        throw new SysUserAlreadyLoggedInException(newWorkstation == null ? null : newWorkstation.getCode());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (!isAbsAdmUser && checkChangePassword) {
                // for desktop (checkChangePassword == true)
                if (sysUserProfile.isChangePasswordNexLogin()) {
                    throw new ChangePasswordException(7);
                } else {
                    if (sysUserProfile.getPasswordExpires() > 0) {
                        java.sql.Date d1 = null;
                        if (sysUserProfile.getPasswordChangeTimeStamp() == null) {
                            d1 = ABSUtil.getABSMinDate(); // no password change timestamp yet (e.g. new user)
                        } else {
                            d1 = new java.sql.Date(sysUserProfile.getPasswordChangeTimeStamp().getTime());
                        }
                        Date expirationDate = ABSUtil.getDatePlusDays(d1, sysUserProfile.getPasswordExpires());
                        java.sql.Date currentDate = new java.sql.Date(Calendar.getInstance().getTimeInMillis());
                        if (ABSUtil.compareSQLDates(currentDate, expirationDate) >= 0) {
                            throw new ChangePasswordException(8); // password expired
                        } else {
                            int sysSettingPwdExpirDateWarning = AppServer.getInstance().getIntSettingValue(firstPlant, "WARNPERIODPASSWEXPIRATION");
                            Date warningDate = ABSUtil.getDatePlusDays(expirationDate, -1 * sysSettingPwdExpirDateWarning);
                            if (ABSUtil.compareSQLDates(currentDate, warningDate) >= 0) {
                                ChangePasswordException cpe = new ChangePasswordException(1); // password will expire in ...
                                int days = ABSUtil.getDaysBetween(currentDate, expirationDate) + 1;
                                if (days < 0) {
                                    days = -1 * days;
                                }
                                cpe.setNumberOfExpirationDays(days);
                                throw cpe;
                            } // if date is greater than warning
                        } // if date is greater than expiration date
                    } // if getPasswordExpires()
                }
            } // if checkChangePassword

            sysUserProfile.setSingleTaskSysUser(sysUserProfile.getUserGroup().isSingleTask());

            // proceed on success
            // reuse or replace an existing session of this user at the same workstation, IP address and port
            Iterator<Session> it = AppServer.getInstance().getAllSessions().iterator();
            while (it.hasNext()) {
                Session session2 = it.next();
                if (session2.getWorkstation() != null && ws != null && session2.getSysUserProfile().getID() == sysUserProfile.getID()
                        && session2.getWorkstation().getID() == ws.getID() && session2.getIPAddress().equals(ipAddress) && session2.getPortClient() == portClient) {
                    if (isReconnect) {

                        session2.setReused(true);
                        session2.setLogout(false);
                        session2.updateTimer();

                        if (AppServer.getInstance().getServerLogLevel() == 1) {
                            ExceptionHandlerServer.displayTimeAndMemory(false, "USER REUSED--> ");
                        }
                        AppServer.getInstance().getServerManager().addUserMsgReused(userName, session2.getObjectID());

                        return session2.toUserSession();
                    } else {
                        AppServer.getInstance().logout(session2, false);
                        sysUserProfile.setLoggedIn(sysUserProfile.getLoggedIn() - 1);
                        it.remove();
                    }
                }
            }

            if (!isAbsAdmUser) {
                AppServer.getInstance().cleanUpSessions();
                if (!ServerMgr.isLicenseCummulative()) {
                    long activeConnections = AppServer.getInstance().getActiveConnectionsCount();
                    long activeConnectionsFull = AppServer.getInstance().getConnectionsFullCount();
                    // check if all licenses in use
                    if (!sysUserProfile.getSingleTaskSysUser() && activeConnectionsFull == AppServer.getInstance().getServerManager().getMaxConnectionsFull()) {
                        throw new LicenseException(res.getString("msgCannot_log_on_at_this"));
                    } else {
                        if (activeConnections == AppServer.getInstance().getServerManager().getMaxActiveConnectionsCount()) {
                            throw new LicenseException(res.getString("msgCannot_log_on_at_this1"));
                        }
                    }
                    // OK FOR LOGIN

                    pdPeakUsers.updateTotalPeakUsers();
                }
            } else {
                // check if ABSADM already connected
                it = AppServer.getInstance().getAllSessions().iterator();
                while (it.hasNext()) {
                    Session session2 = it.next();
                    if (session2.getSysUserProfile().getName().equals(sysUserProfile.getName())) {
                        throw new ServerArchipelException("ABSADM user is already connected! You are not allowed to login.", "");
                    }
                }
            }
            java.sql.Timestamp lastLoginTimestamp = new java.sql.Timestamp(System.currentTimeMillis());
            sysUserProfile.setLastLoginTimeStamp(lastLoginTimestamp);
            if (ws != null) {
                sysUserProfile.setLastLoginWorkStation(new Workstation(ws.getID()));
            }
            sysUserProfile.setLastLoginAppServer(new ApplicationServer(AppServer.getInstance().getRegisteredDBObject().getID()));
            sysUserProfile.setLoggedIn((byte) (sysUserProfile.getLoggedIn() + 1));
            AppServer.getInstance().clearInvalidLoginCounter(sysUserProfile.getID());

            long updatedBySystemUserID = sysUserProfile.getUpdatedBySystemUserID();
            Timestamp previousTimestamp = sysUserProfile.getTimestamp();

            genericUpdate(sysUserProfile);

            pdSYSUser.updateSystemUserAndTimestamp(sysUserProfile.getID(), updatedBySystemUserID, previousTimestamp);

            // generate session number
            long sessionID = AppServer.getInstance().generateSessionID();

            session = AppServer.getInstance().createSessionForLogin(sessionID, sysUserProfile, isConversion, ws, ipAddress, portClient);
            session.setSingleTaskSysUser(sysUserProfile.getSingleTaskSysUser());

            Calendar expireDate = Calendar.getInstance();
            expireDate.clear();
            expireDate.setTime(ServerMgr.getInstance().getExpireDate());

            // add one day margin to expire date, before setting expired flag
            expireDate.add(Calendar.DAY_OF_YEAR, 1);

            Calendar today = Calendar.getInstance();
            session.setExpired(today.after(expireDate));

            // -------- until here no exception should occur that doesn't rollback transaction --------

            AppServer.getInstance().getAllSessions().add(session);
            Logger.getLogger(AppServer.class).info("Session LOGIN. " + session.toString());

            // add to the user count
            String stationName = "";
            if (ws != null) {
                stationName = ws.getDescription();
            }

            if (AppServer.getInstance().getServerLogLevel() == 1) {
                ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED IN--> ");
            }
            AppServer.getInstance().getServerManager().addUser(userName, sessionID, session.getSessionUUID(), sysUserProfile.getSingleTaskSysUser(), stationName);
            session.setWorkstation(ws);

            // timezone check
            if (session.getWorkstation() != null) {
                pdWorkstation.updateDateLastUsed(session.getWorkstation().getID());

                //if the workstation has no timezone set -> pull Plant timezone and set it in the workstation timezone column
                if (session.getWorkstation().getTimezone() == null) {
                    pdPlant.loadInfo(session.getWorkstation().getPlant());
                    pdWorkstation.updateColumn("WORKSTATION", "TIMEZONE", session.getWorkstation().getID(), session.getWorkstation().getPlant().getTimezone());
                }
            }

            // if license is cumulative check whether the number of users exceeds the license limit ...
            if (!isAbsAdmUser && ServerMgr.isLicenseCummulative()) {
                int res1 = 0;
                try {
                    res1 = pdPeakUsers.checkLogin(sysUserProfile.getSingleTaskSysUser());
                } catch (NoDataFoundException ex) {
                    Transaction.rollback();
                    ServerMgr.getInstance().storeLicenses();
                    res1 = pdPeakUsers.checkLogin(sysUserProfile.getSingleTaskSysUser());
                }

                switch (res1) {
                    case -3:
                        throw new LicenseException(res.getString("msgCannot_log_on_at_this2"));
                    case -2:
                        throw new LicenseException(res.getString("msgCannot_log_on_at_this1"));
                    case -1:
                        throw new LicenseException(res.getString("msgCannot_log_on_at_this"));
                }
            }

            // Unblock all work orders in process at the workstation
            if (session.getWorkstation() != null) {
                 pdWorkstation.unblockAllWOinProcessAtWorkstation(session.getWorkstation().getID());
            }
            Transaction.commit();
            return session.toUserSession();            
        } catch (Exception ex) {
            if (session != null) {
                Transaction.rollback();
                AppServer.getInstance().getAllSessions().remove(session);
                AppServer.getInstance().logout(session, true);
            }
            ExceptionHandlerServer.handle(ex, " ");
        }
        return null;
    }
    @AbsTransactional
    public Language getLanguageFromHiddenTable(String databaseSettingsServerLanCode) throws ServerArchipelException {
        return pdApplicationServer.getLanguageFromHiddenTable(databaseSettingsServerLanCode);
    }
    
    @AbsTransactional
    public SysUserProfile getFirstSysUserID() throws ServerArchipelException {
        return pdApplicationServer.getFirstSysUserID();
    }
    
    public BusinessUnit getFirstBusinessUnitOfPlant(PlantProcess plantprocess) throws ServerArchipelException {
        return pdBusinessUnit.getFirstBusinessUnitOfPlant(plantprocess.getPlant().getID());
	}
	
    public boolean existsPLCConfigForWorkstation(long workstationID) throws ServerArchipelException {
        return pdWorkstationPLCConfig.existsPLCConfigForWorkstation(workstationID);
    }
    
    public ApplicationServer getRegisteredServer(String hostName, int serverPort) throws ServerArchipelException {
        return pdApplicationServer.getRegisteredServer(hostName.toUpperCase(), serverPort);
    }

    public ArrayList<DTODBDatabaseConsistencyCheck> getDBConsistencyCheck() {
        return applicationAccessService.getDBConsistencyCheck();
    }

    public BusinessUnit getFirstBusinessUnitForSystemUser(long sysUserProfileID) throws ServerArchipelException {
        return pdBusinessUnitPerUserGroup.getFirstBusinessUnitForSystemUser(sysUserProfileID);
    }

    public String getFirstWorkstationCode(long plantID) throws ServerArchipelException {
        return pdWorkstation.getFirstWorkstationCode(plantID);        
    }

    public SystemUserSettingsDTO getSettingsPreferencesForUser() throws ServerArchipelException {
        return applicationAccessService.getSettingsPreferencesForUser();
    }
    
    @AbsTransactional(doCommit = true)
    public void saveSettingsPreferencesForUser(SystemUserSettingsDTO susDTO) throws ServerArchipelException {
        applicationAccessService.saveSettingsPreferencesForUser(susDTO);
    }

    public SystemUserWebGridSettings getSavedSystemUserGridSettings(String component) throws ServerArchipelException {
        return pdSystemUserWebGridSettings.findGridSettingsBySystemUserAndPage(getSession().getSysUserProfile().getID(), component);
    }
    
    @AbsTransactional(doCommit = true)
    public void saveSystemUserWebGridSettings(SystemUserWebGridSettings systemUserGridSettings) throws ServerArchipelException {
        applicationAccessService.saveSystemUserWebGridSettings(systemUserGridSettings);
    }

    public boolean isLicenseInfoStoredIntoDatabase() throws ServerArchipelException{
        return pdLicenseInfo.isLicenseInfoStoredIntoDatabase();
    }
    
    @AbsTransactional(doCommit = true)
    public long storeFileLicenseIntoDatabase(byte[] license, String licenseFilename, String remark) throws ServerArchipelException {
        return applicationAccessService.storeFileLicenseIntoDatabase(license, licenseFilename, remark, true);
    }
    
    public LicenseInfo getLatestLicense() throws ServerArchipelException {
        return applicationAccessService.getLatestLicense();
    }
    
    @AbsTransactional(doCommit = true)
    public long storeLicenseInfoEventIfNeeded(LicenseInfo licenseInfo) throws ServerArchipelException {
        return applicationAccessService.storeLicenseInfoEventIfNeeded(licenseInfo);
    }
}
