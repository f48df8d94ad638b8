package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import java.util.ArrayList;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractDTO;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ContractPrimaryToSecLink objects, implemented by PDContractPrimaryToSecLink.
 */
public interface IPDContractPrimaryToSecLink extends IPersistenceDelegate<PersistentObject> {

	public Contract getPrimaryContract(long secondaryId) throws ServerArchipelException;

	public long getRelatedEndDate(long valContractID, long valDate, int queryForCategory) throws ServerArchipelException;

	/** the secondary contracts linked to the primary contract (CONTRACTPRIMARYTOSECLINK) */
	public ArrayList<ContractDTO> getSecondaryContracts(long primaryContractID) throws ServerArchipelException;
}
