package obvatia.dal.customer;

import obvatia.bl.customer.CustomerRepairPrice;
import obvatia.dal.IPDPOChild;

/**
 * Data access of CustomerRepairPrice objects, implemented by PDCustomerRepairPrice.
 */
public interface IPDCustomerRepairPrice extends IPDPOChild<CustomerRepairPrice> {
}
