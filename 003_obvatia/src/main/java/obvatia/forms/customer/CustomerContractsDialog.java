/*
 * Shows a customer's contracts in a ContractsPerCustomerTable within a simple dialog and returns
 * the table's rows to the parent JCustomer form when the window closes. The constructor builds the
 * table through jbInit. For a parent in mode 3 it sets access level 1; otherwise it copies the
 * parent's access level and, in modes 1 and 4, loads the passed list into the table. It then
 * packs, centers and shows the dialog. Activation reapplies the access rules and focus, and both
 * the closing and closed events read the current rows into the contracts field and hand them to
 * the parent.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.MainFrame;
import obvatia.swing.JABSPresentationObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

public class CustomerContractsDialog extends ABSSimpleDialog {
    ContractsPerCustomerTable contractsTable;
    Customer customer;
    JABSPresentationObject parentDataEntryForm;
    ArrayList contracts;

    /**
     *  Create contract per customer dialog
     *
     */
    public CustomerContractsDialog() {
        // With no parent, no access level is applied at construction, and activation later forces
        // level 1.
        this(MainFrame.getInstance(), null, null, null);
    }

    /**
     *
     * @param frame Frame
     * @param customer Customer
     * @param parentDataEntryForm JABSPresentationObject
     * @param contracts ArrayList
     */
    public CustomerContractsDialog(Frame frame, Customer customer,
                                   JABSPresentationObject parentDataEntryForm,
                                   ArrayList contracts) {

        super(frame);
        this.customer = customer;
        this.parentDataEntryForm = parentDataEntryForm;
        this.contracts = contracts;

        // Any exception during setup is printed, and the constructor returns without packing or
        // showing the dialog.
        try {
            jbInit();
            if (parentDataEntryForm != null) {
                if (parentDataEntryForm.getMode() == 3) {
                    // read-only
                    contractsTable.setAccessLevel(1);
                } else {
                    contractsTable.setAccessLevel(parentDataEntryForm.getAccessLevel());

                    // The passed list is shown only in modes 1 and 4. In mode 3 it is ignored even
                    // when given.
                    if (parentDataEntryForm.getMode() == 1 ||
                        parentDataEntryForm.getMode() == 4) {

                        contractsTable.getTableModel().setDataArray(
                                contracts);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        pack();

        centerDialog();

        setVisible(true);
    }

    /**
     * Has no effect until jbInit has created the table.
     */
    public void setUseColorForInactive(boolean b) {
        if (contractsTable != null) {
            contractsTable.setUseColorForInactive(b);
        }
    }

    /**
     * Component initialization
     *
     * @throws Exception
     */
    public void jbInit() throws Exception {
        super.jbInit();

        contractsTable = new ContractsPerCustomerTable((Frame) getParent(),
                parentDataEntryForm);
        // Set up before the customer is given to the table, and the title is read from the table
        // afterwards.
        contractsTable.setOneFaddingLabel();

        contractsTable.setCustomer(customer, true);

        contractsTable.setPreferredSize(new Dimension(900, 400));
        setTitleDialog(contractsTable.getTitle());
        getContentPane().add(contractsTable, BorderLayout.CENTER);
    }

    /**
     * Closing is allowed only when the table's actionDestroy agrees. The rows are copied in the
     * window event handler, not here.
     */
    public boolean actionsBeforeClosing() {
        if (!contractsTable.actionDestroy()) {
            return false;
        }
        return true;
    }

    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
            // A missing parent or mode 3 sends activation to the else branch, which forces access
            // level 1.
            if (parentDataEntryForm != null && parentDataEntryForm.getMode() != 3) {
                contractsTable.setAccessLevel(parentDataEntryForm.getAccessLevel());
                contractsTable.refreshToolbar();
                // Focus and first-row selection happen only when activation comes from no window
                // or from the main frame. The row-count check avoids selecting a row in an empty
                // table.
                if (e.getOppositeWindow() == null ||
                    e.getOppositeWindow() instanceof MainFrame) {
                    contractsTable.getTable().requestFocus();
                    if (contractsTable.getTable().getRowCount() > 0) {
                        contractsTable.getTable().setRowSelectionInterval(0, 0);
                    }
                }

            } else {
                contractsTable.setAccessLevel(1);
                contractsTable.refreshToolbar();
            }
        }

        if (e.getID() == WindowEvent.WINDOW_CLOSED) {
            // Rows are read from the table model both when closing and when closed, so the parent
            // receives the table's current list on each event. The parent must be a JCustomer for
            // the cast.
            contracts = contractsTable.getTableModel().getDataArray();
            if (parentDataEntryForm != null) {
                ((JCustomer) parentDataEntryForm).setContracts(contracts);
                ((JCustomer) parentDataEntryForm).restoreFocusOnCustomerName();
            }
        }

        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            contracts = contractsTable.getTableModel().getDataArray();
            if (parentDataEntryForm != null) {
                ((JCustomer) parentDataEntryForm).setContracts(contracts);
                ((JCustomer) parentDataEntryForm).restoreFocusOnCustomerName();
            }
        }
        // The event always reaches the superclass after the handling above.
        super.processWindowEvent(e);
    }
}
