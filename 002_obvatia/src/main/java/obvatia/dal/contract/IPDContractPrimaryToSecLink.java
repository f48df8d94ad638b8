package obvatia.dal.contract;

import obvatia.bl.contract.Contract;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ContractPrimaryToSecLink objects, implemented by PDContractPrimaryToSecLink.
 */
public interface IPDContractPrimaryToSecLink {

	public Contract getPrimaryContract(long secondaryId) throws ServerArchipelException;

	public long getRelatedEndDate(long valContractID, long valDate, int queryForCategory) throws ServerArchipelException;
}
