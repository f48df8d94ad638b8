/*
 * Carries one row of stock value data: the time, origin, purchase order and delivery note numbers,
 * quantity, piece value, average piece value, actual stock quantity and system user. It is only
 * Serializable and not a persistent object, so it has no ID of its own.
 */
package obvatia.bl.garment;

import java.io.Serializable;
import java.sql.Timestamp;

public class StockValueAvgpp implements Serializable {

	private static final long serialVersionUID = 1L;

	private Timestamp date;
	private int origin;
	/**
	 * These numbers are primitive longs, unlike the nullable Long fields of StockValueFifo, so a
	 * missing number reads as 0 rather than null.
	 */
	private long purchaseOrderNumber;
	private long deliveryNoteNumber;
	private long quantity;
	private double pieceValue;
	/**
	 * Stored as given; no average is computed in this class.
	 */
	private double avgPieceValue;
	private long qtyActualStock;
	private long systemUserID;

	public StockValueAvgpp() {
	}

	public Timestamp getDate() {
		return date;
	}

	public void setDate(Timestamp date) {
		this.date = date;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public long getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public void setPurchaseOrderNumber(long purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public long getDeliveryNoteNumber() {
		return deliveryNoteNumber;
	}

	public void setDeliveryNoteNumber(long deliveryNoteNumber) {
		this.deliveryNoteNumber = deliveryNoteNumber;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public double getPieceValue() {
		return pieceValue;
	}

	public void setPieceValue(double pieceValue) {
		this.pieceValue = pieceValue;
	}

	public double getAvgPieceValue() {
		return avgPieceValue;
	}

	public void setAvgPieceValue(double avgPieceValue) {
		this.avgPieceValue = avgPieceValue;
	}

	public long getQtyActualStock() {
		return qtyActualStock;
	}

	public void setQtyActualStock(long qtyActualStock) {
		this.qtyActualStock = qtyActualStock;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}
}
