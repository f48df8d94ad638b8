/*
 * Swing entry form for one miscellaneous charge of a customer, which is the form's parent object.
 * initialize reads system settings (settlement active, turnover group use, EU tax definition,
 * reason code mode) and builds only the components those settings call for; jbInit then lays them
 * out. mapObjectToScreen fills the fields from the charge and its customer, and mapScreenToObject
 * writes them back. Quantity, price and discount listeners recompute the shared amount field,
 * which both mapping methods and refreshTGForAmount rely on, and the turnover group is enabled and
 * required only while that amount is nonzero.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.MiscellaneousCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.customer.CostCenterComboBox;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealRedisplayField;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p>Title: JMiscellaneousCharge</p>
 * <p>Description: Enter screen for miscellaneous charges</p>
 */
public class JMiscellaneousCharge extends JABSPresentationObject {

    /**
     * Loaded in initialize before any component is built, because every label text and settings
     * error message is read from this bundle.
     */
    ABSResourceBundle res;
    private JLabel lblCustomer;
    private JABSRedisplayField txtCustomer;
    private JLabel lblDate;
    private JABSDateField dfDate;
    private JLabel lblQuantity;
    private JABSNumberTextField txtQuantity;
    private JLabel lblPrice;
    private JABSRealTextField txtPrice;
    private JLabel lblDiscount;
    private JABSRealTextField txtDiscount;
    private JLabel lblAmount;
    private JABSRealRedisplayField txtAmount;
    private JLabel lblDescription;
    private JABSStringTextField txtDescription;
    private JLabel lblTaxGroup;
    private TaxGroupComboBox cmbTaxGroup;
    private JLabel lblTurnoverGroup;
    private TurnoverGroupComboBox cmbTurnoverGroup;
    private JLabel lblCostCenter;
    private CostCenterComboBox cmbCostCenter;
    private JLabel lblReasonCode;
    private ReasonCodeComboBox cmbReasonCode;
    private JLabel lblBusinessUnit;
    private BusinessUnitComboBox cmbBusinessUnit;

    /**
     * Set by mapObjectToScreen to the currency's invoice amount decimals, or to 2 without a
     * currency; calculateAmount rounds with it, so it is still 0 if amounts are computed before
     * the first mapping.
     */
    private int numberOfAmountDecimals;

    /**
     * Read once in initialize. When true, no cost center combo is created, discount is ignored in
     * the amount and the discount fields are not laid out.
     */
    protected boolean isSettlementActive;
    /**
     * When false, cmbTurnoverGroup is never created, so every use of it is guarded by this flag.
     */
    protected boolean isUseTurnoverGroup;
    protected boolean isTaxDefinitionEU;

    /**
     * Current line amount, kept here rather than read back from txtAmount; mapScreenToObject
     * stores it, and refreshTGForAmount tests it against zero.
     */
    protected double amount;
    protected ActionListener actionListener;

    /**
     * Tax group rows present right after the combo is created; used only to decide whether a tax
     * group is mandatory.
     */
    protected ArrayList initialTaxGroupCollection;
    protected Customer customer;

    /**
     * Turnover group of the miscellaneous charge invoice line type, loaded by the constructor and
     * left null if that lookup throws.
     */
    protected TurnoverGroup defaultTG;

    /**
     * 0 hides the reason code label and combo, 2 shows the combo as mandatory, and any other value
     * shows it as optional; a failed read falls back to 0.
     */
    private int settingMiscChargeReason;

    /**
     * Remembered from the shown charge so that edits outside modes 1 and 4 write the original
     * creation data back; both fields are only overwritten when the shown charge has a value.
     */
    private java.sql.Timestamp creationTimestamp;
    private long creationUserID;
    
    private JLabel lblCustomerReference;

    private JABSStringTextField txtCustomerReference;
 

