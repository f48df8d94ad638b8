/*
 * Holds the invoice run settings that InvoiceParametersForPeriodicalInvoiceDTO builds on: a
 * callback object, a dialog code, the invoice date, a processing file name and whether the run
 * comes from the invoice job. Because the periodical parameters extend this class, these values
 * travel with every periodical run too.
 */
package obvatia.dto.invgen;

import java.io.Serializable;
import java.util.Date;
import obvatia.callback.CallbackObject;

public class InvoiceParametersForGlobalUseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored by reference through its setter and handed back unchanged by its getter.
	 */
	private CallbackObject callbackobject;
	private String dialogcode;
	private java.sql.Date invoiceDate;
	private String processingFileName;
	private boolean runFromInvoiceJob;

	public InvoiceParametersForGlobalUseDTO() {
	}

	public CallbackObject getCallbackobject() {
		return callbackobject;
	}

	public void setCallbackobject(CallbackObject callbackobject) {
		this.callbackobject = callbackobject;
	}

	public String getDialogcode() {
		return dialogcode;
	}

	public void setDialogcode(String dialogcode) {
		this.dialogcode = dialogcode;
	}

	public java.sql.Date getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(Date invoiceDate) {
		// Takes any java.util.Date and stores a new java.sql.Date with the same milliseconds, so
		// later changes to the caller's Date don't reach this field; null stays null. The getter
		// returns this stored instance itself.
		this.invoiceDate = invoiceDate == null ? null : new java.sql.Date(invoiceDate.getTime());
	}

	public String getProcessingFileName() {
		return processingFileName;
	}

	public void setProcessingFileName(String processingFileName) {
		this.processingFileName = processingFileName;
	}

	public boolean isRunFromInvoiceJob() {
		return runFromInvoiceJob;
	}

	public void setRunFromInvoiceJob(boolean runFromInvoiceJob) {
		this.runFromInvoiceJob = runFromInvoiceJob;
	}
}
