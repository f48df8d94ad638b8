package obvatia.bl.garment;

import java.io.Serializable;
import obvatia.bl.IPOChild;

/**
 * Standard Location Per Size of the garment domain, as its callers use it.
 */
public class StandardLocationPerSize implements IPOChild, Serializable {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';

	public StandardLocationPerSize() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
