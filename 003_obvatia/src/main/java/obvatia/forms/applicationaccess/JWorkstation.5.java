package obvatia.forms.applicationaccess;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.scan.TransactionType;
import obvatia.forms.delivery.DistrictComboBox;
import obvatia.forms.garment.StockRoomComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.PlantDepartmentComboBox;
import obvatia.forms.scan.ProductionProcessBufferComboBox;
import obvatia.forms.scan.SignalLightsSetComboBox;
import obvatia.forms.scan.TransactionTypeComboBox;
import obvatia.forms.scan.WorkstationSpecialScansTable;
import obvatia.forms.uhf.UHFConcentratorComboBox;
import obvatia.forms.uhf.UHFReaderConfigurationComboBox;
import obvatia.models.applicationaccess.WorkstationTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTimeZoneComboBox;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

public class JWorkstation extends JABSPresentationObject {
    transient ABSResourceBundle res;
    protected JLabel lblCode;
    protected JABSStringTextField txtCode;
    protected JLabel lblDescription;
    protected JABSDescriptionField txtDescription;
    protected JLabel lblBusinessUnit;
    protected BusinessUnitComboBox cmbBusinessUnit;


    //settings
    protected JABSFaddingLabel titleSettings;
    protected JABSFaddingLabel titleDeliveryNote;
    protected JABSFaddingLabel titleOptionalFields;
    protected JABSFaddingLabel titleOptionalButtons;

    protected JLabel lblAddOutscans;
    protected JComboBox cmbAddOutscans;
    protected String[] addOutscansOptions;
    protected String[] addOutscansOptions1;


    protected JABSFaddingLabel titlePrinting;
    protected JLabel lblDeliveryNote;
    protected JABSOptionsComboBox cmbDelNotePrintAndProcess;
    protected JLabel lblPrintOrderForm;
    protected JABSOptionsComboBox cmbPrintOrderForm;
    protected JABSCheckBox cbAllowFreeOfCharge;
    protected JABSCheckBox cbFinalizeDeliveryNotes;
    protected JLabel lblAddForCounting;
    protected JComboBox cmbAddForCounting;
    protected String[] addForCountingOptions;

    protected JComboBox cmbOutscanPoolItems;
    protected JLabel lblOutscanPoolItems;
    protected String[] outscansPoolItemsOptions;
    protected JLabel lblTimezone;
    protected JABSTimeZoneComboBox cmbTimezone;

    protected JLabel lblPackingDepartment;
    protected PlantDepartmentComboBox cmbPlantDepartment;

    protected JLabel lblInquiryDeliveryNotes;
    protected ABSRBBtnGroup btnGroupInquiryDeliveryNotes;

    protected JABSCheckBox cbDNEmployeeNr;

    protected JABSCheckBox cbDelProdFromCPL;

    protected JABSCheckBox cbDelCircInv;//circular inventory
    protected JLabel lblAllowAdding;
    protected JABSCheckBox cbDelNoteAllPlantDepartments;
    protected JABSCheckBox cbDNAllowDelVariations;//allow delivery variations for loose stock


    protected JABSFaddingLabel titleControls;
    protected JABSCheckBox cbHideMPDNCancelButton;
    protected JABSCheckBox cbHideMPDNEmailButton;
    protected JABSCheckBox cbHideMPDNAssignlButton;

    protected JABSCheckBox cbDNRecordContainerNo;
    protected JABSCheckBox cbDNRecordWeight;

    //settings for weighing
    protected JABSFaddingLabel titleWeighing;
    protected JLabel lblSoilClean;
    protected ABSRBBtnGroup btnGroupSoilClean;
    protected JABSCheckBox cbWAllowChangingInPast;
    protected JABSCheckBox cbWAllowChangingDefaultDate;
    protected JABSCheckBox cbWAllowCreationInPastWeek;
    protected JABSCheckBox cbWEmployeeNr;
    protected JABSCheckBox cbWOnlyProcessing;

    private JABSFaddingLabel titleOperationMode;
    private ABSRBBtnGroup rbOperationMode;
    private JLabel lblMinTimeStableTagCount;
    private JABSSpinField spMinTimeStableTagCount;
    private JLabel lblClearScreenAfter;
    private JABSSpinField spClearScreenAfter;
    //for MS/SEC label
    private JLabel lblMinTimeStableMS;
    private JLabel lblMinTimeStableSEC;

    private JABSFaddingLabel titleTagValidationProcessing;
    private JLabel lblTagValidationInterval;
    private JABSSpinField spTagValidationInterval;
    private JLabel lblTagValidationMS;
    private JLabel lblMaxBatchSize;
    private JABSSpinField spMaxBatchSize;
    private JLabel lblMaxBatchSizePieces;


    protected JABSFaddingLabel titleMiscellaneous1;
    protected JABSFaddingLabel titleMiscellaneous2;
    protected JABSFaddingLabel titleClient;

    protected JABSCheckBox cbAutomaticAddPrefix;
    protected JABSCheckBox cbTouchScreenConected;
    protected JABSCheckBox cbConfirmMultiReadScans;
    protected JABSCheckBox cbStartClientMaximized;
    protected JABSCheckBox cbConfirmClosingClient;
    protected JABSCheckBox cbPreferenceOpenLastUsed;
    protected JABSCheckBox cbAutoCloseReportSelection;
    protected JABSCheckBox cbCreateDelScanAtInscan;

    protected JABSCheckBox cbPrintCrSticker;
    protected JLabel lblStockRoom;
    protected StockRoomComboBox cmbStockRoom;
    protected JLabel lblPutUpDocuments;
    protected JComboBox cmbPutUpDocuments;
    protected String[] putUpDocumentsOptions;

    protected JLabel lblScanMode;
    protected ABSRBBtnGroup rbScanMode;
    protected WorkstationSpecialScansTable workstationSpecialScansTable;

    boolean hasContainer;

    protected JABSCheckBox cbKeyboardScannerAttached;


