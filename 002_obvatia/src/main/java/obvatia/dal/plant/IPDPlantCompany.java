package obvatia.dal.plant;

import obvatia.bl.plant.PlantCompany;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of the companies of a plant, implemented by PDPlantCompany.
 */
public interface IPDPlantCompany extends IPersistenceDelegate<PlantCompany> {
}
