/*
 * Adds one bulk update by contract ID to the persistence delegate for ContractProductBilling.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractProductBilling;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ContractProductBilling objects, implemented by PDContractProductBilling.
 */
public interface IPDContractProductBilling extends IPersistenceDelegate<ContractProductBilling> {

	/**
	 * Takes the contract ID and an int compliancy rule, and returns nothing.
	 */
	public void updateCompliancyRulePricingForAllContractProducts(long contractID, int compliancyRule)
			throws ServerArchipelException;
}
