package obvatia.dal.contract;

import obvatia.bl.contract.ContractProductQMGLimit;
import obvatia.dal.IPDPOChild;

/**
 * Data access of ContractProductQMGLimit objects, implemented by PDContractProductQMGLimit.
 */
public interface IPDContractProductQMGLimit extends IPDPOChild<ContractProductQMGLimit> {
}
