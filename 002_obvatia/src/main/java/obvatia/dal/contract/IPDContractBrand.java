package obvatia.dal.contract;

import obvatia.bl.contract.ContractBrand;
import obvatia.dal.IPDPOChild;

/**
 * Data access of ContractBrand objects, implemented by PDContractBrand.
 */
public interface IPDContractBrand extends IPDPOChild<ContractBrand> {
}
