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

public class JWearerInventory extends JABSPresentationObject {

    private transient ABSResourceBundle res;

    private JABSRedisplayField txtCustomer;
    private JABSRedisplayField txtWearer;
    private JABSRedisplayField txtEmployment;
    private ProductComboBox cmbProduct;
    private SizeDefinitionComboBox cmbSizeDefinition;
    private FinishingMethodComboBox cmbFinishingMethod;
    private SeasonComboBox cmbSeason;
    private JLabel lblSeason;
    private JABSCheckBox cbSpecialGrade;
    private QualityGradeComboBox cmbQualityGrade;
    private ModificationComboBox[] cmbModification;
    private JABSRedisplayField[] txtModificationGroup;
    private EmblemTemplateComboBox cmbEmblem;

    private JABSButton btnViewEmblemTemplate;
    private EmblemTemplateDialog emblemTemplateDialog;

    private JABSSpinField spMaxInventory;
    private JABSRedisplayField txtFreeOfChargerQty;
    private JABSRedisplayField txtCircInventory;

    private JABSSpinField spChangesPerWeek;
    private JABSSpinField spMaxFreeCharge;
    private JLabel lblPrice;
    private JABSPriceField txtPrice;

    private JABSDateField dfDateActive;
    private JABSDateField dfDateInactive;

    private JABSRedisplayField txtSwingSuitStatus;
    private JLabel lblSwingSuitStatus;
    private JLabel lblQtyReturnedDecrease;
    private JABSRedisplayField txtQtyReturnedDecrease;
    private JLabel lblTempRSStartDate;
    private JLabel lblTempRSEndDate;
    private JABSDateField dfTempRSStartDate;
    private JABSDateField dfTempRSEndDate;
    private Customer customer;
    private WearerEmployment wearerEmployment;

    private boolean allowTotalPrice = false;
    /**
     * These flags and limits are static, so their values are shared by every open instance of this
     * form.
     */
    private static boolean allowFreeInv = false;
    private static boolean wearerInvPrice = false;
    private static boolean hasGARMENTDISPENSER = false;

    private boolean fromAllInventories = false;
    private boolean isWizard = false;

    /**
     * -1 marks "no product, template or wearer function selected yet".
     */
    private long productID = -1, templateID = -1, wearerFunctionID = -1;
    private int putInUse = 0, changesPerWeek = 0;

    private IPOPrice price = null;
    private ArrayList defaultPrices = null;

    private Date currentDate = new Date(System.currentTimeMillis());

    private boolean firstTime = false;
    /**
     * The previous IDs, starting at -1, hold the last values seen. Comparing against them shows
     * whether the product, size or finishing method really changed.
     */
    private long prevProductID = -1;
    private long prevSizeID = -1;
    private long prevFinishingMethodID = -1;
    private Date prevDateInactive = null;
    private static int maxInventory = 1, maxFreeOfCharge = 0;
    private static String SWINGSUITSTATUS0 = null;
    private static String SWINGSUITSTATUS1 = null;
    private static String SWINGSUITSTATUS2 = null;

    int prevMaxInv, prevChangesPerWeek, prevMaxFreeOfCharge;
    WearerInventory wearerinventory;
    private boolean isLoad = false;
    private Date wearerDateActive = null;
    private Date wearerDateInactive = null;
    // remarks wearerinventory
    private javax.swing.JLabel lblRemark;
    private JABSStringTextField txtRemark;
    private javax.swing.JLabel lblInvoiceCategory;
    private WearerInvoiceCategoryComboBox cmbInvoiceCategory;
    /**
     * Filled in from the WEARERINVOICECATEGORY license module rather than in the constructor.
     */
    @LicenseModuleAvailable(moduleCode = "WEARERINVOICECATEGORY")
    private boolean hasWEARERINVOICECATEGORY;

    private javax.swing.JLabel lblCredit;
    private JABSSpinField sfCredit;
    
    private JLabel lblItemUsedAs;
    private ABSRBBtnGroup rbUsedAs;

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

    JPanel panelGarmentDispenser;

    boolean dummyForPool;
    int dispenseCredit;
    Date prevTempStartDate;
    Date prevTempEndDate;
    ProductListPerCustomer plpc;
    ProductListPerCustomer plpc2;
    int settingChangesWeekRelatedToMax;
    boolean isSettingChangesWeekRelatedToMaxFixed;
    JABSFaddingLabel titleReplacement;

