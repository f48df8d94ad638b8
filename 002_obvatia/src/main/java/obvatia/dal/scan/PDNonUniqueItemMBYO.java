package obvatia.dal.scan;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of NonUniqueItemMBYO.
 */
@Repository
public class PDNonUniqueItemMBYO implements IPDNonUniqueItemMBYO {

	@Override
	public ArrayList getLinesToInvoice(long customerID, Date invoiceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void updateMBYOInvoiceLine(Object processedNonUniqueItemMBYO) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
