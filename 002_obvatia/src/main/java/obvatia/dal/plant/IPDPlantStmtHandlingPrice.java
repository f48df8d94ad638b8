package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of PlantStmtHandlingPrice objects.
 */
public interface IPDPlantStmtHandlingPrice extends IPersistenceDelegate<PersistentObject> {
}
