/*
 * Adds one lookup to the generic delegate, which is typed on PersistentObject and not on
 * BUServiceChargeEvent.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.plant.BUServiceChargeEvent;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of BUServiceChargeEvent objects.
 */
public interface IPDBUServiceChargeEvent extends IPersistenceDelegate<PersistentObject> {

	/**
	 * Keyed by a process business unit ID together with an event type passed as a long.
	 */
	BUServiceChargeEvent getBUServiceCharge(long processBusinessUnitID, long eventType) throws ServerArchipelException;
}
