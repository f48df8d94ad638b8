package obvatia.dal.customer;

import obvatia.bl.customer.PhaseOutCPL;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of PhaseOutCPL objects, implemented by PDPhaseOutCPL.
 */
public interface IPDPhaseOutCPL extends IPersistenceDelegate<PhaseOutCPL> {

	public boolean existsPhaseOutCPL(long sourcePLDPID) throws ServerArchipelException;
}
