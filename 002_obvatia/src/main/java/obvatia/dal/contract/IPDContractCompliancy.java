/*
 * Extends the generic persistence delegate for ContractCompliancy with lookups and bulk updates
 * keyed by a long ID, and all six methods declare the checked ServerArchipelException, so callers
 * must catch or pass it on.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractCompliancy;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.HashMap;

/**
 * Data access of ContractCompliancy objects, implemented by PDContractCompliancy.
 */
public interface IPDContractCompliancy extends IPersistenceDelegate<ContractCompliancy> {

	/**
	 * Takes a product-list-per-customer ID rather than a contract ID and answers with a boolean.
	 */
	public boolean existsEnforcedCommonCompliancyForPLPC(long productListPerCustomerID) throws ServerArchipelException;

	/**
	 * Returns the concrete HashMap type, mapping Integer to Integer.
	 */
	public HashMap<Integer,Integer> getCompliancyRulesForContractProductGroups(long contractID)
			throws ServerArchipelException;

	public int getContractCompliancyForContractAttributeName(long contractID, String attributeName)
			throws ServerArchipelException;

	/**
	 * Takes a group attribute table name as a String along with the contract ID and the int rule.
	 */
	public void updateCompliancyRuleForAllContractProducts(long contractID, int compliancyRule, String groupAttributeTableName)
			throws ServerArchipelException;

	public void updateCompliancyRuleForEmblemTemplates(long contractID, int compliancyRule) throws ServerArchipelException;

	public void updateCompliancyRuleForWearerFunctions(long contractID, int compliancyRule) throws ServerArchipelException;
}
