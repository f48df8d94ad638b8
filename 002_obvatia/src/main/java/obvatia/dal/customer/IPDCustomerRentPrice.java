package obvatia.dal.customer;

import obvatia.bl.customer.CustomerRentPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CustomerRentPrice objects, implemented by PDCustomerRentPrice.
 */
public interface IPDCustomerRentPrice extends IPDPOChild<CustomerRentPrice> {
}
