package obvatia.dal.plant;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.InternalImage;

import org.springframework.stereotype.Repository;

/**
 * Delegate of PlantImage: the image of a plant, as the plant delegate keeps it.
 */
@Repository
public class PDPlantImage implements IPDPlantImage {

	private IPDPlant pdPlant;

	@Override
	public InternalImage getImage(long id) throws ServerArchipelException {
		return pdPlant.getImage(id);
	}
}
