/*
 * Persistent bean for one detail of an order line, tying a customer link and a work order line to
 * ordered and cancelled quantities, an origin code, a prewash value and a customer-owned flag.
 * Values are only stored and returned; nothing relates the two quantities, so keeping cancelled
 * within ordered is up to the callers.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;

public class SDOrderLineDetail extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private CustomerLink customerLink;
	private boolean customerOwned;
	private int origin;
	private int prewash;
	private int quantityCancelled;
	private int quantityOrdered;
	private WorkOrderLine workOrderLine;

	public SDOrderLineDetail() {
	}

	/**
	 * Passes the id on to PersistentObject; the no-argument constructor leaves it to the
	 * superclass default.
	 */
	public SDOrderLineDetail(long id) {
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

	public int getQuantityCancelled() {
		return quantityCancelled;
	}

	public void setQuantityCancelled(int quantityCancelled) {
		this.quantityCancelled = quantityCancelled;
	}

	public int getQuantityOrdered() {
		return quantityOrdered;
	}

	public void setQuantityOrdered(int quantityOrdered) {
		this.quantityOrdered = quantityOrdered;
	}

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}
}
