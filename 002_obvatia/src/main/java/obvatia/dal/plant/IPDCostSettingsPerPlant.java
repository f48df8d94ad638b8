package obvatia.dal.plant;

import obvatia.bl.plant.CostSettingsPerPlant;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of CostSettingsPerPlant objects, implemented by PDCostSettingsPerPlant.
 */
public interface IPDCostSettingsPerPlant extends IPersistenceDelegate<CostSettingsPerPlant> {
}
