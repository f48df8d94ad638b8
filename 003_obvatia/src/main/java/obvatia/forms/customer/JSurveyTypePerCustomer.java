/*
 * Edits one survey-type line of a customer and moves its values between six label and field rows
 * and a CustomerSurveyType. The customer comes from the object itself or, for a new line, from the
 * parent object. mapObjectToScreen reloads that customer's contact persons before selecting one,
 * and mapScreenToObject links a line without a customer to a parent Customer. load, store, create
 * and remove go through the customer manager's generic calls on the application server proxy.
 * jbInit must run initialize first, because initialize builds every label and field that jbInit
 * lays out.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerSurveyType;
import obvatia.bl.customer.SurveyType;
import obvatia.bl.plant.Employee;
import obvatia.forms.plant.EmployeeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Form of one survey type of a customer: which survey, how often (in weeks), when it was last
 * and is next held, the customer's contact person and the employee who holds it.
 */
public class JSurveyTypePerCustomer extends JABSPresentationObject {
    private ABSResourceBundle res;
    protected JLabel lblSurveyType, lblInterval, lblLastDate, lblNextDate, lblContactPerson, lblEmployee;
    protected SurveyTypeComboBox cmbSurveyType;
    protected JABSSpinField spInterval;
    protected JABSDateField dfLastDate, dfNextDate;
    protected ContactPersonComboBox cmbContactPerson;
    protected EmployeeComboBox cmbEmployee;

    /**
     * Starts with an empty CustomerSurveyType as the current object until one is loaded or set.
     */
    public JSurveyTypePerCustomer() {
        setCurrentObject(new CustomerSurveyType());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        CustomerSurveyType cst = (CustomerSurveyType) po;
        // A stored line carries its own customer; a new one takes the parent object, which the
        // cast expects to be a Customer or null.
        Customer customer = cst.getCustomer() != null ? cst.getCustomer() : (Customer) getParentObject();
        // Refreshed with this customer's ID, or -1 when there is none, before the contact person
        // is selected below, so the list holds that customer's persons.
        cmbContactPerson.refresh(customer == null ? -1 : customer.getID(), true);
        cmbSurveyType.setSelectedItem(cst.getSurveyType());
        spInterval.setIntValue(cst.getSurveyInterval());
        dfLastDate.setDate(cst.getLastSurveyDate());
        dfNextDate.setDate(cst.getNextSurveyDate());
        cmbContactPerson.setSelectedItem(cst.getContactPerson());
        cmbEmployee.setSelectedItem(cst.getEmployee());
        // the survey type identifies the line: fixed once it is stored
        cmbSurveyType.setEnabled(getMode() != 2 && getAccessLevel() == 0);
    }

    protected void mapScreenToObject(PersistentObject po) {
        CustomerSurveyType cst = (CustomerSurveyType) po;
        // Only a line without a customer is linked, and only to a Customer parent; a line that
        // already has a customer keeps it.
        if (cst.getCustomer() == null && getParentObject() instanceof Customer)
            cst.setCustomer((Customer) getParentObject());
        cst.setSurveyType((SurveyType) cmbSurveyType.getSelectedItem());
        cst.setSurveyInterval(spInterval.getIntValue());
        cst.setLastSurveyDate(dfLastDate.getSQLDate());
        cst.setNextSurveyDate(dfNextDate.getSQLDate());
        cst.setContactPerson((ContactPerson) cmbContactPerson.getSelectedItem());
        cst.setEmployee((Employee) cmbEmployee.getSelectedItem());
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, CustomerSurveyType.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The server returns the new record's ID, which is written back so later store and remove
        // calls address that record.
        po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), CustomerSurveyType.class);
    }

    protected void initialize() {
        res = ABSResourceBundle.getBundle("Customer_Res");
        lblSurveyType = new JLabel(res.getString("lblSurveyType"));
        cmbSurveyType = SurveyTypeComboBox.createComboBox();
        cmbSurveyType.setNotNull(true);
        cmbSurveyType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblInterval = new JLabel(res.getString("lblSurveyInterval"));
        spInterval = new JABSSpinField();
        // The interval is limited to 0 through 999.
        spInterval.setMinMaxValues(0, 999);
        spInterval.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);
        lblLastDate = new JLabel(res.getString("lblLastSurveyDate"));
        dfLastDate = new JABSDateField();
        lblNextDate = new JLabel(res.getString("lblNextSurveyDate"));
        dfNextDate = new JABSDateField();
        lblContactPerson = new JLabel(res.getString("lblContactPerson_Text"));
        cmbContactPerson = ContactPersonComboBox.createComboBox(true);
        cmbContactPerson.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblEmployee = new JLabel(res.getString("lblSurveyEmployee"));
        cmbEmployee = EmployeeComboBox.createComboBox();
        // The employee list is filled once, here, with the employees of the current business
        // unit's plant; it does not change per customer.
        cmbEmployee.refresh(ABSSettings.getCurrentBusinessUnit().getPlant(), true);
        cmbEmployee.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    }

    protected void jbInit() {
        initialize();
        ABSGridBagPanel panel = new ABSGridBagPanel();
        JLabel[] labels = { lblSurveyType, lblInterval, lblLastDate, lblNextDate, lblContactPerson, lblEmployee };
        java.awt.Component[] fields = { cmbSurveyType, spInterval, dfLastDate, dfNextDate, cmbContactPerson, cmbEmployee };
        // labels[i] and fields[i] share row i + 1, with the label in column 1 and the field in
        // column 2. For example, i = 0 puts the survey type on row 1 and i = 5 puts the employee
        // on row 6, so both arrays must keep the same length and order.
        for (int i = 0; i < labels.length; i++) {
            panel.addComponent(labels[i], i + 1, 1);
            panel.addComponent(fields[i], i + 1, 2);
        }
        setLayout(new BorderLayout());
        add(panel, BorderLayout.WEST);
    }
}
