package obvatia.dal.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractDiscountList;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ContractDiscountList.
 */
@Repository
public class PDContractDiscountList implements IPDContractDiscountList {


	@Override
	public ContractDiscountList createOrUpdateGeneralDiscountListForContract(int priceType, Contract contract, ArrayList discounts) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
