/*
 * Declares data access for a customer's delivery schemes as a child delegate (IPDPOChild), adding
 * loaders, existence checks, deletes and stores keyed mostly by customer ID, delivery scheme ID
 * and day ID. Several queries come in overloads where the shorter form omits a flag or filter such
 * as stopType, minimalInfo, onlyDeliverySchemeId, departmentID or deliveryDate. Day IDs are long
 * in most methods but int in the per-day scheme lookups and the next-delivery-day methods, so
 * callers convert between them. Every method declares ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerDeliveryScheme;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of CustomerDeliveryScheme objects, implemented by PDCustomerDeliveryScheme.
 */
public interface IPDCustomerDeliveryScheme extends IPDPOChild<CustomerDeliveryScheme> {

	/**
	 * Returns a raw ArrayList whose element type the signature does not fix; the overload below
	 * adds an int stopType.
	 */
	public ArrayList loadAll(long parentID, boolean loadRoutes) throws ServerArchipelException;

	public ArrayList loadAll(long parentID, boolean loadRoutes, int stopType) throws ServerArchipelException;

	/**
	 * The argument order here is customer, day, scheme, while
	 * getCustomerDeliverySchemeForDayAndScheme takes scheme before day; swapping two longs still
	 * compiles.
	 */
	public void removeCustomerDeliveryScheme(long customer_id, long day_id, long deliveryscheme_id)
			throws ServerArchipelException;

	/**
	 * Takes a raw list of schemes, a create flag and the customer's activation date, and reports
	 * the outcome as a boolean.
	 */
	public boolean storeCustomerDeliverySchemes(long customerID, long deliverySchemeID, ArrayList deliverySchemes, boolean create, java.sql.Date customerDateActive)
			throws ServerArchipelException;

	public CustomerDeliverySchemePerWeek getCustomerDeliverySchemePerWeek(long customerID, long deliverySchemeID)
			throws ServerArchipelException;

	/**
	 * The two-argument overload above has no minimalInfo flag; this one lets the caller set it
	 * explicitly.
	 */
	public CustomerDeliverySchemePerWeek getCustomerDeliverySchemePerWeek(long customerID, long deliverySchemeID, boolean minimalInfo)
			throws ServerArchipelException;

	public void deleteCustomerDeliverySchemes(long customerID, long deliverySchemeID) throws ServerArchipelException;

	public void deleteCustomerDeliverySchemesForOneCustomer(long customerID) throws ServerArchipelException;

	public void deleteCustomerDeliveryDays(long customerID, long deliverySchemeID) throws ServerArchipelException;

	public void deleteRouteStops(long customerID, long deliverySchemeID) throws ServerArchipelException;

	/**
	 * Narrows deleteRouteStops by a day ID, which is given between the customer ID and the scheme
	 * ID.
	 */
	public void deleteRouteStops(long customerID, long dayID, long deliverySchemeID) throws ServerArchipelException;

	/**
	 * Uses the same customer, scheme, day order as getRouteStopsForDeliverySchemeAndDay, plus an
	 * int stopType as in the loadAll overload.
	 */
	public ArrayList loadRoutes(long customerID, long deliverySchemeID, long dayID, int stopType, boolean loadAllDetails)
			throws ServerArchipelException;

	/**
	 * The result is typed ArrayList<DeliveryScheme>, but dayID is an int here, not a long.
	 */
	public ArrayList<DeliveryScheme> getCustomerDeliverySchemeForDay(long customerID, int dayID, boolean activeOnly)
			throws ServerArchipelException;

	public ArrayList<DeliveryScheme> getCustomerDeliverySchemeForDay(long customerID, int dayID, boolean activeOnly, long onlyDeliverySchemeId)
			throws ServerArchipelException;

	public void cleanCustomerAndDepartmentDeliveryDays(long customerID) throws ServerArchipelException;

	/**
	 * typeOfMerchandise is an int, as in getNextDeliveryDay and isCustomerDeliveredOnDay, and
	 * deliveryDays is a raw list.
	 */
	public void storeDeliveryDays(long customerID, long deliverySchemeID, int typeOfMerchandise, ArrayList deliveryDays)
			throws ServerArchipelException;

