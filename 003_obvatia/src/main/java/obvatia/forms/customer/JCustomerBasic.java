/*
 * Holds the customer form's widgets, the system settings and licence flags read for it, and the
 * small actions that switch dependent controls on or off as boxes and radio groups change. Most
 * actions combine a driving control's tick, and often its enabled state, with editable(), and then
 * enable the controls it governs. Several actions check the governed control for null, so a
 * control that is never built is simply skipped. Delivery-day input fields turn the weekdays
 * picked for garments and for PWB into DeliveryDay lists, copying a template from days by index.
 * The remaining methods read or reset single values: the rent and emblem defaults, the invoice
 * frequency list, the price-update flag and a customer's country.
 */
package obvatia.forms.customer;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.applicationaccess.SystemSettingValue;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.CommunicationMethod;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.PhoneFaxDefinition;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.FormLayout;
import obvatia.forms.AccessController;
import obvatia.forms.GenericEmailAddressPanel;
import obvatia.forms.applicationaccess.LabelPrinterComboBox;
import obvatia.forms.billing.BankInstitutionComboBox;
import obvatia.forms.billing.CityCountyComboBox;
import obvatia.forms.billing.InvoiceFrequencyComboBox;
import obvatia.forms.billing.StatesComboBox;
import obvatia.forms.delivery.DeliverySchemesPerStopTable;
import obvatia.forms.garment.DeliveryTermComboBox;
import obvatia.forms.garment.JABSPriceField;
import obvatia.forms.garment.LabelLayoutComboBox;
import obvatia.forms.garment.QualityGradeComboBox;
import obvatia.forms.garment.StockRoomComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.FormLayoutComboBox;
import obvatia.forms.plant.PlantDepartmentComboBox;
import obvatia.forms.plant.ServiceTeamComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.MISTurnoverSegmentComboBox;
import obvatia.forms.pwb.CustomerClientDelNoteRemarksDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

/**
 * The customer form's controls and the state that its actions share: every widget, every setting
 * read at start, the delivery-day input fields and the small actions that switch dependent
 * controls on or off. {@link JCustomerAction} builds on it and {@link JCustomer} lays it out.
 */
public abstract class JCustomerBasic extends JCustomerInner {

    protected ABSResourceBundle res;

