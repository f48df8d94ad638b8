/*
 * Adds a blank-initialised dbFlag and a priority to a label printer, and lets the IPOSequence
 * contract read and write that priority as its sequence number.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IPOSequence;

/**
 * A label printer of a workstation, at its priority among the workstation's printers.
 */
public class WorkstationPrinter extends LabelPrinter implements IPOSequence {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private short priority;

	public WorkstationPrinter() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public short getPriority() {
		return priority;
	}

	public void setPriority(short priority) {
		this.priority = priority;
	}

	/**
	 * Both pairs of names reach the one priority field: after setSequenceNumber((short) 3),
	 * getPriority() returns 3.
	 */
	public short getSequenceNumber() {
		return priority;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.priority = sequenceNumber;
	}
}
