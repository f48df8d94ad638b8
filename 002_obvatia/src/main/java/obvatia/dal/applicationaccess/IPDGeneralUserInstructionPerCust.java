/*
 * Child-delegate contract for GeneralUserInstructionPerCust, with one removal keyed by both
 * related IDs.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.GeneralUserInstructionPerCust;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of GeneralUserInstructionPerCust objects.
 */
public interface IPDGeneralUserInstructionPerCust extends IPDPOChild<GeneralUserInstructionPerCust> {

	/**
	 * The entry to remove is identified by the pair of instruction ID and customer ID rather than
	 * by its own ID; nothing is returned.
	 */
	public void removeGeneralUserInstructionPerCust(long generalUserInstructionID, long customerID) throws ServerArchipelException;
}
