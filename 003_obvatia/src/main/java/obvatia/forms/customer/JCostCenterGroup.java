/*
 * Edits a cost center group whose parent object is a customer. load fetches the customer,
 * replacing its invoice address with the debtor's when the customer is not its own debtor, and
 * then the group. mapObjectToScreen fills the fields and, only when the customer's split-invoice
 * setting is 4, enables a choice between the customer's invoice address with its billing contact
 * (option 1) and an own address and contact (option 2); actionInvoiceAddress carries out that
 * choice each time it is made. The fields ccg and prevAddress are shared by mapObjectToScreen,
 * actionInvoiceAddress and store, so mapObjectToScreen has to run before the other two.
 * mapScreenToObject writes back code, description, contact and address, store updates only under
 * the condition noted there, create uses addCostCenterGroup and remove does nothing.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CostCenterGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * parent = Customer
 */
public class JCostCenterGroup extends JABSPresentationObject {

    /**
     * Loaded in jbInit before the send-to option group is created, because that group's
     * constructor reads its texts from it.
     */
    private transient ABSResourceBundle res;

    // General
    JLabel lblCustomer;

    JABSRedisplayField txtCustomer;

    JLabel lblCode;

    JABSStringTextField txtCode;

    JLabel lblDescription;

    JABSStringTextField txtDescription;

    JLabel lblSendInvoiceTo;

    ABSRBBtnGroup rbSendInvoiceTo;

    JLabel lblContactPerson;

    ContactPersonComboBox cmbContactPerson;

    AddressPanel invoiceAddress;

    /**
     * Cached parent customer; replaced by load and whenever the parent object changes.
     */
    Customer customer;

    /**
     * Group currently shown; actionInvoiceAddress changes its invoice address directly.
     */
    CostCenterGroup ccg;

    /**
     * Invoice address the group had at the end of mapObjectToScreen under split-invoice setting 4,
     * otherwise null; read by actionInvoiceAddress option 2 and by store.
     */
    Address prevAddress;

    JTabbedPane tabbedPane;

    // Cost Centers
    private CostCentersPerGroupTable costCentersTable;

