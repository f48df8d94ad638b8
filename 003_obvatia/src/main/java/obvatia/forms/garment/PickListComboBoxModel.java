/*
 * Table model used by a combo box to show pick lists in a single column by pick list number.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.PickList;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * Combo model of pick lists, shown by their number; the empty placeholder row shows empty.
 */
public class PickListComboBoxModel extends ABSPOTableModel {

	/**
	 * Its only key, colPicklistNumber, names the single column.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PickList_Res");

	public PickListComboBoxModel(ArrayList objects) {
		super(objects);
	}

	public int getColumnCount() {
		return 1;
	}

	public String getColumnName(int col) {
		return res.getString("colPicklistNumber");
	}

	public Class getColumnClass(int col) {
		// The column holds boxed pick list numbers, so it is reported as Long.
		return Long.class;
	}

	public Object getValueAt(int row, int col) {
		Object obj = getObjectAt(row);
		// A null row or the model's nullValue placeholder gives null, so it shows empty; any other
		// row must be a PickList.
		return obj == null || obj.equals(nullValue) ? null : Long.valueOf(((PickList) obj).getPicklistNumber());
	}
}
