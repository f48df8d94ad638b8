package obvatia.dal.plant;

import obvatia.bl.plant.PlantQualityGradeSettings;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of PlantQualityGradeSettings objects, implemented by PDPlantQualityGradeSettings.
 */
public interface IPDPlantQualityGradeSettings extends IPersistenceDelegate<PlantQualityGradeSettings> {
}
