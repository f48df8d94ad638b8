package obvatia.bl.customer;

import java.util.ArrayList;

/**
 * An object that holds prices and discounts per price type (1 wash, 2 rent, 3 replacement, 4
 * sales, 5 weight, 9 insurance, ...): all its prices of a type, the price of a type that is
 * current, and the same for discounts. The price fields of the forms edit it through this
 * interface.
 */
public interface IPriceParent {

	long getID();

	java.util.Date getDateActive();

	java.util.Date getDateInactive();

	/** @return all prices of the price type, or null when none were loaded */
	ArrayList getAllPrices(int priceType);

	void setAllPrices(int priceType, ArrayList prices);

	ArrayList<GenericPrice> getAllSalesPrices();

	void setAllSalesPrices(ArrayList<GenericPrice> allSalesPrices);

	/** @return the current price of the price type, or null */
	<T extends GenericPrice> T getCurrentPrice(int priceType);

	void setCurrentPrice(int priceType, GenericPrice price);

	/** @return all discounts of the price type, or null when none were loaded */
	ArrayList getAllDiscounts(int priceType);

	void setAllDiscounts(int priceType, ArrayList discounts);

	/** @return the current discount of the price type, or null */
	GenericDiscount getCurrentDiscount(int priceType);

	void setCurrentDiscount(int priceType, GenericDiscount discount);

	/** true when the object takes discounts of the price type */
	boolean isDiscountApplicable(int priceType);

	/** true when the object takes prices of the price type under the given plant settings */
	boolean isPriceApplicable(int priceType, boolean hasUnderUse, boolean ssCogEnabled);
}
