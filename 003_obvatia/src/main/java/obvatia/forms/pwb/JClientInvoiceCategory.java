/*
 * Edits one client invoice category that belongs to the customer set as the parent object. The
 * form has a header panel and a tabbed pane for settings, products, special charges and clients.
 * jbInit calls initialize, which builds the fields and reads module flags and system settings, and
 * then lays them out. mapObjectToScreen fills the fields from a ClientInvoiceCategory and
 * mapScreenToObject copies them back. The selected "invoice to" option decides, through
 * checkInvoiceTo, which settings are enabled, and listeners on the radio group, the check boxes
 * and the minimum amount field keep the dependent widgets in step during editing. load, create,
 * store and remove pass the object and its product and charge lists to the PWB manager on the
 * application server, and validateObject checks cross-field rules first.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.bl.pwb.ClientInvoiceCategoryCharge;
import obvatia.bl.pwb.ClientInvoiceCategoryProduct;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.forms.customer.PaymentTermsComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.models.pwb.ClientInvoiceCategoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Presentation object whose current object is a ClientInvoiceCategory and whose parent object is
 * expected to be a Customer; both mapping methods return without doing anything when no customer
 * is set.
 */
public class JClientInvoiceCategory extends JABSPresentationObject {
    
    /**
     * Loaded at the start of initialize; every label and message text on the form is read from it,
     * so it must be set before any component is built.
     */
    ABSResourceBundle res;
    
    JABSFaddingLabel lblClientInvoiceSettings;
    private JLabel lblCustomer;
    private JABSRedisplayField txtCustomer;
    private JLabel lblCode;
    private JABSStringTextField txtCode;
    private JLabel lblDescription;
    private JABSStringTextField txtDescription;
    private JABSCheckBox cbActive;
    private JABSCheckBox cbDefaultCategory;
    private JLabel lblInvoiceTo;
    private ABSRBBtnGroup btnInvoiceTo;
    private JABSCheckBox cbMarkClientPaidProducts;
    private JLabel lblMinInvoiceAmount;
    private JABSRealTextField txtMinInvoiceAmount;
    private JABSRedisplayField txtCurrency;
    private JLabel lblBusinessUnit;
    private BusinessUnitComboBox cmbBusinessUnit;
    private JABSCheckBox cbInvoiceWeight;
    private JABSRealTextField txtMinimumInvoiceWeight;
    private JLabel lblWeighingUnit;
    private JABSCheckBox cbInvoiceLabels;
    private JLabel lblPaymentTerms;
    private JABSCheckBox cbSpecificPaymentTerms;
    private PaymentTermsComboBox cmbPaymentTerms;
    private JLabel lblCreditSquezee;
    private JABSCheckBox cbSpecificCreditSquezee;
    private JABSRealTextField txtCreditSquezee;
    private JLabel lblCreditSquezeePerc;
    private JLabel lblClientReceives;
    private ABSRBBtnGroup btnClientReceives;
    private JTabbedPane tabbedPane;
    private ClientInvoiceCategoryProductTable productsTable;
    private ClientsPerClientInvoiceCategoryTable clientsTable;
    private ClientInvoiceCategoryChargeTable specialChargesTable;
    /**
     * Weight unit text shown next to the minimum weight field; it is empty when the WEIGHTUNIT
     * setting cannot be read.
     */
    private String weighingUnit;
    /**
     * Fraction digits for the minimum invoice weight field, read from WEIGHTDECIMALSMANUALINPUT;
     * it falls back to 0 on failure.
     */
    private int weightDecimals;
    /**
     * Value of CREDITSQUEEZETYPE, defaulting to 1; 1 selects the credit squeeze label and error
     * text, and any other value selects the credit discount texts.
     */
    private int creditSqueezeType;
    /**
     * Amount and weight as loaded from the object, kept so checkInvoiceTo and checkInvoiceWeight
     * can restore them after a switch that set the fields to 0.
     */
    private double oldMinInvoiceAmount;
    private double oldMinimumInvoiceWeight;
    /**
     * True when the loaded or last handled invoice-to selection was option 0; MyRBChangeListener
     * compares against it, so checkInvoiceTo runs only when the selection moves into or out of
     * option 0, not when it moves between 1 and 2.
     */
    private boolean oldInvoiceTo;
    /**
     * Fetched for each customer in mapObjectToScreen and null when the lookup fails; while it is
     * null the invoice weight check box stays unticked and disabled.
     */
    private WeighingCategory residentialWeighingCategory;
    /**
     * Products tab panel, kept as a field so mapObjectToScreen can remove it from tab index 1 or
     * insert it there again.
     */
    private ABSGridBagPanel panelProducts;
    
    /**
     * Module flags read in initialize; each one stays false if its lookup throws.
     */
    boolean hasCappedClientInvoices;
    boolean hasMarkClientPaid;
    boolean hasResidentialFlatRate;
    /**
     * Recomputed for each loaded category: true only when a capped or flat rate module is present
     * and the customer's residential settings have capped client invoice set to 1; while true it
     * blocks the invoice weight and labels options.
     */
    boolean cappedClient;
    
    /** Creates a new instance of JClientInvoiceCategory */
    public JClientInvoiceCategory() {
        // Starts with an empty category so a current object exists before any load or add.
        setCurrentObject(new ClientInvoiceCategory());
    }
    
