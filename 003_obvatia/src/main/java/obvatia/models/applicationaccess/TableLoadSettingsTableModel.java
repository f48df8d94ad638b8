/*
 * Lists data warehouse per-table load settings as a six-column child table in which only the load
 * flag can be edited. Reads go through getValueAt for a row index or getValueAtColumn for a given
 * child object, and both use the same column mapping. An edit to column 2 writes the new flag into
 * the object and marks it with database flag 'U'.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.applicationaccess.Dwh_SettingsPerTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

public class TableLoadSettingsTableModel extends ABSPOChildTableModel
{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("DataWarehouseSettings_Res");

	public TableLoadSettingsTableModel()
	{
		
	}

	public Object getValueAt(int row, int col)
	{
		Dwh_SettingsPerTable dwh_settingspertable = (Dwh_SettingsPerTable)getObjectAt(row);

		switch (col)
		{
		case 0:
			// Fact rows show "Fact", all others "Dimension".
			return dwh_settingspertable.isIsFactYN() ? "Fact" : "Dimension";
		case 1:
			return dwh_settingspertable.getTableName();
		case 2:
			return dwh_settingspertable.isLoadYN();
		case 3:
			return ProxyAppServer.getInstance().getSysUserName(dwh_settingspertable.getSystemUserID());
		case 4:
			return dwh_settingspertable.getTimestamp();
		case 5:
			// Source system codes 0 and 1 map to fixed names; any other code, e.g. 2, shows "Other
			// System".
			return dwh_settingspertable.getSourceSystem() == 0 ? "ABSSolute" : dwh_settingspertable.getSourceSystem() == 1 ? "PIMS" : "Other System";
		}

		return null;

	}

	/**
	 * Stores the edited load flag (column 2) and marks the row as updated.
	 */
	public void setValueAt(Object value,int row,int col)
	{
		// The cast to Boolean requires the column 2 editor to supply a Boolean; edits to any other
		// column are ignored and leave the flag unchanged.
		Dwh_SettingsPerTable	dwh_settingspertable =(Dwh_SettingsPerTable)getObjectAt(row);
		if(col==2)
		{	
			dwh_settingspertable.setLoadYN((Boolean)value);
			dwh_settingspertable.setDbFlag('U');
		}
	}

	/**
	 * Mirrors getValueAt for a child object passed in directly, so any change to one column
	 * mapping must be made in both.
	 */
	public Object getValueAtColumn(IPOChild obj, int col)
	{
		Dwh_SettingsPerTable dwh_settingspertable = (Dwh_SettingsPerTable)obj;

		switch (col)
		{
		case 0:
			return dwh_settingspertable.isIsFactYN() ? "Fact" : "Dimension";
		case 1:
			return dwh_settingspertable.getTableName();
		case 2:
			return dwh_settingspertable.isLoadYN();
		case 3:
			return ProxyAppServer.getInstance().getSysUserName(dwh_settingspertable.getSystemUserID());
		case 4:
			return dwh_settingspertable.getTimestamp();
		case 5:
			return dwh_settingspertable.getSourceSystem() == 0 ? "ABSSolute" : dwh_settingspertable.getSourceSystem() == 1 ? "PIMS" : "Other System";
		}

		return null;
	}

	/**
	 * Column 2 is the only editable one, matching the only column setValueAt handles.
	 */
	public boolean isCellEditable(int row, int col)
	{
		if (col == 2)
			return true;
		
		return false;
	}

	public int getColumnCount()
	{
		return 6;
	}

	public String getColumnName(int col)
	{
		switch (col)
		{
		case 0:
			return res.getString("colType");
		case 1:
			return res.getString("colTableName");
		case 2:
			return res.getString("colLoad");
		case 3:
			return res.getString("colSystemUser");
		case 4:
			return res.getString("colTimestamp");
		case 5:
			return res.getString("colSourceSystem");
		}

		// Unknown indexes give an empty header, and getColumnClass falls back to String for them.
		return "";
	}

	public Class getColumnClass(int col)
	{
		switch (col)
		{
		case 0: return String.class;
		case 1: return String.class;
		case 2: return Boolean.class;
		case 3: return String.class;
		case 4: return Timestamp.class;
		case 5: return String.class;
		}
		return String.class;
	}

	public String getColumnProperty(int col)
	{
		switch (col)
		{
		case 0 : return "isFactYN";
		case 1 : return "tableName";
		case 2 : return "loadYN";
		// The user, timestamp and source columns have no property key.
		case 3 : return null;
		case 4 : return null;
		case 5 : return null;
		}
		
		return null;
	}
}
