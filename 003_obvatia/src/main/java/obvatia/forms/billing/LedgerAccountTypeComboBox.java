/*
 * Fills a combo box with ledger account types from the billing manager, either only active ones or
 * all of them, and shows each as its code plus factory description.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.LedgerAccountType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class LedgerAccountTypeComboBox extends JABSComboBox
{
    private LedgerAccountTypeComboBoxModel model;
    
    public LedgerAccountTypeComboBox(LedgerAccountTypeComboBoxModel model)
    {
        super(model);
        this.model = model;
    }
    
    public static LedgerAccountTypeComboBox createComboBox()
    {
        LedgerAccountTypeComboBoxModel ledgerAccTypeModel = new LedgerAccountTypeComboBoxModel();
        return new LedgerAccountTypeComboBox(ledgerAccTypeModel);
    }
    
    public void refresh(boolean active)
    {
        ArrayList data = null;
        try
        {
            if (active)
            {
                SelectionCriteria sc = new SelectionCriteria();
                // With active set, the query keeps only types whose active flag is "Y"; otherwise
                // a null criteria returns every type.
                sc.addCondition("active", 1, "Y", 9);
                data = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, LedgerAccountType.class);
            }
            else
                data = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(null, LedgerAccountType.class);
        }
        catch (Exception ex) 
        {
            // On failure the error is reported and data stays null, which is still passed to the
            // model below.
            ExceptionHandler.handle(ex);
        }
        model.setDataArray(data);
    }

    public static class LedgerAccountTypeComboBoxModel extends ABSCodeDescriptionTableModel
    {
        public Object getValueAt(int row, int col)
        {
            switch (col)
            {
            // Column 0 is the code and column 1 the factory description; any other column gives
            // null.
            case 0: return ((LedgerAccountType) getObjectAt(row)).getCode();
            case 1: return ((LedgerAccountType) getObjectAt(row)).getFactoryDescription();
            }
            return null;
        }
    }
}