    protected void initialize() {

        res = ABSResourceBundle.getBundle("Workstation_Res");

        //check for modules
        hasInternalCalc = false;
        // Module flags are looked up by the plant code of the current business unit. Each lookup
        // is reset to false first, so a failed call shows the error and leaves the feature off.
        // These flags must be set before any widgets are built, because the blocks below create or
        // skip controls based on them.
        try {
            hasInternalCalc = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        hasPackingAssistant = false;
        try {
            hasPackingAssistant = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PACKINGASSISTANT");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        hasSpecialResidentialScans = false;
        try {
            hasSpecialResidentialScans = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SPECIALRESIDENTIALSCANS");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        hasBagTransfer = false;
        try {
            hasBagTransfer = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BAGTRANSFER");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        // A failure in either setting lookup is only logged and falls back to false, so the form
        // still opens.
        try {
            useDefltFinalizeDelNotePutUp = ProxyAppServer.getInstance().getBooleanSettingValue("DEFLTFINALIZEDELNOTEPUTUP");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
            useDefltFinalizeDelNotePutUp = false;
        }
        try {
            allowDefltFinalizeDelNotePutUp = ProxyAppServer.getInstance().isSettingUsedAsDefault("DEFLTFINALIZEDELNOTEPUTUP");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
            allowDefltFinalizeDelNotePutUp = false;
        }

        isModuleORS = false;
        try {
            isModuleORS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ORS");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }

        isServicedByORBU = false;
        try {
            // This check uses the business unit ID, not the plant code that the module lookups
            // use.
            isServicedByORBU = ProxyAppServer.getInstance().getOrsMgr().isDeliverToBU(ABSSettings.getCurrentBusinessUnit().getID());
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        hasSignalLights = false;
        try {
            hasSignalLights = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SIGNALLIGHTS");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        hasImageViewer = false;
        try {
            hasImageViewer = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "IMAGEVIEWER");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        // The UHFREADER module value is read only when the module is present. Its outcomes are: -1
        // when the module is absent, the parsed number when it is positive, and 0 when it is
        // empty, zero or negative. A non-numeric value throws inside parseInt, and the catch then
        // leaves moduleUHFReaderValue and hasUHFReader as they were before this block.
        try {
            hasUHFReader = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "UHFREADER");
            if (hasUHFReader) {
                String moduleUHFReaderParameter = ProxyAppServer.getInstance().getModuleValue(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "UHFREADER");
                // The length check runs first, so an empty string is never handed to parseInt. A
                // value such as "3" gives 3, while "0" or "-2" fall through to 0.
                if ((moduleUHFReaderParameter.length() > 0) && Integer.parseInt(moduleUHFReaderParameter) > 0) {
                    moduleUHFReaderValue = Integer.parseInt(moduleUHFReaderParameter);
                } else {
                    moduleUHFReaderValue = 0;
                }
            } else {
                moduleUHFReaderValue = -1;
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        // A failed KNT lookup turns the container feature off without reporting anything.
        try {
            hasContainer = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "KNT");
        } catch (Exception e) {
            hasContainer = false;
        }
        hasUHFBuffer = false;
        try {
            hasUHFBuffer = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "UHFBUFFER");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        // These two flags are not reset before the lookup, so on failure they keep their previous
        // value.
        try {
            hasMMMSterilizer = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MMMSTERILIZER");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        try {
            hasTagSysUDoor = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TAGSYSUDOOR");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        hasGarmentBatchSort = false;
        try {
            hasGarmentBatchSort = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "GARMENTBATCHSORT");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        hasCGPWorkspots = false;
        try {
            hasCGPWorkspots = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CGPWORKSPOTS");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        hasPWBBasis = false;
        try {
            hasPWBBasis = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PWBBASIS");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        hasCarbus = false;
        try {
            hasCarbus = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CARBUS");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        hasStockRoomShipping = false;
        try {
            hasStockRoomShipping = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "STOCKROOMSHIPPING");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        hasGuaranteedMinimumDelivery = false;
        try {
            hasGuaranteedMinimumDelivery = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "GUARANTEEDMINIMUMDELIVERY");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        lblCode = new JLabel();
        lblCode.setText(res.getString("lblCode_Text")); // NOI18N
        txtCode = new JABSStringTextField();
        txtCode.setNotNull(true);
        // The code is mandatory, limited to 12 characters and forced to upper case.
        txtCode.setNoOfChars(12);
        txtCode.setUppercase(true);
        txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblCode.setLabelFor(txtCode);

        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblDescription_Text")); // NOI18N
        txtDescription = new JABSDescriptionField();
        txtDescription.setNoOfChars(30);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDescription.setLabelFor(txtDescription);

        lblBusinessUnit = new JLabel();
        lblBusinessUnit.setText(res.getString("lblBusinessUnit_Text")); // NOI18N
        cmbBusinessUnit = new BusinessUnitComboBox();
        cmbBusinessUnit.setNotNull(true);
        cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // The list is limited to business units of the current plant.
        cmbBusinessUnit.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        lblBusinessUnit.setLabelFor(cmbBusinessUnit);

        titleSettings = new JABSFaddingLabel();
        titleSettings.setText(res.getString("titleSettings_Text"));
        titleDeliveryNote = new JABSFaddingLabel();
        titleDeliveryNote.setText(res.getString("titleDeliveryNote_Text"));
        titleOptionalFields = new JABSFaddingLabel();
        titleOptionalFields.setText(res.getString("titleOptionalFields_Text"));
        titleOptionalButtons = new JABSFaddingLabel();
        titleOptionalButtons.setText(res.getString("titleOptionalButtons_Text"));

        lblAddOutscans = new JLabel();
        lblAddOutscans.setText(res.getString("lblAddOutscans_Text"));
        // addOutscansOptions1 is a two-entry variant. Its entry 1 is the same string as entry 2 of
        // the three-entry list, and the middle option is left out.
        addOutscansOptions = new String[3];
        addOutscansOptions1 = new String[2];
        addOutscansOptions[0] = res.getString("Disabled");
        addOutscansOptions[1] = res.getString("Only_add_Outscans_for");
        addOutscansOptions[2] = res.getString("Add_outscans_for_ALL");
        addOutscansOptions1[0] = addOutscansOptions[0];
        addOutscansOptions1[1] = addOutscansOptions[2];
        cmbAddOutscans = new JComboBox(addOutscansOptions);
        cmbAddOutscans.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblAddOutscans.setLabelFor(cmbAddOutscans);

        lblAddForCounting = new JLabel();
        lblAddForCounting.setText(res.getString("lblAddForCounting_Text"));
        addForCountingOptions = new String[3];
        addForCountingOptions[0] = res.getString("Disabled");
        addForCountingOptions[1] = res.getString("Enabled_add_from");
        addForCountingOptions[2] = res.getString("Enabled_add_from1");
        cmbAddForCounting = new JComboBox(addForCountingOptions);
        cmbAddForCounting.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblAddForCounting.setLabelFor(cmbAddForCounting);

        lblOutscanPoolItems = new JLabel();
        lblOutscanPoolItems.setText(res.getString("lblOutscanPoolItems_Text"));
        outscansPoolItemsOptions = new String[3];
        outscansPoolItemsOptions[0] = res.getString("Disabled");
        outscansPoolItemsOptions[1] = res.getString("PoolItemsOnly");
        outscansPoolItemsOptions[2] = res.getString("BothPoolAndPersonalizedGarments");
        cmbOutscanPoolItems = new JComboBox(outscansPoolItemsOptions);
        cmbOutscanPoolItems.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblOutscanPoolItems.setLabelFor(cmbOutscanPoolItems);

        lblOutscanORPacks = new JLabel();
        lblOutscanORPacks.setText(res.getString("lblOutscanORPacks_Text"));
        outscanORPacksOptions = new String[4];
        outscanORPacksOptions[0] = res.getString("Disabled");
        outscanORPacksOptions[1] = res.getString("EnabledOR_opt1");
        outscanORPacksOptions[2] = res.getString("EnabledOR_opt2");
        outscanORPacksOptions[3] = res.getString("EnabledOR_opt3");
        cmbOutscanORPacks = new JComboBox(outscanORPacksOptions);
        cmbOutscanORPacks.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblOutscanORPacks.setLabelFor(cmbOutscanORPacks);


        lblTimezone = new JLabel();
        lblTimezone.setText(res.getString("lblTimezone"));
        cmbTimezone = new JABSTimeZoneComboBox();
        cmbTimezone.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Selecting a time zone marks the form as changed so the edit can be saved.
        cmbTimezone.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                setSomethingChanged(true);
            }
        });

        lblTimezone.setLabelFor(cmbTimezone);

        lblPackingDepartment = new JLabel();
        lblPackingDepartment.setText(res.getString("lblPackingDepartment_Text")); // NOI18N
        cmbPlantDepartment = PlantDepartmentComboBox.createComboBox();
        cmbPlantDepartment.setNotNull(true);
        cmbPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblPackingDepartment.setLabelFor(cmbPlantDepartment);

        lblInquiryDeliveryNotes = new JLabel();
        lblInquiryDeliveryNotes.setText(res.getString("lblInquiryDeliveryNotes_Text")); // NOI18N
        btnGroupInquiryDeliveryNotes = new DeliveryNotesRBBtnGroup().createABSRBBtnGroup();

        //panel for printing
        titlePrinting = new JABSFaddingLabel();
        titlePrinting.setText(res.getString("titlePrinting_Text"));

        lblDeliveryNote = new JLabel();
        lblDeliveryNote.setText(res.getString("lblDeliveryNote_Text"));
        cmbDelNotePrintAndProcess = new DNPrintProcessingOptionsRBGroup().createComboBox();
        cmbDelNotePrintAndProcess.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
        lblDeliveryNote.setLabelFor(cmbDelNotePrintAndProcess);


        lblPrintOrderForm = new JLabel();
        lblPrintOrderForm.setText(res.getString("lblPrintOrderForm"));
        cmbPrintOrderForm = new PrintFormOptionsRBGroup().createComboBox();
        cmbPrintOrderForm.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
        lblPrintOrderForm.setLabelFor(cmbPrintOrderForm);

        //allow free of charge
        cbAllowFreeOfCharge = new JABSCheckBox();
        cbAllowFreeOfCharge.setText(res.getString("cbAllowFreeOfCharge_Text"));
        cbAllowFreeOfCharge.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cbFinalizeDeliveryNotes = new JABSCheckBox();
        cbFinalizeDeliveryNotes.setText(res.getString("cbFinalizeDeliveryNotes_Text"));

        cbDNEmployeeNr = new JABSCheckBox();
        cbDNEmployeeNr.setText(res.getString("cbDNEmployeeNr_Text"));
        cbDNEmployeeNr.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cbDelProdFromCPL = new JABSCheckBox();
        cbDelProdFromCPL.setText(res.getString("cbDelProdFromCPL_Text"));
        cbDelProdFromCPL.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        //circular inventory
        cbDelCircInv = new JABSCheckBox();
        cbDelCircInv.setText(res.getString("cbDelCircInv_Text"));
        cbDelCircInv.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cbDelNoteAllPlantDepartments = new JABSCheckBox();
        cbDelNoteAllPlantDepartments.setText(res.getString("cbDelNoteAllPlantDepartments"));
        cbDelNoteAllPlantDepartments.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);


        //titleControls
        titleControls = new JABSFaddingLabel();
        titleControls.setText(res.getString("titleControls_Text"));

        cbHideMPDNAssignlButton = new JABSCheckBox();
        cbHideMPDNAssignlButton.setText(res.getString("cbHideMPDNAssignButton"));
        cbHideMPDNAssignlButton.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

        cbHideMPDNCancelButton = new JABSCheckBox();
        cbHideMPDNCancelButton.setText(res.getString("cbHideMPDNCancelButton"));
        cbHideMPDNCancelButton.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

        cbHideMPDNEmailButton = new JABSCheckBox();
        cbHideMPDNEmailButton.setText(res.getString("cbHideMPDNEmailButton"));
        cbHideMPDNEmailButton.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

        lblAllowAdding = new JLabel();
        lblAllowAdding.setText(res.getString("lblDNAllowAdding"));
        cmbDNAllowAddingProducts = new DNAllowAddProductsComboModel().createComboBox(false);
        cmbDNAllowAddingProducts.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

        //allow delivery variations
        cbDNAllowDelVariations = new JABSCheckBox();
        cbDNAllowDelVariations.setText(res.getString("cbDNAllowDelVariations_Text"));
        cbDNAllowDelVariations.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

        cbDNRecordContainerNo = new JABSCheckBox();
        cbDNRecordContainerNo.setText(res.getString("cbDNRecordContainerNo_Text"));
        cbDNRecordContainerNo.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cbDNRecordWeight = new JABSCheckBox();
        cbDNRecordWeight.setText(res.getString("cbDNRecordWeight_Text"));
        cbDNRecordWeight.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        //settings for weighing
        titleWeighing = new JABSFaddingLabel();
        titleWeighing.setText(res.getString("titleWeighing_Text"));

        lblSoilClean = new JLabel();
        lblSoilClean.setText(res.getString("lblSoilClean_Text"));
        btnGroupSoilClean = new SoilCleanRBBtnGroup().createABSRBBtnGroup();

        cbWAllowChangingInPast = new JABSCheckBox();
        cbWAllowChangingInPast.setText(res.getString("cbWAllowChangingInPast_Text"));
        cbWAllowChangingInPast.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cbWAllowChangingDefaultDate = new JABSCheckBox();
        cbWAllowChangingDefaultDate.setText(res.getString("cbWAllowChangingDefaultDate_Text"));
        cbWAllowChangingDefaultDate.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cbWAllowChangingDefaultDate.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionAllowChangingDate();
            }
        });

        cbWAllowCreationInPastWeek = new JABSCheckBox();
        cbWAllowCreationInPastWeek.setText(res.getString("cbWAllowCreationInPastWeek_Text"));
        cbWAllowCreationInPastWeek.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cbWEmployeeNr = new JABSCheckBox();
        cbWEmployeeNr.setText(res.getString("cbDNEmployeeNr_Text"));
        cbWEmployeeNr.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cbWOnlyProcessing = new JABSCheckBox();
        cbWOnlyProcessing.setText(res.getString("cbDNOnlyProcessing_Text"));
        cbWOnlyProcessing.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        titleOperationMode = new JABSFaddingLabel();
        titleOperationMode.setText(res.getString("titleOperationMode"));

        rbOperationMode = new OperationModeRBBtnGroup().createABSRBBtnGroup();
        // The form listens for property changes so it can react when the operation mode changes.
        rbOperationMode.addPropertyChangeListener(this);


        lblMinTimeStableTagCount = new JLabel(res.getString("lblMinTimeStableTagCount"));
        lblClearScreenAfter = new JLabel(res.getString("lblClearScreenAfter"));
        spMinTimeStableTagCount = new JABSSpinField();
        // The minimum stable time defaults to 1500 within 1 to 9999. Clearing the screen defaults
        // to 10 within 0 to 9999, and 0 is allowed.
        spMinTimeStableTagCount.setMinMaxValues(1, 9999);
        spMinTimeStableTagCount.setValue((long) 1500);
        spClearScreenAfter = new JABSSpinField();
        spClearScreenAfter.setMinMaxValues(0, 9999);
        spClearScreenAfter.setValue((long) 10);
        lblMinTimeStableTagCount.setLabelFor(spMinTimeStableTagCount);
        lblClearScreenAfter.setLabelFor(spClearScreenAfter);

        lblMinTimeStableMS = new JLabel(res.getString("lblMinTimeStableMS"));
        lblMinTimeStableSEC = new JLabel(res.getString("lblMinTimeStableSEC"));

        titleTagValidationProcessing = new JABSFaddingLabel();
        titleTagValidationProcessing.setText(res.getString("titleTagValidationProcessing"));
        lblTagValidationInterval = new JLabel(res.getString("lblTagValidationInterval"));
        spTagValidationInterval = new JABSSpinField();
        // The validation interval defaults to 200 within 1 to 2000. The batch size defaults to 100
        // within 1 to 1000.
        spTagValidationInterval.setMinMaxValues(1, 2000);
        spTagValidationInterval.setValue((long) 200);
        lblTagValidationInterval.setLabelFor(spTagValidationInterval);
        lblTagValidationMS = new JLabel(res.getString("lblTagValidationMS"));
        lblMaxBatchSize = new JLabel(res.getString("lblMaxBatchSize"));
        spMaxBatchSize = new JABSSpinField();
        spMaxBatchSize.setMinMaxValues(1, 1000);
        spMaxBatchSize.setValue((long) 100);
        lblMaxBatchSize.setLabelFor(spMaxBatchSize);
        lblMaxBatchSizePieces = new JLabel(res.getString("lblMaxBatchSizePieces"));

        // The scan mode controls and the special scans table exist only with this module and are
        // null otherwise.
        if (hasSpecialResidentialScans) {
            lblScanMode = new JLabel();
            lblScanMode.setText(res.getString("lblScanMode"));
            rbScanMode = new ScanModeRBBtnGroup().createABSRBBtnGroup();
            rbScanMode.addPropertyChangeListener(this);
            workstationSpecialScansTable = new WorkstationSpecialScansTable(getParentFrame());
            workstationSpecialScansTable.setPreferredSize(new Dimension(100, 200));
        }

        // The PWB print combos are mandatory, but only exist with this module.
        if (hasPWBBasis) {
            //print settings for PWBBasis documents

            titleCloseBatchOptions = new JABSFaddingLabel();
            titleCloseBatchOptions.setText(res.getString("titleCloseBatchOptions"));

            cbAllowClosingBatch = new JABSCheckBox(res.getString("cbAllowClosingBatch"));

            lblPWBPrintOptions = new JLabel();
            lblPWBPrintOptions.setText(res.getString("lblPWBPrintOptions"));
            lblPrintSortList = new JLabel();
            lblPrintSortList.setText(res.getString("lblPrintSortList"));
            cmbPrintSortList = new PrintPWBOptionsomboModel().createComboBox(false);
            cmbPrintSortList.setNotNull(true);
            cmbPrintSortList.setPreferredSize(ABSGridBagPanel.SHORT_5_FIELD);
            lblPrintSortList.setLabelFor(cmbPrintSortList);

            lblPrintClientDelNote = new JLabel();
            lblPrintClientDelNote.setText(res.getString("lblPrintClientDelNote"));
            cmbPrintClientDelNote = new PrintPWBOptionsomboModel().createComboBox(false);
            cmbPrintClientDelNote.setNotNull(true);
            cmbPrintClientDelNote.setPreferredSize(ABSGridBagPanel.SHORT_5_FIELD);
            lblPrintClientDelNote.setLabelFor(cmbPrintClientDelNote);

            lblPrintCompiledDelList = new JLabel();
            lblPrintCompiledDelList.setText(res.getString("lblPrintCompiledDelList"));
            cmbPrintCompiledDelList = new PrintPWBOptionsomboModel().createComboBox(false);
            cmbPrintCompiledDelList.setNotNull(true);
            cmbPrintCompiledDelList.setPreferredSize(ABSGridBagPanel.SHORT_5_FIELD);
            lblPrintCompiledDelList.setLabelFor(cmbPrintCompiledDelList);

            lblPrintCustomerSticker = new JLabel();
            lblPrintCustomerSticker.setText(res.getString("lblPrintCustomerSticker"));
            cmbPrintCustomerSticker = new PrintPWBOptionsomboModel().createComboBox(false);
            cmbPrintCustomerSticker.setNotNull(true);
            cmbPrintCustomerSticker.setPreferredSize(ABSGridBagPanel.SHORT_5_FIELD);
            lblPrintCustomerSticker.setLabelFor(cmbPrintCustomerSticker);
        }

        //CGP workspots
        if (hasCGPWorkspots) {


            titleCGPWorkspots = new JABSFaddingLabel();
            titleCGPWorkspots.setText(res.getString("titleCGPWorkspots"));

            cbCGPWorkspotNumber = new JABSCheckBox(res.getString("cbCGPWorkspotNumber"));
            cbCGPWorkspotNumber.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    actionCGPWorkspotNumber();
                }
            });

            // The workspot number is positive and has at most 4 digits.
            txtCGPWorkspotNumber = new JABSNumberTextField();
            txtCGPWorkspotNumber.setNoOfChars(4);
            txtCGPWorkspotNumber.setPositive(true);
            txtCGPWorkspotNumber.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

            lblCGPWorkspotNumber = new JLabel();
            lblCGPWorkspotNumber.setText(res.getString("cbCGPWorkspotNumber"));
            lblCGPWorkspotNumber.setLabelFor(txtCGPWorkspotNumber);

            cbDistrict = new JABSCheckBox(res.getString("cbDistrict"));
            cbDistrict.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    actionCGPDistrict();
                }
            });

