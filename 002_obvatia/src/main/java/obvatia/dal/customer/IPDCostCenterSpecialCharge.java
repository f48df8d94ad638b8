package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.util.ArrayList;

/**
 * Data access of CostCenterSpecialCharge objects, implemented by PDCostCenterSpecialCharge.
 */
public interface IPDCostCenterSpecialCharge extends IPersistenceDelegate<PersistentObject> {

	public ArrayList loadAll(Connection conn, long costCenterID) throws ServerArchipelException;

	/** links exactly the given customer special charges to the cost center */
	public void storeAll(long costCenterID, ArrayList<Long> customerSpecialChargeIDs) throws ServerArchipelException;
}
