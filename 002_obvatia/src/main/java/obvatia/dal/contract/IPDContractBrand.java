package obvatia.dal.contract;

import obvatia.bl.contract.ContractBrand;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ContractBrand objects, implemented by PDContractBrand.
 */
public interface IPDContractBrand extends IPersistenceDelegate<ContractBrand> {

	public ArrayList<ContractBrand> loadAll(long contractID) throws ServerArchipelException;
}
