/*
 * Extends IPDPOChild rather than IPersistenceDelegate and adds one lookup.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.BusinessUnitActivities;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of BusinessUnitActivities objects.
 */
public interface IPDBusinessUnitActivities extends IPDPOChild<BusinessUnitActivities> {

	/**
	 * Keyed by an activity ID together with the current business unit ID.
	 */
	BusinessUnitActivities loadBUA(long activityID, long currentBusinessUnitID) throws ServerArchipelException;
}
