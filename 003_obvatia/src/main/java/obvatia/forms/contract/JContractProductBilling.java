/*
 * Swing form that edits the billing settings of one contract product and shows the contract prices
 * and discounts that apply to it. A combo box picks one of five billing methods, and a card layout
 * swaps in the panel of controls for that method. Item and property listeners re-enable controls
 * and refresh prices as selections change. mapObjectToScreen loads a ContractProductBilling
 * together with its parent ContractProduct; mapScreenToObject writes back only the fields of the
 * selected method and resets others. Module and system-setting flags, read once at start, decide
 * which controls exist, where they sit and which options are offered.
 */
package obvatia.forms.contract;

import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.applicationaccess.SystemSettingValue;
import obvatia.bl.contract.ContractAttribute;
import obvatia.bl.contract.ContractCompliancy;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractProductBilling;
import obvatia.bl.contract.IContractFields;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Product;
import obvatia.dto.contract.DTOContractForContractProduct;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.customer.JProductListPerCustomer;
import obvatia.models.customer.ProductListPerCustomerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSGridBagPanelCompliancy;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.ChangeAwareComponent;
import obvatia.swing.ComponentValueChangedEvent;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSProductCompliancyLabel;
import obvatia.swing.JABSRadioButton;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Listens for date changes through DateChangeListener, but its handler is empty. The delegate and
 * registeredLabels fields assigned in setCompliancyDelegate are not declared here and come from
 * the compliancy base class.
 */
