package obvatia.models.plant;

import obvatia.bl.plant.Division;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.StringAsNumber;

/**
 * <p/>
 * Title: DivisionComboModel
 * </p>
 * <p/>
 * <p/>
 * Description:  A tablemodel for use in Combo Boxes containing Division businness logic objects.
 * </p>
 *
 */

public class DivisionComboModel extends ABSPOTableModel {
    /**
     * Indicates the ABSResourceBundle to load translateable Strings from
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Division_Res");

    /**
     * Returns the columncount of this table.
     */
    public int getColumnCount() {
        return 2;
    }

    /**
     * Returns the column name of the header.
     *
     * @param col is column number.
     */
    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return res.getString("Code");
            case 1:
                return res.getString("Description");
        }
        return null;
    }

    /**
     * Returns the value at row, col.
     */
    public Object getValueAt(int row, int col) {
        // The placeholder row that equals nullValue shows empty cells; getObjectAt must not return
        // null here, or equals throws.
        if (getObjectAt(row).equals(nullValue)) return null;

        switch (col) {
            case 0:
                // The code is wrapped in StringAsNumber, likely so numeric codes compare as
                // numbers when sorted.
                return new StringAsNumber(((Division) getObjectAt(row)).getCode());
            case 1:
                // The description follows the language currently chosen in the settings, not the
                // system locale.
                return ((Division) getObjectAt(row)).getDescription(ABSSettings.getCurrentLanguage());
        }
        return null;
    }

}
