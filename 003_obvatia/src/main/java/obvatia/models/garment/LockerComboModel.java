package obvatia.models.garment;

import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * Combo model of locker codes: one column, the code itself. The combo box fills it code by code.
 */
public class LockerComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Locker_Res");

	public LockerComboModel(ArrayList lockers) {
		super(lockers);
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int col) {
		return col == 0 ? res.getString("Locker") : "";
	}

	@Override
	public Object getValueAt(int row, int col) {
		Object locker = getObjectAt(row);
		return col == 0 && locker != null && !locker.equals(nullValue) ? locker : null;
	}

	/**
	 * @return the row of the code; -1 when the list does not hold it
	 */
	public int getIndexOf(Object locker) {
		return dataArray.indexOf(locker);
	}

	public void addElement(Object locker) {
		dataArray.add(locker);
		fireTableRowsInserted(dataArray.size() - 1, dataArray.size() - 1);
	}

	public void removeAllElements() {
		removeAllRows();
	}
}
