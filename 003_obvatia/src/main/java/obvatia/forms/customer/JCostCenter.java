/*
 * Provides the Swing form for viewing and editing a customer's cost center: code, description,
 * invoice recipient and address, benchmark and budget options, EDI export data, PO number, special
 * charges and flex fields. jbInit reads the plant's module licences once and builds only the
 * widgets and tabs those licences allow; every later method tests the same has* flags before
 * touching an optional widget. load fetches the parent customer and the cost center,
 * mapObjectToScreen fills the widgets and adjusts the tabs for the customer, mapScreenToObject
 * copies the widgets back, and store or create persist the result through the customer manager.
 * prevAddress, set while mapping to the screen, links the invoice-address radio buttons to store,
 * which uses it to decide whether an old cost-center-specific address is replaced.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.BenchmarkCategory;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CostCenterGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.EDIFactNumber;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextArea;
import obvatia.swing.JFlexComponent;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class JCostCenter extends JABSPresentationObject {

    ABSResourceBundle res;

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

    Customer customer;
    /**
     * ID of the customer fetched by load; it stays -1 until load runs, and mapObjectToScreen
     * compares it with the parent object's ID to decide whether the cached customer is still
     * current.
     */
    private long custID = -1;

    /**
     * The cost center being shown, kept so that the invoice-address radio listener can change its
     * address outside of mapObjectToScreen.
     */
    CostCenter cc;

    /**
     * Invoice address the cost center had when it was mapped to the screen, or null if the invoice
     * section is hidden; actionInvoiceAddress restores it when switching back to a specific
     * address, and store compares it with the final address.
     */
    Address prevAddress;

    JLabel lblBenchmarkCategory;
    BenchmarkCategoryComboBox cmbBenchmarkCategory;
    boolean hasBudgetBenchmark;

    boolean hasBudgetControlNoReallocate;
    JLabel lblBudgetControl;
    JABSCheckBox cbBudgetRelevant;

    private boolean hasEDIFaktOIO;
    private JLabel lblExport;
    private ABSRBBtnGroup rbExport;
    private JABSFaddingLabel lblTitleEDIExport;

    private JLabel lblRequisitionNumber;
    private JABSStringTextField txtRequisitionNumber;

    private JLabel lblAccountingString;
    private JABSStringTextField txtAccountingString;

    private JLabel lblEanNumber;
    private JABSStringTextField txtEanNumber;
    private JABSRedisplayField txt13Digit;

    private JLabel lblPONumber;
    private JABSTextArea txtPONumber;

    private boolean hasBudgetControl;
    private boolean hasBudgetControlRealocate;

    private boolean hasCOSTCENTERGROUP;

    JTabbedPane tabbedPane;

    private JABSCheckBox cbSpecificSpecialCharge;

    private JPanel specialChargePanel;
    private CostCenterSpecialChargesTable costCenterSpecialChargesTable;

    private JLabel lblCostCenterGroup;
    CostCenterGroupComboBox cmbCostCenterGroup;

    private boolean hasFlexFields;

    protected JFlexComponent jFlexComp;

    public JCostCenter() {
        setCurrentObject(new CostCenter());
    }

    /**
     * The cached customer is replaced by the parent object when none is cached, the parent is null
     * or the parent's ID differs from custID, so a customer fetched by load for the same parent is
     * kept.
     */
    protected void mapObjectToScreen(PersistentObject po) {
        Customer parent = (Customer) getParentObject();
        if (customer == null || parent == null || parent.getID() != custID) {
            customer = parent;
        }
        if (customer != null) {
            txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName(), customer.isDisplayInactive());
        }
        // Tabs are added in the order General, EDI if licensed, Special charges, Flex fields if
        // licensed, which is what the tab counts and index 2 below depend on.
        if (customer != null && customer.getSplitInvoices() == 2) {
            // The special charges tab is re-added only when the count shows it missing, so
            // repeated mapping never adds it twice; for example, with flex fields and three tabs
            // present it is appended as the fourth.
            if ((hasFlexFields && tabbedPane.getTabCount() < 4)
                    || (!hasFlexFields && tabbedPane.getTabCount() < 3)) {
                tabbedPane.addTab(res.getString("labelPanelSpecialCharges"), specialChargePanel);
            }
        } else {
            // Removing by component drops the special charges tab wherever it sits; if the count
            // is still above the threshold afterwards, the tab at index 2 is removed as well.
            tabbedPane.remove(specialChargePanel);
            if ((hasFlexFields && tabbedPane.getTabCount() > 3)
                    || (!hasFlexFields && tabbedPane.getTabCount() > 2)) {
                tabbedPane.removeTabAt(2);
            }
        }
        cc = (CostCenter) po;
        if (hasBudgetBenchmark) {
            if (cc.getBenchmarkCategory() == null) {
                cmbBenchmarkCategory.setSelectedItem(null);
            } else {
                cmbBenchmarkCategory.setSelectedItem(cc.getBenchmarkCategory());
            }
        }
        txtCode.setText(cc.getCode());
        // With the ERP integration module, whether the code can be edited depends on the mode: in
        // modes 1 and 6 it follows the ERP customer-integration setting (editable only when that
        // setting is 1), and in mode 2 it is locked.
        if (ErpSettings.getInstance().hasErpIntegrationModule()) {
            if (getMode() == 1 || getMode() == 6) {
                txtCode.setEnabled(ErpSettings.getInstance().getErpCustomerIntegrationSysSetting() == 1);
            }
            if (getMode() == 2) {
                txtCode.setEnabled(false);
            }
        }
        txtDescription.setText(cc.getDescription());
        // Without a customer, the invoice, budget, EDI, special charge and group sections are left
        // as they were.
        if (customer == null) {
            return;
        }
        prevAddress = null;
        // The invoice recipient section is shown only when the customer's split-invoices setting
        // is 2 or EDI export is licensed; when hidden, its not-null marks are cleared so that
        // validation does not demand a hidden address.
        if (customer.getSplitInvoices() != 2 && !hasEDIFaktOIO) {
            lblSendInvoiceTo.setVisible(false);
            rbSendInvoiceTo.getRBButton(1).setVisible(false);
            rbSendInvoiceTo.getRBButton(2).setVisible(false);
            lblContactPerson.setVisible(false);
            cmbContactPerson.setVisible(false);
            invoiceAddress.setVisible(false);
            invoiceAddress.setNotNull(false);
            invoiceAddress.txtStreet.setNotNull(false);
        } else {
            lblSendInvoiceTo.setVisible(true);
            rbSendInvoiceTo.getRBButton(1).setVisible(true);
            rbSendInvoiceTo.getRBButton(2).setVisible(true);
            lblContactPerson.setVisible(true);
            cmbContactPerson.setVisible(true);
            invoiceAddress.setVisible(true);
            invoiceAddress.setNotNull(true);
            cmbContactPerson.refresh(customer.getID());
            // A cost center without an address starts from the customer's invoice address, so the
            // ID comparison below selects the first option.
            if (cc.getInvoiceAddress() == null) {
                cc.setInvoiceAddress(customer.getInvoiceAddress());
            }
            // Option 1 is selected when the cost center shares the customer's invoice address
            // record (same ID); any other address means a cost-center-specific one and selects
            // option 2.
            if (customer.getInvoiceAddress() != null
                    && cc.getInvoiceAddress().getID() == customer.getInvoiceAddress().getID()) {
                        rbSendInvoiceTo.setSelectedValue(1);
                        actionInvoiceAddress(1);
                    } else {
                        rbSendInvoiceTo.setSelectedValue(2);
                        // In mode 4 the specific address is replaced by a copy with ID -1, so that
                        // saving does not write to the address record the source cost center uses.
                        if (getMode() == 4) {
                            Address ownAddress = (Address) cc.getInvoiceAddress().makeCopy();
                            ownAddress.setID(-1);
                            cc.setInvoiceAddress(ownAddress);
                        }
                        actionInvoiceAddress(2);
                    }
            // A street is not required for US and Canadian plants. Elsewhere it is, and
            // validateObject also accepts the second street line in place of the first.
            if (ABSSettings.getCurrentBusinessUnit().getPlant().getCountry().getCode().equals("US")
                    || ABSSettings.getCurrentBusinessUnit().getPlant().getCountry().getCode().equals("CA")) {
                invoiceAddress.txtStreet.setNotNull(false);
            } else {
                invoiceAddress.txtStreet.setNotNull(true);
            }
            // Remember the address now on the cost center; store compares it with the address
            // present at save time.
            prevAddress = cc.getInvoiceAddress();
        }
        if (hasBudgetControl || hasBudgetControlRealocate) {
            cbBudgetRelevant.setSelected(cc.isBudgetRelevant());
        }
        if (hasEDIFaktOIO) {
            // exportSelected clears and re-enables the EDI fields for the chosen option, so the
            // stored values must be set after it, not before.
            rbExport.setSelectedValue(cc.getExportEdi());
            exportSelected();
            if (cc.getExportEdi() == 1) {
                txtRequisitionNumber.setText(cc.getRequisitionNumber());
                txtAccountingString.setText(cc.getAccountingString());
                // The stored EAN holds the check digit as its last character: for "1234567890128"
                // the body "123456789012" is passed to LeftPad with width 12 and '0', and "8" goes
                // into the read-only digit field.
                if (cc.getEanNumber() != null) {
                    String eanNumber = cc.getEanNumber();
                    txtEanNumber.setText(ABSUtil.LeftPad(eanNumber.substring(0, eanNumber.length() - 1), 12, '0'));
                    txt13Digit.setText(eanNumber.substring(eanNumber.length() - 1, eanNumber.length()));
                } else {
                    txtEanNumber.setText(null);
                    txt13Digit.setText("");
                }
            }
        }
        txtPONumber.setText(cc.getPONumber());

        // The special-charge checkbox can only be changed while the cost center has no
        // special-charge rows of its own.
        costCenterSpecialChargesTable.populate();
        cbSpecificSpecialCharge.setSelected(cc.isSpecificSpecialCharge());
        cbSpecificSpecialCharge.setEnabled(costCenterSpecialChargesTable.getTableModel().getDataArray().isEmpty());
        // The group combo is disabled when the customer has no groups, and a group is required
        // only when the customer's split-invoices setting is 4.
        if (hasCOSTCENTERGROUP) {
            cmbCostCenterGroup.refresh(customer.getID());
            cmbCostCenterGroup.setEnabled(cmbCostCenterGroup.getItemCount() > 0);
            cmbCostCenterGroup.setNotNull(customer.getSplitInvoices() == 4);
            if (cc.getCostCenterGroup() != null) {
                cmbCostCenterGroup.setSelectedItem(cc.getCostCenterGroup());
            } else {
                cmbCostCenterGroup.setSelectedNullItem();
            }
        }
        ((JFrame) getParentDataEntryForm()).pack();
        if (hasFlexFields) {
            // Flex fields are filled last, after the frame is repacked for the tab changes above.
            jFlexComp.mapObjectToScreen(cc);
        }
    }

    /**
     * Reverse of mapObjectToScreen: each optional value is written only if its module is licensed,
     * and fields for hidden sections are cleared on the object rather than left with old values.
     */
    protected void mapScreenToObject(PersistentObject po) {
        CostCenter cc = (CostCenter) po;
        if (customer == null) {
            customer = (Customer) getParentObject();
        }
        cc.setCustomer(customer);
        cc.setCode(txtCode.getText());
        cc.setDescription(txtDescription.getText());

        if (hasBudgetBenchmark) {
            cc.setBenchmarkCategory((BenchmarkCategory) cmbBenchmarkCategory.getSelectedItem());
        }
        // The contact person is kept only for option 2; with option 1 the shared customer address
        // is left on the object, and the address panel is copied into whichever Address object the
        // cost center holds.
        if ((customer != null && customer.getSplitInvoices() == 2) || hasEDIFaktOIO) {
            if (rbSendInvoiceTo.getSelectedValue() == 2) {
                cc.setContactPerson((ContactPerson) cmbContactPerson.getSelectedItem());
            } else {
                cc.setContactPerson(null);
            }
            if (cc.getInvoiceAddress() != null) {
                invoiceAddress.mapPanelToObject(cc.getInvoiceAddress());
            }
        } else {
            cc.setInvoiceAddress(null);
            cc.setContactPerson(null);
        }
        if (hasBudgetControl || hasBudgetControlRealocate) {
            cc.setBudgetRelevant(cbBudgetRelevant.isSelected());
        }
        if (hasEDIFaktOIO) {
            cc.setExportEdi(rbExport.getSelectedValue());
            if (cc.getExportEdi() == 1) {
                cc.setRequisitionNumber(txtRequisitionNumber.getText());
                cc.setAccountingString(txtAccountingString.getText());
                // The EAN is saved as the 12-digit body plus the computed check digit, for example
                // "000000001234" + "5" gives "0000000012345".
                if (txtEanNumber.getText() != null) {
                    cc.setEanNumber(txtEanNumber.getText() + txt13Digit.getText());
                } else {
                    cc.setEanNumber(null);
                }
            } else {
                cc.setRequisitionNumber(null);
                cc.setAccountingString(null);
                cc.setEanNumber(null);
            }
        } else {
            cc.setExportEdi(0);
            cc.setRequisitionNumber(null);
            cc.setAccountingString(null);
            cc.setEanNumber(null);
        }
        cc.setPONumber(txtPONumber.getText());
        cc.setSpecificSpecialCharge(cbSpecificSpecialCharge.isSelected());
        if (hasCOSTCENTERGROUP) {
            cc.setCostCenterGroup((CostCenterGroup) cmbCostCenterGroup.getSelectedItem());
        }
        if (hasFlexFields) {
            jFlexComp.mapScreenToObject(cc);
        }
    }

    /**
     * Fetches the parent customer first and records custID, so mapObjectToScreen keeps this
     * customer instead of the parent object.
     */
    public PersistentObject load(long oID) throws Exception {
        customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(getParentObject().getID(), Customer.class);
        custID = customer.getID();
        // A customer that is not its own debtor takes the debtor's invoice address, so the cost
        // center's option 1 refers to the address invoices are actually sent to.
        if (customer.getID() != customer.getDebtor().getID()) {
            Customer debtor = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(customer.getDebtor().getID(), Customer.class);
            customer.setInvoiceAddress(debtor.getInvoiceAddress());
        }
        ((Customer) getParentObject()).setAllSpecialCharges(customer.getAllSpecialCharges());
        CostCenter cc = (CostCenter) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(oID, CostCenter.class);
        return cc;
    }

    /**
     * When prevAddress was neither the customer's address nor the address being saved now (for
     * example prevAddress ID 77, customer address ID 10, cost center now ID 10), the update passes
     * ID 77 so the replaced specific address is handled on the server; otherwise a plain update
     * runs.
     */
    public void store() throws Exception {
        CostCenter cc = (CostCenter) getCurrentObject();
        if (prevAddress != null && (customer.getInvoiceAddress() == null || prevAddress.getID() != customer.getInvoiceAddress().getID())
                && (cc.getInvoiceAddress() == null || prevAddress.getID() != cc.getInvoiceAddress().getID())) {
            ProxyAppServer.getInstance().getCustomerMgr().updateCostCenterDeleteOldAddress(cc, prevAddress.getID());
        } else {
            ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(cc);
        }
    }

    /**
     * The server assigns the new cost center's ID, which is written back onto the current object
     * so that later stores update this same record.
     */
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getCustomerMgr().addCostCenter(po));
    }

    public void remove() throws Exception {
    }

    /**
     * Called from the EDI radio listener and from mapObjectToScreen; option 0 empties, disables
     * and un-requires the three EDI fields, option 1 empties, enables and requires them.
     * updateCheckDigit then brings the digit field in line with the now empty EAN.
     */
    public void exportSelected() {
        switch (rbExport.getSelectedValue()) {
            case 0:
                txtRequisitionNumber.setNotNull(false);
                txtRequisitionNumber.setText(null);
                txtRequisitionNumber.setEnabled(false);
                txtAccountingString.setNotNull(false);
                txtAccountingString.setText(null);
                txtAccountingString.setEnabled(false);
                txtEanNumber.setNotNull(false);
                txtEanNumber.setText(null);
                txtEanNumber.setEnabled(false);
                updateCheckDigit();
                break;
            case 1:
                txtRequisitionNumber.setNotNull(true);
                txtRequisitionNumber.setText(null);
                txtRequisitionNumber.setEnabled(true);
                txtAccountingString.setNotNull(true);
                txtAccountingString.setText(null);
                txtAccountingString.setEnabled(true);
                txtEanNumber.setNotNull(true);
                txtEanNumber.setText(null);
                txtEanNumber.setEnabled(true);
                updateCheckDigit();
                break;
        }
    }

    /**
     * Module flags are read first because the widgets built, the grid rows used and the tabs added
     * all depend on them; a failed licence query leaves its flag false, with BUDGETCONTROL and
     * BUDGETCONTROLREALLOCATE errors only logged.
     */
    protected void jbInit() {
        hasEDIFaktOIO = hasModule("EDIFAKTOIO");
        try {
            hasBudgetControl = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETCONTROL");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
        try {
            hasBudgetControlRealocate = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETCONTROLREALLOCATE");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
        try {
            hasCOSTCENTERGROUP = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "COSTCENTERGROUP");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        hasFlexFields = false;
        try {
            hasFlexFields = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "FLEXFIELDS");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            hasFlexFields = false;
        }
        tabbedPane = new JTabbedPane();
        ABSGridBagPanel generalPanelGrid = new ABSGridBagPanel();
        ABSGridBagPanel ediPanelGrid = new ABSGridBagPanel();
        specialChargePanel = new JPanel(new BorderLayout());

        // The bundle must be loaded before SendInvoiceToRBBtnGroup is built, because that inner
        // class reads its labels from this field.
        res = ABSResourceBundle.getBundle("CostCenter_Res");

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCustomer.setLabelFor(txtCustomer);

        lblCode = new JLabel();
        lblCode.setText(res.getString("lblCode"));
        txtCode = new JABSStringTextField();
        txtCode.setNotNull(true);
        // Code is required, at most 12 characters, and typed in upper case.
        txtCode.setNoOfChars(12);
        txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtCode.setUppercase(true);
        lblCode.setLabelFor(txtCode);

        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblDescription"));
        txtDescription = new JABSStringTextField();
        txtDescription.setNotNull(true);
        txtDescription.setNoOfChars(30);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDescription.setLabelFor(txtDescription);

        lblCostCenterGroup = new JLabel(res.getString("titleCost_Center_Group"));
        cmbCostCenterGroup = CostCenterGroupComboBox.createComboBox();
        cmbCostCenterGroup.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblCostCenterGroup.setLabelFor(cmbCostCenterGroup);

        lblSendInvoiceTo = new JLabel();
        lblSendInvoiceTo.setText(res.getString("lblSendInvoiceTo_Text"));
        // The listener switches the contact and address widgets each time the invoice-to option
        // changes.
        rbSendInvoiceTo = new SendInvoiceToRBBtnGroup().createABSRBBtnGroup();
        rbSendInvoiceTo.addPropertyChangeListener(new SendInvoiceToChangeListener());

        lblContactPerson = new JLabel();
        lblContactPerson.setText(res.getString("lblContactPerson_Text"));
        cmbContactPerson = ContactPersonComboBox.createComboBox();
        cmbContactPerson.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblContactPerson.setLabelFor(cmbContactPerson);

        invoiceAddress = new AddressPanel(ABSSettings.getCurrentBusinessUnit(), res.getString("Invoice_address"));
        invoiceAddress.txtStreet.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        invoiceAddress.txtStreet2.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        costCenterSpecialChargesTable = new CostCenterSpecialChargesTable(this);

        if (hasEDIFaktOIO) {
            lblTitleEDIExport = new JABSFaddingLabel();
            lblTitleEDIExport.setText(res.getString("lblTitleEDIExport_Text"));

            lblExport = new JLabel();
            lblExport.setText(res.getString("lblTitleEDIExport_Text"));
            rbExport = new EdiExportRBBtnGroup().createABSRBBtnGroup();
            rbExport.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    exportSelected();
                }
            });

            lblRequisitionNumber = new JLabel();
            lblRequisitionNumber.setText(res.getString("lblRequisitionNumber_Text"));
            txtRequisitionNumber = new JABSStringTextField();
            txtRequisitionNumber.setNotNull(true);
            txtRequisitionNumber.setNoOfChars(30);
            txtRequisitionNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            lblRequisitionNumber.setLabelFor(txtRequisitionNumber);

            lblAccountingString = new JLabel();
            lblAccountingString.setText(res.getString("lblAccountingString_Text"));
            txtAccountingString = new JABSStringTextField();
            txtAccountingString.setNotNull(true);
            txtAccountingString.setNoOfChars(30);
            txtAccountingString.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            lblAccountingString.setLabelFor(txtAccountingString);
            lblEanNumber = new JLabel();
            lblEanNumber.setText(res.getString("lblEanNumber_Text"));
            // EAN body field of 12 digits; digits only, so the Long.parseLong in updateCheckDigit
            // receives a number of at most 12 digits, well inside long range.
            txtEanNumber = new JABSStringTextField(12);
            txtEanNumber.setAllowOnlyDigits(true);
            txtEanNumber.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
            // Every insert, removal or attribute change recomputes the check digit, so the
            // read-only digit field always matches the body typed so far.
            txtEanNumber.getDocument().addDocumentListener(new DocumentListener() { // update check digit on changes

                public void changedUpdate(DocumentEvent e) {
                    updateCheckDigit();
                }

                public void insertUpdate(DocumentEvent e) {
                    updateCheckDigit();
                }

                public void removeUpdate(DocumentEvent e) {
                    updateCheckDigit();
                }
            });
            lblEanNumber.setLabelFor(txtEanNumber);
            txt13Digit = new JABSRedisplayField();
            txt13Digit.setPreferredSize(ABSGridBagPanel.TINY_3_FIELD);
        }

        hasBudgetBenchmark = hasBudgetBenchmarkLicence();
        if (hasBudgetBenchmark) {
            lblBenchmarkCategory = new JLabel();
            lblBenchmarkCategory.setText(res.getString("lblBenchmarkCategory"));
            cmbBenchmarkCategory = BenchmarkCategoryComboBox.createComboBox();
            cmbBenchmarkCategory.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
            lblBenchmarkCategory.setLabelFor(cmbBenchmarkCategory);
            cmbBenchmarkCategory.refresh();
        }

        if (hasBudgetControl || hasBudgetControlRealocate) {
            lblBudgetControl = new JLabel();
            lblBudgetControl.setText(res.getString("lblBudgetControl"));
            cbBudgetRelevant = new JABSCheckBox();
            cbBudgetRelevant.setText(res.getString("cbBudgetRelevant"));
        }

        lblPONumber = new JLabel(res.getString("PONumber"));
        txtPONumber = new JABSTextArea();
        // PO number is a single line of at most 50 characters.
        txtPONumber.setMaxCharsPerLine(50);
        txtPONumber.setMaxLines(1);

        cbSpecificSpecialCharge = new JABSCheckBox();
        cbSpecificSpecialCharge.setText(res.getString("cbSpecificSpecialCharge"));
        // Toggling the specific special charge option refreshes the table's toolbar.
        cbSpecificSpecialCharge.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                costCenterSpecialChargesTable.refreshToolbar();
            }
        });

        // The top panel holds customer, code, description and, if licensed, cost center group; the
        // invoice rows go into the General tab grid.
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addComponent(lblCustomer, 1, 1);
        gridBagPanel.addComponent(txtCustomer, 1, 2, 4, 1);

        gridBagPanel.addComponent(lblCode, 2, 1);
        gridBagPanel.addComponent(txtCode, 2, 2);

        gridBagPanel.addComponent(lblDescription, 3, 1);
        gridBagPanel.addComponent(txtDescription, 3, 2, 4, 1);

        if (hasCOSTCENTERGROUP) {
            gridBagPanel.addComponent(lblCostCenterGroup, 4, 1);
            gridBagPanel.addFilledComponent(cmbCostCenterGroup, 4, 2, 4, 1, GridBagConstraints.HORIZONTAL);
        }

        generalPanelGrid.addComponent(lblSendInvoiceTo, 4, 1);
        generalPanelGrid.addComponent(rbSendInvoiceTo.getRBButton(1), 4, 2, 4, 1);
        generalPanelGrid.addComponent(rbSendInvoiceTo.getRBButton(2), 5, 2, 4, 1);

        generalPanelGrid.addComponent(lblContactPerson, 6, 1);
        generalPanelGrid.addFilledComponent(cmbContactPerson, 6, 2, 4, 1, GridBagConstraints.HORIZONTAL);

        generalPanelGrid.addComponent(invoiceAddress.lblStreet, 7, 1, 1, 1);
        generalPanelGrid.addFilledComponent(invoiceAddress.txtStreet, 7, 2, 4, 1, GridBagConstraints.HORIZONTAL);
        // Row counter for the General tab; each optional row increments it, so later rows move up
        // when a module is absent.
        int line = 8;
        // Outside the US and Canada the address shows street, zip and city on one row and the
        // street is required; in the US and Canada it shows two street lines and a city, state and
        // zip row, with the street not required.
        if (!(ABSSettings.getCurrentBusinessUnit().getPlant().getCountry().getCode().equals("US")
                || ABSSettings.getCurrentBusinessUnit().getPlant().getCountry().getCode().equals("CA"))) {
            invoiceAddress.txtStreet.setNotNull(true);
            generalPanelGrid.addComponent(invoiceAddress.lblZipcode, line, 1);
            generalPanelGrid.addComponent(invoiceAddress.txtZipcode, line, 2, 1, 1);
            generalPanelGrid.addComponent(invoiceAddress.lblCity, line, 3);
            generalPanelGrid.addFilledComponent(invoiceAddress.txtCity, line++, 4, 2, 1, GridBagConstraints.HORIZONTAL);
            if (hasBudgetBenchmark) {
                generalPanelGrid.addComponent(lblBenchmarkCategory, line, 1);
                generalPanelGrid.addFilledComponent(cmbBenchmarkCategory, line++, 2, 4, 1, GridBagConstraints.HORIZONTAL);
            }
            if (hasBudgetControl || hasBudgetControlRealocate) {
                generalPanelGrid.addComponent(lblBudgetControl, line, 1);
                generalPanelGrid.addFilledComponent(cbBudgetRelevant, line++, 2, 4, 1, GridBagConstraints.HORIZONTAL);
            }
            generalPanelGrid.addComponent(lblPONumber, line, 1);
            generalPanelGrid.addFilledComponent(txtPONumber, line++, 2, 4, 1, GridBagConstraints.HORIZONTAL);
        } else {
            generalPanelGrid.addComponent(invoiceAddress.lblStreet2, line, 1, 1, 1);
            generalPanelGrid.addFilledComponent(invoiceAddress.txtStreet2, line++, 2, 4, 1, GridBagConstraints.HORIZONTAL);
            generalPanelGrid.addComponent(invoiceAddress.lblCity_State_Zip, line, 1);

            generalPanelGrid.addComponent(invoiceAddress.txtCity, line, 2, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.3, 1);
            generalPanelGrid.addComponent(invoiceAddress.txtState, line, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.3, 1);
            generalPanelGrid.addComponent(invoiceAddress.txtZipcode, line++, 5, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.3, 1);

            invoiceAddress.txtStreet.setNotNull(false);
            if (hasBudgetBenchmark) {
                generalPanelGrid.addComponent(lblBenchmarkCategory, line, 1);
                generalPanelGrid.addFilledComponent(cmbBenchmarkCategory, line++, 2, 4, 1, GridBagConstraints.HORIZONTAL);
            }
            if (hasBudgetControl || hasBudgetControlRealocate) {
                generalPanelGrid.addComponent(lblBudgetControl, line, 1);
                generalPanelGrid.addFilledComponent(cbBudgetRelevant, line++, 2, 4, 1, GridBagConstraints.HORIZONTAL);
            }
            generalPanelGrid.addComponent(lblPONumber, line, 1);
            generalPanelGrid.addFilledComponent(txtPONumber, line++, 2, 4, 1, GridBagConstraints.HORIZONTAL);
        }
        // The EDI grid continues the General tab's row counter; GridBagLayout gives unused rows no
        // height, so the gap at the top takes no space.
        if (hasEDIFaktOIO) {
            ediPanelGrid.addComponent(lblExport, line, 1, 1, 1);
            ediPanelGrid.addComponent(rbExport.getRBButton(0), line++, 2, 1, 1);
            ediPanelGrid.addComponent(rbExport.getRBButton(1), line++, 2, 1, 1);
            ediPanelGrid.addComponent(lblRequisitionNumber, line, 2, 1, 1);
            ediPanelGrid.addComponent(txtRequisitionNumber, line++, 3, 2, 1);
            ediPanelGrid.addComponent(lblAccountingString, line, 2, 1, 1);
            ediPanelGrid.addComponent(txtAccountingString, line++, 3, 2, 1);
            ediPanelGrid.addComponent(lblEanNumber, line, 2, 1, 1);
            ediPanelGrid.addComponent(txtEanNumber, line, 3, 1, 1);
            ediPanelGrid.addComponent(txt13Digit, line++, 4, 1, 1);
        }

        // The checkbox sits above the special charges table in the special charges tab.
        specialChargePanel.add(cbSpecificSpecialCharge, BorderLayout.NORTH);
        specialChargePanel.add(costCenterSpecialChargesTable);

        JPanel generalPanel = new JPanel();
        generalPanel.add(generalPanelGrid, BorderLayout.NORTH);
        tabbedPane.addTab(res.getString("labelPanelGeneral"), generalPanel);
        if (hasEDIFaktOIO) {
            JPanel ediPanel = new JPanel();
            ediPanel.add(ediPanelGrid, BorderLayout.NORTH);
            tabbedPane.addTab(res.getString("labelPanelEdi"), ediPanel);
        }
        tabbedPane.addTab(res.getString("labelPanelSpecialCharges"), specialChargePanel);

        // jFlexComp exists only when FLEXFIELDS is licensed, and its tab is added only if it
        // returns a panel.
        initializeTabFlexFields();
        if (hasFlexFields) {
            JPanel panelFlexComp = jFlexComp.initialize();
            if (panelFlexComp != null) {
                JPanel panelFlex = new JPanel(new BorderLayout());
                panelFlex.add(panelFlexComp, BorderLayout.NORTH);
                tabbedPane.addTab(res.getString("titleFlexFields"), panelFlex);
            }
        }

        setLayout(new java.awt.BorderLayout());

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(gridBagPanel, BorderLayout.NORTH);
        // The top grid is placed on the west side and the tab pane along the bottom of the form.
        add(panel, BorderLayout.WEST);
        add(tabbedPane, BorderLayout.SOUTH);
    }

    /**
     * The digit is computed only when the body holds real input: null, the empty string or the
     * field's not-null text clear the digit field instead.
     */
    public void updateCheckDigit() {
        if (txtEanNumber.getText() != null && txtEanNumber.getText().equals("") == false && !txtEanNumber.getText().equals(txtEanNumber.getNotNullText())) {
            txt13Digit.setText(String.valueOf(EDIFactNumber.calculateCheckDigit(Long.parseLong(txtEanNumber.getText()))));
        } else {
            txt13Digit.setText("");
        }
    }

    /**
     * Option values 1 and 2 are the arguments actionInvoiceAddress and its listener expect: 1 uses
     * the customer's invoice address, 2 a cost-center-specific one.
     */
    private class SendInvoiceToRBBtnGroup extends ABSRBBtnGroupModel {

        SendInvoiceToRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = JCostCenter.this.res.getString("Invoice_Address_of");
            optionValues[1] = 2;
            optionText[1] = JCostCenter.this.res.getString("Specific_Invoice");
        }
    }

    /**
     * Static, so it loads its own copy of the bundle; its values 0 and 1 are the cases of
     * exportSelected and the values stored through setExportEdi.
     */
    public static class EdiExportRBBtnGroup extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("CostCenter_Res");

        public EdiExportRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 0;
            optionText[0] = res.getString("optViaCustomer");
            optionValues[1] = 1;
            optionText[1] = res.getString("optSpecific");
        }
    }

    /**
     * Option 1 points the cost center at the customer's invoice address, shows the billing contact
     * and locks both widgets; option 2 shows a specific address that can be edited at access level
     * 0.
     */
    private void actionInvoiceAddress(int value) {
        if (value == 1) {
            // The billing info comes from the customer, or from its debtor if the customer has
            // none.
            CustomerBillingInfo cbi = customer.getCustomerBillingInfo();
            if (cbi == null) {
                cbi = customer.getDebtor().getCustomerBillingInfo();
            }
            ContactPerson cp = new ContactPerson();
            // If fetching the contact fails, the error is printed and the empty ContactPerson
            // stays selected when the billing info names one.
            try {
                if (cbi != null && cbi.getContactPerson() != null) {
                    cp = (ContactPerson) ProxyAppServer.getInstance().getCustomerMgr().
                            genericLoad(cbi.getContactPerson().getID(), ContactPerson.class);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            cmbContactPerson.setSelectedItem(cbi == null || cbi.getContactPerson() == null ? null : cp);
            cc.setInvoiceAddress(customer.getInvoiceAddress());
            invoiceAddress.mapObjectToPanel(customer.getInvoiceAddress());
            cmbContactPerson.setEnabled(false);
            invoiceAddress.setEnabled(false);
        } else {
            cmbContactPerson.setSelectedItem(cc.getContactPerson());
            // A cost center that has no address or shares the customer's gets a fresh empty
            // Address, so edits never change the customer's record.
            if (cc.getInvoiceAddress() == null || customer.getInvoiceAddress() == null ||
                    cc.getInvoiceAddress().getID() == customer.getInvoiceAddress().getID()) {
                cc.setInvoiceAddress(new Address());
            }
            // If the address present when the screen was filled was the cost center's own, it is
            // restored, so switching to option 1 and back to option 2 recovers it.
            if (prevAddress != null && (customer.getInvoiceAddress() == null
                    || prevAddress.getID() != customer.getInvoiceAddress().getID())) {
                cc.setInvoiceAddress(prevAddress);
            }
            invoiceAddress.mapObjectToPanel(cc.getInvoiceAddress());
            cmbContactPerson.setEnabled(getAccessLevel() == 0);
            invoiceAddress.setEnabled(getAccessLevel() == 0);
        }
    }

    private class SendInvoiceToChangeListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == rbSendInvoiceTo) {
                switch (rbSendInvoiceTo.getSelectedValue()) {
                    case 1:
                        actionInvoiceAddress(1);
                        break;
                    case 2:
                        actionInvoiceAddress(2);
                        break;
                }
            }
        }
    }

    /**
     * Beyond the base checks, a visible street field requires at least one of the two street lines
     * to be filled, then flex fields get their own validation.
     */
    @Override
    protected boolean validateObject() {
        boolean ret = super.validateObject();
        if (!ret) {
            return false;
        }
        if (invoiceAddress.txtStreet.isVisible() && !invoiceAddress.txtStreet.isFilled()
                && !invoiceAddress.txtStreet2.isFilled()) {
            JOptionPane.showMessageDialog(this, res.getString("msgStreet"));
            return false;
        }

        if (hasFlexFields) {
            boolean isValidateObject = jFlexComp.validateObject();
            if (!isValidateObject) {
                return false;
            }
        }

        return true;
    }

    private boolean hasBudgetBenchmarkLicence() {
        try {
            return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETBENCHMARK");
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false after reporting the error when the licence query throws.
     */
    private boolean hasModule(String moduleName) {
        try {
            return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), moduleName);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex, "");
        }
        return false;
    }

    /**
     * True only when BUDGETCONTROL is licensed and its module value is not REALLOCATE, compared
     * without regard to case; any error yields false.
     */
    private boolean hasBudgetControlModuleNoReallocate() {
        try {
            boolean useBudgetControl = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETCONTROL");
            if (!useBudgetControl) {
                return false;
            }
            String moduleValue = ProxyAppServer.getInstance().getModuleValue(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETCONTROL");
            return !"REALLOCATE".equalsIgnoreCase(moduleValue);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }


    /**
     * Gives the special charges table access to the checkbox it works with.
     */
    public JABSCheckBox getCbSpecificSpecialCharge() {
        return cbSpecificSpecialCharge;
    }
    
    protected void initializeTabFlexFields() {
         if(hasFlexFields) {
             jFlexComp = new JFlexComponent("CostCenter", this);
         }
    }

}