    /**
     * The listener registrations below dereference the text fields, so the components must already
     * exist when this constructor body runs.
     */
    public JMiscellaneousCharge() {
        setCurrentObject(new MiscellaneousCharge());

        // One listener instance is shared by all three price fields, since each only triggers
        // calculateAmount.
        PriceFieldsActionListener priceFieldsActionListener = 
                        new PriceFieldsActionListener();

        FocusAdapter focusAdapter = new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                // Temporary focus loss, such as switching to another window, is ignored so the
                // amount is recomputed only when focus really leaves the field.
                if (e.isTemporary()) {
                    return;
                }
                calculateAmount();
            }
        };

        txtQuantity.addActionListener(priceFieldsActionListener);
        txtQuantity.addFocusListener(focusAdapter);

        txtPrice.addActionListener(priceFieldsActionListener);
        txtPrice.addFocusListener(focusAdapter);

        txtDiscount.addActionListener(priceFieldsActionListener);
        txtDiscount.addFocusListener(focusAdapter);

        defaultTG = null;
        // A failed lookup is reported and construction continues with defaultTG null, so no
        // turnover group is preselected later.
        try {
            // 15: invoice line type for miscellaneous charges
            InvoiceLineType invLineType = ProxyAppServer.getInstance().getBillingMgr().getInvoiceLineTypeForType(15);
            defaultTG = invLineType.getTurnoverGroup();
         } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    /**
     * Needs a Customer as parent object; returns without touching the screen when either the
     * charge or the customer is null.
     */
    protected void mapObjectToScreen(PersistentObject po) {
        MiscellaneousCharge miscellaneousCharge = (MiscellaneousCharge)po;
        customer = (Customer)getParentObject();
        if (miscellaneousCharge==null || customer==null) {
            return;
        }

        // In mode 1 the charge is stamped with the current date before it is displayed.
        if (getMode() == 1) {
            miscellaneousCharge.setCreationDate(new java.sql.Date(System.currentTimeMillis()));
        }
        dfDate.setDate(miscellaneousCharge.getCreationDate());

        if (isUseTurnoverGroup) {
            // Clears any selection left from a previously shown charge before the list is rebuilt
            // below.
            cmbTurnoverGroup.setSelectedItem(null);
        }

        // Example: a currency with 3 invoice amount decimals makes txtAmount show 3 fraction
        // digits and rounds the amount to 3 places; without a currency 2 is used.
        numberOfAmountDecimals = 2;
        if (customer != null) {
            txtCustomer.setText(String.valueOf(customer.getNumber()),customer.getName());
            if (customer.getCurrency() != null) {
                // display price in the decimals that defined for the customer's currency
                txtPrice.setFractionDigits(customer.getCurrency().getDecimals());
                // display amount in the decimals that defined for the customer's currency
                numberOfAmountDecimals = customer.getCurrency().getInvoiceAmountDecimals();
            }
        } else {
            txtCustomer.setText("");
        }
        txtAmount.setFractionDigits(numberOfAmountDecimals);

        // The stored amount is rounded and kept, so saving without touching quantity, price or
        // discount writes this value instead of a recomputed one.
        amount = miscellaneousCharge.getAmount();
        // amount should be rounded as per the
        // number of decimals for customer's billing currency
        amount = ABSUtil.round(amount, numberOfAmountDecimals);

        txtQuantity.setValue(miscellaneousCharge.getQuantity());

        txtCustomerReference.setText(miscellaneousCharge.getCustomerReference());
        txtAmount.setValue(amount);
        txtDiscount.setValue(miscellaneousCharge.getDiscount());
        txtPrice.setValue(miscellaneousCharge.getPrice());
        txtDescription.setText(miscellaneousCharge.getDescription());

        // The tax groups offered depend on the country of the customer's business unit; if the
        // lookup throws, country stays null and the list is refreshed for null.
        Country country = null;
        try {
            country = ProxyAppServer.getInstance().getCustomerMgr().
                      getCountryForCustomerBU(customer.getID());
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        cmbTaxGroup.refresh(customer != null ? country : null);
        cmbTaxGroup.setSelectedItem(miscellaneousCharge.getTaxGroup());
        // Simplifies to: enabled under EU tax definition, or when at least one tax group is
        // listed; a non-EU customer with an empty list gets a disabled combo.
        cmbTaxGroup.setEnabled(cmbTaxGroup.hasTaxDefinitionEU() ||
                               ((!cmbTaxGroup.hasTaxDefinitionEU())
                                &&
                                cmbTaxGroup.getItemCount() > 0));
        if (isUseTurnoverGroup) {
            // Under EU tax definition the turnover list depends on the selected tax group, and
            // charges in modes 1 and 4 start with defaultTG.
            if (isTaxDefinitionEU) {
                if (miscellaneousCharge.getTaxGroup() != null) {
                    cmbTurnoverGroup.refreshExcludingDefinedForTaxes(miscellaneousCharge.getTaxGroup().getID());
                } else {
                    cmbTurnoverGroup.removeAllItems();
                }
                if (getMode() == 1
                    ||
                    getMode() == 4)
                {
                    miscellaneousCharge.setTurnoverGroup(defaultTG);
                }
            }
            // Runs before the charge's own group is selected, so for a zero amount the combo is
            // disabled and made optional but still shows the stored group.
            refreshTGForAmount();
            cmbTurnoverGroup.setSelectedItem(miscellaneousCharge.getTurnoverGroup());
        }

        if (!isSettlementActive) {
            cmbCostCenter.refresh(customer.getID());
            // A new charge whose customer has exactly one cost center gets it preselected;
            // otherwise the stored cost center is shown.
            if (getMode() == 1 &&
                cmbCostCenter.getItemCount() == 1) {
                cmbCostCenter.setSelectedIndex(0);
            } else {
                cmbCostCenter.setSelectedItem(miscellaneousCharge.getCostCenter());
            }
        }
        cmbReasonCode.setSelectedItem(miscellaneousCharge.getReasonCode());

        if (miscellaneousCharge.getCreationTimestamp() != null) {
            creationTimestamp =  miscellaneousCharge.getCreationTimestamp();
        }

        if (miscellaneousCharge.getCreationSysUser() != null) {
            creationUserID =  miscellaneousCharge.getCreationSysUser().getID();
        }

        if (customer != null)
        {
            // Only business units offered for the customer's rentals are listed; a single option
            // is selected and locked, more options leave the choice open.
            cmbBusinessUnit.refreshForRentBU(customer.getID());
            cmbBusinessUnit.setSelectedItem(miscellaneousCharge.getBusinessUnit());

            int items = cmbBusinessUnit.getItemCount();
            if (items == 1)
            {
                cmbBusinessUnit.setSelectedIndex(0);
                cmbBusinessUnit.setEnabled(false);
            }
            else
            {
                cmbBusinessUnit.setEnabled(true);
            }
        }
    }

    /**
     * Mirror of mapObjectToScreen with the same null guard; writes nothing when the charge or
     * parent customer is missing.
     */
    protected void mapScreenToObject(PersistentObject po) {
        MiscellaneousCharge miscellaneousCharge = (MiscellaneousCharge)po;
        customer = (Customer)getParentObject();
        if (miscellaneousCharge==null || customer==null) {
            return;
        }

        miscellaneousCharge.setCustomer(customer);
        miscellaneousCharge.setCreationDate(dfDate.getSQLDate());
        miscellaneousCharge.setPrice(txtPrice.getValue());
        miscellaneousCharge.setDiscount(txtDiscount.getValue());
        // The quantity value is cast to int, so any fractional part is dropped.
        miscellaneousCharge.setQuantity((int)txtQuantity.getValue());
        miscellaneousCharge.setCustomerReference(txtCustomerReference.getText());
        
        // Uses the amount field rather than txtAmount; validateObject recomputes it from the
        // current field contents.
        miscellaneousCharge.setAmount(amount);
        miscellaneousCharge.setDescription(txtDescription.getText());
        miscellaneousCharge.setTaxGroup((TaxGroup)cmbTaxGroup.getSelectedItem());
        // Without turnover groups the charge's turnover group is left as it was.
        if (isUseTurnoverGroup) {
            miscellaneousCharge.setTurnoverGroup((TurnoverGroup)cmbTurnoverGroup.getSelectedItem());
        }

        // In modes 1 and 4 the charge gets status 0 and its invoice business unit from getBU.
        if (getMode()==1 || getMode()==4) {
            miscellaneousCharge.setChargeStatus(0);
            miscellaneousCharge.setInvoiceBU(getBU(customer.getID()));
        }

        if (!isSettlementActive) {
            miscellaneousCharge.setCostCenter((CostCenter)cmbCostCenter.getSelectedItem());
        } else {
            miscellaneousCharge.setCostCenter(null);
        }

        miscellaneousCharge.setReasonCode((ReasonCode)cmbReasonCode.getSelectedItem());

        // Modes 1 and 4 stamp the current time and the logged-in user; other modes restore the
        // remembered creation data, rebuilding the user profile from its ID only.
        if ((getMode()==1) ||
            (getMode()==4)) {
            miscellaneousCharge.setCreationTimestamp(new Timestamp(System.currentTimeMillis()));
            miscellaneousCharge.setCreationSysUser(ProxyAppServer.getInstance().getSysUserProfile());
        } else {
            miscellaneousCharge.setCreationTimestamp(creationTimestamp);
            miscellaneousCharge.setCreationSysUser(new SysUserProfile(creationUserID));
        }

        miscellaneousCharge.setBusinessUnit((BusinessUnit)cmbBusinessUnit.getSelectedItem());

    }

    /**
     * Takes the invoice business unit of the customer's first activities and reloads its full
     * info; falls back to the current business unit from ABSSettings when there are no activities,
     * no invoice unit, or any call throws.
     */
    protected BusinessUnit getBU(long customerID) {
        BusinessUnit bu = null;
        try {
            // take the invoice business unit from the customer's activities
            CustomerActivities ca = ProxyAppServer.getInstance().getCustomerMgr().
                    getFirstCustomerActivities(customerID);
            if(ca != null)
                  bu = ca.getInvoiceBusinessUnit();
          if (bu != null) {
            bu = (BusinessUnit)ProxyAppServer.getInstance().getPlantMgr().
                 getBusinessUnitInfo(bu.getID());
          }
         } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        if (bu == null) {
            bu = ABSSettings.getCurrentBusinessUnit();
        }
        return bu;
    }

    /**
     * Loads the charge by ID through the billing manager's generic load.
     */
    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getBillingMgr().genericLoad(id,MiscellaneousCharge.class);
    } //load


    /**
     * Sends the current charge, already filled by mapScreenToObject, as an update.
     */
    public void store() throws Exception {
        final MiscellaneousCharge miscellaneousCharge = (MiscellaneousCharge) getCurrentObject();
        ProxyAppServer.getInstance().getBillingMgr().genericUpdate(miscellaneousCharge);
    }

    /**
     * The ID returned by the server is put on the charge so later stores update that same record.
     */
    public void create() throws Exception {
        final MiscellaneousCharge miscellaneousCharge = (MiscellaneousCharge) getCurrentObject();
        miscellaneousCharge.setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate(miscellaneousCharge));
    }

    /**
     * Empty; removal from this form does nothing.
     */
    public void remove() {
    }

    /**
     * Settings are read before components are built, because the turnover group, cost center and
     * reason code components depend on them.
     */
    protected void initialize() {
        res = ABSResourceBundle.getBundle("MiscellaneousCharges_Res");

        isSettlementActive = ProxyAppServer.getInstance().isSettlementActive();

        // get settings
        isUseTurnoverGroup = false;
        // Stays false when the setting cannot be read, so no turnover group components are
        // created.
        try {
            isUseTurnoverGroup = ProxyAppServer.getInstance().getBooleanSettingValue("USETURNOVERGROUP");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex,res.getString("msgError_getting") + "USETURNOVERGROUP" + res.getString("systemsetting_"));
        }

        try {
            settingMiscChargeReason = ProxyAppServer.getInstance().getIntegerSettingValue("MISCCHARGEREASON");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex,res.getString("msgError_getting") + "MISCCHARGEREASON" + res.getString("systemsetting_"));
            settingMiscChargeReason=0;
        }

        // initialize components
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCustomer.setLabelFor(txtCustomer);
       
        lblDate = new JLabel();
        lblDate.setText(res.getString("dfInvoiceDate"));
        dfDate  = new JABSDateField();
        lblDate.setLabelFor(dfDate);
        dfDate  .setNotNull(true);

        lblQuantity = new JLabel();
        txtQuantity = new JABSNumberTextField();
        lblQuantity.setText(res.getString("lblQuantity_Text"));
        txtQuantity.setNotNull(true);
        txtQuantity.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblQuantity.setLabelFor(txtQuantity);

        lblCustomerReference = new JLabel();
         txtCustomerReference = new JABSStringTextField();
         lblCustomerReference.setText(res.getString("lblCustRef_Text"));
         lblCustomerReference.setLabelFor(txtCustomerReference);
         
        lblPrice = new JLabel();
        // Only positive prices are accepted; the 2 fraction digits given here are replaced by the
        // currency decimals in mapObjectToScreen.
        txtPrice = new JABSRealTextField(11,2);
        txtPrice.setPositive(true);
        lblPrice.setText(res.getString("lblPrice_Text"));
        txtPrice.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtPrice.setNotNull(true);
        lblPrice.setLabelFor(txtPrice);

        lblDiscount = new JLabel();
        // Discount is a percentage with 2 fraction digits and is not mandatory.
        txtDiscount = new JABSRealTextField(5,2);
        lblDiscount.setText(res.getString("lblDiscount_Text"));
        txtDiscount.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblDiscount.setLabelFor(txtDiscount);
        txtDiscount.setFractionDigits(2);

        lblAmount = new JLabel();
        // Read-only display of the computed amount; its fraction digits are reset per customer in
        // mapObjectToScreen.
        txtAmount = new JABSRealRedisplayField(14,4);
        lblAmount.setText(res.getString("lblAmount_Text"));
        txtAmount.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblAmount.setLabelFor(txtAmount);

        try {
            // Any failure, including a missing setting, leaves EU tax definition off; only the
            // exact text "EU" turns it on.
            String taxDefinition = ProxyAppServer.getInstance().getStringSettingValue("TAXDEFINITION");
            isTaxDefinitionEU = taxDefinition.equals("EU");
        } catch (Exception ex) {
            isTaxDefinitionEU = false;
            ExceptionHandler.handle(ex);
        }

        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblDescription_Text"));
        txtDescription = new JABSStringTextField();
        txtDescription.setNoOfChars(40);
        txtDescription.setNotNull(true);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDescription.setLabelFor(txtDescription);

        lblTaxGroup = new JLabel();
        lblTaxGroup.setText(res.getString("lblTaxGroup_Text"));
        cmbTaxGroup = TaxGroupComboBox.createComboBox();
        initialTaxGroupCollection = ((IABSTableModel)cmbTaxGroup.getModel()).getDataArray();
        lblTaxGroup.setLabelFor(cmbTaxGroup);
        // tax group is only mandatory when tax groups exist
        cmbTaxGroup.setNotNull(initialTaxGroupCollection!=null && initialTaxGroupCollection.size()>0);

        if (isUseTurnoverGroup) {
            lblTurnoverGroup = new JLabel();
            lblTurnoverGroup.setText(res.getString("lblTurnoverGroup_Text"));
            cmbTurnoverGroup = TurnoverGroupComboBox.createComboBoxExcludingDefinedForTaxes();
            cmbTurnoverGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbTurnoverGroup.setOptimiseCombo(true);
            lblTurnoverGroup.setLabelFor(cmbTurnoverGroup);

            if (isTaxDefinitionEU) {
                // Under EU tax definition, choosing a tax group reloads the turnover groups
                // allowed for it (or empties the list when none is chosen), then
                // refreshTGForAmount reapplies the default and the enabled and mandatory state.
                cmbTaxGroup.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        TaxGroup tg = (TaxGroup)cmbTaxGroup.getSelectedItem();
                        if (tg != null) {
                            cmbTurnoverGroup.refreshExcludingDefinedForTaxes(tg.getID());
                        } else {
                            cmbTurnoverGroup.removeAllItems();
                        }
                        refreshTGForAmount();
                    }
                });
            }
        }

        if (!isSettlementActive) {
            lblCostCenter = new JLabel();
            lblCostCenter.setText(res.getString("lblCostCenter_Text"));
            cmbCostCenter = CostCenterComboBox.createComboBox();
            cmbCostCenter.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            lblCostCenter.setLabelFor(cmbCostCenter);
        }

        lblReasonCode = new JLabel();
        lblReasonCode.setVisible(settingMiscChargeReason != 0);
        lblReasonCode.setText(res.getString("lblReasonCode_Text"));

        // The reason code list depends on whether settlement is active.
        if (isSettlementActive) {
            cmbReasonCode = ReasonCodeComboBox.createComboBoxForInvoiceLineAdjustment();
        } else {
            cmbReasonCode = ReasonCodeComboBox.createComboBoxForEU();
        }
        cmbReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbReasonCode.setVisible(settingMiscChargeReason != 0);
        cmbReasonCode.setNotNull(settingMiscChargeReason == 2);

        lblReasonCode.setLabelFor(cmbReasonCode);

        lblBusinessUnit = new JLabel();
        lblBusinessUnit.setText(res.getString("lblBusinessUnit"));
        cmbBusinessUnit = new BusinessUnitComboBox();
        cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbBusinessUnit.setNotNull(true);
        lblBusinessUnit.setLabelFor(cmbBusinessUnit);

    }


    /**
     * Calls initialize first so every component exists; the line counter numbers rows so that
     * optional rows leave no gaps.
     */
    protected void jbInit() {
        initialize();
        int line=1;

        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(lblCustomer, line, 1, 1, 1);
        panel.addFilledComponent(txtCustomer, line, 2, 5, 1, 2);
        line++;
        panel.addComponent(lblDate, line, 1);
        panel.addComponent(dfDate, line, 2);
        line++;

        panel.addComponent(lblDescription, line, 1);
        panel.addFilledComponent(txtDescription, line, 2, 5, 1, 2);
        line++;
        // Labels for quantity, price, discount and amount sit in a row of their own above their
        // fields, in columns 2, 3, 4 and 6.
        panel.addComponent(lblQuantity, line, 2);
        panel.addComponent(lblPrice, line, 3);
        if (!isSettlementActive) {
            panel.addComponent(lblDiscount, line, 4);
        }
        panel.addComponent(lblAmount, line, 6);
        line++;

        panel.addComponent(txtQuantity, line, 2);
        panel.addComponent(txtPrice, line, 3);
        // Discount and its percent sign are laid out only without settlement, matching
        // calculateAmount, which ignores discount then.
        if (!isSettlementActive) {
            panel.addComponent(txtDiscount, line, 4);
            panel.addComponent(new JLabel("%"),line,5);
        }
        panel.addComponent(txtAmount, line, 6);
        line++;

        panel.addComponent(lblTaxGroup, line, 1);
        panel.addFilledComponent(cmbTaxGroup, line, 2, 5, 1, 2);
        line++;
        if (isUseTurnoverGroup) {
            panel.addComponent(lblTurnoverGroup, line, 1);
            panel.addFilledComponent(cmbTurnoverGroup, line, 2, 5, 1, 2);
            line++;
        }
        if (!isSettlementActive) {
            panel.addComponent(lblCostCenter, line, 1);
            panel.addFilledComponent(cmbCostCenter, line, 2, 5, 1, 2);
            line++;
        }
        panel.addComponent(lblReasonCode, line, 1);
        panel.addFilledComponent(cmbReasonCode, line, 2, 5, 1, 2);
        line++;
        panel.addComponent(lblBusinessUnit, line, 1);
        panel.addFilledComponent(cmbBusinessUnit, line, 2, 5, 1, 2);
        line++;
        panel.addComponent(lblCustomerReference, line, 1);
        panel.addFilledComponent(txtCustomerReference, line, 2, 5, 1, 2);
        line++;
        
        setLayout(new BorderLayout());
        JPanel iPanel = new JPanel(new BorderLayout());
        iPanel.add(panel, BorderLayout.NORTH);
        add(iPanel, BorderLayout.CENTER);

    }

    /**
     * Example without settlement: quantity 3, price 12.50 and discount 10 give 37.5 × 0.9 = 33.75,
     * rounded to the customer's decimals; with settlement the discount is skipped and the result
     * is 37.5.
     */
    private void calculateAmount() {
        amount = txtQuantity.getValue() * txtPrice.getValue();
        if (!isSettlementActive) {
            amount = amount * (1.0 - txtDiscount.getValue() / 100.0);
        }
        amount = ABSUtil.round(amount, numberOfAmountDecimals);

        txtAmount.setValue(amount);
        // The turnover group state depends on the new amount, so it is refreshed after every
        // recomputation.
        refreshTGForAmount();
    }

    /**
     * For a nonzero amount the combo is enabled, made mandatory and preselected with defaultTG
     * when empty; under EU a still empty selection reloads the list for the chosen tax group. A
     * zero amount disables, clears and unrequires it. Negative amounts count as nonzero.
     */
    protected void refreshTGForAmount() {

        if (!isUseTurnoverGroup) {
            return;
        }

        if (amount != 0) {
            cmbTurnoverGroup.setEnabled(true);
            if (defaultTG != null  && cmbTurnoverGroup.getSelectedItem() == null) {
                cmbTurnoverGroup.setSelectedItem(defaultTG);
            }
            cmbTurnoverGroup.setNotNull(true);

            if (isTaxDefinitionEU) {
                if (cmbTaxGroup != null && cmbTurnoverGroup != null
                    &&cmbTurnoverGroup.getSelectedItem() == null)
                {
                    TaxGroup tg = (TaxGroup)cmbTaxGroup.getSelectedItem();
                    if (tg != null) {
                        cmbTurnoverGroup.refreshExcludingDefinedForTaxes(tg.getID());
                    } else {
                        cmbTurnoverGroup.removeAllItems();
                    }
                }
            }
        } else {
            cmbTurnoverGroup.setEnabled(false);
            cmbTurnoverGroup.setSelectedItem(null);
            cmbTurnoverGroup.setNotNull(false);
        }
    }

    /**
     * Recomputes the amount first so that values typed without pressing Enter or leaving the field
     * are included, and so the turnover group's mandatory flag matches the amount before the base
     * validation runs.
     */
    protected boolean validateObject() {
        calculateAmount();
        if (!super.validateObject()) {
            return false;
        }

        return true;
    }




    // *********** event handlers
    private class PriceFieldsActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            calculateAmount();
        }
    }


} // end JMiscellaneousCharge
