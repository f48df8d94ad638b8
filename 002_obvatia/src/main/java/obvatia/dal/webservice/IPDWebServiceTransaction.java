/*
 * Declares web service transaction data access beyond the generic delegate: deleting transactions
 * up to a date and linking a transaction to its scan.
 */
package obvatia.dal.webservice;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;

/**
 * Data access of WebServiceTransaction objects.
 */
public interface IPDWebServiceTransaction extends IPersistenceDelegate<PersistentObject> {

	public void removeTransactionRequest(Timestamp transactionDate, boolean isIncludedelete) throws ServerArchipelException;

	public void updateScanID(long oldWebServiceTransactionID, long scanID) throws ServerArchipelException;
}
