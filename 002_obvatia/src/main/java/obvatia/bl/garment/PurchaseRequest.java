/*
 * Holds one persisted request to buy a product in a size for a stock room. It records the supplier
 * and supplier product, the customer and grade asked for, and the requested, calculated and
 * ordered quantities with a price, priority, type and date. The class only stores these values:
 * computing them is left to callers, and no method here relates one quantity to another.
 */
package obvatia.bl.garment;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProduct;

public class PurchaseRequest extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long calculatedOrder;
	private Customer customer;
	/**
	 * Initialised to a blank; getDBFlag reads it, but no method of this class assigns it
	 * afterwards.
	 */
	private char dbFlag = ' ';
	private Product product;
	private int priority;
	/**
	 * The price and the four quantities are longs that default to 0, so an amount that was never
	 * set cannot be told apart from a real zero.
	 */
	private long purchasePrice;
	private long quantityOrder;
	private int requestType;
	private Date requestedDate;
	private long requestedDirectIssue;
	private QualityGrade requestedGrade;
	private long requestedStock;
	private SizeDefinition sizeDefinition;
	private StockRoom stockRoom;
	private Supplier supplier;
	private SupplierProduct supplierProduct;

	/**
	 * The only constructor needs the id, which goes to the PersistentObject base; every other
	 * field starts as null, 0 or ' '.
	 */
	public PurchaseRequest(long id) {
		super(id);
	}

	public long getCalculatedOrder() {
		return calculatedOrder;
	}

	public Customer getCustomer() {
		return customer;
	}

	public char getDBFlag() {
		return dbFlag;
	}

	public Product getProduct() {
		return product;
	}

	public long getPurchasePrice() {
		return purchasePrice;
	}

	public long getQuantityOrder() {
		return quantityOrder;
	}

	public int getRequestType() {
		return requestType;
	}

	public Date getRequestedDate() {
		return requestedDate;
	}

	public long getRequestedDirectIssue() {
		return requestedDirectIssue;
	}

	public QualityGrade getRequestedGrade() {
		return requestedGrade;
	}

	public long getRequestedStock() {
		return requestedStock;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public SupplierProduct getSupplierProduct() {
		return supplierProduct;
	}

	public void setCalculatedOrder(long calculatedOrder) {
		this.calculatedOrder = calculatedOrder;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setPurchasePrice(long purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public void setQuantityOrder(long quantityOrder) {
		this.quantityOrder = quantityOrder;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	/**
	 * Keeps the caller's Date object itself, so changing that Date later also changes this
	 * request's requested date.
	 */
	public void setRequestedDate(Date requestedDate) {
		this.requestedDate = requestedDate;
	}

	public void setRequestedDirectIssue(long requestedDirectIssue) {
		this.requestedDirectIssue = requestedDirectIssue;
	}

	public void setRequestedGrade(QualityGrade requestedGrade) {
		this.requestedGrade = requestedGrade;
	}

	public void setRequestedStock(long requestedStock) {
		this.requestedStock = requestedStock;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public void setSupplierProduct(SupplierProduct supplierProduct) {
		this.supplierProduct = supplierProduct;
	}
}
