/*
 * Persistent description with a sequence number, through which IPOSequence exposes an order for
 * the entries, plus a dbFlag.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOSequence;
import obvatia.bl.PersistentObjectDesc;

public class PredefinedContactNotes extends PersistentObjectDesc implements IPOSequence {

	private static final long serialVersionUID = 1L;

	private short sequenceNumber;
	/**
	 * Has no initializer, so this flag starts as the char zero value rather than a space until it
	 * is set.
	 */
	private char dbFlag;

	public PredefinedContactNotes() {
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
