/*
 * Holds the values of one unique-item pool validation in a serializable object: the IDs of a
 * packing note line and a packing note, the item's ID code, a ws code, a delivered quantity, an
 * error code, a question value and a wrong-customer value.
 */
package obvatia.dto.pa;

import java.io.Serializable;

public class PAUniqueItemPoolValidationAndProcessingDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean calledSecondTime;
	private int deliveredQty;
	private String errorCode;
	/**
	 * An unset ID reads as 0, so a caller cannot tell an unset packing note line from one whose ID
	 * is 0.
	 */
	private long packingNoteLineID;
	private long pnID;
	private String uniqueItemIdCode;
	/**
	 * Held as an int and 0 until setValidateQuestion runs.
	 */
	private int validateQuestion;
	private long wrongCustomer;
	private String wsCode;

	public PAUniqueItemPoolValidationAndProcessingDTO() {
	}

	public boolean isCalledSecondTime() {
		return calledSecondTime;
	}

	public void setDeliveredQty(int deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public long getPackingNoteLineID() {
		return packingNoteLineID;
	}

	public void setPackingNoteLineID(long packingNoteLineID) {
		this.packingNoteLineID = packingNoteLineID;
	}

	public long getPnID() {
		return pnID;
	}

	public String getUniqueItemIdCode() {
		return uniqueItemIdCode;
	}

	public int getValidateQuestion() {
		return validateQuestion;
	}

	public void setValidateQuestion(int validateQuestion) {
		this.validateQuestion = validateQuestion;
	}

	public void setWrongCustomer(long wrongCustomer) {
		this.wrongCustomer = wrongCustomer;
	}

	public String getWsCode() {
		return wsCode;
	}
}
