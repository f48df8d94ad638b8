package obvatia.dal.scan;

import obvatia.bl.scan.OutOfStockHistory;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of OutOfStockHistory.
 */
@Repository
public class PDOutOfStockHistory implements IPDOutOfStockHistory {

	@Override
	public void create(OutOfStockHistory outOfStockHistory) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
