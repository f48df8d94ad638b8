/*
 * Declares a child delegate that resolves and removes definitions keyed by customer, invoice line
 * type and turnover group.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerInvLineTypeTogDef;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Data access of CustomerInvLineTypeTogDef objects, implemented by PDCustomerInvLineTypeTogDef.
 */
public interface IPDCustomerInvLineTypeTogDef extends IPDPOChild<CustomerInvLineTypeTogDef> {

	/**
	 * Takes an amount with its decimal count and a raw list of activities, and returns a raw
	 * HashMap whose key and value types are open; the product, special charge and weighing
	 * category delegates share this shape.
	 */
	public HashMap getCustomerProductTogForInvoiceLine(long customerID, long invoiceLineTypeID, double amount, int invoiceAmountDecimals, ArrayList allInvoiceLineActivities)
			throws ServerArchipelException;

	/**
	 * Removal needs all three keys.
	 */
	public void removeCustomerInvLineTypeTogDef(long customerID, long invLineTypeID, long turnoverGroupID)
			throws ServerArchipelException;
}
