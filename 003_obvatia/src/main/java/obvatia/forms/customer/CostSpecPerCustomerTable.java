/*
 * Shows the cost specifications of one customer chosen in the srfCustomer field, and edits them
 * through a dialog. Each row object is an ArrayList whose element 0 is the record ID as a Long and
 * whose element 3 is a Boolean that, when true, keeps Delete disabled. The table listens to its
 * own selection, so every selection change runs refreshButtons. actionAfterSelectingCustomer and
 * refreshButtons set the toolbar from the selected row and whether the customer is active.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCostSpecification;
import obvatia.forms.CustomerMasterDetailTable;
import obvatia.models.customer.CostSpecPerCustomerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CostSpecPerCustomerTable extends CustomerMasterDetailTable implements ListSelectionListener{
     ABSResourceBundle res = ABSResourceBundle.getBundle("CostSpecPerCustomer_Res");
     Customer customer;

     /**
      * The customer field is limited to the current business unit and also offers inactive
      * customers, marking them. The table registers itself as the listener of its own row
      * selection.
      */
     public CostSpecPerCustomerTable(Frame parent) {
          super(parent);
          this.setTitle(this.res.getString("Title"));
          srfCustomer.setFilterForBusinessUnit(true);          
          srfCustomer.setFilterForActive(false);
          srfCustomer.setNotNull(true);
          srfCustomer.setShowInactiveWarnings(true);
          srfCustomer.setChangeBackgroundColorOnInactive(true);
          srfCustomer.setColorInactiveIfDisabled(true);
          srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
          this.table.getSelectionModel().addListSelectionListener(this);
     }


     /**
      * Fixes the table to one customer: the field shows it but is disabled, and the button and
      * grid logic runs as if the user had picked it.
      */
     public void setCustomer(Customer cust){
          this.customer = cust;
          srfCustomer.setPersistentObject(cust);
          srfCustomer.setEnabled(false);

          this.actionAfterSelectingCustomer(cust);
     }

     public void deleteRecord(long row) throws Exception{
          // Element 0 of the row of the record handed holds its ID as a Long.
          ArrayList rowObj = (ArrayList)this.tableModel.getObjectAt(this.tableModel.getIndexOf(row));
          long id = ((Long)rowObj.get(0)).longValue();

          // Deletes by that ID as a CustomerCostSpecification; exceptions reach the caller.
          ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, CustomerCostSpecification.class);
     }

     /**
      * Reloads the grid after each deletion.
      */
     public void actionsAfterDelete() {
            this.actionRefreshGrid();
     }




     /**
      * Returns null if loading fails.
      */
     public Collection getCollection(SelectionCriteria conditions) {
          Collection rows = null;
          try {
               rows = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(
                          conditions, CustomerCostSpecification.class);
          } catch (Exception ex) {
               ExceptionHandler.handle(ex);
          }
          return rows;
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception{
         return new CostSpecPerCustomerDialog(this.getAccessLevel(), this.tableModel);
    }

    protected IABSTableModel initTableModel(){
          return new CostSpecPerCustomerTableModel();
    }

    /**
     * Four view columns for model columns 0 to 3, with preferred widths 75, 200, 100 and 150.
     */
    protected TableColumnModel initTableColumnModel(){
          TableColumnModel tcm = new DefaultTableColumnModel();
          tcm.addColumn(new TableColumn(0, 75));
          tcm.addColumn(new TableColumn(1, 200));
          tcm.addColumn(new TableColumn(2, 100));
          tcm.addColumn(new TableColumn(3, 150));
          return tcm;
    }

    /**
     * Filters by customer ID and, only when onlyShowActive is true, also by active. A null
     * customer clears the rows. The grid refresh and the button update run in both cases.
     */
    protected void populate(Customer customer, boolean onlyShowActive){
         if(customer != null){
              long customerID = customer.getID();
                   
              SelectionCriteria sc = new SelectionCriteria();
              sc.addCondition("customer_id", 1, Long.valueOf(customerID), 9);
              if(onlyShowActive)
                    sc.addCondition("active", 1, Boolean.valueOf(onlyShowActive), 9);

              populate(sc);
              
         }
         else
              this.tableModel.removeAllRows();
         
         this.actionRefreshGrid();
         this.refreshButtons();
          
     }

     /**
      * Reloads through the superclass only while srfCustomer has a selected customer; otherwise it
      * just clears the rows.
      */
     public void actionRefreshGrid(){
          if (!actionsBeforeRefresh())
             return;

          if(this.srfCustomer.getSelectedCustomer() == null)
               tableModel.removeAllRows();
          else
               super.actionRefreshGrid();
          this.actionsAfterRefresh();
     }


     private class CostSpecPerCustomerDialog extends JDataEntryDialog{
           public CostSpecPerCustomerDialog(int accessLevel, IABSTableModel myModel)
              throws Exception{
                super(accessLevel, myModel);
                this.setTitleForm(res.getString("Title"));
           }

           protected JABSPresentationObject createPresentationObject(){
                   return new JCostSpecPerCustomer();
           }


           /**
            * Refreshes the owning table's grid and always reports success.
            */
           public boolean actionSave(){
                 CostSpecPerCustomerTable.this.actionRefreshGrid();
                 return true;
           }

     }


     /**
      * Reloads the full customer by ID when it is saved. If that fails, the passed object is used.
      * The selected row is read before the superclass runs.
      */
     protected void actionAfterSelectingCustomer(Customer cust){
          try{
               if(cust != null && cust.getID() > 0)
                    cust = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(cust.getID());

          }catch(Exception e){
               ExceptionHandler.handle(e);
          }

          ArrayList rowObj = (ArrayList)this.tableModel.getObjectAt(this.table.convertViewRowToModelRow(this.table.getSelectedRow()));

          super.actionAfterSelectingCustomer(cust);
          this.btnAdd.setEnabled(this.btnAdd.isEnabled() && (cust != null && cust.isActive()));
          adjustToolbarButtons(cust == null ? false : cust.getID() > 0 && cust.isActive() == false);
          // Delete needs a saved active customer, a selected row whose element 3 is false, and at
          // least one row. Duplicate drops the row condition.
          this.btnDelete.setEnabled(cust != null && cust.getID() > 0 && rowObj != null && ((Boolean)rowObj.get(3)).booleanValue() == false && cust.isActive() && tableModel.getRowCount() > 0);
          this.btnDuplicate.setEnabled(cust != null && cust.getID() > 0  && cust.isActive() && tableModel.getRowCount() > 0);
     }

     // When locked only allow print
     protected void openDialog(int mode) throws Exception {
          // Unlike the date-aware check in CostCentersTable, this uses isActive() of the customer
          // selected in the field.
          boolean custActive = (srfCustomer.getSelectedCustomer() != null && srfCustomer.getSelectedCustomer().isActive());
          super.openDialogReadOnly(custActive, mode);
     }

     public void valueChanged(ListSelectionEvent e) {
          this.refreshButtons();
     }


     /**
      * Does nothing when no row is selected or the row object is null. Add and Duplicate follow
      * only whether the customer is active.
      */
     public void refreshButtons(){
          if(this.table.getSelectedRow() < 0)
               return;
          ArrayList rowObj = (ArrayList)this.tableModel.getObjectAt(this.table.convertViewRowToModelRow(this.table.getSelectedRow()));

          if(rowObj == null)
               return;
          boolean custActive = (this.srfCustomer.getSelectedCustomer() != null && this.srfCustomer.getSelectedCustomer().isActive());
          this.btnDelete.setEnabled(!((Boolean)rowObj.get(3)).booleanValue() && custActive);
          this.btnAdd.setEnabled(custActive);
          this.btnDuplicate.setEnabled(custActive);
     }


}
