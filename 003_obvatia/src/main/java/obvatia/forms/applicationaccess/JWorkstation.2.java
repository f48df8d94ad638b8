package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LocalPrintServer;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.delivery.District;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.ProductionProcessBuffer;
import obvatia.bl.scan.SignalLightsSet;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.uhf.HFReaderConfiguration;
import obvatia.bl.uhf.UHFConcentrator;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.forms.delivery.DistrictComboBox;
import obvatia.forms.garment.StockRoomComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.PlantDepartmentComboBox;
import obvatia.forms.scan.SignalLightsSetComboBox;
import obvatia.forms.scan.WorkstationSpecialScansTable;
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
import java.util.ArrayList;
import javax.swing.JComboBox;

public class JWorkstation extends JABSPresentationObject {

	/**
	 * Workstation Code
	 */
	protected JABSStringTextField txtCode;

	/**
	 * Workstation Description
	 */
	protected JABSDescriptionField txtDescription;

	/**
	 * Business Unit
	 */
	protected BusinessUnitComboBox cmbBusinessUnit;

	/**
	 * Add outscans
	 */
	protected JComboBox cmbAddOutscans;

	/**
	 * Print and process delivery notes
	 */
	protected JABSOptionsComboBox cmbDelNotePrintAndProcess;

	/**
	 * Print order forms
	 */
	protected JABSOptionsComboBox cmbPrintOrderForm;

	/**
	 * Allow free of charge delivery
	 */
	protected JABSCheckBox cbAllowFreeOfCharge;

	/**
	 * Finalizing packing notes
	 */
	protected JABSCheckBox cbFinalizeDeliveryNotes;

	/**
	 * Items to be added to packing notes in counting modus
	 */
	protected JComboBox cmbAddForCounting;

	/**
	 * Outscan pool items
	 */
	protected JComboBox cmbOutscanPoolItems;

	/**
	 * Time zone
	 */
	protected JABSTimeZoneComboBox cmbTimezone;

	/**
	 * Plant department
	 */
	protected PlantDepartmentComboBox cmbPlantDepartment;

	/**
	 * System shall query the delivery notes for
	 */
	protected ABSRBBtnGroup btnGroupInquiryDeliveryNotes;

	/**
	 * Work with employee number
	 */
	protected JABSCheckBox cbDNEmployeeNr;

	/**
	 * Deliver products from CPL
	 */
	protected JABSCheckBox cbDelProdFromCPL;

	/**
	 * Deliver circulating inventories
	 */
	protected JABSCheckBox cbDelCircInv;

	/**
	 * Delivery notes for all plant departments
	 */
	protected JABSCheckBox cbDelNoteAllPlantDepartments;

	/**
	 * Allow and adjust delivered quantities
	 */
	protected JABSCheckBox cbDNAllowDelVariations;

	/**
	 * Mobile Packing (confirming order - Hide Cancel button)
	 */
	protected JABSCheckBox cbHideMPDNCancelButton;

	/**
	 * Mobile Packing (confirming order - Hide Email button)
	 */
	protected JABSCheckBox cbHideMPDNEmailButton;

	/**
	 * Mobile Packing (confirming order - Hide Assign button)
	 */
	protected JABSCheckBox cbHideMPDNAssignlButton;

	/**
	 * Record container number
	 */
	protected JABSCheckBox cbDNRecordContainerNo;

	/**
	 * Record weight
	 */
	protected JABSCheckBox cbDNRecordWeight;

	/**
	 * Soil / Clean
	 */
	protected ABSRBBtnGroup btnGroupSoilClean;
	/**
	 * Allow changing weights in the past
	 */
	protected JABSCheckBox cbWAllowChangingInPast;
	/**
	 * Allow changing default date
	 */
	protected JABSCheckBox cbWAllowChangingDefaultDate;
	/**
	 * Allow creation in past week
	 */
	protected JABSCheckBox cbWAllowCreationInPastWeek;
	/**
	 * Work with employee number
	 */
	protected JABSCheckBox cbWEmployeeNr;
	/**
	 * Weight only for processing
	 */
	protected JABSCheckBox cbWOnlyProcessing;

