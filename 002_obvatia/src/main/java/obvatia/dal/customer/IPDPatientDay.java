/*
 * Declares patient day reads and writes on top of the inherited child-object operations: monthly
 * and weekly listings per year and customer, a bulk update, and counts filtered by year, month and
 * department number ranges. Apart from the int count, every result and the bulk update input are
 * raw ArrayLists.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.PatientDay;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of PatientDay objects, implemented by PDPatientDay.
 */
public interface IPDPatientDay extends IPDPOChild<PatientDay> {

	public ArrayList getAllMonthlyPatientDaysPerYearCustomer(int year, long customerID, long webUserID, boolean adjust)
			throws ServerArchipelException;

	/**
	 * Adds a from/to week range to the arguments of the monthly form above.
	 */
	public ArrayList getAllWeeklyPatientDaysPerYearCustomer(int year, long customerID, int fromWeek, int toWeek, long webUserID,
			boolean adjust) throws ServerArchipelException;

	public void updatePatientDays(ArrayList lines) throws ServerArchipelException;

	/**
	 * Takes both a department number range and an explicit long array of departments as filters.
	 */
	public int getNoOfPatientDays(long webUserID, long customerID, int minYear, int maxYear, int fromMonth, int toMonth,
			long fromDepNo, long toDepNo, boolean adjusted, long[] departmentsList) throws ServerArchipelException;

	/**
	 * Overloaded with the next method: this form takes a year range, the other one year plus a
	 * start and end date. Both carry min and max codes for product, size, finishing method,
	 * product group and activity, each paired with an all flag.
	 */
	public ArrayList getNoOfPatientDaysPerCostCentre(long webUserID, long customerID, int minYear, int maxYear, int fromMonth,
			int toMonth, long fromDepNo, long toDepNo, boolean adjusted, boolean allProducts, String minPrCode, String maxPrCode,
			boolean allSizes, String minSzCode, String maxSzCode, boolean allFinMeths, String minFmCode, String maxFmCode,
			boolean allProductGroupss, String minPrGrCode, String maxPrGrCode, boolean allActivities, String minAcCode,
			String maxAcCode) throws ServerArchipelException;

	public ArrayList getNoOfPatientDaysPerCostCentre(long webUserID, long customerID, int year, int fromMonth, int toMonth, long fromDepNo,
			long toDepNo, boolean adjusted, boolean allProducts, String minPrCode, String maxPrCode, boolean allSizes, String minSzCode,
			String maxSzCode, boolean allFinMeths, String minFmCode, String maxFmCode, boolean allProductGroupss, String minPrGrCode,
			String maxPrGrCode, boolean allActivities, String minAcCode, String maxAcCode, java.sql.Date startDate, java.sql.Date endDate)
			throws ServerArchipelException;
}
