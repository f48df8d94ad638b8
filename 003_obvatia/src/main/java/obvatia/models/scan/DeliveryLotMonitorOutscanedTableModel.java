/*
 * Lists delivery loads with their status, outscan start time and the users tied to initialization,
 * outscan start and the load itself, across thirteen columns of a Swing table model. Values,
 * headers and column types are three switches on the same index and must be edited together.
 * Status codes become localized text through getStatusDescription, and three user ID fields are
 * resolved to names through the ProxyAppServer singleton on each cell read.
 */
package obvatia.models.scan;

import obvatia.bl.scan.DeliveryLoad;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.Timestamp;

public class DeliveryLotMonitorOutscanedTableModel extends ABSPOTableModel{

    private ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryLotMonitorTable_Res");
   
    public DeliveryLotMonitorOutscanedTableModel(){
        
    }

    public int getColumnCount() {
        return 13;
    }

    public Object getValueAt(int row, int col) {
        // The cast assumes every stored row is a DeliveryLoad; any other type throws
        // ClassCastException.
        DeliveryLoad dl = (DeliveryLoad)getObjectAt(row);
        switch(col){
            case 0: return dl.getCode();
            case 1: return ABSUtil.fromLongToDate(dl.getDeliveryDate());
            case 2: return dl.getDeliveryPoint().getDescription();
            case 3: return dl.getSequenceNumber();
            // The integer status is shown as text, which is why column 4 is declared String rather
            // than a number.
            case 4: return getStatusDescription(dl.getStatus());
            case 5: return dl.getOutscanStartTimestamp();
            case 6: return dl.getDeliveryPoint().getCode();
            case 7: return dl.getCreationTimestamp();
            // Columns 8, 10 and 11 each resolve a different user ID through the proxy: the
            // initialization user, the outscan start user and the load's own system user.
            case 8: return ProxyAppServer.getInstance().getSysUserName(dl.getInitializationSystemUserId());
            case 9: return dl.getInitializationTimestamp();
            case 10: return ProxyAppServer.getInstance().getSysUserName(dl.getOutscanstartSystemUserId());
            case 11: return ProxyAppServer.getInstance().getSysUserName(dl.getSystemUserID());
            case 12: return dl.getTimestamp();
            default: return null;
        }
    }

    public String getColumnName(int col) {
        switch(col){
            case 0: return res.getString("lblDeliveryLoadCode");
            case 1: return res.getString("lblDeliveryDate");
            case 2: return res.getString("lblDeliveryPointDesc");
            case 3: return res.getString("lblSequenceNumber");
            case 4: return res.getString("lblStatus");
            case 5: return res.getString("lblOutscanTimestamp");
            case 6: return res.getString("lblDeliveryPointCode");
            case 7: return res.getString("lblCreationTimestamp");
            case 8: return res.getString("lblInitializationSystemUser");
            case 9: return res.getString("lblInitializationTimestamp");
            case 10: return res.getString("lblOutscanSystemUser");
            case 11: return res.getString("lblSystemUser");
            case 12: return res.getString("lblTimestamp");
            default: return "";
        }
    }
    
    /**
     * Order must match getValueAt: for example column 4 is the status text and column 5 the
     * outscan start Timestamp.
     */
    public Class getColumnClass(int col) {
        switch(col){
            case 0: return String.class;
            case 1: return Date.class;
            case 2: return String.class;
            case 3: return Long.class;
            case 4: return String.class;
            case 5: return Timestamp.class;
            case 6: return String.class;
            case 7: return Timestamp.class;
            case 8: return String.class;
            case 9: return Timestamp.class;
            case 10: return String.class;
            case 11: return String.class;
            case 12: return Timestamp.class;
            default: return String.class;
        }
    }

    public String getColumnProperty(int col) {
        return null;
    }

    /**
     * Maps status 1 to 4 onto bundle texts; any other value, such as 0 or 5, gives an empty string
     * instead of failing. It is public, so code outside the table can reuse the same wording.
     */
    public String getStatusDescription(int status) {
        switch(status){
            case 1: return res.getString("statusNew");
            case 2: return res.getString("statusInitialized");
            case 3: return res.getString("statusOutscanStarted");
            case 4: return res.getString("statusClosed");
            default: return "";
        }
    }
}
