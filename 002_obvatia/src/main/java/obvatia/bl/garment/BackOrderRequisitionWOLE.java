/*
 * Pairs one BackOrderExecutionWOLE with one PurchaseRequisition as a persistent record, storing
 * and returning each reference unchanged.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class BackOrderRequisitionWOLE extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts null and is set apart from the requisition; neither reference is required here.
	 */
	private BackOrderExecutionWOLE backOrderExecutionWOLE;
	private PurchaseRequisition purchaseRequisition;

	public BackOrderRequisitionWOLE() {
	}

	public BackOrderRequisitionWOLE(long id) {
		super(id);
	}

	public BackOrderExecutionWOLE getBackOrderExecutionWOLE() {
		return backOrderExecutionWOLE;
	}

	public void setBackOrderExecutionWOLE(BackOrderExecutionWOLE backOrderExecutionWOLE) {
		this.backOrderExecutionWOLE = backOrderExecutionWOLE;
	}

	public PurchaseRequisition getPurchaseRequisition() {
		return purchaseRequisition;
	}

	public void setPurchaseRequisition(PurchaseRequisition purchaseRequisition) {
		this.purchaseRequisition = purchaseRequisition;
	}
}