	public DeliveryScheme getMaxFreqCustomerDeliverySchemeForDay(long customerID, int dayID)
			throws ServerArchipelException;

	public ArrayList loadAllInfo(long customerID) throws ServerArchipelException;

	public ArrayList loadAllInfo(long customerID, boolean loadRouteStops) throws ServerArchipelException;

	/**
	 * The shorter loadAllInfo overloads omit the loadRouteStops flag and the delivery date.
	 */
	public ArrayList loadAllInfo(long customerID, boolean loadRouteStops, Date deliveryDate)
			throws ServerArchipelException;

	public ArrayList getAllDistinctCustomerDeliverySchemes(long customerID) throws ServerArchipelException;

	public String getDeliverySchemeCodeWithHighFreq(long customerID) throws ServerArchipelException;

	public void updateCustomerDeliverySchemsForProcessInactivateCustDS(long customerID, long deliverySchemeID, long dayID)
			throws ServerArchipelException;

	public boolean existsDeliveryDay(long customerID, long dayID) throws ServerArchipelException;

	public boolean existsDeliveryDay(long customerID, long dayID, boolean other) throws ServerArchipelException;

	public boolean existsOtherBillingDay(long customerID, long dayID) throws ServerArchipelException;

	/**
	 * Keyed by plant ID rather than customer ID, unlike the other queries here.
	 */
	public ArrayList getCustomerDeliveryDaysForLogForProcessInactivateCustDS(long plantID, boolean deliveryDayUS)
			throws ServerArchipelException;

	public void deleteDeliveryDayAndProductDeliveryDay(long customerID, long dayID) throws ServerArchipelException;

	public void deleteCustomerDeliveryDay(long customerID, long dayID) throws ServerArchipelException;

	public ArrayList<Day> loadAllDeliveryDays(long customerID) throws ServerArchipelException;

	public ArrayList<Day> loadAllDeliveryDays(long customerID, long deliverySchemeID) throws ServerArchipelException;

	public boolean existsOtherSchemeWithDelivery(long customerID, long deliverySchemeID, int deliveryType)
			throws ServerArchipelException;

	public boolean existsOtherDayWithDelivery(long customerID, long dayID, int deliveryType)
			throws ServerArchipelException;

	/**
	 * Takes the schemes as a single String rather than a list, and the signature does not fix its
	 * format.
	 */
	public void deleteCustomerDeliverySchemesWithoutRouteStop(long customerID, long dayID, String delSchemes)
			throws ServerArchipelException;

	public int getNextDeliveryDay(long customerID, long deliverySchemeID, int typeOfMerchandise, int fromDay)
			throws ServerArchipelException;

	/**
	 * Returns an int day, and this overload adds a department ID to the customer, scheme,
	 * merchandise type and starting day.
	 */
	public int getNextDeliveryDay(long customerID, long deliverySchemeID, int typeOfMerchandise, int fromDay, long departmentID)
			throws ServerArchipelException;

	public boolean isCustomerDeliveredOnDay(long customerID, long deliverySchemeID, int typeOfMerchandise, int deliveryDay)
			throws ServerArchipelException;

	public boolean isCustomerDeliverySchemeDefined(long customerID, long deliverySchemeID) throws ServerArchipelException;

	public ArrayList getRouteStopsForDeliverySchemeAndDay(long customerID, long deliverySchemeID, long dayID)
			throws ServerArchipelException;

	public ArrayList getDeliverySchemeForCustomerAndRoute(long customerID, long routeStopID)
			throws ServerArchipelException;

	/**
	 * Takes a concrete delivery date instead of a day ID.
	 */
	public boolean existsDeliveryDayForMovedInRoute(long customerID, java.sql.Date deliveryDate, boolean other)
			throws ServerArchipelException;

	public boolean existsDeliveryDayOfTypeOfMerchandise(long customerID, int typeOfMerchandise)
			throws ServerArchipelException;

	/**
	 * Returns a single CustomerDeliveryScheme, unlike the list lookups, and takes the scheme
	 * before the day.
	 */
	public CustomerDeliveryScheme getCustomerDeliverySchemeForDayAndScheme(long customerID, long deliverySchemeID, long dayID)
			throws ServerArchipelException;
}
