/*
 * Presents UHF concentrator objects as the rows of a nine-column table, each row fetched by index
 * from the inherited object list and cast to UHFConcentrator. getValueAt, getColumnName and
 * getColumnClass all switch on the same column index, so a column that is added or moved must be
 * changed in each of them and in getColumnCount together. Headers come from the
 * UHFConcentrator_Res bundle, and getColumnProperty maps only some of the columns to a property
 * string.
 */
package obvatia.models.uhf;

import obvatia.bl.uhf.UHFConcentrator;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

public class UHFConcentratorTableModel extends ABSPOTableModel {
    /**
     * The bundle is loaded once per model instance, and getColumnName reads all nine headers from
     * it.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("UHFConcentrator_Res");
    public UHFConcentratorTableModel() {
    }


    /**
     * Columns 2 and 3 read through the concentrator's plant. Column 7 turns the stored system user
     * ID into a name by calling the application server proxy each time the cell is read.
     */
    public Object getValueAt(int row, int col) {
        UHFConcentrator uhfconcentrator = (UHFConcentrator) getObjectAt(row);
        switch(col) {
        case 0:
            return uhfconcentrator.getCode();
        case 1:
            return uhfconcentrator.getDescription();
        case 2:
            return uhfconcentrator.getPlant().getCode();
        case 3:
            return uhfconcentrator.getPlant().getName();
        case 4:
            return uhfconcentrator.isAccessibleFromCentral();
        case 5:
            return uhfconcentrator.getHostName();
        case 6:
            // The port number is turned into text, matching the String class that getColumnClass
            // reports for column 6.
            return String.valueOf(uhfconcentrator.getHttpPortNumber());
        case 7:
            return ProxyAppServer.getInstance().getSysUserName(uhfconcentrator.getSystemUserID());
        case 8:
            return uhfconcentrator.getTimestamp();
        default:
            return null;
        }
    }


    public int getColumnCount() {
        // This must equal the number of cases in getValueAt, getColumnName and getColumnClass:
        // indices 0 to 8 give 9.
        return 9;
    }


    public String getColumnName(int col) {
        switch(col) {
        case 0:
          return res.getString("lblCode_Text");
        case 1:
          return res.getString("lblDescription_Text");
        case 2:
            return res.getString("lblPlantCode_Text");
        case 3:
            return res.getString("lblPlantName_Text");
        case 4:
            return res.getString("lblAccessibleFromCentral_Text");
        case 5:
            return res.getString("lblHostName_Text");
        case 6:
            return res.getString("lblHttpPortNumber_Text");
        case 7:
            return res.getString("lblSystem_User");
        case 8:
            return res.getString("lblTimestamp");
        default:
            return "";
        }
    }


    @SuppressWarnings("unchecked")
    public Class getColumnClass(int col) {
        switch(col) {
        case 0:
            return String.class;
        case 1:
            return String.class;
        case 2:
            return String.class;
        case 3:
            return String.class;
        case 4:
            return Boolean.class;
        case 5:
            return String.class;
        case 6:
            return String.class;
        case 7:
            return String.class;
        case 8:
            return Timestamp.class;
        default:
            return String.class;
        }
    }

    /**
     * Only columns 0, 1, 4, 5 and 6 name a property. The plant, user and timestamp columns fall to
     * the default and return null.
     */
    public String getColumnProperty(int col) {
        switch(col) {
        case 0:
            return "UHFConcentrator.code";
        case 1:
            return "UHFConcentrator.description";
        case 4:
            return "UHFConcentrator.accFromCentral";
        case 5:
            return "UHFConcentrator.hostName";
        case 6:
            return "UHFConcentrator.httpPortNumber";
        default:
            return null;
        }
    }

}
