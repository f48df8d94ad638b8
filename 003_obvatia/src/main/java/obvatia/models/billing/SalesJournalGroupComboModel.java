/*
 * Exposes sales journal groups as code and description columns for a picker: column 0 gives the
 * code, column 1 the description in the current language, and any other column gives null.
 */
package obvatia.models.billing;

import obvatia.bl.billing.SalesJournalGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSCodeDescriptionTableModel;

import java.util.ArrayList;

public final class SalesJournalGroupComboModel extends ABSCodeDescriptionTableModel
{
    public SalesJournalGroupComboModel(ArrayList data)
    {
        super(data);
    }

    public Object getValueAt(int row, int col)
    {
        switch (col)
        {
            case 0:
                return ((SalesJournalGroup)getObjectAt(row)).getCode();
            case 1:
                try
                {
                    // A null anywhere in this description chain is caught and shown as an empty
                    // string, so a group without text in the current language still gets a row.
                    return ((SalesJournalGroup)getObjectAt(row)).getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                }
                catch (NullPointerException e)
                {
                    return "";
                }
            default:
                return null;
        }
    }
}
