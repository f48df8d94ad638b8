package obvatia.dto.pa;

import java.io.Serializable;

/**
 * PAUnique Item Pool Validation And Processing DTO of the pa domain, as its callers use it.
 */
public class PAUniqueItemPoolValidationAndProcessingDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean calledSecondTime;
	private String errorCode;
	private long packingNoteLineID;
	private long pnID;
	private String uniqueItemIdCode;
	private int validateQuestion;
	private String wsCode;

	public PAUniqueItemPoolValidationAndProcessingDTO() {
	}

	public boolean isCalledSecondTime() {
		return calledSecondTime;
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

	public String getWsCode() {
		return wsCode;
	}
}
