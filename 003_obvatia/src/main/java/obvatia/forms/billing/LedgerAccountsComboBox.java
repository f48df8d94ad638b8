/*
 * Fills a combo box with ledger accounts from the billing manager, shown as account number plus
 * description, and selected either by tax group or by active flag. Both refresh methods replace
 * the model's whole data set, so the most recent call decides what the box shows.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.LedgerAccount;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class LedgerAccountsComboBox extends JABSComboBox
{
    private LedgerAccountsComboBoxModel model;
    
    public LedgerAccountsComboBox(LedgerAccountsComboBoxModel model)
    {
        super(model);
        this.model = model;
    }
    
    public static LedgerAccountsComboBox createComboBox()
    {
        LedgerAccountsComboBoxModel ledgerAccTM = new LedgerAccountsComboBoxModel();
        return new LedgerAccountsComboBox(ledgerAccTM);
    }
    
    /**
     * Shows only accounts whose taxgroup_id matches the given ID; the ID is boxed as a Long for
     * the criteria.
     */
    public void refresh(long taxGroupID)
    {
        ArrayList data = null;
        try
        {   
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("taxgroup_id", 1, Long.valueOf(taxGroupID), 9);
            
            data = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, LedgerAccount.class);
 
        }
        catch (Exception ex) 
        {
            // On failure the error is reported and the model below receives null data.
            ExceptionHandler.handle(ex);
        }
        model.setDataArray(data);
    }

    public static class LedgerAccountsComboBoxModel extends ABSCodeDescriptionTableModel
    {
        public Object getValueAt(int row, int col)
        {
            switch (col)
            {
            // Column 0 is the account number and column 1 the description; any other column gives
            // null.
            case 0: return ((LedgerAccount) getObjectAt(row)).getAccountNumber();
            case 1: return ((LedgerAccount) getObjectAt(row)).getDescription();
            }
            return null;
        }
    }

    public void refresh(boolean active)
    {
        ArrayList data = null;
        try
        {
            // With active set, only accounts flagged "Y" are fetched; otherwise a null criteria
            // fetches all of them.
            if (active)
            {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("active", 1, "Y", 9);
                data = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, LedgerAccount.class);
            }
            else
                data = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(null, LedgerAccount.class);
        }
        catch (Exception ex) 
        {
            ExceptionHandler.handle(ex);
        }
        model.setDataArray(data);
    }
}
