/*
 * Table model that shows each BusinessUnitsPerColor row as two columns, code then description,
 * with headers taken from the AvailableBusinessUnit_Res bundle.
 */
package obvatia.forms.product;

import obvatia.bl.IPOChild;
import obvatia.bl.plant.BusinessUnitsPerColor;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The business units of a color: code and description.
 */
public class AvailableBusinessUnitTableModel extends ABSPOChildTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("AvailableBusinessUnit_Res");

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int col) {
        return col == 0 ? res.getString("lblCode") : res.getString("lblDescription");
    }

    /**
     * Any column index other than 0 returns the description, so this relies on getColumnCount
     * staying at 2.
     */
    protected Object getValueAtColumn(IPOChild poChild, int col) {
        BusinessUnitsPerColor bupc = (BusinessUnitsPerColor) poChild;
        return col == 0 ? bupc.getCode() : bupc.getDescription();
    }
}
