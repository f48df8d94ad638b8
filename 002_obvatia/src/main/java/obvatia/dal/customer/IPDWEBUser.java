/*
 * Declares data access for WEBUser records on top of the generic IPersistenceDelegate operations.
 * The added methods handle login and credential checks, password and e-mail changes, session
 * cleanup and login state, and look up the customers, departments, distribution points, language
 * and plant linked to a web user. Some methods return the LA and GA DTO types rather than WEBUser.
 * All declared methods throw ServerArchipelException except checkCredentialsForAuthentication.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ga.GAWebUserDTO;
import obvatia.dto.ga.GAWebUserDepartmentDTO;
import obvatia.dto.la.LAWebUserDTO;
import obvatia.dto.la.LAWebUserDepartmentDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of WEBUser objects, implemented by PDWEBUser.
 */
public interface IPDWEBUser extends IPersistenceDelegate<WEBUser> {

	/**
	 * Returns nothing, so anything loaded can only reach the caller through the passed WEBUser.
	 */
	public void loadLanguagePerWebUser(WEBUser webuser) throws ServerArchipelException;

	/**
	 * Looks up by user name and password together and returns a WEBUser rather than a boolean;
	 * compare checkCredentialsForAuthentication.
	 */
	public WEBUser getWEBUserByLoginInfo(String userName, String password) throws ServerArchipelException;

	public WEBUser getWEBUserForABSWEBTEST() throws ServerArchipelException;

	/**
	 * Returns void, so any outcome can only be reported by throwing ServerArchipelException.
	 */
	public void checkForConvertedPassword(String userName, String convertedPassword) throws ServerArchipelException;

	/**
	 * The fromWebPortal flag is the only difference from a plain lookup by web user id.
	 */
	public ArrayList<Customer> getAllCustomersForWEBPortalUser(long webUserID, boolean fromWebPortal)
			throws ServerArchipelException;

	public ArrayList<Department> getAllDepartmentsForWEBUserAndCustomer(long webUserID, long customerID)
			throws ServerArchipelException;

	/**
	 * Works on all sessions; the method below targets one session id. Both take the same newWebApp
	 * flag.
	 */
	public void cleanUpWEBSessions(boolean newWebApp) throws ServerArchipelException;

	public void cleanUpWEBSession(String sessionID, boolean newWebApp) throws ServerArchipelException;

	/**
	 * The logIn flag selects between the login and the logoff case within a single method.
	 */
	public void updateWebUserForLogInLogOff(long webUserId, boolean logIn) throws ServerArchipelException;

	public void webUserCustomerSelected(long webUserSessionId, long customerID) throws ServerArchipelException;

	/**
	 * Keyed by session id string and customer id, unlike webUserCustomerSelected, which takes a
	 * numeric session id.
	 */
	public void insertOrUpdateWEBSession(String sessionID, long customerID) throws ServerArchipelException;

	/**
	 * One of three password writers, alongside changePassword and
	 * updatePasswordForConvertedWebUser; they share the same long id plus String shape.
	 */
	public void updatePassword(long webUserID, String password) throws ServerArchipelException;

	public void changePassword(long webUserID, String newPassword) throws ServerArchipelException;

	public void changeEmailAddress(long webUserID, String newEmail) throws ServerArchipelException;

	public WEBUser getWEBUserByLoginName(String loginName) throws ServerArchipelException;

	/**
	 * Returns a boolean for the stored password check and does not change anything by its
	 * signature.
	 */
	public boolean checkOldPassword(long webUserID, String oldPassword) throws ServerArchipelException;

	/**
	 * Returns a List, unlike most lookups here, which return ArrayList.
	 */
	public List<WEBUser> getWebUsersPerCustomer(long customerID) throws ServerArchipelException;

	public ArrayList<Customer> getAllCustomersForLaundryOrder(long webUserID) throws ServerArchipelException;

	/**
	 * Narrows the distribution points by customer, web user and a delivery date.
	 */
	public ArrayList<DistributionPoint> getAllDistributionPointsForLaundryOrder(long customerID, long webUserID, Date deliveryDate)
			throws ServerArchipelException;

	/**
	 * Takes the web user as a String, not an id, and returns a long id.
	 */
	public long getSystemUserByWebUser(String webUser) throws ServerArchipelException;

	public long getWEBUserPlantID(long webUserID) throws ServerArchipelException;

	/**
	 * The overload below adds a departmentId to the same existence check.
	 */
	public boolean existsDepartmentsForWEBUserAndCustomer(long webUserID, long customerID) throws ServerArchipelException;

	public boolean existsDepartmentsForWEBUserAndCustomer(long webUserID, long customerID, long departmentId)
			throws ServerArchipelException;

	public void updatePasswordForConvertedWebUser(long webuserID, String convertedPassword) throws ServerArchipelException;

	/**
	 * Returns an LA DTO instead of a WEBUser; getWebUserGALogin has the same shape for the GA DTO.
	 */
	public LAWebUserDTO getWebUserLALogin(String webUserUsername) throws ServerArchipelException;

	public GAWebUserDTO getWebUserGALogin(String webUserUsername) throws ServerArchipelException;

	/**
	 * Stores a phone id together with two independent flags, so one call sets both.
	 */
	public void updatePhoneId(long webUserID, String phoneID, boolean usesLinenAssistant, boolean usesGarmentAssistant)
			throws ServerArchipelException;

	/**
	 * The GA counterpart follows with the same id argument and a GA DTO element type.
	 */
	public ArrayList<LAWebUserDepartmentDTO> getWebUserDepartments(long webUserId) throws ServerArchipelException;

	public ArrayList<GAWebUserDepartmentDTO> getWebUserDepartmentsGA(long webUserId) throws ServerArchipelException;

	public WEBUser getWebUserCustomerLinked(long customerID, long webUserId) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, unlike the typed getAllDepartmentsForWEBUserAndCustomer, so callers
	 * must cast its elements.
	 */
	public ArrayList getAllDepartmentsForWEBUserAndCustomerBudgetRelevant(long webUserID, long customerID)
			throws ServerArchipelException;

	/**
	 * Two more login lookups by user name, this time returning WEBUser instead of a DTO.
	 */
	public WEBUser getWebUserSILogin(String webUserUsername) throws ServerArchipelException;

	public WEBUser getWebUserItemDispLogin(String webUsername) throws ServerArchipelException;

	public List<WEBUser> getWebUsersThatUseItemDispense(long plantID) throws ServerArchipelException;

	/**
	 * Takes department and customer id lists rather than a single web user id.
	 */
	public List<DistributionPoint> getAllDistributionPointsForWebUser(List<Long> departmentIDList, List<Long> customerIDList)
			throws ServerArchipelException;

	/**
	 * Declares no checked exception, so callers cannot receive ServerArchipelException from it; it
	 * is the only such method here.
	 */
	public boolean checkCredentialsForAuthentication(String userName, String password);

	public Language getLanguage(long webUserId) throws ServerArchipelException;

	public Plant getWEBUserPlant(long webUserID) throws ServerArchipelException;
}
