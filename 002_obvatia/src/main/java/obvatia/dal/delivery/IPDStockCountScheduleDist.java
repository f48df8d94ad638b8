/*
 * Declares child-persistence data access for the distribution points of stock count schedules. It
 * answers which consumption points a schedule covers and on which days a distribution point or
 * department is counted or packed. It also derives a delivery date from a count date or an order
 * date. Every method throws ServerArchipelException.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Day;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.StockCountScheduleDist;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of StockCountScheduleDist objects, implemented by PDStockCountScheduleDist.
 */
public interface IPDStockCountScheduleDist extends IPDPOChild<StockCountScheduleDist> {

	public ArrayList<DistributionPoint> getAllConsumptionPointsForStockCountSchedule(long stockCountSchedID, long custID, String findText)
			throws ServerArchipelException;

	public ArrayList<Object> getDeliveryDay(long custID, long dayID, long distribPointID) throws ServerArchipelException;

	public boolean isPackOnCountDay(long custID, long dayID, long distribuionPointID) throws ServerArchipelException;

	public int getDeliveryDayDetermination(long custID, long dayID, long distribuionPointID)
			throws ServerArchipelException;

	public ArrayList<Day> getCountingDaysForDistribuionPoint(long distribPointID) throws ServerArchipelException;

	public ArrayList<Day> getCountingDaysForDepartment(long departmentID) throws ServerArchipelException;

	public boolean isDistribuionPointCounted(long distribPointID) throws ServerArchipelException;

	/**
	 * This takes a production date in addition to the distribution point and day, and returns a
	 * raw ArrayList rather than a boolean.
	 */
	public ArrayList isDepartmentPackedOnDay_IsStockCountFound(long distribPoint_id, long day_id, java.sql.Date productionDate)
			throws ServerArchipelException;

	public boolean isDistribuionPointPackedOnDay(long distribpoint_id, long day_id) throws ServerArchipelException;

	public boolean isDepartmentPackedOnDay(long department_id, long day_id) throws ServerArchipelException;

	public ArrayList<DistributionPoint> getConsumptionPointsForSpecificStockCountSchedule(long stockCountSchedID)
			throws ServerArchipelException;

	/**
	 * There are two ways to get a delivery date. This one takes a DistributionPoint object and a
	 * count date, while the one at 368 takes customer, merchandise type, order date, department ID
	 * and distribution point ID.
	 */
	public java.sql.Date getDeliveryDateVarManualDetermination(DistributionPoint dp, java.sql.Date countDate)
			throws ServerArchipelException;

	public java.sql.Date getDeliveryVarAutomaticalDetermination(long customerID, int typeOfMerchandise, java.sql.Date orderDate, long departmentID, long distribPointID)
			throws ServerArchipelException;
}
