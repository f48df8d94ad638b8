/*
 * Holds one import row that ties a purchase order number to an invoice line type, with a status
 * and a message that record how processing of the row went. Its members only store and return
 * values, with no checks or conversions.
 */
package obvatia.bl.customer;

import obvatia.bl.billing.InvoiceLineType;

import obvatia.bl.PersistentObject;

public class Imp_ContractPOInvLineType extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private InvoiceLineType invLineType;
	private String message;
	private String poNumber;
	/**
	 * Typed as Object, so any form of timestamp can be stored; the getter hands it back uncast and
	 * callers must know the type they put in.
	 */
	private Object processingTimestmap;
	/** 0 new, 1 imported, -1 intermediate record processed, any other value an error */
	private int status;

	public Imp_ContractPOInvLineType() {
	}

	public InvoiceLineType getInvLineType() {
		return invLineType;
	}

	public String getMessage() {
		return message;
	}

	public String getPoNumber() {
		return poNumber;
	}

	public Object getProcessingTimestmap() {
		return processingTimestmap;
	}

	public int getStatus() {
		return status;
	}

	public void setInvLineType(InvoiceLineType invLineType) {
		this.invLineType = invLineType;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPoNumber(String poNumber) {
		this.poNumber = poNumber;
	}

	public void setProcessingTimestmap(Object processingTimestmap) {
		this.processingTimestmap = processingTimestmap;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
