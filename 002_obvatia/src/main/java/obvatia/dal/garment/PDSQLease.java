package obvatia.dal.garment;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.garment.SQLease;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of SQLease.
 */
@Repository
public class PDSQLease implements IPDSQLease {


	@Override
	public ArrayList<?> getLinesToInvoiceForCustomer(long customerID, long currentBusinessUnitID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<?> getLinesToInvoiceForCustomer(long customerID, long invoiceBuId, Date startDate, Date endDate, ArrayList<CustomerActivities> custActivities) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void setLinesToInvoiced(ArrayList<SQLease> sqLeaseItemsLines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
