package obvatia.dal.scan;

import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of its objects, implemented by PDUniqueItemImage.
 */
public interface IPDUniqueItemImage {

	public int getNumberOfImages(long uniqueItemID) throws ServerArchipelException;
}
