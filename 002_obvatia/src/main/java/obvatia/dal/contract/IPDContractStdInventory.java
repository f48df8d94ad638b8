/*
 * Declares the data access of contract standard inventory as a child delegate typed on
 * ContractStdInventory, adding a check per customer ID and a void loadPrices that takes the object
 * itself.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractStdInventory;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ContractStdInventory objects, implemented by PDContractStdInventory.
 */
public interface IPDContractStdInventory extends IPDPOChild<ContractStdInventory> {

	public boolean existsPLPC(long customerID, ContractStdInventory contractStandardInventory)
			throws ServerArchipelException;

	public void loadPrices(ContractStdInventory contractStandardInventory) throws ServerArchipelException;
}
