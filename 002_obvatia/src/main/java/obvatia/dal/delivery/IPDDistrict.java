package obvatia.dal.delivery;

import obvatia.bl.delivery.District;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of District objects, implemented by PDDistrict.
 */
public interface IPDDistrict extends IPersistenceDelegate<District> {

	public boolean isDistrictAssigntToARoute(long id) throws ServerArchipelException;
}
