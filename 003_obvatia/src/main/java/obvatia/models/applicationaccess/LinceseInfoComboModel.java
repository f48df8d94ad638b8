/*
 * A single-column code-description model that lists license files, with its header taken from
 * LicenseInfo_Res.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.LicenseInfo;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.StringAsNumber;

public class LinceseInfoComboModel extends ABSCodeDescriptionTableModel {

    private static final long serialVersionUID = 1L;
    private ABSResourceBundle res = ABSResourceBundle.getBundle("LicenseInfo_Res");

    public int getColumnCount() {
        return 1;
    }

    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return res.getString("lblLicenseFilename");
        default:
            return null;
        }
    }

    public Object getValueAt(int row, int col) {
        // A row equal to the inherited nullValue sentinel shows as an empty cell; any other row
        // must be a LicenseInfo.
        if (getObjectAt(row).equals(nullValue)) {
            return null;
        }
        switch (col) {
        case 0:
            // Wraps the filename in StringAsNumber instead of returning it as a plain String.
            return new StringAsNumber(((LicenseInfo) getObjectAt(row)).getLicenseFilename());
        default:
            return null;
        }
    }

}
