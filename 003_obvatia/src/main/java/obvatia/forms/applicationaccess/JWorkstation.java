package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.uhf.UHFConcentrator;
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
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;

public class JWorkstation extends JABSPresentationObject {

	transient ABSResourceBundle res;

	/* --------- General panel ---------*/
	protected ABSGridBagPanel panelMain;

	protected JLabel lblCode;
	protected JABSStringTextField txtCode;
	protected JLabel lblDescription;
	protected JABSDescriptionField txtDescription;
	protected JLabel lblBusinessUnit;
	protected BusinessUnitComboBox cmbBusinessUnit;

	/* -------------------------------------------------------------------------- */
	/*                                                                            */
	/*                          ****************************                      */
	/*                          GENERAL SETTING COMPONENTS                        */
	/*                          ****************************                      */
	/*                                                                            */
	/* -------------------------------------------------------------------------- */
	protected JABSFaddingLabel titleSettings;
	protected JTabbedPane settingsPanel;
	protected JTabbedPane softwareSettings;
	protected JPanel printerPerWorkstationPanel;
	protected JPanel printSettings;
	protected JPanel labelPrinters;
	protected ABSGridBagPanel deliveryNoteSettingsPanel;
	protected ABSGridBagPanel deliveryNoteOptionsPanel;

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

	protected ABSGridBagPanel weighingPanel;
	protected JABSFaddingLabel titleWeighing;
	protected JLabel lblSoilClean;
	protected ABSRBBtnGroup btnGroupSoilClean;

	protected JABSCheckBox cbWAllowChangingInPast;
	protected JABSCheckBox cbWAllowChangingDefaultDate;
	protected JABSCheckBox cbWAllowCreationInPastWeek;
	protected JABSCheckBox cbWEmployeeNr;
	protected JABSCheckBox cbWOnlyProcessing;

	/*==================================MULTI-READING SHELFS AND TIME PANEL===================================*/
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
	/*========================================================================================================*/

	/*================================ MISCELLANEOUS ===============================*/
	protected ABSGridBagPanel miscellaneousPanel;
	/*==============================================================================*/

	/*=================================RESIDENTIAL==================================*/
	protected ABSGridBagPanel residentialPanel;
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

	/* -------------------------------------------------------------------------- */
	/*                                                                            */
	/*                            ****************                                */
	/*                            HARDWARE SETTINGS                               */
	/*                            ****************                                */
	/*                                                                            */
	/* -------------------------------------------------------------------------- */
	boolean hasContainer;
	String plantTimezone;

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

	protected JLabel lblDefDept;
	protected JABSNumberTextField txtDefDept;
	protected JLabel lblDefWeighing;
	protected JABSStringTextField txtDefWeighingCode;

	private boolean useDefltFinalizeDelNotePutUp;
	private boolean allowDefltFinalizeDelNotePutUp;

	protected JLabel lblIPAddress;
	protected JLabel lblPort;
	protected JABSFaddingLabel titleDigitalOutput;
	protected JLabel lblDigitalOutputCardNumber;
	protected JLabel lblDigitalOutputPortNumber;
	protected JLabel lblDigitalOutputChannelNumber;

	protected JABSStringTextField txtIPAddress;
	protected JABSNumberTextField txtPort;
	protected JABSNumberTextField txtDigitalOutputCardNumber;
	protected JABSNumberTextField txtDigitalOutputPortNumber;
	protected JABSNumberTextField txtDigitalOutputChannelNumber;

	protected JABSCheckBox cbTCP_IPChipReader;
	protected JABSCheckBox cbTCP_IPUHFTagReader;

	protected JLabel lblSocketProtocol;

	protected JABSOptionsComboBox cmbSocketProtocol;
	protected UHFReaderConfigurationComboBox cmbMultiUHFReaderConfiguration;
	protected UHFReaderConfigurationComboBox cmbSingleUHFReaderConfiguration;
	protected JLabel lblUHFTagReaderMulti;
	protected JLabel lblUHFTagReaderSingle;
	protected JABSCheckBox cbUHFTagReader;
	protected JComboBox cmbOutscanORPacks;
	protected JLabel lblOutscanORPacks;
	protected String[] outscanORPacksOptions;
	protected boolean isModuleORS;
	protected boolean isServicedByORBU;

	/*-------------------------------------Signal Light Set----------------------------------*/
	private boolean hasSignalLights;
	private JABSCheckBox cbSignalLightsSet;
	private SignalLightsSetComboBox cmbSignalLightsSet;
	/*---------------------------------------------------------------------------------------*/

