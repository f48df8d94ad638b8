package obvatia.dal.plant;

import obvatia.bl.plant.Region;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of Region objects.
 */
public interface IPDRegion extends IPersistenceDelegate<Region> {
}
