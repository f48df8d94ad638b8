/*
 * Extends the persistence operations typed on PersistentObject rather than OveruseHistory, so
 * inherited methods accept any persistent object, while create and setLinesToInvoiced take the
 * specific types.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.OveruseHistory;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of OveruseHistory objects, implemented by PDOveruseHistory.
 */
public interface IPDOveruseHistory extends IPersistenceDelegate<PersistentObject> {

	public void create(OveruseHistory oh) throws ServerArchipelException;

	public void setLinesToInvoiced(ArrayList overuseHistories, InvoiceHeader invoiceHeader) throws ServerArchipelException;
}
