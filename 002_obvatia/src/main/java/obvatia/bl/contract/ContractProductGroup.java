package obvatia.bl.contract;

import java.io.Serializable;

/**
 * Contract Product Group of the contract domain, as its callers use it.
 */
public class ContractProductGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private int compliancyRule;
	private int compliancyRulePricing;

	public ContractProductGroup() {
	}

	public int getCompliancyRule() {
		return compliancyRule;
	}

	public void setCompliancyRule(int compliancyRule) {
		this.compliancyRule = compliancyRule;
	}

	public void setCompliancyRulePricing(int compliancyRulePricing) {
		this.compliancyRulePricing = compliancyRulePricing;
	}
}
