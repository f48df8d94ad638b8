/*
 * Declares a persistence delegate typed on plain PersistentObject that returns an InternalImage
 * looked up by a long ID.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.InternalImage;

/**
 * Data access of PlantImage objects.
 */
public interface IPDPlantImage extends IPersistenceDelegate<PersistentObject> {

	InternalImage getImage(long id) throws ServerArchipelException;
}
