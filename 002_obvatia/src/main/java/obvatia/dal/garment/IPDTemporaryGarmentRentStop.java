package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of TemporaryGarmentRentStop objects.
 */
public interface IPDTemporaryGarmentRentStop extends IPersistenceDelegate<PersistentObject> {
}
