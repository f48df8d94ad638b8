/*
 * Edits one invoice header in a data entry dialog and, when the plant has the CONTRACTPO module,
 * adds a toolbar button that opens a purchase-order dialog for the shown invoice. The constructor
 * uses jMantainInvoiceHeader right after super(), so createPresentationObject must already have
 * set it during superclass construction. Because that field has no initializer, the value is kept.
 * After a successful save, the dialog repopulates whichever known table type owns it. The child
 * purchase-order dialog is created lazily, reused, and torn down on destroy.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSModifyButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Types;

public class MaintainInvoiceHeaderDialog extends JDataEntryDialog
{
    /**
     * Because this field has an initializer, it is still null in any override that runs during
     * superclass construction; createFormToolBar therefore loads the bundle itself when res is
     * null.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");

    JMaintainInvoiceHeader jMantainInvoiceHeader;
    private JABSModifyButton btnPurchaseOrders;
    @LicenseModuleAvailable(moduleCode = "CONTRACTPO")
    private boolean hasContractPO;
    /**
     * Created on first use by openChangePurchaseOrderForm, reused afterwards, and set back to null
     * by destroyChangePurchaseOrderDialog.
     */
    private ChangePurchaseOrderDialog changePurchaseOrderDialog;

    public MaintainInvoiceHeaderDialog(int accessLevel, IABSTableModel myModel) throws Exception
    {
         this(accessLevel, myModel, true);
    }

    public MaintainInvoiceHeaderDialog(int accessLevel, IABSTableModel myModel, boolean updateRCSettlementStatus) throws Exception
    {
        super(accessLevel, myModel, true);
        // The shorter constructor passes true for this setting; it is handed straight to the
        // presentation object.
        jMantainInvoiceHeader.setParameterUpdateRCSettlementStatus(updateRCSettlementStatus);

        jMantainInvoiceHeader.disableEmailComboBox();

        setTitleForm(res.getString("titleInvoice"));
    }

    @Override
    protected void createFormToolBar()
    {
        if (res == null)
        {
            res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
        }
        super.createFormToolBar();
        try {
            // The module check runs for the current business unit's plant. Any exception,
            // including one from a missing business unit or a server error, counts as not
            // licensed, so no button is created.
            hasContractPO = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTPO");
        }
        catch (Exception e) {
            hasContractPO = false;
        }
        if (hasContractPO) {
            btnPurchaseOrders = new JABSModifyButton(true);
            btnPurchaseOrders.setText(res.getString("btnPurchaseOrders"));
            btnPurchaseOrders.setTABTraverseable(false);
            btnPurchaseOrders.setToolTipText(res.getString("btnPurchaseOrders"));
            btnPurchaseOrders.addActionListener(ev -> actionPurchaseOrders());
            toolBar.addButton(btnPurchaseOrders);
        }
    }

    @Override
    protected void updateNavigationButtons() {
        super.updateNavigationButtons();
        InvoiceHeader invoiceHeader = (InvoiceHeader)jMantainInvoiceHeader.getObject();
        // btnPurchaseOrders exists only when hasContractPO is true, so this guard also keeps it
        // from being null. The button shows only for an invoice with a customer whose contract
        // purchase-order type is 0 or 3. Any other type, or a missing invoice or customer, hides
        // it.
        if (hasContractPO) {
            btnPurchaseOrders.setVisible(invoiceHeader != null && invoiceHeader.getCustomer() != null && 
                                        (invoiceHeader.getCustomer().getContractPurchaseOrderType() == 0 || 
                                         invoiceHeader.getCustomer().getContractPurchaseOrderType() == 3));
        }
    }

    @Override
    protected JABSPresentationObject createPresentationObject()
    {
        jMantainInvoiceHeader = new JMaintainInvoiceHeader(this);
        return jMantainInvoiceHeader;
    }

    @Override
    public boolean actionSave()
    {
        if (super.actionSave())
        {
            try
            {
                // With no parent presentation the refresh below is allowed; otherwise it runs only
                // when the parent is in mode 2.
                boolean parentInModifyMode = true;
                if (tablePanel.getParentPresentationObject() != null)
                {
                    parentInModifyMode = tablePanel.getParentPresentationObject().getMode() == 2;
                }

                //Code to refresh status change - This is run only if called from InvoiceHeaderTableForStatus
                if (tablePanel instanceof InvoiceHeaderTableForStatus && dbAccessEnabled && parentInModifyMode)
                {
                    // Email status is written as a single INTEGER column update on INVOICEHEADER
                    // by record ID, separate from the main save, and only when the presentation
                    // reports that it changed.
                    if (jMantainInvoiceHeader.isEmailStatusChanged())
                    {
                        ProxyAppServer.getInstance().getBillingMgr().updateColumn
                                (
                                        "INVOICEHEADER", "EMAILSTATUS", jMantainInvoiceHeader.getObject().getID(), jMantainInvoiceHeader.getEmailStatus(), Types.INTEGER
                                );
                    }
                    ((InvoiceHeaderTableForStatus) tablePanel).populate();
                }
                if (tablePanel instanceof InvoiceHeaderTable && dbAccessEnabled && parentInModifyMode)
                {
                    // The parent object is cast to RouteControl and handed to this table's
                    // populate.
                    RouteControl rc = (RouteControl) getParentObject(); 
                    ((InvoiceHeaderTable) tablePanel).populate(rc); 
                }
                if (tablePanel instanceof UnsettledInvoicesTable && dbAccessEnabled && parentInModifyMode)
                {
                    // The table is reloaded for the ID of the billing info's customer.
                    CustomerBillingInfo cbi = (CustomerBillingInfo) (Object) getParentObject();
                    ((UnsettledInvoicesTable) tablePanel).populate(cbi.getCustomer().getID());
                }
            }
            catch (Exception e)
            {
                // A failed refresh is reported but does not undo the save that already succeeded,
                // so the method still returns true.
                ExceptionHandler.handle(e);
            }
            return true;
        }
        return false;
    }

    protected void actionPurchaseOrders() {
        InvoiceHeader invoiceHeader = (InvoiceHeader)jMantainInvoiceHeader.getObject();
        Customer delToCustomer = invoiceHeader.getCustomer();
        try {
            openChangePurchaseOrderForm(delToCustomer, invoiceHeader);
        }
        catch(Exception e)  {
            ExceptionHandler.handle(e);
        }
        // The child dialog's parent presentation is set after every open, not only when the dialog
        // is created.
        changePurchaseOrderDialog.setParentPresentation(jMantainInvoiceHeader);
    }

    protected void openChangePurchaseOrderForm(Customer delToCustomer, InvoiceHeader invoiceHeader) throws Exception {
        // The currency's invoice amount decimals are used only when the dialog is first built;
        // later opens reuse the instance and only pass new invoice data through setInvoiceData.
        int decimalsNo = delToCustomer.getCurrency().getInvoiceAmountDecimals();
        if (changePurchaseOrderDialog == null) {
            changePurchaseOrderDialog = new ChangePurchaseOrderDialog(this, decimalsNo);
        }
        changePurchaseOrderDialog.setInvoiceData(delToCustomer, invoiceHeader);
        changePurchaseOrderDialog.requestFocus();
        changePurchaseOrderDialog.setVisible(true);
    }

    /**
     * Cancels and disposes the child dialog, then drops the reference so the next open builds a
     * new one. Does nothing when no dialog exists.
     */
    public void destroyChangePurchaseOrderDialog() {
        if (changePurchaseOrderDialog != null) {
            changePurchaseOrderDialog.actionCancel();
            changePurchaseOrderDialog.dispose();
            changePurchaseOrderDialog = null;
        }

    }

    @Override
    public boolean actionDestroy() {
        // The child dialog is closed before the superclass destroys this one.
        destroyChangePurchaseOrderDialog();
        return super.actionDestroy();
    }

}
