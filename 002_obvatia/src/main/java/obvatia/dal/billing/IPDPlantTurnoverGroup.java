/*
 * Declares persistence for PlantTurnoverGroup objects, adding a removal by plant and turnover
 * group and a check on employee turnover groups.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.PlantTurnoverGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of PlantTurnoverGroup objects, implemented by PDPlantTurnoverGroup.
 */
public interface IPDPlantTurnoverGroup extends IPersistenceDelegate<PlantTurnoverGroup> {

	/**
	 * The boolean lets the caller choose whether employee turnover groups are deleted as part of
	 * the removal.
	 */
	public void removePlantTurnoverGroup(long plantID, long turnoverGroupID, boolean bDeleteEmpTurnOverGroup)
			throws ServerArchipelException;

	public boolean hasEmployeeTurnOverGroup(long turnoverGroupID) throws ServerArchipelException;
}
