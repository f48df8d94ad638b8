/*
 * Feeds DepartmentRoom rows to a combo, showing the department and distribution point descriptions
 * and leaving the inherited nullValue entry blank.
 */
package obvatia.models.pwb;

import obvatia.bl.pwb.DepartmentRoom;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of DepartmentRoom rows: department description, distribution point description.
 * The empty placeholder row shows as empty in every column.
 */
public class DepartmentRoomComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("DepartmentRoom_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDepartmentDescription");
		case 1:
			return res.getString("colDistributionPointDescription");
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
		// The null test comes first, so equals is never called on null; the inherited nullValue
		// placeholder also yields null, which leaves that entry blank in both columns.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		// The cast is unchecked: every row other than null or the placeholder must be a
		// DepartmentRoom, or this throws ClassCastException.
		DepartmentRoom departmentRoom = (DepartmentRoom) getObjectAt(row);
		switch (col) {
		case 0:
			// Either related object may be missing, and its column then shows null.
			return departmentRoom.getDepartment() == null
					? null : departmentRoom.getDepartment().getDescription();
		case 1:
			return departmentRoom.getDistributionPoint() == null
					? null : departmentRoom.getDistributionPoint().getDescription();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Both paths follow the same getter chains that getValueAt uses for the column.
		switch (col) {
		case 0:
			return "department.description";
		case 1:
			return "distributionPoint.description";
		default:
			return null;
		}
	}
}
