package obvatia.dal.contract;

import obvatia.bl.contract.ContractAttribute;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ContractAttribute objects, implemented by PDContractAttribute.
 */
public interface IPDContractAttribute extends IPersistenceDelegate<ContractAttribute> {
}
