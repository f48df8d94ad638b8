/*
 * Records one repair done on an item as a persistent child record: the unique item, product and
 * supplier, the customer, distribution point and wearer it belonged to, the business units
 * involved, the repair type and date, and its quantity, minutes and prices with the resulting
 * amount. Each method only stores or returns its field; the class computes nothing, so amount, the
 * prices and the period fields day, week and year hold exactly what callers set.
 */
package obvatia.bl.scan;

import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.Supplier;

public class RepairHistory extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private double amount;
	private BusinessUnit businessUnit;
	private Currency currency;
	private Customer customer;
	private boolean customerOwned;
	private int day;
	/**
	 * Starts as a blank character rather than the char default, so an unset flag reads as ' '.
	 */
	private char dbFlag = ' ';
	private DistributionPoint distributionPoint;
	/**
	 * Only readable here; no method of this class assigns it, so it stays 0 unless the superclass
	 * or deserialization sets it.
	 */
	private long invoiceHeaderID;
	private BusinessUnit invoicedBusinessUnit;
	/**
	 * Read through getIsRepairPointer; no setter in this class changes it.
	 */
	private boolean isRepairPointer;
	private int minutes;
	private boolean pool;
	/**
	 * Stored alongside minutes and unitPrice without any derivation between them.
	 */
	private double pricePerMinute;
	private String primaryID;
	private Product product;
	private int quantity;
	/**
	 * A java.util.Date kept as given, independent of the day, week and year fields.
	 */
	private Date repairDate;
	private RepairType repairType;
	/**
	 * A plain int status; no values are checked or named here.
	 */
	private int status;
	private Supplier supplier;
	/**
	 * The item the repair belongs to, set through setUniqueItem; it may be null.
	 */
	private UniqueItem uniqueItem;
	private double unitPrice;
	private WearerEmployment wearerEmployment;
	private int week;
	private int year;

	/**
	 * Leaves the id to the superclass default and every field unset.
	 */
	public RepairHistory() {
	}

	public RepairHistory(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	/**
	 * Stored as given; it is not recomputed from quantity, unitPrice, minutes or pricePerMinute.
	 */
	public void setAmount(double amount) {
		this.amount = amount;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public long getInvoiceHeaderID() {
		return invoiceHeaderID;
	}

	public void setInvoicedBusinessUnit(BusinessUnit invoicedBusinessUnit) {
		this.invoicedBusinessUnit = invoicedBusinessUnit;
	}

	/**
	 * Named getIs rather than is, so bean tools see a property named isRepairPointer.
	 */
	public boolean getIsRepairPointer() {
		return isRepairPointer;
	}

	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public void setPool(boolean pool) {
		this.pool = pool;
	}

	public double getPricePerMinute() {
		return pricePerMinute;
	}

	public void setPricePerMinute(double pricePerMinute) {
		this.pricePerMinute = pricePerMinute;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public Date getRepairDate() {
		return repairDate;
	}

	public void setRepairDate(Date repairDate) {
		this.repairDate = repairDate;
	}

	public RepairType getRepairType() {
		return repairType;
	}

	public void setRepairType(RepairType repairType) {
		this.repairType = repairType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public Product getProduct() {
		return product;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public BusinessUnit getInvoicedBusinessUnit() {
		return invoicedBusinessUnit;
	}
}
