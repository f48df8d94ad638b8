package obvatia.bl.applicationaccess;

import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.MobileUserSession;
import obvatia.bl.session.Session;
import obvatia.bl.session.UserSession;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDAppServerCluster;
import obvatia.dal.applicationaccess.IPDBusinessUnitPerUserGroup;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.garment.IPDMobileDevice;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.InactiveSysUserException;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.InvalidWorkstationException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSCripto;
import java.sql.Timestamp;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ApplicationAccessMgr extends GenericManager implements IApplicationAccessMgr {

	private transient IPDSysUserProfile pdSYSUser;
	private transient IPDPlant pdPlant;
	private transient IPDBusinessUnit pdBusinessUnit;
	private transient IPDLanguage pdLanguage;
	private transient IPDMobileDevice pdMobileDevice;
	private transient IPDBusinessUnitPerUserGroup pdBusinessUnitPerUserGroup;
	private transient IPDAppServerCluster pdAppServerCluster;

	@AbsTransactional(doCommit = true)
	public boolean tryToBecomeMaster(long clusterID,
			long appServerClusterID, ApplicationServer serverInfo,
			long previousMasterApplicationServerID, String serverName,
			int serverPort, String serverKey) {
		
		if (clusterID <= 0) {
			return false;
		}
		
		boolean masterOK = false;
		try {

			AppServerCluster appServerCluster = new AppServerCluster(clusterID);

			// NOWAIT makes the row lock fail at once if another server holds it; the exception is
			// caught below, the method returns false and the caller tries again later.
			pdAppServerCluster.lockAndGetUpdateInfo(appServerCluster, "NOWAIT");
			serverInfo = applicationAccessService
					.refreshAppicationServerInfo(serverName, serverPort,
							serverKey);

			long newClusterID = appServerClusterID;
			// Only the cluster this server belongs to can be claimed; a different ID means the
			// assignment changed since the caller read it.
			if (clusterID == newClusterID) {
				pdAppServerCluster.loadInfo(appServerCluster);
				// Another server's claim is kept unless that server is the previous master passed
				// in by the caller. A stale master recorded by this caller can therefore be
				// replaced.
				if (appServerCluster.getMasterApplicationServer() != null
						&& appServerCluster.getMasterApplicationServer()
								.getID() != serverInfo.getID()
						&& previousMasterApplicationServerID != appServerCluster
								.getMasterApplicationServer().getID()) {
					// Could not become Master because it was found that at the
					// moment
					// another server is master. Will try later
					masterOK = false;

				} else {
					// Reached when the cluster has no master, this server is already the master,
					// or the recorded master is the previous one.
					appServerCluster.setMasterApplicationServer(serverInfo);
					pdAppServerCluster.storeInfo(appServerCluster);
					masterOK = true;
				}

			} else {

				// Cluster was changed. Won't be able to become master.
				masterOK = false;
			}

		} catch (Exception e) {
			// Failed to become master locking db. Will try later (no big deal)
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		} 

		return masterOK;
	}


	
	/**
	 * Records a failed login. A null profile and the ABSADM user are ignored. With no plant, only
	 * the last incorrect login time is stored.
	 */
	@AbsTransactional(doCommit = true)
	public void invalidLogin(Plant plantForSystemSetting,
			SysUserProfile sysUserProfile) throws ServerArchipelException {

		boolean isAbsAdmUser = (sysUserProfile != null && sysUserProfile.getName() != null && sysUserProfile
				.getName().equals("ABSADM"));

		if (sysUserProfile != null && !isAbsAdmUser) {
			sysUserProfile.setLastIncorrectLoginTimeStamp(new Timestamp(System
					.currentTimeMillis()));
			long updatedBySystemUserID = sysUserProfile
					.getUpdatedBySystemUserID();
			// The update is made conditional on the timestamp read before genericUpdate changes
			// the entity.
			Timestamp previousTimestamp = sysUserProfile.getTimestamp();
			if (plantForSystemSetting == null) {
				genericUpdate(sysUserProfile);
				pdSYSUser.updateSystemUserAndTimestamp(sysUserProfile.getID(),
						updatedBySystemUserID, previousTimestamp);
			} else {
				int maxInvalidRetries = AppServer.getInstance()
						.getIntSettingValue(plantForSystemSetting,
								"MAXINVALIDPASSWRETRIES");
				sysUserProfile
						.setIncorrectLoginsSincePwChange((short) (sysUserProfile
								.getIncorrectLoginsSincePwChange() + 1));
				// A setting of 0 disables lockout; the count since the last password change is
				// still raised and stored.
				if (maxInvalidRetries == 0) {
					genericUpdate(sysUserProfile);
					pdSYSUser.updateSystemUserAndTimestamp(sysUserProfile
							.getID(), updatedBySystemUserID, previousTimestamp);
				} else {
					// The lockout counter is kept in memory on AppServer, per user ID, apart from
					// the stored count. It resets after a lockout and is not shared across
					// servers. Example: with a limit of 3, the third failure locks the user and
					// clears the counter.
					AppServer.getInstance().incrementInvalidLoginCounter(
							sysUserProfile.getID());
					if (AppServer.getInstance().getInvalidLoginCounter(
							sysUserProfile.getID()) >= maxInvalidRetries) {
						sysUserProfile.setLockedOut(true);
						AppServer.getInstance().clearInvalidLoginCounter(
								sysUserProfile.getID());
					}
					genericUpdate(sysUserProfile);
					pdSYSUser.updateSystemUserAndTimestamp(sysUserProfile
							.getID(), updatedBySystemUserID, previousTimestamp);
				}

			}

		}
	}

	/**
	 * Login for web mobile clients. The user and password are checked first, then the workstation.
	 * Failures are logged and rethrown.
	 */
	@AbsTransactional(doCommit = true)
	public UserSession loginWebMobileUser(String stationNo
			,  String userName, String passwordDecrypted)
			throws ServerArchipelException {
		
		Session session = null;
		try {
			SysUserProfile sysUserProfile = pdSYSUser.findSysUser(userName);
			
			try {
				sysUserProfile = pdSYSUser.findSysUser(userName,
						passwordDecrypted);
				if (!sysUserProfile.isActive()) {
					throw new InactiveSysUserException();
				}
				//end if
			}
			catch(InvalidSysUserException iue) {
				ExceptionHandlerServer.addToLog(
						"Invalid login. Please check system user, password and workstation in configuration.");
				
				// The profile is looked up again by name, because the one returned by the password
				// lookup is not available after the exception.
				invalidLogin(null, getSysUserProfile(userName));
				throw iue;
			}
			catch(InactiveSysUserException isue) {
				ExceptionHandlerServer.addToLog(
						isue.getMessage());
				
				invalidLogin(null, getSysUserProfile(userName));
				throw isue;
			}
			//end try

			Workstation ws = applicationAccessService
					.getWorkstationForLoginWebMobileUser(stationNo);

			if (ws == null) {
				throw new InvalidWorkstationException();
			}

			session = AppServer.getInstance().addSessionAndUserForWebMobile(
					userName, sysUserProfile, ws);

			return session.toUserSession();

		} catch (Exception ex) {
			// Runs even when session is null, that is, when the failure came before the session
			// was created.
			AppServer.getInstance().handleExceptionForWebMobileUser(session);
			ExceptionHandlerServer
					.addToLog("Invalid login. Please check system user, password and workstation in configuration.");
			throw ex;
		}

	}

	/**
	 * Without a business unit reachable through the user's groups, login is refused before the
	 * password is checked. The plant of that unit supplies the lockout settings.
	 */
	public UserSession loginTransparentUser(String userName,
			String passwordDecrypted, String stationNo, String ipAddress,
			boolean reconnect) throws ServerArchipelException {

		Session session = null;
		try {
			SysUserProfile sysUserProfile = pdSYSUser.findSysUser(userName);
			Workstation ws = applicationAccessService
					.getWorkstationForLoginWebMobileUser(stationNo);

			BusinessUnit bu = pdBusinessUnitPerUserGroup
					.getFirstBusinessUnitForSystemUser(sysUserProfile.getID());
			if (bu == null) {
				throw new InvalidSysUserException(
						"User don't have access to a business unit!");
			}
			pdBusinessUnit.loadInfo(bu);
			pdPlant.loadInfo(bu.getPlant());

			try {
				sysUserProfile = pdSYSUser.findSysUser(userName,
						passwordDecrypted);
			} catch (InvalidSysUserException iue) {
				// The profile comes from the lookup by name alone, so an unknown user name records
				// nothing.
				if (sysUserProfile != null) {
					invalidLogin(bu.getPlant(), sysUserProfile);
				}
				
				// end if

				ExceptionHandlerServer
						.addToLog("Invalid login. Please check system user, password and workstation in configuration.");
				throw iue;
			}
			//end try
			

			Session existingSession = AppServer.getInstance()
					.getExistingTransparentSession(sysUserProfile.getID(),
							ws.getID(), ipAddress);
			// A session for the same user, workstation and IP address is returned as is, so
			// repeated calls do not create new sessions.
			if (existingSession != null) {
				return existingSession.toUserSession();
			}

			pdLanguage.loadInfo(sysUserProfile.getLanguage());

			session = AppServer.getInstance().addSessionAndUserForRestApi(
					userName, sysUserProfile, ws, bu, ipAddress);

			return session.toUserSession();

		} catch (Exception ex) {
			// Cleanup only runs when the failure came after the session was created.
			if (session != null) {
				AppServer.getInstance().removeTransparentSession(session);
				AppServer.getInstance().logoutTransparentUser(
						session.getSessionUUID());
			}
			ExceptionHandlerServer
					.addToLog("Invalid login. Please check system user, password and workstation in configuration.");
			throw ex;
		}

	}

	/**
	 * Synchronized so that two logins do not both miss the reuse check below and each add a
	 * session for the same user and device.
	 */
	@AbsTransactional(doCommit = true, throwToCaller = Exception.class)
	public synchronized UserSession loginMobileUser(
			DTOMobileDeviceInfo mobileDeviceInfo) throws Exception {

		String userName = mobileDeviceInfo.getMobileUser();
		// The password is decrypted before the empty check, so a null or empty password reaches
		// decryptPassword before ERR_LOGIN_001 is thrown.
		String passwordDecrypted = ABSCripto.decryptPassword(mobileDeviceInfo
				.getPassword());
		Session session = null;
		long plantID = -1;
		long mobileDeviceID = -1;
		try {
			if (mobileDeviceInfo.getMobileUser() == null
					|| mobileDeviceInfo.getMobileUser().equals("")
					|| mobileDeviceInfo.getPassword() == null
					|| mobileDeviceInfo.getPassword().equals(""))
				throw new WebServicesException("ERR_LOGIN_001");
			SysUserProfile sysUserProfile = getSysUserProfile(userName);
			try {
				plantID = HelperService.getIDByCode("PLANT", "CODE",
						"PLANT_ID", mobileDeviceInfo.getPlantCode());
			} catch (ExhaustedResultSetException exh) {
				throw new WebServicesException("ERR_LOGIN_002");
			}
			MobileDevice mobileDevice = null;

			// RA logins need a device registered under the plant and an employee linked to that
			// device. PA logins skip both checks and have no device.
			if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.RA.getCode())) {
				try {
					mobileDeviceID = HelperService.getIDByCode(
							"MOBILEDEVICE", "MOBILEDEVICE_ID", "PLANT_ID",
							plantID, "CODE",
							mobileDeviceInfo.getMobileDeviceCode());
				} catch (ExhaustedResultSetException exh) {
					throw new WebServicesException("ERR_LOGIN_003");
				}
				mobileDevice = new MobileDevice(mobileDeviceID);
				pdMobileDevice.loadInfo(mobileDevice);
				try {
					HelperService.getIDByCode("EMPLOYEE", "EMPLOYEE_ID",
							"PLANT_ID", plantID, "MOBILEDEVICE_ID",
							mobileDeviceID);
				} catch (ExhaustedResultSetException exh) {
					throw new WebServicesException("ERR_LOGIN_004");
				}
			}

			

			try {
				sysUserProfile = pdSYSUser.findSysUser(userName,
						passwordDecrypted);
				if (!sysUserProfile.isActive()) {
					throw new WebServicesException("ERR_LOGIN_012");
				}
			} catch (InvalidSysUserException iue) {

				// For PA, an existing user with a wrong password gets ERR_LOGIN_006 in place of
				// the original exception, and no invalid login is recorded.
				sysUserProfile = getSysUserProfile(userName);
				if (sysUserProfile != null) {
					
					if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.RA.getCode())) {
					
						invalidLogin(mobileDevice.getPlant(), sysUserProfile);
					
					} else if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.PA.getCode())) {
						
						throw new WebServicesException("ERR_LOGIN_006");
						
					}//end if
					
				}//end if
				throw iue;
			}
			//end try

			// Reuse an existing session of the same user on the same device
			if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.RA.getCode())) {
				// Every entry in this list is cast to MobileUserSession, so only sessions of that
				// type may be added to it.
				for (Session s : AppServer.getInstance().getAllMobileUserSessions()) {
					MobileUserSession mbSession = (MobileUserSession) s;
					if (mbSession.getMobileDevice()!= null && mobileDevice != null &&  mbSession.getSysUserProfile().getID() == sysUserProfile.getID() 
							&& mbSession.getMobileDevice().getID() == mobileDevice.getID() && mbSession.getMobileDevice() != null) {
						return mbSession.toUserSession();
					}
				}
			}
			long sessionID = AppServer.getInstance().generateSessionID();

			if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.RA.getCode())) {
				session = new MobileUserSession(sessionID, sysUserProfile, mobileDevice);
			} else if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.PA.getCode())) {
				session = new MobileUserSession(sessionID, sysUserProfile, mobileDeviceInfo.getUuid());
				Workstation dummyWorkstation = new Workstation();
				dummyWorkstation.setCode(MobileAppCode.PA.getCode());
				session.setWorkstation(dummyWorkstation);
			}
			

			// Reached when the app code is neither RA nor PA; the caller receives null and no
			// session is registered.
			if (session == null) {
				return null;
			}

			if (session.toUserSession().getBusinessUnit() == null) {
				if (mobileDevice!= null &&  mobileDevice.getBusinessUnit() != null) {
					pdBusinessUnit.loadInfo(mobileDevice.getBusinessUnit());
				}
				// When no device unit is known, the first business unit of the plant is used. The
				// plant code is then taken from the request.
				session.setBusinessUnit( (mobileDevice!= null &&  mobileDevice.getBusinessUnit() != null) ? mobileDevice.getBusinessUnit() :  pdBusinessUnit.getFirstBusinessUnitOfPlant(plantID));
				session.getCurrentBusinessUnit().getPlant().setCode(mobileDeviceInfo.getPlantCode()); 
			}
			// The session is added before the server manager is told about the user. If that step
			// throws, the catch below removes the session again.
			AppServer.getInstance().getAllMobileUserSessions().add(
					session);


			String stationName = "";
			if ((mobileDevice != null) && (mobileDeviceInfo.getAppCode().equals(MobileAppCode.RA.getCode()))) {
				stationName = mobileDevice.getDescription();
			} else if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.PA.getCode())) {
				stationName = mobileDeviceInfo.getUuid();
			}

			if (AppServer.getInstance().getServerLogLevel() == 1) {
				ExceptionHandlerServer.displayTimeAndMemory(false,
						"MOBILE USER LOGGED IN--> ");
			}
			AppServer.getInstance().getServerManager().addUser(
					userName, sessionID, session.getSessionUUID(),
					sysUserProfile.getSingleTaskSysUser(),
					stationName);
			return session.toUserSession();

		} catch (Exception ex) {
			if (session != null) {
				AppServer.getInstance().getAllMobileUserSessions().remove(
						session);
				AppServer.getInstance().logoutMobileUser(
						session.getSessionUUID());
			}
			throw ex;
		}

	}

}
