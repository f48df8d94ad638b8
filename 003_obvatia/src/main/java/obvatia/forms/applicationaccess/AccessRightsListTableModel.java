/*
 * Serves a three-column, read-only view of UserAccessRightsList rows for a child grid. The header
 * texts come from the AccessRightsList_Res bundle, every column is typed as String, and each cell
 * is read through the row's getArl() holder, so a row without one shows empty cells.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.UserAccessRightsList;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The access rights lists of a user or user group: code, title and dialog of each list.
 */
public class AccessRightsListTableModel extends ABSPOChildTableModel {

    /**
     * Looked up once per model instance and used only for the three header texts.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("AccessRightsList_Res");

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return res.getString("Code");
        case 1:
            return res.getString("Title");
        case 2:
            return res.getString("Dialog");
        default:
            // Any index outside 0 to 2 gets an empty header instead of an exception.
            return "";
        }
    }

    @Override
    public Class getColumnClass(int col) {
        switch (col) {
        case 0:
            return String.class;
        case 1:
            return String.class;
        case 2:
            return String.class;
        default:
            return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        // A row of another type, or a null row (instanceof is false for null), gives null in every
        // column instead of failing the cast below.
        if (!(getObjectAt(row) instanceof UserAccessRightsList)) {
            return null;
        }
        UserAccessRightsList o = (UserAccessRightsList) getObjectAt(row);
        switch (col) {
        case 0:
            return o.getArl() == null ? null : o.getArl().getCode();
        case 1:
            return o.getArl() == null ? null : o.getArl().getName();
        case 2:
            // Both the list and its dialog may be absent, and either one gives a null cell. For
            // example, a list with no dialog shows its code and title but a blank third column.
            return o.getArl() == null || o.getArl().getDialog() == null ? null : o.getArl().getDialog().getDescription();
        default:
            return null;
        }
    }
}
