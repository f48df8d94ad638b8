/*
 * Declares the budget-definition delegate, which is the generic persistence contract for
 * CustomerBudgetDefinition plus two customer-specific queries that can fail with
 * ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of CustomerBudgetDefinition objects, implemented by PDCustomerBudgetDefinition.
 */
public interface IPDCustomerBudgetDefinition extends IPersistenceDelegate<CustomerBudgetDefinition> {

	/**
	 * Takes the range as two java.sql.Date bounds and returns only a yes or no.
	 */
	public boolean existsCustomerBudgetDefForCust(long customerID, Date startDate, Date endDate)
			throws ServerArchipelException;

	/**
	 * The raw ArrayList result leaves the element type unchecked at compile time, so callers cast
	 * each element.
	 */
	public ArrayList getCustomerBudgetForInvoice(long customerID, Date endDate) throws ServerArchipelException;
}
