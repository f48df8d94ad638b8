/*
 * Declares InternetOrder data access on top of the generic persistence delegate typed to
 * InternetOrder. It covers detail and report collections, cleanup of processed, confirmed or
 * obsolete orders, deadline lookups, stock count handling and line storage. Callers pass customer,
 * department, distribution point and web user ids, java.sql.Date values and boolean selectors.
 * They get back ArrayList results, some of them raw, or nothing. Every method can throw
 * ServerArchipelException.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.InternetOrder;
import obvatia.bl.delivery.InternetOrderLine;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;

/**
 * Data access of InternetOrder objects, implemented by PDInternetOrder.
 */
public interface IPDInternetOrder extends IPersistenceDelegate<InternetOrder> {

	/**
	 * Takes a UniqueItem and a DistributionPoint object together with plain product and size code
	 * strings.
	 */
	public void processImportStockCountTransaction(UniqueItem uniqueItem, DistributionPoint dp, Date countDate, String productCode, String sizeCode)
			throws ServerArchipelException;

	/**
	 * Single-date overload with a calculateTotals switch. The overload two below takes a min and
	 * max date and an unnamed boolean flag in that place.
	 */
	public ArrayList<InternetOrder> getDetailCollection(Date date, long customerID, long fromDepartmentNo, long toDepartmentNo, boolean blank, boolean stockLines, boolean orderLines, long webUserID, boolean calculateTotals, long reportRunID)
			throws ServerArchipelException;

	/**
	 * Takes two dates but has no calculateTotals parameter, unlike both getDetailCollection
	 * overloads.
	 */
	public ArrayList<InternetOrder> getDetailCollectionForReport(Date date, Date date2, long customerID, long fromDepartmentNo, long toDepartmentNo, boolean blank, boolean stockLines, boolean orderLines, long webUserID, long reportRunID)
			throws ServerArchipelException;

	public ArrayList<InternetOrder> getDetailCollection(Date minDate, Date maxDate, long customerID, long fromDepartmentNo, long toDepartmentNo, boolean blank, boolean stockLines, boolean orderLines, long webUserID, boolean flag, long reportRunID)
			throws ServerArchipelException;

	public void deleteObsoleteData(long customerID) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, so this signature fixes no element type and callers must cast.
	 */
	public ArrayList getNotProcessedForCustomer(long customerID, long webUserID, boolean newWeb)
			throws ServerArchipelException;

	public ArrayList<InternetOrder> getConfirmedOrders(long customerID, int status) throws ServerArchipelException;

	public ArrayList<Department> getAllDepartmentsForInternetOrderDate(long customerId, long webUserId, Date countDate)
			throws ServerArchipelException;

	public void loadInternetOrderLineReferenceDetails(InternetOrder io) throws ServerArchipelException;

	/**
	 * Deletes by customer, schedule, web user and date, and returns nothing. The not-confirmed
	 * variant below returns a String.
	 */
	public void deleteNotProcessedForCustomer(long customerID, long scheduleID, long webUserID, Date date)
			throws ServerArchipelException;

	/**
	 * The only delete here that returns a value, a String. It also takes deleteOrders and
	 * futuredate switches.
	 */
	public String deleteNotConfirmedForCustomer(long customerID, Date date, boolean deleteOrders, boolean futuredate, long scheduleID, long webUserID)
			throws ServerArchipelException;

	/**
	 * Returns a java.sql.Time keyed by customer, an int day of week and a distribution point.
	 */
	public Time getOrderingDeadlineTimeForInternetOrder(long customerID, int aBSDayOfWeek, long distributionPointID)
			throws ServerArchipelException;

	/**
	 * tom is passed as a String, and deliveryDayDetermination as an int.
	 */
	public InternetOrder getInternetOrderForDistributionPoint(Date date, long customerID, long departmentID, long distributionID, String tom, int deliveryDayDetermination)
			throws ServerArchipelException;

	public void clearCountsForDepartment(long customerID, long departmentID, long distributionID, Date date)
			throws ServerArchipelException;

	public void revokeConfirmationPerInternetOrders(ArrayList<InternetOrder> orders) throws ServerArchipelException;

	public void updateInternetOrdersForWeb(InternetOrder inetOrder) throws ServerArchipelException;

	public ArrayList<String> getCountedInternetOrderCustomersForLogOff(long webUserID) throws ServerArchipelException;

	public void resetStockCountOrder(long internetOrderID) throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList of ids and a long deadline value.
	 */
	public void updateExtendedOrderDeadline(ArrayList internetOrderIDs, long extendedDeadline)
			throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList selected by count date, customer, an int and cpID.
	 */
	public ArrayList getCollection(Date countdate, long customerID, int number, long cpID)
			throws ServerArchipelException;

	/**
	 * The isNew flag picks the path for a single call. The long result is returned to the caller,
	 * whereas createLine below returns nothing.
	 */
	public long createOrStoreLine(long internetOrderID, InternetOrderLine internetOrderLine, boolean isNew)
			throws ServerArchipelException;

	public void createLine(long internetOrderID, InternetOrderLine iol) throws ServerArchipelException;

	public ArrayList<InternetOrder> getNotProcessedForDistrPoint(long distributionPointID)
			throws ServerArchipelException;

	/**
	 * standardDeliveryAmount is a boxed Integer, so null is a legal argument at the type level.
	 * The result is a primitive int.
	 */
	public int returnStdAmount(long sdlID, Date date, long customerID, long departmentID, Integer standardDeliveryAmount)
			throws ServerArchipelException;

	/**
	 * Deletes by distribution point narrowed by product, size definition and finishing method ids.
	 */
	public void deleteNotProcessedForDistrPoint(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;
}
