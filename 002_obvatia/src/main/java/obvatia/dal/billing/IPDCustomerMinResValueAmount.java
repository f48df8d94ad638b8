package obvatia.dal.billing;

import obvatia.bl.billing.CustomerMinResValueAmount;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of CustomerMinResValueAmount objects, implemented by PDCustomerMinResValueAmount.
 */
public interface IPDCustomerMinResValueAmount extends IPersistenceDelegate<CustomerMinResValueAmount> {
}
