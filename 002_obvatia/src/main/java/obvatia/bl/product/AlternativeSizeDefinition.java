/*
 * Holds one ordered link from a SizeDefinition (sizedefinition) to another
 * (alternativesizedefinition), with a short sequenceNumber and a one-character dbFlag. Every
 * accessor just reads or writes its field, with no checks.
 */
package obvatia.bl.product;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class AlternativeSizeDefinition extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private SizeDefinition alternativesizedefinition;
	/**
	 * Starts as a space character and changes only through setDbFlag; this class sets no other
	 * value.
	 */
	private char dbFlag = ' ';
	private short sequenceNumber;
	private SizeDefinition sizedefinition;

	public AlternativeSizeDefinition() {
	}

	public SizeDefinition getAlternativesizedefinition() {
		return alternativesizedefinition;
	}

	public void setAlternativesizedefinition(SizeDefinition alternativesizedefinition) {
		this.alternativesizedefinition = alternativesizedefinition;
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

	public SizeDefinition getSizedefinition() {
		return sizedefinition;
	}

	public void setSizedefinition(SizeDefinition sizedefinition) {
		this.sizedefinition = sizedefinition;
	}
}
