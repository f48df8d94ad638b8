package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.customer.PlpcFixedWearers;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of PlpcFixedWearers objects, implemented by PDPlpcFixedWearers.
 */
public interface IPDPlpcFixedWearers extends IPersistenceDelegate<PersistentObject> {
}
