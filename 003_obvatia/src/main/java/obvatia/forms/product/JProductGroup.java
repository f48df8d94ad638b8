/*
 * A Swing edit form for one product group record, which it creates, loads, updates and deletes
 * through the product manager obtained from ProxyAppServer. initialize first reads system
 * settings, the database customer code and the plant's licensed modules into boolean fields, and
 * those flags decide which optional widgets are built. jbInit calls initialize and then places the
 * widgets that exist in a header grid and a row of tabs. mapScreenToObject and mapObjectToScreen
 * copy values between the widgets and a ProductGroup, testing the same flags before they touch an
 * optional widget. validateObject adds checks on activity changes and on the two-digit legacy code
 * before deferring to the superclass.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Activity;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.forms.billing.SpecialChargeChildTable;
import obvatia.forms.billing.SpecialChargeChildTableProductGroup;
import obvatia.forms.billing.TaxGroupComboBox;
import obvatia.forms.billing.TurnoverGroupComboBox;
import obvatia.forms.garment.StockRoomComboBox;
import obvatia.forms.plant.PlantDepartmentComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSLegacyCodeTextField;
import obvatia.swing.JFlexComponent;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The form for one ProductGroup. lblCode, txtCode, lblDescription, txtDescription and
 * descriptionsGrid come from the superclass, and jbInit places them next to the widgets declared
 * here.
 */
public final class JProductGroup extends JPOCodeMLDescription {
    protected JABSCheckBox cbActive;
    protected JLabel lblActive;
    protected ActivityComboBox cmbActivity;
    protected JLabel lblActivity;
    protected JABSLegacyCodeTextField txtLegacyCode;
    protected JLabel lblPlantDepartment;
    protected JLabel lblSoilReceivingPlantDepartment;
    protected PlantDepartmentComboBox cmbPlantDepartment;
    protected PlantDepartmentComboBox cmbSoilReceivingPlantDepartment;
    protected JLabel lblLegacyCode;
    protected JLabel lblTaxGroup;
    protected TaxGroupComboBox cmbTaxGroup;
    protected JTabbedPane tabPanel;
    /**
     * Set by initializeModules from the WASHROOM module. Together with hasRouteAssistantContract
     * it decides whether the product control tab exists, and on its own it decides the four
     * washroom checkboxes.
     */
    protected boolean hasWashRoom;
    /**
     * Set from the RELATEDLOANBILLING module. The loan turnover combo is built whenever turnover
     * groups are defined, but it is only laid out, mapped and copied from the rent combo while
     * this flag is true.
     */
    protected boolean hasRelatedLoansBilling;
    JLabel lblExcludeFrom;
    JABSCheckBox chkCorrectionShortages;
    JABSCheckBox chkCorrectionOverDeliveries;
    /**
     * Bundle "ProductGroup_Res", assigned as the first step of initialize so that every label text
     * below can be looked up.
     */
    ABSResourceBundle res;
    /**
     * The object last passed through either map method. validateObject and
     * getAvailableSizeGroupingCodeFromDb read its ID, so they rely on a record having been mapped
     * first.
     */
    protected ProductGroup productGroup;
    protected SpecialChargeChildTable specialChargesTable;
    protected JABSFaddingLabel lblDefaultTurnoverGroups;
    protected JLabel lblTurnoverGroupRent;
    protected TurnoverGroupComboBox cmbTurnoverGroupRent;
    protected JLabel lblTurnoverGroupWash;
    protected TurnoverGroupComboBox cmbTurnoverGroupWash;
    protected JLabel lblTurnoverGroupReplacement;
    protected TurnoverGroupComboBox cmbTurnoverGroupReplacement;
    protected JLabel lblTurnoverGroupSales;
    protected TurnoverGroupComboBox cmbTurnoverGroupSales;
    protected JLabel lblTurnoverGroupLoss;
    protected TurnoverGroupComboBox cmbTurnoverGroupLoss;
    protected JLabel lblTurnoverGroupAdvance;
    protected TurnoverGroupComboBox cmbTurnoverGroupAdvance;
    protected JLabel lblTurnoverGroupCorrections;
    protected TurnoverGroupComboBox cmbTurnoverGroupCorrections;
    protected JLabel lblTurnoverGroupRentNotRet;
    protected TurnoverGroupComboBox cmbTurnoverGroupRentNotRet;
    protected JLabel lblTurnoverGroupLoan;
    protected TurnoverGroupComboBox cmbTurnoverGroupLoan;
    /**
     * Value of the USETURNOVERGROUP setting. When it is false, none of the turnover labels or
     * combos is created, and every later use of them sits inside a check on this flag.
     */
    protected boolean defineTurnoverGroups;
    /**
     * The activity the record had when it was put on screen by mapObjectToScreen. validateObject
     * compares the current combo selection against it.
     */
    protected Activity oldActivity = null;
    /**
     * True only when the TAXDEFINITION setting is exactly "EU". With defineTurnoverGroups, the
     * turnover combos are then reloaded for the selected tax group instead of keeping one fixed
     * list.
     */
    protected boolean isTaxDefinitionEU;
    /**
     * True when the database code matches CustomerCode.STE, ignoring case. Either this or isMER
     * switches on the two-digit numeric legacy code and its range check in validateObject.
     */
    boolean isSTE;
    /**
     * Same test as isSTE, but against CustomerCode.MER.
     */
    boolean isMER;
    protected JLabel lblTurnoverGroupWashCOG;
    protected TurnoverGroupComboBox cmbTurnoverGroupWashCOG;
    //components for tab product control
    protected JABSFaddingLabel lblProductGrpControl;
    protected JABSCheckBox cbMountingProduct;
    protected JABSCheckBox cbShowOnMountingOrder;
    protected JABSCheckBox cbShowOnDismountingOrder;
    protected JABSCheckBox cbShowOnPicklistRsc;
    protected JABSCheckBox cbUseGradeCategoryDefect;
    
    //components for tab specials
    boolean hasCancellationFee;
    /**
     * Set from the BUNDLESORT module. It gates the bundle sort heading and checkbox, which share
     * the top rows of the specials tab with the calculation block.
     */
    boolean hasBundleSort;
    protected JABSFaddingLabel lblCalculation;
    protected JABSFaddingLabel lblBundleSort;
    /**
     * Three-option radio group built from CalcMethodRBBtnGroup. Its selected value, 0, 1 or 2, is
     * stored as the product group's calculation type.
     */
    protected ABSRBBtnGroup rbCalcMethod;
    private JABSCheckBox cbAllowBundleSort;
    /**
     * Set from the CENTRALSTOCK module. When it is true, two rows of stockroom widgets, one for
     * regular sizes and one for special sizes, appear on the specials tab.
     */
    private boolean hasCentralStock;
    private JABSFaddingLabel lblStockroom;
    /**
     * While this box is ticked, the regular-size stockroom combo is enabled and required. When it
     * is unticked, mapScreenToObject stores a null default stockroom, whatever the combo shows.
     */
    private JABSCheckBox cbStockroomRegularSizes;
    /**
     * Marks the regular-size default stockroom as fixed. It can only be enabled while a stockroom
     * is selected, and it is cleared whenever the combo selection or the enabling checkbox
     * changes.
     */
    private JABSCheckBox cbFixedStockroomRegularSizes;
    private JABSCheckBox cbStockroomSpecialSizes;
    private JABSCheckBox cbFixedStockroomSpecialSizes;
    private StockRoomComboBox cmbStockroomRegularSizes;
    private StockRoomComboBox cmbStockroomSpecialSizes;
    private JLabel lblStockroom1;
    private JLabel lblStockroom2;
    
    /**
     * Set from the FLEXFIELDS module. It decides whether jFlexComp is created and whether it takes
     * part in layout, mapping and validation.
     */
    private boolean hasFlexFields;
    protected JFlexComponent jFlexComp;
    /**
     * Set from the OUTSCANBULKPUTUPPERROUTE module. It controls cbIncludeInFullLoad, which is
     * stored on the object as full load 1 or 0.
     */
    private boolean hasOutscanBulkPutUpPerRoute;
    protected JABSCheckBox cbIncludeInFullLoad;
    /**
     * Set from the CHARGESPECIALSIZE module. It gates the size billing group tab and the size
     * groups copied between that table and the object.
     */
    private boolean hasChargeSizeSpecial;
    /**
     * Value of the SPLITSOILTICKETS setting. It only decides whether the soil receiving department
     * row is laid out; the combo is built and mapped in every case.
     */
    private boolean splitSoilTickets;

