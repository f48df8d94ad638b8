package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSCodeDescriptionTableModel;

import java.util.ArrayList;

class ContactResolutionComboModel extends ABSCodeDescriptionTableModel {

    public ContactResolutionComboModel(ArrayList data) {
        super(data);
    }

    /**
     * Returns the value for the cell at <code>col</code> and <code>row</code>.
     *
     * @param row the row whose value is to be queried
     * @param col the column whose value is to be queried
     * @return the value Object at the specified cell
     */
    public Object getValueAt(int row, int col) {
        // Column 0 shows the code, column 1 the description in the current language, and any other
        // column shows null.
        switch (col) {
            case 0:
                return ((ContactResolution) getObjectAt(row)).getCode();
            case 1:
                try {
                    return ((ContactResolution) getObjectAt(row)).getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                } catch (NullPointerException e) {
                    return null;
                }
            default:
                return null;
        }
    }
}
