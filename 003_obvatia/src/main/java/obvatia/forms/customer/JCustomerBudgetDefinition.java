/*
 * Binds a customer budget definition to a Swing form and sends it to the customer manager reached
 * through ProxyAppServer. jbInit calls initialize to create the resource bundle and fields, then
 * lays them out. mapObjectToScreen fills the fields from the current object, and mapScreenToObject
 * writes them back. validateObject adds a date check that also copies the screen into the object.
 * create, load, store and remove each make one generic call to the customer manager.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Form of a customer's budget definition: code, description, the period it covers, whether it is
 * used for invoicing, and the invoice line types it budgets.
 */
public class JCustomerBudgetDefinition extends JABSPresentationObject {
    private ABSResourceBundle res;
    protected JLabel lblCode, lblDescription, lblStartDate, lblEndDate;
    protected JABSStringTextField txtCode, txtDescription;
    protected JABSDateField dfStartDate, dfEndDate;
    protected JABSCheckBox cbUsedForInvoicing;
    protected InvoiceLineTypeBudgetChildTable invoiceLineTypesTable;

    public JCustomerBudgetDefinition() {
        // A new form starts with an unsaved definition whose ID is -1; create later overwrites it
        // with the server's ID.
        setCurrentObject(new CustomerBudgetDefinition(-1));
    }

    /** both dates must be given and the period may not end before it starts; a message says why not */
    public boolean checkStartAndEndDate() {
        String msg = null;
        // A missing date is reported before the order of the dates is checked, so getSQLDate is
        // only compared when both fields are filled.
        if (!dfStartDate.isFilled() || !dfEndDate.isFilled())
            msg = res.getString("msgStartAndEndDateNeeded");
        else if (dfEndDate.getSQLDate().before(dfStartDate.getSQLDate()))
            msg = res.getString("msgEndDateBeforeStartDate");
        // Example: an end one day before the start makes before() true, so the second message is
        // shown and false is returned without mapping anything.
        if (msg != null) {
            JOptionPane.showMessageDialog(this, msg, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // the definition holds what is entered (its period, and a new one its customer) before the line types are chosen for it
        mapScreenToObject(getCurrentObject());
        return true;
    }

    protected boolean validateObject() {
        // The && short-circuits: the date dialog and the screen-to-object copy happen only after
        // the base validation succeeds.
        return super.validateObject() && checkStartAndEndDate();
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // genericCreate returns the new ID, which is set on the same object so later store and
        // remove calls address the created row.
        po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, CustomerBudgetDefinition.class);
    }

    public void remove() throws Exception {
        // Deletion goes by ID and class, so it uses whatever ID the current object holds.
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), CustomerBudgetDefinition.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        CustomerBudgetDefinition cbd = (CustomerBudgetDefinition) po;
        // A customer is only filled in when none is set and the parent is a Customer, so an
        // existing link is kept on later edits.
        if (cbd.getCustomer() == null && getParentObject() instanceof Customer)
            cbd.setCustomer((Customer) getParentObject());
        cbd.setCode(txtCode.getText());
        cbd.setDescription(txtDescription.getText());
        cbd.setStartDate(dfStartDate.getSQLDate());
        cbd.setEndDate(dfEndDate.getSQLDate());
        cbd.setUsedForInvoicing(cbUsedForInvoicing.isSelected());
        // The definition's line types are replaced by all rows currently in the child table,
        // including rows added or removed on screen.
        cbd.setAllCustomerBudgetLineTypes(invoiceLineTypesTable.getTableModel().getDataArray());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        CustomerBudgetDefinition cbd = (CustomerBudgetDefinition) po;
        txtCode.setText(cbd.getCode());
        txtDescription.setText(cbd.getDescription());
        // A null date stays null and leaves the field empty; otherwise the instant is copied into
        // a new java.sql.Date.
        dfStartDate.setDate(cbd.getStartDate() == null ? null : new java.sql.Date(cbd.getStartDate().getTime()));
        dfEndDate.setDate(cbd.getEndDate() == null ? null : new java.sql.Date(cbd.getEndDate().getTime()));
        cbUsedForInvoicing.setSelected(cbd.isUsedForInvoicing());
        invoiceLineTypesTable.populate(cbd.getAllCustomerBudgetLineTypes());
        // the code identifies the definition: fixed once it is stored
        txtCode.setEnabled(getMode() != 2 && getAccessLevel() == 0);
    }

    public JComponent getFocusedComponent(int mode) {
        // In mode 2 the code field is disabled by mapObjectToScreen, so focus goes to the
        // description instead.
        return mode == 2 ? txtDescription : txtCode;
    }

    protected void initialize() {
        // The bundle must be loaded first: every label here and both messages in
        // checkStartAndEndDate read from res.
        res = ABSResourceBundle.getBundle("CustomerBudgetDefinition_Res");
        lblCode = new JLabel(res.getString("colCode"));
        txtCode = new JABSStringTextField();
        txtCode.setNotNull(true);
        txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblDescription = new JLabel(res.getString("colDescription"));
        txtDescription = new JABSStringTextField();
        txtDescription.setNotNull(true);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblStartDate = new JLabel(res.getString("colStartDate"));
        dfStartDate = new JABSDateField();
        dfStartDate.setNotNull(true);
        lblEndDate = new JLabel(res.getString("colEndDate"));
        dfEndDate = new JABSDateField();
        dfEndDate.setNotNull(true);
        cbUsedForInvoicing = new JABSCheckBox();
        cbUsedForInvoicing.setText(res.getString("colUsedForInvoicing"));
        // The line-type table receives this form as its owner.
        invoiceLineTypesTable = new InvoiceLineTypeBudgetChildTable(this);
    }

    protected void jbInit() {
        // initialize must run before any addComponent call, otherwise the fields added below would
        // still be null.
        initialize();
        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(lblCode, 1, 1);
        panel.addComponent(txtCode, 1, 2);
        panel.addComponent(lblDescription, 2, 1);
        panel.addComponent(txtDescription, 2, 2);
        panel.addComponent(lblStartDate, 3, 1);
        panel.addComponent(dfStartDate, 3, 2);
        panel.addComponent(lblEndDate, 4, 1);
        panel.addComponent(dfEndDate, 4, 2);
        panel.addComponent(cbUsedForInvoicing, 5, 2);
        // The field grid sits at the top, and the line-type table fills the remaining centre
        // space.
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        add(invoiceLineTypesTable, BorderLayout.CENTER);
    }
}
