/*
 * Declares the data access of contract wearer functions per brand as a child delegate typed on
 * ContractWearerFuncBrand, adding one typed lookup by contract ID and brand ID.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractWearerFuncBrand;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ContractWearerFuncBrand objects, implemented by PDContractWearerFuncBrand.
 */
public interface IPDContractWearerFuncBrand extends IPDPOChild<ContractWearerFuncBrand> {

	public ArrayList<ContractWearerFuncBrand> getAvailableContractWearerFunctionsForBrand(long contractID, long brandID)
			throws ServerArchipelException;
}
