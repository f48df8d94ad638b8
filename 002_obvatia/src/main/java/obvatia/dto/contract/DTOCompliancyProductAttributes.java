package obvatia.dto.contract;

import java.io.Serializable;

public class DTOCompliancyProductAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	/** the rule that the contract sets for the group (its common products compliancy) */
	private int commonCompliancyRule;
	/** the rule that the contract product holds for the group */
	private int compliancyRule;

	public DTOCompliancyProductAttributes() {
	}

	public DTOCompliancyProductAttributes(int commonCompliancyRule, int compliancyRule) {
		this.commonCompliancyRule = commonCompliancyRule;
		this.compliancyRule = compliancyRule;
	}

	public int getCommonCompliancyRule() {
		return commonCompliancyRule;
	}

	public int getCompliancyRule() {
		return compliancyRule;
	}
}
