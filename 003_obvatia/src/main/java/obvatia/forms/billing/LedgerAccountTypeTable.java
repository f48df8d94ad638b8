/*
 * Lists ledger account types in a three-column table and edits one type at a time in a dialog
 * holding a JLedgerAccountType form. Loading and deleting go through the billing manager's generic
 * calls for LedgerAccountType. The constructor takes its title from the LedgerAccntPerProduct_Res
 * bundle and fills the table immediately.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.LedgerAccountType;
import obvatia.models.billing.LedgerAccountTypeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class LedgerAccountTypeTable extends JABSTablePanel
{
    ABSResourceBundle res;
    /************************************* Constructors *****************************************/
    
    public LedgerAccountTypeTable(Frame parent)
    {
        super(true, 98);
        res = ABSResourceBundle.getBundle("LedgerAccntPerProduct_Res");
        this.setTitle(res.getString("titleLedgerAccTypes"));
        populate();
    }
    
    /************************************* Abstract Methods Implementation **************************************/

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return new LedgerAccountTypeDialog(getAccessLevel(), tableModel);
    }
    
    public void deleteRecord(long id) throws Exception
    {
        // Deletes the type with the given ID through the generic delete for LedgerAccountType.
        ProxyAppServer.getInstance().getBillingMgr().genericDelete(id, LedgerAccountType.class);
    }
    
    /******************************************** Protected Methods **********************************************/
    
    protected IABSTableModel initTableModel()
    {
        return new LedgerAccountTypeTableModel();
    }
    
    protected TableColumnModel initTableColumnModel()
    {
        // Widths in pixels for model columns 0, 1 and 2.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0,75));
        tcm.addColumn(new TableColumn(1,200));
        tcm.addColumn(new TableColumn(2,100));
        return tcm;
    }
    
    public Collection getCollection(SelectionCriteria sc) throws Exception
    {
        // The panel's criteria are passed as given to the generic fetch, so filtering is decided
        // by the caller.
        return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, LedgerAccountType.class);
    }
    
    /******************************** Inner classes ***************************************************/
    public class LedgerAccountTypeDialog extends JDataEntryDialog
    {
        /**
         * Hides the outer res inside the dialog; both are loaded from the same bundle, so either
         * yields the same text.
         */
        ABSResourceBundle res;
        
        public LedgerAccountTypeDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel);
            res = ABSResourceBundle.getBundle("LedgerAccntPerProduct_Res");
            // The dialog title uses its own bundle key, separate from the table title.
            this.setTitleForm(res.getString("lblLedgerAccType"));
        }
        
        protected JABSPresentationObject createPresentationObject()
        {
            return new JLedgerAccountType();
        }
    }
}
