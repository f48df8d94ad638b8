/*
 * Table panel that lists a customer's residential rent records, filtered by an "only active"
 * checkbox, and opens a data entry dialog for them. populate stores the customer, puts the Modify
 * button into modify or view mode, and reloads rows through getCollection, which sends the
 * customer ID and the checkbox state to the contract manager as selection criteria. Toolbar rules
 * combine the access level, whether the customer is active today and, for delete, whether the
 * selected row has a client rent adjustment on the server. For an inactive customer the dialog
 * opens read-only, whatever mode was requested.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.models.customer.ProductListPerCustomerResidentialRentTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ProductListPerCustomerResidentialRentTable extends JABSTablePanel implements ListSelectionListener {

    protected transient ABSResourceBundle res;
    protected transient ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");
    protected JCheckBox cbOnlyShowActive;
    private Customer customer;
    private JABSPresentationObject parentPresentation;
    private GenericPriceCellRenderer gpCellRenderer;
    Date sysDate = new Date(System.currentTimeMillis());

    public ProductListPerCustomerResidentialRentTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 127, false, true, false, true);
        this.setTitle(res.getString("titleProduct_Lists_Per"));
        parentPresentation = parentDataEntryForm;
        setParentPresentationObject(parentPresentation);
        // Delete availability is recomputed on every selection change through valueChanged.
        table.getSelectionModel().addListSelectionListener(this);
    }

    protected void configureTable() {
        gpCellRenderer = new GenericPriceCellRenderer();
        table.setDefaultRenderer(GenericPrice.class, gpCellRenderer);
        table.setDefaultRenderer(GenericDiscount.class, new GenericDiscountCellRenderer());
    }

    /**
     * Enables the add button only for a selected, active customer with write access.
     */
    public void setAddEnabled() {
        if (btnAdd != null) {
            btnAdd.setEnabled(customer != null && getAccessLevel() == 0 && isCustomerActive());
        }
    }

    public void selectShowActiveCheckbox() {
        cbOnlyShowActive.setSelected(true);
    }

    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        // Casts the parent object to Customer; populate sets it at the end of a successful load.
        Customer cust = (Customer) getParentObject();
        header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer_Text"), Long.valueOf(cust.getNumber()), cust.getName()));
        header.add(new ABSPrintGridHeaderRow(res.getString("lblOnly_active"), Boolean.valueOf(cbOnlyShowActive.isSelected())));
        return header;
    }

    /**
     * Method design overrides method design from JABSTablePanel (GUI design).
     * Used to add new component to the toolbar panel.
     */
    protected void createAddToolPanel() {
        addToolPanel = new JPanel();
        cbOnlyShowActive = new JCheckBox(res.getString("lblOnlyActive"));
        // Starts checked, so the first load shows only active records.
        cbOnlyShowActive.setSelected(true);
        cbOnlyShowActive.addItemListener(new MyItemListener());
        addToolPanel.add(cbOnlyShowActive);
    }

    protected void createHeaderPanel() {
        // res has no field initializer, so it is loaded here before the superclass builds the
        // header that uses it.
        res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
        super.createHeaderPanel();
    }

    protected IABSTableModel initTableModel() {
        return new ProductListPerCustomerResidentialRentTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        // View columns map to model indexes 0, 1, 2, 4, 6, 7, 9, 8: model columns 3 and 5 are not
        // shown, and 9 is displayed before 8.
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 210));
        tcm.addColumn(new TableColumn(2, 90));
        tcm.addColumn(new TableColumn(4, 90));
        tcm.addColumn(new TableColumn(6, 90));
        tcm.addColumn(new TableColumn(7, 90));
        tcm.addColumn(new TableColumn(9, 90));
        tcm.addColumn(new TableColumn(8, 90));

        return tcm;
    }

    public Collection getCollection(SelectionCriteria sc) {
        // Without a customer there is nothing to load; returning null leaves the add button
        // disabled.
        if (customer == null) {
            btnAdd.setEnabled(false);
            return null;
        }
        try {
            if (sc == null) {
                sc = new SelectionCriteria();
            }
            // Earlier conditions on these two fields are removed first, so only the current
            // customer and checkbox state are sent.
            if (sc.getConditionForField("Customer_ID") != null) {
                sc.removeCondition(sc.getConditionForField("Customer_ID"));
            }
            if (sc.getConditionForField("ONLYACTIVE") != null) {
                sc.removeCondition(sc.getConditionForField("ONLYACTIVE"));
            }
            sc.addCondition("Customer_ID",
                    1, Long.valueOf(customer.getID()), 9);
            sc.addCondition("ONLYACTIVE",
                    1, Boolean.valueOf(cbOnlyShowActive.isSelected()), 9);
            return ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, obvatia.bl.pwb.ResidentialRent.class);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            btnAdd.setEnabled(false);
            return null;
        }
    }

    public void populate(Customer customer) {
        this.customer = customer;

        // A null customer or an ID of zero or less clears the table and disables loading and
        // adding instead of querying.
        if (customer == null || customer.getID() <= 0) {
            tableModel.removeAllRows();
            enableLoadButtons(false);
            btnAdd.setEnabled(false);
            return;
        }

        if (resButtons == null) {
            resButtons = ABSResourceBundle.getBundle("Buttons_Res");
        }
        // Access level 0 with an active customer shows the button as Modify; otherwise it becomes
        // a View button with the find icon.
        if (getAccessLevel() == 0 && isCustomerActive()) {
            btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Modify.gif"));
            btnModify.setText(resButtons.getString("btnModify"));
            btnModify.setToolTipText(resButtons.getString("btnModify_ToolTipText"));
            if (ABSSettings.isShowToolbarText()) {
                btnModify.setABSText();
            }
        } else {
            btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
            btnModify.setText(resButtons.getString("btnView"));
            btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));
            if (ABSSettings.isShowToolbarText()) {
                btnModify.setABSText();
            }
        }
        btnAdd.setEnabled(getAccessLevel() == 0 && isCustomerActive());

        // The current criteria go through getCollection, which replaces any customer and activity
        // conditions in them.
        SelectionCriteria sc = getCurrentSelectionCriteria();
        populate(sc);

        // The parent is set only after loading, and MyItemListener waits for it, so the checkbox
        // does not reload the table before a real customer has been populated.
        setParentObject(customer);
    }

    protected void refreshToolbar() {
        super.refreshToolbar();
        // Can only turn buttons off: each keeps the superclass state unless the customer is
        // inactive.
        btnAdd.setEnabled(btnAdd.isEnabled() && isCustomerActive());
        btnDuplicate.setEnabled(btnDuplicate.isEnabled() && isCustomerActive());
        btnDelete.setEnabled(btnDelete.isEnabled() && isCustomerActive());
    }

    private boolean isCustomerActive() {
        // A null customer counts as active; callers that need a customer, such as setAddEnabled,
        // check for null separately.
        boolean custNotActive = customer != null && !customer.isActiveAlsoConsideringDates(new Date(System.currentTimeMillis()));
        return !custNotActive;
    }

    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getContractMgr().
                genericDelete(id, obvatia.bl.pwb.ResidentialRent.class);
    }

    public void valueChanged(ListSelectionEvent e) {
        // Runs a server lookup through existsCRA on every selection change.
        btnDelete.setEnabled(!existsCRA());
    }

    private boolean existsCRA() {
        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
            return false;
        }

        // Converts the view row to a model row so the right record is read when the view is sorted
        // or filtered.
        int modelRow = table.convertViewRowToModelRow(selectedRow);

        if (modelRow == -1) {
            return false;
        }

        ResidentialRent currentRow = (ResidentialRent) getTableModel().getObjectAt(modelRow);
        boolean existsCRA = false;
        try {
            // An adjustment is looked up by the row's customer, product, size definition and
            // finishing method IDs.
            existsCRA = ProxyAppServer.getInstance().getPWBMgr().existsClientRentAdjustment(
                    currentRow.getCustomer().getID(), 
                    currentRow.getProduct().getID(), 
                    currentRow.getSizedefinition().getID(), 
                    currentRow.getFinishingMethod().getID());
        } catch (Exception ex) {
            // On failure the error is reported and the row is treated as having no adjustment.
            ExceptionHandler.handle(ex);
        }

        return existsCRA;
    }

    protected void enableDisableToolbarButtons() {
        super.enableDisableToolbarButtons();
        // Applied after the superclass rules, so a row with an adjustment can never be deleted
        // from this panel.
        if (existsCRA()) {
            btnDelete.setEnabled(false);
        }
    }

    protected void openDialog(int mode) throws Exception {
        // The dialog is created once and reused; its parent object and access level are set again
        // on every open.
        if (dataEntryDialog == null) {  // create Dialog too
            this.dataEntryDialog = createDataEntryDialog();
        }
        boolean custActive = isCustomerActive();
        dataEntryDialog.setParentObject(getParentObject());
        dataEntryDialog.setAccessLevel(custActive ? getAccessLevel() : 1); // if cust not active then READ ONLY
        // An inactive customer gets access level 1 and mode 3 together, whatever mode the caller
        // asked for.
        dataEntryDialog.actionOpen(custActive ? mode : 3, this, getParentPresentationObject());
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog shares this panel's table model, so its changes are made on the rows shown
        // here.
        ProductListPerCustomerResidentialRentDialog plpcDlg = new ProductListPerCustomerResidentialRentDialog(getAccessLevel(), tableModel);
        return plpcDlg;
    }

    private class ProductListPerCustomerResidentialRentDialog extends JDataEntryDialog {

        ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

        public ProductListPerCustomerResidentialRentDialog(int accessLevel, IABSTableModel myModel)
                throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("titleProduct_List_Per"));
        }

        /* (non-Javadoc)
         * @see obvatia.swing.JDataEntryDialog#createPresentationObject()
         */
        protected JABSPresentationObject createPresentationObject() {
            return new JProductListPerCustomerRensidentialRent();
        }
    }

    // reloads the table when the "only active" checkbox changes
    private class MyItemListener implements ItemListener {

        public void itemStateChanged(ItemEvent ie) {
            // Also runs on the uncheck event, so each toggle reloads once with the new filter.
            if (getParentObject() != null)
            {
                populate(customer);
            }
        }
    }
}
