/*
 * Extends Modification with a one-character marker and a short sequence number for each
 * modification entry of an item.
 */
package obvatia.bl.scan;

import obvatia.bl.IPOChild;
import obvatia.bl.product.Modification;

public class UniqueItemModification extends Modification implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * The marker starts as a single space rather than the char default of zero.
	 */
	private char dbFlag = ' ';
	private short sequenceNumber;

	public UniqueItemModification() {
	}

	public UniqueItemModification(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
