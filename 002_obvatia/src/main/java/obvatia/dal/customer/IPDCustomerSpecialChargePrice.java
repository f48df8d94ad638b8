package obvatia.dal.customer;

import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CustomerSpecialChargePrice objects, implemented by PDCustomerSpecialChargePrice.
 */
public interface IPDCustomerSpecialChargePrice extends IPDPOChild<CustomerSpecialChargePrice> {
}
