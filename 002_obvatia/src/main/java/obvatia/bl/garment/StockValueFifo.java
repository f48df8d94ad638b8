/*
 * Holds one FIFO stock value row for a stock reservation per grade. The row carries transaction
 * type, origin, piece value, quantity, actual stock quantity, the purchase order, work order and
 * delivery note numbers, a remark and a transaction date. The value constructor dates the row at
 * the current system time. The correction constructor calls it and then replaces that date with
 * the given milliseconds.
 */
package obvatia.bl.garment;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class StockValueFifo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The three document numbers are Long, so they are null on an instance from the no-argument or
	 * ID constructor, but never null right after either value constructor.
	 */
	private Long deliveryNoteNumber;
	private int origin;
	private double pieceValue;
	private Long purchaseOrderNumber;
	private long qtyActualStock;
	private long quantity;
	private String remark;
	private StockReservationPerGrade stockReservationPerGrade;
	private java.sql.Date transactionDate;
	private int transactionType;
	private Long workOrderNumber;

	public StockValueFifo() {
	}

	public StockValueFifo(long id) {
		super(id);
	}

	/** a FIFO stock value row of a quantity of one stock reservation per grade */
	public StockValueFifo(StockReservationPerGrade stockReservationPerGrade, int transactionType, int origin,
			double pieceValue, long quantity, long qtyActualStock, long purchaseOrderNumber, Long workOrderNumber,
			Long deliveryNoteNumber) {
		this.stockReservationPerGrade = stockReservationPerGrade;
		this.transactionType = transactionType;
		this.origin = origin;
		this.pieceValue = pieceValue;
		this.quantity = quantity;
		this.qtyActualStock = qtyActualStock;
		this.purchaseOrderNumber = purchaseOrderNumber;
		// A null work order or delivery note number is stored as 0, so a row built here carries 0
		// rather than null; for example passing null yields getWorkOrderNumber() equal to 0L.
		this.workOrderNumber = workOrderNumber == null ? 0 : workOrderNumber;
		this.deliveryNoteNumber = deliveryNoteNumber == null ? 0 : deliveryNoteNumber;
		// Uses the current system time in milliseconds; the time of day stays in the stored value
		// even though java.sql.Date is a date type.
		this.transactionDate = new java.sql.Date(System.currentTimeMillis());
	}

	/** the same, dated on the given correction date (in milliseconds) */
	public StockValueFifo(StockReservationPerGrade stockReservationPerGrade, int transactionType, int origin,
			double pieceValue, long quantity, long qtyActualStock, long purchaseOrderNumber, Long workOrderNumber,
			Long deliveryNoteNumber, long correctionDate) {
		this(stockReservationPerGrade, transactionType, origin, pieceValue, quantity, qtyActualStock,
				purchaseOrderNumber, workOrderNumber, deliveryNoteNumber);
		// Overwrites the current-time date set by the delegated constructor, so the row is dated
		// on correctionDate instead.
		this.transactionDate = new java.sql.Date(correctionDate);
	}

	public Long getDeliveryNoteNumber() {
		return deliveryNoteNumber;
	}

	public void setDeliveryNoteNumber(long deliveryNoteNumber) {
		this.deliveryNoteNumber = deliveryNoteNumber;
	}

	/**
	 * The Long overload stores null as given, unlike the constructor, which maps null to 0; a
	 * primitive argument picks the long overload instead.
	 */
	public void setDeliveryNoteNumber(Long deliveryNoteNumber) {
		this.deliveryNoteNumber = deliveryNoteNumber;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public double getPieceValue() {
		return pieceValue;
	}

	public void setPieceValue(double pieceValue) {
		this.pieceValue = pieceValue;
	}

	public Long getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public void setPurchaseOrderNumber(long purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public void setPurchaseOrderNumber(Long purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public long getQtyActualStock() {
		return qtyActualStock;
	}

	public void setQtyActualStock(long qtyActualStock) {
		this.qtyActualStock = qtyActualStock;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

	public java.sql.Date getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(java.util.Date transactionDate) {
		// Copies the millisecond value into a new java.sql.Date; null clears the date.
		this.transactionDate = transactionDate == null ? null : new java.sql.Date(transactionDate.getTime());
	}

	public int getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

	public Long getWorkOrderNumber() {
		return workOrderNumber;
	}

	public void setWorkOrderNumber(long workOrderNumber) {
		this.workOrderNumber = workOrderNumber;
	}

	public void setWorkOrderNumber(Long workOrderNumber) {
		this.workOrderNumber = workOrderNumber;
	}
}
