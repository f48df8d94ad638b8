package obvatia.dal.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ContractPrimaryToSecLink.
 */
@Repository
public class PDContractPrimaryToSecLink implements IPDContractPrimaryToSecLink {


	@Override
	public Contract getPrimaryContract(long secondaryId) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public long getRelatedEndDate(long valContractID, long valDate, int queryForCategory) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<ContractDTO> getSecondaryContracts(long primaryContractID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
