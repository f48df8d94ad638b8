package obvatia.forms.applicationaccess;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.PlantDepartmentComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTimeZoneComboBox;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JWorkstation extends JABSPresentationObject {

    transient ABSResourceBundle res;

// Panel
    protected ABSGridBagPanel panelMain;

// Components
    protected JLabel lblCode;
    protected JABSStringTextField txtCode;
    protected JLabel lblDescription;
    protected JABSDescriptionField txtDescription;
    protected JLabel lblBusinessUnit;
    protected BusinessUnitComboBox cmbBusinessUnit;
    protected JABSFaddingLabel titleSettings;
	protected JTabbedPane settingsPanel;
    protected JTabbedPane softwareSettings;
    protected JPanel printerPerWorkstationPanel;
    protected JPanel printSettings;
    protected JPanel labelPrinters;
// Delivery Note Settings
    protected ABSGridBagPanel deliveryNoteSettingsPanel;
    protected ABSGridBagPanel deliveryNoteOptionsPanel;
    protected JABSFaddingLabel titleDeliveryNote;
    protected JABSFaddingLabel titleOptionalFields;
    protected JABSFaddingLabel titleOptionalButtons;
    protected JLabel lblAddOutscans;
    protected JComboBox cmbAddOutscans;
    protected JABSFaddingLabel titlePrinting;
    protected JLabel lblDeliveryNote;
    protected JABSOptionsComboBox cmbDelNotePrintAndProcess;
    protected JLabel lblPrintOrderForm;
    protected JABSOptionsComboBox cmbPrintOrderForm;
    protected JABSCheckBox cbAllowFreeOfCharge;
    protected JABSCheckBox cbFinalizeDeliveryNotes;
    protected JLabel lblAddForCounting;
    protected JComboBox cmbAddForCounting;
    protected JComboBox cmbOutscanPoolItems;
    protected JLabel lblOutscanPoolItems;
    protected JLabel lblTimezone;
    protected JABSTimeZoneComboBox cmbTimezone;
	
    protected JLabel lblPackingDepartment;
    protected PlantDepartmentComboBox cmbPlantDepartment;
    protected JLabel lblInquiryDeliveryNotes;
    protected ABSRBBtnGroup btnGroupInquiryDeliveryNotes;
    protected JABSCheckBox cbDNEmployeeNr;
    protected JABSCheckBox cbDelProdFromCPL;
    protected JABSCheckBox cbDelCircInv;
    protected JLabel lblAllowAdding;
    protected JABSCheckBox cbDelNoteAllPlantDepartments;
    protected JABSCheckBox cbDNAllowDelVariations;
    protected JABSFaddingLabel titleControls;
    protected JABSCheckBox cbHideMPDNCancelButton;
    protected JABSCheckBox cbHideMPDNEmailButton;
    protected JABSCheckBox cbHideMPDNAssignlButton;
    protected JABSCheckBox cbDNRecordContainerNo;
    protected JABSCheckBox cbDNRecordWeight;
// Weighing
    protected ABSGridBagPanel weighingPanel;
    protected JABSFaddingLabel titleWeighing;
    protected JLabel lblSoilClean;
    protected ABSRBBtnGroup btnGroupSoilClean;
    protected JABSCheckBox cbWAllowChangingInPast; 
    protected JABSCheckBox cbWAllowChangingDefaultDate; 
    protected JABSCheckBox cbWAllowCreationInPastWeek;
    protected JABSCheckBox cbWEmployeeNr;
    protected JABSCheckBox cbWOnlyProcessing;
    // Multi Reading Panel
    private ABSGridBagPanel multiReadingPanel;
    private JABSFaddingLabel titleOperationMode;
    private ABSRBBtnGroup rbOperationMode;
    
    private JLabel lblMinTimeStableTagCount;
    private JABSSpinField spMinTimeStableTagCount;
    
    private JLabel lblClearScreenAfter;
    private JABSSpinField spClearScreenAfter;

    private JLabel lblMinTimeStableMS;
    private JLabel lblMinTimeStableSEC;

    private JABSFaddingLabel titleTagValidationProcessing;
    private JLabel lblTagValidationInterval;
    private JABSSpinField spTagValidationInterval;
    private JLabel lblTagValidationMS;

    private JLabel lblMaxBatchSize;
    private JABSSpinField spMaxBatchSize;
    private JLabel lblMaxBatchSizePieces;

// Miscellaneous settings
    protected ABSGridBagPanel miscellaneousPanel;
    protected ABSGridBagPanel residentialPanel;
    protected JABSFaddingLabel titleMiscellaneous1;
    protected JABSFaddingLabel titleMiscellaneous2;
    protected JABSFaddingLabel titleClient;
    protected JABSCheckBox cbAutomaticAddPrefix;
    protected JABSCheckBox cbTouchScreenConected;
    protected JABSCheckBox cbConfirmMultiReadScans;
    protected JABSCheckBox cbStartClientMaximized;
    protected JABSCheckBox cbConfirmClosingClient;
    protected JABSCheckBox cbPreferenceOpenLastUsed;// preferences that open last used after print reports
    protected JABSCheckBox cbAutoCloseReportSelection;

    protected JABSCheckBox cbCreateDelScanAtInscan;
    protected JABSCheckBox cbPrintCrSticker;
    
    protected JLabel lblStockRoom;   
    
    boolean hasContainer;
 
     @Override
     protected void jbInit() {
         // Runs first because every component placed below is read from a field, and the panels
         // take whatever those fields hold when this method runs.
         initialize();
         panelMain = new ABSGridBagPanel();        
         panelMain.addComponent(lblCode, 1, 1);
         panelMain.addComponent(txtCode, 1, 2);
         panelMain.addComponent(lblDescription, 2, 1);
         panelMain.addComponent(txtDescription, 2, 2);
         panelMain.addComponent(lblBusinessUnit, 3, 1);
         panelMain.addComponent(cmbBusinessUnit, 3, 2);
         panelMain.addFilledComponent(titleSettings, 4, 1, 4, 1, 2);

         settingsPanel = new JTabbedPane();
         softwareSettings = new JTabbedPane();
         deliveryNoteSettingsPanel = new ABSGridBagPanel();
         deliveryNoteOptionsPanel = new ABSGridBagPanel();

         //Delivery Note settings
         int indexDeliveryNoteSettingsPanel = 1;
         // Rows here come from a running counter. A post-increment in a call moves the next item
         // down a row, and a plain index keeps it on the same row. Each label uses the plain index
         // so its control lands beside it.
         deliveryNoteSettingsPanel.addFilledComponent(titleDeliveryNote, indexDeliveryNoteSettingsPanel++, 1, 3, 1, 2);
         deliveryNoteSettingsPanel.addComponent(lblInquiryDeliveryNotes, indexDeliveryNoteSettingsPanel, 1);
         // The three inquiry radio buttons share one label and stack in column 2, one per row,
         // starting on the label's row.
         deliveryNoteSettingsPanel.addComponent(btnGroupInquiryDeliveryNotes.getRBButton(1), indexDeliveryNoteSettingsPanel++, 2, 2, 1);
         deliveryNoteSettingsPanel.addComponent(btnGroupInquiryDeliveryNotes.getRBButton(2), indexDeliveryNoteSettingsPanel++, 2, 2, 1);
         deliveryNoteSettingsPanel.addComponent(btnGroupInquiryDeliveryNotes.getRBButton(3), indexDeliveryNoteSettingsPanel++, 2, 2, 1);
         deliveryNoteSettingsPanel.addComponent(cbDelNoteAllPlantDepartments, indexDeliveryNoteSettingsPanel++, 2, 2, 1);
         deliveryNoteSettingsPanel.addComponent(lblAllowAdding, indexDeliveryNoteSettingsPanel, 1);
         deliveryNoteSettingsPanel.addComponent(cmbDNAllowAddingProducts, indexDeliveryNoteSettingsPanel++, 2, 2, 1);
         deliveryNoteSettingsPanel.addComponent(cbDNAllowDelVariations, indexDeliveryNoteSettingsPanel++, 2, 2, 1);

         deliveryNoteSettingsPanel.addFilledComponent(titlePrinting, indexDeliveryNoteSettingsPanel++, 1, 3, 1, 2);
         deliveryNoteSettingsPanel.addComponent(lblDeliveryNote, indexDeliveryNoteSettingsPanel, 1);
         deliveryNoteSettingsPanel.addComponent(cmbDelNotePrintAndProcess, indexDeliveryNoteSettingsPanel++, 2, 2, 1);
         deliveryNoteSettingsPanel.addComponent(lblPrintOrderForm, indexDeliveryNoteSettingsPanel, 1);
         deliveryNoteSettingsPanel.addComponent(cmbPrintOrderForm, indexDeliveryNoteSettingsPanel++, 2, 2, 1);
         // The container-sticker checkbox and the auto-print checkbox share a row in columns 2 and
         // 3. Only the second call advances the row.
         deliveryNoteSettingsPanel.addComponent(cbPrintContainerStickers, indexDeliveryNoteSettingsPanel, 2, 2, 1);
         deliveryNoteSettingsPanel.addComponent(cbAutoPrintCntSticker, indexDeliveryNoteSettingsPanel++, 3, 2, 1);
         // The copy checkbox keeps its row whether or not the strap-label checkbox joins it. The
         // row advance is therefore done once, after the condition, so the layout below is the
         // same in both cases.
         deliveryNoteSettingsPanel.addComponent(cbCopyDeliveryNote, indexDeliveryNoteSettingsPanel, 2, 2, 1);
         if (hasGuaranteedMinimumDelivery) {
            deliveryNoteSettingsPanel.addComponent(cbPrintStrapLabel, indexDeliveryNoteSettingsPanel, 3, 2, 1);
         }
        // This advance must stay outside the if above, or the Controls title would overwrite the
        // copy row when the strap label is absent.
        indexDeliveryNoteSettingsPanel++;
         deliveryNoteSettingsPanel.addFilledComponent(titleControls, indexDeliveryNoteSettingsPanel++, 1, 3, 1, 2);
         deliveryNoteSettingsPanel.addComponent(cbHideMPDNEmailButton, indexDeliveryNoteSettingsPanel++, 1, 2, 1);
         deliveryNoteSettingsPanel.addComponent(cbHideMPDNCancelButton, indexDeliveryNoteSettingsPanel++, 1, 2, 1);
         deliveryNoteSettingsPanel.addComponent(cbHideMPDNAssignlButton, indexDeliveryNoteSettingsPanel++, 1, 2, 1);

         int indexDeliveryNoteOptionsPanel = 1;
         deliveryNoteOptionsPanel.addFilledComponent(titleOptionalFields, indexDeliveryNoteOptionsPanel++, 1, 3, 1, 2);        
         // The employee-number and product-from-list checkboxes share a row, and only the second
         // one advances it. The circulating-inventory and weight checkboxes are paired the same
         // way on the next row.
         deliveryNoteOptionsPanel.addFilledComponent(cbDNEmployeeNr, indexDeliveryNoteOptionsPanel, 1, 2, 1, 2);
         deliveryNoteOptionsPanel.addFilledComponent(cbDelProdFromCPL, indexDeliveryNoteOptionsPanel++, 3);
         deliveryNoteOptionsPanel.addFilledComponent(cbDelCircInv, indexDeliveryNoteOptionsPanel, 3);
         deliveryNoteOptionsPanel.addFilledComponent(cbDNRecordWeight, indexDeliveryNoteOptionsPanel++, 1, 2, 1, 2);
         deliveryNoteOptionsPanel.addFilledComponent(cbAllowFreeOfCharge, indexDeliveryNoteOptionsPanel++, 1, 2, 1, 2);
         deliveryNoteOptionsPanel.addFilledComponent(cbFinalizeDeliveryNotes, indexDeliveryNoteOptionsPanel++, 1, 2, 1, 2);
         deliveryNoteOptionsPanel.addFilledComponent(titleOptionalButtons, indexDeliveryNoteOptionsPanel++, 1, 3, 1, 2);
         deliveryNoteOptionsPanel.addComponent(lblAddOutscans, indexDeliveryNoteOptionsPanel, 1);
         deliveryNoteOptionsPanel.addComponent(cmbAddOutscans, indexDeliveryNoteOptionsPanel++, 2);
         deliveryNoteOptionsPanel.addComponent(lblAddForCounting, indexDeliveryNoteOptionsPanel, 1);
         deliveryNoteOptionsPanel.addComponent(cmbAddForCounting, indexDeliveryNoteOptionsPanel++, 2);
         deliveryNoteOptionsPanel.addComponent(lblOutscanPoolItems, indexDeliveryNoteOptionsPanel, 1);
         deliveryNoteOptionsPanel.addComponent(cmbOutscanPoolItems, indexDeliveryNoteOptionsPanel++, 2);
         // The optional pack row comes last, so hiding it leaves no gap in the rows above.
         if (isServicedByORBU) {
            deliveryNoteOptionsPanel.addComponent(lblOutscanORPacks, indexDeliveryNoteOptionsPanel, 1);
            deliveryNoteOptionsPanel.addComponent(cmbOutscanORPacks, indexDeliveryNoteOptionsPanel++, 2);
         }
         
 // Weighing settings
         weighingPanel = new ABSGridBagPanel();
         // This panel uses fixed row numbers, so inserting a row means renumbering every call
         // below it.
         weighingPanel.addFilledComponent(titleWeighing, 1, 1, 3, 1, 2);
         weighingPanel.addComponent(lblSoilClean, 2, 1);
         weighingPanel.addComponent(btnGroupSoilClean.getRBButton(1), 2, 2, 2, 1);
         weighingPanel.addComponent(btnGroupSoilClean.getRBButton(2), 3, 2, 2, 1);
         weighingPanel.addComponent(cbWAllowChangingInPast, 4, 2, 2, 1);
         weighingPanel.addComponent(cbWAllowChangingDefaultDate, 5, 2, 2, 1);
         // An empty label of tiny preferred size fills column 2 on row 6. This pushes the
         // past-week checkbox into column 3 so it appears indented under the two options above.
         JLabel dummy = new JLabel();
         dummy.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
         weighingPanel.addComponent(dummy, 6, 2, 1, 1);
         weighingPanel.addComponent(cbWAllowCreationInPastWeek,6 , 3 , 1, 1);
         weighingPanel.addComponent(cbWEmployeeNr, 7, 2, 2, 1);
         weighingPanel.addComponent(cbWOnlyProcessing, 8, 2, 2, 1);
         weighingPanel.addComponent(lblDefDept, 9, 1);
         weighingPanel.addComponent(txtDefDept, 9, 2);
         weighingPanel.addComponent(lblDefWeighing, 10, 1);
         weighingPanel.addComponent(txtDefWeighingCode, 10, 2, 2, 1);
       // Multi reading settings
        int idx = 1;
        multiReadingPanel = new ABSGridBagPanel();
        multiReadingPanel.addFilledComponent(titleOperationMode, idx, 1, 4, 1, 2);
        idx++;
        // Operation-mode buttons are taken by index 0 and 1, while other button groups in this
        // method are read from 1. The indices follow what each group was built with.
        multiReadingPanel.addComponent(rbOperationMode.getRBButton(0), idx, 1, 2, 1);
        idx++;
        // A four-space label takes column 1 so the settings under the first operation mode appear
        // indented beneath its radio button.
        multiReadingPanel.addComponent(new JLabel("    "), idx, 1);
        multiReadingPanel.addComponent(lblMinTimeStableTagCount, idx, 2);
        multiReadingPanel.addComponent(spMinTimeStableTagCount, idx, 3);
        multiReadingPanel.addComponent(lblMinTimeStableMS, idx, 4);
        idx++;
        multiReadingPanel.addComponent(new JLabel("    "), idx, 1);
        multiReadingPanel.addComponent(lblClearScreenAfter, idx, 2);
        multiReadingPanel.addComponent(spClearScreenAfter, idx, 3);
        multiReadingPanel.addComponent(lblMinTimeStableSEC, idx, 4);
        idx++;
        // The row is advanced twice here, once in the call and once on the next line. This leaves
        // one empty row before the tag-validation title.
        multiReadingPanel.addComponent(rbOperationMode.getRBButton(1), idx++, 1, 2, 1);
        idx++;
        multiReadingPanel.addFilledComponent(titleTagValidationProcessing, idx, 1, 4, 1, 2);
        idx++;
        // This spans five columns, one more than the title above, so the long checkbox text is not
        // clipped by the spinner columns.
        multiReadingPanel.addFilledComponent(cbConfirmMultiReadScans, idx, 1, 5, 1, 2);
        idx++;
        multiReadingPanel.addComponent(lblTagValidationInterval, idx, 1, 2, 1);
        multiReadingPanel.addComponent(spTagValidationInterval, idx, 3);
        multiReadingPanel.addComponent(lblTagValidationMS, idx, 4);
        idx++;
        multiReadingPanel.addComponent(lblMaxBatchSize, idx, 1, 2, 1);
        multiReadingPanel.addComponent(spMaxBatchSize, idx, 3);
        multiReadingPanel.addComponent(lblMaxBatchSizePieces, idx, 4);
         
        // Defaults to false, so the module-dependent checkbox is simply left out if the lookup
        // throws. The exception goes to the handler and building the form carries on.
        boolean batchInscan =  false;
        try {
            // The module check is made for the plant of the current business unit at the time the
            // form is built, not for the workstation being edited.
            batchInscan =  ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"BATCHINSCAN"  );
        } catch (Exception e) {
           ExceptionHandler.handle(e);
        }
        
        // Same pattern as above: the sticker checkbox is shown only when this lookup succeeds and
        // returns true.
        boolean hasPrintCrSticker =  false;
        try {
            hasPrintCrSticker =  ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"PRINTCRSTICKER"  );
        } catch (Exception e) {
           ExceptionHandler.handle(e);
        }

 // Miscellaneous settings
        miscellaneousPanel = new ABSGridBagPanel(); // left side
        // The left column holds module and record options, and column 3 holds client preferences
        // under the Client title.
        idx = 1;
        // Uses idx without incrementing, so the Client title shares row 1 with the first
        // Miscellaneous title placed next.
        miscellaneousPanel.addFilledComponent(titleClient, idx,3 , 1, 1, 2);

        miscellaneousPanel.addFilledComponent(titleMiscellaneous1, idx++, 1, 2, 1, 2); 
        miscellaneousPanel.addFilledComponent(cbAutomaticAddPrefix, idx, 1, 2, 1, 2);
        miscellaneousPanel.addComponent(cbStartClientMaximized, idx++, 3, 1, 1);
        miscellaneousPanel.addFilledComponent(cbDNRecordContainerNo, idx, 1, 2, 1, 2);
        miscellaneousPanel.addComponent(cbConfirmClosingClient, idx++, 3, 1, 1);
 
        // the preference checkbox goes into the first row that has a module checkbox on the left
        boolean cbPrefAdded = false;
        
        // With neither module present, this block and the next add nothing and leave idx
        // unchanged.
        if (batchInscan){
            miscellaneousPanel.addFilledComponent(cbCreateDelScanAtInscan, idx, 1, 2, 1, 2);
            // The flag is always false at this point, but the check keeps this block in line with
            // the sticker block below. The blocks can then be reordered without placing the
            // checkbox twice.
            if (!cbPrefAdded) {
                miscellaneousPanel.addComponent(cbPreferenceOpenLastUsed, idx, 3, 1, 1);
                cbPrefAdded = true;
            }
            idx++;
        }
        
        if (hasPrintCrSticker){  //if module on
            
            miscellaneousPanel.addFilledComponent(cbPrintCrSticker, idx, 1, 2, 1, 2);
            // Reached with the flag still false only when the batch-inscan module is off. The
            // sticker checkbox then takes the row the batch-inscan one would have used.
            if (!cbPrefAdded){
                miscellaneousPanel.addComponent(cbPreferenceOpenLastUsed, idx, 3, 1, 1);
                cbPrefAdded = true;
            }
            
            idx++;
        }
        
        // Neither module row exists here, so the preference checkbox gets a row of its own in
        // column 3.
        if (!cbPrefAdded){
            miscellaneousPanel.addComponent(cbPreferenceOpenLastUsed, idx++, 3, 1, 1);
            cbPrefAdded = true;
        }
        // Always placed on the row after the preference checkbox, whichever branch placed that
        // one.
        miscellaneousPanel.addComponent(cbAutoCloseReportSelection, idx++, 3, 1, 1);

                
        // The second title begins after all of column 3, so it never shares a row with the client
        // checkboxes.
        miscellaneousPanel.addFilledComponent(titleMiscellaneous2, idx++, 1, 3, 1, 2);

        miscellaneousPanel.addComponent(lblStockRoom, idx, 1, 1, 1);       
        miscellaneousPanel.addComponent(cmbStockRoom, idx++, 2, 3, 1);
        
        miscellaneousPanel.addComponent(lblPutUpDocuments, idx, 1, 1, 1); 
        miscellaneousPanel.addComponent(cmbPutUpDocuments, idx++, 2, 3, 1);

         // Optional row at the end of the panel, so leaving it out shifts nothing above it.
         if (this.hasGarmentBatchSort) {
            miscellaneousPanel.addComponent(lblGarmentBatchScan, idx, 1, 1, 1);
            miscellaneousPanel.addComponent(cmbGarmentBatchScan, idx++, 2, 3, 1); 
        }

         // The residential panel is created only in this case. The tab that shows it is guarded by
         // the same condition, so the field is never added while unset.
         if (hasSpecialResidentialScans || hasPWBBasis) {
            residentialPanel = new ABSGridBagPanel();
            idx = 1;

            // Three layouts exist: scans only, basis only, or both side by side.
            if (hasSpecialResidentialScans && !hasPWBBasis) {
                residentialPanel.addFilledComponent(workstationSpecialScansTable, idx++, 1, 3, 1, 2);
                residentialPanel.addComponent(lblScanMode, idx, 1);
                residentialPanel.addComponent(rbScanMode.getRBButton(0), idx++, 2);
                // The second scan-mode button sits under the first in column 2 without advancing
                // idx. Nothing follows it in this branch.
                residentialPanel.addComponent(rbScanMode.getRBButton(1), idx, 2);
            } else if (!hasSpecialResidentialScans && hasPWBBasis) {
                residentialPanel.addFilledComponent(titleCloseBatchOptions, idx++, 1, 3, 1, 2);
                residentialPanel.addComponent(cbAllowClosingBatch, idx++, 1);
                residentialPanel.addComponent(lblPWBPrintOptions, idx++, 1, 3, 1);
                residentialPanel.addComponent(lblPrintSortList, idx, 1);
                residentialPanel.addComponent(cmbPrintSortList, idx++, 2, 2, 1);
                residentialPanel.addComponent(lblPrintClientDelNote, idx, 1);
                residentialPanel.addComponent(cmbPrintClientDelNote, idx++, 2, 2, 1);
                residentialPanel.addComponent(lblPrintCompiledDelList, idx, 1);
                residentialPanel.addComponent(cmbPrintCompiledDelList, idx++, 2, 2, 1);
                residentialPanel.addComponent(lblPrintCustomerSticker, idx, 1);
                residentialPanel.addComponent(cmbPrintCustomerSticker, idx++, 2, 2, 1);
            } else {
                // In the combined layout the scans table spans 8 rows in columns 1-2. Print
                // options fill columns 3-4 beside it, and scan mode uses fixed rows 9 and 10 just
                // below the table's span.
                residentialPanel.addFilledComponent(workstationSpecialScansTable, idx, 1, 2, 8, 2);
                residentialPanel.addFilledComponent(titleCloseBatchOptions, idx++, 3, 2, 1, 2);
                residentialPanel.addComponent(cbAllowClosingBatch, idx++, 3, 2, 1);
                residentialPanel.addComponent(lblPWBPrintOptions, idx++, 3, 2, 1);
                residentialPanel.addComponent(lblPrintSortList, idx, 3, 1, 1);
                residentialPanel.addFilledComponent(cmbPrintSortList, idx++, 4, 1, 1, 2);
                residentialPanel.addComponent(lblPrintClientDelNote, idx, 3, 1, 1);
                residentialPanel.addFilledComponent(cmbPrintClientDelNote, idx++, 4, 1, 1, 2);
                residentialPanel.addComponent(lblPrintCompiledDelList, idx, 3, 1, 1);
                residentialPanel.addFilledComponent(cmbPrintCompiledDelList, idx++, 4, 1, 1, 2);
                residentialPanel.addComponent(lblPrintCustomerSticker, idx, 3, 1, 1);
                residentialPanel.addFilledComponent(cmbPrintCustomerSticker, idx++, 4, 1, 1, 2);
                // Fixed rows, not idx: they must come after the 8 rows the table occupies from row
                // 1, whatever idx has reached.
                residentialPanel.addComponent(lblScanMode, 9, 1);
                residentialPanel.addComponent(rbScanMode.getRBButton(0), 9, 2, 1, 1);
                residentialPanel.addComponent(rbScanMode.getRBButton(1), 10, 2, 1, 1);
            }
        }

        // The workspot panel is created only here. Its tab is added under the same condition
        // further down.
        if (hasCGPWorkspots) {
            cgpWorkspotsPanel = new ABSGridBagPanel();
            idx = 1;
            cgpWorkspotsPanel.addFilledComponent(titleCGPWorkspots, idx++, 1, 7, 1, 2);
            cgpWorkspotsPanel.addComponent(cbCGPWorkspotNumber, idx, 1, 3, 1);
            cgpWorkspotsPanel.addComponent(txtCGPWorkspotNumber, idx++, 4, 2, 1);
            // A left inset of 30 pixels with no fill indents these rows under the workspot-number
            // checkbox.
            cgpWorkspotsPanel.addComponent(cbDistrict, idx, 2, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 30, 0, 0));
            cgpWorkspotsPanel.addComponent(cmbDistrict, idx++, 4, 3, 1);
            cgpWorkspotsPanel.addComponent(lblAllowWorkspotFor, idx, 2, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 30, 0, 0));
            cgpWorkspotsPanel.addComponent(cbHiCare, idx++, 4, 2, 1);
            // Shares column 4 with the HiCare checkbox on the next row, under the single allow
            // label.
            cgpWorkspotsPanel.addComponent(cbSoilReceiving, idx++, 4, 2, 1);
            cgpWorkspotsPanel.addComponent(lblMinWeightLevel, idx, 4, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 30, 0, 0));
            cgpWorkspotsPanel.addComponent(txtMinWeightLevel, idx++, 6, 2, 1);
            cgpWorkspotsPanel.addComponent(lblMaxWeightLevel, idx, 4, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 30, 0, 0));
            cgpWorkspotsPanel.addComponent(txtMaxWeightLevel, idx++, 6, 2, 1);
            cgpWorkspotsPanel.addComponent(cbCleanSortScan, idx++, 4, 2, 1);
            cgpWorkspotsPanel.addComponent(lblBoxVolume, idx, 4, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 30, 0, 0));
            cgpWorkspotsPanel.addComponent(txtBoxVolume, idx++, 6, 2, 1);
            cgpWorkspotsPanel.addComponent(cbRouteCollection, idx++, 4, 2, 1);
            cgpWorkspotsPanel.addComponent(cbSealScan, idx++, 4, 2, 1);
            cgpWorkspotsPanel.addComponent(cbSealOutscan, idx++, 4, 2, 1);
            cgpWorkspotsPanel.addComponent(lblNumberOfBoxes, idx, 4, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 30, 0, 0));
            cgpWorkspotsPanel.addComponent(txtNumberOfBoxes, idx++, 6, 1, 1);
            cgpWorkspotsPanel.addComponent(lblBoxVolumeOutscan, idx, 4, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 30, 0, 0));
            cgpWorkspotsPanel.addComponent(txtBoxVolumeOutscan, idx++, 6, 2, 1);
        }

        // Software Settings
        JPanel panel1 = new JPanel();
        panel1.setLayout(new BorderLayout());
        panel1.add(deliveryNoteSettingsPanel, BorderLayout.NORTH);
        // Tab order follows the order of these calls. The two delivery-note tabs are added with
        // the same title key.
        softwareSettings.addTab(res.getString("tabDelivery_Note"), panel1);
        
        JPanel panel11 = new JPanel();
        panel11.setLayout(new BorderLayout());
        panel11.add(deliveryNoteOptionsPanel, BorderLayout.NORTH);
        softwareSettings.addTab(res.getString("tabDelivery_Note"), panel11);
        
        JPanel panel2 = new JPanel();
        panel2.setLayout(new BorderLayout());
        panel2.add(weighingPanel, BorderLayout.NORTH);
        softwareSettings.addTab(res.getString("tabWeighing"), panel2);        
  
        JPanel multiReadPaneWrap = new JPanel(new BorderLayout());
        multiReadPaneWrap.add(multiReadingPanel, BorderLayout.NORTH);
        softwareSettings.addTab(res.getString("tabMultiReading"), multiReadPaneWrap);

        JPanel panel3 = new JPanel();
        panel3.setLayout(new BorderLayout());
        // Placed WEST and then NORTH in an outer panel, so the miscellaneous grid stays at its
        // preferred size in the top-left corner.
        panel3.add(miscellaneousPanel, BorderLayout.WEST);

        JPanel panel4 = new JPanel();
        panel4.setLayout(new BorderLayout());
        panel4.add(panel3, BorderLayout.NORTH);
        softwareSettings.addTab(res.getString("tabMiscellaneous"), panel4);
        
        // only with special residential scans or PWB basis
        if (hasSpecialResidentialScans || hasPWBBasis) {
            JPanel panelResidential = new JPanel();
            panelResidential.setLayout(new BorderLayout());
            panelResidential.add(residentialPanel, BorderLayout.NORTH);
            softwareSettings.addTab(res.getString("tabResidential"), panelResidential);
        }
        // only for CGP workspots module
        if (hasCGPWorkspots) {
            JPanel panelCGPWorkspots = new JPanel();
            panelCGPWorkspots.setLayout(new BorderLayout());
            panelCGPWorkspots.add(cgpWorkspotsPanel, BorderLayout.NORTH);
            softwareSettings.addTab(res.getString("tabCGPWorkspots"), panelCGPWorkspots);
        }
        // Time zone and packing department sit above all software tabs, not inside one of them.
        ABSGridBagPanel softSettingsNorth = new ABSGridBagPanel();
        softSettingsNorth.addComponent(lblTimezone, 1, 1);
        softSettingsNorth.addComponent(cmbTimezone, 1, 2);
        softSettingsNorth.addComponent(lblPackingDepartment, 2, 1);
        softSettingsNorth.addComponent(cmbPlantDepartment, 2, 2);
        JPanel panelsoftwest = new JPanel(new BorderLayout());
        panelsoftwest.add(softSettingsNorth, BorderLayout.WEST);
        JPanel softSettings = new JPanel();
        softSettings.setLayout(new BorderLayout());
        softSettings.add(panelsoftwest, BorderLayout.NORTH);
        // CENTER gives the nested tabs all remaining space below the fixed north fields.
        softSettings.add(softwareSettings, BorderLayout.CENTER);
        settingsPanel.addTab(res.getString("tabSoftware_Settings"), softSettings);

