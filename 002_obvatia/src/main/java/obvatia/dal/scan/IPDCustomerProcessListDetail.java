/*
 * Declares CustomerProcessListDetail lookups: a filtered list for one batch job and a single
 * detail by list ID and batch job content ID.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.CustomerProcessListDetail;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of CustomerProcessListDetail objects, implemented by PDCustomerProcessListDetail.
 */
public interface IPDCustomerProcessListDetail extends IPersistenceDelegate<CustomerProcessListDetail> {

	/**
	 * The result is a typed list, so callers need no casts, and the batch job ID is passed beside
	 * the criteria.
	 */
	public ArrayList<CustomerProcessListDetail> getCollection(SelectionCriteria sc, long batchJobId)
			throws ServerArchipelException;

	public CustomerProcessListDetail getCustomerProcessListDetail(long cplID, long bjcID)
			throws ServerArchipelException;
}