    protected int SEPAAuthorization;
    protected Date addFlagStartDate;
    /**
     * Each field marked SystemSettingValue or LicenseModuleAvailable is tied to the named setting
     * code or licence module. No code in this class assigns any of them, so the methods below only
     * read their values.
     */
    @SystemSettingValue(settingCode = "BANKACCOUNTOBLIGATED")
    protected int bankAccountObligated;
    @SystemSettingValue(settingCode = "BANKINSTITUTION")
    protected boolean bankInstitution;
    protected boolean bnl;
    /** opens the customer's container recording (module KNT) */
    protected JButton btnContainerRecording;
    protected JButton btnCoverPageAddress;
    protected JButton btnDeliveryEfficiencyCheck;
    protected JButton btnEDISettings;
    protected JButton btnEmblemTemplates;
    protected JButton btnNonBusinessDays;
    protected JButton btnRemarksOnClientDeliveryNote;
    protected JButton btnTemporaryRentStop;
    /**
     * Governs rbReturn through actionAcceptItems. actionAcceptItems reads this box without a null
     * check, so it must exist whenever rbReturn does.
     */
    protected JABSCheckBox cbAcceptItems;
    /**
     * Governs rbReturnInactive through actionAcceptItemsInactive, in the same way cbAcceptItems
     * governs rbReturn.
     */
    protected JABSCheckBox cbAcceptItemsInactive;
    /**
     * Governs cbChargeRepairs in actionAllowSelected. When unticked it also clears that charge
     * box.
     */
    protected JABSCheckBox cbAllow;
    protected JABSCheckBox cbAllowAutomaticSales;
    /**
     * Governs cbChargeRepairsCOG in actionAllowSelected, independently of cbAllow and its charge
     * box.
     */
    protected JABSCheckBox cbAllowCOG;
    protected JABSCheckBox cbAllowClientInvoiceEmailing;
    /**
     * Read by actionAllowClients for both its tick and its enabled state. Its enabled state is set
     * by actionCustomerClients from the client radio group.
     */
    protected JABSCheckBox cbAllowPoolClient;
    protected JABSCheckBox cbAllowRentPWB;
    protected JABSCheckBox cbAllowUnknownClient;
    protected JABSCheckBox cbAllowVariable;
    protected JABSCheckBox cbApproveSupervisorRequired;
    protected JABSCheckBox cbAttachInvoice;
    protected JABSCheckBox cbAutoApproveWebWorkOrder;
    protected JABSCheckBox cbBoxDeliveryDocument;
    protected JABSCheckBox cbBulkDelivery;
    protected JABSCheckBox cbCappedClientInvoicesPWB;
    protected JABSCheckBox cbChargeLossCharge;
    /**
     * Enabled and, on reset, cleared by actionLockerManagement. Its tick and enabled state
     * together gate rbChargeRent and txtRentPrice.
     */
    protected JABSCheckBox cbChargeRent;
    protected JABSCheckBox cbChargeRepairs;
    protected JABSCheckBox cbChargeRepairsCOG;
    protected JABSCheckBox cbChargeResidualValue;
    /**
     * Switched by actionLockerManagement like cbChargeRent. Gates rbChargeService and
     * txtServicePrice.
     */
    protected JABSCheckBox cbChargeService;
    protected JABSCheckBox cbChargeVariableServices;
    /**
     * Its tick, together with editable(), enables rbTax in actionChargeVat.
     */
    protected JABSCheckBox cbChargeVat;
    protected JABSCheckBox cbChargeWashFirstIssue;
    /**
     * Gates cbCogAllowedOnlyPlpc, but only when the EXTENDEDCODEUNIQUECOG module flag is set.
     */
    protected JABSCheckBox cbCodeUniquely;
    protected JABSCheckBox cbCogAllowedOnlyPlpc;
    /**
     * Gates both the consignment note layout combo and the level combo. The level combo is also
     * held off by fixedSettingConsignment.
     */
    protected JABSCheckBox cbConsignmentNote;
    protected JABSCheckBox cbConsolidatedInvoices;
    protected JABSCheckBox cbContractCoefficient;
    protected JABSCheckBox cbCorrectAdditionsOnly;
    protected JABSCheckBox cbCreditSqueeze;
    protected JABSCheckBox cbDepositStockAllowed;
    protected JABSCheckBox cbDepreciationLossCharge;
    protected JABSCheckBox cbEmailConsolidatedInvoices;
    protected JABSCheckBox cbFlatRatedTypeCharge;
    protected JABSCheckBox cbGarmentsUseFunctions;
    protected JABSCheckBox cbGarmentsWebPortal;
    /**
     * Its tick and enabled state enable txtPrepChargePrice in actionPrepStockCharges. editable()
     * is not consulted there.
     */
    protected JABSCheckBox cbGeneralPrepCharge;
    protected JABSCheckBox cbInOutscanConfirmDept;
    /**
     * Gates rbInscan in actionInscan.
     */
    protected JABSCheckBox cbInscan;
    protected JABSCheckBox cbInscanBasedForecast;
    /**
     * Read by refreshChainForPriceUpdate. When ticked, it makes that method clear the customer's
     * price-update flag.
     */
    protected JABSCheckBox cbInternalCustomer;
    protected JABSCheckBox cbInternetOrdering;
    protected JABSCheckBox cbInvoiceSpecialScans;
    protected JABSCheckBox cbItemsDeliveredFromStock;
    protected JABSCheckBox cbItemsReceivedFromLaundry;
    protected JABSCheckBox cbItemsReturnedToStock;
    protected JABSCheckBox cbItemsToSendToLaundry;
    /**
     * Drives actionLockerManagement, which switches the bank-locker count, the route-list box, the
     * main-customer field and both locker charge boxes.
     */
    protected JABSCheckBox cbLockerManagement;
    protected JABSCheckBox cbMaintainStandardDelivery;
    protected JABSCheckBox cbMaintainStockLevels;
    protected JABSCheckBox cbMerchandiseBuyoutCharge;
    protected JABSCheckBox cbMergePDF;
    protected JABSCheckBox cbMinInvoicePerCostCenter;
    protected JABSCheckBox cbMinRent;
    protected JABSCheckBox cbNameTapeLayout;
    protected JABSCheckBox cbNotChargeOutstandingLoans;
    /**
     * Inverse gate: cbOutscanBulk is enabled only while this box is clear.
     */
    protected JABSCheckBox cbNotRegisteredOut;
    protected JABSCheckBox cbOneTimeCharge;
    protected JABSCheckBox cbOrderByDateWebPortal;
    protected JABSCheckBox cbOrderGarments;
    protected JABSCheckBox cbOrderLinen;
    protected JABSCheckBox cbOrderSalesItems;
    protected JABSCheckBox cbOutscanBulk;
    protected JABSCheckBox cbOutscanConfirmWearerChange;
    protected JABSCheckBox cbOutscannedItems;
    protected JABSCheckBox cbOverDeliveries;
    protected JABSCheckBox cbPayByCustomer;
    protected JABSCheckBox cbPreWashForGarments;
    protected JABSCheckBox cbPresortCustomer;
    protected JABSCheckBox cbPrintInvoice;
    protected JABSCheckBox cbPrintLatePieces;
    protected JABSCheckBox cbPrintPackingNoteForBulk;
    protected JABSCheckBox cbPrintSticker;
    protected JABSCheckBox cbPrintWashList;
    protected JABSCheckBox cbProductSpecialSizeCharging;
    protected JABSCheckBox cbRejectOnDeviceFull;
    protected JABSCheckBox cbResidentialWebPortal;
    protected JABSCheckBox cbRestockingPrice;
    protected JABSCheckBox cbReturnRent;
    protected JABSCheckBox cbSeasonAutoflagAllowed;
    protected JABSCheckBox cbSendByEmailStat;
    protected JABSCheckBox cbShortages;
    protected JABSCheckBox cbShowIDCodes;
    protected JABSCheckBox cbShowLockerOnRouteList;
    protected JABSCheckBox cbShowQtyReceived;
    protected JABSCheckBox cbShowReasonCodeOutscan;
    protected JABSCheckBox cbShowWebPortalBilling;
    protected JABSCheckBox cbShowWebPortalDelayedPieces;
    protected JABSCheckBox cbSoilCount;
    protected JABSCheckBox cbSpecificBankForDeposit;
    protected JABSCheckBox cbSplitInvoicesPerActivity;
    protected JABSCheckBox cbStackCheckMixedProducts;
    /**
     * Gates txtStockChargePrice. The pair is checked for null together in actionPrepStockCharges.
     */
    protected JABSCheckBox cbStockChargePrice;
    protected JABSCheckBox cbStockCountWebPortal;
    protected JABSCheckBox cbSuppressColDelNoteLinen;
    protected JABSCheckBox cbSuppressPrintingDelNotes;
    protected JABSCheckBox cbSuppressPrintingDelNotesBatch;
    protected JABSCheckBox cbSwingSuitDelivery;
    protected JABSCheckBox cbUseCoverPage;
    protected JABSCheckBox cbUseGarmentDispenser;
    protected JABSCheckBox cbUseProdSizeSurchargePricing;
    protected JABSCheckBox cbUseWearerGarmentsBudget;
    protected JABSCheckBox cbUsesBundles;
    protected JABSCheckBox cbWearerWebPortal;
    protected JABSCheckBox cbWeeklyMinInvAmount;
    @SystemSettingValue(settingCode = "CLIENTINVOICEDBASEDON")
    protected int clientInvoicedBasedOn;
    protected AcquisitionCodeComboBox cmbAcquisitionCode;
    /**
     * Enabled only when cbAllowPoolClient is both ticked and enabled.
     */
    protected JABSOptionsComboBox cmbAllowPoolClient;
    protected BankInstitutionComboBox cmbBankInstitution;
    protected ClusterComboBox cmbCluster;
    protected LabelLayoutComboBox cmbCodeLabelLayout;
    protected CommunicationMethodComboBox cmbCommunicationMethod;
    protected FormLayoutComboBox cmbConsignmentNoteLayout;
    protected JABSOptionsComboBox cmbConsignmentNoteLevel;
    protected CountryComboBox cmbCountry;
    protected CurrencyComboBox cmbCurrency;
    protected JABSOptionsComboBox cmbCustomerType;
    protected BusinessUnitComboBox cmbDefaultBU;
    protected FormLayoutComboBox cmbDeliveryNoteLayout;
    protected DeliveryTermComboBox cmbDeliveryTerm;
    protected EDIInfoComboBox cmbEDIInfo;
    protected JABSOptionsComboBox cmbEdiFaktMethod;
    /**
     * Enabled only for rent specifications 1, 2 and 6, as refreshByRentSpecification decides. Its
     * default option comes from settingEmblemSpecification.
     */
    protected JABSOptionsComboBox cmbEmblemSpecification;
    protected GeneralPriceListComboBox cmbEndUserPriceList;
    protected FormLayoutComboBox cmbExcessInvoiceLayoutPWB;
    protected QualityGradeComboBox cmbFirstDayGrade;
    protected QualityGradeComboBox cmbFirstIssueGrade;
    /**
     * Enabled only with the GARMENTBATCHSORT module and an enabled cmbOutScanSort.
     */
    protected JABSOptionsComboBox cmbGarmentBatchSorting;
    protected CustomerInsuranceField cmbGarmentInsurance;
    protected BusinessUnitComboBox cmbInternalBU;
    /**
     * Refilled per business unit by refreshInvoiceFreqComboBox.
     */
    protected InvoiceFrequencyComboBox cmbInvoiceFrequency;
    protected FormLayoutComboBox cmbInvoiceLayout;
    protected FormLayoutComboBox cmbInvoiceLayoutPWB;
    protected LabelLayoutComboBox cmbLabelLayout;
    protected LabelPrinterComboBox cmbLabelPrinter;
    protected LanguageComboBox cmbLanguage;
    protected BankInstitutionComboBox cmbLaundryBankInstitution;
    protected FormLayoutComboBox cmbLayoutClient;
    protected JABSComboBox cmbLtxSortingMethod;
    protected JABSOptionsComboBox cmbMaxOrderQtyWeb;
    protected MunicipalityComboBox cmbMunicipality;
    protected LabelLayoutComboBox cmbNameLabelLayout;
    protected StockRoomComboBox cmbOrderingStockRoom;
    /**
     * actionOutScanSortSelected reads its enabled state, not its selection.
     */
    protected JABSOptionsComboBox cmbOutScanSort;
    protected JABSOptionsComboBox cmbOutScanSortForResidential;
    protected PaymentTermsComboBox cmbPaymentTerms;
    protected JABSOptionsComboBox cmbPaymentType;
    protected JABSComboBox cmbPhasedDeliveryWO;
    protected PlantDepartmentComboBox cmbPlantDepartment;
    protected JABSOptionsComboBox cmbPricePWB;
    protected JABSOptionsComboBox cmbPrintClientDeliveryNote;
    protected JABSOptionsComboBox cmbPrintInvoiceType;
    protected QualityGradeComboBox cmbQualityGrade;
    /**
     * refreshRentSpecificationComboModel hides or shows option indexes 4 to 6 together. Its
     * default option comes from settingRentSpecification.
     */
    protected JABSOptionsComboBox cmbRentSpecification;
    protected JABSComboBox cmbRepairSpecifOnInvoice;
    protected FormLayoutComboBox cmbResDeliveryNoteLayout;
    protected JABSOptionsComboBox cmbReturnGarments;
    protected JABSOptionsComboBox cmbReturnItems;
    protected JABSOptionsComboBox cmbReturnLinen;
    protected LanguageComboBox cmbSecondLanguage;
    protected JABSOptionsComboBox cmbSendInvoiceBy;
    protected ServiceTeamComboBox cmbServiceTeam;
    protected JABSOptionsComboBox cmbSortPer;
    protected JABSOptionsComboBox cmbSplitInvoice;
    protected JABSOptionsComboBox cmbStandardsBasedOn;
    protected ContactPersonComboBox cmbStatementContactPerson;
    protected JABSOptionsComboBox cmbStatementFlagCode;
    protected FormLayoutComboBox cmbStatementLayout;
    protected StatesComboBox cmbStates;
    /** the US billing tab's tax authorities of the customer's state (BILLINGTAB 2): its county and its city, each when its box is ticked */
    protected JABSCheckBox cbCountyUS;
    protected CityCountyComboBox cmbCountyUS;
    protected JABSCheckBox cbCityUS;
    protected CityCountyComboBox cmbCityUS;
    /** the customer's segment of the turnover that the MIS interface reports (module MISINTERFACE) */
    protected MISTurnoverSegmentComboBox cmbMISTurnoverSegment;
    protected WasteSiteComboBox cmbWasteSite;
    protected ContractCustomerDialog contractCustDialog;
    protected CustomerCoverPageDialog coverPageAddressDialog;
    protected CustomerNonBusinessDaysForm custNonBusinessDaysForm;
    protected JABSPresentationObject customerActivitiesFrame;
    protected boolean customerBillingInfoActivated;
    protected CustomerBudgetProtectionField customerBudgetProtectionField;
    protected StockChargeSettings customerStockChargeSettings;
    protected CommunicationMethod defCommunicationMethod;
    @SystemSettingValue(settingCode = "DEFCONFIRMDEPTCHANGESCAN")
    protected int defConfirmDeptChangeScan;
    protected FormLayout defaultClientDelNoteLayout;
    protected long defaultCustomerMax;
    protected long defaultCustomerMin;
    protected boolean defaultPREWASHFORGARMENTS;
    protected boolean defaultSettingMinRentMaxWeeks;
    protected boolean defaultSettingReturnRentMaxWeeks;
    protected boolean defaultSsInvoiceSpecialScans;
    protected CustomerDeliveryEfficiencyCheckDialog deliveryEfficiencyCheckDialog;
    protected DeliverySchemesPerStopTable deliverySchemesPerStopTable;
    protected CustomerDeliverySchemeTable deliverySchemesTable;
    protected JABSDateField dfDateInactive;
    protected JABSDateField dfPowerEndDate;
    protected JABSDateField dfPowerStartDate;
    protected JABSDateField dfSEPAEndDate;
    protected JDataEntryDialog dialog1;
    protected JDataEntryDialog dialog2;
    protected JDataEntryDialog dialog3;
    protected JDataEntryDialog dialog4;
    protected JDataEntryDialog dialog5;
    protected JDataEntryDialog dialog6;
    protected JDataEntryDialog dialog7;
    protected CustomerInvoiceAppendixDialog dialog8;
    protected JDataEntryDialog dialog9;
    protected JDataEntryDialog dialogTemporaryRentStop;
    protected boolean ediMethodIsEnabled;
    protected CustomerEDISettingsDialog ediSettingsDialog;
    protected GenericEmailAddressPanel emailAddressForWebTabPanel;
    protected boolean firstTime;
    protected boolean firstTimePwb;
    protected boolean fixedChargeWashFirstIssue;
    protected boolean fixedCodeGarmentsUniquely;
    protected boolean fixedOutscanConfirmWearerChange;
    protected boolean fixedRepairCog;
    protected boolean fixedRepairRented;
    protected boolean fixedSettingAcceptOtherClient;
    protected boolean fixedSettingAcceptResProducts;
    protected boolean fixedSettingAllowAutomaticSales;
    protected boolean fixedSettingAllowRepair;
    protected boolean fixedSettingChargeLossCharge;
    protected boolean fixedSettingChargeResidualValue;
    protected boolean fixedSettingClientFilterAssignProducts;
    /**
     * When true, actionConsignmentNote keeps the consignment note level combo disabled even with
     * the box ticked and the form editable.
     */
    protected boolean fixedSettingConsignment;
    protected boolean fixedSettingDaysNoPrepCharge;
    protected boolean fixedSettingDefaultPaymentType;
    protected boolean fixedSettingDepreciationLossCharge;
    protected boolean fixedSettingInactiveClientServiceDays;
    protected boolean fixedSettingInscanBulkAllowed;
    protected boolean fixedSettingInvoiceMethod;
    protected boolean fixedSettingPresortAllowed;
    protected boolean fixedSettingSoilCount;
    protected boolean fixedShowReasonCodeOutscan;
    protected boolean fixedSwingSuitDelivery;
    protected ABSGridBagPanel garmentChargesTab;
    /**
     * The garment weekday fields. The array may be null or hold null entries; collectDeliveryDays
     * skips both.
     */
    protected DeliveryDayInputField[] garmentDeliveryDaysInputFields;
    protected ABSGridBagPanel garmentsTab;
    @SystemSettingValue(settingCode = "GENERALPREPCHARGEDEFAULT")
    protected boolean generalPrepChargeValue;
    protected JCustomerInner.GroupComponents groupDeliveryDayPwb;
    @LicenseModuleAvailable(moduleCode = "BDE")
    protected boolean hasBde;
    @LicenseModuleAvailable(moduleCode = "BUDGETPROTECTION")
    protected boolean hasBudgetProtection;
    @LicenseModuleAvailable(moduleCode = "BUSINESSINTELLIGENCE")
    protected boolean hasBusinessIntelligence;
    @LicenseModuleAvailable(moduleCode = "CONTRACTMANAGEMENT")
    protected boolean hasCONTRACTMANAGEMENT;
    protected boolean hasCappedClientInvoices;
    @LicenseModuleAvailable(moduleCode = "CHARGESPECIALSIZE")
    protected boolean hasChargeSizeSpecial;
    @LicenseModuleAvailable(moduleCode = "EASYCARE")
    protected boolean hasEasyCare;
    protected boolean hasEnvServices;
    /**
     * Required, together with an enabled outscan sort combo, for cmbGarmentBatchSorting to be
     * enabled.
     */
    @LicenseModuleAvailable(moduleCode = "GARMENTBATCHSORT")
    protected boolean hasGarmentBatchSort;
    @LicenseModuleAvailable(moduleCode = "IMAGECARE")
    protected boolean hasImageCare;
    @LicenseModuleAvailable(moduleCode = "INVOICEPERACTIVITY")
    protected boolean hasInvoicePerActivity;
    @LicenseModuleAvailable(moduleCode = "MERCHANDISEBUYOUTCHARGE")
    protected boolean hasMERCHANDISEBUYOUTCHARGE;
    @LicenseModuleAvailable(moduleCode = "ONEOFFSPECIALSIZECHARGE")
    protected boolean hasOneOffSpecialSizeCharge;
    protected boolean hasPostalCode;
    @LicenseModuleAvailable(moduleCode = "RENTBASEDONRETURNWEEKS")
    protected boolean hasRentBasedOnReturnWeeks;
    protected boolean hasResidentialFlatRate;
    protected boolean hasSpecialResidentialScansWithInv;
    protected boolean hasVariableServices;
    public Customer initialCustomer;
    protected boolean isAMM;
    protected boolean isCorrectOverdeliveriesFixed;
    protected boolean isCorrectShortageFixed;
    protected boolean isGeneralPrepChargeDefault;
    protected boolean isRepairSpecifOnInvoice;
    protected boolean isRestockDefault;
    protected boolean isSettingOneTimeChargeAsDefault;
    protected boolean isStandardQtyFixed;
    /**
     * Drives two things on txtStmtHandlingPrice: its not-null rule in
     * enableSpecificStatementHandlingPrice and its enabled state in enableStmtHandlingPriceField.
     */
    protected boolean isStatementFeeDefined;
    protected boolean isWearerGarmentsBudgetFixed;
    protected JLabel lblAllowClients;
    protected JLabel lblAllowRepair;
    protected JLabel lblClientFilter;
    protected JLabel lblContinueServiceClients;
    protected JLabel lblContractCoefficientValue;
    protected JLabel lblCustomerClients;
    protected JLabel lblCustomerNameOnLabelPwb;
    protected JLabel lblDaysAfterDateInactive;
    protected JLabel[] lblDeliveryDay;
    protected JLabel lblDeliveryOn;
    protected JLabel lblEndUserPriceList;
    protected JLabel lblExcessInvoiceLayoutPWB;
    protected JLabel lblFirstTimeFreeOfCharge;
    protected JLabel lblInscan;
    protected JLabel lblInscanPerWash;
    protected JLabel lblInvoiceLayoutPWB;
    protected JLabel lblLabelLayout;
    protected JLabel lblLabelPrice;
    protected JLabel lblLayoutClient;
    protected JLabel lblLtxSortingMethod;
    protected JLabel lblOneTimeCharge;
    protected JLabel lblOutScanSortForResidential;
    protected JLabel lblPatchPrice;
    protected JLabel lblPricePWB;
    protected JLabel lblPrintCDN;
    protected JLabel lblProducts;
    protected JLabel lblResDeliveryNoteLayout;
    protected JLabel lblReturnItems;
    protected JLabel lblSortGroup;
    protected JLabel lblSortPer;
    protected JLabel lblStockRoom;
    protected Map<String, Object> memoDefaultValuesGarment;
    protected Map<String, Object> memoDefaultValuesPWB;
    protected Date newCutOffDate;
    protected List<PhoneFaxDefinition> pfdList;
    protected String phoneFaxMask;
    protected boolean postalCodeLookup;
    protected Customer prevCustomer;
    protected int prevGarmentDeliveryDaysNo;
    protected int prevPWBDeliveryDaysNo;
    protected ABSGridBagPanel pwb1Tab;
    protected ABSGridBagPanel pwb2Tab;
    /**
     * The PWB weekday fields, under the same null rules as garmentDeliveryDaysInputFields.
     */
    protected DeliveryDayInputField[] pwbDeliveryDaysInputFields;
    protected JPanel pwbLayoutsPanel;
    protected JPanel pwbPanel;
    protected QualityGrade qualityGradePriority1;
    protected ABSRBBtnGroup rbAcceptProducts;
    protected ABSRBBtnGroup rbAllowRepair;
    protected ABSRBBtnGroup rbChargeRent;
    protected ABSRBBtnGroup rbChargeService;
    protected ABSRBBtnGroup rbClientFilter;
    /**
     * A selected value above 0 opens the client options in actionCustomerClients. A value of 0 or
     * below closes them.
     */
    protected ABSRBBtnGroup rbClients;
    protected ABSRBBtnGroup rbFrequency;
    protected ABSRBBtnGroup rbInscan;
    protected ABSRBBtnGroup rbLabels;
    protected ABSRBBtnGroup rbPayByCustomerType;
    protected ABSRBBtnGroup rbQuantitiesPer;
    protected ABSRBBtnGroup rbRentPeriod;
    protected ABSRBBtnGroup rbReturn;
    protected ABSRBBtnGroup rbReturnInactive;
    protected ABSRBBtnGroup rbSendStatement;
    protected ABSRBBtnGroup rbStandardQuantities;
    protected ABSRBBtnGroup rbTax;
    protected JCustomerInner.MyRecordLostBusinessForm recordLostBusinessDialog;
    @SystemSettingValue(settingCode = "RESTOCKFEEDEFAULT")
    protected boolean restockFeeValue;
    protected CustomerRouteInfoDialog routeInfo;
    protected int settingAcceptOtherClient;
    protected boolean settingAcceptResProducts;
    @SystemSettingValue(settingCode = "ALLOWAUTOMATICSALES")
    protected boolean settingAllowAutomaticSales;
    protected int settingAllowRepair;
    @SystemSettingValue(settingCode = "BILLINGTAB")
    protected int settingBillingTab;
    protected boolean settingBulkDelivery;
    @SystemSettingValue(settingCode = "CHARGELOSSCHARGE")
    protected boolean settingChargeLossCharge;
    @SystemSettingValue(settingCode = "CHARGERESIDUALVALUE")
    protected boolean settingChargeResidualValue;
    @SystemSettingValue(settingCode = "CHARGEWASHFIRSTISSUE")
    protected boolean settingChargeWashFirstIssue;
    protected int settingClientFilterAssignProducts;
    @SystemSettingValue(settingCode = "CLUSTEROBLIGATED")
    protected boolean settingClusterObligated;
    @SystemSettingValue(settingCode = "CODEGARMENTSUNIQUELY")
    protected boolean settingCodeGarmentsUniquely;
    protected int settingCogAllowOnlyPlpcExt;
    @SystemSettingValue(settingCode = "CONSIGNMENTNOTELEVEL")
    protected int settingConsignmentNoteLevel;
    protected boolean settingCorrectOverDeliveries;
    protected boolean settingCorrectShortages;
    @SystemSettingValue(settingCode = "DAYSNOPREPCHARGE")
    protected int settingDaysNoPrepCharge;
    protected int settingDefaultCustomerNr;
    @SystemSettingValue(settingCode = "DELIVERYDAYS_US")
    protected boolean settingDeliveryDays;
    protected boolean settingDepreciationLossCharge;
    /**
     * Used as the default option of cmbEmblemSpecification by
     * setEmblemSpecificationValuesFromSystemSettings.
     */
    @SystemSettingValue(settingCode = "PREPEMBLEMSPECIFICATION")
    protected int settingEmblemSpecification;
    protected boolean settingFlagRatedTypeCharge;
    @SystemSettingValue(settingCode = "INACTIVATECUSTOMER")
    protected int settingInactivateCustomer;
    protected int settingInactiveClientDates;
    protected int settingInactiveClientServiceDays;
    @SystemSettingValue(settingCode = "INSCANBASEDFORECAST")
    protected boolean settingInscanBasedForecast;
    protected int settingInscanBulkAllowed;
    protected boolean settingInternalBU;
    @SystemSettingValue(settingCode = "INVOICEMETHOD")
    protected int settingInvoiceMethod;
    @SystemSettingValue(settingCode = "LEGACY_CODE")
    protected int settingLegacyCode;
    protected int settingMinRentMaxWeeks;
    @SystemSettingValue(settingCode = "MINIMUMINVOICEAMOUNT")
    protected double settingMinimumInvoiceAmount;
    protected int settingOneTimeCharge;
    protected int settingOutRegistration;
    protected boolean settingOutRegistrationFixed;
    @SystemSettingValue(settingCode = "OUTSCANCONFIRMWEARERCHNG")
    protected boolean settingOutscanConfirmWearerChange;
    protected boolean settingPWBScanByRoute;
    protected boolean settingPresortAllowed;
    /**
     * Used as the default option of cmbRentSpecification by
     * setRentAndEmblemSpecificationValuesFromSystemSettings.
     */
    @SystemSettingValue(settingCode = "GARMENTRENTSPECIFICATION")
    protected int settingRentSpecification;
    @SystemSettingValue(settingCode = "REPAIRCOG")
    protected int settingRepairCog;
    @SystemSettingValue(settingCode = "REPAIRRENTED")
    protected int settingRepairRented;
    @SystemSettingValue(settingCode = "RETURNGARMENTS")
    protected int settingReturnGarments;
    @SystemSettingValue(settingCode = "RETURNLINEN")
    protected int settingReturnLinen;
    protected int settingReturnRentMaxWeeks;
    protected int settingScansOnDelNote;
    protected boolean settingScansOnDelNoteFixed;
    protected boolean settingShowReasonCodeOutscan;
    @SystemSettingValue(settingCode = "SOILCOUNT")
    protected boolean settingSoilCount;
    @SystemSettingValue(settingCode = "SPECIALCLIENTS")
    protected int settingSpecialClients;
    @SystemSettingValue(settingCode = "STANDARDQTYDEFINITION")
    protected int settingStandardQtyDefinition;
    protected int settingSuppressColDelNoteLinen;
    @SystemSettingValue(settingCode = "SWINGSUITDELIVERY")
    protected boolean settingSwingSuitDelivery;
    @SystemSettingValue(settingCode = "USEBUNDLES")
    protected boolean settingUsesBundles;
    protected boolean settingWearerGarmentsBudget;
    @SystemSettingValue(settingCode = "SETTLEMENTACTIVE")
    protected boolean settlementActive;
    protected JABSSpinField sfCopies;
    protected JABSSpinField sfDistrict;
    protected JABSSpinField sfFirst;
    protected JABSSpinField sfInactiveClientsServiceDays;
    protected JABSSpinField sfMinRentWeeks;
    protected JABSSpinField sfNoPrepChargesFor;
    /**
     * Set to 0 when actionLockerManagement turns the locker controls off with reset.
     */
    protected JABSSpinField sfNrBankLockers;
    protected JABSSpinField sfReturnRentWeeks;
    protected CustomerShowInCalendarForm showInCalendarForm;
    protected JABSCustomerSearchField srfAccountReceivable;
    protected JABSCustomerSearchField srfCommonCustomer;
    protected JABSCustomerSearchField srfCustomer;
    protected JABSProductSearchField srfOneTimeChargeProduct;
    protected JABSPayByCustomerSearchField srfPayByCustomer;
    @SystemSettingValue(settingCode = "ALLOWCUSTLOCKERSHARING")
    protected int ssALLOWCUSTLOCKERSHARING;
    @SystemSettingValue(settingCode = "COMBINELOCKERGD")
    protected int ssCombineLockerGD;
    protected int ssInvoiceSpecialScans;
    protected long statusIDTestInvoice;
    @SystemSettingValue(settingCode = "SUPPRESSPRINTDELNOTE")
    protected boolean sysSettingSuppressPrintingDelNotes;
    @SystemSettingValue(settingCode = "SUPPRESSPRINTDELNOTEBATCH")
    protected boolean sysSettingSuppressPrintingDelNotesBatch;
    protected boolean sysSettingSuppressPrintingDelNotesBatchFixed;
    protected boolean sysSettingSuppressPrintingDelNotesFixed;
    protected boolean sysuserAthorised;
    protected JABSFaddingLabel titleClientDeliveryNoteLayout;
    protected JABSFaddingLabel titleInvoicingPWB;
    protected JABSFaddingLabel titleOutscanSorting;
    protected JABSFaddingLabel titlePrintedLabels;
    protected JABSFaddingLabel titleServicesPwb;
    protected JABSFaddingLabel titleSoilReceiving;
    protected JABSStringTextField txt13Digit;
    protected AllowedContainerTypesExternalField txtAllowedContainerTypes;
    protected JABSStringTextField txtBankAccount;
    protected JABSStringTextField txtCocNumber;
    protected JABSPriceField txtCodeLabelLayoutPrice;
    protected JABSRealTextField txtContractCoefficientValue;
    protected JCustomerInner.MyStringTextField txtCreditCardProfileNumber;
    protected JABSRealTextField txtCreditSqueeze;
    protected JABSStringTextField txtCustNameOnLabel;
    protected JABSStringTextField txtCustomerNameOnLabelPwb;
    protected JABSRealTextField txtCustomerServiceCostsPrice;
    protected CustomerDirectInvoiceSettingsField txtDirectInvoice;
    protected JABSSpinField txtFirstTimeFreeOfCharge;
    protected JABSStringTextField txtILNNumber;
    protected JABSStringTextField txtIbanno;
    protected JABSPriceField txtLabelPrice;
    protected JABSStringTextField txtLegacyCode;
    protected JABSStringTextField txtLoadingProgram;
    protected LockerMainCustomerField txtLockerMainCustomer;
    protected MasterAccountField txtMasterAccount;
    protected JABSRealTextField txtMinInvoiceAmount;
    protected JABSPriceField txtNameLabelLayoutPrice;
    protected JABSStringTextField txtPassword;
    protected JABSPriceField txtPatchPrice;
    protected JABSPriceField txtPrepChargePrice;
    protected JABSPriceField txtRentPrice;
    protected JABSPriceField txtRestockingPrice;
    protected JABSStringTextField txtSEPAAuthorizationNumber;
    protected JABSPriceField txtServicePrice;
    protected JABSStringTextField txtSortGroup;
    /**
     * Its not-null rule and its enabled state are set separately, both from isStatementFeeDefined.
     */
    protected JABSRealTextField txtStmtHandlingPrice;
    protected JABSPriceField txtStockChargePrice;
    protected CustomerTransportArticleExternalField txtTransportArticles;
    protected JABSStringTextField txtVatNumber;
    protected VisitingMonthsField txtVisitingMonths;
    protected JABSRealTextField txtWastePerYear;
    protected boolean useBatchJob;
    @LicenseModuleAvailable(moduleCode = "BKLINTERNET")
    protected boolean useBklInternet;
    @LicenseModuleAvailable(moduleCode = "EXTINVOICESTRALFORS")
    protected boolean useExtInvoice;
    @LicenseModuleAvailable(moduleCode = "EXPORTINVOICESSMG")
    protected boolean useExtInvoiceSMG;
    /**
     * Without this module flag, actionCodeUniquely leaves cbCogAllowedOnlyPlpc exactly as it was.
     */
    @LicenseModuleAvailable(moduleCode = "EXTENDEDCODEUNIQUECOG")
    protected boolean useExtendedCodeUniqueCog;
    @LicenseModuleAvailable(moduleCode = "FAKT")
    protected boolean useFakt;
    protected boolean useFinPos;
    protected boolean useInvoiceJob;
    @LicenseModuleAvailable(moduleCode = "LAUNDRYTECHNIX")
    protected boolean useLAUNDRYTECHNIX;
    @LicenseModuleAvailable(moduleCode = "LVMINTERNET")
    protected boolean useLvmInternet;
    protected boolean useMAG;
    protected boolean useMasterAccountManagement;
    @LicenseModuleAvailable(moduleCode = "MICROSS")
    protected boolean useMicross;
    @LicenseModuleAvailable(moduleCode = "MISINTERFACE")
    protected boolean useMisInterface;
    @LicenseModuleAvailable(moduleCode = "EDIFAKTOIO")
    protected boolean useModuleEDIFAKTOIO;
    @LicenseModuleAvailable(moduleCode = "EDIFAKTLGR")
    protected boolean useModuleEdiFaktLgr;
    @LicenseModuleAvailable(moduleCode = "EDIFAKT")
    protected boolean useModuleEditFakt;
    @LicenseModuleAvailable(moduleCode = "KUA")
    protected boolean useModuleKua;
    @LicenseModuleAvailable(moduleCode = "KNT")
    protected boolean useModuleKnt;
    protected boolean useNationalMask;
    @LicenseModuleAvailable(moduleCode = "PWBBASIS")
    protected boolean usePWB;
    protected int usePhoneFaxMask;
    @LicenseModuleAvailable(moduleCode = "PWBINTERNET")
    protected boolean usePwbInternet;
    @LicenseModuleAvailable(moduleCode = "PWBRENT")
    protected boolean usePwbRent;
    @LicenseModuleAvailable(moduleCode = "RENTONSTOCK")
    protected boolean useRentOnStock;
    @LicenseModuleAvailable(moduleCode = "RESIDENTDELNOTE")
    protected boolean useResidentDelNote;
    protected boolean useSortingSystemDVT;
    @LicenseModuleAvailable(moduleCode = "TRADE")
    protected boolean useTRADE;
    @LicenseModuleAvailable(moduleCode = "WEARERGARMENTSBUDGET")
    protected boolean useWearerGarmentsBudget;
    protected UserGroup userGroup;
    protected boolean vatNumberAutoFill;
    protected ABSGridBagPanel webPortalTabResidentSvrPanel;
    /**
     * Template days indexed from zero. getDeliveryDay copies the entry at its field's dayNo. The
     * list may be null, shorter than the fields, or hold nulls; in each case a blank DeliveryDay
     * is used instead.
     */
    protected ArrayList<Day> days;
    /**
     * Set by setAccessController to the same controller that is handed to the superclass.
     */
    protected AccessController acc;
    protected JABSOptionsComboBox cmbCustomerRelated;

