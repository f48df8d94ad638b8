/*
 * Holds one detail row of a purchase order line as a persistent object. It records the ordered,
 * cancelled and two back-order quantities, plus customer ownership, origin and prewash values. It
 * links to its parent PurchaseOrderLine in the IPOChild role, and every field is plain state set
 * through its setter, with no checks or derived values.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;

public class PurchaseOrderLineDetail extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a blank rather than the char default of zero, so a detail built by either
	 * constructor reads ' ' until setDbFlag is called.
	 */
	private char dbFlag = ' ';
	private CustomerLink customerLink;
	private boolean customerOwned;
	private int origin;
	private int prewash;
	/**
	 * Only this side of the link is kept: setting it here does not add the detail to the line, so
	 * callers wire both ends themselves.
	 */
	private PurchaseOrderLine purchaseOrderLine;
	/**
	 * Each quantity is an independent int with no bounds check; nothing ties cancelled or
	 * back-ordered amounts to quantityOrdered, so negative or larger values are stored as given.
	 */
	private int quantityCancelled;
	private int quantityOnBackOrderExecutionWOL;
	private int quantityOnBackOrderExecutionWOLE;
	private int quantityOrdered;

	public PurchaseOrderLineDetail() {
	}

	public PurchaseOrderLineDetail(long id) {
		super(id);
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public int getPrewash() {
		return prewash;
	}

	public void setPrewash(int prewash) {
		this.prewash = prewash;
	}

	public PurchaseOrderLine getPurchaseOrderLine() {
		return purchaseOrderLine;
	}

	public void setPurchaseOrderLine(PurchaseOrderLine purchaseOrderLine) {
		this.purchaseOrderLine = purchaseOrderLine;
	}

	public int getQuantityCancelled() {
		return quantityCancelled;
	}

	public void setQuantityCancelled(int quantityCancelled) {
		this.quantityCancelled = quantityCancelled;
	}

	public int getQuantityOnBackOrderExecutionWOL() {
		return quantityOnBackOrderExecutionWOL;
	}

	public void setQuantityOnBackOrderExecutionWOL(int quantityOnBackOrderExecutionWOL) {
		this.quantityOnBackOrderExecutionWOL = quantityOnBackOrderExecutionWOL;
	}

	public int getQuantityOnBackOrderExecutionWOLE() {
		return quantityOnBackOrderExecutionWOLE;
	}

	public void setQuantityOnBackOrderExecutionWOLE(int quantityOnBackOrderExecutionWOLE) {
		this.quantityOnBackOrderExecutionWOLE = quantityOnBackOrderExecutionWOLE;
	}

	public int getQuantityOrdered() {
		return quantityOrdered;
	}

	public void setQuantityOrdered(int quantityOrdered) {
		this.quantityOrdered = quantityOrdered;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
