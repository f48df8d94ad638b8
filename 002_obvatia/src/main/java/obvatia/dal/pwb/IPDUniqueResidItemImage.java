package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of UniqueResidItemImage objects.
 */
public interface IPDUniqueResidItemImage extends IPersistenceDelegate<PersistentObject> {

	public int getNumberOfImages(long uniqueResidentialItemID) throws ServerArchipelException;

	/** The images of the item, oldest first. */
	public java.util.ArrayList<byte[]> getImages(long uniqueResidentialItemID) throws ServerArchipelException;

	/** Stores one more image of the item. */
	public void addImage(long uniqueResidentialItemID, byte[] image, long sysUserID) throws ServerArchipelException;
}
