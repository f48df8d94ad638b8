/*
 * Table panel listing the cost center groups of the customer that is its parent object, with a
 * dialog for editing one group. populate reads the parent customer and, for a saved customer,
 * builds a selection criteria holding its id. getCollection reads that id back from the first
 * condition and fetches the groups. refreshToolbar enables add and delete only for an active
 * customer, full access and settings that allow adding, and openDialog passes the same active
 * check.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.CostCenterGroup;
import obvatia.bl.customer.Customer;
import obvatia.models.customer.CostCenterGroupTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CostCenterGroupsTable extends JABSTablePanel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("CostCenter_Res");
    /**
     * Set from getParentObject by populate and refreshToolbar; openDialog reads whatever value was
     * stored last.
     */
    private Customer customer; // the parent

    /**
     * Creates a new instance of CostCenterGroupsTable
     */
    public CostCenterGroupsTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 111); // the 2nd param is ID of the table
        setTitle(res.getString("titleCost_Center_Groups"));
        // Access level and parent come from the owning form; deleteRecord removes rows through the
        // customer manager.
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDelFromDatabase(true);
        setParentPresentationObject(parentDataEntryForm);

        // Add stays disabled until refreshToolbar finds an active customer.
        btnAdd.setEnabled(false);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new CostCenterGroupDialog(getAccessLevel(), tableModel);
    }

    /**
     * Delete formData from database
     *
     * @param id
     * The id of the entity
     */
    @Override
    public void deleteRecord(long id) throws Exception {
        // Deletes by id through the generic delete, keyed by the CostCenterGroup class.
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, CostCenterGroup.class);
    }

    /**
     * @return IABSTableModel
     */
    @Override
    protected IABSTableModel initTableModel() {
        return new CostCenterGroupTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Two columns, for model indices 0 and 1, with widths 75 and 200.
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 200));
        return tcm;
    } // initTableColumnModel

    @Override
    public Collection getCollection(SelectionCriteria conditions) {
        try {
            // The customer id must be a Long and the value of the first condition, as
            // populate(Customer) adds it; on any failure the error is handled and null is
            // returned.
            long customerID = ((Long) conditions.getValue(0)).longValue();
            return ProxyAppServer.getInstance().getCustomerMgr().getAllCostCenterGroupsPerCustomer(customerID);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return null;
        }
    } // getCollection

    /**
     * @param customer -
     * customer whose cost Center Groups we want to display
     */
    protected void populate(Customer customer) {
        // Only a saved customer, with an id above zero, is queried; otherwise the rows are cleared
        // and Add is disabled, so nothing can be added without a parent.
        if (customer != null && customer.getID() > 0) {
            long customerID = customer.getID();
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("customer_id", 1, Long.valueOf(customerID), 9);
            populate(sc);
            // After loading, the buttons are recomputed for this customer.
            refreshToolbar();
        } else {
            tableModel.removeAllRows();
            if (btnAdd != null) {
                btnAdd.setEnabled(false);
            }
        }
    }

    @Override
    public void populate() {
        // Caches the parent so that refreshToolbar and openDialog see the same customer.
        customer = (Customer) getParentObject();
        if (customer != null && customer.getID() > 0) {
            populate(customer);
        } else {
            tableModel.removeAllRows();
        }
    } // populate

    @Override
    public void actionRefreshGrid() {
        // A false from actionsBeforeRefresh cancels the refresh, and actionsAfterRefresh is
        // skipped as well.
        if (!actionsBeforeRefresh()) {
            return;
        }
        populate();
        actionsAfterRefresh();
    }

    @Override
    protected void refreshToolbar() {
        super.refreshToolbar();
        customer = (Customer) getParentObject();
        // Activity is checked against today's date, so a customer whose dates have run out counts
        // as inactive and loses Add and Delete.
        Date today = new Date(System.currentTimeMillis());
        btnDelete.setEnabled(getAccessLevel() == 0 && customer != null && customer.isActiveAlsoConsideringDates(today) && ErpSettings.getInstance().isAllowingAdd());
        btnAdd.setEnabled(getAccessLevel() == 0 && customer != null && customer.isActiveAlsoConsideringDates(today) && ErpSettings.getInstance().isAllowingAdd());
        // Duplicate keeps the state the base toolbar gave it, but is turned off whenever adding is
        // not allowed.
        btnDuplicate.setEnabled(btnDuplicate.isEnabled() && ErpSettings.getInstance().isAllowingAdd());
        // Passes true for an inactive customer and false for a null one.
        adjustToolbarButtons(customer == null ? false : !customer.isActiveAlsoConsideringDates(today));
    }

    @Override
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        // The header has a single row with the customer's number and name, read straight from the
        // parent object.
        Customer cust = (Customer) getParentObject();
        header.add(new ABSPrintGridHeaderRow(res.getString("titleCustomer"),
                Long.valueOf(cust.getNumber()),
                cust.getName()));
        return header;
    }

    @Override
    protected void openDialog(int mode)
            throws Exception {
        // Uses the cached customer; whether it is active today is passed on together with the
        // mode.
        boolean custActive = customer != null &&
                customer.isActiveAlsoConsideringDates(new Date(System.currentTimeMillis()));
        super.openDialogReadOnly(custActive, mode);
    } // openDialog

    /**
     * Edit dialog for one group, bound to this table's model and showing a JCostCenterGroup.
     */
    public class CostCenterGroupDialog extends JDataEntryDialog {

        public CostCenterGroupDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("titleCost_Center_Group"));
        }

        /**
         * @return JABSPresentationObject
         */
        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JCostCenterGroup();
        }
    }
}
