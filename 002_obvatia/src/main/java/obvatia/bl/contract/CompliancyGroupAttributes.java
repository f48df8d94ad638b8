package obvatia.bl.contract;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Compliancy Group Attributes of the contract domain, as its callers use it.
 */
public class CompliancyGroupAttributes extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Contract contract;
	private char dbFlag = ' ';

	public CompliancyGroupAttributes(long id) {
		super(id);
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
