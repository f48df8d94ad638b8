package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;

/**
 * Persistent invoice line for one cost center, with amount, original amount, quantity and
 * delivered quantity.
 */
public class CostCenterInvoiceLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private double amount;
	private CostCenter costCenter;
	private double deliveredQuantity;
	/**
	 * Set independently of amount; no setter derives one from the other, so callers must keep them
	 * consistent themselves.
	 */
	private double originalAmount;
	private double quantity;

	public CostCenterInvoiceLine() {
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public double getDeliveredQuantity() {
		return deliveredQuantity;
	}

	/**
	 * Stored apart from quantity and not checked against it.
	 */
	public void setDeliveredQuantity(double deliveredQuantity) {
		this.deliveredQuantity = deliveredQuantity;
	}

	public double getOriginalAmount() {
		return originalAmount;
	}

	public void setOriginalAmount(double originalAmount) {
		this.originalAmount = originalAmount;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}
}
