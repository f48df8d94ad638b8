/*
 * Table model of licence adjustments in five text columns, in the order type, name, current value,
 * new value and remark, with headers from the LicenseInfo_Res bundle. Each row is a
 * LicenseInfoAdjustment read through the base model's getObjectAt.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.LicenseInfoAdjustment;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The differences between the current and a new licence: type, name, current value, new value, remark.
 */
public class LicenseChangesTableModel extends ABSPOTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LicenseInfo_Res");

    @Override
    public int getColumnCount() {
        // Fixed at five, matching the cases in getColumnName and getValueAt.
        return 5;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return res.getString("Type");
        case 1:
            return res.getString("moduleName");
        case 2:
            return res.getString("lblCurrent_Text");
        case 3:
            return res.getString("lblSNewLicense");
        case 4:
            return res.getString("tabRemark");
        default:
            return "";
        }
    }

    @Override
    public Class getColumnClass(int col) {
        // Every column, including any outside 0 to 4, is String, so the table renders all values
        // as plain text.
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
        default:
            return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        // A row that holds anything but a LicenseInfoAdjustment, a null row included, shows empty
        // in every column instead of failing the cast.
        if (!(getObjectAt(row) instanceof LicenseInfoAdjustment)) {
            return null;
        }
        LicenseInfoAdjustment o = (LicenseInfoAdjustment) getObjectAt(row);
        switch (col) {
        case 0:
            return o.getType();
        case 1:
            return o.getName();
        case 2:
            return o.getCurrentValue();
        case 3:
            return o.getNewValue();
        case 4:
            return o.getRemark();
        default:
            // Columns past 4 show null.
            return null;
        }
    }
}
