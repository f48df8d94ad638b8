package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of its objects, implemented by PDUniqueItemImage.
 */
public interface IPDUniqueItemImage extends IPersistenceDelegate<PersistentObject> {

	public int getNumberOfImages(long uniqueItemID) throws ServerArchipelException;
}
