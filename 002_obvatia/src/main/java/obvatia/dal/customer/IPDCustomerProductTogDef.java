/*
 * Declares turnover-group definitions per customer and product, with typed create and store, a
 * delete by key, and two resolvers for invoice lines. The delegate is typed on PersistentObject,
 * so the typed create and store sit beside the inherited base-typed methods.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.CustomerProductTogDef;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Data access of CustomerProductTogDef objects, implemented by PDCustomerProductTogDef.
 */
public interface IPDCustomerProductTogDef extends IPersistenceDelegate<PersistentObject> {

	public void create(CustomerProductTogDef cptd) throws ServerArchipelException;

	/**
	 * The delete key adds an int type and a turnover group ID to the customer and product.
	 */
	public void deleteCustomerProductTog(long customerID, long productID, int type, long turnoverGroupID)
			throws ServerArchipelException;

	/**
	 * This overload takes InvoiceLineVarious and the next one takes InvoiceLine; Java picks
	 * between them at compile time by the declared type of invLine.
	 */
	public HashMap getCustomerProductTogForInvoiceLine(long customerID, long productID, long invoiceLineTypeID, double amount, int decimals, long invoiceLineSubType, ArrayList allInvoiceLineActivities, InvoiceLineVarious invLine)
			throws ServerArchipelException;

	/**
	 * Has the same inputs as the overload above apart from the invLine type; the decimals argument
	 * is named invoiceAmountDecimals here.
	 */
	public HashMap getCustomerProductTogForInvoiceLine(long customerID, long productID, long invoiceLineTypeID, double amount, int invoiceAmountDecimals, long invoiceLineSubType, ArrayList allInvoiceLineActivities, InvoiceLine invLine)
			throws ServerArchipelException;

	/**
	 * A typed store beside create.
	 */
	public void store(CustomerProductTogDef cptd) throws ServerArchipelException;
}