	/*--------------------------------------------Image Viewer----------------------------------*/
	private boolean hasImageViewer;
	private JABSCheckBox cbWebCam;
	private JLabel lblImageSize;
	private JABSOptionsComboBox cmbImageSize;
	private JLabel lblDriverName;
	private JABSStringTextField txtDriverName;
	private JLabel lblDeviceName;
	private JABSStringTextField txtDeviceName;
	private boolean isLinuxOS = ABSUtil.isLinuxOS();
	/*-------------------------------------------------------------------------------------------*/

	/*--------------------------------------------RFID Reader Scans----------------------------------*/
	protected boolean hasUHFReader;
	protected boolean hasTagSysUDoor;
	protected boolean hasMMMSterilizer;
	protected boolean hasUHFBuffer;
	private boolean hasSpecialResidentialScans;
	private boolean hasBagTransfer;
	protected JLabel lblGarmentBatchScan;
	protected JABSOptionsComboBox cmbGarmentBatchScan;
	boolean hasGarmentBatchSort;
	/*-------------------------------------------------------------------------------------------*/

	/*--------------------------------------CGP Workspots--------------------------------*/
	private boolean hasCGPWorkspots;
	protected ABSGridBagPanel cgpWorkspotsPanel;
	protected JABSFaddingLabel titleCGPWorkspots;

	protected JABSCheckBox cbCGPWorkspotNumber;
	protected JLabel lblCGPWorkspotNumber;
	protected JABSNumberTextField txtCGPWorkspotNumber;
	protected JABSCheckBox cbDistrict;
	protected JLabel lblDistrict;
	protected DistrictComboBox cmbDistrict;
	protected JLabel lblAllowWorkspotFor;
	protected JABSCheckBox cbHiCare;
	protected JABSCheckBox cbSoilReceiving;
	protected JABSCheckBox cbCleanSortScan;
	protected JABSCheckBox cbRouteCollection;
	protected JABSCheckBox cbSealScan;
	protected JABSCheckBox cbSealOutscan;
	protected JLabel lblNumberOfBoxes;
	protected JABSNumberTextField txtNumberOfBoxes;
	/*-----------------------------------------------------------------------*/

	/*---------------------------------Box Volume---------------------------------------*/
	protected JLabel lblBoxVolume;
	protected JABSSpinField txtBoxVolume;
	protected JLabel lblBoxVolumeOutscan;
	protected JABSSpinField txtBoxVolumeOutscan;
	/*-----------------------------------------------------------------------------------------*/

	/*---------------------------------Weight Levels---------------------------------------*/
	protected JLabel lblMinWeightLevel;
	protected JABSRealTextField txtMinWeightLevel;
	protected JLabel lblMaxWeightLevel;
	protected JABSRealTextField txtMaxWeightLevel;
	/*-----------------------------------------------------------------------------------------*/

	/*---------------------------------CloseBatchOptions---------------------------------------*/
	protected boolean hasPWBBasis;
	protected JABSFaddingLabel titleCloseBatchOptions;
	protected JABSCheckBox cbAllowClosingBatch;
	protected JLabel lblPWBPrintOptions;
	protected JLabel lblPrintSortList;
	protected JABSOptionsComboBox cmbPrintSortList;
	protected JLabel lblPrintClientDelNote;
	protected JABSOptionsComboBox cmbPrintClientDelNote;
	protected JLabel lblPrintCompiledDelList;
	protected JABSOptionsComboBox cmbPrintCompiledDelList;
	protected JLabel lblPrintCustomerSticker;
	protected JABSOptionsComboBox cmbPrintCustomerSticker;
	/*-----------------------------------------------------------------------------------------*/
	/*---------------------------------HFConfiguration---------------------------------------*/
	protected JLabel lblUsernameHFConfiguration;
	protected JLabel lblPasswordHFConfiguration;
	protected JLabel lblReaderIDHFConfiguration;
	protected JLabel lblCbUseHFSensor;
	protected JABSStringTextField txtUsernameHFConfiguration;
	protected JPasswordField txtPasswordHFConfiguration;
	protected JABSStringTextField txtReaderIDHFConfiguration;
	protected JABSCheckBox cbUseHFSensor;
	/*-----------------------------------------------------------------------------------------*/
	protected UHFConcentratorComboBox cmbUHFConcentrator;

	/*---------------------------------Transaction Type UHFLaundryScan---------------------------------------*/
	protected TransactionTypeComboBox cmbTransactionType;
	protected TransactionTypeComboBox cmbTransactionTypeKnt;
	/*-----------------------------------------------------------------------------------------*/
	protected JABSCheckBox cbUnattendedUHFScanStation;
	protected JABSCheckBox cbTransTypeForProd;
	protected JABSCheckBox cbTransTypeForKnt;
	protected JABSCheckBox cbShowAtUHFMonitor;

