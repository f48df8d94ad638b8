/*
 * Lets the operator find the sort batch that holds a customer's items and hands the chosen batch
 * back to the outscan sort-batch form. The search starts either from a scanned item ID code or
 * from a chosen customer and then a department. A scan goes through actionIDCodeEntered, which
 * checks the item against the current plant department and business unit, fills and locks both
 * fields and loads the table. A manual choice goes through actionCustomerSelected, which fills the
 * department combo, and then actionDepartmentSelected, which loads the table from getCollection.
 * Row selection runs refreshToolbar to gate OK, and OK or Cancel tear down the parent's search
 * panel, whose ID code field and message area this panel borrows.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.scan.BatchJobContent;
import obvatia.bl.scan.UniqueItem;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.models.scan.SearchCustomerInBatchTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.IScanListener;
import obvatia.scan.JIDCodeLabel;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SearchCustomerInBatchTable extends JABSTablePanel implements ListSelectionListener
{
   private ABSResourceBundle   res;
       
    private JOutScanSortBatch parent;
    private JDialog parentDialog;
  
    private ABSGridBagPanel panel;
    
    /**
     * True once a scanned ID code has filled and locked the fields; department changes then no
     * longer reload the table, and actionOk forwards the item to the parent's second panel. Only
     * actionOk's reset branch clears it.
     */
    private boolean IDCodeEntered;
    //search customer fields
    private JLabel               lblCustomer;
    private JABSCustomerSearchField    srfCustomer;
    private JLabel               lblDepartment;
    private DepartmentComboBox   cmbDepartment;  
    
    private JABSOKButton btnOK;
    private JABSCancelButton btnCancel;   
    
    /**
     * Item found for the last scanned ID code; actionOk reads its primary ID again.
     */
    private UniqueItem ui;
    /**
     * Batch content of the selected row, set by refreshToolbar and used by actionOk to pick the
     * batch in the parent form.
     */
    private BatchJobContent bjc;
    
    /**
     * Kept so the same adapter can be removed from the hosting dialog when this panel closes it.
     */
    private WindowAdapter windowAdapter;
    
    private IScanListener scanListener;

    public SearchCustomerInBatchTable(JDialog parentDialog, JOutScanSortBatch parent)
    { 
       // res, the labels, the fields, headerPanel and btnOK are assigned only in createHeaderPanel
       // and createFooterPanel, so the code after super relies on those having run during
       // superclass construction.
       super(true, 0);
       setTitle(res.getString("titleSearchCustomerInBatch"));
       setInnerFaddingLabelText(res.getString("titleBatches"));
       
       this.parent = parent;
       this.parentDialog = parentDialog;
       // init runs only after parent and parentDialog are stored, because it reads
       // parent.searchPanel and registers on parentDialog.
       init();
    }
    
   public void init()
   {      
      table.getSelectionModel().addListSelectionListener(this);
      
      parent.searchPanel.setScanOK(false);
      scanListener = new IScanListener() {
         @Override
         public void scanPerformed(ScanEvent event) {
            actionIDCodeEntered();
         }
      };
      
      // While this panel is open, scans in the parent's ID code field are routed to this panel's
      // lookup.
      parent.searchPanel.IDCodeField.setScanConsumer( event -> actionIDCodeEntered() );
           
      panel = new ABSGridBagPanel();
      panel.addComponent(new JIDCodeLabel(), 1, 1);
      // A Swing component has only one container, so adding the parent's ID code field and message
      // area here moves them into this panel.
      panel.addComponent(parent.searchPanel.IDCodeField, 1, 2);  
      panel.addComponent(lblCustomer, 2, 1);  
      panel.addComponent(srfCustomer, 2, 2);  
      panel.addComponent(lblDepartment, 3, 1);      
      panel.addComponent(cmbDepartment, 3, 2);
      panel.addComponent(parent.searchPanel.getTxtMessageArea(), 4, 1, 4, 1);
             
      headerPanel.add(panel, BorderLayout.CENTER);
      
      // Closing the dialog with the window control runs the same teardown as the Cancel button.
      windowAdapter = new WindowAdapter() 
      {
         public void windowClosing(WindowEvent e)
         {
            actionCancel();
         }
      };
      parentDialog.addWindowListener(windowAdapter);
   }
   
   protected void createHeaderPanel()
   {
      // Loaded here because the constructor body already reads res right after super returns.
      res = ABSResourceBundle.getBundle("OutscanSortBatchForm_Res");
      
      lblCustomer = new JLabel();
      lblCustomer.setText(res.getString("lblCustomer_Text")); 
           
      srfCustomer = new JABSCustomerSearchField();
      srfCustomer.setFilterForProcessedOrDefaultBUAndPlantDepartment(true);
      srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);     
      lblCustomer.setLabelFor(srfCustomer);
      
      //listen for changes of the searchfields
      srfCustomer.addPropertyChangeListener(new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent evt) 
         {
             // Only a change of the selected customer reacts; other property changes from the
             // search field are ignored.
             if (evt.getPropertyName().equals("selectedItem"))
             { 
                actionCustomerSelected();
            }
         }
      });

      lblDepartment = new JLabel();
      lblDepartment.setText(res.getString("lblDepartment_Text")); 
      
      cmbDepartment = DepartmentComboBox.createComboBox();
      cmbDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      // Stays disabled until actionCustomerSelected sees a non-null customer.
      cmbDepartment.setEnabled(false);
      lblDepartment.setLabelFor(cmbDepartment);     
      
      cmbDepartment.addActionListener(new ActionListener()
      {
	      public void actionPerformed(ActionEvent e)
	      {
	         actionDepartmentSelected();
	      }
      });
      
      headerPanel = new JPanel(new BorderLayout());
   }
   
   /**
    * Rejects the code with an error dialog and resetFields when no item exists, when the item's
    * plant department is not the current one, or when its customer is not served here. Otherwise
    * it shows the item's department, locks both fields and loads the table.
    */
   public void actionIDCodeEntered()
   {
      String idCode = parent.searchPanel.IDCodeField.getText();
      try{
         ui = (UniqueItem) ProxyAppServer.getInstance().getScanMgr().getUniqueItem(idCode, false);
         if(ui == null)
         {
	         // ID Code doesn't exist in the Database!
	         JOptionPane.showMessageDialog(this,
	         res.getString("ID_Code_does_not_exist"),
	         res.getString("msgError"),
	         JOptionPane.ERROR_MESSAGE);
            resetFields();
         }
         else
         {
            srfCustomer.setPersistentObject(ui.getCustomer());
            // Stays -1 when neither the item's department nor its customer has a plant department,
            // so the check below fails unless the current ID is also -1. Example: the department's
            // plant department is 7 and the current one is 7, so it passes; a department without
            // one falls back to the customer's.
            long departmentPlantDepartmentID = -1;
            
            if (ui.getDepartment() != null && ui.getDepartment().getPlantDepartment() != null)
            {
               departmentPlantDepartmentID = ui.getDepartment().getPlantDepartment().getID();
            }
            else if (ui.getCustomer() != null && ui.getCustomer().getPlantDepartment() != null)
            {
               departmentPlantDepartmentID = ui.getCustomer().getPlantDepartment().getID();
            }
             
            if (ABSSettings.getCurrentPlantDepartment().getID() != departmentPlantDepartmentID)
            {
               JOptionPane.showMessageDialog(this,
               res.getString("msgWrongPlantDep"),
	         res.getString("msgError"),
	         JOptionPane.ERROR_MESSAGE);
               resetFields();
               return;
            }
            
            // The customer is loaded again by ID so the checks below read its default business
            // unit and plant department from the loaded record.
            Customer uiCustomer = 
               (Customer)ProxyAppServer.getInstance().getScanMgr().genericLoad((ui.getCustomer()).getID(), Customer.class);
            
            boolean isProcessedByCurrentBU = ProxyAppServer.getInstance().getCustomerMgr().
            isCustomerProcessedByBusinessUnit(uiCustomer.getID(), ABSSettings.getCurrentBusinessUnit().getID());
        
            ArrayList departmentsForPlantDep = ProxyAppServer.getInstance().
                  getCustomerMgr().getAllDepartmentsPerCustomerPerPlantDep(ui.getCustomer().getID(), true, 
                           ABSSettings.getCurrentPlantDepartment().getID());
             
            // Rejects the customer in two cases: its default business unit is not the current one
            // and the current one does not process it, or its plant department is missing or
            // different and it has no department in the current plant department. Example: default
            // unit 3, current 5, not processed gives a rejection; default unit 5, plant department
            // 2 against current 4, empty list also gives a rejection.
            if((uiCustomer.getDefaultBU().getID() != ABSSettings.getCurrentBusinessUnit().getID() && !isProcessedByCurrentBU) || 
                  ((uiCustomer.getPlantDepartment() == null || uiCustomer.getPlantDepartment().getID() != ABSSettings.getCurrentPlantDepartment().getID()) 
                  && (departmentsForPlantDep == null || departmentsForPlantDep.size() <= 0)))
            {
               JOptionPane.showMessageDialog(this,
               res.getString("msgWrongCustomer"),
	         res.getString("msgError"),
	         JOptionPane.ERROR_MESSAGE);
	         resetFields();
               return;           
            }  
            
            // add department to combo and select it
            ((IABSTableModel)cmbDepartment.getModel()).addObject(ui.getDepartment());
            cmbDepartment.setSelectedItem(ui.getDepartment());   
            
               //lock fields
            srfCustomer.setEnabled(false);
            cmbDepartment.setEnabled(false);
            // Set before populate; from here on department changes no longer reload the table.
            IDCodeEntered = true;
                        
            populate();
         }
      }
      catch(Exception ex)
      {
         // A failure in any lookup or check is passed to the handler and leaves the fields as they
         // were at that point.
         ExceptionHandler.handle(ex);
      }
   }

   /**
    * Clears both fields, the table and the ID text and disables OK. It neither unlocks the fields
    * nor clears IDCodeEntered.
    */
   public void resetFields()
   {
      //reset fields and required search criteria
      srfCustomer.setPersistentObject(null); 
      cmbDepartment.setSelectedItem(null);
      getTableModel().setDataArray(null);
      
      parent.searchPanel.IDCodeField.setText("");
      btnOK.setEnabled(false);
   }   
   
   /**
    * Fills the department combo for the chosen customer, or empties it when the selection is
    * cleared. Choosing a customer disables the scan field so the two search paths are not mixed.
    */
   public void actionCustomerSelected()
   {
      Customer customer = srfCustomer.getSelectedCustomer();      
      
      cmbDepartment.setEnabled(customer != null);                
      
      if(customer != null)
      {      
         parent.searchPanel.IDCodeField.setEnabled(false);
         
         if (ABSSettings.getCurrentPlantDepartment() != null)
         {  
            try
            {
               // Fresh minimal info supplies the plant department compared below. If loading
               // fails, the combo stays enabled but is not refreshed.
               customer = (Customer)ProxyAppServer.getInstance()
                  .getCustomerMgr().getCustomerMinimalInfo(customer.getID());
            }catch(Exception e){
               ExceptionHandler.handle(e);
               return;
            }
         
            // Customers of the current plant department and customers of another one are loaded
            // through different combo refresh calls, both given the current plant department's ID.
            if (customer.getPlantDepartment() != null &&
                  customer.getPlantDepartment().getID() == ABSSettings.getCurrentPlantDepartment().getID())
            {
               cmbDepartment.refresh(customer.getID(), true, ABSSettings.getCurrentPlantDepartment().getID());
            }
            else
            {
               cmbDepartment.refreshForPlantDep(customer.getID(), true, ABSSettings.getCurrentPlantDepartment().getID());
            }
         }
         else
         {
            // Without a current plant department, the departments are loaded with no plant
            // department argument.
            cmbDepartment.refresh(customer.getID(), true);
         }
      }
      else
      {
         cmbDepartment.removeAllItems();
      }           
   }

   /**
    * Loads batches for a manually chosen department and then moves focus to the table. After an ID
    * scan, or when the selection is cleared, nothing happens.
    */
   public void actionDepartmentSelected()
   { 
      if(cmbDepartment.getSelectedItem() != null && !IDCodeEntered)
         populate();            
      else
         return;
      
      getTable().requestFocus();
   }

   protected void createFooterPanel()
   {
	    //define and configure the ok button
	    btnOK = new JABSOKButton();
	    btnOK.addActionListener(new ActionListener() 
	    {
	        public void actionPerformed(ActionEvent e)
	        {
	            actionOk();
	        }
	    });
	    
	    btnCancel = new JABSCancelButton();
	    btnCancel.addActionListener(new ActionListener() 
	    {
	        public void actionPerformed(ActionEvent e)
	        {
	            actionCancel();
	        }
	    });
      
      // Escape on key release anywhere in the focused window triggers the same teardown as Cancel;
      // the name "close" links the input map entry to the action map entry.
      AbstractAction closeAction = new AbstractAction("close") {
          public void actionPerformed(ActionEvent e) {
              actionCancel();
          }
      };
            
      btnCancel.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).
      put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE , 0, true), "close");
      btnCancel.getActionMap().put(closeAction.getValue(Action.NAME), closeAction);
      
	    footerPanel = new JPanel(new BorderLayout());
	    ABSGridBagPanel panel = new ABSGridBagPanel();
	    panel.addComponent(btnOK, 1, 1);
	    panel.addComponent(btnCancel, 1, 2);       
	    footerPanel.add(panel, BorderLayout.CENTER);
   }
   
   /**
    * All batch job contents of the selected department, or an empty list when none is selected, so
    * a cleared combo gives an empty table on the next load.
    */
   public Collection getCollection(SelectionCriteria sc) throws Exception 
   {
      if(cmbDepartment.getSelectedItem() != null)
      {
         return ProxyAppServer.getInstance().getScanMgr().getAllBatchJobContentsForDepartment(((Department)cmbDepartment.getSelectedItem()).getID());     
      }     
      else
      {
         return new ArrayList<>();
      }      
   }

   public void deleteRecord(long id) throws Exception
   {
   }   
   
   /**
    * Closes the search panel's ports and destroys it, then drops the parent's reference. After
    * this parent.searchPanel is null, so nothing here that reads it may run again.
    */
   private void destroySearchPanel()
   {
      parent.searchPanel.closeComports();
      parent.searchPanel.actionDestroy();
      parent.searchPanel = null;
   }
   
   /**
    * If a planned-delivery-date cancellation is in force, OK clears the search and unlocks the
    * customer field for a new search. Otherwise it closes the dialog, selects the chosen batch in
    * the parent form by batch number and runs the parent's select action.
    */
   public void actionOk()
   {
      if(parent.searchPanel.isCancelSelectionPlannedDeliveryDate())
      {
         srfCustomer.setPersistentObject(null);  
         cmbDepartment.setSelectedItem(null);
         getTableModel().setDataArray(null);
         IDCodeEntered = false;
         srfCustomer.setEnabled(true);
      }
      else
      {
         destroySearchPanel();
         parentDialog.removeWindowListener(windowAdapter);
         parentDialog.dispose();
         parentDialog = null;
         // bjc comes from the last row selection, and OK is enabled only when refreshToolbar
         // accepted that row.
         parent.selectBatchInTable(bjc.getBatchJob().getBatchnumber());
         parent.actionSelect();
         
         // After an ID-code search, the scanned item's primary ID is typed into the parent's
         // second panel and that field's action is fired as if the code had been entered there.
         if(IDCodeEntered)
         {
            parent.secondPanel.IDCodeField.setText(ui.getPrimaryID());
            parent.secondPanel.IDCodeField.actionPerformed(null);
            
            parent.secondPanel.IDCodeField.setEditable(true);
            parent.secondPanel.IDCodeField.setEnabled(true);
            
            parent.secondPanel.IDCodeField.requestFocusInWindow();
         }
      }     
   }
   
   /**
    * Same teardown as the closing branch of actionOk, without selecting a batch.
    */
   public void actionCancel()
   {
      destroySearchPanel();
      // Detaching the adapter first leaves the disposed dialog with no listener that calls back
      // into this panel.
      parentDialog.removeWindowListener(windowAdapter);
      parentDialog.dispose();
      parentDialog = null;
   }   
 
   protected DataEntryFormIC createDataEntryDialog() throws Exception
   {  
      return null;
   }
   
   protected IABSTableModel initTableModel()
   {
      return new SearchCustomerInBatchTableModel();
   }

   /**
    * Four columns over model indices 0 to 3, with widths 80, 100, 80 and 100.
    */
   protected TableColumnModel initTableColumnModel()
   {
      TableColumnModel tcm = new DefaultTableColumnModel();
      
      tcm.addColumn(new TableColumn(0, 80));
      tcm.addColumn(new TableColumn(1, 100));
      
      tcm.addColumn(new TableColumn(2, 80));
      tcm.addColumn(new TableColumn(3, 100));
      
      return tcm;
   }
   
   /**
    * Enables OK only when a row is selected, its batch is tied to no workstation or to this
    * workstation's code, and the content status is 1 or 2. Example: status 3, or a batch reserved
    * for another workstation code, leaves OK disabled.
    */
   protected void refreshToolbar()
   {   
      // The view row is converted to a model row so a sorted table still maps to the right object.
      bjc = (BatchJobContent)getTableModel().getObjectAt(getTable().convertViewRowToModelRow(getTable().getSelectedRow()));
    
      if(table.getSelectedRow() == -1 ||
            (bjc.getBatchJob().getUseAtWorkstation() != null &&
                  !bjc.getBatchJob().getUseAtWorkstation().equals(ABSSettings.getWorkstationSettings().getCode())) ||
                  !(bjc.getStatus() == 1 || bjc.getStatus() == 2))
      {
         btnOK.setEnabled(false);
      }
      else
      {
         btnOK.setEnabled(true);
      }
      
   }

   /**
    * Every selection change re-evaluates the OK button.
    */
   public void valueChanged(ListSelectionEvent e)
   {
      refreshToolbar();      
   }
}
