/*
 * One split of a first delivery scheme: a percentage with a sequence number, linked back to the
 * scheme that owns it and carrying a one-character database flag.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOSequence;
import obvatia.bl.PersistentObject;

public class FirstDeliverySchemeSplit extends PersistentObject implements IPOSequence {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space character; only setDbFlag changes it.
	 */
	private char dbFlag = ' ';
	private FirstDeliveryScheme firstDeliveryScheme;
	private int percentage;
	/**
	 * A short, so callers holding an int must cast it, and values above 32767 wrap to negative
	 * numbers.
	 */
	private short sequenceNumber;

	public FirstDeliverySchemeSplit() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public FirstDeliveryScheme getFirstDeliveryScheme() {
		return firstDeliveryScheme;
	}

	public void setFirstDeliveryScheme(FirstDeliveryScheme firstDeliveryScheme) {
		this.firstDeliveryScheme = firstDeliveryScheme;
	}

	public int getPercentage() {
		return percentage;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
