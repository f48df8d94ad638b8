/*
 * Declares child-object persistence for RouteAssistantTransaction through IPDPOChild, with a
 * single-record load and a stop list by route and date.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.RouteAssistantTransaction;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of RouteAssistantTransaction objects, implemented by PDRouteAssistantTransaction.
 */
public interface IPDRouteAssistantTransaction extends IPDPOChild<RouteAssistantTransaction> {

	public RouteAssistantTransaction loadRATforPermanentStopChange(long rat_ID) throws ServerArchipelException;

	/**
	 * Keyed by route ID and java.sql.Date, and returns a raw ArrayList whose elements callers must
	 * cast.
	 */
	public ArrayList getRouteStops(long route_ID, Date date) throws ServerArchipelException;
}
