/*
 * Lists and edits the down payments of the customer held as this panel's parent object. The
 * constructor copies the access level and current object from the parent form. getCollection loads
 * the payments by customer ID when the customer has a positive ID, and otherwise returns the rows
 * already in the model. Adding or editing opens DownPaymentDialog on the shared table model. The
 * dialog hosts a JCustomerDownPayment form, which attaches the parent customer to a payment that
 * has none and stores it through the customer manager's generic create, update, load and delete
 * calls. The five column keys in COLUMNS fix the column order used by the model, the column widths
 * and the form labels.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDownPayment;
import obvatia.bl.customer.PaymentTerms;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The down payments of the customer in the parent customer form: amount, period, cost center and
 * payment terms. A customer not yet stored keeps them in the form until it is saved.
 */
public class CustomerDownPaymentsTable extends JABSTablePanel {

    /**
     * Instance initializers run only after the super constructor returns, so code reached from
     * that constructor would still see this field as null.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerDownPayment_Res");

    public CustomerDownPaymentsTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 111);
        if (res == null)
            res = ABSResourceBundle.getBundle("CustomerDownPayment_Res");
        setTitle(res.getString("titleCustomerDownPayments"));
        setParentPresentationObject(parentDataEntryForm);
        if (parentDataEntryForm != null) {
            // Access level and parent object are taken once, here, from the parent form.
            setAccessLevel(parentDataEntryForm.getAccessLevel());
            setParentObject(parentDataEntryForm.getCurrentObject());
        }
        setDelFromDatabase(true);
    }

    /**
     * Null when the parent object is missing or is not a Customer.
     */
    private Customer customer() {
        return getParentObject() instanceof Customer ? (Customer) getParentObject() : null;
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        Customer c = customer();
        // A customer with no positive ID has nothing stored to query, so the rows kept in the
        // model are returned as they are. Example: a new customer with ID -1 gets its in-memory
        // rows back.
        if (c == null || c.getID() <= 0)
            return tableModel.getDataArray();
        SelectionCriteria sc = new SelectionCriteria();
        // Restricts the generic query to down payments of this customer's ID.
        sc.addCondition("customer", 1, c.getID(), 9);
        return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, CustomerDownPayment.class);
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, CustomerDownPayment.class);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog works on the same model as the grid, so its changes show in these rows.
        return new DownPaymentDialog(getAccessLevel(), tableModel);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new DownPaymentsTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Widths follow the COLUMNS order: 90 each for amount and the two dates, and 150 each for
        // cost center and payment terms.
        int[] widths = { 90, 90, 90, 150, 150 };
        for (int i = 0; i < widths.length; i++)
            tcm.addColumn(new TableColumn(i, widths[i]));
        return tcm;
    }

    /**
     * Index in this array is the model column index used by getColumnName, getColumnClass and
     * getValueAt.
     */
    private static final String[] COLUMNS = { "colAmount", "colStartDate", "colEndDate", "colCostCenter", "colPaymentTerms" };

    /** amount, period, cost center and payment terms of each down payment */
    static class DownPaymentsTableModel extends ABSPOChildTableModel {
        private final ABSResourceBundle r = ABSResourceBundle.getBundle("CustomerDownPayment_Res");

        public int getColumnCount() {
            return COLUMNS.length;
        }

        public String getColumnName(int col) {
            return r.getString(COLUMNS[col]);
        }

        public Class getColumnClass(int col) {
            // Column 0 is Double, columns 1 and 2 are Date, and 3 and 4 are String. JTable picks
            // the default renderer and editor by this class, so the types must match what
            // getValueAt returns.
            return col == 0 ? Double.class : col < 3 ? java.util.Date.class : String.class;
        }

        public Object getValueAt(int row, int col) {
            // A row object of another type shows as empty cells.
            if (!(getObjectAt(row) instanceof CustomerDownPayment))
                return null;
            CustomerDownPayment dp = (CustomerDownPayment) getObjectAt(row);
            switch (col) {
            case 0:
                return dp.getAmount();
            case 1:
                return dp.getStartDate();
            case 2:
                return dp.getEndDate();
            case 3:
                // The cost center is shown by description and the payment terms by code. Either
                // reference may be null.
                return dp.getCostCenter() == null ? null : dp.getCostCenter().getDescription();
            case 4:
                return dp.getPaymentTerms() == null ? null : dp.getPaymentTerms().getCode();
            default:
                return null;
            }
        }
    }

    private class DownPaymentDialog extends JDataEntryDialog {
        DownPaymentDialog(int accessLevel, IABSTableModel model) throws Exception {
            super(accessLevel, model);
            setTitleForm(res.getString("titleCustomerDownPayment"));
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            // The dialog builds its form through this hook, a new one each time.
            return new JCustomerDownPayment();
        }
    }

    /** form of one down payment */
    static class JCustomerDownPayment extends JABSPresentationObject {
        private ABSResourceBundle r;
        private JLabel lblAmount, lblStartDate, lblEndDate, lblCostCenter, lblPaymentTerms;
        private JABSRealTextField txtAmount;
        private JABSDateField dfStartDate, dfEndDate;
        private CostCenterComboBox cmbCostCenter;
        private PaymentTermsComboBox cmbPaymentTerms;

        JCustomerDownPayment() {
            // Starts with an empty payment, so the form always has a current object to map.
            setCurrentObject(new CustomerDownPayment());
        }

        protected void mapObjectToScreen(PersistentObject po) {
            CustomerDownPayment dp = (CustomerDownPayment) po;
            // Uses the payment's own customer, and the parent customer only when the payment has
            // none. The cost center combo is refreshed with that customer's ID, or -1 without a
            // customer, before the payment's cost center is selected below.
            Customer c = dp.getCustomer() != null ? dp.getCustomer() : (Customer) getParentObject();
            cmbCostCenter.refresh(c == null ? -1 : c.getID());
            txtAmount.setValue(dp.getAmount());
            // Converts to java.sql.Date with the same millisecond value. A missing date clears the
            // field.
            dfStartDate.setDate(dp.getStartDate() == null ? null : new java.sql.Date(dp.getStartDate().getTime()));
            dfEndDate.setDate(dp.getEndDate() == null ? null : new java.sql.Date(dp.getEndDate().getTime()));
            cmbCostCenter.setSelectedItem(dp.getCostCenter());
            cmbPaymentTerms.setSelectedItem(dp.getPaymentTerms());
        }

        protected void mapScreenToObject(PersistentObject po) {
            CustomerDownPayment dp = (CustomerDownPayment) po;
            // A new payment gets the parent customer. A payment that already has a customer keeps
            // it.
            if (dp.getCustomer() == null && getParentObject() instanceof Customer)
                dp.setCustomer((Customer) getParentObject());
            dp.setAmount(txtAmount.getValue());
            dp.setStartDate(dfStartDate.getSQLDate());
            dp.setEndDate(dfEndDate.getSQLDate());
            dp.setCostCenter((CostCenter) cmbCostCenter.getSelectedItem());
            dp.setPaymentTerms((PaymentTerms) cmbPaymentTerms.getSelectedItem());
        }

        public PersistentObject load(long id) throws Exception {
            return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, CustomerDownPayment.class);
        }

        public void store() throws Exception {
            ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
        }

        public void create() throws Exception {
            PersistentObject po = getCurrentObject();
            // The server returns the new ID, which is set on the object so that later store and
            // remove calls address the created row.
            po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
        }

        public void remove() throws Exception {
            ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), CustomerDownPayment.class);
        }

        protected void jbInit() {
            r = ABSResourceBundle.getBundle("CustomerDownPayment_Res");
            lblAmount = new JLabel(r.getString("colAmount"));
            txtAmount = new JABSRealTextField();
            // Amount and start date may not be empty. The end date may stay open.
            txtAmount.setNotNull(true);
            txtAmount.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            lblStartDate = new JLabel(r.getString("colStartDate"));
            dfStartDate = new JABSDateField();
            dfStartDate.setNotNull(true);
            lblEndDate = new JLabel(r.getString("colEndDate"));
            dfEndDate = new JABSDateField();
            lblCostCenter = new JLabel(r.getString("colCostCenter"));
            cmbCostCenter = CostCenterComboBox.createComboBox();
            lblPaymentTerms = new JLabel(r.getString("colPaymentTerms"));
            cmbPaymentTerms = PaymentTermsComboBox.createComboBox();
            ABSGridBagPanel panel = new ABSGridBagPanel();
            JLabel[] labels = { lblAmount, lblStartDate, lblEndDate, lblCostCenter, lblPaymentTerms };
            java.awt.Component[] fields = { txtAmount, dfStartDate, dfEndDate, cmbCostCenter, cmbPaymentTerms };
            // Label i goes to grid row i+1, column 1, and its field to column 2, so both arrays
            // must stay the same length and in the same order.
            for (int i = 0; i < labels.length; i++) {
                panel.addComponent(labels[i], i + 1, 1);
                panel.addComponent(fields[i], i + 1, 2);
            }
            setLayout(new BorderLayout());
            // In the WEST region the panel keeps its preferred width.
            add(panel, BorderLayout.WEST);
        }
    }
}
