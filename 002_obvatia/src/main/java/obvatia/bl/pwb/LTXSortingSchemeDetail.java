/*
 * One field of a sorting scheme with its priority. As an IPOSequence, its sequence number is the
 * priority itself, so renumbering the sequence rewrites the priorities.
 */
package obvatia.bl.pwb;

import obvatia.bl.IPOSequence;
import obvatia.bl.PersistentObject;

public class LTXSortingSchemeDetail extends PersistentObject implements IPOSequence {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private int fieldNumber;
	private LTXSortingScheme ltxSortingScheme;
	private int priority;

	public LTXSortingSchemeDetail() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getFieldNumber() {
		return fieldNumber;
	}

	public void setFieldNumber(int fieldNumber) {
		this.fieldNumber = fieldNumber;
	}

	public LTXSortingScheme getLtxSortingScheme() {
		return ltxSortingScheme;
	}

	public void setLtxSortingScheme(LTXSortingScheme ltxSortingScheme) {
		this.ltxSortingScheme = ltxSortingScheme;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/** the priority is the detail's place among the details of its scheme */
	public short getSequenceNumber() {
		// Narrowing cast: a priority above 32767 wraps, e.g. 40000 becomes 40000 - 65536 = -25536.
		return (short) priority;
	}

	public void setSequenceNumber(short sequenceNumber) {
		// Widening from short to int, so every sequence number is kept exactly.
		this.priority = sequenceNumber;
	}
}
