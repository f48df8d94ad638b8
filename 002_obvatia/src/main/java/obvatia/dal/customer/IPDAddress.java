package obvatia.dal.customer;

import obvatia.bl.customer.Address;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of Address objects, implemented by PDAddress.
 */
public interface IPDAddress extends IPersistenceDelegate<Address> {
}
