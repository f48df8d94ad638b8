/*
 * Lists a contract's customers for quantity control, fetched from the contract manager by contract
 * ID, with model columns 2 and 3 edited as booleans. Three toolbar buttons act on the table. One
 * opens a wearer form for the selected customer in its own frame. One opens that customer's
 * StandardDeliveryTable in another frame. The third overwrites the wearer and CPL control flags of
 * every row with the contract's ContractComponentQtyCtrl values. setContract must be called before
 * data loads; otherwise getCollection returns null. Each open method first closes the previous
 * frame of its kind.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractComponentQtyCtrl;
import obvatia.bl.customer.Customer;
import obvatia.dto.contract.DTOContractCustomerForQuantityControl;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.StandardDeliveryTable;
import obvatia.forms.garment.JWearers;
import obvatia.forms.garment.WearerForm;
import obvatia.models.contract.ContractCustomersForQuantityControlTableModel;
import obvatia.models.customer.StandardDeliveryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.BooleanCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ContractCustomersForQuantityControlTable extends JABSTablePanel {

    private transient ABSResourceBundle res;

    private JABSButton btnWearers;
    private JABSButton btnCPL;
    private JABSButton btnReset;

    private WearerForm wearerForm;
    private JFrame wearersFrame;

    private JFrame cplFrame;

    private Contract contract;

    private StandardDeliveryTable cplTable;

    private int dialogMode;

    public ContractCustomersForQuantityControlTable(JContractComponentsQuantityControl parent) {
        super(true, 96, true, true, false);
        // res is only assigned in getButtonsToolBarOthers, so this line relies on that method
        // having run during the superclass constructor.
        setTitle(res.getString("titleCustomers"));
        setParentPresentationObject(parent);
        // The parent's mode is kept for openSingleCPLDialog when a customer has exactly one
        // delivery row.
        dialogMode = parent.getMode();
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // no data entry dialog
        return null;
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new ContractCustomersForQuantityControlTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Four columns bound to model indices 0 to 3 with preferred widths 150, 200, 130 and 130.
        tcm.addColumn(new TableColumn(0, 150));
        tcm.addColumn(new TableColumn(1, 200));
        tcm.addColumn(new TableColumn(2, 130));
        tcm.addColumn(new TableColumn(3, 130));
        return tcm;
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        Collection data = null;
        // Without a contract no server call is made and null is returned.
        if (contract != null)
            data = ProxyAppServer.getInstance().getContractMgr().getContractCustomersForQuantityControl(contract.getID());
        return data;
    }

    @Override
    public void deleteRecord(long id) throws Exception {
    }

    @Override
    protected void configureTable() {
        table.setNextRowOnEnter(false);
        // Model columns 2 and 3 get boolean editors.
        table.setCellEditor(2, BooleanCellEditor.createBooleanCellEditor());
        table.setCellEditor(3, BooleanCellEditor.createBooleanCellEditor());
    }

    @Override
    protected ArrayList getButtonsToolBarOthers() {
        // The bundle is loaded here and shared by the constructor title and both dialog frame
        // titles.
        res = ABSResourceBundle.getBundle("ContractComponents_Res");

        btnWearers = new JABSButton(true);
        btnWearers.setText(res.getString("btnWearers"));
        btnWearers.setTABTraverseable(false);
        btnWearers.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Modify.gif"));
        btnWearers.setToolTipText(res.getString("btnWearers"));
        btnWearers.setName("btnWearers");
        btnWearers.addActionListener(ev -> openWearersDialog());

        btnCPL = new JABSButton(true);
        btnCPL.setText(res.getString("btnCPL"));
        btnCPL.setTABTraverseable(false);
        btnCPL.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Modify.gif"));
        btnCPL.setToolTipText(res.getString("btnCPL"));
        btnCPL.setName("btnCPL");
        btnCPL.addActionListener(ev -> openCPLDialog());

        btnReset = new JABSButton(true);
        btnReset.setText(res.getString("btnReset"));
        btnReset.setTABTraverseable(false);
        btnReset.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Reset.gif"));
        btnReset.setToolTipText(res.getString("btnReset"));
        btnReset.setName("btnReset");
        btnReset.addActionListener(ev -> updateCbWearerControlAndCPLControlTable());


        // The three buttons are appended after whatever the superclass supplies.
        ArrayList tbList = super.getButtonsToolBarOthers();
        tbList.add(btnWearers);
        tbList.add(btnCPL);
        tbList.add(btnReset);
        return tbList;
    }

    /**
     * Reloads the contract's quantity-control settings and copies them into every row of the
     * model. If the server call fails, the error is handled, the setting stays null and the rows
     * are left untouched. This method itself sends nothing back to the server; it only repopulates
     * the table model.
     */
    private void updateCbWearerControlAndCPLControlTable() {
        ContractComponentQtyCtrl contractComponentQtyCtrl = null;
        try {
            contractComponentQtyCtrl = ProxyAppServer.getInstance().getContractMgr().getContractComponentQtyControl(contract.getID());
        } catch (ServerArchipelException e) {
            ExceptionHandler.handle(e);
        }

        if (contractComponentQtyCtrl == null) return;

        List<DTOContractCustomerForQuantityControl> list = getTableModel().getDataArray();
        for (DTOContractCustomerForQuantityControl row : list) {
            row.setWearerQtyControl(contractComponentQtyCtrl.isWearerQtyControl());
            row.setCplQtyControl(contractComponentQtyCtrl.isCplQtyControl());
        }

        // Repopulating the model with the changed list makes the table show the new flag values.
        tableModel.populate(list);
    }

    @Override
    protected void enableDisableToolbarButtons() {
        super.enableDisableToolbarButtons();

        // Returns early when called before the toolbar has built the buttons.
        if (btnWearers == null || btnCPL == null || btnReset == null) return;

        boolean fullAccess = getAccessLevel() == 0;
        boolean gridFilled = tableModel.getRowCount() != 0;
        // Example: access level 0 with 3 rows enables all three buttons, while level 1 or an empty
        // grid disables them.
        boolean enableButtons = fullAccess && gridFilled;

        btnWearers.setEnabled(enableButtons);
        btnCPL.setEnabled(enableButtons);
        btnReset.setEnabled(enableButtons);
    }

    public void setContract(Contract contract) {
        this.contract = contract;
    }

    private DTOContractCustomerForQuantityControl getSelectedCustomer() {
        // Converts the view row to a model row so the right DTO is found even when the view order
        // differs from the model; callers check that a row is selected first.
        return (DTOContractCustomerForQuantityControl) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
    }

    private void openWearersDialog() {
        if (table.getSelectedRow() < 0) return;
        // Disposes any earlier wearer frame and destroys its form before building a new one.
        closeWearersDialog();
        // On WINDOW_CLOSING the frame hides and disposes itself, then destroys the form and clears
        // the field so a later open starts fresh.
        wearersFrame = new JFrame(res.getString("titleWearers")) {
            @Override
            protected void processWindowEvent(WindowEvent e) {
                super.processWindowEvent(e);
                if (e.getID() == WindowEvent.WINDOW_CLOSING) {
                    setVisible(false);
                    dispose();
                    // Closing the window destroys the form and drops its reference.
                    if (wearerForm != null) wearerForm.actionDestroy();
                    wearerForm = null;
                }
            }
        };
        wearersFrame.setIconImage(MainFrame.getInstance().getIconImage());
        JPanel contentPane = (JPanel) wearersFrame.getContentPane();
        contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
        contentPane.setLayout(new BorderLayout());
        // Anonymous WearerForm whose presentation is a JWearers marked as opened from a contract
        // and linked back to the form as its parent.
        wearerForm = new WearerForm(getAccessLevel(), wearersFrame) {
            @Override
            protected JABSPresentationObject createPresentationObject() {
                presentation = new JWearers(getAccessLevel()) {
                    @Override
                    protected void buFilter() {

                    }
                };

                presentation.setParentPresentationObject(this);
                presentation.setOpenFromContract(true);
                prepareSrfCustomer();
                return presentation;
            }
        };

        DTOContractCustomerForQuantityControl selectedCustomer = getSelectedCustomer();
        // If the form rejects the selected customer, the new frame is closed without ever being
        // shown.
        if (!wearerForm.setSelectedCustomer(new Customer(selectedCustomer.getCustomerID(), selectedCustomer.getCustomerNumber()), false,
                2)) {
            closeWearersDialog();
            return;
        }

        // The form is added and the frame shown only after the customer was accepted, centred on
        // the parent frame.
        contentPane.add(wearerForm);
        wearersFrame.pack();
        wearersFrame.setLocationRelativeTo(getParentFrame());
        wearersFrame.setVisible(true);
    }

    private void closeWearersDialog() {
        if (wearersFrame != null) {
            wearersFrame.dispose();
        }
        if (wearerForm != null) {
            wearerForm.actionDestroy();
        }
    }

    private void openCPLDialog() {
        if (table.getSelectedRow() < 0) return;
        closeCPLDialog();

        // On WINDOW_CLOSING the table's actionDestroy may refuse by returning false, in which case
        // the window stays open. Otherwise it hides, disposes and clears cplTable.
        cplFrame = new JFrame(res.getString("titleCPL")) {
            @Override
            protected void processWindowEvent(WindowEvent e) {
                super.processWindowEvent(e);
                if (e.getID() == WindowEvent.WINDOW_CLOSING) {
                    if (cplTable != null && !cplTable.actionDestroy()) {
                        return;
                    }
                    setVisible(false);
                    dispose();
                    cplTable = null;
                }
            }
        };
        // Needed so a refused close really keeps the window; with the default close operation the
        // frame would hide anyway.
        cplFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        cplFrame.setIconImage(MainFrame.getInstance().getIconImage());
        JPanel contentPane = (JPanel) cplFrame.getContentPane();
        contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
        contentPane.setLayout(new BorderLayout());
        cplTable = new StandardDeliveryTable(cplFrame) {
            @Override
            protected void buFilter() {

            }
        };

        DTOContractCustomerForQuantityControl selectedCustomer = getSelectedCustomer();
        Customer customer = new Customer(selectedCustomer.getCustomerID(), selectedCustomer.getCustomerNumber());
        try {
            // A failed currency lookup is handled and the dialog continues with the customer as
            // built.
            customer.setCurrency(ProxyAppServer.getInstance().getCustomerMgr().getCustomerCurrency(customer.getID()));
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        // An invalid customer closes the half-built frame and stops before anything is shown.
        if (!cplTable.isValidCust(customer)) {
            closeCPLDialog();
            return;
        }

        cplTable.setAccessLevel(getAccessLevel());
        cplTable.setLevel(getAccessLevel());
        cplTable.setOpenFromContract(true);
        cplTable.setCustomer(false, customer);
        // Access level, contract mode and customer are set before populate so the loaded rows use
        // them.
        cplTable.populate(customer, true);

        contentPane.add(cplTable);
        cplFrame.pack();
        cplFrame.setLocationRelativeTo(getParentFrame());

        // With exactly one delivery row the single-row dialog opens directly, in the mode saved at
        // construction, and the list frame stays hidden. With zero or several rows the list frame
        // is shown.
        if (cplTable.getTableModel().getDataArray().size() == 1) {
            try {
                cplTable.openSingleCPLDialog(dialogMode, (StandardDeliveryTableModel) cplTable.getTableModel());
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        } else
            cplFrame.setVisible(true);
    }

    private void closeCPLDialog() {
        // Acts only while a table exists; the close handler already sets cplTable to null. Here
        // the result of actionDestroy is not checked, so the frame is disposed regardless.
        if (cplTable != null) {
            cplTable.actionDestroy();
            cplTable.setVisible(false);
            cplTable = null;
            cplFrame.dispose();
        }
    }
}
