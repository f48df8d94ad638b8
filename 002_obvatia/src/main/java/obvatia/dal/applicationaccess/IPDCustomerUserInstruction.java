package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.CustomerUserInstruction;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of CustomerUserInstruction objects, implemented by PDCustomerUserInstruction.
 */
public interface IPDCustomerUserInstruction extends IPersistenceDelegate<CustomerUserInstruction> {
}
