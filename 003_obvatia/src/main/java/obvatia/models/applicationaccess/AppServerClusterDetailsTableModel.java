/*
 * Lists the application servers of a cluster as child rows with five columns: server name, port,
 * actual status, last-saving user and timestamp. Each cell is taken from an
 * AppServerClusterContent child in getValueAtColumn, and headers come from the
 * AppServerCluster_Res bundle. The cluster type set through setClusterType decides whether the
 * status column is shown, so it needs to be set before the table asks which columns to display. A
 * nested radio-button group model supplies the seven status values together with their texts.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

public class AppServerClusterDetailsTableModel extends ABSPOChildTableModel {

	/**
	 * Transient, so it is not serialized with the model; the constructor loads it.
	 */
	private transient ABSResourceBundle res;

	public AppServerClusterDetailsTableModel(){
		res = ABSResourceBundle.getBundle("AppServerCluster_Res");
	}
    /**
     * getValueAtColumn
     *
     * @param col int
     * @return Object
     */
    protected Object getValueAtColumn(IPOChild poChild, int col) {
    	AppServerClusterContent appServerClusterContent = (AppServerClusterContent)poChild;
        switch (col) {
        case 0:
            return appServerClusterContent.getServerName();
        case 1:
            // Port and status are returned as they are and are declared as Integer columns in
            // getColumnClass.
            return appServerClusterContent.getServerPort();
        case 2:
            return appServerClusterContent.getActualStatus();
        case 3:
            return ProxyAppServer.getInstance().getSysUserName(appServerClusterContent.getSystemUserID());
        case 4:
            return appServerClusterContent.getTimestamp();
        default:
            return null;
        }
    }



    /**
     * getColumnCount
     *
     * @return int
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        return 5;
    }

	/**
	 * getColumnName
	 *
	 * @param col int
	 * @return String
	 */
	public String getColumnName(int col) {
		switch (col) {
		case 0: return res.getString("colServerName");
                case 1: return res.getString("colServerPort");
                case 2: return res.getString("colActualStatus");
                case 3: return res.getString("colSystemUser");
                case 4: return res.getString("colTimestamp");
		// Column indexes outside 0 to 4 get an empty header instead of null.
		default:return "";
		}
	}

	/**
	 * getColumnClass
	 *
	 * @param col int
	 * @return Class
	 */
	public Class getColumnClass(int col) {
		switch (col) {
		case 0: return String.class ;
                case 1: return Integer.class;
                case 2: return Integer.class;
                case 3: return String.class;
                case 4: return Timestamp.class;
		default: return String.class;
		}
	}

	/**
	 * getColumnProperty
	 *
	 * @param col int
	 * @return String
	 */
	public String getColumnProperty(int col) {
		// No column in this model is mapped to a property name.
		return null;
	}

    /**
     * Defaults to 0, so the status column is shown until setClusterType(1) is called.
     */
    private int clusterType;
    public void setClusterType(int type){
        clusterType = type;
    }
    public boolean isColumnSuposeToShow(int columnIndex) {
        // the status column is hidden for cluster type 1
        if (columnIndex==2)
            return clusterType!=1;
        else return super.isColumnSuposeToShow(columnIndex);
    }

    /**
     * Status options in which optionValues[i] equals i for i from 0 to 6, and each value is paired
     * with the text at the same index in optionText.
     */
    public static class ApplicationServerStatusRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res;
        public ApplicationServerStatusRBBtnGroup() {
            res = ABSResourceBundle.getBundle("AppServerCluster_Res");
            optionValues = new int[7];
            optionText = new String[7];
            optionValues[0]= 0;
            optionText[0] = res.getString("txtStatusUnknown");
            optionValues[1]= 1;
            optionText[1] = res.getString("txtStatusConnectable");
            optionValues[2]= 2;
            optionText[2] = res.getString("txtStatusNotConnectable");
            optionValues[3]= 3;
            optionText[3] = res.getString("txtStatusMaster");
            optionValues[4]= 4;
            optionText[4] = res.getString("txtStatusMasterNeedsRefresh");
            optionValues[5]= 5;
            optionText[5] = res.getString("txtStatusConnectableNeedsRefresh");
            optionValues[6]= 6;
            optionText[6] = res.getString("txtStatusConnectableNeedsUpdate");

            
        }
    }

}