	/**
	 * UHF Operation Mode
	 */
	private ABSRBBtnGroup rbOperationMode;

	/**
	 * Minimum time stable tag count
	 */
	private JABSSpinField spMinTimeStableTagCount;

	/**
	 * Clear screen after
	 */
	private JABSSpinField spClearScreenAfter;

	/**
	 * Tag validation interval
	 */
	private JABSSpinField spTagValidationInterval;

	/**
	 * Max batch size
	 */
	private JABSSpinField spMaxBatchSize;

	/**
	 * Automatically add prefix
	 */
	protected JABSCheckBox cbAutomaticAddPrefix;
	/**
	 * Touch Screen Conected
	 */
	protected JABSCheckBox cbTouchScreenConected;

	/**
	 * Confirm multi-read scans
	 */
	protected JABSCheckBox cbConfirmMultiReadScans;

	/**
	 * Start Client Maximized
	 */
	protected JABSCheckBox cbStartClientMaximized;

	/**
	 * Confirmation for closing the client
	 */
	protected JABSCheckBox cbConfirmClosingClient;

	/**
	 * Preference for "Open last used Workspace"
	 */
	protected JABSCheckBox cbPreferenceOpenLastUsed;

	/**
	 * automatically close report selection screen after printing
	 */
	protected JABSCheckBox cbAutoCloseReportSelection;

	/**
	 * create a delivery scan at inscan
	 */
	protected JABSCheckBox cbCreateDelScanAtInscan;

	/**
	 * Print creator sticker
	 */
	protected JABSCheckBox cbPrintCrSticker;

	/**
	 * Stock  room
	 */
	protected StockRoomComboBox cmbStockRoom;

	/**
	 * Put up the documents to be printed
	 */
	protected JComboBox cmbPutUpDocuments;

	/**
	 * Operation mode
	 */
	protected ABSRBBtnGroup rbScanMode;

	/**
	 * Special Residential Scans panel
	 */
	protected WorkstationSpecialScansTable workstationSpecialScansTable;

	/**
	 * Keyboard scanner attached
	 */
	protected JABSCheckBox cbKeyboardScannerAttached;
	/**
	 * Multi-read scanner attached
	 */
	protected JABSCheckBox cbMultiReadScannerAttached;
	/**
	 * Print container sticker
	 */
	protected JABSCheckBox cbPrintContainerStickers;

	/**
	 * Auto Print Container Sticker
	 */
	protected JABSCheckBox cbAutoPrintCntSticker;
	/**
	 * Print strap label
	 */
	protected JABSCheckBox cbPrintStrapLabel;

	/**
	 * Allow copy delivery note
	 */
	protected JABSCheckBox cbCopyDeliveryNote;

	/**
	 * Form Print Configuration Table
	 */
	protected FormPrintConfigurationTable formPrintConfigurations;

	/**
	 * Report Server cluster
	 */
	protected ReportServerClusterComboBox cmbReportServerCluster;
	/**
	 * Local print server
	 */
	protected LocalPrintServerComboBox cmbLocalPrintServer;

	/**
	 * Printer per workstation table
	 */
	protected PrinterPerWorkstationTable printerPerWorkstation;
	/**
	 * Workstation printer table
	 */
	protected WorkstationPrinterTable workstationPrinter;

	/**
	 * Default Department no
	 */
	protected JABSNumberTextField txtDefDept;

	/**
	 * Default Weighing Categ Code
	 */
	protected JABSStringTextField txtDefWeighingCode;

	// Socket properties

	/**
	 * IP Address
	 */
	protected JABSStringTextField txtIPAddress;

	/**
	 * Port
	 */
	protected JABSNumberTextField txtPort;

	/**
	 * Digital Output Card Number
	 */
	protected JABSNumberTextField txtDigitalOutputCardNumber;

	/**
	 * Digital Output Port Number
	 */
	protected JABSNumberTextField txtDigitalOutputPortNumber;
	/**
	 * Digital Output Channel Number
	 */
	protected JABSNumberTextField txtDigitalOutputChannelNumber;
	/**
	 * Socket Protocol
	 */
	protected JABSOptionsComboBox cmbSocketProtocol;

