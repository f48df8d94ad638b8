package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.billing.InvoiceFrequency;

/**
 * Contract Component Billing of the contract domain, as its callers use it.
 */
public class ContractComponentBilling implements Serializable {

	private static final long serialVersionUID = 1L;

	private int chargeLossForPoolItems;
	private int chargeLossForUniquePoolDays;
	private InvoiceFrequency invoiceFrequency;
	private Object minInvoiceAmount;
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

	public Object getMinInvoiceAmount() {
		return minInvoiceAmount;
	}

	public boolean isSplitInvoicesPerActivity() {
		return splitInvoicesPerActivity;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}
}
