/*
 * Adds three boolean lookups by contract-product ID to the persistence delegate for
 * ContractProductBgProtection.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractProductBgProtection;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ContractProductBgProtection objects, implemented by PDContractProductBgProtection.
 */
public interface IPDContractProductBgProtection extends IPersistenceDelegate<ContractProductBgProtection> {

	/**
	 * Returns a boolean despite the get prefix, as do the two getters after it, each keyed by one
	 * contract-product ID.
	 */
	public boolean getGarmentLossForContractProduct(long contractProductID) throws ServerArchipelException;

	public boolean getGarmentMaintenanceForContractProduct(long contractProductID) throws ServerArchipelException;

	public boolean getMBYOForContractProduct(long contractProductID) throws ServerArchipelException;
}
