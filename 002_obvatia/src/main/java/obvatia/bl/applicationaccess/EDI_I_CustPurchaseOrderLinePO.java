/*
 * Holds one purchase order line record with its status values, transfer ID and a text, as plain
 * properties with no checks or conversions.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class EDI_I_CustPurchaseOrderLinePO extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * These four values are typed as Object, so any type can be stored and callers must cast each
	 * one on reading; only text is fixed as a String.
	 */
	private Object process_status;
	private Object purchaseorderlinenumber;
	private String text;
	private Object transfer_id;
	private Object transfer_status;

	public EDI_I_CustPurchaseOrderLinePO() {
	}

	public Object getProcess_status() {
		return process_status;
	}

	public void setProcess_status(Object process_status) {
		this.process_status = process_status;
	}

	public Object getPurchaseorderlinenumber() {
		return purchaseorderlinenumber;
	}

	public void setPurchaseorderlinenumber(Object purchaseorderlinenumber) {
		this.purchaseorderlinenumber = purchaseorderlinenumber;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Object getTransfer_id() {
		return transfer_id;
	}

	public void setTransfer_id(Object transfer_id) {
		this.transfer_id = transfer_id;
	}

	public Object getTransfer_status() {
		return transfer_status;
	}

	public void setTransfer_status(Object transfer_status) {
		this.transfer_status = transfer_status;
	}
}
