/*
 * Single-column model that lists purge tables by description for a combo box. A row equal to the
 * inherited nullValue sentinel shows as null instead of being cast.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.PurgeTable;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

public class PurgeTableComboModel extends ABSPOTableModel {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("PurgePlantConfig_Res");

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public String getColumnName(int col) {
        // Reloads the bundle whenever the field is null, so the header lookup below always has a
        // bundle to read.
        if (res == null) {
            res = ABSResourceBundle.getBundle("PurgePlantConfig_Res");
        }
        switch (col) {
            case 0: {
                return res.getString("cmbColTableDescription");
            }
            default: {
                return null;
            }
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        // The sentinel is checked before the cast, because it is not a PurgeTable.
        if (getObjectAt(row).equals(nullValue)) {
            return null;
        } else {
            switch (col) {
                case 0: {
                    return ((PurgeTable) getObjectAt(row)).getDescription();
                }
                default: {
                    return null;
                }
            }
        }
    }

}
