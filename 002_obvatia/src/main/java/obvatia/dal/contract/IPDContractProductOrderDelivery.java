/*
 * Adds one int-valued lookup by contract-product ID to the persistence delegate for
 * ContractProductOrderDelivery.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractProductOrderDelivery;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ContractProductOrderDelivery objects, implemented by PDContractProductOrderDelivery.
 */
public interface IPDContractProductOrderDelivery extends IPersistenceDelegate<ContractProductOrderDelivery> {

	/**
	 * Returns an int rather than a boolean for the contract product.
	 */
	public int getAllowReturnToStockForContractProduct(long contractProductID) throws ServerArchipelException;
}
