/*
 * Models an emblem template for a customer, with its code, description, contract data, flags,
 * emblem lines and stored totals, plus the price and discount store that IPriceParent asks for.
 * Prices and discounts live in maps keyed by an int type, with one list and one current entry per
 * type, and each getter returns whatever was last put under that key. Only price type 8 counts as
 * applicable, no discount type does, and the template has no activity dates.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOActive;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.IPriceParent;
import obvatia.bl.customer.Customer;

public class EmblemTemplate extends PersistentObject implements IPriceParent, IPOActive {

	private static final long serialVersionUID = 1L;

	/** the prices of each price type, as the price fields load and cache them */
	private HashMap<Integer, ArrayList> pricesPerType = new HashMap<Integer, ArrayList>();
	/**
	 * currentPrices, discountsPerType and currentDiscounts use the same per-type keys. A type that
	 * was never set returns null from its getter, as HashMap.get does.
	 */
	private HashMap<Integer, GenericPrice> currentPrices = new HashMap<Integer, GenericPrice>();
	private HashMap<Integer, ArrayList> discountsPerType = new HashMap<Integer, ArrayList>();
	private HashMap<Integer, GenericDiscount> currentDiscounts = new HashMap<Integer, GenericDiscount>();
	/**
	 * allSalesPrices is a separate list, not drawn from pricesPerType.
	 */
	private ArrayList<GenericPrice> allSalesPrices;
	private boolean active;
	private ArrayList<EmblemTemplateLine> allEmblems;
	private String code;
	private String contractCode;
	private int contractCompliancyRule;
	private String contractDescription;
	private Customer customer;
	private String description;
	private boolean embroidery;
	/**
	 * The prep charge is held as one IPOPrice, outside the per-type maps.
	 */
	private IPOPrice prepChargePrice;
	private boolean printNameLabel;
	private boolean rentEmblem;
	/**
	 * The three totals are plain stored doubles. Nothing here sums them from allEmblems, so they
	 * change only through their setters.
	 */
	private double totalAmountCodeLabels;
	private double totalAmountEmblems;
	private double totalAmountNameLabels;

	public EmblemTemplate() {
	}

	public EmblemTemplate(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public ArrayList<EmblemTemplateLine> getAllEmblems() {
		return allEmblems;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getContractCode() {
		return contractCode;
	}

	public int getContractCompliancyRule() {
		return contractCompliancyRule;
	}

	public String getContractDescription() {
		return contractDescription;
	}

	@Override
	public ArrayList<GenericPrice> getAllPrices(int priceType) {
		// Returns the list stored for the type, or null if there is none. The raw ArrayList is
		// handed out unchecked as ArrayList<GenericPrice>, so a list holding other types fails
		// only when an element is read as a GenericPrice.
		return pricesPerType.get(priceType);
	}

	@Override
	public void setAllPrices(int priceType, ArrayList prices) {
		pricesPerType.put(priceType, prices);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends GenericPrice> T getCurrentPrice(int priceType) {
		// The cast is unchecked and T is fixed by the caller. A stored price of another subclass
		// therefore throws ClassCastException at the caller's assignment, not here.
		return (T) currentPrices.get(priceType);
	}

	@Override
	public void setCurrentPrice(int priceType, GenericPrice price) {
		currentPrices.put(priceType, price);
	}

	@Override
	public ArrayList getAllDiscounts(int discountType) {
		return discountsPerType.get(discountType);
	}

	@Override
	public void setAllDiscounts(int discountType, ArrayList discounts) {
		// Discounts are stored even though isDiscountApplicable returns false for every type.
		discountsPerType.put(discountType, discounts);
	}

	@Override
	public GenericDiscount getCurrentDiscount(int discountType) {
		return currentDiscounts.get(discountType);
	}

	@Override
	public void setCurrentDiscount(int discountType, GenericDiscount discount) {
		currentDiscounts.put(discountType, discount);
	}

	/** no discounts are given on emblems */
	@Override
	public boolean isDiscountApplicable(int discountType) {
		return false;
	}

	@Override
	public ArrayList<GenericPrice> getAllSalesPrices() {
		return allSalesPrices;
	}

	@Override
	public void setAllSalesPrices(ArrayList<GenericPrice> allSalesPrices) {
		this.allSalesPrices = allSalesPrices;
	}

	/** an emblem template has no activity dates */
	@Override
	public Date getDateActive() {
		return null;
	}

	@Override
	public Date getDateInactive() {
		return null;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEmbroidery() {
		return embroidery;
	}

	public IPOPrice getPrepChargePrice() {
		return prepChargePrice;
	}

	public void setPrepChargePrice(IPOPrice prepChargePrice) {
		this.prepChargePrice = prepChargePrice;
	}

	/** an emblem template has its price (type 8) only */
	@Override
	public boolean isPriceApplicable(int priceType, boolean underUse, boolean ssCogEnabled) {
		// underUse and ssCogEnabled are ignored. For example, type 8 gives true and type 7 gives
		// false whatever the flags are.
		return priceType == 8;
	}

	public boolean isPrintNameLabel() {
		return printNameLabel;
	}

	public void setPrintNameLabel(boolean printNameLabel) {
		this.printNameLabel = printNameLabel;
	}

	public boolean isRentEmblem() {
		return rentEmblem;
	}

	public double getTotalAmountCodeLabels() {
		return totalAmountCodeLabels;
	}

	public void setTotalAmountCodeLabels(double totalAmountCodeLabels) {
		this.totalAmountCodeLabels = totalAmountCodeLabels;
	}

	public double getTotalAmountEmblems() {
		return totalAmountEmblems;
	}

	public double getTotalAmountNameLabels() {
		return totalAmountNameLabels;
	}

	public void setTotalAmountNameLabels(double totalAmountNameLabels) {
		this.totalAmountNameLabels = totalAmountNameLabels;
	}

	/**
	 * active backs isActive from IPOActive, and setActive is its only writer here.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	public void setAllEmblems(ArrayList<EmblemTemplateLine> allEmblems) {
		this.allEmblems = allEmblems;
	}

	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}

	public void setContractCompliancyRule(int contractCompliancyRule) {
		this.contractCompliancyRule = contractCompliancyRule;
	}

	public void setContractDescription(String contractDescription) {
		this.contractDescription = contractDescription;
	}

	public void setEmbroidery(boolean embroidery) {
		this.embroidery = embroidery;
	}

	public void setRentEmblem(boolean rentEmblem) {
		this.rentEmblem = rentEmblem;
	}

	public void setTotalAmountEmblems(double totalAmountEmblems) {
		this.totalAmountEmblems = totalAmountEmblems;
	}

	private long contractConnectedID;

	/** the contract component (garment charges) the template is connected to, 0 when none */
	public long getContractConnectedID() {
		return contractConnectedID;
	}

	public void setContractConnectedID(long contractConnectedID) {
		this.contractConnectedID = contractConnectedID;
	}
}
