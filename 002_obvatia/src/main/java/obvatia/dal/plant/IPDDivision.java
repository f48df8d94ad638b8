package obvatia.dal.plant;

import obvatia.bl.plant.Division;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of Division objects.
 */
public interface IPDDivision extends IPersistenceDelegate<Division> {
}
