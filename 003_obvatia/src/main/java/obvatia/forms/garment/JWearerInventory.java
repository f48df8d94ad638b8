/*
 * Edits one WearerInventory of a wearer employment: product, size definition, finishing method and
 * season are chosen as a cascade, then emblem, three modifications, quantities, price, dates and
 * purchase order. mapObjectToScreen fills the controls, mapScreenToObject copies them back,
 * validateObject checks them, and store or create send the record to the server through
 * ProxyAppServer. Listeners on the combos and spinners share the prev* ids, the cached plpc and
 * flags such as firstTime and recalculateMaxInventory, which stop repeated refreshes and feedback
 * between the spinners. The customer and employment must be set through setCustomer or
 * setRedisplayFields before a record is shown, and load captures the quantities that store
 * compares against.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.applicationaccess.SystemSettingValue;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.StandardInventory;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.dto.product.DTOPhaseOutWearerInventory;
import obvatia.forms.contract.ContractPurchaseOrderComboBox;
import obvatia.forms.contract.ContractPurchaseOrderLineComboBox;
import obvatia.forms.customer.SeasonComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ModificationComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.forms.scan.FlagReturnItemsDlg;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.PhaseOutWearerInventory;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.NoDataFoundException;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSUtil;
import java.util.Iterator;
import javax.swing.JOptionPane;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.Season;
import obvatia.bl.garment.DefaultWearerInvPrice;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.WearerInvoiceCategory;
import obvatia.bl.product.FinishingMethod;
import obvatia.swing.JDataEntryDialog;
import java.text.MessageFormat;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSIconProvider;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.AbstractAction;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.dto.product.DTOProductConversion;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.ProductModificationGroup;
import obvatia.util.ABSStyleProperties;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Method;
import java.util.stream.Collectors;
import javax.swing.JCheckBox;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.Modification;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.garment.WearerInventoryTableModel;
import obvatia.models.garment.WearersInventoryTableModel;
import obvatia.swing.DataEntryFormIC;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.forms.ABSSimpleDialog;
import java.awt.Frame;
import java.text.NumberFormat;

/**
 * Presentation object for a single WearerInventory; the constructor installs an empty
 * WearerInventory as current object, so the form always has a record to map even before load is
 * called.
 */
public class JWearerInventory extends JABSPresentationObject {

  //--------------------------------------------------------------------------
  private transient ABSResourceBundle res;

    /**
	 * <p>Description: added for displaying WearerEmployment, Wearer and Customer data.
	 * <br>Expected Value: not null.
	 */
    private JABSRedisplayField txtCustomer;
    private JABSRedisplayField txtWearer;
    private JABSRedisplayField txtEmployment;
	// Grouping Control Label & Fields
    private ProductComboBox cmbProduct;
    private SizeDefinitionComboBox cmbSizeDefinition;
    private FinishingMethodComboBox cmbFinishingMethod;
    private SeasonComboBox cmbSeason;
    private JLabel lblSeason;
    private JABSCheckBox cbSpecialGrade;
    private QualityGradeComboBox cmbQualityGrade;
    /**
     * Three combos; index i edits the modification with sequence number i+1, matching
     * getModification((short)(i+1)) in mapObjectToScreen and setSequenceNumber in
     * getModificationsList.
     */
    private ModificationComboBox[] cmbModification;
    /**
     * Read-only code of the product modification group whose sequence number minus one equals the
     * array index; productSelected fills it and clears it when the product has no group for that
     * row.
     */
    private JABSRedisplayField[] txtModificationGroup;
    private EmblemTemplateComboBox cmbEmblem;

  //button for show template
  private JABSButton btnViewEmblemTemplate;
  //dialog for show emblem template
  private EmblemTemplateDialog emblemTemplateDialog;

    /**
     * Limited to 0..99999 in initialize; its change listener passes the new and the previous value
     * to maxInventoryChanged, which may rewrite the changes-per-week spinner.
     */
    private JABSSpinField spMaxInventory;
	//Holds the current value, which is read only to the application user.
	private JABSRedisplayField txtFreeOfChargerQty;
    /**
     * Read-only, but mapScreenToObject, validateObject and hasOutstandingWO parse it with
     * Integer.parseInt, so it must always hold a whole number; mapObjectToScreen sets "0" for new
     * records.
     */
    private JABSRedisplayField txtCircInventory;

    /**
     * Limited to 0..9999; its listener calls changesPerWeekChanged, which can rewrite the max
     * inventory spinner and the price unless recalculateMaxInventory was cleared first.
     */
    private JABSSpinField spChangesPerWeek;
    private JABSSpinField spMaxFreeCharge;
    private JLabel lblPrice;
    /**
     * Shown only while wearerInvPrice is on and the customer does not allow a total price; the
     * price type is WEARERINVPRICE and MyListener follows its priceChanged events.
     */
    private JABSPriceField txtPrice;

    private JABSDateField dfDateActive;
    private JABSDateField dfDateInactive;

    /**
     * Shows one of the three SWINGSUITSTATUS texts; it and its label are visible only for
     * customers with swing suit delivery.
     */
    private JABSRedisplayField txtSwingSuitStatus;
    private JLabel lblSwingSuitStatus;
    private JLabel lblQtyReturnedDecrease;
    private JABSRedisplayField txtQtyReturnedDecrease;
    private JLabel lblTempRSStartDate;
    private JLabel lblTempRSEndDate;
    private JABSDateField dfTempRSStartDate;
    private JABSDateField dfTempRSEndDate;
    /**
     * Set only through setCustomer or setRedisplayFields; many methods call getCustomer().getID()
     * without a null check, so a customer must be set before product or size selections are
     * processed.
     */
    private Customer customer;
    //PersistentObject
    private WearerEmployment wearerEmployment;

    /**
     * <p>Description: boolean variable to indicate total price specified or not
     * <br>Expected Value: not null
     */
    private boolean allowTotalPrice = false;
	/**
	 * Static, read in initialize from ALLOWFREEINVENTORY; it decides whether the free-of-charge
	 * labels, spinner and quantity field are visible for every instance built afterwards.
	 */
	private static boolean allowFreeInv = false;
    /*
     * WearerInventoryPrice
     */
    private static boolean wearerInvPrice = false;
    /*
     * GARMENTDISPENSER
     */
    private static boolean hasGARMENTDISPENSER = false;

    /**
     * <p>Description: boolean variable used to indicate if presentation object is Inventory presentation object
     * <br>Expected Value: if presentation object is Inventory presentation object
     */
    private boolean fromAllInventories = false;
	// Wizard flag
	private boolean isWizard = false;

    /**
     * Wizard defaults stored by setDefaults; -1 means none. productID and wearerFunctionID decide
     * in isProductFromWizard whether the selected product came from the wizard, and templateID
     * picks the emblem.
     */
    private long productID = -1, templateID = -1, wearerFunctionID = -1;
    /**
     * Wizard default quantities: putInUse becomes the max inventory and changesPerWeek the changes
     * per week when a record is added in wizard mode or from a standard inventory.
     */
    private int putInUse = 0, changesPerWeek = 0;

    /**
     * Wizard default price; displayPriceForWizard turns the DefaultWearerInvPrice entries of
     * defaultPrices into new WearerInvPrice objects and replaces the list with them.
     */
    private IPOPrice price = null;
    private ArrayList defaultPrices = null;

    /**
     * Taken once when the form is built; later date checks, price lookups and plpc lookups use
     * this value, not the moment of the check.
     */
    private java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

    /**
     * True while mapObjectToScreen fills the spinners; changesPerWeekChanged returns before
     * createWearerInventoryPrice while it is set, so loading a record does not create a new price.
     */
    private boolean firstTime = false;
    /**
     * The product, size and finishing method ids the displayed record had, or -1 for none;
     * productSelected skips work when the product matches, and validateObject uses all three to
     * detect changes and pending work orders.
     */
    private long prevProductID = -1;
    private long prevSizeID = -1L;
    private long prevFinishingMethodID = -1L;
    /**
     * End date of the displayed record; validateObject compares it with the new end date to decide
     * whether the inventory is being reactivated.
     */
    private Date prevDateInactive = null;
    /**
     * Static baselines set by mapObjectToScreen from the record; hasOutstandingWO compares them
     * with the spinners to tell whether a maximum was lowered.
     */
    private static int maxInventory = 1, maxFreeOfCharge = 0;
	/**
	 * Filled in initialize from the bundle; mapObjectToScreen shows status 0, status 1 or any
	 * other value with the first, second or third text.
	 */
	private static String SWINGSUITSTATUS0 = null;
    private static String SWINGSUITSTATUS1 = null;
    private static String SWINGSUITSTATUS2 = null;

    /**
     * Set by load from the stored record; store compares them with the saved values to compute
     * quantities to return, and validateObject compares them to set the spinner change flags.
     */
    int prevMaxInv, prevChangesPerWeek, prevMaxFreeOfCharge;
    /**
     * The record shown on screen, set by mapObjectToScreen; most display and validation code reads
     * from it rather than from getCurrentObject.
     */
    WearerInventory wearerinventory;
    /**
     * True only while load calls setRedisplayFields for a table panel whose class name does not
     * contain "InventoryTable" after its first character; it keeps the wearer's date range from
     * being overwritten.
     */
    private boolean isLoad = false;
    /**
     * The wearer's own active and inactive dates, copied by setRedisplayFields; new records
     * default to them and validateObject rejects inventory dates outside this range.
     */
    private java.sql.Date wearerDateActive = null;
    private java.sql.Date wearerDateInactive = null;
    // remarks wearerinventory
    private javax.swing.JLabel lblRemark;
    private JABSStringTextField txtRemark;
    private javax.swing.JLabel lblInvoiceCategory;
    private WearerInvoiceCategoryComboBox cmbInvoiceCategory;
    /**
     * When true at build time, initialize creates the invoice category label and combo; when false
     * cmbInvoiceCategory stays null, which displayAndRefreshWearerInvoiceCateg and
     * mapScreenToObject check for.
     */
    @LicenseModuleAvailable(moduleCode = "WEARERINVOICECATEGORY")
    private boolean hasWEARERINVOICECATEGORY;

	// Garment Dispenser
	private JLabel lblCredit;
    /**
     * Limited to 0..99 and not null; editable only at access level 0, and in mode 1 with three
     * tabs changesPerWeekChanged copies the changes per week into it.
     */
    private JABSSpinField sfCredit;
    
    private JLabel lblItemUsedAs;
    /**
     * Value 0 means personalized garment and 1 not personalized, as defined by UsedAsRBtnModel;
     * mapScreenToObject stores value 0 as personalized.
     */
    private ABSRBBtnGroup rbUsedAs;

    /**
     * initialize adds Modifications, Miscellaneous, Replacement, Garment Dispenser and Loss
     * Charges in that order; mapObjectToScreen removes and re-adds the last two and the phase-in
     * tab, so code that uses indexes 3 or 4 relies on this order.
     */
    JTabbedPane tabbedPanel;

    JPanel phaseInProductPanel;

    private javax.swing.JLabel lblPiPProduct;
    JABSRedisplayField txtPiPProduct;
    private javax.swing.JLabel lblPiPSize;
    JABSRedisplayField txtPiPSize;
    private javax.swing.JLabel lblPiPEmblemTemplate;
    JABSRedisplayField txtPiPEmblemTemplate;
    private javax.swing.JLabel lblPiPStartDate;
    JABSDateField txtPiPStartDate;

	// Conditional parts
	JPanel panelGarmentDispenser;

    /**
     * Taken from the parent JWearer when there is one, otherwise from the employment's wearer; a
     * pool dummy disables the garment dispenser tab and forces credit 1 on new records.
     */
    boolean dummyForPool;
    int dispenseCredit;
    Date prevTempStartDate;
    Date prevTempEndDate;
    /**
     * ProductListPerCustomer for the selected product, size and finishing method;
     * mapObjectToScreen clears it, sizeSelected reloads it when it no longer matches the
     * selection, and store loads it when still null.
     */
    ProductListPerCustomer plpc;
    /**
     * Equals plpc, except in mode 2 when plpc is null: then it is loaded for the stored product,
     * size and finishing method as of the record's start date. Loss-charge display reads only this
     * one.
     */
    ProductListPerCustomer plpc2;
    /**
     * Value 1 links changes per week to half the max inventory (max = 2 × changes + 1), 2 makes
     * them equal, 3 turns the link off; read once in the constructor.
     */
    int settingChangesWeekRelatedToMax;
    /**
     * True when CHANGESWEEKRELATEDTOMAX is not used as default; with setting 1 or 2 it disables
     * the changes-per-week spinner and lets maxInventoryChanged overwrite it even when the maximum
     * goes down.
     */
    boolean isSettingChangesWeekRelatedToMaxFixed;
    JABSFaddingLabel titleReplacement;

    JLabel lblQtyMarkedForReplacement;

    JLabel lblQtyFlagged;

    JLabel lblReplacementWo;

    JLabel lblReplacementDate;



  //--------------------------------------------------------------------------
  JABSRedisplayField txtQtyMarkedForReplacement, txtQtyFlagged, txtReplacementWo;

    JABSRedisplayDate txtReplacementDate;

	// Loss charges
	JABSFaddingLabel titleLossCharges;

    JLabel lblStatus;

    JLabel lblQuantity;

    JLabel lblPriceLossCharges;

    JLabel lblAmount;

    JLabel lblInvoice;

    JLabel lblDate;

    
    JLabel lblToBeReturn;

    JLabel lblReturnedTransit;



    
  JABSRedisplayField txtStatus, txtQuantityReturn, txtPriceReturn, txtAmountReturn, txtQtyReturnedTransit;

    JLabel lblChargeForLoss;




  JABSRedisplayField txtQuantityLoss, txtPriceLoss, txtAmountLoss,
       txtInvoiceLoss;
    
    JABSRedisplayDate txtDateLoss;

    JLabel lblReturnCredited;



    
    JLabel lblReturnCredited2;

  JABSRedisplayField txtQuantityCredited, txtPriceCredited, txtAmountCredited,
      txtQuantityCredited2, txtPriceCredited2, txtAmountCredited2,
      txtInvoiceCredited2;


    
    
    JABSRedisplayDate txtDateCredited2;

    JButton btnDetails;
    JPanel lossChargePanel;

    JPanel garmentDispenserPanel;

    /**
     * True after mapObjectToScreen removed the garment dispenser tab and false when it is added
     * again; mapScreenToObject reads it before forcing dispenser defaults.
     */
    private boolean isGarmentDispenserTabRemoved;
    /**
     * Number of weeks after the loss charge date during which displayLossChargeInfo shows the
     * grace-period status instead of closed; 0 when the setting cannot be read.
     */
    int settingWeeksLossGracePeriod;
    /**
     * When false, an existing record whose changes per week is 0 gets the spinner disabled in
     * mapObjectToScreen; a failed read of the setting keeps it true.
     */
    boolean settingZeroChangesPerWeek;
  //--------------------------------------------------------------------------
  WearerInventoryCreditsDialog creditsDialog;

    /**
     * Set by the tab change listener; in mode 1 actionProductChanged consumes it and skips
     * productSelected once, then clears it.
     */
    boolean tabChanged = false;

    /**
     * <p>Description: this variable keeps track of if the products should be refreshed.
     */
    private boolean refreshProduct = true;
	// when false, the next change of the changes per week skips recalculating the max inventory
	private boolean recalculateMaxInventory = true;
    /**
     * Set by validateObject when changes per week or max inventory differ from the loaded values;
     * in mode 2 with CHARGEREPLACEDPRODUCT, either one makes mapScreenToObject clear
     * ReplStillToBeCharged.
     */
    private boolean spChangesPerWeekChange = false;
    private boolean spMaxInventoryChange = false;

    /**
     * Setting ALLOWCHANGEINVENTORYSIZE; with 0 a size change is refused when the record has
     * circulating or free quantity or an open work order, otherwise only an open work order blocks
     * it.
     */
    private int allowchangeinvSize = 0;
    /**
     * Setting ALLOWEMBLEM: 0 offers the customer's full emblem list, 1 offers only the derived
     * template, 2 offers the derived template but leaves it unselected.
     */
    private int allowEmblem = 0;
    /**
     * Product id the size combo was last filled for; refreshSizeCombo refills only when the id
     * differs or refreshsizes is set, and several places reset it to -1 to force the next refill.
     */
    private long curProdIDForSizeRefresh = -1L;

    FlagReturnItemsDlg flagReturnItemsDlg;
    
    private boolean hasWearerGamentsBudget;
    /**
     * Id of the last customer seen by setRedisplayFields; a different id sets refreshsizes so
     * sizes are reloaded even for the same product.
     */
    private long prevCustomer = -1;
    
    private boolean refreshsizes = false;
    /**
     * Compared with the current customer in mapObjectToScreen; a different id makes the product
     * combo reset before it reloads the customer's products.
     */
    private Customer previousCustomer;
    /**
     * Built by validateObject when a product conversion applies to a new record; create then calls
     * addWearerInventoryWithProductConversion instead of addWearerInventory. validateObject clears
     * it on every run.
     */
    protected DTOPhaseOutWearerInventory dtoPhaseOutWearerInventory;
    private boolean chargeReplacedProduct;
    /**
     * True while a required invoice category still has to be chosen; setSomethingChanged(false)
     * then keeps the save and exit buttons enabled.
     */
    private boolean setICChanged = false;
    /** 
	 * <p>Description: Identifies whether the temporary RS dates have changed since the last refresh.
	 * <br>Expected Value: true/false  
	 */
    private boolean temporaryRentDatesChanged = false;

    /**
     * <p>Description: Variables related to Contract purchase order line
     */
    @LicenseModuleAvailable(moduleCode="CONTRACTPO")
    private boolean hasContractPo;
    /**
     * These controls exist only when hasContractPo is true; every method that uses them checks
     * hasContractPo first.
     */
    private javax.swing.JLabel lblPurchaseOrderNumber;
    private JABSCheckBox cbSpecificPurchaseOrderNumber;
    private ContractPurchaseOrderComboBox cmbPurchaseOrderNumber;
    private ContractPurchaseOrderLineComboBox cmbPurchaseOrderLine;
	// Wizard settings for finishing method and season
	private int allowSeasonWearerFunction;
    /**
     * Nonzero enables the wizard's finishing method preselection and the fmID-based size list in
     * refreshSizeCombo.
     */
    private int allowFMWearerFunction;
    /**
     * <p>Description: non-zero while the wearer inventory is being phased out.
     */
    private int settingWearerInventoryPhasedOut;
    
	/**
	 * Wizard default finishing method id; with fmChangeMode 0 the combo stays enabled after
	 * preselection, otherwise it is locked to fmID.
	 */
	private long fmID = -1L;
    private int fmChangeMode =0;
	private long seasonID = -1L;
    private int seasonChangeMode = 0;
    /**
     * True when the plant has ROUTEASSISTANTANDROID; adds the returned-in-transit row to the loss
     * charges tab and fills it in displayLossChargeInfo.
     */
    private boolean hasRaAndroidModule;
    /**
     * When true, maxInventoryChanged overwrites changes per week only if the setting is fixed or
     * the maximum went up.
     */
    private boolean hasModuleAMMCUSTOM;
    /**
     * <p>Description: Variables related to Contract Management 
     */
    @LicenseModuleAvailable(moduleCode="CONTRACTMANAGEMENT")
    private boolean hasContractManagement;
    /**
     * When true, quantityControl returns at once, so quantity-controlled fields stay editable.
     */
    private boolean openFromContract;
    /**
     * Standard inventories offered by the caller; calculateStandardDelivery applies the first
     * whose product matches the selected product.
     */
    private List<StandardInventory> standardInventoryList;
    
    @LicenseModuleAvailable(moduleCode = "MERCHANDISEBUYOUTCHARGE")
    private boolean hasMerchandiseBuyoutCharge;
    @SystemSettingValue(settingCode = "LOSSCHARGEINVENTORYTYPE")
    private int losschargeinventorytype;

	/**
	 * Last values seen by the spinner listeners, passed to maxInventoryChanged and
	 * changesPerWeekChanged as the old value.
	 */
	private int oldSpMaxInventory;
    private int oldChangesPerWeek;

    /** Creates new form JWearerInventory */
    public JWearerInventory() {

        // Settings are read one per try block, so a failed read only resets its own value: 0 for
        // integer settings, false for modules, true for ALLOWMODZEROCHNGPERWEEK.
        super();
        // Gives the form an empty record before any load, so getCurrentObject never returns null.
        setCurrentObject(new WearerInventory());
        try {
            settingChangesWeekRelatedToMax = ProxyAppServer.getInstance().getIntegerSettingValue(
                    "CHANGESWEEKRELATEDTOMAX");
            // Both the value and whether it is fixed are needed: canEnableSpChangesPerWeek and
            // maxInventoryChanged combine them.
            isSettingChangesWeekRelatedToMaxFixed = !ProxyAppServer.getInstance().isSettingUsedAsDefault(
                    "CHANGESWEEKRELATEDTOMAX");

        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        settingZeroChangesPerWeek = true;
        try {
            settingZeroChangesPerWeek = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWMODZEROCHNGPERWEEK");
        } catch (Exception e) {

            settingZeroChangesPerWeek = true;
            ExceptionHandler.handle(e);
        }
        refreshProduct = true;

        allowchangeinvSize = 0;
        try {
            allowchangeinvSize = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWCHANGEINVENTORYSIZE");
        } catch (Exception e) {
            allowchangeinvSize = 0;
            ExceptionHandler.handle(e);
        }

        allowEmblem = 0;
        try {
            allowEmblem = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWEMBLEM");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        
        try{
            // Module checks are made for the plant of the current business unit; a failure is only
            // logged and leaves the module off.
            hasWearerGamentsBudget=ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"WEARERGARMENTSBUDGET");
        }catch(Exception ex){
            ExceptionHandler.handleWithLogOnly(ex,ex.getMessage());
            hasWearerGamentsBudget=false;
        }
        
        chargeReplacedProduct=false;
        try {
            // When true and the quantities change in mode 2, mapScreenToObject clears
            // ReplStillToBeCharged.
            chargeReplacedProduct = ProxyAppServer.getInstance().getBooleanSettingValue("CHARGEREPLACEDPRODUCT");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Error getting system setting CHARGEREPLACEDPRODUCT");
        }
        
        try{
             allowSeasonWearerFunction = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWSEASONWEARERFUNCTION");
        }catch(Exception ex){
            ExceptionHandler.handleWithLogOnly(ex, "");
             allowSeasonWearerFunction = 0;
        }
        
        try{
             allowFMWearerFunction = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWFMWEARERFUNCTION");
        }catch(Exception ex){
            ExceptionHandler.handleWithLogOnly(ex, "");
             allowFMWearerFunction = 0;
        }
        
        try{
            hasModuleAMMCUSTOM=ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "AMMCUSTOM");
        }catch(Exception e){
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            hasModuleAMMCUSTOM=false;
        }
        
        try{
            settingWearerInventoryPhasedOut = ProxyAppServer.getInstance().getIntegerSettingValue("WEARERINVPHASEDOUTPRODUCT");
        }catch(Exception e){
            ExceptionHandler.handleWithLogOnly(e, "");
            settingWearerInventoryPhasedOut = 0;
        }

    }

    public JWearerInventory(boolean openFromContract) {
        // Runs the default constructor first so all settings are read, then records that the form
        // was opened from a contract.
        this();
        this.openFromContract = openFromContract;
    }

    /**
     * Stores the flag and mirrors it on the parent form's save and exit buttons; clearing it
     * leaves the buttons on while setICChanged is true, so a required invoice category can still
     * be saved.
     */
    @Override
    public void setSomethingChanged(boolean somethingChanged) {
        super.setOnlySomethingChanged(somethingChanged);

        if (super.getParentDataEntryForm() != null) {
            if (somethingChanged) {
                super.getParentDataEntryForm().enableSaveExitButtons(true);
            } else {
             if (!setICChanged) {
                super.getParentDataEntryForm().enableSaveExitButtons(false);
                super.setExternalDataChanged(false);
                
             }
            }
        }
    }

    /**
     * Besides moving focus, resets prevProductID so the next productSelected treats the selected
     * product as new.
     */
    public void setFocusOnProductCombobox() {
        if (cmbProduct == null) {
            return;
        }
        cmbProduct.getEditor().getEditorComponent().requestFocus();
        prevProductID = -1;
    }


