/*
 * Gathers the plant services into one interface: creating, reading, updating and deleting plants,
 * plant departments and their finishing methods, district plants, business units and their
 * activities, employees, employee function dialogs, depots and cost price lists. Every method
 * declares ServerArchipelException, so each call site must catch it or pass it on. Many lookups
 * return a raw ArrayList or Collection, which leaves the element type to casts in the caller; a
 * few return typed lists such as List<BusinessUnit> or ArrayList<DTOEmployee>. IDs travel as long
 * values, and several methods take a SelectionCriteria to filter a list.
 */
package obvatia.bl.plant;

import obvatia.bl.IGenericManager;
import obvatia.bl.PersistentObject;
import obvatia.dto.DTOCode;
import obvatia.dto.plant.DTOBusinessUnitOrderingCustomer;
import obvatia.dto.plant.DTOEmployee;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The plant services (plants, plant departments, business units, employees, machines) as the client and the
 * server call them; the client gets it from ProxyAppServer.getInstance().getPlantMgr().
 */
public interface IPlantMgr extends IGenericManager {

	/**
	 * addDistrictPlant, createPlant and createBUOrderingCustomers return a long, while
	 * addEmployeeFunctionDialogs returns nothing, so only the first three hand a value back to the
	 * caller.
	 */
	long addDistrictPlant(DistrictPlant po) throws ServerArchipelException;

	void addEmployeeFunctionDialogs(EmployeeFunctionDialogs ed) throws ServerArchipelException;

	/**
	 * Takes a String employeeInput, a plant ID, an ID and a dialog code, and returns a long. The
	 * search-field methods getAllEmployeesForSearchField and getDetailsEmployeesForSearchField
	 * take the same kind of dialog code.
	 */
	long checkEmployeeDialog(String employeeInput, long plantID, long id, String dialogCode)
			throws ServerArchipelException;

	boolean checkExistRoute(long id, long parentObjectID) throws ServerArchipelException;

	long createBUOrderingCustomers(DTOBusinessUnitOrderingCustomer po) throws ServerArchipelException;

	/**
	 * The image travels as a separate byte array beside the Plant, which has its own setImage and
	 * setImageData. updatePlant has one overload with two arrays and one with none.
	 */
	long createPlant(Plant po, byte[] imageData) throws ServerArchipelException;

	/**
	 * Several methods take the parent ID first and the child ID second, as
	 * deletePlantDepartmentFinMethod(plantDepartmentID, id) does. getBusinessUnitActivity(aID,
	 * buID) and updateBusinessUnitActivity(bua, buID) put the business unit last, so check the
	 * argument order at each call.
	 */
	void deleteBusinessUnitActivities(long buID, long id) throws ServerArchipelException;

	void deleteDistrictPlant(long id, long parentObjectID) throws ServerArchipelException;

	void deletePlantDepartmentFinMethod(long plantDepartmentID, long id) throws ServerArchipelException;

	boolean existPLPCForProductAndBU(long productID, long parentObjectID) throws ServerArchipelException;

	boolean existSpecialScansNotDefinedInBU(long parentObjectID) throws ServerArchipelException;

	boolean existsCostPriceListDetail(long poID) throws ServerArchipelException;

	boolean existsEFADWithSameStartDate(long id, long id2) throws ServerArchipelException;

	void fillDialogsPerEmployeeFunctionTable(long efID) throws ServerArchipelException;

	ArrayList getAllBUDefinedAsInvoiceForPlant(long plantID) throws ServerArchipelException;

	ArrayList getAllBUDefinedForActivity(long activityID) throws ServerArchipelException;

	/**
	 * Takes string bounds as min and max pairs for plant and business unit, rather than IDs.
	 */
	ArrayList getAllBUPerSystemUser(String minPlant, String maxPlant, String minBusinessUnit, String maxBusinessUnit)
			throws ServerArchipelException;

	ArrayList getAllBUsForActivity(long activityID) throws ServerArchipelException;

	ArrayList getAllBUsManagingStockForPlant(long plantID) throws ServerArchipelException;

	ArrayList getAllBUsManagingStockForSysUser() throws ServerArchipelException;

	ArrayList getAllBusinessUnitActivities(long buID) throws ServerArchipelException;

	ArrayList getAllBusinessUnitActivitiesForCombo(long businessUnitID) throws ServerArchipelException;

	List<BusinessUnit> getAllBusinessUnitsPerCurrentLicense() throws ServerArchipelException;

