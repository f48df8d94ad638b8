/*
 * Holds the terms of one weighing category for one customer: its validity window, price, discount,
 * tax group, invoicing, budget definition, soil and reference weighing settings. For IPriceParent
 * it keeps current prices and discounts in Hashtables keyed by integer price type, and full price
 * and discount lists in HashMaps keyed the same way. Price type 5 is the only type it accepts for
 * prices and discounts. isActive checks a date against dateActive and dateInactive, which the
 * setters store as java.sql.Date copies.
 */
package obvatia.bl.customer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.product.WeighingCategory;

public class WeighingCategoryPerCustomer extends PersistentObject implements IPriceParent {

	private static final long serialVersionUID = 1L;

	/**
	 * This raw list is stored and returned as given, with no copy.
	 */
	private ArrayList allTurnoverGroups;
	private ArrayList allWCPCSpecialCharges;
	private int budgetUsage;
	private Customer customer;
	private CustomerBudgetDefinition customerBudgetDef;
	private CustomerCostSpecification customerCostSpecification;
	private Date dateActive;
	private Date dateInactive;
	/**
	 * This single nullable Double is separate from the per-type discounts kept in currDiscounts.
	 */
	private Double discount;
	private long eanNumber;
	private String invoiceGroupingCode;
	private int invoiceMethod;
	private GenericPrice price;
	private boolean referenceWeighing;
	private boolean referenceWeighingSoil;
	private String remark;
	private double soilPercentage;
	private TaxGroup taxGroup;
	private WeighingCategory weighingCategory;
	private boolean weightClean;
	private boolean weightSoiled;

	public WeighingCategoryPerCustomer() {
	}

	public WeighingCategoryPerCustomer(long id) {
		super(id);
	}

	public ArrayList getAllTurnoverGroups() {
		return allTurnoverGroups;
	}

	public ArrayList getAllWCPCSpecialCharges() {
		return allWCPCSpecialCharges;
	}

