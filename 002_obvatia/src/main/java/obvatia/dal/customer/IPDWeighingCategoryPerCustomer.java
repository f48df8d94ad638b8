/*
 * Declares data access for WeighingCategoryPerCustomer records on top of the generic
 * IPersistenceDelegate operations. Most of its width comes from five getCollectionByBU overloads,
 * which add business unit ids and boolean switches step by step. The rest covers invoicing
 * lookups, a single record by customer, category and date, an EAN uniqueness check and detail
 * loading. Every added method throws ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Data access of WeighingCategoryPerCustomer objects, implemented by PDWeighingCategoryPerCustomer.
 */
public interface IPDWeighingCategoryPerCustomer extends IPersistenceDelegate<WeighingCategoryPerCustomer> {

	/**
	 * This is the smallest overload. Only the three-id version below returns a typed list; the
	 * other four return raw ArrayList.
	 */
	public ArrayList getCollectionByBU(long customer_id, long processBU_id) throws ServerArchipelException;

	public ArrayList<WeighingCategoryPerCustomer> getCollectionByBU(long customer_id, long processBU_id, long invoiceBU_id)
			throws ServerArchipelException;

	/**
	 * Adds the callFromWeighingTicketTS and checkInvoiceBU booleans but no invoice business unit
	 * id.
	 */
	public ArrayList getCollectionByBU(long customer_id, long processBU_id, boolean callFromWeighingTicketTS, boolean checkInvoiceBU)
			throws ServerArchipelException;

	public ArrayList getCollectionByBU(long customer_id, long processBU_id, long invoiceBU_id, boolean callFromWeighingTicketTS, boolean checkInvoiceBU)
			throws ServerArchipelException;

	/**
	 * This is the widest overload, with three business unit ids and three booleans in order.
	 * Passing the booleans in the wrong order still compiles.
	 */
	public ArrayList getCollectionByBU(long customer_id, long processBU_id, long invoiceBU_id, long internalProcessingBU_ID, boolean callFromWeighingTicketTS, boolean checkInternalBU, boolean checkInvoiceBU)
			throws ServerArchipelException;

	/**
	 * Returns the WeighingCategory itself, not the per-customer record.
	 */
	public WeighingCategory getResidentialWeighingCategory(long customerID, Date date) throws ServerArchipelException;

	/**
	 * The two overloads return a List<?> and a Collection<?>, so callers must cast their elements.
	 */
	public List<?> getWCPCToInvoice(Customer customer, Date invoiceDate) throws ServerArchipelException;

	public Collection<?> getWCPCToInvoice(Customer customer, Date startDate, Date endDate, ArrayList<CustomerActivities> custActivities)
			throws ServerArchipelException;

	public WeighingCategoryPerCustomer getWeighingCategoryPerCustomer(long customerID, long weighingCategoryID, Date deliveryDate)
			throws ServerArchipelException;

	/**
	 * Takes the record's own wcpcID along with the customer and EAN number.
	 */
	public boolean isEANNumberUnique(long customerID, long wcpcID, long eanNumber) throws ServerArchipelException;

	/**
	 * Returns void, so loaded details can only reach the caller through wc. The taxDefinition flag
	 * is passed along with it.
	 */
	public void loadWeighingCategoryPerCustomerDetails(WeighingCategoryPerCustomer wc, boolean taxDefinition)
			throws ServerArchipelException;
}
