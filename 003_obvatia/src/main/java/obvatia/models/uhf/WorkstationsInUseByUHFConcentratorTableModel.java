/*
 * Lists the workstation-to-reader links of a UHF concentrator in a six-column table. Each row is a
 * WorkstationUHFReader that gives the workstation code and description, the reader address and
 * port, and transaction types. The constructor asks the application server whether the current
 * business unit's plant has the KNT module, and isColumnSuposeToShow uses that flag to show or
 * hide the last column.
 */
package obvatia.models.uhf;

import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

public class WorkstationsInUseByUHFConcentratorTableModel extends ABSPOTableModel {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("UHFConcentrator_Res");
    private boolean hasContainer;

    public WorkstationsInUseByUHFConcentratorTableModel() {
        try {
            // Any exception while checking counts as the module being absent, so column 5 stays
            // hidden.
            hasContainer = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "KNT");
        } catch (Exception e) {
            hasContainer = false;
        }
    }
    
    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
        // Only column 5 depends on the module flag; every other column keeps the base class's
        // decision.
        if (columnIndex == 5)
            return hasContainer;
        return super.isColumnSuposeToShow(columnIndex);
    }

    public int getColumnCount() {
        return 6;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        WorkstationUHFReader obj = (WorkstationUHFReader) getObjectAt(rowIndex);
        switch(columnIndex) {
            case 0 : 
                return obj.getWorkstation().getCode();
            case 1 : 
                return obj.getWorkstation().getDescription();
            case 2 : 
                return obj.getUhfReaderConfiguration().getIpAddress();
            case 3 : 
                // The port number is turned into text to match the String class reported for
                // column 3.
                return String.valueOf(obj.getUhfReaderConfiguration().getPortNumber());
            case 4 : 
                return obj.getWorkstation().getUnattendedScanTransactType().getFactoryDescription();
            case 5 : 
                return obj.getWorkstation().getUnattendedScanTransactTypeKnt().getFactoryDescription();
        }
        // This is reached for any index outside 0 to 5, since the switch has no default.
        return null;
    }

    public String getColumnName(int col) {
        switch(col) {
        case 0:
          return res.getString("lblCode_Text");
        case 1:
          return res.getString("lblDescription_Text");
        case 2:
          return res.getString("lblIpAddress_Text");
        case 3:
          return res.getString("lblPortNumber_Text");
        case 4:
          return res.getString("lblTransactionType_Text");
        case 5:
          return res.getString("lblTransactionType_TextKnt");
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
            return String.class;
        case 5:
            return String.class;
        default:
            return String.class;
        }
    }
}
