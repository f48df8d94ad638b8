/*
 * Records one residual value calculation as a persistent object. It names the item, wearer,
 * customer, department, distribution point, product, size and finishing method concerned. It also
 * holds the scheme and scheme line used with their ranges and percentages, the age counted in
 * weeks or washes, and the resulting percentage and amount beside a replacement price. Apart from
 * the calculation date, every setter stores its argument unchanged and nothing is derived here, so
 * the caller fills in each field.
 */
package obvatia.bl.customer;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.UniqueItemLink;

import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WearerEmploymentLink;

public class ResidualValueHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private FinishingMethod finishingMethod;
	private ProductLink productLink;
	private SizeDefinitionLink sizeDefinitionLink;
	private UniqueItemLink uniqueItemLink;

	/**
	 * Typed as Object, like the range and percentage fields below, so any boxed number or null
	 * fits, and nothing here checks the type that is stored.
	 */
	private Object baseCalculationWeeks;
	private int calculationBasis;
	private Timestamp calculationDate;
	private int calculationWeeks;
	private Currency currency;
	private CustomerLink customerLink;
	/**
	 * A byte, while ResValSchemeDefinition keeps its definition type as an int. A caller copying
	 * it must cast, and values outside -128 to 127 would not survive the cast.
	 */
	private byte definitionType;
	private DepartmentLink departmentLink;
	private DistributionPointLink distributionPointLink;
	private Object endPercentage;
	private Object endRange;
	private Object fixedPercentage;
	/**
	 * Stored as a byte, and the class itself sets no rule on which values it may hold.
	 */
	private byte onPassiveStock;
	private double replacementPrice;
	private byte replacementPriceType;
	/**
	 * The scheme line used. Its values are also held in the separate range and percentage fields,
	 * which the caller sets one by one.
	 */
	private ResValSchemeDefinition resValSchemeDefinition;
	/**
	 * The amount and the percentage are both stored as given. The class does not compute one from
	 * the other or from replacementPrice, so keeping them consistent is the caller's job.
	 */
	private double residualValueAmount;
	private double residualValuePercentage;
	private ResidualValueScheme residualValueScheme;
	/**
	 * Held as a separate string beside the scheme reference, and nothing here keeps the two in
	 * step.
	 */
	private String residualValueSchemeCode;
	private Object startPercentage;
	private Object startRange;
	private int transactionType;
	private int washes;
	private WearerEmploymentLink wearerEmploymentLink;
	private int week;
	private int weeksInCirc;
	private int weeksOnStock;
	private int year;

	public ResidualValueHistory() {
	}

	public void setBaseCalculationWeeks(Object baseCalculationWeeks) {
		this.baseCalculationWeeks = baseCalculationWeeks;
	}

	public void setCalculationBasis(int calculationBasis) {
		this.calculationBasis = calculationBasis;
	}

	public Timestamp getCalculationDate() {
		return calculationDate;
	}

	/**
	 * Accepts any java.util.Date and stores a new Timestamp with the same milliseconds, so later
	 * changes to the caller's date object leave this record alone. A null argument clears the
	 * field.
	 */
	public void setCalculationDate(Date calculationDate) {
		this.calculationDate = calculationDate == null ? null : new Timestamp(calculationDate.getTime());
	}

	public void setCalculationWeeks(int calculationWeeks) {
		this.calculationWeeks = calculationWeeks;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public void setDefinitionType(byte definitionType) {
		this.definitionType = definitionType;
	}

	public void setDepartmentLink(DepartmentLink departmentLink) {
		this.departmentLink = departmentLink;
	}

	public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
		this.distributionPointLink = distributionPointLink;
	}

	public void setEndPercentage(Object endPercentage) {
		this.endPercentage = endPercentage;
	}

	public void setEndRange(Object endRange) {
		this.endRange = endRange;
	}

	public void setFixedPercentage(Object fixedPercentage) {
		this.fixedPercentage = fixedPercentage;
	}

	public void setOnPassiveStock(byte onPassiveStock) {
		this.onPassiveStock = onPassiveStock;
	}

	public double getReplacementPrice() {
		return replacementPrice;
	}

	public void setReplacementPrice(double replacementPrice) {
		this.replacementPrice = replacementPrice;
	}

	public void setReplacementPriceType(byte replacementPriceType) {
		this.replacementPriceType = replacementPriceType;
	}

	public void setResValSchemeDefinition(ResValSchemeDefinition resValSchemeDefinition) {
		this.resValSchemeDefinition = resValSchemeDefinition;
	}

	public double getResidualValueAmount() {
		return residualValueAmount;
	}

	public void setResidualValueAmount(double residualValueAmount) {
		this.residualValueAmount = residualValueAmount;
	}

	public double getResidualValuePercentage() {
		return residualValuePercentage;
	}

	public void setResidualValuePercentage(double residualValuePercentage) {
		this.residualValuePercentage = residualValuePercentage;
	}

	public void setResidualValueScheme(ResidualValueScheme residualValueScheme) {
		this.residualValueScheme = residualValueScheme;
	}

	public void setResidualValueSchemeCode(String residualValueSchemeCode) {
		this.residualValueSchemeCode = residualValueSchemeCode;
	}

	public void setStartPercentage(Object startPercentage) {
		this.startPercentage = startPercentage;
	}

	public void setStartRange(Object startRange) {
		this.startRange = startRange;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

	public void setWashes(int washes) {
		this.washes = washes;
	}

	public void setWearerEmploymentLink(WearerEmploymentLink wearerEmploymentLink) {
		this.wearerEmploymentLink = wearerEmploymentLink;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public void setWeeksInCirc(int weeksInCirc) {
		this.weeksInCirc = weeksInCirc;
	}

	public void setWeeksOnStock(int weeksOnStock) {
		this.weeksOnStock = weeksOnStock;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setProductLink(ProductLink productLink) {
		this.productLink = productLink;
	}

	public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}

	public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
	}
}