	protected JLabel lblUHFConcentrator;

	/*--------------------------------RFID----------------------------------------------------*/
	protected int moduleUHFReaderValue;
	protected UHFConcentrator oldUHFConcentrator;
	/*-----------------------------------------------------------------------------------------*/

	private boolean hasCarbus;

	/* -------------------------------------------------------------------------- */
	/*                                                                            */
	/*                          ****************************                      */
	/*                          HARDWARE TABBED PANE COMPONENTS                   */
	/*                          ****************************                      */
	/*                                                                            */
	/* -------------------------------------------------------------------------- */

	protected JTabbedPane hardwareSettingsTabs;

	protected JABSFaddingLabel titleResidential;
	protected JABSCheckBox cbResidentialSortingSystem;
	protected JLabel lblResidentialIPAddress;
	protected JABSStringTextField txtResidentialIPAddress;
	protected JLabel lblResidentialPort;
	protected JABSNumberTextField txtResidentialPort;
	protected JLabel lblResidentialRackNo;
	protected JABSNumberTextField txtResidentialRackNo;
	protected JLabel lblResidentialErrorBoxNo;
	protected JABSNumberTextField txtResidentialErrorBoxNo;
	protected ProductionProcessBufferComboBox cmbProductionProcessBuffer;
	protected JLabel lblProductionProcessBuffer;

	protected JABSOptionsComboBox cmbDNAllowAddingProducts;

	private boolean hasStockRoomShipping;
	private boolean hasGuaranteedMinimumDelivery;

	WorkstationPLCConfigPanel plcPanel;

	// constants:
	protected final long PRODUCTION_PROCESS_SCAN_TRANSACTION_ID = 19;
	protected final long SOILED_IN_GARMENTDISPENSER = 73;

	/**
	 * Runs setListeners() before any UI component is assigned, so every field it dereferences is
	 * still null at that point; the hasUHFReader, hasContainer and hasUHFBuffer guards also read
	 * false here because no field initializer sets them.
	 */
	public JWorkstation() {
		setListeners();
		setCurrentObject(new Workstation());

		try {
			// A plant timezone that is null or empty triggers a reload of the plant by ID through
			// the plant manager, since only the copy held in ABSSettings is read first.
			plantTimezone = ABSSettings.getCurrentBusinessUnit().getPlant().getTimezone();

			if (plantTimezone == null || plantTimezone.equals("")) {
				/* The cached plant has no timezone; load the plant from the DB. */
				long id = ABSSettings.getCurrentBusinessUnit().getPlant().getID();
				Plant crtPlant = (Plant)ProxyAppServer.getInstance().getPlantMgr().genericLoad(id, Plant.class);
				plantTimezone = crtPlant.getTimezone();
			}
		} catch (Exception e) {
			// Any failure, including a missing current business unit or plant, is reported and
			// swallowed; plantTimezone then stays null or empty and construction still completes.
			ExceptionHandler.handle(e, "Fail to get timezone of the plant.");
		}

	}


	/**
	 * Recording weight and allowing delivery variations exclude each other. Selecting weight
	 * clears and disables variations, and the checkbox is re-enabled only when weight is off and
	 * hasRights() holds.
	 */
	private void actionRecordWeight() {
		cbDNAllowDelVariations.setEnabled(!cbDNRecordWeight.isSelected() && hasRights());

		if (cbDNRecordWeight.isSelected())
			cbDNAllowDelVariations.setSelected(false);
	}

	/**
	 * Mirror of actionRecordWeight: selecting variations clears and disables weight recording, so
	 * the two boxes can never both end up selected through these handlers.
	 */
	private void actionDNAllowDelVariations() {
		cbDNRecordWeight.setEnabled(!cbDNAllowDelVariations.isSelected() && hasRights());

		if (cbDNAllowDelVariations.isSelected())
			cbDNRecordWeight.setSelected(false);
	}

