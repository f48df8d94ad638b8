/*
 * Adds two market segment queries to the inherited persistence operations: a raw list for filling
 * a combo under selection criteria, and one default id.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.MarketSegment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of MarketSegment objects, implemented by PDMarketSegment.
 */
public interface IPDMarketSegment extends IPersistenceDelegate<MarketSegment> {

	public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Returns a primitive long id rather than a MarketSegment object.
	 */
	public long getDefaultMarketSegmentForInternalPO() throws ServerArchipelException;
}
