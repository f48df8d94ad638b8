package obvatia.dal.customer;

import obvatia.bl.customer.CustomerCoverPageInfo;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of CustomerCoverPageInfo objects (CUSTOMERCOVERPAGEINFO), keyed by the customer's ID.
 */
public interface IPDCustomerCoverPageInfo extends IPersistenceDelegate<CustomerCoverPageInfo> {
}
