package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.WorkstationSpecialScans;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.forms.garment.StockRoomComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.PlantDepartmentComboBox;
import obvatia.forms.scan.WorkstationSpecialScansTable;
import obvatia.forms.uhf.UHFReaderConfigurationComboBox;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTimeZoneComboBox;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.JComboBox;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class JWorkstation extends JABSPresentationObject {

  protected JABSStringTextField txtCode;
  protected JABSDescriptionField txtDescription;

  protected BusinessUnitComboBox cmbBusinessUnit;
  protected JComboBox cmbAddOutscans;
  protected String [] addOutscansOptions;
  protected JABSOptionsComboBox cmbDelNotePrintAndProcess;
  protected JABSOptionsComboBox cmbPrintOrderForm;
  protected JABSCheckBox cbAllowFreeOfCharge;
  protected JABSCheckBox cbFinalizeDeliveryNotes;
  protected JComboBox cmbAddForCounting;
  protected JComboBox cmbOutscanPoolItems;
  protected JABSTimeZoneComboBox cmbTimezone;
  protected PlantDepartmentComboBox cmbPlantDepartment;
  protected ABSRBBtnGroup btnGroupInquiryDeliveryNotes;
  protected JABSCheckBox cbDNEmployeeNr;
  protected JABSCheckBox cbDelProdFromCPL;
  protected JABSCheckBox cbDelCircInv;
  protected JABSCheckBox cbDelNoteAllPlantDepartments;
  protected JABSCheckBox cbDNAllowDelVariations;
  protected JABSCheckBox cbHideMPDNCancelButton;
  protected JABSCheckBox cbHideMPDNEmailButton;
  protected JABSCheckBox cbHideMPDNAssignlButton;
  protected JABSCheckBox cbDNRecordContainerNo;
  protected JABSCheckBox cbDNRecordWeight;
  protected ABSRBBtnGroup btnGroupSoilClean;
  protected JABSCheckBox cbWAllowChangingInPast;
  protected JABSCheckBox cbWAllowChangingDefaultDate;
  protected JABSCheckBox cbWAllowCreationInPastWeek;
  protected JABSCheckBox cbWEmployeeNr;
  protected JABSCheckBox cbWOnlyProcessing;
  private ABSRBBtnGroup rbOperationMode;
  private JABSSpinField spMinTimeStableTagCount;
  private JABSSpinField spClearScreenAfter;
  private JABSSpinField spTagValidationInterval;
  private JABSSpinField spMaxBatchSize;
  protected JABSCheckBox cbAutomaticAddPrefix;
  protected JABSCheckBox cbTouchScreenConected;
  protected JABSCheckBox cbConfirmMultiReadScans;
  protected JABSCheckBox cbStartClientMaximized;
  protected JABSCheckBox cbConfirmClosingClient;
  protected JABSCheckBox cbPreferenceOpenLastUsed;
  protected JABSCheckBox cbAutoCloseReportSelection;
  protected JABSCheckBox cbCreateDelScanAtInscan;
  protected JABSCheckBox cbPrintCrSticker;
  protected StockRoomComboBox cmbStockRoom;
  protected JComboBox cmbPutUpDocuments;
  protected String [] putUpDocumentsOptions;
  protected ABSRBBtnGroup rbScanMode;
  protected WorkstationSpecialScansTable workstationSpecialScansTable;

  boolean hasContainer;
  protected JABSCheckBox cbKeyboardScannerAttached;
  protected JABSCheckBox cbMultiReadScannerAttached;
  protected JABSCheckBox cbPrintContainerStickers;
  protected JABSCheckBox cbAutoPrintCntSticker;
  protected JABSCheckBox cbPrintStrapLabel;
  protected JABSCheckBox cbCopyDeliveryNote;
  protected ComportConfigurationTable comportConfigurations;
  protected FormPrintConfigurationTable formPrintConfigurations;
  protected JABSCheckBox cbSpecificReportServerCluster;
  protected ReportServerClusterComboBox cmbReportServerCluster;
  protected JABSCheckBox cbServicedByLocalPrintServer;
  protected LocalPrintServerComboBox cmbLocalPrintServer;
  protected PrinterPerWorkstationTable printerPerWorkstation;
  protected WorkstationPrinterTable workstationPrinter;
  private boolean hasInternalCalc;
  private boolean hasPackingAssistant;
  protected JABSNumberTextField txtDefDept;
  protected JABSStringTextField txtDefWeighingCode;
  private boolean useDefltFinalizeDelNotePutUp;
  private boolean allowDefltFinalizeDelNotePutUp;
  protected JABSStringTextField txtIPAddress;
  protected JABSNumberTextField txtPort;
  protected JABSNumberTextField txtDigitalOutputCardNumber;
  protected JABSNumberTextField txtDigitalOutputPortNumber;
  protected JABSNumberTextField txtDigitalOutputChannelNumber;
  protected JABSCheckBox cbTCP_IPChipReader;
  protected JABSOptionsComboBox cmbSocketProtocol;
  protected UHFReaderConfigurationComboBox cmbMultiUHFReaderConfiguration;
  protected UHFReaderConfigurationComboBox cmbSingleUHFReaderConfiguration;
  protected JABSCheckBox cbUHFTagReader;
  protected JComboBox cmbOutscanORPacks;
  protected boolean isModuleORS;
  private boolean hasCarbus;

  @Override
  protected void mapObjectToScreen(PersistentObject po) {
    Workstation ws = (Workstation) po;

    if (hasStockRoomShipping) {
      plcPanel.txtPLCIPAddress.setText(ws.getPlcIPAddress());
      plcPanel.txtPLCPort.setValue(ws.getPlcPortNumber());
    }

    // Sequence number 1 is the multi reader, 0 the single reader
    if (hasUHFReader){
      cmbMultiUHFReaderConfiguration.refresh(1, ws.getID());
      cmbSingleUHFReaderConfiguration.refresh(0, ws.getID());
      // In mode 1 the checkbox is always enabled. Otherwise it needs at least one configured
      // reader of either kind and user rights.
      cbUHFTagReader.setEnabled(getMode() == 1 ? true : (cmbSingleUHFReaderConfiguration.getModel().getSize() > 0 || cmbMultiUHFReaderConfiguration.getModel().getSize() > 0) && hasRights());
      // Container transaction types count only when hasContainer is set.
      cbUnattendedUHFScanStation.setEnabled(getMode() == 1 ? true :(cmbUHFConcentrator.getModel().getSize() > 0 || cmbTransactionType.getModel().getSize() > 0 || (hasContainer && cmbTransactionTypeKnt.getModel().getSize() > 0)) && hasRights());
      if(!cbUHFTagReader.isEnabled()){
        cbUHFTagReader.setSelected(false);
      }
      if(!cbUnattendedUHFScanStation.isEnabled()){
        cbUnattendedUHFScanStation.setSelected(false);
      }
    }
    if (hasUHFBuffer){
      SelectionCriteria scPPB = new SelectionCriteria();
      // The buffer list is limited to active buffers of the current business unit's plant. The
      // selection is reset here and set again later from the object.
      scPPB.addCondition("plant_id", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
      scPPB.addCondition("active", 1, "Y", 9);
      cmbProductionProcessBuffer.refresh(scPPB);
      cmbProductionProcessBuffer.setSelectedNullItem();
    }
    if(getMode() == 1){
      cbSpecificReportServerCluster.setSelected(false);
      cmbReportServerCluster.setSelectedItem(null);
      cmbReportServerCluster.setEnabled(false);
      cbServicedByLocalPrintServer.setSelected(false);
      cmbLocalPrintServer.setSelectedItem(null);
      cmbLocalPrintServer.setEnabled(false);
      if(hasUHFReader){
        cbUHFTagReader.setSelected(false);
        cbUnattendedUHFScanStation.setSelected(false);
        resetTransactionTypesControls();
        cbShowAtUHFMonitor.setSelected(false);
        oldUHFConcentrator = null;
      }
    }else{
      cbSpecificReportServerCluster.setSelected(ws.getReportServerCluster() != null);
      cmbReportServerCluster.setSelectedItem(ws.getReportServerCluster());
      cbServicedByLocalPrintServer.setSelected(ws.getLocalPrintServer() != null);
      // The local print server list is limited to servers of the current plant, and it is reloaded
      // on every call outside mode 1.
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("LocalPrintServer.plant_id", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
      cmbLocalPrintServer.populateComboBox(sc);
      cmbLocalPrintServer.setSelectedItem(ws.getLocalPrintServer());
      if(hasUHFReader){
        oldUHFConcentrator = ws.getUhfConcentrator();
        cbShowAtUHFMonitor.setSelected(ws.isShowAtUHFMonitor());
        // The checkbox is cleared only when there are no readers. The loop below ticks it again if
        // any reader's configuration ends up selected.
        if (ws.getWorkstationUHFReaders() == null || ws.getWorkstationUHFReaders().size() == 0){
          cbUHFTagReader.setSelected(false);
        }
        cbUnattendedUHFScanStation.setSelected(ws.isUnattendedUHFScanStation());
        refreshTransactionTypesControls(ws, ws.isUnattendedUHFScanStation());
        if(ws.isUnattendedUHFScanStation() && ws.getUhfConcentrator() != null){
          cmbUHFConcentrator.setSelectedItem(ws.getUhfConcentrator());
        }
        // Readers with sequence numbers other than 0 or 1 are ignored. If several share a number,
        // the last one iterated wins.
        if(ws.getWorkstationUHFReaders() != null && ws.getWorkstationUHFReaders().size() > 0){
          Iterator it = ws.getWorkstationUHFReaders().iterator();
          while(it.hasNext()){
            WorkstationUHFReader reader = (WorkstationUHFReader)it.next();
            if (reader.getSequenceNumber() == 0){
              cmbSingleUHFReaderConfiguration.setSelectedItem(reader.getUhfReaderConfiguration());
            }
            if (reader.getSequenceNumber() == 1){
              cmbMultiUHFReaderConfiguration.setSelectedItem(reader.getUhfReaderConfiguration());
            }
          }
          if (cmbMultiUHFReaderConfiguration.getSelectedItem() != null || cmbSingleUHFReaderConfiguration.getSelectedItem() != null){
            cbUHFTagReader.setSelected(true);
          }
        }
      }
      if(hasUHFBuffer && ws.getProductionProcessBuffer() != null){
        cmbProductionProcessBuffer.setSelectedItem(ws.getProductionProcessBuffer());
      }
    }
    // This runs after the mode-specific branch, so it overrides any earlier checkbox state:
    // without a multi reader selected, the unattended station is always cleared and disabled,
    // whatever the workstation stores.
    if(hasUHFReader){
      // An unattended scan station needs a multi reader
      if (cmbMultiUHFReaderConfiguration.getSelectedItem() == null) {
        cbUnattendedUHFScanStation.setSelected(false);
        cbUnattendedUHFScanStation.setEnabled(false);
        resetTransactionTypesControls();
      } else {
        cbUnattendedUHFScanStation.setEnabled((cmbUHFConcentrator.getModel().getSize() > 0 || cmbTransactionType.getModel().getSize() > 0 || (hasContainer && cmbTransactionTypeKnt.getModel().getSize() > 0)) && hasRights());
        cbUnattendedUHFScanStation.setSelected(ws.isUnattendedUHFScanStation());
        refreshTransactionTypesControls(ws,ws.isUnattendedUHFScanStation());
      }
    }
    if (cbSpecificReportServerCluster.isSelected()){
      cmbReportServerCluster.setEnabled(hasRights());
    }else{
      cmbReportServerCluster.setEnabled(false);
    }
    // In mode 2 with a cluster ticked, the combo is refreshed with the workstation's stored
    // cluster added as an extra entry and selected, so the saved value stays shown even if the
    // combo's usual list leaves it out.
    if (getMode() == 2 && cbSpecificReportServerCluster.isSelected()) {
      // Keep the workstation's own cluster in the combo and select it
      cmbReportServerCluster.refreshExtraObjectAndSelect(ws.getReportServerCluster());
    }
    if (cbServicedByLocalPrintServer.isSelected()){
      cmbLocalPrintServer.setEnabled(hasRights());
    }else{
      cmbLocalPrintServer.setEnabled(false);
    }
    // Same rule as for the report server cluster: in mode 2 the stored local print server is added
    // to the combo as an extra entry and selected, so it is not lost from view.
    if (getMode() == 2 && cbServicedByLocalPrintServer.isSelected()) {
      // Keep the workstation's own print server in the combo and select it
      cmbLocalPrintServer.refreshExtraObjectAndSelect(ws.getLocalPrintServer());
    }
    
    txtDefDept.setValue(ws.getDefaultDeptNo());
    txtDefWeighingCode.setText(ws.getDefaultWeighingCategCode());
    if(getMode() == 1){
      putDefaultValues(ws);
    }
    cmbPrintOrderForm.setSelectedOption(ws.getPrintOrderForm());
    // Print order form is locked when print-and-process option 2 is stored.
    cmbPrintOrderForm.setEnabled(ws.getDelNotePrintAndProcessing() != 2 &&  hasRights());    
    cbAllowFreeOfCharge.setSelected(ws.isAllowFreeOfChargeDeliv());
    txtCode.setText(ws.getCode());
    txtDescription.setText(ws.getDescription());
    txtCode.requestFocus();

    // The business unit must be set before plant departments are refreshed, because the department
    // list depends on it. The department selection comes after that refresh.
    if (getMode() == 1) {
      cmbBusinessUnit.setSelectedNullItem();
      cmbPlantDepartment.setSelectedNullItem();
      cmbBusinessUnit.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
      refreshPlantDepartments();
    } else {
      cmbBusinessUnit.setSelectedItem(ws.getBusinessUnit());
      refreshPlantDepartments();
      cmbPlantDepartment.setSelectedItem(ws.getPlantDepartment());
      cmbTimezone.setSelectedItem(ws.getTimezone());
    }
    // A stored value of 0 is written back into the object as 1 before display, so this method
    // changes the workstation itself and not only the screen.
    if(ws.getDelNoteHistoryConsult() == 0){
      ws.setDelNoteHistoryConsult(1);
    }
    btnGroupInquiryDeliveryNotes.setSelectedValue(ws.getDelNoteHistoryConsult());
    cmbDelNotePrintAndProcess.setSelectedOption(ws.getDelNotePrintAndProcessing());
    // Options 3 and 4 are offered only when a mobile device is assigned, and only with the packing
    // assistant and without internal calculation.
    if(hasPackingAssistant && !hasInternalCalc){
	  cmbDelNotePrintAndProcess.setOptionVisible(3, ws.isMobileDeviceAssigned());
  	  cmbDelNotePrintAndProcess.setOptionVisible(4, ws.isMobileDeviceAssigned());  	
    }
    cbDNEmployeeNr.setSelected(ws.isDelNoteReqEmployeeNumber());
    cbDelProdFromCPL.setSelected(ws.isDelProductFromCPL());
    cbDelCircInv.setSelected(ws.isDelCirculatingInventories());
    // Modes 1 and 6 both use fixed defaults instead of the stored values: all plant departments
    // on, hide buttons off.
    if(getMode() != 1 && getMode() != 6){
      cbDelNoteAllPlantDepartments.setSelected(ws.getDelNoteAllPlantDepartments() == 1);
      cbHideMPDNAssignlButton.setSelected(ws.isHideMPDNAssignlButton());
      cbHideMPDNCancelButton.setSelected(ws.isHideMPDNCancelButton());
      cbHideMPDNEmailButton.setSelected(ws.isHideMPDNEmailButton());
    } else {
      cbDelNoteAllPlantDepartments.setSelected(true);
      cbHideMPDNAssignlButton.setSelected(false);
      cbHideMPDNCancelButton.setSelected(false);
      cbHideMPDNEmailButton.setSelected(false);
    }
    cmbDNAllowAddingProducts.setSelectedOption(ws.getDelNoteAllowAddProducts());
    if(getMode() != 1 && getMode() != 6){
      cbDNAllowDelVariations.setSelected(ws.isDelNoteAllowDeliveryVariations());
    } else {
      cbDNAllowDelVariations.setSelected(false);
    }
    // The action runs after the checkbox is set so that dependent controls follow the new state.
    // The same applies to the action calls after the weight and date checkboxes.
    actionDNAllowDelVariations();
    // Two stored flags map to three combo indexes: counting with delivery standard gives 2,
    // counting only gives 1, and neither gives 0. The remaining case (delivery standard without
    // counting) matches none of these lines and leaves the previous index in place.
    if(ws.isDelNoteAddForCounting() && ws.isDelNoteAddFromDelStd()) cmbAddForCounting.setSelectedIndex(2);
    if(ws.isDelNoteAddForCounting() && !ws.isDelNoteAddFromDelStd()) cmbAddForCounting.setSelectedIndex(1);
    if(!ws.isDelNoteAddForCounting() && !ws.isDelNoteAddFromDelStd()) cmbAddForCounting.setSelectedIndex(0);
    // The outscan option list must be rebuilt before selection, because the size check below
    // depends on how many options it holds.
    addOutScansListOptions();
    // When the combo holds only two entries, a stored value of 1 cannot be used as an index into
    // the full option list, so the first entry is chosen. Otherwise the stored value indexes
    // addOutscansOptions and must lie within its bounds.
    if (ws.getAddOutscans() == 1 && cmbAddOutscans.getItemCount() == 2){
      cmbAddOutscans.setSelectedIndex(0);
    }else{
      cmbAddOutscans.setSelectedItem(addOutscansOptions[ws.getAddOutscans()]);
    }
    cmbOutscanPoolItems.setSelectedIndex(ws.getOutscanPoolItems());
    cbDNRecordContainerNo.setSelected(ws.isAllowScanContainers());
    cbDNRecordWeight.setSelected(ws.isDelNoteRecordWeight());
    actionRecordWeight();
    if (ws.isWeightSoil()) btnGroupSoilClean.setSelectedValue(1);
    else btnGroupSoilClean.setSelectedValue(2);
    cbWAllowChangingInPast.setSelected(ws.isWeightChangePast());
    cbWAllowChangingDefaultDate.setSelected(ws.isWeightChangeDate());
    cbWAllowCreationInPastWeek.setSelected(ws.isWeightCreateInPastWeek());
    actionAllowChangingDate();
    cbWEmployeeNr.setSelected(ws.isWeightRecEmployeeNo());
    cbWOnlyProcessing.setSelected(ws.isWeightOnlyProcessing());
    cbAutomaticAddPrefix.setSelected(ws.isAutomaticAddPrefix());
    cbTouchScreenConected.setSelected(ws.isTouchScreenConnected());
    // A new record enables confirmation by default only when a UHF multi reader exists.
    if(getMode() == 1){
      if(ABSSettings.existsUHFMultiReader()){
        cbConfirmMultiReadScans.setEnabled(hasRights());
        cbConfirmMultiReadScans.setSelected(true);        
      }else{
        cbConfirmMultiReadScans.setEnabled(false);
        cbConfirmMultiReadScans.setSelected(false);
      }
    }else{
      cbConfirmMultiReadScans.setSelected(ws.isConfirmMultiReadScans());
    }
    cbStartClientMaximized.setSelected(ws.isStartClientMaximized());
    cbConfirmClosingClient.setSelected(ws.isConfirmClosingClient());
    cbPreferenceOpenLastUsed.setSelected(ws.isPreferenceOpenLastUsed());
    cbAutoCloseReportSelection.setSelected(ws.isAutoCloseReportScr());
    cbKeyboardScannerAttached.setSelected(ws.isKeyboardScannerAttached());
    cbMultiReadScannerAttached.setSelected(ws.isMultiReadScannerAttached());
    if(hasUHFReader){
      // The UHF monitor option requires both an attached multi-read scanner and a selected multi
      // reader configuration. Otherwise it is cleared and disabled.
      if (cbMultiReadScannerAttached.isSelected() && cmbMultiUHFReaderConfiguration.getSelectedItem() != null){
        cbShowAtUHFMonitor.setEnabled(hasRights());
        cbShowAtUHFMonitor.setSelected(ws.isShowAtUHFMonitor());
      } else {
        cbShowAtUHFMonitor.setSelected(false);
        cbShowAtUHFMonitor.setEnabled(false);
      }
    }
    cbPrintContainerStickers.setSelected(ws.isPrintContainerSticker());
    cbAutoPrintCntSticker.setSelected(ws.isAutoPrintCntSticker());
    cbCopyDeliveryNote.setSelected(ws.isAllowCopyDeliveryNote());
    cbCreateDelScanAtInscan.setSelected(ws.isCreateDelScanAtInscan());
	cbPrintCrSticker.setSelected(ws.isPrintCrSticker());
    if(getMode() == 1){
      // In both modes the checkbox can be edited only if the finalize default is allowed. Mode 1
      // takes its value from the default, not from the workstation.
      cbFinalizeDeliveryNotes.setSelected(useDefltFinalizeDelNotePutUp);
      cbFinalizeDeliveryNotes.setEnabled(allowDefltFinalizeDelNotePutUp && hasRights());
    }else{
      cbFinalizeDeliveryNotes.setSelected(ws.getFinalizingPackingNotes());
      cbFinalizeDeliveryNotes.setEnabled(allowDefltFinalizeDelNotePutUp && hasRights());
    }
    txtIPAddress.setText(ws.getIPAddress());
    txtPort.setValue(ws.getPortNumber());
    // Without an HF reader configuration, the text fields get null and the sensor box is unticked.
    txtUsernameHFConfiguration.setText(ws.getHfReaderConfiguration()!=null? ws.getHfReaderConfiguration().getUsername():null);
    txtPasswordHFConfiguration.setText(ws.getHfReaderConfiguration()!=null? ws.getHfReaderConfiguration().getPassword():null);
    txtReaderIDHFConfiguration.setText(ws.getHfReaderConfiguration()!=null? ws.getHfReaderConfiguration().getReaderId():null);
    cbUseHFSensor.setSelected(ws.getHfReaderConfiguration()!=null? ws.getHfReaderConfiguration().isSensor():false);
    // In mode 1 this is always off. Otherwise the chip reader counts as TCP/IP when an IP address
    // is non-empty or the port is non-zero, and the socket protocol is not negative. For example,
    // an empty IP, port 0 and protocol 1 leaves it off.
    cbTCP_IPChipReader.setSelected(getMode() == 1 ? false :((ws.getIPAddress() != null && !ws.getIPAddress().equals("")) || ws.getPortNumber() != 0) && ws.getSocketProtocol() > -1);
  	cmbSocketProtocol.setEnabled(cbTCP_IPChipReader.isSelected() && hasRights());
    if(getMode() == 1){
      cmbSocketProtocol.setOptionVisible(0, true);
      cmbSocketProtocol.setSelectedOption(0);
    }else{
  	  cmbSocketProtocol.setSelectedOption(ws.getSocketProtocol());
  	  // Option 0 is hidden once a non-zero protocol is stored, so an existing setting cannot be
  	  // switched back to 0. In mode 1, option 0 is shown again and selected.
  	  if(ws.getSocketProtocol() != 0){
  	    cmbSocketProtocol.setOptionVisible(0, false);
  	  }
    }
    txtIPAddress.setEnabled(cbTCP_IPChipReader.isSelected() && hasRights());
    txtPort.setEnabled(cbTCP_IPChipReader.isSelected() && hasRights());
    txtUsernameHFConfiguration.setEnabled(cbTCP_IPChipReader.isSelected() && hasRights());
    txtPasswordHFConfiguration.setEnabled(cbTCP_IPChipReader.isSelected() && hasRights());
    txtReaderIDHFConfiguration.setEnabled(cbTCP_IPChipReader.isSelected() && hasRights());
    if (hasUHFBuffer) {
      // No buffer without any attached reader or for the soiled-in garment dispenser transaction type
      if (cmbSocketProtocol.getSelectedOption() == 0 && hasUHFReader && cmbMultiUHFReaderConfiguration.getSelectedItem() == null || isTransactionTypeSOILED_IN_GARMENTDISPENSER()) {
        cmbProductionProcessBuffer.setEnabled(false);
        if (isTransactionTypeSOILED_IN_GARMENTDISPENSER()) {
          disableAndSelectNullcmbProductionProcessBuffer();
        }
      } else {
        cmbProductionProcessBuffer.setSelectedItem(ws.getProductionProcessBuffer());
        cmbProductionProcessBuffer.setEnabled(hasRights());
        if (hasUHFReader) {
          // The buffer is required only for transaction type 19
          if (cmbTransactionType.getSelectedItem() != null && 19L == ((TransactionType) cmbTransactionType.getSelectedItem()).getID()) {
            cmbProductionProcessBuffer.setNotNull(true);
          } else {
            cmbProductionProcessBuffer.setNotNull(false);
          }
        }
      }
    }
    // The port is cleared after it has been filled from the object, so a stored port is never
    // shown while the TCP/IP reader is off.
    if (!cbTCP_IPChipReader.isSelected()){
    	txtPort.clearField();
    }
    refreshStockRooms();
    cmbStockRoom. setSelectedItem(ws.getStockRoom());
    // getPutUpDocuments must be a valid index into putUpDocumentsOptions.
    cmbPutUpDocuments.setSelectedItem(putUpDocumentsOptions[ws.getPutUpDocuments()]);

    if (isModuleORS) {
      if (getMode() == 1) {
        cmbOutscanORPacks.setSelectedIndex(0);
      } else {
        cmbOutscanORPacks.setSelectedIndex(ws.getOutscanORPacks());
      }
    }
    if(hasSignalLights){
      cbSignalLightsSet.setSelected(ws.getSignalLightsSet() != null);
      signalLightsSetClicked();
      cmbSignalLightsSet.setSelectedItem(ws.getSignalLightsSet());
    }
    if(hasImageViewer){
      // An image size of 0 means no webcam. Any other value ticks the webcam box and fills its
      // fields.
      if(ws.getImageSize() == 0){
        cbWebCam.setSelected(false);
        actionWebCamSelected();
      }else{
        cbWebCam.setSelected(true);
        cmbImageSize.setEnabled(hasRights());
        txtDriverName.setEnabled(hasRights());
        txtDeviceName.setEnabled(hasRights());
        cmbImageSize.setSelectedOption(ws.getImageSize());
        txtDriverName.setText(ws.getWebCamDriverName());
        txtDeviceName.setText(ws.getWebCamDeviceName());
      }
    }
    rbOperationMode.setSelectedValue(ws.getMultiReadOperationMode());
    spMinTimeStableTagCount.setValue(ws.getMinimumTimeStableTagCount());
    if(getMode() == 1){
      // New records start with a clear-screen delay of 10.
      spClearScreenAfter.setValue(10L);
    } else{
      spClearScreenAfter.setValue(ws.getUhfClearScreenDelayTime());
    }
    spTagValidationInterval.setValue(ws.getTagValidationInterval());
    spMaxBatchSize.setValue(ws.getTagValidationMaxBatchSize());
    if(hasSpecialResidentialScans){
      workstationSpecialScansTable.clearTable();
      workstationSpecialScansTable.populate(ws.getWorkstationSpecialScans());
      // A null list falls through to the else branch and keeps the stored startup mode. Only a
      // non-null list with zero or one entry forces mode 0.
      if ((ws.getWorkstationSpecialScans() != null) && (ws.getWorkstationSpecialScans().size() <= 1)){
        rbScanMode.setEnabled(false);
        rbScanMode.setSelectedValue(0);
      }else{
        rbScanMode.setEnabled(hasRights());
        rbScanMode.setSelectedValue(ws.getSpecialScanStartup());
      }
      workstationSpecialScansTable.setParentObject(ws);
      workstationSpecialScansTable.setParentPresentationObject(this);
      // A new listener is added on every call that maps an object, so earlier listeners are not
      // removed here.
      workstationSpecialScansTable.getTableModel().addTableModelListener(new TableModelListener() {
        @Override
        public void tableChanged(TableModelEvent e) {
          ArrayList<WorkstationSpecialScans> workstationSpecialScans = workstationSpecialScansTable.getTableModel().getDataArray();
          // Count the lines not marked as deleted
          int lineNo = 0;
          for (WorkstationSpecialScans wss : workstationSpecialScans) {
            if (wss.getDbFlag() != 'D') {
              lineNo++;
            }
          }
          if ((lineNo <= 1)){
            rbScanMode.setEnabled(false);
            rbScanMode.setSelectedValue(0);
          }else{
            rbScanMode.setEnabled(hasRights());
            // Any selected value other than 1 is reset to 0, so with several lines only 0 and 1
            // survive.
            if(rbScanMode.getSelectedValue() != 1){
              rbScanMode.setSelectedValue(0);
            }
          }
        }
      });
    }
    if(hasPWBBasis){
      // The closing-batch box is ticked when the stored value is 0, not 1.
      cbAllowClosingBatch.setSelected(ws.getCloseBatch() == 0);
      cmbPrintSortList.setSelectedOption(ws.getPrintSortList());
      cmbPrintClientDelNote.setSelectedOption(ws.getPrintClientDeliveryNote());
      cmbPrintCompiledDelList.setSelectedOption(ws.getPrintCompiledDelList());
      cmbPrintCustomerSticker.setSelectedOption(ws.getPrintCustomerSticker());
    }
    if(hasBagTransfer){
      txtDigitalOutputPortNumber.setValue(ws.getDigitalOutputPortNumber());
      txtDigitalOutputCardNumber.setValue(ws.getDigitalOutputCardNumber());
      txtDigitalOutputChannelNumber.setValue(ws.getDigitalOutputChannelNumber());
    }
    if(hasGarmentBatchSort){
      cmbGarmentBatchScan.setSelectedOption(ws.getGarmentBatchScan());
    }      
    if(hasCGPWorkspots){
      cbCGPWorkspotNumber.setSelected(ws.getCgpTableNumber() > 0);
      actionCGPWorkspotNumber();
      
      txtCGPWorkspotNumber.setValue(ws.getCgpTableNumber());
      
      cbDistrict.setSelected(ws.getCgpDistrict() != null);
      actionCGPDistrict();

      if (ws.getCgpDistrict() != null) {
        cmbDistrict.setSelectedItemByID(ws.getCgpDistrict().getID());
      }
      
      cbHiCare.setSelected(ws.getCgpHiCare() == 1);
      cbSoilReceiving.setSelected(ws.isCgpSoilReceiving());
      cbCleanSortScan.setSelected(ws.isCgpCleanSortScan());
      cbRouteCollection.setSelected(ws.isCgpRouteCollection());
      cbSealScan.setSelected(ws.isCgpSealScan());
      cbSealOutscan.setSelected(ws.isCgpSealOutscan());
      
      actionSoilReceiving();
      actionCleanSortScan();
      actionSealOutscan();
      
      txtNumberOfBoxes.setValue(ws.getCgpHiCareNrOfBoxes());

      // The box volume goes to the outscan field only when the seal outscan box is both enabled
      // and ticked. That state is set by actionSealOutscan, so this check must come after it. The
      // stored volume is cast to int.
      if (cbSealOutscan.isEnabled() && cbSealOutscan.isSelected()) {
        txtBoxVolumeOutscan.setIntValue((int)ws.getCgpBoxVolume());
      } else {
        txtBoxVolume.setIntValue((int)ws.getCgpBoxVolume());
      }
      
      txtMinWeightLevel.setValue(ws.getCgpWeightLevelMin());
      txtMaxWeightLevel.setValue(ws.getCgpWeightLevelMax());
    }
    if(hasCarbus){
      // An empty or null sorting IP means no residential sorting system, and the detail fields are
      // then left unfilled.
      cbResidentialSortingSystem.setSelected(ws.getRsSortingIPAddress() != null && !ws.getRsSortingIPAddress().equals(""));
      actionResidentialSortingSystem();
      if (cbResidentialSortingSystem.isSelected()){
        txtResidentialIPAddress.setText(ws.getRsSortingIPAddress());
        txtResidentialPort.setText(String.valueOf(ws.getRsSortingPortNumber()));
        txtResidentialRackNo.setText(String.valueOf(ws.getRsSortingRackNumber()));
        txtResidentialErrorBoxNo.setText(String.valueOf(ws.getRsSortingErrorBoxNumber()));
      }
    }
    if (hasGuaranteedMinimumDelivery) {
      cbPrintStrapLabel.setSelected(ws.isPrintStrapLabel());
    }
    comportConfigurations.populate();
    // Mode 1 fills the tables with empty lists instead of the object's collections.
    if(getMode() == 1){
      formPrintConfigurations.populate(new ArrayList());
      workstationPrinter.populate(new ArrayList());
      printerPerWorkstation.populate(new ArrayList());
    }else{
      formPrintConfigurations.populate(ws.getFormPrintConfigurations());
      workstationPrinter.populate(ws.getWorkstationLabelPrinters());
      printerPerWorkstation.populate(ws.getPrinterPerWorkstation());
    }
    if(hasStockRoomShipping){
      plcPanel.workstationPLCRelaisTable.populate();
    }
  }
}
