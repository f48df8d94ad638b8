/*
 * Links a Contract to one ContractAttribute through an int compliancy rule. Both references are
 * stored as given, so changes made to either object elsewhere are seen here, and the rule is an
 * unchecked int that defaults to 0.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

public class ContractCompliancy extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int compliancyRule;
	private Contract contract;
	private ContractAttribute contractAttribute;

	public ContractCompliancy() {
	}

	public int getCompliancyRule() {
		return compliancyRule;
	}

	public void setCompliancyRule(int compliancyRule) {
		this.compliancyRule = compliancyRule;
	}

	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public ContractAttribute getContractAttribute() {
		return contractAttribute;
	}

	public void setContractAttribute(ContractAttribute contractAttribute) {
		this.contractAttribute = contractAttribute;
	}
}
