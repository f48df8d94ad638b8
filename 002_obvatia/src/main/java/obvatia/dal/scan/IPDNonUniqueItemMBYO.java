package obvatia.dal.scan;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * Data access of its objects, implemented by PDNonUniqueItemMBYO.
 */
public interface IPDNonUniqueItemMBYO {

	public Object getLinesToInvoice(long customerID, Date invoiceDate) throws ServerArchipelException;

	public void updateMBYOInvoiceLine(Object processedNonUniqueItemMBYO) throws ServerArchipelException;
}
