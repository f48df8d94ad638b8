package obvatia.dal.plant;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.InternalImage;

/**
 * Data access of PlantImage objects.
 */
public interface IPDPlantImage {

	InternalImage getImage(long id) throws ServerArchipelException;
}
