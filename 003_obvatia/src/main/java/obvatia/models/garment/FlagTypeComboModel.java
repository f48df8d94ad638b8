package obvatia.models.garment;

import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of flag types, one column: the name of the type. The empty placeholder row shows as
 * empty.
 */
public class FlagTypeComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Flag_Res");

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int col) {
		return col == 0 ? res.getString("Type_of_Flag") : "";
	}

	@Override
	public Object getValueAt(int row, int col) {
		Object obj = getObjectAt(row);
		if (col != 0 || !(obj instanceof FlagType)) {
			return null;
		}
		return ((FlagType) obj).getTypeOfFlag();
	}
}
