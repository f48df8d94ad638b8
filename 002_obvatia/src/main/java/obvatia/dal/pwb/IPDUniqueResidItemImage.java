package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of UniqueResidItemImage objects.
 */
public interface IPDUniqueResidItemImage extends IPersistenceDelegate<PersistentObject> {

	public int getNumberOfImages(long uniqueResidentialItemID) throws ServerArchipelException;
}
