package obvatia.dal.customer;

import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.CustomerProductTogDef;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerProductTogDef.
 */
@Repository
public class PDCustomerProductTogDef implements IPDCustomerProductTogDef {


	@Override
	public void create(CustomerProductTogDef cptd) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void deleteCustomerProductTog(long customerID, long productID, int type, long turnoverGroupID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public HashMap getCustomerProductTogForInvoiceLine(long customerID, long productID, long invoiceLineTypeID, double amount, int decimals, long invoiceLineSubType, ArrayList allInvoiceLineActivities, InvoiceLineVarious invLine) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public HashMap getCustomerProductTogForInvoiceLine(long customerID, long productID, long invoiceLineTypeID, double amount, int invoiceAmountDecimals, long invoiceLineSubType, ArrayList allInvoiceLineActivities, InvoiceLine invLine) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void store(CustomerProductTogDef cptd) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
