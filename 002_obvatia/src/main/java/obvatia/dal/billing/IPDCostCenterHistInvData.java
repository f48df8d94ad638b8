/*
 * Declares creating CostCenterHistInvData rows, on a delegate whose generic type is
 * PersistentObject.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.billing.CostCenterHistInvData;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CostCenterHistInvData objects, implemented by PDCostCenterHistInvData.
 */
public interface IPDCostCenterHistInvData extends IPersistenceDelegate<PersistentObject> {

	/**
	 * Takes the concrete type directly, because the generic operations are typed on
	 * PersistentObject.
	 */
	public void create(CostCenterHistInvData costCenterHistInvData) throws ServerArchipelException;
}
