package obvatia.dal.customer;

import obvatia.bl.customer.CustomerServiceCostsPrice;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * Data access of CustomerServiceCostsPrice objects, implemented by PDCustomerServiceCostsPrice.
 */
public interface IPDCustomerServiceCostsPrice {

	public CustomerServiceCostsPrice getActualPrice(long customerID, Date endDate, int arg3) throws ServerArchipelException;
}
