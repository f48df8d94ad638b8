/*
 * Presents ARTransaction objects as six columns headed from CashApplication_Res, where only the
 * remark in column 4 can be edited. setValueAt writes the new remark straight into the
 * ARTransaction, sets the inherited isAnythingEdited flag and fires a cell update;
 * setAnythingEdited lets the caller set or clear that flag. Columns 1 to 4 carry property names,
 * and columns 0 and 5 do not.
 */
package obvatia.models.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Table model of the debits a payment is applied to (ARTransaction rows): transaction type,
 * invoice number, transaction date, applied amount, remark (edited in the grid) and the date of
 * the application.
 */
public class ApplyCashAppliedToDebitsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CashApplication_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("Trans_Type");
		case 1:
			return res.getString("Inv_Statement_");
		case 2:
			return res.getString("Date");
		case 3:
			return res.getString("Applied_Amount");
		case 4:
			return res.getString("Remark");
		case 5:
			return res.getString("LastApply_Date");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return Long.class;
		case 2:
			return Date.class;
		case 3:
			return Double.class;
		case 4:
			return String.class;
		case 5:
			return Date.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof ARTransaction)) {
			return null;
		}
		ARTransaction arTransaction = (ARTransaction) getObjectAt(row);
		switch (col) {
		case 0:
			// Falls back from the type's description in the current language to its code. Example:
			// a type with code X but no description in that language shows X, and a transaction
			// with no type shows null.
			if (arTransaction.getARTransactionType() == null
					|| arTransaction.getARTransactionType().getDescription(ABSSettings.getCurrentLanguage()) == null) {
				return arTransaction.getARTransactionType() == null ? null : arTransaction.getARTransactionType().getCode();
			}
			return arTransaction.getARTransactionType().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 1:
			return arTransaction.getInvoiceNumber();
		case 2:
			return arTransaction.getArtransactionDate();
		case 3:
			return arTransaction.getAppliedAmount();
		case 4:
			return arTransaction.getRemark();
		case 5:
			return arTransaction.getLastApplyDate();
		default:
			return null;
		}
	}

	/** the remark is edited in the grid (ApplyCashAppliedToDebitsTable gives it its editor) */
	@Override
	public boolean isCellEditable(int row, int col) {
		return col == 4;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		// Edits to other columns, or to rows that are not ARTransaction, are dropped with no
		// change event. The value is cast to String, so an editor that supplies another type
		// throws ClassCastException, and a null value is passed on to setRemark as it is.
		if (col == 4 && getObjectAt(row) instanceof ARTransaction) {
			((ARTransaction) getObjectAt(row)).setRemark((String) value);
			isAnythingEdited = true;
			// This is fired after the flag is set, so a listener that reacts to the event already
			// sees isAnythingEdited as true.
			fireTableCellUpdated(row, col);
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		// Column 0, the type shown by description or code, and column 5 have no property name.
		case 1:
			return "invoiceNumber";
		case 2:
			return "artransactionDate";
		case 3:
			return "appliedAmount";
		case 4:
			return "remark";
		default:
			return null;
		}
	}

	public void setAnythingEdited(boolean anythingEdited) {
		isAnythingEdited = anythingEdited;
	}
}
