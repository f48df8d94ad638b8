/*
 * Adds two brand lookups and one boolean check to the child-object delegate for
 * ContractProductBrand.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractProductBrand;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ContractProductBrand objects, implemented by PDContractProductBrand.
 */
public interface IPDContractProductBrand extends IPDPOChild<ContractProductBrand> {

	/**
	 * Takes contract and brand IDs, while getSelectedContractProductsForBrand takes only the brand
	 * ID.
	 */
	public ArrayList<ContractProductBrand> getAvailableContractProductsForBrand(long contractID, long brandID)
			throws ServerArchipelException;

	public ArrayList<ContractProductBrand> getSelectedContractProductsForBrand(long brandID) throws ServerArchipelException;

	/**
	 * Takes contract, product and finishing-method IDs but no size-definition ID.
	 */
	public boolean isContractProductBrandless(long contractID, long productID, long finishingMethodID)
			throws ServerArchipelException;
}
