package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/**
 * EDI_I_Cust Purchase Order Line PO of the applicationaccess domain, as its callers use it.
 */
public class EDI_I_CustPurchaseOrderLinePO extends PersistentObject {

	private static final long serialVersionUID = 1L;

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

	public Object getPurchaseorderlinenumber() {
		return purchaseorderlinenumber;
	}

	public String getText() {
		return text;
	}

	public Object getTransfer_id() {
		return transfer_id;
	}

	public Object getTransfer_status() {
		return transfer_status;
	}
}
