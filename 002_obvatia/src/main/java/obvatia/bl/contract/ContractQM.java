package obvatia.bl.contract;

import obvatia.bl.IPOChild;

/**
 * A quantity management group of a
 * contract, loaded and stored as a child of its contract.
 */
public class ContractQM extends ContractChildGeneric<ContractProductQMGLimit, ContractCustomerQM> implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';

	public ContractQM() {
	}

	@Override
	public char getDbFlag() {
		return dbFlag;
	}

	@Override
	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
