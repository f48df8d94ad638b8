package obvatia.dal.contract;

import obvatia.bl.contract.ContractAmendmentType;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of ContractAmendmentType objects, implemented by PDContractAmendmentType.
 */
public interface IPDContractAmendmentType extends IPersistenceDelegate<ContractAmendmentType> {
}
