/*
 * Holds one box of a garment batch as a persistent record: its box number, sort string, customer
 * link, the batch it belongs to and a sorting code set at construction. It points back to its
 * GarmentBatch, and that batch's currentGarmentBatchSort is a separate field that is not updated
 * here.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.CustomerLink;

import obvatia.bl.PersistentObject;

public class GarmentBatchSort extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private CustomerLink customerLink;

	private long boxNumber;
	/**
	 * Back reference to the batch; setting it does not make this sort the batch's current one.
	 */
	private GarmentBatch garmentBatch;
	private int garmentBatchSorting;
	private String sortString;

	/**
	 * The only constructor takes the sorting code, so a sort is never built without one;
	 * setGarmentBatchSorting can still change it later.
	 */
	public GarmentBatchSort(int garmentBatchSorting) {
		this.garmentBatchSorting = garmentBatchSorting;
	}

	public long getBoxNumber() {
		return boxNumber;
	}

	public String getSortString() {
		return sortString;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setBoxNumber(long boxNumber) {
		this.boxNumber = boxNumber;
	}

	public void setGarmentBatch(GarmentBatch garmentBatch) {
		this.garmentBatch = garmentBatch;
	}

	public void setGarmentBatchSorting(int garmentBatchSorting) {
		this.garmentBatchSorting = garmentBatchSorting;
	}

	public void setSortString(String sortString) {
		this.sortString = sortString;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public GarmentBatch getGarmentBatch() {
		return garmentBatch;
	}

	public int getGarmentBatchSorting() {
		return garmentBatchSorting;
	}
}
