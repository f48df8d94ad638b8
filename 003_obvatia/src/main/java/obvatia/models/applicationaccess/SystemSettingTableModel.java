/*
 * Adapts a list of SystemSetting objects to an eight-column Swing table, mapping each column index
 * to a localized header, a value class and a value read from the row's setting. getColumnName,
 * getColumnClass and getValueAt must agree on one index order: name, value, default flag,
 * description, factory default, last user, timestamp, group.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Timestamp;

public class SystemSettingTableModel extends ABSPOTableModel
{
	/**
	 * Headers are looked up by key in the SystemSetting_Res bundle each time a column name is
	 * requested.
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("SystemSetting_Res");

	public SystemSettingTableModel()
	{
	}
	public int getColumnCount()
	{
		return 8;
	}
	public Class getColumnClass(int col)
	{
		switch(col)
		{
		case 0 : return String.class;
		case 1 : return String.class;
		case 2 : return Boolean.class;
		case 3 : return String.class;
		case 4 : return Object.class;
		case 5 : return String.class;
		case 6 : return Timestamp.class;
		case 7 : return String.class;
		}
		return null;
	}
	public String getColumnName(int col)
	{
		switch(col)
		{
		case 0 : return res.getString("Name");
		case 1 : return res.getString("Value");
		case 2 : return res.getString("Use_as_default");
		case 3 : return res.getString("Description");
		case 4 : return res.getString("Factory_default");
		case 5 : return res.getString("System_user");
		case 6 : return res.getString("Timestamp");
		case 7 : return res.getString("colSettingGroup");
		}
		return null;
	}
	public Object getValueAt(int row, int col)
	{
		// An empty row or the base model's nullValue placeholder row yields null for every column.
		if(getObjectAt(row) == null || getObjectAt(row).equals(nullValue))
		{
			return null;
		}
		SystemSetting ss = (SystemSetting)getObjectAt(row);
		switch(col)
		{
		case 0 : return ss.getName();
		// Only the three REDUCEFACTOR settings are parsed as a double and passed to ABSUtil.round
		// with 1; Double.valueOf throws NumberFormatException if such a value is not numeric.
		case 1 : if (!ss.getName().equals("REDUCEFACTORA") && !ss.getName().equals("REDUCEFACTORB") && !ss.getName().equals("REDUCEFACTORC")){
					return ss.getValue();
				}
				else
					return ABSUtil.round(Double.valueOf(ss.getValue()),1);
		case 2 : return ss.isUseAsDefault();
		case 3 : return ss.getDescription();
		case 4 : return ss.getFactoryDefault();
		// The user ID is turned into a name through the application server on every cell read.
		case 5 : return ProxyAppServer.getInstance().getSysUserName(ss.getSystemUserID());
		case 6 : return ss.getTimestamp();
		case 7 : 
			// A setting without a group shows an empty string rather than null.
			String temp = "";
			if(ss.getGroup()!=null)
				temp=ss.getGroup().getGroupName();
			return temp;
		}
		return null;
	}
}
