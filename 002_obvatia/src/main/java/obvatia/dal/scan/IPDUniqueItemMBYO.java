package obvatia.dal.scan;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of its objects, implemented by PDUniqueItemMBYO.
 */
public interface IPDUniqueItemMBYO {

	public ArrayList getLinesToInvoice(long customerID, Date invoiceDate) throws ServerArchipelException;

	public void updateMBYOInvoiceLine(Object processedUniqueItemMBYO) throws ServerArchipelException;
}
