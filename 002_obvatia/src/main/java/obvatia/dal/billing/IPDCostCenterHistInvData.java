package obvatia.dal.billing;

import obvatia.bl.billing.CostCenterHistInvData;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CostCenterHistInvData objects, implemented by PDCostCenterHistInvData.
 */
public interface IPDCostCenterHistInvData {

	public void create(CostCenterHistInvData costCenterHistInvData) throws ServerArchipelException;
}
