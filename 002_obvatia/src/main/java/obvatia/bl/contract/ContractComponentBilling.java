/*
 * Groups a contract's billing settings: two int loss-charge settings, an InvoiceFrequency, a
 * minimum invoice amount and a flag that splits invoices per activity. Each accessor reads or
 * writes one field without validation. Only a no-arg constructor exists, unlike
 * ContractComponentGrmCharges, which can also take an id.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;

public class ContractComponentBilling extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int chargeLossForPoolItems;
	private int chargeLossForUniquePoolDays;
	/**
	 * Stays null until setInvoiceFrequency is called, so readers must handle a missing frequency.
	 */
	private InvoiceFrequency invoiceFrequency;
	/**
	 * Defaults to 0.0 and has no lower-bound check, so a negative amount is stored as given.
	 */
	private double minInvoiceAmount;
	private boolean splitInvoicesPerActivity;

	public ContractComponentBilling() {
	}

	public int getChargeLossForPoolItems() {
		return chargeLossForPoolItems;
	}

	public void setChargeLossForPoolItems(int chargeLossForPoolItems) {
		this.chargeLossForPoolItems = chargeLossForPoolItems;
	}

	public int getChargeLossForUniquePoolDays() {
		return chargeLossForUniquePoolDays;
	}

	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public double getMinInvoiceAmount() {
		return minInvoiceAmount;
	}

	public boolean isSplitInvoicesPerActivity() {
		return splitInvoicesPerActivity;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	public void setMinInvoiceAmount(double minInvoiceAmount) {
		this.minInvoiceAmount = minInvoiceAmount;
	}

	public void setSplitInvoicesPerActivity(boolean splitInvoicesPerActivity) {
		this.splitInvoicesPerActivity = splitInvoicesPerActivity;
	}

	public void setChargeLossForUniquePoolDays(int chargeLossForUniquePoolDays) {
		this.chargeLossForUniquePoolDays = chargeLossForUniquePoolDays;
	}
}