    // A special charge with a frequency other than 5 or 6 disables the first "invoice to" option
    public void checkSpecialChargesNotForAllToCustomer() {
        // Falls back to an empty list while the charges table is not built yet, and an empty list
        // leaves the first option enabled.
        ArrayList data = new ArrayList();
        if (specialChargesTable != null)
          data = specialChargesTable.getTableModel().getDataArray();
        checkSpecialChargesNotForAllToCustomer(data);
    }
    
    public void checkSpecialChargesNotForAllToCustomer(ArrayList specialCharges) {
        boolean notAllToCustomer = false;
        if (specialCharges != null && specialCharges.size() != 0) {
            Iterator it = specialCharges.iterator();
            ClientInvoiceCategoryCharge clientInvoiceCategoryCharge = null;
            // Stops at the first charge that qualifies; null entries are skipped.
            while (it.hasNext() && !notAllToCustomer) {
                clientInvoiceCategoryCharge = (ClientInvoiceCategoryCharge)it.next();
                if (clientInvoiceCategoryCharge != null && 
                    (clientInvoiceCategoryCharge.getFrequency() != 6) &&
                    (clientInvoiceCategoryCharge.getFrequency() != 5)) {
                    notAllToCustomer = true;
                }
            }
        }
        // Button 0 is enabled only when every non-null charge has frequency 5 or 6, or when the
        // list is null or empty.
        btnInvoiceTo.getRBButton(0).setEnabled(!notAllToCustomer);
    }
    
    /**
     * Fills the form from the category, and the customer's currency sets the decimals of the
     * minimum amount and of charge prices. The old amount, weight and invoice-to values and
     * residentialWeighingCategory must be set before checkInvoiceTo runs, because it reads them.
     * The minimum amount is written again from the object afterwards, because checkInvoiceTo may
     * have set it to zero.
     */
    protected void mapObjectToScreen(PersistentObject po) {
        // Reset first so a value from a previously shown category does not carry over when this
        // customer has no residential settings.
        cappedClient = false;
        Customer customer = (Customer)getParentObject();
        if (customer == null)
            return;
        
        // Mode 1 is handled as add mode.
        boolean addMode = (getMode() == 1);
        
        txtMinInvoiceAmount.setFractionDigits(customer.getCurrency().getInvoiceAmountDecimals());
        txtCurrency.setText(customer.getCurrency().getCode());
        specialChargesTable.setPriceFractionDigits(customer.getCurrency().getDecimals());
        ClientInvoiceCategory clientInvoiceCategory = (ClientInvoiceCategory)po;
        clientInvoiceCategory.setCustomer(customer);
        
        if (addMode) {
            clientInvoiceCategory.setInvoiceTo(0); // Customer only for appending
            clientInvoiceCategory.setActive(true); // Active for appending
            clientInvoiceCategory.setDefaultCategory(true); // Default for appending
        }
        
        txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
        txtCode.setText(clientInvoiceCategory.getCode());
        txtDescription.setText(clientInvoiceCategory.getDescription());
        cbMarkClientPaidProducts.setSelected(clientInvoiceCategory.isMarkClientPaidProducts());
        cbActive.setSelected(clientInvoiceCategory.isActive());
        cbDefaultCategory.setSelected(clientInvoiceCategory.isDefaultCategory());
        // A category that is already the default can be toggled only in mode 4 with access level
        // 0; a non-default one can be toggled whenever access level is 0.
        if (clientInvoiceCategory.isDefaultCategory()) {
            cbDefaultCategory.setEnabled((getMode() == 4) && (getAccessLevel() == 0));
        }
        else {
            cbDefaultCategory.setEnabled(getAccessLevel() == 0);
        }
        // Uses the object's own charge list, because the charges table is only repopulated further
        // down.
        checkSpecialChargesNotForAllToCustomer(clientInvoiceCategory.getAllClientInvoiceCategorySpecialCharges());
        if (customer.getCustomerResidentialSettings()!= null ) {
                cappedClient = (hasCappedClientInvoices || hasResidentialFlatRate) && customer.getCustomerResidentialSettings().getCappedClientInvoice() == 1;
                // With a capped or flat rate module, the products tab at index 1 is removed when
                // all four tabs are present. Without them it is put back at index 1 when fewer
                // than four remain. The tab count checks keep repeated loads from adding the tab
                // twice or removing another tab, and none of this happens when the customer has no
                // residential settings.
                if (hasCappedClientInvoices || hasResidentialFlatRate) {
                    if (tabbedPane.getTabCount() > 3) {
                        tabbedPane.removeTabAt(1);
                    }
                }
                else {
                    if (tabbedPane.getTabCount() < 4) {
                        tabbedPane.add(panelProducts, res.getString("titleProducts"), 1);
                    }
                }
            // When the customer's residential settings have customer clients set to 1, option 1 is
            // forced and the group is locked.
            if (customer.getCustomerResidentialSettings().getCustomerClients() == 1) {
                btnInvoiceTo.setSelectedValue(1);
                btnInvoiceTo.setEnabled(false);
            }
            else {
                btnInvoiceTo.setSelectedValue(clientInvoiceCategory.getInvoiceTo());
                btnInvoiceTo.setEnabled(true);
            }
        }
        else {
            btnInvoiceTo.setSelectedValue(clientInvoiceCategory.getInvoiceTo());
            btnInvoiceTo.setEnabled(true);
        }
        oldMinInvoiceAmount = clientInvoiceCategory.getMinInvoiceAmount();
        oldMinimumInvoiceWeight = clientInvoiceCategory.getMinimumInvoiceWeight();
        // Read from the group rather than from the object, so a forced option 1 is what the old
        // value and checkInvoiceTo see.
        int sel = btnInvoiceTo.getSelectedValue();
        oldInvoiceTo = (sel == 0);
        try {
            // Any exception is reported and then treated as if no weighing category exists.
            residentialWeighingCategory = ProxyAppServer.getInstance().getContractMgr().getResidentialWeighingCategory(customer.getID(), -999L);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            residentialWeighingCategory = null;
        }
        // Applies the enablement rules for the selected option; this can reset the amount, weight,
        // labels, payment terms and credit squeeze fields, and the lines that follow refill them
        // from the object.
        checkInvoiceTo(sel);
        txtMinInvoiceAmount.setValue(clientInvoiceCategory.getMinInvoiceAmount());
        cmbBusinessUnit.refreshForRentBU(customer.getID());
        cmbBusinessUnit.setSelectedItem(clientInvoiceCategory.getBusinessUnit());
        // Invoice weight is ticked only if a residential weighing category exists, the object
        // stores 1 and the customer is not capped; the weight field then shows the stored weight,
        // and otherwise 0.
        cbInvoiceWeight.setSelected(residentialWeighingCategory != null && clientInvoiceCategory.getInvoiceWeight() == 1 && !cappedClient);
        checkInvoiceWeight(cbInvoiceWeight.isSelected());
        txtMinimumInvoiceWeight.setValue((cbInvoiceWeight.isSelected() ? clientInvoiceCategory.getMinimumInvoiceWeight() : 0));
        cbInvoiceLabels.setSelected(clientInvoiceCategory.getInvoiceLabels() == 1 && !cappedClient);
        // In mode 4 the three tables are emptied instead of being filled from the object.
        if (getMode() != 4) {
            productsTable.populate(clientInvoiceCategory.getAllClientInvoiceCategoryProducts());
            clientsTable.populate(clientInvoiceCategory);
            specialChargesTable.populate(clientInvoiceCategory.getAllClientInvoiceCategorySpecialCharges());
        }
        else {
            productsTable.clearTable();
            clientsTable.clearTable();
            specialChargesTable.clearTable();
        }
        // Specific payment terms are ticked exactly when the object has terms, and the combo is
        // cleared when it has none.
        cbSpecificPaymentTerms.setSelected(clientInvoiceCategory.getPaymentTerms() != null);
        if (clientInvoiceCategory.getPaymentTerms() != null) {
            cmbPaymentTerms.refreshExtraObject(clientInvoiceCategory.getPaymentTerms());
            cmbPaymentTerms.setSelectedItem(clientInvoiceCategory.getPaymentTerms());
        }
        else {
            cmbPaymentTerms.clearField();
        }
        cmbPaymentTerms.setEnabled(cbSpecificPaymentTerms.isSelected() && getAccessLevel() == 0);
        // A credit squeeze percentage of 0 means none is specific, so the box is unticked and the
        // field cleared; the field's enablement is then set from the box, and checkCreditSqueeze
        // is not called.
        cbSpecificCreditSquezee.setSelected(clientInvoiceCategory.getCreditSqueezePerc() != 0);
        if (clientInvoiceCategory.getCreditSqueezePerc() != 0) {
            txtCreditSquezee.setValue(clientInvoiceCategory.getCreditSqueezePerc());
        }
        else {
            txtCreditSquezee.clearField();
        }
        txtCreditSquezee.setEnabled(cbSpecificCreditSquezee.isSelected() && getAccessLevel() == 0);
        btnClientReceives.setSelectedValue(clientInvoiceCategory.getClientInvoiceType() );
        // Runs last because it depends on the final invoice-to choice and on the mark-paid box.
        checkInvoicedToForProductsTable();
    }
    
