/*
 * The ID is fixed by the only constructor and has no setter, while the number, status and priority
 * fields can be changed afterwards. Status and priority code are free strings and the category is
 * a plain int; none is checked against any list of values.
 */
package obvatia.dto.garment;

import java.io.Serializable;

/**
 * The purchase order that a back order execution line is linked to, with its status and priority.
 */
public class DTOPurchaseOrderPriorityInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long purchaseOrderNumber;
	private String status;
	private String priorityCode;
	private int priorityPurchaseCategory;

	/**
	 * With no no-arg constructor, the ID must be known when the object is made.
	 */
	public DTOPurchaseOrderPriorityInfo(long id) {
		this.id = id;
	}

	public long getID() {
		return id;
	}

	public long getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public void setPurchaseOrderNumber(long purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPriorityCode() {
		return priorityCode;
	}

	public void setPriorityCode(String priorityCode) {
		this.priorityCode = priorityCode;
	}

	public int getPriorityPurchaseCategory() {
		return priorityPurchaseCategory;
	}

	public void setPriorityPurchaseCategory(int priorityPurchaseCategory) {
		this.priorityPurchaseCategory = priorityPurchaseCategory;
	}
}
