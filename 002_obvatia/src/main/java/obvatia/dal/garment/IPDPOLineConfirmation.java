/*
 * Extends IPDPOChild for POLineConfirmation. Creation takes a whole PurchaseOrderLine, and a date
 * query works per purchase order ID.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.POLineConfirmation;
import obvatia.dal.IPDPOChild;

import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * Data access of POLineConfirmation objects.
 */
public interface IPDPOLineConfirmation extends IPDPOChild<POLineConfirmation> {

	void createConfirmationForPOL(PurchaseOrderLine pol) throws ServerArchipelException;

	/**
	 * The return type is java.sql.Date, imported above, not java.util.Date.
	 */
	Date getPurchaseOrderLineConfirmationMaxDateForPO(long poID) throws ServerArchipelException;
}
