package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Contract Product Group of the contract domain: a group of settings of a contract product (billing,
 * ordering, budget protection, ...) with the compliancy rules that apply to it.
 */
public class ContractProductGroup extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int compliancyRule;
	private int compliancyRulePricing;

	public ContractProductGroup() {
	}

	public ContractProductGroup(long id) {
		super(id);
	}

	public int getCompliancyRule() {
		return compliancyRule;
	}

	public void setCompliancyRule(int compliancyRule) {
		this.compliancyRule = compliancyRule;
	}

	public int getCompliancyRulePricing() {
		return compliancyRulePricing;
	}

	public void setCompliancyRulePricing(int compliancyRulePricing) {
		this.compliancyRulePricing = compliancyRulePricing;
	}
}
