package obvatia.dal.billing;

import obvatia.bl.billing.RouteTransTypeReasonCode;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of RouteTransTypeReasonCode objects, implemented by PDRouteTransTypeReasonCode.
 */
public interface IPDRouteTransTypeReasonCode extends IPDPOChild<RouteTransTypeReasonCode> {

	public ArrayList getAvailableReasonCodesForRouteTrans(long routeTransactionType_ID) throws ServerArchipelException;

	public ArrayList getReasonCodesForSpecificRouteTransactionType(long routeTransactionType_ID)
			throws ServerArchipelException;

	/** The reason codes of every route transaction type, for the route assistant's handheld. */
	public ArrayList<RouteTransTypeReasonCode> getAllTransTypeReasonCodesForRA() throws ServerArchipelException;
}
