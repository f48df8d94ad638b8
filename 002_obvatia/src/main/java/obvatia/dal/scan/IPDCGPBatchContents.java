/*
 * Declares creation of CGPBatchContents records; the generic type is PersistentObject, so
 * inherited methods accept any persistent object while create takes the concrete type.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.scan.CGPBatchContents;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CGPBatchContents objects, implemented by PDCGPBatchContents.
 */
public interface IPDCGPBatchContents extends IPersistenceDelegate<PersistentObject> {

	void create(CGPBatchContents cgpBatchContents) throws ServerArchipelException;
}