    /**
     * Copies the fields back into the category, storing the invoice weight and labels check boxes
     * as 1 or 0. Disabled fields are copied too, so values that checkInvoiceTo reset, such as a 0
     * minimum amount for option 0, are the values saved.
     */
    protected void mapScreenToObject(PersistentObject po) {
        Customer customer = (Customer)getParentObject();
        if (customer == null)
            return;
        
        ClientInvoiceCategory clientInvoiceCategory = (ClientInvoiceCategory)po;
        clientInvoiceCategory.setCustomer(customer);
        clientInvoiceCategory.setCode(txtCode.getText());
        clientInvoiceCategory.setDescription(txtDescription.getText());
        clientInvoiceCategory.setActive(cbActive.isSelected());
        clientInvoiceCategory.setMarkClientPaidProducts(cbMarkClientPaidProducts.isSelected());
        clientInvoiceCategory.setDefaultCategory(cbDefaultCategory.isSelected());
        clientInvoiceCategory.setInvoiceTo(btnInvoiceTo.getSelectedValue());
        clientInvoiceCategory.setMinInvoiceAmount(txtMinInvoiceAmount.getValue());
        clientInvoiceCategory.setInvoiceWeight(cbInvoiceWeight.isSelected()?1:0);
        clientInvoiceCategory.setMinimumInvoiceWeight(txtMinimumInvoiceWeight.getValue());
        clientInvoiceCategory.setInvoiceLabels(cbInvoiceLabels.isSelected()?1:0);
        // The percentage field holds two decimals, but the cast to int drops the fraction: 12.75
        // is stored as 12.
        clientInvoiceCategory.setCreditSqueezePerc((int) txtCreditSquezee.getValue());
        // With no selection the object's payment terms are set to null, replacing any stored
        // earlier.
        if (cmbPaymentTerms.getSelectedItem()!= null) {
            clientInvoiceCategory.setPaymentTerms((PaymentTerms)cmbPaymentTerms.getSelectedItem());
        }
        else {
            clientInvoiceCategory.setPaymentTerms(null);
        }
        clientInvoiceCategory.setClientInvoiceType( btnClientReceives.getSelectedValue() );
        clientInvoiceCategory.setBusinessUnit((BusinessUnit)cmbBusinessUnit.getSelectedItem());
        
    }
    
