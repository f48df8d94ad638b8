/*
 * Extends the generic persistence delegate for LocationType with one existence query keyed by a
 * location type ID.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.LocationType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of LocationType objects.
 */
public interface IPDLocationType extends IPersistenceDelegate<LocationType> {

	/**
	 * Returns a boxed Boolean, so the type admits null and callers that unbox it must allow for
	 * that.
	 */
	Boolean existStockroomLocation(long locationTypeID) throws ServerArchipelException;
}
