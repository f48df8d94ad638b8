/*
 * Table model for a stay combo box with two columns: the stay code as the number, and the
 * description in the current language.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.Stay;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.StringAsNumber;

public class StayComboModel extends ABSPOTableModel
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("Stay_Res");

    public StayComboModel()
    {
        super();
    }

    public int getColumnCount()
    {
        return 2;
    }

    public String getColumnName(int col)
    {
        switch(col)
        {
            case 0: return res.getString("Number");
            case 1: return res.getString("Description1");
            default: return null;
        }
    }

    public Object getValueAt(int row, int col)
    {
        // The model's placeholder `nullValue` row yields null in every column instead of being
        // cast to `Stay`.
        if (getObjectAt(row).equals(nullValue))
            return null;
        switch(col)
        {
            // The code is wrapped in `StringAsNumber` rather than returned as a plain string.
            case 0: return new StringAsNumber(((Stay)getObjectAt(row)).getCode());
            case 1: return ((Stay)getObjectAt(row)).getDescription(ABSSettings.getCurrentLanguage());
            default: return null;
        }
    }
}
