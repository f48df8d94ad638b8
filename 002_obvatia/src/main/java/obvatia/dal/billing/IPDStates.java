package obvatia.dal.billing;

import obvatia.bl.billing.States;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of States objects, implemented by PDStates.
 */
public interface IPDStates extends IPersistenceDelegate<States> {

	public States getState(String code) throws ServerArchipelException;
}
