/*
 * Shows the private-person clients of the selected customer, optionally narrowed to one
 * department, and keeps the Add and Move Client buttons in step with the selection.
 * actionCustomerSelected and actionDepartmentSelected store the selection, push the department
 * into the typed table model and any open ClientDialog, then refresh the grid. actionRefreshGrid
 * reloads through the inherited populate while keeping the selected row. Every model change
 * reaches tableChanged, which recomputes button states from access level, row count, residential
 * settings and the selected client's inactive date.
 */
package obvatia.forms.pwb;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.pwb.Client;
import obvatia.models.pwb.ClientPrivatePersonTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;

import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class PrivateClientTable extends ClientTable  implements ListSelectionListener {
    private ABSResourceBundle res;
    /**
     * Typed reference to the same model returned by initTableModel, kept so the department filter
     * can be set on it later.
     */
    private ClientPrivatePersonTableModel tmPrivatePerson;
    private DefaultTableColumnModel tcmPrivatePerson;



    public PrivateClientTable(Frame f) {
        super(f);

        initTableColumnModel();

        // The bundle may already be set, so it is only loaded when still null; setTitle just below
        // needs it.
        if (res == null) {
            res = ABSResourceBundle.getBundle("Client_Res");
        }

        setTitle(res.getString("Clients"));

        setTitleVisible(false);

        // No customer is selected yet, so Add starts disabled; actionCustomerSelected enables it
        // for full access.
        if (btnAdd != null) btnAdd.setEnabled(false);

        table.getSelectionModel().addListSelectionListener(this);

    }






    protected IABSTableModel initTableModel() {
        tmPrivatePerson = new ClientPrivatePersonTableModel();
        return (IABSTableModel) tmPrivatePerson;
    }



    /**
     * Six columns map model indices 0 to 5 one-to-one, with widths alternating 100 and 150.
     */
    protected TableColumnModel initTableColumnModel() {

        tcmPrivatePerson = new DefaultTableColumnModel();

        tcmPrivatePerson.addColumn(new TableColumn(0, 100));
        tcmPrivatePerson.addColumn(new TableColumn(1, 150));
        tcmPrivatePerson.addColumn(new TableColumn(2, 100));
        tcmPrivatePerson.addColumn(new TableColumn(3, 150));
        tcmPrivatePerson.addColumn(new TableColumn(4, 100));
        tcmPrivatePerson.addColumn(new TableColumn(5, 150));

        return tcmPrivatePerson;
    }



    public void actionRefreshGrid() {

        // With no customer there is nothing to query, so the grid is emptied instead of populated.
        if(selectedCustomer==null){
            tableModel.removeAllRows();
            return;
        }

        int selectedRow = table.getSelectedRow();
        populate();
        try {
            // If the old row was -1 or no longer exists after populate, any exception from
            // restoring it is only printed, so the reload still stands.
            table.setRowSelectionInterval(selectedRow,selectedRow);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }






    public void actionCustomerSelected(Customer customer) {

        try {
            // The previous department filter is cleared before the refresh below, so the new
            // customer's grid is not narrowed by a department chosen for another customer.
            tmPrivatePerson.setDepartment(null);
            if(dataEntryDialog!=null)          ((ClientDialog)dataEntryDialog).setDefaultDepartment(null);

            selectedCustomer = customer;
            // Access level 0 means full access throughout this class; only then can clients be
            // added.
            btnAdd.setEnabled(super.getAccessLevel()==0);
            actionRefreshGrid();

            // The dialog receives the customer only after the grid reload.
            if (dataEntryDialog!=null)          ((ClientDialog)dataEntryDialog).setCustomer(selectedCustomer);




        } catch (Throwable thr) {
            ExceptionHandler.handleWithDialog(thr, res.getString("Error"));
        }
    }






    public void actionDepartmentSelected(Department dep, boolean onlyDepartmentSelected) {
        this.onlyDepartmentSelected = onlyDepartmentSelected;
        selectedDepartment = dep;
        tmPrivatePerson.setDepartment(dep);
        if (dataEntryDialog!=null)    ((ClientDialog)dataEntryDialog).setDefaultDepartment(dep);



        try {

            // A null department with onlyDepartmentSelected empties the grid without a query; any
            // other case reloads, and actionRefreshGrid itself empties the grid when no customer
            // is chosen.
            if(dep==null && onlyDepartmentSelected) {
                tableModel.removeAllRows();
            }else {
                actionRefreshGrid();
            }


        } catch (Throwable thr) {
            ExceptionHandler.handleWithDialog(thr, res.getString("Error"));
        }
    }





    public void tableChanged(TableModelEvent e) {
        // Row count and selection can change with any model event, so the buttons are recomputed
        // after the superclass handles it.
        super.tableChanged(e);
        refreshButtons();
    }






    private void refreshButtons() {

        boolean fullAccess = super.getAccessLevel()== 0;
        boolean gridFilled = tableModel.getRowCount()>0;
        // True only when the customer has residential settings whose getCustomerClients() returns
        // 0; a null customer or settings gives false.
        boolean residential = selectedCustomer!=null &&
                selectedCustomer.getCustomerResidentialSettings()!=null &&
                selectedCustomer.getCustomerResidentialSettings().getCustomerClients()==0;

        if(btnAdd!=null){
            btnAdd.setEnabled(selectedCustomer!=null && fullAccess);
        }

        if(btnMoveClient!=null){
            boolean moveAllowed = false;
            //check if client is selected and if it is still active
            int selected = table.getSelectedRow();
            if(selected>=0){
                // A view row is converted to its model row before reading the Client object, since
                // the view order may differ.
                int sel = table.convertViewRowToModelRow(selected);
                if(sel>=0){
                    moveAllowed=true;
                    Client c = (Client) tableModel.getObjectAt(sel);

                    if(c.getDateInactive()!=null){
                        //check if this date is in the past. If it is, can't be moved
                        if(ABSUtil.compareSQLDates(c.getDateInactive(),currentDate)<=0){
                            moveAllowed=false;

                        }
                    }

                }
            }

            // All four conditions must hold: residential settings, a non-empty grid, full access
            // and an allowed selected client.
            btnMoveClient.setEnabled(residential && gridFilled && fullAccess && moveAllowed);
        }
    }





}
