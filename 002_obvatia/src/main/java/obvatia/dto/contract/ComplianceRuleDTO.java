/*
 * Holds a compliance rule, its tooltip text and a same-user-group flag. The rule is an Integer and
 * may be null, unlike the primitive flag.
 */
package obvatia.dto.contract;

import java.io.Serializable;

public class ComplianceRuleDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer complianceRule;
	private String complianceRuleToolTip;
	private boolean sameUserGroup;

	public ComplianceRuleDTO() {
	}

	public Integer getComplianceRule() {
		return complianceRule;
	}

	public String getComplianceRuleToolTip() {
		return complianceRuleToolTip;
	}

	public boolean isSameUserGroup() {
		return sameUserGroup;
	}
}
