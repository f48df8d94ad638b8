/*
 * Supplies a one-column code and description model of delivery loads, showing each load's code as
 * its lot number.
 */
package obvatia.models.scan;

import obvatia.bl.scan.DeliveryLoad;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ABSResourceBundle;

public class DeliveryLoadComboModel extends ABSCodeDescriptionTableModel {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanDeliveryLotForm_Res");

    public int getColumnCount() { return 1; }

    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return res.getString("lblLotNumber");
        }
        return null;
    }

    public Object getValueAt(int row, int col) {
        // The inherited nullValue placeholder row shows as empty instead of being cast to
        // DeliveryLoad.
        if (getObjectAt(row).equals(nullValue)) { return null; }
        DeliveryLoad dl = (DeliveryLoad)getObjectAt(row);
        switch (col) {
            case 0:                
                return dl.getCode();
        }
        return null;
    }
}
