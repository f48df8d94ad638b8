/*
 * Declares the stock counting operations behind one interface that extends IGenericManager: count
 * schedules, internet and stock count orders, customer inventory counts and exports to devices.
 * Every method declares ServerArchipelException, so any call can fail and the caller must handle
 * it. Dates are passed as long values, not Date objects. Five methods take a CallbackObject as
 * their first argument: the device import, the two schedule exports and the two process methods.
 */
package obvatia.bl.delivery;

import obvatia.bl.IGenericManager;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerInventoryCount;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.Plant;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The stock counting services (count schedules, internet orders, hand-held terminal import and export) as the
 * client and the server call them. Implemented by StockCountingMgr; the client gets it from
 * ProxyAppServer.getInstance().getStockCountingMgr().
 */
public interface IStockCountingMgr extends IGenericManager {

	void importFromHHT(CallbackObject progress) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, so the signature does not fix the element type and callers must
	 * cast each element.
	 */
	ArrayList getAllSchedulesForCustomerForDay(long customerID, long dayID, int replenishmentType)
			throws ServerArchipelException;

	void updateInternetOrder(InternetOrder obj) throws ServerArchipelException;

	/**
	 * Returns the order as a PersistentObject, so a caller that needs InternetOrder fields must
	 * cast the result; getStockCountOrderDetails has the same shape.
	 */
	PersistentObject getDetailInternetOrder(long id) throws ServerArchipelException;

	/**
	 * All four arguments are longs, the count date included; the name counDate stands as written.
	 */
	long generateInternetOrder(long custNumber, long depNumber, long dpNumber, long counDate)
			throws ServerArchipelException;

	ArrayList<InternetOrder> processInternetOrders(CallbackObject pl, long customerID, String reference, long webUserID,
			boolean deleteFirst, String dialogCode, long date) throws ServerArchipelException;

	ArrayList<InternetOrder> getAllInternetOrders(long ldate, long customerID, long stockCountScheduleID,
			long languageID1, long languageID2, long webUserID) throws ServerArchipelException;

	ArrayList<StockCountOrder> getExpectedStockCountOrders(long ldate) throws ServerArchipelException;

	/**
	 * onlyReceived is an extra flag next to the date, while the other list getters here take the
	 * date alone.
	 */
	ArrayList<StockCountOrder> getReceivedAndNotExpectedStockCountOrders(long ldate, boolean onlyReceived)
			throws ServerArchipelException;

	ArrayList<StockCountOrder> getReceivedWrongDay(long ldate) throws ServerArchipelException;

	PersistentObject getStockCountOrderDetails(long internetOrderId) throws ServerArchipelException;

	/**
	 * The schedule range is bounded by two Strings, a minimum and a maximum; unlike
	 * exportStockCountScheduleToHHT, this export also takes a count date.
	 */
	void exportStockCountScheduleToEasyMobiDik(CallbackObject progress, long customerID, String minStockCountSchedule,
			String maxStockCountSchedule, long lcountDate) throws ServerArchipelException;

	void exportStockCountScheduleToHHT(CallbackObject progress, long customerID, String minStockCountSchedule,
			String maxStockCountSchedule) throws ServerArchipelException;

	boolean isDistribuionPointCounted(long distribPointID) throws ServerArchipelException;

	/**
	 * Takes the same arguments as getMostRecentCountDateForCustomer, and both return their date as
	 * a long.
	 */
	long getNextCountDateForCustomer(long customerID, int replenismentType) throws ServerArchipelException;

	ArrayList<Long> getLast6BagTagsDatesForCustomer(long customerID, long countDate) throws ServerArchipelException;

	/**
	 * Both the dates argument and the result are raw ArrayLists, so the compiler checks neither
	 * element type.
	 */
	ArrayList getCustomerInventoryCountForDates(ArrayList dates, long customerId, long countDate, SelectionCriteria sc)
			throws ServerArchipelException;

	/**
	 * Create returns a long, while updateCustomerInventoryCount returns nothing.
	 */
	long createCustomerInventoryCount(CustomerInventoryCount cic) throws ServerArchipelException;

	void updateCustomerInventoryCount(CustomerInventoryCount cic) throws ServerArchipelException;

	void saveCustomerInventoryCount(long customerID, long countDate, ArrayList<CustomerInventoryCount> cicArray)
			throws ServerArchipelException;

	/**
	 * isAction2 and isAction3 are passed as they stand; lines is a raw ArrayList and two separate
	 * ReasonCode values are given.
	 */
	void processCustomerInventoryCount(CallbackObject pl, long customerID, ArrayList lines, boolean isAction2,
			boolean isAction3, ReasonCode circRC, ReasonCode realRC, String reference, String dialogCode)
			throws ServerArchipelException;

	void updateOrdersPendingRequest(long plantID, String mobileDeviceCode, long orderDate)
			throws ServerArchipelException;

	ArrayList<StockCountOrder> getPDAPERLStockCountOrders(long ldate) throws ServerArchipelException;

	String validateStockCountSchedule(ArrayList<Day> checkedDays, ArrayList<StockCountScheduleDist> selectedDepartments,
			StockCountSchedule scs, long scsID, Language lang, Locale locale) throws ServerArchipelException;

	void cancelPendingRequest() throws ServerArchipelException;

	void exportOrderRequest(Plant plant, String mobileDeviceCode, String BUCode, long lCountDate)
			throws ServerArchipelException;

	boolean existsDeliveryVariationProcessedForIO(long internetOrderID) throws ServerArchipelException;

	void resetStockCountOrder(long internetOrderID) throws ServerArchipelException;

	long getMostRecentCountDateForCustomer(long customerID, int replenismentType) throws ServerArchipelException;

	ArrayList<StockCountOrder> getSoiledCounts(long ldate) throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList of IDs, while skipOrders takes ArrayList<Long>, so here the compiler
	 * does not check that the elements are Long.
	 */
	void updateExtendedOrderDeadline(ArrayList internetOrderIDs, long extendedDeadline) throws ServerArchipelException;

	void skipOrders(ArrayList<Long> internetOrderIDs) throws ServerArchipelException;
}
