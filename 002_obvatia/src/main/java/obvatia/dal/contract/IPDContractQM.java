package obvatia.dal.contract;

import obvatia.bl.contract.ContractQM;
import obvatia.dal.IPDPOChild;

/**
 * Data access of ContractQM objects, implemented by PDContractQM.
 */
public interface IPDContractQM extends IPDPOChild<ContractQM> {
}