    JLabel lblQtyMarkedForReplacement;

    JLabel lblQtyFlagged;

    JLabel lblReplacementWo;

    JLabel lblReplacementDate;

    JABSRedisplayField txtQtyMarkedForReplacement;

    JABSRedisplayField txtQtyFlagged;

    JABSRedisplayField txtReplacementWo;

    JABSRedisplayDate txtReplacementDate;

    JABSFaddingLabel titleLossCharges;

    JLabel lblStatus;

    JLabel lblQuantity;

    JLabel lblPriceLossCharges;

    JLabel lblAmount;

    JLabel lblInvoice;

    JLabel lblDate;

    JABSRedisplayField txtStatus;
    
    JLabel lblToBeReturn;

    JLabel lblReturnedTransit;

    JABSRedisplayField txtQuantityReturn;

    JABSRedisplayField txtPriceReturn;

    JABSRedisplayField txtAmountReturn;
    
    JABSRedisplayField txtQtyReturnedTransit;

    JLabel lblChargeForLoss;

    JABSRedisplayField txtQuantityLoss;

    JABSRedisplayField txtPriceLoss;

    JABSRedisplayField txtAmountLoss;

    JABSRedisplayField txtInvoiceLoss;
    
    JABSRedisplayDate txtDateLoss;

    JLabel lblReturnCredited;

    JABSRedisplayField txtQuantityCredited;

    JABSRedisplayField txtPriceCredited;

    JABSRedisplayField txtAmountCredited;
    
    JLabel lblReturnCredited2;

    JABSRedisplayField txtQuantityCredited2;

    JABSRedisplayField txtPriceCredited2;

    JABSRedisplayField txtAmountCredited2;
    
    JABSRedisplayField txtInvoiceCredited2;
    
    JABSRedisplayDate txtDateCredited2;

    JButton btnDetails;
    JPanel lossChargePanel;

    JPanel garmentDispenserPanel;

    private boolean isGarmentDispenserTabRemoved;
    int settingWeeksLossGracePeriod;
    boolean settingZeroChangesPerWeek;
    WearerInventoryCreditsDialog creditsDialog;

    boolean tabChanged = false;

    private boolean refreshProduct = true;
    private boolean recalculateMaxInventory = true;
    private boolean spChangesPerWeekChange = false;
    private boolean spMaxInventoryChange = false;

    private int allowchangeinvSize = 0;
    private int allowEmblem = 0;
    private long curProdIDForSizeRefresh = -1;

    FlagReturnItemsDlg flagReturnItemsDlg;
    
    private boolean hasWearerGamentsBudget;
    private long prevCustomer = -1;
    
    private boolean refreshsizes = false;
    private Customer previousCustomer;
    protected DTOPhaseOutWearerInventory dtoPhaseOutWearerInventory;
    private boolean chargeReplacedProduct;
    private boolean setICChanged = false;
    private boolean temporaryRentDatesChanged = false;

    @LicenseModuleAvailable(moduleCode = "CONTRACTPO")
    private boolean hasContractPo;
    private javax.swing.JLabel lblPurchaseOrderNumber;
    private JABSCheckBox cbSpecificPurchaseOrderNumber;
    private ContractPurchaseOrderComboBox cmbPurchaseOrderNumber;
    private ContractPurchaseOrderLineComboBox cmbPurchaseOrderLine;
    private int allowSeasonWearerFunction;
    private int allowFMWearerFunction;
    private int settingWearerInventoryPhasedOut;
    
    private long fmID = -1;
    private int fmChangeMode =0;
    private long seasonID = -1;
    private int seasonChangeMode = 0;
    private boolean hasRaAndroidModule;
    private boolean hasModuleAMMCUSTOM;
    @LicenseModuleAvailable(moduleCode = "CONTRACTMANAGEMENT")
    private boolean hasContractManagement;
    private boolean openFromContract;
    private List<StandardInventory> standardInventoryList;
    
    @LicenseModuleAvailable(moduleCode = "MERCHANDISEBUYOUTCHARGE")
    private boolean hasMerchandiseBuyoutCharge;
    /**
     * Filled in from the LOSSCHARGEINVENTORYTYPE system setting rather than read in the
     * constructor.
     */
    @SystemSettingValue(settingCode = "LOSSCHARGEINVENTORYTYPE")
    private int losschargeinventorytype;

