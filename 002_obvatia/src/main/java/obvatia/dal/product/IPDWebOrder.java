/*
 * Declares web order operations beyond the generic ones: creating orders and the order lines of a
 * distribution point, listing orders and departments by customer, web user, status, plant or
 * delivery date, issuing order IDs per business unit, and updating orders or revoking their
 * confirmation.
 */
package obvatia.dal.product;

import obvatia.bl.customer.Department;
import obvatia.bl.product.WebOrder;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of WebOrder objects.
 */
public interface IPDWebOrder extends IPersistenceDelegate<WebOrder> {

	/**
	 * Overloaded below with an extra boolean; both return a WebOrder.
	 */
	WebOrder createWebOrder(WebOrder order) throws ServerArchipelException;

	WebOrder createWebOrder(WebOrder wo, boolean flag) throws ServerArchipelException;

	/**
	 * Returns nothing; the lines are written for the customer, distribution point, work order and
	 * date passed in.
	 */
	void createWebOrdersLinesForDistributionPoint(long customerID, long distributionID, long workOrderID, String tom, Date date, long webUserID, boolean isCustomerDeliveryDate)
			throws ServerArchipelException;

	ArrayList<Department> getAllWebOrderDepartmentsMinInfoForWeb(long customerId, long webUserId, Date deliveryDate)
			throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, unlike the typed lists of the neighbouring methods.
	 */
	ArrayList getAllWebOrders(long customerID, long webUserLanguageID, int status, long webPlantID)
			throws ServerArchipelException;

	ArrayList<WebOrder> getAllWebOrdersForOrderByDatePage(long customerID, long webUserLanguageID, long webUserPlantID)
			throws ServerArchipelException;

	ArrayList<WebOrder> getAllWebOrdersMinInfoForCustomerAndDate(long customerId, Date deliveryDate)
			throws ServerArchipelException;

	ArrayList<String> getCountedWebOrderCustomersForLogOff(long webUserID) throws ServerArchipelException;

	/**
	 * Takes a business unit ID, so the next ID is asked for per business unit.
	 */
	long getNextIDForWebOrder(long buID) throws ServerArchipelException;

	WebOrder getWebOrderForWeb(long webOrderID, long customerID, long webUserID) throws ServerArchipelException;

	/**
	 * Returns an order ID as a long rather than the order.
	 */
	long getWebOrderIDForDeliveryDate(long customerID, long webUSerID, Date date) throws ServerArchipelException;

	/**
	 * Takes a list of orders and returns a list of orders.
	 */
	ArrayList<WebOrder> revokeConfirmationPerWebOrders(ArrayList<WebOrder> orders, long webUserID)
			throws ServerArchipelException;

	void updateInfoForWebOrder(long webOrderID, long webUserID, Date date, String reference) throws ServerArchipelException;
}
