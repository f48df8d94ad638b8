package obvatia.dal.customer;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.OveruseHistory;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of OveruseHistory.
 */
@Repository
public class PDOveruseHistory implements IPDOveruseHistory {


	@Override
	public void create(OveruseHistory oh) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void setLinesToInvoiced(ArrayList overuseHistories, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
