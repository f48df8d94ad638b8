/*
 * Lists the invoice frequencies assigned to the current business unit's plant for one document
 * type: 1 for invoices, otherwise statements. populate builds criteria on plant and document type,
 * and getCollection fetches matching rows from the billing manager. Rows carry database flags:
 * saveAllLines sends inserts, deletes and updates for them row by row, then reloads.
 * createDataEntryDialog opens PlantInvoiceFrequencyDialog for invoice tables with
 * invoice-per-activity, and AvailableInvoiceFrequencies otherwise. The somethingChanged flag is
 * set on model changes and row swaps, and each change refreshes the toolbar.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.PlantInvoiceFrequency;
import obvatia.bl.plant.Plant;
import obvatia.models.billing.PlantInvoiceFrequencyTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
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

public class PlantInvoiceFrequencyTable  extends JABSTablePanel 
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("PlantInvoiceSettings_Res");
    /**
     * The code compares type with the literals 1 and 2, which match these constants.
     */
    public static final int INVOICE_FREQUENCY = 1;
    public static final int STATEMENT_FREQUENCY = 2;
    
    int type;
    protected boolean hasInvoicePerActivity = false;
    
    public PlantInvoiceFrequencyTable(JABSPresentationObject parentDataEntryForm)
    {
        this(parentDataEntryForm, 2, 101);
    }
    
    public PlantInvoiceFrequencyTable(JABSPresentationObject parentDataEntryForm,
        int type, int config)
    {
        super(false, config);
        // Config 103 turns the per-activity dialog on directly; a subclass can also set the flag
        // itself.
        if (config == 103)
            hasInvoicePerActivity = true;
        this.type = type;
        this.setParentPresentationObject(parentDataEntryForm);
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDelFromDatabase(true);
        // Any type other than 1 gets the statement title.
        if (type == 1)
            setTitle(res.getString("titlePossible_Invoice")); 
        else
            setTitle(res.getString("titlePossible_Statement")); 
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        if (hasInvoicePerActivity && type == 1)
            return new PlantInvoiceFrequencyDialog(getAccessLevel(), getTableModel());
        else
            return new AvailableInvoiceFrequencies(getAccessLevel(), this);
    }

    /**
     * The argument is a row ID, mapped through getIndexOf to a model index; the server delete is
     * keyed by plant ID, invoice frequency ID and document type.
     */
    public void deleteRecord(long row) throws Exception
    {
        PlantInvoiceFrequency pif =
            (PlantInvoiceFrequency)((ABSPOChildTableModel)getTableModel()).getObjectAt(getTableModel().getIndexOf(row));
        ProxyAppServer.getInstance().getBillingMgr()
            .deletePlantInvoiceFrequency(pif.getPlant().getID(),
                                         pif.getInvoiceFrequency().getID(), pif.getDocumentType());
    }
    
    protected IABSTableModel initTableModel() 
    {
        return new PlantInvoiceFrequencyTableModel();
    }    
    
    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Two columns, 100 and 300 pixels, for model indexes 0 and 1.
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 300));
        return (tcm);
    }    
    
    public Collection getCollection(SelectionCriteria conditions) throws Exception
    {
        try
        {
            return ProxyAppServer.getInstance().getBillingMgr().getAllPlantInvoiceFrequencys(conditions);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
            // On failure the error is handled here and null is returned instead of an exception.
            return null;
        }
    }
    
    public void populate()
    {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("plant", 1, 
            Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
        // As with the title, any type other than 1 filters on document type 2.
        if (this.type == 1)
            sc.addCondition("documentType", 1, 
                Integer.valueOf(1), 9);
        else
            sc.addCondition("documentType", 1, 
                Integer.valueOf(2), 9);
        populate(sc);
    }
    
    public void saveAllLines()
    {
        Plant plant = ABSSettings.getCurrentBusinessUnit().getPlant();
        PlantInvoiceFrequency pif = null;
        
        // Each row is checked against 'I', 'D' and 'U' in turn; a failed server call shows a
        // dialog for that row and the loop goes on with the rest.
        ArrayList ar = tableModel.getDataArray();
        for(Iterator it= ar.iterator(); it.hasNext();)
        {
            pif = (PlantInvoiceFrequency)it.next();

            if(pif.getDbFlag() == 'I')
            {
                try
                {
                    ProxyAppServer.getInstance().getBillingMgr().addPlantInvoiceFrequency(pif);
                }
                catch (Exception ex)
                {
                    ExceptionHandler.handleWithDialog(ex, 
                        res.getString("msgFailed_to_insert") + pif.getInvoiceFrequency().getInvoiceFrequencyNumber());
                }
            }
            if (pif.getDbFlag() == 'D')
            {
                try
                {
                    ProxyAppServer.getInstance().getBillingMgr()
                        .deletePlantInvoiceFrequency(pif.getPlant().getID(),
                                                     pif.getInvoiceFrequency().getID(), 
                                                     pif.getDocumentType());
                }
                catch (Exception ex)
                {
                    ExceptionHandler.handleWithDialog(ex, 
                        res.getString("msgFailed_to_delete") + pif.getInvoiceFrequency().getInvoiceFrequencyNumber());
                }
            }
            if(pif.getDbFlag() == 'U')
            {
                try
                {
                    ProxyAppServer.getInstance().getBillingMgr().updatePlantInvoiceFrequency(pif);
                }
                catch (Exception ex)
                {
                    ExceptionHandler.handleWithDialog(ex, 
                        res.getString("msgFailed_to_delete") + pif.getInvoiceFrequency().getInvoiceFrequencyNumber());
                }
            }
        }
        // Reloading afterwards replaces the flagged rows with the current server state.
        populate();
    }
    
    public ArrayList getHeaderForPrint()
    {
        ArrayList header = new ArrayList();
        Plant p = ABSSettings.getCurrentBusinessUnit().getPlant();
        header.add(new ABSPrintGridHeaderRow(res.getString("lblPlant"), p.getCode(),p.getName()));
        return header;
    }    
    
    /**
     * Edit dialog used for invoice tables when invoice-per-activity is on.
     */
    protected class PlantInvoiceFrequencyDialog extends JDataEntryDialog
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("PlantInvoiceSettings_Res");

        public PlantInvoiceFrequencyDialog(int accessLevel,  IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel, false);
            setTitleForm(res.getString("titlePlantInvoiceFrequency"));
        } 
        
        protected JABSPresentationObject createPresentationObject()
        {
            return new JPlantInvoiceFrequency();
        }  
        
        public ArrayList getCollectionSelected() 
        {
            // Supplies the frequencies already in the table, excluding rows flagged for deletion.
            return PlantInvoiceFrequencyTable.this.getCollectionSelectedFromTable();
        }    
        
        public boolean actionSave()
        {
            boolean ret = super.actionSave();
            // A successful save marks the parent presentation object as changed.
            if (ret)
                tablePanel.getParentPresentationObject().setSomethingChanged(true);
            return ret;
        }        
    }    
  
    
    
    /**
     * Returns InvoiceFrequency objects, not the row objects, and skips rows whose flag is 'D'.
     */
    public ArrayList getCollectionSelectedFromTable() 
    {
        ArrayList selectedArray = new ArrayList();
        PlantInvoiceFrequency pilt = null;
        for(Iterator it = tableModel.getDataArray().iterator(); it.hasNext();)
        {
            pilt = (PlantInvoiceFrequency)it.next();
            if (pilt.getDbFlag() != 'D')
                selectedArray.add(pilt.getInvoiceFrequency());
        }
        return selectedArray;            
    }  
    
    public void actionSave() 
    {
        saveAllLines();
    }  
    
    private boolean somethingChanged = false;
    
    public void setSomethingChanged(boolean isChanged) 
    {
        somethingChanged = isChanged;
        refreshToolbar();
    }    
    
    /**
     * Any model change also marks the table as changed and refreshes the toolbar.
     */
    protected void notifyChange() 
    {
        super.notifyChange();
        setSomethingChanged(true);
    }

    protected void actionBeforeSwapRows() 
    {
        // Reordering rows counts as a change too.
        setSomethingChanged(true);
    }    
    
}
