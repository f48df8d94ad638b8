package obvatia.dal.contract;

import obvatia.bl.contract.ContractEmbTempLine;
import obvatia.dal.IPDPOChild;

/**
 * Data access of ContractEmbTempLine objects, implemented by PDContractEmbTempLine.
 */
public interface IPDContractEmbTempLine extends IPDPOChild<ContractEmbTempLine> {
}
