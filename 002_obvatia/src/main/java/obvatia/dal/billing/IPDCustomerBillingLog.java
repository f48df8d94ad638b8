package obvatia.dal.billing;

import obvatia.bl.billing.CustomerBillingLog;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of CustomerBillingLog objects, implemented by PDCustomerBillingLog.
 */
public interface IPDCustomerBillingLog extends IPersistenceDelegate<CustomerBillingLog> {
}
