package obvatia.bl.webservice.blweb;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDUserGroup;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

import javax.annotation.PostConstruct;

/**
 * Base of the web service handlers that maintain system users and employees: the modules and
 * settings that decide which user rights may be granted, and the checks of the user's group,
 * language, plant and employee.
 */
public abstract class InterfaceBOSGenericUserMaintenance extends InterfaceBOSGenericWebSrv {

	protected IPDSysUserProfile pdSysUserProfile;
	protected IPDUserGroup pdUserGroup;

	protected boolean hasModuleCentralStock = false;
	protected boolean hasModuleContactManager = false;
	protected boolean hasModuleContainerShippingScan = false;
	protected boolean hasModuleCreditCardInterface = false;
	protected boolean hasModuleWashroom = false;

	/** the system setting DEFPASSWORDEXPIRATION, and whether it is in force as the default */
	protected int ssDefPasswordExpiration = 0;
	protected boolean isSSDefPasswordExpirationUsedAsDef = false;

	@PostConstruct
	private void initializeUserMaintenance() {
		Plant plant = null;
		try {
			plant = this.session.getCurrentBusinessUnit().getPlant();
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "No plant for the user maintenance web service");
			return;
		}
		AppServer appServer = AppServer.getInstance();
		hasModuleCentralStock = appServer.hasModule(plant.getCode(), "CENTRALSTOCK");
		hasModuleContactManager = appServer.hasModule(plant.getCode(), "CONTACTMANAGER");
		hasModuleContainerShippingScan = appServer.hasModule(plant.getCode(), "CONTAINERSHIPPINGSCAN");
		hasModuleCreditCardInterface = appServer.hasModule(plant.getCode(), "CREDITCARDINTERFACE");
		hasModuleWashroom = appServer.hasModule(plant.getCode(), "WASHROOM");
		try {
			ssDefPasswordExpiration = appServer.getIntSettingValue(plant, "DEFPASSWORDEXPIRATION");
			isSSDefPasswordExpirationUsedAsDef = appServer.isSettingUsedAsDefault(plant, "DEFPASSWORDEXPIRATION");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error getting system setting DEFPASSWORDEXPIRATION");
		}
	}

	/** @return the system user of that name, or a new one when there is none */
	protected SysUserProfile validateSystemUser(String userName) throws ABSWebServiceException, ServerArchipelException {
		if (userName == null || userName.isEmpty()) {
			throw new ABSWebServiceException("ABS007", "UserName");
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("SYSTEMUSER.USERNAME", SelectionCriteria.EQUAL, userName, SelectionCriteria.AND);
		ArrayList<SysUserProfile> users = pdSysUserProfile.getCollection(sc);
		return users == null || users.isEmpty() ? new SysUserProfile() : users.get(0);
	}

	/** @return the user group of that name */
	protected UserGroup validateUserGroupForSystemUser(String userGroupName) throws ABSWebServiceException, ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("DESCRIPTION", SelectionCriteria.EQUAL, userGroupName, SelectionCriteria.AND);
		ArrayList<UserGroup> groups = pdUserGroup.getCollection(sc);
		if (groups == null || groups.isEmpty()) {
			throw new ABSWebServiceException("ABS005", "UserGroupName " + userGroupName);
		}
		return groups.get(0);
	}

	/** @return the language of that code */
	protected Language validateLanguageForSystemUser(String languageCode) throws ABSWebServiceException, ServerArchipelException {
		Language language = languageCode == null ? null : pdLanguage.getLanguageForCode(languageCode);
		if (language == null || language.getID() <= 0) {
			throw new ABSWebServiceException("ABS005", "LanguageCode " + languageCode);
		}
		return language;
	}

	/** @return the plant of that code, which must be a plant of the user group's business units */
	protected Plant validatePlantForSystemUser(long userGroupID, String plantCode) throws ABSWebServiceException, ServerArchipelException {
		Plant plant = validatePlant(plantCode);
		ArrayList<?> plantIDs = pdSysUserProfile.getPlantsForUserGroup(userGroupID);
		if (plantIDs == null || !plantIDs.contains(plant.getID())) {
			throw new ABSWebServiceException("ABS005", "PlantCode " + plantCode);
		}
		return plant;
	}

	/** @return the employee of that number in the plant */
	protected Employee validateEmployeeForSystemUser(long employeeNumber, long plantID) throws ABSWebServiceException, ServerArchipelException {
		return validateEmployee(employeeNumber, plantID);
	}
}
