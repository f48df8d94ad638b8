/*
 * Persistent record tying an emblem product and template line to a unique item, customer, wearer
 * employment, distribution point, stock room and business units. It also holds a quantity, money
 * amounts, a status, a reason code, an issue date and day, week and year numbers. Every method
 * reads or writes exactly one field with no validation, and the no-argument constructor leaves
 * every field at its Java default.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import java.util.Date;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.EmblemProduct;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class EmblemHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * amount and emblemCharge are separate doubles, and neither is computed from the other or from
	 * quantity here, so callers must set each one. As doubles they carry binary rounding; for
	 * example, 0.1 + 0.2 gives 0.30000000000000004.
	 */
	private double amount;
	private BusinessUnit businessUnit;
	private Currency currency;
	private Customer customer;
	/**
	 * day, week and year are three independent ints with no range or consistency check. Nothing
	 * derives them from issueDate, so setting issueDate leaves them unchanged.
	 */
	private int day;
	private DistributionPoint distributionPoint;
	private double emblemCharge;
	private EmblemProduct emblemProduct;
	private EmblemTemplateLine emblemTemplateLine;
	/**
	 * emblemType and status are plain int codes. The class defines no allowed values and accepts
	 * any int.
	 */
	private int emblemType;
	private GarmentSalesHistory garmentSalesHistory;
	/**
	 * Held as an int, whereas IIssueHistory and IOutOfCirculationHistory return
	 * getInvoiceHeaderID() as a long.
	 */
	private int invoiceHeaderID;
	/**
	 * java.util.Date is mutable and is kept by reference, so the object given to setIssueDate and
	 * the one getIssueDate returns are the same instance.
	 */
	private Date issueDate;
	private IssueHistory issueHistory;
	private String primaryID;
	private Product product;
	/**
	 * A long count with no sign check, so zero or negative values are stored as given.
	 */
	private long quantity;
	private ReasonCode reasonCode;
	private SizeDefinition sizeDefinition;
	private int status;
	private StockRoom stockRoom;
	private UniqueItem uniqueItem;
	private WearerEmployment wearerEmployment;
	private int week;
	private String workstationCode;
	private int year;
	/**
	 * Independent of businessUnit: each has its own setter and getter, and setting one never
	 * changes the other.
	 */
	private BusinessUnit invoicedBusinessUnit;

	public EmblemHistory() {
	}

	public double getAmount() {
		return amount;
	}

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

	public void setDay(int day) {
		this.day = day;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public double getEmblemCharge() {
		return emblemCharge;
	}

	public void setEmblemCharge(double emblemCharge) {
		this.emblemCharge = emblemCharge;
	}

	public EmblemProduct getEmblemProduct() {
		return emblemProduct;
	}

	public void setEmblemProduct(EmblemProduct emblemProduct) {
		this.emblemProduct = emblemProduct;
	}

	public EmblemTemplateLine getEmblemTemplateLine() {
		return emblemTemplateLine;
	}

	public void setEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) {
		this.emblemTemplateLine = emblemTemplateLine;
	}

	public int getEmblemType() {
		return emblemType;
	}

	public void setEmblemType(int emblemType) {
		this.emblemType = emblemType;
	}

	public void setGarmentSalesHistory(GarmentSalesHistory garmentSalesHistory) {
		this.garmentSalesHistory = garmentSalesHistory;
	}

	public int getInvoiceHeaderID() {
		return invoiceHeaderID;
	}

	public void setInvoiceHeaderID(int invoiceHeaderID) {
		this.invoiceHeaderID = invoiceHeaderID;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public void setIssueHistory(IssueHistory issueHistory) {
		this.issueHistory = issueHistory;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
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

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public void setWorkstationCode(String workstationCode) {
		this.workstationCode = workstationCode;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setInvoicedBusinessUnit(BusinessUnit invoicedBusinessUnit) {
		this.invoicedBusinessUnit = invoicedBusinessUnit;
	}

	public BusinessUnit getInvoicedBusinessUnit() {
		return invoicedBusinessUnit;
	}
}
