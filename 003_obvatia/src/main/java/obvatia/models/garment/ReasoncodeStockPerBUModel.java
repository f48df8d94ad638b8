package obvatia.models.garment;

import obvatia.bl.garment.StockRoom;
import obvatia.forms.garment.StockRoomComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Stock settings of a reason code per business unit; each row is a list of business unit code,
 * business unit name, whether the reason code has a default stockroom in the business unit, that
 * stockroom and whether it is fixed, the last three editable.
 */
public class ReasoncodeStockPerBUModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ReasonCode_Res");

	public int getColumnCount() {
		return 5;
	}

	public String getColumnName(int col) {
		switch (col) {
		case 0: return res.getString("colBUCode");
		case 1: return res.getString("colBUName");
		case 2: return res.getString("colDefaultStockroom");
		case 3: return res.getString("colStockroom");
		case 4: return res.getString("colFixedStockroom");
		default: return "";
		}
	}

	public Class getColumnClass(int col) {
		switch (col) {
		case 2:
		case 4: return Boolean.class;
		case 3: return StockRoom.class;
		default: return String.class;
		}
	}

	public Object getValueAt(int row, int col) {
		return ((ArrayList) getObjectAt(row)).get(col);
	}

	public void setValueAt(Object value, int row, int col) {
		((ArrayList) getObjectAt(row)).set(col, value);
		isAnythingEdited = true;
		fireTableRowsUpdated(row, row);
	}

	public boolean isCellEditable(int row, int col) {
		return col >= 2;
	}

	/** A combo of the stockrooms of the current business unit. */
	public static StockRoomComboBox createStockroomComboBox() {
		StockRoomComboBox cmb = StockRoomComboBox.createComboBox();
		cmb.refreshCurrentBU();
		return cmb;
	}

	/** Shows a stockroom cell as code and name. */
	public static TableCellRenderer createStockroomRenderer() {
		return new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
					int row, int col) {
				String text = value instanceof StockRoom ? ((StockRoom) value).getCode() + " | " + ((StockRoom) value).getName() : "";
				return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, col);
			}
		};
	}
}
