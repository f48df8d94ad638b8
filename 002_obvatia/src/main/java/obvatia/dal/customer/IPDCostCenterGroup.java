/*
 * Adds one per-customer collection query to the inherited CostCenterGroup persistence operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CostCenterGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * Data access of CostCenterGroup objects, implemented by PDCostCenterGroup.
 */
public interface IPDCostCenterGroup extends IPersistenceDelegate<CostCenterGroup> {

	/**
	 * List<?> leaves the element type open, so callers cast what they read and cannot add anything
	 * but null.
	 */
	public List<?> getInfoCollection(long customerID) throws ServerArchipelException;
}
