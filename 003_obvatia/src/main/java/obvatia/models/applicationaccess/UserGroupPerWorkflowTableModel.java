/*
 * Lists the user groups linked to a workflow as a four-column child table and sets database flags
 * on those links. A link dropped from the list is marked 'D', and one that is back after being
 * marked 'D' is reset to 'U'.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserGroupPerWorkflow;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;

public class UserGroupPerWorkflowTableModel extends ABSPOChildTableModel 
{	
	/**
	 * Transient, so the bundle is left out when the model is serialized.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Workflow_Res");

	public int getColumnCount() 
	{
		return 4;
	}

    public String getColumnName(int col)
	{
		switch(col)
		{
			case 0: return res.getString("colName");
			case 1: return res.getString("colDescription");			
			case 2: return res.getString("colSystemUser");
			case 3: return res.getString("colTimestamp");
		}
		return null;
	}
    public Class getColumnClass(int col)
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
		UserGroupPerWorkflow ugwf = (UserGroupPerWorkflow)poChild; 
			
		if(ugwf==null)
			return null;
		
		switch(col)
		{
			case 0: return ugwf.getGroupName();
			case 1: return ugwf.getDescription();
			case 2: return ProxyAppServer.getInstance().getSysUserName(ugwf.getSystemUserID());
			case 3: return ugwf.getTimestamp();
		}
		return null;
	}
     protected void setFlagWhenPoChildNOTInList(ArrayList mergeObjectList, PersistentObject po, IPOChild poChild)
     {
     	// The child is flagged for deletion and the parent object po is appended to
     	// mergeObjectList.
     	poChild.setDbFlag('D');
		mergeObjectList.add(po);
     }
     protected void setFlagWhenPOChildInList(IPOChild poChild)
     {
     	// Only a 'D' flag is changed; children with any other flag keep it, so a group that is
     	// re-added has its pending delete turned into an update.
     	if(poChild.getDbFlag() == 'D')
			poChild.setDbFlag('U');
     }

} // UserGroupPerWorkflowTableModel
