package obvatia.dal.customer;

import obvatia.bl.customer.CustomerResidentialRentPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CustomerResidentialRentPrice objects, implemented by PDCustomerResidentialRentPrice.
 */
public interface IPDCustomerResidentialRentPrice extends IPDPOChild<CustomerResidentialRentPrice> {
}
