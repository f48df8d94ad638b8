/*
 * A contract product that is also an IPOChild, with a one-character database flag that starts as a
 * blank space.
 */
package obvatia.bl.contract;

import obvatia.bl.IPOChild;

public class ContractProductBrand extends ContractProduct implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';

	public ContractProductBrand() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
