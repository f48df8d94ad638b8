/*
 * Holds one system user's profile as a persistent object. It keeps the login name, full name,
 * domain user and password, and the login history: last and last incorrect login times, the count
 * of incorrect logins since a password change, and the last workstation and application server. It
 * also keeps lock-out and password-change flags, a set of boolean permissions, a few integer
 * settings, and links to an employee, a language, a user group and the user's application
 * defaults. Every member stores or returns its field unchanged, without checks, copies or derived
 * values, apart from getObjectID, which gives the id kept by PersistentObject.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Employee;

public class SysUserProfile extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Every boolean here starts false, so a profile built by either constructor is inactive, not
	 * locked out and holds none of the permissions until its setters are called.
	 */
	private boolean active;
	private boolean changePasswordNexLogin;
	private boolean contactManagerFullRights;
	private boolean creditCardAuthorised;
	private String domainUser;
	/**
	 * These references to other persistent objects are null until set and are set without any
	 * check.
	 */
	private Employee employee;
	private String fullName;
	/**
	 * A raw list, so the compiler checks no element type and values read from it need a cast.
	 */
	private ArrayList generalAccessRightsList;
	/**
	 * Kept as a short, so the count reaches at most 32767; nothing here increments or resets it.
	 */
	private short incorrectLoginsSincePwChange;
	private Language language;
	private Timestamp lastIncorrectLoginTimeStamp;
	private ApplicationServer lastLoginAppServer;
	private Timestamp lastLoginTimeStamp;
	private Workstation lastLoginWorkStation;
	/**
	 * A plain flag: nothing in this class sets it from the incorrect login count.
	 */
	private boolean lockedOut;
	/**
	 * A long rather than a boolean; the class gives it no meaning beyond storing the number.
	 */
	private long loggedIn;
	private boolean manageLicenses;
	private boolean mayChangeDeliverySN;
	private boolean mayChangeDeliveryWO;
	private boolean mayChangePriorityForWO;
	private boolean mayChangeStockroomForMO;
	private boolean mayChangeStockroomForWO;
	private boolean mayDebugAndMaintainServer;
	private boolean mayRunDBScripts;
	private boolean mayUndoStockReception;
	private String name;
	/**
	 * oosAllowed and overridePreqOtherUsers, like ratificationAuthorization and weightOverride,
	 * are ints rather than booleans; the class stores any value and puts no range on them.
	 */
	private int oosAllowed;
	private int overridePreqOtherUsers;
	/**
	 * Returned by getPassword exactly as setPassword received it; nothing in this class transforms
	 * or compares it.
	 */
	private String password;
	private Timestamp passwordChangeTimeStamp;
	private short passwordExpires;
	private int ratificationAuthorization;
	private String remark;
	private boolean serverSession;
	private boolean showContactAtLogin;
	private boolean singleTaskSysUser;
	private boolean sysadmin;
	private SystemUserAppDefaults systemUserAppDefaults;
	/**
	 * The id of another user, stored as a number rather than as a SysUserProfile reference, so it
	 * stays 0 until set.
	 */
	private long updatedBySystemUserID;
	private UserGroup userGroup;
	private int weightOverride;

	/**
	 * Leaves the id to PersistentObject's no-argument constructor and every field at its Java
	 * default of false, 0 or null.
	 */
	public SysUserProfile() {
	}

	/**
	 * Passes the id to PersistentObject; all other fields still start at their defaults, as with
	 * the no-argument constructor.
	 */
	public SysUserProfile(long id) {
		super(id);
	}

	/** the user's ID, as the sessions name theirs */
	public long getObjectID() {
		// Returns the same value as getID; no separate field backs it.
		return getID();
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isChangePasswordNexLogin() {
		return changePasswordNexLogin;
	}

	public void setChangePasswordNexLogin(boolean changePasswordNexLogin) {
		this.changePasswordNexLogin = changePasswordNexLogin;
	}

	public boolean isContactManagerFullRights() {
		return contactManagerFullRights;
	}

	public void setContactManagerFullRights(boolean contactManagerFullRights) {
		this.contactManagerFullRights = contactManagerFullRights;
	}

	public boolean isCreditCardAuthorised() {
		return creditCardAuthorised;
	}

	public void setCreditCardAuthorised(boolean creditCardAuthorised) {
		this.creditCardAuthorised = creditCardAuthorised;
	}

	public String getDomainUser() {
		return domainUser;
	}

	public void setDomainUser(String domainUser) {
		this.domainUser = domainUser;
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public ArrayList getGeneralAccessRightsList() {
		// Returns the stored list itself, not a copy, so adding to or removing from the result
		// changes this profile.
		return generalAccessRightsList;
	}

	public void setGeneralAccessRightsList(ArrayList generalAccessRightsList) {
		// Keeps the caller's list object, so later changes the caller makes to that list show up
		// here too.
		this.generalAccessRightsList = generalAccessRightsList;
	}

	public short getIncorrectLoginsSincePwChange() {
		return incorrectLoginsSincePwChange;
	}

	public void setIncorrectLoginsSincePwChange(short incorrectLoginsSincePwChange) {
		// Stores any short as given, including negatives.
		this.incorrectLoginsSincePwChange = incorrectLoginsSincePwChange;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public Timestamp getLastIncorrectLoginTimeStamp() {
		// Returns the stored object, and java.sql.Timestamp is mutable, so changing the result
		// through its setters changes this profile; the same holds for the other timestamps.
		return lastIncorrectLoginTimeStamp;
	}

	public void setLastIncorrectLoginTimeStamp(Timestamp lastIncorrectLoginTimeStamp) {
		this.lastIncorrectLoginTimeStamp = lastIncorrectLoginTimeStamp;
	}

	public ApplicationServer getLastLoginAppServer() {
		return lastLoginAppServer;
	}

	public void setLastLoginAppServer(ApplicationServer lastLoginAppServer) {
		this.lastLoginAppServer = lastLoginAppServer;
	}

	public Timestamp getLastLoginTimeStamp() {
		return lastLoginTimeStamp;
	}

	public void setLastLoginTimeStamp(Timestamp lastLoginTimeStamp) {
		this.lastLoginTimeStamp = lastLoginTimeStamp;
	}

	public Workstation getLastLoginWorkStation() {
		return lastLoginWorkStation;
	}

	public void setLastLoginWorkStation(Workstation lastLoginWorkStation) {
		this.lastLoginWorkStation = lastLoginWorkStation;
	}

	public boolean isLockedOut() {
		return lockedOut;
	}

	public void setLockedOut(boolean lockedOut) {
		this.lockedOut = lockedOut;
	}

	public long getLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(long loggedIn) {
		this.loggedIn = loggedIn;
	}

	public boolean isManageLicenses() {
		return manageLicenses;
	}

	public void setManageLicenses(boolean manageLicenses) {
		this.manageLicenses = manageLicenses;
	}

	public boolean isMayChangeDeliverySN() {
		return mayChangeDeliverySN;
	}

	public void setMayChangeDeliverySN(boolean mayChangeDeliverySN) {
		this.mayChangeDeliverySN = mayChangeDeliverySN;
	}

	public boolean isMayChangeDeliveryWO() {
		return mayChangeDeliveryWO;
	}

	public void setMayChangeDeliveryWO(boolean mayChangeDeliveryWO) {
		this.mayChangeDeliveryWO = mayChangeDeliveryWO;
	}

	public boolean isMayChangePriorityForWO() {
		return mayChangePriorityForWO;
	}

	public void setMayChangePriorityForWO(boolean mayChangePriorityForWO) {
		this.mayChangePriorityForWO = mayChangePriorityForWO;
	}

	public boolean isMayChangeStockroomForMO() {
		return mayChangeStockroomForMO;
	}

	public void setMayChangeStockroomForMO(boolean mayChangeStockroomForMO) {
		this.mayChangeStockroomForMO = mayChangeStockroomForMO;
	}

	public boolean isMayChangeStockroomForWO() {
		return mayChangeStockroomForWO;
	}

	public void setMayChangeStockroomForWO(boolean mayChangeStockroomForWO) {
		this.mayChangeStockroomForWO = mayChangeStockroomForWO;
	}

	public boolean isMayDebugAndMaintainServer() {
		return mayDebugAndMaintainServer;
	}

	public void setMayDebugAndMaintainServer(boolean mayDebugAndMaintainServer) {
		this.mayDebugAndMaintainServer = mayDebugAndMaintainServer;
	}

	public boolean isMayRunDBScripts() {
		return mayRunDBScripts;
	}

	public void setMayRunDBScripts(boolean mayRunDBScripts) {
		this.mayRunDBScripts = mayRunDBScripts;
	}

	public boolean isMayUndoStockReception() {
		return mayUndoStockReception;
	}

	public void setMayUndoStockReception(boolean mayUndoStockReception) {
		this.mayUndoStockReception = mayUndoStockReception;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOosAllowed() {
		return oosAllowed;
	}

	public void setOosAllowed(int oosAllowed) {
		this.oosAllowed = oosAllowed;
	}

	public int getOverridePreqOtherUsers() {
		return overridePreqOtherUsers;
	}

	public void setOverridePreqOtherUsers(int overridePreqOtherUsers) {
		this.overridePreqOtherUsers = overridePreqOtherUsers;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		// Stores the string as given, null included; no length or format rule is kept here.
		this.password = password;
	}

	public Timestamp getPasswordChangeTimeStamp() {
		return passwordChangeTimeStamp;
	}

	public void setPasswordChangeTimeStamp(Timestamp passwordChangeTimeStamp) {
		this.passwordChangeTimeStamp = passwordChangeTimeStamp;
	}

	public short getPasswordExpires() {
		return passwordExpires;
	}

	public void setPasswordExpires(short passwordExpires) {
		this.passwordExpires = passwordExpires;
	}

	public int getRatificationAuthorization() {
		return ratificationAuthorization;
	}

	public void setRatificationAuthorization(int ratificationAuthorization) {
		this.ratificationAuthorization = ratificationAuthorization;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isServerSession() {
		return serverSession;
	}

	public void setServerSession(boolean serverSession) {
		this.serverSession = serverSession;
	}

	public boolean isShowContactAtLogin() {
		return showContactAtLogin;
	}

	public void setShowContactAtLogin(boolean showContactAtLogin) {
		this.showContactAtLogin = showContactAtLogin;
	}

	/**
	 * Named with get rather than is, unlike the other boolean readers; JavaBeans introspection
	 * accepts both prefixes for a boolean.
	 */
	public boolean getSingleTaskSysUser() {
		return singleTaskSysUser;
	}

	public void setSingleTaskSysUser(boolean singleTaskSysUser) {
		this.singleTaskSysUser = singleTaskSysUser;
	}

	public boolean isSysadmin() {
		return sysadmin;
	}

	public void setSysadmin(boolean sysadmin) {
		this.sysadmin = sysadmin;
	}

	public SystemUserAppDefaults getSystemUserAppDefaults() {
		return systemUserAppDefaults;
	}

	public void setSystemUserAppDefaults(SystemUserAppDefaults systemUserAppDefaults) {
		this.systemUserAppDefaults = systemUserAppDefaults;
	}

	public long getUpdatedBySystemUserID() {
		return updatedBySystemUserID;
	}

	public void setUpdatedBySystemUserID(long updatedBySystemUserID) {
		this.updatedBySystemUserID = updatedBySystemUserID;
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(UserGroup userGroup) {
		// Only assigns the field and calls nothing on the group.
		this.userGroup = userGroup;
	}

	public int getWeightOverride() {
		return weightOverride;
	}

	public void setWeightOverride(int weightOverride) {
		this.weightOverride = weightOverride;
	}
}
