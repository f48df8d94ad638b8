/*
 * Shows PriceListUserGroup children in four columns: the user group's name and description, the
 * system user's name and the timestamp, with headers from the GeneralPriceList_Res bundle. Unlike
 * the other models here, it fills cells through getValueAtColumn, which receives the child object
 * directly instead of a row index.
 */
package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.PriceListUserGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * The user groups allowed to maintain a general price list (PriceListUserGroup rows).
 */
public class UserGroupsPerPriceListTableModel extends ABSPOChildTableModel
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");

	public int getColumnCount()
	{
		return 4;
	}

	public String getColumnName(int col)
	{
		switch (col)
		{
			case 0: return res.getString("colCode");
			case 1: return res.getString("colDescription");
			case 2: return res.getString("colSystemUser");
			case 3: return res.getString("colTimestamp");
		}
		// Out-of-range columns get a null header here, not an empty string.
		return null;
	}

	public Class getColumnClass(int col)
	{
		switch (col)
		{
			case 3: return Timestamp.class;
		}
		return String.class;
	}

	public Object getValueAtColumn(IPOChild poChild, int col)
	{
		// The cast expects each child to be a PriceListUserGroup; the null check below only covers
		// a missing child.
		PriceListUserGroup plug = (PriceListUserGroup) poChild;
		if (plug == null)
		{
			return null;
		}
		// A missing user group empties both the name column and the description column, while the
		// user and timestamp columns still come from the link itself.
		UserGroup ug = plug.getUserGroup();
		switch (col)
		{
			case 0: return ug == null ? null : ug.getGroupName();
			case 1: return ug == null ? null : ug.getDescription();
			case 2: return ProxyAppServer.getInstance().getSysUserName(plug.getSystemUserID());
			case 3: return plug.getTimestamp();
		}
		return null;
	}
}
