/*
 * Adds to the generic delegate one removal keyed by an employee ID and a turnover group ID.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.EmployeeTurnoverGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of EmployeeTurnoverGroup objects, implemented by PDEmployeeTurnoverGroup.
 */
public interface IPDEmployeeTurnoverGroup extends IPersistenceDelegate<EmployeeTurnoverGroup> {

	/**
	 * It returns nothing, and its one declared failure path is ServerArchipelException.
	 */
	public void removeEmployeeTurnoverGroup(long empID, long turnoverGroupID) throws ServerArchipelException;
}
