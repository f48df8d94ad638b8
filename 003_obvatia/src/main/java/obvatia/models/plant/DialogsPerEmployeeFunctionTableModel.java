package obvatia.models.plant;

import obvatia.bl.plant.EmployeeFunctionDialogs;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSEditableTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Locale;

/**
 * <p/>
 * Title: DialogsPerEmployeeFunctionTableModel
 * </p>
 * <p/>
 * <p/>
 * Description: TableModel to show dialogs for Employeefunction
 * </p>
 *
 */
public class DialogsPerEmployeeFunctionTableModel extends ABSEditableTableModel {

    /**
     * Marked transient, so after deserialization res is null and the column names cannot be
     * rebuilt from it.
     */
    transient  ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");

    /**
     * Creates a DialogsPerEmployeeFunctionTableModel
     */
    public DialogsPerEmployeeFunctionTableModel() {
        // The ID and DIALOG_ID headers are fixed text, not looked up in the bundle.
        addColumn("COLUMN_0", "ID", Long.class, false, false);
        addColumn("COLUMN_1", "DIALOG_ID", Long.class, false, false);
        addColumn("COLUMN_2", res.getString("colDlgDescription"), String.class, false, true);
        addColumn("COLUMN_3", res.getString("colSelectable"), Boolean.class, true, true);
        addColumn("COLUMN_4", res.getString("System_User"), String.class, true, null);
        addColumn("COLUMN_5", res.getString("Timestamp"), Timestamp.class, true, null);
    }

    /**
     * maps an Object (DialogsPerEmployeeFunction) to a Row
     *
     * @param obj
     * @return the DialogsPerEmployeeFunction mapped to a row.
     */
    protected ArrayList mapObjectToRow(Object obj) {
        EmployeeFunctionDialogs efd = (EmployeeFunctionDialogs) obj;
        ArrayList row = new ArrayList(6);
        // Row order must match the column order added in the constructor: ID, dialog ID,
        // description, selectable, user, timestamp.
        row.add(efd.getEmployeeFunction().getID());
        row.add(efd.getDialogs().getID());
        String desc = null;
        // Dutch uses description2 and German description3; any other language, or a missing
        // translation, falls back to the base description.
        String langName = Locale.getDefault().getLanguage();
        if ("NL".equalsIgnoreCase(langName)) {
            desc = efd.getDialogs().getDescription2();
        }
        if ("DE".equalsIgnoreCase(langName)) {
            desc = efd.getDialogs().getDescription3();
        }
        if (desc == null) desc = efd.getDialogs().getDescription();
        row.add(desc);
        row.add(efd.isSelectable());
        row.add(ProxyAppServer.getInstance().getSysUserName(efd.getSystemUserID()));
        row.add(efd.getTimestamp());
        return row;
    }

    /**
     * Makes the dialog id column editable, other columns as defined by the superclass
     *
     * @return true when column is the dialog id column
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Column 1 is always editable here, even though it was added with the same flags as the
        // read-only ID column.
        if (columnIndex == 1) return true;
        return super.isCellEditable(rowIndex, columnIndex);
    }

    /**
     * Sets the changed value
     * and always marks the model as edited
     *
     * @param aValue Value to set
     * @param row    Row where the value should be set
     * @param column Column for which the value should be set
     */
    public void setValueAt(Object aValue, int row, int column) {
        super.setValueAt(aValue, row, column);
        // Set after every call, even when the value written equals the old one, so any edit counts
        // as a change.
        isAnythingEdited = true;
    }
}
