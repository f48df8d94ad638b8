package obvatia.dal.contract;

import obvatia.bl.contract.ContractComponentMisc;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of ContractComponentMisc objects, implemented by PDContractComponentMisc.
 */
public interface IPDContractComponentMisc extends IPersistenceDelegate<ContractComponentMisc> {
}