// Hardware Settings
        idx = 1;
        ABSGridBagPanel hardSettingsNorth = new ABSGridBagPanel();
        hardSettingsNorth.addComponent(cbKeyboardScannerAttached, idx, 1);
        idx++;
        hardSettingsNorth.addComponent(cbTouchScreenConected, idx++, 1, 2, 1);
        // Each optional hardware block appends rows in turn, so disabled modules leave no empty
        // rows.
        if (hasSignalLights) {
            hardSettingsNorth.addComponent(cbSignalLightsSet, idx, 1);
            hardSettingsNorth.addFilledComponent(cmbSignalLightsSet, idx++, 2, 3, 1, 2);
        }
        if (hasImageViewer) {
            hardSettingsNorth.addComponent(cbWebCam, idx, 1);
            hardSettingsNorth.addComponent(lblImageSize, idx, 2, 1, 1);
            hardSettingsNorth.addFilledComponent(cmbImageSize, idx++, 3, 2, 1, 2);
            hardSettingsNorth.addComponent(lblDriverName, idx, 2, 1, 1);
            hardSettingsNorth.addFilledComponent(txtDriverName, idx++, 3, 2, 1, 2);
            hardSettingsNorth.addComponent(lblDeviceName, idx, 2, 1, 1);
            hardSettingsNorth.addFilledComponent(txtDeviceName, idx++, 3, 2, 1, 2);
        }        
        if (hasBagTransfer) {	
            // The title spans 10 columns so it covers the card, port and channel fields laid out
            // beneath it.
            hardSettingsNorth.addFilledComponent(titleDigitalOutput, idx++, 1, 10, 1, 2);
            hardSettingsNorth.addComponent(lblDigitalOutputCardNumber, idx, 1);
            hardSettingsNorth.addComponent(txtDigitalOutputCardNumber, idx, 2);
            hardSettingsNorth.addComponent(lblDigitalOutputPortNumber, idx, 3);
            hardSettingsNorth.addComponent(txtDigitalOutputPortNumber, idx++, 4);
            hardSettingsNorth.addComponent(lblDigitalOutputChannelNumber, idx, 1);
            hardSettingsNorth.addComponent(txtDigitalOutputChannelNumber, idx++, 2);
        }

    hardwareSettingsTabs = new JTabbedPane();
    
    JPanel panelwest = new JPanel(new BorderLayout());
    panelwest.add(hardSettingsNorth, BorderLayout.WEST);
    JPanel hardSettings = new JPanel();
    hardSettings.setLayout(new BorderLayout());
    hardSettings.add(panelwest, BorderLayout.NORTH);
    
        JPanel panelComPorts = new JPanel();
        panelComPorts.setLayout(new BorderLayout());
        panelComPorts.add(comportConfigurations, BorderLayout.NORTH);
        hardwareSettingsTabs.addTab(res.getString("tabComPorts"), panelComPorts);
    


