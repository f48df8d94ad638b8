/*
 * Carries the outcome of a tax export for an invoice header as plain persistent state: an int
 * export status, a request number, an error code and a message. Nothing here checks or links these
 * values, so callers set and read each one on its own.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class InvoiceHeaderTaxExport extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String errorCode;
	private int exportStatus;
	private String message;
	private String requestNumber;

	public InvoiceHeaderTaxExport() {
	}

	public String getErrorCode() {
		return errorCode;
	}

	public int getExportStatus() {
		return exportStatus;
	}

	public void setExportStatus(int exportStatus) {
		this.exportStatus = exportStatus;
	}

	public String getMessage() {
		return message;
	}

	public String getRequestNumber() {
		return requestNumber;
	}

	public void setRequestNumber(String requestNumber) {
		this.requestNumber = requestNumber;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
