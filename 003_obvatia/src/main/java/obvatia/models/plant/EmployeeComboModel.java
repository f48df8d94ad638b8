package obvatia.models.plant;

import obvatia.bl.plant.Employee;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * <p>Description: A tablemodel for use in Combo Boxes containing Employee businness logic objects.
 * The table will show has 2 columns.</p>
 *
 */

public class EmployeeComboModel extends ABSPOTableModel {
    /**
     * Indicates the ABSResourceBundle to load translateable Strings from
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");

    /**
     * Returns the columncount of this table.
     */
    public int getColumnCount() {
        return 2;
    }

    /**
     * Determines the classtype for column.
     *
     * @param col
     * @return This method returns the Class type for column.
     */
    public Class getColumnClass(int col) {
        switch (col) {
            case 0:
                return Long.class;
            case 1:
                return String.class;
        }
        return null;
    }

    /**
     * Returns the column name of the header.
     *
     * @param col is column number.
     */
    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return res.getString("Number");
            case 1:
                return res.getString("Name");
        }
        return null;
    }

    /**
     * Returns the value at row, col.
     */
    public Object getValueAt(int row, int col) {
        // The placeholder row that equals nullValue shows empty cells in both columns.
        if (getObjectAt(row).equals(nullValue)) return null;
        switch (col) {
            case 0:
                // Column 0 is declared Long.class, so getEmployeeNumber must return a value of
                // that type for the renderer.
                return ((Employee) getObjectAt(row)).getEmployeeNumber();
            case 1:
                return ((Employee) getObjectAt(row)).getName();
        }
        return null;
    }

}
