/*
 * Holds one quantity adjustment of an invoice line: the line it belongs to, the quantity, a reason
 * code and the start and end of the period it covers, each kept in a plain field behind accessors.
 */
package obvatia.bl.billing;

import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;

public class InvoiceLineAdjust extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space, not the char default of zero, until setDbFlag changes it.
	 */
	private char dbFlag = ' ';
	private InvoiceLine invoiceLine;
	private java.sql.Date endDate;
	private long quantity;
	private ReasonCode reasonCode;
	private java.sql.Date startDate;

	public InvoiceLineAdjust() {
	}

	public InvoiceLineAdjust(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public java.sql.Date getEndDate() {
		return endDate;
	}

	/**
	 * Copies the instant into a new java.sql.Date, so later changes to the caller's Date do not
	 * reach this field; null clears the end date.
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate == null ? null : new java.sql.Date(endDate.getTime());
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate == null ? null : new java.sql.Date(startDate.getTime());
	}

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}
}
