/*
 * Pairs one BackOrderExecutionWOL with one PurchaseOrderLineDetail as a persistent record; each
 * accessor stores or returns its reference unchanged.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class BackOrderPurchaseOrderWOL extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Both references are null on a new record and are set independently; nothing here checks that
	 * either one is present.
	 */
	private BackOrderExecutionWOL backOrderExecutionWOL;
	private PurchaseOrderLineDetail purchaseOrderLineDetail;

	public BackOrderPurchaseOrderWOL() {
	}

	public BackOrderPurchaseOrderWOL(long id) {
		super(id);
	}

	public BackOrderExecutionWOL getBackOrderExecutionWOL() {
		return backOrderExecutionWOL;
	}

	public void setBackOrderExecutionWOL(BackOrderExecutionWOL backOrderExecutionWOL) {
		this.backOrderExecutionWOL = backOrderExecutionWOL;
	}

	public PurchaseOrderLineDetail getPurchaseOrderLineDetail() {
		return purchaseOrderLineDetail;
	}

	public void setPurchaseOrderLineDetail(PurchaseOrderLineDetail purchaseOrderLineDetail) {
		this.purchaseOrderLineDetail = purchaseOrderLineDetail;
	}
}
