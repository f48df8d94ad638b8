package obvatia.dal.scan;

import obvatia.bl.scan.OutOfStockHistory;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of OutOfStockHistory objects, implemented by PDOutOfStockHistory.
 */
public interface IPDOutOfStockHistory {

	public void create(OutOfStockHistory outOfStockHistory) throws ServerArchipelException;
}
