/*
 * Shows a customer's financial details. Picking a customer in the srfCustomer field loads that
 * customer's billing info and credit history from the customer manager into a
 * JCustomerFinancialDetails presentation. actionEnterPressed caches the server result in custInfo
 * and fetches again only when the chosen customer differs from mainCustomer. Four flags record
 * which related dialogs are open, and setCustomerSelectionEnabled keeps the customer selection
 * controls disabled until all of those dialogs have closed. getTableToExport picks the table of
 * the tab currently shown.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

public class CustomerFinancialDetailsForm extends JDataEntryPanel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");
    JCustomerFinancialDetails presentation;

    private boolean dialogInvoicesOpenned;
    private boolean dialogPaymentsOpenned;
    private boolean dialogUnsetlledOpenned;
    private boolean dialogViewInvoiceOpenned;

    public Customer mainCustomer;
    private ArrayList custInfo;

    public CustomerFinancialDetailsForm(Frame frame) {

        // Delegates with access level 0; custInfo is cleared here but not in the other
        // constructor.
        this(0, frame);
        dialogInvoicesOpenned = false;
        dialogPaymentsOpenned = false;
        dialogUnsetlledOpenned = false;
        dialogViewInvoiceOpenned = false;
        mainCustomer = null;
        custInfo = null;

    }

    public CustomerFinancialDetailsForm(int accessLevel, Frame frame) {

        super(accessLevel, frame, "", false);
        setTitle(res.getString("Title"));
        // Switches the form to modify mode at once, then sets mode 2.
        actionModify();
        setMode(2);
        dialogInvoicesOpenned = false;
        dialogPaymentsOpenned = false;
        dialogUnsetlledOpenned = false;
        dialogViewInvoiceOpenned = false;
        mainCustomer = null;
    }

    protected JABSPresentationObject createPresentationObject() {
        presentation = new JCustomerFinancialDetails();

        presentation.setParentPresentationObject(this);
        // Adds listeners

        presentation.srfCustomer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Loading is triggered by Enter, by leaving the field and by returning to it.
                if (e.getActionCommand() == "enterPressed" || e.getActionCommand() == "focusLost" || e.getActionCommand() == "returnToField") {
                    actionEnterPressed();

                }
            }
        });

        return presentation;
    }

    protected void actionEnterPressed() {

        try {
            PersistentObject po = (PersistentObject) presentation.srfCustomer.getSelectedCustomer();
            // With no customer selected, everything is cleared and mainCustomer is reset, so the
            // next selection fetches again.
            if (po == null) {
                presentation.clearAllFields();
                presentation.setCurrentObject(null);
                mainCustomer = null;
                return;
            } else {
                // Fetches only for a first selection or a different ID; choosing the same customer
                // again reuses custInfo. Table fields are cleared only when switching away from a
                // previous customer.
                if (mainCustomer != null && po.getID() != mainCustomer.getID() || mainCustomer == null) {
                    if (mainCustomer != null && po.getID() != mainCustomer.getID()) {
                        presentation.clearTableFields();
                    }
                    custInfo = ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfoForCFD(po.getID());
                }
                if (custInfo != null) { // Check if returned collection from CustomerMgr is valid
                    // The returned list holds the Customer at index 0 and the credit history
                    // object at index 1.
                    mainCustomer = (Customer) custInfo.get(0); //Get main customer object from returned array
                    CustomerBillingInfo customerBillingInfo = mainCustomer.getDebtor().getCustomerBillingInfo();
                    // When the debtor is the customer itself, the debtor's billing info is also
                    // attached to the customer.
                    if (mainCustomer.getDebtor().getID() == mainCustomer.getID()) {
                        CustomerBillingInfo cbi = (CustomerBillingInfo) customerBillingInfo;
                        mainCustomer.setCustomerBillingInfo(cbi); //customer is its own debtor: keep the debtor's billing info
                    }
                    ((CustomerBillingInfo) customerBillingInfo).setCustomer(mainCustomer); //set customer to billing info
                    // Either way, the billing info shown is the debtor's, linked back to the
                    // selected customer.
                    presentation.setCurrentObject(customerBillingInfo); //set current billing info object to presentation
                    this.actionAfterLoad();
                    // Fill credit history
                    PersistentObject po2 = (PersistentObject) custInfo.get(1); //Get info object from returned array
                    presentation.fillCreditHistoryFields(po2);
                }
            }
        } catch (Exception e) {
            // A failed lookup is reported with the not-found message and the fields are cleared;
            // mainCustomer and custInfo are not reset here.
            ExceptionHandler.handle(e, res.getString("msgCustomer_not_found_"), true);
            presentation.clearAllFields();
        }
    }

    public void firstKeyFieldGetFocus() {
        presentation.srfCustomer.selectDefaultValue();
    }

    public void enableKeyFields() {
        presentation.srfCustomer.setEnabled(true);
    }

    public void firstModifiableFieldGetFocus() {

    }

    public JABSTablePanel getTableToExport() {
        // Tab 3 has no exportable table, and any index outside 0 to 6 also gives null.
        if (presentation.mainPanel.getSelectedIndex() == 0) //invoicesChargesTable
            return presentation.invoicesChargesTable;
        else if (presentation.mainPanel.getSelectedIndex() == 1) //paymentsTable
            return presentation.paymentsTable;
        else if (presentation.mainPanel.getSelectedIndex() == 2) //allTransactionsTable
            return presentation.allTransactionsTable;
        else if (presentation.mainPanel.getSelectedIndex() == 4) //unsettledInvoicesTable
            return presentation.unsettledInvoicesTable;
        else if (presentation.mainPanel.getSelectedIndex() == 5) //statementsTable
            return presentation.statementsTable;
        else if (presentation.mainPanel.getSelectedIndex() == 6) //deltoCustomersTable
            return presentation.deltoCustomersTable;
        return null;
    }

    /**
     * dialogType 1 to 4 selects the invoices, payments, unsettled or view-invoice flag; other
     * values change no flag. Disabling always applies at once, but enabling applies only when no
     * flag is left set. For example, the invoices dialog opens with (false, 1) and disables the
     * controls, then payments opens with (false, 2). When invoices closes with (true, 1), payments
     * is still set, so the controls stay off until (true, 2).
     */
    public void setCustomerSelectionEnabled(boolean enabled, int dialogType) {
        // Calls made before the presentation exists are ignored, including their flag changes.
        if (presentation != null) {
            switch (dialogType) {
                case 1:
                    dialogInvoicesOpenned = !enabled;
                    break;
                case 2:
                    dialogPaymentsOpenned = !enabled;
                    break;
                case 3:
                    dialogUnsetlledOpenned = !enabled;
                    break;
                case 4:
                    dialogViewInvoiceOpenned = !enabled;
                    break;
            }
            if (!enabled || (enabled && (!dialogInvoicesOpenned && !dialogPaymentsOpenned && !dialogUnsetlledOpenned && !dialogViewInvoiceOpenned))) {
                presentation.srfCustomer.setEnabled(enabled);
                presentation.txtCustomerSearch.setEnabled(enabled);
                presentation.btnFindByInvoice.setEnabled(enabled);
            }
        }
    }
}
