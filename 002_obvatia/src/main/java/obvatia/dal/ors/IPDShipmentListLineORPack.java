/*
 * Typed to the base PersistentObject instead of a specific entity, and adds a remove that takes a
 * primitive long ID instead of an object.
 */
package obvatia.dal.ors;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ShipmentListLineORPack objects.
 */
public interface IPDShipmentListLineORPack extends IPersistenceDelegate<PersistentObject> {

	public void remove(long shipmentListLineORPack) throws ServerArchipelException;
}
