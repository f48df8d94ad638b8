/*
 * Holds, in one serializable object, a customer, product, size, quality grade, stock room, stock
 * reservation and work order line, together with a set of integer quantities, codes and flags. It
 * has no logic of its own. A caller creates it with the no-argument constructor, fills it through
 * setters and reads it back through getters. Each setter stores and each getter returns the
 * reference as given, so two holders filled from the same objects share one Customer, Product or
 * WorkOrder, and a change made through one is seen through the other. Nothing ties the fields to
 * each other; which ones are set, and whether the sums agree with quantity, is left to the code
 * that fills the object.
 */
package obvatia.bl.garment;

import java.io.Serializable;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class VCreatePickList implements Serializable {

	/**
	 * With the version fixed at 1, a serialized copy made before a field was added still reads
	 * back, with the new field left at its default of 0, false or null.
	 */
	private static final long serialVersionUID = 1L;

	private Customer customer;
	private boolean customerOwned;
	/**
	 * The flag and the number below are separate fields, and neither setter touches the other, so
	 * a caller that relies on both must set both.
	 */
	private boolean enoughQty;
	private int enoughQtyValue;
	/**
	 * The origin and stock type below are bare ints that start at 0; no set of allowed values is
	 * checked here.
	 */
	private int origin;
	private Product product;
	private QualityGrade qualityGrade;
	private int quantity;
	private SizeDefinition sizeDefinition;
	private StockDefinitionPerItem stockDefinitionPerItem;
	private StockReservationPerGrade stockReservationPerGrade;
	private StockRoom stockRoom;
	private int stockType;
	/**
	 * None of the three sums is computed in this class; each starts at 0 and holds only what its
	 * setter was last given.
	 */
	private int sumQuantityNonUnique;
	private int sumQuantityUnique;
	private int sumQuantityUniqueWithModifications;
	private WorkOrder workOrder;
	private WorkOrderLine workOrderLine;

	public VCreatePickList() {
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	/**
	 * Named with get rather than is although it returns a boolean; JavaBeans introspection still
	 * accepts it as the reader of the enoughQty property.
	 */
	public boolean getEnoughQty() {
		return enoughQty;
	}

	public void setEnoughQty(boolean enoughQty) {
		this.enoughQty = enoughQty;
	}

	public int getEnoughQtyValue() {
		return enoughQtyValue;
	}

	public void setEnoughQtyValue(int enoughQtyValue) {
		this.enoughQtyValue = enoughQtyValue;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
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

	public int getStockType() {
		return stockType;
	}

	public void setStockType(int stockType) {
		this.stockType = stockType;
	}

	public int getSumQuantityNonUnique() {
		return sumQuantityNonUnique;
	}

	public void setSumQuantityNonUnique(int sumQuantityNonUnique) {
		this.sumQuantityNonUnique = sumQuantityNonUnique;
	}

	public int getSumQuantityUnique() {
		return sumQuantityUnique;
	}

	public void setSumQuantityUnique(int sumQuantityUnique) {
		this.sumQuantityUnique = sumQuantityUnique;
	}

	public int getSumQuantityUniqueWithModifications() {
		return sumQuantityUniqueWithModifications;
	}

	public void setSumQuantityUniqueWithModifications(int sumQuantityUniqueWithModifications) {
		this.sumQuantityUniqueWithModifications = sumQuantityUniqueWithModifications;
	}

	public WorkOrder getWorkOrder() {
		return workOrder;
	}

	public void setWorkOrder(WorkOrder workOrder) {
		this.workOrder = workOrder;
	}

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}
}
