package obvatia.dal.customer;

import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CustomerInternetOptions objects, implemented by PDCustomerInternetOptions.
 */
public interface IPDCustomerInternetOptions extends IPersistenceDelegate<CustomerInternetOptions> {
}
