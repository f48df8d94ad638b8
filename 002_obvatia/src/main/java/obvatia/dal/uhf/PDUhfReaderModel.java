package obvatia.dal.uhf;

import obvatia.bl.uhf.UhfReaderModel;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of UhfReaderModel.
 */
@Repository
public class PDUhfReaderModel implements IPDUhfReaderModel {

	@Override
	public UhfReaderModel getUniqueUhfReaderModel(long brandNumber, long modelNumber, boolean createIfNotExists) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
