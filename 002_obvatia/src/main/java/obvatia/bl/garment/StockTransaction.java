/*
 * Holds one stock movement: a quantity of one stock reservation per grade moving from one stock
 * room location to another, with its reason code, transaction type, date and timestamp. It can
 * also carry the document, valuation and unique item the movement belongs to. The document
 * constructor delegates to the shorter one for the movement itself, then fills in the document and
 * valuation fields. Both value constructors turn plain IDs into referenced objects, and the date
 * setters copy any java.util.Date into the JDBC date types.
 */
package obvatia.bl.garment;

import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItemLink;

public class StockTransaction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0.0 when the constructor without a document is used; the document constructor sets it
	 * together with stockValuationMethod.
	 */
	private double calculationPrice;
	private boolean delayed;
	/**
	 * The document fields (number, prefix, type) stay at 0 or null unless the document constructor
	 * or their setters fill them.
	 */
	private long documentNumber;
	private String documentNumberPrefix;
	private int documentType;
	private boolean exported;
	private StockRoomLocation fromStockRoomLocation;
	private SizeDefinition newSizeDefinition;
	/**
	 * A whole number held as a long; nothing here restricts its sign.
	 */
	private long quantity;
	private ReasonCode reasoncode;
	private String remark;
	private CustomerLink returnCustomerLink;
	private StockReservationPerGrade stockReservationPerGrade;
	private int stockValuationMethod;
	private String supplierDelNoteNumber;
	private StockRoomLocation toStockRoomLocation;
	/**
	 * Kept as java.sql.Date even though setTransactionDate accepts any java.util.Date; the setter
	 * converts through the millisecond value.
	 */
	private java.sql.Date transactionDate;
	private Timestamp transactionTimestamp;
	private TransactionType transactionType;
	private UniqueItemLink uniqueItemLink;
	private boolean uniqueStock;

	public StockTransaction() {
	}

	public StockTransaction(long id) {
		super(id);
	}

	/**
	 * A stock transaction of a quantity of one stock reservation per grade, from one stock room
	 * location to another, for a document.
	 */
	public StockTransaction(long stockReservationPerGradeID, Date transactionDate, long reasonCodeID,
			long transactionTypeID, boolean uniqueStock, Timestamp transactionTimestamp,
			long fromStockRoomLocationID, long toStockRoomLocationID, int documentType, long documentNumber,
			String documentNumberPrefix, int stockValuationMethod, double calculationPrice,
			UniqueItemLink uniqueItemLink, long quantity) {
		// Calls the constructor without a document first, so the reference objects and the
		// quantity are set before the document and valuation fields are added.
		this(stockReservationPerGradeID, transactionDate, reasonCodeID, transactionTypeID, uniqueStock,
				transactionTimestamp, fromStockRoomLocationID, toStockRoomLocationID, quantity);
		this.documentType = documentType;
		this.documentNumber = documentNumber;
		this.documentNumberPrefix = documentNumberPrefix;
		this.stockValuationMethod = stockValuationMethod;
		this.calculationPrice = calculationPrice;
		this.uniqueItemLink = uniqueItemLink;
	}

	/** a stock transaction without a document */
	public StockTransaction(long stockReservationPerGradeID, Date transactionDate, long reasonCodeID,
			long transactionTypeID, boolean uniqueStock, Timestamp transactionTimestamp,
			long fromStockRoomLocationID, long toStockRoomLocationID, long quantity) {
		// Each referenced row is represented by a new instance made only from its ID; any other
		// fields of those objects are whatever their ID constructors leave.
		this.stockReservationPerGrade = new StockReservationPerGrade(stockReservationPerGradeID);
		// Goes through the setter so the java.util.Date argument is converted to java.sql.Date,
		// and a null date stays null instead of failing.
		setTransactionDate(transactionDate);
		this.reasoncode = new ReasonCode(reasonCodeID);
		this.transactionType = new TransactionType(transactionTypeID);
		this.uniqueStock = uniqueStock;
		// Stored as given, without the copy that setTransactionTimestamp makes, because the
		// argument is already a Timestamp.
		this.transactionTimestamp = transactionTimestamp;
		this.fromStockRoomLocation = new StockRoomLocation(fromStockRoomLocationID);
		this.toStockRoomLocation = new StockRoomLocation(toStockRoomLocationID);
		this.quantity = quantity;
	}

	public double getCalculationPrice() {
		return calculationPrice;
	}

	public void setCalculationPrice(double calculationPrice) {
		this.calculationPrice = calculationPrice;
	}

	public boolean isDelayed() {
		return delayed;
	}

	public void setDelayed(boolean delayed) {
		this.delayed = delayed;
	}

	public long getDocumentNumber() {
		return documentNumber;
	}

	public void setDocumentNumber(long documentNumber) {
		this.documentNumber = documentNumber;
	}

	public String getDocumentNumberPrefix() {
		return documentNumberPrefix;
	}

	public void setDocumentNumberPrefix(String documentNumberPrefix) {
		this.documentNumberPrefix = documentNumberPrefix;
	}

	public int getDocumentType() {
		return documentType;
	}

	public void setDocumentType(int documentType) {
		this.documentType = documentType;
	}

	public void setExported(boolean exported) {
		this.exported = exported;
	}

	public StockRoomLocation getFromStockRoomLocation() {
		return fromStockRoomLocation;
	}

	public void setFromStockRoomLocation(StockRoomLocation fromStockRoomLocation) {
		this.fromStockRoomLocation = fromStockRoomLocation;
	}

	public SizeDefinition getNewSizeDefinition() {
		return newSizeDefinition;
	}

	public void setNewSizeDefinition(SizeDefinition newSizeDefinition) {
		this.newSizeDefinition = newSizeDefinition;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public ReasonCode getReasoncode() {
		return reasoncode;
	}

	public void setReasoncode(ReasonCode reasoncode) {
		this.reasoncode = reasoncode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public CustomerLink getReturnCustomerLink() {
		return returnCustomerLink;
	}

	public void setReturnCustomerLink(CustomerLink returnCustomerLink) {
		this.returnCustomerLink = returnCustomerLink;
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

	public int getStockValuationMethod() {
		return stockValuationMethod;
	}

	public void setStockValuationMethod(int stockValuationMethod) {
		this.stockValuationMethod = stockValuationMethod;
	}

	public void setSupplierDelNoteNumber(String supplierDelNoteNumber) {
		this.supplierDelNoteNumber = supplierDelNoteNumber;
	}

	public StockRoomLocation getToStockRoomLocation() {
		return toStockRoomLocation;
	}

	public void setToStockRoomLocation(StockRoomLocation toStockRoomLocation) {
		this.toStockRoomLocation = toStockRoomLocation;
	}

	public java.sql.Date getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(java.util.Date transactionDate) {
		// Builds a new java.sql.Date from getTime(), so the same millisecond value is kept; for
		// example a Date of 86400000 ms yields an SQL date of 86400000 ms.
		this.transactionDate = transactionDate == null ? null : new java.sql.Date(transactionDate.getTime());
	}

	public Timestamp getTransactionTimestamp() {
		return transactionTimestamp;
	}

	public void setTransactionTimestamp(java.util.Date transactionTimestamp) {
		// Accepts any java.util.Date, including a Timestamp, and stores a new Timestamp with the
		// same millisecond value; null is stored as null. A Timestamp argument loses any
		// nanoseconds below the millisecond, since only getTime() is copied.
		this.transactionTimestamp = transactionTimestamp == null ? null : new Timestamp(transactionTimestamp.getTime());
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

	public boolean isUniqueStock() {
		return uniqueStock;
	}

	public void setUniqueStock(boolean uniqueStock) {
		this.uniqueStock = uniqueStock;
	}
}
