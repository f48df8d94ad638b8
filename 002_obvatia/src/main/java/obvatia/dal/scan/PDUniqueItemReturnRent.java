package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemReturnRent;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of UniqueItemReturnRent.
 */
@Repository
public class PDUniqueItemReturnRent implements IPDUniqueItemReturnRent {

	@Override
	public void create(UniqueItemReturnRent uniqueItemReturnRent) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