	// end socket properties

	/**
	 * Outscan-ORPacks
	 */
	protected JComboBox cmbOutscanORPacks;

	/**
	 * Is Module ORS
	 */
	protected boolean isModuleORS;

	/**
	 * True if signal lights are enabled
	 */
	private boolean hasSignalLights;
	/**
	 * SignalLights set
	 */
	private SignalLightsSetComboBox cmbSignalLightsSet;

	/**
	 * True if the image viewer is enabled
	 */
	private boolean hasImageViewer;
	/**
	 * Web Cam
	 */
	private JABSCheckBox cbWebCam;

	/**
	 * Image Size
	 */
	private JABSOptionsComboBox cmbImageSize;

	/**
	 * Driver name
	 */
	private JABSStringTextField txtDriverName;

	/**
	 * DeviceName
	 */
	private JABSStringTextField txtDeviceName;

	/**
	 * True if UHF readers are enabled
	 */
	protected boolean hasUHFReader;

	protected boolean hasUHFBuffer;

	private boolean hasSpecialResidentialScans;

	private boolean hasBagTransfer;

	/**
	 * Garment batch sort
	 */
	protected JABSOptionsComboBox cmbGarmentBatchScan;

	boolean hasGarmentBatchSort;

	/**
	 * True if CGP workspots are enabled
	 */
	private boolean hasCGPWorkspots;

	/**
	 * CGP table number
	 */
	protected JABSNumberTextField txtCGPWorkspotNumber;

	/**
	 * CGP District
	 */
	protected DistrictComboBox cmbDistrict;

	/**
	 * Hi care
	 */
	protected JABSCheckBox cbHiCare;

	/**
	 * Copies the screen fields into the Workstation passed in. The object must be a Workstation,
	 * otherwise the cast throws ClassCastException. Sections for optional features are written
	 * only when the matching has... flag is set, and some of them clear their values when the
	 * feature is off.
	 */
	@Override
	protected void mapScreenToObject(PersistentObject po) {

		Workstation ws = (Workstation) po;
		// The plant always comes from the current business unit in the settings, not from any
		// field on this screen.
		ws.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());

		ws.setCode(txtCode.getText());

		ws.setDescription(txtDescription.getText());

		ws.setBusinessUnit((BusinessUnit) cmbBusinessUnit.getSelectedItem());

		ws.setStockRoom((StockRoom) cmbStockRoom.getSelectedItem());

		// The selected index itself is stored, so the order of the combo entries must stay stable.
		ws.setPutUpDocuments(cmbPutUpDocuments.getSelectedIndex());

		ws.setTimezone((String) cmbTimezone.getSelectedItem());

		ws.setPlantDepartment((PlantDepartment) cmbPlantDepartment.getSelectedItem());

		ws.setDelNoteHistoryConsult(btnGroupInquiryDeliveryNotes.getSelectedValue());
		ws.setDelNotePrintAndProcessing(cmbDelNotePrintAndProcess.getSelectedOption());

		// Record employee number
		ws.setDelNoteReqEmployeeNumber(cbDNEmployeeNr.isSelected());

		ws.setDelProductFromCPL(cbDelProdFromCPL.isSelected());
		ws.setDelCirculatingInventories(cbDelCircInv.isSelected());
		// Stored as an int flag: 1 when ticked, 0 when not.
		ws.setDelNoteAllPlantDepartments(cbDelNoteAllPlantDepartments.isSelected() ? 1 : 0);

		// Hide Mobile packing buttons
		ws.setHideMPDNCancelButton(cbHideMPDNCancelButton.isSelected());
		ws.setHideMPDNAssignlButton(cbHideMPDNAssignlButton.isSelected());
		ws.setHideMPDNEmailButton(cbHideMPDNEmailButton.isSelected());

		ws.setDelNoteAllowAddProducts(cmbDNAllowAddingProducts.getSelectedOption());
		ws.setDelNoteAllowDeliveryVariations(cbDNAllowDelVariations.isSelected());

