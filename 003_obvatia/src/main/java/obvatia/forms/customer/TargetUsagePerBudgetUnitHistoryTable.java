package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.TargetUsagePerBudgetUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.customer.TargetUsagePerBudgetUnitHistoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Collection;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Read-only history list of the target usage records stored for the object currently selected in
 * the parent dialog; each row is one validity period of that object.
 */
public class TargetUsagePerBudgetUnitHistoryTable extends JABSTablePanel {
    
    private transient ABSResourceBundle res;
    public JTargetUsagePerBudgetUnitHistory parentDialog;
  
    public TargetUsagePerBudgetUnitHistoryTable( JTargetUsagePerBudgetUnitHistory parentDialog, String title) {
        super(true, 39, false, true, true, false); 
        this.setTitle(title);
        this.setOneFaddingLabel();
        this.parentDialog = parentDialog;
        res = ABSResourceBundle.getBundle("TargetUsagePerBudgetUnit_Res");        
    }
   
    @Override
    protected void configureTable() {
    }

  /**
     * Answer a newly created DataEntryDialog that is capable of handling the
     * add and modify actions for this particular JABSTablePanel subclass.
     *
     * @return A newly created DataEntryDialog.
     * @throws Exception in case a problem occurs while trying to create the
     *         underlying PresentationObject.
     * @see DataEntryFormIC
     * @see JABSTablePanel#actionAdd()
     * @see JABSTablePanel#actionModify()
     */
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {        
        return new AddModifyDialog(getAccessLevel(), tableModel);
    }
    
    @Override
    protected IABSTableModel initTableModel() {
        return new TargetUsagePerBudgetUnitHistoryTableModel();
    }
    
    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 100));
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(3, 100));
        tcm.addColumn(new TableColumn(4, 100));
        tcm.addColumn(new TableColumn(5, 100));
        return tcm;
    }

    /**
     * @see JABSTablePanel#getParentObject()
     */
    @Override
    public PersistentObject getParentObject() {
        // May be null when the parent dialog has no current object; getCollection treats that case
        // as an empty history.
        return parentDialog.getCurrentObject();
    }

    /**
     * @see JABSTablePanel#getCollection(SelectionCriteria)
     */
    @Override
    public Collection getCollection(SelectionCriteria sc)throws Exception{
        // Stays null when there is no parent object, so the panel gets null rather than an empty
        // list.
        List<TargetUsagePerBudgetUnit> historyList = null;
        TargetUsagePerBudgetUnit tubu = (TargetUsagePerBudgetUnit)getParentObject();
        if(tubu!=null){
            historyList = ProxyAppServer.getInstance().getCustomerMgr().
                getTargetUsagePerBudgetUnitHistory(tubu);
        }
           // Returns the server list as is; the history rows are loaded only through the customer
           // manager, never from the selection criteria.
           return historyList; 
    }

    
    /**
     * Keeps the previously selected row selected after the reload.
     */
    @Override
    public void populate(){    
       int row = table.getSelectedRow();
       populate(getSelectionCriteriaFromDB());
       // Assumes the reloaded history still has a row at the old index; with no prior selection
       // (row -1) or a shorter list the selection call fails.
       table.setRowSelectionInterval(row, row);
    }
    
    /**
     * Deletes the record from the database and then reloads the parent table
     * of the parent dialog.
     *
     * @param id The id of the record that is to be removed.
     */
    @Override
    public void deleteRecord(long id) throws Exception {
        // A server-side failure is shown through the exception handler and not rethrown, so the
        // parent tables are refreshed even when the delete did not succeed.
        try{
              ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, TargetUsagePerBudgetUnit.class);       
        }catch(ServerArchipelException se){
                 ExceptionHandler.handle(se);           
        }        
        // Cancelling changes on the owning department or product table reloads it so that it no
        // longer shows the removed period; other parent table types are left untouched.
        if(parentDialog.getParentTable() instanceof TargetUsagePerBudgetUnitByDepTable){
            ((TargetUsagePerBudgetUnitByDepTable)parentDialog.getParentTable()).actionCancelChanges();
        }
        if(parentDialog.getParentTable() instanceof TargetUsagePerBudgetUnitByProdTable){
            ((TargetUsagePerBudgetUnitByProdTable)parentDialog.getParentTable()).actionCancelChanges();
        }
    }
    
 
    /**
     * Specialized DataEntryDialog that is responsible for managing add and
     * modify operations for this particular JABSTablePanel subclass.
     */
    public static class AddModifyDialog extends JDataEntryDialog {        
        /**
         * Instance field, so each dialog loads its own bundle; the outer res cannot be used from
         * this static class.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("TargetUsagePerBudgetUnit_Res");
        /**
         * Constructor for a new AddModifyDialog.
         * @param accessLevel The current access level that has been granted to
         *        the currently logged in WebUser.
         * @param myModel The underlying table model on which this dialog will
         *        perform the actual operations.
         * @throws Exception in case a problem occurs while the presentation
         *         object and the interface component are being initialized.
         */
        public AddModifyDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);     
            setTitleForm( res.getString("titleModifyTargetUsage"));
            titleLabel.setText(res.getString("titlemodifyTargetUsage")); 
            // Save starts disabled; the presentation object must enable it before an edit can be
            // stored.
            btnSave.setEnabled(false);             
        }

        /**
         * @see JDataEntryDialog#createPresentationObject()
         */
        @Override
        protected JABSPresentationObjectGeneric<TargetUsagePerBudgetUnit> createPresentationObject() {
            return new TargetUsageHistoryAddModify();  
        }

        /**
         * @see DataEntryFormIC#actionSave()
         * 
         */
        @Override
        public boolean actionSave() {
            // The history table is reloaded only after a successful save, which also restores the
            // row selection.
            boolean save = super.actionSave();
            if (save) {
                getTablePanel().populate();
            }return save;
        }
        
        /**
         * Overriden to avoid null table pointer
         */
        
       @Override
        public void actionCancel(){
            try{
                if (!isVisible()) {
                    return;
                }

                // Returns silently when the dialog has no table, instead of letting the inherited
                // cancel fail on it.
                if (table == null) {
                    return;
                }

                table.repaint();
                setVisible(false);
                tablePanel.dialogClosed();

                JFrame frame = tablePanel.getParentFrame();

                // Restore a minimized parent frame with its previous location and size
                if ((frame != null) && (frame.getState() == JFrame.ICONIFIED)) {
                    Point p = frame.getLocation();
                    Dimension size = frame.getSize();
                    frame.setState(JFrame.NORMAL);
                    frame.setLocation(p);
                    frame.setSize(size);
                    frame.setVisible(true);
                }

                if (frame != null) {
                    frame.requestFocus();
                }    

                // Focus goes to the frame first and then to the table, so the table ends up
                // holding keyboard focus.
                table.requestFocus();
            }catch(Exception e){
                ExceptionHandler.handle(e);
            }
            
        }        
               
    }

}
