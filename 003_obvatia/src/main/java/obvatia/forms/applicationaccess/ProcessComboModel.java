/*
 * Single column combo model that shows each Process by its description, with its header from the
 * ProcessLogForm_Res bundle.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.Process;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * Combo model of the processes: their description.
 */
public class ProcessComboModel extends ABSPOTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProcessLogForm_Res");

    /** @param processes the first rows, null for none */
    public ProcessComboModel(ArrayList processes) {
        // The given list becomes the base model's rows.
        super(processes);
    }

    public int getColumnCount() {
        return 1;
    }

    public String getColumnName(int col) {
        // Every column index gets the same header, as there is only one column.
        return res.getString("colProcessDescription");
    }

    public Object getValueAt(int row, int col) {
        Object o = getObjectAt(row);
        // Rows that are not a Process show as empty.
        return o instanceof Process ? ((Process) o).getDescription() : null;
    }
}
