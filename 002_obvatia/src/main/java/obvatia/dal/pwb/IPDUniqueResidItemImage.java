package obvatia.dal.pwb;

import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of UniqueResidItemImage objects.
 */
public interface IPDUniqueResidItemImage {

	public int getNumberOfImages(long uniqueResidentialItemID) throws ServerArchipelException;
}
