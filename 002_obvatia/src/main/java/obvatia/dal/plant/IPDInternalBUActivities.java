package obvatia.dal.plant;

import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of InternalBUActivities objects.
 */
public interface IPDInternalBUActivities {

	BusinessUnit getInternalBUForCustomerActivity(long activityID, BusinessUnit processBusinessUnit)
			throws ServerArchipelException;
}
