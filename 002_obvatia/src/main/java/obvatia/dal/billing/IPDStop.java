/*
 * Declares the Stop persistence contract on top of IPersistenceDelegate<Stop>: single-Stop
 * lookups, list queries, boolean checks and void updates, each throwing ServerArchipelException.
 * Several names are overloaded with extra parameters, among them getStopForCustomerForDate,
 * getStopsPerRouteStop, getCollection, getStatusFromStopsForDateField, getStopForCustomerForRoute
 * and createStopSignature, so a call picks its variant by the number and types of its arguments.
 * Most list results are raw ArrayList, which leaves the element type to the implementation and a
 * cast to the caller.
 */
package obvatia.dal.billing;

import java.util.List;
import obvatia.bl.customer.Address;

import obvatia.bl.billing.DeliverySignature;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.billing.StopVO;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.InternalImage;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of Stop objects, implemented by PDStop.
 */
public interface IPDStop extends IPersistenceDelegate<Stop> {

	/**
	 * This is the widest of the three getStopForCustomerForDate overloads: it adds the boolean
	 * flag, deliveryPointID and processBUID to the customer and java.sql.Date of the two-argument
	 * form.
	 */
	public Stop getStopForCustomerForDate(long customerID, Date deliveryDate, boolean flag, long deliveryPointID, long processBUID)
			throws ServerArchipelException;

	/**
	 * Returns a single Stop for a stop ID, unlike the list queries that follow.
	 */
	public Stop getMoveOutStop(long stopID) throws ServerArchipelException;

	/**
	 * The three-argument overload names its boolean checkRouteStop, while the five-argument form
	 * calls it flag.
	 */
	public Stop getStopForCustomerForDate(long customerID, Date deliveryDate, boolean checkRouteStop)
			throws ServerArchipelException;

	/**
	 * Keyed by route stop, stop number and date rather than by stop ID; stopNumber is an int,
	 * while IDs throughout are long.
	 */
	public boolean isStopMovedOutForDrivingDate(long routeStopID, int stopNumber, Date deliveryDate)
			throws ServerArchipelException;

	/**
	 * One of two overloads: this one takes a built DeliverySignature, the other takes its parts
	 * (stop ID, personIdentification and an InternalImage). Both return void, so a failure reaches
	 * the caller only as the exception.
	 */
	public void createStopSignature(DeliverySignature delivSig) throws ServerArchipelException;

	public void createStopSignature(long stopID, String personIdentification, InternalImage image) throws ServerArchipelException;

	public void updateVisitAndTranvelMinutesForRC(long routeControlID) throws ServerArchipelException;

	/**
	 * The four-argument getStopsPerRouteStop takes id, rcID, customerID and id2, all long. Swapped
	 * arguments still compile, so order must match the implementation.
	 */
	public ArrayList getStopsPerRouteStop(long id, long rcID, long customerID, long id2) throws ServerArchipelException;

	/**
	 * The result is a raw list keyed by route control, customer and a third long named id.
	 */
	public ArrayList getNormalOrMovedInStopsPerRouteControl(long rcID, long customerID, long id)
			throws ServerArchipelException;

	/**
	 * The plainest overload: customer and date only.
	 */
	public Stop getStopForCustomerForDate(long customerID, Date deliveryDate) throws ServerArchipelException;

	/**
	 * Unlike most queries here, the result is typed ArrayList<Stop>.
	 */
	public ArrayList<Stop> getAllMoveInStops(long customerID, Date deliveryDate) throws ServerArchipelException;

	/**
	 * Takes the RouteControl object itself rather than its ID, plus a boolean flag.
	 */
	public ArrayList getInactiveStopsForInactiveCustomers(RouteControl routeControl, boolean flag)
			throws ServerArchipelException;

	public boolean existsManualStopForRouteStop(long routeStopID, long routeControlID) throws ServerArchipelException;

	/**
	 * The argument is a raw list, so the element type of routeStatusControlIDs is not checked at
	 * compile time.
	 */
	public ArrayList getStopsForLinkOrdersToRouteControl(ArrayList routeStatusControlIDs)
			throws ServerArchipelException;

