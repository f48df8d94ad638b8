/*
 * Shows DTOWebUserPerDialog rows in two String columns, login name and then name, with headers
 * from WebMenuDialogDlg_Res. No getColumnProperty override is present, so the base class version
 * applies.
 */
package obvatia.models.applicationaccess;

import obvatia.dto.customer.DTOWebUserPerDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the web users that have a web dialog: login name and name.
 */
public class WebUserPerWebDialogTableModel extends ABSPOTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WebMenuDialogDlg_Res");

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            // Column 0 takes its header from the WebUsers key and column 1 from columnDescription,
            // while the values are the login name and the name.
            return res.getString("WebUsers");
        case 1:
            return res.getString("columnDescription");
        default:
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
        default:
            return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Null rows and rows of other types show as empty cells.
        if (!(getObjectAt(row) instanceof DTOWebUserPerDialog)) {
            return null;
        }
        DTOWebUserPerDialog o = (DTOWebUserPerDialog) getObjectAt(row);
        switch (col) {
        case 0:
            return o.getLoginName();
        case 1:
            return o.getName();
        default:
            return null;
        }
    }
}
