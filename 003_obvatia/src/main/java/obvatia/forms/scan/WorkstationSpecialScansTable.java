/*
 * Lists the special scans attached to a workstation; rows come in through populate(ArrayList) and
 * new entries through the AvailableSpecialScans dialog. Deleting from the database is turned off
 * and deleteRecord is empty. Before a delete, actionAllowDelete instead sets db flag 'D' on the
 * selected rows' objects, unless the parent form is in mode 1.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.WorkstationSpecialScans;
import obvatia.models.scan.WorkstationSpecialScansTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class WorkstationSpecialScansTable extends JABSTablePanel
{
    //region CONSTRUCTOR
    public WorkstationSpecialScansTable(Frame f)
    {
        super(true, 5);
        this.setTitle("Workstation Special Scans");
        this.populate();
        // Deletes then stay in the row objects as db flags set by actionAllowDelete.
        this.setDelFromDatabase(false);
    }

    public void populate(ArrayList al)
    {
        // A null list is ignored and the current rows are kept.
        if (al == null) return;
        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
        poChildTM.setDataArrayDBSensitive(al);
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions)
    {
        return null;
    }

    @Override
    public void actionRefreshGrid()
    {
    }

    @Override
    public void deleteRecord(long id) throws Exception
    {
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        // The dialog gets this panel's access level, the panel itself and its parent object.
        return new AvailableSpecialScans(getAccessLevel(), this, getParentObject());
    }

    @Override
    protected IABSTableModel initTableModel()
    {
        return new WorkstationSpecialScansTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 250));
        return tcm;
    }
    
    @Override
    protected boolean actionsBeforeDelete(Object obj) throws Exception {
        // The superclass result is discarded; the delete goes ahead on actionAllowDelete's result,
        // which is true on every path.
        super.actionsBeforeDelete(obj);
        return actionAllowDelete();
    }        
    
    private boolean actionAllowDelete() {
        // In parent mode 1 no flags are set.
        if ((this.getParentPresentationObject() != null) && (this.getParentPresentationObject().getMode() == 1)) {
            return true;
        }
        int[] selected = this.table.getSelectedRows();
        ArrayList<WorkstationSpecialScans> workstationSpecialScans = this.getTableModel().getDataArray();
        // Flags are set only when the selection is no larger than the model's row count.
        if (selected.length <= this.table.getModel().getRowCount()) {
            for (int i = 0; i < selected.length; i++) {
                // The view row is converted to a model row so the right object is picked when the
                // view order differs from the model.
                WorkstationSpecialScans ws = (WorkstationSpecialScans) tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
                for (WorkstationSpecialScans wss : workstationSpecialScans) {
                    // Rows are matched by ID, so every row in the data array with the selected ID
                    // gets the flag.
                    if (wss.getID() == ws.getID()) {
                        // Rows not yet inserted are not flagged for deletion
                        if (wss.getDbFlag() != 'I')
                            wss.setDbFlag('D');
                    }
                }
            }
        }
        return true;
    }
    //endregion
}
