package obvatia.dal.customer;

import obvatia.bl.customer.CustomerEfficiencyCheck;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of CustomerEfficiencyCheck objects (CUSTOMEREFFICIENCYCHECK), keyed by the customer's ID.
 */
public interface IPDCustomerEfficiencyCheck extends IPersistenceDelegate<CustomerEfficiencyCheck> {
}
