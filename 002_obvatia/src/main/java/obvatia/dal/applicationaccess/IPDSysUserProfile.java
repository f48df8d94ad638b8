/*
 * Declares data access for SysUserProfile, covering lookup of users by ID, name, name and
 * password, and employee, along with login-related updates and queries per user group. It also
 * includes name and language lookups, domain user matching and timestamped updates. Several
 * methods come in overloads that differ only by one extra argument.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Data access of SysUserProfile objects, implemented by PDSysUserProfile.
 */
public interface IPDSysUserProfile extends IPersistenceDelegate<SysUserProfile> {

	/**
	 * Loads one user by its long ID.
	 */
	public SysUserProfile loadSysUser(long userId) throws ServerArchipelException;

	/**
	 * Overload taking both a user name and a password.
	 */
	public SysUserProfile findSysUser(String userName, String password) throws ServerArchipelException;

	/**
	 * Overload taking only the user name.
	 */
	public SysUserProfile findSysUser(String userName) throws ServerArchipelException;

	/**
	 * Needs both a system user ID and a plant ID.
	 */
	public boolean isSingleTaskSysUser(long sysUserID, long plantID) throws ServerArchipelException;

	/**
	 * Takes no arguments and returns a BusinessUnit rather than a user.
	 */
	public BusinessUnit firstBusinessUnit() throws ServerArchipelException;

	/**
	 * Takes no arguments and returns one SysUserProfile.
	 */
	public SysUserProfile getABSSysUser() throws ServerArchipelException;

	/**
	 * Keyed by system user ID and returns nothing.
	 */
	public void updateUserForLogOut(long systemUserID) throws ServerArchipelException;

	/**
	 * Returns an int count for one user group.
	 */
	public int getNumberOfUsersWithNoPasswordSetForUserGroup(long userGroupID) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList for a user group.
	 */
	public ArrayList getPlantsForUserGroup(long userGroupID) throws ServerArchipelException;

	/**
	 * Applies to a whole user group rather than one user.
	 */
	public void updateUsersForChangePasswordNextLogin(long userGroupID) throws ServerArchipelException;

	/**
	 * Returns a long for an employee ID.
	 */
	public long findSysUserForEmployee(long employeeID) throws ServerArchipelException;

	/**
	 * Overloaded below with a fullName flag.
	 */
	public String getUserNameByID(long sysUserID) throws ServerArchipelException;

	/**
	 * The boolean fullName is the only difference from the one-argument form.
	 */
	public String getUserNameByID(long sysUserID, boolean fullName) throws ServerArchipelException;

	/**
	 * Returns a long for a system user ID.
	 */
	public long getEmployeeByID(long sysUserID) throws ServerArchipelException;

	/**
	 * The active and lockedOut flags are Boolean wrappers rather than primitives, so callers may
	 * pass null.
	 */
	public void updateUsersForChangePasswordForWebService(long userID, String newPasswordEncryped, Boolean active, Boolean lockedOut)
			throws ServerArchipelException;

	/**
	 * Looked up by user name rather than ID.
	 */
	public Language getLanguageFromSystemUser(String userName) throws ServerArchipelException;

	/**
	 * Takes an employee value and a checkMobileDevice flag.
	 */
	public SysUserProfile getSystemUserByEmployee(long value, boolean checkMobileDevice) throws ServerArchipelException;

	/**
	 * Returns an int count for one user group.
	 */
	public int getNumberOfUsersForUserGroup(long userGroupID) throws ServerArchipelException;

	/**
	 * Takes no arguments and returns a typed List of String names.
	 */
	public List<String> getAllABSUsersThatDontHaveDomainUsers() throws ServerArchipelException;

	/**
	 * Takes a Set of domain user names and returns a Set of String.
	 */
	public Set<String> getDomainUsersThatHaveABSUsers(Set<String> allDomainUsers) throws ServerArchipelException;

	/**
	 * Takes the target user ID, the ID of the updating user and a Timestamp.
	 */
	public void updateSystemUserAndTimestamp(long systemUserID, long updatedBySystemUserID, Timestamp timestamp)
			throws ServerArchipelException;

	/**
	 * Keyed by a route control ID.
	 */
	public SysUserProfile getRouteMangerSystemUserForRouteControl(long routeControlID) throws ServerArchipelException;

	/**
	 * Takes only a language code, with no user ID.
	 */
	public void updateLanguageFromSystemUser(String languageCode) throws ServerArchipelException;

	/**
	 * Stores an int login count for one system user ID.
	 */
	public void updateIncorrectLogins(long sysUserID, int logins) throws ServerArchipelException;
}
