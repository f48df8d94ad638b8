/*
 * Dialog around a JCustomerRouteInfo panel for the route description of the customer in the parent
 * form. The constructor shows the customer's route info, or a new one with an empty description.
 * Saving maps the screen to the object. In modes other than 1 and 4 it then removes the info when
 * the description is blank, creates it when the customer had none, and otherwise stores it. In
 * every mode the resulting info, or null, is set on the customer. The cancel button and the
 * window's close button both go through actionClose.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRouteInfo;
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
 * Edits the route description of the customer shown in the parent customer form. A customer not
 * yet stored (modes 1 and 4) keeps the description on the customer; otherwise it is written at
 * once (an empty description removes it).
 */
public class CustomerRouteInfoDialog extends JDialog {
    ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
    JCustomerRouteInfo mainPanel;
    JABSPresentationObject parentDataEntryForm;
    Customer customer;

    public CustomerRouteInfoDialog(Frame frame, JABSPresentationObject parentDataEntryForm) {
        super(frame);
        this.parentDataEntryForm = parentDataEntryForm;
        // The current object must be a non-null Customer, because its route info is read straight
        // away.
        customer = (Customer) parentDataEntryForm.getCurrentObject();
        setTitle(res.getString("titleCustomerRouteInfo"));
        mainPanel = new JCustomerRouteInfo(customer);
        CustomerRouteInfo info = customer.getCustomerRouteInfo();
        if (info == null) {
            info = new CustomerRouteInfo();
            // An empty description makes the field start blank instead of null.
            info.setRouteDescription("");
        }
        mainPanel.setCurrentObject(info);
        // Mode 3 or access level 1 makes the panel read-only and disables saving.
        boolean readOnly = parentDataEntryForm.getMode() == 3 || parentDataEntryForm.getAccessLevel() == 1;
        mainPanel.setAccessLevel(readOnly ? 1 : parentDataEntryForm.getAccessLevel());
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

    public boolean actionOk() {
        try {
            CustomerRouteInfo info = (CustomerRouteInfo) mainPanel.getCurrentObject();
            mainPanel.mapScreenToObject(info);
            int mode = parentDataEntryForm.getMode();
            // Modes 1 and 4 write nothing to the server. The description is only kept on the
            // customer below.
            if (mode != 1 && mode != 4) {
                // A description of only spaces counts as empty. Example: "   " trims to length 0,
                // so the stored info is removed.
                if (info.getRouteDescription() == null || info.getRouteDescription().trim().length() == 0) {
                    mainPanel.remove();
                    // Setting info to null makes the customer below lose its route info as well.
                    info = null;
                } else if (customer.getCustomerRouteInfo() == null)
                    mainPanel.create();
                else
                    mainPanel.store();
            }
            // Runs in every mode, so the customer object always reflects what was saved or
            // removed.
            customer.setCustomerRouteInfo(info);
            mainPanel.setSomethingChanged(false);
            dispose();
            return true;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            // On failure the customer is left unchanged and the dialog stays open.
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
            // Cancel, or closing the question window, returns false and keeps the dialog open.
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
        // The default close operation is bypassed, so only actionClose can dispose the dialog.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            actionClose();
            return;
        }
        super.processWindowEvent(e);
    }
}
