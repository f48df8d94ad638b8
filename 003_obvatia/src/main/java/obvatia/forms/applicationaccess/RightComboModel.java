package obvatia.forms.applicationaccess;

import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of the access rights of a field: one column with the right's text.
 */
public class RightComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("AccessRightsList_Res");

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int col) {
		return res.getString("AccessRights");
	}

	@Override
	public Class getColumnClass(int col) {
		return String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		Object obj = getObjectAt(row);
		return obj instanceof Right ? ((Right) obj).getCode() : null;
	}
}
