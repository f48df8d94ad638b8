/*
 * Persistent record of one issue of stock. It holds what left (a product, size and quantity, or a
 * single unique item with its primary ID), for whom (customer, wearer employment, distribution
 * point, work order) and from where (stock room and location). It also holds the grades, charges,
 * business units and invoice involved. It is a plain holder of values: every getter returns its
 * field as set and nothing is derived or validated. No setter keeps one field in line with
 * another, so code that fills a record must keep related fields consistent itself.
 */
package obvatia.bl.scan;

import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ShipmentListLine;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class IssueHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Amount, prep charge and special size charge price are doubles with no unit of their own; the
	 * record's single currency reference sits beside them, and nothing here rounds or converts
	 * them.
	 */
	private double amount;
	/**
	 * The assign moment is kept twice, as a timestamp and as separate day, week and year ints;
	 * setting the timestamp leaves the three numbers unchanged, so callers must set all four
	 * together.
	 */
	private Timestamp assignDate;
	private int assignDay;
	private int assignWeek;
	private int assignYear;
	private Currency currency;
	private Customer customer;
	/**
	 * Both flags start false on a new record, and neither is derived from the customer reference.
	 */
	private boolean customerOwned;
	private boolean customerRelated;
	private DistributionPoint distributionPoint;
	private java.sql.Date exportdate;
	/**
	 * Three separate business-unit references, each set on its own; any of them is null until it
	 * is set.
	 */
	private BusinessUnit forBusinessUnit;
	/**
	 * A boxed Boolean, unlike the other flags, so it has three states: true, false, or null when
	 * never set; unboxing it into a primitive boolean without a null check throws.
	 */
	private Boolean fromNonUniqueStock;
	private java.sql.Date inCircDate;
	/**
	 * Same split as the assign date: the in-circulation date and its day, week and year ints are
	 * stored independently and never computed from one another.
	 */
	private int inCircDay;
	private int inCircWeek;
	private int inCircYear;
	/**
	 * A primitive long, so a record never tied to an invoice reads 0, not null.
	 */
	private long invoiceHeaderID;
	private BusinessUnit invoicedBusinessUnit;
	/**
	 * Three grade references held side by side; the code neither compares them nor fills one from
	 * another.
	 */
	private QualityGrade issueGrade;
	/**
	 * A plain int whose codes are not defined here; it is 0 on a new record.
	 */
	private int issueStatus;
	private QualityGrade originalGrade;
	private StockDefinitionPerItem originalStockDefPerItem;
	private double prepCharge;
	/**
	 * Kept as its own string next to the unique item reference; replacing the item through its
	 * setter does not update it, so the two must be set together.
	 */
	private String primaryID;
	private BusinessUnit processBusinessUnit;
	private Product product;
	/**
	 * Zero on a new record; no sign or range check is made.
	 */
	private int quantity;
	private ReasonCode reasonCode;
	private QualityGrade requestedGrade;
	private ShipmentListLine shipmentListLine;
	private SizeDefinition sizeDefinition;
	private double specialSizeChargePrice;
	/**
	 * A byte, so only values from -128 to 127 fit; it is set independently of the special size
	 * charge price.
	 */
	private byte specialSizeChargeStatus;
	private StockRoom stockRoom;
	private StockRoomLocation stockRoomLocation;
	/**
	 * The substitute product and size sit beside the issued product and size; setting one pair
	 * leaves the other unchanged.
	 */
	private Product substituteProduct;
	private SizeDefinition substituteSizeDefinition;
	private UniqueItem uniqueItem;
	private WearerEmployment wearerEmployment;
	private WorkOrder workOrder;
	private String workstationCode;

	/**
	 * Leaves every field at its Java default: null references, 0 numbers and false flags.
	 */
	public IssueHistory() {
	}

	/**
	 * Hands the ID to the persistent base class; all other fields start at their defaults.
	 */
	public IssueHistory(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public Timestamp getAssignDate() {
		return assignDate;
	}

	public void setAssignDate(Timestamp assignDate) {
		this.assignDate = assignDate;
	}

	public int getAssignDay() {
		return assignDay;
	}

	public void setAssignDay(int assignDay) {
		this.assignDay = assignDay;
	}

	public int getAssignWeek() {
		return assignWeek;
	}

	public void setAssignWeek(int assignWeek) {
		this.assignWeek = assignWeek;
	}

	public int getAssignYear() {
		return assignYear;
	}

	public void setAssignYear(int assignYear) {
		this.assignYear = assignYear;
	}

	public Currency getCurrency() {
		return currency;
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

	/**
	 * Boolean getters here use the get prefix, not is, so any lookup by accessor name must look
	 * for getCustomerOwned and getCustomerRelated.
	 */
	public boolean getCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public boolean getCustomerRelated() {
		return customerRelated;
	}

	public void setCustomerRelated(boolean customerRelated) {
		this.customerRelated = customerRelated;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public java.sql.Date getExportdate() {
		return exportdate;
	}

	public void setExportdate(java.sql.Date exportdate) {
		this.exportdate = exportdate;
	}

	public BusinessUnit getForBusinessUnit() {
		return forBusinessUnit;
	}

	public void setForBusinessUnit(BusinessUnit forBusinessUnit) {
		this.forBusinessUnit = forBusinessUnit;
	}

	/**
	 * Returns null when the flag was never set; see the field.
	 */
	public Boolean getFromNonUniqueStock() {
		return fromNonUniqueStock;
	}

	public void setFromNonUniqueStock(Boolean fromNonUniqueStock) {
		this.fromNonUniqueStock = fromNonUniqueStock;
	}

	public java.sql.Date getInCircDate() {
		return inCircDate;
	}

	public void setInCircDate(java.sql.Date inCircDate) {
		this.inCircDate = inCircDate;
	}

	public int getInCircDay() {
		return inCircDay;
	}

	public void setInCircDay(int inCircDay) {
		this.inCircDay = inCircDay;
	}

	public int getInCircWeek() {
		return inCircWeek;
	}

	public void setInCircWeek(int inCircWeek) {
		this.inCircWeek = inCircWeek;
	}

	public int getInCircYear() {
		return inCircYear;
	}

	public void setInCircYear(int inCircYear) {
		this.inCircYear = inCircYear;
	}

	public long getInvoiceHeaderID() {
		return invoiceHeaderID;
	}

	public void setInvoiceHeaderID(long invoiceHeaderID) {
		this.invoiceHeaderID = invoiceHeaderID;
	}

	public BusinessUnit getInvoicedBusinessUnit() {
		return invoicedBusinessUnit;
	}

	public void setInvoicedBusinessUnit(BusinessUnit invoicedBusinessUnit) {
		this.invoicedBusinessUnit = invoicedBusinessUnit;
	}

	public QualityGrade getIssueGrade() {
		return issueGrade;
	}

	public void setIssueGrade(QualityGrade issueGrade) {
		this.issueGrade = issueGrade;
	}

	public int getIssueStatus() {
		return issueStatus;
	}

	public void setIssueStatus(int issueStatus) {
		this.issueStatus = issueStatus;
	}

	public QualityGrade getOriginalGrade() {
		return originalGrade;
	}

	public void setOriginalGrade(QualityGrade originalGrade) {
		this.originalGrade = originalGrade;
	}

	public StockDefinitionPerItem getOriginalStockDefPerItem() {
		return originalStockDefPerItem;
	}

	public void setOriginalStockDefPerItem(StockDefinitionPerItem originalStockDefPerItem) {
		this.originalStockDefPerItem = originalStockDefPerItem;
	}

	public double getPrepCharge() {
		return prepCharge;
	}

	public void setPrepCharge(double prepCharge) {
		this.prepCharge = prepCharge;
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

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public QualityGrade getRequestedGrade() {
		return requestedGrade;
	}

	public void setRequestedGrade(QualityGrade requestedGrade) {
		this.requestedGrade = requestedGrade;
	}

	public ShipmentListLine getShipmentListLine() {
		return shipmentListLine;
	}

	public void setShipmentListLine(ShipmentListLine shipmentListLine) {
		this.shipmentListLine = shipmentListLine;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public double getSpecialSizeChargePrice() {
		return specialSizeChargePrice;
	}

	public void setSpecialSizeChargePrice(double specialSizeChargePrice) {
		this.specialSizeChargePrice = specialSizeChargePrice;
	}

	public byte getSpecialSizeChargeStatus() {
		return specialSizeChargeStatus;
	}

	public void setSpecialSizeChargeStatus(byte specialSizeChargeStatus) {
		this.specialSizeChargeStatus = specialSizeChargeStatus;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public StockRoomLocation getStockRoomLocation() {
		return stockRoomLocation;
	}

	public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
		this.stockRoomLocation = stockRoomLocation;
	}

	public Product getSubstituteProduct() {
		return substituteProduct;
	}

	public void setSubstituteProduct(Product substituteProduct) {
		this.substituteProduct = substituteProduct;
	}

	public SizeDefinition getSubstituteSizeDefinition() {
		return substituteSizeDefinition;
	}

	public void setSubstituteSizeDefinition(SizeDefinition substituteSizeDefinition) {
		this.substituteSizeDefinition = substituteSizeDefinition;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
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

	public WorkOrder getWorkOrder() {
		return workOrder;
	}

	public void setWorkOrder(WorkOrder workOrder) {
		this.workOrder = workOrder;
	}

	public String getWorkstationCode() {
		return workstationCode;
	}

	public void setWorkstationCode(String workstationCode) {
		this.workstationCode = workstationCode;
	}
}
