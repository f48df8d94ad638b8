/*
 * Supplies the code (column 0) and description (column 1) of WasteSite row objects to the
 * code-description table base. Any other column, or a row that is not a WasteSite, yields null.
 */
package obvatia.models.customer;

import obvatia.bl.customer.WasteSite;
import obvatia.swing.table.ABSCodeDescriptionTableModel;

/**
 * Code and description of the waste sites.
 */
public final class WasteSiteComboModel extends ABSCodeDescriptionTableModel {

    @Override
    public Object getValueAt(int row, int col) {
        Object o = getObjectAt(row);
        if (!(o instanceof WasteSite))
            return null;
        return col == 0 ? ((WasteSite) o).getCode() : col == 1 ? ((WasteSite) o).getDescription() : null;
    }
}
