package obvatia.dal.customer;

import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CustomerWeightPrice objects, implemented by PDCustomerWeightPrice.
 */
public interface IPDCustomerWeightPrice extends IPDPOChild<CustomerWeightPrice> {
}