    private int oldSpMaxInventory;
    private int oldChangesPerWeek;

    /** Creates new form JWearerInventory */
    public JWearerInventory() {

        super();
        // A blank WearerInventory is set as the current object before any setting lookups run.
        // This way the form always has an object to bind to, even when some of the lookups below
        // fail.
        setCurrentObject(new WearerInventory());
        // Each setting is read in its own try block, so one failing lookup leaves only that field
        // at its fallback value and the constructor keeps going. Most fallbacks are 0 or false.
        try {
            settingChangesWeekRelatedToMax = ProxyAppServer.getInstance().getIntegerSettingValue(
                    "CHANGESWEEKRELATEDTOMAX");
            // The flag is true only when CHANGESWEEKRELATEDTOMAX has been set explicitly rather
            // than falling back to its default. If the call above throws, the flag stays false and
            // the integer stays 0.
            isSettingChangesWeekRelatedToMaxFixed = !ProxyAppServer.getInstance().isSettingUsedAsDefault(
                    "CHANGESWEEKRELATEDTOMAX");

        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        // Defaults to true so that a failed read of ALLOWMODZEROCHNGPERWEEK still leaves zero
        // changes per week allowed; the catch below sets it to true again for the same reason.
        settingZeroChangesPerWeek = true;
        try {
            settingZeroChangesPerWeek = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWMODZEROCHNGPERWEEK");
        } catch (Exception e) {

            settingZeroChangesPerWeek = true;
            ExceptionHandler.handle(e);
        }
        refreshProduct = true;

        // Preset to 0 so the field has a known value before the lookup. The catch resets it to 0
        // in case the call fails after the field was touched.
        allowchangeinvSize = 0;
        try {
            allowchangeinvSize = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWCHANGEINVENTORYSIZE");
        } catch (Exception e) {
            allowchangeinvSize = 0;
            ExceptionHandler.handle(e);
        }

        // Unlike the other integer settings, the catch here does not reset the value, so a failed
        // lookup leaves the 0 assigned just before it.
        allowEmblem = 0;
        try {
            allowEmblem = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWEMBLEM");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        
        // The module check is keyed on the plant code of the current business unit. If that chain
        // or the server call throws, the budget module is treated as absent and the error is only
        // logged.
        try{
            hasWearerGamentsBudget=ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"WEARERGARMENTSBUDGET");
        }catch(Exception ex){
            ExceptionHandler.handleWithLogOnly(ex,ex.getMessage());
            hasWearerGamentsBudget=false;
        }
        
        chargeReplacedProduct=false;
        // Stays false when the setting cannot be read; the error is logged without being shown to
        // the user.
        try {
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
            // Same plant-based module lookup as the garments budget check, falling back to false
            // when it fails.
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

    /**
     * Runs the full setting-loading constructor first, then records that the form was opened from
     * a contract.
     */
    public JWearerInventory(boolean openFromContract) {
        this();
        this.openFromContract = openFromContract;
    }

    @Override
    public void setSomethingChanged(boolean somethingChanged) {
        super.setOnlySomethingChanged(somethingChanged);

        // With no parent data entry form, only the base change flag is updated.
        if (super.getParentDataEntryForm() != null) {
            if (somethingChanged) {
                super.getParentDataEntryForm().enableSaveExitButtons(true);
            } else {
             if (!setICChanged) {
                super.getParentDataEntryForm().enableSaveExitButtons(false);
                // External data changes are cleared together with disabling the buttons, so the
                // form reports no unsaved work afterwards.
                super.setExternalDataChanged(false);
                
             }
            }
        }
    }

    /**
     * Does nothing when the product combo box has not been created yet.
     */
    public void setFocusOnProductCombobox() {
        if (cmbProduct == null) {
            return;
        }
        // Focus goes to the combo's editor component, the typing field, rather than to the combo
        // box itself.
        cmbProduct.getEditor().getEditorComponent().requestFocus();
        // Resetting the remembered product ID to -1 makes the next product selection differ from
        // the previous one, even when the same product is chosen again.
        prevProductID = -1;
    }

}
