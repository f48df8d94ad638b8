/*
 * The interface is typed on PersistentObject rather than PlantProductSizeSettings, so the
 * inherited generic operations are bound to PersistentObject. Only getUnique, keyed by plant,
 * product and size definition, gives back the concrete type.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.product.PlantProductSizeSettings;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of PlantProductSizeSettings objects.
 */
public interface IPDPlantProductSizeSettings extends IPersistenceDelegate<PersistentObject> {

	PlantProductSizeSettings getUnique(long plantID, long productID, long sizeDefinitionID) throws ServerArchipelException;
}
