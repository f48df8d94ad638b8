package obvatia.bl.customer;

import java.sql.Date;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IPOPrice;

/**
 * A price of the customer that holds from its start date on; each kind of charge has its own table.
 */
public abstract class CustomerPeriodPrice extends PersistentObject implements IPOChild, IPOPrice {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private double price;
	private Date startDate;
	private PersistentObject parentPriceObject;

	protected CustomerPeriodPrice() {
	}

	protected CustomerPeriodPrice(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate == null ? null : new Date(startDate.getTime());
	}

	/** the customer that the price is of */
	public void setParentPriceObject(PersistentObject parentPriceObject) {
		this.parentPriceObject = parentPriceObject;
	}

	public PersistentObject getParentPriceObject() {
		return parentPriceObject;
	}
}
