package obvatia.dal.scan;

import obvatia.bl.scan.PlantRepairTypeSettings;
import obvatia.dal.IPDPOChild;

/**
 * Data access of PlantRepairTypeSettings objects, the children of a repair type, implemented by
 * PDPlantRepairTypeSettings.
 */
public interface IPDPlantRepairTypeSettings extends IPDPOChild<PlantRepairTypeSettings> {
}
