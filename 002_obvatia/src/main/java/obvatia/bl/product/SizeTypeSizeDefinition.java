package obvatia.bl.product;

import obvatia.bl.IPOSequence;

/**
 * A size definition of a size type (SIZESPERSIZETYPE), at its position among the sizes of the type.
 */
public class SizeTypeSizeDefinition extends SizeDefinition implements IPOSequence {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private short sequenceNumber;

	public SizeTypeSizeDefinition() {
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
