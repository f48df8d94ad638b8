/*
 * A two-column model of AppServerCluster rows, code then description, used by
 * AppServerClusterComboBox. Headers come from the PlantProcess_Res bundle, and any other column
 * index yields null for both header and value. getValueAt casts every row, so the list may hold
 * only clusters.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

class AppServerClusterComboModel extends ABSPOTableModel
{
	transient ABSResourceBundle res =  (ABSResourceBundle.getBundle("PlantProcess_Res"));
	
	
	public AppServerClusterComboModel(ArrayList servers)
	{
		super(servers);
	}

	@Override
	public int getColumnCount()
	{
		return 2;
	}
	
	@Override
	public String getColumnName(int col)
	{
		switch (col)
		{
			case 0:
				return res.getString("lblAppServerClusterCode");
			case 1:
				return res.getString("lblAppServerClusterDescription");
			default:
				return null;
		}
	}
	
	@Override
	public Object getValueAt(int row, int col)
	{
		AppServerCluster as = (AppServerCluster)getObjectAt(row);
		switch (col)
		{
			case 0:
				return as.getCode();
			case 1:
				return as.getDescription();
			default:
				return null;
		}
	}
}
