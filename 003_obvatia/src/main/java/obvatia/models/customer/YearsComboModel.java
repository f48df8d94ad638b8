/*
 * Supplies a one-column model of years, whose header comes from the "year" key in
 * TargetUsagePerBudgetUnit_Res.
 */
package obvatia.models.customer;

import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

public class YearsComboModel extends ABSPOTableModel {
    
    ABSResourceBundle res =
        ABSResourceBundle.getBundle("TargetUsagePerBudgetUnit_Res");
    
    public YearsComboModel() {
    }
    
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return res.getString("year");
        }
        return null;
    }
    
    /**
     * The nullValue placeholder row shows as empty; any other row object appears as its toString
     * text.
     */
    public Object getValueAt(int row, int col) {
        if (getObjectAt(row).equals(nullValue))
            return null;
        switch (col) {
        case 0:
            return getObjectAt(row).toString();
        default:
            return null;
        }
    }
    
    public int getColumnCount() {
        return 1;
    }
    
    public Class getColumnClass(int col) {
        switch (col) {
        case 0:
            return Long.class;
        default:
            return String.class;
        }
    }
}
