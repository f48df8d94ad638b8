/*
 * Supplies ARTransaction objects to a combo box as invoice number (Long) and applied amount
 * (Double), headed from ARTransaction_Res, with a property name for each column. A null row, or
 * the placeholder equal to the inherited nullValue, shows as empty.
 */
package obvatia.models.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of ARTransaction rows: invoice number, applied amount.
 * The empty placeholder row shows as empty in every column.
 */
public class ARTransactionComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ARTransaction_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colInvoiceNumber");
		case 1:
			return res.getString("colAppliedAmount");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Long.class;
		case 1:
			return Double.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows past this test are cast straight to ARTransaction, so the list may mix only
		// ARTransaction objects with the placeholder; any other type throws ClassCastException.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		ARTransaction arTransaction = (ARTransaction) getObjectAt(row);
		switch (col) {
		case 0:
			return arTransaction.getInvoiceNumber();
		case 1:
			return arTransaction.getAppliedAmount();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "invoiceNumber";
		case 1:
			return "appliedAmount";
		default:
			return null;
		}
	}
}
