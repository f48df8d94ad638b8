/*
 * Shows stock types with their ledger accounts for one product at a time, and lets the user open,
 * save and delete them through an inner dialog. setProduct stores the product and repopulates,
 * while getCollection returns nothing until a product is set. Each row is a list whose element 1
 * is the stock ID as a Long, with code and description at elements 2 and 3. The shared
 * ledgerAccProd field carries the product and the selected stock type from the table to the
 * dialog's presentation object. setCurrentObject fills it before the dialog opens, and
 * updatePresentationObject replaces it.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.LedgerAccountType;
import obvatia.bl.billing.LedgerAccountsPerProduct;
import obvatia.bl.garment.StockType;
import obvatia.bl.product.Product;
import obvatia.models.billing.LedgerAccntPerProductTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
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

public class LedgerAccntsPerProductTable extends JABSTablePanel
{
    /**
     * transient interface for accessing the bundle resources
     */
    transient ABSResourceBundle res;
    
    private Product product;
    
    /**
     * Ledger account types handed to the table model; initTableModel overwrites it with the full
     * list from the server when that call succeeds.
     */
    private ArrayList accTypes;
    
    public LedgerAccntsPerProductTable(JABSPresentationObject parentDataEntryForm)
    {
        this(parentDataEntryForm, 0, null);
    }
    
    public LedgerAccntsPerProductTable(JABSPresentationObject parentDataEntryForm, int columnNumber, ArrayList accTypes)
    {
        super(true, 103);
        this.setParentObject(null);
        setDelFromDatabase(true);
        if (parentDataEntryForm != null)
        {
            setAccessLevel(parentDataEntryForm.getAccessLevel());
        }
        
        res = ABSResourceBundle.getBundle("LedgerAccntPerProduct_Res");
        
        
        this.accTypes = accTypes;
        setTitle(res.getString("lblLedgerProductsTable_Text"));
    }

    /**
     * Returns the LedgerAccountsPerProduct records of the current product.
     * LedgerAccountsPerProduct consists the StockId and StockCode, StockDescription.
     * @param conditions SelectionCriteria
     * @throws Exception
     * @return Collection, or null when no product is set
     */
    public Collection getCollection(SelectionCriteria conditions) throws Exception
    { 
        if (product==null)
            return null;
        return ProxyAppServer.getInstance().getBillingMgr().getAllLedgerAccPerProd(product.getID());
    }

    public void setFocusFields()
    {
        
    }

    /**
     * Deletes the ledger accounts of the selected stock type for the current product
     * @param id long not used, the selected row is deleted
     * @throws Exception
     */
    public void deleteRecord(long id) throws Exception
    {
        // Works from the current selection, converted from view to model index so a sorted view
        // still maps to the right row; with no selection the index is negative and nothing is
        // deleted.
        int row = table.convertViewRowToModelRow(table.getSelectedRow());
        if (row<0)
            return;
        ArrayList listRow = (ArrayList) getTableModel().getObjectAt(row);
        
        // Element 1 of the row is the stock ID; every ledger account of that stock type for the
        // current product is removed in one call.
        long stockID = ((Long) listRow.get(1)).longValue();
        
        ProxyAppServer.getInstance().getBillingMgr().deleteLedgerAccntsPerProductStock(product.getID(), stockID);
    }
    
    /**
     * Changing the product reloads the rows through getCollection and refreshes the toolbar so its
     * actions match the new content.
     */
    public void setProduct(Product p)
    {
        product = p;
        populate();
        refreshToolbar();
    }

    protected IABSTableModel initTableModel()
    {
        try
        {
            // A null criteria asks for every ledger account type, with no filter.
            SelectionCriteria sc = null;
            
            accTypes = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, LedgerAccountType.class);   
        }
        catch (Exception e) 
        {
            // On failure the error is only logged, and the model is built with whatever accTypes
            // held before, possibly null.
            ExceptionHandler.handleWithLogOnly(e, "");
        }

        return new LedgerAccntPerProductTableModel(accTypes);
    }
    
    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Two visible columns, model columns 0 and 1, at 75 and 300 pixels wide.
        tcm.addColumn(new TableColumn(0,75));
        tcm.addColumn(new TableColumn(1,300));
        return tcm;
    }
    
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return new LedgerAccntPerProductDialog(getAccessLevel(), tableModel);
    }
    
    /**
     * Reused across calls: once created, setCurrentObject keeps the same instance and only resets
     * its product and stock type.
     */
    LedgerAccountsPerProduct ledgerAccProd;
    
    /**
     * A selection change rebuilds ledgerAccProd in mode 0, so it follows the selected row's full
     * stock type.
     */
    protected void actionSelectionChanged()
    {
        setCurrentObject(0);
    }
    
    // Modes 1 and 4 keep only the product (mode 4 also the selected stock type),
    // every other mode takes the full stock type of the selected row.
    private void setCurrentObject(int mode)
    {
        // E.g. mode 0 copies the selected row's stock ID, code and description into a new
        // StockType; with no selection the method returns and the previous object stays as it was.
        if ((mode!=1) && (mode!=4))
        {
            int row = table.convertViewRowToModelRow(table.getSelectedRow());
            if (row<0)
                return;
            ArrayList listRow = (ArrayList) getTableModel().getObjectAt(row);
            
            if (ledgerAccProd==null)
                ledgerAccProd = new LedgerAccountsPerProduct();
            ledgerAccProd.setProduct(product);
            
            long stockID = ((Long) listRow.get(1)).longValue();
        
            ledgerAccProd.setStockType(new StockType(stockID));
            ledgerAccProd.getStockType().setCode((String) listRow.get(2));
            ledgerAccProd.getStockType().setDescription((String) listRow.get(3));
            return;
        }
        // For modes 1 and 4 the object is created if needed and pointed at the current product;
        // mode 1 stops here, keeping whatever stock type it held before.
        if (ledgerAccProd==null)
            ledgerAccProd = new LedgerAccountsPerProduct();
        ledgerAccProd.setProduct(product);
        
        if (mode==4)
        {
            // Mode 4 also takes the selected row's stock ID, but not its code or description; with
            // no selection only the product has been updated.
            int row = table.convertViewRowToModelRow(table.getSelectedRow());
            if (row<0)
                return;
            ArrayList listRow = (ArrayList) getTableModel().getObjectAt(row);
            
            long stockID = ((Long) listRow.get(1)).longValue();
        
            ledgerAccProd.setStockType(new StockType(stockID));
        }
        
    }
    
    protected void openDialogFromExistingRow(int mode) throws Exception
    {
        // Runs before the superclass opens the dialog, so the dialog constructor and actionOpen
        // see an up-to-date ledgerAccProd.
        setCurrentObject(mode);
        
        super.openDialogFromExistingRow(mode);
    }
    
    public class LedgerAccntPerProductDialog extends JDataEntryDialog
    {
        public LedgerAccntPerProductDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel);
            // Reloads the outer table's bundle when that field is null, so the title lookup below
            // does not depend on it having been set.
            if (res==null)
            {
                res = ABSResourceBundle.getBundle("LedgerAccntPerProduct_Res");
            }
            this.setTitleForm(res.getString("lblLedgerProductsTable_Text"));

            absPresentationObject.setCurrentObject(ledgerAccProd);
        }
        
        protected JABSPresentationObject createPresentationObject()
        {
            return new JLedgerPerProduct();
        }
        
        public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject)
        {
            ((JLedgerPerProduct) absPresentationObject).setProduct(product);
            
            // The presentation receives the product first, then ledgerAccProd is rebuilt for this
            // mode and installed before the superclass opens, so the form shows the object chosen
            // by the mode.
            LedgerAccntsPerProductTable.this.setCurrentObject(mode);
            
            absPresentationObject.setCurrentObject(ledgerAccProd);
            boolean ret = super.actionOpen(mode, tablePanel, parentPresentationObject);
            return ret;
        }
        
        public boolean actionClose()
        {
            // The selected index is read before closing because the reload below replaces the
            // rows; it is reselected only if still within the row count, e.g. index 5 is skipped
            // when 4 rows remain.
            int row = obvatia.forms.billing.LedgerAccntsPerProductTable.this.table.getSelectedRow();
            boolean ret = super.actionClose();
            if (ret)
            {
            	tablePanel.populate();   
            }
            
            if (row >= 0 && row < obvatia.forms.billing.LedgerAccntsPerProductTable.this.table.getRowCount())
                obvatia.forms.billing.LedgerAccntsPerProductTable.this.table.setRowSelectionInterval(row,row);
            return ret;
                 
        }

        
        public boolean actionSave()
        {
            // The presentation's table records are written only after the superclass save
            // succeeds. Each goes through genericCreate in its own try, so one failed create does
            // not stop the rest, and the table is then repopulated.
            boolean ret = super.actionSave();
            
            if (ret)
            {                                
                ArrayList ledgerAccProds = ((JLedgerPerProduct) absPresentationObject).getTableRecords();
                Iterator itList = ledgerAccProds.iterator();
                while(itList.hasNext())
                {
                    LedgerAccountsPerProduct ledg = (LedgerAccountsPerProduct) itList.next();
                    try
                    {
                        ProxyAppServer.getInstance().getBillingMgr().genericCreate(ledg);
                    }
                    catch (Exception ee){}
                }   
                 
                LedgerAccntsPerProductTable.this.populate();
            
            }
            return ret;
        }
        
        protected void updatePresentationObject(int modelIndex) throws Exception
        {
            // Builds a fresh object for the row at modelIndex from the current product and the
            // stock ID alone, unlike mode 0 of setCurrentObject, which also copies code and
            // description.
            ArrayList listRow = (ArrayList) getTableModel().getObjectAt(modelIndex);
            ledgerAccProd = new LedgerAccountsPerProduct();
            ledgerAccProd.setProduct(product);
            long stockID = ((Long) listRow.get(1)).longValue();
        
            ledgerAccProd.setStockType(new StockType(stockID));
            absPresentationObject.setCurrentObject(ledgerAccProd);
        }   
        
        
        
    }
    
}
