/*
 * Assigns a general price list to a Customer for a price type, with a priority and an active
 * period from dateActive to dateInactive, together with a price index code and a price update lock
 * date. The date setters accept any java.util.Date and store a new java.sql.Date with the same
 * millisecond value. The getters return that stored object itself.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;

public class PriceListPerCustomer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private Date dateActive;
	private Date dateInactive;
	private GeneralPriceList generalPDList;
	private GeneralPriceList generalPriceList;
	private boolean inheritMAPriceList;
	private String priceIndexCode;
	private short priceType;
	private Date priceUpdateLockDate;
	private short priority;

	public PriceListPerCustomer() {
	}

	public PriceListPerCustomer(long id) {
		super(id);
	}

	/**
	 * Stores the two dates exactly as passed, without the copy the setters make, so a later change
	 * to the caller's Date object shows through here.
	 */
	public PriceListPerCustomer(long id, short priceType, short priority, Date dateActive, Date dateInactive, Customer customer) {
		super(id);
		this.priceType = priceType;
		this.priority = priority;
		this.dateActive = dateActive;
		this.dateInactive = dateInactive;
		this.customer = customer;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(java.util.Date dateActive) {
		// A null input keeps the field null. Otherwise the value is rewrapped with the same
		// milliseconds: a java.util.Date of 1000 ms becomes a java.sql.Date of 1000 ms, keeping
		// any time of day it carried.
		this.dateActive = dateActive == null ? null : new Date(dateActive.getTime());
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(java.util.Date dateInactive) {
		this.dateInactive = dateInactive == null ? null : new Date(dateInactive.getTime());
	}

	public void setGeneralPDList(GeneralPriceList generalPDList) {
		this.generalPDList = generalPDList;
	}

	public GeneralPriceList getGeneralPriceList() {
		return generalPriceList;
	}

	public void setGeneralPriceList(GeneralPriceList generalPriceList) {
		this.generalPriceList = generalPriceList;
	}

	public boolean isInheritMAPriceList() {
		return inheritMAPriceList;
	}

	public void setInheritMAPriceList(boolean inheritMAPriceList) {
		this.inheritMAPriceList = inheritMAPriceList;
	}

	public String getPriceIndexCode() {
		return priceIndexCode;
	}

	public void setPriceIndexCode(String priceIndexCode) {
		this.priceIndexCode = priceIndexCode;
	}

	public short getPriceType() {
		return priceType;
	}

	public void setPriceType(short priceType) {
		this.priceType = priceType;
	}

	public Date getPriceUpdateLockDate() {
		return priceUpdateLockDate;
	}

	public void setPriceUpdateLockDate(java.util.Date priceUpdateLockDate) {
		// Same conversion as the other date setters: null stays null, and the millisecond value is
		// kept unchanged.
		this.priceUpdateLockDate = priceUpdateLockDate == null ? null : new Date(priceUpdateLockDate.getTime());
	}

	public short getPriority() {
		return priority;
	}

	public void setPriority(short priority) {
		this.priority = priority;
	}
}
