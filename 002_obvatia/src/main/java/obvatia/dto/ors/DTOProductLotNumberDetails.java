package obvatia.dto.ors;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * DTOProduct Lot Number Details of the ors domain, as its callers use it.
 */
public class DTOProductLotNumberDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	private String date;
	private String locationCode;
	private int purchaseOrderNumber;
	private Object quantity;
	private String rowCode;
	private String stockRoomCode;
	private String stockRoomName;
	private String supplierName;
	private int supplierNumber;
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
}
