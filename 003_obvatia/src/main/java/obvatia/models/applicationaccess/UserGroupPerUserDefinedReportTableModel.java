/*
 * Lists the user groups attached to a user-defined report as a four-column child table of name,
 * description, last user and timestamp, each cell read from a UserGroupPerUserDefinedRpt through
 * getValueAtColumn.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.applicationaccess.UserGroupPerUserDefinedRpt;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

public class UserGroupPerUserDefinedReportTableModel extends ABSPOChildTableModel
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("UserDefinedReport_Res");
	
	public int getColumnCount()
	{
		return 4;
	}
	public  String getColumnName(int col)
	{
		switch(col)
		{
			case 0: return res.getString("Code");
			case 1: return res.getString("Description");
			case 2: return res.getString("System_user");
			case 3: return res.getString("Timestamp1");
		}
		return null;
	}
	public  Class getColumnClass(int col)
	{
		switch(col)
		{
			case 0: return String.class;
			case 1: return String.class;
			case 2: return String.class;
			case 3: return Timestamp.class;		
		}
		return null;
	}	
	public Object getValueAtColumn(IPOChild poChild, int col) 
	{
		UserGroupPerUserDefinedRpt ug = (UserGroupPerUserDefinedRpt)poChild; 
		// A null child yields null for every column.
		if(ug==null)
		{
			return null;
		}
		switch(col)
		{
			case 0: return ug.getGroupName();
			case 1: return ug.getDescription();
			// The system user ID is resolved to a name through the application server on each
			// read.
			case 2: return ProxyAppServer.getInstance().getSysUserName(ug.getSystemUserID());
			case 3: return ug.getTimestamp();
		}
		return null;
	}
}
