package obvatia.models.product;

import obvatia.bl.product.SortingColor;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of SortingColor rows: color code, color number.
 */
public class SortingColorTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SortingColor_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colColorCode");
		case 1:
			return res.getString("colColorNumber");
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
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof SortingColor)) {
			return null;
		}
		SortingColor sortingColor = (SortingColor) getObjectAt(row);
		switch (col) {
		case 0:
			return sortingColor.getColor();
		case 1:
			return sortingColor.getColorNumber();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "color.code";
		case 1:
			return "colorNumber";
		default:
			return null;
		}
	}
}
