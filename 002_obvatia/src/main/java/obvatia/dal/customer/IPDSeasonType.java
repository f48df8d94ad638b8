package obvatia.dal.customer;

import obvatia.bl.customer.SeasonType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of SeasonType objects, implemented by PDSeasonType.
 */
public interface IPDSeasonType extends IPersistenceDelegate<SeasonType> {

	public boolean existsPLPCForSeasonType(long seasonTypeID) throws ServerArchipelException;
}
