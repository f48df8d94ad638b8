package obvatia.dal.customer;

import obvatia.bl.customer.CustomerRouteInfo;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of CustomerRouteInfo objects (CUSTOMERROUTEINFO), keyed by the customer's ID.
 */
public interface IPDCustomerRouteInfo extends IPersistenceDelegate<CustomerRouteInfo> {
}
