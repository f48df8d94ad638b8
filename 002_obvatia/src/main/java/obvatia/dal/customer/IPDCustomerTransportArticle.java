package obvatia.dal.customer;

import obvatia.bl.customer.CustomerTransportArticle;
import obvatia.dal.IPDPOChild;

/**
 * Data access of CustomerTransportArticle objects, implemented by PDCustomerTransportArticle.
 */
public interface IPDCustomerTransportArticle extends IPDPOChild<CustomerTransportArticle> {
}
