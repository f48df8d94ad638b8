/*
 * Links confirmations to purchase order headers. Creation takes the whole PurchaseOrderHeader
 * object, while the read-back method takes only a purchase order ID and returns a single
 * POHeaderConfirmation.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.POHeaderConfirmation;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of POHeaderConfirmation objects.
 */
public interface IPDPOHeaderConfirmation extends IPersistenceDelegate<POHeaderConfirmation> {

	void createConfirmationForPO(PurchaseOrderHeader po) throws ServerArchipelException;

	POHeaderConfirmation getConfirmationForPOH(long poID) throws ServerArchipelException;
}
