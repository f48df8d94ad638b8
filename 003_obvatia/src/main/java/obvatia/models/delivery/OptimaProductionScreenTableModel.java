package obvatia.models.delivery;

import obvatia.bl.applicationaccess.OptimaHistory;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Production of one day per workstation: column 0 the workstation, columns 1 to 8 the quantity
 * for plant departments 1 to 8. The footer holds the day's total per department, as text.
 */
public class OptimaProductionScreenTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("OptimaProductionScreen_Res");

	public int getColumnCount() {
		return 9;
	}

	public String getColumnName(int col) {
		return col == 0 ? res.getString("colWorkstation") : res.getString("colDepartment") + " " + col;
	}

	public Class getColumnClass(int col) {
		return col == 0 ? String.class : Long.class;
	}

	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof OptimaHistory)) {
			return null;
		}
		OptimaHistory o = (OptimaHistory) getObjectAt(row);
		if (col == 0) {
			return o.getWorkstation() == null ? null : o.getWorkstation().getCode();
		}
		return Long.valueOf(Math.round(o.getPlantDeptQty(col - 1)));
	}

	public Object getColumnFooterValue(int col) {
		if (col == 0) {
			return null;
		}
		long total = 0;
		for (int row = 0; row < getRowCount(); row++) {
			Object v = getValueAt(row, col);
			total += v == null ? 0 : ((Long) v).longValue();
		}
		return String.valueOf(total);
	}
}
