package obvatia.forms.garment;

import obvatia.bl.garment.WearerInvoiceCategory;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.models.garment.WearerInvoiceCategoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * It holds the list of Wearer Invoice Category, and the Wearer category dialog are opened,
 * depending on the state of the panel
 *
 */
public class WearerInvoiceCategoryTable extends JABSTablePanel {

    /**
     * Left without an initializer on purpose. The constructor reads res right after super(...),
     * and res is only set in createHeaderPanel, so that method must run during the superclass
     * constructor. A field initializer would run afterwards and overwrite the bundle.
     */
    private ABSResourceBundle res;
    private JLabel lblCustomer;
    private JABSCustomerSearchField srfCustomer;
    private long prevCustomerID = -1;
    /**
     * The selected and selectedRows fields are filled in actionsBeforeDelete and cleared in
     * actionsAfterDelete. They hold model row indexes so the selection can be restored.
     */
    private int[] selected;
    private java.util.ArrayList selectedRows;
    /**
     * Set to false when the user declines deleting a category that has linked inventories. It is
     * reset to true after every delete.
     */
    private boolean deletedFlag = true;

    /** Creates a new instance of WearerInvoiceCategoryTable */
    public WearerInvoiceCategoryTable(java.awt.Frame f) {

        super(true, 111);
        setTitle(res.getString("WearerInvoiceCategories"));
    }

    public void setFocusFields() {
        srfCustomer.selectDefaultValue();
    }

    /** Creates the headerPanel. The selected customer is set as parent object,
     * as the parentObject is used to pass information between dialogs */
    protected void createHeaderPanel() {
        if (res == null) {
            res = ABSResourceBundle.getBundle("WearerInvoiceCategory_Res");
        }

        ABSGridBagPanel panel = new ABSGridBagPanel();

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer"));
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setNotNull(Boolean.TRUE);
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        srfCustomer.setFilterForBusinessUnit(Boolean.TRUE);
        srfCustomer.addActionListener(new java.awt.event.ActionListener() {
            /**
             * Invoked when an action occurs.
             */
            public void actionPerformed(java.awt.event.ActionEvent e) {
                setParentObject(srfCustomer.getPersistentObject());
                // With no customer, or a customer id of 0 or less, the table is emptied and Add is
                // disabled. prevCustomerID is reset so that picking the same customer again
                // reloads the table.
                if (srfCustomer.getSelectedCustomer() == null || srfCustomer.getSelectedCustomer().getID() <= 0) {
                    clearTable();
                    prevCustomerID = -1;
                    btnAdd.setEnabled(false);
                    return;
                }
                if (srfCustomer.getSelectedCustomer() != null) {
                    // The table is reloaded only when the customer changes; confirming the same
                    // customer again does nothing.
                    if (srfCustomer.getSelectedCustomer().getID() != prevCustomerID) {
                        populate();
                        prevCustomerID = srfCustomer.getSelectedCustomer().getID();
                        btnAdd.setEnabled(true);
                    }
                }
            }
        });

        int idx = 1;
        panel.addComponent(lblCustomer, idx, 1);
        panel.addComponent(srfCustomer, idx, 2);

        headerPanel = new JPanel();
        headerPanel.setLayout(new BorderLayout());
        headerPanel.add(BorderLayout.WEST, panel);
    }

