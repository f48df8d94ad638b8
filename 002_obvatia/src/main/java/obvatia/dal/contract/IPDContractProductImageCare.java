package obvatia.dal.contract;

import obvatia.bl.contract.ContractProductImageCare;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ContractProductImageCare objects, implemented by PDContractProductImageCare.
 */
public interface IPDContractProductImageCare extends IPersistenceDelegate<ContractProductImageCare> {
}
