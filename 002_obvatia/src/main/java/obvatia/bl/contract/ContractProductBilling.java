/*
 * Adds a product's billing settings to ContractProduct: the billing method and inventory billing
 * type, minimums for quantity, frequency and turnaround, pool loss and rent charges, wash charges,
 * compliancy rules, and flags for soil-count washing, return stock and frequency-related rent
 * prices. Every field is primitive, so a new instance reports 0 or false throughout, and every
 * setter stores its argument unchanged without checks.
 */
package obvatia.bl.contract;

public class ContractProductBilling extends ContractProduct {

	private static final long serialVersionUID = 1L;

	/**
	 * billingMethod, inventoryBillingType, priceUsage and the charge fields below are int codes
	 * stored as given; this class declares no constants for their values.
	 */
	private int billingMethod;
	private boolean changesPerWeek;
	private boolean chargeLossForPool;
	private int chargeLossUniquePoolDays;
	private boolean chargeOverUse;
	/**
	 * An int count with no lower bound, so a negative value is stored as readily as a positive
	 * one.
	 */
	private int chargeRentNoReturnPoolAfterWks;
	/**
	 * chargeRentNotReturned is an int, not a flag like chargeOverUse, so it can carry more than
	 * two states.
	 */
	private int chargeRentNotReturned;
	private int chargeWashesOnlyForCOG;
	private int chargeWashesPack;
	/**
	 * compliancyRule and compliancyRulePricing are two separate codes, each set on its own.
	 */
	private int compliancyRule;
	private int compliancyRulePricing;
	private boolean invWashBasedOnSoilCount;
	private int inventoryBillingType;
	private boolean invoiceFreqRelatedRentPrice;
	/**
	 * minimumFrequency and minimumQuantity are ints while minimumTurnAround is a double, so only
	 * the turnaround can hold a fraction such as 0.75.
	 */
	private int minimumFrequency;
	private int minimumQuantity;
	private double minimumTurnAround;
	/**
	 * A float, so 0.1 is kept as the nearest float and reads as 0.10000000149011612 after widening
	 * to double; compare it with a tolerance.
	 */
	private float percentageAfterDepreciation;
	private int priceUsage;
	/**
	 * rentPricePerFrequency and invoiceFreqRelatedRentPrice are separate flags; setting one does
	 * not change the other.
	 */
	private boolean rentPricePerFrequency;
	private boolean returnStockAllowed;

	public ContractProductBilling() {
	}

	/**
	 * Passes the id to ContractProduct and leaves each billing setting at 0 or false.
	 */
	public ContractProductBilling(long id) {
		super(id);
	}

	public int getBillingMethod() {
		return billingMethod;
	}

	public void setBillingMethod(int billingMethod) {
		this.billingMethod = billingMethod;
	}

	public boolean isChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(boolean changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public boolean isChargeLossForPool() {
		return chargeLossForPool;
	}

	public void setChargeLossForPool(boolean chargeLossForPool) {
		this.chargeLossForPool = chargeLossForPool;
	}

	public int getChargeLossUniquePoolDays() {
		return chargeLossUniquePoolDays;
	}

	public void setChargeLossUniquePoolDays(int chargeLossUniquePoolDays) {
		this.chargeLossUniquePoolDays = chargeLossUniquePoolDays;
	}

	public boolean isChargeOverUse() {
		return chargeOverUse;
	}

	public void setChargeOverUse(boolean chargeOverUse) {
		this.chargeOverUse = chargeOverUse;
	}

	public int getChargeRentNoReturnPoolAfterWks() {
		return chargeRentNoReturnPoolAfterWks;
	}

	public void setChargeRentNoReturnPoolAfterWks(int chargeRentNoReturnPoolAfterWks) {
		this.chargeRentNoReturnPoolAfterWks = chargeRentNoReturnPoolAfterWks;
	}

	public int getChargeRentNotReturned() {
		return chargeRentNotReturned;
	}

	public void setChargeRentNotReturned(int chargeRentNotReturned) {
		this.chargeRentNotReturned = chargeRentNotReturned;
	}

	public int getChargeWashesOnlyForCOG() {
		return chargeWashesOnlyForCOG;
	}

	public void setChargeWashesOnlyForCOG(int chargeWashesOnlyForCOG) {
		this.chargeWashesOnlyForCOG = chargeWashesOnlyForCOG;
	}

	public int getChargeWashesPack() {
		return chargeWashesPack;
	}

	public void setChargeWashesPack(int chargeWashesPack) {
		this.chargeWashesPack = chargeWashesPack;
	}

	public int getCompliancyRule() {
		return compliancyRule;
	}

	public void setCompliancyRule(int compliancyRule) {
		this.compliancyRule = compliancyRule;
	}

	public int getCompliancyRulePricing() {
		return compliancyRulePricing;
	}

	public void setCompliancyRulePricing(int compliancyRulePricing) {
		this.compliancyRulePricing = compliancyRulePricing;
	}

	public boolean isInvWashBasedOnSoilCount() {
		return invWashBasedOnSoilCount;
	}

	public void setInvWashBasedOnSoilCount(boolean invWashBasedOnSoilCount) {
		this.invWashBasedOnSoilCount = invWashBasedOnSoilCount;
	}

	public int getInventoryBillingType() {
		return inventoryBillingType;
	}

	public void setInventoryBillingType(int inventoryBillingType) {
		this.inventoryBillingType = inventoryBillingType;
	}

	public boolean isInvoiceFreqRelatedRentPrice() {
		return invoiceFreqRelatedRentPrice;
	}

	public void setInvoiceFreqRelatedRentPrice(boolean invoiceFreqRelatedRentPrice) {
		this.invoiceFreqRelatedRentPrice = invoiceFreqRelatedRentPrice;
	}

	public int getMinimumFrequency() {
		return minimumFrequency;
	}

	public void setMinimumFrequency(int minimumFrequency) {
		this.minimumFrequency = minimumFrequency;
	}

	public int getMinimumQuantity() {
		return minimumQuantity;
	}

	public void setMinimumQuantity(int minimumQuantity) {
		this.minimumQuantity = minimumQuantity;
	}

	public double getMinimumTurnAround() {
		return minimumTurnAround;
	}

	public void setMinimumTurnAround(double minimumTurnAround) {
		this.minimumTurnAround = minimumTurnAround;
	}

	public float getPercentageAfterDepreciation() {
		return percentageAfterDepreciation;
	}

	public void setPercentageAfterDepreciation(float percentageAfterDepreciation) {
		this.percentageAfterDepreciation = percentageAfterDepreciation;
	}

	public int getPriceUsage() {
		return priceUsage;
	}

	public void setPriceUsage(int priceUsage) {
		this.priceUsage = priceUsage;
	}

	public boolean isRentPricePerFrequency() {
		return rentPricePerFrequency;
	}

	public void setRentPricePerFrequency(boolean rentPricePerFrequency) {
		this.rentPricePerFrequency = rentPricePerFrequency;
	}

	public boolean isReturnStockAllowed() {
		return returnStockAllowed;
	}

	public void setReturnStockAllowed(boolean returnStockAllowed) {
		this.returnStockAllowed = returnStockAllowed;
	}
}
