/*
 * Lists NationalAccount rows for a combo box in a single code column, with its header from
 * NationalAccount_Res. getValueAt returns null for a null row or for the placeholder nullValue
 * before the cast. The one column has the property path code.
 */
package obvatia.models.customer;

import obvatia.bl.customer.NationalAccount;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of NationalAccount rows: code.
 * The empty placeholder row shows as empty in every column.
 */
public class NationalAccountComboModel extends ABSPOTableModel {

	/**
	 * The field is transient, so the bundle stays out of serialized state.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("NationalAccount_Res");

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		default:
			// Any index but 0 gets an empty header.
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null is checked before equals so the call never runs on null. The placeholder is then
		// matched with equals.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		// After the placeholder check, the row is cast without an instanceof test.
		NationalAccount nationalAccount = (NationalAccount) getObjectAt(row);
		switch (col) {
		case 0:
			return nationalAccount.getCode();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "code";
		default:
			return null;
		}
	}
}