    /**
	 * <p>Description: method overridden to map the fields to screen using PersistentObject as parameter.
     * @param po 
	 */
    @Override
    protected void mapObjectToScreen(PersistentObject po)	{
        // Fills every control from the record. Mode 1 returns early after filling defaults; other
        // modes show the stored values, rebuild the conditional tabs and restore the tab
        // selection.
        if(getParentFrame()!=null)
            getParentFrame().pack();

        // reset prod id.
        curProdIDForSizeRefresh = -1L;

        // Clearing plpc forces sizeSelected to load the list matching this record instead of
        // reusing the previous one.
        wearerinventory = (WearerInventory)po;
        
        plpc = null;

        if(wearerinventory == null) {
        	return;
        }

        // The prev* ids are cleared so productSelected, sizeSelected and finishingMethodSelected
        // run in full for this record; further down they are set from the record except in mode 4.
        prevProductID = -1L;
        prevSizeID = -1L;
        prevFinishingMethodID = -1L;
        prevDateInactive = null;
        
        // Stops changesPerWeekChanged from creating a price while the spinners are being filled.
        firstTime = true;

        for(int i=0;i<3;i++) {
            cmbModification[i].setNeedsColoring(false);
        }

        // Credits are editable only at access level 0, also for new records.
        sfCredit.setEnabled(getAccessLevel()==0);
        
        // Price is hidden when the customer allows a total price; allowTotalPrice may be updated
        // below from the customer.
        txtPrice.setVisible(wearerInvPrice && !allowTotalPrice);
        lblPrice.setVisible(wearerInvPrice && !allowTotalPrice);

        if (getCustomer() == null)	{
            txtCustomer.setText("");
            txtSwingSuitStatus.setVisible(false);
            lblSwingSuitStatus.setVisible(false);
        } else	{
            txtCustomer.setText(String.valueOf(getCustomer().getNumber()),
                    getCustomer().getName(), getCustomer().isDisplayInactive());
            
            // The product combo is reset only when the customer changed, so the same customer's
            // product list is not rebuilt.
            if(previousCustomer == null || previousCustomer.getID() != getCustomer().getID()) {
                cmbProduct.resetCustomerForRefresh();                
            }
            
            // The second argument is true only when WEARERINVPHASEDOUTPRODUCT is 0.
            cmbProduct.refreshMerchandiseGarmentsPerCustomerMinimalInfo(getCustomer().getID(), settingWearerInventoryPhasedOut==0);
            allowTotalPrice = getCustomer().isAllowWearerTotalPrice();
            
            if(getCustomer().isSwingSuitDelivery()) {
                txtSwingSuitStatus.setVisible(true);
                lblSwingSuitStatus.setVisible(true);
            } else {
                txtSwingSuitStatus.setVisible(false);
                lblSwingSuitStatus.setVisible(false);
            }
        
            previousCustomer = customer;
        }

        Product product = (Product)cmbProduct.getSelectedItem();
        
        // allowEmblem 0 loads the customer's full list; 1 or 2 with a selected product derives the
        // template via updateEmblem; otherwise the full list is loaded when no product is
        // selected.
        if (allowEmblem == 0) {
            if (getCustomer() != null) { 
                cmbEmblem.refresh(getCustomer().getID());
            }
        }
        else if ((allowEmblem == 1 || allowEmblem == 2) && product != null && getCustomer() != null) {
            updateEmblem();
        }
        else if (getCustomer() != null && getCustomer().getID() > 0L && product == null) {
            cmbEmblem.refresh(getCustomer().getID());
        }
    
        // Emblem combo is usable only when it has entries and the access level is not 1.
        cmbEmblem.setEnabled(cmbEmblem.getModel().getSize()!=0 && getAccessLevel()!=1);

        if (wearerEmployment == null)	{
            txtWearer.setText("");
            txtEmployment.setText("");
        } else	{
	           txtEmployment.setText(String.valueOf(wearerEmployment.getSequenceNumber()));

	           // An exception while reading the wearer shows an error message and leaves the
	           // wearer field as it was.
	           if(wearerEmployment.getWearer()==null) {
                       txtWearer.setText("");
           	    }  else  {
                   // added to handle missing information for wearerEmployment (wearer) component
                   try {
       	                txtWearer.setText(String.valueOf(wearerEmployment.getWearer().getWearerNumber()),
       	                    wearerEmployment.getWearer().getFullName(),
        	                wearerEmployment.getWearer().isDisplayInactive());
                   } catch(Exception e) {
                       JOptionPane.showMessageDialog(JWearerInventory.this,
                               res.getString("Enter_first_the"),
                               res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                   }

               }
        }
        
        // Season stays hidden until finishingMethodSelected finds seasons for product, size and
        // finishing method.
        cmbSeason.setVisible(false);
        lblSeason.setVisible(false);
        
        // The parent JWearer's value wins over the wearer's own flag.
        if (getParentPresObj()!=null) {
        	dummyForPool = ((JWearer)getParentPresObj()).getDummyForPool();
        }
        else if (wearerEmployment!=null && wearerEmployment.getWearer()!=null) {
        	dummyForPool = wearerEmployment.getWearer().isDummyForPool();
        }
        
        spChangesPerWeek.setEnabled(canEnableSpChangesPerWeek());
        spMaxInventory.setEnabled(canEnableField());
        spMaxFreeCharge.setEnabled(canEnableField());
        
        // Uses -1 as product id when the record has no product yet.
        displayAndRefreshWearerInvoiceCateg(wearerinventory.getWearerInvoiceCategory(), wearerinventory.getProduct() != null ? wearerinventory.getProduct().getID() : -1L);
        
        int selIndex = -1;
        
        // Remembered before tabs are removed and added, and restored at the end when still in
        // range.
        selIndex = tabbedPanel.getSelectedIndex();

        // Outside the wizard a new record starts with no product selected.
        if(getMode() == 1 && !isWizard) {
            cmbProduct.setSelectedItem(null);
        }

        if(getMode() == 1) {

            // Clearing the size and finishing method lists and the product ids makes the next
            // product choice refill them.
            if(isWizard || (cmbProduct.getSelectedItem() == null)) {
                curProdIDForSizeRefresh = -1L;
                prevProductID = -1L;

                cmbSizeDefinition.removeAllItems();

                cmbFinishingMethod.removeAllItems();
                cmbFinishingMethod.setEnabled(true);
            }

            // When only the customer was given, setRedisplayFields is run with the current
            // employment so wearer dates and employment are set.
            if(fromAllInventories) { // Added to refresh the redisplay fields
                setRedisplayFields(getCustomer(), wearerEmployment);
            }

            for(int i=0;i<3;i++) {
                cmbModification[i].setSelectedItem(null);
                cmbModification[i].setEnabled(false);
                txtModificationGroup[i].setText(null);
            }
            
            // Forces a full refresh for the wizard's product: prev ids cleared, sizes reloaded,
            // and productSelected called directly in case the selection fires no event.
            if(isWizard && productID>0) {
                prevProductID = -1L;
                prevSizeID = -1L;
                refreshsizes = true;
                setRefreshProduct(true);
                
                cmbProduct.setSelectedItem(new Product(productID));
                productSelected();
                setSomethingChanged(true);
            }
            
            cbSpecialGrade.setSelected(false);
            cmbQualityGrade.setSelectedItem(null);
            cmbQualityGrade.setEnabled(false);

            // Wizard template is loaded by id; with allowEmblem 1 the combo list is reduced to
            // just that template, or to an empty list if loading failed.
            if (isWizard && templateID>0) {
                EmblemTemplate et = null;
                try	{
                    et = (EmblemTemplate)ProxyAppServer.getInstance().getGarmentMgr().genericLoad(templateID,EmblemTemplate.class);
                }
                catch (Exception ex) {
                    ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
                } 

                if (allowEmblem == 1) {
            
                    ArrayList ar = new ArrayList();
                    
                    if (et != null) {
                        ar.add(et);
                    }
                    
                    ((ABSPOTableModel)cmbEmblem.getModel()).setDataArray(ar);
                }
                cmbEmblem.refreshExtraObjectAndSelect(et);
            }
            else {
                cmbEmblem.refreshExtraObjectAndSelect((EmblemTemplate)null);
            }
            
            cmbEmblem.setEnabled(cmbEmblem.getModel().getSize()>0);
            emblemSelectionChanged();
              
            // The record's own defaults are filled before the screen values overwrite its
            // quantities and dates.
            wearerinventory.fillDefaultValues();           
            
            if(isWizard) {
                // Wizard uses putInUse as max inventory, otherwise 1.
                spMaxInventory.setIntValue(putInUse);
            } else {
                spMaxInventory.setIntValue(1);
            }
            
            spMaxFreeCharge.setIntValue(0);
            txtFreeOfChargerQty.setText("0");
            txtCircInventory.setText("0");
            
            if(isWizard) {
                spChangesPerWeek.setIntValue(changesPerWeek);
            } else {
                spChangesPerWeek.setIntValue(1);
            }

            // With old value -1 neither linked branch of maxInventoryChanged runs, so the changes
            // spinner keeps the value set here.
            maxInventoryChanged(spMaxInventory.getIntValue(), -1);
            
            // Re-applies putInUse when the spinner no longer holds it after the calls above.
            if(isWizard && spMaxInventory.getIntValue()!=putInUse) {
                spMaxInventory.setIntValue(putInUse);
            }
            
            // Start date is the wearer's start date when that lies after today, else today; for
            // example a wearer starting next month gives the inventory next month's date.
            if(wearerDateActive != null && ABSUtil.compareSQLDates(wearerDateActive, currentDate) > 0) {
                dfDateActive.setDate(wearerDateActive);
            } else {
                dfDateActive.setDate(currentDate);  
            }
            
            if(wearerDateInactive != null) {
                dfDateInactive.setDate(wearerDateInactive);
            } else {
                dfDateInactive.setDate(null);
            }
            
            // New records start with the first swing suit status text.
            txtSwingSuitStatus.setText(SWINGSUITSTATUS0);
            
            txtPrice.setCustomer(getCustomer());
            
            dfTempRSEndDate.setDate(null);            
            dfTempRSStartDate.setDate(null);
            
            // Wizard prices come from setDefaults; other new records show the prices held by the
            // record.
            if(isWizard) {
                displayPriceForWizard();
            } else {
                txtPrice.refresh(wearerinventory.getActualPrice(),wearerinventory.getDefaultPrices());    
            }
            
            firstTime = false;
            txtRemark.setText("");
            
            if(isWizard) {
                sfCredit.setIntValue(dispenseCredit);
            } else {
                sfCredit.setIntValue(0);
            }
            
            // New records start as personalized garments.
            rbUsedAs.setSelectedValue(0);

            cmbProduct.getEditor().getEditorComponent().requestFocus();
            
            // Keeps the spinner listener's old value in step with the value just set.
            oldChangesPerWeek = spChangesPerWeek.getIntValue();

            emptyLossChargeInfoDisplay();
            emptyReplacementInfoDisplay();
            
            tabChanged = false;

            // Index 3 is the garment dispenser tab when at least four tabs exist; it is enabled
            // only for an employment with a dispenser and a wearer that is not a pool dummy.
            if(!isGarmentDispenserTabRemoved && tabbedPanel.getTabCount()>=4) {
                if(wearerEmployment!=null && wearerEmployment.getGarmentDispenser()!=null && !dummyForPool) {
                    tabbedPanel.setEnabledAt(3, true);
                } else {
                    tabbedPanel.setEnabledAt(3, false);
                }
            }

            // Mode 1 stops here; everything below applies to records that are shown rather than
            // created.
            return;
        }

        if(getMode() == 4) {
            // In mode 4 loss and replacement info is cleared, returned quantity is reset to 0 and
            // swing suit status 2 is set back to 1.
            emptyLossChargeInfoDisplay();
            emptyReplacementInfoDisplay();
            wearerinventory.setReturnedQty(0);
            
            if (wearerinventory.getSwingSuitStatus() == 2) {
                wearerinventory.setSwingSuitStatus((short)1);
            }
        }
        
        // Flag 'X' for records with an id, 'I' for records without one.
        if(wearerinventory.getID() > 0L) {
            wearerinventory.setDbFlag('X');
        } else {
            wearerinventory.setDbFlag('I');
        }

        if(wearerinventory.getProduct() != null)	{
            // The selection may run actionProductChanged through the item listener; if
            // prevProductID was -1 before, it is reset so productSelected below still treats the
            // product as new.
            long oldPrevProductID = prevProductID;
            cmbProduct.refreshExtraObjectAndSelect(wearerinventory.getProduct());
            
            if(oldPrevProductID == -1L) {
                prevProductID = -1L;
            }
            
            refreshProduct = true;
            
            productSelected(); 

            // Outside mode 4 the stored product becomes the baseline that validateObject uses to
            // detect a product change.
            if(getMode() != 4) {
                prevProductID = wearerinventory.getProduct().getID();
            }
        }

        if(wearerinventory.getSizeDefinition() != null)	{
            // Sizes are loaded for the record's product first, otherwise the stored size could not
            // be selected.
            refreshSizeCombo(wearerinventory.getProduct().getID());
            SizeDefinition sizeDefinition = wearerinventory.getSizeDefinition();
            	wearerinventory.getProduct();
            cmbSizeDefinition.refreshExtraObjectAndSelect(sizeDefinition);

            if(getMode() != 4) {
                prevSizeID = wearerinventory.getSizeDefinition().getID();
            }
        }

        if(wearerinventory.getFinishingMethod() != null) {
            // The finishing method list is checked against customer, product and size, or -1 when
            // there is no size, before the stored method is selected; finishingMethodSelected then
            // refreshes season and emblem.
            cmbFinishingMethod.refreshAndCheckFmIsValid(getCustomer().getID(),
                                                        wearerinventory.getProduct().getID(),
                                                        wearerinventory.getSizeDefinition() != null ? wearerinventory.getSizeDefinition().getID() : -1L);
            cmbFinishingMethod.refreshExtraObjectAndSelect(wearerinventory.getFinishingMethod());
            finishingMethodSelected();

            if (getMode() != 4) {
                prevFinishingMethodID = wearerinventory.getFinishingMethod().getID();
            }
        }

        cmbSeason.setSelectedItem(wearerinventory.getSeason());
        
        // The quality grade combo is editable only when a special grade is stored and the access
        // level is not 1.
        if(wearerinventory.getSpecialGrade() != null) {
            cbSpecialGrade.setSelected(true);
            cmbQualityGrade.setSelectedItem(wearerinventory.getSpecialGrade());
            cmbQualityGrade.setEnabled(getAccessLevel()!=1);
        } else {
            cbSpecialGrade.setSelected(false);
            cmbQualityGrade.setSelectedItem(null);
            cmbQualityGrade.setEnabled(false);
        }
        
        // Modification slot i shows the record's modification with sequence number i+1, or none.
        for(int i = 0; i < 3; i++) {
            WearerInventoryModification wm = wearerinventory.getModification((short)(i+1));
            cmbModification[i].setSelectedItem(wm);
        }

        if(wearerinventory.getEmblemTemplate() != null)	{
            cmbEmblem.refreshExtraObjectAndSelect(wearerinventory.getEmblemTemplate());
        } else {
            cmbEmblem.refreshExtraObjectAndSelect((EmblemTemplate)null);
        }
        
        emblemSelectionChanged();
      
        if(wearerinventory != null) {
            // The static maxInventory and maxFreeOfCharge copied here are the baselines
            // hasOutstandingWO compares with the spinners.
            spMaxInventory.setIntValue(wearerinventory.getMaxInventory());
            maxInventory =wearerinventory.getMaxInventory();
            txtFreeOfChargerQty.setText(String.valueOf(wearerinventory.getFreeOfChargerQty()));
            txtCircInventory.setText(String.valueOf(wearerinventory.getCircInventory()));
            spChangesPerWeek.setIntValue(wearerinventory.getChangesPerWeek());
            spMaxFreeCharge.setIntValue(wearerinventory.getMaxFreeOfCharge());
            maxFreeOfCharge = wearerinventory.getMaxFreeOfCharge();
            
            // Run with old value -1, then the stored maximum is put back if anything changed it,
            // so the stored value is what is shown.
            maxInventoryChanged(spMaxInventory.getIntValue(), -1);
            
            if (spMaxInventory.getIntValue() != wearerinventory.getMaxInventory()) {
            
                spMaxInventory.setIntValue(wearerinventory.getMaxInventory());
                
            }
            dfDateActive.setDate(wearerinventory.getDateActive());

            dfDateInactive.setDate(wearerinventory.getDateInActive());
            
            prevDateInactive = wearerinventory.getDateInActive();

            // Status 0 and 1 get their own texts; every other value shows the third text.
            if(wearerinventory.getSwingSuitStatus() == 0) {
                txtSwingSuitStatus.setText(SWINGSUITSTATUS0);
            } else if(wearerinventory.getSwingSuitStatus() == 1) {
                txtSwingSuitStatus.setText(SWINGSUITSTATUS1);
            } else {
                txtSwingSuitStatus.setText(SWINGSUITSTATUS2);
            }
            
            txtQtyReturnedDecrease.setText(String.valueOf(wearerinventory.getQtyToBeReturnedDecreaseMax()));
            
            dfTempRSStartDate.setDate(wearerinventory.getTemporaryRentStopStartDate());
            dfTempRSEndDate.setDate(wearerinventory.getTemporaryRentStopEndDate());
            
            // Uses the plpc set by sizeSelected during the selections above to lock rent stop
            // dates and modifications.
            checkProductListPerCustomer();
            
            txtRemark.setText(wearerinventory.getRemark());    
            sfCredit.setIntValue(wearerinventory.getDispenseCredit());
            
            // Value 0 for personalized; the choice is locked when garments are in circulation as
            // personalized items.
            rbUsedAs.setSelectedValue(wearerinventory.isPersonalizedGarment() ? 0 : 1);
            
            if (wearerinventory.getCircInventory()>0 && wearerinventory.isPersonalizedGarment()) {
                rbUsedAs.setEnabled(false);
            }
            else {
                rbUsedAs.setEnabled(getAccessLevel()!=1);
            }
        }
        
        txtPrice.setCustomer(getCustomer());

        if(getMode() == 2) {
            // In mode 2 the displayed record becomes the current object, so edits go to this
            // instance.
            currentObject = wearerinventory;
        }
        
        // Existing records reload their price unless the customer has rent specification 6; new
        // records take their prices from the record itself.
        if(wearerinventory.getID() > 0L)	{
                if (getCustomer().getGarmentRentSpecification() != 6) {
        		txtPrice.refresh();
                }
                
        } else {
                txtPrice.setParentPO(wearerinventory);
                if(wearerinventory != null) {
                    txtPrice.refresh(wearerinventory.getActualPrice(),wearerinventory.getDefaultPrices());    
                }
        }


        
    	// Make sure that the price list only shows prices that belong to this wearer inventory
    	ArrayList pra = txtPrice.getAllPrices();
		
		
		// Prices linked to another wearer inventory are dropped; prices with no wearer inventory
		// are kept. Example: prices for inventories 7, 9 and none, shown for 7, keep the ones for
		// 7 and none.
		if(pra != null && pra.size() > 0) {
			WearerInvPrice wip = null;
			
			for(Iterator it = pra.iterator();it.hasNext();) {
				wip = (WearerInvPrice)it.next();
				
				if(wip.getWearerInventory() != null && wip.getWearerInventory().getID() != wearerinventory.getID()) {
					it.remove();
				}
			}
			
    		txtPrice.setAllPrices(pra);
		}
		
        // At access level 1 modifications, price and special grade are all locked.
        if(getAccessLevel() == 1) {
            for(int i = 0; i < 3; i++) {
                cmbModification[i].setEnabled(false);
            }
            
            txtPrice.setEnabled(false);
            cmbQualityGrade.setEnabled(false);
            cbSpecialGrade.setEnabled(false);
        }

        if(getMode() == 4)	{
            // In mode 4 every default price is flagged 'I'; without prices in the record they are
            // fetched from the server for this record's id and price type.
            ArrayList pr = wearerinventory.getDefaultPrices();
            if(pr != null && pr.size() > 0)  {
                WearerInvPrice wip = null;

                for(Iterator it=pr.iterator();it.hasNext();) {
                    wip = (WearerInvPrice)it.next();
                    wip.setDbFlag('I');
                }

            } else {

                try {
                    ArrayList pri = ProxyAppServer.getInstance().getGarmentMgr().getAllPrices(wearerinventory.getID(), txtPrice.getPriceType());

                    if(pri != null && pri.size() > 0) {
                        WearerInvPrice wipi = null;

                        for(Iterator iti=pri.iterator();iti.hasNext();) {
                            wipi = (WearerInvPrice)iti.next();
                            wipi.setDbFlag('I');
                        }
                        wearerinventory.setDefaultPrices(pri);
                        txtPrice.setAllPrices(pri);
                    }

                }	catch(Exception ex)	{
                    ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
                }
            }
        }

        // For rent specification 6 the price field shows the record's actual price object.
        if(getCustomer() != null && getCustomer().getGarmentRentSpecification() == 6) {
            txtPrice.setPersistentObject(wearerinventory.getActualPrice());
        }
        
        // Price is editable only when other fields are and the customer does not have rent
        // specification 6.
        txtPrice.setEnabled(canEnableTxtPrice());
        
        // Replacement info/changes per week
        if(getMode() == 1 || getMode() == 4 || !(wearerinventory.getID() > 0L)) {
        	// Modes 1 and 4 and records without an id have no replacement data to show.
        	txtQtyMarkedForReplacement.setText("");
        	txtQtyFlagged.setText("");
        	txtReplacementWo.setText("");
        	txtReplacementDate.setText("");
        } else {
        	// The server returns two counts: index 0 is shown as marked for replacement, index 1
        	// as flagged; a failed call leaves both fields empty.
        	ArrayList counts = null;
            try {
                counts = ProxyAppServer.getInstance().getGarmentMgr().countGarmentsMarkedForReplacement(wearerinventory.getID());
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            if(counts != null) {
                txtQtyMarkedForReplacement.setText(((Long)counts.get(0)).longValue() + "");
                txtQtyFlagged.setText(((Long)counts.get(1)).longValue() + "");
                
                // A single work order with a number above 0 shows its number and entry date;
                // otherwise "<Multiple>" and no date.
                if(wearerinventory.getWorkOrder() != null && wearerinventory.getWorkOrder().getWorkOrderNumber() > 0L) {
                    txtReplacementWo.setText(wearerinventory.getWorkOrder().getWorkOrderNumber()+"");
                    txtReplacementDate.setDate(wearerinventory.getWorkOrder().getEntryDate());
                } else {
                    txtReplacementWo.setText("<Multiple>");
                    txtReplacementDate.setDate(null);                    
                }
            } else {
            	txtQtyMarkedForReplacement.setText("");
            	txtQtyFlagged.setText("");
            }

            // When zero changes per week may not be modified, a record with 0 keeps the spinner
            // disabled.
            if (!settingZeroChangesPerWeek) {
            	if (spChangesPerWeek.getIntValue() == 0) {
                    spChangesPerWeek.setEnabled(false);
            	}
            }
        }
        
        // When both tabs exist they are removed, dispenser first; a missing title falls back to
        // index 3. They are added again below as needed.
        if(existsTabTitle(res.getString("tabGarmentDispenser")) && existsTabTitle(res.getString("tabLossCharges"))) {
        	int idxTabGarmentDispenser = getTabNoForTitle(res.getString("tabGarmentDispenser"));
        	tabbedPanel.removeTabAt(idxTabGarmentDispenser>-1? idxTabGarmentDispenser : 3); // falls back to the fourth tab
        	int idxTabLossCharges = getTabNoForTitle(res.getString("tabLossCharges"));
        	tabbedPanel.removeTabAt(idxTabLossCharges>-1? idxTabLossCharges : 3); // falls back to the fourth tab
            isGarmentDispenserTabRemoved = true;
        }

        if(existsTabTitle(res.getString("tabGarmentDispenser"))) {
        	int idxTabGarmentDispenser = getTabNoForTitle(res.getString("tabGarmentDispenser"));
        	tabbedPanel.removeTabAt(idxTabGarmentDispenser>-1? idxTabGarmentDispenser : 3); // falls back to the fourth tab
            isGarmentDispenserTabRemoved = true;
        }

        // The garment dispenser tab is added when the module is available or the inventory needs it
        if(!hasGARMENTDISPENSER && !displayGarmentDispenser(wearerinventory)) {
        	
        	// Without the dispenser module and without customer dispenser use, only the loss
        	// charges tab may be added.
        	if(displayLossCharges(wearerinventory)) {
                tabbedPanel.addTab(res.getString("tabLossCharges"), lossChargePanel);
                displayLossChargeInfo(wearerinventory);
        	}
        	
        } else {
        	
        	// The dispenser tab is added first, so a loss charges tab added next follows it.
        	tabbedPanel.addTab(res.getString("tabGarmentDispenser"), garmentDispenserPanel); isGarmentDispenserTabRemoved = false; //add tab anyway
        	
        	if(displayLossCharges(wearerinventory)) {
        		
                tabbedPanel.addTab(res.getString("tabLossCharges"), lossChargePanel);
                displayLossChargeInfo(wearerinventory);
                // With five tabs the dispenser tab is at index 3; it is enabled only for an
                // employment with a dispenser and a wearer that is not a pool dummy.
                if(tabbedPanel.getTabCount()==5) {
                	if(wearerEmployment!=null && wearerEmployment.getGarmentDispenser()!=null && !dummyForPool) {
                        tabbedPanel.setEnabledAt(3, true);
                    } else {
                        tabbedPanel.setEnabledAt(3, false);
                    }
                }

        	} else if(existsTabTitle(res.getString("tabGarmentDispenser"))) {
            	
            	// Without loss charges the dispenser tab's index is looked up by title before it
            	// is enabled or disabled.
            	int idxTabGarmentDispenser = getTabNoForTitle(res.getString("tabGarmentDispenser"));

            	if(wearerEmployment!=null && wearerEmployment.getGarmentDispenser()!=null && !dummyForPool) {
                	tabbedPanel.setEnabledAt(idxTabGarmentDispenser, true);
                } else {
                	tabbedPanel.setEnabledAt(idxTabGarmentDispenser, false);
                }
            	
        	}
            
        }

        // Tab showing the phase out wearer inventory information
        PhaseOutWearerInventory phaseoutwearerinventory = null;

		if(wearerinventory.getID() > -1L) {
			// A NoDataFoundException means no phase-out data exists for this record and is
			// silently ignored; other errors are only logged.
			try {
				phaseoutwearerinventory = (PhaseOutWearerInventory)(Object)ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(wearerinventory.getID(),PhaseOutWearerInventory.class,false);
				
			} catch(NoDataFoundException nodataex) {
				// no phase out information for this inventory
            } catch (Exception e) {
                ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            }
		}
            
        if(phaseoutwearerinventory != null) {
            // With phase-out data the phase-in tab is added; otherwise an existing one is removed,
            // though never at index 0.
            tabbedPanel.addTab(res.getString("tabPhaseInProduct"), phaseInProductPanel); 
        } else if (existsTabTitle(res.getString("tabPhaseInProduct"))) {
            int idxTabPhaseInProduct = getTabNoForTitle(res.getString("tabPhaseInProduct"));
            if(idxTabPhaseInProduct>0) {tabbedPanel.removeTabAt(idxTabPhaseInProduct);}
            isGarmentDispenserTabRemoved = true;
        }
        
        // Clears the phase-in fields when there is no phase-out record.
        displayPhaseOutWearerInventory(phaseoutwearerinventory);
        
        // From here on changesPerWeekChanged may create prices again.
        firstTime = false;
        oldChangesPerWeek = spChangesPerWeek.getIntValue();

        // Tab indexes shift with addTab/removeTabAt, so restore the selection only after them
        if(selIndex>-1 && tabbedPanel.getTabCount()>selIndex) {
            tabbedPanel.setSelectedIndex(selIndex);
        } else {
            tabbedPanel.setSelectedIndex(0);
        }
        
        // Cleared after the rent stop dates were filled above, so only later edits count as a
        // change.
        temporaryRentDatesChanged = false;
        
        if (hasContractPo) {
        	// The checkbox reflects whether the record has a purchase order; the line list is
        	// refreshed for the selected order before the stored line is selected.
        	cbSpecificPurchaseOrderNumber.setSelected(wearerinventory.getContractPurchaseOrder() != null);
        	actionSpecificPurchaseOrder();
        	
        	if (wearerinventory.getContractPurchaseOrder() != null) {
        		cmbPurchaseOrderNumber.refreshExtraObjectAndSelect(wearerinventory.getContractPurchaseOrder());
        	}
        	else {
        		cmbPurchaseOrderNumber.clearField();
        	}
        	
        	actionPurchaseOrderNumber();
        	
        	if (wearerinventory.getContractPurchaseOrderLine() != null) {
        		cmbPurchaseOrderLine.refreshExtraObjectAndSelect(wearerinventory.getContractPurchaseOrderLine());
        	}
        	else {
        		cmbPurchaseOrderLine.clearField();
        	}
        }
        
        if(hasContractManagement) {
        	// Only with the contract management module may quantity control lock the quantity and
        	// price fields.
        	quantityControl();
        }

    }


    private boolean canEnableTxtPrice(){
    	
    	// Price can be edited only when other fields can and the customer, if any, does not have
    	// rent specification 6.
    	return this.canEnableField() && (getCustomer()==null || 
    			(getCustomer().getGarmentRentSpecification()!=6));
    }

    private boolean canEnableField(){
    	// Fields are editable in every mode except 3 and at every access level except 1.
    	return ((getMode()!=3) && (getAccessLevel()!=1));
    }

    private boolean canEnableSpChangesPerWeek(){
    	// The changes spinner is also locked when setting 1 or 2 is fixed, since the value then
    	// follows max inventory.
    	boolean canEnable = this.canEnableField();
    	if(
    		(	(this.settingChangesWeekRelatedToMax==1) ||
    			(this.settingChangesWeekRelatedToMax==2)
    		) &&
    		this.isSettingChangesWeekRelatedToMaxFixed
    	){
    		canEnable = false;
    	}
    	return canEnable;
    }

    protected void displayPriceForWizard(){
        // this sets the price from the defaults supplied through the wizard
    	if ((defaultPrices != null) && (defaultPrices.size() > 0) &&
    		(getCustomer().getGarmentRentSpecification()!=6)){
            Iterator it = defaultPrices.iterator();
            ArrayList dp = new ArrayList();
            while(it.hasNext()){
                DefaultWearerInvPrice dwip = (DefaultWearerInvPrice)it.next();
                WearerInvPrice wip = new WearerInvPrice(-1L);
                wip.setDbFlag('I');
                wip.setParentPriceObject(wearerinventory);
                wip.setPrice(dwip.getPrice());
                wip.setStartDate(dwip.getStartDate());
                wip.setSystemUserID(dwip.getSystemUserID());
                wip.setTimestamp(dwip.getTimestamp());
                dp.add(wip);
            }
            defaultPrices=dp;
            
        }
    	
    	//No price is shown for rent specification 6.
    	if(getCustomer().getGarmentRentSpecification()==6){
    		this.price = null;
    		this.defaultPrices = null;
    	}
    	txtPrice.refresh(this.price, this.defaultPrices);
    }

    /**
     * Copies the controls into the given record. validateObject also calls it on a new
     * WearerInventory to compare screen values with the displayed record.
     */
    @Override
	protected void mapScreenToObject(PersistentObject po){
		// The local variable shadows the field, so the passed record is filled, not necessarily
		// the displayed one.
		WearerInventory wearerinventory = (WearerInventory)po;

		wearerinventory.setWearerEmployment(wearerEmployment);
		// Invoice category is stored only when its combo exists and is visible, otherwise cleared.
		if(cmbInvoiceCategory!=null && cmbInvoiceCategory.isVisible()){
			//If the combo box for wearer invoice category is visible, then
			//the wearer inventory record should have the corresponding attribute set,
			//otherwise it should be left unassigned.
			wearerinventory.setWearerInvoiceCategory((WearerInvoiceCategory)cmbInvoiceCategory.getSelectedItem());
		}
		else{
			wearerinventory.setWearerInvoiceCategory(null);
		}
		

		// Mode 1 sets 'I', but an employment that already has an id always sets 'X'.
		if (getMode()==1){
			wearerinventory.setDbFlag('I');
		}
		
		if(wearerEmployment!=null && wearerEmployment.getID()>0)
			wearerinventory.setDbFlag('X');
		
		// Product, size and finishing method are copied only when a product is selected; otherwise
		// the record keeps its earlier values.
		if (cmbProduct.getSelectedItem()!=null){
			wearerinventory.setProduct((Product)cmbProduct.getSelectedItem());
			wearerinventory.setSizeDefinition((SizeDefinition)cmbSizeDefinition.getSelectedItem());
			wearerinventory.setFinishingMethod((FinishingMethod)cmbFinishingMethod.getSelectedItem());
		}
		wearerinventory.setSeason((Season)cmbSeason.getSelectedItem());
		

		// Special grade is stored only while the checkbox is ticked; the combo's enabled state is
		// updated at the same time.
		if (cbSpecialGrade.isSelected()){
			wearerinventory.setSpecialGrade((QualityGrade)cmbQualityGrade.getSelectedItem());
			cmbQualityGrade.setEnabled(getAccessLevel()!=1);
		}else{
			wearerinventory.setSpecialGrade(null);
			cmbQualityGrade.setEnabled(false);
		}
		// Modifications are rebuilt from the three combos by getModificationsList, which loads
		// each modification from the server.
		wearerinventory.setAllModifications(this.getModificationsList());
		wearerinventory.setEmblemTemplate((EmblemTemplate)cmbEmblem.getSelectedItem());
		wearerinventory.setMaxInventory(spMaxInventory.getIntValue());
		wearerinventory.setChangesPerWeek(spChangesPerWeek.getIntValue());
 		// The read-only quantity fields are parsed; they must contain numbers.
 		wearerinventory.setFreeOfChargerQty(Integer.parseInt(txtFreeOfChargerQty.getText()));
		wearerinventory.setMaxFreeOfCharge(spMaxFreeCharge.getIntValue());
 		wearerinventory.setCircInventory(Integer.parseInt(txtCircInventory.getText()));
		wearerinventory.setDefaultPrices(txtPrice.getAllPrices());
		
		// Only in mode 2 for a customer with rent specification 6 is the actual price left
		// unchanged.
		if(getCustomer()==null || 
			(getCustomer().getGarmentRentSpecification()!=6) || (getMode()!=2)){
			wearerinventory.setActualPrice(txtPrice.getPersistentObject());
		}
		wearerinventory.setDateActive(dfDateActive.getSQLDate());
		wearerinventory.setDateInActive(dfDateInactive.getSQLDate());
		
		wearerinventory.setRemark(txtRemark.getText());
		wearerinventory.setDispenseCredit(sfCredit.getIntValue());
		wearerinventory.setPersonalizedGarment(rbUsedAs.getSelectedValue()==0);
		
		// New records for a pool dummy with a dispenser tab get credit 1 and are not personalized,
		// whatever the screen shows.
		if(getMode()==1 && !this.isGarmentDispenserTabRemoved && 
			wearerEmployment.getGarmentDispenser()!=null && dummyForPool){
			wearerinventory.setDispenseCredit(1);
			wearerinventory.setPersonalizedGarment(false);
		}
			
		
		// In mode 2 with CHARGEREPLACEDPRODUCT, a changed max inventory or changes per week clears
		// the replacement still to be charged.
		if((getMode()==2) && chargeReplacedProduct && (spMaxInventoryChange || spChangesPerWeekChange)){
			wearerinventory.setReplStillToBeCharged(null);
		}
		
		//A change to the temporary rent stop dates clears the item that deactivated the rent stop.
		if(temporaryRentDatesChanged){
			wearerinventory.setRentStopDeactivatedByItem_ID(-1);
		}
		
    	// Normalizes the temporary rent stop dates: billing method 5 drops the end date; a start
    	// without end gets ABSUtil.getABSMaxDate as end; no dates stay null.
    	Date tempRSStartDate =dfTempRSStartDate.getSQLDate(); 
    	Date tempRSEndDate = dfTempRSEndDate.getSQLDate();
    	if(plpc!=null && plpc.getBillingMethod()==5){
        	tempRSEndDate = null;
        }
        else if(
        	(tempRSStartDate!=null) &&
        	(tempRSEndDate==null)
        ){
        	tempRSEndDate=ABSUtil.getABSMaxDate();
        }
        else if((tempRSStartDate==null) && (tempRSEndDate==null)){
        	tempRSEndDate=null;
        }
        wearerinventory.setTemporaryRentStopStartDate(tempRSStartDate);
        wearerinventory.setTemporaryRentStopEndDate(tempRSEndDate);
        
		if(this.hasContractPo){
	    	// Purchase order and line are taken from the combos only with the CONTRACTPO module.
	    	wearerinventory.setContractPurchaseOrder((ContractPurchaseOrder)cmbPurchaseOrderNumber.getSelectedItem());
	    	wearerinventory.setContractPurchaseOrderLine((ContractPurchaseOrderLine)cmbPurchaseOrderLine.getSelectedItem());
	    }
	}

    //load object
    @Override
    public PersistentObject load(long oID) throws Exception{
        // Loads the record with its employment in one call. Wearer dates are refreshed only for
        // inventory table panels; the dispenser is dropped when the parent JWearer has none
        // selected. Previous quantities and rent stop dates are captured for store and
        // validateObject.
        if (oID>0){
            WearerInventory wi =ProxyAppServer.getInstance().getGarmentMgr().getWearerInventoryAndEmployment(oID);
            WearerEmployment we =wi.getWearerEmployment();
            if(((JDataEntryDialog) this.getParentDataEntryForm()).getTablePanel().getClass().getName().indexOf("InventoryTable")>0){
            	isLoad = false;
            }else{
            	isLoad = true;
            }
            // Without a selected dispenser in the parent JWearer, the loaded employment's
            // dispenser is removed before the redisplay fields are set.
            if(((JWearer)this.getParentPresObj())!=null && 
            	((JWearer)this.getParentPresObj()).getSelectedGarmentDispenser()==null)
            	we.setGarmentDispenser(null);
            setRedisplayFields(this.getCustomer(), we);
            isLoad = false;

            // Baselines read by store to compute quantities to return and by validateObject to set
            // the change flags.
            prevMaxInv=wi.getMaxInventory();
            prevChangesPerWeek=wi.getChangesPerWeek();
            prevMaxFreeOfCharge=wi.getMaxFreeOfCharge();

            this.prevTempStartDate=wi.getTemporaryRentStopStartDate();
            this.prevTempEndDate=wi.getTemporaryRentStopEndDate();
            return wi;
        }else{
        	isLoad = false;
        	// Ids of 0 or less return the current object unchanged.
        	return getCurrentObject();
        }
    }


  /**
   * Saves an existing record. When a maximum goes down below what is in use, it works out how many
   * items to return, may ask the user through FlagReturnItemsDlg to flag items, and updates item
   * flags on the server before writing the record.
   */
  @Override
public void store() throws Exception
  {
    WearerInventory wi = (WearerInventory) getCurrentObject();
    // A record without end date, or ending at the maximum date, has no loss charge, so date and
    // invoice line are cleared.
    if (wi.getDateInActive() == null ||
        (ABSUtil.compareSQLDates(wi.getDateInActive(), ABSUtil.getABSMaxDate()) == 0)) {
      wi.setLossChargeDate(null);
      wi.setLossChargeInvoiceLine(null);
    }
    // Reactivating without the merchandise buyout charge module asks the server to clear the loss
    // charge; errors are only logged.
    if (wi.isReactivate() && !hasMerchandiseBuyoutCharge) {
      try {
        ProxyAppServer.getInstance().getScanMgr().updateNoChargeLoss(wi.getID());
      } catch (Exception e) {
        ExceptionHandler.handleWithLogOnly(e, e.getMessage());
      }
    }
    // Only a saved employment with a saved record is updated; otherwise the record is flagged 'I'.
    if (wearerEmployment.getID() > 0 && wi.getID() > 0) {
      // case wi.getMaxInventory() < wi.getCircInventory()
      if (prevMaxInv > wi.getMaxInventory() &&
          (wi.getMaxInventory() < wi.getCircInventory())) {
        wi.setQtyToBeReturnedDecreaseMax(wi.getCircInventory() - wi.getMaxInventory());
      }

      // Raising the maximum recomputes the surplus with 0 as floor: circulating 4, max raised to 6
      // gives −2, stored as 0.
      if ((prevMaxInv < wi.getMaxInventory()) &&
          (wi.getQtyToBeReturnedDecreaseMax() > 0)) {
        wi.setQtyToBeReturnedDecreaseMax(wi.getCircInventory() - wi.getMaxInventory());
        if (wi.getQtyToBeReturnedDecreaseMax() < 0) {
          wi.setQtyToBeReturnedDecreaseMax(0);
        }
      }

      // case wi.getMaxFreeOfCharge() < wi.getFreeOfChargerQty()
      if (prevMaxFreeOfCharge > wi.getMaxFreeOfCharge() &&
          (wi.getMaxFreeOfCharge() < wi.getFreeOfChargerQty())) {
        wi.setQtyToBeReturnedDecreaseFree(wi.getFreeOfChargerQty() - wi.getMaxFreeOfCharge());
      }

      if ((prevMaxFreeOfCharge < wi.getMaxFreeOfCharge()) &&
          (wi.getQtyToBeReturnedDecreaseFree() > 0)) {
        wi.setQtyToBeReturnedDecreaseFree(wi.getFreeOfChargerQty() - wi.getMaxFreeOfCharge());
        if (wi.getQtyToBeReturnedDecreaseFree() < 0) {
          wi.setQtyToBeReturnedDecreaseFree(0);
        }
      }

      // continueUpdate starts true; the flag dialog below may clear it to stop the update.
      wi.setRemove(0);
      wi.setContinueUpdate(true);

      // When not cached, the list is looked up for the selected product, size and finishing method
      // as of currentDate; a failure leaves plpc null and skips the unique-item handling.
      if (plpc == null) {
        try {
          plpc = ProxyAppServer.getInstance().
                 getScanMgr().getProductListPerCustomer(
                     this.getCustomer().getID(),
                     ( (Product) cmbProduct.getSelectedItem()).getID(),
                     ( (SizeDefinition) cmbSizeDefinition.getSelectedItem()).getID(),
                     ( (FinishingMethod) cmbFinishingMethod.getSelectedItem()).getID(),
                     ABSUtil.fromDateToLong(
                         currentDate));
        }
        catch (Exception e) {
          ExceptionHandler.handleWithLogOnly(e, "");
        }
      }

      if (plpc != null) {
        // Applies to uniquely coded products whose record has no end date or ends after
        // currentDate.
        if (plpc.isCodeUniquely() && (wi.getDateInActive() == null ||
                                      ( (ABSUtil.compareSQLDates(wi.
            getDateInActive(), currentDate) > 0)))) { // case: Unique Product
          // Surplus of circulating over maximum, and of free quantity over free maximum; positive
          // means items have to come back.
          int difference = wi.getCircInventory() - wi.getMaxInventory();
          int differenceFree = wi.getFreeOfChargerQty() - wi.getMaxFreeOfCharge();
          // With no surplus, no selection is needed; the third argument of
          // attachOrRemoveFlagUniqueItem is false for regular and true for free-of-charge items
          // here and below.
          if (difference <= 0 && differenceFree <= 0) {
            wi.setSelectFlagReturn(0);
            if (difference <= 0) {
              ProxyAppServer.getInstance().getGarmentMgr().attachOrRemoveFlagUniqueItem(wi, true,
                  false, null, plpc);
              wi.setQtyToBeReturnedDecreaseMax(0);
            }
            if (differenceFree <= 0) {
              ProxyAppServer.getInstance().getGarmentMgr().attachOrRemoveFlagUniqueItem(wi, true, true, null, plpc);
              wi.setQtyToBeReturnedDecreaseFree(0);
            }
          }
          else {

            // Counts for regular items: items with flag 7, items with both replacement flags, and
            // customer-owned items; a failure leaves the earlier counts and logs.
            int items = 0;
            long itemsWithFlagReplacement = 0;
            int itemsCustomerOwned = 0;
            try {
              items = ProxyAppServer.getInstance().getScanMgr().
                      getNoOfUniqueItemNonPoolForFlag(
                          wi.getID(), 7, false);
              itemsWithFlagReplacement = ProxyAppServer.getInstance().getScanMgr().
                                         getNoOfUniqueItemNonPoolForBothReplacementFlag(wi.getID(), false, false);
              itemsCustomerOwned = ProxyAppServer.getInstance().getScanMgr().
                                   getNoOfUniqueItemsCustomerOwned(wi.getID(), false);
            }
            catch (Exception ex) {
              ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            }

            // The same three counts for free-of-charge items.
            int itemsFree = 0;
            long itemsWithFlagReplacementFree = 0;
            int itemsCustomerOwnedFree = 0;
            try {
              itemsFree = ProxyAppServer.getInstance().getScanMgr().
                          getNoOfUniqueItemNonPoolForFlag(
                              wi.getID(), 7, true);
              itemsWithFlagReplacementFree = ProxyAppServer.getInstance().getScanMgr().
                                             getNoOfUniqueItemNonPoolForBothReplacementFlag(wi.getID(), false, true);
              itemsCustomerOwnedFree = ProxyAppServer.getInstance().getScanMgr().
                                       getNoOfUniqueItemsCustomerOwned(wi.getID(), true);
            }
            catch (Exception ex) {
              ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            }

            int wiSelectFlagReturn = wi.getSelectFlagReturn();
            // Surplus exceeds what is already flagged, marked for replacement or customer-owned.
            // Example: circulating 6, max 2 gives 4; counts 1, 1 and 0 total 2; 4 > 2 stores 4 − 1
            // = 3 to return.
            if ( (difference > 0 && (difference > (items + itemsWithFlagReplacement + itemsCustomerOwned)))
                || (differenceFree > 0 && (differenceFree > (itemsFree + itemsWithFlagReplacementFree
                                          + itemsCustomerOwnedFree)))) {

              if (difference > 0 && (difference > (items + itemsWithFlagReplacement + itemsCustomerOwned))) {
                wi.setQtyToBeReturnedDecreaseMax(difference - items);
              }

              if (differenceFree > 0 && (differenceFree > (itemsFree + itemsWithFlagReplacementFree
                                                           + itemsCustomerOwnedFree))) {
                wi.setQtyToBeReturnedDecreaseFree(differenceFree - itemsFree);
              }

              // Below 1 no choice has been made yet; when both maxima are 0 or less, 2 is set
              // without asking.
              if (wiSelectFlagReturn < 1) {
                if (flagReturnItemsDlg != null) {
                  flagReturnItemsDlg = null;
                }
                // Don't ask for Flag Return when both Max Inv and Free of Charge are zero or less
                if ((wi.getMaxInventory() <= 0) && (wi.getMaxFreeOfCharge() <= 0)) {
                  wi.setSelectFlagReturn(2);
                }
                else {
                  // The dialog's hasMBYO is answered by checkMBYO.
                  flagReturnItemsDlg = new FlagReturnItemsDlg(getParentFrame(), wi) {
                    @Override
                    protected boolean hasMBYO() {
                      return JWearerInventory.this.checkMBYO();
                    }
                  };

                  flagReturnItemsDlg.isMaxInventoryChanged =
                      (prevMaxInv != wi.getMaxInventory()) || (prevMaxFreeOfCharge !=
                                                               wi.getMaxFreeOfCharge());
                  flagReturnItemsDlg.setVisible(true);

                  // When the dialog reports a changed maximum, did not save it, and stopped the
                  // update, the record gets its previous maxima back.
                  if (flagReturnItemsDlg.isMaxInventoryChanged &&
                      ! (flagReturnItemsDlg.isSaveMaxInventory) &&
                      ! (wi.isContinueUpdate())) {
                    if (prevMaxInv != wi.getMaxInventory()) {
                      wi.setMaxInventory(prevMaxInv);
                    }
                    if (prevMaxFreeOfCharge != wi.getMaxFreeOfCharge()) {
                      wi.setMaxFreeOfCharge(prevMaxFreeOfCharge);
                    }
                    setCurrentObject(wi);
                  }
                }
              }
              else {
                // With a choice already made, the user is told which option was used, but only
                // while a maximum stays above 0.
                if (wi.getMaxInventory() > 0 || wi.getMaxFreeOfCharge() > 0) {
                  JOptionPane.showMessageDialog(this,
                                                MessageFormat.format(res.getString("msgDecreaseWasAcceptedWithOption"), Integer.valueOf(wiSelectFlagReturn)),
                                                res.getString("msgWarning"),
                                                JOptionPane.INFORMATION_MESSAGE);
                }
              }
              // Unless option 1 was chosen, the surplus items are flagged with false as second
              // argument and the open quantity reset.
              if (wi.isContinueUpdate() && wi.getSelectFlagReturn() != 1) {
                if (difference > 0 && (difference > (items + itemsWithFlagReplacement + itemsCustomerOwned))) {
                  ProxyAppServer.getInstance().getGarmentMgr().attachOrRemoveFlagUniqueItem(wi, false,
                      false, null, plpc);
                  wi.setQtyToBeReturnedDecreaseMax(0);
                }
                if ( (differenceFree > 0) &&
                    (differenceFree > (itemsFree + itemsWithFlagReplacementFree + itemsCustomerOwnedFree))) {
                  ProxyAppServer.getInstance().getGarmentMgr().attachOrRemoveFlagUniqueItem(wi, false, true, null,
                      plpc);
                  wi.setQtyToBeReturnedDecreaseFree(0);
                }
              }
              // Any other change on screen still writes the record.
              if (isSomethingChanged()) {
                wi.setContinueUpdate(true);
              }
            }

            // When exactly the surplus is flagged, nothing is left to return.
            if (difference == items) {
              wi.setQtyToBeReturnedDecreaseMax(0);
            }
            if (differenceFree == itemsFree) {
              wi.setQtyToBeReturnedDecreaseFree(0);
            }
            // Fewer surplus than flagged items: the excess flags are counted. Example: difference
            // 1 and items 3 give 3 − 1 = 2; the dialog is built to remove flags.
            if ( (difference > 0 && difference < items) ||
                (differenceFree > 0 && differenceFree < itemsFree)) {
              if (difference > 0 && difference < items) {
                wi.setQtyToBeReturnedDecreaseMax(items - difference);
              }
              if (differenceFree > 0 && differenceFree < itemsFree) {
                wi.setQtyToBeReturnedDecreaseFree(itemsFree - differenceFree);
              }

              if (wiSelectFlagReturn < 1) {
                if (flagReturnItemsDlg != null) {
                  flagReturnItemsDlg = null;
                }

                flagReturnItemsDlg = new FlagReturnItemsDlg(getParentFrame(), wi) {
                  @Override
                  public boolean getRemoveFlag() {
                    return true;
                  }
                  @Override
                  protected boolean hasMBYO() {
                    return JWearerInventory.this.checkMBYO();
                  }
                };

                flagReturnItemsDlg.isMaxInventoryChanged =
                    (prevMaxInv != wi.getMaxInventory()) ||
                    (prevMaxFreeOfCharge != wi.getMaxFreeOfCharge());

                flagReturnItemsDlg.setVisible(true);
                if (flagReturnItemsDlg.isMaxInventoryChanged &&
                    ! (flagReturnItemsDlg.isSaveMaxInventory) &&
                    ! (wi.isContinueUpdate())) {
                  if (prevMaxInv != wi.getMaxInventory()) {
                    wi.setMaxInventory(prevMaxInv);
                  }
                  if (prevMaxFreeOfCharge != wi.getMaxFreeOfCharge()) {
                    wi.setMaxFreeOfCharge(prevMaxFreeOfCharge);
                  }
                  setCurrentObject(wi);
                }
              }
              if (wi.isContinueUpdate() && wi.getSelectFlagReturn() != 1) {
                if (difference > 0 && difference < items) {
                  ProxyAppServer.getInstance().getGarmentMgr().
                      attachOrRemoveFlagUniqueItem(wi, true, false, null, plpc);
                  wi.setQtyToBeReturnedDecreaseMax(0);
                }
                if (differenceFree > 0 && differenceFree < itemsFree) {
                  ProxyAppServer.getInstance().getGarmentMgr().
                      attachOrRemoveFlagUniqueItem(wi, true, true, null, plpc);
                  wi.setQtyToBeReturnedDecreaseFree(0);
                }
              }
              if (isSomethingChanged()) {
                wi.setContinueUpdate(true);
              }
            }

            // Flagged items without surplus are handled with true as second argument and the open
            // quantity reset.
            if (difference <= 0 && items > 0) {
              ProxyAppServer.getInstance().getGarmentMgr().
                  attachOrRemoveFlagUniqueItem(wi, true, false, null, plpc);
              wi.setQtyToBeReturnedDecreaseMax(0);
            }
            if (differenceFree <= 0 && itemsFree > 0) {
              ProxyAppServer.getInstance().getGarmentMgr().
                  attachOrRemoveFlagUniqueItem(wi, true, true, null, plpc);
              wi.setQtyToBeReturnedDecreaseFree(0);
            }
          }
        }
      }
      // The record is written only when no dialog stopped the update.
      if (wi.isContinueUpdate()) {
        ProxyAppServer.getInstance().getGarmentMgr().updateWearerInventory(wi);
      }
      // For non-unique products a lower maximum sends the decrease to the server: previous max 5,
      // new max 3 attaches a decrease flag for 2.
      if (plpc != null && !plpc.isCodeUniquely()) {
        if (prevMaxInv - wi.getMaxInventory() > 0) {
          ProxyAppServer.getInstance().getGarmentMgr().
              attachDecreaseFlagNonUniqueItem(wi.getID(),
                                              prevMaxInv - wi.getMaxInventory(), plpc);
        }
      }

    }
    else {
      ( (WearerInventory) getCurrentObject()).setDbFlag('I');
    }

  }

  /**
   * Inserts a new record for a saved employment, with the phase-in record when validateObject
   * prepared one, and stores the returned id. An unsaved employment only flags the record 'I'.
   */
  @Override
public void create() throws Exception
  {
    WearerInventory wi = (WearerInventory) getCurrentObject();
    // A record without end date, or ending at the maximum date, gets no loss charge date.
    if (wi.getDateInActive() == null ||
        (ABSUtil.compareSQLDates(wi.getDateInActive(), ABSUtil.getABSMaxDate()) == 0)) {
      wi.setLossChargeDate(null);
    }
    long id = -1;
    if (wearerEmployment.getID() > 0) {
      if (dtoPhaseOutWearerInventory != null) {
        id = ProxyAppServer.getInstance().getGarmentMgr().
             addWearerInventoryWithProductConversion(wi, dtoPhaseOutWearerInventory);
      }
      else {
        id = ProxyAppServer.getInstance().getGarmentMgr().addWearerInventory(wi);
      }
      getCurrentObject().setID(id);
    }
    else {
      ( (WearerInventory) getCurrentObject()).setDbFlag('I');
    }
  }

  /**
   * Has an empty body, so this form makes no server call on remove.
   */
  @Override
public void remove() throws Exception
  {
  }

  /**
   * Turns on wizard behaviour in mapObjectToScreen, productSelected and the price code.
   */
  public void setWizard(boolean b) { isWizard = b; }

  /**
   * Stores the defaults that mapObjectToScreen, refreshSizeCombo and the display*ForWizard methods
   * apply; calculateStandardDelivery calls it too. The product is flagged for refresh so the next
   * productSelected runs in full.
   */
  public void setDefaults(long productID, long templateID, int inUse, int changes,
                          int dispenseCredit, IPOPrice price, ArrayList defaultPrices, long fmID,
                          int fmChangeMode, long seasonID, int seasonChangeMode, List<StandardInventory> standardInventoryList) {
    this.productID = productID;
    this.templateID = templateID;
    this.putInUse = inUse;
    this.changesPerWeek = changes;
    this.dispenseCredit = dispenseCredit;
    this.price = price;
    this.defaultPrices = defaultPrices;
    this.fmID = fmID;
    this.fmChangeMode = fmChangeMode;
    this.seasonID = seasonID;
    this.seasonChangeMode = seasonChangeMode;
    this.standardInventoryList = standardInventoryList;
    setRefreshProduct(true);
  }

  /**
   * Also marks the form as opened with only a customer and copies the customer's total price
   * permission.
   */
  public void setCustomer(Customer cust) {
    customer = cust;
    fromAllInventories = true;
    if (customer != null) {
      allowTotalPrice = customer.isAllowWearerTotalPrice();
    }
  }

  /**
   * Sets customer and employment, then clears fromAllInventories. Wearer dates are copied unless
   * load is running; a new customer id forces sizes to reload.
   */
  public void setRedisplayFields(Customer cust, WearerEmployment we) {
    setCustomer(cust);
    wearerEmployment = we;
    fromAllInventories = false;
    if (customer != null) {
      allowTotalPrice = getCustomer().isAllowWearerTotalPrice();
    }
    if (!isLoad && we != null) {
      wearerDateActive = we.getWearer() == null ? null : we.getWearer().getDateActive();
      wearerDateInactive = we.getWearer() == null ? null : we.getWearer().getDateInactive();
    }
    if (getCustomer() != null && prevCustomer != getCustomer().getID()) {
      prevCustomer = getCustomer().getID();
      refreshsizes = true;
    }
  }

  /**
   * Its id is compared with the employment's wearer function in the wizard checks and passed to
   * default emblem lookups.
   */
  public void setWearerFunction(long weareFunctionID) {
    wearerFunctionID = weareFunctionID;
  }

  /**
   * Refills the size list only for a new product or when refreshsizes is set, hiding an open popup
   * while reloading. In the wizard, with finishing method preselection for the wizard's product
   * and fmChangeMode 1, sizes are filtered by fmID.
   */
  private void refreshSizeCombo(long prodID) {
    if (curProdIDForSizeRefresh != prodID || refreshsizes) {
      boolean popUp = cmbSizeDefinition.isPopupVisible();
      curProdIDForSizeRefresh = prodID;
      if (popUp) {
        cmbSizeDefinition.hidePopup();
      }

      // Modes 1 and 6 count as adding and mode 2 as modifying for the filtered size refresh.
      boolean addMode = (getMode() == 1) ||
          (getMode() == 6);
      boolean modifyMode = (getMode() == 2);

      if (this.isWizard && allowFMWearerFunction != 0 && wearerEmployment.getWearerFunction() != null && cmbProduct.getSelectedItem() != null &&
        wearerFunctionID == wearerEmployment.getWearerFunction().getID() && this.fmID > 0 &&
         ((Product) cmbProduct.getSelectedItem()).getID() == this.productID && fmChangeMode == 1) {
        cmbSizeDefinition.refreshFinishedSizes(getCustomer().getID(), prodID, 0L, (addMode || modifyMode), fmID);
      }
      else {
        cmbSizeDefinition.refreshFinishedSizes(getCustomer().getID(), prodID,
                                               settingWearerInventoryPhasedOut == 0);
      }
      if (popUp) {
        cmbSizeDefinition.showPopup();
      }
      refreshsizes = false;
    }
  }

  private void actionProductChanged() {
    // In mode 2, reselecting the stored product when prevProductID matches only refreshes sizes
    // and runs sizeSelected, keeping the chosen modifications and emblem.
    if (getMode() == 2) {
      Product product = ( (Product) cmbProduct.getSelectedItem());
      if (product != null) {
        displayAndRefreshWearerInvoiceCateg(
            ( (WearerInventory) currentObject).getWearerInvoiceCategory(),
            product.getID());
        Product curProd = ( (WearerInventory) currentObject).getProduct();
        if (curProd != null && product.getID() == curProd.getID() &&
            product.getID() == prevProductID) {
          refreshSizeCombo(product.getID());
          sizeSelected();
          return;
        }
      }
    }

    try {
      // Warns about or blocks phased-out and phase-in products before the cascade runs; errors are
      // only logged.
      checkProductConversion();
    }
    catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
    }

    // A tab switch in mode 1 produces an item event that is ignored once.
    if (getMode() == 1 && tabChanged) {
      tabChanged = false;
      return;
    }

    productSelected();

  }


	/**
	 * Option value 0 is the personalized garment text and 1 the not-personalized text;
	 * mapObjectToScreen and mapScreenToObject use these values.
	 */
	private class UsedAsRBtnModel extends ABSRBBtnGroupModel {
		UsedAsRBtnModel() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 0;
			optionText[0] = res.getString("Personalized_garment");
			optionValues[1] = 1;
			optionText[1] = res.getString("Not_Personalized_garment");
		}
	}

