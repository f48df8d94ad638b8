/*
 * A table model that shows AccessRightsList rows in three String columns: the code, the name and
 * the description of the list's dialog. The column headers come from the AccessRightsList_Res
 * bundle.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.AccessRightsList;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The access rights lists of the security screen: code, title and dialog of each list.
 */
public class SecurityAccessRightsListTableModel extends ABSPOTableModel {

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
            // A column outside 0 to 2 gets an empty header.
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
        // A row that is not an AccessRightsList, such as a placeholder, shows null in every
        // column.
        if (!(getObjectAt(row) instanceof AccessRightsList)) {
            return null;
        }
        AccessRightsList o = (AccessRightsList) getObjectAt(row);
        switch (col) {
        case 0:
            return o.getCode();
        case 1:
            return o.getName();
        case 2:
            // A list without a dialog shows an empty cell instead of calling getDescription on
            // null.
            return o.getDialog() == null ? null : o.getDialog().getDescription();
        default:
            return null;
        }
    }
}