		// Items to be added to packing notes in counting modus
		ws.setDelNoteAddForCounting(cmbAddForCounting.getSelectedIndex() >= 1);
		ws.setDelNoteAddFromDelStd(cmbAddForCounting.getSelectedIndex() == 2);

		// With only two choices, the second one maps to stored value 2
		if (cmbAddOutscans.getItemCount() == 2 && cmbAddOutscans.getSelectedIndex() == 1)
			ws.setAddOutscans(2);
		else
			ws.setAddOutscans(cmbAddOutscans.getSelectedIndex());

		ws.setOutscanPoolItems(cmbOutscanPoolItems.getSelectedIndex());

		// Record the container number
		ws.setAllowScanContainers(cbDNRecordContainerNo.isSelected());

		// Record weight
		ws.setDelNoteRecordWeight(cbDNRecordWeight.isSelected());

		// Value 1 of the soil/clean group means soil; any other value saves as not soil.
		if (btnGroupSoilClean.getSelectedValue() == 1)
			ws.setWeightSoil(true);
		else
			ws.setWeightSoil(false);

		ws.setWeightChangePast(cbWAllowChangingInPast.isSelected());
		ws.setWeightChangeDate(cbWAllowChangingDefaultDate.isSelected());
		ws.setWeightCreateInPastWeek(cbWAllowCreationInPastWeek.isSelected());
		ws.setWeightRecEmployeeNo(cbWEmployeeNr.isSelected());
		ws.setWeightOnlyProcessing(cbWOnlyProcessing.isSelected());
		ws.setAutomaticAddPrefix(cbAutomaticAddPrefix.isSelected());
		ws.setTouchScreenConnected(cbTouchScreenConected.isSelected());
		ws.setConfirmMultiReadScans(cbConfirmMultiReadScans.isSelected());
		ws.setStartClientMaximized(cbStartClientMaximized.isSelected());
		ws.setConfirmClosingClient(cbConfirmClosingClient.isSelected());
		ws.setPreferenceOpenLastUsed(cbPreferenceOpenLastUsed.isSelected());
		ws.setAutoCloseReportScr(cbAutoCloseReportSelection.isSelected());

		// The three print tables are only copied back when the form is in mode 1. In any other
		// mode, whatever tables the workstation already holds are left untouched.
		if (getMode() == 1)
			ws.setFormPrintConfigurations(formPrintConfigurations.getTableModel().getDataArray());

		if (getMode() == 1)
			ws.setWorkstationLabelPrinters(workstationPrinter.getTableModel().getDataArray());

		if (getMode() == 1)
			ws.setPrinterPerWorkstation(printerPerWorkstation.getTableModel().getDataArray());

		ws.setPrintOrderForm(cmbPrintOrderForm.getSelectedOption());
		ws.setAllowFreeOfChargeDeliv(cbAllowFreeOfCharge.isSelected());

		ws.setKeyboardScannerAttached(cbKeyboardScannerAttached.isSelected());

		ws.setMultiReadScannerAttached(cbMultiReadScannerAttached.isSelected());

		ws.setPrintContainerSticker(cbPrintContainerStickers.isSelected());

		ws.setAutoPrintCntSticker(cbAutoPrintCntSticker.isSelected());
		// This changes the screen rather than the object. The auto-print option is usable only
		// while container stickers are ticked, but its current value is saved either way.
		cbAutoPrintCntSticker.setEnabled(cbPrintContainerStickers.isSelected());

		ws.setAllowCopyDeliveryNote(cbCopyDeliveryNote.isSelected());

		ws.setCreateDelScanAtInscan(cbCreateDelScanAtInscan.isSelected());

		ws.setPrintCrSticker(cbPrintCrSticker.isSelected());

		ws.setDefaultDeptNo(txtDefDept.getValue());

		ws.setDefaultWeighingCategCode(txtDefWeighingCode.getText());

		ws.setFinalizingPackingNotes(cbFinalizeDeliveryNotes.isSelected());

		// Socket properties
		ws.setSocketProtocol(cmbSocketProtocol.getSelectedOption());
		ws.setIPAddress(txtIPAddress.getText());
		// The number field's value is cast to int before it is stored, and the three digital
		// output values and the CGP values below are cast the same way.
		ws.setPortNumber((int) txtPort.getValue());

