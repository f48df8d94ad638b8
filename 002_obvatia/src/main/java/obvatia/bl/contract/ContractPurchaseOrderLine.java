/*
 * One line of a contract purchase order: product, size, finishing method, customer and wearer,
 * with quantity, price and line number, plus a back reference to its order and a one-character
 * database flag. A line can be built empty, from a long ID or from a nullable Integer ID.
 */
package obvatia.bl.contract;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Wearer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class ContractPurchaseOrderLine extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private ContractPurchaseOrder contractPurchaseOrder;
	private Customer customer;
	private char dbFlag = ' ';
	private FinishingMethod finishingMethod;
	/**
	 * Held apart from the ID and not checked for uniqueness within the order.
	 */
	private int lineNumber;
	/**
	 * A Double, so null (no price given) is distinct from a price of 0.0; callers that unbox it
	 * must handle null.
	 */
	private Double price;
	private Product product;
	private int quantity;
	private SizeDefinition sizeDefinition;
	private Wearer wearer;

	public ContractPurchaseOrderLine() {
	}

	public ContractPurchaseOrderLine(long id) {
		super(id);
	}

	public ContractPurchaseOrderLine(Integer id) {
		// A null Integer becomes ID -1; for example, new ContractPurchaseOrderLine((Integer) null)
		// gets -1, and Integer 7 gets 7L.
		super(id == null ? -1 : id.longValue());
	}

	/**
	 * Only sets this side; the order's own line list is not changed here.
	 */
	public void setContractPurchaseOrder(ContractPurchaseOrder contractPurchaseOrder) {
		this.contractPurchaseOrder = contractPurchaseOrder;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Product getProduct() {
		return product;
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

	public Wearer getWearer() {
		return wearer;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setWearer(Wearer wearer) {
		this.wearer = wearer;
	}

	public ContractPurchaseOrder getContractPurchaseOrder() {
		return contractPurchaseOrder;
	}
}
