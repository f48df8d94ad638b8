package obvatia.dal.garment;

import obvatia.bl.customer.CustomerActivities;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of SQStockCharge.
 */
@Repository
public class PDSQStockCharge implements IPDSQStockCharge {


	@Override
	public ArrayList<?> getLinesToInvoiceForCustomer(long customerID, long invoiceBuId, Date startDate, Date endDate, ArrayList<CustomerActivities> custActivities) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void setLinesToInvoiced(long customerID, long currentBusinessUnitID, long invoiceHeaderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void setLinesToInvoiced(long customerID, long invoiceBusinessUnitID, long invoiceHeaderID, Date startDate, Date endDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
