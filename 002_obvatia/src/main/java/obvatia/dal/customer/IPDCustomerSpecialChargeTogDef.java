/*
 * Declares a child delegate for special charge turnover-group definitions, with a list by customer
 * and special charge and an invoice-line resolver.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerSpecialChargeTogDef;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Data access of CustomerSpecialChargeTogDef objects, implemented by PDCustomerSpecialChargeTogDef.
 */
public interface IPDCustomerSpecialChargeTogDef extends IPDPOChild<CustomerSpecialChargeTogDef> {

	/**
	 * Returns a typed list for one customer and special charge ID.
	 */
	public ArrayList<CustomerSpecialChargeTogDef> loadAll(long customerID, long specialChargeID) throws ServerArchipelException;

	/**
	 * Keyed by a String code instead of an ID, and returns a raw HashMap like the other
	 * turnover-group resolvers.
	 */
	public HashMap getCustomerProductTogForInvoiceLine(long customerID, String code, double amount, int invoiceAmountDecimals, ArrayList allInvoiceLineActivities)
			throws ServerArchipelException;
}
