package obvatia.dal.contract;

import obvatia.bl.contract.ContractComponentQtyCtrl;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ContractComponentQtyCtrl.
 */
@Repository
public class PDContractComponentQtyCtrl implements IPDContractComponentQtyCtrl {


	@Override
	public void create(ContractComponentQtyCtrl contractComponentQtyCtrl) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public boolean getConsumptionPointQtyControl(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ContractComponentQtyCtrl getContractComponentQtyControl(long contractID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public boolean getQtyControl(long customerID, long productID, long sizeDefinitionID, long finishigMethodID, int requiredQtyControlInt) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void store(ContractComponentQtyCtrl contractComponentQtyCtrl) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
