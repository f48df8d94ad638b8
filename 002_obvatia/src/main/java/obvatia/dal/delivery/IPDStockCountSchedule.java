/*
 * Declares data access for stock count schedules. It answers which departments, days and
 * distribution points a customer has scheduled, which stock count orders are expected, received or
 * soiled on a date, and what the next or most recent count date is. It also declares updates of
 * pending order requests by plant, device code and order date. Every method throws
 * ServerArchipelException.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.StockCountOrder;
import obvatia.bl.delivery.StockCountSchedule;
import obvatia.bl.delivery.StockCountScheduleWeb;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.la.LAReplenishmentScheduleDTO;
import obvatia.dto.la.LAReplenishmentScheduleDeptDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of StockCountSchedule objects, implemented by PDStockCountSchedule.
 */
public interface IPDStockCountSchedule extends IPersistenceDelegate<StockCountSchedule> {

	public ArrayList<Department> getAllDeptForCustomer(long customer_id) throws ServerArchipelException;

	/**
	 * The schedule range is passed as a min and a max string, not as IDs, together with a day ID.
	 */
	public ArrayList getAllDeptScheduledForCustomer(long customer_id, String minStockCountSchedule, String maxStockCountSchedule, long day_id)
			throws ServerArchipelException;

	public ArrayList getScheduledDays(long customerID, long stockCountScheduleID) throws ServerArchipelException;

	public boolean isDistribuionPointAlreadyScheduled(long customerID, long stockCountScheduleID, long distribPointID, long dayID)
			throws ServerArchipelException;

	public ArrayList<Day> getAllCountDaysForCustomer(long customerID) throws ServerArchipelException;

	public ArrayList getAllSchedulesForCustomerForDay(long customerID, long dayID) throws ServerArchipelException;

	/**
	 * This overload adds an int replenishment type to the customer and day key of the one above.
	 */
	public ArrayList getAllSchedulesForCustomerForDay(long customerID, long dayID, int replenishmentType)
			throws ServerArchipelException;

	public ArrayList<StockCountSchedule> getAllStockCountSchedulePerCustomerForWeb(long customerID)
			throws ServerArchipelException;

	public ArrayList<StockCountScheduleWeb> getAllSchedulesForCustomer(long customerID, long languageID, long webUserID)
			throws ServerArchipelException;

	public ArrayList<StockCountOrder> getExpectedStockCountOrders(Date date) throws ServerArchipelException;

	public StockCountOrder getStockCountOrderDetails(long internetOrderId, Date orderDate) throws ServerArchipelException;

	public ArrayList<StockCountOrder> getReceivedAndNotExpectedStockCountOrders(Date date, boolean onlyReceived)
			throws ServerArchipelException;

	public ArrayList<StockCountOrder> getReceivedWrongDay(Date date) throws ServerArchipelException;

	public boolean existsStockCountScheduleForCustomer(long customerID) throws ServerArchipelException;

	/**
	 * This method and getMostRecentCountDateForCustomer at 319 take the same customer and
	 * replenishment type key and return a java.sql.Date.
	 */
	public Date getNextCountDateForCustomer(long customerID, int replenismentType) throws ServerArchipelException;

	/**
	 * The flag showCountDeadlinesToCust is passed in here, while the department variant at 304
	 * takes only the customer.
	 */
	public ArrayList<LAReplenishmentScheduleDTO> getReplenishmentScheduleForCustomerLA(long customerID, boolean showCountDeadlinesToCust)
			throws ServerArchipelException;

	public ArrayList<LAReplenishmentScheduleDeptDTO> getReplenishmentScheduleDeptForCustomerLA(long customerID)
			throws ServerArchipelException;

	/**
	 * It takes the same plant, device code and order date as the update at 310.
	 */
	public void updateOrdersPendingRequestInsertInternetOrders(long plantID, String mobileDeviceCode, Date orderDate)
			throws ServerArchipelException;

	public void updateOrdersPendingRequestUpdateInternetOrders(long plantID, String mobileDeviceCode, Date orderDate)
			throws ServerArchipelException;

	public ArrayList<StockCountOrder> getPDAPERLStockCountOrders(Date date) throws ServerArchipelException;

	/**
	 * It takes no arguments, so the implementation alone decides what it affects.
	 */
	public void cancelPendingRequest() throws ServerArchipelException;

	public boolean existsDeliveryVariationProcessedForIO(long internetOrderID) throws ServerArchipelException;

	public Date getMostRecentCountDateForCustomer(long customerID, int replenismentType) throws ServerArchipelException;

	public ArrayList<StockCountOrder> getSoiledCounts(Date date) throws ServerArchipelException;
}
