/*
 * Table model with one Integer column that shows the number of days of each SupplierDelDays row,
 * under a header taken from the Supplier_Res bundle.
 */
package obvatia.forms.product;

import obvatia.bl.customer.SupplierDelDays;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of a supplier's delivery-day options: the number of days.
 */
public class SupplierDeliveryDaysComboModel extends ABSPOTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Supplier_Res");

    public int getColumnCount() {
        return 1;
    }

    public String getColumnName(int col) {
        return res.getString("colDays");
    }

    public Class getColumnClass(int col) {
        return Integer.class;
    }

    public Object getValueAt(int row, int col) {
        Object o = getObjectAt(row);
        // Rows that are null or are not SupplierDelDays show an empty cell instead of failing on
        // the cast.
        return o instanceof SupplierDelDays ? ((SupplierDelDays) o).getDays() : null;
    }
}
