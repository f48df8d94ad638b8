/*
 * Services the client reaches through ProxyAppServer.getAppServerMgr, which inside the server
 * returns AppServer.getInstance() and on the client a cached proxy created without a session UUID.
 * The client first calls login and keeps the returned UserSession with setUserSession. Later calls
 * about that session pass its UUID, and the settings lists feed the client's per-plant settings
 * cache.
 */
package obvatia.proxy;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Flag;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.IAppServerCommon;
import obvatia.bl.session.SessionLockedException;
import obvatia.bl.session.UserSession;
import obvatia.exceptions.ChangePasswordException;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.InvalidVersionException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.SysAdminException;
import obvatia.exceptions.SysUserAlreadyLoggedInException;
import obvatia.exceptions.SysUserLockedOutException;
import obvatia.util.InternalImage;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

/**
 * The application server's own services as a client calls them through the remote bridge
 * (ProxyAppServer.getInstance().getAppServerMgr()). The calls run in the server session; those
 * about the client's own session name it by its UUID.
 */
public interface IAppServerMgr extends IAppServerCommon {

	/**
	 * The returned session's UUID is what setCurrentBusinessUnit, setCurrentLanguage and logout
	 * later take; failures come back as the declared exceptions.
	 */
	UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress,
			int portClient, String clientVersion, boolean isConversion, boolean searchSettingsByComputerName)
			throws RemoteException, InvalidSysUserException, SysUserAlreadyLoggedInException, SysUserLockedOutException,
			ChangePasswordException, InvalidVersionException, ServerArchipelException, SysAdminException;

	long getStatusID(String statusType, String statusCode, Locale locale) throws ServerArchipelException;

	long getStayID(int stayType, int stayNr, Locale locale) throws ServerArchipelException;

	long getDefaultForTable(String table, Locale locale) throws ServerArchipelException;

	long getSequenceNextVal(String seqName) throws ServerArchipelException;

	/**
	 * ProxyAppServer.getSettingValue(Plant, …) shows the user a failure here and returns null; the
	 * NoMsg variant returns null silently.
	 */
	Object getSettingValue(Plant plant, String settingName) throws ServerArchipelException;

	/**
	 * ProxyAppServer copies this table into its cache and treats a null answer as empty, so an
	 * unknown name then yields null from its getSettingValue instead of an error.
	 */
	Hashtable<String, SystemSettingMin> getSystemSettingsList(Plant plant) throws ServerArchipelException;

	/**
	 * isSettingUsedAsDefaultNoMsg(Plant, …) turns a failure of this call into false.
	 */
	boolean isSettingUsedAsDefault(Plant plant, String settingName) throws ServerArchipelException;

	HashMap<String, String> getSettingsForCustomer(long custId) throws ServerArchipelException;

	ArrayList<String> getDatabaseSettingsLocaleAndTimezone();

	boolean isDatabaseSettingsOverAllUniqueGarmentID();

	boolean isEnterpriseModeEnabled();

	/**
	 * ProxyAppServer.getAutoFlag asks IApplicationAccessMgr rather than this method.
	 */
	Flag getAutoFlag(int autoFlagType, long plantID) throws ServerArchipelException;

	Hashtable<Long, String> getAllSysUsersInfo() throws ServerArchipelException;

	/**
	 * refreshCachedSysUserProfile passes the current user's ID (-1 when no profile is set) and
	 * stores the answer in the client's session.
	 */
	SysUserProfile checkSysUser(long userid) throws ServerArchipelException;

	Plant getPlantInfoForLogin(long plantID) throws ServerArchipelException;

	Workstation getWsInfoForLogin(String code, boolean searchSettingsByComputerName) throws ServerArchipelException;

	InternalImage getImage(long plantID) throws ServerArchipelException;

	InternalImage getMyUniformAssistantImage(long id, Class poClass) throws ServerArchipelException;

	ArrayList<Integer> getCounterPendingContacts() throws ServerArchipelException;

	Timestamp getServerShutDownTime();

	String getServerVersion();

	boolean hasInvoiceSubscriptions(String plantCode) throws ServerArchipelException;

	int isExpiredModule(String plantCode, String moduleCode) throws ServerArchipelException;

	/**
	 * ProxyAppServer.getModuleValue passes its arguments straight through to this method.
	 */
	String getModuleValue(String plantCode, String moduleCode) throws ServerArchipelException;

	boolean isFileLicenseMechanism() throws ServerArchipelException;

	boolean isLDAPModule();

	boolean isNewSchedulingMechanism();

	boolean isUserGroupDialogAccessModuleEnabled();

	boolean isUserAllowedToChangePassword(String userName, boolean forMenu) throws ServerArchipelException;

	String validatePassword(String password, String loginName, int userGroupPasswordComplexity,
			int userGroupMinPasswordLength) throws ServerArchipelException;

	/**
	 * Changes the password of the system user (its user name) when the old one is right and the new one, typed twice,
	 * passes the user group's rules; else tells why in the exception's message.
	 */
	void changeSystemUserPassword(String userName, String oldPassword, String newPassword, String retypePassword)
			throws ChangePasswordException, ServerArchipelException;

	/**
	 * Sets the business unit that the session works in.
	 */
	void setCurrentBusinessUnit(String sessionUUID, BusinessUnit businessUnit) throws SessionLockedException;

	/**
	 * Sets the language that the session works in.
	 */
	void setCurrentLanguage(String sessionUUID, Language language) throws SessionLockedException;

	/**
	 * ProxyAppServer.logout calls this only when a session is set, then clears the client session,
	 * which also drops its cached manager proxies and settings.
	 */
	void logout(String sessionUUID);
}
