/*
 * Declares route data access on top of the generic delegate. It covers route and route stop
 * lookups for a customer by date, delivery point, plant and delivery scheme, route lists per day,
 * plant, user or scheme, and business unit lookups per route. Several methods come as overloads
 * that add filters, and many return raw ArrayList. Dates are java.sql.Date, most ids are long, and
 * route numbers are int.
 */
package obvatia.dal.delivery;

import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.util.SelectionCriteria;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.DTOCode;

/**
 * Data access of Route objects, implemented by PDRoute.
 */
public interface IPDRoute extends IPersistenceDelegate<Route> {

	/**
	 * Three overloads, all returning a raw ArrayList. This one takes a customer id, a date, an int
	 * and an id. The second names the int typeOfMerchandise and adds a boolean flag and a plant
	 * id, and the third adds another boolean and a delivery scheme id filter.
	 */
	public ArrayList getLastInRouteAndRouteStopAndDateOfCustomer(long customerID, Date sysDate, int number, long id)
			throws ServerArchipelException;

	/**
	 * This lookup takes two dates plus customer and delivery point ids.
	 * getNextDateFromMovedInOrManualStops below adds a trailing int, and both return a Stop.
	 */
	public Stop getNextDateFromMovedInStops(Date deliveryDate, Date nextDate, long customerID, long delPointID)
			throws ServerArchipelException;

	/**
	 * Seven parameters, including an int day and a visit date, yield a single RouteStop.
	 */
	public RouteStop getRouteStopForCustomerAndDeliveryScheme(long plantID, long customerID, long dsID, int day, long deliveryPointID, long routeID, Date visitDate)
			throws ServerArchipelException;

	public Stop getNextDateFromMovedInOrManualStops(Date deliveryDate, Date date, long customerID, long delPointID, int number)
			throws ServerArchipelException;

	public ArrayList getAllActiveRoutesForTS(long plantForBusinessUnit, long dayID, long customerID, Date activeDate)
			throws ServerArchipelException;

	/**
	 * Two overloads, both returning List<RouteStop> for one delivery date, plant and business
	 * unit. This one filters by a depot code range (String) and a route number range (int). The
	 * other filters by customer number, distribution point number and department code ranges, all
	 * long, each given as a min and max pair.
	 */
	public List<RouteStop> getCustomerRouteStopsToDeliver(Date deliveryDate, long plantID, long businessUnitID, String minDepotCode, String maxDepotCode, int minRouteNumber, int maxRouteNumber)
			throws ServerArchipelException;

	public List<RouteStop> getCustomerRouteStopsToDeliver(Date deliveryDate, long plantID, long businessUnitID, long minCustomerNumber, long maxCustomerNumber, long minDistributionPointNo, long maxDistributionPointNo, long minDepartmentCode, long maxDepartmentCode)
			throws ServerArchipelException;

	public Route getRouteByNumberDayAndPlant(int routeNumber, long dayID, long plantID) throws ServerArchipelException;

	public ArrayList getLastInRouteAndRouteStopAndDateOfCustomer(long customerID, Date dvDate, int typeOfMerchandise, long delPointID, boolean flag, long plantID)
			throws ServerArchipelException;

	public ArrayList getLastInRouteAndRouteStopAndDateOfCustomer(long customerID, Date dvDate, int typeOfMerchandise, long delPointID, boolean flag, long plantID, boolean flag2, long filterOnDeliverySchemeIdFromCpl)
			throws ServerArchipelException;

	public ArrayList getRoutesForPendingDeliveries(Date date, long customer_ID, long deliveryPoint_ID)
			throws ServerArchipelException;

	public ArrayList getAllDrivenDaysForRouteNoAndPlant(int routeNumber, long plantID) throws ServerArchipelException;

	public String getRouteNumberAndDescriptioForScanDisplay(long routeID, long stopID) throws ServerArchipelException;

	/**
	 * Takes a plant id and returns nothing, unlike the surrounding queries, which receive the
	 * plant as an argument.
	 */
	public void setPlantID(long plantID) throws ServerArchipelException;

