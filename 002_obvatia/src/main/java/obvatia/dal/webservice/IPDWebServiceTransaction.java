package obvatia.dal.webservice;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;

/**
 * Data access of WebServiceTransaction objects.
 */
public interface IPDWebServiceTransaction {

	public void removeTransactionRequest(Timestamp transactionDate, boolean isIncludedelete) throws ServerArchipelException;

	public void updateScanID(long oldWebServiceTransactionID, long scanID) throws ServerArchipelException;
}
