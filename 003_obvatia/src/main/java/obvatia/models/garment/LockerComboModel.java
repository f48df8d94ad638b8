package obvatia.models.garment;

import obvatia.bl.garment.Locker;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * Combo model of Locker rows: locker, bank.
 * The empty placeholder row shows as empty in every column.
 */
public class LockerComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Locker_Res");

	public LockerComboModel() {
		super();
	}

	public LockerComboModel(ArrayList objects) {
		super(objects);
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colLocker");
		case 1:
			return res.getString("colBank");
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
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		Locker locker = (Locker) getObjectAt(row);
		switch (col) {
		case 0:
			return locker.getLocker();
		case 1:
			return locker.getBank();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "locker";
		case 1:
			return "bank";
		default:
			return null;
		}
	}
}
