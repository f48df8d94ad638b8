/*
 * Pairs one BackOrderExecutionWOLE with one PurchaseOrderLineDetail as a persistent record,
 * storing and returning each reference unchanged.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class BackOrderPurchaseOrderWOLE extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Null on a new record and set independently of the purchase order line; neither reference is
	 * checked for presence.
	 */
	private BackOrderExecutionWOLE backOrderExecutionWOLE;
	private PurchaseOrderLineDetail purchaseOrderLineDetail;

	public BackOrderPurchaseOrderWOLE() {
	}

	public BackOrderPurchaseOrderWOLE(long id) {
		super(id);
	}

	public BackOrderExecutionWOLE getBackOrderExecutionWOLE() {
		return backOrderExecutionWOLE;
	}

	public void setBackOrderExecutionWOLE(BackOrderExecutionWOLE backOrderExecutionWOLE) {
		this.backOrderExecutionWOLE = backOrderExecutionWOLE;
	}

	public PurchaseOrderLineDetail getPurchaseOrderLineDetail() {
		return purchaseOrderLineDetail;
	}

	public void setPurchaseOrderLineDetail(PurchaseOrderLineDetail purchaseOrderLineDetail) {
		this.purchaseOrderLineDetail = purchaseOrderLineDetail;
	}
}
