package obvatia.dal.customer;

import obvatia.bl.customer.GainLostReason;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of GainLostReason objects, implemented by PDGainLostReason.
 */
public interface IPDGainLostReason extends IPersistenceDelegate<GainLostReason> {
}
