/*
 * Supplies one combo row per contact category: column 0 is its code, column 1 its description in
 * the current language, and any other column is null.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSCodeDescriptionTableModel;

import java.util.ArrayList;

class ContactCategoryComboModel extends ABSCodeDescriptionTableModel
{
    public ContactCategoryComboModel(ArrayList data)
    {
        super(data);
    }

    public Object getValueAt(int row, int col)
    {
        switch (col)
        {
            case 0: return ((ContactCategory) getObjectAt(row)).getCode();
            case 1:
                    try
                    {
                        // A missing description for the language throws NullPointerException here,
                        // which becomes null.
                        return (((ContactCategory) getObjectAt(row)).getDescription(ABSSettings.getCurrentLanguage()).getDescription());
                    }
                    catch(NullPointerException e)
                    {
                        return null;
                    }
            default: return null;
        }
    }
}
