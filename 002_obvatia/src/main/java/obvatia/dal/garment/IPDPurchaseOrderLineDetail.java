/*
 * Extends IPDPOChild for PurchaseOrderLineDetail with two lookups by back order execution ID, one
 * for WOL and one for WOLE, plus a detail list per purchase order line.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderLineDetail;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * Data access of PurchaseOrderLineDetail objects, implemented by PDPurchaseOrderLineDetail.
 */
public interface IPDPurchaseOrderLineDetail extends IPDPOChild<PurchaseOrderLineDetail> {

	/**
	 * This lookup and the next take the same back order execution ID; the method name picks WOL or
	 * WOLE.
	 */
	public PurchaseOrderLineDetail getPOLDLinkedToBackOrderExecutionWOL(long backOrderExecutionID)
			throws ServerArchipelException;

	public PurchaseOrderLineDetail getPOLDLinkedToBackOrderExecutionWOLE(long backOrderExecutionID)
			throws ServerArchipelException;

	public List<PurchaseOrderLineDetail> getPolDetailForAdjustingOnWORepl(long purchaseOrderLineID)
			throws ServerArchipelException;
}
