/*
 * Declares child data access for compliancy template lines, with two lookups by template ID.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.CompliancyTemplateLine;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of CompliancyTemplateLine objects, implemented by PDCompliancyTemplateLine.
 */
public interface IPDCompliancyTemplateLine extends IPDPOChild<CompliancyTemplateLine> {

	/**
	 * Returns a boolean, not a collection of rules.
	 */
	public boolean getNonContractSuggestedRulesForTemplate(long templateID) throws ServerArchipelException;

	/**
	 * Lines of the template with this ID.
	 */
	public ArrayList<CompliancyTemplateLine> loadAll(long compliancyTemplateID) throws ServerArchipelException;
}