            cmbDistrict = DistrictComboBox.createComboBox();
            cmbDistrict.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

            lblDistrict = new JLabel();
            lblDistrict.setText(res.getString("cbDistrict"));
            lblDistrict.setLabelFor(cmbDistrict);

            lblAllowWorkspotFor = new JLabel();
            lblAllowWorkspotFor.setText(res.getString("lblAllowWorkspotFor"));
            cbHiCare = new JABSCheckBox(res.getString("cbHiCare"));
            cbSoilReceiving = new JABSCheckBox(res.getString("cbSoilReceiving"));
            cbSoilReceiving.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    actionSoilReceiving();
                }
            });
            cbCleanSortScan = new JABSCheckBox(res.getString("cbCleanSortScan"));
            cbCleanSortScan.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    actionCleanSortScan();
                }
            });
            cbRouteCollection = new JABSCheckBox(res.getString("cbRouteCollection"));
            cbSealScan = new JABSCheckBox(res.getString("cbSealScan"));
            cbSealOutscan = new JABSCheckBox(res.getString("cbSealOutscan"));
            cbSealOutscan.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    actionSealOutscan();
                }
            });

            lblNumberOfBoxes = new JLabel();
            lblNumberOfBoxes.setText(res.getString("lblNumberOfBoxes"));

            txtNumberOfBoxes = new JABSNumberTextField();
            txtNumberOfBoxes.setNoOfChars(3);
            txtNumberOfBoxes.setPositive(true);
            txtNumberOfBoxes.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

            lblBoxVolume = new JLabel();
            lblBoxVolume.setText(res.getString("lblBoxVolume"));

            txtBoxVolume = new JABSSpinField();
            txtBoxVolume.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

            lblBoxVolumeOutscan = new JLabel();
            lblBoxVolumeOutscan.setText(res.getString("lblBoxVolume"));

            txtBoxVolumeOutscan = new JABSSpinField();
            txtBoxVolumeOutscan.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);


            lblMinWeightLevel = new JLabel();
            lblMinWeightLevel.setText(res.getString("lblMinWeightLevel"));
            // The weight limits are positive values with up to 7 characters and 2 fraction digits.
            txtMinWeightLevel = new JABSRealTextField();
            txtMinWeightLevel.setNoOfChars(7);
            txtMinWeightLevel.setFractionDigits(2);
            txtMinWeightLevel.setPositive(true);
            txtMinWeightLevel.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
            lblMaxWeightLevel = new JLabel();
            lblMaxWeightLevel.setText(res.getString("lblMaxWeightLevel"));
            txtMaxWeightLevel = new JABSRealTextField();
            txtMaxWeightLevel.setNoOfChars(7);
            txtMaxWeightLevel.setFractionDigits(2);
            txtMaxWeightLevel.setPositive(true);
            txtMaxWeightLevel.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

        }



        titleMiscellaneous1 = new JABSFaddingLabel();
        titleMiscellaneous1.setText(res.getString("titleMiscellaneous"));

        titleMiscellaneous2 = new JABSFaddingLabel();
        titleMiscellaneous2.setText(res.getString("titleMiscellaneous"));

        titleClient = new JABSFaddingLabel();
        titleClient.setText(res.getString("titleClient"));

        cbAutomaticAddPrefix = new JABSCheckBox();
        cbAutomaticAddPrefix.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cbAutomaticAddPrefix.setText(res.getString("cbAutomaticAddPrefix_Text"));

        cbTouchScreenConected = new JABSCheckBox();
        cbTouchScreenConected.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cbTouchScreenConected.setText(res.getString("cbTouchScreenConnected_Text"));

        cbConfirmMultiReadScans = new JABSCheckBox();
        cbConfirmMultiReadScans.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        cbConfirmMultiReadScans.setText(res.getString("cbConfirmMultiReadScans_Text"));

        cbStartClientMaximized = new JABSCheckBox();
        cbStartClientMaximized.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cbStartClientMaximized.setText(res.getString("cbStartClientMaximized_Text"));

        cbConfirmClosingClient = new JABSCheckBox();
        cbConfirmClosingClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cbConfirmClosingClient.setText(res.getString("cbConfirmClosingClient_Text"));

        cbPreferenceOpenLastUsed = new JABSCheckBox();
        cbPreferenceOpenLastUsed.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cbPreferenceOpenLastUsed.setText(res.getString("cbPreferenceOpenLastUsed"));
        cbAutoCloseReportSelection = new JABSCheckBox();
        cbAutoCloseReportSelection.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cbAutoCloseReportSelection.setText(res.getString("cbAutoCloseReportSelection"));

        cbCreateDelScanAtInscan = new JABSCheckBox();
        cbCreateDelScanAtInscan.setText(res.getString("cbCreateDelScanAtInscan"));

        cbPrintCrSticker = new JABSCheckBox();
        cbPrintCrSticker.setText(res.getString("lblPrintCrSticker"));

        lblStockRoom = new JLabel();
        lblStockRoom.setText(res.getString("lblStockRoom_Text"));
        cmbStockRoom = StockRoomComboBox.createComboBox();
        cmbStockRoom.setNotNull(false);
        cmbStockRoom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cmbSocketProtocol = new HFSocketProtocolOptionsRBGroup().createComboBox();
        cmbSocketProtocol.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);

        lblSocketProtocol = new JLabel();
        lblSocketProtocol.setText(res.getString("lblSocketProtocol"));
        lblSocketProtocol.setLabelFor(cmbSocketProtocol);

        cbTCP_IPChipReader = new JABSCheckBox();
        cbTCP_IPChipReader.setText(res.getString("lblTCP_IPChipReader"));
        cbTCP_IPChipReader.addActionListener(ev -> checkBoxTCPIPChipReaderChanged());


        // cmbProductionProcessBuffer exists only when hasUHFBuffer is set. It is built before the
        // UHF reader block because the listeners added there refer to it. Every use of it below is
        // therefore wrapped in a hasUHFBuffer check, and that guard has to stay.
        if (hasUHFBuffer) {
            cmbProductionProcessBuffer = ProductionProcessBufferComboBox.createComboBox();
            cmbProductionProcessBuffer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

            lblProductionProcessBuffer = new JLabel();
            lblProductionProcessBuffer.setText(res.getString("lblProductionProcessBuffer_Text")); // NOI18N
            lblProductionProcessBuffer.setLabelFor(cmbProductionProcessBuffer);

        }

        if (hasUHFReader) {
            cmbMultiUHFReaderConfiguration = UHFReaderConfigurationComboBox.createComboBox();
            cmbMultiUHFReaderConfiguration.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            // The multi-reader listener refers to cbUnattendedUHFScanStation, cbShowAtUHFMonitor
            // and cbMultiReadScannerAttached. Those fields are assigned further down in this
            // method, so the listener must not be triggered before initialize has finished.
            cmbMultiUHFReaderConfiguration.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    // When a multi-reader configuration is selected, the unattended station can be
                    // enabled for users with rights. The UHF monitor option is enabled only while
                    // a multi-read scanner is attached; otherwise it is cleared and disabled so no
                    // stale tick remains.
                    if (cmbMultiUHFReaderConfiguration.getSelectedItem() != null) {
                        cbUnattendedUHFScanStation.setEnabled(hasRights());
                        if (cbMultiReadScannerAttached.isSelected()) {
                            cbShowAtUHFMonitor.setEnabled(hasRights());
                        } else {
                            cbShowAtUHFMonitor.setSelected(false);
                            cbShowAtUHFMonitor.setEnabled(false);
                        }

                        if (hasUHFBuffer) {
                            // Once a transaction type is in place, the SOILED_IN_GARMENTDISPENSER
                            // check always wins. With that type the buffer is cleared and locked
                            // even though a reader is configured.
                            if (isTransactionTypeSOILED_IN_GARMENTDISPENSER()) {
                                disableAndSelectNullcmbProductionProcessBuffer();
                            } else {
                                cmbProductionProcessBuffer.setEnabled(hasRights());
                            }
                        }
                    } else {
                        // With no multi-reader configuration, the unattended station cannot stay
                        // on. Clearing it also resets the transaction type controls that depend on
                        // it.
                        cbUnattendedUHFScanStation.setSelected(false);
                        cbUnattendedUHFScanStation.setEnabled(false);
                        resetTransactionTypesControls();
                        // A socket protocol counts as configured only when an item is selected and
                        // its option is not 0. Option 0 is treated the same as no selection here
                        // and in every listener below.
                        if (cbMultiReadScannerAttached.isSelected() && (cmbSocketProtocol.getSelectedItem() != null) && (cmbSocketProtocol.getSelectedOption() != 0)) {
                            cbShowAtUHFMonitor.setEnabled(hasRights());
                        } else {
                            cbShowAtUHFMonitor.setSelected(false);
                            cbShowAtUHFMonitor.setEnabled(false);
                        }


                        if (hasUHFBuffer) {
                            // Without a multi-reader, the buffer remains usable only through a
                            // configured socket protocol. The dispenser transaction type blocks it
                            // in either case.
                            if ((cmbSocketProtocol.getSelectedItem() != null) && (cmbSocketProtocol.getSelectedOption() != 0) && !isTransactionTypeSOILED_IN_GARMENTDISPENSER()) {
                                cmbProductionProcessBuffer.setEnabled(hasRights());
                            } else {
                                disableAndSelectNullcmbProductionProcessBuffer();
                            }
                        }
                    }
                }
            });


            cmbSingleUHFReaderConfiguration = UHFReaderConfigurationComboBox.createComboBox();
            cmbSingleUHFReaderConfiguration.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

            cbUHFTagReader = new JABSCheckBox();
            cbUHFTagReader.setText(res.getString("cbUHFTagReader"));
            cbUHFTagReader.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    cmbMultiUHFReaderConfiguration.setEnabled((cbUHFTagReader.isSelected()) && hasRights());
                    // The single-reader combo is enabled only when it has at least one entry. An
                    // empty model stays disabled even when the tag reader is ticked and the user
                    // has rights.
                    cmbSingleUHFReaderConfiguration.setEnabled((cbUHFTagReader.isSelected() && cmbSingleUHFReaderConfiguration.getModel().getSize() > 0) && hasRights());
                    // Unticking the tag reader clears both configurations. For the multi combo
                    // this also fires its item listener, which then switches off the unattended
                    // station and the monitor option.
                    if (!cbUHFTagReader.isSelected()) {
                        cmbMultiUHFReaderConfiguration.setSelectedNullItem();
                        cmbSingleUHFReaderConfiguration.setSelectedNullItem();
                    }
                }
            });
            lblUHFTagReaderMulti = new JLabel();
            lblUHFTagReaderMulti.setText(res.getString("lblUHFTagReaderMulti"));
            lblUHFTagReaderMulti.setLabelFor(cmbMultiUHFReaderConfiguration);
            lblUHFTagReaderSingle = new JLabel();
            lblUHFTagReaderSingle.setText(res.getString("lblUHFTagReaderSingle"));
            lblUHFTagReaderSingle.setLabelFor(cmbSingleUHFReaderConfiguration);


            cmbUHFConcentrator = UHFConcentratorComboBox.createComboBox();
            cmbUHFConcentrator.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            SelectionCriteria scUHF = new SelectionCriteria();
            // Concentrators are limited to the plant of the current business unit. The selection
            // is then cleared, so nothing is preselected.
            scUHF.addCondition("UHFConcentrator.plant_id", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
            cmbUHFConcentrator.refresh(scUHF);
            cmbUHFConcentrator.setSelectedNullItem();

            cmbTransactionType = TransactionTypeComboBox.createComboBox();
            cmbTransactionType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            if (hasUHFBuffer) {
                // This listener is registered only with the buffer module, because it calls into
                // cmbProductionProcessBuffer.
                cmbTransactionType.addItemListener(new ItemListener() {

                    public void itemStateChanged(ItemEvent e) {
                        // With no transaction type selected, the buffer must stay empty and
                        // disabled. The early return skips the ID cast, which would otherwise fail
                        // on a null item.
                        if (cmbTransactionType.getSelectedItem() == null) {//no transaction type selected - do not allow buffer to be set
                            disableAndSelectNullcmbProductionProcessBuffer();
                            return;
                        }
                        // Only type 19 makes the buffer mandatory. Every other type makes it
                        // optional again, so switching away from 19 relaxes the requirement.
                        if (19L == ((TransactionType) cmbTransactionType.getSelectedItem()).getID()) {//transaction type 19 selected - force mandatory buffer
                            cmbProductionProcessBuffer.setNotNull(true);
                        } else {
                            cmbProductionProcessBuffer.setNotNull(false);
                        }

                        // The dispenser check runs after setNotNull. A type can therefore mark the
                        // buffer as mandatory and still have it cleared and disabled here.
                        if (isTransactionTypeSOILED_IN_GARMENTDISPENSER()) {
                            disableAndSelectNullcmbProductionProcessBuffer();
                        } else {
                            cmbProductionProcessBuffer.setEnabled(hasRights());
                        }
                    }
                });
            }
            List<Long> transtypes = new ArrayList<Long>();

            transtypes.add(Long.valueOf(1L));
            transtypes.add(Long.valueOf(4L));
            // Type 19 is offered only with the buffer module. This matches the listener above,
            // which is registered only in that case.
            if (hasUHFBuffer) {
                transtypes.add(Long.valueOf(19L));
            }
            transtypes.add(Long.valueOf(73L));

            SelectionCriteria scTP = new SelectionCriteria();
            // The refresh restricts the combo to the IDs in transtypes. The selection is then
            // cleared so the user has to choose a type explicitly.
            scTP.addCondition("TRANSACTIONTYPE_ID", 17, transtypes, 9);
            cmbTransactionType.refresh(scTP);
            cmbTransactionType.setSelectedNullItem();

            cbTransTypeForProd = new JABSCheckBox();
            cbTransTypeForProd.setText(res.getString("lblTransactionType_TextProd"));
            cbTransTypeForProd.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    // Toggling the checkbox always clears the selected type. A type is mandatory
                    // and editable only while the box is ticked and the user has rights.
                    cmbTransactionType.setNotNull((cbTransTypeForProd.isSelected()) && hasRights());
                    cmbTransactionType.setSelectedNullItem();
                    cmbTransactionType.setEnabled((cbTransTypeForProd.isSelected()) && hasRights());
                }
            });


            // The container transaction type combo exists only with both the UHF reader and the
            // KNT module. Elsewhere cmbTransactionTypeKnt and cbTransTypeForKnt are never assigned
            // here.
            if (hasContainer) {
                cmbTransactionTypeKnt = TransactionTypeComboBox.createComboBox();
                cmbTransactionTypeKnt.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
                List<Long> transtypesKnt = new ArrayList<Long>();
                transtypesKnt.add(Long.valueOf(511L));
                transtypesKnt.add(Long.valueOf(520L));
                SelectionCriteria scTPk = new SelectionCriteria();
                scTPk.addCondition("TRANSACTIONTYPE_ID", 17, transtypesKnt, 9);
                cmbTransactionTypeKnt.refresh(scTPk);
                cmbTransactionTypeKnt.setSelectedNullItem();

                cbTransTypeForKnt = new JABSCheckBox();
                cbTransTypeForKnt.setText(res.getString("lblTransactionType_TextKnt"));
                cbTransTypeForKnt.addItemListener(new ItemListener() {

                    public void itemStateChanged(ItemEvent e) {
                        // This follows the same rule as the production type: ticking makes the
                        // field mandatory and editable, and any toggle clears the chosen type.
                        cmbTransactionTypeKnt.setNotNull((cbTransTypeForKnt.isSelected()) && hasRights());
                        cmbTransactionTypeKnt.setSelectedNullItem();
                        cmbTransactionTypeKnt.setEnabled((cbTransTypeForKnt.isSelected()) && hasRights());
                    }
                });
            }
            cbUnattendedUHFScanStation = new JABSCheckBox();
            cbUnattendedUHFScanStation.setText(res.getString("cbUnattendedUHFScanStation"));
            cbUnattendedUHFScanStation.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    // The concentrator is enabled and mandatory only if the plant has at least one
                    // concentrator. With none, an unattended station can be ticked without one
                    // being required.
                    if (cbUnattendedUHFScanStation.isSelected()) {
                        cmbUHFConcentrator.setEnabled((cmbUHFConcentrator.getModel().getSize() > 0) && hasRights());
                        cmbUHFConcentrator.setNotNull((cmbUHFConcentrator.getModel().getSize() > 0) && hasRights());
                        refreshTransactionTypesControls(null, cbUnattendedUHFScanStation.isSelected());
                    } else {
                        // Unticking clears the concentrator and lifts its mandatory flag, so a
                        // value hidden this way can never block saving.
                        cmbUHFConcentrator.setEnabled(false);
                        cmbUHFConcentrator.setNotNull(false);
                        cmbUHFConcentrator.setSelectedNullItem();
                        resetTransactionTypesControls();
                    }
                }
            });

            lblUHFConcentrator = new JLabel();
            lblUHFConcentrator.setText(res.getString("lblUHFConcentrator_Text")); // NOI18N
            lblUHFConcentrator.setLabelFor(cmbUHFConcentrator);

            cbShowAtUHFMonitor = new JABSCheckBox();
            cbShowAtUHFMonitor.setText(res.getString("cbShowAtUHFMonitor"));
        }


        lblIPAddress = new JLabel();
        lblIPAddress.setText(res.getString("lblIPAddress_Text")); // NOI18N
        txtIPAddress = new JABSStringTextField();
        txtIPAddress.setNotNull(false);
        txtIPAddress.setNoOfChars(20);
        txtIPAddress.setUppercase(true);
        txtIPAddress.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblIPAddress.setLabelFor(txtIPAddress);

        lblPort = new JLabel();
        lblPort.setText(res.getString("lblPort_Text")); // NOI18N
        txtPort = new JABSNumberTextField();
        txtPort.setNotNull(false);
        txtPort.setNoOfChars(4);
        txtPort.setPositive(true);

        lblUsernameHFConfiguration = new JLabel();
        lblUsernameHFConfiguration.setText(res.getString("lblUsernameHFConfig"));
        // The HF login and sensor fields start out hidden. The socket protocol listener shows them
        // only for option 7.
        lblUsernameHFConfiguration.setVisible(false);

        txtUsernameHFConfiguration = new JABSStringTextField();
        txtUsernameHFConfiguration.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtUsernameHFConfiguration.setVisible(false);

        lblUsernameHFConfiguration.setLabelFor(txtUsernameHFConfiguration);

        lblPasswordHFConfiguration = new JLabel();
        lblPasswordHFConfiguration.setText(res.getString("lblPasswordHFConfig"));
        lblPasswordHFConfiguration.setVisible(false);

        txtPasswordHFConfiguration = new JPasswordField();
        txtPasswordHFConfiguration.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtPasswordHFConfiguration.setVisible(false);

        lblPasswordHFConfiguration.setLabelFor(txtPasswordHFConfiguration);

        lblReaderIDHFConfiguration = new JLabel();
        lblReaderIDHFConfiguration.setText(res.getString("lblReaderIDHFConfig"));
        lblReaderIDHFConfiguration.setVisible(false);

        txtReaderIDHFConfiguration = new JABSStringTextField();
        txtReaderIDHFConfiguration.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtReaderIDHFConfiguration.setVisible(false);

        lblReaderIDHFConfiguration.setLabelFor(txtReaderIDHFConfiguration);

        lblCbUseHFSensor = new JLabel();
        lblCbUseHFSensor.setText(res.getString("lblCbUseHFSensor"));
        lblCbUseHFSensor.setVisible(false);

        cbUseHFSensor = new JABSCheckBox();
        cbUseHFSensor.setVisible(false);
        // The port field gets an explicit small size. It accepts positive numbers of at most 4
        // digits.
        txtPort.setPreferredSize(new Dimension(40, 19));
        lblPort.setLabelFor(txtPort);
        // Socket protocol option 7 shows the HF login and sensor fields, and any other option
        // hides them. These fields start out hidden, above, to match the initial state.
        cmbSocketProtocol.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {

                // option 7 needs the HF login fields
                if (cmbSocketProtocol.getSelectedOption() == 7) {
                    lblUsernameHFConfiguration.setVisible(true);
                    txtUsernameHFConfiguration.setVisible(true);
                    lblPasswordHFConfiguration.setVisible(true);
                    txtPasswordHFConfiguration.setVisible(true);
                    lblReaderIDHFConfiguration.setVisible(true);
                    txtReaderIDHFConfiguration.setVisible(true);
                    cbUseHFSensor.setVisible(true);
                    lblCbUseHFSensor.setVisible(true);
                } else {
                    lblUsernameHFConfiguration.setVisible(false);
                    txtUsernameHFConfiguration.setVisible(false);
                    lblPasswordHFConfiguration.setVisible(false);
                    txtPasswordHFConfiguration.setVisible(false);
                    lblReaderIDHFConfiguration.setVisible(false);
                    txtReaderIDHFConfiguration.setVisible(false);
                    cbUseHFSensor.setVisible(false);
                    lblCbUseHFSensor.setVisible(false);

                }
                // When a socket protocol is configured, the monitor option depends only on a
                // multi-read scanner being attached. Without one, it also needs a multi-reader
                // configuration. These are the same two paths used by the multi-reader listener.
                if (hasUHFReader) {
                    if ((cmbSocketProtocol.getSelectedItem() != null) && (cmbSocketProtocol.getSelectedOption() != 0)) {
                        if (cbMultiReadScannerAttached.isSelected()) {
                            cbShowAtUHFMonitor.setEnabled(hasRights());
                        } else {
                            cbShowAtUHFMonitor.setSelected(false);
                            cbShowAtUHFMonitor.setEnabled(false);
                        }
                    } else {
                        if (cbMultiReadScannerAttached.isSelected() && (cmbMultiUHFReaderConfiguration.getSelectedItem() != null)) {
                            cbShowAtUHFMonitor.setEnabled(hasRights());
                        } else {
                            cbShowAtUHFMonitor.setSelected(false);
                            cbShowAtUHFMonitor.setEnabled(false);
                        }
                    }
                }
                // The buffer is usable when the dispenser type is not selected and either a socket
                // protocol or a multi-reader configuration exists. In all other cases it is
                // cleared and disabled.
                if (hasUHFBuffer) {
                    if (!isTransactionTypeSOILED_IN_GARMENTDISPENSER()) {
                        if ((cmbSocketProtocol.getSelectedItem() != null) && (cmbSocketProtocol.getSelectedOption() != 0)) {
                            cmbProductionProcessBuffer.setEnabled(hasRights());
                        } else if (hasUHFReader && (cmbMultiUHFReaderConfiguration.getSelectedItem() != null)) {
                            cmbProductionProcessBuffer.setEnabled(hasRights());
                        } else {
                            disableAndSelectNullcmbProductionProcessBuffer();
                        }
                    } else {
                        disableAndSelectNullcmbProductionProcessBuffer();
                    }
                }
            }
        });

        if (hasBagTransfer) {
            titleDigitalOutput = new JABSFaddingLabel();
            titleDigitalOutput.setText(res.getString("titleDigitalOutput"));

            lblDigitalOutputCardNumber = new JLabel();
            lblDigitalOutputCardNumber.setText(res.getString("lblDigitalOutputCardNumber")); // NOI18N

            txtDigitalOutputCardNumber = new JABSNumberTextField();
            txtDigitalOutputCardNumber.setNotNull(false);
            txtDigitalOutputCardNumber.setNoOfChars(1);
            txtDigitalOutputCardNumber.setPositive(true);
            txtDigitalOutputCardNumber.setPreferredSize(new Dimension(40, 19));
            lblDigitalOutputCardNumber.setLabelFor(txtDigitalOutputCardNumber);

            lblDigitalOutputPortNumber = new JLabel();
            lblDigitalOutputPortNumber.setText(res.getString("lblDigitalOutputPortNumber")); // NOI18N

            txtDigitalOutputPortNumber = new JABSNumberTextField();
            txtDigitalOutputPortNumber.setNotNull(false);
            txtDigitalOutputPortNumber.setNoOfChars(2);
            txtDigitalOutputPortNumber.setPositive(true);
            txtDigitalOutputPortNumber.setPreferredSize(new Dimension(40, 19));
            lblDigitalOutputPortNumber.setLabelFor(txtDigitalOutputPortNumber);

            lblDigitalOutputChannelNumber = new JLabel();
            lblDigitalOutputChannelNumber.setText(res.getString("lblDigitalOutputChannelNumber")); // NOI18N

            txtDigitalOutputChannelNumber = new JABSNumberTextField();
            txtDigitalOutputChannelNumber.setNotNull(false);
            txtDigitalOutputChannelNumber.setNoOfChars(2);
            txtDigitalOutputChannelNumber.setPositive(true);
            txtDigitalOutputChannelNumber.setPreferredSize(new Dimension(40, 19));
            lblDigitalOutputChannelNumber.setLabelFor(txtDigitalOutputChannelNumber);
        }

        lblPutUpDocuments = new JLabel();
        lblPutUpDocuments.setText(res.getString("lblPutUpDocuments_Text"));
        putUpDocumentsOptions = new String[3];
        putUpDocumentsOptions[0] = res.getString("PutUpDocuments_0");
        putUpDocumentsOptions[1] = res.getString("PutUpDocuments_1");
        putUpDocumentsOptions[2] = res.getString("PutUpDocuments_2");
        cmbPutUpDocuments = new JComboBox(putUpDocumentsOptions);
        cmbPutUpDocuments.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblPutUpDocuments.setLabelFor(cmbPutUpDocuments);


        if (hasGarmentBatchSort) {
            lblGarmentBatchScan = new JLabel();
            lblGarmentBatchScan.setText(res.getString("lblGarmentBatchScan_Text"));
            cmbGarmentBatchScan = new GarmentBatchScanComboModel().createComboBox(false);
            cmbGarmentBatchScan.setNotNull(true);
            cmbGarmentBatchScan.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            lblGarmentBatchScan.setLabelFor(cmbGarmentBatchScan);
        }

        // Each configuration table receives this form as its owner.
        comportConfigurations = new ComportConfigurationTable(this);
        comportConfigurations.setPreferredSize(new Dimension(350, 400));

        formPrintConfigurations = new FormPrintConfigurationTable(this);
        formPrintConfigurations.setPreferredSize(new Dimension(350, 400));

        printerPerWorkstation = new PrinterPerWorkstationTable(this);
        printerPerWorkstation.setPreferredSize(new Dimension(350, 400));

        workstationPrinter = new WorkstationPrinterTable(this);
        workstationPrinter.setPreferredSize(new Dimension(350, 400));

        cbKeyboardScannerAttached = new JABSCheckBox();
        cbKeyboardScannerAttached.setText(res.getString("cbKeyboardScannerAttached")); // NOI18N

        cbMultiReadScannerAttached = new JABSCheckBox();
        cbMultiReadScannerAttached.setText(res.getString("cbMultiReadScannerAttached")); // NOI18N
        cbMultiReadScannerAttached.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Whenever the confirmation checkbox is disabled, it is also unticked. This
                // prevents a hidden true value from being kept when the scanner option changes.
                if (!cbConfirmMultiReadScans.isEnabled()) {
                    cbConfirmMultiReadScans.setSelected(false);
                }
                if (hasUHFReader) {
                    // Attaching a scanner enables the monitor option only if a reader or socket
                    // protocol is configured; otherwise the option keeps its current state.
                    // Detaching always clears and disables it.
                    if (cbMultiReadScannerAttached.isSelected()) {
                        if ((cmbMultiUHFReaderConfiguration.getSelectedItem() != null) || ((cmbSocketProtocol.getSelectedItem() != null) && (cmbSocketProtocol.getSelectedOption() != 0))) {
                            cbShowAtUHFMonitor.setEnabled(hasRights());
                        }
                    } else {
                        cbShowAtUHFMonitor.setSelected(false);
                        cbShowAtUHFMonitor.setEnabled(false);
                    }
                }
            }
        });

        cbPrintContainerStickers = new JABSCheckBox();
        cbPrintContainerStickers.setText(res.getString("cbPrintContainerStickers")); // NOI18N
        cbPrintContainerStickers.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The auto-print option is driven only while it is visible. Each toggle of the
                // parent box unticks it, so it always has to be chosen again.
                if (cbAutoPrintCntSticker.isVisible()) {
                    cbAutoPrintCntSticker.setEnabled(cbPrintContainerStickers.isSelected());
                    cbAutoPrintCntSticker.setSelected(false);
                }
            }
        });

        cbAutoPrintCntSticker = new JABSCheckBox();
        cbAutoPrintCntSticker.setText(res.getString("cbAutoPrintCntSticker")); // NOI18N
        boolean isCustomerCLO = false;
        try {
            // The database code is compared without regard to case. If the lookup fails, the error
            // is only logged and the option stays hidden.
            isCustomerCLO = CustomerCode.CLO.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "");
            isCustomerCLO = false;
        }
        cbAutoPrintCntSticker.setVisible(isCustomerCLO);//visible ONLY for CLO

        cbCopyDeliveryNote = new JABSCheckBox();
        cbCopyDeliveryNote.setText(res.getString("cbCopyDeliveryNote")); // NOI18N

        lblDefDept = new JLabel();
        lblDefDept.setText(res.getString("lblDefDept_Text")); // NOI18N
        txtDefDept = new JABSNumberTextField();
        // The default department is mandatory, positive and at most 6 digits.
        txtDefDept.setNotNull(true);
        txtDefDept.setNoOfChars(6);
        txtDefDept.setPositive(true);
        txtDefDept.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblDefDept.setLabelFor(txtDefDept);

        lblDefWeighing = new JLabel();
        lblDefWeighing.setText(res.getString("lblDefWeighingCatCode"));
        txtDefWeighingCode = new JABSStringTextField();
        txtDefWeighingCode.setNoOfChars(6);
        txtDefWeighingCode.setUppercase(true);
        txtDefWeighingCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        if (hasSignalLights) {
            cbSignalLightsSet = new JABSCheckBox(res.getString("cbSignalLightsSet"));
            cbSignalLightsSet.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    signalLightsSetClicked();
                }
            });

            cmbSignalLightsSet = SignalLightsSetComboBox.createComboBox();
            // No signal light set is preselected.
            cmbSignalLightsSet.setSelectedItem(null);
        }

        if (hasImageViewer) {
            cbWebCam = new JABSCheckBox(res.getString("cbWebCam"));
            cbWebCam.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    actionWebCamSelected();
                }
            });

            lblImageSize = new JLabel();
            lblImageSize.setText(res.getString("lblImageSize"));
            cmbImageSize = new WorkstationTableModel.ImageSizeRBBtnGroup(false).createComboBox(false);
            cmbImageSize.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            lblImageSize.setLabelFor(cmbImageSize);

            lblDriverName = new JLabel();
            lblDriverName.setText(res.getString("lblDriverName"));
            txtDriverName = new JABSStringTextField();
            txtDriverName.setNoOfChars(20);
            txtDriverName.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            lblDriverName.setLabelFor(txtDriverName);

            lblDeviceName = new JLabel();
            lblDeviceName.setText(res.getString("lblDeviceName"));
            txtDeviceName = new JABSStringTextField();
            txtDeviceName.setNoOfChars(20);
            txtDeviceName.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            lblDeviceName.setLabelFor(txtDeviceName);

        }

        cbSpecificReportServerCluster = new JABSCheckBox();
        cbSpecificReportServerCluster.setText(res.getString("cbSpecificReportServerCluster")); // NOI18N
        cbSpecificReportServerCluster.setSelected(false);
        cbSpecificReportServerCluster.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionReportServerSelected();
            }
        });
        // The cluster combo offers only clusters whose active flag is "Y". It starts disabled and
        // empty, and is unlocked through its checkbox. Highlighting marks a stored cluster that is
        // no longer in the list.
        cmbReportServerCluster = ReportServerClusterComboBox.createComboBoxWithInvalidHightlight();
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("active", 1, "Y", 9);
        cmbReportServerCluster.populateComboBox(sc);
        cmbReportServerCluster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbReportServerCluster.setEnabled(false);
        cmbReportServerCluster.setSelectedItem(null);
        cmbReportServerCluster.setHighlightUnavailableObject(true);

        cbServicedByLocalPrintServer = new JABSCheckBox();
        cbServicedByLocalPrintServer.setText(res.getString("cbServicedByLocalPrintServer")); // NOI18N
        cbServicedByLocalPrintServer.setSelected(false);
        cbServicedByLocalPrintServer.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionLocalPrintServerSelected();
            }
        });
        // The local print server combo follows the same pattern: it starts disabled with no
        // selection, and is enabled from its checkbox. An unavailable stored server is
        // highlighted.
        cmbLocalPrintServer = LocalPrintServerComboBox.createComboBoxWithInvalidHightlight();
        cmbLocalPrintServer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbLocalPrintServer.setEnabled(false);
        cmbLocalPrintServer.setSelectedItem(null);
        cmbLocalPrintServer.setHighlightUnavailableObject(true);



        //Carbus
        if (hasCarbus) {

            titleResidential = new JABSFaddingLabel();
            titleResidential.setText(res.getString("titleResidential"));

            cbResidentialSortingSystem = new JABSCheckBox();
            cbResidentialSortingSystem.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
            cbResidentialSortingSystem.setText(res.getString("cbResidentialSortingSystem_Text"));
            cbResidentialSortingSystem.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    actionResidentialSortingSystem();
                }
            });

            lblResidentialIPAddress = new JLabel();
            lblResidentialIPAddress.setText(res.getString("lblResidentialIPAddress_Text")); // NOI18N
            txtResidentialIPAddress = new JABSStringTextField();
            txtResidentialIPAddress.setNotNull(false);
            txtResidentialIPAddress.setNoOfChars(20);
            txtResidentialIPAddress.setUppercase(true);
            txtResidentialIPAddress.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            lblResidentialIPAddress.setLabelFor(txtResidentialIPAddress);

            lblResidentialPort = new JLabel();
            lblResidentialPort.setText(res.getString("lblResidentialPort_Text")); // NOI18N
            txtResidentialPort = new JABSNumberTextField();
            txtResidentialPort.setNotNull(false);
            txtResidentialPort.setNoOfChars(4);
            txtResidentialPort.setPositive(true);
            txtResidentialPort.setPreferredSize(ABSGridBagPanel.TINY_2_FIELD);
            lblResidentialPort.setLabelFor(txtResidentialPort);
            lblResidentialRackNo = new JLabel();
            lblResidentialRackNo.setText(res.getString("lblResidentialRackNo_Text")); // NOI18N
            txtResidentialRackNo = new JABSNumberTextField();
            txtResidentialRackNo.setNotNull(false);
            // The rack number allows up to 2 digits and the error box number up to 3, both
            // positive.
            txtResidentialRackNo.setNoOfChars(2);
            txtResidentialRackNo.setPositive(true);
            txtResidentialRackNo.setPreferredSize(ABSGridBagPanel.TINY_2_FIELD);
            lblResidentialRackNo.setLabelFor(txtResidentialRackNo);
            lblResidentialErrorBoxNo = new JLabel();
            lblResidentialErrorBoxNo.setText(res.getString("lblResidentialErrorBoxNo_Text")); // NOI18N
            txtResidentialErrorBoxNo = new JABSNumberTextField();
            txtResidentialErrorBoxNo.setNotNull(false);
            txtResidentialErrorBoxNo.setNoOfChars(3);
            txtResidentialErrorBoxNo.setPositive(true);
            txtResidentialErrorBoxNo.setPreferredSize(ABSGridBagPanel.TINY_2_FIELD);
            lblResidentialErrorBoxNo.setLabelFor(txtResidentialErrorBoxNo);
        }
        // The strap label option exists only with this module.
        if (hasGuaranteedMinimumDelivery) {
            cbPrintStrapLabel = new JABSCheckBox();
            cbPrintStrapLabel.setText(res.getString("cbPrintStrapLabel"));
        }



    }

}
