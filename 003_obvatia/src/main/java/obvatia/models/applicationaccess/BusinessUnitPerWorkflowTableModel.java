/*
 * Child table of the business units assigned to a workflow, with seven columns: code, description,
 * plant, division and region codes, saving user and timestamp. Headers come from the Workflow_Res
 * bundle and cell values from getValueAtColumn. Two overridden hooks set the dbFlag during
 * merging. A child outside the list is marked 'D' and its persistent object is added to the merge
 * list, and a child in the list that was marked 'D' is changed back to 'U'.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.BusinessUnitPerWorkflow;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * TableModel for displaying and editing a list of BusinessUnitPerWorkflow PO objects.
 */


public class BusinessUnitPerWorkflowTableModel extends ABSPOChildTableModel {
	private transient ABSResourceBundle res;
	
	public BusinessUnitPerWorkflowTableModel(){
		res = ABSResourceBundle.getBundle("Workflow_Res");
	}
	
	/**
     * getColumnCount
     *
     * @return int
     */
    public int getColumnCount() {
        return 7;
    }

    /**
     * getColumnName
     *
     * @param col int
     * @return String
     */
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return res.getString("colCode");
        case 1: 
            return res.getString("colDescription");
        case 2:
            return res.getString("colPlant");
        case 3:
            return res.getString("colDivision");
        case 4:
			return res.getString("colRegion");
        case 5:
            return res.getString("colSystemUser");
        case 6:
            return res.getString("colTimestamp");
        }
        // Column indexes outside 0 to 6 get null here, and also from getColumnClass.
        return null;
    }

    /**
     * getColumnClass
     *
     * @param col int
     * @return Class
     */
    public Class getColumnClass(int col) {
        switch (col) {
        case 0:
            return String.class; 
        case 1:
        	return String.class; 
        case 2:
        	return String.class;
        case 3:
        	return String.class;
        case 4:
        	return String.class;
        case 5:
			return String.class;
		case 6:
            return Timestamp.class;
        }
        return null;
    }

    /**
     * getValueAtColumn
     *
     * @param col int
     * @return Object
     * @see obvatia.swing.table.ABSPOChildTableModel#getValueAtColumn(IPOChild, int)
     */
    public Object getValueAtColumn(IPOChild poChild, int col) {
        BusinessUnitPerWorkflow buwf = (BusinessUnitPerWorkflow) poChild;
        if (buwf == null) {
            return null;
        }
        switch (col) {
        case 0:
            return buwf.getCode();
        case 1:
        	return buwf.getDescription();
        case 2:
        	// Plant, division and region are shown only by their codes.
        	return buwf.getPlant().getCode();
        case 3:
        	return buwf.getDivision().getCode();
        case 4:
        	return buwf.getRegion().getCode();
        case 5:
        	return ProxyAppServer.getInstance().getSysUserName(buwf.getSystemUserID());
        case 6:
            return buwf.getTimestamp();
        default:
            return null;

        }
    }

    /**
     * Marks the child for deletion with dbFlag 'D' and appends the given persistent object to
     * mergeObjectList.
     */
    protected void setFlagWhenPoChildNOTInList(ArrayList mergeObjectList,PersistentObject po, IPOChild poChild){
    	poChild.setDbFlag('D');
    	mergeObjectList.add(po);
	}

	/**
	 * Undoes a pending deletion: 'D' becomes 'U' so the child is saved as an update, and any other
	 * flag is left unchanged.
	 */
	protected void setFlagWhenPOChildInList(IPOChild poChild){
		if(poChild.getDbFlag() == 'D'){
			poChild.setDbFlag('U');
		}
	}
    
}
