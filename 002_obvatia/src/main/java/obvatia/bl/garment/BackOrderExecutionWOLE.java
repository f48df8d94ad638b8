/*
 * Back-order execution tied to a BackOrderWOLE, recording the quantity filled, an error code, an
 * execution type, the bill-to company and a linked purchase order, but no replenishment purchase
 * order. It redeclares the base fields for product size, supplier, delivery point, quantity
 * ordered and ship-to data and overrides their accessors. Reads and writes made through a
 * BackOrderExecution reference therefore land in the fields here.
 */
package obvatia.bl.garment;

import obvatia.dto.garment.DTOPurchaseOrderPriorityInfo;
import obvatia.bl.IPOChild;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.Supplier;

public class BackOrderExecutionWOLE extends BackOrderExecution implements IPOChild {

	private static final long serialVersionUID = 1L;

	private AggSupplierProductSize aggSupplierProductSize;
	private BackOrderWOLE backOrderWOLE;
	private int billToCompany;
	/**
	 * A blank space on a new execution, not the char zero value, until a caller sets another flag.
	 */
	private char dbFlag = ' ';
	private DeliveryPoint deliveryPoint;
	private int errorCode;
	private int executionType;
	private DTOPurchaseOrderPriorityInfo linkedPurchaseOrder;
	/**
	 * Independent of quantityOrdered: with 10 ordered and 3 filled, the 7 still open are known
	 * only to callers that subtract.
	 */
	private int quantityFilled;
	private int quantityOrdered;
	private int sequenceNumber;
	private int shipTo;
	private StockRoom shipToStockroom;
	private Supplier supplier;

	public BackOrderExecutionWOLE() {
	}

	/**
	 * Passes the ID through BackOrderExecution to PersistentObject.
	 */
	public BackOrderExecutionWOLE(long id) {
		super(id);
	}

	public AggSupplierProductSize getAggSupplierProductSize() {
		return aggSupplierProductSize;
	}

	public void setAggSupplierProductSize(AggSupplierProductSize aggSupplierProductSize) {
		this.aggSupplierProductSize = aggSupplierProductSize;
	}

	public BackOrderWOLE getBackOrderWOLE() {
		return backOrderWOLE;
	}

	public void setBackOrderWOLE(BackOrderWOLE backOrderWOLE) {
		this.backOrderWOLE = backOrderWOLE;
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

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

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

	/**
	 * Overrides the base setter, so the value lands in this class's quantityOrdered and
	 * getQuantityOrdered reads it back, while the base field stays 0.
	 */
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
