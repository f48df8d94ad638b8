package obvatia.dal.contract;

import obvatia.bl.contract.ContractBillingComments;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of ContractBillingComments objects, implemented by PDContractBillingComments.
 */
public interface IPDContractBillingComments extends IPersistenceDelegate<ContractBillingComments> {
}