    /**
     * Class constructor.
     */
    public JCostCenterGroup() {
        setCurrentObject(new CostCenterGroup());
    }

    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        // The cache is renewed when empty, when there is no parent or when the parent's ID
        // differs; with no parent, customer becomes null and the method stops after the
        // description.
        if (customer == null || getParentObject() == null || customer.getID() != getParentObject().getID()) {
            customer = (Customer) getParentObject();
        }
        if (customer != null) {
            txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName(), customer.isDisplayInactive());
        }
        ccg = (CostCenterGroup) po;
        txtCode.setText(ccg.getCode());
        // With the ERP module, modes 1 and 6 allow editing the code only when the ERP
        // customer-integration setting is 1, and mode 2 always locks it; without the module the
        // code field's enabled state is left alone.
        if (ErpSettings.getInstance().hasErpIntegrationModule()) {
            if (getMode() == 1 || getMode() == 6) {
                txtCode.setEnabled(ErpSettings.getInstance().getErpCustomerIntegrationSysSetting() == 1);
            }
            if (getMode() == 2) {
                txtCode.setEnabled(false);
            }
        }
        txtDescription.setText(ccg.getDescription());
        if (customer == null) {
            return;
        }
        // Cleared so that actionInvoiceAddress, called below, does not reuse an address remembered
        // for a group shown earlier.
        prevAddress = null;

        boolean custSplitInvOnCostCenterGr = (customer.getSplitInvoices() == 4);
        cmbContactPerson.setEnabled(custSplitInvOnCostCenterGr);
        rbSendInvoiceTo.setEnabled(custSplitInvOnCostCenterGr);
        invoiceAddress.setEnabled(custSplitInvOnCostCenterGr);
        rbSendInvoiceTo.setOptionEnabled(1, custSplitInvOnCostCenterGr);
        rbSendInvoiceTo.setOptionEnabled(2, custSplitInvOnCostCenterGr);
        // A group without its own address starts with the customer's, which then makes the ID
        // check below choose option 1.
        if (ccg.getInvoiceAddress() == null) {
            ccg.setInvoiceAddress(customer.getInvoiceAddress());
        }

        cmbContactPerson.refresh(customer.getID());
        // The customer's billing contact is preselected; option 2 later replaces it with the
        // group's own contact.
        if (customer.getCustomerBillingInfo() != null) {
            cmbContactPerson.setSelectedItem(customer.getCustomerBillingInfo().getContactPerson());
        }

        // Mode 1 starts with option 1; under setting 4 the ID check below then decides the final
        // option.
        if (getMode() == 1) {
            rbSendInvoiceTo.setSelectedValue(1);
        }

        if (custSplitInvOnCostCenterGr) {
            invoiceAddress.setNotNull(true);
            // An address with the same ID as the customer's means option 1; anything else means
            // option 2.
            if (customer.getInvoiceAddress() != null && ccg.getInvoiceAddress().getID() == customer.getInvoiceAddress().getID()) {
                rbSendInvoiceTo.setSelectedValue(1);
                actionInvoiceAddress(1);
            } else {
                rbSendInvoiceTo.setSelectedValue(2);
                // give the copied address its own identity
                if (getMode() == 4) {
                    Address ownAddress = (Address) ccg.getInvoiceAddress().makeCopy();
                    ownAddress.setID(-1L);
                    ccg.setInvoiceAddress(ownAddress);
                }
                actionInvoiceAddress(2);
            }

            // For a plant in the country with code "US", street and city are optional; elsewhere
            // both are required.
            if (ABSSettings.getCurrentBusinessUnit().getPlant().getCountry().getCode().equals("US")) {
                invoiceAddress.txtStreet.setNotNull(false);
                invoiceAddress.txtCity.setNotNull(false);
            } else {
                invoiceAddress.txtStreet.setNotNull(true);
                invoiceAddress.txtCity.setNotNull(true);
            }
            // Remembered so that switching to option 1 and back to option 2 restores this address.
            prevAddress = ccg.getInvoiceAddress();
        } else {
            invoiceAddress.txtStreet.setNotNull(false);
            invoiceAddress.txtCity.setNotNull(false);

        }

        // In modes other than 1 and 4 the cost-center table is loaded for this group's ID; in
        // those two modes it is emptied.
        if (getMode() != 1 && getMode() != 4) {
            costCentersTable.setCostCenterGroupID(ccg.getID());
            costCentersTable.populate();
        } else {
            costCentersTable.getTableModel().setDataArray(null);
        }

        ((JFrame) getParentDataEntryForm()).pack();
    }

    @Override
    protected void mapScreenToObject(PersistentObject po) {
        CostCenterGroup cc = (CostCenterGroup) po;
        if (customer == null) {
            customer = (Customer) getParentObject();
        }
        cc.setCustomer(customer);

        cc.setCode(txtCode.getText());
        cc.setDescription(txtDescription.getText());
        // Contact and address are read from the screen only under split-invoice setting 4: option
        // 2 takes the combo's contact, option 1 clears it; under any other setting both are
        // cleared.
        if (customer != null && customer.getSplitInvoices() == 4) {
            if (rbSendInvoiceTo.getSelectedValue() == 2) {
                cc.setContactPerson((ContactPerson) cmbContactPerson.getSelectedItem());
            } else {
                cc.setContactPerson(null);
            }
            if (cc.getInvoiceAddress() != null) {
                // The panel is written into the address object the group holds, which under option
                // 1 is the customer's own address object set by actionInvoiceAddress.
                invoiceAddress.mapPanelToObject(cc.getInvoiceAddress());
            }
        } else {
            cc.setInvoiceAddress(null);
            cc.setContactPerson(null);
        }

    }

    @Override
    public PersistentObject load(long oID) throws Exception {
        // The customer is reloaded from the server by the parent's ID on every load, overwriting
        // the cache.
        customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(getParentObject().getID(), Customer.class);

        // When the customer is not its own debtor, the debtor's invoice address is used, so option
        // 1 shows the address of the debtor.
        if (customer.getID() != customer.getDebtor().getID()) {
            Customer debtor = (Customer) ProxyAppServer.getInstance().getCustomerMgr()
                    .genericLoad(customer.getDebtor().getID(), Customer.class);
            customer.setInvoiceAddress(debtor.getInvoiceAddress());
        }

        CostCenterGroup cc = (CostCenterGroup) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(oID, CostCenterGroup.class);
        return cc;
    }

    @Override
    public void store() throws Exception {

        CostCenterGroup cc = (CostCenterGroup) getCurrentObject();

        // Updates only when no address was remembered, or when the remembered address is the
        // customer's or the group's current one. Otherwise nothing is sent.
        if (prevAddress == null || customer.getInvoiceAddress() != null && prevAddress.getID() == customer.getInvoiceAddress().getID()
                || cc.getInvoiceAddress() != null && prevAddress.getID() == cc.getInvoiceAddress().getID()) {
            ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(cc);
        }
    }

    @Override
    public void create() throws Exception {
        PersistentObject po = this.getCurrentObject();
        // The group is created through addCostCenterGroup rather than the generic create, and the
        // returned ID is stored on it.
        po.setID(ProxyAppServer.getInstance().getCustomerMgr().addCostCenterGroup((CostCenterGroup) po));
    }

    @Override
    public void remove() throws Exception {
        // no remove here
    }

    /**
     * Build the screen.
     */
    @Override
    protected void jbInit() {
        // Code and description sit in a panel on the west side; the tabbed pane below holds a
        // general tab with send-to options, contact and address, and a cost-centers tab.
        tabbedPane = new JTabbedPane();
        ABSGridBagPanel generalPanelGrid = new ABSGridBagPanel();

        res = ABSResourceBundle.getBundle("CostCenter_Res");
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCustomer.setLabelFor(txtCustomer);
        // Code
        lblCode = new JLabel();
        lblCode.setText(res.getString("lblCode"));
        txtCode = new JABSStringTextField();
        txtCode.setNotNull(true);
        txtCode.setNoOfChars(12);
        txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtCode.setUppercase(true);
        lblCode.setLabelFor(txtCode);
        // Description
        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblDescription"));
        txtDescription = new JABSStringTextField();
        txtDescription.setNotNull(true);
        txtDescription.setNoOfChars(30);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDescription.setLabelFor(txtDescription);
        // SendInvoiceTo
        lblSendInvoiceTo = new JLabel();
        lblSendInvoiceTo.setText(res.getString("lblSendInvoiceTo_Text"));
        rbSendInvoiceTo = (new SendInvoiceToRBBtnGroup()).createABSRBBtnGroup();
        // The listener reruns actionInvoiceAddress whenever the selected send-to option changes.
        rbSendInvoiceTo.addPropertyChangeListener(new SendInvoiceToChangeListener());

        lblContactPerson = new JLabel();
        lblContactPerson.setText(res.getString("lblContactPerson_Text"));
        cmbContactPerson = ContactPersonComboBox.createComboBox();
        cmbContactPerson.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblContactPerson.setLabelFor(cmbContactPerson);

        invoiceAddress = new AddressPanel(ABSSettings.getCurrentBusinessUnit(), res.getString("Invoice_address"));
        invoiceAddress.txtStreet.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        invoiceAddress.txtStreet2.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addComponent(lblCustomer, 1, 1);
        gridBagPanel.addComponent(txtCustomer, 1, 2, 4, 1);
        gridBagPanel.addComponent(lblCode, 2, 1);
        gridBagPanel.addComponent(txtCode, 2, 2);
        gridBagPanel.addComponent(lblDescription, 3, 1);
        gridBagPanel.addComponent(txtDescription, 3, 2, 4, 1);

        // add sendInvoiceTo
        generalPanelGrid.addComponent(lblSendInvoiceTo, 4, 1);
        // Each of the two options gets its own row, spanning four columns.
        generalPanelGrid.addComponent(rbSendInvoiceTo.getRBButton(1), 4, 2, 4, 1);
        generalPanelGrid.addComponent(rbSendInvoiceTo.getRBButton(2), 5, 2, 4, 1);

        generalPanelGrid.addComponent(lblContactPerson, 6, 1);
        generalPanelGrid.addFilledComponent(cmbContactPerson, 6, 2, 4, 1, GridBagConstraints.HORIZONTAL);

        generalPanelGrid.addComponent(invoiceAddress.lblStreet, 7, 1, 1, 1);
        generalPanelGrid.addFilledComponent(invoiceAddress.txtStreet, 7, 2, 4, 1, GridBagConstraints.HORIZONTAL);
        generalPanelGrid.addComponent(invoiceAddress.lblZipcode, 8, 1);
        generalPanelGrid.addComponent(invoiceAddress.txtZipcode, 8, 2, 1, 1);
        generalPanelGrid.addComponent(invoiceAddress.lblCity, 8, 3);
        generalPanelGrid.addFilledComponent(invoiceAddress.txtCity, 8, 4, 2, 1, GridBagConstraints.HORIZONTAL);

        JPanel generalPanel = new JPanel();
        generalPanel.add(generalPanelGrid, BorderLayout.NORTH);
        tabbedPane.addTab(res.getString("labelPanelGeneral"), generalPanel);

        // CostCenterTable
        JPanel costCenterPanel = new JPanel();
        // The table gets this form; mapObjectToScreen later sets its group ID and populates it.
        costCentersTable = new CostCentersPerGroupTable(this);
        costCenterPanel.add(costCentersTable);
        tabbedPane.addTab(res.getString("titleCost_Centers"), costCenterPanel);

        setLayout(new BorderLayout());
        JPanel panel = new JPanel(new BorderLayout());

        panel.add(gridBagPanel, BorderLayout.NORTH);
        add(panel, BorderLayout.WEST);
        add(tabbedPane, BorderLayout.SOUTH);

    }

    /**
     * Option values 1 and 2 are the ones tested by actionInvoiceAddress, the change listener and
     * mapScreenToObject.
     */
    private class SendInvoiceToRBBtnGroup extends ABSRBBtnGroupModel {
        SendInvoiceToRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];

            optionValues[0] = 1;
            optionText[0] = res.getString("Invoice_Address_of");

            optionValues[1] = 2;
            optionText[1] = res.getString("Specific_Invoice");
        }
    }

    // 1 = use the customer's invoice address, 2 = use a specific invoice address
    private void actionInvoiceAddress(int value) {
        // Option 1 takes the billing info of the customer, or of its debtor when the customer has
        // none, and reloads its contact by ID; a failed load only prints the trace and leaves a
        // blank contact selected. The group then shares the customer's address object, and both
        // contact and address are locked.
        if (value == 1) {
            CustomerBillingInfo cbi = customer.getCustomerBillingInfo();
            if (cbi == null) {
                cbi = customer.getDebtor().getCustomerBillingInfo();
            }

            ContactPerson cp = new ContactPerson();
            try {
                if (cbi != null && cbi.getContactPerson() != null) {
                    cp = (ContactPerson) ProxyAppServer.getInstance().getCustomerMgr()
                            .genericLoad(cbi.getContactPerson().getID(), ContactPerson.class);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            cmbContactPerson.setSelectedItem((cbi != null && cbi.getContactPerson() != null) ? cp : null);
            ccg.setInvoiceAddress(customer.getInvoiceAddress());
            invoiceAddress.mapObjectToPanel(customer.getInvoiceAddress());
            cmbContactPerson.setEnabled(false);
            invoiceAddress.setEnabled(false);
        } else {
            // Option 2 shows the group's own contact. Its address is replaced by a new empty one
            // when it has none, the customer has none, or both share an ID; then a remembered
            // address that differs from the customer's is restored. E.g. group address 7, customer
            // address 3: prevAddress is 7, option 1 sets the group to 3, back to option 2 gives 3
            // equals 3 so a new address, then 7 differs from 3 so 7 returns.
            cmbContactPerson.setSelectedItem(ccg.getContactPerson());

            // no own address yet
            if (ccg.getInvoiceAddress() == null || customer.getInvoiceAddress() == null
                    || ccg.getInvoiceAddress().getID() == customer.getInvoiceAddress().getID()) {
                ccg.setInvoiceAddress(new Address());
            }

            if (prevAddress != null && (customer.getInvoiceAddress() == null || prevAddress.getID() != customer.getInvoiceAddress().getID())) {
                ccg.setInvoiceAddress(prevAddress);
            }

            invoiceAddress.mapObjectToPanel(ccg.getInvoiceAddress());
            // Contact and address are editable only at access level 0 and under split-invoice
            // setting 4.
            cmbContactPerson.setEnabled(getAccessLevel() == 0 && customer.getSplitInvoices() == 4);
            invoiceAddress.setEnabled(getAccessLevel() == 0 && customer.getSplitInvoices() == 4);
        }
    }

    private class SendInvoiceToChangeListener implements PropertyChangeListener {

        public SendInvoiceToChangeListener() {
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only events from the send-to group are handled; values other than 1 and 2 are
            // ignored.
            if (evt.getSource() == rbSendInvoiceTo) {
                switch (rbSendInvoiceTo.getSelectedValue()) {
                case 1: {
                    actionInvoiceAddress(1);
                    break;
                }
                case 2: {
                    actionInvoiceAddress(2);
                    break;
                }
                default:
                    break;
                }
            }
        }
    }

    @Override
    protected boolean validateObject() {
        // Base validation runs first, and any failure there is returned before the street check.
        boolean ret = super.validateObject();
        if (!ret) {
            return false;
        }
        // The street is required only while its field is visible and enabled; with both street
        // lines empty a message is shown and the object is rejected.
        if (invoiceAddress.txtStreet.isVisible() && invoiceAddress.txtStreet.isEnabled() && !invoiceAddress.txtStreet.isFilled()
                && !invoiceAddress.txtStreet2.isFilled()) {
            JOptionPane.showMessageDialog(this, res.getString("msgStreet"));
            return false;
        }
        return true;
    }
}
