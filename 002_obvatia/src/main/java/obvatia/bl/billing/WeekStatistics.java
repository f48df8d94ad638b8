/*
 * One row of weekly statistics: amount, price and quantity for a year, week and period, broken
 * down by invoice and process business unit, two customer links, cost center, product and size
 * links, activity, finishing method, weighing category, invoice line type and subtype, invoice
 * frequency and turnover group. It is a plain holder: each field has a getter and a setter, and no
 * value is computed from another.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Activity;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.WeighingCategory;

public class WeekStatistics extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Activity activity;
	/**
	 * Not derived from price and quantity: after setQuantity(3) and setPrice(2.5), getAmount still
	 * returns whatever was last set, or 0.0.
	 */
	private double amount;
	/**
	 * biltoCustomerLink and deltocustomerLink are both CustomerLink values; the class keeps no
	 * rule between them, and either may be null.
	 */
	private CustomerLink biltoCustomerLink;
	private String code;
	/**
	 * The field and its accessors carry a CostCenter, not a link type.
	 */
	private CostCenter costcenterLink;
	private CustomerLink deltocustomerLink;
	private String description;
	private FinishingMethod finishingMethod;
	/**
	 * invoiceBusinessUnit and processBusinessUnit are separate references and may point to
	 * different units or to the same one.
	 */
	private BusinessUnit invoiceBusinessUnit;
	private InvoiceFrequency invoiceFrequency;
	/**
	 * The line type is an object while its subtype is a plain int with no range check, and the
	 * subtype defaults to 0.
	 */
	private InvoiceLineType invoiceLineType;
	private int invoiceLinesubType;
	/**
	 * period, week and year are ints stored without range checks, so a week of 0 or 60 is kept as
	 * given.
	 */
	private int period;
	private double price;
	private BusinessUnit processBusinessUnit;
	private ProductLink productLink;
	/**
	 * A double, so fractional quantities such as 2.5 are kept.
	 */
	private double quantity;
	private SizeDefinitionLink sizeDefinitionLink;
	private TurnoverGroup turnoverGroup;
	private int week;
	/**
	 * An int whose values are given no meaning in this class; it defaults to 0.
	 */
	private int weekStatisticsType;
	private WeighingCategory weighingCategory;
	private int year;

	/**
	 * Leaves every field at null, zero or false.
	 */
	public WeekStatistics() {
	}

	/**
	 * Passes the ID to PersistentObject and leaves the other fields at their defaults.
	 */
	public WeekStatistics(long id) {
		super(id);
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public CustomerLink getBiltoCustomerLink() {
		return biltoCustomerLink;
	}

	public void setBiltoCustomerLink(CustomerLink biltoCustomerLink) {
		this.biltoCustomerLink = biltoCustomerLink;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public CostCenter getCostcenterLink() {
		return costcenterLink;
	}

	public void setCostcenterLink(CostCenter costcenterLink) {
		this.costcenterLink = costcenterLink;
	}

	public CustomerLink getDeltocustomerLink() {
		return deltocustomerLink;
	}

	public void setDeltocustomerLink(CustomerLink deltocustomerLink) {
		this.deltocustomerLink = deltocustomerLink;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	public InvoiceLineType getInvoiceLineType() {
		return invoiceLineType;
	}

	public void setInvoiceLineType(InvoiceLineType invoiceLineType) {
		this.invoiceLineType = invoiceLineType;
	}

	public int getInvoiceLinesubType() {
		return invoiceLinesubType;
	}

	public void setInvoiceLinesubType(int invoiceLinesubType) {
		this.invoiceLinesubType = invoiceLinesubType;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public ProductLink getProductLink() {
		return productLink;
	}

	public void setProductLink(ProductLink productLink) {
		this.productLink = productLink;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public SizeDefinitionLink getSizeDefinitionLink() {
		return sizeDefinitionLink;
	}

	public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getWeekStatisticsType() {
		return weekStatisticsType;
	}

	public void setWeekStatisticsType(int weekStatisticsType) {
		this.weekStatisticsType = weekStatisticsType;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
