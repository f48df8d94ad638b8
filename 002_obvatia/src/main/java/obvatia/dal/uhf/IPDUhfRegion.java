/*
 * Adds to the inherited persistence calls of UHF regions a lookup of one region by its name.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UhfRegion;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of UhfRegion objects.
 */
public interface IPDUhfRegion extends IPersistenceDelegate<UhfRegion> {

	public UhfRegion getUniqueUhfRegionByName(String name) throws ServerArchipelException;
}