	public int getBudgetUsage() {
		return budgetUsage;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public CustomerBudgetDefinition getCustomerBudgetDef() {
		return customerBudgetDef;
	}

	public void setCustomerBudgetDef(CustomerBudgetDefinition customerBudgetDef) {
		this.customerBudgetDef = customerBudgetDef;
	}

	public CustomerCostSpecification getCustomerCostSpecification() {
		return customerCostSpecification;
	}

	public void setCustomerCostSpecification(CustomerCostSpecification customerCostSpecification) {
		this.customerCostSpecification = customerCostSpecification;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(java.util.Date dateActive) {
		// Rebuilds the value from getTime() as a java.sql.Date, so the caller's object is not
		// shared; null clears the date.
		this.dateActive = dateActive == null ? null : new Date(dateActive.getTime());
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(java.util.Date dateInactive) {
		// Same conversion as setDateActive. A null value leaves the window open at its end in
		// isActive.
		this.dateInactive = dateInactive == null ? null : new Date(dateInactive.getTime());
	}

	public Double getDiscount() {
		return discount;
	}

	public void setDiscount(Double discount) {
		this.discount = discount;
	}

	public long getEANNumber() {
		return eanNumber;
	}

	public void setEANNumber(long eanNumber) {
		this.eanNumber = eanNumber;
	}

	public String getInvoiceGroupingCode() {
		return invoiceGroupingCode;
	}

	public int getInvoiceMethod() {
		return invoiceMethod;
	}

	public void setInvoiceMethod(int invoiceMethod) {
		this.invoiceMethod = invoiceMethod;
	}

	public GenericPrice getPrice() {
		return price;
	}

	public void setPrice(GenericPrice price) {
		this.price = price;
	}

	/**
	 * hasUnderUse and ssCogEnabled do not affect the result: priceType 5 gives true and 4 gives
	 * false, whatever the other two arguments are.
	 */
	public boolean isPriceApplicable(int priceType, boolean hasUnderUse, boolean ssCogEnabled) {
		// a weighing category is priced by weight only (price type 5)
		return priceType == 5;
	}

	public boolean isReferenceWeighing() {
		return referenceWeighing;
	}

	public boolean isReferenceWeighingSoil() {
		return referenceWeighingSoil;
	}

	public String getRemark() {
		return remark;
	}

	public double getSoilPercentage() {
		return soilPercentage;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public boolean isWeightClean() {
		return weightClean;
	}

	public void setWeightClean(boolean weightClean) {
		this.weightClean = weightClean;
	}

	public boolean isWeightSoiled() {
		return weightSoiled;
	}

	public void setWeightSoiled(boolean weightSoiled) {
		this.weightSoiled = weightSoiled;
	}

	// ---- prices and discounts per price type (IPriceParent)

	private Hashtable<Integer, GenericPrice> currPrices = new Hashtable<Integer, GenericPrice>();
	/**
	 * Maps a price type to its list of prices. A type that was never set maps to nothing, so
	 * getAllPrices returns null for it.
	 */
	private HashMap<Integer, ArrayList> allPricesPerType = new HashMap<Integer, ArrayList>();
	private HashMap<Integer, ArrayList> allDiscountsPerType = new HashMap<Integer, ArrayList>();
	/**
	 * Created here and never replaced, because no setter for the whole table exists, so the
	 * discount methods need no null check on it.
	 */
	private Hashtable<Integer, GenericDiscount> currDiscounts = new Hashtable<Integer, GenericDiscount>();
	private ArrayList<GenericPrice> allSalesPrices;

	public ArrayList getAllPrices(int priceType) {
		// The int key is boxed to Integer for the lookup; a missing key and a stored null list
		// both return null.
		return allPricesPerType.get(priceType);
	}

	public void setAllPrices(int priceType, ArrayList prices) {
		// Replaces any earlier list for the type. HashMap accepts a null list here.
		allPricesPerType.put(priceType, prices);
	}

	public ArrayList<GenericPrice> getAllSalesPrices() {
		return allSalesPrices;
	}

	public void setAllSalesPrices(ArrayList<GenericPrice> allSalesPrices) {
		this.allSalesPrices = allSalesPrices;
	}


	public Hashtable<Integer, GenericPrice> getCurrPrices() {
		return currPrices;
	}

	/**
	 * Stores the given table itself, and null is allowed. That is why getCurrentPrice and
	 * setCurrentPrice check currPrices for null.
	 */
	public void setCurrPrices(Hashtable<Integer, GenericPrice> currPrices) {
		this.currPrices = currPrices;
	}

	@SuppressWarnings("unchecked")
	public <T extends GenericPrice> T getCurrentPrice(int priceType) {
		// The cast to T is not checked here. If the stored price is not of the type the caller
		// assigns it to, a ClassCastException is thrown at the caller's assignment.
		return currPrices == null ? null : (T) currPrices.get(priceType);
	}

	/** sets the current price of the price type; null removes it */
	public void setCurrentPrice(int priceType, GenericPrice price) {
		// Rebuilds an empty table when setCurrPrices(null) was called earlier.
		if (currPrices == null)
			currPrices = new Hashtable<Integer, GenericPrice>();
		// A Hashtable throws NullPointerException on a null value, so a null price removes the
		// entry instead of storing it.
		if (price == null)
			currPrices.remove(priceType);
		else
			currPrices.put(priceType, price);
	}

	/** @return the amount of the current price of the price type, 0 when there is none */
	public double getCurrentPriceValue(int priceType) {
		GenericPrice price = getCurrentPrice(priceType);
		// With no current price for the type this returns 0, the same value as a stored price of
		// 0, so callers cannot tell the two cases apart.
		return price == null ? 0 : price.getPrice();
	}

	public ArrayList getAllDiscounts(int priceType) {
		return allDiscountsPerType.get(priceType);
	}

	public void setAllDiscounts(int priceType, ArrayList discounts) {
		allDiscountsPerType.put(priceType, discounts);
	}

	public GenericDiscount getCurrentDiscount(int priceType) {
		// Returns null when no discount is set for the type.
		return currDiscounts.get(priceType);
	}

	/** sets the current discount of the price type; null removes it */
	public void setCurrentDiscount(int priceType, GenericDiscount discount) {
		// Same reason as setCurrentPrice: a Hashtable rejects null values, so a null discount
		// removes the entry.
		if (discount == null)
			currDiscounts.remove(priceType);
		else
			currDiscounts.put(priceType, discount);
	}

	/** @return the current discount (a percentage) of the price type, 0 when there is none */
	public double getCurrentDiscountValue(int priceType) {
		GenericDiscount discount = currDiscounts.get(priceType);
		// A missing discount and a discount whose value is null both give 0. A discount of 12.5
		// returns 12.5.
		return discount == null || discount.getDiscount() == null ? 0 : discount.getDiscount();
	}

	/** active on the date: on or after the active date and before the inactive date (open when null) */
	public boolean isActive(java.util.Date date) {
		// The bounds are compared as instants in milliseconds. A date equal to dateActive counts
		// as active, and a date equal to dateInactive does not. A null date only works when both
		// bounds are null; otherwise date.before throws a NullPointerException.
		return (dateActive == null || !date.before(dateActive)) && (dateInactive == null || date.before(dateInactive));
	}


	/** discounts of a weighing category are weight (5) discounts */
	public boolean isDiscountApplicable(int priceType) {
		return priceType == 5;
	}

	public void setAllTurnoverGroups(ArrayList allTurnoverGroups) {
		this.allTurnoverGroups = allTurnoverGroups;
	}

	public void setBudgetUsage(int budgetUsage) {
		this.budgetUsage = budgetUsage;
	}

	public void setInvoiceGroupingCode(String invoiceGroupingCode) {
		this.invoiceGroupingCode = invoiceGroupingCode;
	}

	public void setReferenceWeighing(boolean referenceWeighing) {
		this.referenceWeighing = referenceWeighing;
	}

	public void setReferenceWeighingSoil(boolean referenceWeighingSoil) {
		this.referenceWeighingSoil = referenceWeighingSoil;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSoilPercentage(double soilPercentage) {
		this.soilPercentage = soilPercentage;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}

	public void setAllWCPCSpecialCharges(ArrayList allWCPCSpecialCharges) {
		this.allWCPCSpecialCharges = allWCPCSpecialCharges;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}
}