	ArrayList getAllDepotsForDay(long dayID, long plantID, boolean isPackingDay) throws ServerArchipelException;

	ArrayList getAllDepotsForManagedStockPlant(long plantID) throws ServerArchipelException;

	ArrayList getAllDepotsPerBU(long selectedBusinessUnit_ID) throws ServerArchipelException;

	ArrayList getAllDepotsPerSystemUser() throws ServerArchipelException;

	/**
	 * Returns a raw Collection, whereas getAllEmployeeFunctionsAuthDefDet returns
	 * Collection<EmployeeFunctionAuthDefDet>, which needs no cast.
	 */
	Collection getAllDialogsPerEmployeeFunction(SelectionCriteria sc2) throws ServerArchipelException;

	ArrayList getAllDistrictPlants(SelectionCriteria sc) throws ServerArchipelException;

	Collection<EmployeeFunctionAuthDefDet> getAllEmployeeFunctionsAuthDefDet(SelectionCriteria sc)
			throws ServerArchipelException;

	ArrayList getAllEmployees(SelectionCriteria sc, boolean justCollectionResponsible, boolean justDrivers)
			throws ServerArchipelException;

	/**
	 * Overloaded on the argument type: a long picks the plant-ID form and a SelectionCriteria
	 * picks the criteria form. getAllEmployeesForPlant(null) compiles and resolves to the
	 * SelectionCriteria form, because a long cannot hold null.
	 */
	ArrayList getAllEmployeesForPlant(long plantID) throws ServerArchipelException;

