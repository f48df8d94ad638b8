/*
 * Holds one garment sales history record as a plain serializable bean. It has a no-argument
 * constructor and setters, most of them paired with getters, and it applies no checks, defaults or
 * derived values. Each field therefore keeps exactly what its setter was last given, or 0, false
 * or null before that. Amounts, percentages, quantity and the calendar fields (day, week, year,
 * salesdate) are stored independently, and nothing here keeps them consistent with each other. The
 * manager interface's updateGarmentSalesHistory takes an instance of this class as its whole
 * input.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.Currency;

import java.io.Serializable;
import java.util.Date;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;

public class GarmentSalesHistory implements Serializable {

	/**
	 * Fixed explicitly, so Java serialization does not compute a version from the class shape.
	 * Adding or removing fields keeps older streams readable, while changing this value makes them
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private Currency currency;

	/**
	 * A double, like the percentages and salesPrice, so sums of these values carry binary
	 * floating-point rounding. This class never computes amount from salesPrice, quantity or
	 * discountPercentage.
	 */
	private double amount;
	private Customer customer;
	/**
	 * This field has a setter but no getter in this class, as do day, department, qualityGrade,
	 * reasonCode, resValPercentage, stockRoom, uniqueItem, week, year and currency. Their values
	 * leave the object only through serialization or direct field access.
	 */
	private boolean customerRelated;
	private int day;
	private Department department;
	private double discountPercentage;
	private DistributionPoint distributionPoint;
	private BusinessUnit invoiceBusinessUnit;
	private InvoiceHeader invoiceHeader;
	private String primaryID;
	private BusinessUnit processBusinessUnit;
	private Product product;
	private QualityGrade qualityGrade;
	private int quantity;
	private ReasonCode reasonCode;
	private double resValPercentage;
	private double salesPrice;
	/**
	 * getSalesdate hands back this same mutable Date object, not a copy, so a caller that calls
	 * setTime on the result also changes the stored sales date.
	 */
	private Date salesdate;
	private SizeDefinition sizeDefinition;
	/**
	 * A plain int with no named constants or range check in this class; it reads 0 until setStatus
	 * is called.
	 */
	private int status;
	private StockRoom stockRoom;
	private UniqueItem uniqueItem;
	private WearerEmployment wearerEmployment;
	private int week;
	private WorkOrderLine workOrderLine;
	private WorkOrderLineEmblem workOrderLineEmblem;
	private int year;

	/**
	 * Sets nothing, so every object field starts as null and every numeric or boolean field starts
	 * as 0 or false until a setter runs.
	 */
	public GarmentSalesHistory() {
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setCustomerRelated(boolean customerRelated) {
		this.customerRelated = customerRelated;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public double getDiscountPercentage() {
		return discountPercentage;
	}

	public void setDiscountPercentage(double discountPercentage) {
		this.discountPercentage = discountPercentage;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public void setResValPercentage(double resValPercentage) {
		this.resValPercentage = resValPercentage;
	}

	public double getSalesPrice() {
		return salesPrice;
	}

	public void setSalesPrice(double salesPrice) {
		this.salesPrice = salesPrice;
	}

	public Date getSalesdate() {
		return salesdate;
	}

	public void setSalesdate(Date salesdate) {
		this.salesdate = salesdate;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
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

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}

	public WorkOrderLineEmblem getWorkOrderLineEmblem() {
		return workOrderLineEmblem;
	}

	public void setWorkOrderLineEmblem(WorkOrderLineEmblem workOrderLineEmblem) {
		this.workOrderLineEmblem = workOrderLineEmblem;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}
}
