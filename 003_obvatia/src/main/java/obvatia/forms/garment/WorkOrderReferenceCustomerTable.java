/*
 * Edits the customers attached to one work order reference number as a child grid of that parent,
 * in memory rather than straight in the database. populate fills the model from the parent's
 * customer list and then sets the parent's list to the model's array so the two stay in step. A
 * delete first checks the parent form's in-use work orders and refuses if any of them uses the
 * same customer; otherwise the row is flagged 'D' and the parent is marked as changed. The nested
 * dialog refuses to save a second row for a customer that another row already uses.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.WorkOrderReferenceCustomer;
import obvatia.bl.garment.WorkOrderReferenceNumber;
import obvatia.dto.garment.DTOInUseByWorkOrder;
import obvatia.models.garment.WorkOrderReferenceCustomerTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class WorkOrderReferenceCustomerTable extends JABSTablePanel {

    private ABSResourceBundle i18n = ABSResourceBundle.getBundle("WorkOrderReferenceNumber_Res");

    public WorkOrderReferenceCustomerTable() {
        super(false, 5);
        setTitle(i18n.getString("titleCustomers"));
        
        // Turning off database deletion sends deletes to deleteRecord below, which only flags the
        // row.
        setDelFromDatabase(false);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog gets this table's model, so its duplicate check in actionSave sees all
        // current rows.
        WorkOrderReferenceCustomerDialog dialog =
                new WorkOrderReferenceCustomerDialog(getAccessLevel(), getTableModel());
        return dialog;
    }

    /**
     * Must be returning an instance of a class that extends IABSTableModel.
     * @return an instance of the table model
     */
    @Override
    protected IABSTableModel initTableModel() {
        return new WorkOrderReferenceCustomerTableModel();
    }

    /**
     * Must be returning an TableColumnModel instance
     * @return a table column model for this table
     */
    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Model column 4 is placed third, so the display order is 0, 1, 4, 2, 3 rather than model
        // order.
        tcm.addColumn(new TableColumn(0, 60));
        tcm.addColumn(new TableColumn(1, 80));
        tcm.addColumn(new TableColumn(4, 75));
        tcm.addColumn(new TableColumn(2, 80));
        tcm.addColumn(new TableColumn(3, 80));
        return tcm;
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // Reloads from the parent object first, so the returned rows match the parent's current
        // list.
        populate();
        return tableModel.getDataArray();
    }

    @Override
    public void populate() {
        // The parent object must be a WorkOrderReferenceNumber; the cast fails for any other type.
        WorkOrderReferenceNumber wo = (WorkOrderReferenceNumber) getParentObject();
        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
        poChildTM.populate(wo.getAllWorkOrderRefereceCustomers());
        wo.setAllWorkOrderRefereceCustomers(poChildTM.getDataArray());
    }

    /**
     * Selects the first row when the new data is not empty; an empty list leaves nothing selected.
     */
    public void populate(ArrayList data) {
        getTableModel().setDataArray(data);

        if (tableModel.getRowCount() > 0) {
            table.setRowSelectionInterval(0, 0);
        }
    
    }

    @Override
    protected boolean actionsBeforeDelete(Object obj) throws Exception {
        WorkOrderReferenceCustomer at = (WorkOrderReferenceCustomer) obj;

        // Customers are compared by ID. For example, a row for customer 42 with any in-use work
        // order whose customer ID is 42 shows the error and returns false, which cancels the
        // delete.
        long custID = at.getCustomer().getID();
        //now get the list of work orders using this reference customer
        Iterator i = ((JWorkOrderReferenceNumber) getParentPresentationObject()).
                getInUseByWorkOrders().getTableModel().getDataArray().iterator();
        DTOInUseByWorkOrder dtoWO;

        while (i.hasNext()) {
            dtoWO = (DTOInUseByWorkOrder) i.next();
            if (custID == dtoWO.getCustomerID()) {
                JOptionPane.showMessageDialog(this,
                        i18n.getString("msgReferenceNumberUsed") + " " + 
                        ((WorkOrderReferenceNumber) getParentObject()).getReferenceNumber() + " " + 
                        i18n.getString("msgDeleteNotPossible"),
                        i18n.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        // Only when no work order uses the customer does the superclass's own pre-delete check
        // run.
        return super.actionsBeforeDelete(obj);
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        // The row is found by ID and flagged 'D' rather than removed, and marking the parent as
        // changed lets the parent form see that it has unsaved edits.
        WorkOrderReferenceCustomer at = (WorkOrderReferenceCustomer) tableModel.getObjectAt(tableModel.getIndexOf(id));
        at.setDbFlag('D');
        getParentPresentationObject().setSomethingChanged(true);
    }

    /**
     * Adds or edits one reference customer row through a JWorkOrderReferenceCustomer form, working
     * on the shared table model.
     */
    public static class WorkOrderReferenceCustomerDialog extends JDataEntryDialog {

        private ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrderReferenceNumber_Res");

        public WorkOrderReferenceCustomerDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, false);
            setTitleForm(res.getString("titleWorkOrderReferenceCustomer"));
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JWorkOrderReferenceCustomer();
        }

        @Override
        public boolean actionSave() {
            
            WorkOrderReferenceCustomer currentWORC =
                    (WorkOrderReferenceCustomer) ((JWorkOrderReferenceCustomer) absPresentationObject).getCurrentObject();
            // The duplicate check is skipped when there is no current object or the grid is empty.
            if ((currentWORC != null)
                    && (getTableModel().getDataArray() != null)
                    && (!getTableModel().getDataArray().isEmpty())) {

                Iterator it = getTableModel().getDataArray().iterator();
                while (it.hasNext()) {
                    WorkOrderReferenceCustomer worc = (WorkOrderReferenceCustomer) it.next();
                    // The check compares references, so the row being edited is not counted as a
                    // duplicate of itself; another row with the same customer ID blocks the save.
                    if (worc != currentWORC
                            && worc.getCustomer().getID() == currentWORC.getCustomer().getID()) {
                        JOptionPane.showMessageDialog(this,
                                res.getString("msgReferenceForSameCustomer"),
                                res.getString("Error"),
                                JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
            }

            // The parent is marked as changed only when the save succeeds.
            boolean b = super.actionSave();
            if (b) {
                tablePanel.getParentPresentationObject().setSomethingChanged(true);
            }
            return b;
        }
    }
}
