/*
 * Declares the data access of contract wearer functions; unlike the brand variant it extends
 * IPersistenceDelegate directly, not IPDPOChild. It adds a create that takes two IDs instead of an
 * object, a per-contract lookup, and a void loadPrices taking the object.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractWearerFunction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ContractWearerFunction objects, implemented by PDContractWearerFunction.
 */
public interface IPDContractWearerFunction extends IPersistenceDelegate<ContractWearerFunction> {

	public void createContractWearerFunctionCust(long contractWearerFunctionID, long wearerFunctionID)
			throws ServerArchipelException;

	public ArrayList<ContractWearerFunction> getAvailableContractWearerFunctions(long contractID)
			throws ServerArchipelException;

	public void loadPrices(ContractWearerFunction contractWearerFunction) throws ServerArchipelException;
}
