/*
 * Lists plain area values, one per row, in a single column headed from the StockRoomLocation_Res
 * bundle, and shows the inherited nullValue placeholder as a blank row.
 */
package obvatia.models.product;

import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * Combo model of the area codes of stock room locations: one column, the code itself.
 */
public class AreaComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoomLocation_Res");

	public AreaComboModel() {
		super();
	}

	public AreaComboModel(ArrayList areas) {
		super(areas);
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int col) {
		return col == 0 ? res.getString("colArea") : "";
	}

	@Override
	public Object getValueAt(int row, int col) {
		Object area = getObjectAt(row);
		// Returns the row object itself; a null row, the placeholder, or any column other than 0
		// gives null.
		return col == 0 && area != null && !area.equals(nullValue) ? area : null;
	}
}
