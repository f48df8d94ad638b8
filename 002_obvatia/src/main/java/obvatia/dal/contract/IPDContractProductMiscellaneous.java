/*
 * Adds two uniqueness checks for numbers within a contract to the persistence delegate for
 * ContractProductMiscellaneous.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractProductMiscellaneous;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ContractProductMiscellaneous objects, implemented by PDContractProductMiscellaneous.
 */
public interface IPDContractProductMiscellaneous extends IPersistenceDelegate<ContractProductMiscellaneous> {

	public boolean isEANNumberUnique(long contractID, long contractProductID, long eanNumber)
			throws ServerArchipelException;

	/**
	 * Unlike the EAN check, it also takes a product ID; both checks pass the number itself as a
	 * long.
	 */
	public boolean isNANNumberUnique(long contractID, long productID, long contractProductID, long nanNumber)
			throws ServerArchipelException;
}
