package obvatia.dal.garment;

import obvatia.bl.garment.PlantFlagOptions;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of PlantFlagOptions objects.
 */
public interface IPDPlantFlagOptions {

	ArrayList<PlantFlagOptions> getPlantFlagOptionsForFlag(long flagID) throws ServerArchipelException;
}
