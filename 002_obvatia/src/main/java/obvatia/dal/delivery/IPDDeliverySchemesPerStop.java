/*
 * Declares DeliverySchemesPerStop access through IPDPOChild rather than IPersistenceDelegate,
 * unlike the other interfaces here. Each method fails with ServerArchipelException.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.DeliverySchemesPerStop;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of DeliverySchemesPerStop objects, implemented by PDDeliverySchemesPerStop.
 */
public interface IPDDeliverySchemesPerStop extends IPDPOChild<DeliverySchemesPerStop> {

	/**
	 * Returns a DeliveryScheme, not a DeliverySchemesPerStop, and takes dayID as an int where the
	 * later methods use long.
	 */
	public DeliveryScheme getMaxFreqDeliverySchemePerStopForDay(long customerID, int dayID, long routestop_id)
			throws ServerArchipelException;

	public ArrayList geAllDeliverySchemePerStop(long customerID, boolean active) throws ServerArchipelException;

	/**
	 * Adds activeTodayAndFuture to the overload above. Both return raw ArrayLists.
	 */
	public ArrayList geAllDeliverySchemePerStop(long customerID, boolean active, boolean activeTodayAndFuture)
			throws ServerArchipelException;

	public ArrayList geAllDeliverySchemePerRouteStop(long routeStopID) throws ServerArchipelException;

	public void moveStop(long fromRouteStopID, long toRouteStopID, long dayID) throws ServerArchipelException;

	/**
	 * Shares its first four parameters with getNumberOfRouteStops and adds routeStopID.
	 */
	public boolean existsRouteStops(long customerID, long dayID, long deliverySchemeID, long deliveryPointID, long routeStopID)
			throws ServerArchipelException;

	public int getNumberOfRouteStops(long customerID, long dayID, long deliverySchemeID, long deliveryPointID)
			throws ServerArchipelException;

	public ArrayList getRouteStopsForCustomer(long customerID, long deliverySchemeID, long dayID, long deliveryPointID, Date activeRouteStopDate)
			throws ServerArchipelException;

	/**
	 * Takes the whole DeliverySchemesPerStop rather than an ID.
	 */
	public void removeOldStop(DeliverySchemesPerStop dss) throws ServerArchipelException;

	/**
	 * stopNr is an int, unlike the long IDs before it.
	 */
	public DeliverySchemesPerStop getDeliverySchemeRouteStopForCustomerRouteStopNr(long customerID, long routeID, long dayId, int stopNr)
			throws ServerArchipelException;
}
