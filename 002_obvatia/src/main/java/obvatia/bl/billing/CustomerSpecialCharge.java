/*
 * A customer's special charge that acts as a price parent. Beside the customer, business unit,
 * active dates and turnover groups, four maps keep, per price type, all prices, all discounts, one
 * current price and one current discount. The applicability checks accept price type 10 and no
 * discount type, whatever the flags. The maps are created once per instance and never replaced;
 * only their contents change.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import java.util.HashMap;
import obvatia.bl.IPOChild;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.IPriceParent;
import obvatia.bl.plant.BusinessUnit;

public class CustomerSpecialCharge extends SpecialCharge implements IPOChild, IPriceParent {

	private static final long serialVersionUID = 1L;

	private ArrayList allTurnoverGroups;
	private BusinessUnit businessUnit;
	private Customer customer;
	private java.sql.Date dateActive;
	private java.sql.Date dateInactive;
	/**
	 * Keys are price types boxed to Integer; for a type never set the getters return null rather
	 * than an empty list.
	 */
	private final HashMap<Integer, ArrayList> allPrices = new HashMap<>();
	private final HashMap<Integer, GenericPrice> currentPrices = new HashMap<>();
	private final HashMap<Integer, ArrayList> allDiscounts = new HashMap<>();
	private final HashMap<Integer, GenericDiscount> currentDiscounts = new HashMap<>();
	/**
	 * Separate from the per-type maps: setting it leaves allPrices untouched, and the reverse.
	 */
	private ArrayList<GenericPrice> allSalesPrices;

	public CustomerSpecialCharge() {
	}

	public CustomerSpecialCharge(long id) {
		super(id);
	}

	public ArrayList getAllTurnoverGroups() {
		return allTurnoverGroups;
	}

	public void setAllTurnoverGroups(ArrayList allTurnoverGroups) {
		this.allTurnoverGroups = allTurnoverGroups;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	/** the customer's own tax group of the charge (CUSTOMERSPECIALCHARGE.TAXGROUP_ID), which getTaxGroup gives */
	public void setSpecialChargeTaxGroup(TaxGroup specialChargeTaxGroup) {
		setTaxGroup(specialChargeTaxGroup);
	}

	// the prices of a customer's special charge (price type 10), kept per price type like those of
	// the other price parents; a special charge has no discounts

	public java.sql.Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(java.util.Date dateActive) {
		this.dateActive = dateActive == null ? null : new java.sql.Date(dateActive.getTime());
	}

	public java.sql.Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(java.util.Date dateInactive) {
		this.dateInactive = dateInactive == null ? null : new java.sql.Date(dateInactive.getTime());
	}

	public ArrayList getAllPrices(int priceType) {
		return allPrices.get(priceType);
	}

	/**
	 * Stores the caller's list itself and replaces any list already held for the type; passing
	 * null keeps the key with a null value.
	 */
	public void setAllPrices(int priceType, ArrayList prices) {
		allPrices.put(priceType, prices);
	}

	public ArrayList<GenericPrice> getAllSalesPrices() {
		return allSalesPrices;
	}

	public void setAllSalesPrices(ArrayList<GenericPrice> allSalesPrices) {
		this.allSalesPrices = allSalesPrices;
	}

	@SuppressWarnings("unchecked")
	public <T extends GenericPrice> T getCurrentPrice(int priceType) {
		// The cast is unchecked, so asking for the wrong subtype fails only where the caller
		// assigns the result, with ClassCastException.
		return (T) currentPrices.get(priceType);
	}

	/** sets the current price of the price type; null removes it */
	public void setCurrentPrice(int priceType, GenericPrice price) {
		if (price == null) {
			currentPrices.remove(priceType);
		} else {
			currentPrices.put(priceType, price);
		}
	}

	public ArrayList getAllDiscounts(int priceType) {
		return allDiscounts.get(priceType);
	}

	public void setAllDiscounts(int priceType, ArrayList discounts) {
		allDiscounts.put(priceType, discounts);
	}

	public GenericDiscount getCurrentDiscount(int priceType) {
		return currentDiscounts.get(priceType);
	}

	/**
	 * Null removes the entry, so getCurrentDiscount then returns null, the same as for a type
	 * never set.
	 */
	public void setCurrentDiscount(int priceType, GenericDiscount discount) {
		if (discount == null) {
			currentDiscounts.remove(priceType);
		} else {
			currentDiscounts.put(priceType, discount);
		}
	}

	public boolean isDiscountApplicable(int priceType) {
		// Gives false for every type, even one whose discount was stored through
		// setCurrentDiscount.
		return false;
	}

	/** only the special charge price type (10) applies */
	public boolean isPriceApplicable(int priceType, boolean hasUnderUse, boolean ssCogEnabled) {
		// hasUnderUse and ssCogEnabled are ignored: type 10 gives true and type 11 gives false.
		return priceType == 10;
	}
}
