package obvatia.dal.customer;

import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.CustomerInvoiceBudget;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of CustomerInvoiceBudget objects, implemented by PDCustomerInvoiceBudget.
 */
public interface IPDCustomerInvoiceBudget extends IPDPOChild<CustomerInvoiceBudget> {

	public int getQuantityForInvoice(long customerId, int yearStart, int monthStart, int yearEnd, int monthEnd, long budgetID)
			throws ServerArchipelException;

	/** the budget definitions of the criteria, each with its invoice budgets (of the year of the criteria's cib.year) */
	public ArrayList<CustomerBudgetDefinition> loadAllCustomerInvoiceBudgets(SelectionCriteria sc) throws ServerArchipelException;
}
