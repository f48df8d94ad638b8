package obvatia.dal.contract;

import obvatia.bl.contract.ContractEmbTempPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ContractEmbTempPrice objects, implemented by PDContractEmbTempPrice.
 */
public interface IPDContractEmbTempPrice extends IPDPOChild<ContractEmbTempPrice> {
}