		// HF Reader Configuration
		HFReaderConfiguration hfReaderConfiguration = ws.getHfReaderConfiguration();
		hfReaderConfiguration = getHFReaderConfiguration(hfReaderConfiguration);
		hfReaderConfiguration.setWorkstation(ws);
		ws.setHfReaderConfiguration(hfReaderConfiguration);

		// end Socket properties

		if (isModuleORS) {
			ws.setOutscanORPacks(cmbOutscanORPacks.getSelectedIndex());
		}

		// Without signal lights, any previously stored set is cleared rather than kept.
		if (hasSignalLights) {
			ws.setSignalLightsSet((SignalLightsSet) cmbSignalLightsSet.getSelectedItem());
		} else {
			ws.setSignalLightsSet(null);
		}

		// Webcam settings are saved only when the image viewer exists and a webcam is ticked.
		// Otherwise the size is reset to 0 and the names to null, so switching the webcam off
		// clears old values.
		if (hasImageViewer && cbWebCam.isSelected()) {
			ws.setImageSize(cmbImageSize.getSelectedOption());
			ws.setWebCamDriverName(txtDriverName.getText());
			ws.setWebCamDeviceName(txtDeviceName.getText());
		} else {
			ws.setImageSize(0);
			ws.setWebCamDriverName(null);
			ws.setWebCamDeviceName(null);
		}

		ws.setReportServerCluster((ReportServerCluster) cmbReportServerCluster.getSelectedItem());

		ws.setLocalPrintServer((LocalPrintServer) cmbLocalPrintServer.getSelectedItem());

		// Without UHF readers, all reader rows are replaced by an empty list. That drops any rows
		// without 'D' flags, unlike the per-row handling in setUHFReadersOnWS.
		if (hasUHFReader) {
			setUHFReadersOnWS(ws);
		} else {
			// UHF Reader not enabled
			ws.setWorkstationUHFReaders(new ArrayList<WorkstationUHFReader>());
		}

		// When there is no UHF buffer, the stored buffer is left as it was rather than cleared.
		if (hasUHFBuffer) {
			ws.setProductionProcessBuffer((ProductionProcessBuffer) cmbProductionProcessBuffer.getSelectedItem());
		}

		// End UHF Reader Configuration

		// UHF Operation Mode
		ws.setMultiReadOperationMode(rbOperationMode.getSelectedValue());
		ws.setMinimumTimeStableTagCount(spMinTimeStableTagCount.getIntValue());
		ws.setUhfClearScreenDelayTime(spClearScreenAfter.getIntValue());
		ws.setTagValidationInterval(spTagValidationInterval.getIntValue());
		ws.setTagValidationMaxBatchSize(spMaxBatchSize.getIntValue());
		// end UHF Operation Mode

		// Special Residential Scans
		if (hasSpecialResidentialScans) {
			ws.setSpecialScanStartup(rbScanMode.getSelectedValue());
			ws.setWorkstationSpecialScans(workstationSpecialScansTable.getTableModel().getDataArray());
		}

		if (hasPWBBasis) {
			ws.setCloseBatch(cbAllowClosingBatch.isSelected() ? (byte) 0 : (byte) 1);
			ws.setPrintSortList(cmbPrintSortList.getSelectedOption());
			// The stored value is inverted: a ticked checkbox writes 0 and an unticked one writes
			// 1, unlike the HiCare flag below, which writes 1 when ticked.
			ws.setPrintClientDeliveryNote(cmbPrintClientDelNote.getSelectedOption());
			ws.setPrintCompiledDelList(cmbPrintCompiledDelList.getSelectedOption());
			ws.setPrintCustomerSticker(cmbPrintCustomerSticker.getSelectedOption());

		}

		if (hasBagTransfer) {
			ws.setDigitalOutputPortNumber((int) txtDigitalOutputPortNumber.getValue());
			ws.setDigitalOutputCardNumber((int) txtDigitalOutputCardNumber.getValue());
			ws.setDigitalOutputChannelNumber((int) txtDigitalOutputChannelNumber.getValue());
		}
		if (hasGarmentBatchSort) {
			ws.setGarmentBatchScan(cmbGarmentBatchScan.getSelectedOption());
		}

