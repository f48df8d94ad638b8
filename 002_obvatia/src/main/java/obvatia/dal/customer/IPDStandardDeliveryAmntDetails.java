/*
 * Declares data access for StandardDeliveryAmntDetails records. It has a bulk create and a load
 * keyed by sdlID, plus a delivery-day query by customer, product, size and finishing method.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.StandardDeliveryAmntDetails;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.util.ArrayList;

/**
 * Data access of StandardDeliveryAmntDetails objects, implemented by PDStandardDeliveryAmntDetails.
 */
public interface IPDStandardDeliveryAmntDetails extends IPersistenceDelegate<StandardDeliveryAmntDetails> {

	/**
	 * Receives the caller's Connection and declares java.sql.SQLException next to
	 * ServerArchipelException, so callers handle both.
	 */
	public void createAll(Connection connection, long sdlID, ArrayList allAmountsDetails) throws ServerArchipelException, java.sql.SQLException;

	public ArrayList getDeliveryDaysBasedOnSDL(long customerID, long productID, long sizeDefinitionID, long fmID)
			throws ServerArchipelException;

	public ArrayList loadAllStandardDeliveryAmntDetails(long sdlID) throws ServerArchipelException;
}
