package obvatia.dal.plant;

import obvatia.bl.plant.PlantDepartmentFinMethod;
import obvatia.dal.IPDPOChild;

/**
 * Data access of PlantDepartmentFinMethod objects, implemented by PDPlantDepartmentFinMethod.
 */
public interface IPDPlantDepartmentFinMethod extends IPDPOChild<PlantDepartmentFinMethod> {
}
