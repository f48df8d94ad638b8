/*
 * Shows AbsLog statistics rows in three columns, occurrence count, message and timestamp, with
 * headers from AbsLogForm_Res. Each value is read straight from the AbsLog of the row. No
 * getColumnProperty override is present, so the base class version applies.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.AbsLog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the log statistics: how often a message occurs, the message, and when it last occurred.
 */
public class StatisticsAbsLogTableModel extends ABSPOTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("AbsLogForm_Res");

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return res.getString("colNoOfOccurencies");
        case 1:
            return res.getString("colMessage");
        case 2:
            return res.getString("colTimestamp");
        default:
            return "";
        }
    }

    @Override
    public Class getColumnClass(int col) {
        switch (col) {
        case 0:
            // Column 0 is declared Long and column 2 java.sql.Timestamp; getValueAt returns the
            // AbsLog count and timestamp in those same positions.
            return Long.class;
        case 1:
            return String.class;
        case 2:
            return java.sql.Timestamp.class;
        default:
            return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Guards the cast: a null row, or one that is not an AbsLog, shows as empty.
        if (!(getObjectAt(row) instanceof AbsLog)) {
            return null;
        }
        AbsLog o = (AbsLog) getObjectAt(row);
        switch (col) {
        case 0:
            return o.getNoOfOccurencies();
        case 1:
            return o.getMessage();
        case 2:
            return o.getTimestamp();
        default:
            return null;
        }
    }
}
