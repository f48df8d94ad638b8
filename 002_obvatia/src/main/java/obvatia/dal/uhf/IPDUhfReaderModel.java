package obvatia.dal.uhf;

import obvatia.bl.uhf.UhfReaderModel;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of UhfReaderModel objects.
 */
public interface IPDUhfReaderModel {

	public UhfReaderModel getUniqueUhfReaderModel(long brandNumber, long modelNumber, boolean createIfNotExists) throws ServerArchipelException;
}
