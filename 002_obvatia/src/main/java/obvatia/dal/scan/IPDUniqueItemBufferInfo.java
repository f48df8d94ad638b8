package obvatia.dal.scan;

import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of its objects, implemented by PDUniqueItemBufferInfo.
 */
public interface IPDUniqueItemBufferInfo {

	public Object findUniqueItemBufferInfoForUniqueItemID(long uniqueItemID) throws ServerArchipelException;
}
