/*
 * Adds one create-or-update method to a persistence delegate typed on PersistentObject.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractDiscountList;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ContractDiscountList objects, implemented by PDContractDiscountList.
 */
public interface IPDContractDiscountList extends IPersistenceDelegate<PersistentObject> {

	/**
	 * Takes an int price type, the Contract and a raw ArrayList of discounts, so the list contents
	 * are unchecked, and returns a ContractDiscountList.
	 */
	public ContractDiscountList createOrUpdateGeneralDiscountListForContract(int priceType, Contract contract, ArrayList discounts)
			throws ServerArchipelException;
}