		if (hasCGPWorkspots) {
			ws.setCgpTableNumber((int) txtCGPWorkspotNumber.getValue());
			ws.setCgpDistrict((District) cmbDistrict.getSelectedItem());
			ws.setCgpHiCare(cbHiCare.isSelected() ? (byte) 1 : (byte) 0);
			ws.setCgpSoilReceiving(cbSoilReceiving.isSelected());
			ws.setCgpCleanSortScan(cbCleanSortScan.isSelected());
			ws.setCgpRouteCollection(cbRouteCollection.isSelected());
			ws.setCgpSealScan(cbSealScan.isSelected());
			ws.setCgpSealOutscan(cbSealOutscan.isSelected());
			ws.setCgpHiCareNrOfBoxes((int) txtNumberOfBoxes.getValue());
			// The outscan box volume is used only while the seal-outscan box is both enabled and
			// ticked. A disabled but ticked box falls back to the normal box volume.
			if (cbSealOutscan.isEnabled() && cbSealOutscan.isSelected()) {
				ws.setCgpBoxVolume(txtBoxVolumeOutscan.getIntValue());
			} else {
				ws.setCgpBoxVolume(txtBoxVolume.getIntValue());
			}
			ws.setCgpWeightLevelMin(txtMinWeightLevel.getValue());
			ws.setCgpWeightLevelMax(txtMaxWeightLevel.getValue());

		}
		// Residential sorting system tab
		if (hasCarbus && cbResidentialSortingSystem.isSelected()) {
			ws.setRsSortingIPAddress(txtResidentialIPAddress.getText());
			ws.setRsSortingPortNumber(Integer.valueOf(txtResidentialPort.getText()));
			ws.setRsSortingRackNumber(Integer.valueOf(txtResidentialRackNo.getText()));
			ws.setRsSortingErrorBoxNumber(
					txtResidentialErrorBoxNo.isFilled() ? Integer.valueOf(txtResidentialErrorBoxNo.getText()) : null);
		} else {
			ws.setRsSortingIPAddress(null);
			ws.setRsSortingPortNumber(null);
			ws.setRsSortingRackNumber(null);
			ws.setRsSortingErrorBoxNumber(null);
		}

		if (hasStockRoomShipping) {
			ws.setPlcIPAddress(plcPanel.txtPLCIPAddress.getText());
			ws.setPlcPortNumber((int) plcPanel.txtPLCPort.getValue());
		}

