package obvatia.dal.contract;

import obvatia.bl.contract.ContractType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ContractType objects, implemented by PDContractType.
 */
public interface IPDContractType extends IPersistenceDelegate<ContractType> {
}
