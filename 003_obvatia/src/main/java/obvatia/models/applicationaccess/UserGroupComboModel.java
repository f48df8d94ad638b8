/*
 * Shows user groups as a two-column list of group name and description, returning null for every
 * cell of the base model's nullValue placeholder row.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.UserGroup;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

public class UserGroupComboModel extends ABSPOTableModel
{
    private ABSResourceBundle res=ABSResourceBundle.getBundle("UserGroup_Res");
	public UserGroupComboModel()
	{
	}
	public int getColumnCount()
	{
		return 2;
	}
	public String getColumnName(int col)
	{
		switch(col)
		{
			case 0 : return res.getString("Name");
			case 1 : return res.getString( "Description");
		}
		// Indexes other than 0 and 1 give no header.
		return null;
	}

	public Object getValueAt(int row, int col)
	{
		if(getObjectAt(row).equals(nullValue))
		{
			return null;
		}
		switch(col)
		{
		case 0 : return ((UserGroup)getObjectAt(row)).getGroupName();
		case 1 : return ((UserGroup)getObjectAt(row)).getDescription();
		}
		return null;
	}
}
