/*
 * A persistent pair of an invoice header id and a line number.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class InvoiceLineTaxExport extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed Long, so it can be null until set; unboxing a null value throws NullPointerException.
	 */
	private Long invoiceHeaderID;
	private int lineNumber;

	public InvoiceLineTaxExport(long id) {
		super(id);
	}

	public void setInvoiceHeaderID(Long invoiceHeaderID) {
		this.invoiceHeaderID = invoiceHeaderID;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public Long getInvoiceHeaderID() {
		return invoiceHeaderID;
	}

	public int getLineNumber() {
		return lineNumber;
	}
}