    /**
     * Loads a category by id through the generic PWB load and returns it as the server gives it.
     */
    public PersistentObject load(long oID) throws Exception {
        PersistentObject po = ProxyAppServer.getInstance().getPWBMgr().genericLoad(oID, ClientInvoiceCategory.class);
        
        return po;
    }
    
    /**
     * Copies the product and special charge table rows into the current object before the generic
     * update, because mapScreenToObject does not touch those lists.
     */
    public void store() throws Exception {
        try {
            ClientInvoiceCategory po = (ClientInvoiceCategory)getCurrentObject();
            po.setAllClientInvoiceCategoryProducts(productsTable.getTableModel().getDataArray());
            // For every option except 2, updateInvoiceToInfo runs on the charges table before its
            // rows are taken.
            if (!isSplitInvoiceTo()) {
                specialChargesTable.updateInvoiceToInfo();
            }
            po.setAllClientInvoiceCategorySpecialCharges(specialChargesTable.getTableModel().getDataArray());
            ProxyAppServer.getInstance().getPWBMgr().genericUpdate(po);
        }
        catch(UniqueConstrainedException uce) {
            ExceptionHandler.handleWithLogOnly(uce, res.getString("msgErrAddingClientInvoiceCategory"));
            JOptionPane.showMessageDialog(this, res.getString("msgErrAddingClientInvoiceCategory"),
                    res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            throw uce;
        }
        
    }
    
    /**
     * Option 2 of the invoice-to group counts as split; store uses this to decide whether to
     * update the charges' invoice-to data.
     */
    public boolean isSplitInvoiceTo() {
        return (btnInvoiceTo.getSelectedValue() == 2);
    }
    
    /**
     * Copies the lists like store but without the invoice-to update, and writes the id returned by
     * the server back to the object. A unique-constraint failure is logged and replaced by a plain
     * Exception with the message text; this method shows no dialog.
     */
    public void create() throws Exception {
        try {
            ClientInvoiceCategory po = (ClientInvoiceCategory)getCurrentObject();
            po.setAllClientInvoiceCategoryProducts(productsTable.getTableModel().getDataArray());
            po.setAllClientInvoiceCategorySpecialCharges(specialChargesTable.getTableModel().getDataArray());
            long id = ProxyAppServer.getInstance().getPWBMgr().genericCreate(po);
            po.setID(id);
        }
        catch(UniqueConstrainedException uce) {
            ExceptionHandler.handleWithLogOnly(uce, res.getString("msgErrAddingClientInvoiceCategory"));
            throw new Exception(res.getString("msgErrAddingClientInvoiceCategory"));
        }
    }
    
    /**
     * Deletes by the current object's id.
     */
    public void remove() throws Exception {
        ProxyAppServer.getInstance().getPWBMgr().genericDelete(getCurrentObject().getID(), ClientInvoiceCategory.class);
    }
    
    
    /**
     * Builds every component and reads the settings; jbInit calls it before layout. Each server
     * lookup has its own try block, so one failure leaves its default in place and the other
     * lookups still run.
     */
    protected void initialize() {
        res = ABSResourceBundle.getBundle("ClientCategories_Res");
        
        try {
            // The module lookup uses the plant code of the current business unit taken from
            // ABSSettings.
            hasCappedClientInvoices = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CAPPEDCLIENTINVOICES");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        try {
            hasResidentialFlatRate = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CLIENTCEILINGAMOUNT");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        
        try {
            hasMarkClientPaid = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MARKCLIENTPAID");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        
        // The default is set before the lookup and again after a failed one, so the field always
        // holds a usable value.
        weighingUnit = "";
        try {
            weighingUnit = ProxyAppServer.getInstance().getStringSettingValue("WEIGHTUNIT");
        } catch(Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgErrSystemSetting")+" "+"WEIGHTUNIT");
            weighingUnit = "";
        }
        weightDecimals = 0;
        try {
            weightDecimals = ProxyAppServer.getInstance().getIntegerSettingValue("WEIGHTDECIMALSMANUALINPUT");
        } catch(Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgErrSystemSetting")+" "+"WEIGHTDECIMALSMANUALINPUT");
            weightDecimals = 0;
        }

        creditSqueezeType = 1;
        try {
            creditSqueezeType = ProxyAppServer.getInstance().getIntegerSettingValue("CREDITSQUEEZETYPE");
        } catch(Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgErrSystemSetting")+" "+"CREDITSQUEEZETYPE");
            creditSqueezeType = 1;
        }

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
        lblCustomer.setLabelFor(txtCustomer);
        
        lblCode = new JLabel();
        lblCode.setText(res.getString("lblClientInvoiceCategoryCode"));
        txtCode = new JABSStringTextField();
        txtCode.setNotNull(true);
        txtCode.setNoOfChars(6);
        txtCode.setUppercase(true);
        txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblCode.setLabelFor(txtCode);
        
        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblClientInvoiceCategoryDesc"));
        txtDescription = new JABSStringTextField();
        txtDescription.setNoOfChars(30);
        txtDescription.setNotNull(true);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
        lblDescription.setLabelFor(txtDescription);
        
        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("cbActive"));
        
        cbMarkClientPaidProducts = new JABSCheckBox(res.getString("cbMarkClientPaidProducts"));
        // Ticking mark-client-paid changes whether products can be added under option 0.
        cbMarkClientPaidProducts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkInvoicedToForProductsTable();
            }
        });
        