	/**
	 * Registers change tracking on the combo boxes that do not report edits to the form by
	 * themselves. Every component used here must already exist when this runs, and the UHF and
	 * buffer listeners are added only if their module flags are already true at call time.
	 */
	private void setListeners()
	{
		// The anonymous listeners capture this local so they can call setSomethingChanged on the
		// outer form.
		JABSPresentationObject jWorkstationDialog = this;

		// An ItemListener fires twice per selection change, once for the deselected item and once
		// for the selected one; setting the changed flag twice is harmless.
		cmbAddOutscans.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				jWorkstationDialog.setSomethingChanged(true);
			}
		});

		cmbPutUpDocuments.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				jWorkstationDialog.setSomethingChanged(true);
			}
		});

		cmbAddForCounting.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				jWorkstationDialog.setSomethingChanged(true);
			}
		});

		cmbOutscanPoolItems.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				jWorkstationDialog.setSomethingChanged(true);
			}
		});

		// Changing the plant department rebuilds the add-outscans options instead of marking the
		// form changed; any change flag depends on what addOutScansListOptions does.
		cmbPlantDepartment.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				addOutScansListOptions();
			}
		});

		cmbPrintOrderForm.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				jWorkstationDialog.setSomethingChanged(true);
			}
		});

		// This listener only updates the enabled state of the print order form selection; it does
		// not set the changed flag.
		cmbDelNotePrintAndProcess.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setPrintOrderFormSelectionEnabled();
			}
		});

		// A business unit change reloads both dependent lists: stock rooms for that business unit
		// and plant departments for its plant.
		cmbBusinessUnit.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				refreshStockRooms();
				refreshPlantDepartments();
			}
		});


		cbDNRecordWeight.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionRecordWeight();
			}
		});


		cbDNAllowDelVariations.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionDNAllowDelVariations();
			}
		});

		cmbOutscanORPacks.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				jWorkstationDialog.setSomethingChanged(true);
			}
		});

		if (hasUHFReader) {
			cmbUHFConcentrator.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					jWorkstationDialog.setSomethingChanged(true);
				}
			});

			cmbTransactionType.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					jWorkstationDialog.setSomethingChanged(true);
				}
			});

			// The container transaction type combo is wired only when both hasUHFReader and
			// hasContainer are true.
			if (hasContainer)
				cmbTransactionTypeKnt.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						jWorkstationDialog.setSomethingChanged(true);
					}
				});
		}

		if (hasUHFBuffer)
			cmbProductionProcessBuffer.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					jWorkstationDialog.setSomethingChanged(true);
				}
			});
	}


	/**
	 * Editing is allowed only when the mode is not 3 and the access level is exactly 0; any other
	 * access level makes the form read-only for the controls that check this.
	 */
	public boolean hasRights() {
		return getMode() != 3 && getAccessLevel() == 0 ? true : false;
	}

	/**
	 * Does nothing when no business unit is selected, so the stock room list keeps its previous
	 * contents.
	 */
	public void refreshStockRooms() {
		BusinessUnit bu = (BusinessUnit)cmbBusinessUnit.getSelectedItem();

		if (bu != null)
			cmbStockRoom.refreshForManagedBU(bu.getID());
	}

	/**
	 * Plant departments are keyed by the plant of the selected business unit, not by the unit
	 * itself. In mode 1, if the refresh leaves nothing selected, the default department is picked.
	 */
	public void refreshPlantDepartments() {
		BusinessUnit bu = (BusinessUnit)cmbBusinessUnit.getSelectedItem();

		if (bu != null) {
			cmbPlantDepartment.refresh(bu.getPlant().getID());

			if (getMode() == 1 && cmbPlantDepartment.getSelectedItem() == null)
				cmbPlantDepartment.selectDefaultPlantDepartment();
		}
	}

	/**
	 * Sends the current workstation to the configuration manager and writes the returned ID back
	 * onto the same object, so later store and remove calls use that ID.
	 */
	@Override
	public void create() throws Exception {
		Workstation po = (Workstation)getCurrentObject();
		po.setID(ProxyAppServer.getInstance().getConfigurationMgr().addWorkstation(po));
	}

	/**
	 * The PDA-assignment flag is fetched only when the packing assistant is present without
	 * internal calculation; in every other case the loaded object keeps whatever the server
	 * returned for it.
	 */
	@Override
	public PersistentObject load(long id) throws Exception {
		PersistentObject po = ProxyAppServer.getInstance().getConfigurationMgr().getWorkstation(id);

		if (hasPackingAssistant && !hasInternalCalc)
			((Workstation)po).setMobileDeviceAssigned(ProxyAppServer.getInstance().getApplicationAccessMgr().isWorkstationAssignedToPDA(po.getID()));

		return po;
	}

	/**
	 * Deletes by the current object's ID; which record is removed therefore depends on create or
	 * load having set that ID first.
	 */
	@Override
	public void remove() throws Exception {
		ProxyAppServer.getInstance().getConfigurationMgr().deleteWorkstation(getCurrentObject().getID());
	}

	/**
	 * After the update, if the edited workstation is the one this client runs as (matching IDs),
	 * the cached workstation settings are replaced so the running client uses the new values.
	 */
	@Override
	public void store() throws Exception {
		Workstation po = (Workstation)getCurrentObject();
		ProxyAppServer.getInstance().getConfigurationMgr().updateWorkstation(po);

		if (po.getID() == ABSSettings.getWorkstationSettings().getID())
			ABSSettings.setWorkstationSettings(po);
	}


}
