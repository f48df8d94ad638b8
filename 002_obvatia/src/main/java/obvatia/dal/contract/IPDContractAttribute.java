package obvatia.dal.contract;

import obvatia.bl.contract.ContractAttribute;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ContractAttribute objects, implemented by PDContractAttribute.
 */
public interface IPDContractAttribute extends IPDPOChild<ContractAttribute> {
}
