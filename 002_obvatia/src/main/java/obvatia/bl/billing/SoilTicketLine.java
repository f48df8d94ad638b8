/*
 * One product line of a soil ticket. It extends SoilLine with an auto soil quantity, a
 * billingMethodPlpc value, an inventory count, an invoice line number and a soil weight. It points
 * back to its parent SoilTicket through soilTicket, and it implements IPOChild as SoilCountLine
 * does.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class SoilTicketLine extends SoilLine implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * AutoSoilQuantity, inventory and invoiceLineNumber are plain ints defaulting to 0 until set.
	 */
	private int autoSoilQuantity;
	/**
	 * Stored as a bare int with no range check.
	 */
	private int billingMethodPlpc;
	private int countConverted;
	private int countLightFrame;
	private int countLoss;
	private int delayedEvenExchange;
	private FinishingMethod finishingMethod;
	private int inventory;
	private int invoiceLineNumber;
	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * A back-reference to the owning ticket; setSoilTicket does not add this line to the ticket's
	 * allSoilTicketsLines, so callers keep both sides in step themselves.
	 */
	private SoilTicket soilTicket;
	/**
	 * A double defaulting to 0.0, like SoilCountLine's soilWeight.
	 */
	private double soilWeight;
	private boolean unrelatedLoan;

	public SoilTicketLine() {
	}

	/**
	 * Sets the id through the inherited setID rather than through a superclass constructor.
	 */
	public SoilTicketLine(long id) {
		setID(id);
	}

	public int getAutoSoilQuantity() {
		return autoSoilQuantity;
	}

	public void setAutoSoilQuantity(int autoSoilQuantity) {
		this.autoSoilQuantity = autoSoilQuantity;
	}

	public int getBillingMethodPlpc() {
		return billingMethodPlpc;
	}

	public void setBillingMethodPlpc(int billingMethodPlpc) {
		this.billingMethodPlpc = billingMethodPlpc;
	}

	public void setCountConverted(int countConverted) {
		this.countConverted = countConverted;
	}

	public void setCountLightFrame(int countLightFrame) {
		this.countLightFrame = countLightFrame;
	}

	public void setCountLoss(int countLoss) {
		this.countLoss = countLoss;
	}

	public void setDelayedEvenExchange(int delayedEvenExchange) {
		this.delayedEvenExchange = delayedEvenExchange;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getInventory() {
		return inventory;
	}

	public void setInventory(int inventory) {
		this.inventory = inventory;
	}

	public int getInvoiceLineNumber() {
		return invoiceLineNumber;
	}

	public void setInvoiceLineNumber(int invoiceLineNumber) {
		this.invoiceLineNumber = invoiceLineNumber;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public SoilTicket getSoilTicket() {
		return soilTicket;
	}

	public void setSoilTicket(SoilTicket soilTicket) {
		this.soilTicket = soilTicket;
	}

	public double getSoilWeight() {
		return soilWeight;
	}

	public void setSoilWeight(double soilWeight) {
		this.soilWeight = soilWeight;
	}

	public void setUnrelatedLoan(boolean unrelatedLoan) {
		this.unrelatedLoan = unrelatedLoan;
	}
}
