package obvatia.forms.billing;

import obvatia.swing.JABSTablePanel;

/**
 * Base of the AR transaction tabs of the customer financial details (all transactions,
 * payments): a table of AR transactions read for the customer of the financial details.
 */
public abstract class InvoicePaymentsTable extends JABSTablePanel {

	/** whether the selected rows are debit transactions (invoices, charges) or credits (payments) */
	protected boolean debitTransaction = true;

	public InvoicePaymentsTable(boolean mainTable, int config, boolean flag3) {
		super(mainTable, config, flag3);
	}

	/**
	 * Debit rows open their linked payments, credit rows what the payment was applied to; when
	 * the kind changes the dialog is built anew for it.
	 */
	protected void setDebitTransaction(boolean debitTransaction) {
		if (debitTransaction != this.debitTransaction && dataEntryDialog != null) {
			dataEntryDialog.actionDestroy();
			dataEntryDialog = null;
		}
		this.debitTransaction = debitTransaction;
		LinkedTransactionsDialog.nextForDebit = debitTransaction;
	}
}
