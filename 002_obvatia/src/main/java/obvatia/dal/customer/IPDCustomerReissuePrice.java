package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CustomerReissuePrice objects, implemented by PDCustomerReissuePrice.
 */
public interface IPDCustomerReissuePrice extends IPersistenceDelegate<PersistentObject> {
}
