/*
 * Base state for discount rows: discount value, start date, priority, creation and ratification
 * audit values, a db flag and the owning GeneralDiscountList. isActive decides from the start date
 * alone, as there is no end date. The setters for creation and ratification dates copy into
 * Timestamp or java.sql.Date, while setStartDate keeps the object it is given.
 */
package obvatia.bl.customer;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.IPOActive;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class GenericDiscount extends PersistentObject implements IPOChild, IPOActive {

	private static final long serialVersionUID = 1L;

	private Timestamp creationTimestamp;
	private long creationUserID;
	private char dbFlag = ' ';
	/**
	 * Boxed, so it stays null until setDiscount runs; GenericPrice.calculateNetPrice accepts such
	 * a null and returns the price unchanged.
	 */
	private Double discount;
	private GeneralDiscountList generalDiscountList;
	private int priority;
	private Date ratificationStartDate;
	private Timestamp ratificationTimestamp;
	private long ratificationUserID;
	private java.util.Date startDate;

	public GenericDiscount(long id) {
		super(id);
	}

	public GenericDiscount() {
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(java.util.Date creationTimestamp) {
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

	public Double getDiscount() {
		return discount;
	}

	public void setDiscount(Double discount) {
		this.discount = discount;
	}

	public GeneralDiscountList getGeneralDiscountList() {
		return generalDiscountList;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public Date getRatificationStartDate() {
		return ratificationStartDate;
	}

	public void setRatificationStartDate(java.util.Date ratificationStartDate) {
		this.ratificationStartDate = ratificationStartDate == null ? null : new Date(ratificationStartDate.getTime());
	}

	public Timestamp getRatificationTimestamp() {
		return ratificationTimestamp;
	}

	public long getRatificationUserID() {
		return ratificationUserID;
	}

	public java.util.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.util.Date startDate) {
		// Keeps the caller's Date object itself, unlike the other date setters here, so later
		// changes to that object also change this start date and what isActive returns.
		this.startDate = startDate;
	}

	/** active from its start date on (a discount waiting for its ratification starts on the system's last day) */
	public boolean isActive() {
		// Compares with the current instant, time of day included: a start at 10:00 today is
		// inactive at 09:00 and active from 10:00 on, and a null start always counts as active.
		return startDate == null || !startDate.after(new java.util.Date());
	}

	public void setRatificationTimestamp(java.util.Date ratificationTimestamp) {
		this.ratificationTimestamp = ratificationTimestamp == null ? null : new Timestamp(ratificationTimestamp.getTime());
	}

	public void setRatificationUserID(long ratificationUserID) {
		this.ratificationUserID = ratificationUserID;
	}

	public void setGeneralDiscountList(GeneralDiscountList generalDiscountList) {
		this.generalDiscountList = generalDiscountList;
	}
}