	/**
	 * Created in jbInit rather than initialize, and only when hasChargeSizeSpecial is true. It
	 * holds the size groups of the record being shown.
	 */
	private SizeBillGroupPerProdGroupTable sizeBillGroupPerProdGroupTable;
	/**
	 * Choices for the size billing group table. They are fetched for the group shown at the time
	 * of the first mapObjectToScreen and then reused for every later record shown by this form.
	 */
	private ArrayList<SizeBillingGroup> sizeBillingGroupList = null;
	/**
	 * Set from the ROUTEASSISTANTCONTRACT module. Together with hasWashRoom it decides the product
	 * control tab and the mounting product checkbox.
	 */
	private boolean hasRouteAssistantContract;

    
    /**
     * Starts with an empty ProductGroup as the current object, so the form has something to map
     * before any record is loaded. The description length is set to 30.
     */
    public JProductGroup() {
        setCurrentObject(new ProductGroup());
        setDescriptionLength(30);
    }

    /**
     * The server generates the new record's ID. That ID is written back onto the current object so
     * that later store and remove calls address the same row.
     */
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    /**
     * The class argument tells the generic loader which type to return for this ID.
     */
    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, ProductGroup.class);
    }

    /**
     * Deletes by the current object's ID alone. The object must already carry an ID, from create
     * or load.
     */
    public void remove() throws Exception {
        (ProxyAppServer.getInstance().getProductMgr()).genericDelete(
            getCurrentObject().getID(),
            ProductGroup.class
            );
    }

    /**
     * Sends the whole current object to the generic update. mapScreenToObject is what fills it
     * with the screen values.
     */
    public void store() throws Exception {
        (ProxyAppServer.getInstance().getProductMgr()).genericUpdate(getCurrentObject());
    }

    /**
     * The order matters here. The settings, customer code and module flags are read before any
     * widget is built, because those flags decide which optional widgets exist at all.
     */
    protected void initialize() {
        res = ABSResourceBundle.getBundle("ProductGroup_Res");
        super.initialize();
        initializeSystemSettings();
        initializeCustomersCode();
        initializeModules();

        // Narrows the inherited code field to the tiny width.
        txtCode.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("lblActive_Text"));
        cbActive.setName("cbActive");
        lblActivity = new JLabel();
        lblActivity.setText(res.getString("lblActivity_Text"));
        cmbActivity = ActivityComboBox.createComboBox();
        lblActivity.setLabelFor(cmbActivity);
        cmbActivity.setNotNull(true);
        cmbActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbActivity.setName("cmbActivity");
        lblPlantDepartment = new JLabel();
        lblPlantDepartment.setText(res.getString("lblPlantDepartment_Text"));
        cmbPlantDepartment = PlantDepartmentComboBox.createComboBox();
        lblPlantDepartment.setLabelFor(cmbPlantDepartment);
        cmbPlantDepartment.setNotNull(true);
        cmbPlantDepartment.setName("cmbPlantDepartment");
        cmbPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Only departments of the current business unit's plant are offered; the plant ID is
        // passed to the refresh.
        cmbPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        lblSoilReceivingPlantDepartment = new JLabel();
        lblSoilReceivingPlantDepartment.setText(res.getString("lblSoilReceivingPlantDepartment_Text"));
        cmbSoilReceivingPlantDepartment = PlantDepartmentComboBox.createComboBox();
        lblSoilReceivingPlantDepartment.setLabelFor(cmbSoilReceivingPlantDepartment);
        // Unlike the plant department, the soil receiving department may be left empty.
        cmbSoilReceivingPlantDepartment.setNotNull(false);
        cmbSoilReceivingPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbSoilReceivingPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        cmbSoilReceivingPlantDepartment.setName("cmbSoilReceivingPlantDepartment");    
        lblTaxGroup = new JLabel();
        lblTaxGroup.setText(res.getString("lblTaxGroup_Text"));
        cmbTaxGroup = TaxGroupComboBox.createComboBox();
        cmbTaxGroup.setName("cmbTaxGroup");
        lblTaxGroup.setLabelFor(cmbTaxGroup);
        cmbTaxGroup.setNotNull(true);
        cmbTaxGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        if (defineTurnoverGroups && isTaxDefinitionEU)
            cmbTaxGroup.addActionListener(e -> taxGroupActions());
        lblLegacyCode = new JLabel();
        // The legacy code field is tied to its label. For the two customer codes it is limited to
        // two digits and both the field and its label are made visible.
        txtLegacyCode = new JABSLegacyCodeTextField(lblLegacyCode);
        if (isSTE || isMER) {
            txtLegacyCode.setNoOfChars(2);
            txtLegacyCode.setAllowOnlyDigits(true);
            lblLegacyCode.setVisible(true);
            txtLegacyCode.setVisible(true);
        }
        txtLegacyCode.setName("txtLegacyCode");
        // The special charges table receives this form. It always forms the first tab, and
        // mapScreenToObject copies its rows into the object.
        specialChargesTable = new SpecialChargeChildTableProductGroup(this);
        specialChargesTable.setPreferredSize(ABSGridBagPanel.HUGE_3_FIELD);
        specialChargesTable.setName("specialChargesTable");
        // The turnover widgets are created only under this setting, which matches the checks in
        // jbInit and in both map methods.
        if (defineTurnoverGroups) initializeTurnoverGroupsComponents();
        lblExcludeFrom = new JLabel(res.getString("lblExcludeFrom"));
        chkCorrectionShortages = new JABSCheckBox(res.getString("chkCorrectionShortages"));
        chkCorrectionShortages.setName("chkCorrectionShortages");
        chkCorrectionOverDeliveries = new JABSCheckBox(res.getString("chkCorrectionOverDeliveries"));
        chkCorrectionOverDeliveries.setName("chkCorrectionOverDeliveries");

        // The full load checkbox is built only with the bulk put-up module; both map methods and
        // jbInit check the same flag.
        if( hasOutscanBulkPutUpPerRoute ) {
            cbIncludeInFullLoad = new JABSCheckBox();
            cbIncludeInFullLoad.setText(res.getString("lblIncludeInFullLoad"));
            cbIncludeInFullLoad.setName("cbIncludeInFullLoad");
        }
       
        initializeProductControlTab();

        initializeSpecialsTab();
        // The flex component is keyed by "ProductGroup" and given this form. Its panel is built
        // later in jbInit through jFlexComp.initialize.
        if (hasFlexFields) { jFlexComp = new JFlexComponent("ProductGroup",this); }     
    }

    /**
     * Reacts to the tax group combo. A selected group reloads all ten turnover combos with that
     * group's ID, for example refresh(7) for tax group 7. A null selection empties all ten, so no
     * turnover group from another tax group can stay selected.
     */
    private void taxGroupActions() {
        TaxGroup tg = (TaxGroup) cmbTaxGroup.getSelectedItem();
        if (tg != null) {
            refreshTurnoverGroupComboBoxes(tg);
        } else {
            removeTurnoverGroupComboBoxes();
        }
    }

    /**
     * Empties all ten turnover combos. It is used when no tax group is selected.
     */
    private void removeTurnoverGroupComboBoxes() {
        cmbTurnoverGroupRent.removeAllItems();
        cmbTurnoverGroupWash.removeAllItems();
        cmbTurnoverGroupReplacement.removeAllItems();
        cmbTurnoverGroupSales.removeAllItems();
        cmbTurnoverGroupLoss.removeAllItems();
        cmbTurnoverGroupAdvance.removeAllItems();
        cmbTurnoverGroupCorrections.removeAllItems();
        cmbTurnoverGroupWashCOG.removeAllItems();
        cmbTurnoverGroupLoan.removeAllItems();
        cmbTurnoverGroupRentNotRet.removeAllItems();
    }

    /**
     * Reloads each turnover combo with the tax group's ID, so each one lists only groups belonging
     * to that tax group.
     */
    private void refreshTurnoverGroupComboBoxes(TaxGroup tg) {
        cmbTurnoverGroupRent.refresh(tg.getID());
        cmbTurnoverGroupWash.refresh(tg.getID());
        cmbTurnoverGroupReplacement.refresh(tg.getID());
        cmbTurnoverGroupSales.refresh(tg.getID());
        cmbTurnoverGroupLoss.refresh(tg.getID());
        cmbTurnoverGroupAdvance.refresh(tg.getID());
        cmbTurnoverGroupCorrections.refresh(tg.getID());
        cmbTurnoverGroupWashCOG.refresh(tg.getID());
        cmbTurnoverGroupLoan.refresh(tg.getID());
        cmbTurnoverGroupRentNotRet.refresh(tg.getID());
    }

    /**
     * Builds a label and a required combo for each of the ten turnover kinds, each combo with
     * setOptimiseCombo(false). The rent combo also gets a listener that propagates its choice to
     * related combos.
     */
    private void initializeTurnoverGroupsComponents() {
        lblDefaultTurnoverGroups = new JABSFaddingLabel();
        lblDefaultTurnoverGroups.setText(res.getString("titleDefaultTrnGrp"));
        lblDefaultTurnoverGroups.setName("lblDefaultTurnoverGroups");
        lblTurnoverGroupRent = new JLabel();
        lblTurnoverGroupRent.setText(res.getString("cmbRent"));
        cmbTurnoverGroupRent = TurnoverGroupComboBox.createComboBox();
        cmbTurnoverGroupRent.setOptimiseCombo(false);
        cmbTurnoverGroupRent.setNotNull(true);
        cmbTurnoverGroupRent.setName("cmbTurnoverGroupRent");
        lblTurnoverGroupRent.setLabelFor(cmbTurnoverGroupRent);
        lblTurnoverGroupRent.setName("lblTurnoverGroupRent");
        // Choosing a rent turnover group also selects the same group as the advance and
        // corrections group, and as the loan group under related loans billing. This saves
        // entering the usual same value three or four times.
        cmbTurnoverGroupRent.addActionListener((new ActionListener() {

                public void actionPerformed(ActionEvent e) {

                    // The propagation happens only when getMode() is 1. In any other mode,
                    // changing rent leaves the other combos as they are.
                    if (getMode() != 1) return;

                    TurnoverGroup tgr;
                    tgr = (TurnoverGroup) cmbTurnoverGroupRent.getSelectedItem();
                    cmbTurnoverGroupAdvance.setSelectedItem(tgr);
                    cmbTurnoverGroupCorrections.setSelectedItem(tgr);
                    if (hasRelatedLoansBilling) cmbTurnoverGroupLoan.setSelectedItem(tgr);
                }
                }));
        lblTurnoverGroupWash = new JLabel();
        lblTurnoverGroupWash.setText(res.getString("cmbWash"));
        lblTurnoverGroupWash.setName("lblTurnoverGroupWash");
        cmbTurnoverGroupWash = TurnoverGroupComboBox.createComboBox();
        cmbTurnoverGroupWash.setNotNull(true);
        cmbTurnoverGroupWash.setOptimiseCombo(false);
        lblTurnoverGroupWash.setLabelFor(cmbTurnoverGroupWash);
        cmbTurnoverGroupWash.setName("cmbTurnoverGroupWash");
        lblTurnoverGroupReplacement = new JLabel();
        lblTurnoverGroupReplacement.setText(res.getString("cmbReplacement"));
        lblTurnoverGroupReplacement.setName("lblTurnoverGroupReplacement");
        cmbTurnoverGroupReplacement = TurnoverGroupComboBox.createComboBox();
        cmbTurnoverGroupReplacement.setOptimiseCombo(false);
        cmbTurnoverGroupReplacement.setNotNull(true);
        cmbTurnoverGroupReplacement.setName("cmbTurnoverGroupReplacement");
        lblTurnoverGroupReplacement.setLabelFor(cmbTurnoverGroupReplacement);
        lblTurnoverGroupSales = new JLabel();
        lblTurnoverGroupSales.setText(res.getString("cmbSales"));
        lblTurnoverGroupSales.setName("lblTurnoverGroupSales");
        cmbTurnoverGroupSales = TurnoverGroupComboBox.createComboBox();
        cmbTurnoverGroupSales.setOptimiseCombo(false);
        cmbTurnoverGroupSales.setNotNull(true);
        cmbTurnoverGroupSales.setName("cmbTurnoverGroupSales");
        lblTurnoverGroupSales.setLabelFor(cmbTurnoverGroupSales);
        lblTurnoverGroupLoss = new JLabel();
        lblTurnoverGroupLoss.setText(res.getString("cmbLoss"));
        lblTurnoverGroupLoss.setName("lblTurnoverGroupLoss");
        cmbTurnoverGroupLoss = TurnoverGroupComboBox.createComboBox();
        cmbTurnoverGroupLoss.setOptimiseCombo(false);
        cmbTurnoverGroupLoss.setNotNull(true);
        cmbTurnoverGroupLoss.setName("cmbTurnoverGroupLoss");
        lblTurnoverGroupLoss.setLabelFor(cmbTurnoverGroupLoss);
        lblTurnoverGroupAdvance = new JLabel();
        lblTurnoverGroupAdvance.setText(res.getString("cmbTurnoverGroupAdvance"));
        lblTurnoverGroupAdvance.setName("lblTurnoverGroupAdvance");
        cmbTurnoverGroupAdvance = TurnoverGroupComboBox.createComboBox();
        cmbTurnoverGroupAdvance.setOptimiseCombo(false);
        cmbTurnoverGroupAdvance.setNotNull(true);
        cmbTurnoverGroupAdvance.setName("cmbTurnoverGroupAdvance");
        lblTurnoverGroupAdvance.setLabelFor(cmbTurnoverGroupAdvance);
        lblTurnoverGroupCorrections = new JLabel();
        lblTurnoverGroupCorrections.setText(res.getString("cmbTurnoverGroupCorrections"));
        lblTurnoverGroupCorrections.setName("lblTurnoverGroupCorrections");
        cmbTurnoverGroupCorrections = TurnoverGroupComboBox.createComboBox();
        cmbTurnoverGroupCorrections.setOptimiseCombo(false);
        cmbTurnoverGroupCorrections.setNotNull(true);
        cmbTurnoverGroupCorrections.setName("cmbTurnoverGroupCorrections");
        lblTurnoverGroupCorrections.setLabelFor(cmbTurnoverGroupCorrections);
        lblTurnoverGroupWashCOG = new JLabel();
        lblTurnoverGroupWashCOG.setText(res.getString("cmbWashCOG"));
        lblTurnoverGroupWashCOG.setName("lblTurnoverGroupWashCOG");
        cmbTurnoverGroupWashCOG = TurnoverGroupComboBox.createComboBox();
        cmbTurnoverGroupWashCOG.setNotNull(true);
        cmbTurnoverGroupWashCOG.setOptimiseCombo(false);
        cmbTurnoverGroupWashCOG.setName("cmbTurnoverGroupWashCOG");
        lblTurnoverGroupWashCOG.setLabelFor(cmbTurnoverGroupWashCOG);
        lblTurnoverGroupLoan = new JLabel();
        lblTurnoverGroupLoan.setText(res.getString("cmbTurnoverGroupLoan"));
        lblTurnoverGroupLoan.setName("lblTurnoverGroupLoan");
        cmbTurnoverGroupLoan = TurnoverGroupComboBox.createComboBox();
        cmbTurnoverGroupLoan.setOptimiseCombo(false);
        cmbTurnoverGroupLoan.setNotNull(true);
        cmbTurnoverGroupLoan.setName("cmbTurnoverGroupLoan");
        lblTurnoverGroupLoan.setLabelFor(cmbTurnoverGroupLoan);
        lblTurnoverGroupRentNotRet = new JLabel();
        lblTurnoverGroupRentNotRet.setText(res.getString("cmbRentNotRet"));
        lblTurnoverGroupRentNotRet.setName("lblTurnoverGroupRentNotRet");
        cmbTurnoverGroupRentNotRet = TurnoverGroupComboBox.createComboBox();
        cmbTurnoverGroupRentNotRet.setNotNull(true);
        cmbTurnoverGroupRentNotRet.setOptimiseCombo(false);
        cmbTurnoverGroupRentNotRet.setName("cmbTurnoverGroupRentNotRet");
        lblTurnoverGroupRentNotRet.setLabelFor(cmbTurnoverGroupRentNotRet);
    }

    /**
     * The mounting product checkbox and the tab heading exist if either module is present. The
     * four show and grade checkboxes exist only with the washroom module, and jbInit and both map
     * methods repeat these two conditions exactly.
     */
    private void initializeProductControlTab() {
        if (hasWashRoom || hasRouteAssistantContract ) {
            lblProductGrpControl = new JABSFaddingLabel();
            lblProductGrpControl.setText(res.getString("lblProductGrpControl"));
            lblProductGrpControl.setName("lblProductGrpControl");
            cbMountingProduct = new JABSCheckBox(res.getString("mountingProduct"));
            cbMountingProduct.setName("cbMountingProduct");
        }
        if (hasWashRoom) {
            cbShowOnMountingOrder = new JABSCheckBox(res.getString("showOnMountingOrder"));
            cbShowOnMountingOrder.setName("cbShowOnMountingOrder");
            cbShowOnDismountingOrder = new JABSCheckBox(res.getString("showOnDismountingOrder"));
            cbShowOnDismountingOrder.setName("cbShowOnDismountingOrder");
            cbShowOnPicklistRsc = new JABSCheckBox(res.getString("showOnPicklistRsc"));
            cbShowOnPicklistRsc.setName("cbShowOnPicklistRsc");
            cbUseGradeCategoryDefect = new JABSCheckBox(res.getString("useGradeCategoryDefect"));
            cbUseGradeCategoryDefect.setName("cbUseGradeCategoryDefect");
        }
    }

    /**
     * Builds the optional widgets of the specials tab: calculation method, central stock
     * stockrooms and bundle sort, each under its own module flag.
     */
    private void initializeSpecialsTab() {
        if (hasCancellationFee) {
            lblCalculation = new JABSFaddingLabel();
            lblCalculation.setText(res.getString("lblCalculation"));
            lblCalculation.setName("lblCalculation");
            // The radio group is produced from the CalcMethodRBBtnGroup model, which defines the
            // three options 0, 1 and 2.
            rbCalcMethod = new CalcMethodRBBtnGroup().createABSRBBtnGroup();
            rbCalcMethod.setName("rbCalcMethod");
        }
        if (hasCentralStock) {
            lblStockroom = new JABSFaddingLabel();
            lblStockroom.setText(res.getString("lblStockroom_Text"));
            lblStockroom.setName("lblStockroom");

            cbStockroomRegularSizes = new JABSCheckBox();
            cbStockroomRegularSizes.setText(res.getString("cbStockroomRegularSizes_Text"));
            cbStockroomRegularSizes.setName("cbStockroomRegularSizes");
            // The listener refers to the combo and the fixed checkbox created just below; they
            // exist by the time a click arrives. Ticking the box enables the combo and makes it
            // required. Unticking it disables the combo, makes it optional, selects its null item
            // and disables fixed. Either way fixed is cleared.
            cbStockroomRegularSizes.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cmbStockroomRegularSizes.setEnabled(cbStockroomRegularSizes.isSelected());
                    cmbStockroomRegularSizes.setNotNull(cbStockroomRegularSizes.isSelected());
                    cbFixedStockroomRegularSizes.setSelected(false);
                    if (!cbStockroomRegularSizes.isSelected()) {
                        cmbStockroomRegularSizes.setSelectedNullItem();
                        cbFixedStockroomRegularSizes.setEnabled(false);
                    }
                }
            });
            cmbStockroomRegularSizes = StockRoomComboBox.createComboBox();
            cmbStockroomRegularSizes.setName("cmbStockroomRegularSizes");
            // Any change of stockroom clears fixed. Fixed is enabled only while a stockroom is
            // selected, so fixed always refers to the stockroom now shown.
            cmbStockroomRegularSizes.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cbFixedStockroomRegularSizes.setEnabled(cmbStockroomRegularSizes.getSelectedItem() != null);
                    cbFixedStockroomRegularSizes.setSelected(false);
                }
            });
            cmbStockroomRegularSizes.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            // The stockroom list is loaded once here, with no ID passed to refresh.
            cmbStockroomRegularSizes.refresh(null);
            lblStockroom1 = new JLabel();
            lblStockroom1.setText(res.getString("lblStockroom1_Text"));
            lblStockroom1.setLabelFor(cmbStockroomRegularSizes);
            lblStockroom1.setName("lblStockroom1");
            cbFixedStockroomRegularSizes = new JABSCheckBox();
            cbFixedStockroomRegularSizes.setText(res.getString("lblFixed_Text"));
            cbFixedStockroomRegularSizes.setName("cbFixedStockroomRegularSizes");

            // The special-size stockroom widgets repeat the regular-size behaviour with their own
            // checkbox, combo and fixed flag.
            cbStockroomSpecialSizes = new JABSCheckBox();
            cbStockroomSpecialSizes.setText(res.getString("cbStockroomSpecialSizes_Text"));
            cbStockroomSpecialSizes.setName("cbStockroomSpecialSizes");
            cbStockroomSpecialSizes.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cmbStockroomSpecialSizes.setEnabled(cbStockroomSpecialSizes.isSelected());
                    cmbStockroomSpecialSizes.setNotNull(cbStockroomSpecialSizes.isSelected());
                    cbFixedStockroomSpecialSizes.setSelected(false);
                    if (!cbStockroomSpecialSizes.isSelected()) {
                        cmbStockroomSpecialSizes.setSelectedNullItem();
                        cbFixedStockroomSpecialSizes.setEnabled(false);
                    }
                }
            });
            cmbStockroomSpecialSizes = StockRoomComboBox.createComboBox();
            cmbStockroomSpecialSizes.setName("cmbStockroomSpecialSizes");
            cmbStockroomSpecialSizes.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cbFixedStockroomSpecialSizes.setEnabled(cmbStockroomSpecialSizes.getSelectedItem() != null);
                    cbFixedStockroomSpecialSizes.setSelected(false);
                }
            });
            cmbStockroomSpecialSizes.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbStockroomSpecialSizes.refresh(null);
            lblStockroom2 = new JLabel();
            lblStockroom2.setText(res.getString("lblStockroom2_Text"));
            lblStockroom2.setLabelFor(cmbStockroomSpecialSizes);
            lblStockroom2.setName("lblStockroom2");
            cbFixedStockroomSpecialSizes = new JABSCheckBox();
            cbFixedStockroomSpecialSizes.setText(res.getString("lblFixed_Text"));
            cbFixedStockroomSpecialSizes.setName("cbFixedStockroomSpecialSizes");
        }
        // The bundle sort heading and checkbox are built only with the module; jbInit places them
        // beside the calculation block when both exist.
        if (hasBundleSort) {
            lblBundleSort = new JABSFaddingLabel();
            lblBundleSort.setText(res.getString("lblBundleSort_Text"));
            lblBundleSort.setName("lblBundleSort");

            cbAllowBundleSort = new JABSCheckBox();
            cbAllowBundleSort.setText(res.getString("cbAllowBundleSort_Text"));
            cbAllowBundleSort.setName("cbAllowBundleSort");
        }
    }

    /**
     * Each module is looked up by the code of the current business unit's plant. A failed lookup
     * leaves the flag false, so the matching widgets are simply not built. Most failures are
     * logged only, without interrupting the form.
     */
    private void initializeModules() {
        try {
            hasWashRoom =
                    ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                                                           "WASHROOM");
        } catch (Exception e) {
            hasWashRoom = false;
            ExceptionHandler.handleWithLogOnly(e, "");
        }

        try {
            hasCancellationFee =
                    ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                                                           "CANCELLATIONFEE");
        } catch (Exception ex) {
            hasCancellationFee = false;
            ExceptionHandler.handleWithLogOnly(ex, "");
        }

        try {
            hasRelatedLoansBilling =
                    ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                                                           "RELATEDLOANBILLING");
        } catch (Exception e) {
            hasRelatedLoansBilling = false;
            ExceptionHandler.handleWithLogOnly(e, "");
        }
        try {
            hasBundleSort =
                    ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                                                           "BUNDLESORT");
        } catch (Exception e) {
            hasBundleSort = false;
            ExceptionHandler.handleWithLogOnly(e, "");
        }
        try {
            hasFlexFields =
                    ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                                                           "FLEXFIELDS");
        } catch (Exception e) {
            hasFlexFields = false;
            ExceptionHandler.handleWithLogOnly(e, "");
        }
        try {
            hasCentralStock =
                    ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                                                           "CENTRALSTOCK");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
        try {
            hasOutscanBulkPutUpPerRoute = ProxyAppServer.getInstance().hasModule(
                                                             ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                                                                                 "OUTSCANBULKPUTUPPERROUTE");
        } catch (Exception e) {        
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
        try {
            hasChargeSizeSpecial =
                    ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                                                           "CHARGESPECIALSIZE");
        } catch (Exception e) {
            hasChargeSizeSpecial = false;
            ExceptionHandler.handleWithLogOnly(e, ""); 
        }
        // This flag is reset to false before the lookup and again in the catch, and a failure here
        // is not logged.
        hasRouteAssistantContract = false;
		try {
        	hasRouteAssistantContract =
            ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                                                   "ROUTEASSISTANTCONTRACT");
        } catch (Exception e) {
        	hasRouteAssistantContract = false;
        } 
    }
    
    /**
     * The database code is fetched once per customer test and compared case-insensitively. A
     * failure leaves that flag false and is logged only.
     */
    private void initializeCustomersCode() {
        try {
            String c = ProxyAppServer.getInstance().getDatabaseCode();
            isSTE = CustomerCode.STE.getCode().equalsIgnoreCase(c);
        } catch (Exception e) {
            isSTE = false;
            ExceptionHandler.handleWithLogOnly(e, "");
        }

        try {
            String c = ProxyAppServer.getInstance().getDatabaseCode();
            isMER = CustomerCode.MER.getCode().equalsIgnoreCase(c);
        } catch (Exception e) {
            isMER = false;
            ExceptionHandler.handleWithLogOnly(e, "");
        }
    }

    /**
     * Unlike the module lookups, failures here go to ExceptionHandler.handle rather than the
     * log-only variant.
     */
    private void initializeSystemSettings() {
        try {
            defineTurnoverGroups = ProxyAppServer.getInstance().getBooleanSettingValue("USETURNOVERGROUP");
        } catch (Exception ex) {
            defineTurnoverGroups = false;
            ExceptionHandler.handle(ex);
        }

        try {
            // The match is case-sensitive. If the setting comes back null, the equals call throws,
            // the catch sets the flag false and the exception is handled.
            isTaxDefinitionEU = ProxyAppServer.getInstance().getStringSettingValue("TAXDEFINITION").equals("EU");
        } catch (Exception ex) {
            isTaxDefinitionEU = false;
            ExceptionHandler.handle(ex);
        }
      
        try {
            splitSoilTickets = ProxyAppServer.getInstance().getBooleanSettingValue("SPLITSOILTICKETS");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }
    
    /**
     * The superclass maps the inherited code and description first. The fields below are copied
     * from their widgets, and optional parts are copied only under the flag that created their
     * widgets, so a widget that was never built is never read.
     */
    protected void mapScreenToObject(PersistentObject po) {
        super.mapScreenToObject(po);
        productGroup = (ProductGroup) po;
        productGroup.setActive(cbActive.isSelected());
        productGroup.setActivity((Activity) cmbActivity.getSelectedItem());
        productGroup.setLegacyProductGroupCode(txtLegacyCode.getText());
        productGroup.setPlantDepartment((PlantDepartment) cmbPlantDepartment.getSelectedItem());
        productGroup.setSoilReceivingPlantDepartment((PlantDepartment) cmbSoilReceivingPlantDepartment.getSelectedItem());
        productGroup.setTaxGroup((TaxGroup) cmbTaxGroup.getSelectedItem());

        if (defineTurnoverGroups) {
            productGroup.setRentTurnoverGroup((TurnoverGroup) cmbTurnoverGroupRent.getSelectedItem());
            productGroup.setWashTurnoverGroup((TurnoverGroup) cmbTurnoverGroupWash.getSelectedItem());
            productGroup.setReplacementTurnoverGroup((TurnoverGroup) cmbTurnoverGroupReplacement.getSelectedItem());
            productGroup.setSalesTurnoverGroup((TurnoverGroup) cmbTurnoverGroupSales.getSelectedItem());
            productGroup.setLossTurnoverGroup((TurnoverGroup) cmbTurnoverGroupLoss.getSelectedItem());
            productGroup.setAdvanceTurnoverGroup((TurnoverGroup) cmbTurnoverGroupAdvance.getSelectedItem());
            productGroup.setCorrectionsTurnoverGroup((TurnoverGroup) cmbTurnoverGroupCorrections.getSelectedItem());
            productGroup.setWashCOGTurnoverGroup((TurnoverGroup) cmbTurnoverGroupWashCOG.getSelectedItem());
            // Without related loans billing, the object's loan turnover group is left as it was
            // and not overwritten.
            if (hasRelatedLoansBilling) productGroup.setLoanTurnoverGroup((TurnoverGroup) cmbTurnoverGroupLoan.getSelectedItem());
            productGroup.setRentNotRetTurnoverGroup((TurnoverGroup) cmbTurnoverGroupRentNotRet.getSelectedItem());
        }

        productGroup.setCorrectionShortages(chkCorrectionShortages.isSelected());
        productGroup.setCorrectionOverDeliveries(chkCorrectionOverDeliveries.isSelected());

        if (hasOutscanBulkPutUpPerRoute) {
            // The checkbox is stored as the integer 1 when ticked and 0 when not.
            productGroup.setFullLoad(cbIncludeInFullLoad.isSelected() ? 1 : 0);
        }

        // The charge rows currently in the table replace the object's special charges.
        productGroup.setSpecialCharges(
            specialChargesTable.getTableModel().getDataArray()
            );

        if (hasWashRoom || hasRouteAssistantContract ) {
        	productGroup.setMountingProduct(cbMountingProduct.isSelected());
        }
          
        if (hasWashRoom) {
            productGroup.setShowOnMountingOrder(cbShowOnMountingOrder.isSelected());
            productGroup.setShowOnDismountingOrder(cbShowOnDismountingOrder.isSelected());
            productGroup.setShowOnPicklistRsc(cbShowOnPicklistRsc.isSelected());
            productGroup.setUseGradeCategoryDefect(cbUseGradeCategoryDefect.isSelected());
        }
        if (hasCancellationFee) {
            productGroup.setCalculationType(rbCalcMethod.getSelectedValue());
        }
        if (hasCentralStock) {
            // The combo's stockroom is stored only while its checkbox is ticked; otherwise null is
            // stored. The fixed flag is copied in both cases, and the listeners keep it unticked
            // when no stockroom is chosen.
            if (cbStockroomRegularSizes.isSelected()) {
                productGroup.setDefaultStockroom((StockRoom) cmbStockroomRegularSizes.getSelectedItem());
            } else {
                productGroup.setDefaultStockroom(null);
            }
            productGroup.setFixedStockroom(cbFixedStockroomRegularSizes.isSelected());
            if (cbStockroomSpecialSizes.isSelected()) {
                productGroup.setSpecialsDefaultStockroom((StockRoom) cmbStockroomSpecialSizes.getSelectedItem());
            } else {
                productGroup.setSpecialsDefaultStockroom(null);
            }
            productGroup.setSpecialsFixedStockroom(cbFixedStockroomSpecialSizes.isSelected());
        }
        
        if (hasBundleSort) {
            productGroup.setAllowBundleSort(cbAllowBundleSort.isSelected());
        }
        
        if (hasFlexFields) {
            jFlexComp.mapScreenToObject(productGroup);
        }
        if( hasChargeSizeSpecial ) {
        	// The rows in the size billing group table become the object's size groups.
        	productGroup.setSizeGroups( sizeBillGroupPerProdGroupTable.getTableModel().getDataArray() );
        }

    }

    /**
     * The superclass fills the inherited fields first. The method then sets each widget from the
     * object, reloading dependent lists before selecting into them, and finally applies the
     * module-specific parts under their flags.
     */
    protected void mapObjectToScreen(PersistentObject po) {
        super.mapObjectToScreen(po);
        // The condition reduces to "EU definition, or at least one tax group in the list". Outside
        // EU, an empty combo stays disabled.
        cmbTaxGroup.setEnabled(cmbTaxGroup.hasTaxDefinitionEU() ||
                               (!cmbTaxGroup.hasTaxDefinitionEU() && cmbTaxGroup.getItemCount() > 0));

        productGroup = (ProductGroup) po;
        // Captured here so that validateObject can detect a changed activity on save.
        oldActivity = productGroup.getActivity();
        cbActive.setSelected(productGroup.isActive());
        cmbActivity.setSelectedItem(productGroup.getActivity());
        String legacyCode = productGroup.getLegacyProductGroupCode();
        // A null legacy code is shown as an empty field.
        if (legacyCode == null) legacyCode = "";
        txtLegacyCode.setText(legacyCode);
        // A missing department selects the combo's explicit null item rather than passing null to
        // setSelectedItem.
        if( productGroup.getPlantDepartment() == null ) {
            cmbPlantDepartment.setSelectedNullItem();
        }
        else {
            cmbPlantDepartment.setSelectedItem(productGroup.getPlantDepartment());
        }
        cmbSoilReceivingPlantDepartment.setSelectedItem(productGroup.getSoilReceivingPlantDepartment());
        cmbTaxGroup.setSelectedItem(productGroup.getTaxGroup());
        specialChargesTable.getTableModel().setDataArray(productGroup.getSpecialCharges());

        if (defineTurnoverGroups) {
            // Under the EU definition, the turnover combos are reloaded for this record's tax
            // group before the stored groups are selected, so those groups can be found in the
            // lists. With no tax group, all ten are emptied.
            if (isTaxDefinitionEU) {
                if (cmbTaxGroup.getSelectedItem() != null) {
                    long id = ((TaxGroup) cmbTaxGroup.getSelectedItem()).getID();
                    cmbTurnoverGroupRent.refresh(id);
                    cmbTurnoverGroupWash.refresh(id);
                    cmbTurnoverGroupReplacement.refresh(id);
                    cmbTurnoverGroupSales.refresh(id);
                    cmbTurnoverGroupLoss.refresh(id);
                    cmbTurnoverGroupAdvance.refresh(id);
                    cmbTurnoverGroupCorrections.refresh(id);
                    cmbTurnoverGroupWashCOG.refresh(id);
                    cmbTurnoverGroupLoan.refresh(id);
                    cmbTurnoverGroupRentNotRet.refresh(id);
                } else {
                    cmbTurnoverGroupRent.removeAllItems();
                    cmbTurnoverGroupWash.removeAllItems();
                    cmbTurnoverGroupReplacement.removeAllItems();
                    cmbTurnoverGroupSales.removeAllItems();
                    cmbTurnoverGroupLoss.removeAllItems();
                    cmbTurnoverGroupAdvance.removeAllItems();
                    cmbTurnoverGroupCorrections.removeAllItems();
                    cmbTurnoverGroupWashCOG.removeAllItems();
                    cmbTurnoverGroupLoan.removeAllItems();
                    cmbTurnoverGroupRentNotRet.removeAllItems();
                }
            }
            
            // Rent is selected before advance, corrections and loan. If the rent listener copies
            // rent into those combos, the calls that follow still put back the values stored on
            // the record.
            cmbTurnoverGroupRent.setSelectedItem(productGroup.getRentTurnoverGroup());
            cmbTurnoverGroupWash.setSelectedItem(productGroup.getWashTurnoverGroup());
            cmbTurnoverGroupReplacement.setSelectedItem(productGroup.getReplacementTurnoverGroup());
            cmbTurnoverGroupSales.setSelectedItem(productGroup.getSalesTurnoverGroup());
            cmbTurnoverGroupLoss.setSelectedItem(productGroup.getLossTurnoverGroup());
            cmbTurnoverGroupAdvance.setSelectedItem(productGroup.getAdvanceTurnoverGroup());
            cmbTurnoverGroupCorrections.setSelectedItem(productGroup.getCorrectionsTurnoverGroup());
            cmbTurnoverGroupWashCOG.setSelectedItem(productGroup.getWashCOGTurnoverGroup());
            cmbTurnoverGroupRentNotRet.setSelectedItem(productGroup.getRentNotRetTurnoverGroup());
            if (hasRelatedLoansBilling) cmbTurnoverGroupLoan.setSelectedItem(productGroup.getLoanTurnoverGroup());
        }
        chkCorrectionShortages.setSelected(productGroup.isCorrectionShortages());
        chkCorrectionOverDeliveries.setSelected(productGroup.isCorrectionOverDeliveries());
       
        if(hasOutscanBulkPutUpPerRoute) {
            cbIncludeInFullLoad.setSelected(productGroup.getFullLoad() == 1);
        }
        	
        if (hasWashRoom || hasRouteAssistantContract ) {
        	cbMountingProduct.setSelected(productGroup.isMountingProduct());
        }
          
        if (hasWashRoom) {
            cbShowOnMountingOrder.setSelected(productGroup.isShowOnMountingOrder());
            cbShowOnDismountingOrder.setSelected(productGroup.isShowOnDismountingOrder());
            cbShowOnPicklistRsc.setSelected(productGroup.isShowOnPicklistRsc());
            cbUseGradeCategoryDefect.setSelected(productGroup.isUseGradeCategoryDefect());
        }

        if (hasCancellationFee) {
            rbCalcMethod.setSelectedValue(productGroup.getCalculationType());
        }
        if (hasCentralStock) {
            if (productGroup.getDefaultStockroom() != null) {
                cbStockroomRegularSizes.setSelected(true);
                cmbStockroomRegularSizes.setSelectedItem(productGroup.getDefaultStockroom());
                // The object takes back whatever the combo holds after the selection, so object
                // and screen refer to the same stockroom.
                productGroup.setDefaultStockroom((StockRoom) cmbStockroomRegularSizes.getSelectedItem());
                cbFixedStockroomRegularSizes.setSelected(productGroup.isFixedStockroom());
            } else {
                cbStockroomRegularSizes.setSelected(false);
                cmbStockroomRegularSizes.setSelectedNullItem();
                cbFixedStockroomRegularSizes.setSelected(false);
            }
            // In mode 3 the combo and the fixed checkbox are always disabled. In other modes the
            // combo follows its checkbox, and fixed needs a selected stockroom.
            cmbStockroomRegularSizes.setEnabled(cbStockroomRegularSizes.isSelected() && getMode() != 3);
            cbFixedStockroomRegularSizes.setEnabled(cmbStockroomRegularSizes.getSelectedItem() != null && getMode() != 3);
            // The special-size stockroom follows the same steps as the regular-size one.
            if (productGroup.getSpecialsDefaultStockroom() != null) {
                cbStockroomSpecialSizes.setSelected(true);
                cmbStockroomSpecialSizes.setSelectedItem(productGroup.getSpecialsDefaultStockroom());
                productGroup.setSpecialsDefaultStockroom((StockRoom) cmbStockroomSpecialSizes.getSelectedItem());
                cbFixedStockroomSpecialSizes.setSelected(productGroup.isSpecialsFixedStockroom());
            } else {
                cbStockroomSpecialSizes.setSelected(false);
                cmbStockroomSpecialSizes.setSelectedNullItem();
                cbFixedStockroomSpecialSizes.setSelected(false);
            }
            cmbStockroomSpecialSizes.setEnabled(cbStockroomSpecialSizes.isSelected() && getMode() != 3);
            cbFixedStockroomSpecialSizes.setEnabled(cmbStockroomSpecialSizes.getSelectedItem() != null && getMode() != 3);
        }

        if (hasBundleSort) {
            cbAllowBundleSort.setSelected( productGroup.isAllowBundleSort());
        }

        if (hasFlexFields) {
            jFlexComp.mapObjectToScreen(productGroup);
        }
        if( hasChargeSizeSpecial ) {
        	// The table gets this group's size groups. Its list of choices is fetched from the
        	// server only when none has been fetched yet.
        	sizeBillGroupPerProdGroupTable.getTableModel().setDataArray((ArrayList) productGroup.getSizeGroups());
        	if (sizeBillingGroupList == null) getAvailableSizeGroupingCodeFromDb();
        	sizeBillGroupPerProdGroupTable.setSizeGroupingCodeList(sizeBillingGroupList);
        }	
       
    }

    /**
     * Asks the product manager for the size billing groups available to the current group's ID,
     * keeps them in sizeBillingGroupList and returns them. On failure the exception is handled and
     * the field keeps its previous value, which is null on the first call.
     */
    private ArrayList<SizeBillingGroup> getAvailableSizeGroupingCodeFromDb()
    {
		try {
			sizeBillingGroupList = (ArrayList<SizeBillingGroup>) ProxyAppServer.getInstance().getProductMgr().getAllSizeBillingGroupsAvailable(productGroup.getID());
		} catch (Exception ex) {
			 ExceptionHandler.handle(ex);
		}
		return sizeBillingGroupList;
    }


    /**
     * initialize must run first, because every widget and flag placed below is created there. The
     * header grid is built row by row, and the tabs are added in a fixed order: special charges,
     * turnover groups, foreign descriptions, product control, specials, flex fields and size
     * billing groups, each after the first only when its flag holds.
     */
    protected void jbInit() {
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        gridBagPanel.addComponent(lblCode, 1, 1);
        gridBagPanel.addComponent(txtCode, 1, 2, 1, 1);
        
        // A blank label with a fixed preferred size keeps the legacy code apart from the code
        // field on the first row.
        JLabel dummy = new JLabel();
        dummy.setPreferredSize(ABSGridBagPanel.DIMENSION_43); 
        gridBagPanel.addComponent(dummy, 1, 3, 1, 1);        
        
        gridBagPanel.addComponent(lblLegacyCode, 1, 4, 1, 1);
        gridBagPanel.addComponent(txtLegacyCode, 1, 5, 1, 1);
        gridBagPanel.addComponent(lblDescription, 2, 1);
        gridBagPanel.addComponent(txtDescription, 2, 2, 4, 1);
        gridBagPanel.addComponent(lblActivity, 3, 1);
        gridBagPanel.addComponent(cmbActivity, 3, 2, 4, 1);
        gridBagPanel.addComponent(lblPlantDepartment, 4, 1);
        gridBagPanel.addComponent(cmbPlantDepartment, 4, 2, 4, 1);
        // Without split soil tickets the soil receiving department row stays empty, although its
        // combo is still mapped to and from the object.
        if (splitSoilTickets) {
            gridBagPanel.addComponent(lblSoilReceivingPlantDepartment, 5, 1);
            gridBagPanel.addComponent(cmbSoilReceivingPlantDepartment, 5, 2, 4, 1);
        }
        gridBagPanel.addComponent(cbActive, 6, 2);
        gridBagPanel.addComponent(lblTaxGroup, 7, 1);
        gridBagPanel.addComponent(cmbTaxGroup, 7, 2, 4, 1);
        

        gridBagPanel.addComponent(lblExcludeFrom,8,1);
        gridBagPanel.addComponent(chkCorrectionShortages,8,2);
        gridBagPanel.addComponent(chkCorrectionOverDeliveries,9,2);

        if( hasOutscanBulkPutUpPerRoute ) {
            // The full load checkbox sits on the same row as the shortages checkbox, one column
            // further right.
            gridBagPanel.addComponent(cbIncludeInFullLoad,8,3);
        }

        tabPanel = new JTabbedPane();
        // The special charges tab is always present and always first.
        tabPanel.addTab(res.getString("titleSpecialCharges"), specialChargesTable);
        if (defineTurnoverGroups) {
            ABSGridBagPanel trnGroupPanel = new ABSGridBagPanel();

            trnGroupPanel.addFilledComponent(lblDefaultTurnoverGroups, 1, 1,
                                             2, 1, GridBagConstraints.HORIZONTAL);
            trnGroupPanel.addComponent(lblTurnoverGroupRent, 2, 1);
            trnGroupPanel.addFilledComponent(cmbTurnoverGroupRent, 2, 2, 2);
            trnGroupPanel.addComponent(lblTurnoverGroupWash, 3, 1);
            trnGroupPanel.addFilledComponent(cmbTurnoverGroupWash, 3, 2, 2);
            trnGroupPanel.addComponent(lblTurnoverGroupWashCOG, 4, 1);
            trnGroupPanel.addFilledComponent(cmbTurnoverGroupWashCOG, 4, 2, 2);
            trnGroupPanel.addComponent(lblTurnoverGroupReplacement, 5, 1);
            trnGroupPanel.addFilledComponent(cmbTurnoverGroupReplacement, 5, 2, 2);
            trnGroupPanel.addComponent(lblTurnoverGroupSales, 6, 1);
            trnGroupPanel.addFilledComponent(cmbTurnoverGroupSales, 6, 2, 2);
            trnGroupPanel.addComponent(lblTurnoverGroupLoss, 7, 1);
            trnGroupPanel.addFilledComponent(cmbTurnoverGroupLoss, 7, 2, 2);
            trnGroupPanel.addComponent(lblTurnoverGroupAdvance, 8, 1);
            trnGroupPanel.addFilledComponent(cmbTurnoverGroupAdvance, 8, 2, 2);
            trnGroupPanel.addComponent(lblTurnoverGroupCorrections, 9, 1);
            trnGroupPanel.addFilledComponent(cmbTurnoverGroupCorrections, 9, 2, 2);

            // The row counter lets the loan row take row 10 only with related loans billing. The
            // rent-not-returned row then lands on row 11, or on row 10 without loans.
            int line = 10;
            if (hasRelatedLoansBilling) {
                trnGroupPanel.addComponent(lblTurnoverGroupLoan, line, 1);
                trnGroupPanel.addFilledComponent(cmbTurnoverGroupLoan, line++, 2, 2);
            }
            trnGroupPanel.addComponent(lblTurnoverGroupRentNotRet, line, 1);
            trnGroupPanel.addFilledComponent(cmbTurnoverGroupRentNotRet, line++, 2, 2);

            // Placing the grid in the NORTH of a BorderLayout keeps it at the top of the tab
            // instead of stretching it over the whole height.
            JPanel dummyTrnPanel = new JPanel(new BorderLayout());
            dummyTrnPanel.add(trnGroupPanel, BorderLayout.NORTH);
            tabPanel.addTab(res.getString("titleTrnGroups"), dummyTrnPanel);
        }
        // Test if in Settings more than one supported lang.
        if (ABSSettings.getAllConfiguredLanguages().size() > 1) {
            tabPanel.addTab(res.getString("titleForeignDescriptions"),
                            descriptionsGrid);
        }

        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(gridBagPanel, BorderLayout.WEST);

        this.setLayout(new BorderLayout());
        this.add(northPanel, BorderLayout.NORTH);
        this.add(tabPanel, BorderLayout.CENTER);

        // This is the same condition under which initializeProductControlTab built these
        // checkboxes. The mounting product checkbox takes row 2, and with the washroom module the
        // other four fill rows 3 to 6.
        if (hasWashRoom || hasRouteAssistantContract ) {
            ABSGridBagPanel productControlPanel = new ABSGridBagPanel();
            productControlPanel.addFilledComponent(lblProductGrpControl, 1, 1,
                                                   10, 1, GridBagConstraints.HORIZONTAL);
            productControlPanel.addComponent(cbMountingProduct, 2, 1, 1, 1);
        	if (hasWashRoom) {
            productControlPanel.addComponent(cbShowOnDismountingOrder, 4, 1, 1, 1);
            productControlPanel.addComponent(cbShowOnMountingOrder, 3, 1, 1, 1);
            productControlPanel.addComponent(cbShowOnPicklistRsc, 5 , 1, 1, 1);
            productControlPanel.addComponent(cbUseGradeCategoryDefect, 6, 1, 1, 1);
        }
                
        JPanel dummyProductControl = new JPanel(new BorderLayout());
        dummyProductControl.add(productControlPanel, BorderLayout.NORTH);
        tabPanel.addTab(res.getString("titleProductControl"),
                        dummyProductControl);
        }
            
        // The specials panel stays null unless at least one of the three modules is present. Every
        // use of it below is guarded by one of those same flags.
        ABSGridBagPanel specialsPanel = null;
        if (hasCancellationFee || hasCentralStock || hasBundleSort) {
            specialsPanel = new ABSGridBagPanel();
        }
        // lineAll is the next free row of the specials panel, and col is the column for the bundle
        // sort block. With cancellation fee and bundle sort, the calculation block fills rows 1 to
        // 4 in column 1, lineAll becomes 5 and bundle sort uses rows 1 and 2 in column 2. With
        // bundle sort alone, lineAll jumps from 1 to 3. The central stock rows then start at
        // lineAll.
        int lineAll = 1;
        int col = 1;
        if (hasCancellationFee) {
            // When bundle sort shares the top rows, the calculation heading does not span 10
            // columns, which leaves column 2 free for the bundle sort heading.
            if (hasBundleSort) {
                specialsPanel.addFilledComponent(lblCalculation, lineAll++, 1);
            } else {
                specialsPanel.addFilledComponent(lblCalculation, lineAll++, 1, 10, 1, GridBagConstraints.HORIZONTAL);
            }
            // One row per calculation option, in option order 0, 1 and 2, each indented by a
            // 20-pixel left inset under the heading.
            specialsPanel.addComponent(rbCalcMethod.getRBButton(0), lineAll++, 1, 1, 1, GridBagConstraints.WEST,
                                       GridBagConstraints.NONE, new Insets(0, 20, 0, 0));
            specialsPanel.addComponent(rbCalcMethod.getRBButton(1), lineAll++, 1, 1, 1, GridBagConstraints.WEST,
                                       GridBagConstraints.NONE, new Insets(0, 20, 0, 0));
            specialsPanel.addComponent(rbCalcMethod.getRBButton(2), lineAll++, 1, 1, 1, GridBagConstraints.WEST,
                                       GridBagConstraints.NONE, new Insets(0, 20, 0, 0));
            col++;
        }
        if (hasBundleSort) {
            specialsPanel.addFilledComponent(lblBundleSort, 1, col, 3, 1, GridBagConstraints.HORIZONTAL);
            specialsPanel.addComponent(cbAllowBundleSort, 2, col, 1, 1);
            if (lineAll == 1)
                lineAll = lineAll + 2;
        }
        // A heading row, then one row for regular sizes and one for special sizes, each holding
        // the checkbox, the combo and the fixed flag in columns 1 to 3.
        if (hasCentralStock) {
            specialsPanel.addFilledComponent(lblStockroom, lineAll++, 1, 10, 1, GridBagConstraints.HORIZONTAL);
            specialsPanel.addComponent(cbStockroomRegularSizes, lineAll, 1);
            specialsPanel.addComponent(cmbStockroomRegularSizes, lineAll, 2);
            specialsPanel.addComponent(cbFixedStockroomRegularSizes, lineAll++, 3);
            specialsPanel.addComponent(cbStockroomSpecialSizes, lineAll, 1);
            specialsPanel.addComponent(cmbStockroomSpecialSizes, lineAll, 2);
            specialsPanel.addComponent(cbFixedStockroomSpecialSizes, lineAll++, 3);
        }

        if (hasCancellationFee || hasCentralStock || hasBundleSort) {
            JPanel dummySpecialsPanel = new JPanel(new BorderLayout());
            dummySpecialsPanel.add(specialsPanel, BorderLayout.NORTH);
            tabPanel.addTab(res.getString("lblSpecials"), dummySpecialsPanel);
        }
        // The flex fields tab is added only if the flex component returns a panel.
        if (hasFlexFields) {
            JPanel p = jFlexComp.initialize();
            if (p != null) {
                JPanel panel = new JPanel(new BorderLayout());
                panel.add(p, BorderLayout.NORTH);
                tabPanel.addTab(res.getString("titleFlexFields"), panel);
            }
        }
        if( hasChargeSizeSpecial ) {
        	// The size billing group table is created here, after initialize has set
        	// hasChargeSizeSpecial. The map methods use it under the same flag.
        	sizeBillGroupPerProdGroupTable = new SizeBillGroupPerProdGroupTable(this);
            tabPanel.addTab(res.getString("titleSizeBillingGroups"), sizeBillGroupPerProdGroupTable);        	
        }
    }

    /**
     * Checks run in order, and any failing check returns false before the superclass validation
     * runs. The checks are the activity change, then the legacy code for the two customer codes,
     * then flex fields.
     */
    protected boolean validateObject() {

        Activity newActivity = ((Activity) cmbActivity.getSelectedItem());
        // In mode 2 a changed activity needs confirmation. Only YES continues, while NO, cancel or
        // closing the dialog rejects the save. The server is then asked whether every business
        // unit using this group has the new activity, and a false answer shows a warning and
        // rejects the save.
        if (getMode() == 2 && !oldActivity.equals(newActivity)) {
            int response = JOptionPane.showConfirmDialog(this,
                                                         res.getString("msgYouChanged") + " \n" +
                                                         res.getString("msgTheSys") + " " +
                                                         res.getString("msgToAllC") + " \n " +
                                                         res.getString("msgStillW") + "?",
                                                         res.getString("msgWarning"),
                                                         JOptionPane.YES_NO_CANCEL_OPTION);
            if (response != JOptionPane.YES_OPTION) {
                return false;
            }
            try {
                boolean doesAllBUinUsedHaveNewActivity =
                    ProxyAppServer.getInstance().getCustomerMgr().doesAllBUinUsedHaveNewActivity(productGroup.getID(),
                                                                                                 newActivity.getID(),

                                                                                                 oldActivity.getID());
                if (!doesAllBUinUsedHaveNewActivity) {
                    JOptionPane.showMessageDialog(this,
                                                  res.getString("validateObjChangeActivity"),                                                
                                                  res.getString("msgWarning"),
                                                  JOptionPane.WARNING_MESSAGE);
                    return false;
                }

            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
        // The legacy code must be a number from 1 to 10. An empty field rejects silently, and text
        // that does not parse is treated as 0. For example "07" parses to 7 and passes, while "12"
        // and "ab" (0) bring up the error and return focus to the field.
        if (isSTE || isMER) {
            if ("".equals(txtLegacyCode.getText())) {
                // Don't continue if there is not any value
                return false;
            }
            int i = 0;
            try {
                i = Integer.parseInt(txtLegacyCode.getText());
            } catch (NumberFormatException nfe) {
                i = 0;
            }
            if (i < 1 || i > 10) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgLegacyCode"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                txtLegacyCode.requestFocus();
                return false;
            }
        }
        // The flex fields get their own validation and can veto the save.
        if (hasFlexFields) {
            boolean isValidateObject = jFlexComp.validateObject();
            if (!isValidateObject) {
                return false;
            }
        }
       

        return super.validateObject();
    }

    /**
     * Radio group model for the cancellation fee calculation. It has three options with values 0,
     * 1 and 2 and texts from the same bundle. As a static nested class it loads its own copy of
     * the bundle instead of using the form's res.
     */
    public static class CalcMethodRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("ProductGroup_Res");
        public CalcMethodRBBtnGroup() {
            // The arrays hold exactly three entries, matching the getRBButton(0) to getRBButton(2)
            // calls in jbInit.
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 0;
            optionText[0] = res.getString("lblNone");
            optionValues[1] = 1;
            optionText[1] = res.getString("lblConsumables");
            optionValues[2] = 2;
            optionText[2] = res.getString("lblMats");
        }
    }
    

    /** the product group shown, without mapping the screen to it */
    @Override
    public ProductGroup getObject() {
        // The cast holds because the constructor installs a ProductGroup and load returns
        // ProductGroup instances.
        return (ProductGroup) super.getObject();
    }
}
