package obvatia.dal.customer;

import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CustomerReplacementPrice objects, implemented by PDCustomerReplacementPrice.
 */
public interface IPDCustomerReplacementPrice extends IPDPOChild<CustomerReplacementPrice> {
}
