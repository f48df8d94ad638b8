package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * Data access of POLineConfirmation objects.
 */
public interface IPDPOLineConfirmation extends IPersistenceDelegate<PersistentObject> {

	void createConfirmationForPOL(PurchaseOrderLine pol) throws ServerArchipelException;

	Date getPurchaseOrderLineConfirmationMaxDateForPO(long poID) throws ServerArchipelException;
}
