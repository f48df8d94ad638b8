package obvatia.dal.delivery;

import obvatia.bl.billing.RouteAssistantTransaction;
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

	public RouteStop getRouteStopForCustomerForRoute(long customerID, long routeID) throws ServerArchipelException;

	public ArrayList getAllRouteStopsForCustomerForDay(long customerID, int aBSDayOfWeek, long plantID, long cLientDeliveryPointForDeliveryNote, Date deliveryDate)
			throws ServerArchipelException;

	public RouteStop getRouteStopForCustomerForDate(long customerID, Date deliveryDate, long deliveryPointID, long processBUID)
			throws ServerArchipelException;

	public ArrayList getRouteStopForCustomerForGarments(long customerID, long deliveryPointID)
			throws ServerArchipelException;

	public ArrayList getRouteStopsAtCustomersToDeliver(RouteControl routeControl, boolean flag)
			throws ServerArchipelException;

	public RouteStop getRouteStopForRouteInfoExport(long custID, int i) throws ServerArchipelException;

	public boolean checkIfExistsRouteStop(int number, Date date, int number2, long customerID, int dayNumber)
			throws ServerArchipelException;

	public long getNoOfRouteStopsForCustomer(long customerID, long id, long plantID) throws ServerArchipelException;

	public ArrayList getStopsSatusBring(ArrayList routeControlList, boolean flag) throws ServerArchipelException;

	public void createNewPermanentRouteStop(RouteAssistantTransaction rat) throws ServerArchipelException;

	public boolean checkIfExistsRouteStop(int stopNumber, Date date, long routeID) throws ServerArchipelException;

	public Route getMinRouteForCustomer(long customerID, Date endDate) throws ServerArchipelException;

	public RouteStop getRouteStopForCustomerForRoute(long relatedCustomerID, long routeID, Date drivingDate)
			throws ServerArchipelException;
}
