package obvatia.dal.customer;

import obvatia.bl.customer.OveruseHistory;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of OveruseHistory objects, implemented by PDOveruseHistory.
 */
public interface IPDOveruseHistory {

	public void create(OveruseHistory oh) throws ServerArchipelException;
}