	/**
	 * Void, so it can only act on the given Route or on stored data.
	 */
	public void loadInfoForCreateRouteControl(Route route) throws ServerArchipelException;

	public Route getRouteIDForOutscanSortBatch(int driveDay, long custId, Date plannedDate)
			throws ServerArchipelException;

	public Route getRouteByCustomerAndDeliveryDate(long customerID, Date plannedDeliveryDate)
			throws ServerArchipelException;

	public ArrayList getRoutesInfoForBagTag(long customerID, Date pickUpDate, Route pickUpRoute, long deliveryPointID)
			throws ServerArchipelException;

	/**
	 * This method and those after it are declared without public, but interface members are
	 * implicitly public, so their visibility equals the others.
	 */
	long getRouteIDByDateAndPlant(int routeNumber, Date date, long plantID) throws ServerArchipelException;
	/**
	 * Returns Object, so callers get no compile-time type for the result.
	 */
	Object updatePlantIDAndDepotID(long routeID, long plantID, long depotID) throws ServerArchipelException;
	/**
	 * Returns a single String rather than a list.
	 */
	String getAllDrivingsDaysForCustAndPlant(long customerID, long plantID) throws ServerArchipelException;



	ArrayList getAllDistinctRouteNumbersForCombo(long plantID) throws ServerArchipelException;

	/**
	 * The routeActive parameter is a String here and in the getAllRoutesForDay overloads, not a
	 * boolean.
	 */
	ArrayList getAllRoutesForCombo(long plant_id, String routeActive, boolean onlyRouteNumbers) throws ServerArchipelException;

	ArrayList getAllRoutesForCustomerAndDrivingDate(long customerID, Date date, boolean flag) throws ServerArchipelException;

	ArrayList getAllRoutesForCustomerForDay(long customerID, long dayID, long plantID, long deliveryPointID, boolean isOrderByDayNo, Date date) throws ServerArchipelException;

	/**
	 * Three overloads. The first takes a day and the active text, and the second a day, plant,
	 * active text and a boolean. The third takes a day, plant, active text and an extra long id.
	 */
	ArrayList getAllRoutesForDay(long dayID, String routeActive) throws ServerArchipelException;

	ArrayList getAllRoutesForDay(long dayID, long plantID, String routeActive, boolean isPackingDay) throws ServerArchipelException;

	ArrayList getAllRoutesForDay(long dayID, long plant_ID, String routeActive, long id) throws ServerArchipelException;

	ArrayList getAllRoutesForDayAndScheme(long deliveryDayID, DeliveryScheme forDeliveryScheme) throws ServerArchipelException;

	ArrayList getAllRoutesForDayAndSystemUser(long dayID, long userID, String routeActive) throws ServerArchipelException;

	/**
	 * Ranges are passed as min and max pairs: district codes as String, route manager numbers as
	 * long.
	 */
	ArrayList getAllRoutesForDayDistrictRouteManager(long dayID, long plantID, String routeActive, long id, String minDistrictCode, String maxDistrictCode, long minRouteMgrNo, long maxRouteMgrNo) throws ServerArchipelException;

	/**
	 * Takes a SelectionCriteria and a typed list of delivery schemes, but returns a raw ArrayList.
	 */
	ArrayList getAllRoutesForSchemes(SelectionCriteria sc, ArrayList<DeliveryScheme> dSchemes) throws ServerArchipelException;

	ArrayList getAllRoutesValidForDay(long dayID, long plantID, String text, Date date) throws ServerArchipelException;

	/**
	 * Both this and the invoice variant below take a route id and return a BusinessUnit.
	 */
	BusinessUnit getBusinessUnitForRoute(long rID) throws ServerArchipelException;

	BusinessUnit getInvoiceBusinessUnitForRoute(long rID) throws ServerArchipelException;

	/**
	 * The only method in this interface that takes no parameters; it returns a typed
	 * List<DTOCode>.
	 */
	List<DTOCode> getRouteCodeMasterList() throws ServerArchipelException;
}
