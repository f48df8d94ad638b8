/*
 * One ordered entry of an access right for a FieldsPerDialog record, carrying an int right, a
 * sequence number for IPOSequence and a storage flag.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IPOSequence;
import obvatia.bl.PersistentObject;

public class AccessRightFieldLists extends PersistentObject implements IPOSequence {

	private static final long serialVersionUID = 1L;

	private int accessRight;
	/**
	 * Starts as a space, not the char default of zero.
	 */
	private char dbFlag = ' ';
	/**
	 * A short, so a sequence number must fit between -32768 and 32767.
	 */
	private short sequenceNumber;
	private FieldsPerDialog fieldsPerDialog;

	public AccessRightFieldLists() {
	}

	public int getAccessRight() {
		return accessRight;
	}

	public void setAccessRight(int accessRight) {
		this.accessRight = accessRight;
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

	public FieldsPerDialog getFieldsPerDialog() {
		return fieldsPerDialog;
	}

	public void setFieldsPerDialog(FieldsPerDialog fieldsPerDialog) {
		this.fieldsPerDialog = fieldsPerDialog;
	}
}
