/*
 * One line of a compliancy template: it links a contract attribute to its template with an int
 * compliancy rule, and carries a database flag as an IPOChild.
 */
package obvatia.bl.contract;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class CompliancyTemplateLine extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * The meaning of the rule values is not set in this class; the default is 0.
	 */
	private int compliancyRule;
	private CompliancyTemplate compliancyTemplate;
	private ContractAttribute contractAttribute;
	/**
	 * Starts as a blank space, as in the other IPOChild types here.
	 */
	private char dbFlag = ' ';

	public CompliancyTemplateLine() {
	}

	public int getCompliancyRule() {
		return compliancyRule;
	}

	public CompliancyTemplate getCompliancyTemplate() {
		return compliancyTemplate;
	}

	public void setCompliancyTemplate(CompliancyTemplate compliancyTemplate) {
		this.compliancyTemplate = compliancyTemplate;
	}

	public ContractAttribute getContractAttribute() {
		return contractAttribute;
	}

	public void setContractAttribute(ContractAttribute contractAttribute) {
		this.contractAttribute = contractAttribute;
	}

	public void setCompliancyRule(int compliancyRule) {
		this.compliancyRule = compliancyRule;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
