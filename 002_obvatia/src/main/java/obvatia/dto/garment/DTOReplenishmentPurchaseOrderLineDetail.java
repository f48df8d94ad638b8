/*
 * Links one purchase order line detail to its purchase order (ID and number), supplier, aggregated
 * supplier product size, delivery point link and ship-to stockroom. It also holds integer codes
 * for order type, ship-to and bill-to company. All values are set from outside; the bill-to
 * company and purchase order ID can be set but not read back through this class.
 */
package obvatia.dto.garment;

import java.io.Serializable;

public class DTOReplenishmentPurchaseOrderLineDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private long aggSupplierProductSizeID;
	/**
	 * billToCompany, orderType and shipTo are ints whose meaning is set by the callers; no range
	 * is checked.
	 */
	private int billToCompany;
	private long deliveryPointLinkID;
	private int orderType;
	/**
	 * The purchase order ID and its number are stored separately; nothing here ties one to the
	 * other.
	 */
	private long purchaseOrderID;
	private long purchaseOrderLineDetailID;
	private long purchaseOrderNumber;
	/**
	 * shipTo is an int code while shipToStockroomID is a long ID; they are set independently.
	 */
	private int shipTo;
	private long shipToStockroomID;
	private long supplierID;

	public DTOReplenishmentPurchaseOrderLineDetail() {
	}

	public long getAggSupplierProductSizeID() {
		return aggSupplierProductSizeID;
	}

	public void setAggSupplierProductSizeID(long aggSupplierProductSizeID) {
		this.aggSupplierProductSizeID = aggSupplierProductSizeID;
	}

	public void setBillToCompany(int billToCompany) {
		this.billToCompany = billToCompany;
	}

	public long getDeliveryPointLinkID() {
		return deliveryPointLinkID;
	}

	public void setDeliveryPointLinkID(long deliveryPointLinkID) {
		this.deliveryPointLinkID = deliveryPointLinkID;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public void setPurchaseOrderID(long purchaseOrderID) {
		this.purchaseOrderID = purchaseOrderID;
	}

	public long getPurchaseOrderLineDetailID() {
		return purchaseOrderLineDetailID;
	}

	public void setPurchaseOrderLineDetailID(long purchaseOrderLineDetailID) {
		this.purchaseOrderLineDetailID = purchaseOrderLineDetailID;
	}

	public long getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public void setPurchaseOrderNumber(long purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public int getShipTo() {
		return shipTo;
	}

	public void setShipTo(int shipTo) {
		this.shipTo = shipTo;
	}

	public long getShipToStockroomID() {
		return shipToStockroomID;
	}

	public void setShipToStockroomID(long shipToStockroomID) {
		this.shipToStockroomID = shipToStockroomID;
	}

	public long getSupplierID() {
		return supplierID;
	}

	public void setSupplierID(long supplierID) {
		this.supplierID = supplierID;
	}
}
