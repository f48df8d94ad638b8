/*
 * The generic operations are bound to PersistentObject; getImage adds retrieval of an
 * InternalImage by ID.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.InternalImage;

/**
 * Data access of ProductImage objects.
 */
public interface IPDProductImage extends IPersistenceDelegate<PersistentObject> {

	InternalImage getImage(long id) throws ServerArchipelException;
}
