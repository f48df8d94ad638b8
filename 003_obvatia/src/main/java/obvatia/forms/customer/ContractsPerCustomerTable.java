/*
 * Shows the ContractsPerCustomer rows of the customer set through setCustomer, read from the
 * contract manager with criteria built on that customer's ID, and deletes a row by its ID. A
 * nested table model turns each row into six columns, and configureTable wraps the renderers for
 * objects, dates and doubles so a row whose inactive date lies in the past gets the inactive
 * background while useColorForInactive is on. The same flag is handed to each
 * JContractsPerCustomer form the edit dialog creates.
 */
package obvatia.forms.customer;

import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.customer.Customer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.Frame;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The contracts of one customer; each is edited in a {@link JContractsPerCustomer}. Contracts no
 * longer active can be shown in the inactive colour.
 */
public class ContractsPerCustomerTable extends JABSTablePanel {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("ContractsPerCustomer_Res");
    private Customer customer;
    private boolean useColorForInactive;

    public ContractsPerCustomerTable(Frame frame, JABSPresentationObject parentDataEntryForm) {
        super(false, 111);
        if (res == null)
            res = ABSResourceBundle.getBundle("ContractsPerCustomer_Res");
        setTitle(res.getString("titleContractsPerCustomer"));
        setParentPresentationObject(parentDataEntryForm);
        if (parentDataEntryForm != null)
            setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDelFromDatabase(true);
    }

    /** with load the customer's contracts are read at once */
    public void setCustomer(Customer customer, boolean load) {
        this.customer = customer;
        setParentObject(customer);
        // Without load, or for a customer not yet stored, only the parent object changes and the
        // rows stay as they are.
        if (load && customer != null && customer.getID() > 0)
            populate();
    }

    public void setUseColorForInactive(boolean useColorForInactive) {
        this.useColorForInactive = useColorForInactive;
        // Repaint makes the renderers re-read the flag for rows already shown.
        getTable().repaint();
    }

    @Override
    public void refreshToolbar() {
        super.refreshToolbar();
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // A missing or unsaved customer gives back the rows already in the model, so a refresh
        // does not query the server.
        if (customer == null || customer.getID() <= 0)
            return tableModel.getDataArray();
        // The conditions passed in are not used; fresh criteria select only this customer's rows
        // by its ID.
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("customer", 1, customer.getID(), 9);
        return ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, ContractsPerCustomer.class);
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getContractMgr().genericDelete(id, ContractsPerCustomer.class);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new ContractsPerCustomerDialog(getAccessLevel(), tableModel);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new ContractsPerCustomerTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        int[] widths = { 80, 90, 90, 110, 150, 100 };
        for (int i = 0; i < widths.length; i++)
            tcm.addColumn(new TableColumn(i, widths[i]));
        return tcm;
    }

    @Override
    protected void configureTable() {
        // a contract whose inactive date has passed shows in the inactive colour
        table.setDefaultRenderer(Object.class, inactiveColoured(new DefaultTableCellRenderer()));
        // The date and double renderers are wrapped as they stand, so their formatting is kept;
        // Object gets a plain renderer, which also covers the String columns.
        table.setDefaultRenderer(java.util.Date.class, inactiveColoured(table.getDefaultRenderer(java.util.Date.class)));
        table.setDefaultRenderer(Double.class, inactiveColoured(table.getDefaultRenderer(Double.class)));
    }

    /** wraps a renderer so that a contract whose inactive date has passed shows in the inactive colour */
    private TableCellRenderer inactiveColoured(final TableCellRenderer base) {
        return new TableCellRenderer() {
            public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int col) {
                Component c = base.getTableCellRendererComponent(t, value, selected, focus, row, col);
                // The view row is turned into a model row so the colour follows the right object
                // when the view order differs.
                Object o = tableModel.getObjectAt(table.convertViewRowToModelRow(row));
                // Example: a date inactive of yesterday is before now, so the row is inactive; a
                // date tomorrow or no date at all leaves it active, as does the flag being off or
                // a row of another type.
                boolean inactive = useColorForInactive && o instanceof ContractsPerCustomer
                        && ((ContractsPerCustomer) o).getDateInactive() != null
                        && ((ContractsPerCustomer) o).getDateInactive().getTime() < System.currentTimeMillis();
                // Selected cells keep the selection colour; other cells get the background set
                // each time, because a renderer component is reused across cells and would
                // otherwise carry the inactive colour to the next row.
                if (!selected)
                    c.setBackground(inactive ? ABSSettings.COLOR_INACTIVE : t.getBackground());
                return c;
            }
        };
    }

    /** the contract rows of the customer: code, period, purchase order and the people on it */
    static class ContractsPerCustomerTableModel extends ABSPOChildTableModel {
        /**
         * Resource keys of the column headers, in column order; getColumnName reads each through
         * the bundle.
         */
        private static final String[] COLUMNS = { "lblCode_Text", "lblDateActive_Text", "lblDateInactive_Text",
                "lblPurchaseOrder_Text", "lblAccountManager_Text", "lblEstimatedWeeklySales_Text" };
        private final ABSResourceBundle r = ABSResourceBundle.getBundle("ContractsPerCustomer_Res");

        public int getColumnCount() {
            return COLUMNS.length;
        }

        public String getColumnName(int col) {
            return r.getString(COLUMNS[col]);
        }

        public Class getColumnClass(int col) {
            // Columns 1 and 2 are dates and 5 a double, which picks the wrapped renderers set in
            // configureTable; the rest are strings.
            return col == 1 || col == 2 ? java.util.Date.class : col == 5 ? Double.class : String.class;
        }

        public Object getValueAt(int row, int col) {
            // A row holding another kind of object shows as blank cells.
            if (!(getObjectAt(row) instanceof ContractsPerCustomer))
                return null;
            ContractsPerCustomer c = (ContractsPerCustomer) getObjectAt(row);
            switch (col) {
            case 0:
                return c.getCode();
            case 1:
                return c.getDateActive();
            case 2:
                return c.getDateInactive();
            case 3:
                return c.getPurchaseOrder();
            case 4:
                // A contract without an account manager shows an empty cell rather than failing on
                // the name.
                return c.getAccountManager() == null ? null : c.getAccountManager().getName();
            case 5:
                return c.getEstimatedWeeklySales();
            default:
                return null;
            }
        }
    }

    public class ContractsPerCustomerDialog extends JDataEntryDialog {
        ContractsPerCustomerDialog(int accessLevel, IABSTableModel model) throws Exception {
            super(accessLevel, model);
            setTitleForm(res.getString("titleContractPerCustomer"));
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            JContractsPerCustomer form = new JContractsPerCustomer();
            // The form gets the table's flag as it stands when the form is created.
            form.setUseColorForInactive(useColorForInactive);
            return form;
        }
    }
}
