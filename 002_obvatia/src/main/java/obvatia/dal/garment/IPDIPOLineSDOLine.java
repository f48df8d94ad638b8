/*
 * Declares persistence for IPOLineSDOLine links: creating one from work order, work order line and
 * purchase order line IDs, and fetching the PurchaseOrderLine for a work order line.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.IPOLineSDOLine;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of IPOLineSDOLine objects, implemented by PDIPOLineSDOLine.
 */
public interface IPDIPOLineSDOLine extends IPersistenceDelegate<IPOLineSDOLine> {

	public boolean createIPOLineSDOLine(long woID, long wolID, long purchaseOrderLineID) throws ServerArchipelException;

	public PurchaseOrderLine getIPOLine(long wolID) throws ServerArchipelException;
}
