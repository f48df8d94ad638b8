/*
 * Declares data access for washing process alternatives, handled as child objects through
 * IPDPOChild.
 */
package obvatia.dal.product;

import obvatia.bl.product.WashingProcessAlternative;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of WashingProcessAlternative objects.
 */
public interface IPDWashingProcessAlternative extends IPDPOChild<WashingProcessAlternative> {

	/**
	 * A yes/no check on a pair of washing process IDs.
	 */
	boolean washingProcessMatchesAlternative(long washingProcessToCheck, long washingProcessID) throws ServerArchipelException;
}
