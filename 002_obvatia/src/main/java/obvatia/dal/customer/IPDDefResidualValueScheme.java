/*
 * Declares DefResidualValueScheme persistence as a child delegate, plus one lookup keyed by market
 * segment and product group.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.DefResidualValueScheme;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of DefResidualValueScheme objects, implemented by PDDefResidualValueScheme.
 */
public interface IPDDefResidualValueScheme extends IPDPOChild<DefResidualValueScheme> {

	/**
	 * Returns the found scheme's ID as a plain long, not an object.
	 */
	public long getDefaultResidualValueID(long marketSegmentID, long productGroupID) throws ServerArchipelException;
}
