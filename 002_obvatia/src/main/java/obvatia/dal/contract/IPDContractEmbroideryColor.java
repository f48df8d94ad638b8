package obvatia.dal.contract;

import obvatia.bl.contract.ContractEmbroideryColor;
import obvatia.dal.IPDPOChild;

/**
 * Data access of ContractEmbroideryColor objects, implemented by PDContractEmbroideryColor.
 */
public interface IPDContractEmbroideryColor extends IPDPOChild<ContractEmbroideryColor> {
}
