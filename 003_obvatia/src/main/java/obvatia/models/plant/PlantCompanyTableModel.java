/*
 * Maps PlantCompany rows to four columns: code, name, the system user's name and the timestamp,
 * with headers from the Plant_Res bundle. Column 1 is headed by the colDescription key but holds
 * the company name.
 */
package obvatia.models.plant;

import obvatia.bl.plant.PlantCompany;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of PlantCompany rows: code, name, system user, timestamp (the companies' table shows the first two).
 */
public class PlantCompanyTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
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
		// Only column 3 is a Timestamp; every other index, out-of-range ones included, is String.
		switch (col) {
		case 3:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof PlantCompany)) {
			return null;
		}
		PlantCompany plantCompany = (PlantCompany) getObjectAt(row);
		switch (col) {
		case 0:
			return plantCompany.getCode();
		case 1:
			return plantCompany.getName();
		case 2:
			// Turns the stored user ID into a display name through the application server proxy on
			// each read.
			return ProxyAppServer.getInstance().getSysUserName(plantCompany.getSystemUserID());
		case 3:
			return plantCompany.getTimestamp();
		default:
			return null;
		}
	}
}
