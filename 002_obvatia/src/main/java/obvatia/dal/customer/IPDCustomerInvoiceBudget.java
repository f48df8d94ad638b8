package obvatia.dal.customer;

import obvatia.bl.customer.CustomerInvoiceBudget;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CustomerInvoiceBudget objects, implemented by PDCustomerInvoiceBudget.
 */
public interface IPDCustomerInvoiceBudget extends IPDPOChild<CustomerInvoiceBudget> {

	public int getQuantityForInvoice(long customerId, int yearStart, int monthStart, int yearEnd, int monthEnd, long budgetID)
			throws ServerArchipelException;
}
