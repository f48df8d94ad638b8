/*
 * Lists SortingColor rows in three columns: the colour itself, its description and its colour
 * number. The stored colour value is turned into a java.awt.Color in getValueAt, while
 * getColumnProperty names the stored property 'color' for the same column.
 */
package obvatia.models.product;

import obvatia.bl.product.SortingColor;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.Color;

/**
 * Table model of SortingColor rows: the colour (as a Color, which the table draws as a coloured cell), description, colour
 * number.
 */
public class SortingColorTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SortingColor_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colColorCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colColorNumber");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			// Color.class pairs with the Color built in getValueAt, so a renderer registered for
			// Color can paint the cell.
			return Color.class;
		case 1:
			return String.class;
		case 2:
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
			// ABSUtil.getColorFromHexaValue converts the stored value on each read; nothing is
			// cached here.
			return ABSUtil.getColorFromHexaValue(sortingColor.getColor());
		case 1:
			return sortingColor.getDescription();
		case 2:
			return sortingColor.getColorNumber();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "color";
		case 1:
			return "description";
		case 2:
			return "colorNumber";
		default:
			return null;
		}
	}
}
