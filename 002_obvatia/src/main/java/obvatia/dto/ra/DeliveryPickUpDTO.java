/*
 * Every field has both a getter and a setter. The row is tied by id to a stop, product, size
 * definition, finishing method and distribution point.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * A delivery or pick-up of a stop (product, size and finishing method with the quantities) as the route assistant's handheld gets it.
 */
public class DeliveryPickUpDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long stopID;
	private long productID;
	private long sizeDefinitionID;
	private long finishingMethodID;
	private long distributionPointID;
	/**
	 * The four quantities are independent ints that nothing here relates or bounds. For example,
	 * with qtyToBeDelivered at 10, setting qtyDelivered to 12 and qtyReturned to 15 is stored as
	 * given, so any limits must be enforced by callers.
	 */
	private int qtyToBeDelivered;
	private int qtyDelivered;
	private int qtyReturned;
	/**
	 * qtyExpected is kept apart from qtyToBeDelivered, and setting one never changes the other.
	 */
	private int qtyExpected;

	public DeliveryPickUpDTO() {
	}

	public long getStopID() {
		return stopID;
	}

	public void setStopID(long stopID) {
		this.stopID = stopID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public int getQtyToBeDelivered() {
		return qtyToBeDelivered;
	}

	public void setQtyToBeDelivered(int qtyToBeDelivered) {
		this.qtyToBeDelivered = qtyToBeDelivered;
	}

	public int getQtyDelivered() {
		return qtyDelivered;
	}

	public void setQtyDelivered(int qtyDelivered) {
		this.qtyDelivered = qtyDelivered;
	}

	public int getQtyReturned() {
		return qtyReturned;
	}

	public void setQtyReturned(int qtyReturned) {
		this.qtyReturned = qtyReturned;
	}

	public int getQtyExpected() {
		return qtyExpected;
	}

	public void setQtyExpected(int qtyExpected) {
		this.qtyExpected = qtyExpected;
	}
}