	/**
	 * Button action that opens the selected emblem template.
	 */
	private class ActionShowEmblemTemplate extends AbstractAction {
		@Override
		public void actionPerformed(final ActionEvent e) {
			actionShowEmblemTemplate();
		}
	}

	/**
	 * Builds the controls and tabs. wearerInvPrice and allowFreeInv are read first because they
	 * decide what is visible; the static swing suit texts are filled from the bundle.
	 */
	protected void initialize() {
		res = ABSResourceBundle.getBundle("Wearer_Res");
		try {
			wearerInvPrice = ProxyAppServer.getInstance().getBooleanSettingValue("WEARERINVENTPRICE");
			allowFreeInv = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWFREEINVENTORY");
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		SWINGSUITSTATUS0 = res.getString("lblNot_yet_charged");
		SWINGSUITSTATUS1 = res.getString("lblCharged_on_next_invoice");
		SWINGSUITSTATUS2 = res.getString("lblSwing_suit_charged");

		final ABSGridBagPanel panel = new ABSGridBagPanel();

		final JLabel lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblCustomer.setLabelFor(txtCustomer);

		final JLabel lblWearer = new JLabel();
		lblWearer.setText(res.getString("lblWearer_Text"));
		txtWearer = new JABSRedisplayField();
		txtWearer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblWearer.setLabelFor(txtWearer);

		final JLabel lblEmployment = new JLabel();
		lblEmployment.setText(res.getString("lblEmployment_Text"));
		txtEmployment = new JABSRedisplayField();
		txtEmployment.setPreferredSize(ABSGridBagPanel.TINY_3_FIELD);
		lblEmployment.setLabelFor(txtEmployment);

		final JLabel lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProduct_Text"));
		cmbProduct = ProductComboBox.createComboBoxWithHightlightInactive();
		cmbProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		cmbProduct.setNotNull(true);
		cmbProduct.setOptimiseCombo(true);
		// Every item event runs actionProductChanged, including ones caused by selections made in
		// code.
		cmbProduct.addItemListener(ev -> actionProductChanged());
		lblProduct.setLabelFor(cmbProduct);

		final JLabel lblSizeDefinition = new JLabel();
		lblSizeDefinition.setText(res.getString("lblSizeDefinition_Text"));
		cmbSizeDefinition = SizeDefinitionComboBox.createComboBox(true);
		cmbSizeDefinition.setPreferredSize(new Dimension(502, 19));
		cmbSizeDefinition.setNotNull(true);
		cmbSizeDefinition.setHighlightUnavailableObject(true, false);
		lblSizeDefinition.setLabelFor(cmbSizeDefinition);
		// Sizes flagged as standard length are coloured; productSelected and sizeSelected also
		// paint them green.
		cmbSizeDefinition.setColoredStandardLength();
		cmbSizeDefinition.addActionListener(ev -> sizeSelected());

		final JLabel lblFinishingMethod = new JLabel();
		lblFinishingMethod.setText(res.getString("lblFinishingMethod_Text"));
		cmbFinishingMethod = FinishingMethodComboBox.createComboBox(true);
		cmbFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		cmbFinishingMethod.setNotNull(true);
		cmbFinishingMethod.setHighlightUnavailableObject(true, false);
		lblFinishingMethod.setLabelFor(cmbFinishingMethod);
		cmbFinishingMethod.addActionListener(ev -> finishingMethodSelected());

		lblSeason = new JLabel();
		lblSeason.setText(res.getString("lblSeason"));
		cmbSeason = SeasonComboBox.createComboBox();
		cmbSeason.setNotNull(false);
		cmbSeason.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblSeason.setLabelFor(cmbSeason);

		cbSpecialGrade = new JABSCheckBox();
		cbSpecialGrade.setText(res.getString("cbSpecialGrade_Text"));
		cbSpecialGrade.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// Unticking clears and locks the quality grade; ticking enables it unless the access level
		// is 1.
		cbSpecialGrade.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				if (cbSpecialGrade.isSelected()) {
					cmbQualityGrade.setEnabled(getAccessLevel() != 1);
				}
				else {
					cmbQualityGrade.setEnabled(false);
					cmbQualityGrade.setSelectedItem(null);
				}

			}
		});

		cmbQualityGrade = QualityGradeComboBox.createComboBox(false, false);
		cmbQualityGrade.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		// Quality grade starts locked until the checkbox is ticked or a stored special grade is
		// shown.
		cmbQualityGrade.refreshOnlyForNewAndUsed();
		cmbQualityGrade.setEnabled(false);

		final JLabel lblDateActive = new JLabel();
		lblDateActive.setText(res.getString("lblStart_Date"));
		dfDateActive = new JABSDateField();
		dfDateActive.setNotNull(true);
		lblDateActive.setLabelFor(dfDateActive);

		final JLabel lblDateInactive = new JLabel();
		lblDateInactive.setText(res.getString("lblEnd_Date"));
		dfDateInactive = new JABSDateField();
		dfDateInactive.setEndDateField();
		// Clearing the end date, or setting it to the maximum date, clears the shown loss charge
		// date.
		dfDateInactive.addDateChangeListener(new DateChangeListener() {

			@Override
			public void dateChanged(final DateChangeEvent e) {
				if (dfDateInactive.getSQLDate() == null
						|| ABSUtil.compareSQLDates(dfDateInactive.getSQLDate(), ABSUtil.getABSMaxDate()) == 0) {
					txtDateLoss.setDate(null);
				}
			}

		});

		final JLabel lblModification[] = new JLabel[3];
		txtModificationGroup = new JABSRedisplayField[3];
		cmbModification = new ModificationComboBox[3];
		// Labels read lblModification followed by 1, 2 or 3 for the three rows.
		for (int i = 0; i < 3; i++) {
			lblModification[i] = new JLabel();
			lblModification[i].setText(res.getString("lblModification") + String.valueOf(i + 1));

			cmbModification[i] = ModificationComboBox.createComboBox();
			cmbModification[i].setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
			cmbModification[i].setColoredStandard();
			lblModification[i].setLabelFor(cmbModification[i]);
		}
		// Each modification combo recolours itself through actionModificationChanged with its own
		// index.
		cmbModification[0].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				actionModificationChanged(0);
			}
		});
		cmbModification[1].addActionListener(ev -> actionModificationChanged(1));
		cmbModification[2].addActionListener(ev -> actionModificationChanged(2));

		txtModificationGroup[0] = new JABSRedisplayField();
		txtModificationGroup[0].setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		txtModificationGroup[1] = new JABSRedisplayField();
		txtModificationGroup[1].setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		txtModificationGroup[2] = new JABSRedisplayField();
		txtModificationGroup[2].setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

		final JLabel lblEmblem = new JLabel();
		lblEmblem.setText(res.getString("lblEmblem_Text"));
		cmbEmblem = EmblemTemplateComboBox.createComboBoxWithInvalidHightlight();
		cmbEmblem.setHighlightUnavailableObject(true);
		cmbEmblem.setOptimiseCombo(true);
		cmbEmblem.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblEmblem.setLabelFor(cmbEmblem);
		// Selecting an emblem enables or disables the view button.
		cmbEmblem.addItemListener(ev -> emblemSelectionChanged());

		btnViewEmblemTemplate = new JABSButton();

		btnViewEmblemTemplate.setText(res.getString("btnViewEmblemTemplate"));
		btnViewEmblemTemplate.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/emblemtemplate4.gif"));
		btnViewEmblemTemplate.addActionListener(new ActionShowEmblemTemplate());

		final JLabel lblMax = new JLabel();
		lblMax.setText(res.getString("lblMax_Text"));
		final JLabel lblMax2 = new JLabel();
		lblMax2.setText(res.getString("lblMax_Text"));

		final JLabel lblFreeInventory = new JLabel();
		lblFreeInventory.setText(res.getString("lblFree_Inventory"));

		final JLabel lblCirc = new JLabel();
		lblCirc.setText(res.getString("lblCirc_Text"));
		final JLabel lblCirc2 = new JLabel();
		lblCirc2.setText(res.getString("lblCirc_Text"));

		// Free-of-charge labels follow the ALLOWFREEINVENTORY setting.
		if (allowFreeInv) {
			lblFreeInventory.setVisible(true);
			lblMax2.setVisible(true);
			lblCirc2.setVisible(true);
		}
		else {
			lblFreeInventory.setVisible(false);
			lblMax2.setVisible(false);
			lblCirc2.setVisible(false);
		}

		lblSwingSuitStatus = new JLabel();
		lblSwingSuitStatus.setText(res.getString("lblSwing_Suit_Status"));

		txtSwingSuitStatus = new JABSRedisplayField();
		txtSwingSuitStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtSwingSuitStatus.setText(SWINGSUITSTATUS0);

		final JLabel lblInventory = new JLabel();
		lblInventory.setText(res.getString("lblInventory_Text"));
		spMaxInventory = new JABSSpinField();
		// Initial value is stored as the old value for the first change event.
		spMaxInventory.setMinMaxValues(0, 99999);
		oldSpMaxInventory = spMaxInventory.getIntValue();
		spMaxInventory.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent e) {
				final JABSSpinField spinField = (JABSSpinField) e.getSource();
				final int newValue = spinField.getIntValue();
				// The previous value is passed so maxInventoryChanged can see whether the maximum
				// went up.
				maxInventoryChanged(newValue, oldSpMaxInventory);
				oldSpMaxInventory = newValue;
			}
		});
		lblInventory.setLabelFor(spMaxInventory);

		txtFreeOfChargerQty = new JABSRedisplayField();
		txtFreeOfChargerQty.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		if (allowFreeInv) {
			txtFreeOfChargerQty.setVisible(true);
		}
		else {
			txtFreeOfChargerQty.setVisible(false);
		}

		txtCircInventory = new JABSRedisplayField();
		txtCircInventory.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

		final JLabel lblChangesPerWeek = new JLabel();
		lblChangesPerWeek.setText(res.getString("lblChangesPerWeek_Text"));
		spChangesPerWeek = new JABSSpinField();
		spChangesPerWeek.setMinMaxValues(0, 9999);
		oldChangesPerWeek = spChangesPerWeek.getIntValue();
		spChangesPerWeek.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent e) {
				final JABSSpinField spinField = (JABSSpinField) e.getSource();
				final int newValue = spinField.getIntValue();
				// A write made by maxInventoryChanged or mapDefaultStandardDeliveryAttributes
				// skips recalculation once; the flag is reset after every event.
				if (recalculateMaxInventory) {
					changesPerWeekChanged(newValue, oldChangesPerWeek);
				}
				recalculateMaxInventory = true;
				oldChangesPerWeek = newValue;
			}
		});
		lblChangesPerWeek.setLabelFor(spChangesPerWeek);

		spMaxFreeCharge = new JABSSpinField();
		spMaxFreeCharge.setMinMaxValues(0, 9999);
		if (allowFreeInv) {
			spMaxFreeCharge.setVisible(true);
		}
		else {
			spMaxFreeCharge.setVisible(false);
		}

		lblPrice = new JLabel();
		lblPrice.setText(res.getString("lblPrice_Text"));
		txtPrice = new JABSPriceField( this );
		txtPrice.setPriceType("WEARERINVPRICE");
		txtPrice.setPreferredSize(ABSGridBagPanel.DATE_FIELD);
		// MyListener keeps the table row in step with price changes in mode 2.
		txtPrice.addPropertyChangeListener(new MyListener());

		// Price field follows the WEARERINVENTPRICE setting; mapObjectToScreen also hides it for
		// total-price customers.
		if (wearerInvPrice) {
			txtPrice.setVisible(true);
			lblPrice.setVisible(true);
		}
		else {
			txtPrice.setVisible(false);
			lblPrice.setVisible(false);
		}
		lblPrice.setLabelFor(txtPrice);

		lblQtyReturnedDecrease = new JLabel();
		lblQtyReturnedDecrease.setText(res.getString("lblQtyReturnedDecrease"));
		txtQtyReturnedDecrease = new JABSRedisplayField();
		txtQtyReturnedDecrease.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

		lblTempRSStartDate = new JLabel();
		lblTempRSStartDate.setText(res.getString("lblStart_Date"));
		dfTempRSStartDate = new JABSDateField();
		dfTempRSStartDate.addDateChangeListener(new DateChangeListener() {
			@Override
			public void dateChanged(final DateChangeEvent e) {
				// A start date without end date copies the start into the end: starting on the
				// 10th with no end makes the end the 10th.
				temporaryRentDatesChanged = true;
				if (dfTempRSStartDate.getSQLDate() != null && dfTempRSEndDate.getSQLDate() == null) {
					dfTempRSEndDate.setDate(dfTempRSStartDate.getSQLDate());
				}
			}
		});

		lblTempRSEndDate = new JLabel();
		lblTempRSEndDate.setText(res.getString("lblEnd_Date"));
		dfTempRSEndDate = new JABSDateField();
		dfTempRSEndDate.addDateChangeListener(new DateChangeListener() {
			@Override
			public void dateChanged(final DateChangeEvent e) {
				// Any end date change marks the rent stop dates as changed.
				temporaryRentDatesChanged = true;
			}
		});

		lblRemark = new JLabel();
		lblRemark.setText(res.getString("lblRemark_Text"));
		txtRemark = new JABSStringTextField();
		// The remark is limited to 40 characters.
		txtRemark.setNoOfChars(40);
		txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblRemark.setLabelFor(txtRemark);

		if (hasContractPo) {
			lblPurchaseOrderNumber = new JLabel(res.getString("lblPurchaseOrderNumber"));
			cbSpecificPurchaseOrderNumber = new JABSCheckBox(res.getString("cbSpecific"));
			// Ticking or unticking the checkbox enables the order combo, warns when there is no
			// active order, and refreshes the line combo.
			cbSpecificPurchaseOrderNumber.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent e) {
					actionSpecificPurchaseOrder();
					actionSpecificPurchaseOrderShowMessage();
					actionPurchaseOrderNumber();
				}
			});

			cmbPurchaseOrderNumber = ContractPurchaseOrderComboBox.createEmptyComboBox(true);
			cmbPurchaseOrderNumber.setHighlightUnavailableObject(true);
			cmbPurchaseOrderNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			lblPurchaseOrderNumber.setLabelFor(cmbPurchaseOrderNumber);
			// Choosing an order refreshes its lines for the selected product, size and finishing
			// method.
			cmbPurchaseOrderNumber.addActionListener(ev -> actionPurchaseOrderNumber());

			cmbPurchaseOrderLine = ContractPurchaseOrderLineComboBox.createEmptyComboBox();
			cmbPurchaseOrderLine.setHighlightUnavailableObject(true);
			cmbPurchaseOrderLine.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		}

		if (hasWEARERINVOICECATEGORY) {
			lblInvoiceCategory = new JLabel();
			lblInvoiceCategory.setText(res.getString("lblInvoiceCategory"));
			cmbInvoiceCategory = WearerInvoiceCategoryComboBox.createComboBox();
			cmbInvoiceCategory.setHighlightUnavailableObject(true, false);
			cmbInvoiceCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			lblInvoiceCategory.setLabelFor(cmbInvoiceCategory);
			cmbInvoiceCategory.setOptimiseCombo(true);
		}

		lblCredit = new JLabel();
		lblCredit.setText(res.getString("lblCredit"));
		// Credit is limited to 0..99 and may not be empty.
		sfCredit = new JABSSpinField();
		sfCredit.setMinMaxValues(0, 99);
		sfCredit.setNotNull(true);
		sfCredit.getAccessibleContext().setAccessibleName(lblCredit.getText());
		lblCredit.setLabelFor(sfCredit);

		lblItemUsedAs = new JLabel();
		lblItemUsedAs.setText(res.getString("lblItemUsedAs"));

		rbUsedAs = new UsedAsRBtnModel().createABSRBBtnGroup();

		// ///////// PIP pannel
		lblPiPProduct = new JLabel();
		lblPiPProduct.setText(res.getString("Product"));
		txtPiPProduct = new JABSRedisplayField();
		txtPiPProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

		lblPiPSize = new JLabel();
		lblPiPSize.setText(res.getString("Size"));
		txtPiPSize = new JABSRedisplayField();
		txtPiPSize.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

		lblPiPEmblemTemplate = new JLabel();
		lblPiPEmblemTemplate.setText(res.getString("EmblemTemplate"));
		txtPiPEmblemTemplate = new JABSRedisplayField();
		txtPiPEmblemTemplate.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

		lblPiPStartDate = new JLabel();
		lblPiPStartDate.setText(res.getString("lblStartDate"));
		txtPiPStartDate = new JABSDateField();
		txtPiPStartDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		// The phase-in start date is display only.
		txtPiPStartDate.setEnabled(false);

		// //// Replacement Panel /////////////////////////////////////////

		titleReplacement = new JABSFaddingLabel();
		titleReplacement.setText(res.getString("titleReplacement"));

		lblQtyMarkedForReplacement = new JLabel();
		lblQtyMarkedForReplacement.setText(res.getString("lblQtyMarkedForReplacement"));

		txtQtyMarkedForReplacement = new JABSRedisplayField();
		txtQtyMarkedForReplacement.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

		lblQtyFlagged = new JLabel();
		lblQtyFlagged.setText(res.getString("lblQtyFlagged"));

		txtQtyFlagged = new JABSRedisplayField();
		txtQtyFlagged.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

		lblReplacementWo = new JLabel();
		lblReplacementWo.setText(res.getString("lblReplacementWo"));

		txtReplacementWo = new JABSRedisplayField();
		txtReplacementWo.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblReplacementDate = new JLabel();
		lblReplacementDate.setText(res.getString("lblReplacementDate"));

		txtReplacementDate = new JABSRedisplayDate(4);
		txtReplacementDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		panel.addFilledComponent(lblCustomer, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(txtCustomer, 1, 2, 7, 1, GridBagConstraints.HORIZONTAL);

		panel.addFilledComponent(lblWearer, 2, 1, 1, 1, GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(txtWearer, 2, 2, 7, 1, GridBagConstraints.HORIZONTAL);
		panel.addComponent(txtEmployment, 2, 9, 1, 1);

		panel.addFilledComponent(lblProduct, 4, 1, 1, 1, GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(cmbProduct, 4, 2, 7, 1, GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(lblSizeDefinition, 5, 1, 1, 1, GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(cmbSizeDefinition, 5, 2, 7, 1, GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(lblFinishingMethod, 6, 1, 1, 1, GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(cmbFinishingMethod, 6, 2, 7, 1, GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(lblSeason, 7, 1, 1, 1, GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(cmbSeason, 7, 2, 7, 1, GridBagConstraints.HORIZONTAL);

		panel.addFilledComponent(lblChangesPerWeek, 8, 1, 1, 1, GridBagConstraints.HORIZONTAL);
		panel.addComponent(spChangesPerWeek, 8, 2);
		panel.addComponent(lblPrice, 8, 6);
		panel.addFilledComponent(txtPrice, 8, 7, 2, 1, GridBagConstraints.HORIZONTAL);

		final JPanel panelInventory = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panelInventory.setBorder(new EmptyBorder(0, 0, 0, 0));
		panelInventory.add(lblInventory);
		panelInventory.add(lblMax);
		panel.addComponent(panelInventory, 10, 1);
		panel.addComponent(spMaxInventory, 10, 2);

		panel.addComponent(lblCirc, 10, 4);
		panel.addComponent(txtCircInventory, 10, 5, 1, 1);

		final JPanel panelInventory2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panelInventory2.setBorder(new EmptyBorder(0, 0, 0, 0));
		panelInventory2.add(lblFreeInventory);
		panelInventory2.add(lblMax2);
		panel.addComponent(panelInventory2, 11, 1);
		panel.addComponent(spMaxFreeCharge, 11, 2);

		panel.addComponent(lblCirc2, 11, 4);
		panel.addComponent(txtFreeOfChargerQty, 11, 5, 1, 1);

		panel.addFilledComponent(lblDateActive, 12, 1, 2, 1, GridBagConstraints.HORIZONTAL);
		panel.addComponent(dfDateActive, 12, 2, 2, 1);
		panel.addComponent(lblDateInactive, 12, 6);
		panel.addFilledComponent(dfDateInactive, 12, 7, 2, 1, GridBagConstraints.HORIZONTAL);

		tabbedPanel = new JTabbedPane();
		// Any tab change sets tabChanged, which actionProductChanged consumes in mode 1.
		tabbedPanel.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(final ChangeEvent e) {
				tabChanged = true;
			}
		});

		final ABSGridBagPanel panel1 = new ABSGridBagPanel();

		final JABSFaddingLabel titleModifications = new JABSFaddingLabel();
		titleModifications.setText(res.getString("titleModifications"));
		panel1.addFilledComponent(titleModifications, 1, 1, 4, 1, GridBagConstraints.HORIZONTAL);

		panel1.addComponent(lblEmblem, 2, 1, 2, 1);
		panel1.addComponent(cmbEmblem, 2, 3);
		panel1.addFilledComponent(btnViewEmblemTemplate, 2, 4, 1, 1, GridBagConstraints.BOTH);

		for (int i = 0; i < 3; i++) {
			panel1.addComponent(lblModification[i], 3 + i, 1);
			panel1.addComponent(txtModificationGroup[i], 3 + i, 2);

			panel1.addComponent(cmbModification[i], 3 + i, 3, 2, 1);
		}

		final JPanel panel0 = new JPanel(new BorderLayout());
		panel0.add(panel1, BorderLayout.NORTH);

		// Tabs are added in a fixed order: Modifications index 0, Miscellaneous 1, Replacement 2,
		// then Garment Dispenser 3 and Loss Charges 4.
		tabbedPanel.addTab(res.getString("tabModifications"), panel0);

		final ABSGridBagPanel panel2 = new ABSGridBagPanel();

		JABSFaddingLabel titleMiscellaneous = new JABSFaddingLabel();
		titleMiscellaneous.setText(res.getString("titleMiscellaneous"));
		final JABSFaddingLabel titleTemporaryRentStop = new JABSFaddingLabel();
		titleTemporaryRentStop.setText(res.getString("titleTemporaryRentStop"));

		panel2.addFilledComponent(titleMiscellaneous, 1, 1, 3, 1, GridBagConstraints.HORIZONTAL);
		panel2.addFilledComponent(titleTemporaryRentStop, 1, 4, 2, 1, GridBagConstraints.HORIZONTAL);
		panel2.addComponent(cbSpecialGrade, 2, 1, 3, 1);
		panel2.addFilledComponent(cmbQualityGrade, 3, 1, 3, 1, GridBagConstraints.HORIZONTAL);
		panel2.addComponent(lblQtyReturnedDecrease, 4, 1, 2, 1);

		panel2.addComponent(txtQtyReturnedDecrease, 4, 3, 1, 1);

		panel2.addComponent(lblTempRSStartDate, 2, 4);
		panel2.addComponent(dfTempRSStartDate, 2, 5);

		panel2.addComponent(lblTempRSEndDate, 3, 4);
		panel2.addComponent(dfTempRSEndDate, 3, 5);

		panel2.addComponent(lblSwingSuitStatus, 4, 4, 2, 1);
		panel2.addComponent(txtSwingSuitStatus, 5, 4, 2, 1);

		panel2.addComponent(lblRemark, 6, 1);
		panel2.addFilledComponent(txtRemark, 6, 2, 4, 1, GridBagConstraints.HORIZONTAL);

		if (hasContractPo) {
			panel2.addComponent(lblPurchaseOrderNumber, 7, 1, 1, 1);
			panel2.addComponent(cbSpecificPurchaseOrderNumber, 7, 2, 1, 1);
			panel2.addComponent(cmbPurchaseOrderNumber, 7, 3, 5, 1);
			panel2.addFilledComponent(cmbPurchaseOrderLine, 7, 5, 4, 1, GridBagConstraints.HORIZONTAL);
		}

		if (hasWEARERINVOICECATEGORY) {
			panel2.addComponent(lblInvoiceCategory, 7, 1);
			panel2.addFilledComponent(cmbInvoiceCategory, 7, 2, 4, 1, GridBagConstraints.HORIZONTAL);
		}

		final JPanel panel3 = new JPanel(new BorderLayout());
		panel3.add(panel2, BorderLayout.NORTH);

		tabbedPanel.addTab(res.getString("tabMiscellaneous"), panel3);

		final ABSGridBagPanel panelRepl = new ABSGridBagPanel();

		panelRepl.addFilledComponent(titleReplacement, 1, 1, 4, 1, GridBagConstraints.HORIZONTAL);
		panelRepl.addComponent(lblQtyMarkedForReplacement, 2, 1);
		panelRepl.addComponent(txtQtyMarkedForReplacement, 2, 2);
		panelRepl.addComponent(lblReplacementWo, 2, 3);
		panelRepl.addComponent(txtReplacementWo, 2, 4);

		panelRepl.addComponent(lblQtyFlagged, 3, 1);
		panelRepl.addComponent(txtQtyFlagged, 3, 2);

		panelRepl.addComponent(lblReplacementDate, 3, 3);
		panelRepl.addComponent(txtReplacementDate, 3, 4);

		final JPanel panel5 = new JPanel(new BorderLayout());
		panel5.add(panelRepl, BorderLayout.NORTH);

		tabbedPanel.addTab(res.getString("tabReplacement"), panel5);

		// Starts false so a failed module check leaves the dispenser module off.
		hasGARMENTDISPENSER = false;
		try {
			hasGARMENTDISPENSER = ProxyAppServer.getInstance().hasModule(
																			ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
																			"KUA")
					|| ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
																"KUAADVANCED");
			hasWEARERINVOICECATEGORY = ProxyAppServer.getInstance().hasModule(
																				ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
																				"WEARERINVOICECATEGORY");
		}
		catch (final Exception ex) {
			ExceptionHandler.handle(ex);
		}

		// Grace period is 0 when the setting cannot be read.
		settingWeeksLossGracePeriod = 0;
		// The three optional tab panels are built once here; mapObjectToScreen then adds or
		// removes them per record.
		initializeLossChargesTab();
		initializeGarmentDispenserTab();
		initializePhaseInProductTab();
		tabbedPanel.addTab(res.getString("tabGarmentDispenser"), garmentDispenserPanel);
		tabbedPanel.addTab(res.getString("tabLossCharges"), lossChargePanel);

		try {
			settingWeeksLossGracePeriod = ProxyAppServer.getInstance().getIntegerSettingValue("WEEKSLOSSGRACEPERIOD");
		}
		catch (final Exception e) {
			ExceptionHandler.handle(e);
		}

		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
		add(tabbedPanel, BorderLayout.CENTER);
	}

	@Override
	protected void jbInit() {
		// Building the form is delegated to initialize.
		initialize();
	}

	public boolean existsSimilarWearerInventory(final ArrayList allInventories, final long prodID,
			final long sizeID) {
		// True when any listed inventory has the same product and size; finishing method is not
		// compared and entries missing a product or size are skipped.
		final Iterator it = allInventories.iterator();
		while (it.hasNext()) {
			final WearerInventory wi = (WearerInventory) it.next();
			if (wi.getProduct() != null && wi.getSizeDefinition() != null && wi.getProduct().getID() == prodID
					&& wi.getSizeDefinition().getID() == sizeID) { return true; }
		}
		return false;
	}

	@Override
	protected boolean validateObject() {
		// No inventory list is given, so the duplicate check inside is skipped.
		return validateObject(null);
	}


    /**
     * Checks the screen before saving and returns false at the first failure after telling the
     * user. New records may open a product conversion dialog and prepare a phase-in record;
     * changed product, size or finishing method are checked against stock and open work orders.
     */
    protected boolean validateObject(ArrayList allInventories){

        // The inherited checks run first.
        if (!super.validateObject()){
            return false;
        }
        
        // Cleared on every run so an earlier conversion is not saved with a later record.
        dtoPhaseOutWearerInventory = null;
        long prodID = ((Product)cmbProduct.getSelectedItem()).getID();
        long sizeID = ((SizeDefinition)cmbSizeDefinition.getSelectedItem()).getID();
        long fmID = ((FinishingMethod)cmbFinishingMethod.getSelectedItem()).getID();
        
        // In modes 1 and 4 an active product conversion for customer and product may apply; its
        // size mapping gives the destination size.
        if(getMode() == 1 || getMode() == 4){
            long custID = getCustomer().getID();
            DTOProductConversion dtopc = null;
            SizeDefinition destinationSizeDefinition = null;
            long destinationSizeID = -1;

            ProductConversionSize pcs = null;
            
            try {
                dtopc = ProxyAppServer.getInstance().getProductMgr().getProductConversionDTO(custID, prodID,true,-1); //check if exists not obsolete ProductConversion
                if (dtopc!=null){
                    pcs = ProxyAppServer.getInstance().getProductMgr().getProductConversionSize(dtopc.getID(), sizeID);
              
                    if (pcs != null) {
                        //check if DestinationSizeDefinition is set
                        destinationSizeDefinition = pcs.getDestinationSizeDefinition();
                        destinationSizeID = destinationSizeDefinition!=null ? destinationSizeDefinition.getID() : -1;
                    }
                }
            } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            }
            
            if (dtopc!=null){
                //put the emblem template from product conversion
                EmblemTemplate emblemTemplate = null;
                // The conversion's emblem template is rebuilt from the id, code and description in
                // the DTO.
                if (dtopc.getEmblemTemplateID() > 0){
                    emblemTemplate = new EmblemTemplate(dtopc.getEmblemTemplateID());
                    emblemTemplate.setCode(dtopc.getEmblemTemplateCode()); 
                    emblemTemplate.setDescription(dtopc.getEmblemTemplateDescription()); 
                }
                //show dialog with phase in defaults
                ProductConversionPhaseInForm productConversionPhaseInDlg = new ProductConversionPhaseInForm(
                        this.getParentFrame(), 
                        dtopc.getCode(), 
                        dtopc.getProductID(), 
                        dtopc.getDescription(ABSSettings.getCurrentLanguage()) != null ?  dtopc.getDescription(ABSSettings.getCurrentLanguage()).getDescription() : "", 
                        this.getCustomer() != null ? this.getCustomer().getID() : -1,
                        prodID, 
                        sizeID,
                        fmID,
                        destinationSizeDefinition,
                                emblemTemplate, 
                                dtopc.getID()
                );
                productConversionPhaseInDlg.setVisible(true);
                // The phase-in record starts as a copy of the current record.
                WearerInventory wearerInventoryForProductConversion = (WearerInventory) this.getCurrentObject().makeCopy();
                // The dialog's special size wins over the mapped destination size; when neither
                // exists, -1 is logged and no phase-in record is made.
                long specSizeID = productConversionPhaseInDlg.getSpecialSizeID() > 0 ? productConversionPhaseInDlg.getSpecialSizeID() : destinationSizeID;
                if(specSizeID == -1){
                       String s = (pcs == null ?  " "
                               : ", ProductConversionSize.DestinationSizeDefinition  " + pcs.getDestinationSizeDefinition());

                       ExceptionHandler.addToLog(" WEARERINENTORY.ADD special size not set: ProductConversionSize = " + pcs
                                + s 
                                + ", productConversionPhaseInDlg.getSpecialSizeID()=" + productConversionPhaseInDlg.getSpecialSizeID()
                                + " additional WearerInventory will not be added!!!"
                               );   
                       wearerInventoryForProductConversion = null;
                }
                // A finishing method of -1 from the dialog also drops the phase-in record.
                long destFMID = productConversionPhaseInDlg.getDestinationFinishimgMethod();
                if(destFMID == -1){
                       ExceptionHandler.addToLog(" WEARERINENTORY.ADD special fin meth not found for (ProductConversion, sourcePLPC) = (" 
                               + dtopc.getID() + ", " + productConversionPhaseInDlg.getPlpcID() 
                               + ") additional WearerInventory will not be added"
                               );   
                       wearerInventoryForProductConversion = null;
                }                     
                EmblemTemplate specialEmblemTemplate = productConversionPhaseInDlg.getSpecialEmblemTemplate();
                if (wearerInventoryForProductConversion != null){
                    wearerInventoryForProductConversion.setProduct(new Product(dtopc.getProductID()));
                    wearerInventoryForProductConversion.setSizeDefinition(new SizeDefinition(specSizeID));
                    wearerInventoryForProductConversion.setFinishingMethod(new FinishingMethod(destFMID));
                    // The phase-in record gets the target product, size and method, zero for every
                    // quantity, and the conversion's start date.
                    wearerInventoryForProductConversion.setMaxInventory(0);
                    wearerInventoryForProductConversion.setMaxFreeOfCharge(0);
                    wearerInventoryForProductConversion.setCircInventory(0);
                    wearerInventoryForProductConversion.setFreeOfChargerQty(0);
                    wearerInventoryForProductConversion.setChangesPerWeek(0);
                    wearerInventoryForProductConversion.setDateActive(dtopc.getStartDate());
                    // Emblem order: the dialog's special template, else the conversion's template,
                    // else the one in the product list for customer, product and size.
                    wearerInventoryForProductConversion.setEmblemTemplate(specialEmblemTemplate != null ? specialEmblemTemplate : emblemTemplate != null ? emblemTemplate : getEmblemTemplateFromPLPC(this.getCustomer().getID(), dtopc.getProductID(), specSizeID));                    
                }
                // Dialog action 0 stops the save.
                if (productConversionPhaseInDlg.getAction() == 0){
                    return false;
                }
                if (wearerInventoryForProductConversion != null){
                    dtoPhaseOutWearerInventory = new DTOPhaseOutWearerInventory();
                    dtoPhaseOutWearerInventory.setPhaseInWearerInventory(wearerInventoryForProductConversion);
                    dtoPhaseOutWearerInventory.setPhaseOutWearerInventory((WearerInventory) this.getCurrentObject());
                    // The size mapping is attached only when no special size was chosen.
                    if (productConversionPhaseInDlg.getSpecialSizeID()<0) { // no special size 
                            dtoPhaseOutWearerInventory.setProductConversionSize(pcs);
                    }
                    // The prepared pair is also added to the employment's list of inventories to
                    // convert.
                    wearerEmployment.getWearerInventoriesForProductConversion().add(dtoPhaseOutWearerInventory);
                }
            }
        }
        
        boolean existWO = false;
        
        // Adding a product and size the parent JWearer's inventory list already has is refused.
        if ((getMode() == 1 || getMode() == 4) && getParentPresObj()!=null && getParentPresObj() instanceof JWearer && allInventories !=null &&  existsSimilarWearerInventory(allInventories, prodID, sizeID)){
            JOptionPane.showMessageDialog(
                this, 
                res.getString("msgSimilarExists"), 
                res.getString("Error1"), 
                JOptionPane.ERROR_MESSAGE);
                return false;
        }else{
        
        // Marks reactivation when the old end lies before today, the new end lies after today and
        // after the old one: ended last week, now ending next month.
        if (ABSUtil.compareSQLDates(prevDateInactive, dfDateInactive.getSQLDate())<0 && ABSUtil.compareSQLDates(dfDateInactive.getSQLDate(), currentDate)>0 &&  ABSUtil.compareSQLDates(prevDateInactive,currentDate)<0)
            wearerinventory.setReactivate(true);
        
        
            
            //Checking for uncompleted work order for product
            long initialProductID = ((WearerInventory) getObject()).getProduct()!=null ? ((WearerInventory) getObject()).getProduct().getID() : -1;
            
            try {
                // Checks for open work orders when product, size or finishing method differ from
                // the displayed record.
                if (initialProductID != -1 && (prodID != initialProductID) || (prevSizeID != -1 && sizeID != prevSizeID) || (prevFinishingMethodID != -1 && fmID != prevFinishingMethodID)) {

                    existWO = ProxyAppServer.getInstance().getGarmentMgr().existNotCompletedWorkOrderForWearerInventory(wearerEmployment.getID(), initialProductID, prevSizeID, prevFinishingMethodID) > 0 ? true : false;

                }
            } catch (Exception e) {
                ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            }
            // A product change is refused when stock or open work orders exist; the message
            // depends on which are present, and the stored product is selected again.
            if ((Integer.parseInt(txtCircInventory.getText()) != 0 || Integer.parseInt(txtFreeOfChargerQty.getText()) != 0) || existWO) {
                if (initialProductID != -1 && (prodID != initialProductID)) { //product has changed
                    if ((Integer.parseInt(txtCircInventory.getText()) != 0 || Integer.parseInt(txtFreeOfChargerQty.getText()) != 0) && existWO) {//inventory present and pending work orders
                        JOptionPane.showMessageDialog(this, res.getString("msgErrProdNotChange3"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);

                    } else if (Integer.parseInt(txtCircInventory.getText()) == 0 && Integer.parseInt(txtFreeOfChargerQty.getText()) == 0) {
                        JOptionPane.showMessageDialog(this, res.getString("msgErrProdNotChange2"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);

                    } else {
                        JOptionPane.showMessageDialog(this, res.getString("msgErrProdNotChange1"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                    } //product could not be changed
                    cmbProduct.setSelectedItem(new Product(initialProductID));
                    return false;
                } else if (prevSizeID != -1 && sizeID != prevSizeID) {
                    if (allowchangeinvSize == 0) {
                        if (Integer.parseInt(txtCircInventory.getText()) + Integer.parseInt(txtFreeOfChargerQty.getText()) > 0 && !existWO) {
                            JOptionPane.showMessageDialog(this, res.getString("msgIt_is_not_possible_to2"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                        } else if (Integer.parseInt(txtCircInventory.getText()) + Integer.parseInt(txtFreeOfChargerQty.getText()) == 0 && existWO) {
                            JOptionPane.showMessageDialog(this, res.getString("msgIt_is_not_possible_to3"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                        } else if (Integer.parseInt(txtCircInventory.getText()) + Integer.parseInt(txtFreeOfChargerQty.getText()) > 0 && existWO) {

                            JOptionPane.showMessageDialog(this, res.getString("msgIt_is_not_possible_to4"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                        }
                        if (Integer.parseInt(txtCircInventory.getText()) + Integer.parseInt(txtFreeOfChargerQty.getText()) > 0 || existWO) {
                            cmbSizeDefinition.setSelectedItem(new SizeDefinition(prevSizeID));
                            return false;
                        }
                    } else {
                        if (existWO) {
                            JOptionPane.showMessageDialog(this, res.getString("msgIt_is_not_possible_to3"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                            cmbSizeDefinition.setSelectedItem(new SizeDefinition(prevSizeID));
                            return false;
                        }

                    }

                }
            }

            // A changed finishing method or size with stock or open work orders needs confirmation
            // and a reason in changeFinishingMethod.
            if (((prevFinishingMethodID != -1 && fmID != prevFinishingMethodID) || prevSizeID != -1 && sizeID != prevSizeID) && (Integer.parseInt(txtCircInventory.getText()) + Integer.parseInt(txtFreeOfChargerQty.getText()) > 0 || existWO)) {

                if (prevFinishingMethodID != -1 && fmID != prevFinishingMethodID && existWO) {

                    int i = JOptionPane.showConfirmDialog(this, res.getString("msgPendingWorkOrders"), res.getString("Warning"), JOptionPane.YES_NO_OPTION);
                    if (i != JOptionPane.YES_OPTION) {
                        return false;
                    }
                }

                if (!changeFinishingMethod(this, wearerEmployment.getID(), wearerinventory.getID(), prevProductID, prevSizeID, sizeID, prevFinishingMethodID, fmID, Integer.parseInt(txtCircInventory.getText()), Integer.parseInt(txtFreeOfChargerQty.getText()), existWO)) {
                    return false;
                }
            }
            
            //if modifications are the same, send error
            if (cmbModification[0].getSelectedItem()!=null && 
                    cmbModification[1].getSelectedItem()!=null && 
                ((PersistentObject)cmbModification[0].getSelectedItem()).getID() == ((PersistentObject)cmbModification[1].getSelectedItem()).getID()){
                JOptionPane.showMessageDialog(
                    this, 
                    res.getString("Modifications_must"), 
                    res.getString("Error1"), 
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (cmbModification[0].getSelectedItem()!=null && 
                    cmbModification[2].getSelectedItem()!=null && 
                ((PersistentObject)cmbModification[0].getSelectedItem()).getID() == ((PersistentObject)cmbModification[2].getSelectedItem()).getID()){
                    JOptionPane.showMessageDialog(
                        this, 
                        res.getString("Modifications_must"), 
                        res.getString("Error1"), 
                        JOptionPane.ERROR_MESSAGE);
                    return false;
            }
                if (cmbModification[2].getSelectedItem()!=null && 
                        cmbModification[1].getSelectedItem()!=null && 
                        ((PersistentObject)cmbModification[2].getSelectedItem()).getID() == ((PersistentObject)cmbModification[1].getSelectedItem()).getID()){
                        JOptionPane.showMessageDialog(
                            this, 
                            res.getString("Modifications_must"), 
                            res.getString("Error1"), 
                            JOptionPane.ERROR_MESSAGE);
                        return false;
                }   
            
            // Start may not lie after end.
            if (dfDateActive.getSQLDate().after(dfDateInactive.getSQLDate())) {
                JOptionPane.showMessageDialog(
                        this, 
                        res.getString("msgDate_Active"), 
                        res.getString("Error1"), 
                        JOptionPane.ERROR_MESSAGE);
                
                return false;
            }
            // Inventory dates must lie inside the wearer's own dates.
            if(wearerDateActive != null && ABSUtil.compareSQLDates(wearerDateActive,dfDateActive.getSQLDate()) > 0){
                JOptionPane.showMessageDialog(
                    this, 
                    res.getString("msgWearerDateActive"), 
                    res.getString("Error1"), 
                    JOptionPane.ERROR_MESSAGE);
                return false;
                }
            if(wearerDateInactive != null && ABSUtil.compareSQLDates(wearerDateInactive,dfDateInactive.getSQLDate()) < 0){
                JOptionPane.showMessageDialog(
                    this, 
                    res.getString("msgWearerDateInactive"), 
                    res.getString("Error1"), 
                    JOptionPane.ERROR_MESSAGE);
                return false;
                }
            // Open work orders that conflict with a lower maximum only produce a warning; saving
            // goes on.
            int has = hasOutstandingWO();
            if(has == 1){
                JOptionPane.showMessageDialog(
                        this, 
                        res.getString("msgCannot_decrease1"), 
                        res.getString("Warning"), 
                        JOptionPane.WARNING_MESSAGE);
                }
            if(has == 2){
                JOptionPane.showMessageDialog(
                        this, 
                        res.getString("msgCannot_decrease2"), 
                        res.getString("Warning"), 
                        JOptionPane.WARNING_MESSAGE);
                }

                // An end date without a start date is refused.
                if(dfTempRSStartDate.getSQLDate() == null && dfTempRSEndDate.getSQLDate() != null){
                    JOptionPane.showMessageDialog(
                            this, 
                            res.getString("msgTempStartDate1"), 
                            res.getString("Error1"), 
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                    }
                // Outside mode 2 the rent stop dates always count as changed; in mode 2 they are
                // compared with those captured by load.
                boolean sameTempDates = true;
                if(getMode() != 2){
                    this.prevTempStartDate = null;
                    this.prevTempEndDate = null;
                    sameTempDates = false;
                   } 
                else{
                     if(ABSUtil.compareSQLDates(this.prevTempStartDate,dfTempRSStartDate.getSQLDate()) != 0)
                        sameTempDates = false;
                    if(ABSUtil.compareSQLDates(this.prevTempEndDate,dfTempRSEndDate.getSQLDate()) != 0)
                        sameTempDates = false;
                    }

                if(!sameTempDates){
                    // Changed rent stop dates may not lie in the past.
                    if(dfTempRSStartDate.getSQLDate() != null && ABSUtil.compareSQLDates(dfTempRSStartDate.getSQLDate(),new Date(System.currentTimeMillis())) < 0){
                     JOptionPane.showMessageDialog(this, res.getString("msgTempStartDate2"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                     return false;
                    }
                    if(dfTempRSEndDate.getSQLDate() != null && ABSUtil.compareSQLDates(dfTempRSEndDate.getSQLDate(), new Date(System.currentTimeMillis())) < 0){
                    JOptionPane.showMessageDialog(this, res.getString("msgTempStartDate3"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                    return false;
                    }
                }
            if(dfTempRSEndDate.getSQLDate() != null && dfTempRSStartDate.getSQLDate() != null){
                    if(ABSUtil.compareSQLDates(dfTempRSStartDate.getSQLDate(),dfTempRSEndDate.getSQLDate()) > 0){
                    JOptionPane.showMessageDialog(this, res.getString("msgTempStartDate"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                    return false;
                    }
                }

                        ProductListPerCustomer plpc = null;
                        try {
                            // Looks up the product list as of currentDate; null means none is
                            // active for the selection.
                            plpc = ProxyAppServer.getInstance().getProductMgr().getProductListPerCustomerBasicInfo(ABSUtil.fromDateToLong(this.currentDate), getCustomer().getID(),prodID, sizeID,fmID);
                        } catch (Exception e) {
                            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
                        }
                        if(plpc == null){
                            // Without an active product list, the screen is copied into a new
                            // record and compared; changes to the compared fields and any raise of
                            // the maximum are refused.
                            WearerInventory newWearerinventory = new WearerInventory(); 
                            mapScreenToObject(newWearerinventory);
                            if(isSomethingChanged()){
                            if(hasChangedOnFieldsForInactivePlpc(wearerinventory, newWearerinventory)){
                                JOptionPane.showMessageDialog(this, res.getString("plpcNoActive"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                                return false;
                                }
                             }
                            
                                if(spMaxInventory.getIntValue() > prevMaxInv){
                                    JOptionPane.showMessageDialog(this, res.getString("msgWearerMaxInventory"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                                    return false;
                                    }

                            }


                            boolean isAUS = false;
                            try {
                                // For the company code AUS, the start date must fall within the
                                // product list's active dates.
                                isAUS = CustomerCode.AUS.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName());
                                } 
                            catch (Exception e) {
                                ExceptionHandler.handleWithLogOnly(e, e.getMessage());
                                isAUS = false;
                                }
                            if(isAUS && plpc!=null){
                                if(ABSUtil.compareSQLDates(plpc.getDateActive(), dfDateActive.getSQLDate())>0){
                                JOptionPane.showMessageDialog(this, res.getString("wearerInvStartDatePlpcNoActive"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                                return false;
                                }
                                if(ABSUtil.compareSQLDates(plpc.getDateInactive(), dfDateActive.getSQLDate())<0){                            
                                JOptionPane.showMessageDialog(this, res.getString("wearerInvStartDateplpcNoActive2"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                                return false;
                                }
                            }
                            
                            // Without total price and without an own price, a missing default
                            // price for a per-change billing asks the user whether to continue.
                            if(getCustomer().isAllowWearerTotalPrice() == false && (wearerInvPrice == false || (wearerInvPrice == true && txtPrice.getPersistentObject() == null))){
                            
                            try {
                                if(plpc.getBillingMethod() == 1 && plpc.isChangesPerWeek()){
                                    GenericRentPrice price = ProxyAppServer.getInstance().getContractMgr().getDefaultWearerInventoryPrice(spChangesPerWeek.getIntValue(),this.getCustomer().getID(),prodID, sizeID,fmID,ABSUtil.fromDateToLong(this.currentDate),true,false);
                                    if(price == null)
                                        {
                                        int r = JOptionPane.showConfirmDialog(this, res.getString("msgRentPrice") + " " + spChangesPerWeek.getIntValue() + " " +res.getString("msgChanges"), res.getString("Warning"), JOptionPane.YES_NO_OPTION);
                                        if( r == JOptionPane.NO_OPTION){
                                            return false;
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
                            }
                                
                        }
                    
                           // Change flags for mapScreenToObject, based on the quantities captured
                           // by load.
                           if(this.prevMaxInv != spMaxInventory.getIntValue()) this.spMaxInventoryChange = true;
                           else this.spMaxInventoryChange = false;
                           
                           if(this.prevChangesPerWeek != spChangesPerWeek.getIntValue()) this.spChangesPerWeekChange = true;
                           else this.spChangesPerWeekChange = false;
                           
                           //warn about changes when the inventory is not active today
                           if (ABSUtil.compareSQLDates(dfDateActive.getSQLDate(), currentDate) > 0 || ABSUtil.compareSQLDates(dfDateInactive.getSQLDate(), currentDate) <= 0){
                                 if(spChangesPerWeekChange && spMaxInventoryChange) JOptionPane.showMessageDialog(this, res.getString("msgWearerInventory"), res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
                                    else if(spChangesPerWeekChange) JOptionPane.showMessageDialog(this, res.getString("msgWearerInventory1"), res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
                                        else if(spMaxInventoryChange) JOptionPane.showMessageDialog(this, res.getString("msgWearerInventory2"), res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
                           }

                        Date newRentStopDate = dfTempRSStartDate.getSQLDate();
                        // An empty text field counts as no date; a start without end is checked as
                        // running until the maximum date.
                        if ("".equals(dfTempRSStartDate.getText())) newRentStopDate = null;
                        Date tillNewRentStopDate = dfTempRSEndDate.getSQLDate();
                        if (newRentStopDate != null && "".equals(dfTempRSEndDate.getText())) tillNewRentStopDate = ABSUtil.getABSMaxDate();
                                                
                        // A start date on or after the maximum date is refused.
                        if (ABSUtil.compareSQLDates(dfTempRSStartDate.getSQLDate(), ABSUtil.getABSMaxDate()) > -1) {
                            JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                        if (newRentStopDate == null && tillNewRentStopDate != null) {
                            JOptionPane.showMessageDialog(this, res.getString("msgFillDates"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                        
                        if (ABSUtil.compareSQLDates(dfTempRSStartDate.getSQLDate(), tillNewRentStopDate) > 0) {
                            JOptionPane.showMessageDialog(this, res.getString("msgTillDate"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                        
                        // A ticked specific order requires a chosen purchase order.
                        if (hasContractPo && cbSpecificPurchaseOrderNumber.isSelected() && cmbPurchaseOrderNumber.getSelectedItem() == null) {
                            JOptionPane.showMessageDialog(
                                    this,
                                    res.getString("msgPurchaseOrderNumberIsEmpty"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE
                            );
                            return false;
                        }
                        
                        return true;
            }
    }


  /**
   * Looks up the emblem template from the PLPC-table for the given customer, product and size definition.
   *
   * @return EmblemTemplate, if found in PLPC-table, otherwise null
   */
  private EmblemTemplate getEmblemTemplateFromPLPC(long pCustomerID, long pProductID, long pSizeDefinitionID) {
    try {
      return ProxyAppServer.getInstance().getProductMgr().getEmblemTemplate(pCustomerID, pProductID,
          pSizeDefinitionID);
    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
      return null;
    }
  }
  /**
   * @return true if any field relevant for an inactive PLPC differs between both wearer inventories
   */
  private boolean hasChangedOnFieldsForInactivePlpc(WearerInventory pWearerInventory,
      WearerInventory pNewWearerInventory) {
    // Compares the fields that may not change without an active product list; max inventory, end
    // date, remark, season and price are not compared, so they may still change.
    boolean result = false;
    if (!(
        equalsByObjectId(pWearerInventory.getProduct(), pNewWearerInventory.getProduct())
        && equalsByObjectId(pWearerInventory.getSizeDefinition(), pNewWearerInventory.getSizeDefinition())
        && equalsByObjectId(pWearerInventory.getFinishingMethod(), pNewWearerInventory.getFinishingMethod())
        && equalsByObjectId(pWearerInventory.getEmblemTemplate(), pNewWearerInventory.getEmblemTemplate())
        && equalsByObjectId(pWearerInventory.getSpecialGrade(), pNewWearerInventory.getSpecialGrade())
        && equalsByArrayList(pWearerInventory.getAllModifications(), pNewWearerInventory.getAllModifications())
        && pWearerInventory.getFreeOfChargerQty() == pNewWearerInventory.getFreeOfChargerQty()
        && pWearerInventory.getCircInventory() == pNewWearerInventory.getCircInventory()
        && pWearerInventory.getChangesPerWeek() == pNewWearerInventory.getChangesPerWeek()
        && pWearerInventory.getMaxFreeOfCharge() == pNewWearerInventory.getMaxFreeOfCharge()
        && ABSUtil.compareSQLDates(
            pWearerInventory.getDateActive(), pNewWearerInventory.getDateActive()) == 0
        && ABSUtil.compareSQLDates(
            pWearerInventory.getTemporaryRentStopStartDate(),
            pNewWearerInventory.getTemporaryRentStopStartDate()) == 0
        && ABSUtil.compareSQLDates(
            pWearerInventory.getTemporaryRentStopEndDate(),
            pNewWearerInventory.getTemporaryRentStopEndDate()) == 0
        && pWearerInventory.getDispenseCredit() == pNewWearerInventory.getDispenseCredit()
        && pWearerInventory.isPersonalizedGarment() == pNewWearerInventory.isPersonalizedGarment()
    )) {
      result = true;
    }
    return result;
  }
  /**
   * Iterate through the ArrayLists, and compare their objectid's with those in the other ArrayList, one by one.<br>
   */
  private boolean equalsByArrayList(ArrayList<Object> pObj1List, ArrayList<Object> pObj2List) {
    // Lists are equal only when both are null, or both have the same size and the same ids in the
    // same order: ids 3 and 5 do not equal ids 5 and 3.
    boolean result = true;
    if (pObj1List == null && pObj2List == null) {
      return true;
    }
    if (pObj1List == null || pObj2List == null) {
      return false;
    }
    int lSizeObj1 = pObj1List.size();
    int lSizeObj2 = pObj2List.size();
    if (lSizeObj1 != lSizeObj2) {
      return false;
    }
    for (int i = 0; i < pObj1List.size(); i++) {
      if (equalsByObjectId(pObj1List.get(i), pObj2List.get(i))) {
        result = true;
      } else {
        result = false;
        break;
      }
    } // end for i up to amount of rows in the first arrayList
    return result;
  }
  /**
   * Compare objects based on their getID() method.<br>
   */
  private boolean equalsByObjectId(Object pO1, Object pO2) {
    // Reads getID by reflection and compares the values, so two different instances with id 12 are
    // equal; a missing or failing getID is logged and counts as not equal.
    boolean result = false;
    if (pO1 == null && pO2 == null) {
      return true;
    }
    if (pO1 == null || pO2 == null) {
      return false;
    }
    try {
      Method o1GetIDmethod = pO1.getClass().getMethod("getID", null);
      Long o1Id = (Long) o1GetIDmethod.invoke(pO1, null);
      Method o2GetIDmethod = pO2.getClass().getMethod("getID", null);
      Long o2Id = (Long) o2GetIDmethod.invoke(pO2, null);
      if (o1Id.longValue() == o2Id.longValue()) {
        result = true;
      }
    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
    }
    return result;
  }
  /**
   * Verwerk de wijziging van de Dbg-grad in de werk-order
   */
  public boolean changeFinishingMethod(Component parent,
      long employeeID,
      long woID, long productID, long woSIZEDEFID,
      long sizeDefinitionID, long woFID, long FID, int woCIRC_INVENTORY, int woFOCCQTY, boolean existWO) {

    // Shows the size and finishing method change message with a required reason code and an
    // optional flag, repeating the dialog until the input is complete or cancelled; then asks the
    // server to update the items. Returns false on cancel, true once confirmed.
    ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");

    String message = "";
    if (woSIZEDEFID != sizeDefinitionID) {
      message += " " + res.getString("msgChangeSize1") + "\n";
    }
    if (woFID != FID) {
      if (existWO) {
        message += res.getString("msgChangeFinishingMethod1");
      } else {
        message += res.getString("msgChangeFinishingMethod2");
      }
    }

    final ABSGridBagPanel panelFlag = new ABSGridBagPanel();
    JLabel lblReasonCode = new JLabel();
    lblReasonCode.setText(res.getString("lblReasonCode_Text"));
    final ReasonCodeComboBox cmbReasonCode = ReasonCodeComboBox.createComboBoxGarmentReason("Wearer");
    cmbReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    JCheckBox cbPutFlag = new JCheckBox(res.getString("cbPutFlag"));

    final FlagComboBox cmbFlag = FlagComboBox.createComboBox();
    cmbFlag.refresh(1, "Wearer", true);
    cmbFlag.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFlag.setEnabled(false);

    cbPutFlag.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent ie) {
        cmbFlag.setEnabled(ie.getStateChange() == ItemEvent.SELECTED);
        if (ie.getStateChange() == ItemEvent.DESELECTED) {
          cmbFlag.setSelectedItem(null);
        }
      }
    });

    panelFlag.addComponent(lblReasonCode, 1, 1);
    panelFlag.addComponent(cmbReasonCode, 1, 2);
    panelFlag.addComponent(cbPutFlag, 2, 1);
    panelFlag.addComponent(cmbFlag, 2, 2);

    Object[] messages = new Object[] { message, panelFlag };

    int option = JOptionPane.showConfirmDialog(parent, messages, res
            .getString("msgConfirmation"), JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.QUESTION_MESSAGE);
    if (option == JOptionPane.OK_OPTION) {
      // reason code is required, and a flag too when the flag checkbox is selected
      while ((cbPutFlag.isSelected() && !cmbFlag.isFilled())
          || cmbReasonCode.getSelectedItem() == null) {
        option = JOptionPane.showConfirmDialog(parent, messages, res
                .getString("msgConfirmation"), JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.QUESTION_MESSAGE);
        if (option != JOptionPane.OK_OPTION) {
          return false;
        }
      }
      try {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // The server call is told to update items only when circulating plus free quantity is
        // above 0.
        boolean bUpdUI = (woCIRC_INVENTORY + woFOCCQTY) > 0;
        ProxyAppServer
            .getInstance()
            .getScanMgr()
            .updateFinishingMethodForWearerInv(employeeID, woID,
                productID, woSIZEDEFID, sizeDefinitionID, woFID, FID,
                (cbPutFlag.isSelected() ? ((Flag) cmbFlag
                    .getSelectedItem()).getID() : -1),
                ((ReasonCode) cmbReasonCode.getSelectedItem()).getID(), bUpdUI);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      } catch (Exception ex) {
        // A server error is shown in a dialog and the method still returns true.
        ExceptionHandler.handleWithDialog(ex, res
            .getString("Unique_items_not"));
      }
      return true;
    } else {
      return false;
    }
  }
  /**
   * Whether the modification is not yet inactive as of today.<br>
   */
  private boolean isModificationActive(WearerInventoryModification WM) {
    // Returns false only when today lies after the modification's inactive date.
    Date d = new Date(System.currentTimeMillis());
    if (ABSUtil.compareSQLDates(d, WM.getDateInactive()) == 1) {
      return false;
    }
    return true;
  }
  /**
   * Refresh of the product combo box.<br>
   * Includes refresh of the [SizeDef] combo box, [FinishingMethod] combo box,
   * the [Emblem] combo box, the modification group text fields,
   * and the modification combo box.
   */
  private void productSelected() {
    // skip when the same product is reselected without a forced refresh
    if (!(
            !refreshProduct && cmbProduct.getSelectedItem() != null
            && cmbProduct.getModel().getSize() > 1
                && ((Product) cmbProduct.getSelectedItem()).getID() == prevProductID)) {
      // Reached unless the same product is reselected without forced refresh while the combo has
      // more than one entry. Refills size, finishing method, emblem, invoice category and
      // modifications for a new product, then runs sizeSelected.
      Product prod = (Product) cmbProduct.getSelectedItem();
      if (prod == null || prod.getID() != prevProductID) {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // A matching standard inventory may overwrite the quantity and price defaults before the
        // lists are refilled.
        calculateStandardDelivery(prod);
        // Vul de Dbg- en maatcombo's en embleem in als er al een klant bekend is
        if (prod != null && getCustomer().getID() > 0) {
          refreshSizeCombo(prod.getID());
          if (cmbSizeDefinition.getSelectedItem() != null
              && ((SizeDefinition) cmbSizeDefinition.getSelectedItem())
                  .isStandardLength()) {
            cmbSizeDefinition.getEditor().getEditorComponent().setBackground(
                ABSStyleProperties.NEW_GREEN_COLOR.brighter());
          }
          // Finishing methods are loaded for customer and product; the last flag is true only when
          // WEARERINVPHASEDOUTPRODUCT is 0.
          cmbFinishingMethod.refresh(getCustomer().getID(), prod.getID(),
              true, true, settingWearerInventoryPhasedOut == 0);
          long id = wearerFunctionID;
          EmblemTemplate et = null;
          try {
            // Default emblem is looked up for customer, product and wearer function; a failure
            // leaves none.
            et = ProxyAppServer.getInstance().getGarmentMgr()
                .getDefaultEmblemTemplate(getCustomer().getID(),
                    prod.getID(), id);
          } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
          }
          if (allowEmblem == 1) { // just the 'default' emblem of the current product is offered
            ArrayList ar = new ArrayList();
            if (et != null) {
              ar.add(et);
            }
            ((ABSPOTableModel) cmbEmblem.getModel()).setDataArray(ar);
          }
          cmbEmblem.setEnabled(
              (cmbEmblem.getModel().getSize() != 0) && (getAccessLevel() != 1));
          // The default emblem is selected when found, otherwise the current selection is kept.
          cmbEmblem
              .setSelectedItem((et != null ? et : cmbEmblem.getSelectedItem()));
          emblemSelectionChanged();
          // An existing category is reselected, or added when the product no longer lists it;
          // without one, a product with categories marks the form changed and focuses the combo.
          if (hasWEARERINVOICECATEGORY) {
            cmbInvoiceCategory.refresh(getCustomer().getID(), prod.getID());
            boolean existsWInvCategForProduct = ((ABSPOTableModel) cmbInvoiceCategory
                .getModel()).getDataArray().size() != 0;
            // set combo box to current wearerinvoicecategory
            if (wearerinventory.getWearerInvoiceCategory() != null) {
              WearerInvoiceCategory curWearerInvoiceCategory = wearerinventory
                  .getWearerInvoiceCategory();
              try {
                if (ProxyAppServer.getInstance().getGarmentMgr()
                    .existsWearerInvoiceCategory(getCustomer().getID(),
                        prod.getID(), curWearerInvoiceCategory.getCode())) {
                  cmbInvoiceCategory.setSelectedItem(curWearerInvoiceCategory);
                } else {
                  cmbInvoiceCategory.refreshExtraObjectAndSelect(curWearerInvoiceCategory);
                }
              } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
              }
            } else {
              if (existsWInvCategForProduct) {
                setICChanged = true;
                setSomethingChanged(true);
                cmbInvoiceCategory.requestFocus();
              }
            }

          }
        } else {
          // leeg maken van combo's
          cmbSizeDefinition.removeAllItems();
          cmbFinishingMethod.removeAllItems();

          boolean addMode = (getMode() == 1) || (getMode() == 6);
          if (!addMode) {
            // ondersteuning 'embleem verwijderen'
            if (getCustomer().getID() > 0) {
              cmbEmblem.refresh(getCustomer().getID());
            } else {
              ((ABSPOTableModel) cmbEmblem.getModel()).setDataArray(null);
            }

            emblemSelectionChanged(); // trick die ervoor zorgt dat de afhankelijke comboboxen ook worden ge-refreshed!
          }
        }

        if (prod != null) {
          // the active modification groups assigned to the product
          ArrayList prodMG = null;
          try {
            prodMG = ProxyAppServer.getInstance().getProductMgr()
                .getAllModificationGroupsForProduct(prod.getID(), true);
          } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
          }
          for (int i = 0; i < 3; i++) {
            cmbModification[i].setNeedsColoring(false);
            cmbModification[i].backgroundColorForTextEditor();
          }
          for (int i = 0; i < 3; i++) {
            WearerInventoryModification wm = null;
            // The stored modification is offered only when the selection is the stored product.
            if (wearerinventory.getProduct() != null && wearerinventory.getProduct().getID() == ((Product) cmbProduct
                .getSelectedItem()).getID()) {
              wm = wearerinventory.getModification((short) (i + 1));
            }
            cmbModification[i].removeAllItems();
            cmbModification[i].refreshFromProduct(prod.getID(), i + 1);
            // Comparing list sizes before and after adding the stored modification shows whether
            // it belonged to the product: 4 entries becoming 5 means it was moved from its group.
            int initialSize = cmbModification[i].getModel().getSize();
            cmbModification[i].refreshFromProduct(prod.getID(), i + 1, wm);
            int finalSize = cmbModification[i].getModel().getSize();
            if (wm != null) {
              if (finalSize > initialSize) {
                wm.setMovedFromGroup(true);
              } else {
                wm.setMovedFromGroup(false);
              }

              cmbModification[i].setSelectedItem(wm);
              wm.setActive(isModificationActive(wm));
              // Inactive or moved modifications are painted orange so the user sees them.
              if (!wm.isActive() || wm.isMovedFromGroup()) {
                cmbModification[i].getEditor().getEditorComponent()
                    .setBackground(Color.ORANGE);
              }
              cmbModification[i].setNeedsColoring(
                      (!wm.isActive() || wm.isMovedFromGroup())
              );
              cmbModification[i].backgroundColorForTextEditor();
              cmbModification[i].setColoredStandard();
            }
            // New records never preselect a modification.
            if (getMode() == 1) {
              cmbModification[i].setSelectedItem(null);
            }
            if (cmbModification[i].getModel().getSize() == 0) {
              // Als het modificatiecombo leeg is moet deze ook disabled worden
              cmbModification[i].setEnabled(false);
            } else {
              cmbModification[i].setEnabled(
                  getAccessLevel() == 0);
            }

            txtModificationGroup[i].setText(null);

            // set modif group on the current row's textfield
            // check the assigned mod group with the current modification row iteration
            if (prodMG != null && prodMG.size() > 0) {
              for (int k = 0; k < prodMG.size(); k++) {
                ProductModificationGroup pmg = (ProductModificationGroup) prodMG
                    .get(k);
                if (pmg.getSequenceNumber() - 1 == i) {
                  txtModificationGroup[i].setText(pmg.getCode());
                  break;
                }
              }
            }
          } // next i for modification row
          // set default price
          if (
              getCustomer().getGarmentRentSpecification() == 6
                  && txtPrice.isVisible() && getMode() == 1) {
            try {
              double customerPrice = ProxyAppServer.getInstance().getContractMgr()
                  .getRentProductPricePerCustomer(
                      getCustomer().getID(),
                      ((Product) cmbProduct.getSelectedItem()).getID());
              if (customerPrice != -999) {

                WearerInvPrice defPrice = new WearerInvPrice();
                defPrice.setDbFlag('X');
                defPrice.setPrice(customerPrice);
                defPrice.setStartDate(new Date(System.currentTimeMillis()));
                defPrice.setSystemUserID(ProxyAppServer.getInstance()
                    .getCurrentSysUserID());
                defPrice.setWearerInventory((WearerInventory) currentObject);
                txtPrice.setPersistentObject(defPrice);
                ArrayList prices = new ArrayList();
                prices.add(defPrice);
                txtPrice.setAllPrices(prices);
              } else {
                txtPrice.setPersistentObject(null);
                txtPrice.setAllPrices(null);
              }
            } catch (Exception ex) {
              ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            }
          }
        }
        sizeSelected();

        // contract purchase orders
        if (this.hasContractPo) {
          cbSpecificPurchaseOrderNumber.setSelected(false);
          refreshPurchaseOrders();
          actionPurchaseOrderNumber();
        }

        if (getParentFrame() != null) {
          setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        // The selected product becomes the baseline only after all refreshes are done.
        if (cmbProduct.getSelectedItem() != null) {
          prevProductID = ((Product) cmbProduct.getSelectedItem()).getID();
        }
      }
    }
  }
  protected void calculateStandardDelivery(Product prod) {
    // Uses the first standard inventory with the selected product; both change modes are passed as
    // -1.
    if (prod != null && standardInventoryList != null && !this.standardInventoryList.isEmpty()) {
      List<StandardInventory> stdL = this.standardInventoryList.stream()
          .filter(std -> std.getProduct().getID() == prod.getID())
          .collect(Collectors.toList());
      if (stdL != null && !stdL.isEmpty()) {
        StandardInventory standardInventory = stdL.get(0);
        setDefaults(standardInventory.getProduct().getID(),
            standardInventory.getEmblemTemplate() == null ? -1L : standardInventory.getEmblemTemplate().getID(),
            standardInventory.getPutInUse(),
            standardInventory.getChangesPerWeek(),
            standardInventory.getDispenseCredit(),
            standardInventory.getActualPrice(),
            standardInventory.getDefaultPrices(),
            standardInventory.getFinishingMethod() != null ? standardInventory.getFinishingMethod().getID() : -1L,
            -1,
            standardInventory.getSeason() != null ? standardInventory.getSeason().getID() : -1L,
            -1,
            standardInventoryList);
        mapDefaultStandardDeliveryAttributes();
      }
    }
  }


   private void updateEmblem() {
      // Only new records get a derived emblem.
      if (getMode() != 1)
         return;
      Product product = (Product) cmbProduct.getSelectedItem();
      SizeDefinition sizeDefinition = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
      FinishingMethod finishingMethod = (FinishingMethod)cmbFinishingMethod.getSelectedItem();
      EmblemTemplate emblemTemplate = null;
      long sizeDefinitionID = -1;
      // "*" stands for any size definition / finishing method
      if (sizeDefinition != null && 
              "*".compareTo(sizeDefinition.getCode()) != 0){
          sizeDefinitionID = sizeDefinition.getID();
      }
      long finishingMethodID = -1;
      if (finishingMethod != null && 
              "*".compareTo(finishingMethod.getCode()) != 0){
          finishingMethodID = finishingMethod.getID();
      }
      try {
          emblemTemplate = ProxyAppServer.getInstance().getGarmentMgr().
                  getEmblemTemplateFromWearerFunctionOrPLPC(getCustomer().getID(), product.getID(), wearerFunctionID, sizeDefinitionID, finishingMethodID);
          
      } catch (Exception e) {
      ExceptionHandler.handle(e);
      }
      // A wizard template is kept; otherwise the selection is cleared before the derived template
      // is applied.
      if (!isWizard || (isWizard && templateID <= 0)) {
         cmbEmblem.refreshExtraObjectAndSelect(null);
      }
      if (allowEmblem == 1 || allowEmblem == 2) {
         ArrayList<EmblemTemplate> emblemTemplateList = new ArrayList<EmblemTemplate>();
         if (emblemTemplate != null) {
            emblemTemplateList.add(emblemTemplate);
         }
         ((ABSPOTableModel) cmbEmblem.getModel()).setDataArray(emblemTemplateList);
      }
      // allowEmblem 2 lists the derived template without selecting it.
      if (allowEmblem == 2) {
         cmbEmblem.setSelectedItem(null);
      } else {
         cmbEmblem.setSelectedItem(emblemTemplate != null ? emblemTemplate : cmbEmblem.getSelectedItem());
      }
      emblemSelectionChanged();
   }

   private void finishingMethodSelected() {
      // Loads the seasons for customer, product, size and finishing method and shows the season
      // row only when there are any; then refreshes emblem, wizard locks, product list checks and
      // quantity control.
      Product product = (Product) cmbProduct.getSelectedItem();
      SizeDefinition sizeDefinition = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
      FinishingMethod finishingMethod = (FinishingMethod)cmbFinishingMethod.getSelectedItem();
      if (getCustomer() != null && product != null 
              && sizeDefinition != null && finishingMethod != null){
         cmbSeason.refresh(getCustomer().getID(), product.getID(),
              sizeDefinition.getID(), finishingMethod.getID());
         cmbSeason.setSelectedItem(wearerinventory.getSeason());
         // Preselect if it's only one item in the list
         if (cmbSeason.getItemCount() > 0) {
            if (cmbSeason.getItemCount() == 1) {
               cmbSeason.setSelectedIndex(0);
            }
            cmbSeason.setVisible(true);
            lblSeason.setVisible(true);
         } else {
            cmbSeason.setVisible(false);
            lblSeason.setVisible(false);
         }
      } else {
         cmbSeason.removeAllItems();
         cmbSeason.setVisible(false);
         lblSeason.setVisible(false);
      }
      if (getCustomer() != null && product != null) {
         updateEmblem();
      }
      cmbEmblem.setEnabled(!(cmbEmblem.getModel().getSize() == 0 || getAccessLevel() == 1));
      emblemSelectionChanged();
      displayFMForWizard();
      displaySeasonForWizard();
      checkProductListPerCustomer();
      if (hasContractManagement) {
          quantityControl();
      }
   }

   protected void displayFMForWizard() {
        // In the wizard with finishing method preselection, the wizard's product gets fmID and is
        // locked unless fmChangeMode is 0.
        if (isWizard && allowFMWearerFunction != 0){
            if (isProductFromWizard() && 
                (fmID > 0)){
                cmbFinishingMethod.setEnabled(fmChangeMode == 0);
                cmbFinishingMethod.setSelectedItem(new FinishingMethod(fmID));
            }else{
                cmbFinishingMethod.setEnabled(true);
            }
        }
    }

    protected void displaySeasonForWizard() {
        // In the wizard with season preselection, the wizard's product and finishing method get
        // seasonID and the combo is locked unless seasonChangeMode is 0.
        if (isWizard && allowSeasonWearerFunction != 0){
            if (isProductFMFromWizard()){
                cmbSeason.setEnabled(seasonChangeMode == 0);
                cmbSeason.setSelectedItem(new Season(seasonID));
            }else{
                cmbSeason.setEnabled(true);
            }
        }
    }

    private boolean isProductFromWizard() {
        // True only when the wizard's function is the employment's function and the selected
        // product is the wizard's product.
        if (wearerFunctionID > 0 &&
            wearerEmployment != null &&
            wearerEmployment.getWearerFunction() != null &&
            cmbProduct.getSelectedItem() != null){
            if (wearerFunctionID == wearerEmployment.getWearerFunction().getID() &&
                ((Product)cmbProduct.getSelectedItem()).getID() == productID){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    private boolean isProductFMFromWizard() {
        // Same as isProductFromWizard, and the selected finishing method must also be fmID.
        if (wearerFunctionID > 0 &&
            wearerEmployment != null &&
            wearerEmployment.getWearerFunction() != null &&
            cmbProduct.getSelectedItem() != null &&
            cmbFinishingMethod.getSelectedItem() != null){
            if (wearerFunctionID == wearerEmployment.getWearerFunction().getID() &&
                ((Product)cmbProduct.getSelectedItem()).getID() == productID &&
                ((FinishingMethod)cmbFinishingMethod.getSelectedItem()).getID() == fmID){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

   private void maxInventoryChanged(int newValue, int oldValue){
        // Keeps changes per week in step with the maximum. Setting 3 never links; in mode 2 only
        // setting 2 links. Setting 1 halves the maximum: 7 gives 3, 1 stays 1, 0 gives 0.
        if (settingChangesWeekRelatedToMax == 3
                || (settingChangesWeekRelatedToMax != 2 && getMode() == 2)){
            return;
        }
        int val = newValue;
        // When the setting is not fixed, only a raise may overwrite changes per week if AMMCUSTOM
        // is present.
        boolean whenInAddModeValueCanBeOverwritten = isSettingChangesWeekRelatedToMaxFixed ?  true : newValue > oldValue; 
        if (spChangesPerWeek != null && settingChangesWeekRelatedToMax == 1
                && oldValue >= 0){
            if ((!hasModuleAMMCUSTOM || whenInAddModeValueCanBeOverwritten)){
                if (settingChangesWeekRelatedToMax == 1) {
                    val = val == 1 ? 1 : (val / 2);
                }
                // Cleared so the spinner listener does not write the maximum back.
                recalculateMaxInventory = false;
                if (spChangesPerWeek.getMaxValue() < val) {
                    spChangesPerWeek.setIntValue(spChangesPerWeek.getMaxValue());
                } else {
                    spChangesPerWeek.setIntValue(val);
                }
                // This second write keeps the value within the spinner maximum, like the branch
                // above.
                spChangesPerWeek.setIntValue(Math.min(val, spChangesPerWeek.getMaxValue()));
                // The new value is passed with recalculation off, so only the price and credit
                // follow.
                changesPerWeekChanged(val, oldChangesPerWeek, false);
            }
        }else if (spChangesPerWeek != null && settingChangesWeekRelatedToMax == 2
                && oldValue >= 0){
            if ((!hasModuleAMMCUSTOM || whenInAddModeValueCanBeOverwritten)){
                recalculateMaxInventory = false;
                if (spChangesPerWeek.getMaxValue() < val){
                    spChangesPerWeek.setIntValue(spChangesPerWeek.getMaxValue());
                }else{
                    spChangesPerWeek.setIntValue(val);
                }
                changesPerWeekChanged(val, oldChangesPerWeek, false);
            }
        }
   }

   private void changesPerWeekChanged(int newValueSPChangesPerWeek, int oldValue) {
      // Listener entry; recalculation of the maximum is allowed.
      changesPerWeekChanged(newValueSPChangesPerWeek, oldValue, true);
   }

   /**
    * Negative values count as 0. Outside mode 2 and setting 3 the maximum follows: setting 1 gives
    * 2 × changes + 1, so 3 gives 7; setting 2 copies the value. Then the price is recalculated
    * unless a record is being loaded.
    */
   private void changesPerWeekChanged(int newValueSPChangesPerWeek, int oldValue, boolean recalculateMaxInventory) {
      int newMaxInventoryValue = newValueSPChangesPerWeek > 0 ? newValueSPChangesPerWeek
              : 0;
      int changePerWeekForPrice = newMaxInventoryValue;
      if (recalculateMaxInventory && spMaxInventory != null
              && oldValue >= 0 && settingChangesWeekRelatedToMax != 3
              && getMode() != 2) {
         if (settingChangesWeekRelatedToMax == 1) {
            // max inventory is twice the changes per week plus one
            newMaxInventoryValue = (newMaxInventoryValue * 2) + 1;
         }
         // sets maxInventory field
         spMaxInventory.setIntValue(newMaxInventoryValue);
      }
      // In mode 1 with exactly three tabs the credit copies changes per week.
      if (getMode() == 1 && tabbedPanel.getTabCount() == 3) {
         sfCredit.setIntValue(changePerWeekForPrice);
      }
      if (firstTime){
            return;
        }
      // Create wearer inventory price
      createWearerInventoryPrice(changePerWeekForPrice);
   }

    /**
     * Builds a default price for the selected product, size and finishing method from the changes
     * per week; skipped in the wizard, for total-price customers, and for employments with a
     * wearer function.
     */
    private void createWearerInventoryPrice(int changePerWeekForPrice) {
        if (!(wearerInvPrice && !allowTotalPrice && !isWizard)){
            return;
        }
        // Only when product, size definition and finishing method are selected
        if (cmbProduct.getSelectedItem() == null ||
                cmbSizeDefinition.getSelectedItem() == null ||
                cmbFinishingMethod.getSelectedItem() == null){
            return;
        }
        // Get the wearer employment
        WearerEmployment we = null;
        if (getMode() == 1){
            we = wearerEmployment;
        }else{
            we = ((WearerInventory)currentObject).getWearerEmployment();
        }
        if (we != null && we.getWearerFunction() != null){
            return;
        }
        // Get the plpc
        ProductListPerCustomer plpc = null;
        try {
            plpc = ProxyAppServer.getInstance().getScanMgr().getProductListPerCustomer(
                    getCustomer().getID(),
                    ((Product) cmbProduct.getSelectedItem()).getID(),
                    ((SizeDefinition) cmbSizeDefinition.getSelectedItem()).getID(),
                    ((FinishingMethod) cmbFinishingMethod.getSelectedItem()).getID(),
                    ABSUtil.fromDateToLong(currentDate));
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "");
        }
        // Call the generic rent price
        try {
            // The flag sent to the server is true only when the product list uses billing method 1
            // with changes per week.
            GenericRentPrice genPrice = ProxyAppServer.getInstance()
                    .getContractMgr().getDefaultWearerInventoryPrice(
                    changePerWeekForPrice, // Changes per week
                    getCustomer().getID(),
                    ((Product) cmbProduct.getSelectedItem()).getID(),
                    ((SizeDefinition) cmbSizeDefinition.getSelectedItem()).getID(),
                    ((FinishingMethod) cmbFinishingMethod.getSelectedItem()).getID(),
                    ABSUtil.fromDateToLong(currentDate),
                    plpc != null && plpc.getBillingMethod() == 1 && plpc.isChangesPerWeek(),
                    true);
            // Get existing price
            if (genPrice != null) {
                // The condition reduces to: mode is neither 1 nor 4 and the record has an id above
                // 0; only mode 2 then updates the price.
                if (getMode() != 1 && getMode() != 4
                        && (getMode() == 1 || ((WearerInventory)currentObject).getID() > 0)
                        ) {
                    if (getMode() == 2) {
                        //put all the new price and the old prices into a vector
                        IPOPrice price = txtPrice.getActualPrice();
                        java.util.ArrayList dp = txtPrice.getAllPrices();
                        // The actual price is moved out of the list, updated or created with flag
                        // 'I', then added back once.
                        if (dp != null && dp.contains(price)) {
                            dp.remove(price);
                        }
                        if (price == null) {
                            price = new WearerInvPrice();
                            price.setParentPriceObject(currentObject);
                            price.setDbFlag('I');
                            price.setID(-1);
                        } else {
                            price.setDbFlag('U');
                        }
                        price.setPrice(genPrice.getPrice());
                        price.setStartDate(genPrice.getStartDate());
                        price.setSystemUserID(genPrice.getSystemUserID());
                        price.setTimestamp(genPrice.getTimestamp());
                        if (dp != null) {
                            if (!dp.contains(price)) {
                                dp.add(price);
                            }
                        } else {
                            dp = new java.util.ArrayList();
                            dp.add(price);
                        }
                        txtPrice.refresh(price, dp);
                    }
                } else {
                    // New records get a one-entry list and a separate actual price with the same
                    // values.
                    java.util.ArrayList dp = new java.util.ArrayList();
                    WearerInvPrice wip = new WearerInvPrice(-1);
                    wip.setDbFlag('I');
                    wip.setParentPriceObject(currentObject);
                    wip.setPrice(genPrice.getPrice());
                    wip.setStartDate(genPrice.getStartDate());
                    wip.setSystemUserID(genPrice.getSystemUserID());
                    wip.setTimestamp(genPrice.getTimestamp());
                    dp.add(wip);
                    WearerInvPrice price = new WearerInvPrice();
                    price.setDbFlag('I');
                    price.setWearerInventory((WearerInventory) currentObject);
                    price.setID(-1);
                    price.setParentPriceObject(currentObject);
                    price.setPrice(genPrice.getPrice());
                    price.setStartDate(genPrice.getStartDate());
                    price.setSystemUserID(genPrice.getSystemUserID());
                    price.setTimestamp(genPrice.getTimestamp());
                    txtPrice.refresh(price, dp);
                }
            } else if (getMode() == 1 || getMode() == 4
                    || (getMode() != 1 && ((WearerInventory)currentObject).getID() <= 0)) {
                txtPrice.refresh(null, null);
            }
        } catch (ServerArchipelException ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
    }

   private ArrayList getModificationsList() {
      // Rows without a selection are skipped, so rows 1 and 3 give two entries with sequence
      // numbers 1 and 3; each is filled from the server's Modification.
      ArrayList modifs = new ArrayList();
      for (int i = 0 ;i < 3 ; i++) {
         if (cmbModification[i].getSelectedItem() != null) {
            WearerInventoryModification wm = new WearerInventoryModification(((Modification)cmbModification[i].getSelectedItem()).getID());
            try {
               Modification m = (Modification)ProxyAppServer.getInstance().getProductMgr().genericLoad(wm.getID(), Modification.class);
               wm.setAllDescriptions(m.getAllDescriptions());
               wm.setCode(m.getCode());
               wm.setDateInactive(m.getDateInactive());
            } catch (Exception ex) {
               ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            }
            wm.setSequenceNumber((short)(i+1));
            modifs.add(wm);
         }
      }
      return modifs;
   }

   /**
    * Checks whether lowering max inventory or max free of charge conflicts with
    * outstanding work order lines of the wearer employment for the selected
    * product, size definition and finishing method.
    *
    * @return 0, no outstanding WO
    * 1 inventory
    * 2 free of charge
    */
   private int hasOutstandingWO() {
      // Returns 0 unless a maximum went down compared with the stored record.
      if (!(maxInventory > spMaxInventory.getIntValue()
              || maxFreeOfCharge > spMaxFreeCharge.getIntValue())) {
         return 0;
      }

      List<WorkOrderLine> workOrdersLines = null;
      try {
         workOrdersLines = ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderLinesAmounts(wearerEmployment.getID());
      } catch (Exception ex) {
         ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
      }
      int amnt = 0;
      boolean inv = (maxInventory > spMaxInventory.getIntValue());
      boolean free = (maxFreeOfCharge > spMaxFreeCharge.getIntValue());
      // Free-of-charge is checked first; no open amount returns 0 at once. Example: free max
      // lowered to 1 with one open item and one free in use gives 1 < 2, so 2.
      if (free) {
         amnt = JWearer.getAmountFromWorkOrderLines(
                 workOrdersLines,
                 (Product) cmbProduct.getSelectedItem(),
                 (SizeDefinition) cmbSizeDefinition.getSelectedItem(),
                 (FinishingMethod) cmbFinishingMethod.getSelectedItem(),
                 free);
         if (amnt == 0) {
            return 0;
         }
         if (spMaxFreeCharge.getIntValue() < amnt + Integer.parseInt(txtFreeOfChargerQty.getText())) {
            return 2;
         }
      }
      // whe check with circulation inventory
      if (inv) {
         amnt = JWearer.getAmountFromWorkOrderLines(
                 workOrdersLines,
                 (Product) cmbProduct.getSelectedItem(),
                 (SizeDefinition) cmbSizeDefinition.getSelectedItem(),
                 (FinishingMethod) cmbFinishingMethod.getSelectedItem(),
                 false); //free of charge
         if (amnt == 0) {
            return 0;
         }
         if (spMaxInventory.getIntValue() < amnt + Integer.parseInt(txtCircInventory.getText())) {
            return 1;
         }
      }
      return 0;
   }

   /**
    * May return null when no customer was set.
    */
   public Customer getCustomer() {
       return customer;        
   }

   private class MyListener implements PropertyChangeListener {

      /**
       * In mode 2 a priceChanged event stores the new actual price and updates the table row
       * without firing table events.
       */
      public void propertyChange(PropertyChangeEvent evt) {
         if (getMode() != 2) {
            return;
         }
         if (!evt.getPropertyName().equals("priceChanged")) {
            return;
         }
         DataEntryFormIC defIC = getParentDataEntryForm();
         if (defIC instanceof JDataEntryDialog) {
            try {
               wearerinventory.setActualPrice(txtPrice.getPersistentObject()); //just change the object
               if (((JDataEntryDialog) defIC).getTableModel() instanceof WearerInventoryTableModel) {
                  ((WearerInventoryTableModel) ((JDataEntryDialog) defIC)
                          .getTableModel()).updateObjectWithoutFire(((JDataEntryDialog) defIC)
                          .getCurrentRowInModel(), wearerinventory);
               } else if (((JDataEntryDialog) defIC).getTableModel() instanceof WearersInventoryTableModel) {
                  ((WearersInventoryTableModel) ((JDataEntryDialog) defIC)
                          .getTableModel()).updateObjectWithoutFire(((JDataEntryDialog) defIC)
                          .getCurrentRowInModel(), wearerinventory);
               }
            } catch (Exception ex) {
               ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            }
         }
      }
   }


	/*
	 * This method will disable the start date and the end date fields depending on the billing method used,
	 * and the modification fields when the product list does not allow modifications
	 */
	protected void checkProductListPerCustomer() {
		// Billing method 5 clears and locks the rent stop dates; otherwise they follow the access
		// level.
		if (plpc != null && plpc.getBillingMethod() == 5) {
			dfTempRSStartDate.setEnabled(false);
			dfTempRSStartDate.setDate(null);
			dfTempRSEndDate.setEnabled(false);
			dfTempRSEndDate.setDate(null);
		}
		else {
			dfTempRSStartDate.setEnabled(getAccessLevel() != 1);
			dfTempRSEndDate.setEnabled(getAccessLevel() != 1);
		}
		// With the garment budget module and customer option, modifications are cleared and locked
		// when the product list does not allow them for its sales or rent use.
		if (hasWearerGamentsBudget && getCustomer().isWearerGarmentsBudget() && plpc != null) {
			boolean disable = 
				(plpc.isAutomaticSales() && !plpc.isAllowModificationsForSales()) ||
				(!plpc.isAutomaticSales() && !plpc.isAllowModificationsForRent());
			for (int i = 0; i < 3; i++) {
				if (disable) {
					cmbModification[i].removeAllItems();
					cmbModification[i].setSelectedItem(null);
					txtModificationGroup[i].setText(null);
				} 
				cmbModification[i].setEnabled(!disable && getAccessLevel() != 1 && getMode() != 3);	
			}	
		}
	}

	/**
	 * Réaction à la sélection d'un article ou d'une dimension
	 */
	protected void sizeSelected() {
		// Reloads plpc when it does not match customer, product, size and finishing method; a list
		// with size code "*" matches any size.
		Product product = (Product) cmbProduct.getSelectedItem();
		SizeDefinition size = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
		FinishingMethod fm = (FinishingMethod) cmbFinishingMethod.getSelectedItem();
		if (getCustomer() != null && product != null && size != null && fm != null) {
			if (plpc == null || 
				(plpc.getCustomer().getID() != getCustomer().getID()) || 
				(plpc.getProduct().getID() != product.getID()) ||
				(plpc.getSizeDefinition() == null) ||
				(plpc.getSizeDefinition().getID() != size.getID() && !"*".equals(plpc.getSizeDefinition().getCode())) ||
				(plpc.getFinishingMethod().getID() != fm.getID())) {
		        try {
			        plpc = ProxyAppServer.getInstance().getScanMgr().getProductListPerCustomer(
			        	ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())),
				        getCustomer().getID(),
				        product.getID(),
				        size.getID(),
				        fm.getID(),
				        -1,
				        false,
				        true,
				        false,
				        false,
				        false);
		        } catch (Exception e) {
			        ExceptionHandler.handle(e);
		        }
			}
			checkProductListPerCustomer();
			if (size.isStandardLength()) {
				cmbSizeDefinition.getEditor().getEditorComponent().setBackground(ABSStyleProperties.NEW_GREEN_COLOR.brighter());
			}
		}
		// In mode 2 without a current list, plpc2 is loaded for the stored values as of the
		// record's start date; a missing stored value is only logged.
		if (plpc == null && getMode() == 2) {
			try {
		        plpc2 = ProxyAppServer.getInstance().getScanMgr().getProductListPerCustomer(
                    ABSUtil.fromDateToLong(wearerinventory.getDateActive()),
                    getCustomer().getID(),
                    wearerinventory.getProduct().getID(),
                    wearerinventory.getSizeDefinition().getID(),
                    wearerinventory.getFinishingMethod().getID(),
                    -1,
                    false,
                    true,
                    false,
                    false,
                    false);
            } catch(NullPointerException npe) {
            		ExceptionHandler.handleWithLogOnly(npe, npe.getMessage());
            } catch (Exception e) {
            		ExceptionHandler.handle(e);
            }
		} else plpc2 = plpc;
		// Wizard locks are applied again after each size choice.
		if (isWizard && allowFMWearerFunction != 0) {
			if (isProductFromWizard()) {
				cmbFinishingMethod.setEnabled(fmChangeMode == 0);
				cmbFinishingMethod.setSelectedItem(new FinishingMethod(fmID));				
			}
			else
				cmbFinishingMethod.setEnabled(true);
		}
		if (isWizard && allowSeasonWearerFunction != 0) {
			if (isProductFMFromWizard()) {
				cmbSeason.setEnabled(seasonChangeMode == 0);
				cmbSeason.setSelectedItem(new Season(seasonID));				
			}
			else
				cmbSeason.setEnabled(true);
		}
		// Ends by running finishingMethodSelected for the season and emblem refresh.
		finishingMethodSelected();
	}

	/**
	 * Initialize the "Garment Dispenser" tab
	 */
	private void initializeGarmentDispenserTab() {
		// The dispenser tab shows the credit spinner and the two used-as options.
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblCredit, 1, 1);
		panel.addComponent(sfCredit, 1, 2);
		panel.addComponent(lblItemUsedAs, 2, 1);
		panel.addComponent(rbUsedAs.getRBButton(0), 2, 2);
		panel.addComponent(rbUsedAs.getRBButton(1), 3, 2);
		panelGarmentDispenser = new JPanel(new BorderLayout());
		panelGarmentDispenser.add(panel, BorderLayout.WEST);
		garmentDispenserPanel = new JPanel(new BorderLayout());
		garmentDispenserPanel.add(panelGarmentDispenser, BorderLayout.NORTH);
	}

	/**
	 * Initialize the "Loss Charges" tab
	 */
	private void initializeLossChargesTab() {
		// The transit row is added only with the module, so rows below shift by one.
		hasRaAndroidModule = false;
		try{
			hasRaAndroidModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTANDROID");
		}
		catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		titleLossCharges = new JABSFaddingLabel();
		titleLossCharges.setText(res.getString("titleLossCharges"));
		lblStatus = new JLabel();
		lblStatus.setText(res.getString("lblStatus"));
		txtStatus = new JABSRedisplayField();
		txtStatus.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblQuantity = new JLabel();
		lblQuantity.setText(res.getString("lblQuantity"));
		lblPriceLossCharges = new JLabel();
		lblPriceLossCharges.setText(res.getString("lblPriceLossCharges"));
		lblAmount = new JLabel();
		lblAmount.setText(res.getString("lblAmount"));
		lblInvoice = new JLabel();
		lblInvoice.setText(res.getString("lblInvoice"));
		lblDate = new JLabel();
		lblDate.setText(res.getString("lblDate"));
		lblToBeReturn = new JLabel();
		lblToBeReturn.setText(res.getString("lblToBeReturn"));
		txtQuantityReturn = new JABSRedisplayField();
		txtQuantityReturn.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblReturnedTransit = new JLabel();
		lblReturnedTransit.setText(res.getString("lblReturnedTransit"));
		txtQtyReturnedTransit = new JABSRedisplayField();
		txtQtyReturnedTransit.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtPriceReturn = new JABSRedisplayField();
		txtPriceReturn.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtAmountReturn = new JABSRedisplayField();
		txtAmountReturn.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblChargeForLoss = new JLabel();
		lblChargeForLoss.setText(res.getString("lblChargeForLoss"));
		txtQuantityLoss = new JABSRedisplayField();
		txtQuantityLoss.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtPriceLoss = new JABSRedisplayField();
		txtPriceLoss.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtAmountLoss = new JABSRedisplayField();
		txtAmountLoss.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtInvoiceLoss = new JABSRedisplayField();
		txtInvoiceLoss.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtDateLoss = new JABSRedisplayDate(4);
		txtDateLoss.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblReturnCredited = new JLabel();
		lblReturnCredited.setText(res.getString("lblReturnCredited"));
		txtQuantityCredited = new JABSRedisplayField();
		txtQuantityCredited.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtPriceCredited = new JABSRedisplayField();
		txtPriceCredited.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtAmountCredited = new JABSRedisplayField();
		txtAmountCredited.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblReturnCredited2 = new JLabel();
		lblReturnCredited2.setText(res.getString("lblReturnCredited2"));
		txtQuantityCredited2 = new JABSRedisplayField();
		txtQuantityCredited2.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtPriceCredited2 = new JABSRedisplayField();
		txtPriceCredited2.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtAmountCredited2 = new JABSRedisplayField();
		txtAmountCredited2.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtInvoiceCredited2 = new JABSRedisplayField();
		txtInvoiceCredited2.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtDateCredited2 = new JABSRedisplayDate(4);
		txtDateCredited2.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		btnDetails = new JButton();
		btnDetails.setText(res.getString("btnDetails"));
		btnDetails.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						actionDisplayWearerInventoryCredits();
				}
			}
		);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		int idxLine = 1; 
		panel.addFilledComponent(titleLossCharges, idxLine++, 1, 7, 1, 2);
		panel.addComponent(lblStatus, idxLine, 1);
		panel.addComponent(txtStatus, idxLine, 2);
		panel.addComponent(lblQuantity, idxLine, 3);
		panel.addComponent(lblPriceLossCharges, idxLine, 4);
		panel.addComponent(lblAmount, idxLine, 5);
		panel.addComponent(lblInvoice, idxLine, 6);
		panel.addComponent(lblDate, idxLine++, 7);
		panel.addComponent(lblToBeReturn, idxLine, 1, 2, 1);
		panel.addComponent(txtQuantityReturn, idxLine, 3);
		panel.addComponent(txtPriceReturn, idxLine, 4);
		panel.addComponent(txtAmountReturn, idxLine++, 5);
		if (hasRaAndroidModule) {
			panel.addComponent(lblReturnedTransit, idxLine, 1, 2, 1);
			panel.addComponent(txtQtyReturnedTransit, idxLine++, 3);
		}
		panel.addComponent(lblChargeForLoss, idxLine, 1, 2, 1);
		panel.addComponent(txtQuantityLoss, idxLine, 3);
		panel.addComponent(txtPriceLoss, idxLine, 4);
		panel.addComponent(txtAmountLoss, idxLine, 5);
		panel.addComponent(txtInvoiceLoss, idxLine, 6);
		panel.addComponent(txtDateLoss, idxLine++, 7);
		panel.addComponent(lblReturnCredited, idxLine, 1, 2, 1);
		panel.addComponent(txtQuantityCredited, idxLine, 3);
		panel.addComponent(txtPriceCredited, idxLine, 4);
		panel.addComponent(txtAmountCredited, idxLine++, 5);
		panel.addComponent(lblReturnCredited2, idxLine, 1, 2, 1);
		panel.addComponent(txtQuantityCredited2, idxLine, 3);
		panel.addComponent(txtPriceCredited2, idxLine, 4);
		panel.addComponent(txtAmountCredited2, idxLine, 5);
		panel.addComponent(txtInvoiceCredited2, idxLine, 6);
		panel.addComponent(txtDateCredited2, idxLine++, 7);
		panel.addComponent(btnDetails, idxLine, 7);
		lossChargePanel = new JPanel(new BorderLayout());
		lossChargePanel.add(panel, BorderLayout.NORTH);
	}

	/*
	 * Detect if the loss chargers data has to be managed for this customer
	 */
	private boolean displayLossCharges(WearerInventory wi) {
		// Loss charges show only in modes 2 and 3 for customers that charge losses, and not for
		// billing method 5.
		if (getMode() != 2 && getMode() != 3) {
			return false;
		}
		if (getCustomer() == null) {
			return false;
		}
		if (!getCustomer().isChargeLossCharge()) {
			return false;
		}
		if (plpc2 != null && plpc2.getBillingMethod() == 5) {
			return false;	
		}
		return true;
	}

	/*
	 * Detect if the garment dispenser data has to be managed for this customer
	 */
	private boolean displayGarmentDispenser(WearerInventory wi) {
		// The dispenser tab shows only in modes 2 and 3 for customers using a garment dispenser.
		if (getMode() != 2 && getMode() != 3) {
			return false;
		}
		if (getCustomer() == null) {
			return false;
		}
		return getCustomer().isUsesGarmentDispenser();
	}	


  /**
   * Status 1 when record and plpc2 end after today, 2 when ended without loss charge, 3 when
   * charged; status 3 is in grace period until the date plus settingWeeksLossGracePeriod weeks,
   * then closed. Amounts use the currency's invoice decimals.
   */
  private void displayLossChargeInfo(WearerInventory wi)
  {
    NumberFormat format = NumberFormat.getInstance();
    format.setMaximumFractionDigits(getCustomer().getCurrency().getInvoiceAmountDecimals());
    format.setMinimumFractionDigits(getCustomer().getCurrency().getInvoiceAmountDecimals());
    long qtyReturned = 0;
    int status = 0;
    txtQuantityReturn.setText("");
    txtPriceReturn.setText("");
    txtQtyReturnedTransit.setText("");
    if (ABSUtil.compareSQLDates(wi.getDateInActive(),
                                new java.sql.Date(System.currentTimeMillis())) >
        0 &&
        plpc2 != null &&
        ABSUtil.compareSQLDates(plpc2.getDateInactive(),
                                new java.sql.Date(System.currentTimeMillis())) >
        0)
    {
      //CASE 1 - check if it is valid for Loss Charge
      txtStatus.setText(res.getString("Active"));
      try
      {
        qtyReturned = ProxyAppServer.getInstance().getScanMgr().
            getNoOfItemsForReplacementFlag(wi.
                                           getID());
      }
      catch (Exception ex)
      {
        ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
      }
      // Status 1 shows the items with a replacement flag as quantity to return.
      txtQuantityReturn.setText(qtyReturned + "");
      status = 1;
    }
    else if (wi.getLossChargeDate() == null)
    {
      //CASE 2 - The connection is inactive but no Loss Charge is performed.
      txtStatus.setText(res.getString("Warning"));
      // Status 2 returns everything: 4 circulating and 1 free give 5.
      qtyReturned = wi.getCircInventory() + wi.getFreeOfChargerQty();
      txtQuantityReturn.setText(qtyReturned + "");
      status = 2;
    }
    else
    {
      //CASE 3-Loss Charge has been done
      status = 3;
      if (ABSUtil.compareSQLDates(ABSUtil.getDatePlusWeeks(wi.getLossChargeDate(),
          settingWeeksLossGracePeriod),
                                  new java.sql.Date(System.currentTimeMillis())) >
          0)
      {
        txtStatus.setText(res.getString("GracePeriod"));
      }
      else
      {
        txtStatus.setText(res.getString("Closed"));
      }
    }

    if (hasRaAndroidModule)
    {
      int nrOfReturnedItems = 0;
      try
      {
        nrOfReturnedItems = ProxyAppServer.getInstance().getGarmentMgr()
            .getNrOfReturnedItems(wi.getID());
      }
      catch (ServerArchipelException e)
      {
        ExceptionHandler.handleWithLogOnly(e, "");
      }

      txtQtyReturnedTransit.setText(String.valueOf(nrOfReturnedItems));
    }

    double replacementPrice = 0.0;

    // Before a loss charge the price comes from the contract price for plpc2, or 0.
    if (status < 3) //active or not yet loss charged
    {
      GenericPrice genericPrice = null;
      try
      {
        if (plpc2 != null)
        {
          genericPrice =
              ProxyAppServer.getInstance().getContractMgr().findPrice(3,
              plpc2, ABSUtil.
              fromDateToLong(new java.sql.Date(System.currentTimeMillis())));
        }
      }
      catch (Exception ex)
      {
        ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
      }
      if (genericPrice != null)
      {
        replacementPrice = genericPrice.getPrice();
      }
      txtPriceReturn.setText(format.format(replacementPrice));
    }
    txtAmountReturn.setText("");
    txtQuantityLoss.setText("");
    txtPriceLoss.setText("");
    txtAmountLoss.setText("");

    if (status == 2)
    {
      // Status 2 amount is circulating or max inventory times price: 4 × 12.50 gives 50.00.
      txtAmountReturn.setText(format.format(losschargeinventorytype
                                            == WearerInventory.
                                            LOSS_CHARGE_IS_BASED_ON_CIRC_INV ?
                                            wi.getCircInventory() *
                                            replacementPrice
                                            : wi.getMaxInventory() *
                                            replacementPrice));
      txtInvoiceLoss.setText("");
      txtDateLoss.setText("");
      txtQuantityCredited.setText("");
      txtPriceCredited.setText("");
      txtAmountCredited.setText("");
      txtQuantityCredited2.setText("");
      txtPriceCredited2.setText("");
      txtAmountCredited2.setText("");
      txtInvoiceCredited2.setText("");
      txtDateCredited2.setText("");
    }
    else
    {
      if (status == 1)
      {
        // Status 1 charges the returned quantity when based on circulation or below the maximum,
        // else the maximum.
        if (losschargeinventorytype
            == WearerInventory.LOSS_CHARGE_IS_BASED_ON_CIRC_INV ||
            qtyReturned < wi.getMaxInventory())
        {
          txtAmountReturn.setText(format.format(qtyReturned * replacementPrice));
        }
        else
        {
          txtAmountReturn.setText(format.format(wi.getMaxInventory() *
              replacementPrice));
        }
      }

      InvoiceLine invLine = null;
      InvoiceHeader invHeader = null;
      long nrOfUINP = 0;
      // Status 1 reads the open loss charge line; other statuses read the line stored on the
      // record.
      if (status == 1)
      {
        try
        {
          nrOfUINP = ProxyAppServer.getInstance().getScanMgr().
              getNoOfUniqueItemNonPool_ChargedForLoss(wi.
              getID());
          invLine = (InvoiceLine) (ProxyAppServer.getInstance().getBillingMgr().
                                   getInvoiceLineForLossCharge(wi.getID()));
        }
        catch (Exception ex)
        {
          ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
      }
      else
      {
        try
        {
          invLine = (InvoiceLine) (ProxyAppServer.getInstance().getBillingMgr().
                                   getInvoiceLine(wi.getLossChargeInvoiceLine().
                                                  getID()));
        }
        catch (Exception ex)
        {
          ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
      }
      if (invLine != null && invLine.getID() != -1)
      {
        try
        {
          invHeader = (InvoiceHeader) (ProxyAppServer.getInstance().
                                       getBillingMgr().
                                       getInvoiceHeader(invLine.
                                                        getInvoiceHeader().
                                                        getID()));

        }
        catch (Exception ex)
        {
          ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
      }
      if (invLine != null)
      {
        if (status != 1)
        {
          txtQuantityLoss.setText( (int) invLine.getBilledQty() + "");
          txtPriceLoss.setText(format.format(invLine.getPrice()));
          if (invLine.getAdjustmentReason() == null)
          {
            txtAmountLoss.setText(format.format(invLine.getAmount()));
          }
          else
          {
            txtAmountLoss.setText(format.format(invLine.getAdjustmentAmount()));
          }
        }
        else if (status == 1)
        {
          txtQuantityLoss.setText(losschargeinventorytype ==
                                  WearerInventory.
                                  LOSS_CHARGE_IS_BASED_ON_CIRC_INV ?
                                  String.
                                  valueOf(nrOfUINP) :
                                  String.valueOf(wi.getMaxInventory()));
          // A line id below 0 stands for several lines and shows "Multiple".
          if (invLine.getID() < 0)
          {
            txtPriceLoss.setText(res.getString("Multiple"));
            txtAmountLoss.setText(res.getString("Multiple"));
          }
          else
          {
            txtPriceLoss.setText(format.format(invLine.getPrice()));
            if (invLine.getAdjustmentReason() == null)
            {
              txtAmountLoss.setText(format.format(invLine.getAmount()));
            }
            else
            {
              txtAmountLoss.setText(format.format(invLine.getAdjustmentAmount()));
            }
          }
        }

      }

      // Line id -1 shows "Multiple", a fetched header its number, anything else "Unknown".
      if (invHeader != null || (invLine != null && invLine.getID() == -1))
      {
        // invLine is not null here: either invHeader was fetched for it, or it is the -1 line.
        if (invLine.getID() == -1) // If more loss charge invoices
        {
          txtInvoiceLoss.setText(res.getString("Multiple"));
        }
        else
        {
          txtInvoiceLoss.setText(invHeader.getInvoiceNumber() + "");
        }
      }
      else
      {
        txtInvoiceLoss.setText(res.getString("Unknown"));
      }
      if (status != 1)
      {
        txtDateLoss.setDate(wi.getLossChargeDate());
      }
      else
      {
        try
        {
          UniqueItemFixedInfo uif = (UniqueItemFixedInfo) (Object) ProxyAppServer.getInstance().getScanMgr().
              getUniqueItemForLossCharge(wi.getID());
          if (uif != null)
          {
            if (uif.getID() != -1)
            {
              txtDateLoss.setDate(uif.getLossChargeDate());
            }
            else
            {
              txtDateLoss.setText(res.getString("Multiple"));
            }
          }
        }
        catch (Exception ex)
        {
          ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
      }
      //The ones that have not been invoiced yet and a credit note is present for them
      txtQuantityCredited.setText(getReturnedToBeCreditedQuantity(wi) + "");
      txtPriceCredited.setText(txtPriceLoss.getText());
      txtAmountCredited.setText(format.format(getReturnedToBeCreditedAmount(wi)));
      txtQuantityCredited2.setText(getReturnedToBeCreditedQuantity2(wi) + "");
      txtPriceCredited2.setText(txtPriceLoss.getText());
      txtAmountCredited2.setText(format.format(getReturnedToBeCreditedAmount2(
          wi)));
      fillInvoiceInfoAlreadyCredited(wi);
    }
    // Details are available only when the record has credits.
    btnDetails.setEnabled(wi.getAllWearerInventoryCredits() != null &&
                          wi.getAllWearerInventoryCredits().size() > 0);
  }

  /**
   * This method empties the Loss Charges part of the screen
   */
  private void emptyLossChargeInfoDisplay()
  {
    // Blanks every loss charge field, for modes and records that have none.
    txtQuantityReturn.setText("");
    txtPriceReturn.setText("");
    txtStatus.setText("");
    txtAmountReturn.setText("");
    txtQuantityLoss.setText("");
    txtPriceLoss.setText("");
    txtAmountLoss.setText("");
    txtInvoiceLoss.setText("");
    txtDateLoss.setText("");
    txtQuantityCredited.setText("");
    txtPriceCredited.setText("");
    txtAmountCredited.setText("");
    txtQuantityCredited2.setText("");
    txtPriceCredited2.setText("");
    txtAmountCredited2.setText("");
    txtInvoiceCredited2.setText("");
    txtDateCredited2.setText("");
  }

  /**
   * This method empties the replacement part of the screen
   */
  private void emptyReplacementInfoDisplay()
  {
    txtQtyMarkedForReplacement.setText("");
    txtQtyFlagged.setText("");
    txtReplacementWo.setText("");
    txtReplacementDate.setText("");
  }

  //--------------------------------------------------------------------------
  private int getReturnedToBeCreditedQuantity(WearerInventory wi)
  {
    // Sums quantities of credits without invoice header and with an amount other than 0.
    if (wi.getAllWearerInventoryCredits() == null)
    {
      return 0;
    }
    int qty = 0;
    for (Iterator it = wi.getAllWearerInventoryCredits().iterator(); it.hasNext(); )
    {
      WearerInventoryCredit wic = (WearerInventoryCredit) it.next();
      if (wic.getInvoiceHeader() == null &&
          wic.getAmount() != 0.0)
      {
        qty += wic.getQuantity();
      }
    }
    return qty;
  }

  //--------------------------------------------------------------------------
  private double getReturnedToBeCreditedAmount(WearerInventory wi)
  {
    // Sums amounts of credits without invoice header; the accumulator named qty holds amounts.
    if (wi.getAllWearerInventoryCredits() == null)
    {
      return 0;
    }
    double qty = 0;
    for (Iterator it = wi.getAllWearerInventoryCredits().iterator(); it.hasNext(); )
    {
      WearerInventoryCredit wic = (WearerInventoryCredit) it.next();
      if (wic.getInvoiceHeader() == null )
      {
        qty += wic.getAmount();
      }
    }
    return qty;
  }

  //--------------------------------------------------------------------------
  private int getReturnedToBeCreditedQuantity2(WearerInventory wi)
  {
    // Sums quantities of credits with an invoice header id above 0.
    if (wi.getAllWearerInventoryCredits() == null)
    {
      return 0;
    }
    int qty = 0;
    for (Iterator it = wi.getAllWearerInventoryCredits().iterator(); it.hasNext(); )
    {
      WearerInventoryCredit wic = (WearerInventoryCredit) it.next();
      if (wic.getInvoiceHeaderID()>0)
      {
        qty += wic.getQuantity();
      }
    }
    return qty;
  }

  //--------------------------------------------------------------------------
  private double getReturnedToBeCreditedAmount2(WearerInventory wi)
  {
    // Sums amounts of credits with an invoice header id above 0.
    if (wi.getAllWearerInventoryCredits() == null)
    {
      return 0;
    }
    double qty = 0;
    for (Iterator it = wi.getAllWearerInventoryCredits().iterator(); it.hasNext(); )
    {
      WearerInventoryCredit wic = (WearerInventoryCredit) it.next();
      if (wic.getInvoiceHeaderID() > 0)
      {
        qty += wic.getAmount();
      }
    }
    return qty;
  }

  /**
   * More than one invoiced credit shows "Multiple", even when both use the same header; exactly
   * one shows its number and date, or "Unknown" when missing.
   */
  private void fillInvoiceInfoAlreadyCredited(WearerInventory wi)
  {
    txtInvoiceCredited2.setText("");
    txtDateCredited2.setText("");

    if (wi.getAllWearerInventoryCredits() == null)
    {
      return;
    }
    java.util.ArrayList invoiceHeaders = new java.util.ArrayList();
    for (Iterator it = wi.getAllWearerInventoryCredits().iterator(); it.hasNext(); )
    {
      WearerInventoryCredit wic = (WearerInventoryCredit) it.next();

      if (wic.getInvoiceHeaderID() > 0)
      {
        invoiceHeaders.add(wic.getInvoiceHeader());
      }
    }
    if (invoiceHeaders.size() > 1)
    {
      txtInvoiceCredited2.setText(res.getString("lblMultiple"));
    }
    if (invoiceHeaders.size() == 1)
    {
      InvoiceHeader invHeader = (InvoiceHeader) invoiceHeaders.get(0);
      if (invHeader != null && invHeader.getInvoiceNumber() >= 0)
      {
        txtInvoiceCredited2.setText(invHeader.getInvoiceNumber() + "");
        txtDateCredited2.setDate(invHeader.getInvoiceDate());
      }
      else
      {
        txtInvoiceCredited2.setText(res.getString("Unknown"));
      }
    }
  }

  private void actionDisplayWearerInventoryCredits()
  {
    // An open credits dialog is destroyed before a new one opens.
    if (creditsDialog != null)
    {
      creditsDialog.actionDestroy();
      creditsDialog.dispose();
    }
    creditsDialog = new WearerInventoryCreditsDialog(getParentFrame(), wearerinventory);
    creditsDialog.setVisible(true);
  }

  //--------------------------------------------------------------------------
  public boolean canCloseChildDialogs()
  {
    // Closes the credits and emblem dialogs before the inherited check.
    if (creditsDialog != null)
    {
      creditsDialog.actionDestroy();
      creditsDialog.dispose();
    }
    if (emblemTemplateDialog != null)
    {
      emblemTemplateDialog.actionDestroy();
      emblemTemplateDialog.dispose();
    }
    return super.canCloseChildDialogs();
  }

  public void setRefreshProduct(boolean b)
  {
    // In mode 1 while the product editor has focus, false only holds for the same product. In mode
    // 2 a product different from the size list's forces refresh. Other cases store the value.
    if (getMode() == 1 &&
        cmbProduct.getEditor().getEditorComponent().hasFocus() && !b)
    {
      if (cmbProduct.getSelectedItem() != null)
      {
        if (((Product) cmbProduct.getSelectedItem()).getID() == prevProductID)
        {
          refreshProduct = b;
        }
        else
        {
          refreshProduct = !b;
        }
      }
      else
      {
        refreshProduct = b;
      }
    }
    else if (getMode() == 2)
    {
      Product product = ((Product) cmbProduct.getSelectedItem());
      long prodID = product == null ? -2 : product.getID();
      if (curProdIDForSizeRefresh != prodID)
      {
        refreshProduct = true;
      }
      else
      {
        refreshProduct = b;
      }
    }
    else
    {
      refreshProduct = b;
    }
  }

  //--------------------------------------------------------------------------
  public void setMode(int mode)
  {
    super.setMode(mode);
    // Mode 4 blanks loss and replacement info and disables tab 4 when both optional tabs exist.
    if (mode == 4)
    {
      emptyLossChargeInfoDisplay();
      emptyReplacementInfoDisplay();
      if (existsTabTitle(res.getString("tabGarmentDispenser")) &&
          existsTabTitle(res.getString("tabLossCharges")))
      {
        this.tabbedPanel.setEnabledAt(4, false);
      }
    }
  }

  private void emblemSelectionChanged()
  {
    // The view button is usable only with a selected emblem.
    btnViewEmblemTemplate.setEnabled(cmbEmblem.getSelectedItem() != null);
  }

  private void actionShowEmblemTemplate(){
    // Any open emblem dialog is closed first; no selection disables the button.
    EmblemTemplate et = (EmblemTemplate) cmbEmblem.getSelectedItem();
    if (emblemTemplateDialog != null)
    {
      emblemTemplateDialog.setVisible(false);
      emblemTemplateDialog.actionDestroy();
      emblemTemplateDialog.dispose();
    }
    if (et == null)
    {
      btnViewEmblemTemplate.setEnabled(false);
      return;
    }
    emblemTemplateDialog = new EmblemTemplateDialog(getParentFrame(), this, et);
    emblemTemplateDialog.setVisible(true);
  }

  /**
   * Modal-style viewer that loads the template into a JEmblemTemplate with access level 1 and
   * shows itself from its constructor.
   */
  public class EmblemTemplateDialog extends ABSSimpleDialog
  {
    private JABSPresentationObject parentDataEntryForm;
    
    private EmblemTemplate emblemTemplate;
    private Frame frame;
    private JEmblemTemplate absPresentationObject;
    
    public EmblemTemplateDialog(Frame frame,
                                JABSPresentationObject parentDataEntryForm,
                                EmblemTemplate emblemTemplate)
    {
      super(frame);
      this.frame = frame;
      this.emblemTemplate = emblemTemplate;
      this.parentDataEntryForm = parentDataEntryForm;
      try
      {
        jbInit();
      }
      catch (Exception ex)
      {
        ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
      }
      pack();
      centerDialog();
      setVisible(true);
    }
    
    public void jbInit() throws Exception
    {
      super.jbInit();

      setTitleDialog(JWearerInventory.this.res.getString("lblEmblem_Text"));

      absPresentationObject = new JEmblemTemplate();
      absPresentationObject.setParentFrame(frame);
      absPresentationObject.setParentPresentationObject(null);
      absPresentationObject.setAccessLevel(1);
      // The template is reloaded by id so the viewer shows the server's full data.
      emblemTemplate = (EmblemTemplate) absPresentationObject.load(emblemTemplate.getID());
      absPresentationObject.mapObjectToScreen(emblemTemplate);
      JPanel centerPanel1 = new JPanel(new BorderLayout());
      centerPanel1.add(absPresentationObject, BorderLayout.CENTER);
      getContentPane().add(centerPanel1, BorderLayout.CENTER);
    }
    
    public boolean actionsBeforeClosing()
    {
      return true;
    }
    
    public void actionDestroy()
    {
      super.actionDestroy();
      if (absPresentationObject != null)
      {
        absPresentationObject.canCloseChildDialogs();
        absPresentationObject.actionDestroy();
        absPresentationObject = null;
      }
    }
    
    public boolean actionClose()
    {
      return super.actionClose();
    }
    
    public void dispose()
    {
      // The embedded form is destroyed once, whichever of dispose or actionDestroy runs first.
      if (absPresentationObject != null)
      {
        absPresentationObject.canCloseChildDialogs();
        absPresentationObject.actionDestroy();
        absPresentationObject = null;
      }
      super.dispose();
    }
  }


	protected boolean existsTabTitle(String title){
		// Titles are matched ignoring case.
		for(int i = 0; i < tabbedPanel.getTabCount(); i++){
			if(tabbedPanel.getTitleAt(i).equalsIgnoreCase(title)){
				return(true);
			}
		}
		return(false);
	}

	protected int getTabNoForTitle(String title){
		// Returns -1 when no tab has the title.
		for(int i = 0; i < tabbedPanel.getTabCount(); i++){
			if(tabbedPanel.getTitleAt(i).equalsIgnoreCase(title)){
				return(i);
			}
		}
		return(-1);
	}

	private void initializePhaseInProductTab(){
		// Four rows: product, size, emblem template and start date of the phase-in inventory.
		ABSGridBagPanel gridPhaseIn = new ABSGridBagPanel();
        gridPhaseIn.addComponent(lblPiPProduct, 1, 1);
        gridPhaseIn.addComponent(txtPiPProduct, 1, 2);
        gridPhaseIn.addComponent(lblPiPSize, 2, 1);
        gridPhaseIn.addComponent(txtPiPSize, 2, 2);
        gridPhaseIn.addComponent(lblPiPEmblemTemplate, 3, 1);
        gridPhaseIn.addComponent(txtPiPEmblemTemplate, 3, 2);
        gridPhaseIn.addComponent(lblPiPStartDate, 4, 1);
        gridPhaseIn.addComponent(txtPiPStartDate, 4, 2);
        JPanel phaseInProductPanelInner = new JPanel(new BorderLayout());
        phaseInProductPanelInner.add(gridPhaseIn, BorderLayout.WEST);
		phaseInProductPanel = new JPanel(new BorderLayout());
		phaseInProductPanel.add(phaseInProductPanelInner, BorderLayout.NORTH);
	}

    private void displayAndRefreshWearerInvoiceCateg(WearerInvoiceCategory curWearerInvoiceCategory, long productID) {
    	setICChanged = false;
    	// First checks whether the customer has categories at all; if not the row is hidden and
    	// optional. Otherwise the product's categories decide visibility and whether one is
    	// required.
    	if (cmbInvoiceCategory != null && getCustomer() != null) {
			cmbInvoiceCategory.refresh(getCustomer().getID(), -1);
			if (((ABSPOTableModel) cmbInvoiceCategory.getModel()).getDataArray().size() == 0) {
				lblInvoiceCategory.setVisible(false);
				cmbInvoiceCategory.setVisible(false);
				cmbInvoiceCategory.setNotNull(false);
			} else {
				cmbInvoiceCategory.refresh(getCustomer().getID(), productID);
				boolean existsWInvCategForProduct =((ABSPOTableModel) cmbInvoiceCategory.getModel()).getDataArray().size() != 0;
				lblInvoiceCategory.setVisible(existsWInvCategForProduct);
				cmbInvoiceCategory.setVisible(existsWInvCategForProduct);
				cmbInvoiceCategory.setNotNull(existsWInvCategForProduct);
				// A stored category is reselected, or added when no longer listed; a missing one
				// marks the form changed.
				if (curWearerInvoiceCategory != null){
					curWearerInvoiceCategory = wearerinventory.getWearerInvoiceCategory();
					try{
						if (ProxyAppServer.getInstance().getGarmentMgr().existsWearerInvoiceCategory(getCustomer().getID(),
																		 productID, 
																		 curWearerInvoiceCategory.getCode())){
							cmbInvoiceCategory.setSelectedItem(curWearerInvoiceCategory);
						}
						else
							cmbInvoiceCategory.refreshExtraObjectAndSelect(curWearerInvoiceCategory);
					}
					catch (Exception e) {
						ExceptionHandler.handle(e);
					}
				}
				else if (existsWInvCategForProduct){
					setICChanged = true;
					setSomethingChanged(true);
					cmbInvoiceCategory.requestFocus();
				}
			}
    	}
	}

    private void displayPhaseOutWearerInventory(PhaseOutWearerInventory powi){
    	// Without phase-out data, or without a phase-in record, all four fields are cleared.
    	if (powi == null || powi.getPhaseInWearerInventory() == null){
    		txtPiPProduct.clearField();
    		txtPiPSize.clearField();
    		txtPiPEmblemTemplate.clearField();
    		txtPiPStartDate.clearField();
    		return;
    	}
    	if (powi.getPhaseInWearerInventory().getProduct() != null)
        	txtPiPProduct.setText(powi.getPhaseInWearerInventory().getProduct().getCode(),
							powi.getPhaseInWearerInventory().getProduct().getDescription(ABSSettings.getCurrentLanguage()) != null ? 
							powi.getPhaseInWearerInventory().getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : null);
    	if (powi.getPhaseInWearerInventory().getSizeDefinition() != null)
	    	txtPiPSize.setText(powi.getPhaseInWearerInventory().getSizeDefinition().getCode(),
								powi.getPhaseInWearerInventory().getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()) != null ?
					 			powi.getPhaseInWearerInventory().getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : null);
    	if (powi.getPhaseInWearerInventory().getEmblemTemplate() != null)
        	txtPiPEmblemTemplate.setText(powi.getPhaseInWearerInventory().getEmblemTemplate().getCode(),
								powi.getPhaseInWearerInventory().getEmblemTemplate().getDescription());
	    // The start date comes from the displayed record, not from the phase-out record.
	    txtPiPStartDate.setDate(wearerinventory.getStartDateProductConversion());
    }

	private void actionModificationChanged(int i){
		// check if Description is inactive (warning only)
		Modification m = (Modification) cmbModification[i].getSelectedItem();
		// Inactive or moved modifications are painted orange; others take the product combo's
		// background.
		boolean inactive = (m != null && (!m.isActive() || m.isMovedFromGroup()));
		cmbModification[i].getEditor().getEditorComponent().setBackground(
				inactive ? Color.ORANGE : cmbProduct.getBackground());
		cmbModification[i].setNeedsColoring(inactive);
		cmbModification[i].backgroundColorForTextEditor();
		cmbModification[i].setColoredStandard();
	}

	private void actionSpecificPurchaseOrder() {
		
		// Unticking clears order and line; with one order it is selected automatically.
		boolean fullAccess = (getMode() != 3) && getAccessLevel() == 0;
		boolean selected = cbSpecificPurchaseOrderNumber.isSelected();
		
		if (!selected) {
			cmbPurchaseOrderNumber.clearField();
			cmbPurchaseOrderLine.clearField();
		}
		
		cmbPurchaseOrderNumber.setEnabled(fullAccess && selected);
		if (selected && cmbPurchaseOrderNumber.getModel().getSize() == 1)
			cmbPurchaseOrderNumber.setSelectedIndex(0);
	}

	private void actionSpecificPurchaseOrderShowMessage(){
		boolean fullAccess = (getMode() != 3) && getAccessLevel() == 0;
		// Warns only when ticked with full access and no orders exist.
		if(cbSpecificPurchaseOrderNumber.isSelected() && fullAccess && cmbPurchaseOrderNumber.getModel().getSize() == 0){
			JOptionPane.showMessageDialog(this, res.getString("msgNoActivePO"), res.getString("msgError"), JOptionPane.WARNING_MESSAGE);
		}
	}

	private void refreshPurchaseOrders() {
		
		if (!hasContractPo)
			return;
		
		// Missing selections are sent as -1; orders are limited to the inventory's date range.
		long productId = (Product) cmbProduct.getSelectedItem() == null ?
				-1 :
				((Product) cmbProduct.getSelectedItem()).getID();
		long sizeDefinitionId = (SizeDefinition) cmbSizeDefinition.getSelectedItem() == null ?
				-1 :
				((SizeDefinition) cmbSizeDefinition.getSelectedItem()).getID();
		long finishingMethodId = (FinishingMethod) cmbFinishingMethod.getSelectedItem() == null ?
				-1 :
				((FinishingMethod) cmbFinishingMethod.getSelectedItem()).getID();
		
		cmbPurchaseOrderNumber.refresh(getCustomer().getID(), productId, dfDateActive.getSQLDate(), dfDateInactive.getSQLDate(), -1, 
				sizeDefinitionId, finishingMethodId);
		
		// automatically select Purchase order when there is only one PO existing for this customer product
		if (getMode() == 1) {
			if (cmbPurchaseOrderNumber.getModel().getSize() == 1) {
				cbSpecificPurchaseOrderNumber.setSelected(true); 
				cbSpecificPurchaseOrderNumber.setEnabled(false);
				actionSpecificPurchaseOrder();
				cmbPurchaseOrderNumber.setEnabled(false);
			} else {
				cbSpecificPurchaseOrderNumber.setSelected(false); 
				cbSpecificPurchaseOrderNumber.setEnabled(true);
				actionSpecificPurchaseOrder();
			}
			
		}
		
	}

	private void actionPurchaseOrderNumber() {
		
		if (!hasContractPo)
			return;
		
		// Lines are loaded only for a chosen order with product, size and finishing method; one
		// line is selected automatically.
		boolean fullAccess = (getMode() != 3) && getAccessLevel() == 0;
		
		ContractPurchaseOrder contractPurchaseOrder = (ContractPurchaseOrder) cmbPurchaseOrderNumber.getSelectedItem();
		if (contractPurchaseOrder != null) {
			if ((Product) cmbProduct.getSelectedItem() != null &&
					(SizeDefinition) cmbSizeDefinition.getSelectedItem() != null &&
					(FinishingMethod) cmbFinishingMethod.getSelectedItem() != null) {
				cmbPurchaseOrderLine.refresh(contractPurchaseOrder.getID(),
										 	((Product) cmbProduct.getSelectedItem()).getID(),
										 	((SizeDefinition) cmbSizeDefinition.getSelectedItem()).getID(),
										 	((FinishingMethod) cmbFinishingMethod.getSelectedItem()).getID());										 	
			}
		} else
			cmbPurchaseOrderLine.clearField();
		cmbPurchaseOrderLine.setEnabled(fullAccess &&
				contractPurchaseOrder != null &&
				cmbPurchaseOrderLine.getModel().getSize() > 0);
		
		// automatically select Purchase order Line when there is only one POL existing for this customer PO combination
		if (contractPurchaseOrder != null && cmbPurchaseOrderLine.getModel().getSize() == 1)
			cmbPurchaseOrderLine.setSelectedIndex(0);
	}

	private void checkProductConversion() throws ServerArchipelException {
		// Runs for a new product or when no product was selected before.
		if (cmbProduct.getSelectedItem() != null &&
				(((Product)cmbProduct.getSelectedItem()).getID() != prevProductID || prevProductID == -1)){
			long custID = getCustomer().getID();
			long prodID = ((Product) cmbProduct.getSelectedItem()).getID();
			DTOProductConversion dtopc = ProxyAppServer.getInstance().getProductMgr().getProductConversionDTO(custID, prodID, false, -1);
			// Type 1 uses the phase-out texts: with WEARERINVPHASEDOUTPRODUCT 0 it is an error
			// that clears sizes and methods, otherwise a question.
			if (dtopc != null && dtopc.getType() == (byte)1){
				String msgProductIsPhasedOut = 	 res.getString("msgWarnProdConvPhaseOut1") + " "
												+ dtopc.getCode() + " | "
												+ (dtopc.getDescription(ABSSettings.getCurrentLanguage()) != null ? dtopc.getDescription(ABSSettings.getCurrentLanguage()).getDescription() : "") + " "
												+ res.getString("msgWarnProdConvPhaseOut2") + " "
												+ dtopc.getStartDate();
				if (settingWearerInventoryPhasedOut == 0){
					JOptionPane.showMessageDialog(null, msgProductIsPhasedOut, res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
					prevProductID = -1;
					curProdIDForSizeRefresh = -1;
					cmbSizeDefinition.removeAllItems();
					cmbFinishingMethod.removeAllItems();
					return;
				}
				else{
					int optSel = JOptionPane.showConfirmDialog(null, 
							msgProductIsPhasedOut + res.getString("msgDoYouWantToContinue"));
					if (optSel != JOptionPane.YES_OPTION)
						return;
				}
			}
			else if (dtopc != null && dtopc.getType() == (byte)2){
				int optSel = JOptionPane.showConfirmDialog(null, 
							   res.getString("msgWarnProdConvPhaseIn1") + " "
												+ dtopc.getCode() + " | "
												+ (dtopc.getDescription(ABSSettings.getCurrentLanguage()) != null ? dtopc.getDescription(ABSSettings.getCurrentLanguage()).getDescription() : "") + " "
												+ res.getString("msgWarnProdConvPhaseIn2") + " "
												+ dtopc.getStartDate() + " "
												+ res.getString("msgWarnProdConvPhaseIn3"),
							   res.getString("Warning"),
							   JOptionPane.YES_NO_OPTION);
				if (optSel != JOptionPane.YES_OPTION){
					prevProductID = prodID;
					curProdIDForSizeRefresh = -1;
					cmbSizeDefinition.removeAllItems();
					cmbFinishingMethod.removeAllItems();
					return;
				}
			}
		}
	}

	private void quantityControl() {
		
		// Forms opened from a contract never lock quantities.
		if (openFromContract) {
			return;
		}
		
		if (getMode() != 3 && getAccessLevel() != 1 && getCustomer() != null) {
			Product product = (Product) cmbProduct.getSelectedItem();
			SizeDefinition sizeDefinition = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
			FinishingMethod finishingMethod = (FinishingMethod) cmbFinishingMethod.getSelectedItem();

			if (product != null && sizeDefinition != null && finishingMethod != null) {
				boolean wearerQtyControl = false;
				try {
					// A server error counts as no quantity control.
					wearerQtyControl = ProxyAppServer.getInstance().getContractMgr().getQtyControl(
							getCustomer().getID(), product.getID(), sizeDefinition.getID(), 
							finishingMethod.getID(), 0);
				} catch (ServerArchipelException e) {
					ExceptionHandler.handleWithLogOnly(e, "wearerQtyControl = false due to server errors");
					wearerQtyControl = false;
				}
				

				// quantity-controlled products get their fields locked
				if (wearerQtyControl) {
					disableQtyControlFields();
				} else {
					enableQtyControlFields();
				}
			}
		}
	}

	private void enableQtyControlFields() {
		// Restores each field's normal enabled state.
		txtPrice.setEnabled(canEnableTxtPrice());
		spChangesPerWeek.setEnabled(canEnableSpChangesPerWeek());
		spMaxInventory.setEnabled(canEnableField());
		spMaxFreeCharge.setEnabled(canEnableField());
	}	

	private void disableQtyControlFields() {
		txtPrice.setEnabled(false);
		spChangesPerWeek.setEnabled(false);
		spMaxInventory.setEnabled(false);
		spMaxFreeCharge.setEnabled(false);

		// New records not from the wizard also clear the locked values.
		if (getMode() == 1 && !isProductFromWizard()) {
			txtPrice.clearField();
			spChangesPerWeek.clearField();
			spMaxInventory.clearField();
			spMaxFreeCharge.clearField();
		}
	}	

	private void mapDefaultStandardDeliveryAttributes() {
		spMaxInventory.setIntValue(putInUse);
		// Cleared so setting changes per week does not recalculate the maximum just set.
		recalculateMaxInventory = false;
		spChangesPerWeek.setIntValue(changesPerWeek);
		sfCredit.setIntValue(dispenseCredit);
		displayPriceForWizard();
		displayFMForWizard();
		displaySeasonForWizard();
		if (hasContractManagement) 
			quantityControl();
	}

	private boolean checkMBYO() {
		
		boolean customerUsesMBYO = false;
		
		// Asks the server only with the module and allowReturnToStock 4; otherwise false.
		if (hasMerchandiseBuyoutCharge && plpc != null && plpc.getAllowReturnToStock() == 4) {
			try {
				customerUsesMBYO = ProxyAppServer.getInstance().getCustomerMgr().isCustomerUsingMerchandiseBuyoutCharge(plpc.getCustomerID());
			} catch (ServerArchipelException e) {
				ExceptionHandler.handle(e);
			}
		}
		
		return customerUsesMBYO;
	}

}
