/*
 * Declares the data-access contract for route stops and extends the child-persistence contract
 * typed to RouteStop. Its lookups key stops by customer, route, delivery point, plant, date, day
 * number or stop number. Many return a raw ArrayList or a List<?>, so callers cast the elements
 * they read. Every method is declared to throw ServerArchipelException.
 */
package obvatia.dal.delivery;

import java.util.List;

import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.plant.BusinessUnit;

import obvatia.bl.billing.RouteAssistantTransaction;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of RouteStop objects, implemented by PDRouteStop.
 */
public interface IPDRouteStop extends IPDPOChild<RouteStop> {

	/**
	 * The overload at 55 adds a driving date to the same customer and route key.
	 */
	public RouteStop getRouteStopForCustomerForRoute(long customerID, long routeID) throws ServerArchipelException;

	/**
	 * The result is a raw ArrayList, so callers cast each element.
	 */
	public ArrayList getAllRouteStopsForCustomerForDay(long customerID, int aBSDayOfWeek, long plantID, long cLientDeliveryPointForDeliveryNote, Date deliveryDate)
			throws ServerArchipelException;

	public RouteStop getRouteStopForCustomerForDate(long customerID, Date deliveryDate, long deliveryPointID, long processBUID)
			throws ServerArchipelException;

	public ArrayList getRouteStopForCustomerForGarments(long customerID, long deliveryPointID)
			throws ServerArchipelException;

	public ArrayList getRouteStopsAtCustomersToDeliver(RouteControl routeControl, boolean flag)
			throws ServerArchipelException;

	public RouteStop getRouteStopForRouteInfoExport(long custID, int i) throws ServerArchipelException;

	/**
	 * There are two existence checks. This one keys by route number, date, stop number, customer
	 * and day number, while the one at 51 keys by stop number, date and route ID.
	 */
	public boolean checkIfExistsRouteStop(int routeNumber, Date date, int stopNumber, long customerID, int dayNumber)
			throws ServerArchipelException;

	public long getNoOfRouteStopsForCustomer(long customerID, long id, long plantID) throws ServerArchipelException;

	public ArrayList getStopsSatusBring(ArrayList routeControlList, boolean flag) throws ServerArchipelException;

	public void createNewPermanentRouteStop(RouteAssistantTransaction rat) throws ServerArchipelException;

	public boolean checkIfExistsRouteStop(int stopNumber, Date date, long routeID) throws ServerArchipelException;

	public Route getMinRouteForCustomer(long customerID, Date endDate) throws ServerArchipelException;

	public RouteStop getRouteStopForCustomerForRoute(long relatedCustomerID, long routeID, Date drivingDate)
			throws ServerArchipelException;

	RouteStop getRouteStopForCustRouteDelPoint(long customerID, long routeID, long deliveryPointID) throws ServerArchipelException;
	ArrayList getCustomersForRoute(long routeID) throws ServerArchipelException;
	ArrayList getRouteStopsForCustomerAndPlant(long customerID, long plantID) throws ServerArchipelException;
	/**
	 * The declared return type is Object, so callers must cast the result to use it.
	 */
	Object inactivateRouteStop(long routeStopID, Date dateInactive) throws ServerArchipelException;
	/**
	 * This overload adds a date and an InvoiceFrequency to the route control, business unit and
	 * byCustomerNumber flag that the overload at 63 takes alone.
	 */
	List<?> getRouteStopsAtCustomersToInvoice(RouteControl routeControl, Date date, BusinessUnit businessUnit, InvoiceFrequency invoiceFrequency, boolean byCustomerNumber) throws ServerArchipelException;
	List<?> getRouteStopsAtCustomersToInvoice(RouteControl routeControl, BusinessUnit businessUnit, boolean byCustomerNumber) throws ServerArchipelException;
	DeliveryPoint getBussHrsPerStop(Stop stop) throws ServerArchipelException;
	String getRouteListInstructions(long routeStopID) throws ServerArchipelException;
	int getNextFreeStopNumber(RouteStop routeStop) throws ServerArchipelException;
	void updateRouteStopForReplacedPerson(long replacedContactPersonID, long newContactPersonID) throws ServerArchipelException;

	/**
	 * This method and the two canDelete checks after it return an int rather than a boolean, so
	 * callers compare the returned code instead of testing true or false.
	 */
	int canDeleteDeliveryDay(long customerID, long id, int daynr) throws ServerArchipelException;

	int canDeleteDeliveryScheme(long customerID, long deliverySchemeId) throws ServerArchipelException;

	int canDeleteRouteStop(long customerID, long dspsID, long dayID) throws ServerArchipelException;

	RouteStop getRouteForCustomerAndDistributionPoint(Date date, long customerID, long deliveryPointID) throws ServerArchipelException;

	RouteStop getRouteStopForReturnRoute(RouteStop rs) throws ServerArchipelException;

	ArrayList getRouteStopsForRouteControlCreation(long routeID) throws ServerArchipelException;

	/**
	 * lastVisitedDate is passed as a long, unlike the java.sql.Date parameters elsewhere in this
	 * interface.
	 */
	int isRouteStopDefined(long customerID, long routeID, int stopNumber, long deliveryPointID, long lastVisitedDate) throws ServerArchipelException;

	/**
	 * The move is given as business keys rather than IDs. A from side and a to side each have a
	 * day number, route number, stop number and delivery scheme code. The customer number,
	 * delivery point code, depot code, the visited dates as longs and a sort sequence complete the
	 * call.
	 */
	void moveRouteStopProcedure(long firstVisitedDate, long lastVisitedDate, long customerNumber, String deliveryPointCode, int fromDayNumber, int routeNumber, String depotCode, int stopNumber, String fromDeliverySchemeCode, int toDayNumber, int toRouteNumber, int toStopNumber, String toDeliverySchemeCode, int sortSequence) throws ServerArchipelException;
}
