package obvatia.forms.billing;

import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;

/**
 * Invoice lines during settlement: a line is adjusted in the adjust invoice line dialog.
 */
public class InvoiceLineAdjustTable extends InvoiceLineTable {

	public InvoiceLineAdjustTable(JABSPresentationObject parent) {
		super(parent);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new AdjustInvoiceLineDialog(getAccessLevel(), tableModel);
	}
}
