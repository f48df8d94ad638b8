/*
 * Back-order execution tied to a BackOrderWOL. Besides the ordered data, it records the quantity
 * filled, an error code, an execution type, the bill-to company, a linked purchase order and a
 * replenishment purchase order line. It redeclares the base fields for product size, supplier,
 * delivery point, quantity ordered and ship-to data and overrides their accessors, so a caller
 * holding a BackOrderExecution reference still reads and writes the fields here.
 */
package obvatia.bl.garment;

import obvatia.dto.garment.DTOPurchaseOrderPriorityInfo;
import obvatia.bl.IPOChild;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.Supplier;
import obvatia.dto.garment.DTOReplenishmentPurchaseOrderLineDetail;

public class BackOrderExecutionWOL extends BackOrderExecution implements IPOChild {

	private static final long serialVersionUID = 1L;

	private AggSupplierProductSize aggSupplierProductSize;
	private BackOrderWOL backOrderWOL;
	private int billToCompany;
	/**
	 * Starts as a blank space rather than the char zero value, so a new execution reads ' ' until
	 * a caller changes it.
	 */
	private char dbFlag = ' ';
	private DeliveryPoint deliveryPoint;
	private int errorCode;
	private int executionType;
	private DTOPurchaseOrderPriorityInfo linkedPurchaseOrder;
	/**
	 * Not tied to quantityOrdered by any check: for example, ordered 10 and filled 4 leave 6
	 * outstanding only once a caller subtracts them.
	 */
	private int quantityFilled;
	private int quantityOrdered;
	/**
	 * Present only on this class; BackOrderExecutionWOLE has a linked purchase order but no
	 * replenishment purchase order.
	 */
	private DTOReplenishmentPurchaseOrderLineDetail replenishmentPurchaseOrder;
	private int sequenceNumber;
	private int shipTo;
	private StockRoom shipToStockroom;
	private Supplier supplier;

	public BackOrderExecutionWOL() {
	}

	/**
	 * Passes the ID through BackOrderExecution to PersistentObject.
	 */
	public BackOrderExecutionWOL(long id) {
		super(id);
	}

	public AggSupplierProductSize getAggSupplierProductSize() {
		return aggSupplierProductSize;
	}

	public void setAggSupplierProductSize(AggSupplierProductSize aggSupplierProductSize) {
		this.aggSupplierProductSize = aggSupplierProductSize;
	}

	public BackOrderWOL getBackOrderWOL() {
		return backOrderWOL;
	}

	public void setBackOrderWOL(BackOrderWOL backOrderWOL) {
		this.backOrderWOL = backOrderWOL;
	}

	public int getBillToCompany() {
		return billToCompany;
	}

	public void setBillToCompany(int billToCompany) {
		this.billToCompany = billToCompany;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getExecutionType() {
		return executionType;
	}

	public void setExecutionType(int executionType) {
		this.executionType = executionType;
	}

	public DTOPurchaseOrderPriorityInfo getLinkedPurchaseOrder() {
		return linkedPurchaseOrder;
	}

	public void setLinkedPurchaseOrder(DTOPurchaseOrderPriorityInfo linkedPurchaseOrder) {
		this.linkedPurchaseOrder = linkedPurchaseOrder;
	}

	public int getQuantityFilled() {
		return quantityFilled;
	}

	public void setQuantityFilled(int quantityFilled) {
		this.quantityFilled = quantityFilled;
	}

	public int getQuantityOrdered() {
		return quantityOrdered;
	}

	public DTOReplenishmentPurchaseOrderLineDetail getReplenishmentPurchaseOrder() {
		return replenishmentPurchaseOrder;
	}

	public void setReplenishmentPurchaseOrder(DTOReplenishmentPurchaseOrderLineDetail replenishmentPurchaseOrder) {
		this.replenishmentPurchaseOrder = replenishmentPurchaseOrder;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	/**
	 * Reads this class's own shipTo, which setShipTo below writes; the base class's shipTo field
	 * is not involved.
	 */
	public int getShipTo() {
		return shipTo;
	}

	public StockRoom getShipToStockroom() {
		return shipToStockroom;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public void setQuantityOrdered(int quantityOrdered) {
		this.quantityOrdered = quantityOrdered;
	}

	public void setShipTo(int shipTo) {
		this.shipTo = shipTo;
	}

	public void setShipToStockroom(StockRoom shipToStockroom) {
		this.shipToStockroom = shipToStockroom;
	}

}
