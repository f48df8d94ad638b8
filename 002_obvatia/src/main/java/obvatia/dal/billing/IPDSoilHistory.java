package obvatia.dal.billing;

import obvatia.bl.billing.SoilHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of SoilHistory objects, implemented by PDSoilHistory.
 */
public interface IPDSoilHistory extends IPersistenceDelegate<SoilHistory> {

	public SoilHistory getUnique(SoilHistory soilHistory, boolean onlyNotInvoiced) throws ServerArchipelException;
}
