package obvatia.dal.contract;

import obvatia.bl.contract.ContractComponentGrmSettings;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ContractComponentGrmSettings.
 */
@Repository
public class PDContractComponentGrmSettings implements IPDContractComponentGrmSettings {


	@Override
	public long existsNameLabelLayout(long contractID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
