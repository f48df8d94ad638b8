/*
 * Editable table of the dialogs linked to an employee function, each link with a selectable flag.
 * populate records the function and, when asked, first has the server add missing links, then
 * reloads the grid. For a stored function, actionSave updates the changed rows through saveRecord,
 * while saveEmployeeFunctionDialogs adds a new link for every row. Rows are never deleted from the
 * database, and there is no entry dialog.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.plant.EmployeeFunctionDialogs;
import obvatia.models.plant.DialogsPerEmployeeFunctionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSEditableTablePanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.ABSEditableTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DialogsPerEmployeeFunctionTable extends JABSEditableTablePanel{
    ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");
    
    private EmployeeFunction employeeFunction;
    /**
     * When set, rows of a new function (ID <= 0) come from the list of dialogs for a new function instead
     * of the stored links, and a stored function is first given a line for each dialog it lacks.
     */
    private boolean fillTable;
    
    public DialogsPerEmployeeFunctionTable(JABSPresentationObject parentDataEntryForm) {
        super("", false, 32);
        
        setTitle(res.getString("titleDialogsPerEmployeeFunction"));
        setReportTitle(res.getString("titleDialogsPerEmployeeFunction"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDelFromDatabase(false);
        setParentPresentationObject(parentDataEntryForm);
    }
    
    @Override
    public Collection getCollection(SelectionCriteria sc) throws Exception {
        
        if(employeeFunction == null) {
            return null;
        }
        
        try {
            // A function not yet stored (ID <= 0) has no links to read, so with fillTable set the
            // server's list of dialogs for a new function is loaded instead. Otherwise the links
            // are selected by the function's ID.
            if(fillTable && employeeFunction.getID() <= 0) {
                return ProxyAppServer.getInstance().getPlantMgr().getDialogsForNewEmployeeFunction();
            } else {
                SelectionCriteria sc2 =  new SelectionCriteria();
                sc2.addCondition("EMPLOYEEFUNCTION_ID", 1, new Long(employeeFunction.getID()), 9);
                return ProxyAppServer.getInstance().getPlantMgr().getAllDialogsPerEmployeeFunction(sc2);
            }            
        } catch(Exception ex) {
            // Errors are reported and null is returned, the same result as having no function.
            ExceptionHandler.handle(ex);
            return null;
        }    
    }
    
    @Override
    public void deleteRecord(long id) throws Exception {}
    
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }
    @Override
    protected IABSTableModel initTableModel() {
        return new DialogsPerEmployeeFunctionTableModel();
    }
    
    @Override
    protected TableColumnModel initTableColumnModel() {
        // Four columns for model indexes 0 to 3: the first is 200 wide, the second 75 and the last
        // two 100.
        TableColumnModel tcm = new DefaultTableColumnModel();
        TableColumn tc = new TableColumn(0,200);
        tcm.addColumn(tc);
        
        tc = new TableColumn(1,75);
        tcm.addColumn(tc);
        
        tc = new TableColumn(2,100);
        tcm.addColumn(tc); 
        
        tc = new TableColumn(3,100);
        tcm.addColumn(tc);
        
        return tcm;
    }
    
    @Override
    public PersistentObject mapRowToObject(int row, PersistentObject obj){
        EmployeeFunctionDialogs efd = (EmployeeFunctionDialogs) obj;
        try{
            // The text of column 1 becomes the selectable flag: "true" in any letter case gives
            // true, and any other text gives false. If reading fails, the trace is printed and efd
            // is returned unchanged.
            efd.setSelectable((Boolean.valueOf(tableModel.getValueAt(row,1).toString())).booleanValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return efd;
    }
    
    @Override
    protected void createHeaderPanel() {
    }
    @Override
    public ArrayList getHeaderForPrint() {
        return null;
    }
    
    private void fillTable(EmployeeFunction ef) {
        // Only a stored function can be completed, so null or an ID <= 0 does nothing.
        if((ef == null) || (ef.getID() <= 0)) {
            return;
        }
        
        try {
            // Asks the server to add the function's missing dialog links before populate reloads
            // the grid.
            ProxyAppServer.getInstance().getPlantMgr().fillDialogsPerEmployeeFunctionTable(ef.getID());
        } catch(Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgError"));
        }
    }
    
    public void populate(EmployeeFunction ef, boolean fillTable) {
        employeeFunction = ef;
        this.fillTable = fillTable;
        
        if(fillTable) {
            fillTable(employeeFunction);
        }
        
        populate();
    }
    
    public boolean actionSave(long idEmployeeFunction) {
        // A new function takes the ID it received when stored, so the saves below refer to it.
        if(employeeFunction.getID() <= 0) {
            employeeFunction.setID(idEmployeeFunction);
        }
        
        setMode(3);
        
        // Commits an open cell edit so its value is in the model before the modified rows are
        // read.
        table.editingStopped(new ChangeEvent(table));
        if (((ABSEditableTableModel) tableModel).somethingChanged) {
            // First pass: only rows recorded as modified that already have a stored ID are
            // updated.
            int index = ((ABSEditableTableModel) tableModel).modifiedRows.size();
            for (int i = 0; i < index; i++) {
                int row = (((ABSEditableTableModel) tableModel).modifiedRows.get(i)).intValue();
                if (tableModel.getRowID(row) > 0) {
                    try {
                        saveRecord(row);
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                        return false;
                    }
                }
            }
        }
        
        int index = tableModel.getRowCount();
        // Second pass: each row with ID <= 0 goes to saveRecord, which throws for such rows. Any
        // such row therefore makes this method report the error and return false.
        for (int i = 0; i < index; i++) {
            if (tableModel.getRowID(i) <= 0) {
                try {
                    saveRecord(i);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return false;
                }
            }
        }
        ((ABSEditableTableModel) tableModel).somethingChanged = false;
        ((ABSEditableTableModel) tableModel).modifiedRows.clear();
        
        ListSelectionModel selectionModel = table.getSelectionModel();
        selectionModel.clearSelection();
        table.setRowSelectionInterval(0,0);
        
        return true;
    }
    
    @Override
    public void saveRecord(int row)throws Exception{
        EmployeeFunctionDialogs efd = null;
        // The dialog ID is element 1 of the row's object list. With row ID 42 and element 1 "7",
        // link 7/42 is loaded, given the selectable flag from the cell and written back.
        long id = tableModel.getRowID(row);
        long idDialog = 0;
        ArrayList line = (ArrayList) (getTableModel()).getObjectAt(row);
        idDialog = Long.parseLong(line.get(1).toString());
        
        if(id > 0) {
            efd = (EmployeeFunctionDialogs) ProxyAppServer.getInstance().getPlantMgr().getEmployeeFunctionDialogs(idDialog, id);            
            efd = (EmployeeFunctionDialogs) mapRowToObject(row, efd);
            ProxyAppServer.getInstance().getPlantMgr().updateEmployeeFunctionDialogs(efd);            
        } else {        
            throw new IllegalArgumentException("DialogsPerEmployeeFunctionTable.saveRecord("+row+") id==0");
        }
    }
    
    public void saveEmployeeFunctionDialogs(EmployeeFunction efd) throws Exception {
        // Adds a new link for each row, with the dialog ID from element 1 and the selectable flag
        // from element 3, where only "true" in any letter case gives true. A failure stops the
        // loop, and the earlier rows stay added.
        ArrayList line = null;
        EmployeeFunctionDialogs ed = null;
        long idDialog = -1;
        
        for(int row = 0; row < tableModel.getRowCount(); row++) {
            line = (ArrayList) (getTableModel()).getObjectAt(row);
            
            ed = new EmployeeFunctionDialogs();
            ed.setEmployeeFunction(efd);
            
            idDialog = Long.parseLong(line.get(1).toString());
            ed.setDialogs(new Dialogs(idDialog));
            ed.setSelectable(Boolean.parseBoolean(line.get(3).toString()));
            
            ProxyAppServer.getInstance().getPlantMgr().addEmployeeFunctionDialogs(ed);
        }
    }
    
    public boolean areNewRowsInTable() {
        // Only an ID of exactly 0 counts as new; negative IDs do not, unlike the <= 0 test in
        // actionSave.
        int i = 0;
        int rows = tableModel.getRowCount();
        for (i = 0; i < rows; i++) {
            if (tableModel.getRowID(i) == 0){
                return true;
            }
        }
        return false;
    }    
}
