/*
 * Serializable working record for one product and size in a stock room, not a PersistentObject. It
 * gathers quantities ordered, physically on stock and reserved, a summed work order line quantity,
 * a supplier and buyer code, a stock definition and reservation, and a work order with its lines.
 * The quantities are longs that are only stored, so no availability is computed here. A string of
 * work order numbers is kept for logging.
 */
package obvatia.bl.garment;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;

public class SrpgApparelCenter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String buyerCode;
	private boolean existPurchaseOrderLine;
	private Product product;
	private long qtyOrdererd;
	private long qtyPhysicalOnStock;
	/**
	 * Any long value is accepted; nothing keeps the reserved quantity at or below the physical
	 * stock.
	 */
	private long qtyReserved;
	private SizeDefinition sizeDefinition;
	private StockDefinitionPerItem stockDefinitionPerItem;
	private StockReservationPerGrade stockReservationPerGrade;
	private StockRoom stockRoom;
	/**
	 * Kept apart from qtyOrdererd; the class neither adds nor compares the two.
	 */
	private long sumWolOrdered;
	private Supplier supplier;
	private WorkOrder workOrder;
	/**
	 * Typed as WorkOrderLine, unlike the raw lists in the other classes here.
	 */
	private ArrayList<WorkOrderLine> workOrderLines;
	/**
	 * A plain string filled by callers; this class never builds it from workOrderLines.
	 */
	private String workOrderNumbersForLog;

	public SrpgApparelCenter() {
	}

	public String getBuyerCode() {
		return buyerCode;
	}

	public void setBuyerCode(String buyerCode) {
		this.buyerCode = buyerCode;
	}

	public void setExistPurchaseOrderLine(boolean existPurchaseOrderLine) {
		this.existPurchaseOrderLine = existPurchaseOrderLine;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public long getQtyOrdererd() {
		return qtyOrdererd;
	}

	public void setQtyOrdererd(long qtyOrdererd) {
		this.qtyOrdererd = qtyOrdererd;
	}

	public long getQtyPhysicalOnStock() {
		return qtyPhysicalOnStock;
	}

	public void setQtyPhysicalOnStock(long qtyPhysicalOnStock) {
		this.qtyPhysicalOnStock = qtyPhysicalOnStock;
	}

	public long getQtyReserved() {
		return qtyReserved;
	}

	public void setQtyReserved(long qtyReserved) {
		this.qtyReserved = qtyReserved;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public StockDefinitionPerItem getStockDefinitionPerItem() {
		return stockDefinitionPerItem;
	}

	public void setStockDefinitionPerItem(StockDefinitionPerItem stockDefinitionPerItem) {
		this.stockDefinitionPerItem = stockDefinitionPerItem;
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public long getSumWolOrdered() {
		return sumWolOrdered;
	}

	public void setSumWolOrdered(long sumWolOrdered) {
		this.sumWolOrdered = sumWolOrdered;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public WorkOrder getWorkOrder() {
		return workOrder;
	}

	public void setWorkOrder(WorkOrder workOrder) {
		this.workOrder = workOrder;
	}

	public ArrayList<WorkOrderLine> getWorkOrderLines() {
		// Returns the stored list itself, so callers share it with this object.
		return workOrderLines;
	}

	public void setWorkOrderLines(ArrayList<WorkOrderLine> workOrderLines) {
		// Stores the caller's list, so later changes through either reference are seen by both.
		this.workOrderLines = workOrderLines;
	}

	public String getWorkOrderNumbersForLog() {
		return workOrderNumbersForLog;
	}

	public void setWorkOrderNumbersForLog(String workOrderNumbersForLog) {
		this.workOrderNumbersForLog = workOrderNumbersForLog;
	}
}
