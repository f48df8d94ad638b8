/*
 * Adds two lookups by contract ID to the persistence delegate for ContractComponentGrmCharges, one
 * answering with an int and one with a boolean.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractComponentGrmCharges;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ContractComponentGrmCharges objects, implemented by PDContractComponentGrmCharges.
 */
public interface IPDContractComponentGrmCharges extends IPersistenceDelegate<ContractComponentGrmCharges> {

	/**
	 * Returns an int, not an object, for the contract ID.
	 */
	public int getContractGarmentRentSpecification(long contractID) throws ServerArchipelException;

	public boolean isContractProdSizeSurchargePricing(long contractID) throws ServerArchipelException;
}
