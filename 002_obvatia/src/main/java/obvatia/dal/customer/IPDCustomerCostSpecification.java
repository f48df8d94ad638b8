package obvatia.dal.customer;

import obvatia.bl.customer.CustomerCostSpecification;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of CustomerCostSpecification objects, implemented by PDCustomerCostSpecification.
 */
public interface IPDCustomerCostSpecification extends IPersistenceDelegate<CustomerCostSpecification> {
}
