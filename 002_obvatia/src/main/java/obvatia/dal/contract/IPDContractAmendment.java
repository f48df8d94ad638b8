package obvatia.dal.contract;

import obvatia.bl.contract.ContractAmendment;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ContractAmendment objects, implemented by PDContractAmendment.
 */
public interface IPDContractAmendment extends IPDPOChild<ContractAmendment> {
}
