package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of its objects, implemented by PDUniqueItemImage.
 */
public interface IPDUniqueItemImage extends IPersistenceDelegate<PersistentObject> {

	public int getNumberOfImages(long uniqueItemID) throws ServerArchipelException;

	/** The images of the item, oldest first. */
	public java.util.ArrayList<byte[]> getImages(long uniqueItemID) throws ServerArchipelException;

	/** Stores one more image of the item. */
	public void addImage(long uniqueItemID, byte[] image, long sysUserID) throws ServerArchipelException;
}
