/*
 * Holds one stock movement line for a quality grade: the quantity, the stock definition and
 * reservation IDs, the transaction and its type ID, and a valuation method code. Every field is a
 * plain value with its own accessors, and nothing here links or checks them.
 */
package obvatia.bl.garment;

import java.io.Serializable;

public class ProductSizeQuality implements Serializable {

	private static final long serialVersionUID = 1L;

	private long qualityGradeId;
	/**
	 * An int, unlike the long IDs, and its setter takes an int, so no narrowing happens when it is
	 * set.
	 */
	private int quantity;
	private long stockDefinitionPerItem_ID;
	private long stockReservationPerGrade_ID;
	private long stockTransactionId;
	private long transactionTypeId;
	/**
	 * Kept as an int code with no checking, and read back unchanged by getValuationMethod.
	 */
	private int valuationMethod;

	public ProductSizeQuality() {
	}

	public long getQualityGradeId() {
		return qualityGradeId;
	}

	public void setQualityGradeId(long qualityGradeId) {
		this.qualityGradeId = qualityGradeId;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public long getStockDefinitionPerItem_ID() {
		return stockDefinitionPerItem_ID;
	}

	public void setStockDefinitionPerItem_ID(long stockDefinitionPerItem_ID) {
		this.stockDefinitionPerItem_ID = stockDefinitionPerItem_ID;
	}

	public long getStockReservationPerGrade_ID() {
		return stockReservationPerGrade_ID;
	}

	public void setStockReservationPerGrade_ID(long stockReservationPerGrade_ID) {
		this.stockReservationPerGrade_ID = stockReservationPerGrade_ID;
	}

	public long getStockTransactionId() {
		return stockTransactionId;
	}

	public void setStockTransactionId(long stockTransactionId) {
		this.stockTransactionId = stockTransactionId;
	}

	public long getTransactionTypeId() {
		return transactionTypeId;
	}

	public void setTransactionTypeId(long transactionTypeId) {
		this.transactionTypeId = transactionTypeId;
	}

	public int getValuationMethod() {
		return valuationMethod;
	}

	public void setValuationMethod(int valuationMethod) {
		this.valuationMethod = valuationMethod;
	}
}
