/*
 * Shows a customer's contact persons in a ContactPersonTable inside a simple dialog and hands the
 * list back to the parent JCustomer form. The constructor stores its arguments and builds the
 * table through jbInit. It then copies the parent's access level and, for parent modes 1 and 4,
 * the passed list, and finally packs, centers and shows itself. Each activation reapplies the
 * access level. actionsBeforeClosing keeps the table's rows only when the table agrees to close,
 * and the closing and closed window events send the contactPersons field to the parent and return
 * focus to its customer name field.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.PhoneFaxDefinition;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.MainFrame;
import obvatia.swing.JABSPresentationObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

public class CustomerContactPersonsDialog extends ABSSimpleDialog {
    ContactPersonTable contactPersonTable;
    Customer customer;
    JABSPresentationObject parentDataEntryForm;
    /**
     * List handed in by the parent. actionsBeforeClosing replaces it with the table's rows, and
     * the window events send it back to the parent.
     */
    ArrayList contactPersons;

    /**
     *  Create contact persons per customer dialog
     *
     */
    public CustomerContactPersonsDialog() {
        // Opens on the main frame with no customer, parent or list, an empty mask string and
        // national masks on. With a null parent, neither the access level nor the data array is
        // set here, and activation later forces access level 1.
        this(MainFrame.getInstance(), null, null, null, "", null, true);
    }

    /**
     *
     * @param frame Frame
     * @param customer Customer
     * @param parentDataEntryForm JABSPresentationObject
     * @param contactPersons ArrayList
     * @param phoneFaxMask String
     * @param pfdList List
     * @param useNationalMask boolean
     */
    public CustomerContactPersonsDialog(Frame frame, Customer customer, JABSPresentationObject parentDataEntryForm,
            ArrayList contactPersons, String phoneFaxMask, List<PhoneFaxDefinition> pfdList,
            boolean useNationalMask) {

        super(frame);
        this.customer = customer;
        this.parentDataEntryForm = parentDataEntryForm;
        this.contactPersons = contactPersons;

        // An exception here is printed, and the dialog is not shown.
        try {
            // jbInit must run before everything below, since it creates contactPersonTable, which
            // each later call uses.
            jbInit();

            if (parentDataEntryForm != null) {
                contactPersonTable.setAccessLevel(parentDataEntryForm.getAccessLevel());
            }
            // modes 1 and 4: data is kept in the parent form, not yet in the database
            if (parentDataEntryForm != null && (parentDataEntryForm.getMode() == 1 ||
                    parentDataEntryForm.getMode() == 4)) {

                contactPersonTable.getTableModel().setDataArray(contactPersons);

            }
            // Phone and fax formatting settings reach the table whether or not a parent exists.
            contactPersonTable.setMaskPhoneFax(phoneFaxMask);
            contactPersonTable.setListOfMasks(pfdList);
            contactPersonTable.setUseNationalMask(useNationalMask);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Reached only when setup succeeded. pack sizes the dialog around the table's 900 x 400
        // preferred size before centering.
        pack();

        centerDialog();

        setVisible(true);
    }

    public void jbInit() throws Exception {
        super.jbInit();

        // The owner returned by getParent is cast to Frame for the table, together with the parent
        // form.
        contactPersonTable = new ContactPersonTable((Frame) getParent(), parentDataEntryForm);
        contactPersonTable.setOneFaddingLabel();
        contactPersonTable.setCustomer(customer);

        contactPersonTable.setPreferredSize(new Dimension(900, 400));
        // The dialog title comes from the table, so it can only be set once the table exists.
        setTitleDialog(contactPersonTable.getTitle());
        getContentPane().add(contactPersonTable, BorderLayout.CENTER);
    }

    public boolean actionsBeforeClosing() {
        // Rows are read before actionDestroy runs. If actionDestroy refuses, false keeps the
        // dialog open and contactPersons stays unchanged.
        ArrayList data = contactPersonTable.getTableModel().getDataArray();
        if (!contactPersonTable.actionDestroy()) {
            return false;
        }
        contactPersons = data;
        return true;
    }

    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
            // A missing parent or mode 3 falls to the else branch, which forces access level 1.
            if (parentDataEntryForm != null && parentDataEntryForm.getMode() != 3) {
                contactPersonTable.setAccessLevel(parentDataEntryForm.getAccessLevel());
                contactPersonTable.refreshToolbar();
                // Focus moves to the table only when activation comes from no window or from the
                // main frame, not when returning from another window.
                if (e.getOppositeWindow() == null ||
                    e.getOppositeWindow() instanceof MainFrame) {
                        contactPersonTable.getTable().requestFocus();
                    // The row count is checked because setRowSelectionInterval(0, 0) on an empty
                    // table throws an IllegalArgumentException.
                    if (contactPersonTable.getTable().getRowCount() > 0) {
                        contactPersonTable.getTable().setRowSelectionInterval(0, 0);
                    }
                }

            } else {
                // read-only
                contactPersonTable.setAccessLevel(1);
                contactPersonTable.refreshToolbar();
            }
        }

        if (e.getID() == WindowEvent.WINDOW_CLOSED) {
            if (contactPersonTable != null) {
                // fillSurveyInformation runs before the parent receives the list.
                contactPersonTable.fillSurveyInformation();
            }

            // The parent is cast to JCustomer, so any non-null parent must be one. It receives the
            // contactPersons field as it stands, which actionsBeforeClosing may have replaced.
            if (parentDataEntryForm != null) {
                ((JCustomer) parentDataEntryForm).setContactPersons(contactPersons);
                ((JCustomer) parentDataEntryForm).restoreFocusOnCustomerName();
            }
        }

        // Closing repeats the closed-event work, so the parent is updated on both events.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            if (contactPersonTable != null) {
                contactPersonTable.fillSurveyInformation();
            }

            if (parentDataEntryForm != null) {
                ((JCustomer) parentDataEntryForm).setContactPersons(contactPersons);
                ((JCustomer) parentDataEntryForm).restoreFocusOnCustomerName();
            }
        }
        // Every event, including those handled above, is passed on so the base dialog keeps its
        // own handling.
        super.processWindowEvent(e);
    }

}
