/*
 * Dialog around a JCustomerEDISettings panel for the EDI settings of the customer in a
 * JCustomerInner form. The constructor uses the EDI info the form already holds. Failing that, it
 * loads the info for a customer outside the new-record modes, and otherwise starts from a new
 * CustomerEDIInfo with ID -1. Saving validates and maps the screen to the object, then creates or
 * updates on the server by ID, but only when the customer is not new. The cancel button and the
 * window's close button both go through actionClose, which asks about unsaved changes.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerEDIInfo;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Edits the EDI settings of the customer in the parent customer form. A customer not yet stored
 * (modes 1, 4 and 6) only hands them to the form; otherwise they are written at once.
 */
public class CustomerEDISettingsDialog extends JDialog {
    ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
    JCustomerEDISettings mainPanel;
    JCustomerInner parentDataEntryForm;

    public CustomerEDISettingsDialog(Frame frame, JCustomerInner parentDataEntryForm, int ediMethod, boolean ediMethodIsEnabled) {
        super(frame);
        this.parentDataEntryForm = parentDataEntryForm;
        Customer customer = (Customer) parentDataEntryForm.getCurrentObject();
        setTitle(res.getString("titleCustomerEDISettings"));
        mainPanel = new JCustomerEDISettings(parentDataEntryForm, customer, ediMethod, ediMethodIsEnabled);
        CustomerEDIInfo info = parentDataEntryForm.getCustomerEDIInfo();
        try {
            // A load error is reported and info stays null, so the panel falls back to a new
            // object.
            if (info == null && !isNew() && customer != null)
                info = (CustomerEDIInfo) mainPanel.load(customer.getID());
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        // ID -1 makes actionOk choose create instead of store for this object.
        mainPanel.setCurrentObject(info != null ? info : new CustomerEDIInfo(-1));
        // Mode 3 or access level 1 makes the panel read-only (level 1) and disables the save
        // button. Otherwise the form's access level is passed on.
        boolean readOnly = parentDataEntryForm.getMode() == 3 || parentDataEntryForm.getAccessLevel() == 1;
        mainPanel.setAccessLevel(readOnly ? 1 : parentDataEntryForm.getAccessLevel());
        // Clears the change flag after loading, so closing right away does not ask about changes.
        mainPanel.setSomethingChanged(false);

        JABSSaveAndExitButton btnOk = new JABSSaveAndExitButton(true);
        btnOk.addActionListener(e -> actionOk());
        btnOk.setEnabled(!readOnly);
        JABSCancelButton btnCancel = new JABSCancelButton(true);
        btnCancel.addActionListener(e -> actionClose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnOk);
        buttons.add(btnCancel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(frame);
    }

    /**
     * Modes 1, 4 and 6 count as a customer that is not yet stored.
     */
    private boolean isNew() {
        int mode = parentDataEntryForm.getMode();
        return mode == 1 || mode == 4 || mode == 6;
    }

    public boolean actionOk() {
        try {
            // Invalid input returns false and leaves the dialog open.
            if (!mainPanel.validateObject())
                return false;
            CustomerEDIInfo info = (CustomerEDIInfo) mainPanel.getCurrentObject();
            mainPanel.mapScreenToObject(info);
            if (!isNew()) {
                // An ID of zero or less is created, and any other ID is updated. Example: the
                // fallback object with ID -1 is created.
                if (info.getID() <= 0)
                    mainPanel.create();
                else
                    mainPanel.store();
            }
            mainPanel.setSomethingChanged(false);
            dispose();
            return true;
        } catch (Exception e) {
            // Any failure returns false, and the dialog stays open with the user's edits.
            ExceptionHandler.handle(e);
            return false;
        }
    }

    /** false keeps the dialog open: the user cancelled the question or saving failed */
    public boolean actionClose() {
        if (mainPanel.isSomethingChanged()) {
            int option = JOptionPane.showConfirmDialog(this, res.getString("msgYou_made_some_changes"),
                    res.getString("msgConfirmation"), JOptionPane.YES_NO_CANCEL_OPTION);
            if (option == JOptionPane.YES_OPTION)
                return actionOk();
            // Cancel, or closing the question window (CLOSED_OPTION), keeps the dialog open. Only
            // No discards the changes.
            if (option != JOptionPane.NO_OPTION)
                return false;
        }
        mainPanel.setSomethingChanged(false);
        dispose();
        return true;
    }

    public boolean isSomethingModified() {
        return mainPanel.isSomethingChanged();
    }

    protected void processWindowEvent(WindowEvent e) {
        // The super call is skipped for closing, so the default close operation never runs. The
        // dialog closes only through dispose in actionClose.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            actionClose();
            return;
        }
        super.processWindowEvent(e);
    }
}
