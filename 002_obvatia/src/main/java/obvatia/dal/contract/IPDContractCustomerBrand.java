/*
 * Adds brand checks and lookups to the child-object delegate for ContractCustomerBrand. Four
 * methods answer with a boolean and two return ArrayList<ContractCustomerBrand>, and all of them
 * declare ServerArchipelException.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractCustomerBrand;
import obvatia.bl.contract.ContractProductBrand;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of ContractCustomerBrand objects, implemented by PDContractCustomerBrand.
 */
public interface IPDContractCustomerBrand extends IPDPOChild<ContractCustomerBrand> {

	/**
	 * Takes one customer ID, a contract ID and a List<Long> of contract-product IDs.
	 */
	public boolean checkIfCustomerProductsAreInThisBrandOrBrandLess(long customerID, long contractID, List<Long> contractProductIDs)
			throws ServerArchipelException;

	/**
	 * Takes a ContractProductBrand object and a List<Long> of contract-customer IDs rather than
	 * single IDs.
	 */
	public boolean checkIfCustomersHavePLPCForThisContractProduct(ContractProductBrand contractProductBrand, List<Long> contractCustomersIDs)
			throws ServerArchipelException;

	public boolean existCustomersUsingBrand(long brandID) throws ServerArchipelException;

	/**
	 * Takes two long IDs, passed as ccID and cbID, and returns a boolean.
	 */
	public boolean existsContractCustomerBrand(long ccID, long cbID) throws ServerArchipelException;

	public ArrayList<ContractCustomerBrand> getAvailableContractCustomersForBrand(long contractID, long brandID)
			throws ServerArchipelException;

	public ArrayList<ContractCustomerBrand> getSelectedContractCustomersForBrand(long brandID)
			throws ServerArchipelException;
}
