package obvatia.models.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.util.ABSResourceBundle;

/**
 * Work order lines offered for issue: the columns of the work order lines, with column 21 holding
 * the quantity still to issue.
 */
public class WorkOrderLinesToIssueTableModel extends WorkOrderLinesTableModel {

    public Object getValueAtColumn(IPOChild obj, int col) {
        if (col == 21)
            return ((WorkOrderLine) obj).getQuantityTODO();
        return super.getValueAtColumn(obj, col);
    }

    public String getColumnName(int col) {
        if (col == 21)
            return ABSResourceBundle.getBundle("WorkOrder_Res").getString("lblQuantityToIssue");
        return super.getColumnName(col);
    }

    public Class getColumnClass(int col) {
        if (col == 21)
            return Integer.class;
        return super.getColumnClass(col);
    }
}
