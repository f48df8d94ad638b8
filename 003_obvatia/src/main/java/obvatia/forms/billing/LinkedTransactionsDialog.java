package obvatia.forms.billing;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Read-only dialog of the transactions linked to an AR transaction: for a debit transaction the
 * payments and closings of it, for a credit the transactions the payment was applied to. The
 * opening table tells the kind before it builds the dialog.
 */
public class LinkedTransactionsDialog extends JDataEntryDialog {

	/** the kind the next dialog is built for, set by the table that builds it (on the event thread) */
	static boolean nextForDebit = true;

	public LinkedTransactionsDialog(int accessLevel, IABSTableModel myModel) throws Exception {
		super(accessLevel, myModel, true);
		setTitleForm(ABSResourceBundle.getBundle("CustomerFinDetails_Res").getString("titleLinkedTransactions"));
	}

	protected JABSPresentationObject createPresentationObject() {
		return nextForDebit ? new JLinkedTransactions() : new JPaymentLinkedTransactions();
	}
}
