package obvatia.dal.customer;

import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CustomerBudgetProtection objects, implemented by PDCustomerBudgetProtection.
 */
public interface IPDCustomerBudgetProtection extends IPDPOChild<CustomerBudgetProtection> {
}
