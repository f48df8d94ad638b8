/*
 * Pairs one BackOrderExecutionWOL with one PurchaseRequisition as a persistent record; each
 * accessor stores or returns its reference unchanged.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class BackOrderRequisitionWOL extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Both references start null and are set separately; nothing here requires either one.
	 */
	private BackOrderExecutionWOL backOrderExecutionWOL;
	private PurchaseRequisition purchaseRequisition;

	public BackOrderRequisitionWOL() {
	}

	public BackOrderRequisitionWOL(long id) {
		super(id);
	}

	public BackOrderExecutionWOL getBackOrderExecutionWOL() {
		return backOrderExecutionWOL;
	}

	public void setBackOrderExecutionWOL(BackOrderExecutionWOL backOrderExecutionWOL) {
		this.backOrderExecutionWOL = backOrderExecutionWOL;
	}

	public PurchaseRequisition getPurchaseRequisition() {
		return purchaseRequisition;
	}

	public void setPurchaseRequisition(PurchaseRequisition purchaseRequisition) {
		this.purchaseRequisition = purchaseRequisition;
	}
}