// only with carbus
 if (hasCarbus) {
        JPanel panelResidential = new JPanel();
        panelResidential.setLayout(new BorderLayout());
        idx = 1;
        ABSGridBagPanel panelResidentialNorth = new ABSGridBagPanel();
        panelResidentialNorth.addFilledComponent(titleResidential, idx++,  1, 8, 1, 2);
        panelResidentialNorth.addComponent(cbResidentialSortingSystem, idx, 1);
        
        
        panelResidentialNorth.addComponent(lblResidentialIPAddress, idx, 2);
        panelResidentialNorth.addComponent(txtResidentialIPAddress, idx, 3);
        panelResidentialNorth.addComponent(lblResidentialPort, idx, 4);
        panelResidentialNorth.addComponent(txtResidentialPort, idx, 5);
        panelResidentialNorth.addComponent(lblResidentialRackNo, idx, 6);
        panelResidentialNorth.addComponent(txtResidentialRackNo, idx++, 7);
        
        
        // The error-box label and field go into their own small grid so they fit together under
        // columns 2-3 of the row above.
        ABSGridBagPanel p = new ABSGridBagPanel();
        p.addComponent(lblResidentialErrorBoxNo, 1, 1, 1, 1, 17, 0);
        p.addComponent(txtResidentialErrorBoxNo, 1, 2, 1, 1, 17, 0);
        panelResidentialNorth.addComponent(p, idx, 2, 2, 1, 17, 0, new Insets(0, 0, 0, 0));
        panelResidential.add(panelResidentialNorth, BorderLayout.NORTH);
        hardwareSettingsTabs.addTab(res.getString("tabResidential"), panelResidential);
    }
    
  if (hasStockRoomShipping) {	
      // The PLC panel receives this form. Its tab title comes from the panel's own title label.
      this.plcPanel = new WorkstationPLCConfigPanel(this);
      hardwareSettingsTabs.addTab(this.plcPanel.titlePLCConfiguration.getText(), this.plcPanel);
  }
 
 hardSettings.add(hardwareSettingsTabs, BorderLayout.CENTER);
 settingsPanel.addTab(res.getString("tabHardware_Settings"), hardSettings);
 
 
 
 // TAGREADING
        idx = 1;
        ABSGridBagPanel tagReadingNorth = new ABSGridBagPanel();
        tagReadingNorth.addComponent(cbMultiReadScannerAttached, idx++, 1);
        tagReadingNorth.addComponent(cbTCP_IPChipReader, idx++,  1);
        tagReadingNorth.addComponent(lblSocketProtocol, idx, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
        tagReadingNorth.addFilledComponent(cmbSocketProtocol, idx++, 2, 4, 1, 2);
        tagReadingNorth.addComponent(lblIPAddress, idx, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
        // IP address, port label and port field are anchored EAST so they close up toward their
        // labels on one row.
        tagReadingNorth.addAnchoredComponent(txtIPAddress, idx, 2, GridBagConstraints.EAST);
        tagReadingNorth.addAnchoredComponent(lblPort, idx, 3, GridBagConstraints.EAST);
        tagReadingNorth.addAnchoredComponent(txtPort, idx++, 4, GridBagConstraints.EAST);
         
        tagReadingNorth.addComponent(lblUsernameHFConfiguration, idx, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
        tagReadingNorth.addAnchoredComponent(txtUsernameHFConfiguration, idx++, 2, GridBagConstraints.WEST);
        
        tagReadingNorth.addComponent(lblPasswordHFConfiguration, idx, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
        tagReadingNorth.addAnchoredComponent(txtPasswordHFConfiguration, idx++, 2, GridBagConstraints.WEST);
        
        tagReadingNorth.addComponent(lblReaderIDHFConfiguration, idx, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
        tagReadingNorth.addAnchoredComponent(txtReaderIDHFConfiguration, idx++, 2, GridBagConstraints.WEST);
        
        tagReadingNorth.addComponent(lblCbUseHFSensor, idx, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
        tagReadingNorth.addAnchoredComponent(cbUseHFSensor, idx++, 2, GridBagConstraints.WEST);
        
        if (hasUHFReader) {
            tagReadingNorth.addComponent(cbUHFTagReader, idx++, 1, 1, 1);
            // The multi-reader combo is placed on the row below the UHF checkbox, and its label is
            // added afterwards on the same row. Both use idx before the increment in the label
            // call.
            tagReadingNorth.addFilledComponent(cmbMultiUHFReaderConfiguration, idx, 2, 4, 1, 2);
            tagReadingNorth.addComponent(lblUHFTagReaderMulti, idx++, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
            tagReadingNorth.addComponent(lblUHFTagReaderSingle, idx, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
            tagReadingNorth.addFilledComponent(cmbSingleUHFReaderConfiguration, idx++, 2, 4, 1, 2);
            
            
            // The unattended-station rows appear only when the module value is positive, with zero
            // or less hiding them.
            if (moduleUHFReaderValue > 0){
                tagReadingNorth.addComponent(cbUnattendedUHFScanStation, idx++, 1, 1, 1);
                tagReadingNorth.addComponent(lblUHFConcentrator, idx, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
                tagReadingNorth.addFilledComponent(cmbUHFConcentrator, idx++, 2, 4, 1, 2);
              
                // An empty label in a nested grid indents the transaction-type checkbox under the
                // unattended-station option.
                ABSGridBagPanel p = new ABSGridBagPanel();
                p.addComponent(new JABSLabel(""), 1, 1);
                p.addComponent(cbTransTypeForProd, 1, 2); 
                tagReadingNorth.addComponent(p, idx, 1, 1, 1, 17, 0);
                
                tagReadingNorth.addFilledComponent(cmbTransactionType, idx++, 2, 4, 1, 2);
                
                
                // The container transaction-type row exists only when containers apply. It sits
                // directly under the production row.
                if (hasContainer){
                    ABSGridBagPanel p2 = new ABSGridBagPanel();
                    p2.addComponent(new JABSLabel(""), 1, 1);
                    p2.addComponent(cbTransTypeForKnt, 1, 2); 
                    tagReadingNorth.addComponent(p2, idx, 1, 1, 1, 17, 0);
                    tagReadingNorth.addFilledComponent(cmbTransactionTypeKnt, idx++, 2, 4, 1, 2);
                }
            } 
            // Placed after any unattended-station rows, so it always closes the UHF block.
            tagReadingNorth.addComponent(cbShowAtUHFMonitor, idx++ , 1, 1, 1);
        }    
     // Independent of the UHF reader check, so the buffer row can appear without the UHF rows.
     if (hasUHFBuffer) {
             tagReadingNorth.addComponent(lblProductionProcessBuffer, idx, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
             tagReadingNorth.addFilledComponent(cmbProductionProcessBuffer, idx++, 2, 4, 1, 2);
     }
             
        JPanel tagReadingPanel = new JPanel(new BorderLayout());
        tagReadingPanel.add(tagReadingNorth, BorderLayout.NORTH);
        settingsPanel.addTab(res.getString("titletagReadingPanel"),tagReadingPanel);
// END OF TAGREADING
// printers settings
        printerPerWorkstationPanel = new JPanel();
        printerPerWorkstationPanel.setLayout(new BorderLayout());
        printerPerWorkstationPanel.add(printerPerWorkstation, BorderLayout.CENTER);
        settingsPanel.addTab(res.getString("tabPrint_Printers"), printerPerWorkstationPanel);

        ABSGridBagPanel printSettingsNorth = new ABSGridBagPanel();
        printSettingsNorth.addComponent(cbSpecificReportServerCluster, 1, 1);
        // Set before placing, so the grid reserves the long width for the combo.
        cmbReportServerCluster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        printSettingsNorth.addComponent(cmbReportServerCluster, 1, 2);        
        printSettingsNorth.addComponent(cbServicedByLocalPrintServer, 2, 1);
        cmbLocalPrintServer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        printSettingsNorth.addComponent(cmbLocalPrintServer, 2, 2);
        
        JPanel panelPrintWest = new JPanel(new BorderLayout());
        panelPrintWest.add(printSettingsNorth, BorderLayout.WEST);
        printSettings = new JPanel();
        printSettings.setLayout(new BorderLayout());
        printSettings.add(panelPrintWest, BorderLayout.NORTH);
        printSettings.add(formPrintConfigurations, BorderLayout.CENTER);
    
        settingsPanel.addTab(res.getString("tabPrint_Settings"), printSettings);
        
        labelPrinters = new JPanel();
        labelPrinters.setLayout(new BorderLayout());  
        labelPrinters.add(workstationPrinter, BorderLayout.CENTER);
        settingsPanel.addTab(res.getString("tabLabelPrinters"), labelPrinters);
        
        // The layout is replaced here, at the end, and the header fields go NORTH while all
        // settings tabs fill the CENTER.
        setLayout(new BorderLayout());
        this.add(panelMain, BorderLayout.NORTH);
        this.add(settingsPanel, BorderLayout.CENTER);
     }




}
