/*
 * Declares a persistence delegate typed on plain PersistentObject, plus one lookup that returns a
 * BusinessUnit for a customer activity ID and a processing business unit.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of InternalBUActivities objects.
 */
public interface IPDInternalBUActivities extends IPersistenceDelegate<PersistentObject> {

	BusinessUnit getInternalBUForCustomerActivity(long activityID, BusinessUnit processBusinessUnit)
			throws ServerArchipelException;
}
