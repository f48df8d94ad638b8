/*
 * Base record for a back-order execution: product size, supplier, delivery point, ordered
 * quantity, ship-to data, customer, wearer and work-order data. BackOrderExecutionWOL and
 * BackOrderExecutionWOLE extend it, redeclare most of these fields and override their accessors,
 * so for those subclasses the values live in the subclass fields. The customer, wearer,
 * requested-date and work-order setters are not overridden and still write the fields here.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.DeliveryPoint;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.Supplier;

public class BackOrderExecution extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private DeliveryPoint deliveryPoint;

	private AggSupplierProductSize aggSupplierProductSize;
	private long customerNumber;
	private int quantityOrdered;
	/**
	 * A java.util.Date, so it carries a time of day as well as the date.
	 */
	private Date requestedDeliveryDate;
	private int shipTo;
	private StockRoom shipToStockroom;
	private Supplier supplier;
	private long wearerNumber;
	private long workOrderNumber;
	private int workOrderType;

	public BackOrderExecution(long id) {
		super(id);
	}

	/**
	 * The subclasses' no-argument constructors reach this one through the implicit super() call.
	 */
	public BackOrderExecution() {
	}

	public AggSupplierProductSize getAggSupplierProductSize() {
		return aggSupplierProductSize;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public void setQuantityOrdered(int quantityOrdered) {
		this.quantityOrdered = quantityOrdered;
	}

	public void setRequestedDeliveryDate(Date requestedDeliveryDate) {
		this.requestedDeliveryDate = requestedDeliveryDate;
	}

	public void setShipTo(int shipTo) {
		this.shipTo = shipTo;
	}

	public void setShipToStockroom(StockRoom shipToStockroom) {
		this.shipToStockroom = shipToStockroom;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public void setWorkOrderNumber(long workOrderNumber) {
		this.workOrderNumber = workOrderNumber;
	}

	public void setWorkOrderType(int workOrderType) {
		this.workOrderType = workOrderType;
	}

	public void setAggSupplierProductSize(AggSupplierProductSize aggSupplierProductSize) {
		this.aggSupplierProductSize = aggSupplierProductSize;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}
}
