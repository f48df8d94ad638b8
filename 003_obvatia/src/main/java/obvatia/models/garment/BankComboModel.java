package obvatia.models.garment;

import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * Combo model of bank codes: one column, the code itself. The combo box fills it code by code.
 */
public class BankComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Locker_Res");

	public BankComboModel(ArrayList banks) {
		super(banks);
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int col) {
		return col == 0 ? res.getString("Bank") : "";
	}

	@Override
	public Object getValueAt(int row, int col) {
		Object bank = getObjectAt(row);
		return col == 0 && bank != null && !bank.equals(nullValue) ? bank : null;
	}

	/**
	 * @return the row of the code; -1 when the list does not hold it
	 */
	public int getIndexOf(Object bank) {
		return dataArray.indexOf(bank);
	}

	public void addElement(Object bank) {
		dataArray.add(bank);
		fireTableRowsInserted(dataArray.size() - 1, dataArray.size() - 1);
	}

	public void removeAllElements() {
		removeAllRows();
	}
}
