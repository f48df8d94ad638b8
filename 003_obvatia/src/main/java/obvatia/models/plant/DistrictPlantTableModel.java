/*
 * Shows each DistrictPlant row as four columns: the code of its plant, the name of its employee,
 * the name of the system user who last saved it and its timestamp. Headers come from the
 * District_Res bundle. The nested plant and employee are read behind null checks, so a missing
 * reference gives an empty cell rather than an exception.
 */
package obvatia.models.plant;

import obvatia.bl.plant.DistrictPlant;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of DistrictPlant rows: plant code, employee name, system user, timestamp.
 */
public class DistrictPlantTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("District_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPlantCode");
		case 1:
			return res.getString("colEmployeeName");
		case 2:
			return res.getString("colSystemUser");
		case 3:
			return res.getString("colTimestamp");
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
		case 2:
			return String.class;
		case 3:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Anything that is not a DistrictPlant, a null row included, gives null.
		if (!(getObjectAt(row) instanceof DistrictPlant)) {
			return null;
		}
		DistrictPlant districtPlant = (DistrictPlant) getObjectAt(row);
		switch (col) {
		case 0:
			return districtPlant.getPlant() == null ? null : districtPlant.getPlant().getCode();
		case 1:
			return districtPlant.getEmployee() == null ? null : districtPlant.getEmployee().getName();
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(districtPlant.getSystemUserID());
		case 3:
			return districtPlant.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			// Dotted paths point into the nested plant and employee; the user and timestamp
			// columns have no property.
			return "plant.code";
		case 1:
			return "employee.name";
		default:
			return null;
		}
	}
}
