/*
 * Persistent record of one receipt into stock: the business unit, stockroom, reason, customer,
 * product, size and grade involved, the quantity, and when and where it was received. The full
 * constructors share one body through chaining: the twelve-argument form fills the core fields and
 * stamps the receive date with the current time, and the two longer forms call it first and then
 * add the workstation code or replace that date. Every other field, including the purchase order
 * links, location codes and the receive day, week and year, is filled only through its setter.
 */
package obvatia.bl.garment;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItemLink;

public class ReceiveInStockHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Not filled by any constructor, so a record built with the full constructors reads 0 here
	 * until the setter is called.
	 */
	private int ageInWeeks;
	private String areaCode;
	/**
	 * Passed in by the full constructors as an int rather than a boolean; this class puts no limit
	 * on its values.
	 */
	private int checkedOutCompletely;
	private Customer customer;
	private boolean customerOwned;
	private String locationCode;
	private String lotNumber;
	private int noOfWashes;
	private String primaryId;
	private BusinessUnit processBusinessUnit;
	private Product product;
	private PurchaseOrderHeader purchaseOrderHeader;
	private PurchaseOrderLine purchaseOrderLine;
	/**
	 * Kept as a plain number next to the purchaseOrderHeader and purchaseOrderLine references;
	 * nothing here keeps the three consistent, so a caller setting one must set the others as
	 * needed.
	 */
	private long purchaseOrderNumber;
	private QualityGrade qualityGrade;
	private long quantity;
	private ReasonCode reasonCode;
	private long receiptNumber;
	/**
	 * Stored as java.sql.Timestamp though the setter takes any java.util.Date; receiveDay,
	 * receiveWeek and receiveYear are separate fields and are not derived from it by this class.
	 */
	private java.sql.Timestamp receiveDate;
	private int receiveDay;
	private int receiveWeek;
	private int receiveYear;
	private String rowCode;
	private SizeDefinition sizeDefinition;
	private StockReservationPerGrade stockReservationPerGrade;
	private StockRoom stockRoom;
	private StockRoomLocation stockRoomLocation;
	private String supplierDelNoteNumber;
	private TransactionType transactionType;
	private UniqueItemLink uniqueItemLink;
	private String workstationCode;

	public ReceiveInStockHistory() {
	}

	public ReceiveInStockHistory(long id) {
		// Only the ID is set, so unlike the full constructors the receive date stays null.
		super(id);
	}

	/** the history of a quantity received into stock, received now */
	public ReceiveInStockHistory(BusinessUnit processBusinessUnit, StockRoom stockRoom, ReasonCode reasonCode,
			Customer customer, Product product, SizeDefinition sizeDefinition, QualityGrade qualityGrade,
			boolean customerOwned, int noOfWashes, int checkedOutCompletely, long quantity, long purchaseOrderNumber) {
		// Each argument is stored as given with no null or range check, so a null customer, a zero
		// quantity or a negative purchase order number are all kept.
		this.processBusinessUnit = processBusinessUnit;
		this.stockRoom = stockRoom;
		this.reasonCode = reasonCode;
		this.customer = customer;
		this.product = product;
		this.sizeDefinition = sizeDefinition;
		this.qualityGrade = qualityGrade;
		this.customerOwned = customerOwned;
		this.noOfWashes = noOfWashes;
		this.checkedOutCompletely = checkedOutCompletely;
		this.quantity = quantity;
		this.purchaseOrderNumber = purchaseOrderNumber;
		// Read from the system clock at construction, so two histories built in the same
		// millisecond carry the same date.
		this.receiveDate = new java.sql.Timestamp(System.currentTimeMillis());
	}

	/** the same, received now at the given workstation */
	public ReceiveInStockHistory(BusinessUnit processBusinessUnit, StockRoom stockRoom, ReasonCode reasonCode,
			Customer customer, Product product, SizeDefinition sizeDefinition, QualityGrade qualityGrade,
			boolean customerOwned, int noOfWashes, int checkedOutCompletely, long quantity, long purchaseOrderNumber,
			String workstationCode) {
		this(processBusinessUnit, stockRoom, reasonCode, customer, product, sizeDefinition, qualityGrade,
				customerOwned, noOfWashes, checkedOutCompletely, quantity, purchaseOrderNumber);
		// Runs after the chained constructor, so every other field is already filled from the same
		// arguments; only the workstation code is added.
		this.workstationCode = workstationCode;
	}

	/** the same, received on the given date (in milliseconds) */
	public ReceiveInStockHistory(BusinessUnit processBusinessUnit, StockRoom stockRoom, ReasonCode reasonCode,
			Customer customer, Product product, SizeDefinition sizeDefinition, QualityGrade qualityGrade,
			boolean customerOwned, int noOfWashes, int checkedOutCompletely, long quantity, long purchaseOrderNumber,
			long receiveDate) {
		this(processBusinessUnit, stockRoom, reasonCode, customer, product, sizeDefinition, qualityGrade,
				customerOwned, noOfWashes, checkedOutCompletely, quantity, purchaseOrderNumber);
		// Replaces the clock stamp the chained constructor just took, so the argument decides the
		// date even though the current time was read first.
		this.receiveDate = new java.sql.Timestamp(receiveDate);
	}



	public int getAgeInWeeks() {
		return ageInWeeks;
	}

	public void setAgeInWeeks(int ageInWeeks) {
		this.ageInWeeks = ageInWeeks;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public int getCheckedOutCompletely() {
		return checkedOutCompletely;
	}

	public void setCheckedOutCompletely(int checkedOutCompletely) {
		this.checkedOutCompletely = checkedOutCompletely;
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

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public String getLotNumber() {
		return lotNumber;
	}

	public void setLotNumber(String lotNumber) {
		this.lotNumber = lotNumber;
	}

	public int getNoOfWashes() {
		return noOfWashes;
	}

	public void setNoOfWashes(int noOfWashes) {
		this.noOfWashes = noOfWashes;
	}

	public String getPrimaryId() {
		return primaryId;
	}

	public void setPrimaryId(String primaryId) {
		this.primaryId = primaryId;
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

	public PurchaseOrderHeader getPurchaseOrderHeader() {
		return purchaseOrderHeader;
	}

	public void setPurchaseOrderHeader(PurchaseOrderHeader purchaseOrderHeader) {
		this.purchaseOrderHeader = purchaseOrderHeader;
	}

	public PurchaseOrderLine getPurchaseOrderLine() {
		return purchaseOrderLine;
	}

	public void setPurchaseOrderLine(PurchaseOrderLine purchaseOrderLine) {
		this.purchaseOrderLine = purchaseOrderLine;
	}

	public long getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public void setPurchaseOrderNumber(long purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public long getReceiptNumber() {
		return receiptNumber;
	}

	public void setReceiptNumber(long receiptNumber) {
		this.receiptNumber = receiptNumber;
	}

	public java.sql.Timestamp getReceiveDate() {
		// Returns the stored Timestamp itself, so changing it through setTime alters this record's
		// date as well.
		return receiveDate;
	}

	public void setReceiveDate(java.util.Date receiveDate) {
		// A null argument clears the date; otherwise a new Timestamp is built from the argument's
		// milliseconds, so later changes to the argument do not reach this record, and a Timestamp
		// argument keeps only whole milliseconds of its nanoseconds.
		this.receiveDate = receiveDate == null ? null : new java.sql.Timestamp(receiveDate.getTime());
	}

	public int getReceiveDay() {
		return receiveDay;
	}

	public void setReceiveDay(int receiveDay) {
		// Independent of receiveDate: setting the day, week or year leaves the date unchanged, and
		// setReceiveDate leaves these unchanged.
		this.receiveDay = receiveDay;
	}

	public int getReceiveWeek() {
		return receiveWeek;
	}

	public void setReceiveWeek(int receiveWeek) {
		this.receiveWeek = receiveWeek;
	}

	public int getReceiveYear() {
		return receiveYear;
	}

	public void setReceiveYear(int receiveYear) {
		this.receiveYear = receiveYear;
	}

	public String getRowCode() {
		return rowCode;
	}

	public void setRowCode(String rowCode) {
		this.rowCode = rowCode;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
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

	public String getSupplierDelNoteNumber() {
		return supplierDelNoteNumber;
	}

	public void setSupplierDelNoteNumber(String supplierDelNoteNumber) {
		this.supplierDelNoteNumber = supplierDelNoteNumber;
	}

	public TransactionType getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(TransactionType transactionType) {
		this.transactionType = transactionType;
	}

	public UniqueItemLink getUniqueItemLink() {
		return uniqueItemLink;
	}

	public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
	}

	public String getWorkstationCode() {
		return workstationCode;
	}

	public void setWorkstationCode(String workstationCode) {
		this.workstationCode = workstationCode;
	}
}
