/*
 * Serializable result line of a multi-read direct issue from pool, one per ID code read, holding
 * the quantity counted for it, whether validation passed, an error message and a status
 * description. As an IMultiReadBatchContents it can be handled wherever other batch-contents lines
 * that implement that interface are, such as the stack check line.
 */
package obvatia.bl.scan;

import java.io.Serializable;

public class MultiReadDirectIssuePoolBatchContents implements IMultiReadBatchContents, Serializable {

	private static final long serialVersionUID = 1L;

	private String errorMessage;
	private String idCode;
	private int quantity;
	private String statusDescription;
	private boolean validatedOK;

	public MultiReadDirectIssuePoolBatchContents() {
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getIDCode() {
		return idCode;
	}

	public void setIDCode(String idCode) {
		this.idCode = idCode;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}

	public boolean isValidatedOK() {
		return validatedOK;
	}

	public void setValidatedOK(boolean validatedOK) {
		this.validatedOK = validatedOK;
	}

}
