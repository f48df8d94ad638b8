/*
 * Holds an invoice header's document type, invoice frequency, invoice number and payment due date.
 * The number is a boxed Long and so may be null. The due date is kept as a java.sql.Date.
 */
package obvatia.dto.billing;

import java.io.Serializable;
import java.util.Date;

public class DTOInvoiceHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	private int documentType;
	private int invoiceFrequency;
	private Long invoiceNumber;
	private java.sql.Date paymentTermsDueDate;

	public DTOInvoiceHeader() {
	}

	public int getDocumentType() {
		return documentType;
	}

	public void setDocumentType(int documentType) {
		this.documentType = documentType;
	}

	public void setInvoiceFrequency(int invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	public Long getInvoiceNumber() {
		return invoiceNumber;
	}

	public java.sql.Date getPaymentTermsDueDate() {
		return paymentTermsDueDate;
	}

	/**
	 * Accepts any java.util.Date and stores a new java.sql.Date with the same epoch millis; for
	 * example, getTime() 1000 becomes a java.sql.Date of 1000. Null stays null, and later changes
	 * to the argument do not reach this copy.
	 */
	public void setPaymentTermsDueDate(Date paymentTermsDueDate) {
		this.paymentTermsDueDate = paymentTermsDueDate == null ? null : new java.sql.Date(paymentTermsDueDate.getTime());
	}
}
