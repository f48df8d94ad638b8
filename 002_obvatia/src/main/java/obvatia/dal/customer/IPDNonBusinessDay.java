/*
 * Declares queries and updates for non-business days kept per plant, customer, department and
 * stockroom, on top of the inherited persistence operations. Most lookups take an owner id plus
 * either a year or a start and end date range. Many of them return raw ArrayLists, so the element
 * type is not checked by the compiler and callers must cast. Several methods come as overloads
 * that add a plant id or a close status as an extra argument, and every method reports failures
 * through ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Department;
import obvatia.bl.customer.NonBusinessDay;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of NonBusinessDay objects, implemented by PDNonBusinessDay.
 */
public interface IPDNonBusinessDay extends IPersistenceDelegate<NonBusinessDay> {

	public ArrayList getPlantCollection(long plantID, int year) throws ServerArchipelException;

	public ArrayList getCustomerCollection(long customerID, int year) throws ServerArchipelException;

	/**
	 * Overloaded with the next method, which adds a plant id as a fourth argument.
	 */
	public ArrayList getNonBusinessDatesForCustomer(long customerID, int year, Date date) throws ServerArchipelException;

	public ArrayList getNonBusinessDatesForCustomer(long customerID, int year, Date date, long plantID)
			throws ServerArchipelException;

	public ArrayList getClosedDaysForCustomer(long customerID, Date startDate, Date endDate)
			throws ServerArchipelException;

	/**
	 * Returns the List interface type, not the ArrayList used by the other collection getters.
	 */
	public List<NonBusinessDay> getDepartmentCollection(long customerID, long departmentID, int year)
			throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList, so the compiler does not check that its elements are NonBusinessDay
	 * objects.
	 */
	public void storeAllNonBusinessDays(ArrayList objectList) throws ServerArchipelException;

	public int getCloseStatusForCustomer(long customerID, Date date) throws ServerArchipelException;

	public int getCloseStatusForDepartment(long departmentID, Date date) throws ServerArchipelException;

	public NonBusinessDay getDepartmentNonBusinessDay(Department dep, Date date) throws ServerArchipelException;

	public boolean isDateAMovedDeliveryDate(Department dep, Date date) throws ServerArchipelException;

	/**
	 * Batch form of the single-date check below: takes a list of dates for one customer and
	 * returns a list of dates.
	 */
	public ArrayList<java.sql.Date> areDatesNonBusinessDatesForCustomer(long customerID, ArrayList<java.sql.Date> dates)
			throws ServerArchipelException;

	public boolean isDateNonBusinessDateForCustomer(long customerID, java.sql.Date date) throws ServerArchipelException;

	public ArrayList getClosedDayForCustomerToInvoice(long customerID, Date startDate, Date endDate, int closeStatus)
			throws ServerArchipelException;

	/**
	 * Takes an int level together with a generic parentId instead of a typed owner id, as does
	 * isNonBusinessDay below.
	 */
	public boolean hasDeliveriesForNonBusinessDays(int level, long parentId, Date startDate, Date endDate)
			throws ServerArchipelException;

	public boolean isNonBusinessDay(int level, long parentId, Date date) throws ServerArchipelException;

	/**
	 * Overloaded with the next method; this form takes an int close status and returns a raw list,
	 * the other drops it and returns a typed list of dates.
	 */
	public ArrayList getAllClosedDaysForCustomer(long customerID, Date startDate, Date endDate, int closeStatus)
			throws ServerArchipelException;

	public ArrayList<Date> getAllClosedDaysForCustomer(long customerID, Date startDate, Date endDate)
			throws ServerArchipelException;

	/**
	 * The read, update and delete below share one parameter list of customer, department, close
	 * status and date range, so the same arguments can be passed to all three.
	 */
	public ArrayList<NonBusinessDay> getNonBusinessDaysForCustomer(long customerID, long departmentID, int closeStatus, Date startDate, Date endDate)
			throws ServerArchipelException;

	public void updateNonBusinessDaysForCustomer(long customerID, long departmentID, int closeStatus, Date startDate, Date endDate)
			throws ServerArchipelException;

	public void deleteNonBusinessDaysForCustomer(long customerID, long departmentID, int closeStatus, Date startDate, Date endDate)
			throws ServerArchipelException;

	public ArrayList getStockroomCollection(long stockroomID, int year) throws ServerArchipelException;

	public ArrayList<Date> getNonBusinessDatesForStockroom(long stockroomID, int year, java.sql.Date date)
			throws ServerArchipelException;

	public ArrayList<Date> getNonBusinessDatesForPlant(long plantID, int year, java.sql.Date date)
			throws ServerArchipelException;

	/**
	 * Returns an int and takes a count of days plus a minimum future date; the processing-BU
	 * variant below has the same shape with a plant id.
	 */
	public int addNonBusinessDaysForStockroom(int addDays, long stockroomID, java.sql.Date minimumFutureDate)
			throws ServerArchipelException;

	public int addNonBusinessDaysForProcessingBU(int addDays, long plantID, java.sql.Date minimumFutureDate)
			throws ServerArchipelException;

	public Date getFirstBusinessDateForStockroom(long stockroomID, Date date) throws ServerArchipelException;
}
