/*
 * Lists delivery loads in a Swing table model with eight columns, each row being a DeliveryLoad
 * held by the ABSPOTableModel base. getValueAt, getColumnName and getColumnClass switch on the
 * same column index, so value, header text and declared type stay aligned. Headers come from the
 * DeliveryLotMonitorTable_Res bundle, the delivery date is converted from a long, and the user ID
 * is turned into a name through the ProxyAppServer singleton each time that cell is read.
 */
package obvatia.models.scan;

import obvatia.bl.scan.DeliveryLoad;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.Timestamp;

public class DeliveryLotMonitorNewTableModel extends ABSPOTableModel{

    /**
     * Uses the same bundle name as the outscanned model, so both tables show the same header text
     * for the same keys.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryLotMonitorTable_Res");
   
    public DeliveryLotMonitorNewTableModel(){
        
    }

    /**
     * Fixed at eight; a new column needs a matching case in getValueAt, getColumnName and
     * getColumnClass.
     */
    public int getColumnCount() {
        return 8;
    }

    public Object getValueAt(int row, int col) {
        // The cast assumes every stored row is a DeliveryLoad; any other row type throws
        // ClassCastException here.
        DeliveryLoad dl = (DeliveryLoad)getObjectAt(row);
        switch(col){
            case 0: return dl.getCode();
            // The delivery date is held as a long and converted here, matching the Date class
            // declared for column 1.
            case 1: return ABSUtil.fromLongToDate(dl.getDeliveryDate());
            case 2: return dl.getDeliveryPoint().getDescription();
            case 3: return dl.getSequenceNumber();
            case 4: return dl.getDeliveryPoint().getCode();
            case 5: return dl.getCreationTimestamp();
            // Calls the proxy each time this cell is read, so every visible row asks for its user
            // name again.
            case 6: return ProxyAppServer.getInstance().getSysUserName(dl.getSystemUserID());
            case 7: return dl.getTimestamp();
            default: return null;
        }
    }

    public String getColumnName(int col) {
        switch(col){
            case 0: return res.getString("lblDeliveryLoadCode");
            case 1: return res.getString("lblDeliveryDate");
            case 2: return res.getString("lblDeliveryPointDesc");
            case 3: return res.getString("lblSequenceNumber");
            case 4: return res.getString("lblDeliveryPointCode");
            case 5: return res.getString("lblCreationTimestamp");
            case 6: return res.getString("lblSystemUser");
            case 7: return res.getString("lblTimestamp");
            default: return "";
        }
    }
    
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
            default: return String.class;
        }
    }

    /**
     * Gives null for every column, so no property path is offered for any of them.
     */
    public String getColumnProperty(int col) {
        return null;
    }
}
