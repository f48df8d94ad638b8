package obvatia.dal.garment.mua;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of MUACustomerSettings objects: the customers' own values of the uniform
 * assistant's settings.
 */
public interface IPDMUACustomerSettings extends IPersistenceDelegate<PersistentObject> {
}
