/*
 * Dialog for editing an invoice header; after a successful save it repopulates the owning
 * InvoiceHeaderTable from the parent RouteControl. When the current plant has the CONTRACTPO
 * module, the toolbar gains a Purchase Orders button, shown only for customers whose contract
 * purchase order type is 0 or 3. That button opens a ChangePurchaseOrderDialog that is created
 * once and reused. The child dialog is cancelled and disposed when this dialog is destroyed.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSModifyButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

public class AdjustInvoiceHeaderDialog extends JDataEntryDialog {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Settlement_Res");

    private JAdjustInvoiceHeader jAdjustInvoiceHeader;
    private JABSModifyButton btnPurchaseOrders;

    private boolean hasContractPO;
    private ChangePurchaseOrderDialog changePurchaseOrderDialog;
    
    public AdjustInvoiceHeaderDialog(int accessLevel, IABSTableModel myModel) throws Exception {
        super(accessLevel, myModel, true);
        setTitleForm(res.getString("titleInvoice"));
    }

    @Override
    protected JABSPresentationObject createPresentationObject() {
        jAdjustInvoiceHeader = new JAdjustInvoiceHeader(this);
        return jAdjustInvoiceHeader;
    }

    @Override
    public void setMode(int dialogMode) {
        super.setMode(dialogMode);

        // mode 2 is modify
        if (dialogMode == 2 && res != null) {
            // res is checked because it can still be null if this runs before this class's field
            // initializers, as during superclass construction.
            titleLabel.setText(res.getString("titleLabel_Text"));
        }
    }

    @Override
    public boolean actionSave() {
        if (super.actionSave()) {
            try {
                boolean parentInModifyMode = true;
                // With no parent presentation object, the parent counts as being in modify mode,
                // so the table is repopulated.
                if (tablePanel.getParentPresentationObject() != null) {
                    parentInModifyMode = (tablePanel.getParentPresentationObject().getMode() == 2);
                }

                if (tablePanel instanceof InvoiceHeaderTable && dbAccessEnabled && parentInModifyMode) {
                    // The parent object is cast to RouteControl, so this path needs that type as
                    // its parent.
                    RouteControl rc = (RouteControl) getParentObject();
                    ((InvoiceHeaderTable) tablePanel).populate(rc);
                }
            } catch (Exception e) {                
                // A failure while repopulating is reported but does not undo the save; true is
                // still returned.
                ExceptionHandler.handle(e);
            }

            return true;
        } else {
            return false;
        }

    }

    @Override
    protected void createFormToolBar() {
        // res is null if this runs before the field initializer, as when a superclass constructor
        // calls it; MaintainInvoices_Res is then loaded instead of Settlement_Res.
        if (res == null) {
            res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
        }
        super.createFormToolBar();

        try {
            // Any failure while checking the module leaves hasContractPO false, and no button is
            // added.
            hasContractPO = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTPO");
        } catch (Exception e) {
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
        InvoiceHeader invoiceHeader = (InvoiceHeader) jAdjustInvoiceHeader.getObject();
        // btnPurchaseOrders exists only when hasContractPO is true, so this guard also keeps the
        // code from touching a null button.
        if (hasContractPO) {
            // only customers with contract purchase order type 0 or 3 use purchase orders here
            btnPurchaseOrders.setVisible(invoiceHeader != null && invoiceHeader.getCustomer() != null
                    && (invoiceHeader.getCustomer().getContractPurchaseOrderType() == 0
                    || invoiceHeader.getCustomer().getContractPurchaseOrderType() == 3));
        }
    }
    
    protected void actionPurchaseOrders() {
        InvoiceHeader invoiceHeader = (InvoiceHeader) jAdjustInvoiceHeader.getObject();
        Customer delToCustomer = invoiceHeader.getCustomer();

        try {
            openChangePurchaseOrderForm(delToCustomer, invoiceHeader);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        changePurchaseOrderDialog.setParentPresentation(jAdjustInvoiceHeader);
    }
    
    protected void openChangePurchaseOrderForm(Customer delToCustomer, InvoiceHeader invoiceHeader) throws Exception {

        // The decimals are read on every call but only reach the dialog when it is first created.
        // Later calls reuse it with the first customer's decimals and only update the invoice
        // data.
        int decimalsNo = delToCustomer.getCurrency().getInvoiceAmountDecimals();

        if (changePurchaseOrderDialog == null) {            
            changePurchaseOrderDialog = new ChangePurchaseOrderDialog(this,decimalsNo);
        }
        changePurchaseOrderDialog.setInvoiceData(delToCustomer, invoiceHeader);
        changePurchaseOrderDialog.requestFocus();
        changePurchaseOrderDialog.setVisible(true);
    }

    public void destroyChangePurchaseOrderDialog() {
        if (changePurchaseOrderDialog != null) {
            // Cancel runs before dispose, and clearing the field makes the next open build a new
            // dialog.
            changePurchaseOrderDialog.actionCancel();
            changePurchaseOrderDialog.dispose();
            changePurchaseOrderDialog = null;
        }
    }

    @Override
    public boolean actionDestroy() {
        // The child dialog is closed first so that it does not outlive this one.
        destroyChangePurchaseOrderDialog();
        return super.actionDestroy();
    }
}
