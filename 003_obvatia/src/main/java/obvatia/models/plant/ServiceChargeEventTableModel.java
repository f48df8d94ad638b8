/*
 * Presents ServiceChargeEvent rows in three columns: the event ID, its name and its charge code,
 * with headers from the BusinessUnit_Res bundle. getColumnClass declares the ID a Long so it is
 * handled as a number, not text. getValueAt returns each getter's value unchanged, and null for
 * rows that are not ServiceChargeEvent.
 */
package obvatia.models.plant;

import obvatia.bl.plant.ServiceChargeEvent;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the service charge events: ID, name, charge code.
 */
public class ServiceChargeEventTableModel extends ABSPOTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return res.getString("colServiceChargeEventID");
        case 1:
            return res.getString("lblServiceChargeEventName");
        case 2:
            return res.getString("lblServiceChargeCode");
        default:
            return "";
        }
    }

    @Override
    public Class getColumnClass(int col) {
        switch (col) {
        case 0:
            // The ID column is the only non-String one; every other index reports String.
            return Long.class;
        case 1:
            return String.class;
        case 2:
            return String.class;
        default:
            return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        // A null row fails the instanceof test too, so it shows empty.
        if (!(getObjectAt(row) instanceof ServiceChargeEvent)) {
            return null;
        }
        ServiceChargeEvent o = (ServiceChargeEvent) getObjectAt(row);
        switch (col) {
        case 0:
            return o.getID();
        case 1:
            return o.getName();
        case 2:
            return o.getChargeCode();
        default:
            return null;
        }
    }
}
