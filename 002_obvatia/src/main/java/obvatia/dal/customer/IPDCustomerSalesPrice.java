package obvatia.dal.customer;

import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CustomerSalesPrice objects, implemented by PDCustomerSalesPrice.
 */
public interface IPDCustomerSalesPrice extends IPDPOChild<CustomerSalesPrice> {
}