public class JContractProductBilling
    extends JAbsPresentationObjectForCompliency<ContractProductBilling> implements DateChangeListener {
    /**
     * Component names used by the ChangeAwareComponent annotations below to tag the billing method
     * combo, the BM1 changes-per-week radio, the two BM3 radio groups and the BM4 COG group.
     * componentValueChanged compares incoming event names with strings of this form.
     */
    public static final String COMP_NAME_BILLINGMETHOD = "ContractProductBilling.BillingMethod";
    public static final String COMP_NAME_INVENTORYBILLING =
        "ContractProductBilling.InventoryBillingType";
    public static final String COMP_NAME_PRICEUSAGE = "ContractProductBilling.PriceUsage";
    public static final String COMP_NAME_CHANGESPERWEEK = "ContractProductBilling.ChangesPerWeek";
    public static final String COMP_NAME_CHARGEWASHONLYCOG =
        "ContractProductBilling.ChargeWashOnlyForCOG";
    /**
     * Values of the UNDERUSEMETHOD system setting held in underUseMethod. Value 4
     * (UNDERUSEMETHOD_GARM_LINEN) switches the BM2 minimum turnaround from an integer spinner to a
     * two-decimal percentage field.
     */
    private static final int UNDERUSEMETHOD_MONTHLY = 1;
    private static final int UNDERUSEMETHOD_UK = 2;
    private static final int UNDERUSEMETHOD_MONTHLY_COMBINED = 3;
    private static final int UNDERUSEMETHOD_GARM_LINEN = 4;
    private transient ABSResourceBundle res;
    private transient ContractProductPanel contractProductPanel;
    /**
     * Value of the LOSSFORPOOLMETHOD setting. When it is 2, the charge-loss checkboxes of BM2, BM3
     * and BM4 use the label that mentions days, and their after-days spinners are shown; otherwise
     * those spinners are hidden and set to 0.
     */
    private int lossForPoolMethod;
    /**
     * When false, the overuse checkboxes of BM1, BM3 and BM5 are never created and stay null.
     * Every access to them is therefore guarded by this flag.
     */
    private boolean settlementActive;
    private boolean hasBudgetProtection;
    private boolean hasImageCare;
    private boolean recOnSiteInv;
    private boolean chargeWashChGPerWeek;
    private boolean hasWashChangesPerWeek;
    /**
     * Falls back to 1 if the setting cannot be read. It decides which BM2 inventory billing
     * options are enabled and which calculate-rent-every options are visible.
     */
    private int underUseMethod;

    //Billing Group Components
    private JABSFaddingLabel flBilling;
    private JABSProductCompliancyLabel compliancyLabelBilling;
    private JLabel lblBillingMethod;
    @ChangeAwareComponent(componentName=COMP_NAME_BILLINGMETHOD)
    private JABSOptionsComboBox cmbBillingMethod;
    /**
     * Cards are registered under the names "0" to "5", equal to the billing method option values.
     * updateBillingMethodPanel can therefore show a card by String.valueOf of the selected option.
     */
    private JPanel cardPanel;
    private CardLayout cardLayout;

    //BM1
    private transient ContractPricesContainer pricesContainer;
    /**
     * Contract-level data taken from the parent ContractProduct in mapObjectToScreen and null
     * until then. Every reader checks for null and falls back, for example to one charge-loss day
     * or to disabled options.
     */
    private DTOContractForContractProduct contractComponents;
    private JLabel lblChargeRentBasedOn;
    private JABSRadioButton rbFixedQty;
    /**
     * Makes fixed quantity and changes per week exclusive. setBillingControls clears it for
     * merchandise type 1.
     */
    private ButtonGroup btnGroup1;
    @ChangeAwareComponent(componentName=COMP_NAME_CHANGESPERWEEK)
    private JABSRadioButton rbChangesPerWeek;
    private JABSCheckBox cbChargeOveruse1;
    private JABSCheckBox cbDelFreqRelatedPricing;
    private JABSCheckBox cbChargeWashesOnlyCOG1;

    //BM2
    private boolean hasUnderUse;
    private boolean hasBM2Excess;
    /**
     * Default from MIN_TURNAROUND_PERC, shown when the stored minimum turnaround truncates to 0.
     * For the integer spinner it is cut to an int.
     */
    private float minTurnAroundPerc;
    private JLabel lblChargeRentOver;
    private ABSRBBtnGroup btnGroupInvBillingTypeBM2;
    private JLabel lblChargeBasedOn;
    private JABSRadioButton rbMinTurnArround;
    /**
     * Shares one grid cell with txtMinTurnAround. mapObjectToScreen shows the two-decimal field
     * only for underUseMethod 4 and this spinner otherwise, and mapScreenToObject reads the same
     * one.
     */
    private JABSSpinField spMinTurnArround;
    private JABSRealTextField txtMinTurnAround;
    private JLabel lblPercentage2;
    private JABSRadioButton rbMinQuantity;
    private JLabel lblCalcRentEvery;
    private JABSOptionsComboBox cmbCalcRentEvery;
    private JABSCheckBox cbChargeLossBM2;
    private JLabel lblAfterDaysBM2;
    private JABSSpinField spAfterDaysBM2;

    //BM3
    private JLabel lblPriceUsage;
    private JLabel lblRentBasedOn;
    @ChangeAwareComponent(componentName = COMP_NAME_PRICEUSAGE)
    private ABSRBBtnGroup rbPriceUsage;
    /**
     * One instance shared by the BM3 inventory billing group, the price usage group and the BM1
     * changes-per-week radio; it tells them apart by event source.
     */
    private transient MyPropertyChangeListener rbGroupListener;
    @ChangeAwareComponent(componentName = COMP_NAME_INVENTORYBILLING)
    private ABSRBBtnGroup btnGroupInvBillingType;
    private JLabel lblAfterWeeks;
    private JABSSpinField spAfterWeeks;
    private JABSCheckBox cbChargeOveruse3;
    private JLabel lblAfterDeprecCharge;
    /**
     * Percentage limited to 0..100 with two fixed decimals. It is enabled only for inventory
     * billing types 1 and 2 while price usage is not 3.
     */
    private JABSRealTextField spAfterDeprecCharge;
    private JLabel lblPercentage3;
    private JABSCheckBox cbChargeWashesOnlyCOG3;
    private JABSCheckBox cbInvoiceFrequencyRelatedRentPrice;
    private JABSCheckBox cbInvWashBasedOnSoil;
    /**
     * Setting flag that only makes cbInvWashBasedOnSoil visible; whether the box can be edited is
     * decided in enableInvWashBasedOnSoilCount.
     */
    private boolean ssInvWashOnSoilCount;
    private JABSCheckBox cbChargeLossBM3;
    private JLabel lblAfterDaysBM3;
    private JABSSpinField spAfterDaysBM3;

    //BM4
    private ABSRBBtnGroup btnChargeWashesRBGroup;
    private JLabel lblChargeWashesFor4;
    private JLabel lblChargeWashesOnlyCOG4;
    @ChangeAwareComponent(componentName=COMP_NAME_CHARGEWASHONLYCOG)
    private ABSRBBtnGroup btnChargeWashesOnlyCOG4;
    private JABSCheckBox cbChargeLossBM4;
    private JLabel lblAfterDaysBM4;
    private JABSSpinField spAfterDaysBM4;

    //BM5
    private JLabel lblChargeWashBasedOn;
    /**
     * These radios and their label exist only with the WASHCHANGESPERWEEK module; otherwise they
     * stay null and every use checks hasWashChangesPerWeek.
     */
    private JABSRadioButton rbRealQty5;
    private JABSRadioButton rbChangesPerWeek5;
    private JABSCheckBox cbChargeOveruse5;
    private JABSCheckBox cbChargeWashesOnlyCOG5;
    private JABSCheckBox cbReturnStockAllowed5;
    /**
     * Shared ItemListener for the billing method combo, the BM2 turnaround and quantity radios,
     * the BM1 frequency checkbox and the BM5 radios.
     */
    private transient MyItemListener myItemListener;

    /**
     * Rebuilt on each mapObjectToScreen call by initCompliancyDelegate. It is then given customer
     * data and the compliancy list, and installed as the form's delegate.
     */
    private CompliancyDelegate billingCompliancyDelegate;
    /**
     * Holds one entry for the billing group and one for the pricing group.
     * calculateBillingCompliancy creates it and calculatePricingCompliancy appends to it, so the
     * pricing call must come second.
     */
    private List<ContractCompliancy> contractBillingCompliancyList = null;
    private ABSGridBagPanelCompliancy billingGroup = null;
    /**
     * Billing compliancy for the product
     */
    private int commonProductBillingCompliancy = 999;
    
    private JABSFaddingLabel flPricing;
    private JABSProductCompliancyLabel compliancyLabelPricing;
    private ABSGridBagPanelCompliancy pricingGroup = null;
    /**
     * Starts at 999. In mode 1 it is replaced by the contract-level rule for the pricing group; if
     * that lookup fails the previous value is kept.
     */
    private int commonProductPricingCompliancy = 999;
    /**
     * Copied from the billing object in mapObjectToScreen and used as the pricing rule outside
     * mode 1.
     */
    private int productCompliancyRulePricing;
    
    /**
     * Together with a stored BM4 and a sales-only product, these two values decide whether
     * mapObjectToScreen locks the combo to BM4; the setting must equal 1.
     */
    @LicenseModuleAvailable(moduleCode = "CATALOGUESALES")
    private boolean hasCatalogueSales;
    @SystemSettingValue(settingCode = "DIRECTSALEPRODUCTSALLOWED")
    private int ssDirectSaleProductsAllowed;
    
    /**
     * Starts with an empty ContractProductBilling, so getCurrentObject has an object before any
     * data is loaded.
     */
    public JContractProductBilling() {
        super();
        setCurrentObject(new ContractProductBilling());
    }

    /**
     * Same as the default constructor, but bound to the given data-entry form.
     */
    public JContractProductBilling(DataEntryFormIC dataEntryFormIC) {
        super(dataEntryFormIC);
        setCurrentObject(new ContractProductBilling());
    }

    @Override
    protected void jbInit() {
        // The bundle must be loaded before initialize, because every label text created there is
        // read from res.
        res = ABSResourceBundle.getBundle("ContractComponents_Res");

        initialize();
       
        //put Contract Product Info and Billing method on line 1 of the panel
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        // Header block: contract and owner in row 1, product and start date in row 2, size,
        // finishing method and end date in row 3. index advances only on the last cell of each
        // row.
        int index = 1;
        
        ABSGridBagPanel myPanel = new ABSGridBagPanel();
        myPanel.addComponent(contractProductPanel.lblContract, index, 1, 1, 1);
        myPanel.addComponent(contractProductPanel.txtContract, index, 2, 2, 1);
        myPanel.addComponent(contractProductPanel.lblOwner, index, 4, 1, 1);
        myPanel.addComponent(contractProductPanel.txtOwner, index++, 5, 1, 1);
        
        myPanel.addComponent(contractProductPanel.lblProduct, index, 1, 1, 1);
        myPanel.addComponent(contractProductPanel.txtProduct, index, 2, 2, 1);
        myPanel.addComponent(contractProductPanel.lblStartDate, index, 4, 1, 1);
        myPanel.addComponent(contractProductPanel.dfStartDate, index++, 5, 1, 1);

        myPanel.addComponent(contractProductPanel.lblSizeFinishingMethod, index, 1, 1, 1);
        myPanel.addComponent(contractProductPanel.txtSize, index, 2, 1, 1);
        myPanel.addComponent(contractProductPanel.txtFinishingMethod, index, 3, 1, 1);
        myPanel.addComponent(contractProductPanel.lblEndDate, index, 4, 1, 1);
        myPanel.addComponent(contractProductPanel.dfEndDate, index, 5, 1, 1);

        // index restarts for the outer grid. The header block takes row 1, the billing heading row
        // 2 and the method combo row 3, and the card panel starts at row 4 spanning 8 columns and
        // 10 rows.
        index = 1;
        gridBagPanel.addComponent(myPanel, index++, 1, 5, 1);

        gridBagPanel.addFilledComponent(flBilling, index++, 1, 3, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(lblBillingMethod, index, 1);
        gridBagPanel.addFilledComponent(cmbBillingMethod, index++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addFilledComponent(cardPanel, index, 1, 8, 10, GridBagConstraints.BOTH);
        
        // The billing part goes to NORTH and the prices panel to SOUTH. pricesContainer already
        // exists at this point because initialize built it through buildPricesPanel.
        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.NORTH);

        ABSGridBagPanel pricesPanel = new ABSGridBagPanel(new Insets(0, 0, 10, 0));

        pricesPanel.addFilledComponent(flPricing, 1, 1, 3, 1, GridBagConstraints.HORIZONTAL);
        pricesPanel.addComponent(pricesContainer.createPricesPanel(true), 2, 1, 8, 5);
        
        add(pricesPanel, BorderLayout.SOUTH);
    }

    private void initialize() {
        // Flags must be read first: the BMx initializers and panel builders decide from them which
        // controls to create and where to place them.
        initModulesAndSystemSettings();
        compliancyLabelBilling = new JABSProductCompliancyLabel();
        compliancyLabelBilling.setOpaque(true);
        compliancyLabelBilling.setBackground(ABSStyleProperties.freshBlue);
        compliancyLabelBilling.setName("compliancyLabelBilling");
        // Billing and pricing each get a compliancy group panel named after its contract field,
        // plus a blue compliancy label placed in the west part of their fading heading.
        billingGroup = new ABSGridBagPanelCompliancy(IContractFields.FIELDS.billingGroup.getName(),
                IContractFields.FIELDS.billingGroup.getName());
        billingGroup.setLabelText(res.getString("lblBilling"));
        compliancyLabelBilling.setCompliancyLabelFor(billingGroup);
        flBilling = new JABSFaddingLabel(res.getString("flBilling"), 
                UIManager.getFont("FaddingLabel.font"));
        flBilling.getWestPanel().add(compliancyLabelBilling);

        compliancyLabelPricing = new JABSProductCompliancyLabel();
        compliancyLabelPricing.setOpaque(true);
        compliancyLabelPricing.setBackground(ABSStyleProperties.freshBlue);
        compliancyLabelPricing.setName("compliancyLabelPricing");
        pricingGroup = new ABSGridBagPanelCompliancy(IContractFields.FIELDS.pricingGroup.getName(),
                IContractFields.FIELDS.pricingGroup.getName());
        pricingGroup.setLabelText(res.getString("lblPricing"));
        compliancyLabelPricing.setCompliancyLabelFor(pricingGroup);
        flPricing = new JABSFaddingLabel(res.getString("flPricing"), 
                UIManager.getFont("FaddingLabel.font"));
        flPricing.getWestPanel().add(compliancyLabelPricing);
        
        contractProductPanel = new ContractProductPanel();
        
        //add components for top panel
        lblBillingMethod = new JLabel();
        lblBillingMethod.setText(res.getString("lblBillingMethod"));
        cmbBillingMethod = ProductListPerCustomerTableModel.createBillingMethodRBGroupModel().createComboBox();
        // No billing method is preselected. getAndDisplayPrices and updatePrices treat an empty
        // selection as read-only prices.
        cmbBillingMethod.setSelectedItem(null);
        lblBillingMethod.setLabelFor(cmbBillingMethod);

        //add components for bottom card panel per billing method
        initializeBM1();
        initializeBM2();
        initializeBM3();
        initializeBM4();
        initializeBM5();

        addListeners();
        
        //build panel for each billing method
        //an empty panel
        ABSGridBagPanel gridBagPanel0 = buildEmptyPanel();
        ABSGridBagPanel gridBagPanel1 = buildPanelForBM1();
        ABSGridBagPanel gridBagPanel2 = buildPanelForBM2();
        ABSGridBagPanel gridBagPanel3 = buildPanelForBM3();
        ABSGridBagPanel gridBagPanel4 = buildPanelForBM4();
        ABSGridBagPanel gridBagPanel5 = buildPanelForBM5();
        // Card order follows the billing method option values, with an empty card for 0.
        buildCardPanel(gridBagPanel0,gridBagPanel1, gridBagPanel2, gridBagPanel3, gridBagPanel4, gridBagPanel5);
        
        //build pricing section
        buildPricesPanel();
    }

    /**
     * Each lookup sits in its own try block, so a failing server call leaves only that value at
     * its default (false or 0) while the others are still read. underUseMethod falls back to 1,
     * and the UNDERUSE and BM2EXCESS flags are forced to false without being reported.
     */
    private void initModulesAndSystemSettings() {
        try {
            hasBudgetProtection =
                    ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                                                           "BUDGETPROTECTION");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            //log error - continue execution.
        }

        try {
            hasImageCare =
                    ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "IMAGECARE");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            //log error - continue execution.
        }

        try {
            lossForPoolMethod =
                    ProxyAppServer.getInstance().getIntegerSettingValue("LOSSFORPOOLMETHOD");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        try {
            hasWashChangesPerWeek = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                                                                                           "WASHCHANGESPERWEEK");
        } catch (Exception e) {

            ExceptionHandler.handle(e);
            //log error - continue execution.
        }
        try {
            hasUnderUse= ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                                                                             "UNDERUSE");

        } catch (Exception ex) {
            hasUnderUse=false;
            //log error - continue execution.
        }
        try {
            underUseMethod = ProxyAppServer.getInstance().getIntegerSettingValue("UNDERUSEMETHOD");

        } catch (Exception e) {
            ExceptionHandler.handle(e);
            underUseMethod = 1;
        }
        try {
            hasBM2Excess = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                                                                    "BM2EXCESS");

        } catch (Exception ex) {
            hasBM2Excess=false;
            //log error - continue execution.
        }
        try {

            settlementActive = ProxyAppServer.getInstance().getBooleanSettingValue("SETTLEMENTACTIVE");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        try {
            recOnSiteInv = ProxyAppServer.getInstance().getBooleanSettingValue("RECORDONSITEINVENTORY");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        
        try {
            chargeWashChGPerWeek =
                    ProxyAppServer.getInstance().getBooleanSettingValue("CHARGEWASHCOGCHG/WEEK");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        try {
            ssInvWashOnSoilCount =
                    ProxyAppServer.getInstance().getBooleanSettingValue("INVWASHBASEDONSOILCOUNT");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Creates the BM1 overuse checkbox only with settlement active. The COG checkbox is always
     * created but visible only when the CHARGEWASHCOGCHG/WEEK setting is true.
     */
    private void initializeBM1() {

        lblChargeRentBasedOn = new JLabel();
        lblChargeRentBasedOn.setText(res.getString("lblChargeRentBasedOn"));
        
        rbFixedQty = new JABSRadioButton();
        rbFixedQty.setText(res.getString("rbFixedQty"));
        
        rbChangesPerWeek = new JABSRadioButton();
        rbChangesPerWeek.setText(res.getString("rbChangesPerWeek"));
                
        if (settlementActive) {
            cbChargeOveruse1 = new JABSCheckBox();
            cbChargeOveruse1.setText(res.getString("cbChargeOveruse"));
        }
        btnGroup1 = new ButtonGroup();
        btnGroup1.add(rbFixedQty);
        btnGroup1.add(rbChangesPerWeek);
        cbDelFreqRelatedPricing=new JABSCheckBox();
        cbDelFreqRelatedPricing.setText(res.getString("cbDelFreqRelatedPricing"));
        cbChargeWashesOnlyCOG1 = new JABSCheckBox();
        cbChargeWashesOnlyCOG1.setText(res.getString("cbChargeWashesOnlyCOG"));
        cbChargeWashesOnlyCOG1.setVisible(chargeWashChGPerWeek);
    }

    private void initializeBM2() {

        minTurnAroundPerc = ProxyAppServer.getInstance().getFloatSettingValue("MIN_TURNAROUND_PERC");
        lblChargeRentOver = new JLabel();
        lblChargeRentOver.setText(res.getString("lblChargeRentOver"));

        btnGroupInvBillingTypeBM2 =
                ProductListPerCustomerTableModel.createInvBillingTypeBM2RBGroupModel().createABSRBBtnGroup();

        lblChargeBasedOn = new JLabel();
        lblChargeBasedOn.setText(res.getString("lblChargeBasedOn"));
        rbMinTurnArround=new JABSRadioButton();
        rbMinTurnArround.setText(res.getString("rbMinTurnAround"));
        spMinTurnArround = new JABSSpinField();
        spMinTurnArround.setMinMaxValues(0, 100);
        // Six characters with two decimals, positive and capped at 100; it is the percentage entry
        // used when underUseMethod is 4.
        txtMinTurnAround=new JABSRealTextField(6,2);
        txtMinTurnAround.setFractionDigits(2);
        txtMinTurnAround.setPositive(true);
        txtMinTurnAround.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtMinTurnAround.setMaxValue(100.0);
        lblPercentage2=new JLabel("%");
        cbChargeLossBM2 = new JABSCheckBox();
        // The label variant depends on lossForPoolMethod. With 2 the text refers to days, matching
        // the spinner that mapObjectToScreen shows only in that case.
        cbChargeLossBM2.setText(lossForPoolMethod == 2 ?
               res.getString("cbChargeLossForPoolForNotReturned") : res.getString("cbChargeLossForPoolForNotReturnedNoDays"));
        cbChargeLossBM2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cbChargeLossBM2Selected();
            }
        });
        spAfterDaysBM2 = new JABSSpinField();
        spAfterDaysBM2.setMinMaxValues(0, 999);
        spAfterDaysBM2.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        lblAfterDaysBM2 = new JLabel();
        lblAfterDaysBM2.setText(res.getString("lblDays"));
        rbMinQuantity=new JABSRadioButton();
        rbMinQuantity.setText(res.getString("rbMinQuantity"));
        lblCalcRentEvery = new JLabel();
        lblCalcRentEvery.setText(res.getString("lblCalcRentEvery"));
        cmbCalcRentEvery = ProductListPerCustomerTableModel.createCalcRentEveryRBGroupModel().createComboBox();
        lblCalcRentEvery.setLabelFor(cmbCalcRentEvery);

        // Local group that keeps turnaround and minimum quantity exclusive. MyItemListener
        // disables and zeroes the turnaround entry when minimum quantity is picked.
        ButtonGroup btnGroup2 = new ButtonGroup();
        btnGroup2.add(rbMinTurnArround);
        btnGroup2.add(rbMinQuantity);

    }
    private void initializeBM3() {

        // Created here, before addListeners registers it on three components.
        rbGroupListener = new MyPropertyChangeListener();

        btnGroupInvBillingType =
                ProductListPerCustomerTableModel.createInvBillingTypeRBGroupModel().createABSRBBtnGroup();

        lblAfterWeeks = new JLabel();
        lblAfterWeeks.setText(res.getString("lblAfterWeeks"));

        spAfterWeeks = new JABSSpinField();
        spAfterWeeks.setMinMaxValues(0, 999);
        spAfterWeeks.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

        lblRentBasedOn = new JLabel();
        lblRentBasedOn.setText(res.getString("lblRentBasedOn"));

        lblPriceUsage = new JLabel();
        lblPriceUsage.setText(res.getString("lblPriceUsage"));
        // Price usage buttons 1 to 3 are placed on the BM3 card. Value 3 counts as wash usage in
        // the listeners and in mapScreenToObject.
        rbPriceUsage = new ProductListPerCustomerTableModel.PriceUsageRBBtnGroup().createABSRBBtnGroup();
        lblPriceUsage.setLabelFor(rbPriceUsage);

        cbChargeLossBM3 = new JABSCheckBox();
        cbChargeLossBM3.setText(lossForPoolMethod == 2 ?
                                res.getString("cbChargeLossForPoolForNotReturned") :
                                res.getString("cbChargeLossForPoolForNotReturnedNoDays"));

        cbChargeLossBM3.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    cbChargeLossBM3Selected();
                }
            });

        if (settlementActive) {
            cbChargeOveruse3 = new JABSCheckBox();
            cbChargeOveruse3.setText(res.getString("cbChargeOveruse"));
        }

        lblAfterDeprecCharge=new JLabel();
        lblAfterDeprecCharge.setText(res.getString("lblAfterDeprecCharge"));
        // Two fixed decimals in a six-character field, bounded to 0..100.
        spAfterDeprecCharge=new JABSRealTextField();
        spAfterDeprecCharge.setName("spAfterDeprecCharge");
        spAfterDeprecCharge.setNoOfChars(6);
        spAfterDeprecCharge.setFractionDigits(2);
        spAfterDeprecCharge.useFixedFractionDigits(true);
        spAfterDeprecCharge.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        spAfterDeprecCharge.setMaxValue(100.0);
        spAfterDeprecCharge.setMinValue(0.0);
        lblPercentage3=new JLabel("%");
        lblAfterDaysBM3 = new JLabel();
        lblAfterDaysBM3.setText(res.getString("lblDays"));

        spAfterDaysBM3 = new JABSSpinField();
        spAfterDaysBM3.setMinMaxValues(0, 999);
        spAfterDaysBM3.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        
        cbChargeWashesOnlyCOG3 = new JABSCheckBox();
        cbChargeWashesOnlyCOG3.setText(res.getString("cbOnlyChargeWashesCOG"));

        cbInvoiceFrequencyRelatedRentPrice = new JABSCheckBox();
        cbInvoiceFrequencyRelatedRentPrice.setText(res.getString("cbInvoiceFrequencyRelatedPrice"));
        cbInvWashBasedOnSoil = new JABSCheckBox();
        cbInvWashBasedOnSoil.setText(res.getString("cbInvWashBasedOnSoil"));
    }

    private void initializeBM4() {
        lblChargeWashesFor4 = new JLabel();
        lblChargeWashesFor4.setText(res.getString("lblChargeWashesFor4"));

        btnChargeWashesRBGroup = new JProductListPerCustomer.ChargeWashesRBGroup().createABSRBBtnGroup();
        lblChargeWashesFor4.setLabelFor(btnChargeWashesRBGroup);

        lblChargeWashesOnlyCOG4 = new JLabel();
        lblChargeWashesOnlyCOG4.setText(res.getString("lblChargeWashesOnlyCOG4"));

        btnChargeWashesOnlyCOG4 =
                ProductListPerCustomerTableModel.createChargeWashPriceTypesRBGroupModel().createABSRBBtnGroup();

        cbChargeLossBM4 = new JABSCheckBox();
        cbChargeLossBM4.setText(lossForPoolMethod == 2 ?
                                res.getString("cbChargeLossForPoolForNotReturned") :
                                res.getString("cbChargeLossForPoolForNotReturnedNoDays"));
        cbChargeLossBM4.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    cbChargeLossBM4Selected();
                }
            });
        // Starts at 1, but mapObjectToScreen overwrites it with the stored days or with 0,
        // depending on visibility.
        spAfterDaysBM4 = new JABSSpinField();
        spAfterDaysBM4.setIntValue(1);
        spAfterDaysBM4.setMinMaxValues(0, 999);

        lblAfterDaysBM4 = new JLabel();
        lblAfterDaysBM4.setText(res.getString("lblDays"));
    }

    private void initializeBM5() {
        // Only with the module do the BM5 radios, label and optional overuse box exist. The COG
        // and return-stock checkboxes below are always created.
        if(hasWashChangesPerWeek){
            lblChargeWashBasedOn = new JLabel();
            lblChargeWashBasedOn.setText(res.getString("lblChargeWashBasedOn"));

            rbRealQty5 = new JABSRadioButton();
            rbRealQty5.setText(res.getString("rbRealQuantities"));

            rbChangesPerWeek5 = new JABSRadioButton();
            rbChangesPerWeek5.setText(res.getString("rbChangesPerWeek"));

            if (settlementActive) {
                cbChargeOveruse5 = new JABSCheckBox();
                cbChargeOveruse5.setText(res.getString("cbChargeOveruse"));
            }

            ButtonGroup btnGroup5 = new ButtonGroup();
            btnGroup5.add(rbRealQty5);
            btnGroup5.add(rbChangesPerWeek5);
        }
        cbChargeWashesOnlyCOG5 = new JABSCheckBox();
        cbChargeWashesOnlyCOG5.setText(res.getString("cbChargeWashesOnlyCOG"));
        cbReturnStockAllowed5 = new JABSCheckBox();
        cbReturnStockAllowed5.setText(res.getString("cbReturnStockAllowed"));
    }

    /**
     * The combo and radio buttons get the ItemListener. The two BM3 radio groups and
     * rbChangesPerWeek get the property-change listener instead, so BM1 radio changes reach
     * updatePrices through that path. The BM5 radios exist only with the module, hence the guard.
     */
    private void addListeners() {

        myItemListener = new MyItemListener();
        cmbBillingMethod.addItemListener(myItemListener);
        rbMinTurnArround.addItemListener(myItemListener);
        rbMinQuantity.addItemListener(myItemListener);
        cbDelFreqRelatedPricing.addItemListener(myItemListener);
        if (hasWashChangesPerWeek) {
            rbRealQty5.addItemListener(myItemListener);
            rbChangesPerWeek5.addItemListener(myItemListener);
        }
        btnGroupInvBillingType.addPropertyChangeListener(rbGroupListener);
        rbPriceUsage.addPropertyChangeListener(rbGroupListener);
        rbChangesPerWeek.addPropertyChangeListener(rbGroupListener);
    }

    /**
     * Content of card "0"; it holds no controls.
     */
    private ABSGridBagPanel buildEmptyPanel(){
        ABSGridBagPanel gridBagPanel0 = new ABSGridBagPanel();

        return gridBagPanel0;
    }
    
    /**
     * The label and the first radio share row 1. The overuse checkbox takes its own row only with
     * settlement active, so without it the rows below move up by one.
     */
    private ABSGridBagPanel buildPanelForBM1(){

        ABSGridBagPanel gridBagPanel1 = new ABSGridBagPanel();
        int line = 1;
        gridBagPanel1.addComponent(lblChargeRentBasedOn, line, 1);
        gridBagPanel1.addComponent(rbFixedQty,  line++, 2);
        gridBagPanel1.addComponent(rbChangesPerWeek,  line++, 2);
        if (settlementActive) 
           gridBagPanel1.addAnchoredComponent(cbChargeOveruse1, line++, 2, GridBagConstraints.EAST);
        gridBagPanel1.addComponent(cbDelFreqRelatedPricing, line++, 2);
        gridBagPanel1.addComponent(cbChargeWashesOnlyCOG1, line, 2);
        return gridBagPanel1;
    }
    
    /**
     * The two BM2 inventory billing buttons fill rows 1 and 2. Both turnaround entries go into
     * column 3 of row 3, and visibility decides which one shows. Rent frequency is row 4, and
     * charge loss with days row 5.
     */
    private ABSGridBagPanel buildPanelForBM2(){

        ABSGridBagPanel gridBagPanel2 = new ABSGridBagPanel();
        
        int rowBM2 = 1;
        gridBagPanel2.addComponent(lblChargeRentOver, rowBM2, 1);
        gridBagPanel2.addComponent(btnGroupInvBillingTypeBM2.getRBButton(0), rowBM2++, 2);
        gridBagPanel2.addComponent(btnGroupInvBillingTypeBM2.getRBButton(1), rowBM2++, 2);
        gridBagPanel2.addComponent(lblChargeBasedOn, rowBM2, 1);
        gridBagPanel2.addComponent(rbMinTurnArround,rowBM2, 2);
        gridBagPanel2.addComponent(txtMinTurnAround,rowBM2, 3);
        gridBagPanel2.addComponent(spMinTurnArround, rowBM2, 3);
        gridBagPanel2.addComponent(lblPercentage2,rowBM2++,4);
        gridBagPanel2.addComponent(lblCalcRentEvery, rowBM2, 1);
        gridBagPanel2.addFilledComponent(cmbCalcRentEvery, rowBM2++, 2, 4, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel2.addFilledComponent(cbChargeLossBM2, rowBM2, 1, 2, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel2.addComponent(spAfterDaysBM2, rowBM2, 3, 1, 1);
        gridBagPanel2.addComponent(lblAfterDaysBM2, rowBM2, 4, 1, 1);
        return gridBagPanel2;
    }

    /**
     * Two columns. The left one stacks price usage buttons 1 to 3, inventory billing types, then
     * depreciation. Example: with on-site inventory and no settlement there are 3 usage rows and 5
     * type rows, so depreciation lands on row 9; without on-site inventory it lands on row 7.
     */
    private ABSGridBagPanel buildPanelForBM3() {

        ABSGridBagPanel gridBagPanel3 = new ABSGridBagPanel();

        int rowBM3 = 1;

        gridBagPanel3.addComponent(lblPriceUsage, rowBM3, 1);
        gridBagPanel3.addFilledComponent(rbPriceUsage.getRBButton(1), rowBM3++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel3.addFilledComponent(rbPriceUsage.getRBButton(2), rowBM3++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel3.addFilledComponent(rbPriceUsage.getRBButton(3), rowBM3++, 2, 2, 1, GridBagConstraints.HORIZONTAL);

        gridBagPanel3.addComponent(lblRentBasedOn, rowBM3, 1);
        gridBagPanel3.addFilledComponent(btnGroupInvBillingType.getRBButton(0), rowBM3++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel3.addFilledComponent(btnGroupInvBillingType.getRBButton(1), rowBM3++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel3.addFilledComponent(btnGroupInvBillingType.getRBButton(2), rowBM3++, 2, 2, 1, GridBagConstraints.HORIZONTAL);

        if (recOnSiteInv) {
            gridBagPanel3.addFilledComponent(btnGroupInvBillingType.getRBButton(3), rowBM3++, 2, 2, 1, GridBagConstraints.HORIZONTAL);

            if (!settlementActive) {
                // Type 4 and its after-weeks field appear only without settlement, matching where
                // mapScreenToObject stores after-weeks.
                gridBagPanel3.addFilledComponent(btnGroupInvBillingType.getRBButton(4), rowBM3, 2, 2, 1, GridBagConstraints.HORIZONTAL);
                gridBagPanel3.addComponent(spAfterWeeks, rowBM3, 4);
                gridBagPanel3.addComponent(lblAfterWeeks, rowBM3++, 5);
            }
        }

        gridBagPanel3.addComponent(lblAfterDeprecCharge, rowBM3, 1);
        gridBagPanel3.addComponent(spAfterDeprecCharge, rowBM3, 2);
        gridBagPanel3.addComponent(lblPercentage3, rowBM3, 3);

        // The right column restarts at row 1 from column 4. The overuse box shifts the other
        // checkboxes down by one row when settlement is active.
        rowBM3 = 1;
        if (settlementActive) {
            gridBagPanel3.addFilledComponent(cbChargeOveruse3, rowBM3++, 4, 2, 1, GridBagConstraints.HORIZONTAL);
        }
        gridBagPanel3.addFilledComponent(cbChargeWashesOnlyCOG3, rowBM3++, 4, 2, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel3.addFilledComponent(cbInvoiceFrequencyRelatedRentPrice, rowBM3++, 4, 2, 1, GridBagConstraints.HORIZONTAL);

        gridBagPanel3.addFilledComponent(cbInvWashBasedOnSoil, rowBM3++, 4, 2, 1, GridBagConstraints.HORIZONTAL);

        gridBagPanel3.addFilledComponent(cbChargeLossBM3, rowBM3, 4, 2, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel3.addComponent(spAfterDaysBM3, rowBM3, 6);
        gridBagPanel3.addComponent(lblAfterDaysBM3, rowBM3, 7);
        return gridBagPanel3;
    }

    /**
     * Charge-washes buttons 1 to 3, then COG buttons 0 to 4, each on its own row, with charge loss
     * and days on the last row.
     */
    private ABSGridBagPanel buildPanelForBM4() {
        ABSGridBagPanel gridBagPanel4 = new ABSGridBagPanel();
        int line = 1;

        gridBagPanel4.addComponent(lblChargeWashesFor4, line, 1);
        gridBagPanel4.addComponent(btnChargeWashesRBGroup.getRBButton(1), line++, 2);
        gridBagPanel4.addComponent(btnChargeWashesRBGroup.getRBButton(2), line++, 2);
        gridBagPanel4.addComponent(btnChargeWashesRBGroup.getRBButton(3), line++, 2);
        gridBagPanel4.addComponent(lblChargeWashesOnlyCOG4, line, 1);
        gridBagPanel4.addComponent(btnChargeWashesOnlyCOG4.getRBButton(0), line++, 2);
        gridBagPanel4.addComponent(btnChargeWashesOnlyCOG4.getRBButton(1), line++, 2);
        gridBagPanel4.addComponent(btnChargeWashesOnlyCOG4.getRBButton(2), line++, 2);
        gridBagPanel4.addComponent(btnChargeWashesOnlyCOG4.getRBButton(3), line++, 2);
        gridBagPanel4.addComponent(btnChargeWashesOnlyCOG4.getRBButton(4), line++, 2);
        gridBagPanel4.addComponent(cbChargeLossBM4, line, 2);
        gridBagPanel4.addComponent(spAfterDaysBM4, line, 3);
        gridBagPanel4.addComponent(lblAfterDaysBM4, line, 4);
        return gridBagPanel4;
    }

    /**
     * The BM5 radios and optional overuse rows come first only with the module; otherwise the two
     * checkboxes start at row 1.
     */
    private ABSGridBagPanel buildPanelForBM5() {
        int line = 1;
        ABSGridBagPanel gridBagPanel5 = new ABSGridBagPanel();
        if (hasWashChangesPerWeek) {
            gridBagPanel5.addComponent(lblChargeWashBasedOn, line, 1, 1, 1);
            gridBagPanel5.addComponent(rbRealQty5, line++, 2, 1, 1);
            gridBagPanel5.addComponent(rbChangesPerWeek5, line++, 2, 1, 1);
            if (settlementActive) {
                gridBagPanel5.addComponent(cbChargeOveruse5, line++, 2, 1, 1);
            }
        }
        gridBagPanel5.addComponent(cbChargeWashesOnlyCOG5, line++, 1, 2, 1);
        gridBagPanel5.addComponent(cbReturnStockAllowed5, line, 1, 2, 1);
        return gridBagPanel5;
    }

    /**
     * Each card is wrapped by getRightTopAlignedPanel, so every method panel sits at the top left
     * of the shared card area.
     */
    private void buildCardPanel(ABSGridBagPanel gridBagPanel0, ABSGridBagPanel gridBagPanel1, ABSGridBagPanel gridBagPanel2,
            ABSGridBagPanel gridBagPanel3, ABSGridBagPanel gridBagPanel4, ABSGridBagPanel gridBagPanel5) {
        
        cardPanel = new JPanel();
        cardLayout = new CardLayout();
        cardPanel.setLayout(cardLayout);
        
        cardPanel.add(getRightTopAlignedPanel(gridBagPanel0), "0");
        cardPanel.add(getRightTopAlignedPanel(gridBagPanel1), "1");
        cardPanel.add(getRightTopAlignedPanel(gridBagPanel2), "2");
        cardPanel.add(getRightTopAlignedPanel(gridBagPanel3), "3");
        cardPanel.add(getRightTopAlignedPanel(gridBagPanel4), "4");
        cardPanel.add(getRightTopAlignedPanel(gridBagPanel5), "5");
    }

    /**
     * The count passed to the container matches the types added. Example: with neither budget
     * protection nor image care there are 5 types (2, 1, 3, 4, 9); with either module, type 9 is
     * dropped and the count is 4.
     */
    private void buildPricesPanel() {
        int numberOfTypes = 5;
        if (hasBudgetProtection || hasImageCare) {
            numberOfTypes = 4;
        }
        pricesContainer = new ContractPricesContainer(numberOfTypes);
        pricesContainer.addPriceType(2);
        pricesContainer.addPriceType(1);
        pricesContainer.addPriceType(3);
        pricesContainer.addPriceType(4);
        if (!hasBudgetProtection && !hasImageCare) {
            pricesContainer.addPriceType(9);
        }

        pricesContainer.setParentTitle(res.getString("pricesContainer_ParentTitle"));
    }


    /**
     * Loads the billing object into every card, not only the selected one, so switching methods
     * later shows consistent values. The parent ContractProduct supplies product, size and
     * contract data. Nothing happens unless both objects exist and the parent ID is at least 0.
     * After the controls, it fetches prices and rebuilds the compliancy delegate and labels.
     */
    @Override
    protected void mapObjectToScreen(final ContractProductBilling cpb) {
        ContractProduct cp = (ContractProduct)getParentObject();

        // Editable only when access level is not 1 and mode is not 3; the same test recurs in most
        // methods below.
        boolean enabled = ((getAccessLevel() != 1) && (getMode() != 3));

        if (cpb != null && cp != null && cp.getID() >= 0) {
            productCompliancyRulePricing = cpb.getCompliancyRulePricing();
            contractProductPanel.mapObjectToPanel(cp);
            contractComponents = cp.getDtoContractForContractProduct();
            
            // A size code of "*" sets specialSize, which hides BM2 and disables BM3 inventory
            // billing options 0 and 1.
            boolean specialSize = "*".equals(cp.getSizeDefinition().getCode());
            boolean isProductLossForPool = (cp.getProduct() != null && cp.getProduct().isChargeLossForPool());

            // A stored BM4 with a sales-only product, catalogue sales licensed and the direct-sale
            // setting at 1 locks the combo to BM4, instead of offering options by merchandise
            // type.
            if ((cpb.getBillingMethod() == 4) && hasCatalogueSales && 
                    cp.getProduct().isSalesOnly() && ssDirectSaleProductsAllowed == 1) {
                restrictBMonBM4();
            } else {            
                // The combo is required only when a method is already stored. Merchandise type 3
                // hides options 1, 2, 3 and 5; type 2 or a special size hides BM2. BM5 also needs
                // a pack type other than 2 and a customer-related value above 0. Example: type 2,
                // pack type 1 and customerRelated 1 show options 1, 3, 4 and 5.
                cmbBillingMethod.setNotNull(cpb.getBillingMethod() > 0);
                cmbBillingMethod.setOptionVisible(1,
                        cp.getProduct().getTypeOfMerchandise() != 3);
                cmbBillingMethod.setOptionVisible(2,
                        (cp.getProduct().getTypeOfMerchandise() != 2 &&
                                cp.getProduct().getTypeOfMerchandise() != 3 && !specialSize));
                cmbBillingMethod.setOptionVisible(3,
                        cp.getProduct().getTypeOfMerchandise() != 3);
                cmbBillingMethod.setOptionVisible(5,
                           (cp.getProduct().getTypeOfMerchandise() != 3 &&
                            cp.getProduct().getPackType() != 2) && contractComponents!=null
                            && contractComponents.getCustomerRelated() > 0);

                cmbBillingMethod.setSelectedOption(cpb.getBillingMethod());
            }
            // Shows the card and applies setBillingControls; the explicit call just after repeats
            // it with the same merchandise type and size flag.
            updateBillingMethodPanel(cpb.getBillingMethod());

            setBillingControls(cp.getProduct().getTypeOfMerchandise(), specialSize);
            // The BM1 radio is selected after setBillingControls, which for merchandise type 1 has
            // just cleared that group.
            if (cpb.isChangesPerWeek())
                rbChangesPerWeek.setSelected(true);
            else
                rbFixedQty.setSelected(true);

            cbDelFreqRelatedPricing.setSelected(cpb.isRentPricePerFrequency());
            // Any nonzero COG value ticks the BM1 box, while BM1 itself stores 3 or 0.
            cbChargeWashesOnlyCOG1.setSelected(cpb.getChargeWashesOnlyForCOG()>0);
            
            if (settlementActive)  {
                cbChargeOveruse1.setSelected(cpb.isChargeOverUse());
            }
            // Outside mode 1, a stored minimum quantity of 0 selects turnaround, which shows the
            // stored value or, if that truncates to 0, the default. Example: stored 12.5 with
            // underUseMethod 2 shows 12 in the spinner, and stored 0 shows the setting's default.
            // In mode 1, turnaround is selected and both entries are zeroed.
            if(getMode()!=1){
                if(cpb.getMinimumQuantity()==0){
                    rbMinTurnArround.setSelected(true);
                    if (underUseMethod == UNDERUSEMETHOD_GARM_LINEN) {
                        if((int)cpb.getMinimumTurnAround() >0){
                            txtMinTurnAround.setValue(cpb.getMinimumTurnAround());
                        }
                        else{
                            txtMinTurnAround.setValue(minTurnAroundPerc);
                        }
                    }
                    else {
                        if ((int) cpb.getMinimumTurnAround() > 0) {
                            spMinTurnArround.setIntValue((int) cpb.getMinimumTurnAround());
                        } else {
                            spMinTurnArround.setIntValue((int) minTurnAroundPerc);
                        }
                    }
                }else{
                    rbMinQuantity.setSelected(true);
                    txtMinTurnAround.setValue(0.0);
                    spMinTurnArround.setIntValue(0);
                }
            }
            else{
                rbMinTurnArround.setSelected(true);
                rbMinQuantity.setSelected(false);
                txtMinTurnAround.setValue(0.0);
                spMinTurnArround.setIntValue(0);
            }
            
            txtMinTurnAround.setVisible(underUseMethod == UNDERUSEMETHOD_GARM_LINEN);
            spMinTurnArround.setVisible(underUseMethod != UNDERUSEMETHOD_GARM_LINEN);
            cmbCalcRentEvery.setSelectedOption(cpb.getMinimumFrequency());
            // Example: with underuse active, method 3 and no BM2 excess, only option 3 is visible
            // and the combo stays editable. With BM2 excess or underUseMethod 4, the combo is
            // disabled whatever options are visible.
            cmbCalcRentEvery.setOptionVisible(1, (hasBM2Excess || !hasUnderUse || (hasUnderUse &&
                                       (underUseMethod==2 || underUseMethod == UNDERUSEMETHOD_GARM_LINEN))));
            cmbCalcRentEvery.setOptionVisible(2, !hasUnderUse);
            cmbCalcRentEvery.setOptionVisible(3, (hasUnderUse &&
                                              (underUseMethod==1 || underUseMethod==3)));
            cmbCalcRentEvery.setOptionVisible(4, !hasUnderUse);
            cmbCalcRentEvery.setOptionVisible(5, !hasUnderUse);
            cmbCalcRentEvery.setEnabled(!hasBM2Excess && underUseMethod != UNDERUSEMETHOD_GARM_LINEN);
            // The BM2 inventory billing type is loaded only while its group is enabled.
            if (btnGroupInvBillingTypeBM2.isEnabled())
                btnGroupInvBillingTypeBM2.setSelectedValue(cpb.getInventoryBillingType());

            // Charge loss for pool needs both the contract setting (value 1) and the product flag.
            // The contract decides visibility, the product whether it can be ticked, and the
            // stored value shows only when both hold.
            boolean isContractChargeLoss =
                contractComponents != null ? (contractComponents.getChargeLossForPoolItems() == 1) : false;
            
            cbChargeLossBM2.setVisible(isContractChargeLoss);
            cbChargeLossBM2.setEnabled(enabled && isProductLossForPool);
            if (getMode() == 1)
                cbChargeLossBM2.setSelected(false);
            else
                cbChargeLossBM2.setSelected(isContractChargeLoss && isProductLossForPool ? 
                        cpb.isChargeLossForPool() : false);
            // The days spinner shows only for lossForPoolMethod 2. Otherwise it is hidden and set
            // to 0, and mapScreenToObject, which reads BM2 and BM3 days only from a visible
            // spinner, keeps the stored days.
            if (cbChargeLossBM2.isVisible() && (lossForPoolMethod == 2)) {
                spAfterDaysBM2.setVisible(true);
                lblAfterDaysBM2.setVisible(true);
                spAfterDaysBM2.setEnabled(enabled && cbChargeLossBM2.isSelected());
                spAfterDaysBM2.setIntValue(cpb.getChargeLossUniquePoolDays());
            }
            
            else {
                spAfterDaysBM2.setIntValue(0);
                spAfterDaysBM2.setVisible(false);
                lblAfterDaysBM2.setVisible(false);
            }            
            
            rbPriceUsage.setSelectedValue(cpb.getPriceUsage());            
            btnGroupInvBillingType.setSelectedValue(cpb.getInventoryBillingType());
            spAfterWeeks.setIntValue(cpb.getChargeRentNoReturnPoolAfterWks());
            
            // BM3 repeats the BM2 charge-loss logic on its own checkbox and spinner; all three
            // cards read the one stored charge-loss flag and days value.
            cbChargeLossBM3.setVisible(isContractChargeLoss);
            cbChargeLossBM3.setEnabled(enabled && isProductLossForPool);
            if (getMode() == 1)
                cbChargeLossBM3.setSelected(false);
            else
                cbChargeLossBM3.setSelected(isContractChargeLoss && isProductLossForPool ? 
                        cpb.isChargeLossForPool() : false);

            if (cbChargeLossBM3.isVisible() && (lossForPoolMethod == 2)) {
                spAfterDaysBM3.setVisible(true);
                lblAfterDaysBM3.setVisible(true);
                spAfterDaysBM3.setEnabled(enabled && cbChargeLossBM3.isSelected());
                spAfterDaysBM3.setIntValue(cpb.getChargeLossUniquePoolDays());
            } else {
                spAfterDaysBM3.setIntValue(0);
                spAfterDaysBM3.setVisible(false);
                lblAfterDaysBM3.setVisible(false);
            }

            // With settlement active, BM3 overuse follows the stored flag for inventory billing
            // type 1 and is cleared for type 0; other types leave the checkbox as it was.
            if (settlementActive) {
                if (cpb.getInventoryBillingType() == 1) {
                    cbChargeOveruse3.setSelected(cpb.isChargeOverUse());
                }
                else if (cpb.getInventoryBillingType() == 0) {
                    cbChargeOveruse3.setSelected(false);
                }
            }
            // In mode 1 depreciation starts at 0 instead of the stored percentage.
            if (getMode()==1) {
                spAfterDeprecCharge.setValue(0.0);
            } else {
                spAfterDeprecCharge.setValue(cpb.getPercentageAfterDepreciation());
            }
            // BM3 ticks its COG box only for the value 1 that BM3 itself stores; BM5 below ticks
            // only for 3.
            cbChargeWashesOnlyCOG3.setSelected(cpb.getChargeWashesOnlyForCOG() == 1);
            cbInvoiceFrequencyRelatedRentPrice.setSelected(cpb.isInvoiceFreqRelatedRentPrice());
            cbInvWashBasedOnSoil.setSelected(cpb.isInvWashBasedOnSoilCount());
            cbInvWashBasedOnSoil.setVisible(ssInvWashOnSoilCount);
            btnChargeWashesRBGroup.setSelectedValue(cpb.getChargeWashesPack());
            // The charge-washes choice is shown only for pack products of pack type 1 or 2, and
            // its label follows that visibility.
            btnChargeWashesRBGroup.setVisible(cp.getProduct() != null ? ((cp.getProduct().isPack()) && ((cp.getProduct().getPackType()==1)
                                               || (cp.getProduct().getPackType() == 2))) : false);
            lblChargeWashesFor4.setVisible(btnChargeWashesRBGroup.isVisible());
            btnChargeWashesOnlyCOG4.setSelectedValue(cpb.getChargeWashesOnlyForCOG());
            
            cbChargeLossBM4.setVisible(isContractChargeLoss);
            cbChargeLossBM4.setEnabled(enabled && isProductLossForPool);
            if (getMode() == 1) {
                cbChargeLossBM4.setSelected(false);
            } else
                cbChargeLossBM4.setSelected(isContractChargeLoss && isProductLossForPool ?
                        cpb.isChargeLossForPool() : false);

            if (cbChargeLossBM4.isVisible() && (lossForPoolMethod == 2)) {
                spAfterDaysBM4.setVisible(true);
                lblAfterDaysBM4.setVisible(true);
                spAfterDaysBM4.setEnabled(enabled && cbChargeLossBM4.isSelected());
                spAfterDaysBM4.setIntValue(cpb.getChargeLossUniquePoolDays());
            } else {
                spAfterDaysBM4.setIntValue(0);
                spAfterDaysBM4.setVisible(false);
                lblAfterDaysBM4.setVisible(false);
            }
            
            // Without the module the BM5 radios are null and skipped. Otherwise the stored
            // changes-per-week flag picks the radio, and overuse is kept only with changes per
            // week.
            if(hasWashChangesPerWeek){
                if(cpb.isChangesPerWeek())  {                
                    rbChangesPerWeek5.setSelected(true);
                    if (settlementActive) 
                        cbChargeOveruse5.setSelected(cpb.isChargeOverUse());
                }
                else{
                    rbChangesPerWeek5.setSelected(false);
                    if(!rbRealQty5.isSelected())
                        rbRealQty5.setSelected(true);
                    if (settlementActive)                     
                        cbChargeOveruse5.setSelected(false);
                }
            }
            cbChargeWashesOnlyCOG5.setSelected(cpb.getChargeWashesOnlyForCOG()==3);
            cbReturnStockAllowed5.setSelected(cpb.isReturnStockAllowed());
            // Prices are fetched after the combo and BM1 radios are set, because
            // getAndDisplayPrices reads the billing method and changes-per-week state from the
            // screen.
            getAndDisplayPrices(cpb, cp);            
            // Order matters. The delegate must exist before calculateBillingCompliancy gives it
            // customer data, and the billing call creates the list that the pricing call appends
            // to. Only then is the list handed to the delegate and the labels refreshed.
            initCompliancyDelegate(cp);
            calculateBillingCompliancy(cp, cpb);
            calculatePricingCompliancy(cp, cpb);
            billingCompliancyDelegate.setContractCompliancyList(contractBillingCompliancyList);
            setCompliancyDelegate(billingCompliancyDelegate);                                                              
            compliancyLabelBilling.refreshCompliancy();
            compliancyLabelBilling.setContractProductGroup(cpb);
            // Both labels take their mode from the billing delegate; no separate pricing delegate
            // is built.
            compliancyLabelBilling.setMode(billingCompliancyDelegate.getMode());
            
            compliancyLabelPricing.refreshCompliancy();
            compliancyLabelPricing.setContractProductGroup(cpb);
            compliancyLabelPricing.setMode(billingCompliancyDelegate.getMode());
        }
    }
    
    /**
     * Hides options 1, 2, 3 and 5 and selects 4, leaving BM4 as the only choice.
     */
    private void restrictBMonBM4() {
        cmbBillingMethod.setOptionVisible(1, false);
        cmbBillingMethod.setOptionVisible(2, false);
        cmbBillingMethod.setOptionVisible(3, false);
        cmbBillingMethod.setOptionVisible(5, false);

        cmbBillingMethod.setOptionVisible(4, true);
        cmbBillingMethod.setSelectedOption(4);
    }
    
    /**
     * Builds a throw-away ProductListPerCustomer from the contract product and the screen's
     * current billing choices. The contract manager fills its prices and discounts, and it is
     * handed to pricesContainer as parent object; updatePrices later reuses that object. Any
     * exception goes to ExceptionHandler, and the display keeps what it had.
     */
    protected void getAndDisplayPrices(ContractProductBilling cpb, ContractProduct cp) {
        try {
            ProductListPerCustomer dummyPLPC = new ProductListPerCustomer();
            // Without a product no prices are looked up, but contract discounts are still read
            // into the otherwise empty object.
            if (cp.getProduct() != null) {
                dummyPLPC.setProduct(cp.getProduct());
                dummyPLPC.setSizeDefinition(cp.getSizeDefinition());
                dummyPLPC.setFinishingMethod(cp.getFinishingMethod());
                dummyPLPC.setBillingMethod(cmbBillingMethod.getSelectedOption());
                dummyPLPC.setDateActive(cp.getStartDate());
                dummyPLPC.setDateInactive(cp.getEndDate());
                dummyPLPC.setChangesPerWeek(rbChangesPerWeek.isSelected());
                dummyPLPC.setPriceUsage(cpb.getPriceUsage());
                dummyPLPC.setInventoryBillingType(cpb.getInventoryBillingType()); 
                dummyPLPC.setChargeWashesOnlyForCOG(cpb.getChargeWashesOnlyForCOG());
                dummyPLPC.setRentPriceFrequency(cpb.isRentPricePerFrequency());
                // get the list and display the correct price only
                getGeneralPriceLists(cp, dummyPLPC);
            }
 
            // get the list
            ArrayList contractDiscountLists =
                ProxyAppServer.getInstance().getContractMgr().getContractDiscountLists(new SelectionCriteria(), cp.getContract().getID());
       
            //display discounts                                               
            for (Iterator it = contractDiscountLists.iterator(); it.hasNext();) {
                // Only discount lists of price types 1 and 2 are used. Each gets its full discount
                // list and the current contract discount, both evaluated at today's date.
                GeneralDiscountList cpl = (GeneralDiscountList)it.next();
                switch (cpl.getPriceType()) {
                case 1:
                    dummyPLPC.setAllDiscounts(1, 
                            ProxyAppServer.getInstance().getContractMgr().findGeneralDiscount(1, cpl,
                                                                     dummyPLPC,
                                                                     ABSUtil.fromDateToLong(new Date(System
                                                                                                     .currentTimeMillis()))));
                    dummyPLPC.setCurrentDiscount(1, 
                            ProxyAppServer.getInstance().getContractMgr().findGeneralContractDiscount(1, cpl,
                                                                    dummyPLPC,
                                                                    ABSUtil.fromDateToLong(new Date(System
                                                                                                    .currentTimeMillis()))));
                    break;
                    
                case 2:
                    dummyPLPC.setAllDiscounts(2, 
                            ProxyAppServer.getInstance().getContractMgr().findGeneralDiscount(2, cpl,
                                                                     dummyPLPC,
                                                                     ABSUtil.fromDateToLong(new Date(System
                                                                                                     .currentTimeMillis()))));
                    dummyPLPC.setCurrentDiscount(2, 
                            ProxyAppServer.getInstance().getContractMgr().findGeneralContractDiscount(2, cpl,
                                                                    dummyPLPC,
                                                                    ABSUtil.fromDateToLong(new Date(System
                                                                                                    .currentTimeMillis()))));
                    break;                                
                }
            }

            pricesContainer.setContract(((ContractProduct)getParentObject())
                    .getContract());            

            // Every shown price type gets priority 0. Type 9 follows the same module test as
            // buildPricesPanel, so the two stay in step, and the same table serves for prices and
            // discounts.
            Hashtable<Integer, Integer> pricePriorities = new Hashtable<Integer, Integer>();
            pricePriorities.put(2, 0);
            pricePriorities.put(1, 0);
            pricePriorities.put(3, 0);
            pricePriorities.put(4, 0);
            if (!hasBudgetProtection && !hasImageCare) {
                pricePriorities.put(9, 0);
            }

            // Decimals follow the contract currency, or 2 when no currency is set.
            int decimals =
                cp.getContract().getCurrency() != null ? cp.getContract().getCurrency().getDecimals() : 2;
            pricesContainer.setSettings(decimals, pricePriorities, pricePriorities);
            pricesContainer.setParentPO(dummyPLPC);
            // Prices are read-only in mode 3 or while no billing method is selected; updatePrices
            // applies the same access rule without disabling fields.
            if (getMode() == 3 || cmbBillingMethod.getSelectedItem() == null) {
                pricesContainer.setAccessLevel(1);
                pricesContainer.disablePriceDiscountFields();
            } else {
                pricesContainer.setAccessLevel(0);
            } 
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Fills the given object's prices per type from the contract's price lists, filtered by
     * contract code. It is shared by getAndDisplayPrices and updatePrices. A null contract product
     * or contract returns without changes.
     */
    protected void getGeneralPriceLists(ContractProduct cp, ProductListPerCustomer dummyPLPC) throws ServerArchipelException {
        if (cp == null || cp.getContract() == null) {
            return;
        }
        
        // get the list
        SelectionCriteria sc=new SelectionCriteria();
        sc.addCondition("code", 16, cp.getContract().getCode(), 9);
        ArrayList contractPriceLists =
            ProxyAppServer.getInstance().getContractMgr().getContractPriceLists(sc, cp.getContract().getID());
        
        // For changes per week or frequency-related rent pricing, rent prices (type 2) come from
        // the changes-per-week lookup up to the contract end date, and type 2 lists in the loop
        // below are then skipped.
        if (dummyPLPC.isChangesPerWeek() || dummyPLPC.isRentPriceFrequency()) {
            dummyPLPC.setAllChangePerWeekCurrentPrices(ProxyAppServer.getInstance().getContractMgr().findContractChangesPerWeekPrices(
                                                    cp.getContract().getID(),
                                                    ABSUtil.fromDateToLong(cp.getContract().getEndDate()),
                                                    dummyPLPC, true, false, cp.getContract().getCode()));
            dummyPLPC.setCurrentPrice(2, dummyPLPC.getCurrentPrice(2));
        }
        //display prices
        for (Iterator it = contractPriceLists.iterator(); it.hasNext();) {
            // The list's price type picks the slot. Both the full price list and the current
            // contract price are evaluated at today's date, and types other than 1, 2, 3, 4 and 9
            // are ignored.
            GeneralPriceList cpl = (GeneralPriceList)it.next();
            switch (cpl.getPriceType()) {
            case 1:
                dummyPLPC.setAllPrices(1, 
                         ProxyAppServer.getInstance().getContractMgr().findGeneralPrice(1, cpl,
                                                              dummyPLPC,
                                                              ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()))));
                dummyPLPC.setCurrentPrice(1, 
                         ProxyAppServer.getInstance().getContractMgr().findGeneralContractPrice(1, cpl,
                                                             dummyPLPC,
                                                             ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()))));
                break;
                
            case 2:                
                // A type 2 list is used only when no changes-per-week rule applies and no type 2
                // prices are set yet, so the first list that yields a non-empty result wins.
                // Example: if two type 2 lists exist and the first returns three prices, the
                // second is not queried.
                if (!dummyPLPC.isChangesPerWeek() && !dummyPLPC.isRentPriceFrequency() &&
                        (dummyPLPC.getAllPrices(2)==null || dummyPLPC.getAllPrices(2).size()==0)) {
                    dummyPLPC.setAllPrices(2, 
                             ProxyAppServer.getInstance().getContractMgr().findGeneralPrice(2, cpl,
                                                                  dummyPLPC,
                                                                  ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()))));
                    dummyPLPC.setCurrentPrice(2, 
                             ProxyAppServer.getInstance().getContractMgr().findGeneralContractPrice(2, cpl,
                                                                 dummyPLPC,
                                                                 ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()))));
                }
                break;                
            case 3:
                dummyPLPC.setAllPrices(3, 
                         ProxyAppServer.getInstance().getContractMgr().findGeneralPrice(3, cpl,
                                                              dummyPLPC,
                                                              ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()))));
                dummyPLPC.setCurrentPrice(3, 
                         ProxyAppServer.getInstance().getContractMgr().findGeneralContractPrice(3, cpl,
                                                             dummyPLPC,
                                                             ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()))));
                break;
                
            case 4:
                dummyPLPC.setAllPrices(4, 
                         ProxyAppServer.getInstance().getContractMgr().findGeneralPrice(4, cpl,
                                                              dummyPLPC,
                                                              ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()))));
                dummyPLPC.setCurrentPrice(4, 
                         ProxyAppServer.getInstance().getContractMgr().findGeneralContractPrice(4, cpl,
                                                             dummyPLPC,
                                                             ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()))));
                
                break;
                
            case 9:
                dummyPLPC.setAllPrices(9, 
                         ProxyAppServer.getInstance().getContractMgr().findGeneralPrice(9, cpl,
                                                              dummyPLPC,
                                                              ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()))));
                dummyPLPC.setCurrentPrice(9, 
                         ProxyAppServer.getInstance().getContractMgr().findGeneralContractPrice(9, cpl,
                                                             dummyPLPC,
                                                             ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()))));
                break;                
            }
        }
    }    

    /**
     * Writes back only the controls of the selected billing method. Several other fields are set
     * to neutral values (pack 1, price usage 0, minimum quantity and turnaround 0) so settings of
     * other methods do not linger. Fields a case does not touch keep their loaded value, and the
     * billing ID is copied from the parent contract product.
     */
    @Override
    protected void mapScreenToObject(final ContractProductBilling cpb) {
        ContractProduct cp = (ContractProduct)getParentObject();
        if (cpb != null && cp.getID() >= 0) {
            cpb.setID(getParentObject().getID());
            cpb.setBillingMethod(cmbBillingMethod.getSelectedOption());
            switch (cpb.getBillingMethod()) {
            case 1:                
                cpb.setChangesPerWeek(rbChangesPerWeek.isSelected());
                if(settlementActive)
                    cpb.setChargeOverUse(cbChargeOveruse1.isSelected());
                cpb.setRentPricePerFrequency(cbDelFreqRelatedPricing.isSelected());
                cpb.setChargeWashesPack(1);
                // BM1 stores COG as 3 when ticked and 0 otherwise, the same encoding as BM5.
                cpb.setChargeWashesOnlyForCOG(cbChargeWashesOnlyCOG1.isSelected() ? 3 : 0);
                cpb.setPriceUsage(0);
                cpb.setMinimumQuantity(0);//0-min_turnaround; 1-min_quantity
                cpb.setMinimumTurnAround(0.0); 
                break;
            case 2:
                // underUseMethod 4 takes the decimal field, and any other value the spinner's
                // integer, matching the visibility set in mapObjectToScreen.
                cpb.setMinimumTurnAround(underUseMethod == UNDERUSEMETHOD_GARM_LINEN ? txtMinTurnAround.getValue() : spMinTurnArround.getIntValue());
                cpb.setMinimumFrequency(cmbCalcRentEvery.getSelectedOption());
                cpb.setMinimumQuantity(rbMinQuantity.isSelected() ? 1 : 0);
                cpb.setChargeWashesPack(1);
                cpb.setChargeWashesOnlyForCOG(0);
                cpb.setPriceUsage(0);  
                cpb.setInventoryBillingType(btnGroupInvBillingTypeBM2.getSelectedValue());
                
                // Days are copied only from a visible spinner, so with lossForPoolMethod other
                // than 2 the stored days stay as loaded.
                if (spAfterDaysBM2 != null && spAfterDaysBM2.isVisible()) {
                    cpb.setChargeLossUniquePoolDays(spAfterDaysBM2.getIntValue());
                }
                // A disabled checkbox never stores true, even if it shows as ticked.
                cpb.setChargeLossForPool(cbChargeLossBM2.isEnabled() && cbChargeLossBM2.isSelected());
                break;
            case 3:
                // The test reads the price usage already on the object; the radio group's value is
                // copied only a few lines further down. Usage 3 stores inventory billing type 0.
                if (cpb.getPriceUsage() != 3) {
                    cpb.setInventoryBillingType(btnGroupInvBillingType.getSelectedValue());
                } else {
                    cpb.setInventoryBillingType(0);
                }
                if (settlementActive) {                    
                    cpb.setChargeOverUse(cbChargeOveruse3.isSelected());
                }
                cpb.setPercentageAfterDepreciation((float) spAfterDeprecCharge.getValue());                
                cpb.setChargeWashesOnlyForCOG(cbChargeWashesOnlyCOG3.isSelected() ? 1 : 0);
                cpb.setPriceUsage(rbPriceUsage.getSelectedValue());                
                // Stored only while the checkbox is enabled, which enableControlsForPriceUsage
                // limits to type 0 with split invoices per activity and no wash usage.
                cpb.setInvoiceFreqRelatedRentPrice(cbInvoiceFrequencyRelatedRentPrice.isSelected() &&
                                                   cbInvoiceFrequencyRelatedRentPrice.isEnabled());
                
                cpb.setMinimumQuantity(0);
                cpb.setMinimumTurnAround(0.0); 
            
                // After-weeks is stored only where buildPanelForBM3 places its field: on-site
                // inventory recorded and settlement off.
                if (recOnSiteInv && !settlementActive) {
                    cpb.setChargeRentNoReturnPoolAfterWks(spAfterWeeks.getIntValue());
                }
                
                cpb.setChargeLossForPool(cbChargeLossBM3.isSelected());
                cpb.setInvWashBasedOnSoilCount(cbInvWashBasedOnSoil.isSelected());
                
                if (spAfterDaysBM3 != null && spAfterDaysBM3.isVisible()) {
                    cpb.setChargeLossUniquePoolDays(spAfterDaysBM3.getIntValue());
                }
                // BM3 also stores the charge-washes pack from the BM4 radio group while that group
                // is visible, and 1 otherwise.
                if (btnChargeWashesRBGroup.isVisible())
                    cpb.setChargeWashesPack(btnChargeWashesRBGroup.getSelectedValue());
                else 
                    cpb.setChargeWashesPack(1);
                break;
            case 4:
                if (btnChargeWashesRBGroup.isVisible())
                   cpb.setChargeWashesPack(btnChargeWashesRBGroup.getSelectedValue());
                else
                   cpb.setChargeWashesPack(1);             
                cpb.setChargeWashesOnlyForCOG(btnChargeWashesOnlyCOG4.getSelectedValue());
                cpb.setPriceUsage(0);
                cpb.setMinimumQuantity(0);
                cpb.setMinimumTurnAround(0.0); 
                
                // BM4 encodes charge loss as inventory billing type 4 with the spinner's days.
                // Without it, the type is 0 and charge loss is off.
                if (cbChargeLossBM4.isVisible() && cbChargeLossBM4.isSelected()) {
                    cpb.setInventoryBillingType(4);
                    cpb.setChargeLossUniquePoolDays(spAfterDaysBM4.getIntValue());
                    cpb.setChargeLossForPool(true);
                } else {
                    cpb.setInventoryBillingType(0);
                    cpb.setChargeLossForPool(false);
                }
                break;
               
            case 5:            
                if(hasWashChangesPerWeek){
                    cpb.setChangesPerWeek(rbChangesPerWeek5.isSelected());
                    if(settlementActive)
                        cpb.setChargeOverUse(cbChargeOveruse5.isSelected());
                }
                cpb.setChargeWashesOnlyForCOG(cbChargeWashesOnlyCOG5.isSelected() ? 3 : 0);
                cpb.setReturnStockAllowed(cbReturnStockAllowed5.isSelected());
                cpb.setPriceUsage(0);
                cpb.setChargeWashesPack(1);
                cpb.setMinimumQuantity(0);
                cpb.setMinimumTurnAround(0.0); 
                break;
            }
            // Once a compliancy delegate is installed, which mapObjectToScreen does, the billing
            // group's rule is read back from the billing compliancy label.
            if (delegate != null) {
                cpb.setCompliancyRule(compliancyLabelBilling.getCompliancyRule(
                            IContractFields.FIELDS.billingGroup.getName()));
            }
        }
    }

    /* (non-Javadoc)
     * @see obvatia.swing.calendar.DateChangeListener#dateChanged(obvatia.swing.calendar.DateChangeEvent)
     */
    @Override
    public void dateChanged(DateChangeEvent e) {

    }

    /**
     * Applies merchandise-type rules to the card of the currently selected method only; other
     * cards are left untouched. It runs whenever the card changes and again from
     * mapObjectToScreen.
     */
    private void setBillingControls(int typeOfMerchandise, boolean specialSize) {

        boolean enabled = ((getAccessLevel() != 1) && (getMode() != 3));
        if (cmbBillingMethod.getSelectedOption() == 1) { //Only BM1

            switch (typeOfMerchandise) {
            case 1:

                // With merchandise type 1 in BM1, the group is cleared and only fixed quantity
                // stays selectable. The COG box, which depends on changes per week, is therefore
                // disabled and unticked.
                btnGroup1.clearSelection();
                rbFixedQty.setEnabled(enabled);
                rbChangesPerWeek.setEnabled(false);
                cbChargeWashesOnlyCOG1.setEnabled(enabled && rbChangesPerWeek.isSelected());
                if (!rbChangesPerWeek.isSelected())
                    cbChargeWashesOnlyCOG1.setSelected(false);
                break;
            case 2:
                rbFixedQty.setEnabled(enabled);
                rbChangesPerWeek.setEnabled(enabled);
                break;           
            }
        }
        if (cmbBillingMethod.getSelectedOption() == 2) { //Only BM2    
        	// The rent-frequency combo is required only while BM2 is selected.
        	cmbCalcRentEvery.setNotNull(true);
            // Option 0 is disabled only for the combination of underUseMethod 4, merchandise type
            // 2 and a special size. Option 1 needs underUseMethod above 3 and is also refused for
            // method 4 with type 1. Example: method 4, type 2 and a normal size enable both;
            // method 2 enables only option 0.
            btnGroupInvBillingTypeBM2.setOptionEnabled(0,
                                                       underUseMethod != 4 || typeOfMerchandise != 2 || !specialSize);
            btnGroupInvBillingTypeBM2.setOptionEnabled(1,
                                                       underUseMethod > 3 && (underUseMethod != 4 || typeOfMerchandise != 1));

        }
        else {
        	cmbCalcRentEvery.setNotNull(false);
        }
        
        // Called for every method, but it acts only when BM3 is selected.
        enableAndSelectInvBillingTypeForBM3(typeOfMerchandise, specialSize);

        if (cmbBillingMethod.getSelectedOption() == 4) {//Only BM4
            switch (typeOfMerchandise) {
            case 1:
            case 2:
                btnChargeWashesOnlyCOG4.setEnabled(enabled);
                // The fifth COG option (index 4) is open for type 1, and for type 2 only when the
                // contract allows automatic sales.
                btnChargeWashesOnlyCOG4.getRBButton(4).setEnabled(enabled && ((typeOfMerchandise != 2) || 
                        (contractComponents != null && contractComponents.isAllowAutomaticSales())));
                break;
            // Type 3 fixes the COG choice at 4. Any other type, including -1 for a missing
            // product, fixes it at 0 with the group disabled while button 4 follows the edit
            // rights.
            case 3:
                btnChargeWashesOnlyCOG4.setEnabled(false);
                btnChargeWashesOnlyCOG4.setSelectedValue(4);
                break;
            default:
                btnChargeWashesOnlyCOG4.setEnabled(false);
                btnChargeWashesOnlyCOG4.setSelectedValue(0);
                btnChargeWashesOnlyCOG4.getRBButton(4).setEnabled(enabled);
            }

        }
        
        if (cmbBillingMethod.getSelectedOption() == 5) {//Only BM5                    
            switch (typeOfMerchandise) {
            case 1:
                // Merchandise type 1 forces real quantities and blocks changes per week; other
                // types leave both radios to the user.
                if(hasWashChangesPerWeek){
                    rbRealQty5.setSelected(true);
                    rbRealQty5.setEnabled(enabled);
                    rbChangesPerWeek5.setEnabled(false);
                }
                break;
            default:
                if(hasWashChangesPerWeek){
                    rbRealQty5.setEnabled(enabled);
                    rbChangesPerWeek5.setEnabled(enabled);
                    if (settlementActive) 
                        cbChargeOveruse5.setEnabled(enabled);
                }
                break;
            }
            
            // Only BM5 calls setDefaultControlsForLease, which switches the rent price title;
            // every other method restores it with true.
            setDefaultControlsForLease();            
        }
        else {
            pricesContainer.changeRentPriceTitle(true);
        }
    }

    /**
     * Switches the rent price title to the BM5 variant. Overuse is enabled only while changes per
     * week is selected and access level is 0, a narrower test than the usual enabled flag.
     */
    private void setDefaultControlsForLease() {
        pricesContainer.changeRentPriceTitle(false);
        
        // the overuse check box only exists when settlement is active
        if (hasWashChangesPerWeek && settlementActive) {
            if (rbChangesPerWeek5.isSelected()) {
                cbChargeOveruse5.setEnabled(getAccessLevel() == 0);
            } else {
                cbChargeOveruse5.setEnabled(false);
            }
        }                    
    }
    
    /**
     * A special size disables options 0 and 1 and, at access level 0, selects 1. Otherwise option
     * 0 is always disabled and merchandise type 2 selects 0. In mode 1, a product of another type
     * showing type 1, while option 0 is already disabled, is moved back to 0.
     */
    private void enableAndSelectInvBillingTypeForBM3(int typeOfMerchandise, boolean specialSize) {
        if (cmbBillingMethod.getSelectedOption() == 3) { //Only BM3
            if (specialSize) {
                btnGroupInvBillingType.setOptionEnabled(0, false);
                btnGroupInvBillingType.setOptionEnabled(1, false);
                if(getAccessLevel()==0){
                    btnGroupInvBillingType.setSelectedValue(1);
                }
            } else {
                if (getMode() == 1 && 
                        !btnGroupInvBillingType.getRBButton(0).isEnabled() &&
                        (btnGroupInvBillingType.getSelectedValue() == 1 && 
                         typeOfMerchandise != 2)) {
                    btnGroupInvBillingType.setSelectedValue(0);
                }
                if (typeOfMerchandise==2){
                    btnGroupInvBillingType.setSelectedValue(0);
                }
                btnGroupInvBillingType.setOptionEnabled(0, false);
            }
        }
    }         
    
    /**
     * Placing the panel NORTH in one BorderLayout and that wrapper WEST in another keeps it at
     * preferred size in the top-left corner of the card instead of stretched, indented 65 pixels
     * from the left.
     */
    private JPanel getRightTopAlignedPanel(JPanel initialPanel) {
        JPanel panel1 = new JPanel();
        panel1.setBorder(new EmptyBorder(new Insets(0, 65, 0, 0)));
        panel1.setLayout(new BorderLayout());
        panel1.add(initialPanel, BorderLayout.NORTH);
        JPanel panel2 = new JPanel();
        panel2.setLayout(new BorderLayout());
        panel2.add(panel1, BorderLayout.WEST);
        return panel2;        
    }
    
    /**
     * Reacts to values published by other contract product components. A soil count method is
     * remembered against cbInvWashBasedOnSoil; then, for non-temporary events only, that
     * checkbox's enabled state is recomputed.
     */
    @Override
    public void componentValueChanged(ComponentValueChangedEvent evt) {
        if ("ContractProductOrdering.SoilCountMethod".equals(evt.getComponentName()) && 
                (evt.getNewValue() != null)) {
            setInitialValue(cbInvWashBasedOnSoil, "ContractProductOrdering.SoilCountMethod",
                    evt.getNewValue());
        }
        
        // Temporary events still record the soil count method above but skip the re-evaluation.
        if (evt.isTemporary())
            return;
        
        if ((getParentObject() != null)) {
            enableInvWashBasedOnSoilCount(((ContractProduct) getParentObject()).getProduct());
        }
    }    

    /**
     * Shows the card named after the combo's current option, then refreshes the soil-count
     * checkbox, the charge-washes visibility and the per-method controls from the parent's
     * product.
     */
    private void updateBillingMethodPanel(int selectedOption) {
        cardLayout.show(cardPanel, String.valueOf(cmbBillingMethod.getSelectedOption()));
        
        if ((getParentObject() != null)) {
            Product prod = ((ContractProduct) getParentObject()).getProduct();
            // -1 for a missing product matches no explicit case in setBillingControls and falls
            // into the default branches of BM4 and BM5.
            int typeOfMerchandise = prod != null ? prod.getTypeOfMerchandise() : -1;
            boolean isSizeStar = prod != null ? "*".equals(((ContractProduct)getParentObject()).
                    getSizeDefinition().getCode()) : false;
            enableInvWashBasedOnSoilCount(prod);
            btnChargeWashesRBGroup.setVisible(prod != null ? ((prod.isPack()) && ((prod.getPackType() == 1)
                                               || (prod.getPackType() == 2))) : false);
            lblChargeWashesFor4.setVisible(btnChargeWashesRBGroup.isVisible());
            setBillingControls(typeOfMerchandise, isSizeStar);
        }
    }
    
    /**
     * Re-queries prices into the object that getAndDisplayPrices gave pricesContainer, after
     * copying the current screen choices into it. Before the first load that object is null, and
     * only the access level is set. Errors are shown in a dialog here.
     */
    private void updatePrices() {
        if (pricesContainer == null)
            return;
        
        pricesContainer.setAccessLevel(getMode() != 3 && cmbBillingMethod.
                                                  getSelectedItem() != null ? 0
                                                  : 1);

        ProductListPerCustomer plpc = (ProductListPerCustomer)pricesContainer.getParentPO();
        if (plpc == null)
            return;
        
        try {                        
            plpc.setBillingMethod(cmbBillingMethod.getSelectedOption());
            plpc.setChangesPerWeek(rbChangesPerWeek.isSelected());
            plpc.setRentPriceFrequency(cbDelFreqRelatedPricing.isSelected());
            // COG comes from whichever card is selected, in that card's encoding.
            plpc.setChargeWashesOnlyForCOG(getChargesWashesOnlyForCOGBasedOnBM());
            // Price usage counts only for BM3; other methods send 0.
            if ((rbPriceUsage != null) && (plpc.getBillingMethod() == 3)) {
                plpc.setPriceUsage(rbPriceUsage.getSelectedValue());
            }
            else {
                plpc.setPriceUsage(0);
            }
            
            ContractProduct cp = (ContractProduct)getParentObject();
            getGeneralPriceLists(cp, plpc);
            
            pricesContainer.setParentPO(plpc);
        }
        catch (Exception ex) {            
            ExceptionHandler.handleWithDialog(ex, ex.getMessage());
        }
    }

    /**
     * Events reporting DESELECTED are dropped. A combo change emits one for the old item and one
     * SELECTED for the new, so it is handled once.
     */
    private class MyItemListener implements ItemListener {
        /* (non-Javadoc)
         * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
         */
        @Override
        public void itemStateChanged(ItemEvent ie) {
            if (ie.getStateChange() == ItemEvent.DESELECTED)
                return;
                    
            boolean enabled = (getAccessLevel() != 1) && (getMode() != 3);
            if (ie.getSource() == cmbBillingMethod) {
                updateBillingMethodPanel(cmbBillingMethod.getSelectedOption());
                updatePrices();
            }

            // With settlement active, real quantities turn BM5 overuse off and clear it, while
            // changes per week makes it editable again.
            if (hasWashChangesPerWeek) {

                if (settlementActive) {
                    if (ie.getSource() == rbRealQty5) {
                        cbChargeOveruse5.setEnabled(false);
                        cbChargeOveruse5.setSelected(false);
                    }
                    if (ie.getSource() == rbChangesPerWeek5) {
                        cbChargeOveruse5.setEnabled(enabled);
                    }
                }
            }
            // Picking turnaround enables whichever entry underUseMethod shows: the decimal field
            // for 4, the spinner otherwise.
            if (ie.getSource() == rbMinTurnArround ){
                if (underUseMethod==UNDERUSEMETHOD_GARM_LINEN){               
                    txtMinTurnAround.setEnabled(enabled);
                }
                else{
                    spMinTurnArround.setEnabled(enabled);
                }
            }
            
            if(ie.getSource()==cbDelFreqRelatedPricing){           
                updatePrices();
            }
            // Picking minimum quantity zeroes and disables the turnaround entry, so
            // mapScreenToObject stores turnaround 0 with minimum quantity 1.
            if (ie.getSource() == rbMinQuantity){
                if (underUseMethod==UNDERUSEMETHOD_GARM_LINEN){ 
                    txtMinTurnAround.setValue(0.0);                
                    txtMinTurnAround.setEnabled(false);
                }
                else  {
                    spMinTurnArround.setIntValue(0);
                    spMinTurnArround.setEnabled(false);
                }
            }
        }
    }

    private class MyPropertyChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            boolean enabled = ((getAccessLevel() != 1) && (getMode() != 3));
            // Price usage 3 counts as wash usage and disables the rent-related BM3 fields.
            boolean isWashPriceUsage = (rbPriceUsage != null) && (rbPriceUsage.getSelectedValue() == 3);

            // Depreciation is editable only for inventory types 1 and 2 without wash usage, and
            // after-weeks only for type 4.
            if (evt.getSource() == btnGroupInvBillingType) {
                switch (btnGroupInvBillingType.getSelectedValue()) {
                case 0:
                    spAfterDeprecCharge.setEnabled(false);
                    break;
                case 1:
                    spAfterDeprecCharge.setEnabled(enabled && !isWashPriceUsage);
                    break;
                case 2:
                    spAfterDeprecCharge.setEnabled(enabled && !isWashPriceUsage);
                    break;                
                case 3:
                    spAfterDeprecCharge.setEnabled(false);
                    break;
                case 4:
                    spAfterWeeks.setEnabled(enabled && !isWashPriceUsage);
                    spAfterDeprecCharge.setEnabled(false);
                    break;
                // For a selected value outside 0..4, after-weeks is disabled and cleared.
                default:
                    spAfterWeeks.setEnabled(false);
                    spAfterWeeks.setValue(0);
                }
            }
            if(evt.getSource()==rbPriceUsage){
                enableControlsForPriceUsage(isWashPriceUsage);
                updatePrices();
            }
            // Changes per week enables the BM1 COG box; fixed quantity disables and unticks it.
            // Prices are re-queried because changes per week selects a different rent price
            // source.
            if (evt.getSource() == rbChangesPerWeek) {                
                cbChargeWashesOnlyCOG1.setEnabled(enabled && rbChangesPerWeek.isSelected());
                if (!rbChangesPerWeek.isSelected()) {
                    cbChargeWashesOnlyCOG1.setSelected(false);
                }
                updatePrices();
            }
        }
    }

    /**
     * Wash usage (3) clears and disables the inventory billing types; any other usage re-enables
     * the group and selects type 1. Dependent fields are then recomputed from that new selection:
     * after-weeks needs type 4, depreciation types 1 or 2, the COG box wash usage, and
     * invoice-frequency pricing type 0 with split invoices per activity. Each control that ends
     * disabled is reset.
     */
    private void enableControlsForPriceUsage(boolean isWashPriceUsage) {
        boolean enabled = ((getAccessLevel() != 1) && (getMode() != 3));
            btnGroupInvBillingType.setEnabled(enabled && !isWashPriceUsage);
            if (isWashPriceUsage) {
                btnGroupInvBillingType.deselectAll();
            } else {
                btnGroupInvBillingType.setSelectedValue(1);
            }
            spAfterWeeks.setEnabled(enabled && !isWashPriceUsage && (btnGroupInvBillingType.getSelectedValue() ==
                                                                     4));
            if (!spAfterWeeks.isEnabled()) {
                spAfterWeeks.setValue(0);
            }
            spAfterDeprecCharge.setEnabled(enabled && !isWashPriceUsage
                                           && (btnGroupInvBillingType.getSelectedValue() == 1 ||
                                               btnGroupInvBillingType.getSelectedValue() == 2));

            cbChargeWashesOnlyCOG3.setEnabled(enabled && isWashPriceUsage);
            if (!cbChargeWashesOnlyCOG3.isEnabled()) {
                cbChargeWashesOnlyCOG3.setSelected(false);
            }            
            // Example: usage 1 selects type 1, so depreciation is enabled while invoice-frequency
            // pricing, which needs type 0, is disabled and unticked until type 0 is chosen.
            cbInvoiceFrequencyRelatedRentPrice.setEnabled(enabled && ((btnGroupInvBillingType.getSelectedValue() == 0)) &&
                                                           (contractComponents != null && contractComponents.isSplitInvoicesPerActivity()) && !isWashPriceUsage);
            if (!cbInvoiceFrequencyRelatedRentPrice.isEnabled()) {
                cbInvoiceFrequencyRelatedRentPrice.setSelected(false);
            }
    }
    
    /**
     * Editable only when all of these hold: BM3, merchandise type 1 or 2, a soil-count contract, a
     * soil count method above 0 remembered by componentValueChanged, and on-site inventory
     * recorded.
     */
    private void enableInvWashBasedOnSoilCount(Product prod) {
        boolean enabled = (getAccessLevel() != 1) && (getMode() != 3);
        Integer soilCountMethod = (Integer) getRelatedValueForComponent(cbInvWashBasedOnSoil,
                "ContractProductOrdering.SoilCountMethod");
        if (cmbBillingMethod.getSelectedOption() == 3 &&
                prod != null && (prod.getTypeOfMerchandise() == 1 || 
                prod.getTypeOfMerchandise() == 2) && contractComponents != null &&
                contractComponents.isSoilCount() && (soilCountMethod != null) && 
                (soilCountMethod > 0) && recOnSiteInv) {
            cbInvWashBasedOnSoil.setEnabled(enabled);
        } else {
            cbInvWashBasedOnSoil.setEnabled(false);
        }
    }   
    
    /**
     * Ticking raises the spinner's minimum to 1 before filling in the contract's default days (1
     * without contract data). Unticking lowers the minimum to 0 first, so the value can return to
     * 0.
     */
    private void cbChargeLossBM2Selected() {
        boolean enabled = ((getAccessLevel() != 1) && (getMode() != 3));
        if (cbChargeLossBM2.isSelected()) {
            spAfterDaysBM2.setEnabled(enabled);
            int contractChargeLossDays = contractComponents != null ? contractComponents.getChargeLossForUniquePoolDays() : 1;
            spAfterDaysBM2.setMinMaxValues(1, 999);
            spAfterDaysBM2.setIntValue(contractChargeLossDays);
        } else {
            spAfterDaysBM2.setEnabled(false);
            spAfterDaysBM2.setMinMaxValues(0, 999);
            spAfterDaysBM2.setIntValue(0);
        }
    }
    
    /**
     * Same rule as cbChargeLossBM2Selected, applied to the BM3 days spinner.
     */
    private void cbChargeLossBM3Selected() {
        boolean enabled = ((getAccessLevel() != 1) && (getMode() != 3));
        if (cbChargeLossBM3.isSelected()) {
            spAfterDaysBM3.setEnabled(enabled);
            int contractChargeLossDays = contractComponents != null ? contractComponents.getChargeLossForUniquePoolDays() : 1;
            spAfterDaysBM3.setMinMaxValues(1, 999);
            spAfterDaysBM3.setIntValue(contractChargeLossDays);
        } else {
            spAfterDaysBM3.setEnabled(false);
            spAfterDaysBM3.setMinMaxValues(0, 999);
            spAfterDaysBM3.setIntValue(0);
        }
    }
    
    /**
     * Same rule again for the BM4 days spinner; mapScreenToObject stores these days whenever the
     * BM4 checkbox is visible and ticked.
     */
    private void cbChargeLossBM4Selected() {
        boolean enabled = ((getAccessLevel() != 1) && (getMode() != 3));
        if (cbChargeLossBM4.isSelected()) {
            spAfterDaysBM4.setEnabled(enabled);
            int contractChargeLossDays = contractComponents != null ? contractComponents.getChargeLossForUniquePoolDays() : 1;
            spAfterDaysBM4.setMinMaxValues(1, 999);
            spAfterDaysBM4.setIntValue(contractChargeLossDays);
        } else {
            spAfterDaysBM4.setEnabled(false);
            spAfterDaysBM4.setMinMaxValues(0, 999);
            spAfterDaysBM4.setIntValue(0);
        }
    }

    /**
     * Creates a new delegate on every load, carrying the contract and the current access level and
     * mode; its mode is later copied to both compliancy labels.
     */
    protected void initCompliancyDelegate(ContractProduct cp) {
        billingCompliancyDelegate = new CompliancyDelegate();
        billingCompliancyDelegate.setContract(cp.getContract());
        billingCompliancyDelegate.setAccessLevel(getAccessLevel());
        billingCompliancyDelegate.setMode(getMode());
    }

    /**
     * Builds the billing group's ContractCompliancy. In mode 1 the rule comes from the
     * contract-level setting for the billing group, otherwise from the billing object. The
     * attribute is looked up by internal name and the first hit attached. If either lookup fails,
     * the error is reported and the entry is still added; customer compliancy rows then go to the
     * delegate.
     */
    protected void calculateBillingCompliancy(ContractProduct cp, ContractProductBilling po) {
        try {
            // Capacity 2: this entry plus the pricing entry that calculatePricingCompliancy
            // appends.
            contractBillingCompliancyList = new ArrayList<ContractCompliancy>(2);
            ContractCompliancy cc = new ContractCompliancy();
            cc.setContract(cp.getContract());
            if (getMode() == 1) {
                try {
                    commonProductBillingCompliancy = ProxyAppServer.getInstance().getContractMgr().
                        getContractCompliancyForContractAttributeName(cp.getContract().getID(), IContractFields.FIELDS.billingGroup.getName());
                } catch (ServerArchipelException e) {
                   ExceptionHandler.handle(e);
                }
                cc.setCompliancyRule(commonProductBillingCompliancy);
            }
            else {
                cc.setCompliancyRule(po.getCompliancyRule());
            }
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("internalName", 7, IContractFields.FIELDS.billingGroup.getName(),
                            9);
            try {
                List<ContractAttribute> caList =
                    ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, ContractAttribute.class);
                if (caList.size() > 0)
                    cc.setContractAttribute(caList.get(0));
            } catch (ServerArchipelException e) {
                ExceptionHandler.handle(e);
            }
            contractBillingCompliancyList.add(cc);

            List<DTOCustomerContractCompliancy> customersList = ProxyAppServer.getInstance().
                getContractMgr().getCustomerBillingCompliancyForContractProduct(cp.getContract().getID(), po.getID());

            billingCompliancyDelegate.setData(customersList);
        } catch (ServerArchipelException e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Stores the delegate in the inherited field and collects this form's registered compliancy
     * labels again.
     */
    @Override
    public void setCompliancyDelegate(CompliancyDelegate delegate) {
        this.delegate = delegate;
        registeredLabels = getRegisteredLabels(this);
    }
    
    /**
     * Same construction for the pricing group, appended to the list created by
     * calculateBillingCompliancy, so it must run after that method; it gives the delegate no
     * customer data.
     */
    protected void calculatePricingCompliancy(ContractProduct cp, ContractProductBilling po) {
            ContractCompliancy cc = new ContractCompliancy();
            cc.setContract(cp.getContract());
            if (getMode() == 1) {
                try {
                    commonProductPricingCompliancy = ProxyAppServer.getInstance().getContractMgr().
                        getContractCompliancyForContractAttributeName(cp.getContract().getID(), IContractFields.FIELDS.pricingGroup.getName());
                } catch (ServerArchipelException e) {
                    ExceptionHandler.handle(e);
                }
                cc.setCompliancyRule(commonProductPricingCompliancy);
            }
            else {
                cc.setCompliancyRule(productCompliancyRulePricing);
            }
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("internalName", 7, 
                            IContractFields.FIELDS.pricingGroup.getName(),
                            9);
            try {
                List<ContractAttribute> caList =
                    ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, ContractAttribute.class);
                if (caList.size() > 0)
                    cc.setContractAttribute(caList.get(0));
            } catch (ServerArchipelException e) {
                ExceptionHandler.handle(e);
            }
            contractBillingCompliancyList.add(cc);
    }
    
    /**
     * Drops pricesContainer so a late updatePrices call returns early. It also strips
     * property-change listeners from the billing method combo before the base class cleans up.
     */
    @Override
    public void actionDestroy() {
        if (pricesContainer != null) {
            pricesContainer = null;
        }

        PropertyChangeListener list[] = cmbBillingMethod.getPropertyChangeListeners();
        for (PropertyChangeListener listener: list)
            cmbBillingMethod.removePropertyChangeListener(listener);
        list = null;
        
        super.actionDestroy();
    }
    
    /**
     * Both persistence calls send the current billing object to the contract manager, and any
     * exception propagates to the caller.
     */
    @Override
    public void store() throws Exception {
        ProxyAppServer.getInstance().getContractMgr().storeContractComponents(getCurrentObject());
    }

    @Override
    public void create() throws Exception {
        ProxyAppServer.getInstance().getContractMgr().createContractComponents(getCurrentObject());
    }
    
    /**
     * Gives the COG value in the encoding each method stores in mapScreenToObject. BM1 and BM5 use
     * 3 for ticked, BM3 uses 1, BM4 its radio value, and BM2 or no method gives 0. updatePrices
     * passes it to the price lookup.
     */
    public int getChargesWashesOnlyForCOGBasedOnBM() {
        switch (cmbBillingMethod.getSelectedOption()) {
        case 1:
            return cbChargeWashesOnlyCOG1.isSelected() ? 3 : 0;
        case 2:
            return 0;
        case 3:
            return cbChargeWashesOnlyCOG3.isSelected() ? 1 : 0;
        case 4:
            return btnChargeWashesOnlyCOG4.getSelectedValue();
        case 5:
            return cbChargeWashesOnlyCOG5.isSelected() ? 3 : 0;
        default:
            return 0;
        }
    }
}
