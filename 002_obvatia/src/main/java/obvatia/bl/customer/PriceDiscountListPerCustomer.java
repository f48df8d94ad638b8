/*
 * Exposes a customer's price discount list assignment: an active period, a general list, an
 * inheritance flag, a price type and a priority.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;

public class PriceDiscountListPerCustomer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Only getters exist, so an instance built with the empty constructor returns null dates and
	 * list, false, and zeros.
	 */
	private Date dateActive;
	private Date dateInactive;
	private GeneralPriceList generalPDList;
	private boolean inheritMAPriceList;
	private int priceType;
	private int priority;

	public PriceDiscountListPerCustomer() {
	}

	public Date getDateActive() {
		return dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public GeneralPriceList getGeneralPDList() {
		return generalPDList;
	}

	public boolean isInheritMAPriceList() {
		return inheritMAPriceList;
	}

	public int getPriceType() {
		return priceType;
	}

	public int getPriority() {
		return priority;
	}
}
