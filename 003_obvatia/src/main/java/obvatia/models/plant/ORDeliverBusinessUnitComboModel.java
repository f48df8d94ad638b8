/*
 * Lets a combo box show delivery business units in two columns: the code, wrapped in
 * StringAsNumber, and the description.
 */
package obvatia.models.plant;

import obvatia.bl.ors.ORDeliverBusinessUnit;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.StringAsNumber;

/**
 * <p>Title: ORDeliverBusinessUnitComboModel</p>
 *
 */

public class ORDeliverBusinessUnitComboModel extends ABSPOTableModel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");

    public ORDeliverBusinessUnitComboModel() {
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return res.getString("Code");
            case 1:
                return res.getString("Name");
        }
        return null;
    }

    public Object getValueAt(int row, int col) {
        // The nullValue placeholder row gives null in every column.
        if (getObjectAt(row).equals(nullValue)) return null;

        switch (col) {
            case 0:
                // Both columns describe the unit returned by getDeliverToBU of the row object.
                return new StringAsNumber(((ORDeliverBusinessUnit) getObjectAt(row)).getDeliverToBU().getCode());
            case 1:
                return ((ORDeliverBusinessUnit) getObjectAt(row)).getDeliverToBU().getDescription();
        }
        // Column numbers other than 0 and 1 give null.
        return null;
    }

}
