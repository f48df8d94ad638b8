package obvatia.dal.plant;

import obvatia.bl.plant.PlantStmtHandlingPrice;
import obvatia.dal.IPDPOChild;

/**
 * Data access of PlantStmtHandlingPrice objects.
 */
public interface IPDPlantStmtHandlingPrice extends IPDPOChild<PlantStmtHandlingPrice> {
}
