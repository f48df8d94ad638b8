/*
 * Holds a serializable row of circulation figures for one product, size and finishing method
 * within a cost center. The row is tied to a StatusQuoHeader and optionally an EmblemTemplate.
 * Product, size, finishing method and cost center are held as long ids, while the header and
 * template are object references. It does not extend PersistentObject, so it has no id.
 */
package obvatia.bl.garment;

import java.io.Serializable;

public class DTOSQItemsInCirculation implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A whole-item count, kept as a long.
	 */
	private long beyondLifeTimeCirc;
	/**
	 * cogCircInv, maxInv and qtyRentedPerPiece are doubles, so they can hold fractions, unlike the
	 * long counts.
	 */
	private double cogCircInv;
	private long costCenterID;
	/**
	 * Null unless setEmblemTemplate is called.
	 */
	private EmblemTemplate emblemTemplate;
	private long finishingMethodID;
	private double maxInv;
	private long productID;
	/**
	 * A long count kept apart from qtyRentedPerPiece, which is a double.
	 */
	private long qtyRentEmblem;
	private double qtyRentedPerPiece;
	private long sizeDefID;
	/**
	 * Null until set.
	 */
	private StatusQuoHeader statusQuoHeader;

	/**
	 * The only constructor. Every id starts at 0 and every reference starts null.
	 */
	public DTOSQItemsInCirculation() {
	}

	public long getBeyondLifeTimeCirc() {
		return beyondLifeTimeCirc;
	}

	public double getCogCircInv() {
		return cogCircInv;
	}

	public void setCogCircInv(double cogCircInv) {
		this.cogCircInv = cogCircInv;
	}

	public double getMaxInv() {
		return maxInv;
	}

	public void setMaxInv(double maxInv) {
		this.maxInv = maxInv;
	}

	public double getQtyRentedPerPiece() {
		return qtyRentedPerPiece;
	}

	public void setQtyRentedPerPiece(double qtyRentedPerPiece) {
		this.qtyRentedPerPiece = qtyRentedPerPiece;
	}

	public long getCostCenterID() {
		return costCenterID;
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public long getProductID() {
		return productID;
	}

	public long getQtyRentEmblem() {
		return qtyRentEmblem;
	}

	public long getSizeDefID() {
		return sizeDefID;
	}

	public StatusQuoHeader getStatusQuoHeader() {
		return statusQuoHeader;
	}

	public void setBeyondLifeTimeCirc(long beyondLifeTimeCirc) {
		this.beyondLifeTimeCirc = beyondLifeTimeCirc;
	}

	public void setCostCenterID(long costCenterID) {
		this.costCenterID = costCenterID;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public void setQtyRentEmblem(long qtyRentEmblem) {
		this.qtyRentEmblem = qtyRentEmblem;
	}

	public void setSizeDefID(long sizeDefID) {
		this.sizeDefID = sizeDefID;
	}

	public void setStatusQuoHeader(StatusQuoHeader statusQuoHeader) {
		this.statusQuoHeader = statusQuoHeader;
	}
}
