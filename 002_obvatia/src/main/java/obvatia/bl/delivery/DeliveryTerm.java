/*
 * Persistent delivery term with a code, currency, active switch, a maximum net order value and a
 * list of its prices. DeliveryTermPrice records point back to a term through setParentPriceObject,
 * which casts their parent to this class.
 */
package obvatia.bl.delivery;

import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Currency;

public class DeliveryTerm extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to false, so a new term is inactive until setActive(true) is called.
	 */
	private boolean active;
	/**
	 * Raw list, so its element type is not checked; the getter returns the same list, and null
	 * stays null until a list is set.
	 */
	private ArrayList allDeliveryTermPrices;
	private String code;
	private Currency currency;
	private double maxNetOrderValue;

	public DeliveryTerm() {
	}

	public DeliveryTerm(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public ArrayList getAllDeliveryTermPrices() {
		return allDeliveryTermPrices;
	}

	public void setAllDeliveryTermPrices(ArrayList allDeliveryTermPrices) {
		this.allDeliveryTermPrices = allDeliveryTermPrices;
	}

	public String getCode() {
		return code;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public double getMaxNetOrderValue() {
		return maxNetOrderValue;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMaxNetOrderValue(double maxNetOrderValue) {
		this.maxNetOrderValue = maxNetOrderValue;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
