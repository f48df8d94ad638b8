package obvatia.dal.garment;

import obvatia.bl.garment.PlantFlagOptions;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of PlantFlagOptions objects.
 */
public interface IPDPlantFlagOptions extends IPersistenceDelegate<PlantFlagOptions> {

	ArrayList<PlantFlagOptions> getPlantFlagOptionsForFlag(long flagID) throws ServerArchipelException;

	/** replaces the options of the flag in the plant by the given ones (none: the flag has no plant options there) */
	void storePlantFlagOptions(long flagID, long plantID, ArrayList<PlantFlagOptions> options) throws ServerArchipelException;
}
