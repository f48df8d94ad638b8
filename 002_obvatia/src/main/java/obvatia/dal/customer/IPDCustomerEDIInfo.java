package obvatia.dal.customer;

import obvatia.bl.customer.CustomerEDIInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CustomerEDIInfo objects, implemented by PDCustomerEDIInfo.
 */
public interface IPDCustomerEDIInfo extends IPersistenceDelegate<CustomerEDIInfo> {

	public boolean existsCustomerEDIInfo(long customerID) throws ServerArchipelException;
}
