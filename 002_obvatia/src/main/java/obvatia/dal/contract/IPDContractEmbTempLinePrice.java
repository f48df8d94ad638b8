package obvatia.dal.contract;

import obvatia.bl.contract.ContractEmbTempLinePrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ContractEmbTempLinePrice objects, implemented by PDContractEmbTempLinePrice.
 */
public interface IPDContractEmbTempLinePrice extends IPDPOChild<ContractEmbTempLinePrice> {
}
