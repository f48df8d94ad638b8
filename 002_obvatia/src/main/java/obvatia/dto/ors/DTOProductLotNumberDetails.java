/*
 * Holds one detail row for a product lot, covering date, stock room, row and location codes,
 * supplier, purchase order, quantity, timestamp and user. Each is stored and returned unchanged.
 */
package obvatia.dto.ors;

import java.io.Serializable;
import java.sql.Timestamp;

public class DTOProductLotNumberDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * date is a String, separate from timestamp. Nothing here parses it or keeps the two in step,
	 * so its format is whatever the caller put in.
	 */
	private String date;
	private String locationCode;
	/**
	 * The purchase order and supplier numbers are primitive ints, so 0 is what a reader sees when
	 * they are unset.
	 */
	private int purchaseOrderNumber;
	/**
	 * quantity and username are typed as Object. Any value, including null, is accepted, and
	 * readers must check the runtime type before casting.
	 */
	private Object quantity;
	private String rowCode;
	private String stockRoomCode;
	private String stockRoomName;
	private String supplierName;
	private int supplierNumber;
	/**
	 * Stores the caller's Timestamp instance directly, so changes to it later are visible here.
	 */
	private Timestamp timestamp;
	private Object username;

	public DTOProductLotNumberDetails() {
	}

	public String getDate() {
		return date;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public int getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public Object getQuantity() {
		return quantity;
	}

	public String getRowCode() {
		return rowCode;
	}

	public String getStockRoomCode() {
		return stockRoomCode;
	}

	public String getStockRoomName() {
		return stockRoomName;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public int getSupplierNumber() {
		return supplierNumber;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public Object getUsername() {
		return username;
	}
	public void setDate(String date) {
		this.date = date;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public void setPurchaseOrderNumber(int purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public void setQuantity(Object quantity) {
		this.quantity = quantity;
	}

	public void setRowCode(String rowCode) {
		this.rowCode = rowCode;
	}

	public void setStockRoomCode(String stockRoomCode) {
		this.stockRoomCode = stockRoomCode;
	}

	public void setStockRoomName(String stockRoomName) {
		this.stockRoomName = stockRoomName;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public void setSupplierNumber(int supplierNumber) {
		this.supplierNumber = supplierNumber;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public void setUsername(Object username) {
		this.username = username;
	}
}
