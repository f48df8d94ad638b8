/*
 * Adds a boolean usage check and a lookup of available contract customers to the child-object
 * delegate for ContractCustomerQM.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractCustomerQM;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ContractCustomerQM objects, implemented by PDContractCustomerQM.
 */
public interface IPDContractCustomerQM extends IPDPOChild<ContractCustomerQM> {

	/**
	 * Takes a single long ID and returns a boolean.
	 */
	public boolean existCustomersUsingQM(long brandID) throws ServerArchipelException;

	/**
	 * Takes a contract ID and a brand ID, the same pair as the brand lookup in
	 * IPDContractCustomerBrand.
	 */
	public ArrayList<ContractCustomerQM> getAvailableContractCustomersForQM(long contractID, long brandID)
			throws ServerArchipelException;
}
