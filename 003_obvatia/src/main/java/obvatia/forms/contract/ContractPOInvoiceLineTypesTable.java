/*
 * Lists the invoice line types attached to a contract purchase order and edits them through a
 * select and unselect dialog. The dialog offers the invoice line types loaded through the billing
 * manager for the parent's current object, and its selected side is this table's rows minus those
 * flagged 'D'. populate and getCollection share one stored list reference. deleteRecord sends a
 * single 'D'-flagged line type for the parent order to the contract manager. saveAllLines sends
 * the order's whole list and reloads it, and actionRefreshGrid refills from the order held in
 * memory. After a save, and in actionsAfterDelete, the parent form must be a
 * JContractPurchaseOrder, because it is cast to that type.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.models.customer.ContractPOInvoiceLineTypesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSCodeMLDescriptionTableModel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ContractPOInvoiceLineTypesTable extends
        JABSTablePanel{
        
    /**
     * Bundle shared with the inner dialog for its titles and error message.
     */
    ABSResourceBundle res =
        ABSResourceBundle.getBundle("Contract_Res");
    
    /**
     * Null until the first dialog is created. It then holds the most recent one.
     */
    protected AvailableInvoiceLineTypes jABSAvailableOptions = null;

    private ArrayList data; //a reference to the origional list 
    
    public ContractPOInvoiceLineTypesTable(JABSPresentationObject parentDataEntryForm) {
        
        super(false, 101);
        
        this.setTitle(res.getString("tabInvoiceLineTypes"));
        
         this.setDisplayCounterInStatusBar(false);
        
        this.setAccessLevel(parentDataEntryForm.getAccessLevel());
        this.setDelFromDatabase(true);
        this.setParentPresentationObject(parentDataEntryForm);
       
    }
    
    /**
     * createDataEntryDialog
     *
     * @return DataEntryFormIC
     * @throws Exception
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // A new dialog is built on each call and replaces the one held in the field.
        jABSAvailableOptions = new AvailableInvoiceLineTypes(getAccessLevel(), this, true);
         return jABSAvailableOptions;
        
    }

    /**
     * Sets the collection for this table
     * @param data ArrayList
     */
    public void populate(ArrayList data){
       
      // The model must extend ABSPOChildTableModel, or this cast throws.
      ABSPOChildTableModel poChildTM=(ABSPOChildTableModel)tableModel;
       this.data=data;
       poChildTM.populate(data);
       
    }
    
    
      /**
         * initTableModel
         *
         * @return IABSTableModel
         */
         protected IABSTableModel initTableModel() {
             return new ContractPOInvoiceLineTypesTableModel();
         }
       
    
    
    /**
     * getCollection
     *
     * @param conditions SelectionCriteria
     * @return Collection
     * @throws Exception
     */
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // Returns null before the first populate.
        return this.data; 
    }

    
    
    /**
     * Select and unselect dialog. Its available side comes from the billing manager for the
     * parent's current object, and its selected side mirrors the rows of this table.
     */
    private class AvailableInvoiceLineTypes extends
    JABSAvailableOptions {
        
        public AvailableInvoiceLineTypes(int accessLevel,
                                         JABSTablePanel tablePanel,
                                         boolean dbAccessEnabled) {
            super(accessLevel, tablePanel,
                  dbAccessEnabled);
           
            
            this.setTitleForm(ContractPOInvoiceLineTypesTable.this.res.getString("titleSelectUnselect"));
            this.setTitleAvailable( ContractPOInvoiceLineTypesTable.this.res.getString("Available_Invoice"));
            this.setTitleSelected( ContractPOInvoiceLineTypesTable.this.res.getString("Selected_Invoice_Line"));
       
        }
        
        /**
         * initTableModel
         *
         * @return IABSTableModel
         */
        protected IABSTableModel initTableModel() {
           
            return new ABSCodeMLDescriptionTableModel();
           
        }
       
        
        
        
        /**
         * With no parent presentation object or no current object this returns null. A failed load
         * returns an empty list instead.
         */
        public ArrayList getInitialCollectionAvailable() {
            if (this.getParentPresentationObject() == null ||
                this.getParentPresentationObject().getCurrentObject() == null) {
                return (null);
           }
           //load the invoice line types
           ArrayList allData = new ArrayList();
           try {
               
               SelectionCriteria sc = new SelectionCriteria();
               // Restricts the load to line types with includePoCheck set to true.
               sc.addCondition("includePoCheck", 1, Boolean.valueOf(true), 9);
               allData =
                   ProxyAppServer.getInstance().getBillingMgr().
                   getAllInvoiceLineTypeChild(sc, this.getParentPresentationObject().getCurrentObject().getID());
               

           }
           catch (Exception ex) {
               // The error is shown in a dialog and the empty list is returned, so the dialog
               // opens with nothing available.
               ExceptionHandler.handleWithDialog(ex,
                                                 ContractPOInvoiceLineTypesTable.this.res.getString("msgCannotLoad") + "!");
           }
           return allData;
           
           
           
            
        }
        
        /**
         * How do we want our selected table rows to be represented as data
         * objects.
         *
         * @param po PersistentObject
         * @return PersistentObject
         */
        public PersistentObject selectedObject2TableObject(
                                                    PersistentObject po) {
            // Selected rows go into the table unchanged. Anything that is not an InvoiceLineType
            // throws ClassCastException.
            return(InvoiceLineType) po;
        }
        
        /**
         * getCollection
         *
         * @return ArrayList
         */
        public ArrayList getCollectionSelected() {
            //start with new arrayList and add the table's records that are not deleted
            ArrayList selectedArray = new ArrayList();
            // parentTablePanel is the table passed to the constructor, and every row in its model
            // must be an InvoiceLineType.
            for (Iterator it = parentTablePanel.getTableModel().getDataArray().
                             iterator();
                             it.hasNext(); ) {          
                InvoiceLineType inv = (InvoiceLineType)it.next();
                //so that deleted ones dont show up anymore.
                if(inv.getDbFlag() != 'D') {
                   selectedArray.add(inv);
                }
            }
            return selectedArray;      
        }
        
        /**
         * fillHeaderPanelControls
         */
        public void fillHeaderPanelControls() {
          
        }
        
        /**
         * createHeaderPanel
         */
        protected void createHeaderPanel() {
            // Empty header panel; fillHeaderPanelControls adds nothing to it.
            this.headerPanel = new ABSGridBagPanel();
           
        }
        
        
        /**
         * validateSelectedValues
         *
         * @return boolean
         */
        public boolean validateSelectedValues() {
            // Both branches return true, so the selection is never rejected, even when it is
            // empty.
            if(this.model1.getDataArray() == null ||  this.model1.getDataArray().size() == 0 ) {
              return true;
          }
          else{
            return true;//no validation needed
          }

            
        }
        
        
    }

    /**
    * Deletes a record from the table and the data object collection from the ContractPo
    * @param id long
    * @throws Exception
    */
    public void deleteRecord(long id) throws
            Exception {
            // Without a parent order nothing is sent.
            PersistentObject parentPO = this.getParentObject();
            if (parentPO == null) {
                return;
            }
          
            //Update DB
            
            ArrayList invoiceLineTypeToDelete = new ArrayList();
            
            // Only the ID and the 'D' flag are set on the line type sent for deletion.
            InvoiceLineType inv = new InvoiceLineType(id);
            inv.setDbFlag('D');
            
            invoiceLineTypeToDelete.add(inv);
            
            ArrayList pos = new ArrayList();
            // The same update call as saveAllLines, here with one order ID and one deleted line
            // type. This method does not change the table's rows.
            pos.add(parentPO.getID());
            ProxyAppServer.getInstance().getContractMgr().updateContractPOInvLineTypeCollection(pos, invoiceLineTypeToDelete);
            
    }
    
     protected void actionsAfterDelete() {
        // Throws ClassCastException if the parent form is not a JContractPurchaseOrder.
        JContractPurchaseOrder jContractPurchaseOrder = (JContractPurchaseOrder) this.getParentPresentationObject();
        jContractPurchaseOrder.setOnlyInvLineTypeBellowChecked(true);
        
        
    }
    
    /* (non-Javadoc)
    * @see obvatia.swing.JABSTablePanel#initTableColumnModel()
    */
    protected TableColumnModel initTableColumnModel() {
        // Model columns 0 to 2, 470 pixels in total.
        TableColumnModel tcm = new DefaultTableColumnModel();
        TableColumn tc;
        tc = new TableColumn(0, 75);
        tcm.addColumn(tc);
        tc = new TableColumn(1, 320);
        tcm.addColumn(tc);
        tc = new TableColumn(2, 75);
        tcm.addColumn(tc);
        return tcm;
    }
    
    
    /**
    * Saves the invoice line types of the parent contract PO and reloads them
    */
    public void saveAllLines(){
        PersistentObject po = this.getParentObject();
        if (po == null) {
            return;
        }
        // The parent object must be a ContractPurchaseOrder, or this cast throws.
        ContractPurchaseOrder cpo = (ContractPurchaseOrder)po;
        try{
            //Update DB
            ArrayList cpoAr = new ArrayList();
            cpoAr.add(po.getID());
            // Sends the order's full in-memory list, including any rows flagged 'D', for that one
            // order ID.
            ProxyAppServer.getInstance().getContractMgr().updateContractPOInvLineTypeCollection(cpoAr, cpo.getContractPOInvoiceLineTypes());
           
            // The reloaded list replaces the stored reference. From here on data is no longer the
            // order's own list.
            populate(ProxyAppServer.getInstance().getContractMgr().loadContractPOInvLineTypeCollection(cpoAr));
            
        }catch(Exception ex){
            // The error is shown with an empty message, and the table keeps its earlier rows.
            ExceptionHandler.handleWithDialog(ex, "");
        }
        
         // Runs even when the save failed.
         JContractPurchaseOrder jContractPurchaseOrder = (JContractPurchaseOrder) this.getParentPresentationObject();
         jContractPurchaseOrder.setOnlyInvLineTypeBellowChecked(true);
         
    }
    
    
    /**
           * actionRefreshGrid
           */
          public void actionRefreshGrid() {
              // A false result from actionsBeforeRefresh stops the refresh before anything
              // changes.
              if (!actionsBeforeRefresh()) {
                  return;
              }
              PersistentObject po = this.getParentObject();
              if (po == null) {
                  return;
              }
              ContractPurchaseOrder cpo = (ContractPurchaseOrder)po;
              
              // Unlike saveAllLines, this refills from the order's in-memory list without going to
              // the database.
              populate(cpo.getContractPOInvoiceLineTypes());
            
              actionsAfterRefresh();
          }
          
          
    
    /**
     * Exposes the inherited add and delete buttons to code outside the panel.
     */
    public JABSButton getAddButton(){
        return btnAdd;
    }
    
    
     public JABSButton getDeleteButton(){
        return btnDelete;
    }

    
    
}
