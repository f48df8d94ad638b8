package obvatia.dal.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractDiscountList;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ContractDiscountList objects, implemented by PDContractDiscountList.
 */
public interface IPDContractDiscountList {

	public ContractDiscountList createOrUpdateGeneralDiscountListForContract(int priceType, Contract contract, ArrayList discounts)
			throws ServerArchipelException;
}
