package obvatia.dal.scan;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of NonGarmentMBYO.
 */
@Repository
public class PDNonGarmentMBYO implements IPDNonGarmentMBYO {

	@Override
	public List<?> getLinesToInvoice(long customerID, Date invoiceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void updateMBYOInvoiceLine(Object processedNonGarmentItemMBYO) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
