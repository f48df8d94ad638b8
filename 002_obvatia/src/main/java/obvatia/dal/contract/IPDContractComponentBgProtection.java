package obvatia.dal.contract;

import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.dal.IPDPOChild;

/**
 * Data access of ContractComponentBgProtection objects, implemented by PDContractComponentBgProtection.
 */
public interface IPDContractComponentBgProtection extends IPDPOChild<ContractComponentBgProtection> {
}
