/*
 * Shows RepairTypesPerBU child records in a four-column table of code, localized description, last
 * editing user and timestamp. The ABSPOChildTableModel base hands each child object to
 * getValueAtColumn, which picks the column value. Column names come from the RepairType_Res
 * bundle.
 */
package obvatia.models.scan;

import obvatia.bl.IPOChild;
import obvatia.bl.scan.RepairTypesPerBU;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

public class RepairTypesPerBusinessUnitTableModel extends ABSPOChildTableModel{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("RepairType_Res");

	/**
	 * Method getColumnCount.
	 */
	public int getColumnCount() {
		return 4;
	}

	/**
	 * Method getColumnName.
	 */
	public String getColumnName(int col) {
		switch (col) {
			case 0:
				return res.getString("colCode");
			case 1:
				return res.getString("colDescription");
			case 2:
				return res.getString("colSystem_User_ID");
			case 3:
				return res.getString("colTimestamp");
		}
		// Indexes outside 0 to 3 give null here, as they also do in getColumnClass and
		// getValueAtColumn.
		return null;

	}


	/**
	 * Method getColumnClass.
	 */
	public Class getColumnClass(int col) {
		switch (col) {
			case 0:
			case 1:
			case 2:
				return String.class;
			case 3:
				return Timestamp.class;
		}
		return null;
	}

	/**
	 * Method getValueAtColumn.
	 */
	public Object getValueAtColumn(IPOChild poToDisplay,int col) {
		RepairTypesPerBU repairtypesperbu = (RepairTypesPerBU)poToDisplay;
		// A null child yields an empty cell for every column.
		if (repairtypesperbu == null)  return null;
		switch (col) {
			case 0:
				return repairtypesperbu.getCode();
			case 1:
				return repairtypesperbu.getDescription(ABSSettings.getCurrentLanguage());
			case 2:
				// Looks up the user name on the application server each time the cell is read.
				return ProxyAppServer.getInstance().getSysUserName(repairtypesperbu.getSystemUserID());
			case 3:
				return repairtypesperbu.getTimestamp();
		}
		return null;
	}

}
