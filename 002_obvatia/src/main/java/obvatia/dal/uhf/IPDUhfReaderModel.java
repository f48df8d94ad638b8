/*
 * Persistence calls typed on PersistentObject, plus a lookup of a reader model by brand number and
 * model number with a createIfNotExists flag.
 */
package obvatia.dal.uhf;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.uhf.UhfReaderModel;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of UhfReaderModel objects.
 */
public interface IPDUhfReaderModel extends IPersistenceDelegate<PersistentObject> {

	public UhfReaderModel getUniqueUhfReaderModel(long brandNumber, long modelNumber, boolean createIfNotExists) throws ServerArchipelException;
}
