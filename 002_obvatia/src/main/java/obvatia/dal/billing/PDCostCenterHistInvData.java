package obvatia.dal.billing;

import obvatia.bl.billing.CostCenterHistInvData;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CostCenterHistInvData.
 */
@Repository
public class PDCostCenterHistInvData implements IPDCostCenterHistInvData {


	@Override
	public void create(CostCenterHistInvData costCenterHistInvData) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
