package obvatia.dal.scan;

import obvatia.bl.scan.CGPBatchContents;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CGPBatchContents objects, implemented by PDCGPBatchContents.
 */
public interface IPDCGPBatchContents {

	void create(CGPBatchContents arg0) throws ServerArchipelException;
}
