/*
 * Carries one stock-reservation-per-grade row used for replenishment, as a serializable bean of
 * primitive fields with a getter and setter for each. Nothing is validated or derived. Every long
 * starts at 0 and customerOwned at false until a setter runs, so a zero ID can mean either an
 * unset field or a stored zero.
 */
package obvatia.bl.garment;

import java.io.Serializable;

public class DTOStockReservationPerGradeForReplenishment implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;
	private boolean customerOwned;
	private long minQtyNew;
	private long productID;
	/**
	 * qtyOnStock and qtyReserved are two separate numbers, and the class computes no free quantity
	 * from them. A figure such as 10 on stock minus 4 reserved giving 6 is left to the caller.
	 */
	private long qtyOnStock;
	private long qtyReserved;
	private long sizeDefinitionID;
	private long stockDefinitionPerItemID;
	private long stockReservationPerGradeID;

	public DTOStockReservationPerGradeForReplenishment() {
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public long getMinQtyNew() {
		return minQtyNew;
	}

	public void setMinQtyNew(long minQtyNew) {
		this.minQtyNew = minQtyNew;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getQtyOnStock() {
		return qtyOnStock;
	}

	public void setQtyOnStock(long qtyOnStock) {
		this.qtyOnStock = qtyOnStock;
	}

	public long getQtyReserved() {
		return qtyReserved;
	}

	public void setQtyReserved(long qtyReserved) {
		this.qtyReserved = qtyReserved;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public long getStockDefinitionPerItemID() {
		return stockDefinitionPerItemID;
	}

	public void setStockDefinitionPerItemID(long stockDefinitionPerItemID) {
		this.stockDefinitionPerItemID = stockDefinitionPerItemID;
	}

	public long getStockReservationPerGradeID() {
		return stockReservationPerGradeID;
	}

	public void setStockReservationPerGradeID(long stockReservationPerGradeID) {
		this.stockReservationPerGradeID = stockReservationPerGradeID;
	}
}
