/*
 * Declares WebPortalPaymentSession persistence, with a read per customer and a delete.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.WebPortalPaymentSession;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * Data access of WebPortalPaymentSession objects, implemented by PDWebPortalPaymentSession.
 */
public interface IPDWebPortalPaymentSession extends IPersistenceDelegate<WebPortalPaymentSession> {

	/**
	 * Returns a List, not an ArrayList.
	 */
	public List<WebPortalPaymentSession> getInfoForCustomer(long customerID) throws ServerArchipelException;

	/**
	 * Deletes by web user and customer together, not by session ID.
	 */
	public void deleteWebPortalSession(long webUserID, long customerID) throws ServerArchipelException;
}