	public Stop getMoveOutStopForLinkOrdersToRouteStatusControl(long stopID) throws ServerArchipelException;

	public ArrayList getStopDeliveryNotesForExportPDS(RouteControl rc) throws ServerArchipelException;

	/**
	 * Routes are selected by the int range minRouteNumber to maxRouteNumber, together with the
	 * allRoutes boolean and a plantID.
	 */
	public ArrayList getAllStopsForExternalRouteOptimization(Date drivingDate, int minRouteNumber, int maxRouteNumber, boolean allRoutes, long plantID)
			throws ServerArchipelException;

	public Stop getStopForOptimizingStatusImport(long oldRCID, int newStopNr) throws ServerArchipelException;

	/**
	 * The second overload below adds the boolean checkStopsWihtoutDistributionPoint; the year is
	 * an int in both.
	 */
	public ArrayList getStatusFromStopsForDateField(long distributionPointID, long customerIDOfDistribPoint, int year, long processingBusinessUnitID)
			throws ServerArchipelException;

	public ArrayList getStatusFromStopsForDateField(long distributionPointID, long customerIDOfDistribPoint, int year, boolean checkStopsWihtoutDistributionPoint, long processingBusinessUnitID)
			throws ServerArchipelException;

	/**
	 * An int number sits between the customer and the java.sql.Date start and end of the range.
	 */
	public ArrayList getStopsForCustomer(long customerID, int number, Date startDate, Date endDate)
			throws ServerArchipelException;

	public Stop getFirstStopForRouteControlAndCustomer(long custID, long route_id) throws ServerArchipelException;

	public Stop getCustomerForStop(long stopID) throws ServerArchipelException;

	/**
	 * The first of three getStopForCustomerForRoute overloads. It starts with newRouteControlID
	 * and then customerID, while the two others start with customerID and then routeId, so
	 * arguments are not interchangeable between them.
	 */
	public Stop getStopForCustomerForRoute(long newRouteControlID, long customerID, long deliveyPointID, long contactPersonID, int deliveryFee)
			throws ServerArchipelException;

	public void updateStopsForCompleteSoilCount(long dipID) throws ServerArchipelException;

	public Stop getFirstStopForDeliveryPoint(long customerID, long routeControlID, long deliveryPointID)
			throws ServerArchipelException;

	public ArrayList getStopsForCustomerInRouteControl(long customerID, long routeControlID, boolean flag)
			throws ServerArchipelException;

	public boolean routeControlHasOnlyPickUpStops(long rcID) throws ServerArchipelException;

	/**
	 * The five-argument overload at the other getCollection adds isSettlementActive to these four
	 * parameters.
	 */
	public ArrayList getCollection(SelectionCriteria sc, boolean minimalInfo, long deliveredForRcID, boolean isToBeDeliveredStop)
			throws ServerArchipelException;

	public ArrayList<Stop> getStopsForMaps(ArrayList<StopVO> stopsList) throws ServerArchipelException;

	public void processScanBagTag(long bagTagID) throws ServerArchipelException;

	/**
	 * The bulk updates take raw stop lists; updateStopsStatus sets one int status for all, and
	 * unlinkFromStop names the target table by a String.
	 */
	public void updateStopsStatus(ArrayList stopList, int status) throws ServerArchipelException;

	public void unlinkFromStop(ArrayList stopList, String table) throws ServerArchipelException;

	public void removeStops(ArrayList stopList) throws ServerArchipelException;

	/**
	 * The three-argument getStopsPerRouteStop names its longs routeStopID, routeControlID and
	 * customerID.
	 */
	public ArrayList getStopsPerRouteStop(long routeStopID, long routeControlID, long customerID)
			throws ServerArchipelException;

	public ArrayList getCollectionToAutoOrder(long routeControlID, boolean flag) throws ServerArchipelException;

	public ArrayList getStopsForVisits(SelectionCriteria sc, StandardDelivery sd, Customer cust, long stop_id)
			throws ServerArchipelException;

