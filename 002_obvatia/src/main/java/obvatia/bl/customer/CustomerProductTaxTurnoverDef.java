/*
 * Gathers, for one customer ID and product, a tax group and a collection of turnover group
 * definitions for each of five kinds: wash, rent, replacement, sales and wash COG. Each tax and
 * collection is set and read on its own, and any field left unset stays null. getTurnoverGroups
 * merges the five collections into one new list, so a caller can walk all definitions at once.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import java.util.Collection;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.product.Product;

public class CustomerProductTaxTurnoverDef extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The customer is kept as a bare ID, unlike the product, which is a full reference.
	 */
	private long customerID;
	private Product product;
	private TaxGroup rentTax;
	/**
	 * A raw collection, so the element type is not checked; getTurnoverGroups copies the elements
	 * as they are.
	 */
	private Collection rentTurnoverGroups;
	private TaxGroup replacementTax;
	private Collection replacementTurnoverGroups;
	private TaxGroup salesTax;
	private Collection salesTurnoverGroups;
	private TaxGroup washCOGTax;
	private Collection washCOGTurnoverGroups;
	private TaxGroup washTax;
	private Collection washTurnoverGroups;

	public CustomerProductTaxTurnoverDef() {
	}

	public long getCustomerID() {
		return customerID;
	}

	public Product getProduct() {
		return product;
	}

	public TaxGroup getRentTax() {
		return rentTax;
	}

	public Collection getRentTurnoverGroups() {
		return rentTurnoverGroups;
	}

	public TaxGroup getReplacementTax() {
		return replacementTax;
	}

	public Collection getReplacementTurnoverGroups() {
		return replacementTurnoverGroups;
	}

	public TaxGroup getSalesTax() {
		return salesTax;
	}

	public Collection getSalesTurnoverGroups() {
		return salesTurnoverGroups;
	}

	public ArrayList getTurnoverGroups(int type) {
		// the definitions of all kinds; callers pick the entries of the type they need by
		// CustomerProductTogDef.getType()
		ArrayList all = new ArrayList();
		// The merged list keeps this order: wash, rent, replacement, sales, then wash COG. For
		// example, 2 wash entries, a null rent collection and 1 sales entry give a list of 3 with
		// the two wash entries first.
		for (Collection groups : new Collection[] { washTurnoverGroups, rentTurnoverGroups, replacementTurnoverGroups,
				salesTurnoverGroups, washCOGTurnoverGroups }) {
			// A kind whose collection was never set is skipped rather than passed to addAll, which
			// would throw. With all five null the result is an empty list, never null.
			if (groups != null)
				all.addAll(groups);
		}
		// The list is new on each call, so adding to or removing from it leaves the five stored
		// collections as they were.
		return all;
	}

	public TaxGroup getWashCOGTax() {
		return washCOGTax;
	}

	public Collection getWashCOGTurnoverGroups() {
		return washCOGTurnoverGroups;
	}

	public TaxGroup getWashTax() {
		return washTax;
	}

	public Collection getWashTurnoverGroups() {
		return washTurnoverGroups;
	}

	public void setRentTurnoverGroups(Collection rentTurnoverGroups) {
		this.rentTurnoverGroups = rentTurnoverGroups;
	}

	public void setReplacementTurnoverGroups(Collection replacementTurnoverGroups) {
		this.replacementTurnoverGroups = replacementTurnoverGroups;
	}

	public void setSalesTurnoverGroups(Collection salesTurnoverGroups) {
		this.salesTurnoverGroups = salesTurnoverGroups;
	}

	public void setWashCOGTurnoverGroups(Collection washCOGTurnoverGroups) {
		this.washCOGTurnoverGroups = washCOGTurnoverGroups;
	}

	public void setWashTurnoverGroups(Collection washTurnoverGroups) {
		this.washTurnoverGroups = washTurnoverGroups;
	}

	public void setRentTax(TaxGroup rentTax) {
		this.rentTax = rentTax;
	}

	public void setWashTax(TaxGroup washTax) {
		this.washTax = washTax;
	}

	public void setReplacementTax(TaxGroup replacementTax) {
		this.replacementTax = replacementTax;
	}

	public void setSalesTax(TaxGroup salesTax) {
		this.salesTax = salesTax;
	}

	public void setWashCOGTax(TaxGroup washCOGTax) {
		this.washCOGTax = washCOGTax;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setProduct(Product product) {
		this.product = product;
	}
}
