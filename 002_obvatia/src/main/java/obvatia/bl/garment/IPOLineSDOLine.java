/*
 * Persistent link record that pairs one PurchaseOrderLine with one WorkOrderLine. It holds only
 * these two references, which stay null until their setters run, and the id constructor passes its
 * id to PersistentObject.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class IPOLineSDOLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private PurchaseOrderLine purchaseOrderLine;
	private WorkOrderLine workOrderLine;

	public IPOLineSDOLine() {
	}

	public IPOLineSDOLine(long id) {
		super(id);
	}

	public PurchaseOrderLine getPurchaseOrderLine() {
		return purchaseOrderLine;
	}

	public void setPurchaseOrderLine(PurchaseOrderLine purchaseOrderLine) {
		this.purchaseOrderLine = purchaseOrderLine;
	}

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}
}
