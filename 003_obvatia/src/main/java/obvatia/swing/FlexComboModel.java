package obvatia.swing;

import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.swing.table.ABSPOTableModel;

/**
 * The predefined values of a flex characteristic, as the items of a combo box.
 */
public class FlexComboModel extends ABSPOTableModel {

	public int getColumnCount() {
		return 1;
	}

	public String getColumnName(int col) {
		return "";
	}

	public Object getValueAt(int row, int col) {
		Object obj = getObjectAt(row);
		if (obj == null || obj.equals(nullValue)) {
			return null;
		}
		return ((CharacteristicPredefValue) obj).getStringValue();
	}
}
