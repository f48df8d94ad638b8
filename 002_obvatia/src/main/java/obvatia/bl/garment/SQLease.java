/*
 * Serializable holder for one lease line in a status quo, keyed by wearer employment, distribution
 * point, product and size, with an int quantity and a double price. It does not extend
 * PersistentObject, so it carries its own long id through getID and setID.
 */
package obvatia.bl.garment;

import java.io.Serializable;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class SQLease implements Serializable {

	private static final long serialVersionUID = 1L;

	private DistributionPoint distributionPoint;
	/**
	 * A bare double: no currency, rounding or sign check is applied here.
	 */
	private double price;
	private Product product;
	private int quantity;
	private SizeDefinition sizeDefinition;
	private StatusQuoHeader statusQuoHeader;
	private WearerEmployment wearerEmployment;
	/**
	 * The class's own identifier, needed because it has no persistent superclass; it stays 0 until
	 * setID is called.
	 */
	private long id;

	public SQLease() {
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public double getPrice() {
		return price;
	}

	public Product getProduct() {
		return product;
	}

	public int getQuantity() {
		return quantity;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public StatusQuoHeader getStatusQuoHeader() {
		return statusQuoHeader;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setStatusQuoHeader(StatusQuoHeader statusQuoHeader) {
		this.statusQuoHeader = statusQuoHeader;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}
}
