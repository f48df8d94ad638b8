/*
 * Adds one lookup by contract ID and brand ID to the child-object delegate for
 * ContractEmbTempBrand.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractEmbTempBrand;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ContractEmbTempBrand objects, implemented by PDContractEmbTempBrand.
 */
public interface IPDContractEmbTempBrand extends IPDPOChild<ContractEmbTempBrand> {

	/**
	 * Returns an ArrayList of ContractEmbTempBrand for the contract and brand IDs.
	 */
	public ArrayList<ContractEmbTempBrand> getAvailableContractEmblemTemplatesForBrand(long contractID, long brandID)
			throws ServerArchipelException;
}
