/*
 * Gives a one-column combo view of UhfReaderModel rows that shows only the name, with the header
 * from the UhfReaderConfiguration_Res bundle.
 */
package obvatia.models.uhf;

import obvatia.bl.uhf.UhfReaderModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of UhfReaderModel rows: name.
 * The empty placeholder row shows as empty in every column.
 */
public class UhfReaderModelComboModel extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("UhfReaderConfiguration_Res");

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int col) {
		return col == 0 ? res.getString("colName") : "";
	}

	@Override
	public Class getColumnClass(int col) {
		// Every column index, valid or not, is typed String.
		return String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Blank for null rows, for the nullValue placeholder and for any column but 0, so only
		// column 0 of a real row reaches the cast.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue) || col != 0) {
			return null;
		}
		return ((UhfReaderModel) getObjectAt(row)).getName();
	}

	@Override
	public String getColumnProperty(int col) {
		return col == 0 ? "name" : null;
	}
}
