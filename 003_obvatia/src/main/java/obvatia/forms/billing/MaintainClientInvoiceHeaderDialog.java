/*
 * Invoice header dialog for client invoices: it marks the header presentation as a PWB client
 * invoice, takes its title from the client invoices resource bundle, and hides the cost center.
 */
package obvatia.forms.billing;

import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class MaintainClientInvoiceHeaderDialog extends MaintainInvoiceHeaderDialog
{
    ABSResourceBundle res2;
    public MaintainClientInvoiceHeaderDialog(int accessLevel,  IABSTableModel myModel) throws Exception
    {
        super(accessLevel, myModel, true);
        jMantainInvoiceHeader.setForPWBClientInvoice(true);
        res2 = ABSResourceBundle.getBundle("MaintainClientInvoices_Res");
        setTitleForm(res2.getString("titleInvoice"));
    }
	
	/**
	 * Keeps the cost center out of this dialog.
	 */
	protected boolean isCostCenterVisibleInDlg()
	{
		return false;
	}

}