    /** the access controller given to the form, read for its limited access */
    public void setAccessController(AccessController accessController) {
        super.setAccessController(accessController);
        // The superclass receives the controller first; this class then keeps its own reference in
        // acc.
        acc = accessController;
    }

    /** true when the form was opened from a table's dialog rather than from the main frame */
    protected boolean isOpenedFromGrid() {
        // Only the parent's runtime type decides the result. actionRemarksOnClientDeliveryNote
        // uses the parent as the dialog owner when this is true, and the main frame's instance
        // otherwise.
        return getParentDataEntryForm() instanceof Frame;
    }

    /**
     * False in mode 3 or at access level 1, true otherwise. Most actions below combine it into the
     * enabled state, so in those two cases their dependent controls stay disabled whatever the
     * boxes show.
     */
    private boolean editable() {
        return getMode() != 3 && getAccessLevel() != 1;
    }

    // ---- delivery days

    protected ArrayList<DeliveryDay> collectDeliveryDays(DeliveryDayInputField[] fields) {
        // Walks the fields in array order, so the result keeps that order. Null entries and
        // unselected fields are skipped, and a null array yields an empty list rather than null,
        // so callers can take size() at once. Example: seven fields built with dayNo 0 to 6, of
        // which 1 and 4 are selected, give two days numbered 2 and 5.
        ArrayList<DeliveryDay> result = new ArrayList<DeliveryDay>();
        if (fields == null)
            return result;
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null && fields[i].isSelected())
                result.add(fields[i].getDeliveryDay());
        }
        return result;
    }

    public ArrayList getGarmentDeliveryDays() {
        // Each call builds fresh DeliveryDay objects through getDeliveryDay, so changing an
        // element of the list leaves the form's fields untouched.
        return collectDeliveryDays(garmentDeliveryDaysInputFields);
    }

    public ArrayList getPwbDeliveryDays() {
        return collectDeliveryDays(pwbDeliveryDaysInputFields);
    }

    protected int getCountGarmentDeliveryDaysSelected() {
        // Counts by building the whole list, so each call does one pass over the fields and
        // creates new DeliveryDay objects. The PWB count below works the same way.
        return getGarmentDeliveryDays().size();
    }

    protected int getCountPWBDeliveryDaysSelected() {
        return getPwbDeliveryDays().size();
    }

    /**
     * One weekday of a service: a check box where delivery days are set per day
     * (deliveryDaysUsEnabled), else a one-letter field (B, D or P) for the delivery type.
     * Every change calls deliveryDayChanged().
     */
    protected abstract class DeliveryDayInputField {
        /**
         * Zero-based. It is used as the index into days, and getDeliveryDay stores dayNo + 1 as
         * the day number.
         */
        protected final int dayNo;
        /**
         * Either a JABSCheckBox or a CustomerDeliveryTextField, fixed at construction. Every
         * accessor below branches on its runtime type.
         */
        protected final JComponent field;

        public DeliveryDayInputField(boolean deliveryDaysUsEnabled, int dayNo) {
            this.dayNo = dayNo;
            if (deliveryDaysUsEnabled) {
                JABSCheckBox cb = new JABSCheckBox();
                // A click on the box reports an action event, which triggers the change callback.
                cb.addActionListener(e -> deliveryDayChanged());
                field = cb;
            } else {
                CustomerDeliveryTextField txt = initDeliveryTextField();
                // Insert and remove both report a change, so typing, deleting and setText all
                // reach deliveryDayChanged. A replacing setText fires a remove and then an insert,
                // so the callback can run twice for one update. changedUpdate only covers
                // attribute changes.
                txt.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
                    public void insertUpdate(javax.swing.event.DocumentEvent e) { deliveryDayChanged(); }
                    public void removeUpdate(javax.swing.event.DocumentEvent e) { deliveryDayChanged(); }
                    public void changedUpdate(javax.swing.event.DocumentEvent e) { }
                });
                field = txt;
            }
        }

        /**
         * Each concrete field supplies the reaction. For a text field it also runs when
         * setDeliveryDay writes text, since the document listener sees that write too.
         */
        protected abstract void deliveryDayChanged();

        public Component getComponent() {
            return field;
        }

        public JComponent getCurrentField() {
            return field;
        }

        public boolean isSelected() {
            // A check box counts when ticked. A text field counts when its text is non-blank after
            // trimming, so a field holding only spaces is not a delivery day.
            if (field instanceof JABSCheckBox)
                return ((JABSCheckBox) field).isSelected();
            String text = ((CustomerDeliveryTextField) field).getText();
            return text != null && text.trim().length() > 0;
        }

        /** shows the given day (null clears the field) */
        public void setDeliveryDay(DeliveryDay day) {
            // A check box ticks for any non-null day, whatever its delivery type. A text field
            // shows the type character, for example 'B' as "B".
            if (field instanceof JABSCheckBox)
                ((JABSCheckBox) field).setSelected(day != null);
            else
                ((CustomerDeliveryTextField) field).setText(day == null ? "" : String.valueOf(day.getDeliveryType()));
        }

        public DeliveryDay getDeliveryDay() {
            // Precondition for text fields: isSelected() must be true, as collectDeliveryDays
            // ensures, because blank text has no character at index 0 for charAt(0).
            DeliveryDay day = new DeliveryDay();
            // Copies the template for this weekday when one exists, so its other settings carry
            // over. Otherwise the blank day created above is kept.
            if (days != null && dayNo < days.size() && days.get(dayNo) != null)
                day = new DeliveryDay(days.get(dayNo));
            // The day number is one-based: dayNo 0 becomes 1 and dayNo 6 becomes 7.
            day.setDayNumber((byte) (dayNo + 1));
            // A check box always yields type 'D'. A text field yields its first character after
            // trimming, so "  P" gives 'P'.
            if (field instanceof JABSCheckBox)
                day.setDeliveryType('D');
            else
                day.setDeliveryType(((CustomerDeliveryTextField) field).getText().trim().charAt(0));
            return day;
        }

        public void setEnabled(boolean enabled) {
            field.setEnabled(enabled);
        }
    }

    /** a change of the client radio buttons switches the client controls */
    protected class CustomerClientChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // Reacts to every property change the radio group reports, without checking the
            // property name.
            actionCustomerClients();
        }
    }

    // ---- actions that switch dependent controls

    protected void actionCustomerClients() {
        // Both client boxes are switched from one flag: the client radio group's selected value is
        // above 0 and the form is editable. A missing radio group counts as closed.
        boolean clients = rbClients != null && rbClients.getSelectedValue() > 0 && editable();
        if (cbAllowUnknownClient != null)
            cbAllowUnknownClient.setEnabled(clients);
        if (cbAllowPoolClient != null)
            cbAllowPoolClient.setEnabled(clients);
        // Runs last because it reads cbAllowPoolClient's enabled state, which the steps above have
        // just set.
        actionAllowClients();
    }

    protected void actionAllowClients() {
        // Uses the pool box's enabled state as well as its tick, so a ticked but disabled pool box
        // still leaves the pool combo disabled. Only the combo is checked for null, so
        // cbAllowPoolClient must exist whenever the combo does.
        if (cmbAllowPoolClient != null)
            cmbAllowPoolClient.setEnabled(cbAllowPoolClient.isSelected() && cbAllowPoolClient.isEnabled());
    }

    protected void actionAcceptItems() {
        if (rbReturn != null)
            rbReturn.setEnabled(cbAcceptItems.isSelected() && editable());
    }

    protected void actionAcceptItemsInactive() {
        if (rbReturnInactive != null)
            rbReturnInactive.setEnabled(cbAcceptItemsInactive.isSelected() && editable());
    }

    protected void actionInscan() {
        if (rbInscan != null)
            rbInscan.setEnabled(cbInscan.isSelected() && editable());
    }

    protected void actionInscanRb() {
        // Only marks the form as changed; no control is switched here.
        setSomethingChanged(true);
    }

    protected void actionNotRegisteredOut() {
        // cbNotRegisteredOut is read without a null check, so it must exist whenever cbOutscanBulk
        // does.
        if (cbOutscanBulk != null)
            cbOutscanBulk.setEnabled(!cbNotRegisteredOut.isSelected() && editable());
    }

    protected void outscanBulk() {
        // Like actionInscanRb, this only marks the form as changed.
        setSomethingChanged(true);
    }

    /** repairs of rented and of customer-owned garments each carry their own charge box */
    protected void actionAllowSelected() {
        // A ticked but disabled allow box still disables its charge box, yet keeps the charge
        // box's tick. All four boxes are used without null checks, so they must exist before this
        // runs.
        cbChargeRepairs.setEnabled(cbAllow.isSelected() && cbAllow.isEnabled() && editable());
        // Clearing the allow box also clears its charge box, so no repair charge stays set while
        // repairs are off.
        if (!cbAllow.isSelected())
            cbChargeRepairs.setSelected(false);
        cbChargeRepairsCOG.setEnabled(cbAllowCOG.isSelected() && cbAllowCOG.isEnabled() && editable());
        if (!cbAllowCOG.isSelected())
            cbChargeRepairsCOG.setSelected(false);
    }

    /** the rent charged for the lockers: how and its price, when the box is ticked */
    protected void actionChargeRent() {
        // Requiring cbChargeRent to be enabled lets actionLockerManagement switch off the whole
        // rent group by disabling this one box.
        boolean on = cbChargeRent.isSelected() && cbChargeRent.isEnabled() && editable();
        if (rbChargeRent != null)
            rbChargeRent.setEnabled(on);
        if (txtRentPrice != null)
            txtRentPrice.setEnabled(on);
    }

    /** the service charged for the lockers: how and its price, when the box is ticked */
    protected void actionChargeService() {
        // Same rule as actionChargeRent, applied to the locker service box, its radio group and
        // its price field.
        boolean on = cbChargeService.isSelected() && cbChargeService.isEnabled() && editable();
        if (rbChargeService != null)
            rbChargeService.setEnabled(on);
        if (txtServicePrice != null)
            txtServicePrice.setEnabled(on);
    }

    protected void actionChargeVat() {
        if (rbTax != null)
            rbTax.setEnabled(cbChargeVat.isSelected() && editable());
    }

    protected void actionCodeUniquely() {
        // Without the module the dependent box is left untouched, neither enabled nor disabled.
        if (useExtendedCodeUniqueCog)
            cbCogAllowedOnlyPlpc.setEnabled(cbCodeUniquely.isSelected() && cbCodeUniquely.isEnabled() && editable());
    }

    protected void actionConsignmentNote() {
        // The layout combo follows this flag directly. The level combo is additionally held off by
        // fixedSettingConsignment.
        boolean on = cbConsignmentNote.isSelected() && editable();
        if (cmbConsignmentNoteLayout != null)
            cmbConsignmentNoteLayout.setEnabled(on);
        if (cmbConsignmentNoteLevel != null)
            cmbConsignmentNoteLevel.setEnabled(on && !fixedSettingConsignment);
    }

    protected void actionLockerManagement() {
        // Default use: values are reset when the locker box goes off, and nothing forces the
        // controls off.
        actionLockerManagement(true, false);
    }

    /** the locker fields follow the locker box; with reset the cleared fields lose their value */
    protected void actionLockerManagement(boolean reset, boolean onlyDisable) {
        // onlyDisable forces the controls off whatever the box shows, without touching
        // cbLockerManagement itself. With reset and the controls off, the bank-locker count goes
        // to 0 and both charge boxes are unticked. Without reset they keep their values and are
        // only disabled. Example: reset true and the box unticked leaves the count at 0, both
        // charge boxes clear, and their radio groups and price fields disabled.
        boolean on = cbLockerManagement.isSelected() && cbLockerManagement.isEnabled() && editable() && !onlyDisable;
        if (sfNrBankLockers != null) {
            sfNrBankLockers.setEnabled(on);
            if (!on && reset)
                sfNrBankLockers.setIntValue(0);
        }
        if (cbShowLockerOnRouteList != null)
            cbShowLockerOnRouteList.setEnabled(on);
        if (txtLockerMainCustomer != null)
            txtLockerMainCustomer.setEnabled(on);
        // the locker rent and service charged, as the garment tab switches them
        cbChargeRent.setEnabled(on);
        cbChargeService.setEnabled(on);
        if (!on && reset) {
            cbChargeRent.setSelected(false);
            cbChargeService.setSelected(false);
        }
        // Must follow the setEnabled calls above, because both actions read the charge boxes'
        // enabled state. Calling them earlier would work from the previous state.
        actionChargeRent();
        actionChargeService();
    }

    protected void actionOutScanSortSelected() {
        if (cmbGarmentBatchSorting != null)
            cmbGarmentBatchSorting.setEnabled(hasGarmentBatchSort && cmbOutScanSort.isEnabled());
    }

    protected void actionPrepStockCharges() {
        // Each price field follows its own box's tick and enabled state. editable() is not
        // consulted in this method.
        if (txtPrepChargePrice != null)
            txtPrepChargePrice.setEnabled(cbGeneralPrepCharge.isSelected() && cbGeneralPrepCharge.isEnabled());
        if (txtStockChargePrice != null && cbStockChargePrice != null)
            txtStockChargePrice.setEnabled(cbStockChargePrice.isSelected() && cbStockChargePrice.isEnabled());
    }

    protected void actionRemarksOnClientDeliveryNote() {
        // The owner frame is the parent form when that parent is a Frame, and the main frame's
        // instance otherwise. The call passes the current customer, this form and
        // clientDelNoteRemarks, a field inherited from the superclass.
        new CustomerClientDelNoteRemarksDialog(isOpenedFromGrid() ? (Frame) getParentDataEntryForm()
                : obvatia.forms.MainFrame.getInstance(), (Customer) getCurrentObject(), this, clientDelNoteRemarks)
                .setVisible(true);
    }

    // ---- statement handling

    protected void enableSpecificStatementHandlingPrice() {
        // Sets the not-null rule for the handling price from isStatementFeeDefined. The enabled
        // state is left to enableStmtHandlingPriceField.
        if (txtStmtHandlingPrice != null)
            txtStmtHandlingPrice.setNotNull(isStatementFeeDefined);
    }

    protected void enableStmtHandlingPriceField() {
        if (txtStmtHandlingPrice != null)
            txtStmtHandlingPrice.setEnabled(isStatementFeeDefined && editable());
    }

    protected void enableCbChargeStatementFeesAndStartingDateField(boolean enabled) {
        // The caller's flag can be vetoed by editable(), but never widened by it.
        if (cbSendByEmailStat != null)
            cbSendByEmailStat.setEnabled(enabled && editable());
    }

    // ---- rent and emblem specification

    /** rent specifications 5 to 7 are only offered with an invoice frequency */
    protected void refreshRentSpecificationComboModel(int mode, boolean withFrequency) {
        // Option indexes 4 to 6 are the zero-based positions of the fifth to seventh options, and
        // they are shown or hidden together.
        for (int i = 4; i < 7; i++)
            cmbRentSpecification.setOptionVisible(i, withFrequency);
        // The combo keeps its current enabled state, except that mode 3 turns it off. This method
        // never switches it on, and it reads the mode parameter rather than getMode().
        cmbRentSpecification.setEnabled(cmbRentSpecification.isEnabled() && mode != 3);
    }

    /** the emblem specification only applies to the rent specifications per wearer (1, 2 and 6) */
    protected void refreshByRentSpecification(int rentSpecification) {
        // Example: a rent specification of 2 enables the emblem combo on an editable form, while 4
        // disables it. Any specification disables it when editable() is false.
        boolean perWearer = rentSpecification == 1 || rentSpecification == 2 || rentSpecification == 6;
        cmbEmblemSpecification.setEnabled(perWearer && editable());
    }

    protected void setRentAndEmblemSpecificationValuesFromSystemSettings() {
        // Resets the rent combo to its system-setting default and then the emblem combo to its
        // own, so both specifications start from the settings.
        cmbRentSpecification.setDefaultOptionValue(settingRentSpecification);
        setEmblemSpecificationValuesFromSystemSettings();
    }

    protected void setEmblemSpecificationValuesFromSystemSettings() {
        cmbEmblemSpecification.setDefaultOptionValue(settingEmblemSpecification);
    }

    protected void refreshInvoiceFreqComboBox(BusinessUnit bu) {
        // The constant 1 is passed unchanged. The last argument is true only while the form is in
        // mode 1.
        cmbInvoiceFrequency.refresh(bu, 1, getMode() == 1);
    }

    /** a customer's chain only follows price updates for customers that are not internal */
    protected void refreshChainForPriceUpdate() {
        // Only ever sets the flag to false, never back to true, so unticking the internal box
        // later leaves the flag as it is. Without a current object nothing happens.
        if (cbInternalCustomer != null && cbInternalCustomer.isSelected() && getCurrentObject() != null)
            ((Customer) getCurrentObject()).setInformPriceUpdate(false);
    }

    protected long getCountryIDForCustomerID(long customerID) {
        try {
            // Loads the customer through the application server proxy's customer manager by its
            // ID.
            Customer c = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(customerID, Customer.class);
            // -1 covers both no customer found and a customer without a country. Example: a
            // customer whose country has ID 12 yields 12.
            return c == null || c.getCountry() == null ? -1 : c.getCountry().getID();
        } catch (Exception e) {
            // After the exception handler runs, a failed load also returns -1, so callers cannot
            // tell a failure from a missing country.
            ExceptionHandler.handle(e);
            return -1;
        }
    }
}
