package obvatia.dal.plant;

import obvatia.bl.plant.Depot;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of Depot objects.
 */
public interface IPDDepot extends IPersistenceDelegate<Depot> {
}
