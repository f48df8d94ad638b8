package obvatia.bl.delivery;

import java.sql.Date;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IPOPrice;

/**
 * A price of a delivery term (DELIVERYTERMPRICE) from a weight on, holding from its start date; a child of the term,
 * stored with it.
 */
public class DeliveryTermPrice extends PersistentObject implements IPOChild, IPOPrice {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private DeliveryTerm deliveryTerm;
	private double fromWeight;
	private Date startDate;
	private double price;

	public DeliveryTermPrice() {
	}

	public DeliveryTermPrice(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public DeliveryTerm getDeliveryTerm() {
		return deliveryTerm;
	}

	public void setDeliveryTerm(DeliveryTerm deliveryTerm) {
		this.deliveryTerm = deliveryTerm;
	}

	public double getFromWeight() {
		return fromWeight;
	}

	public void setFromWeight(double fromWeight) {
		this.fromWeight = fromWeight;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate == null ? null : new Date(startDate.getTime());
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/** the delivery term that the price is of */
	public void setParentPriceObject(PersistentObject parentPriceObject) {
		this.deliveryTerm = (DeliveryTerm) parentPriceObject;
	}
}
