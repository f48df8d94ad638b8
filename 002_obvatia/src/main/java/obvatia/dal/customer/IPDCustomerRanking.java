package obvatia.dal.customer;

import obvatia.bl.customer.CustomerRanking;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of CustomerRanking objects, implemented by PDCustomerRanking.
 */
public interface IPDCustomerRanking extends IPersistenceDelegate<CustomerRanking> {
}
