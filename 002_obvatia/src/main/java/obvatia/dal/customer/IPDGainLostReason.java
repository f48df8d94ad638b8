/*
 * Declares GainLostReason persistence plus one read of all reason codes for the PDA.
 */
package obvatia.dal.customer;

import java.util.List;

import obvatia.bl.customer.GainLostReason;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of GainLostReason objects, implemented by PDGainLostReason.
 */
public interface IPDGainLostReason extends IPersistenceDelegate<GainLostReason> {

	/**
	 * Implicitly public; takes no filter.
	 */
	List<GainLostReason> getAllGainLostReasonCodesForPDA() throws ServerArchipelException;
}