        cbDefaultCategory = new JABSCheckBox();
        cbDefaultCategory.setText(res.getString("cbDefault"));

        lblInvoiceTo = new JLabel();
        lblInvoiceTo.setText(res.getString("lblInvoiceTo"));
        // The invoice-to radio group is created from the table model's group model; jbInit lays
        // out its three buttons one per row.
        btnInvoiceTo = new ClientInvoiceCategoryTableModel.InvoiceToRBBtnGroupModel().createABSRBBtnGroup();
        lblInvoiceTo.setLabelFor(btnInvoiceTo);
        
        lblClientInvoiceSettings = new JABSFaddingLabel();
        lblClientInvoiceSettings.setText(res.getString("lblClientInvoiceSettings_Text"));
        lblMinInvoiceAmount = new JLabel();
        lblMinInvoiceAmount.setText(res.getString("lblMinInvoiceAmount_Text"));
        txtMinInvoiceAmount = new JABSRealTextField();
        txtMinInvoiceAmount.setPositive(true);
        txtMinInvoiceAmount.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        // Let's check the OK button
        LocalDocumentListener docListener = new LocalDocumentListener();
        // Each edit of the minimum amount re-evaluates whether the business unit combo is enabled
        // and required.
        txtMinInvoiceAmount.getDocument().addDocumentListener(docListener);
        txtCurrency = new JABSRedisplayField();
        txtCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        lblMinInvoiceAmount.setLabelFor(txtMinInvoiceAmount);
        lblBusinessUnit = new JLabel();
        lblBusinessUnit.setText(res.getString("lblBusinessUnit"));
        cmbBusinessUnit = new BusinessUnitComboBox();
        cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblBusinessUnit.setLabelFor(cmbBusinessUnit);
        cbInvoiceWeight = new JABSCheckBox();
        cbInvoiceWeight.setText(res.getString("lblInvoiceWeight_Text"));
        // Ticking invoice weight enables the weight field and restores the loaded weight;
        // unticking sets the field to 0.
        cbInvoiceWeight.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkInvoiceWeight(cbInvoiceWeight.isSelected());
            }
        });
        // Width 9, with weightDecimals fraction digits, which initialize has already read above.
        txtMinimumInvoiceWeight = new JABSRealTextField(9, weightDecimals);
        txtMinimumInvoiceWeight.setPositive(true);
        txtMinimumInvoiceWeight.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lblWeighingUnit = new JLabel();
        lblWeighingUnit.setText(weighingUnit);
        cbInvoiceLabels = new JABSCheckBox();
        cbInvoiceLabels.setText(res.getString("cbChargeLabels_Text"));
        cbInvoiceLabels.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        
        // Registered only after every dependent field exists, because the handler reaches most of
        // them through checkInvoiceTo.
        btnInvoiceTo.addPropertyChangeListener(
                new MyRBChangeListener());
        
        productsTable = new ClientInvoiceCategoryProductTable(this);
        productsTable.setPreferredSize(new Dimension(200, 200));
        clientsTable = new ClientsPerClientInvoiceCategoryTable(this);
        clientsTable.setPreferredSize(new Dimension(200, 200));
        specialChargesTable = new ClientInvoiceCategoryChargeTable(this);
        specialChargesTable.setPreferredSize(new Dimension(200, 200));
        
        lblPaymentTerms = new JLabel();
        lblPaymentTerms.setText(res.getString("lblPaymentTerms_Text"));
        cbSpecificPaymentTerms = new JABSCheckBox();
        cbSpecificPaymentTerms.setText(res.getString("cbSpecific_Text"));
        cbSpecificPaymentTerms.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkPaymentTerms(cbSpecificPaymentTerms.isSelected());
            }
        });
        cmbPaymentTerms = PaymentTermsComboBox.createComboBoxActiveOnly();
        cmbPaymentTerms.setPreferredSize(ABSGridBagPanel.DIMENSION_250);
        // The label wording depends on CREDITSQUEEZETYPE: 1 gives the credit squeeze text, and any
        // other value gives the credit discount text.
        lblCreditSquezee = new JLabel();
        if (creditSqueezeType == 1)
            lblCreditSquezee.setText(res.getString("lblCreditSquezee_Text"));
        else
            lblCreditSquezee.setText(res.getString("lblCreditDiscount_Text"));
        cbSpecificCreditSquezee = new JABSCheckBox();
        cbSpecificCreditSquezee.setText(res.getString("cbSpecific_Text"));
        cbSpecificCreditSquezee.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkCreditSqueeze(cbSpecificCreditSquezee.isSelected());
            }
        });
        // Six wide with two decimals; when the specific box is ticked, validateObject requires a
        // value above 0 and at most 100.
        txtCreditSquezee = new JABSRealTextField(6, 2);
        txtCreditSquezee.setPositive(true);
        lblCreditSquezeePerc = new JLabel();
        lblCreditSquezeePerc.setText("%");
        lblClientReceives = new JLabel();
        lblClientReceives.setText(res.getString("lblClientReceives"));
        btnClientReceives = new ClientInvoiceCategoryTableModel.ClientInvoiceTypeRBBtnGroupModel().createABSRBBtnGroup();
        lblClientReceives.setLabelFor(btnClientReceives);
    }

    /**
     * Products can be added when option 2 is selected. When the mark-client-paid module is
     * present, they can also be added with option 0 and mark-client-paid ticked, and in every
     * other case they cannot. Beyond that, the mode must not be 3 and the access level must be 0.
     * For example, option 0 with the module present, the box ticked, mode 2 and level 0 enables
     * the add button.
     */
    private void checkInvoicedToForProductsTable() {
        boolean enabled = ((btnInvoiceTo.getSelectedValue() == 2) ? true : (hasMarkClientPaid ? ((btnInvoiceTo.getSelectedValue() == 0) && cbMarkClientPaidProducts.isSelected() ? true : false) : false));
        enabled = enabled && !(getMode() == 3) && getAccessLevel() == 0;
        productsTable.setAddButtonEnabled(enabled);
    }

    /**
     * Disabling also resets the client-receives choice to option 0, so mapScreenToObject then
     * stores 0.
     */
    private void enableClientReceives(boolean enabled) {
        btnClientReceives.setEnabled(enabled);
        if (!enabled) {
            btnClientReceives.setSelectedValue(0);
        }
    }
    
    /**
     * Sets the enablement and values of the settings fields for an invoice-to option. Option 0
     * disables and clears the billing settings and leaves only mark-client-paid editable, at
     * access level 0. Option 1 has no break, so after enabling client receives and clearing
     * mark-client-paid it runs every step of option 2, and both options end in the same state. Any
     * other value changes nothing.
     */
    private void checkInvoiceTo(int selectedOption) {
        switch (selectedOption) {
            case 0:
                txtMinInvoiceAmount.setEnabled(false);
                // The amount is set to zero but oldMinInvoiceAmount keeps the loaded value, so
                // switching back to 1 or 2 restores it.
                txtMinInvoiceAmount.setValue(0);
                cmbBusinessUnit.setEnabled(false);
                cbInvoiceWeight.setEnabled(false);
                cbInvoiceWeight.setSelected(false);
                checkInvoiceWeight(false);
                cbInvoiceLabels.setEnabled(false);
                cbInvoiceLabels.setSelected(false);
                cbSpecificPaymentTerms.setSelected(false);
                cbSpecificPaymentTerms.setEnabled(false);
                checkPaymentTerms(false);
                cbSpecificCreditSquezee.setSelected(false);
                cbSpecificCreditSquezee.setEnabled(false);
                checkCreditSqueeze(false);
                enableClientReceives(false);
                cbMarkClientPaidProducts.setEnabled(getAccessLevel() == 0);
                break;
            case 1:
                enableClientReceives(true);
                cbMarkClientPaidProducts.setEnabled(false);
                cbMarkClientPaidProducts.setSelected(false);
            case 2:
                cbMarkClientPaidProducts.setEnabled(false);
                cbMarkClientPaidProducts.setSelected(false);
                txtMinInvoiceAmount.setEnabled(getAccessLevel() == 0);
                cmbBusinessUnit.setEnabled(getAccessLevel() == 0);
                txtMinInvoiceAmount.setValue(oldMinInvoiceAmount);
                cbInvoiceWeight.setEnabled(residentialWeighingCategory != null && getAccessLevel() == 0 && !cappedClient);
                // Invoice weight and labels are always unticked when option 1 or 2 is entered,
                // even if they are stored as set; mapObjectToScreen applies the stored values
                // again after calling this method.
                cbInvoiceWeight.setSelected(false);
                checkInvoiceWeight(cbInvoiceWeight.isSelected());
                cbInvoiceLabels.setEnabled(getAccessLevel() == 0 && !cappedClient);
                cbInvoiceLabels.setSelected(false);
                cbSpecificPaymentTerms.setEnabled(getAccessLevel() == 0);
                // Payment terms and credit squeeze keep their current tick state; calling
                // checkCreditSqueeze with true resets the percentage to 0.
                checkPaymentTerms(cbSpecificPaymentTerms.isSelected());
                cbSpecificCreditSquezee.setEnabled(getAccessLevel() == 0);
                checkCreditSqueeze(cbSpecificCreditSquezee.isSelected());
                enableClientReceives(true);
                break;
        }
    }
    
    /**
     * When unticked, the weight shows 0 and mapScreenToObject saves that 0; the loaded weight
     * stays in oldMinimumInvoiceWeight.
     */
    private void checkInvoiceWeight(boolean isSelected) {
        txtMinimumInvoiceWeight.setEnabled(isSelected && getAccessLevel() == 0);
        txtMinimumInvoiceWeight.setValue((isSelected ? oldMinimumInvoiceWeight : 0));
    }

    /**
     * Ticking sets the field to 0 rather than to a stored value, so callers that need the stored
     * percentage set it afterwards, as mapObjectToScreen does.
     */
    private void checkCreditSqueeze(boolean isSelected) {
        txtCreditSquezee.setEnabled(isSelected && getAccessLevel() == 0);
        if (!isSelected)
            txtCreditSquezee.clearField();
        else
            txtCreditSquezee.setValue(0);
    }

    /**
     * Unticking clears the combo, so mapScreenToObject then stores no payment terms.
     */
    private void checkPaymentTerms(boolean isSelected) {
        cmbPaymentTerms.setEnabled(isSelected && getAccessLevel() == 0);
        if (!isSelected)
            cmbPaymentTerms.clearField();
    }
    
    /**
     * Calls initialize, then lays out the header in rows counted by idx, which is increased only
     * on the last component of each row. The mark-client-paid box is added only when its module is
     * present, and then it takes a row of its own. The tab order set here puts products at index
     * 1, which mapObjectToScreen relies on when it removes or reinserts that tab.
     */
    protected void jbInit() {
        initialize();
        
        ABSGridBagPanel mainPanel = new ABSGridBagPanel();
        int idx = 1;
        mainPanel.addComponent(lblCustomer, idx, 1, 1, 1);
        mainPanel.addFilledComponent(txtCustomer, idx++, 2, 5, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblCode, idx, 1, 1, 1);
        mainPanel.addComponent(txtCode, idx++, 2, 3, 1);
        mainPanel.addComponent(lblDescription, idx, 1, 1, 1);
        mainPanel.addFilledComponent(txtDescription, idx++, 2, 5, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblInvoiceTo, idx, 1, 1, 1);
        // Invoice-to buttons 0, 1 and 2 go in column 2 on separate rows, with active beside the
        // first and default beside the second.
        mainPanel.addComponent(btnInvoiceTo.getRBButton(0), idx, 2, 1, 1);
        mainPanel.addComponent(cbActive, idx++, 4, 1, 1);
        if (hasMarkClientPaid) {
            mainPanel.addComponent(cbMarkClientPaidProducts, idx++, 3, 1, 1);
        }
        mainPanel.addComponent(btnInvoiceTo.getRBButton(1), idx, 2, 1, 1);
        mainPanel.addComponent(cbDefaultCategory, idx++, 4, 1, 1);
        mainPanel.addComponent(btnInvoiceTo.getRBButton(2), idx++, 2, 1, 1);

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.NORTH);
        
        tabbedPane = new JTabbedPane();
        ABSGridBagPanel panelSettings = new ABSGridBagPanel();
        idx = 1;
        panelSettings.addFilledComponent(lblClientInvoiceSettings, idx++, 1, 8, 1, GridBagConstraints.HORIZONTAL);
        panelSettings.addComponent(lblMinInvoiceAmount, idx, 1, 1, 1);
        panelSettings.addFilledComponent(txtMinInvoiceAmount, idx, 2, 1, 1, GridBagConstraints.EAST);
        panelSettings.addFilledComponent(txtCurrency, idx++, 3, 1, 1, GridBagConstraints.WEST);
        panelSettings.addComponent(lblBusinessUnit, idx, 1);
        panelSettings.addFilledComponent(cmbBusinessUnit, idx++, 2, 4, 1, GridBagConstraints.HORIZONTAL);
        panelSettings.addComponent(cbInvoiceWeight, idx, 2, 4, 1);
        panelSettings.addComponent(txtMinimumInvoiceWeight, idx, 6, 2, 1);
        panelSettings.addComponent(lblWeighingUnit, idx++, 8, 1, 1);
        panelSettings.addComponent(cbInvoiceLabels, idx++, 2, 7, 1);
        panelSettings.addComponent(lblPaymentTerms, idx, 1, 1, 1);
        panelSettings.addComponent(cbSpecificPaymentTerms, idx, 2, 2, 1);
        panelSettings.addComponent(cmbPaymentTerms, idx++, 4, 5, 1);
        panelSettings.addComponent(lblCreditSquezee, idx, 1, 1, 1);
        panelSettings.addComponent(cbSpecificCreditSquezee, idx, 2, 2, 1);
        panelSettings.addFilledComponent(txtCreditSquezee, idx, 4, 1, 1, GridBagConstraints.EAST);
        panelSettings.addFilledComponent(lblCreditSquezeePerc, idx++, 5, 1, 1, GridBagConstraints.WEST);
        panelSettings.addComponent(lblClientReceives, idx, 1, 1, 1);
        panelSettings.addComponent(btnClientReceives.getRBButton(0), idx++, 2, 2, 1);
        panelSettings.addComponent(btnClientReceives.getRBButton(1), idx++, 2, 2, 1);
        
        panelProducts = new ABSGridBagPanel();
        panelProducts.addFilledComponent(productsTable, 1, 1, 6, 5, GridBagConstraints.BOTH);
        ABSGridBagPanel panelSpecialCharges = new ABSGridBagPanel();
        panelSpecialCharges.addFilledComponent(specialChargesTable, 1, 1, 6, 5, GridBagConstraints.BOTH);
        ABSGridBagPanel panelClients = new ABSGridBagPanel();
        panelClients.addFilledComponent(clientsTable, 1, 1, 6, 5, GridBagConstraints.BOTH);
        // Placing the settings grid in the north of a BorderLayout panel keeps it at its preferred
        // height at the top of the tab.
        JPanel panSettings = new JPanel(new BorderLayout());
        panSettings.add(panelSettings, BorderLayout.NORTH);
        tabbedPane.add(panSettings, res.getString("lblClientInvoiceSettings_Text"));
        tabbedPane.add(panelProducts, res.getString("titleProducts"));
        tabbedPane.add(panelSpecialCharges, res.getString("titleSpecialCharges"));
        tabbedPane.add(panelClients, res.getString("titleClients"));
        add(tabbedPane, BorderLayout.CENTER);
    }
    
    /**
     * Runs the inherited checks first, then the form rules in order; at the first rule that fails
     * it shows an error dialog and returns false.
     */
    protected boolean validateObject() {
        if (!super.validateObject())
            return false;
        // A default category must also be active.
        if (!cbActive.isSelected() && cbDefaultCategory.isSelected()) {
            JOptionPane.showMessageDialog(this, res.getString("msgDefaultNotActive"),
                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // The amount and the weight are checked only while their fields are enabled.
        if (txtMinInvoiceAmount.isEnabled() && txtMinInvoiceAmount.getValue() < 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgErrMinInvoiceAmount"),
                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if (txtMinimumInvoiceWeight.isEnabled() && txtMinimumInvoiceWeight.getValue() < 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgErrMinimumInvoiceWeight"),
                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if (cbSpecificPaymentTerms.isSelected() && cmbPaymentTerms.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgErrPaymentTerms"),
                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // A specific percentage must be above 0 and at most 100, so 0 and 100.01 fail and 100
        // passes; the message text depends on CREDITSQUEEZETYPE.
        if (cbSpecificCreditSquezee.isSelected() && (txtCreditSquezee.getValue() <= 0 || txtCreditSquezee.getValue() > 100)) {
            JOptionPane.showMessageDialog(this, creditSqueezeType == 1 ? res.getString("msgErrCreditSqueeze") : res.getString("msgErrPaymentDiscount"),
                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The product rules apply only when neither the capped nor the flat rate module is
        // present; with either module, the remaining checks are skipped and the category is
        // accepted.
        if (!hasCappedClientInvoices && !hasResidentialFlatRate) {
            ArrayList allProducts = productsTable.getTableModel().getDataArray();
            ArrayList realProducts = new ArrayList();
            if (allProducts != null) {
                Iterator it = allProducts.iterator();
                while (it.hasNext()) {
                    ClientInvoiceCategoryProduct cicp = (ClientInvoiceCategoryProduct)it.next();
                    // Rows flagged 'D' are left out, so a table whose rows are all flagged for
                    // deletion counts as having no products.
                    if (cicp.getDbFlag() != 'D') {
                        realProducts.add(cicp);
                    }
                }
            }
            boolean hasProductsDefined = realProducts != null && realProducts.size() > 0;
            // Products are not allowed for option 1, nor for option 0 unless mark-client-paid is
            // available and ticked. Option 0 with mark-client-paid and no products asks for
            // confirmation and fails unless the user answers yes. Option 2 needs at least one
            // product.
            if ( ((btnInvoiceTo.getSelectedValue() == 0 && (!hasMarkClientPaid || !cbMarkClientPaidProducts.isSelected())) || btnInvoiceTo.getSelectedValue() == 1) && hasProductsDefined) {
                JOptionPane.showMessageDialog(this, res.getString("msgErrInvoiceToCustomerClient"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else if (btnInvoiceTo.getSelectedValue() == 0 && hasMarkClientPaid && cbMarkClientPaidProducts.isSelected() && !hasProductsDefined) {
                int option = JOptionPane.showConfirmDialog(this,
                    res.getString("msgMarkClientPaidProducts"), res.getString("msgWarning1"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (option != JOptionPane.YES_OPTION)
                    return false;
            }
            else if (btnInvoiceTo.getSelectedValue() == 2 && !hasProductsDefined) {
                JOptionPane.showMessageDialog(this, res.getString("msgErrInvoiceToSplit"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            return true;
        }
        else {
            return true;
        }
        
    }
    
    /**
     * Acts only on property changes whose source is the invoice-to group. The full checkInvoiceTo
     * reset runs only when the selection crosses into or out of option 0, so moving between 1 and
     * 2 keeps the user's edits; the products add button is rechecked on every such change.
     */
    private class MyRBChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == btnInvoiceTo) {
                int sel = btnInvoiceTo.getSelectedValue();
                boolean newInvoiceTo = (sel == 0);
                if (oldInvoiceTo != newInvoiceTo) {
                    checkInvoiceTo(btnInvoiceTo.getSelectedValue());
                    oldInvoiceTo = newInvoiceTo;
                }
                checkInvoicedToForProductsTable();
            }
        }
    }
    
    /**
     * Insertions, removals and attribute changes in the minimum amount text all trigger the same
     * recheck.
     */
    private class LocalDocumentListener implements DocumentListener {
        public void insertUpdate(DocumentEvent e) {
            checkOKButtonEnablation();
        }
        
        public void removeUpdate(DocumentEvent e) {
            checkOKButtonEnablation();
        }
        
        public void changedUpdate(DocumentEvent e) {
            checkOKButtonEnablation();
        }
    }

    /**
     * The business unit combo is enabled, at access level 0, only while the minimum amount is
     * non-empty and non-zero; otherwise it is disabled and set to its null item. It is marked
     * required only when it is enabled and its data holds more than one entry. For example, an
     * amount of 50 with three entries makes it enabled and required, while an amount of 0 makes it
     * disabled and not required.
     */
    private void checkOKButtonEnablation() {
        cmbBusinessUnit.setEnabled(getAccessLevel() == 0);
        if (txtMinInvoiceAmount.getText() == null || txtMinInvoiceAmount.getText().length() == 0 ||
            txtMinInvoiceAmount.getValue() == 0) {
            cmbBusinessUnit.setEnabled(false);
            cmbBusinessUnit.setSelectedNullItem();
        }
        cmbBusinessUnit.setNotNull(cmbBusinessUnit.isEnabled() && cmbBusinessUnit.getDataArray().size() > 1);
    }
    
}
