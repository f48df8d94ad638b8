/*
 * Lists all ledger accounts in a five-column table and edits them in a dialog holding a
 * JLedgerAccount form. Loading and deleting both go through the billing manager's generic calls
 * keyed by the LedgerAccount class. The constructor sets the title from the LedgerAccount_Res
 * bundle and fills the table at once with populate.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.LedgerAccount;
import obvatia.models.billing.LedgerAccountTableModel;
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

public class LedgerAccountTable extends JABSTablePanel
{
    ABSResourceBundle res;
    public LedgerAccountTable(Frame f)
    {
        super(true, 111);
        res = ABSResourceBundle.getBundle("LedgerAccount_Res");
        this.setTitle(res.getString("titleLedgerAccounts"));
        populate();
    }
    
    public Collection getCollection(SelectionCriteria conditions) throws Exception
    {       
        // The panel's criteria pass straight through; the returned LedgerAccount objects feed
        // LedgerAccountTableModel.
        return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(conditions, LedgerAccount.class);
    }
    
    public void deleteRecord(long id) throws Exception
    {
        // Removes the record with the given ID through the generic delete for LedgerAccount,
        // independent of the current selection.
        ProxyAppServer.getInstance().getBillingMgr().genericDelete(id, LedgerAccount.class);
    }
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return new LedgerAccountDialog(getAccessLevel(), tableModel);
    }
    
    protected IABSTableModel initTableModel()
    {
        return new LedgerAccountTableModel();
    }
    
    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Widths in pixels for model columns 0 to 4.
        tcm.addColumn(new TableColumn(0,75));
        tcm.addColumn(new TableColumn(1,209));
        tcm.addColumn(new TableColumn(2,100));
        tcm.addColumn(new TableColumn(3,130));
        tcm.addColumn(new TableColumn(4,52));
        return tcm;
    }
    
    private class LedgerAccountDialog extends JDataEntryDialog
    {
        public LedgerAccountDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel, true);
            // The dialog title comes from the outer table's bundle, which the table constructor
            // loads.
            this.setTitleForm(res.getString("titleLedgerAccount"));
        }
        
        protected JABSPresentationObject createPresentationObject()
        {
            return new JLedgerAccount();
        }
    }

}