		if (hasGuaranteedMinimumDelivery) {
			ws.setPrintStrapLabel(cbPrintStrapLabel.isSelected());
		}

	}

	/**
	 * Keeps at most one single-read reader (sequence 0) and one multi-read reader (sequence 1) in
	 * the workstation's reader list. Each row is given a database flag: 'I' for a new row, 'U' for
	 * an updated one, 'D' for one to delete. A null list is replaced by an empty one first, so the
	 * loops and add() calls never see null.
	 */
	private void setUHFReadersOnWS(Workstation ws) {
		if (ws.getWorkstationUHFReaders() == null)
			ws.setWorkstationUHFReaders(new ArrayList<WorkstationUHFReader>());

		boolean found = false;

		// Sequence number 0: single-read reader
		for (WorkstationUHFReader r : ws.getWorkstationUHFReaders()) {
			if (r.getSequenceNumber() != 0)
				continue;

			// An existing sequence-0 row is never removed from the list; it is only flagged 'D' so
			// the save can delete it. Clearing the combo therefore marks the row rather than
			// dropping it.
			if (cmbSingleUHFReaderConfiguration.getSelectedItem() == null) {
				r.setDbFlag('D');
			} else {
				r.setUhfReaderConfiguration((UhfReaderConfiguration) cmbSingleUHFReaderConfiguration.getSelectedItem());
				r.setDbFlag('U');
			}
			found = true;
			break;
		}

		// A new row is added only when no sequence-0 row existed and a configuration is chosen.
		// Existing rows are updated in place ('U'), so at most one row per sequence number is
		// created here.
		if (!found && cmbSingleUHFReaderConfiguration.getSelectedItem() != null) {
			WorkstationUHFReader r = new WorkstationUHFReader();
			r.setUhfReaderConfiguration((UhfReaderConfiguration) cmbSingleUHFReaderConfiguration.getSelectedItem());
			r.setUseFilter(false);
			r.setSequenceNumber(0);
			r.setWorkstation(ws);
			r.setDbFlag('I');
			ws.getWorkstationUHFReaders().add(r);
		}

		// Reset so that the sequence-1 search does not inherit the result of the sequence-0
		// search.
		found = false;

		// Sequence number 1: multi-read reader
		for (WorkstationUHFReader r : ws.getWorkstationUHFReaders()) {
			if (r.getSequenceNumber() != 1)
				continue;

			// The multi-read reader uses the same pattern as sequence 0, except that it always
			// runs with the filter on, while the single-read reader is created with the filter
			// off.
			if (cmbMultiUHFReaderConfiguration.getSelectedItem() == null) {
				r.setDbFlag('D');
			} else {
				r.setUhfReaderConfiguration((UhfReaderConfiguration) cmbMultiUHFReaderConfiguration.getSelectedItem());
				r.setUseFilter(true);
				r.setDbFlag('U');
			}
			found = true;
			break;
		}

		if (!found && cmbMultiUHFReaderConfiguration.getSelectedItem() != null) {
			WorkstationUHFReader r = new WorkstationUHFReader();
			r.setUhfReaderConfiguration((UhfReaderConfiguration) cmbMultiUHFReaderConfiguration.getSelectedItem());
			r.setUseFilter(true);
			r.setSequenceNumber(1);
			r.setWorkstation(ws);
			r.setDbFlag('I');
			ws.getWorkstationUHFReaders().add(r);
		}

		ws.setShowAtUHFMonitor(cbShowAtUHFMonitor.isSelected());
		// UHF automation

		ws.setUnattendedUHFScanStation(cbUnattendedUHFScanStation.isSelected());
		// Transaction types and the concentrator are only kept for unattended scan stations.
		// Otherwise all three are cleared so that stale references are not saved.
		if (cbUnattendedUHFScanStation.isSelected()) {
			if (cbTransTypeForProd.isSelected()) {
				ws.setUnattendedScanTransactType((TransactionType) cmbTransactionType.getSelectedItem());
			} else {
				ws.setUnattendedScanTransactType(null);
			}

			// The container transaction type is also cleared when the container feature is off,
			// even if its checkbox is still ticked.
			if (hasContainer && cbTransTypeForKnt.isSelected()) {
				ws.setUnattendedScanTransactTypeKnt((TransactionType) cmbTransactionTypeKnt.getSelectedItem());
			} else {
				ws.setUnattendedScanTransactTypeKnt(null);
			}
			ws.setUhfConcentrator((UHFConcentrator) cmbUHFConcentrator.getSelectedItem());
		} else {
			// not an unattended scan station -> must be nulled
			ws.setUhfConcentrator(null);
			ws.setUnattendedScanTransactType(null);
			ws.setUnattendedScanTransactTypeKnt(null);
		}

		// end UHF automation
	}

	/**
	 * Fills the given configuration from the HF fields, creating a new one when null is passed,
	 * and returns the same instance that was filled.
	 */
	private HFReaderConfiguration getHFReaderConfiguration(HFReaderConfiguration hfReaderConfiguration) {
		if (hfReaderConfiguration == null) {
			hfReaderConfiguration = new HFReaderConfiguration();
		}
		hfReaderConfiguration.setUsername(txtUsernameHFConfiguration.getText());
		// getPassword returns a char array, so it is turned into a String before storing.
		hfReaderConfiguration.setPassword(new String(txtPasswordHFConfiguration.getPassword()));
		hfReaderConfiguration.setReaderId(txtReaderIDHFConfiguration.getText());
		hfReaderConfiguration.setSensor(cbUseHFSensor.isSelected());
		return hfReaderConfiguration;
	}

}
