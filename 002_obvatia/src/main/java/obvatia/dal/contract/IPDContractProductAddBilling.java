package obvatia.dal.contract;

import obvatia.bl.contract.ContractProductAddBilling;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ContractProductAddBilling objects, implemented by PDContractProductAddBilling.
 */
public interface IPDContractProductAddBilling extends IPersistenceDelegate<ContractProductAddBilling> {
}
