/*
 * Lists the label printers assigned to one workstation in an editable sequence table, using the
 * printer list held on the parent Workstation object instead of a query. A refresh copies the
 * workstation's printer list into the table model. New rows come from the
 * AvailableLabelPrintersForWorkstation dialog. saveAllLines writes the model's rows back onto that
 * same workstation, so the parent object must be a Workstation before either call.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.forms.POSequenceTable;
import obvatia.models.POSequenceTableModel;
import obvatia.models.applicationaccess.WorkstationPrinterTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class WorkstationPrinterTable extends POSequenceTable {
    ABSResourceBundle res = ABSResourceBundle.getBundle("Workstation_Res");
    
    public WorkstationPrinterTable(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm, 101);
        setTitle(res.getString("titleWorkstationPrinters"));
    }
    
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        return null;
    }
    
    public void deleteRecord(long id) throws Exception {
    }
    
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new AvailableLabelPrintersForWorkstation(getAccessLevel(), this, true);
    }
    
    protected IABSTableModel initTableModel() {
        return new WorkstationPrinterTableModel();
    }
    
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 49));
        tcm.addColumn(new TableColumn(1, 75));
        tcm.addColumn(new TableColumn(2, 227));
        tcm.addColumn(new TableColumn(3, 100));
        return tcm;
    }
    
    public void actionRefreshGrid() {
        // If the pre-refresh hook returns false, the method stops and leaves both the grid and the
        // after-refresh hook untouched.
        if (!actionsBeforeRefresh()) return;
        Workstation ws = (Workstation)getParentObject();
        populate(ws.getWorkstationLabelPrinters());
        actionsAfterRefresh();
    }
    
    public void populate(ArrayList data) {
        POSequenceTableModel poTM = (POSequenceTableModel)tableModel;
        try {
            // A constraint violation in the incoming rows is shown in a dialog instead of being
            // thrown, so actionRefreshGrid still runs its after-refresh hook.
            poTM.populate(data);
        } catch (TableModelConstraintException ex) {
            ExceptionHandler.handleWithDialog(ex, "");
        }
    }
    
    public void saveAllLines() {
        Workstation ws = (Workstation)getParentObject();
        // Replaces the workstation's printer list with the table's current rows, which updates
        // only the in-memory object.
        ws.setWorkstationLabelPrinters(tableModel.getDataArray());
    }
}
