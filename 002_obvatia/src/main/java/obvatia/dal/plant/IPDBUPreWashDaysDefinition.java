package obvatia.dal.plant;

import obvatia.bl.plant.BUPreWashDaysDefinition;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of BUPreWashDaysDefinition objects, implemented by PDBUPreWashDaysDefinition.
 */
public interface IPDBUPreWashDaysDefinition extends IPersistenceDelegate<BUPreWashDaysDefinition> {
}