    /**
     * Returns a collection of WearerInvoiceCategory objects that match the search criteria.
     * conditions Contains the search condition for the categories (will have the customer as condition)
     * @return the matching categories, or null if no customer is selected
     * @throws java.lang.Exception
     */
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        if (srfCustomer != null && srfCustomer.getPersistentObject() != null) {
            if (conditions == null) {
                conditions = new SelectionCriteria();
            }
            // Adds the customer filter to the criteria object passed in, and creates that object
            // when it is null.
            conditions.addCondition("CUSTOMER", 1, Long.valueOf(srfCustomer.getPersistentObject().getID()), 9);
            return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(conditions, WearerInvoiceCategory.class);
        } else {
            return null;
        }
    }

    /**
     * Implementation for the deletion of a db object
     * @throws java.lang.Exception
     * @param oid Unique identifier of the object to be deleted
     */
    public void deleteRecord(long oid) throws Exception {

        //Check if there're Wearer Inventories linked to the WearerInvoiceCategory oid
        if (oid > 0) {
            // Only records that already exist (oid > 0) are checked for linked inventories.
            java.util.ArrayList list = ProxyAppServer.getInstance().getGarmentMgr().getAllInventoriesForInvoiceCategory(oid);
            if (list != null && list.size() > 0) {
                int choice = JOptionPane.showConfirmDialog(this, res.getString("WearerInventoriesLinkedToCategory"),
                        res.getString("Warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                // YES_OPTION equals OK_OPTION, so choosing No or closing the prompt cancels the
                // delete.
                if (choice != JOptionPane.OK_OPTION) {
                    deletedFlag = false;
                    return;
                }
            }
        }
        ProxyAppServer.getInstance().getGarmentMgr().genericDelete(oid, WearerInvoiceCategory.class);
    }

    /** A category is the customer's: without one chosen in the header the customer field gets the focus, as Add is off then. */
    protected boolean actionsBeforeAdd() throws Exception {
        if (getParentObject() == null) {
            srfCustomer.requestFocus();
        }
        return getParentObject() != null;
    }

    protected boolean actionsBeforeDelete(java.lang.Object obj) throws Exception {
        super.actionsBeforeDelete(obj);
        // View rows are converted to model rows, so a sorted view still maps to the right records.
        selected = table.getSelectedRows();
        selectedRows = new java.util.ArrayList();
        for (int i = 0; i < selected.length; i++) {
            int row = table.convertViewRowToModelRow(selected[i]);
            selectedRows.add(Integer.valueOf(row));
        }
        return true;
    }

    protected void actionsAfterDelete() {
        // Only a declined delete reloads the table and reselects the first previously selected
        // row.
        if (!deletedFlag && !selectedRows.isEmpty()) {
            populate();
            table.setRowSelectionInterval(selected[0], selected[0]);
        }
        selected = null;
        // Assumes actionsBeforeDelete ran first; otherwise selectedRows is null here.
        selectedRows.clear();
        selectedRows = null;
        deletedFlag = true;
    }

    protected void configureTable() {
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new WearerInvoiceCategoryDialog(getAccessLevel(), tableModel);
    }

    /**
     * Returns an instance of the tablemodel to be set in this tablepanel at the beggining.
     * @return an instance of the table model to be set in this tablepanel at the beggining.
     * @see IABSTableModel
     */
    protected IABSTableModel initTableModel() {
        return new WearerInvoiceCategoryTableModel();
    }

    /**
     * Returns the table column model with the descriptors of the columns to be formated and used in the table.
     * @return the table column model with the descriptors of the columns to be formated and used in the table.
     */
    protected TableColumnModel initTableColumnModel() {

        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 228));
        tcm.addColumn(new TableColumn(2, 119));
        tcm.addColumn(new TableColumn(3, 121));
        return tcm;
    }

    /** This private classs comprises the dialog that will contain the WearerInvoiceCategory object
     * displayed in the row selected, to edit/create WearerIncoiceCategories. */
    private class WearerInvoiceCategoryDialog extends JDataEntryDialog {

        /** Creates new WearerInvoiceCategoryDialog */
        public WearerInvoiceCategoryDialog(int level, IABSTableModel model) throws Exception {
            super(level, model, true);
            setTitleForm(res.getString("WearerInvoiceCategory"));
        }

        /** Creates the WearerInvoiceCategory presentation   */
        protected JABSPresentationObject createPresentationObject() {
            // WearerInvoiceCategoryProductTable casts its parent presentation object to this same
            // type.
            return new JWearerInvoiceCategory();
        }
    }
}
