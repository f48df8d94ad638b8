package obvatia.dal.scan;

import obvatia.bl.scan.CGPBatchContents;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CGPBatchContents.
 */
@Repository
public class PDCGPBatchContents implements IPDCGPBatchContents {

	@Override
	public void create(CGPBatchContents arg0) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