	public ArrayList getStopsForPendingDeliveries(Date date, long customer_ID, long deliveryPoint_ID)
			throws ServerArchipelException;

	public ArrayList getStopsPerRouteForCheckInScreen(SelectionCriteria conditions) throws ServerArchipelException;

	public ArrayList getCollection(SelectionCriteria sc, boolean minimalInfo, long deliveredForRcID, boolean isToBeDeliveredStop, boolean isSettlementActive)
			throws ServerArchipelException;

	/**
	 * Returns a long rather than a Stop. It is the only method here that takes java.util.Date,
	 * which a java.sql.Date argument also fits since it is a subclass.
	 */
	public long getActiveStop(long routeId, java.util.Date date, long customerId, long deliveryPointId)
			throws ServerArchipelException;

	public Stop getStopForContainerShippingScan(long customerID, long deliveryPointID, Date date)
			throws ServerArchipelException;

	public void quitScanBagTag(Date pickUpDate, long workstationID) throws ServerArchipelException;

	public void updateStopForInscan(long customerID, long rcID, long delPoint_ID) throws ServerArchipelException;

	public Stop getStopForCustomerForRoute(long customerID, long routeId, Date deliveryDate) throws ServerArchipelException;

	/**
	 * Adds delPoint_ID to the three-argument form above.
	 */
	public Stop getStopForCustomerForRoute(long customerID, long routeId, Date bagTagPlannedDeliveryDate, long delPoint_ID)
			throws ServerArchipelException;

	public void createStopsForRouteControl(RouteControl rc) throws ServerArchipelException;

	/**
	 * Members declared without public are public all the same, as every interface method is.
	 */
	boolean existsStopForCustomer(long customerID, long stopID, Date fromDate, Date toDate) throws ServerArchipelException;
	ArrayList getStopsForCustomerAndPlant(long customerID, long plantID) throws ServerArchipelException;
	Stop getRecentStopForPDA(long customerID) throws ServerArchipelException;
	boolean isStopVisited(long routeControlID, long stopID) throws ServerArchipelException;
	boolean hasRCStopsWithEmailStatusNeedsToCreatePDF(long routeControlID) throws ServerArchipelException;
	/**
	 * Returns Object, so the caller must know what the implementation actually returns.
	 */
	Object updateEmailStatusForStops(long routeControlID) throws ServerArchipelException;
	String getRouteStopCode(long routeStopID) throws ServerArchipelException;
	/**
	 * withGpsPosition is passed through as a boolean alongside the delivery point and customer.
	 */
	DeliverySignature getMostRecentDelivSignature(long deliveryPointID, long customerID, boolean withGpsPosition) throws ServerArchipelException;
	Address getStopAddressCoordinates(long stopID) throws ServerArchipelException;
	void updateStopsForReplacedPerson(long replacedContactPersonID, long newContactPersonID) throws ServerArchipelException;

	ArrayList getMovedStopsForRouteControl(long rcID) throws ServerArchipelException;

	/**
	 * Typed ArrayList<Stop>, keyed by five values that start with processingBusinessUnitId.
	 */
	ArrayList<Stop> getStopListOfCustomerAndDeliveryPoint(long processingBusinessUnitId, long routeID, long customerID, Date deliveryDate, long deliveryPointId) throws ServerArchipelException;

	ArrayList getStopNumberAndRouteForDelDateCustDelPoint(Date date, long customerID, long deliveryPointID) throws ServerArchipelException;

	/**
	 * Returns a raw list, whereas loadStopInfoForHHT below returns List<Stop> for the same kind of
	 * route control key.
	 */
	ArrayList getStopsForRouteControl(long routeControlID) throws ServerArchipelException;

	/**
	 * The stops of the route control for the handheld, with their customer, delivery point, route
	 * stop and contact person; withInvoiceInfo and moduleNav as the route assistant passes them
	 * (moduleNav: the navigation address of the stops is read).
	 */
	List<Stop> loadStopInfoForHHT(RouteControl routeControl, boolean withInvoiceInfo, boolean moduleNav) throws ServerArchipelException;
}
