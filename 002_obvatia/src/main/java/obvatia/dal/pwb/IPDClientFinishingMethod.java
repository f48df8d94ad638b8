/*
 * Extends IPDPOChild for ClientFinishingMethod with a removal keyed by a client and a finishing
 * method, a per-customer lookup returning one long, and two queries returning IDs or
 * FinishingMethod objects. Each method declares ServerArchipelException.
 */
package obvatia.dal.pwb;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.pwb.ClientFinishingMethod;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * Data access of ClientFinishingMethod objects, implemented by PDClientFinishingMethod.
 */
public interface IPDClientFinishingMethod extends IPDPOChild<ClientFinishingMethod> {

	public void removeClientFinishingMethod(long clientID, long finishingMethodID) throws ServerArchipelException;

	/**
	 * Returns one long for a customer ID rather than a list.
	 */
	public long getClientWithFinishingMethodFilter(long customerID) throws ServerArchipelException;

	public List<Long> getFinishingMethodIDsForClient(long clientID) throws ServerArchipelException;

	/**
	 * Takes four IDs, including a language ID, and returns FinishingMethod objects rather than
	 * their IDs.
	 */
	public List<FinishingMethod> getFinishingMethodsPerClient(long customerID, long idProduct, long languageID, long clientID)
			throws ServerArchipelException;
}
