/*
 * Declares the Employee lookups beyond the generic delegate: by plant, number, system user, route,
 * route control, customer or name, plus dialog checks, relief drivers for export, language, email
 * and an update to inactive. Most methods declare ServerArchipelException, but the two
 * relief-driver methods declare SQLException. Several return a raw ArrayList, so callers must cast
 * the elements.
 */
package obvatia.dal.plant;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.plant.DTOEmployee;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of Employee objects, implemented by PDEmployee.
 */
public interface IPDEmployee extends IPersistenceDelegate<Employee> {

	public ArrayList getAllEmployeesForPlant(long plantID) throws ServerArchipelException;

	/**
	 * Overload that takes SelectionCriteria instead of a plant ID.
	 */
	public ArrayList getAllEmployeesForPlant(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Adds two boolean flags to the criteria.
	 */
	public ArrayList getCollection(SelectionCriteria sc, boolean justCollectionResponsibles, boolean justDrivers)
			throws ServerArchipelException;

	public ArrayList dynamicGetCollection(SelectionCriteria sc, String dialogCode) throws ServerArchipelException;

	public ArrayList getCollectionForSearchField(SelectionCriteria sc, String dialogCode) throws ServerArchipelException;

	/**
	 * The one-argument overload leaves the web service transfer choice to the implementation.
	 */
	public ArrayList getRCDrivers(long plantID) throws ServerArchipelException;

	public ArrayList getRCDrivers(long plantID, boolean includeWebServiceTransfer) throws ServerArchipelException;

	/**
	 * This overload takes the Connection to use from the caller.
	 */
	public Employee getRCDriver(Connection con, long rcID) throws ServerArchipelException;

	public Employee getRCDriver(long rcID) throws ServerArchipelException;

	public Plant getPlantForEmployeeAndWorkspot(long plantID, long employeeNumber, int workspotType, long employeeID)
			throws ServerArchipelException;

	public boolean existsEmployeeForNumberAndPlant(long employeeNumber, long plantID) throws ServerArchipelException;

	/**
	 * Adds a checkActive flag to the two-argument form.
	 */
	public boolean existsEmployeeForNumberAndPlant(long employeeNumber, long plantID, boolean checkActive)
			throws ServerArchipelException;

	/**
	 * Keyed by a business unit rather than a plant, with a checkActive flag.
	 */
	public Employee getEmployeeForNumberAndPlantOfBU(long employeeNumber, long businessUnitID, boolean checkActive)
			throws ServerArchipelException;

	public Employee getEmployeeNameNumberDate(long employeeID) throws ServerArchipelException;

	/**
	 * Takes the employee number as a String, unlike the long numbers used elsewhere, plus a plant,
	 * a date and a dialog code; returns a long.
	 */
	public long checkEmployeeDialog(String employeeNumber, long plantId, Date theDate, String dialogCode)
			throws ServerArchipelException;

	public Language getEmployeeLanguage(long employeeID) throws ServerArchipelException;

	public void loadMinInfoForPackingAssistant(Employee employee) throws ServerArchipelException;

	public String getEmployeeEmailAddressForEmpNumberAndPlant(long employeeNumber, long plantID)
			throws ServerArchipelException;

	public ArrayList<Employee> getAllEmployeeForCommissionReport(long plantID, String langCode, Date minDate, Date maxDate)
			throws ServerArchipelException;

	/**
	 * Declares SQLException rather than ServerArchipelException, so callers must handle it
	 * directly.
	 */
	public List<Employee> getReliefDriversForExportToPDA(RouteControl routeControl) throws SQLException;

	/**
	 * Takes a whole Plant rather than a RouteControl, and also declares SQLException.
	 */
	public List<Employee> getAllReliefDriversForExportToPDA(Plant plant) throws SQLException;

	public Employee getEmployeeForSystemUser(long systemUserID) throws ServerArchipelException;

	public Employee getDriverForRoute(long routeID) throws ServerArchipelException;

	public void updateEmployeeToInactive(long employeeID) throws ServerArchipelException;

	public Employee getEmployeeForReliefDriverAndPlant(long reliefDriverNumber, long plantID)
			throws ServerArchipelException;

	public Employee getServiceEmployeeForCustomer(long customerID) throws ServerArchipelException;

	/**
	 * Takes part of a name and returns DTOEmployee objects, not Employee.
	 */
	public ArrayList<DTOEmployee> getEmployeesByName(String partialName) throws ServerArchipelException;
}
