/*
 * Base state for price rows: amount, start and end dates, priority, volume, a last-active marker,
 * creation and ratification audit values, a db flag and the owning GeneralPriceList. isActive
 * decides by calendar day from both dates, and the static calculateNetPrice pair reduces a price
 * by a discount percentage. Every date setter copies its argument into a Timestamp or
 * java.sql.Date, so callers may reuse their Date objects.
 */
package obvatia.bl.customer;

import java.sql.Timestamp;
import java.util.Date;
import java.time.LocalDate;
import obvatia.bl.IPOActive;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class GenericPrice extends PersistentObject implements IPOChild, IPOActive {

	private static final long serialVersionUID = 1L;

	private Timestamp creationTimestamp;
	private long creationUserID;
	private char dbFlag = ' ';
	private Date endDate;
	private GeneralPriceList generalPriceList;
	private boolean lastActiveDefinedPrice;
	private double price;
	private int priority;
	private java.sql.Date ratificationStartDate;
	private Timestamp ratificationTimestamp;
	private long ratificationUserID;
	private java.sql.Date startDate;
	private int volume;

	public GenericPrice() {
	}

	public GenericPrice(long id) {
		super(id);
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Date creationTimestamp) {
		this.creationTimestamp = creationTimestamp == null ? null : new Timestamp(creationTimestamp.getTime());
	}

	public long getCreationUserID() {
		return creationUserID;
	}

	public void setCreationUserID(long creationUserID) {
		this.creationUserID = creationUserID;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Date getEndDate() {
		return endDate;
	}

	public GeneralPriceList getGeneralPriceList() {
		return generalPriceList;
	}

	public void setGeneralPriceList(GeneralPriceList generalPriceList) {
		this.generalPriceList = generalPriceList;
	}

	/** @return true while the price is in force: from its start date to its end date, open where one is missing */
	public boolean isActive() {
		LocalDate today = LocalDate.now();
		// Compares calendar days in the default time zone, both ends inclusive: a price that
		// starts and ends today is active all day, and one that ended yesterday is not. endDate is
		// a java.util.Date, so it goes through java.sql.Date to reach toLocalDate.
		return (startDate == null || !startDate.toLocalDate().isAfter(today))
				&& (endDate == null || !new java.sql.Date(endDate.getTime()).toLocalDate().isBefore(today));
	}

	public boolean isLastActiveDefinedPrice() {
		return lastActiveDefinedPrice;
	}

	public void setLastActiveDefinedPrice(boolean lastActiveDefinedPrice) {
		this.lastActiveDefinedPrice = lastActiveDefinedPrice;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public java.sql.Date getRatificationStartDate() {
		return ratificationStartDate;
	}

	public void setRatificationStartDate(Date ratificationStartDate) {
		this.ratificationStartDate = ratificationStartDate == null ? null : new java.sql.Date(ratificationStartDate.getTime());
	}

	public Timestamp getRatificationTimestamp() {
		return ratificationTimestamp;
	}

	public long getRatificationUserID() {
		return ratificationUserID;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		// Copies into a new java.sql.Date that keeps the full instant; isActive later reads only
		// its calendar day.
		this.startDate = startDate == null ? null : new java.sql.Date(startDate.getTime());
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public static Double calculateNetPrice(GenericPrice price, Double discount) {
		// Boxes the object's price for the Double overload; a null GenericPrice becomes a null
		// price, so the result is null as well.
		return calculateNetPrice(price == null ? null : Double.valueOf(price.getPrice()), discount);
	}

	public static Double calculateNetPrice(Double price, Double discount) {
		// the price less the discount percentage; no price gives no net price
		if (price == null)
			return null;
		// No discount leaves the price as it is rather than yielding zero.
		if (discount == null)
			return price;
		// Multiplies before dividing: price 20.0 with discount 15 gives 20.0 * 85 / 100 = 17.0,
		// and a discount of 100 gives 0.0.
		return price * (100 - discount) / 100;
	}

	public void setRatificationTimestamp(java.util.Date ratificationTimestamp) {
		this.ratificationTimestamp = ratificationTimestamp == null ? null : new Timestamp(ratificationTimestamp.getTime());
	}

	public void setRatificationUserID(long ratificationUserID) {
		this.ratificationUserID = ratificationUserID;
	}
}
