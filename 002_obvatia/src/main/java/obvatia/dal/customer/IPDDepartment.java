/*
 * Declares Department persistence for a customer's departments: loading with active filters, first
 * or bulk department lookups, delivery days, web stock and web order views, route assistant DTOs
 * and contact person replacement. Lookups take customer, department, plant, cost center or wearer
 * employment IDs as long values and dates as java.sql.Date. Several methods return raw ArrayList,
 * so callers must know and cast the element type. Every declared method can fail with
 * ServerArchipelException.
 */
package obvatia.dal.customer;

import java.util.List;
import obvatia.dto.ra.DepartmentDTO;

import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentStockForWeb;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of Department objects, implemented by PDDepartment.
 */
public interface IPDDepartment extends IPersistenceDelegate<Department> {

	/**
	 * The day number is an int here, while the IDs are long.
	 */
	public boolean existsDeliveryDayForDepartment(int dayNo, long departmentID) throws ServerArchipelException;

	public ArrayList<Department> getInfoCollection(long customerID, boolean onlyActive) throws ServerArchipelException;

	/**
	 * Returns text in a StringBuffer rather than Department objects.
	 */
	public StringBuffer getInfoPDACollection(long customerID) throws ServerArchipelException;

	public long getFirstDepartmentIdForCustomer(long custId) throws ServerArchipelException;

	/**
	 * Keys on a customer number, not a customer ID, and returns a raw list.
	 */
	public ArrayList getAllDepartmentLinksForCustomer(long customerNumber) throws ServerArchipelException;

	public ArrayList loadDeliveryDays(long departmentID) throws ServerArchipelException;

	public long getBulkDepartmentOfCustomer(long customerID) throws ServerArchipelException;

	/**
	 * Sits beside an overload that adds a searchForActive flag.
	 */
	public long getFirstDepartmentOfCustomer(long customerID) throws ServerArchipelException;

	public long getFirstDepartmentOfCustomer(long customerID, boolean searchForActive) throws ServerArchipelException;

	/**
	 * Scoped by plant rather than by customer, with an untyped result.
	 */
	public ArrayList getDepartmentsForExportToIndaut(long plantId) throws ServerArchipelException;

	public ArrayList<DepartmentStockForWeb> getDepartmentsForWebStockCount(long stockCountID, long customerID, long webUserID, Date orderdate)
			throws ServerArchipelException;

	public ArrayList getDepartmentsWithRooms(long customerID) throws ServerArchipelException;

	/**
	 * Adds an active flag to the customer lookup of getDepartmentsWithRooms.
	 */
	public ArrayList getDepartmentsWithActiveRooms(long customerID, boolean active) throws ServerArchipelException;

	public ArrayList<Department> getDepartmentsByCostCenterForWeb(long customerID, long webUserID, long costcenterID)
			throws ServerArchipelException;

	public ArrayList<DepartmentStockForWeb> getDepartmentsForWebOrderByDate(long customerID, long webUserID, long webOrderID, int webOrderStatus)
			throws ServerArchipelException;

	/**
	 * Finds the department by a String of details instead of a numeric ID or number.
	 */
	public Department getDepartmentByNumberForGD(long customerID, String departmentDetails) throws ServerArchipelException;

	public boolean isDeliveryNoteEmail(long departmentID) throws ServerArchipelException;

	public Department getDepartmentForCustomerDistributionPoint(long customerID, long distributionPointID, boolean loadInfo)
			throws ServerArchipelException;

	public ArrayList<Department> getAllDepartmentsForWEBBudgetRelevant(long customerID) throws ServerArchipelException;

	/**
	 * Maps a department ID back to its number, both as long.
	 */
	public long getDepartmentNumberById(long departmentID) throws ServerArchipelException;

	public long getDepartmentIDForWearerEmployment(long wearerEmploymentID) throws ServerArchipelException;

	public void updatePlantDepartmensForCustomerDepartments(long customerID, long plantDepartmentID)
			throws ServerArchipelException;

	/**
	 * Returns a String rather than a boolean, so callers inspect its content instead of testing
	 * true or false.
	 */
	public String existsDepartmentsForWebUsers(long customerID, long departmentID) throws ServerArchipelException;

	/**
	 * Extends the customer and onlyActive filter of getInfoCollection with a plant department ID,
	 * three further boolean flags and an int switch, and returns a raw list.
	 */
	public ArrayList getInfoCollectionConsiderAllocationMethod(long customerID, boolean onlyActive, long plantDepartmentID,
			boolean considerAllocationMethod, int allowNonBulkDepDelVar, boolean pwbCheck, boolean loadDeliveryDays)
			throws ServerArchipelException;

	public ArrayList getCollectionPerPlantDep(long customerID, boolean onlyActive, long plantDepartmentID)
			throws ServerArchipelException;

	/**
	 * The merchandise type is passed as an int code alongside the department ID.
	 */
	public ArrayList loadDeliveryDaysWithMerchandise(long departmentID, int typeOfMerchandise) throws ServerArchipelException;

	public ArrayList getDepartmentOverview(long customerNumber, int custType) throws ServerArchipelException;

	/**
	 * Has no public modifier but is implicitly public; routeDate is a java.sql.Date.
	 */
	List<DepartmentDTO> getAllDepartmentsForRA(List<Long> customerIDList, Date routeDate) throws ServerArchipelException;
	void updateDepartmentsForReplacedPerson(long contactPersonID, long replaceContactPersonID) throws ServerArchipelException;

	/**
	 * The day number is a long here but an int in existsDeliveryDayForDepartment, so callers pass
	 * different primitive types; the result comes back as one String.
	 */
	String findNotDeliveredDepartmentsOnDay(long dayNo, long customerID, long deliveryPointID) throws ServerArchipelException;
}
