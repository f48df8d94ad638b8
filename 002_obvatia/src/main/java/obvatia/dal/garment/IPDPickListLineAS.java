package obvatia.dal.garment;

import obvatia.bl.garment.PickListLineAS;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of PickListLineAS objects.
 */
public interface IPDPickListLineAS extends IPersistenceDelegate<PickListLineAS> {
}
