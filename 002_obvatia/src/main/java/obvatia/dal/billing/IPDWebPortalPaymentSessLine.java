/*
 * Declares child-row persistence for WebPortalPaymentSessLine through IPDPOChild rather than
 * IPersistenceDelegate.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.WebPortalPaymentSessLine;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of WebPortalPaymentSessLine objects, implemented by PDWebPortalPaymentSessLine.
 */
public interface IPDWebPortalPaymentSessLine extends IPDPOChild<WebPortalPaymentSessLine> {

	/**
	 * Loads the lines of the parent given by parentID as a typed list.
	 */
	public ArrayList<WebPortalPaymentSessLine> loadAllForProcessPayments(long parentID) throws ServerArchipelException;
}
