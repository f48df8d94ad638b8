package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemReturnRent;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of UniqueItemReturnRent objects, implemented by PDUniqueItemReturnRent.
 */
public interface IPDUniqueItemReturnRent {

	public void create(UniqueItemReturnRent uniqueItemReturnRent) throws ServerArchipelException;
}
