package obvatia.dal.contract;

import obvatia.bl.contract.ContractPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ContractPrice objects.
 */
public interface IPDContractPrice extends IPDPOChild<ContractPrice> {

	/** @return the contract's prices of the price type, by start date */
	ArrayList<ContractPrice> loadAll(long contractID, int priceType) throws ServerArchipelException;
}
