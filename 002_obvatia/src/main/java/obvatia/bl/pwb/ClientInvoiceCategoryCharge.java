package obvatia.bl.pwb;

import obvatia.bl.billing.SpecialCharge;

/**
 * A special charge of a client invoice category: the charge with the category it belongs to, whom
 * it is invoiced to, whether it overrules the general charge and the price shown on the delivery
 * note.
 */
public class ClientInvoiceCategoryCharge extends SpecialCharge {

	private static final long serialVersionUID = 1L;

	private ClientInvoiceCategory clientInvoiceCategory;
	private int invoiceTo;
	private boolean overruled;
	private double priceondelnote;

	public ClientInvoiceCategoryCharge() {
	}

	public ClientInvoiceCategory getClientInvoiceCategory() {
		return clientInvoiceCategory;
	}

	public void setClientInvoiceCategory(ClientInvoiceCategory clientInvoiceCategory) {
		this.clientInvoiceCategory = clientInvoiceCategory;
	}

	public int getInvoiceTo() {
		return invoiceTo;
	}

	public void setInvoiceTo(int invoiceTo) {
		this.invoiceTo = invoiceTo;
	}

	public boolean isOverruled() {
		return overruled;
	}

	public void setOverruled(boolean overruled) {
		this.overruled = overruled;
	}

	public double getPriceondelnote() {
		return priceondelnote;
	}

	public void setPriceondelnote(double priceondelnote) {
		this.priceondelnote = priceondelnote;
	}
}
