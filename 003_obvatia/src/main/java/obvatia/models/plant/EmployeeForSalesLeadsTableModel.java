/*
 * Lists DTOEmployee rows in four columns: employee name, the name of the linked DTO mobile, the
 * system user's name and the timestamp, with headers from the ContractSalesLead_Res bundle.
 * getValueAt and getColumnProperty share the indices 0 to 3, and only the first two have a
 * property path.
 */
package obvatia.models.plant;

import obvatia.dto.plant.DTOEmployee;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of DTOEmployee rows: name, dto mobile name, system user, timestamp.
 */
public class EmployeeForSalesLeadsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ContractSalesLead_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colName");
		case 1:
			return res.getString("colDTOMobileName");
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
		// Null or non-DTOEmployee rows give null in every column.
		if (!(getObjectAt(row) instanceof DTOEmployee)) {
			return null;
		}
		DTOEmployee dtoEmployee = (DTOEmployee) getObjectAt(row);
		switch (col) {
		case 0:
			return dtoEmployee.getName();
		case 1:
			// Without a linked mobile the cell is null instead of throwing a NullPointerException.
			return dtoEmployee.getDTOMobile() == null ? null : dtoEmployee.getDTOMobile().getName();
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(dtoEmployee.getSystemUserID());
		case 3:
			return dtoEmployee.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "name";
		case 1:
			// Path into the nested mobile's name.
			return "dTOMobile.name";
		default:
			return null;
		}
	}
}
