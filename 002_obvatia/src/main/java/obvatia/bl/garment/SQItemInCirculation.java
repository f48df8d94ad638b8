/*
 * Serializable value holder, not a PersistentObject, for one circulation figure tied to a
 * StatusQuoHeader. It holds a distribution point, product, size and finishing method for an int
 * yearWeek, with double amounts for circulating inventory, maximum inventory and quantity rented
 * per piece, and a long beyondLifeTimeCirc. Setters and getters pass values through unchanged, so
 * any rounding or summing happens in the code that fills it.
 */
package obvatia.bl.garment;

import java.io.Serializable;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class SQItemInCirculation implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A long count, while the other amounts in this class are doubles.
	 */
	private long beyondLifeTimeCirc;
	private double cogCircInv;
	private DistributionPoint distributionPoint;
	private FinishingMethod finishingMethod;
	/**
	 * Held as a double although it is an inventory amount, so fractional values pass through
	 * untouched.
	 */
	private double maxInv;
	private Product product;
	private double qtyRentedPerPiece;
	private SizeDefinition sizeDefinition;
	private StatusQuoHeader statusQuoHeader;
	private double totalCircInv;
	/**
	 * Stored as one int; this class neither splits nor validates it, so its encoding is whatever
	 * the filling code uses.
	 */
	private int yearWeek;

	public SQItemInCirculation() {
	}

	public long getBeyondLifeTimeCirc() {
		return beyondLifeTimeCirc;
	}

	public double getCogCircInv() {
		return cogCircInv;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public double getMaxInv() {
		return maxInv;
	}

	public Product getProduct() {
		return product;
	}

	public double getQtyRentedPerPiece() {
		return qtyRentedPerPiece;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public StatusQuoHeader getStatusQuoHeader() {
		return statusQuoHeader;
	}

	public double getTotalCircInv() {
		return totalCircInv;
	}

	public int getYearWeek() {
		return yearWeek;
	}

	public void setBeyondLifeTimeCirc(long beyondLifeTimeCirc) {
		this.beyondLifeTimeCirc = beyondLifeTimeCirc;
	}

	public void setCogCircInv(double cogCircInv) {
		this.cogCircInv = cogCircInv;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setMaxInv(double maxInv) {
		this.maxInv = maxInv;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setQtyRentedPerPiece(double qtyRentedPerPiece) {
		this.qtyRentedPerPiece = qtyRentedPerPiece;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setStatusQuoHeader(StatusQuoHeader statusQuoHeader) {
		this.statusQuoHeader = statusQuoHeader;
	}

	public void setTotalCircInv(double totalCircInv) {
		this.totalCircInv = totalCircInv;
	}

	public void setYearWeek(int yearWeek) {
		this.yearWeek = yearWeek;
	}
}
