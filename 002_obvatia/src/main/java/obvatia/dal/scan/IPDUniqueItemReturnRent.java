/*
 * Declares a delegate typed on the base PersistentObject that adds a create overload accepting a
 * UniqueItemReturnRent directly.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.scan.UniqueItemReturnRent;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of UniqueItemReturnRent objects, implemented by PDUniqueItemReturnRent.
 */
public interface IPDUniqueItemReturnRent extends IPersistenceDelegate<PersistentObject> {

	public void create(UniqueItemReturnRent uniqueItemReturnRent) throws ServerArchipelException;
}
