/*
 * Declares a child delegate for weighing category turnover-group definitions with one invoice-line
 * resolver.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerWeighingCategTogDef;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Data access of CustomerWeighingCategTogDef objects, implemented by PDCustomerWeighingCategTogDef.
 */
public interface IPDCustomerWeighingCategTogDef extends IPDPOChild<CustomerWeighingCategTogDef> {

	/**
	 * Has the same shape as the invoice line type resolver but is keyed by weighing category ID,
	 * and returns a raw HashMap.
	 */
	public HashMap getCustomerProductTogForInvoiceLine(long customerID, long weighingCategoryID, double amount, int invoiceAmountDecimals, ArrayList allInvoiceLineActivities)
			throws ServerArchipelException;
}