	ArrayList getAllEmployeesForPlant(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * value is typed Object, so any boxed number or string compiles here; the dialog code is
	 * passed alongside the criteria.
	 */
	ArrayList getAllEmployeesForSearchField(Object value, SelectionCriteria sc, String dialogCode)
			throws ServerArchipelException;

	ArrayList getAllFromOtherPlants(long plantID) throws ServerArchipelException;

	ArrayList getAllHeadOffices() throws ServerArchipelException;

	ArrayList<InternalBUActivities> getAllInternalBUActivities(long id, long businessUnitID)
			throws ServerArchipelException;

	ArrayList getAllPlantDepForCustomersDefOrProcBU(long customerID) throws ServerArchipelException;

	ArrayList getAllPlantDepartmentFinMethod(long plantDepartmentID) throws ServerArchipelException;

	ArrayList getAllPlantDepartmentPerCustomer(long customerID) throws ServerArchipelException;

	ArrayList getAllPlantDepartments(long plantID) throws ServerArchipelException;

	ArrayList getAllPlantDepartmentsForCombo(long plantID) throws ServerArchipelException;

	Collection getAllPlantPDFExports(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllServiceTeamsForCustomersBU(long customerID, long businessUnitID) throws ServerArchipelException;

	ArrayList getAvailablePlantDepartmentsForUserInstructionsExclude(Object po) throws ServerArchipelException;

	ArrayList getBUsForResidentialRent(long customerID, long productID) throws ServerArchipelException;

	ArrayList<BusinessUnit> getBUsFromCustomerActivities(long parentObjectID) throws ServerArchipelException;

	BusinessUnitActivities getBusinessUnitActivity(long aID, long buID) throws ServerArchipelException;

	BusinessUnit getBusinessUnitInfo(long businessUnitID) throws ServerArchipelException;

	BusinessUnit getBusinessUnitInfoAndActivities(long defaultBUID) throws ServerArchipelException;

	ArrayList getBusinessUnitPerSystemUser() throws ServerArchipelException;

	ArrayList getBusinessUnitPerSystemUserAndPlant(long plantID) throws ServerArchipelException;

	ArrayList getBusinessUnitPerSystemUserCheckOR() throws ServerArchipelException;

	List<BusinessUnit> getBusinessUnitPerSystemUserForSelectionField() throws ServerArchipelException;

	ArrayList getCollectionForBUOrderingCustomersTable(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList<BUPreWashDaysDefinition> getCollectionForBUPreWashDaysDefinitionTable(SelectionCriteria conditions)
			throws ServerArchipelException;

	/**
	 * getCollectionPerSystemUser() and getCollectionPerSystemUser(boolean) are separate interface
	 * methods, so an implementation may answer the no-argument form differently from either
	 * boolean form.
	 */
	ArrayList getCollectionPerSystemUser() throws ServerArchipelException;

	ArrayList getCollectionPerSystemUser(boolean flag) throws ServerArchipelException;

	PersistentObject getCostPriceList(long oID) throws ServerArchipelException;

	ArrayList getCostPriceListDetails(SelectionCriteria conditions) throws ServerArchipelException;

	ArrayList getDetailsAllPlants(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getDetailsEmployeesForSearchField(SelectionCriteria sc, String dialogCode) throws ServerArchipelException;

	Collection getDialogsForNewEmployeeFunction() throws ServerArchipelException;

	PersistentObject getDistrictPlant(long oID, long parentObjectID) throws ServerArchipelException;

	ArrayList getDistrictPlantsForBU(long buID) throws ServerArchipelException;

	EmployeeFunctionDialogs getEmployeeFunctionDialogs(long idDialog, long id) throws ServerArchipelException;

	ArrayList<DTOEmployee> getEmployeesByName(String partialName) throws ServerArchipelException;

	ArrayList getInternalBUsFromCustomerActivities(long customerID, long processingBUID, boolean checkDefault)
			throws ServerArchipelException;

	BusinessUnit getInvoiceBusinessUnitByProcessingAndInternalBUs(long customerID, long processBuID, long internalBuID)
			throws ServerArchipelException;

	DTOCode getPlantCodeAndNameByID(long plant_id) throws ServerArchipelException;

	String getPlantCodeByID(long plantID) throws ServerArchipelException;

	ArrayList getPlantDepartmentsWithBUCheck() throws ServerArchipelException;

	/**
	 * Takes long id, long value, int workspot and long id2, in that order; the int in third place
	 * is the only argument that is not a long.
	 */
	Plant getPlantForEmployeeAndWorkspot(long id, long value, int workspot, long id2) throws ServerArchipelException;

	ArrayList getPlantsForWebUserDialog() throws ServerArchipelException;

	ArrayList getProcessingBUsFromCustomerActivities(long customerID, long internalBUID, boolean checkDefault)
			throws ServerArchipelException;

	ArrayList getRCDrivers(long aPlantID, boolean includeWebServiceTransfer) throws ServerArchipelException;

	ArrayList getRelatedEmployeesPerEmployeeFunction(long employeeFunctionID, boolean selected)
			throws ServerArchipelException;

	Timestamp getRemitBatchTimeLimitForPlantID(long plantID) throws ServerArchipelException;

	boolean isDefinedInvoiceFrequencyMontlyWithCoefficient(long plantID) throws ServerArchipelException;

	/**
	 * The two overloads differ only in the fourth parameter: long costPriceList_ID in one, int
	 * priority in the other. Java picks the overload by the static type of the argument, so an int
	 * such as 3 calls the priority form and a long such as 3L calls the cost-price-list form. A
	 * wrong cast therefore switches which check runs.
	 */
	boolean isThereAnotherCostPriceListPerPlantCount(long costpricelistperplant_ID, long plant_ID, int priceType,
			long costPriceList_ID) throws ServerArchipelException;

	boolean isThereAnotherCostPriceListPerPlantCount(long costpricelistperplant_ID, long plant_ID, int priceType,
			int priority) throws ServerArchipelException;

	void removeBUPreWashsDayDefinition(long id) throws ServerArchipelException;

	void storeBUOrderingCustomers(DTOBusinessUnitOrderingCustomer dTOBusinessUnitOrderingCustomer)
			throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList named allActivities for the business unit, while
	 * updateBusinessUnitActivity changes a single BusinessUnitActivities object.
	 * updatePlantDepartmentFinMethod likewise takes a raw list of selected finishing methods.
	 */
	void updateBusinessUnitActivities(long buID, ArrayList allActivities) throws ServerArchipelException;

	void updateBusinessUnitActivity(BusinessUnitActivities bua, long buID) throws ServerArchipelException;

	void updateDistrictPlant(DistrictPlant districtPlant) throws ServerArchipelException;

	void updateEmployeeFunctionDialogs(EmployeeFunctionDialogs efd) throws ServerArchipelException;

	void updatePlant(Plant plant) throws ServerArchipelException;

	/**
	 * The three-argument form takes two byte arrays, imageData and data, beside the plant, while
	 * updatePlant(Plant) takes none.
	 */
	void updatePlant(Plant currObj, byte[] imageData, byte[] data) throws ServerArchipelException;

	void updatePlantDepartmentFinMethod(long plantDepartmentID, ArrayList selectedFinishingMethods)
			throws ServerArchipelException;
}
