/*
 * Ties a general discount list to a customer for the period from an active date to an inactive
 * date, with a price type and a priority.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;

public class DiscountListPerCustomer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private Date dateActive;
	private Date dateInactive;
	private GeneralDiscountList generalDiscountList;
	/**
	 * Price type and priority are shorts stored unchanged; this class does not rank or compare
	 * them.
	 */
	private short priceType;
	private short priority;

	public DiscountListPerCustomer() {
	}

	/**
	 * Sets everything except the general discount list, which stays null until
	 * setGeneralDiscountList is called. The dates are taken as given, with no check on their order
	 * or on null.
	 */
	public DiscountListPerCustomer(long id, short priceType, short priority, Date dateActive, Date dateInactive, Customer customer) {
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

	public Date getDateInactive() {
		return dateInactive;
	}

	public GeneralDiscountList getGeneralDiscountList() {
		return generalDiscountList;
	}

	public void setGeneralDiscountList(GeneralDiscountList generalDiscountList) {
		this.generalDiscountList = generalDiscountList;
	}

	public short getPriceType() {
		return priceType;
	}

	public void setPriceType(short priceType) {
		this.priceType = priceType;
	}

	public short getPriority() {
		return priority;
	}

	public void setPriority(short priority) {
		this.priority = priority;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}
}
