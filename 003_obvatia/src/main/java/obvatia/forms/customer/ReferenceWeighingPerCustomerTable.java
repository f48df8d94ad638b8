package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.forms.CustomerMasterDetailTable;
import obvatia.models.customer.ReferenceWeighingPerCustomerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <p>Title: ReferenceWeighingPerCustomerTable</p>
 * <p>Description: Table to show reference weighing per customer data and child data. This
 * dialog has also an additional screen to select a customer.
 * </p>
 */
public class ReferenceWeighingPerCustomerTable extends CustomerMasterDetailTable {
    ABSResourceBundle res = ABSResourceBundle.getBundle("ReferenceWeighingPerCustomer_Res");

    /**
     * Constructor. Filter on processed customers + reference weighing soil or clean. Only view
     * active records by default.
     * @param parent parent frame
     */
    public ReferenceWeighingPerCustomerTable(Frame parent) {
        // The customer selector is limited to processed customers with reference weighing soil or
        // clean.
        super(parent);
        setTitle(res.getString("Title"));
        srfCustomer.setFilterForProcessedBU(true);
        srfCustomer.setFilterForReferenceWeighingSoilOrClean(true);
        // The only-active checkbox starts out checked, so the first load shows only the highest
        // weighing date.
        this.cbOnlyShowActive.setSelected(true);
    }

    /**
     * deleteRecord to delete a record from the table
     *
     * @param id long
     * @throws Exception
     */
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getContractMgr().deleteReferenceWeighingPerCustomer(id);
    }

    /**
     * Retrieve the reference weighing per customer data based on the criteria specified
     * @param conditions selection criteria
     * @return collection of reference weighing per customers
     */
    public Collection getCollection(SelectionCriteria conditions) {
        // Null criteria are replaced with an empty set so that conditions can be added below.
        if (conditions == null) {
            conditions = new SelectionCriteria();
        }
        try { // get the collection only when a customer is selected !
            // With no customer selected, nothing is fetched and null is returned.
            if (this.srfCustomer.getSelectedCustomer() == null) {
                return null;
            } else {
                // drop any existing 'highestWeighingDate' condition, it is re-added from the checkbox
                SelectionCriteria.ConditionObject co = conditions.getConditionForField("highestWeighingDate");
                // Any earlier highestWeighingDate condition is removed first, so reused criteria
                // never carry it twice or keep it after the box is unchecked.
                if (co != null) {
                    conditions.removeCondition(co);
                }
                if (cbOnlyShowActive.isSelected()) {
                    // The arguments 1 and 9 are the same ones populate uses for this condition,
                    // and the two places should stay consistent.
                    conditions.addCondition("highestWeighingDate", 1, new Boolean(true), 9);
                }
                // The customer condition is always added last and is based on the currently
                // selected customer.
                conditions.addCondition("customer_id", 1, new Long(srfCustomer.getSelectedCustomer().getID()), 9);
                return ProxyAppServer.getInstance().getContractMgr().getAllReferenceWeighingPerCustomers(conditions);
            }
        } catch (Exception ex) {
            // Errors are reported and the grid receives null instead of an exception.
            ExceptionHandler.handle(ex);
            return null;
        }
    }

    /**
     * createDataEntryDialog
     *
     * @return DataEntryFormIC
     * @throws Exception for dialog
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog shares this table's model, so its edits act on the rows shown here.
        return new ReferenceWeighingPerCustomerDialog(getAccessLevel(), tableModel);
    }

    /**
     * initTableModel
     *
     * @return IABSTableModel
     */
    protected IABSTableModel initTableModel() {
        return new ReferenceWeighingPerCustomerTableModel();
    }

    /**
     * initTableColumnModel
     *
     * @return TableColumnModel
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Only model columns 0 to 3 are shown; the widths are in pixels.
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 150));
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(3, 100));
        return tcm;
    }

    /**
     * Retrieve the reference weighing per customer data based on the customer and
     * activity status specified
     * @param customer customer
     * @param onlyShowActive active only
     */
    protected void populate(Customer customer, boolean onlyShowActive) {
        // A null customer clears the grid instead of querying the server.
        if (customer != null) {
            long customerID = customer.getID();
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("customer_id", 1, new Long(customerID),
                            9);
            if (onlyShowActive) {
                sc.addCondition("highestWeighingDate", 1,
                                new Boolean(true), 9);
            }
            populate(sc);
        } else {
            this.tableModel.removeAllRows();
        }
    }

    /**
     * actionRefreshGrid triggered when hitting the refresh button, refresh the data retrieved
     * for the selected customer (if there is one selected).
     */
    public void actionRefreshGrid() {
        // The before-refresh hook can cancel the whole refresh.
        if (!actionsBeforeRefresh()) {
            return;
        }
        // Without a selected customer the query is skipped, but the after-refresh hook still runs.
        if (srfCustomer.getSelectedCustomer() != null) {
            super.actionRefreshGrid();
        }
        actionsAfterRefresh();
    }

    /**
     * <p>Title: </p>
     *
     * <p>Description: Dialog to edit a reference weighing per customer </p>
     *
     */
    private class ReferenceWeighingPerCustomerDialog extends JDataEntryDialog {
        /**
         * Constructor
         * @param accessLevel the access rights
         * @param parent the table model
         * @throws Exception
         */
        public ReferenceWeighingPerCustomerDialog(int accessLevel, IABSTableModel parent) throws
                Exception {
            super(accessLevel, parent);
            setTitleForm(res.getString("title_ReferenceWeighingPerCustomer"));
        }

        /**
         * Create presentation object with tabs
         *
         * @return JABSPresentationObject
         */
        protected JABSPresentationObject createPresentationObject() {
             // Each call creates a new presentation object.
             return new JReferenceWeighingPerCustomer();
        }
    }
}
