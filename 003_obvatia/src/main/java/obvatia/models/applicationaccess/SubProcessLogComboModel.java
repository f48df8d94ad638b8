/*
 * Fills a one-column combo with subprocess names from AbsLogProcessJobPart rows, titled from
 * ProcessLogForm_Res.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of the subprocesses of the process log: their name.
 */
public class SubProcessLogComboModel extends ABSPOTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProcessLogForm_Res");

    public int getColumnCount() {
        return 1;
    }

    public String getColumnName(int col) {
        // The col argument is ignored: with a single column, every index gets the same header.
        return res.getString("colSubProcessName");
    }

    public Object getValueAt(int row, int col) {
        Object o = getObjectAt(row);
        // A row that is null or not an AbsLogProcessJobPart gives null.
        return o instanceof AbsLogProcessJobPart ? ((AbsLogProcessJobPart) o).getProcessName() : null;
    }
}
