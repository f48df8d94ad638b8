/*
 * Swing editor form for one Workstation record. initialize asks the server which plant modules are
 * active and creates the optional component groups only for those modules. jbInit lays the
 * components out in a main panel and nested tab panes. mapObjectToScreen copies a Workstation into
 * the controls, mapScreenToObject copies them back, validateObject checks the input, and create,
 * load, store and remove pass the object to the configuration manager through ProxyAppServer.
 * Listeners keep dependent controls enabled, cleared or mandatory, mostly combined with
 * hasRights(). The module flags set in initialize are shared by layout, mapping and validation, so
 * they must not change after initialize has run.
 */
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
import obvatia.bl.applicationaccess.LocalPrintServer;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.bl.delivery.District;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.ProductionProcessBuffer;
import obvatia.bl.scan.SignalLightsSet;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.uhf.HFReaderConfiguration;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.WorkstationUHFReader;
import java.util.ArrayList;
import obvatia.bl.scan.WorkstationSpecialScans;
import obvatia.util.SelectionCriteria;
import java.util.Iterator;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import obvatia.bl.customer.CustomerCode;
import obvatia.models.applicationaccess.WorkstationTableModel;
import java.awt.Dimension;
import java.util.List;
import obvatia.swing.JABSLabel;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import obvatia.swing.ABSRBBtnGroupModel;
import java.beans.PropertyChangeEvent;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import obvatia.exceptions.ServerArchipelException;

public class JWorkstation extends JABSPresentationObject {

	/**
	 * Resource bundle for the form's texts, loaded in initialize. The field is transient, so Java
	 * does not serialize it and it can be null after deserialization; validateObject reloads it in
	 * that case before building its messages.
	 */
	transient ABSResourceBundle res;

	/* --------- General panel ---------*/
	protected ABSGridBagPanel panelMain;

// Components
    protected JLabel lblCode;
	/**
	 * Workstation Code
	 */
	protected JABSStringTextField txtCode;
	/**
	 * Label for the description field; initialize creates it and jbInit places it in panelMain
	 * next to txtDescription.
	 */
	protected JLabel lblDescription;
	/**
	 * Workstation Description
	 */
	protected JABSDescriptionField txtDescription;
	/**
	 * Label for the business unit combo. The combo's selection drives the stock room and plant
	 * department lists through the listener registered in setListeners.
	 */
	protected JLabel lblBusinessUnit;
	/**
	 * Business Unit
	 */
	protected BusinessUnitComboBox cmbBusinessUnit;

	/* -------------------------------------------------------------------------- */
	/*                                                                            */
	/*                          ****************************                      */
	/*                          GENERAL SETTING COMPONENTS                        */
	/*                          ****************************                      */
	/*                                                                            */
	/* -------------------------------------------------------------------------- */
	protected JABSFaddingLabel titleSettings;
	/**
	 * Top-level tab pane below panelMain. jbInit adds six tabs to it: software settings, hardware
	 * settings, tag reading, printers per workstation, print settings and label printers.
	 */
	protected JTabbedPane settingsPanel;
	/**
	 * Nested tab pane inside the software settings tab. It holds two delivery note tabs (added
	 * with the same title text), weighing, multi reading and miscellaneous, plus residential and
	 * CGP workspot tabs when their modules are active.
	 */
	protected JTabbedPane softwareSettings;
	/**
	 * Wrapper for the printer-per-workstation table, which is placed in its centre so the table
	 * takes the remaining space of its tab.
	 */
	protected JPanel printerPerWorkstationPanel;
	/**
	 * Print settings tab: report server cluster and local print server rows at the top, form print
	 * configuration table in the centre.
	 */
	protected JPanel printSettings;
	/**
	 * Wrapper for the workstation label printer table shown in its own tab.
	 */
	protected JPanel labelPrinters;
// Delivery Note Settings
    protected ABSGridBagPanel deliveryNoteSettingsPanel;
	/**
	 * Second delivery note panel, holding the optional fields block and the optional buttons block
	 * (add outscans, add for counting, outscan pool items and, for an OR business unit, OR packs).
	 */
	protected ABSGridBagPanel deliveryNoteOptionsPanel;

	/**
	 * Section titles; their texts come from the bundle, and jbInit places each one across several
	 * grid columns above its block.
	 */
	protected JABSFaddingLabel titleDeliveryNote;
	protected JABSFaddingLabel titleOptionalFields;
	protected JABSFaddingLabel titleOptionalButtons;

	/**
	 * Label for the add outscans combo, whose list changes with the plant department selection.
	 */
	protected JLabel lblAddOutscans;
	/**
	 * Add outscans
	 */
	protected JComboBox cmbAddOutscans;
	/**
	 * Full three-entry list for adding outscans. The selected index of this list is stored as the
	 * workstation's addOutscans value, and mapObjectToScreen uses the stored value to index this
	 * array, so stored values must stay within 0 to 2.
	 */
	protected String[] addOutscansOptions;

	/**
	 * Short two-entry list used while no plant department is selected. It reuses entries 0 and 2
	 * of the full list, so its index 1 corresponds to stored value 2; mapScreenToObject performs
	 * that translation.
	 */
	protected String[] addOutscansOptions1;


	/**
	 * Title above the printing rows of the first delivery note panel.
	 */
	protected JABSFaddingLabel titlePrinting;
	protected JLabel lblDeliveryNote;
	/**
	 * Print and process delivery notes
	 */
	protected JABSOptionsComboBox cmbDelNotePrintAndProcess;

	/**
	 * Label for the order form combo; the combo is disabled and forced to option 0 whenever
	 * print-and-process option 2 is selected.
	 */
	protected JLabel lblPrintOrderForm;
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
	 * Label for the counting-mode combo, whose three indexes map onto two boolean fields of the
	 * workstation.
	 */
	protected JLabel lblAddForCounting;
	/**
	 * Items to be added to packing notes in counting modus
	 */
	protected JComboBox cmbAddForCounting;
	/**
	 * Three choices for counting mode. Index 0 stores both flags false, index 1 sets only
	 * delNoteAddForCounting, index 2 sets both delNoteAddForCounting and delNoteAddFromDelStd.
	 */
	protected String[] addForCountingOptions;

	/**
	 * Outscan pool items
	 */
	protected JComboBox cmbOutscanPoolItems;
	/**
	 * Label for the outscan pool items combo.
	 */
	protected JLabel lblOutscanPoolItems;
	/**
	 * Three choices for outscanning pool items; the selected index is stored unchanged as
	 * outscanPoolItems, and mapObjectToScreen sets the stored value back as the index.
	 */
	protected String[] outscansPoolItemsOptions;

	/**
	 * Label for the workstation timezone combo.
	 */
	protected JLabel lblTimezone;
	/**
	 * Time zone
	 */
	protected JABSTimeZoneComboBox cmbTimezone;

	/**
	 * Label for the plant department combo. The department list is reloaded for the plant of the
	 * selected business unit.
	 */
	protected JLabel lblPackingDepartment;
	/**
	 * Plant department
	 */
	protected PlantDepartmentComboBox cmbPlantDepartment;

	/**
	 * Label for the radio group that sets how far back delivery notes are queried.
	 */
	protected JLabel lblInquiryDeliveryNotes;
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
	 * Label for the combo of products that may be added to delivery notes
	 * (DNAllowAddProductsComboModel, values 0 to 3).
	 */
	protected JLabel lblAllowAdding;
	/**
	 * Delivery notes for all plant departments
	 */
	protected JABSCheckBox cbDelNoteAllPlantDepartments;
	/**
	 * Allow and adjust delivered quantities
	 */
	protected JABSCheckBox cbDNAllowDelVariations;

	/**
	 * Title above the three checkboxes that hide buttons in mobile packing.
	 */
	protected JABSFaddingLabel titleControls;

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

// Weighing
    protected ABSGridBagPanel weighingPanel;
    //settings for weighing
    protected JABSFaddingLabel titleWeighing;
	/**
	 * Label for the soil or clean weighing radio group.
	 */
	protected JLabel lblSoilClean;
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

	/*==================================MULTI-READING SHELFS AND TIME PANEL===================================*/
	private ABSGridBagPanel multiReadingPanel;
	/**
	 * Title above the two multi-read operation mode radio buttons.
	 */
	private JABSFaddingLabel titleOperationMode;
	/**
	 * UHF Operation Mode
	 */
	private ABSRBBtnGroup rbOperationMode;

	/**
	 * Label for the minimum stable tag count time spinner.
	 */
	private JLabel lblMinTimeStableTagCount;
	/**
	 * Minimum time stable tag count
	 */
	private JABSSpinField spMinTimeStableTagCount;

	/**
	 * Label for the spinner that sets after how long the screen is cleared.
	 */
	private JLabel lblClearScreenAfter;
	/**
	 * Clear screen after
	 */
	private JABSSpinField spClearScreenAfter;
    //for MS/SEC label
    private JLabel lblMinTimeStableMS;
	/**
	 * Unit labels shown after the two operation mode spinners in the fourth grid column.
	 */
	private JLabel lblMinTimeStableSEC;

	/**
	 * Title above the tag validation rows, which include the confirm multi-read scans checkbox.
	 */
	private JABSFaddingLabel titleTagValidationProcessing;
	/**
	 * Label for the tag validation interval spinner (range 1 to 2000, initial 200).
	 */
	private JLabel lblTagValidationInterval;
	/**
	 * Tag validation interval
	 */
	private JABSSpinField spTagValidationInterval;
	/**
	 * Unit label next to the tag validation interval spinner.
	 */
	private JLabel lblTagValidationMS;
	/**
	 * Label for the maximum batch size spinner (range 1 to 1000, initial 100).
	 */
	private JLabel lblMaxBatchSize;
	/**
	 * Max batch size
	 */
	private JABSSpinField spMaxBatchSize;
	/**
	 * Unit label shown after the maximum batch size spinner.
	 */
	private JLabel lblMaxBatchSizePieces;
	/*========================================================================================================*/

	/*================================ MISCELLANEOUS ===============================*/
	protected ABSGridBagPanel miscellaneousPanel;
	/*==============================================================================*/

	/*=================================RESIDENTIAL==================================*/
	protected ABSGridBagPanel residentialPanel;
	/**
	 * Two miscellaneous titles that use the same bundle text: one above the left column of the
	 * miscellaneous panel, the other above the stock room and put-up rows.
	 */
	protected JABSFaddingLabel titleMiscellaneous1;
	/**
	 * Title above the stock room, put-up documents and optional garment batch scan rows.
	 */
	protected JABSFaddingLabel titleMiscellaneous2;
	/**
	 * Title above the client checkboxes, placed in column 3 of the first row of the miscellaneous
	 * panel.
	 */
	protected JABSFaddingLabel titleClient;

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
	 * Label for the stock room combo. The combo is optional and is reloaded for the selected
	 * business unit by refreshStockRooms.
	 */
	protected JLabel lblStockRoom;
	/**
	 * Stock  room
	 */
	protected StockRoomComboBox cmbStockRoom;
	/**
	 * Label for the put-up documents combo.
	 */
	protected JLabel lblPutUpDocuments;
	/**
	 * Put up the documents to be printed
	 */
	protected JComboBox cmbPutUpDocuments;
	/**
	 * Three put-up choices. The selected index is stored, and mapObjectToScreen indexes this array
	 * with the stored value, so the value must be 0, 1 or 2.
	 */
	protected String[] putUpDocumentsOptions;

	/**
	 * Label for the special scan startup radio group; it exists only with the special residential
	 * scans module.
	 */
	protected JLabel lblScanMode;
	/**
	 * Operation mode
	 */
	protected ABSRBBtnGroup rbScanMode;

	/**
	 * Special Residential Scans panel
	 */
	protected WorkstationSpecialScansTable workstationSpecialScansTable;
	/**
	 * Listener currently registered on the special scans table model. It is kept so that
	 * mapObjectToScreen can remove it before adding a new one, which stops listeners from piling
	 * up when a record is shown several times.
	 */
	private TableModelListener specialScansTableListener;

	/* -------------------------------------------------------------------------- */
	/*                                                                            */
	/*                            ****************                                */
	/*                            HARDWARE SETTINGS                               */
	/*                            ****************                                */
	/*                                                                            */
	/* -------------------------------------------------------------------------- */
	boolean hasContainer;
	/**
	 * Timezone of the current plant, read in the constructor. putDefaultValues preselects it in
	 * the timezone combo.
	 */
	String plantTimezone;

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
	 * Table of COM port configurations; mapObjectToScreen calls populate() on it with no
	 * arguments.
	 */
	protected ComportConfigurationTable comportConfigurations;
	/**
	 * Form Print Configuration Table
	 */
	protected FormPrintConfigurationTable formPrintConfigurations;
	/**
	 * Checkbox that unlocks the report server cluster combo; actionReportServerSelected clears the
	 * combo when the box is unticked, so an unticked box results in a null cluster on save.
	 */
	protected JABSCheckBox cbSpecificReportServerCluster;
	/**
	 * Report Server cluster
	 */
	protected ReportServerClusterComboBox cmbReportServerCluster;
	/**
	 * Checkbox that unlocks the local print server combo, handled in the same way by
	 * actionLocalPrintServerSelected.
	 */
	protected JABSCheckBox cbServicedByLocalPrintServer;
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
	 * Module flags. Either one gives the print-and-process combo four options instead of two.
	 * Packing assistant without internal calc also makes load ask whether a mobile device is
	 * assigned, which controls whether options 3 and 4 are visible.
	 */
	private boolean hasInternalCalc;
	/**
	 * True when the plant has the PACKINGASSISTANT module; see hasInternalCalc for how the two
	 * flags combine.
	 */
	private boolean hasPackingAssistant;

	/**
	 * Label for the mandatory default department number.
	 */
	protected JLabel lblDefDept;
	/**
	 * Default Department no
	 */
	protected JABSNumberTextField txtDefDept;
	/**
	 * Label for the default weighing category code field.
	 */
	protected JLabel lblDefWeighing;
	/**
	 * Default Weighing Categ Code
	 */
	protected JABSStringTextField txtDefWeighingCode;

	/**
	 * Server setting value used as the finalize delivery notes default in mode 1; false when
	 * reading it fails.
	 */
	private boolean useDefltFinalizeDelNotePutUp;
	/**
	 * Whether that setting may be used as a default; the finalize checkbox is editable only when
	 * this is true. False when reading it fails.
	 */
	private boolean allowDefltFinalizeDelNotePutUp;

	/**
	 * Labels of the TCP/IP chip reader address and port fields.
	 */
	protected JLabel lblIPAddress;
	/**
	 * Label for the TCP/IP chip reader port field.
	 */
	protected JLabel lblPort;
	/**
	 * Title above the bag transfer digital output fields.
	 */
	protected JABSFaddingLabel titleDigitalOutput;
	/**
	 * Labels of the three digital output numbers (card, port, channel), created only with the bag
	 * transfer module.
	 */
	protected JLabel lblDigitalOutputCardNumber;
	protected JLabel lblDigitalOutputPortNumber;
	protected JLabel lblDigitalOutputChannelNumber;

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
	 * Checkbox that derives from stored data: mapObjectToScreen ticks it when an IP address or
	 * port is stored. Toggling it calls checkBoxTCPIPChipReaderChanged.
	 */
	protected JABSCheckBox cbTCP_IPChipReader;
	/**
	 * Declared but never assigned in this form.
	 */
	protected JABSCheckBox cbTCP_IPUHFTagReader;

	/**
	 * Label for the socket protocol combo.
	 */
	protected JLabel lblSocketProtocol;

	/**
	 * Socket Protocol
	 */
	protected JABSOptionsComboBox cmbSocketProtocol;
	/**
	 * Multi-read UHF reader configuration combo; it corresponds to reader sequence number 1. Its
	 * selection also decides whether the station can be unattended.
	 */
	protected UHFReaderConfigurationComboBox cmbMultiUHFReaderConfiguration;
	/**
	 * Single-read UHF reader configuration combo; it corresponds to reader sequence number 0.
	 */
	protected UHFReaderConfigurationComboBox cmbSingleUHFReaderConfiguration;
	/**
	 * Labels for the two reader configuration combos.
	 */
	protected JLabel lblUHFTagReaderMulti;
	/**
	 * Label for the single-read reader configuration combo.
	 */
	protected JLabel lblUHFTagReaderSingle;
	/**
	 * Master checkbox for the two reader configuration combos. Unticking it empties both combos.
	 */
	protected JABSCheckBox cbUHFTagReader;
	/**
	 * Outscan-ORPacks
	 */
	protected JComboBox cmbOutscanORPacks;
	/**
	 * Label for the OR packs outscan combo.
	 */
	protected JLabel lblOutscanORPacks;
	/**
	 * Four OR packs choices; the selected index is stored as outscanORPacks when the ORS module is
	 * active.
	 */
	protected String[] outscanORPacksOptions;
	/**
	 * Is Module ORS
	 */
	protected boolean isModuleORS;
	/**
	 * True when the ORS manager reports that the current business unit is delivered to. It only
	 * controls whether jbInit shows the OR packs row; whether the value is read or written depends
	 * on isModuleORS.
	 */
	protected boolean isServicedByORBU;

	/*-------------------------------------Signal Light Set----------------------------------*/
	private boolean hasSignalLights;
	/**
	 * Checkbox that enables the signal lights set combo; created only with the SIGNALLIGHTS
	 * module.
	 */
	private JABSCheckBox cbSignalLightsSet;
	/**
	 * SignalLights set
	 */
	private SignalLightsSetComboBox cmbSignalLightsSet;
	/*---------------------------------------------------------------------------------------*/

	/*--------------------------------------------Image Viewer----------------------------------*/
	private boolean hasImageViewer;
	/**
	 * Web Cam
	 */
	private JABSCheckBox cbWebCam;
	/**
	 * Webcam controls, created only with the IMAGEVIEWER module. Image size 0 on the workstation
	 * means no webcam.
	 */
	private JLabel lblImageSize;
	/**
	 * Image Size
	 */
	private JABSOptionsComboBox cmbImageSize;
	/**
	 * Label for the webcam driver name field.
	 */
	private JLabel lblDriverName;
	/**
	 * Driver name
	 */
	private JABSStringTextField txtDriverName;
	/**
	 * Label for the webcam device name field.
	 */
	private JLabel lblDeviceName;
	/**
	 * DeviceName
	 */
	private JABSStringTextField txtDeviceName;
	/**
	 * Operating system check; actionWebCamSelected uses it to choose the default driver and device
	 * names.
	 */
	private boolean isLinuxOS = ABSUtil.isLinuxOS();
	/*-------------------------------------------------------------------------------------------*/

	/*--------------------------------------------RFID Reader Scans----------------------------------*/
	protected boolean hasUHFReader;
	/**
	 * Module flags read in initialize. TagSysUDoor (together with the UHF reader) and the
	 * sterilizer add socket protocol options. The UHF buffer flag creates the production process
	 * buffer combo. The other two add the special scans table and the digital output fields.
	 */
	protected boolean hasTagSysUDoor;
	/**
	 * When true, HFSocketProtocolOptionsRBGroup adds socket protocol option 6.
	 */
	protected boolean hasMMMSterilizer;
	/**
	 * When true, the production process buffer combo is created, shown and mapped, and transaction
	 * type 19 is added to the allowed unattended types.
	 */
	protected boolean hasUHFBuffer;
	/**
	 * When true, the special scans table and the scan startup radio group are created and mapped.
	 */
	private boolean hasSpecialResidentialScans;
	/**
	 * When true, the digital output card, port and channel fields are created and mapped.
	 */
	private boolean hasBagTransfer;
	/**
	 * Label for the garment batch scan combo, created only with the GARMENTBATCHSORT module.
	 */
	protected JLabel lblGarmentBatchScan;
	/**
	 * Garment batch sort
	 */
	protected JABSOptionsComboBox cmbGarmentBatchScan;
	/**
	 * True when the plant has the GARMENTBATCHSORT module; gates the garment batch scan combo in
	 * layout and mapping.
	 */
	boolean hasGarmentBatchSort;
	/*-------------------------------------------------------------------------------------------*/

	/*--------------------------------------CGP Workspots--------------------------------*/
	private boolean hasCGPWorkspots;
	/**
	 * Panel holding the CGP workspot controls, built and added as its own software tab only with
	 * the CGPWORKSPOTS module.
	 */
	protected ABSGridBagPanel cgpWorkspotsPanel;
	/**
	 * Title spanning seven columns at the top of the CGP workspot panel.
	 */
	protected JABSFaddingLabel titleCGPWorkspots;

	/**
	 * Master checkbox of the CGP group. actionCGPWorkspotNumber enables every other CGP control
	 * when it is ticked, and clears and disables them when it is not.
	 */
	protected JABSCheckBox cbCGPWorkspotNumber;
	/**
	 * Label for the CGP workspot number field.
	 */
	protected JLabel lblCGPWorkspotNumber;
	/**
	 * CGP table number
	 */
	protected JABSNumberTextField txtCGPWorkspotNumber;
	/**
	 * CGP district checkbox and its combo; the combo is mandatory only while the checkbox is
	 * ticked and enabled.
	 */
	protected JABSCheckBox cbDistrict;
	/**
	 * Label for the CGP district combo.
	 */
	protected JLabel lblDistrict;
	/**
	 * CGP District
	 */
	protected DistrictComboBox cmbDistrict;
	/**
	 * Label placed before the CGP activity checkboxes.
	 */
	protected JLabel lblAllowWorkspotFor;
	/**
	 * Hi care
	 */
	protected JABSCheckBox cbHiCare;
	/**
	 * Soil receiving unlocks the min and max weight fields. Clean sort scan and seal outscan
	 * exclude each other, and each unlocks its own box volume field.
	 */
	protected JABSCheckBox cbSoilReceiving;
	/**
	 * Clean sort scan checkbox; ticking it unticks seal outscan and unlocks txtBoxVolume.
	 */
	protected JABSCheckBox cbCleanSortScan;
	/**
	 * Route collection and seal scan checkboxes have no dependent fields.
	 */
	protected JABSCheckBox cbRouteCollection;
	/**
	 * Seal scan checkbox, stored as cgpSealScan.
	 */
	protected JABSCheckBox cbSealScan;
	/**
	 * Seal outscan checkbox; ticking it unticks clean sort scan and unlocks the number of boxes
	 * and txtBoxVolumeOutscan.
	 */
	protected JABSCheckBox cbSealOutscan;
	/**
	 * Label for the number of boxes field, which is used only with seal outscan.
	 */
	protected JLabel lblNumberOfBoxes;
	/**
	 * Number of boxes for seal outscan: up to 3 digits, positive.
	 */
	protected JABSNumberTextField txtNumberOfBoxes;
	/*-----------------------------------------------------------------------*/

	/*---------------------------------Box Volume---------------------------------------*/
	protected JLabel lblBoxVolume;
	/**
	 * Box volume used with clean sort scan. Only one of the two box volumes is stored, in the same
	 * cgpBoxVolume field.
	 */
	protected JABSSpinField txtBoxVolume;
	/**
	 * Label for the seal outscan box volume spinner.
	 */
	protected JLabel lblBoxVolumeOutscan;
	/**
	 * Box volume used with seal outscan; it is stored in cgpBoxVolume instead of txtBoxVolume when
	 * seal outscan is active.
	 */
	protected JABSSpinField txtBoxVolumeOutscan;
	/*-----------------------------------------------------------------------------------------*/

	/*---------------------------------Weight Levels---------------------------------------*/
	protected JLabel lblMinWeightLevel;
	/**
	 * Minimum weight level, enabled with soil receiving; validateObject rejects a maximum below
	 * it.
	 */
	protected JABSRealTextField txtMinWeightLevel;
	/**
	 * Label for the maximum weight level field.
	 */
	protected JLabel lblMaxWeightLevel;
	/**
	 * Maximum weight level, enabled with soil receiving.
	 */
	protected JABSRealTextField txtMaxWeightLevel;
	/*-----------------------------------------------------------------------------------------*/

	/*---------------------------------CloseBatchOptions---------------------------------------*/
	protected boolean hasPWBBasis;
	/**
	 * PWB close batch and print options, created only with the PWBBASIS module. They are placed on
	 * the residential tab.
	 */
	protected JABSFaddingLabel titleCloseBatchOptions;
	/**
	 * Close batch checkbox; a ticked box is stored as 0 and an unticked box as 1.
	 */
	protected JABSCheckBox cbAllowClosingBatch;
	/**
	 * Label above the four PWB print option combos.
	 */
	protected JLabel lblPWBPrintOptions;
	/**
	 * Labels and combos for the four PWB print options; each combo uses values 0 to 2 from
	 * PrintPWBOptionsomboModel and is mandatory.
	 */
	protected JLabel lblPrintSortList;
	/**
	 * Print sort list option combo (values 0 to 2).
	 */
	protected JABSOptionsComboBox cmbPrintSortList;
	/**
	 * Label for the client delivery note print option.
	 */
	protected JLabel lblPrintClientDelNote;
	/**
	 * Client delivery note print option combo (values 0 to 2).
	 */
	protected JABSOptionsComboBox cmbPrintClientDelNote;
	/**
	 * Label for the compiled delivery list print option.
	 */
	protected JLabel lblPrintCompiledDelList;
	/**
	 * Compiled delivery list print option combo (values 0 to 2).
	 */
	protected JABSOptionsComboBox cmbPrintCompiledDelList;
	/**
	 * Label for the customer sticker print option.
	 */
	protected JLabel lblPrintCustomerSticker;
	/**
	 * Customer sticker print option combo (values 0 to 2).
	 */
	protected JABSOptionsComboBox cmbPrintCustomerSticker;
	/*-----------------------------------------------------------------------------------------*/
	/*---------------------------------HFConfiguration---------------------------------------*/
	protected JLabel lblUsernameHFConfiguration;
	/**
	 * HF reader login controls. They are hidden until socket protocol option 7 is selected, but
	 * getHFReaderConfiguration copies them on every save.
	 */
	protected JLabel lblPasswordHFConfiguration;
	/**
	 * Label for the HF reader ID field.
	 */
	protected JLabel lblReaderIDHFConfiguration;
	/**
	 * Label for the HF sensor checkbox.
	 */
	protected JLabel lblCbUseHFSensor;
	/**
	 * HF reader user name field.
	 */
	protected JABSStringTextField txtUsernameHFConfiguration;
	/**
	 * HF reader password field; its char[] content is turned into a String when saved.
	 */
	protected JPasswordField txtPasswordHFConfiguration;
	/**
	 * HF reader ID field.
	 */
	protected JABSStringTextField txtReaderIDHFConfiguration;
	/**
	 * HF sensor checkbox, stored as the configuration's sensor flag.
	 */
	protected JABSCheckBox cbUseHFSensor;
	/*-----------------------------------------------------------------------------------------*/
	protected UHFConcentratorComboBox cmbUHFConcentrator;

	/*---------------------------------Transaction Type UHFLaundryScan---------------------------------------*/
	protected TransactionTypeComboBox cmbTransactionType;
	/**
	 * Container transaction type combo; it exists only with both the UHF reader and KNT modules
	 * and offers IDs 511 and 520.
	 */
	protected TransactionTypeComboBox cmbTransactionTypeKnt;
	/*-----------------------------------------------------------------------------------------*/
	protected JABSCheckBox cbUnattendedUHFScanStation;
	/**
	 * Checkboxes that unlock the production and container transaction type combos of an unattended
	 * station.
	 */
	protected JABSCheckBox cbTransTypeForProd;
	/**
	 * Container transaction type checkbox; created only with hasContainer.
	 */
	protected JABSCheckBox cbTransTypeForKnt;
	/**
	 * Show-at-UHF-monitor checkbox. It can be used only while the multi-read scanner box is ticked
	 * and either a multi reader or a socket protocol other than option 0 is set.
	 */
	protected JABSCheckBox cbShowAtUHFMonitor;

	/**
	 * Label for the UHF concentrator combo.
	 */
	protected JLabel lblUHFConcentrator;

	/*--------------------------------RFID----------------------------------------------------*/
	protected int moduleUHFReaderValue;
	/**
	 * Concentrator of the workstation as last shown by mapObjectToScreen (null in mode 1).
	 * validateObject compares it with the current selection to warn which concentrators need a
	 * restart.
	 */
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
	/**
	 * Residential sorting checkbox; toggling it clears the IP, port, rack and error box fields and
	 * makes IP, port and rack mandatory while it is ticked.
	 */
	protected JABSCheckBox cbResidentialSortingSystem;
	/**
	 * Label for the residential sorting IP address.
	 */
	protected JLabel lblResidentialIPAddress;
	/**
	 * Residential sorting IP address; a stored non-empty value makes mapObjectToScreen tick the
	 * sorting checkbox.
	 */
	protected JABSStringTextField txtResidentialIPAddress;
	/**
	 * Label for the residential port field.
	 */
	protected JLabel lblResidentialPort;
	/**
	 * Residential sorting port, up to 4 digits.
	 */
	protected JABSNumberTextField txtResidentialPort;
	/**
	 * Label for the residential rack number.
	 */
	protected JLabel lblResidentialRackNo;
	/**
	 * Residential rack number, up to 2 digits.
	 */
	protected JABSNumberTextField txtResidentialRackNo;
	/**
	 * Label for the optional error box number.
	 */
	protected JLabel lblResidentialErrorBoxNo;
	/**
	 * Residential error box number, up to 3 digits and optional; empty is stored as null.
	 */
	protected JABSNumberTextField txtResidentialErrorBoxNo;
	/**
	 * Production process buffer combo, created only with the UHFBUFFER module. It is mandatory
	 * only for transaction type 19, and disabled and empty for type 73.
	 */
	protected ProductionProcessBufferComboBox cmbProductionProcessBuffer;
	/**
	 * Label for the production process buffer combo.
	 */
	protected JLabel lblProductionProcessBuffer;

	/**
	 * Combo of products that may be added to delivery notes, values 0 to 3.
	 */
	protected JABSOptionsComboBox cmbDNAllowAddingProducts;

	/**
	 * When true, the PLC configuration panel is added as a hardware tab and its IP and port are
	 * mapped.
	 */
	private boolean hasStockRoomShipping;
	/**
	 * When true, the strap label checkbox is created, shown next to the copy delivery note box,
	 * and mapped.
	 */
	private boolean hasGuaranteedMinimumDelivery;

	/**
	 * PLC configuration panel, created in jbInit only with the stock room shipping module; its IP,
	 * port and relay table are read and written by the mapping methods.
	 */
	WorkstationPLCConfigPanel plcPanel;

	// constants:
	protected final long PRODUCTION_PROCESS_SCAN_TRANSACTION_ID = 19;
	/**
	 * Transaction type ID that isTransactionTypeSOILED_IN_GARMENTDISPENSER compares with (written
	 * there as the literal 73L). While it is selected, the production process buffer is disabled
	 * and emptied.
	 */
	protected final long SOILED_IN_GARMENTDISPENSER = 73;

	/**
	 * Registers listeners, starts from an empty Workstation and caches the plant timezone.
	 * setListeners dereferences the form's components directly, so they must already exist when
	 * this constructor body runs.
	 */
	public JWorkstation() {
		setListeners();
		setCurrentObject(new Workstation());

		try {
			// The business unit's cached plant may have no timezone; then the plant is loaded
			// again by ID through the plant manager. If that fails, the error is reported and
			// plantTimezone stays as it was, possibly null, which putDefaultValues then selects.
			plantTimezone = ABSSettings.getCurrentBusinessUnit().getPlant().getTimezone();

			if (plantTimezone == null || plantTimezone.equals("")) {
				/* The cached plant has no timezone; load the plant from the DB. */
				long id = ABSSettings.getCurrentBusinessUnit().getPlant().getID();
				Plant crtPlant = (Plant)ProxyAppServer.getInstance().getPlantMgr().genericLoad(id, Plant.class);
				plantTimezone = crtPlant.getTimezone();
			}
		} catch (Exception e) {
			// Only reported; construction continues, so the form still opens when the timezone
			// cannot be read.
			ExceptionHandler.handle(e, "Fail to get timezone of the plant.");
		}

	}


	/**
	 * Keeps "record weight" and "allow delivery variations" mutually exclusive. Ticking weight
	 * disables and unticks variations; unticking it re-enables variations when hasRights() allows.
	 * mapObjectToScreen also calls it after loading so the enabled state matches the stored flags.
	 */
	private void actionRecordWeight() {
		cbDNAllowDelVariations.setEnabled(!cbDNRecordWeight.isSelected() && hasRights());

		if (cbDNRecordWeight.isSelected())
			cbDNAllowDelVariations.setSelected(false);
	}

	/**
	 * Mirror of actionRecordWeight. Ticking variations disables and unticks record weight.
	 * mapObjectToScreen calls both, variations first, so whichever flag is stored true wins the
	 * disabled state of the other.
	 */
	private void actionDNAllowDelVariations() {
		cbDNRecordWeight.setEnabled(!cbDNAllowDelVariations.isSelected() && hasRights());

		if (cbDNAllowDelVariations.isSelected())
			cbDNRecordWeight.setSelected(false);
	}

	/**
	 * Registers the listeners that mark the form as changed and the cascades between combos. Plant
	 * department changes rebuild the outscans list, business unit changes reload stock rooms and
	 * departments, and print-and-process changes drive the order form combo. The UHF and buffer
	 * listeners are added only when those module flags are already true here.
	 */
	private void setListeners()
	{
		// Captured so that the anonymous listeners call setSomethingChanged on this form.
		JABSPresentationObject jWorkstationDialog = this;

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

		// The add outscans list depends on whether a department is selected, so each department
		// change swaps the list model and keeps the selected text where possible.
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

		// Print-and-process option 2 forces the order form to option 0 and locks it; see
		// setPrintOrderFormSelectionEnabled.
		cmbDelNotePrintAndProcess.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setPrintOrderFormSelectionEnabled();
			}
		});

		// A different business unit means a different stock room list and, through its plant, a
		// different plant department list; both are reloaded on every item event.
		cmbBusinessUnit.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				refreshStockRooms();
				refreshPlantDepartments();
			}
		});


		// Record weight and allow delivery variations update each other's enabled state when
		// clicked.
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

		// These combos exist only when initialize saw the UHF reader (and container) modules, so
		// the same flags guard the listener registration to avoid dereferencing null fields.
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

			if (hasContainer)
				cmbTransactionTypeKnt.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						jWorkstationDialog.setSomethingChanged(true);
					}
				});
		}

		// The buffer combo exists only with the UHFBUFFER module.
		if (hasUHFBuffer)
			cmbProductionProcessBuffer.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					jWorkstationDialog.setSomethingChanged(true);
				}
			});
	}


	/**
	 * Editing is allowed only when the mode is not 3 and the access level is 0. For example, mode
	 * 2 with access level 0 gives true, while mode 2 with access level 1 gives false. Controls
	 * enabled with "&& hasRights()" therefore stay disabled without rights.
	 */
	public boolean hasRights() {
		return getMode() != 3 && getAccessLevel() == 0 ? true : false;
	}

	public void refreshStockRooms() {
		// With no business unit selected, the stock room combo keeps its current content.
		BusinessUnit bu = (BusinessUnit)cmbBusinessUnit.getSelectedItem();

		if (bu != null)
			cmbStockRoom.refreshForManagedBU(bu.getID());
	}

	public void refreshPlantDepartments() {
		// Departments are loaded for the plant of the selected business unit. In mode 1, if the
		// current selection is not in the new list and so nothing is selected, the combo's default
		// department is chosen.
		BusinessUnit bu = (BusinessUnit)cmbBusinessUnit.getSelectedItem();

		if (bu != null) {
			cmbPlantDepartment.refresh(bu.getPlant().getID());

			if (getMode() == 1 && cmbPlantDepartment.getSelectedItem() == null)
				cmbPlantDepartment.selectDefaultPlantDepartment();
		}
	}

	@Override
	public void create() throws Exception {
		// Adds the mapped workstation through the configuration manager and stores the returned ID
		// on the object, so later store or remove calls address the new record.
		Workstation po = (Workstation)getCurrentObject();
		po.setID(ProxyAppServer.getInstance().getConfigurationMgr().addWorkstation(po));
	}

	@Override
	public PersistentObject load(long id) throws Exception {
		// Loads the workstation by ID. With the packing assistant module and without internal
		// calc, it also asks the application access manager whether a PDA is assigned;
		// mapObjectToScreen uses that flag to show or hide print-and-process options 3 and 4.
		PersistentObject po = ProxyAppServer.getInstance().getConfigurationMgr().getWorkstation(id);

		if (hasPackingAssistant && !hasInternalCalc)
			((Workstation)po).setMobileDeviceAssigned(ProxyAppServer.getInstance().getApplicationAccessMgr().isWorkstationAssignedToPDA(po.getID()));

		return po;
	}

	@Override
	public void remove() throws Exception {
		// Deletes the record with the ID of the current object through the configuration manager.
		ProxyAppServer.getInstance().getConfigurationMgr().deleteWorkstation(getCurrentObject().getID());
	}

	@Override
	public void store() throws Exception {
		// Sends the mapped workstation to the configuration manager for update.
		Workstation po = (Workstation)getCurrentObject();
		ProxyAppServer.getInstance().getConfigurationMgr().updateWorkstation(po);

		// If the edited workstation is the one this client runs as (same ID as the cached
		// workstation settings), the cache is replaced with the saved object, so the running
		// client sees the new settings.
		if (po.getID() == ABSSettings.getWorkstationSettings().getID())
			ABSSettings.setWorkstationSettings(po);
	}



	@Override
	protected void mapScreenToObject(PersistentObject po) {

		// Copies the controls into the Workstation. Groups behind module flags are written only
		// when their flag is on. Signal lights, webcam, UHF readers and residential sorting are
		// written as empty or null when their feature is off. ORS, buffer, special scans, PWB, bag
		// transfer, garment batch, CGP, PLC and strap label values are left unchanged when their
		// module is off.
		Workstation ws = (Workstation) po;
		// The plant always comes from the current business unit and not from a form control.
		ws.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());

		ws.setCode(txtCode.getText());

		ws.setDescription(txtDescription.getText());

		ws.setBusinessUnit((BusinessUnit) cmbBusinessUnit.getSelectedItem());

		ws.setStockRoom((StockRoom) cmbStockRoom.getSelectedItem());

		// Stored as the index into putUpDocumentsOptions.
		ws.setPutUpDocuments(cmbPutUpDocuments.getSelectedIndex());

		ws.setTimezone((String) cmbTimezone.getSelectedItem());

		ws.setPlantDepartment((PlantDepartment) cmbPlantDepartment.getSelectedItem());

		// Radio values 1 to 3 from DeliveryNotesRBBtnGroup.
		ws.setDelNoteHistoryConsult(btnGroupInquiryDeliveryNotes.getSelectedValue());
		// Stored as the option value, not the list index; the option list is two or four entries
		// long depending on the modules.
		ws.setDelNotePrintAndProcessing(cmbDelNotePrintAndProcess.getSelectedOption());

		// Record employee number
		ws.setDelNoteReqEmployeeNumber(cbDNEmployeeNr.isSelected());

		ws.setDelProductFromCPL(cbDelProdFromCPL.isSelected());
		ws.setDelCirculatingInventories(cbDelCircInv.isSelected());
		// The checkbox is stored as the integer 1 or 0; mapObjectToScreen compares the stored
		// value with 1.
		ws.setDelNoteAllPlantDepartments(cbDelNoteAllPlantDepartments.isSelected() ? 1 : 0);

		// Hide Mobile packing buttons
		ws.setHideMPDNCancelButton(cbHideMPDNCancelButton.isSelected());
		ws.setHideMPDNAssignlButton(cbHideMPDNAssignlButton.isSelected());
		ws.setHideMPDNEmailButton(cbHideMPDNEmailButton.isSelected());

		// The option value (0 to 3) of DNAllowAddProductsComboModel.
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

		// Index stored unchanged, 0 to 2.
		ws.setOutscanPoolItems(cmbOutscanPoolItems.getSelectedIndex());

		// Record the container number
		ws.setAllowScanContainers(cbDNRecordContainerNo.isSelected());

		// Record weight
		ws.setDelNoteRecordWeight(cbDNRecordWeight.isSelected());

		// Soil is radio value 1; any other value, including clean (2) or no selection, stores
		// false.
		if (btnGroupSoilClean.getSelectedValue() == 1)
			ws.setWeightSoil(true);
		else
			ws.setWeightSoil(false);

		// The four weighing checkboxes and the client checkboxes below are copied one to one.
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

		// Only in mode 1 are the rows of the three printer tables copied onto the object; in other
		// modes these lists on the object are not replaced here.
		if (getMode() == 1)
			ws.setFormPrintConfigurations(formPrintConfigurations.getTableModel().getDataArray());

		if (getMode() == 1)
			ws.setWorkstationLabelPrinters(workstationPrinter.getTableModel().getDataArray());

		if (getMode() == 1)
			ws.setPrinterPerWorkstation(printerPerWorkstation.getTableModel().getDataArray());

		// Order form option value 0 to 2 from PrintFormOptionsRBGroup.
		ws.setPrintOrderForm(cmbPrintOrderForm.getSelectedOption());
		ws.setAllowFreeOfChargeDeliv(cbAllowFreeOfCharge.isSelected());

		// Hardware checkboxes copied one to one.
		ws.setKeyboardScannerAttached(cbKeyboardScannerAttached.isSelected());

		ws.setMultiReadScannerAttached(cbMultiReadScannerAttached.isSelected());

		ws.setPrintContainerSticker(cbPrintContainerStickers.isSelected());

		ws.setAutoPrintCntSticker(cbAutoPrintCntSticker.isSelected());
		// Besides mapping, this step also updates the enabled state of the auto-print checkbox
		// from the container sticker box.
		cbAutoPrintCntSticker.setEnabled(cbPrintContainerStickers.isSelected());

		ws.setAllowCopyDeliveryNote(cbCopyDeliveryNote.isSelected());

		ws.setCreateDelScanAtInscan(cbCreateDelScanAtInscan.isSelected());

		ws.setPrintCrSticker(cbPrintCrSticker.isSelected());

		// Default department and weighing category are copied even though they sit on the weighing
		// tab.
		ws.setDefaultDeptNo(txtDefDept.getValue());

		ws.setDefaultWeighingCategCode(txtDefWeighingCode.getText());

		// Finalize delivery notes flag.
		ws.setFinalizingPackingNotes(cbFinalizeDeliveryNotes.isSelected());

		// Socket properties
		ws.setSocketProtocol(cmbSocketProtocol.getSelectedOption());
		ws.setIPAddress(txtIPAddress.getText());
		// getValue is cast to int for the port.
		ws.setPortNumber((int) txtPort.getValue());

		// HF Reader Configuration
		HFReaderConfiguration hfReaderConfiguration = ws.getHfReaderConfiguration();
		// Reuses the workstation's existing HF configuration object or creates one, fills it from
		// the HF controls and sets the back reference to this workstation on each save.
		hfReaderConfiguration = getHFReaderConfiguration(hfReaderConfiguration);
		hfReaderConfiguration.setWorkstation(ws);
		ws.setHfReaderConfiguration(hfReaderConfiguration);

		// end Socket properties

		if (isModuleORS) {
			// OR packs index 0 to 3.
			ws.setOutscanORPacks(cmbOutscanORPacks.getSelectedIndex());
		}

		// Without the signal lights module, any stored set is removed.
		if (hasSignalLights) {
			ws.setSignalLightsSet((SignalLightsSet) cmbSignalLightsSet.getSelectedItem());
		} else {
			ws.setSignalLightsSet(null);
		}

		// Webcam values are stored only when the module is on and the box is ticked. Otherwise
		// image size 0 and null names are written, and mapObjectToScreen reads image size 0 as "no
		// webcam".
		if (hasImageViewer && cbWebCam.isSelected()) {
			ws.setImageSize(cmbImageSize.getSelectedOption());
			ws.setWebCamDriverName(txtDriverName.getText());
			ws.setWebCamDeviceName(txtDeviceName.getText());
		} else {
			ws.setImageSize(0);
			ws.setWebCamDriverName(null);
			ws.setWebCamDeviceName(null);
		}

		// These combos are emptied by their checkbox actions when unticked, so an unticked box
		// stores null.
		ws.setReportServerCluster((ReportServerCluster) cmbReportServerCluster.getSelectedItem());

		ws.setLocalPrintServer((LocalPrintServer) cmbLocalPrintServer.getSelectedItem());

		// Without the UHF reader module the reader list is replaced by an empty list.
		if (hasUHFReader) {
			setUHFReadersOnWS(ws);
		} else {
			// UHF Reader not enabled
			ws.setWorkstationUHFReaders(new ArrayList<WorkstationUHFReader>());
		}

		// The buffer is written only with the module; a disabled, emptied combo stores null.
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
			// Scan startup value and the rows of the special scans table, including rows whose db
			// flag is 'D'.
			ws.setSpecialScanStartup(rbScanMode.getSelectedValue());
			ws.setWorkstationSpecialScans(workstationSpecialScansTable.getTableModel().getDataArray());
		}

		if (hasPWBBasis) {
			// Inverted on purpose: a ticked box stores 0 and an unticked box stores 1.
			// mapObjectToScreen ticks the box when the stored value is 0.
			ws.setCloseBatch(cbAllowClosingBatch.isSelected() ? (byte) 0 : (byte) 1);
			// Each PWB print option is stored as its option value 0 to 2.
			ws.setPrintSortList(cmbPrintSortList.getSelectedOption());
			ws.setPrintClientDeliveryNote(cmbPrintClientDelNote.getSelectedOption());
			ws.setPrintCompiledDelList(cmbPrintCompiledDelList.getSelectedOption());
			ws.setPrintCustomerSticker(cmbPrintCustomerSticker.getSelectedOption());

		}

		if (hasBagTransfer) {
			// Digital output numbers are cast to int from the number fields.
			ws.setDigitalOutputPortNumber((int) txtDigitalOutputPortNumber.getValue());
			ws.setDigitalOutputCardNumber((int) txtDigitalOutputCardNumber.getValue());
			ws.setDigitalOutputChannelNumber((int) txtDigitalOutputChannelNumber.getValue());
		}
		if (hasGarmentBatchSort) {
			// Option value 0 to 2 from GarmentBatchScanComboModel.
			ws.setGarmentBatchScan(cmbGarmentBatchScan.getSelectedOption());
		}

		if (hasCGPWorkspots) {
			// The workspot number is 0 when the CGP master box is unticked, because
			// actionCGPWorkspotNumber sets that value.
			ws.setCgpTableNumber((int) txtCGPWorkspotNumber.getValue());
			ws.setCgpDistrict((District) cmbDistrict.getSelectedItem());
			// Hi care is stored as byte 1 or 0.
			ws.setCgpHiCare(cbHiCare.isSelected() ? (byte) 1 : (byte) 0);
			ws.setCgpSoilReceiving(cbSoilReceiving.isSelected());
			ws.setCgpCleanSortScan(cbCleanSortScan.isSelected());
			ws.setCgpRouteCollection(cbRouteCollection.isSelected());
			ws.setCgpSealScan(cbSealScan.isSelected());
			ws.setCgpSealOutscan(cbSealOutscan.isSelected());
			ws.setCgpHiCareNrOfBoxes((int) txtNumberOfBoxes.getValue());
			// Only one box volume is stored. The seal outscan field is used when seal outscan is
			// enabled and ticked, otherwise the clean sort field. mapObjectToScreen uses the same
			// test to choose which field to fill.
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
			// Port and rack are parsed with Integer.valueOf, so empty text would throw
			// NumberFormatException. actionResidentialSortingSystem makes those fields mandatory
			// while the box is ticked. The error box is optional and stored as null when it is
			// empty.
			ws.setRsSortingIPAddress(txtResidentialIPAddress.getText());
			ws.setRsSortingPortNumber(Integer.valueOf(txtResidentialPort.getText()));
			ws.setRsSortingRackNumber(Integer.valueOf(txtResidentialRackNo.getText()));
			ws.setRsSortingErrorBoxNumber(
					txtResidentialErrorBoxNo.isFilled() ? Integer.valueOf(txtResidentialErrorBoxNo.getText()) : null);
		} else {
			// With the module off or the box unticked, all four residential values are cleared; a
			// stored IP is what marks the feature as on.
			ws.setRsSortingIPAddress(null);
			ws.setRsSortingPortNumber(null);
			ws.setRsSortingRackNumber(null);
			ws.setRsSortingErrorBoxNumber(null);
		}

		if (hasStockRoomShipping) {
			// PLC address and port are read from the PLC panel, which jbInit creates only with
			// this module.
			ws.setPlcIPAddress(plcPanel.txtPLCIPAddress.getText());
			ws.setPlcPortNumber((int) plcPanel.txtPLCPort.getValue());
		}

		if (hasGuaranteedMinimumDelivery) {
			// Strap label flag, only with the guaranteed minimum delivery module.
			ws.setPrintStrapLabel(cbPrintStrapLabel.isSelected());
		}

	}

	private void setUHFReadersOnWS(Workstation ws) {
		// Brings the workstation's reader rows in line with the two combos. Each slot has a
		// sequence number, 0 for single and 1 for multi. An existing row is flagged 'U' with the
		// new configuration, or 'D' when its combo is empty. A missing row is added with flag 'I'
		// only when a configuration is chosen. A null list is replaced by an empty list first so
		// the loops and add calls work.
		if (ws.getWorkstationUHFReaders() == null)
			ws.setWorkstationUHFReaders(new ArrayList<WorkstationUHFReader>());

		// Example: a workstation with only a sequence 0 row, an empty single combo and a chosen
		// multi configuration ends with the sequence 0 row flagged 'D' and a new sequence 1 row
		// flagged 'I'.
		boolean found = false;

		// Sequence number 0: single-read reader
		for (WorkstationUHFReader r : ws.getWorkstationUHFReaders()) {
			// Only the first row with this sequence number is handled, because of the break; any
			// further rows with the same number keep their flags.
			if (r.getSequenceNumber() != 0)
				continue;

			// An empty combo flags the existing row 'D' rather than removing it from the list.
			if (cmbSingleUHFReaderConfiguration.getSelectedItem() == null) {
				r.setDbFlag('D');
			} else {
				r.setUhfReaderConfiguration((UhfReaderConfiguration) cmbSingleUHFReaderConfiguration.getSelectedItem());
				r.setDbFlag('U');
			}
			found = true;
			break;
		}

		// A new single-read row gets useFilter false, the multi-read row below gets true.
		if (!found && cmbSingleUHFReaderConfiguration.getSelectedItem() != null) {
			WorkstationUHFReader r = new WorkstationUHFReader();
			r.setUhfReaderConfiguration((UhfReaderConfiguration) cmbSingleUHFReaderConfiguration.getSelectedItem());
			r.setUseFilter(false);
			r.setSequenceNumber(0);
			r.setWorkstation(ws);
			r.setDbFlag('I');
			ws.getWorkstationUHFReaders().add(r);
		}

		// Reset so that the multi-read pass starts its own search.
		found = false;

		// Sequence number 1: multi-read reader
		for (WorkstationUHFReader r : ws.getWorkstationUHFReaders()) {
			// Same reconciliation for the multi-read slot; an updated multi row also gets
			// useFilter set to true.
			if (r.getSequenceNumber() != 1)
				continue;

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

		// Multi-read rows are created with useFilter true.
		if (!found && cmbMultiUHFReaderConfiguration.getSelectedItem() != null) {
			WorkstationUHFReader r = new WorkstationUHFReader();
			r.setUhfReaderConfiguration((UhfReaderConfiguration) cmbMultiUHFReaderConfiguration.getSelectedItem());
			r.setUseFilter(true);
			r.setSequenceNumber(1);
			r.setWorkstation(ws);
			r.setDbFlag('I');
			ws.getWorkstationUHFReaders().add(r);
		}

		// The monitor flag is stored whether or not the station is unattended.
		ws.setShowAtUHFMonitor(cbShowAtUHFMonitor.isSelected());
		// UHF automation

		ws.setUnattendedUHFScanStation(cbUnattendedUHFScanStation.isSelected());
		// Transaction types and concentrator are taken only for an unattended station. Otherwise
		// all three are set to null, so a station that is no longer unattended keeps no old
		// references.
		if (cbUnattendedUHFScanStation.isSelected()) {
			// Without the production checkbox, the production type is stored as null even if the
			// combo still shows something.
			if (cbTransTypeForProd.isSelected()) {
				ws.setUnattendedScanTransactType((TransactionType) cmbTransactionType.getSelectedItem());
			} else {
				ws.setUnattendedScanTransactType(null);
			}

			// The container type is stored only with the container module and its checkbox ticked.
			if (hasContainer && cbTransTypeForKnt.isSelected()) {
				ws.setUnattendedScanTransactTypeKnt((TransactionType) cmbTransactionTypeKnt.getSelectedItem());
			} else {
				ws.setUnattendedScanTransactTypeKnt(null);
			}
			// The concentrator may be null if the combo had no entries and so was never mandatory.
			ws.setUhfConcentrator((UHFConcentrator) cmbUHFConcentrator.getSelectedItem());
		} else {
			// not an unattended scan station -> must be nulled
			ws.setUhfConcentrator(null);
			ws.setUnattendedScanTransactType(null);
			ws.setUnattendedScanTransactTypeKnt(null);
		}

		// end UHF automation
	}

	private HFReaderConfiguration getHFReaderConfiguration(HFReaderConfiguration hfReaderConfiguration) {
		// Fills the given HF configuration, or a new one when it is null, from the four HF
		// controls and returns it. The values are copied even while the controls are hidden
		// because the protocol is not option 7.
		if (hfReaderConfiguration == null) {
			hfReaderConfiguration = new HFReaderConfiguration();
		}
		hfReaderConfiguration.setUsername(txtUsernameHFConfiguration.getText());
		// JPasswordField.getPassword returns a char array; it is turned into a String for storage.
		hfReaderConfiguration.setPassword(new String(txtPasswordHFConfiguration.getPassword()));
		hfReaderConfiguration.setReaderId(txtReaderIDHFConfiguration.getText());
		hfReaderConfiguration.setSensor(cbUseHFSensor.isSelected());
		return hfReaderConfiguration;
	}


  @Override
  protected void mapObjectToScreen(PersistentObject po) {
    // Fills the form from a Workstation. Order matters: combos are reloaded before their items are
    // selected, reader combos are filled before the UHF checkboxes decide their state, and each
    // dependent action runs after its checkbox is set and before stored values are written into
    // the fields it resets. In mode 1 many controls get defaults instead of the object's values.
    Workstation ws = (Workstation) po;

    if (hasStockRoomShipping) {
      // PLC address and port are shown only when the PLC panel exists.
      plcPanel.txtPLCIPAddress.setText(ws.getPlcIPAddress());
      plcPanel.txtPLCPort.setValue(ws.getPlcPortNumber());
    }

    // Sequence number 1 is the multi reader, 0 the single reader
    if (hasUHFReader){
      // Reloads the reader configurations for this workstation: sequence 1 for the multi combo and
      // 0 for the single combo. Whether either list has entries then decides whether the UHF tag
      // reader box can be used.
      cmbMultiUHFReaderConfiguration.refresh(1, ws.getID());
      cmbSingleUHFReaderConfiguration.refresh(0, ws.getID());
      // In mode 1 the box is always enabled, even without rights, because the ternary returns true
      // first. In other modes it needs entries in either reader combo and rights.
      cbUHFTagReader.setEnabled(getMode() == 1 ? true : (cmbSingleUHFReaderConfiguration.getModel().getSize() > 0 || cmbMultiUHFReaderConfiguration.getModel().getSize() > 0) && hasRights());
      // Same pattern for the unattended box: in other modes it needs a concentrator, a production
      // type or, with containers, a container type to choose from.
      cbUnattendedUHFScanStation.setEnabled(getMode() == 1 ? true :(cmbUHFConcentrator.getModel().getSize() > 0 || cmbTransactionType.getModel().getSize() > 0 || (hasContainer && cmbTransactionTypeKnt.getModel().getSize() > 0)) && hasRights());
      // A disabled box is also unticked, so no hidden selection survives.
      if(!cbUHFTagReader.isEnabled()){
        cbUHFTagReader.setSelected(false);
      }
      if(!cbUnattendedUHFScanStation.isEnabled()){
        cbUnattendedUHFScanStation.setSelected(false);
      }
    }
    if (hasUHFBuffer){
      // Buffers are limited to active ones of the current plant, and the selection starts empty; a
      // stored buffer is selected further down.
      SelectionCriteria scPPB = new SelectionCriteria();
      scPPB.addCondition("plant_id", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
      scPPB.addCondition("active", 1, "Y", 9);
      cmbProductionProcessBuffer.refresh(scPPB);
      cmbProductionProcessBuffer.setSelectedNullItem();
    }
    // Mode 1 starts with no report cluster, no local print server and all UHF choices cleared.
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
        // With no previous concentrator, choosing one before saving produces the "restart
        // concentrator" warning in validateObject.
        oldUHFConcentrator = null;
      }
    }else{
      // The checkbox state is derived from whether a cluster is stored.
      cbSpecificReportServerCluster.setSelected(ws.getReportServerCluster() != null);
      cmbReportServerCluster.setSelectedItem(ws.getReportServerCluster());
      cbServicedByLocalPrintServer.setSelected(ws.getLocalPrintServer() != null);
      // The local print server list is restricted to the current plant before the stored server is
      // selected; in mode 1 this combo is not loaded here.
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("LocalPrintServer.plant_id", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
      cmbLocalPrintServer.populateComboBox(sc);
      cmbLocalPrintServer.setSelectedItem(ws.getLocalPrintServer());
      if(hasUHFReader){
        // Remembers the stored concentrator for the comparison in validateObject.
        oldUHFConcentrator = ws.getUhfConcentrator();
        cbShowAtUHFMonitor.setSelected(ws.isShowAtUHFMonitor());
        // No stored reader rows means the tag reader box is unticked.
        if (ws.getWorkstationUHFReaders() == null || ws.getWorkstationUHFReaders().size() == 0){
          cbUHFTagReader.setSelected(false);
        }
        cbUnattendedUHFScanStation.setSelected(ws.isUnattendedUHFScanStation());
        // Enables and fills the transaction type controls according to the stored unattended flag.
        refreshTransactionTypesControls(ws, ws.isUnattendedUHFScanStation());
        if(ws.isUnattendedUHFScanStation() && ws.getUhfConcentrator() != null){
          cmbUHFConcentrator.setSelectedItem(ws.getUhfConcentrator());
        }
        // Selects each stored reader's configuration in the combo that matches its sequence
        // number, then ticks the tag reader box if either combo now has a selection.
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
      // The stored buffer is selected only outside mode 1 and only if one is stored.
      if(hasUHFBuffer && ws.getProductionProcessBuffer() != null){
        cmbProductionProcessBuffer.setSelectedItem(ws.getProductionProcessBuffer());
      }
    }
    // Runs in every mode after the branches above, so the multi-reader rule below overrides the
    // unattended state set there.
    if(hasUHFReader){
      // An unattended scan station needs a multi reader
      if (cmbMultiUHFReaderConfiguration.getSelectedItem() == null) {
        cbUnattendedUHFScanStation.setSelected(false);
        cbUnattendedUHFScanStation.setEnabled(false);
        resetTransactionTypesControls();
      } else {
        // With a multi reader, the unattended box is enabled when there is something to choose and
        // rights allow, and the stored flag and transaction types are applied again.
        cbUnattendedUHFScanStation.setEnabled((cmbUHFConcentrator.getModel().getSize() > 0 || cmbTransactionType.getModel().getSize() > 0 || (hasContainer && cmbTransactionTypeKnt.getModel().getSize() > 0)) && hasRights());
        cbUnattendedUHFScanStation.setSelected(ws.isUnattendedUHFScanStation());
        refreshTransactionTypesControls(ws,ws.isUnattendedUHFScanStation());
      }
    }
    // The cluster combo is editable only while its checkbox is ticked.
    if (cbSpecificReportServerCluster.isSelected()){
      cmbReportServerCluster.setEnabled(hasRights());
    }else{
      cmbReportServerCluster.setEnabled(false);
    }
    // In mode 2 the stored cluster is kept in the combo and selected.
    if (getMode() == 2 && cbSpecificReportServerCluster.isSelected()) {
      // Keep the workstation's own cluster in the combo and select it
      cmbReportServerCluster.refreshExtraObjectAndSelect(ws.getReportServerCluster());
    }
    // Same rule for the local print server combo.
    if (cbServicedByLocalPrintServer.isSelected()){
      cmbLocalPrintServer.setEnabled(hasRights());
    }else{
      cmbLocalPrintServer.setEnabled(false);
    }
    // In mode 2 the stored local print server is kept in the combo and selected.
    if (getMode() == 2 && cbServicedByLocalPrintServer.isSelected()) {
      // Keep the workstation's own print server in the combo and select it
      cmbLocalPrintServer.refreshExtraObjectAndSelect(ws.getLocalPrintServer());
    }
    
    // Default department and weighing category are shown in every mode.
    txtDefDept.setValue(ws.getDefaultDeptNo());
    txtDefWeighingCode.setText(ws.getDefaultWeighingCategCode());
    // putDefaultValues changes ws (container scanning, print-and-process 1) and the timezone combo
    // before the remaining controls read ws, so those defaults appear on screen.
    if(getMode() == 1){
      putDefaultValues(ws);
    }
    cmbPrintOrderForm.setSelectedOption(ws.getPrintOrderForm());
    // Locked when print-and-process is option 2, the same rule that
    // setPrintOrderFormSelectionEnabled applies on user changes.
    cmbPrintOrderForm.setEnabled(ws.getDelNotePrintAndProcessing() != 2 &&  hasRights());    
    cbAllowFreeOfCharge.setSelected(ws.isAllowFreeOfChargeDeliv());
    txtCode.setText(ws.getCode());
    txtDescription.setText(ws.getDescription());
    // Focus starts on the code field.
    txtCode.requestFocus();

    // Mode 1 clears business unit and department and reloads the business units of the current
    // plant. Otherwise the stored unit is selected first, then departments are reloaded for its
    // plant, and only then the stored department and timezone are selected.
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
    // Stored value 0 is not one of the radio values 1 to 3, so it is replaced by 1 on the object
    // itself before selecting; saving then stores 1.
    if(ws.getDelNoteHistoryConsult() == 0){
      ws.setDelNoteHistoryConsult(1);
    }
    btnGroupInquiryDeliveryNotes.setSelectedValue(ws.getDelNoteHistoryConsult());
    cmbDelNotePrintAndProcess.setSelectedOption(ws.getDelNotePrintAndProcessing());
    // Options 3 and 4 exist only with internal calc or packing assistant. Here they are shown only
    // when load found a mobile device assigned.
    if(hasPackingAssistant && !hasInternalCalc){
	  cmbDelNotePrintAndProcess.setOptionVisible(3, ws.isMobileDeviceAssigned());
  	  cmbDelNotePrintAndProcess.setOptionVisible(4, ws.isMobileDeviceAssigned());  	
    }
    cbDNEmployeeNr.setSelected(ws.isDelNoteReqEmployeeNumber());
    cbDelProdFromCPL.setSelected(ws.isDelProductFromCPL());
    cbDelCircInv.setSelected(ws.isDelCirculatingInventories());
    // Outside modes 1 and 6 the stored values are shown. In those two modes "all plant
    // departments" is ticked and the three hide-button boxes are cleared.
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
    // Variations are shown from the object outside modes 1 and 6 and unticked in them.
    if(getMode() != 1 && getMode() != 6){
      cbDNAllowDelVariations.setSelected(ws.isDelNoteAllowDeliveryVariations());
    } else {
      cbDNAllowDelVariations.setSelected(false);
    }
    // Applies the exclusivity rule after setting variations; actionRecordWeight below applies it
    // from the other side once record weight is set.
    actionDNAllowDelVariations();
    // Reverse of the mapping in mapScreenToObject: (true, true) gives 2, (true, false) gives 1,
    // (false, false) gives 0. The pair (false, true) matches none of the three conditions and
    // leaves the current index.
    if(ws.isDelNoteAddForCounting() && ws.isDelNoteAddFromDelStd()) cmbAddForCounting.setSelectedIndex(2);
    if(ws.isDelNoteAddForCounting() && !ws.isDelNoteAddFromDelStd()) cmbAddForCounting.setSelectedIndex(1);
    if(!ws.isDelNoteAddForCounting() && !ws.isDelNoteAddFromDelStd()) cmbAddForCounting.setSelectedIndex(0);
    // The list is rebuilt first so that its item count reflects the department selected above.
    addOutScansListOptions();
    // With the two-entry list, stored 1 has no entry and shows index 0. Otherwise the stored value
    // indexes the three-entry array and its text is selected; stored 2 on the short list selects
    // the same text as its index 1. Stored values outside 0 to 2 would throw
    // ArrayIndexOutOfBoundsException.
    if (ws.getAddOutscans() == 1 && cmbAddOutscans.getItemCount() == 2){
      cmbAddOutscans.setSelectedIndex(0);
    }else{
      cmbAddOutscans.setSelectedItem(addOutscansOptions[ws.getAddOutscans()]);
    }
    // Stored pool items value set directly as the index.
    cmbOutscanPoolItems.setSelectedIndex(ws.getOutscanPoolItems());
    cbDNRecordContainerNo.setSelected(ws.isAllowScanContainers());
    cbDNRecordWeight.setSelected(ws.isDelNoteRecordWeight());
    actionRecordWeight();
    // Soil is radio value 1, clean is 2.
    if (ws.isWeightSoil()) btnGroupSoilClean.setSelectedValue(1);
    else btnGroupSoilClean.setSelectedValue(2);
    cbWAllowChangingInPast.setSelected(ws.isWeightChangePast());
    cbWAllowChangingDefaultDate.setSelected(ws.isWeightChangeDate());
    cbWAllowCreationInPastWeek.setSelected(ws.isWeightCreateInPastWeek());
    // Applies the dependency of "creation in past week" on "allow changing default date" after
    // both are set.
    actionAllowChangingDate();
    cbWEmployeeNr.setSelected(ws.isWeightRecEmployeeNo());
    cbWOnlyProcessing.setSelected(ws.isWeightOnlyProcessing());
    cbAutomaticAddPrefix.setSelected(ws.isAutomaticAddPrefix());
    cbTouchScreenConected.setSelected(ws.isTouchScreenConnected());
    // In mode 1, confirm multi-read defaults to ticked and enabled only when ABSSettings reports a
    // UHF multi reader; otherwise it is off and locked. Other modes show the stored value.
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
    // Show-at-monitor is usable only with the multi-read scanner ticked and a multi reader
    // configured; otherwise it is cleared and locked.
    if(hasUHFReader){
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
    // Finalize delivery notes uses the setting default in mode 1 and the stored value otherwise.
    // In both cases it is editable only when the setting may be used as a default.
    if(getMode() == 1){
      cbFinalizeDeliveryNotes.setSelected(useDefltFinalizeDelNotePutUp);
      cbFinalizeDeliveryNotes.setEnabled(allowDefltFinalizeDelNotePutUp && hasRights());
    }else{
      cbFinalizeDeliveryNotes.setSelected(ws.getFinalizingPackingNotes());
      cbFinalizeDeliveryNotes.setEnabled(allowDefltFinalizeDelNotePutUp && hasRights());
    }
    txtIPAddress.setText(ws.getIPAddress());
    txtPort.setValue(ws.getPortNumber());
    // The HF configuration may be missing; then the HF fields get null and the sensor box is
    // unticked.
    txtUsernameHFConfiguration.setText(ws.getHfReaderConfiguration()!=null? ws.getHfReaderConfiguration().getUsername():null);
    txtPasswordHFConfiguration.setText(ws.getHfReaderConfiguration()!=null? ws.getHfReaderConfiguration().getPassword():null);
    txtReaderIDHFConfiguration.setText(ws.getHfReaderConfiguration()!=null? ws.getHfReaderConfiguration().getReaderId():null);
    cbUseHFSensor.setSelected(ws.getHfReaderConfiguration()!=null? ws.getHfReaderConfiguration().isSensor():false);
    // The TCP/IP box is derived, not stored. Outside mode 1 it is ticked when an IP or a nonzero
    // port is stored and the protocol is not negative. Example: empty IP, port 4001, protocol 2
    // gives ticked; empty IP, port 0 gives unticked.
    cbTCP_IPChipReader.setSelected(getMode() == 1 ? false :((ws.getIPAddress() != null && !ws.getIPAddress().equals("")) || ws.getPortNumber() != 0) && ws.getSocketProtocol() > -1);
  	cmbSocketProtocol.setEnabled(cbTCP_IPChipReader.isSelected() && hasRights());
    // Mode 1 shows and selects option 0. Otherwise the stored option is selected and option 0 is
    // hidden unless it is the stored one, which matches checkBoxTCPIPChipReaderChanged hiding
    // option 0 while the box is ticked.
    if(getMode() == 1){
      cmbSocketProtocol.setOptionVisible(0, true);
      cmbSocketProtocol.setSelectedOption(0);
    }else{
  	  cmbSocketProtocol.setSelectedOption(ws.getSocketProtocol());
  	  if(ws.getSocketProtocol() != 0){
  	    cmbSocketProtocol.setOptionVisible(0, false);
  	  }
    }
    // Address, port and HF fields are editable only with the box ticked and rights.
    txtIPAddress.setEnabled(cbTCP_IPChipReader.isSelected() && hasRights());
    txtPort.setEnabled(cbTCP_IPChipReader.isSelected() && hasRights());
    txtUsernameHFConfiguration.setEnabled(cbTCP_IPChipReader.isSelected() && hasRights());
    txtPasswordHFConfiguration.setEnabled(cbTCP_IPChipReader.isSelected() && hasRights());
    txtReaderIDHFConfiguration.setEnabled(cbTCP_IPChipReader.isSelected() && hasRights());
    // Because && binds tighter than ||, the buffer is locked when (protocol option 0, UHF reader
    // module and no multi reader) or when type 73 is selected. Only type 73 also empties the combo
    // here.
    if (hasUHFBuffer) {
      // No buffer without any attached reader or for the soiled-in garment dispenser transaction type
      if (cmbSocketProtocol.getSelectedOption() == 0 && hasUHFReader && cmbMultiUHFReaderConfiguration.getSelectedItem() == null || isTransactionTypeSOILED_IN_GARMENTDISPENSER()) {
        cmbProductionProcessBuffer.setEnabled(false);
        if (isTransactionTypeSOILED_IN_GARMENTDISPENSER()) {
          disableAndSelectNullcmbProductionProcessBuffer();
        }
      } else {
        // Otherwise the stored buffer is shown and editable, and it becomes mandatory when the
        // production transaction type is 19.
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
    // With the box unticked the port field is cleared, so a stored 0 is not shown.
    if (!cbTCP_IPChipReader.isSelected()){
    	txtPort.clearField();
    }
    // Stock rooms are reloaded for the business unit selected above before the stored stock room
    // is selected.
    refreshStockRooms();
    cmbStockRoom. setSelectedItem(ws.getStockRoom());
    // The stored put-up value indexes the option array, so it must be 0 to 2.
    cmbPutUpDocuments.setSelectedItem(putUpDocumentsOptions[ws.getPutUpDocuments()]);

    // OR packs start at index 0 in mode 1; otherwise the stored index is set.
    if (isModuleORS) {
      if (getMode() == 1) {
        cmbOutscanORPacks.setSelectedIndex(0);
      } else {
        cmbOutscanORPacks.setSelectedIndex(ws.getOutscanORPacks());
      }
    }
    // The checkbox is ticked when a set is stored. signalLightsSetClicked sets the combo's enabled
    // state (and empties it when unticked) before the stored set, possibly null, is selected.
    if(hasSignalLights){
      cbSignalLightsSet.setSelected(ws.getSignalLightsSet() != null);
      signalLightsSetClicked();
      cmbSignalLightsSet.setSelectedItem(ws.getSignalLightsSet());
    }
    // Image size 0 means no webcam, and actionWebCamSelected clears and locks the fields.
    // Otherwise the fields are enabled and filled directly without calling that action, so the
    // operating system defaults do not overwrite the stored names.
    if(hasImageViewer){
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
    // Operation mode value 0 or 1; the radio group's property change reaches propertyChange, which
    // sets the spinners' enabled state.
    rbOperationMode.setSelectedValue(ws.getMultiReadOperationMode());
    spMinTimeStableTagCount.setValue(ws.getMinimumTimeStableTagCount());
    // The clear-screen delay starts at 10 in mode 1.
    if(getMode() == 1){
      spClearScreenAfter.setValue(10L);
    } else{
      spClearScreenAfter.setValue(ws.getUhfClearScreenDelayTime());
    }
    spTagValidationInterval.setValue(ws.getTagValidationInterval());
    spMaxBatchSize.setValue(ws.getTagValidationMaxBatchSize());
    // The table is emptied and refilled from the workstation's special scans.
    if(hasSpecialResidentialScans){
      workstationSpecialScansTable.clearTable();
      workstationSpecialScansTable.populate(ws.getWorkstationSpecialScans());
      // With at most one row, the startup choice is fixed to value 0 and locked. A null list goes
      // to the else branch and keeps the stored value.
      if ((ws.getWorkstationSpecialScans() != null) && (ws.getWorkstationSpecialScans().size() <= 1)){
        rbScanMode.setEnabled(false);
        rbScanMode.setSelectedValue(0);
      }else{
        rbScanMode.setEnabled(hasRights());
        rbScanMode.setSelectedValue(ws.getSpecialScanStartup());
      }
      // The table gets the workstation and this form as parents; these references are set on each
      // display.
      workstationSpecialScansTable.setParentObject(ws);
      workstationSpecialScansTable.setParentPresentationObject(this);
      // The listener from an earlier call is removed before a new one is added, so only one
      // listener stays registered.
      workstationSpecialScansTable.getTableModel().removeTableModelListener(specialScansTableListener);
      // On every table change this listener counts the rows not flagged 'D' and applies the rule
      // above. With two or more rows, an existing value 1 is kept and any other value becomes 0.
      // Example: three rows with one flagged 'D' gives a count of 2, so the choice is unlocked.
      specialScansTableListener = new TableModelListener() {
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
            if(rbScanMode.getSelectedValue() != 1){
              rbScanMode.setSelectedValue(0);
            }
          }
        }
      };
      workstationSpecialScansTable.getTableModel().addTableModelListener(specialScansTableListener);
    }
    // Close batch 0 shows as ticked, the reverse of how mapScreenToObject stores it.
    if(hasPWBBasis){
      cbAllowClosingBatch.setSelected(ws.getCloseBatch() == 0);
      cmbPrintSortList.setSelectedOption(ws.getPrintSortList());
      cmbPrintClientDelNote.setSelectedOption(ws.getPrintClientDeliveryNote());
      cmbPrintCompiledDelList.setSelectedOption(ws.getPrintCompiledDelList());
      cmbPrintCustomerSticker.setSelectedOption(ws.getPrintCustomerSticker());
    }
    // Digital output numbers, only with bag transfer.
    if(hasBagTransfer){
      txtDigitalOutputPortNumber.setValue(ws.getDigitalOutputPortNumber());
      txtDigitalOutputCardNumber.setValue(ws.getDigitalOutputCardNumber());
      txtDigitalOutputChannelNumber.setValue(ws.getDigitalOutputChannelNumber());
    }
    if(hasGarmentBatchSort){
      cmbGarmentBatchScan.setSelectedOption(ws.getGarmentBatchScan());
    }      
    if(hasCGPWorkspots){
      // The workspot box is ticked when the stored table number is above 0. Its action runs before
      // any value is written, because it enables, clears or resets the whole CGP group.
      cbCGPWorkspotNumber.setSelected(ws.getCgpTableNumber() > 0);
      actionCGPWorkspotNumber();
      
      // Written after the action, which clears the field when the box is ticked.
      txtCGPWorkspotNumber.setValue(ws.getCgpTableNumber());
      
      // The district box follows whether a district is stored; its action then sets the combo's
      // enabled and mandatory state.
      cbDistrict.setSelected(ws.getCgpDistrict() != null);
      actionCGPDistrict();

      if (ws.getCgpDistrict() != null) {
        // The district is selected by ID rather than by object.
        cmbDistrict.setSelectedItemByID(ws.getCgpDistrict().getID());
      }
      
      cbHiCare.setSelected(ws.getCgpHiCare() == 1);
      cbSoilReceiving.setSelected(ws.isCgpSoilReceiving());
      cbCleanSortScan.setSelected(ws.isCgpCleanSortScan());
      cbRouteCollection.setSelected(ws.isCgpRouteCollection());
      cbSealScan.setSelected(ws.isCgpSealScan());
      cbSealOutscan.setSelected(ws.isCgpSealOutscan());
      
      // The three actions reset their dependent fields to 0, so they run before the stored numbers
      // and weights are written below.
      actionSoilReceiving();
      actionCleanSortScan();
      actionSealOutscan();
      
      txtNumberOfBoxes.setValue(ws.getCgpHiCareNrOfBoxes());

      // Same test as in mapScreenToObject chooses which box volume field shows the stored value.
      if (cbSealOutscan.isEnabled() && cbSealOutscan.isSelected()) {
        txtBoxVolumeOutscan.setIntValue((int)ws.getCgpBoxVolume());
      } else {
        txtBoxVolume.setIntValue((int)ws.getCgpBoxVolume());
      }
      
      txtMinWeightLevel.setValue(ws.getCgpWeightLevelMin());
      txtMaxWeightLevel.setValue(ws.getCgpWeightLevelMax());
    }
    if(hasCarbus){
      // Residential sorting counts as on when a non-empty IP is stored. The action clears the four
      // fields, then the stored values are written back into them.
      cbResidentialSortingSystem.setSelected(ws.getRsSortingIPAddress() != null && !ws.getRsSortingIPAddress().equals(""));
      actionResidentialSortingSystem();
      if (cbResidentialSortingSystem.isSelected()){
        txtResidentialIPAddress.setText(ws.getRsSortingIPAddress());
        txtResidentialPort.setText(String.valueOf(ws.getRsSortingPortNumber()));
        txtResidentialRackNo.setText(String.valueOf(ws.getRsSortingRackNumber()));
        // A null error box number shows as empty text rather than the word null.
        txtResidentialErrorBoxNo.setText(ws.getRsSortingErrorBoxNumber() == null ? "" : String.valueOf(ws.getRsSortingErrorBoxNumber()));
      }
    }
    if (hasGuaranteedMinimumDelivery) {
      cbPrintStrapLabel.setSelected(ws.isPrintStrapLabel());
    }
    // The COM port table is refreshed on every display.
    comportConfigurations.populate();
    // Mode 1 shows empty printer tables; other modes show the workstation's lists.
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
      // The PLC relay table is refreshed only when the PLC panel exists.
      plcPanel.workstationPLCRelaisTable.populate();
    }
  }


    private void resetTransactionTypesControls(){
        // Unticks, disables, empties and makes optional the production transaction type pair and,
        // with the container module, the container pair. It is used whenever the station cannot be
        // unattended.
        cbTransTypeForProd.setSelected(false);
        cbTransTypeForProd.setEnabled(false);
        cmbTransactionType.setEnabled(false);
        cmbTransactionType.setSelectedNullItem();
        cmbTransactionType.setNotNull(false);

        if (hasContainer) {
            cbTransTypeForKnt.setSelected(false);
            cbTransTypeForKnt.setEnabled(false);
            cmbTransactionTypeKnt.setEnabled(false);
            cmbTransactionTypeKnt.setSelectedNullItem();
            cmbTransactionTypeKnt.setNotNull(false);
        }
        
    }
    private void refreshTransactionTypesControls(Workstation ws, boolean hasUnattendedScan){
         // Enables the transaction type checkboxes for an unattended station, then sets selections
         // from ws: a stored type ticks its box and is selected. With ws null, as the unattended
         // listener passes, both boxes end up unticked and the combos empty.
         cbTransTypeForProd.setEnabled(hasUnattendedScan && hasRights());
         cbTransTypeForProd.setSelected(false);
         
         cmbTransactionType.setSelectedNullItem();
         // The box was just unticked, so the combo starts disabled and optional. If ticking the
         // box below fires its item listener, that listener empties the combo again, which is why
         // the stored type is selected only after the tick.
         cmbTransactionType.setEnabled(cbTransTypeForProd.isSelected() && hasRights());
         cmbTransactionType.setNotNull(cbTransTypeForProd.isSelected() && hasRights());
         
         if(ws != null && ws.getUnattendedScanTransactType() != null){
             cbTransTypeForProd.setSelected(true);
             cmbTransactionType.setSelectedItem(ws.getUnattendedScanTransactType());
         }
         
         if (hasContainer) {
             cbTransTypeForKnt.setEnabled(hasUnattendedScan && hasRights());
             cbTransTypeForKnt.setSelected(false);
             cmbTransactionTypeKnt.setSelectedNullItem();
             cmbTransactionTypeKnt.setEnabled(cbTransTypeForKnt.isSelected() && hasRights());
             cmbTransactionTypeKnt.setNotNull(cbTransTypeForKnt.isSelected() && hasRights());

             if (ws != null && ws.getUnattendedScanTransactTypeKnt() != null) {
                 cbTransTypeForKnt.setSelected(true);
                 // The container combo is enabled again explicitly after the tick.
                 cmbTransactionTypeKnt.setEnabled(cbTransTypeForKnt.isSelected() && hasRights());
                 cmbTransactionTypeKnt.setSelectedItem(ws.getUnattendedScanTransactTypeKnt());
             }
         }
    }

    protected void putDefaultValues(Workstation ws) {
        // Called only from mapObjectToScreen in mode 1. It changes ws (container scanning on with
        // the container module, print-and-process 1) and preselects the plant timezone;
        // mapObjectToScreen then shows these values.
        if(hasContainer){
            ws.setAllowScanContainers(true);
        }
        cmbTimezone.setSelectedItem(plantTimezone);
        ws.setDelNotePrintAndProcessing(1);
    }

    private void signalLightsSetClicked(){
        // The combo is editable only while the box is ticked; unticking also empties it, so
        // mapScreenToObject stores no set.
        cmbSignalLightsSet.setEnabled(cbSignalLightsSet.isSelected() && hasRights());
        if(!cbSignalLightsSet.isSelected())
            cmbSignalLightsSet.setSelectedItem(null);
    }

    private void actionWebCamSelected(){
        // Ticking makes image size, driver and device mandatory and editable with rights, and
        // writes defaults: image size option 2 and, on Linux, driver video4linux2 with device
        // /dev/video0, elsewhere vfwcap with device 0. Unticking clears and locks them.
        boolean enabled = cbWebCam.isSelected();
        cmbImageSize.setNotNull(enabled);
        txtDriverName.setNotNull(enabled);
        txtDeviceName.setNotNull(enabled);

        if(!enabled){
            cmbImageSize.clearField();
            txtDriverName.clearField();
            txtDeviceName.clearField();
        }

        cmbImageSize.setEnabled(enabled && hasRights());
        txtDriverName.setEnabled(enabled && hasRights());
        txtDeviceName.setEnabled(enabled && hasRights());

        // Names typed earlier are overwritten with these defaults on each tick.
        if(enabled){
            // default capture settings depend on the operating system
            cmbImageSize.setSelectedOption(2);
            if(isLinuxOS){
                txtDriverName.setText("video4linux2");
                txtDeviceName.setText("/dev/video0");
            }else{
                txtDriverName.setText("vfwcap");
                txtDeviceName.setText("0");
            }
        }
    }


    protected void initialize() {

        // Creates all components. It first asks ProxyAppServer.hasModule for each module flag
        // using the current plant's code. A failed query is reported and, for most flags, leaves
        // false. jbInit calls this before layout, and optional groups are created only for true
        // flags.
        res = ABSResourceBundle.getBundle("Workstation_Res");

        //check for modules
        hasInternalCalc = false;
        // Each module query has its own try, so one failing query does not stop the others.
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

        try {
            // Value of the finalize default setting; a failure is logged only and counts as false.
            useDefltFinalizeDelNotePutUp = ProxyAppServer.getInstance().getBooleanSettingValue("DEFLTFINALIZEDELNOTEPUTUP");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
            useDefltFinalizeDelNotePutUp = false;
        }
        try {
            // Whether the setting may be used as a default, which decides if the finalize checkbox
            // is editable.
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
            // Asks the ORS manager whether the current business unit is delivered to; used only
            // for the OR packs row in jbInit.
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

        try {
            // The UHFREADER module's value acts as a limit on unattended UHF stations per plant. A
            // positive number is kept, an empty or non-positive value becomes 0, and a missing
            // module gives -1. jbInit shows the unattended controls only above 0. A non-numeric
            // value throws inside this try and is reported.
            hasUHFReader = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "UHFREADER");
            if (hasUHFReader) {
                String moduleUHFReaderParameter = ProxyAppServer.getInstance().getModuleValue(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "UHFREADER");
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

        try {
            // A failed query here is not reported; hasContainer is simply false.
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
        // Code is mandatory, at most 12 characters and upper case.
        txtCode.setNotNull(true);
        txtCode.setNoOfChars(12);
        txtCode.setUppercase(true);
        txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblCode.setLabelFor(txtCode);

        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblDescription_Text")); // NOI18N
        txtDescription = new JABSDescriptionField();
        // Description up to 30 characters.
        txtDescription.setNoOfChars(30);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDescription.setLabelFor(txtDescription);

        lblBusinessUnit = new JLabel();
        lblBusinessUnit.setText(res.getString("lblBusinessUnit_Text")); // NOI18N
        cmbBusinessUnit = new BusinessUnitComboBox();
        cmbBusinessUnit.setNotNull(true);
        cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Business units of the current plant are loaded right away; mapObjectToScreen reloads
        // them in mode 1.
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
        // The short list reuses entries 0 and 2 of the full list, so a selected "disabled" or
        // "all" text is still found after addOutScansListOptions swaps the model.
        addOutscansOptions = new String[3];
        addOutscansOptions1 = new String[2];
        addOutscansOptions[0] = res.getString("Disabled");
        addOutscansOptions[1] = res.getString("Only_add_Outscans_for");
        addOutscansOptions[2] = res.getString("Add_outscans_for_ALL");
        addOutscansOptions1[0] = addOutscansOptions[0];
        addOutscansOptions1[1] = addOutscansOptions[2];
        // Starts with the full list; the first display swaps it according to the department
        // selection.
        cmbAddOutscans = new JComboBox(addOutscansOptions);
        cmbAddOutscans.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblAddOutscans.setLabelFor(cmbAddOutscans);

        lblAddForCounting = new JLabel();
        lblAddForCounting.setText(res.getString("lblAddForCounting_Text"));
        // Index-based options mapped onto two workstation flags as described at the field.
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
        // Four OR packs options stored by index.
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
        // Any timezone change marks the form as changed.
        cmbTimezone.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                setSomethingChanged(true);
            }
        });

        lblTimezone.setLabelFor(cmbTimezone);

        lblPackingDepartment = new JLabel();
        lblPackingDepartment.setText(res.getString("lblPackingDepartment_Text")); // NOI18N
        // Plant department is mandatory; its content is loaded later for the selected business
        // unit's plant.
        cmbPlantDepartment = PlantDepartmentComboBox.createComboBox();
        cmbPlantDepartment.setNotNull(true);
        cmbPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblPackingDepartment.setLabelFor(cmbPlantDepartment);

        lblInquiryDeliveryNotes = new JLabel();
        lblInquiryDeliveryNotes.setText(res.getString("lblInquiryDeliveryNotes_Text")); // NOI18N
        // Radio group with values 1, 2 and 3.
        btnGroupInquiryDeliveryNotes = new DeliveryNotesRBBtnGroup().createABSRBBtnGroup();

        //panel for printing
        titlePrinting = new JABSFaddingLabel();
        titlePrinting.setText(res.getString("titlePrinting_Text"));

        lblDeliveryNote = new JLabel();
        lblDeliveryNote.setText(res.getString("lblDeliveryNote_Text"));
        // The print-and-process model reads hasInternalCalc and hasPackingAssistant, which is why
        // those flags are queried above before any component is built.
        cmbDelNotePrintAndProcess = new DNPrintProcessingOptionsRBGroup().createComboBox();
        cmbDelNotePrintAndProcess.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
        lblDeliveryNote.setLabelFor(cmbDelNotePrintAndProcess);


        lblPrintOrderForm = new JLabel();
        lblPrintOrderForm.setText(res.getString("lblPrintOrderForm"));
        // Order form options with values 0, 1 and 2.
        cmbPrintOrderForm = new PrintFormOptionsRBGroup().createComboBox();
        cmbPrintOrderForm.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
        lblPrintOrderForm.setLabelFor(cmbPrintOrderForm);

        //allow free of charge
        cbAllowFreeOfCharge = new JABSCheckBox();
        cbAllowFreeOfCharge.setText(res.getString("cbAllowFreeOfCharge_Text"));
        cbAllowFreeOfCharge.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        // Editable state is decided in mapObjectToScreen from allowDefltFinalizeDelNotePutUp.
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
        // Combo with option values 0 to 3, created without the extra argument's option.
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
        // Soil and clean radio group with values 1 and 2.
        btnGroupSoilClean = new SoilCleanRBBtnGroup().createABSRBBtnGroup();

        cbWAllowChangingInPast = new JABSCheckBox();
        cbWAllowChangingInPast.setText(res.getString("cbWAllowChangingInPast_Text"));
        cbWAllowChangingInPast.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cbWAllowChangingDefaultDate = new JABSCheckBox();
        cbWAllowChangingDefaultDate.setText(res.getString("cbWAllowChangingDefaultDate_Text"));
        cbWAllowChangingDefaultDate.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Changing the default date permission decides whether creation in the past week may be
        // set.
        cbWAllowChangingDefaultDate.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionAllowChangingDate();
            }
        });

        cbWAllowCreationInPastWeek = new JABSCheckBox();
        cbWAllowCreationInPastWeek.setText(res.getString("cbWAllowCreationInPastWeek_Text"));
        cbWAllowCreationInPastWeek.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cbWEmployeeNr = new JABSCheckBox();
        // The weighing employee box reuses the delivery note employee number text.
        cbWEmployeeNr.setText(res.getString("cbDNEmployeeNr_Text"));
        cbWEmployeeNr.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cbWOnlyProcessing = new JABSCheckBox();
        cbWOnlyProcessing.setText(res.getString("cbDNOnlyProcessing_Text"));
        cbWOnlyProcessing.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        titleOperationMode = new JABSFaddingLabel();
        titleOperationMode.setText(res.getString("titleOperationMode"));

        // This form listens to the operation mode group; propertyChange sets the spinners and the
        // confirm checkbox from the chosen value.
        rbOperationMode = new OperationModeRBBtnGroup().createABSRBBtnGroup();
        rbOperationMode.addPropertyChangeListener(this);


        lblMinTimeStableTagCount = new JLabel(res.getString("lblMinTimeStableTagCount"));
        lblClearScreenAfter = new JLabel(res.getString("lblClearScreenAfter"));
        spMinTimeStableTagCount = new JABSSpinField();
        // Minimum stable time 1 to 9999, initial 1500; propertyChange resets it to 1500 whenever
        // operation mode 1 is selected.
        spMinTimeStableTagCount.setMinMaxValues(1, 9999);
        spMinTimeStableTagCount.setValue((long) 1500);
        spClearScreenAfter = new JABSSpinField();
        // Clear screen delay 0 to 9999, initial 10.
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

        // The special scans components exist only with their module; jbInit and the mapping
        // methods check the same flag before touching them.
        if (hasSpecialResidentialScans) {
            lblScanMode = new JLabel();
            lblScanMode.setText(res.getString("lblScanMode"));
            rbScanMode = new ScanModeRBBtnGroup().createABSRBBtnGroup();
            // Scan mode changes also reach propertyChange, which only reacts to rbOperationMode.
            rbScanMode.addPropertyChangeListener(this);
            workstationSpecialScansTable = new WorkstationSpecialScansTable(getParentFrame());
            // The table gets a fixed preferred size of 100 by 200.
            workstationSpecialScansTable.setPreferredSize(new Dimension(100, 200));
        }

        if (hasPWBBasis) {
            //print settings for PWBBasis documents

            titleCloseBatchOptions = new JABSFaddingLabel();
            titleCloseBatchOptions.setText(res.getString("titleCloseBatchOptions"));

            // Close batch checkbox, stored inverted (ticked is 0).
            cbAllowClosingBatch = new JABSCheckBox(res.getString("cbAllowClosingBatch"));

            lblPWBPrintOptions = new JLabel();
            lblPWBPrintOptions.setText(res.getString("lblPWBPrintOptions"));
            lblPrintSortList = new JLabel();
            lblPrintSortList.setText(res.getString("lblPrintSortList"));
            // Each PWB print option combo uses values 0 to 2 and is mandatory.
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


            // CGP controls exist only with the CGPWORKSPOTS module. Their listeners call the
            // action methods that keep the group consistent.
            titleCGPWorkspots = new JABSFaddingLabel();
            titleCGPWorkspots.setText(res.getString("titleCGPWorkspots"));

            cbCGPWorkspotNumber = new JABSCheckBox(res.getString("cbCGPWorkspotNumber"));
            cbCGPWorkspotNumber.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    actionCGPWorkspotNumber();
                }
            });

            // Workspot number up to 4 positive digits; it becomes mandatory with a minimum of 1
            // when the workspot box is ticked.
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

            // District combo; mandatory only while the district box is ticked.
            cmbDistrict = DistrictComboBox.createComboBox();
            cmbDistrict.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

            lblDistrict = new JLabel();
            lblDistrict.setText(res.getString("cbDistrict"));
            lblDistrict.setLabelFor(cmbDistrict);

            lblAllowWorkspotFor = new JLabel();
            lblAllowWorkspotFor.setText(res.getString("lblAllowWorkspotFor"));
            cbHiCare = new JABSCheckBox(res.getString("cbHiCare"));
            cbSoilReceiving = new JABSCheckBox(res.getString("cbSoilReceiving"));
            // Soil receiving unlocks the two weight level fields.
            cbSoilReceiving.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    actionSoilReceiving();
                }
            });
            // Clean sort scan and seal outscan exclude each other through their actions.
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

            // Up to 3 positive digits.
            txtNumberOfBoxes = new JABSNumberTextField();
            txtNumberOfBoxes.setNoOfChars(3);
            txtNumberOfBoxes.setPositive(true);
            txtNumberOfBoxes.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

            lblBoxVolume = new JLabel();
            lblBoxVolume.setText(res.getString("lblBoxVolume"));

            // No range is set on the box volume spinners here.
            txtBoxVolume = new JABSSpinField();
            txtBoxVolume.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

            lblBoxVolumeOutscan = new JLabel();
            lblBoxVolumeOutscan.setText(res.getString("lblBoxVolume"));

            txtBoxVolumeOutscan = new JABSSpinField();
            txtBoxVolumeOutscan.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);


            lblMinWeightLevel = new JLabel();
            lblMinWeightLevel.setText(res.getString("lblMinWeightLevel"));
            // Weight levels up to 7 characters with 2 decimals, positive; validateObject rejects a
            // maximum below the minimum.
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



        // Both miscellaneous titles use the same text.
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
        // Stock room is optional.
        cmbStockRoom.setNotNull(false);
        cmbStockRoom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        // The protocol options depend on hasUHFReader, hasTagSysUDoor and hasMMMSterilizer, which
        // must therefore be set before this line.
        cmbSocketProtocol = new HFSocketProtocolOptionsRBGroup().createComboBox();
        cmbSocketProtocol.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);

        lblSocketProtocol = new JLabel();
        lblSocketProtocol.setText(res.getString("lblSocketProtocol"));
        lblSocketProtocol.setLabelFor(cmbSocketProtocol);

        cbTCP_IPChipReader = new JABSCheckBox();
        cbTCP_IPChipReader.setText(res.getString("lblTCP_IPChipReader"));
        // Toggling the TCP/IP box enables or resets the socket fields.
        cbTCP_IPChipReader.addActionListener(ev -> checkBoxTCPIPChipReaderChanged());


        if (hasUHFBuffer) {
            // Buffer combo, only with the UHFBUFFER module.
            cmbProductionProcessBuffer = ProductionProcessBufferComboBox.createComboBox();
            cmbProductionProcessBuffer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

            lblProductionProcessBuffer = new JLabel();
            lblProductionProcessBuffer.setText(res.getString("lblProductionProcessBuffer_Text")); // NOI18N
            lblProductionProcessBuffer.setLabelFor(cmbProductionProcessBuffer);

        }

        if (hasUHFReader) {
            cmbMultiUHFReaderConfiguration = UHFReaderConfigurationComboBox.createComboBox();
            cmbMultiUHFReaderConfiguration.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            // A chosen multi reader makes the unattended box available, and show-at-monitor
            // follows the multi-read scanner box. Clearing it resets the unattended controls; then
            // show-at-monitor and the buffer stay usable only with a socket protocol other than
            // option 0. The buffer is never enabled while type 73 is selected.
            cmbMultiUHFReaderConfiguration.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    if (cmbMultiUHFReaderConfiguration.getSelectedItem() != null) {
                        cbUnattendedUHFScanStation.setEnabled(hasRights());
                        if (cbMultiReadScannerAttached.isSelected()) {
                            cbShowAtUHFMonitor.setEnabled(hasRights());
                        } else {
                            cbShowAtUHFMonitor.setSelected(false);
                            cbShowAtUHFMonitor.setEnabled(false);
                        }

                        if (hasUHFBuffer) {
                            if (isTransactionTypeSOILED_IN_GARMENTDISPENSER()) {
                                disableAndSelectNullcmbProductionProcessBuffer();
                            } else {
                                cmbProductionProcessBuffer.setEnabled(hasRights());
                            }
                        }
                    } else {
                        cbUnattendedUHFScanStation.setSelected(false);
                        cbUnattendedUHFScanStation.setEnabled(false);
                        resetTransactionTypesControls();
                        // Without a multi reader, a socket protocol other than option 0 together
                        // with the multi-read scanner still allows show-at-monitor.
                        if (cbMultiReadScannerAttached.isSelected() && (cmbSocketProtocol.getSelectedItem() != null) && (cmbSocketProtocol.getSelectedOption() != 0)) {
                            cbShowAtUHFMonitor.setEnabled(hasRights());
                        } else {
                            cbShowAtUHFMonitor.setSelected(false);
                            cbShowAtUHFMonitor.setEnabled(false);
                        }


                        if (hasUHFBuffer) {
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
            // The tag reader box enables the multi combo and, only when it has entries, the single
            // combo. Unticking empties both.
            cbUHFTagReader.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    cmbMultiUHFReaderConfiguration.setEnabled((cbUHFTagReader.isSelected()) && hasRights());
                    cmbSingleUHFReaderConfiguration.setEnabled((cbUHFTagReader.isSelected() && cmbSingleUHFReaderConfiguration.getModel().getSize() > 0) && hasRights());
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
            // Concentrators are limited to the current plant, and the selection starts empty.
            SelectionCriteria scUHF = new SelectionCriteria();
            scUHF.addCondition("UHFConcentrator.plant_id", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
            cmbUHFConcentrator.refresh(scUHF);
            cmbUHFConcentrator.setSelectedNullItem();

            cmbTransactionType = TransactionTypeComboBox.createComboBox();
            cmbTransactionType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            if (hasUHFBuffer) {
                // Buffer rules on each production type change: no type locks and empties the
                // buffer, type 19 makes it mandatory, type 73 locks and empties it, any other type
                // leaves it editable with rights.
                cmbTransactionType.addItemListener(new ItemListener() {

                    public void itemStateChanged(ItemEvent e) {
                        if (cmbTransactionType.getSelectedItem() == null) {//no transaction type selected - do not allow buffer to be set
                            disableAndSelectNullcmbProductionProcessBuffer();
                            return;
                        }
                        if (19L == ((TransactionType) cmbTransactionType.getSelectedItem()).getID()) {//transaction type 19 selected - force mandatory buffer
                            cmbProductionProcessBuffer.setNotNull(true);
                        } else {
                            cmbProductionProcessBuffer.setNotNull(false);
                        }

                        if (isTransactionTypeSOILED_IN_GARMENTDISPENSER()) {
                            disableAndSelectNullcmbProductionProcessBuffer();
                        } else {
                            cmbProductionProcessBuffer.setEnabled(hasRights());
                        }
                    }
                });
            }
            // Allowed production types are IDs 1, 4 and 73, plus 19 only with the buffer module;
            // the list is passed as one SelectionCriteria condition.
            List<Long> transtypes = new ArrayList<Long>();

            transtypes.add(Long.valueOf(1L));
            transtypes.add(Long.valueOf(4L));
            if (hasUHFBuffer) {
                transtypes.add(Long.valueOf(19L));
            }
            transtypes.add(Long.valueOf(73L));

            SelectionCriteria scTP = new SelectionCriteria();
            scTP.addCondition("TRANSACTIONTYPE_ID", 17, transtypes, 9);
            cmbTransactionType.refresh(scTP);
            cmbTransactionType.setSelectedNullItem();

            cbTransTypeForProd = new JABSCheckBox();
            cbTransTypeForProd.setText(res.getString("lblTransactionType_TextProd"));
            // Ticking or unticking sets the mandatory and enabled state and always empties the
            // selection.
            cbTransTypeForProd.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    cmbTransactionType.setNotNull((cbTransTypeForProd.isSelected()) && hasRights());
                    cmbTransactionType.setSelectedNullItem();
                    cmbTransactionType.setEnabled((cbTransTypeForProd.isSelected()) && hasRights());
                }
            });


            if (hasContainer) {
                cmbTransactionTypeKnt = TransactionTypeComboBox.createComboBox();
                cmbTransactionTypeKnt.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
                // Container transaction types are limited to IDs 511 and 520.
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
                        cmbTransactionTypeKnt.setNotNull((cbTransTypeForKnt.isSelected()) && hasRights());
                        cmbTransactionTypeKnt.setSelectedNullItem();
                        cmbTransactionTypeKnt.setEnabled((cbTransTypeForKnt.isSelected()) && hasRights());
                    }
                });
            }
            cbUnattendedUHFScanStation = new JABSCheckBox();
            cbUnattendedUHFScanStation.setText(res.getString("cbUnattendedUHFScanStation"));
            // Ticking enables the concentrator (mandatory if any exist) and unlocks the
            // transaction type boxes with empty choices; unticking empties and locks all of them.
            cbUnattendedUHFScanStation.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    if (cbUnattendedUHFScanStation.isSelected()) {
                        cmbUHFConcentrator.setEnabled((cmbUHFConcentrator.getModel().getSize() > 0) && hasRights());
                        cmbUHFConcentrator.setNotNull((cmbUHFConcentrator.getModel().getSize() > 0) && hasRights());
                        refreshTransactionTypesControls(null, cbUnattendedUHFScanStation.isSelected());
                    } else {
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
        // The HF login controls start hidden; the socket protocol listener shows them only for
        // option 7.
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
        // The port field is given a fixed size of 40 by 19.
        txtPort.setPreferredSize(new Dimension(40, 19));
        lblPort.setLabelFor(txtPort);
        // On every protocol change: option 7 shows the HF fields and others hide them.
        // Show-at-monitor and the buffer are then set again from the protocol, the multi-read
        // scanner box and the multi reader.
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
                if (hasUHFReader) {
                    // A protocol other than option 0 allows show-at-monitor when the multi-read
                    // scanner is ticked; with option 0 it also needs a multi reader.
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
                // The buffer is editable with a protocol other than option 0 or a multi reader,
                // and is always locked and emptied with type 73.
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
            // Digital output fields are created only with bag transfer: card number 1 digit, port
            // and channel 2 digits each.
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
        // Three put-up options stored by index.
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
            // Garment batch scan options 0 to 2, mandatory.
            cmbGarmentBatchScan = new GarmentBatchScanComboModel().createComboBox(false);
            cmbGarmentBatchScan.setNotNull(true);
            cmbGarmentBatchScan.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            lblGarmentBatchScan.setLabelFor(cmbGarmentBatchScan);
        }

        // The four tables get this form as parent and the same fixed size.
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
        // Clicking the multi-read scanner box also unticks confirm multi-read when that box is
        // locked. With the UHF module, unticking clears and locks show-at-monitor, and ticking
        // enables it only with a multi reader or a protocol other than option 0.
        cbMultiReadScannerAttached.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (!cbConfirmMultiReadScans.isEnabled()) {
                    cbConfirmMultiReadScans.setSelected(false);
                }
                if (hasUHFReader) {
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
        // The auto-print box is updated only while it is visible; every change of container
        // stickers unticks it.
        cbPrintContainerStickers.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (cbAutoPrintCntSticker.isVisible()) {
                    cbAutoPrintCntSticker.setEnabled(cbPrintContainerStickers.isSelected());
                    cbAutoPrintCntSticker.setSelected(false);
                }
            }
        });

        cbAutoPrintCntSticker = new JABSCheckBox();
        cbAutoPrintCntSticker.setText(res.getString("cbAutoPrintCntSticker")); // NOI18N
        // The auto-print box is shown only when the database code matches one CustomerCode
        // constant (compared case-insensitively); a failed lookup keeps it hidden.
        boolean isCustomerCLO = false;
        try {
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
        // Default department is mandatory, up to 6 positive digits.
        txtDefDept.setNotNull(true);
        txtDefDept.setNoOfChars(6);
        txtDefDept.setPositive(true);
        txtDefDept.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblDefDept.setLabelFor(txtDefDept);

        lblDefWeighing = new JLabel();
        lblDefWeighing.setText(res.getString("lblDefWeighingCatCode"));
        // Weighing category code up to 6 characters, upper case.
        txtDefWeighingCode = new JABSStringTextField();
        txtDefWeighingCode.setNoOfChars(6);
        txtDefWeighingCode.setUppercase(true);
        txtDefWeighingCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        if (hasSignalLights) {
            // Signal light controls, only with the SIGNALLIGHTS module.
            cbSignalLightsSet = new JABSCheckBox(res.getString("cbSignalLightsSet"));
            cbSignalLightsSet.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    signalLightsSetClicked();
                }
            });

            cmbSignalLightsSet = SignalLightsSetComboBox.createComboBox();
            cmbSignalLightsSet.setSelectedItem(null);
        }

        if (hasImageViewer) {
            // Webcam controls, only with the IMAGEVIEWER module.
            cbWebCam = new JABSCheckBox(res.getString("cbWebCam"));
            cbWebCam.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    actionWebCamSelected();
                }
            });

            lblImageSize = new JLabel();
            lblImageSize.setText(res.getString("lblImageSize"));
            // Image size options come from WorkstationTableModel's radio group model.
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
        // Starts unticked with a locked, empty cluster combo.
        cbSpecificReportServerCluster.setText(res.getString("cbSpecificReportServerCluster")); // NOI18N
        cbSpecificReportServerCluster.setSelected(false);
        cbSpecificReportServerCluster.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionReportServerSelected();
            }
        });
        // Only active clusters are offered, and the combo highlights a selected object that is not
        // available.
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
        // The local print server combo is loaded only in mapObjectToScreen outside mode 1, with
        // the current plant as the filter.
        cmbLocalPrintServer = LocalPrintServerComboBox.createComboBoxWithInvalidHightlight();
        cmbLocalPrintServer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbLocalPrintServer.setEnabled(false);
        cmbLocalPrintServer.setSelectedItem(null);
        cmbLocalPrintServer.setHighlightUnavailableObject(true);



        //Carbus
        if (hasCarbus) {

            // Residential sorting controls, only with the CARBUS module.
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
            // Port up to 4 positive digits.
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
        if (hasGuaranteedMinimumDelivery) {
            // Strap label box, only with the guaranteed minimum delivery module.
            cbPrintStrapLabel = new JABSCheckBox();
            cbPrintStrapLabel.setText(res.getString("cbPrintStrapLabel"));
        }



    }


	protected void disableAndSelectNullcmbProductionProcessBuffer()
	{
		// Requires the buffer combo, so callers check hasUHFBuffer first.
		cmbProductionProcessBuffer.setEnabled(false);
		cmbProductionProcessBuffer.setSelectedNullItem();
	}	

	//checks if the transaction type is SOILED_IN_GARMENTDISPENSER (ID 73)
	private boolean isTransactionTypeSOILED_IN_GARMENTDISPENSER()
		{
			// The combo is null without the UHF reader module, hence the null check before reading
			// the selection.
			return  cmbTransactionType != null && 
					cmbTransactionType.getSelectedItem() != null && 
					73L == ((TransactionType) cmbTransactionType.getSelectedItem()).getID();
		}

	public void checkBoxTCPIPChipReaderChanged(){
		// Ticking enables protocol, IP, port and HF fields (with rights), hides option 0 and
		// selects index 1. Unticking shows and selects option 0 again, clears IP and port and
		// locks them.
		cmbSocketProtocol.setEnabled(cbTCP_IPChipReader.isSelected()&&hasRights());
		// Confirm multi-read is unticked whenever it is locked.
		if (!cbConfirmMultiReadScans.isEnabled())
			cbConfirmMultiReadScans.setSelected(false);
		
		txtIPAddress.setEnabled(cbTCP_IPChipReader.isSelected()&&hasRights());
		txtIPAddress.setEnabled(cbTCP_IPChipReader.isSelected()&&hasRights());
		
		txtUsernameHFConfiguration.setEnabled(cbTCP_IPChipReader.isSelected()&&hasRights());
		txtPasswordHFConfiguration.setEnabled(cbTCP_IPChipReader.isSelected()&&hasRights());
		txtReaderIDHFConfiguration.setEnabled(cbTCP_IPChipReader.isSelected()&&hasRights());
		
		//tcp/ip local socket
		if (!cbTCP_IPChipReader.isSelected()) {
			// Option 0 is shown again before it is selected.
			cmbSocketProtocol.setOptionVisible(0, true);
			cmbSocketProtocol.setSelectedOption(0);
			
			txtIPAddress.clearField();
			txtPort.clearField();
			
			txtIPAddress.setEnabled(false);
			txtPort.setEnabled(false);
			
		}else{
			txtPort.setEnabled(hasRights());
			// Option 0 is hidden while a TCP/IP reader is configured.
			cmbSocketProtocol.setOptionVisible(0, false);
			cmbSocketProtocol.setSelectedIndex(1);
		}
	}

	protected void actionResidentialSortingSystem()
	{
		// Both ticking and unticking clear all four fields. IP, port and rack become mandatory
		// only while enabled; the error box stays optional. mapObjectToScreen relies on this
		// clearing happening before it writes the stored values.
		boolean enabled = cbResidentialSortingSystem.isSelected() ? hasRights() : false;
		txtResidentialIPAddress.setEnabled(enabled);
		txtResidentialIPAddress.setNotNull(enabled);
		txtResidentialIPAddress.clearField();
		
		txtResidentialPort.setEnabled(enabled);;
		txtResidentialPort.setNotNull(enabled);
		txtResidentialPort.clearField();
		
		txtResidentialRackNo.setEnabled(enabled);
		txtResidentialRackNo.setNotNull(enabled);
		txtResidentialRackNo.clearField();
		
		txtResidentialErrorBoxNo.setEnabled(enabled);
		txtResidentialErrorBoxNo.clearField();
	}

	protected void actionAllowChangingDate()
	{
		// "Creation in past week" is usable only with "allow changing default date"; unticking the
		// latter also unticks it.
		if(cbWAllowChangingDefaultDate.isSelected())
			cbWAllowCreationInPastWeek.setEnabled(hasRights());
		
		else
		{
			cbWAllowCreationInPastWeek.setEnabled(false);
			cbWAllowCreationInPastWeek.setSelected(false);
		}	
	
	}


     @Override
     protected void jbInit() {
         // Components must exist, and module flags must be set, before they are laid out.
         initialize();
         // Code, description and business unit rows on top; the settings title spans four columns
         // under them.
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
         // Each row uses the counter and then post-increments it. Components placed with the same
         // counter value and no ++ share a row, as label and control pairs do.
         deliveryNoteSettingsPanel.addFilledComponent(titleDeliveryNote, indexDeliveryNoteSettingsPanel++, 1, 3, 1, 2);
         deliveryNoteSettingsPanel.addComponent(lblInquiryDeliveryNotes, indexDeliveryNoteSettingsPanel, 1);
         // The three inquiry radio buttons take one row each.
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
         // Container stickers and auto-print share one row.
         deliveryNoteSettingsPanel.addComponent(cbPrintContainerStickers, indexDeliveryNoteSettingsPanel, 2, 2, 1);
         deliveryNoteSettingsPanel.addComponent(cbAutoPrintCntSticker, indexDeliveryNoteSettingsPanel++, 3, 2, 1);
         deliveryNoteSettingsPanel.addComponent(cbCopyDeliveryNote, indexDeliveryNoteSettingsPanel, 2, 2, 1);
         // The strap label shares the copy delivery note row; the counter is advanced afterwards
         // in either case.
         if (hasGuaranteedMinimumDelivery) {
            deliveryNoteSettingsPanel.addComponent(cbPrintStrapLabel, indexDeliveryNoteSettingsPanel, 3, 2, 1);
         }
        indexDeliveryNoteSettingsPanel++;
         // Title, then one row per hide-button checkbox.
         deliveryNoteSettingsPanel.addFilledComponent(titleControls, indexDeliveryNoteSettingsPanel++, 1, 3, 1, 2);
         deliveryNoteSettingsPanel.addComponent(cbHideMPDNEmailButton, indexDeliveryNoteSettingsPanel++, 1, 2, 1);
         deliveryNoteSettingsPanel.addComponent(cbHideMPDNCancelButton, indexDeliveryNoteSettingsPanel++, 1, 2, 1);
         deliveryNoteSettingsPanel.addComponent(cbHideMPDNAssignlButton, indexDeliveryNoteSettingsPanel++, 1, 2, 1);

         int indexDeliveryNoteOptionsPanel = 1;
         deliveryNoteOptionsPanel.addFilledComponent(titleOptionalFields, indexDeliveryNoteOptionsPanel++, 1, 3, 1, 2);        
         // Employee number and delivery from CPL share one row, then circulating inventories and
         // record weight share the next.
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
         // The OR packs row appears only for a business unit that is delivered to; the value is
         // mapped when the ORS module is active.
         if (isServicedByORBU) {
            deliveryNoteOptionsPanel.addComponent(lblOutscanORPacks, indexDeliveryNoteOptionsPanel, 1);
            deliveryNoteOptionsPanel.addComponent(cmbOutscanORPacks, indexDeliveryNoteOptionsPanel++, 2);
         }
         
 // Weighing settings
         weighingPanel = new ABSGridBagPanel();
         // Fixed row numbers 1 to 10 on the weighing panel.
         weighingPanel.addFilledComponent(titleWeighing, 1, 1, 3, 1, 2);
         weighingPanel.addComponent(lblSoilClean, 2, 1);
         weighingPanel.addComponent(btnGroupSoilClean.getRBButton(1), 2, 2, 2, 1);
         weighingPanel.addComponent(btnGroupSoilClean.getRBButton(2), 3, 2, 2, 1);
         weighingPanel.addComponent(cbWAllowChangingInPast, 4, 2, 2, 1);
         weighingPanel.addComponent(cbWAllowChangingDefaultDate, 5, 2, 2, 1);
         // Empty label of fixed width that indents "creation in past week" under "allow changing
         // default date".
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
        // Multi reading panel: operation mode 0 with its two spinner rows, operation mode 1, then
        // the tag validation section.
        multiReadingPanel = new ABSGridBagPanel();
        multiReadingPanel.addFilledComponent(titleOperationMode, idx, 1, 4, 1, 2);
        idx++;
        multiReadingPanel.addComponent(rbOperationMode.getRBButton(0), idx, 1, 2, 1);
        idx++;
        // Blank label indents the spinner rows under the first radio button.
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
        // The counter is advanced twice here, which leaves an empty row before the tag validation
        // title.
        multiReadingPanel.addComponent(rbOperationMode.getRBButton(1), idx++, 1, 2, 1);
        idx++;
        multiReadingPanel.addFilledComponent(titleTagValidationProcessing, idx, 1, 4, 1, 2);
        idx++;
        multiReadingPanel.addFilledComponent(cbConfirmMultiReadScans, idx, 1, 5, 1, 2);
        idx++;
        multiReadingPanel.addComponent(lblTagValidationInterval, idx, 1, 2, 1);
        multiReadingPanel.addComponent(spTagValidationInterval, idx, 3);
        multiReadingPanel.addComponent(lblTagValidationMS, idx, 4);
        idx++;
        multiReadingPanel.addComponent(lblMaxBatchSize, idx, 1, 2, 1);
        multiReadingPanel.addComponent(spMaxBatchSize, idx, 3);
        multiReadingPanel.addComponent(lblMaxBatchSizePieces, idx, 4);
         
        // These two module flags are used only for layout. Their checkboxes are created and mapped
        // regardless.
        boolean batchInscan =  false;
        try {
            batchInscan =  ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"BATCHINSCAN"  );
        } catch (Exception e) {
           ExceptionHandler.handle(e);
        }
        
        boolean hasPrintCrSticker =  false;
        try {
            hasPrintCrSticker =  ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"PRINTCRSTICKER"  );
        } catch (Exception e) {
           ExceptionHandler.handle(e);
        }

 // Miscellaneous settings
        miscellaneousPanel = new ABSGridBagPanel(); // left side
        // Left column of the miscellaneous panel holds the first miscellaneous block and the right
        // column the client block; rows are shared between the two.
        idx = 1;
        miscellaneousPanel.addFilledComponent(titleClient, idx,3 , 1, 1, 2);

        miscellaneousPanel.addFilledComponent(titleMiscellaneous1, idx++, 1, 2, 1, 2); 
        miscellaneousPanel.addFilledComponent(cbAutomaticAddPrefix, idx, 1, 2, 1, 2);
        miscellaneousPanel.addComponent(cbStartClientMaximized, idx++, 3, 1, 1);
        miscellaneousPanel.addFilledComponent(cbDNRecordContainerNo, idx, 1, 2, 1, 2);
        miscellaneousPanel.addComponent(cbConfirmClosingClient, idx++, 3, 1, 1);
 
        // the preference checkbox goes into the first row that has a module checkbox on the left
        boolean cbPrefAdded = false;
        
        // The preference checkbox takes the first row that has a module checkbox on the left.
        // Example: with both modules off it gets a row of its own; with only the print sticker
        // module it shares that row.
        if (batchInscan){
            miscellaneousPanel.addFilledComponent(cbCreateDelScanAtInscan, idx, 1, 2, 1, 2);
            if (!cbPrefAdded) {
                miscellaneousPanel.addComponent(cbPreferenceOpenLastUsed, idx, 3, 1, 1);
                cbPrefAdded = true;
            }
            idx++;
        }
        
        if (hasPrintCrSticker){  //if module on
            
            miscellaneousPanel.addFilledComponent(cbPrintCrSticker, idx, 1, 2, 1, 2);
            if (!cbPrefAdded){
                miscellaneousPanel.addComponent(cbPreferenceOpenLastUsed, idx, 3, 1, 1);
                cbPrefAdded = true;
            }
            
            idx++;
        }
        
        if (!cbPrefAdded){
            miscellaneousPanel.addComponent(cbPreferenceOpenLastUsed, idx++, 3, 1, 1);
            cbPrefAdded = true;
        }
        // Auto-close report selection always gets a new row.
        miscellaneousPanel.addComponent(cbAutoCloseReportSelection, idx++, 3, 1, 1);

                
        miscellaneousPanel.addFilledComponent(titleMiscellaneous2, idx++, 1, 3, 1, 2);

        miscellaneousPanel.addComponent(lblStockRoom, idx, 1, 1, 1);       
        miscellaneousPanel.addComponent(cmbStockRoom, idx++, 2, 3, 1);
        
        miscellaneousPanel.addComponent(lblPutUpDocuments, idx, 1, 1, 1); 
        miscellaneousPanel.addComponent(cmbPutUpDocuments, idx++, 2, 3, 1);

         // The garment batch scan row is added only with its module.
         if (this.hasGarmentBatchSort) {
            miscellaneousPanel.addComponent(lblGarmentBatchScan, idx, 1, 1, 1);
            miscellaneousPanel.addComponent(cmbGarmentBatchScan, idx++, 2, 3, 1); 
        }

         // The residential tab is built for special scans, for PWB, or for both with a different
         // arrangement.
         if (hasSpecialResidentialScans || hasPWBBasis) {
            residentialPanel = new ABSGridBagPanel();
            idx = 1;

            // Special scans only: table on top, then the two startup radio buttons.
            if (hasSpecialResidentialScans && !hasPWBBasis) {
                residentialPanel.addFilledComponent(workstationSpecialScansTable, idx++, 1, 3, 1, 2);
                residentialPanel.addComponent(lblScanMode, idx, 1);
                residentialPanel.addComponent(rbScanMode.getRBButton(0), idx++, 2);
                residentialPanel.addComponent(rbScanMode.getRBButton(1), idx, 2);
            } else if (!hasSpecialResidentialScans && hasPWBBasis) {
                // PWB only: title, close batch, then the four print option rows.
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
                // Both modules: the table spans 8 rows on the left and the PWB block sits in
                // columns 3 and 4. The scan mode rows use fixed rows 9 and 10 instead of the
                // counter.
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
                residentialPanel.addComponent(lblScanMode, 9, 1);
                residentialPanel.addComponent(rbScanMode.getRBButton(0), 9, 2, 1, 1);
                residentialPanel.addComponent(rbScanMode.getRBButton(1), 10, 2, 1, 1);
            }
        }

        if (hasCGPWorkspots) {
            // CGP panel; several labels are indented by 30 pixels through their Insets.
            cgpWorkspotsPanel = new ABSGridBagPanel();
            idx = 1;
            cgpWorkspotsPanel.addFilledComponent(titleCGPWorkspots, idx++, 1, 7, 1, 2);
            cgpWorkspotsPanel.addComponent(cbCGPWorkspotNumber, idx, 1, 3, 1);
            cgpWorkspotsPanel.addComponent(txtCGPWorkspotNumber, idx++, 4, 2, 1);
            cgpWorkspotsPanel.addComponent(cbDistrict, idx, 2, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 30, 0, 0));
            cgpWorkspotsPanel.addComponent(cmbDistrict, idx++, 4, 3, 1);
            cgpWorkspotsPanel.addComponent(lblAllowWorkspotFor, idx, 2, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 30, 0, 0));
            cgpWorkspotsPanel.addComponent(cbHiCare, idx++, 4, 2, 1);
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
        // Panels placed NORTH in a BorderLayout keep their preferred height instead of stretching.
        panel1.setLayout(new BorderLayout());
        panel1.add(deliveryNoteSettingsPanel, BorderLayout.NORTH);
        softwareSettings.addTab(res.getString("tabDelivery_Note"), panel1);
        
        JPanel panel11 = new JPanel();
        panel11.setLayout(new BorderLayout());
        panel11.add(deliveryNoteOptionsPanel, BorderLayout.NORTH);
        // The second delivery note panel gets a tab with the same title text as the first.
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
        // Placed WEST and then NORTH so the miscellaneous panel keeps its preferred size in both
        // directions.
        panel3.add(miscellaneousPanel, BorderLayout.WEST);

        JPanel panel4 = new JPanel();
        panel4.setLayout(new BorderLayout());
        panel4.add(panel3, BorderLayout.NORTH);
        softwareSettings.addTab(res.getString("tabMiscellaneous"), panel4);
        
        // only with special residential scans or PWB basis
        if (hasSpecialResidentialScans || hasPWBBasis) {
            // Residential tab only with special scans or PWB.
            JPanel panelResidential = new JPanel();
            panelResidential.setLayout(new BorderLayout());
            panelResidential.add(residentialPanel, BorderLayout.NORTH);
            softwareSettings.addTab(res.getString("tabResidential"), panelResidential);
        }
        // only for CGP workspots module
        if (hasCGPWorkspots) {
            // CGP tab only with its module.
            JPanel panelCGPWorkspots = new JPanel();
            panelCGPWorkspots.setLayout(new BorderLayout());
            panelCGPWorkspots.add(cgpWorkspotsPanel, BorderLayout.NORTH);
            softwareSettings.addTab(res.getString("tabCGPWorkspots"), panelCGPWorkspots);
        }
        // Timezone and plant department sit above the software tabs.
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
        softSettings.add(softwareSettings, BorderLayout.CENTER);
        settingsPanel.addTab(res.getString("tabSoftware_Settings"), softSettings);

// Hardware Settings
        idx = 1;
        // Hardware rows: scanner and touch screen boxes, then signal lights, webcam and digital
        // output rows for their modules.
        ABSGridBagPanel hardSettingsNorth = new ABSGridBagPanel();
        hardSettingsNorth.addComponent(cbKeyboardScannerAttached, idx, 1);
        idx++;
        hardSettingsNorth.addComponent(cbTouchScreenConected, idx++, 1, 2, 1);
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
            hardSettingsNorth.addFilledComponent(titleDigitalOutput, idx++, 1, 10, 1, 2);
            hardSettingsNorth.addComponent(lblDigitalOutputCardNumber, idx, 1);
            hardSettingsNorth.addComponent(txtDigitalOutputCardNumber, idx, 2);
            hardSettingsNorth.addComponent(lblDigitalOutputPortNumber, idx, 3);
            hardSettingsNorth.addComponent(txtDigitalOutputPortNumber, idx++, 4);
            hardSettingsNorth.addComponent(lblDigitalOutputChannelNumber, idx, 1);
            hardSettingsNorth.addComponent(txtDigitalOutputChannelNumber, idx++, 2);
        }

    // Nested hardware tabs: COM ports always, residential sorting with CARBUS, PLC with stock room
    // shipping.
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
        // Residential sorting tab with IP, port and rack in one row and the error box in a small
        // sub-panel below.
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
        
        
        ABSGridBagPanel p = new ABSGridBagPanel();
        p.addComponent(lblResidentialErrorBoxNo, 1, 1, 1, 1, 17, 0);
        p.addComponent(txtResidentialErrorBoxNo, 1, 2, 1, 1, 17, 0);
        panelResidentialNorth.addComponent(p, idx, 2, 2, 1, 17, 0, new Insets(0, 0, 0, 0));
        panelResidential.add(panelResidentialNorth, BorderLayout.NORTH);
        hardwareSettingsTabs.addTab(res.getString("tabResidential"), panelResidential);
    }
    
  if (hasStockRoomShipping) {	
      // The PLC panel gets this form as parent, and its own title label supplies the tab text.
      this.plcPanel = new WorkstationPLCConfigPanel(this);
      hardwareSettingsTabs.addTab(this.plcPanel.titlePLCConfiguration.getText(), this.plcPanel);
  }
 
 hardSettings.add(hardwareSettingsTabs, BorderLayout.CENTER);
 settingsPanel.addTab(res.getString("tabHardware_Settings"), hardSettings);
 
 
 
 // TAGREADING
        idx = 1;
        // Tag reading tab: multi-read scanner, TCP/IP reader, protocol, IP and port, the hidden HF
        // fields, then the UHF and buffer controls for their modules.
        ABSGridBagPanel tagReadingNorth = new ABSGridBagPanel();
        tagReadingNorth.addComponent(cbMultiReadScannerAttached, idx++, 1);
        tagReadingNorth.addComponent(cbTCP_IPChipReader, idx++,  1);
        tagReadingNorth.addComponent(lblSocketProtocol, idx, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
        tagReadingNorth.addFilledComponent(cmbSocketProtocol, idx++, 2, 4, 1, 2);
        tagReadingNorth.addComponent(lblIPAddress, idx, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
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
            // Tag reader checkbox on its own row, then the multi combo with its label to the left,
            // then the single combo.
            tagReadingNorth.addComponent(cbUHFTagReader, idx++, 1, 1, 1);
            tagReadingNorth.addFilledComponent(cmbMultiUHFReaderConfiguration, idx, 2, 4, 1, 2);
            tagReadingNorth.addComponent(lblUHFTagReaderMulti, idx++, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
            tagReadingNorth.addComponent(lblUHFTagReaderSingle, idx, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
            tagReadingNorth.addFilledComponent(cmbSingleUHFReaderConfiguration, idx++, 2, 4, 1, 2);
            
            
            // Unattended controls are laid out only when the UHFREADER module value is above 0.
            // They are still created and mapped otherwise, just not shown.
            if (moduleUHFReaderValue > 0){
                tagReadingNorth.addComponent(cbUnattendedUHFScanStation, idx++, 1, 1, 1);
                tagReadingNorth.addComponent(lblUHFConcentrator, idx, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
                tagReadingNorth.addFilledComponent(cmbUHFConcentrator, idx++, 2, 4, 1, 2);
              
                // Small sub-panels with an empty label indent the transaction type checkboxes.
                ABSGridBagPanel p = new ABSGridBagPanel();
                p.addComponent(new JABSLabel(""), 1, 1);
                p.addComponent(cbTransTypeForProd, 1, 2); 
                tagReadingNorth.addComponent(p, idx, 1, 1, 1, 17, 0);
                
                tagReadingNorth.addFilledComponent(cmbTransactionType, idx++, 2, 4, 1, 2);
                
                
                if (hasContainer){
                    ABSGridBagPanel p2 = new ABSGridBagPanel();
                    p2.addComponent(new JABSLabel(""), 1, 1);
                    p2.addComponent(cbTransTypeForKnt, 1, 2); 
                    tagReadingNorth.addComponent(p2, idx, 1, 1, 1, 17, 0);
                    tagReadingNorth.addFilledComponent(cmbTransactionTypeKnt, idx++, 2, 4, 1, 2);
                }
            } 
            // Show-at-monitor follows, whether or not the unattended rows were added.
            tagReadingNorth.addComponent(cbShowAtUHFMonitor, idx++ , 1, 1, 1);
        }    
     if (hasUHFBuffer) {
             // Buffer row, only with the UHFBUFFER module.
             tagReadingNorth.addComponent(lblProductionProcessBuffer, idx, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
             tagReadingNorth.addFilledComponent(cmbProductionProcessBuffer, idx++, 2, 4, 1, 2);
     }
             
        JPanel tagReadingPanel = new JPanel(new BorderLayout());
        tagReadingPanel.add(tagReadingNorth, BorderLayout.NORTH);
        settingsPanel.addTab(res.getString("titletagReadingPanel"),tagReadingPanel);
// END OF TAGREADING
// printers settings
        printerPerWorkstationPanel = new JPanel();
        // Printer per workstation table fills its tab.
        printerPerWorkstationPanel.setLayout(new BorderLayout());
        printerPerWorkstationPanel.add(printerPerWorkstation, BorderLayout.CENTER);
        settingsPanel.addTab(res.getString("tabPrint_Printers"), printerPerWorkstationPanel);

        ABSGridBagPanel printSettingsNorth = new ABSGridBagPanel();
        // Report cluster and local print server rows above the form print configuration table.
        printSettingsNorth.addComponent(cbSpecificReportServerCluster, 1, 1);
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
        
        // panelMain on top, the settings tabs filling the rest.
        setLayout(new BorderLayout());
        this.add(panelMain, BorderLayout.NORTH);
        this.add(settingsPanel, BorderLayout.CENTER);
     }


	/**
	 * Called from the print-and-process combo listener. Option 2 forces the order form to option 0
	 * and locks it; other options unlock it with rights.
	 */
	private void setPrintOrderFormSelectionEnabled()
	{
		// option 2 = always process automatically, option 0 = never print the order form
		if (cmbDelNotePrintAndProcess.getSelectedOption() == 2)
		{
			cmbPrintOrderForm.setSelectedOption(0);
		}
		cmbPrintOrderForm.setEnabled((cmbDelNotePrintAndProcess.getSelectedOption() != 2) && this.hasRights());
	}

	private void actionReportServerSelected()
	{
		// Unticking empties and locks the cluster combo, so the workstation stores no cluster;
		// ticking unlocks it with rights.
		if (!cbSpecificReportServerCluster.isSelected())
		{
			cmbReportServerCluster.setSelectedItem(null);
			cmbReportServerCluster.setEnabled(false);
		}
		else
		{
			cmbReportServerCluster.setEnabled(this.hasRights());
		}
	}

	private void actionLocalPrintServerSelected()
	{
		// Same rule for the local print server combo.
		if (!cbServicedByLocalPrintServer.isSelected())
		{
			cmbLocalPrintServer.setSelectedItem(null);
			cmbLocalPrintServer.setEnabled(false);
		}
		else
		{
			cmbLocalPrintServer.setEnabled(this.hasRights());
		}
	}

	/****************************************************************************
	 setEnabled
	****************************************************************************/
	@Override
	public void setEnabled(boolean enabled)
	{
		// The base setEnabled runs only at access level 1; at other levels the call only updates
		// the container checkbox. That box is usable with rights when the container module exists,
		// otherwise it is locked and unticked.
		if (getAccessLevel() == 1)
			super.setEnabled(enabled);
		
		if (hasContainer)
		{
			cbDNRecordContainerNo.setEnabled(hasRights());
		}
		else
		{
			cbDNRecordContainerNo.setEnabled(false);
			cbDNRecordContainerNo.setSelected(false);		
		}	
	}

	/****************************************************************************
	 class DeliveryNotesRBBtnGroup
	****************************************************************************/
	private class DeliveryNotesRBBtnGroup extends ABSRBBtnGroupModel
	{
		DeliveryNotesRBBtnGroup () 
		{
			// Radio values 1, 2 and 3; mapObjectToScreen replaces a stored 0 with 1.
			optionValues = new int[3];
			optionText  = new String[3];
			optionValues[0] = 1;
			optionText[0] = res.getString("lbl1Not_in_past_today_s");
			optionValues[1] = 2;
			optionText[1] = res.getString("lbl2One_week_back");
			optionValues[2] = 3;
			optionText[2] = res.getString("lbl3All_weeks");
		}
	}

	/****************************************************************************
	 class SoilCleanRBBtnGroup
	****************************************************************************/
	private class SoilCleanRBBtnGroup extends ABSRBBtnGroupModel
	{
		SoilCleanRBBtnGroup () 
		{
			// Soil is value 1 and clean is 2.
			optionValues = new int[2];
			optionText  = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("lblSoil");
			optionValues[1] = 2;
			optionText[1] = res.getString("lblClean");
		}
	}

	/****************************************************************************
	 addOutScansListOptions
	****************************************************************************/
	private void addOutScansListOptions()
	{
		// Swaps between the two outscans lists and tries to keep the selected text. Example:
		// "disabled" or "all" stays selected. The middle entry of the full list is missing from
		// the short list, so after a swap the new model's first entry, which DefaultComboBoxModel
		// selects initially, stays selected.
		Object sSelected = cmbAddOutscans.getSelectedItem();
		if (cmbPlantDepartment.getSelectedItem() == null)
			cmbAddOutscans.setModel(new DefaultComboBoxModel(addOutscansOptions1));
		else 
			cmbAddOutscans.setModel(new DefaultComboBoxModel(addOutscansOptions));
		
	    cmbAddOutscans.setSelectedItem(sSelected);
	}

	/****************************************************************************
	 PrintFormOptionsRBGroup
	****************************************************************************/
	public class PrintFormOptionsRBGroup extends ABSRBBtnGroupModel
	{
		public PrintFormOptionsRBGroup() 
		{
			// Order form option values 0 to 2. Value 2 is not blocked here; the print-and-process
			// combo locks this one instead.
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 0;
			optionText[0] = res.getString("never");
			optionValues[1] = 1;
			optionText[1] = res.getString("uponConfirmation");
			optionValues[2] = 2;
			optionText[2] = res.getString("alwaysAutomatically");
		}
	}	

	/****************************************************************************
	 HF socket protocol options class
	****************************************************************************/
	public class HFSocketProtocolOptionsRBGroup extends ABSRBBtnGroupModel
	{
		public HFSocketProtocolOptionsRBGroup() 
		{
			// Base size 4 covers options 0, 2, 3 and 5. One more each for the UHF reader (1), UHF
			// reader with TagSysUDoor (4), the sterilizer (6) and a matching company short name
			// (7). Example: UHF reader only gives size 5 with values 0, 1, 2, 3, 5. The values are
			// not in ascending order, so callers use option values rather than indexes.
			int size = 4;
			
			if (hasUHFReader)
				size++;
	
			if (hasUHFReader && hasTagSysUDoor)
				size++;
	
			if (hasMMMSterilizer)
				size++;
			
			// The same comparison is repeated below when filling the arrays; both results must
			// agree or the arrays would not match the entries written.
			if (CustomerCode.SMG.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName())) 
				size++;
									 
			optionValues = new int[size];
			optionText = new String[size];
			int idx = 0;
			optionValues[idx] = 0;
			optionText[idx] = res.getString("socketProtocolNA");
			idx++;
			
			if (hasUHFReader)
			{
				optionValues[idx] = 1;
				optionText[idx] = res.getString("socketProtocolEPC");
				idx++;
			}
			optionValues[idx] = 2;
			optionText[idx] = res.getString("socketProtocolDM");
			idx++;
			optionValues[idx] = 3;
			optionText[idx] = res.getString("socketProtocolTS");
			idx++;
			optionValues[idx] = 5;
			optionText[idx] = res.getString("socketProtocolTSSTXNG");
			idx++;
			
			if (hasMMMSterilizer)
			{
				optionValues[idx] = 6;
				optionText[idx] = res.getString("socketProtocolSick");
				idx++;
			}
			if (hasUHFReader && hasTagSysUDoor)
			{
				optionValues[idx] = 4;
				optionText[idx] = res.getString("socketProtocolUD");
				idx++;
			}
														
			if (CustomerCode.SMG.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName())) 
			{
				optionValues[idx] = 7;
				optionText[idx] = res.getString("socketProtocolTagPilot");
				idx++;
			}
		}
	}

	/*****************************************
	 * DNPrintProcessingOptionsRBGroup
	*****************************************/
	public class DNPrintProcessingOptionsRBGroup extends ABSRBBtnGroupModel
	{
		public DNPrintProcessingOptionsRBGroup() 
		{		 									 
			// Two options (1 and 2) normally, four (adding 3 and 4) with internal calc or packing
			// assistant. mapObjectToScreen hides 3 and 4 when no mobile device is assigned.
			if (hasInternalCalc || hasPackingAssistant)
			{
				optionValues = new int[4];
				optionText = new String[4];	
			}
			else
			{
				optionValues = new int[2];
				optionText = new String[2];					
			}

			optionValues[0] = 1;
			optionText[0] = res.getString("lblPrintProcess");
			optionValues[1] = 2;
			optionText[1] = res.getString("lblOnlyProcess");
			if (hasInternalCalc || hasPackingAssistant)
			{
				optionValues[2] = 3;
				optionText[2] = res.getString("lblOnlyPrint");
				optionValues[3] = 4;
				optionText[3] = res.getString("lblOnlyGenerate");	
			}			
		}				
	}

	/****************************************************************************
	 validateObject
	****************************************************************************/
	@Override
	protected boolean validateObject()
	{
		// Runs base validation first, then the TCP/IP fields, the UHF readers, the unattended
		// station limit and transaction types, concentrator change warnings and CGP weight levels.
		// The first failing check shows an error, usually focuses the control and returns false.
		// Concentrator warnings do not block saving.
		if (!super.validateObject())
			return false;
		
		if (res == null)
			res = ABSResourceBundle.getBundle("Workstation_Res");
		
		// A TCP/IP reader needs a protocol, an IP address and a port.
		if (cbTCP_IPChipReader.isSelected())
		{
			if (cmbSocketProtocol.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("socketProtocol_Null"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				cmbSocketProtocol.requestFocus();
				return false;
			}
			
			if (txtIPAddress.getText().equals(""))
			{
				JOptionPane.showMessageDialog(this, res.getString("IP_Address_Null"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				txtIPAddress.requestFocus();
				return false;
			}
			if (txtPort.getText().equals(""))
			{
				JOptionPane.showMessageDialog(this, res.getString("Port_Null"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				txtPort.requestFocus();
				return false;
			}
		}
		
		if (hasUHFReader)
		{
			boolean validateOKReaders = false;
			// Readers pass when the box is unticked or when at least one of the two combos has
			// entries and a selection.
			if (cbUHFTagReader.isSelected() && cmbMultiUHFReaderConfiguration.getModel().getSize() > 0 && cmbMultiUHFReaderConfiguration.getSelectedItem() != null)
				validateOKReaders = true;
			
			if (cbUHFTagReader.isSelected() && cmbSingleUHFReaderConfiguration.getModel().getSize() > 0 && cmbSingleUHFReaderConfiguration.getSelectedItem() != null)
				validateOKReaders = true;
			
			if (!cbUHFTagReader.isSelected())
				validateOKReaders = true;
			
			if (!validateOKReaders)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMustSelectAMultiReaderConfiguration"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				cmbMultiUHFReaderConfiguration.requestFocus();
				return false;
			}
	
			if (cbUnattendedUHFScanStation.isSelected())
			{
				// An unattended station needs a business unit, because the limit is counted per
				// plant.
				BusinessUnit bu = (BusinessUnit)cmbBusinessUnit.getSelectedItem();
				if (bu == null)
				{
					JOptionPane.showMessageDialog(this, res.getString("msgSelectBusinessUnitForWorkstation"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					return false;
				}

				// The module value is the maximum. Example: value 3 with 3 other unattended
				// stations in the plant blocks saving, while 2 others allow it. The station being
				// edited is excluded by its code.
				if (moduleUHFReaderValue <= numberOfUnattendedUHFScanStationsForPlant(bu.getPlant(), txtCode.getText()))
				{
					JOptionPane.showMessageDialog(this, res.getString("msgScanStations") + " " + moduleUHFReaderValue + " " + 
														res.getString("msgForPlant") + " " + bu.getPlant().getName() + " " +
														res.getString("msgSaveNotAllowed"),
														res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					cbUnattendedUHFScanStation.requestFocus();
					return false;
				}
				
				// Without containers a production type is required; with containers either type is
				// enough.
				if ((!hasContainer && cmbTransactionType.getSelectedItem() == null) || 
					(hasContainer && cmbTransactionTypeKnt.getSelectedItem() == null && cmbTransactionType.getSelectedItem() == null))
				{
					JOptionPane.showMessageDialog(this, res.getString("selectAType"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			
			// Warns when a concentrator is added, removed or exchanged, naming each concentrator
			// involved so it can be restarted; saving still goes ahead.
			UHFConcentrator newUHFConcentrator = (UHFConcentrator)cmbUHFConcentrator.getSelectedItem();
			
			if (newUHFConcentrator != null && oldUHFConcentrator == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgRestartConcentrator") + " " + newUHFConcentrator.getCode() + " " + res.getString("msgNewSettings"),res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
			}
			else if (newUHFConcentrator == null && oldUHFConcentrator != null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgRestartConcentrator") + " " + oldUHFConcentrator.getCode() + " " + res.getString("msgNewSettings"),res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
			}
			else if (newUHFConcentrator != null && oldUHFConcentrator != null && 
					 Long.compare(newUHFConcentrator.getID(), oldUHFConcentrator.getID()) != 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgRestartConcentrator") + " " + oldUHFConcentrator.getCode() + " " + res.getString("msgAND") + " "+ newUHFConcentrator.getCode() + " " + res.getString("msgNewSettings"),
						res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
			}
		}

		if (hasCGPWorkspots)
		{
			// CGP maximum weight must not be below the minimum; equal values pass.
			if (txtMaxWeightLevel.getValue() < txtMinWeightLevel.getValue())
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxWeightMustBeGreater"));
				return false;
			}
		}
		
		return true;		
	}

	/*************************************************************************
	 propertyChange 
	*************************************************************************/
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{			
		// Base handling runs first. For an operation mode change: value 0 enables both spinners,
		// and any value other than 1 enables confirm multi-read (with rights), which is unticked
		// when locked.
		super.propertyChange(evt);
		
		if (evt.getSource() == rbOperationMode)
		{
			spMinTimeStableTagCount.setEnabled(rbOperationMode.getSelectedValue() == 0 && this.hasRights());
			spClearScreenAfter.setEnabled(rbOperationMode.getSelectedValue() == 0 && this.hasRights());
			
			cbConfirmMultiReadScans.setEnabled(rbOperationMode.getSelectedValue() != 1 && this.hasRights());
			if (!cbConfirmMultiReadScans.isEnabled())
				cbConfirmMultiReadScans.setSelected(false);
		}
		
		// Runs after any property change, not only operation mode changes. While operation mode 1
		// is selected, the stable count is reset to 1500, and in form mode 1 the clear-screen
		// delay is set to 0.
		if (rbOperationMode.getSelectedValue() == 1)
		{
			spMinTimeStableTagCount.setValue(1500);					
			if (getMode() == 1)
				spClearScreenAfter.setValue(0);
		}
	}

	/*************************************************************************
	 action CGP WorkspotNumber 
	*************************************************************************/
	protected void actionCGPWorkspotNumber()
	{	
		// Ticked and enabled: the workspot number becomes mandatory with a minimum of 1 and is
		// cleared, and every CGP control is unlocked with rights, dependent fields only when their
		// checkbox is ticked. Otherwise the whole group is unticked, locked and reset to 0 or
		// empty, so mapScreenToObject stores table number 0 and no activities.
		if (cbCGPWorkspotNumber.isEnabled() && cbCGPWorkspotNumber.isSelected())
		{
			txtCGPWorkspotNumber.setEnabled(this.hasRights());
			txtCGPWorkspotNumber.clearField();
			
			txtCGPWorkspotNumber.setMinValue(1L);
			txtCGPWorkspotNumber.setNotNull(true);
			cbDistrict.setEnabled(this.hasRights());
			cmbDistrict.setEnabled(this.hasRights() && cbDistrict.isSelected());
			cbHiCare.setEnabled(this.hasRights());
			cbSoilReceiving.setEnabled(this.hasRights());
			txtMinWeightLevel.setEnabled(cbSoilReceiving.isSelected() && this.hasRights());
			txtMaxWeightLevel.setEnabled(cbSoilReceiving.isSelected() && this.hasRights());
			cbCleanSortScan.setEnabled(this.hasRights());
			txtBoxVolume.setEnabled(cbCleanSortScan.isSelected() && this.hasRights());
			cbRouteCollection.setEnabled(this.hasRights());
			cbSealScan.setEnabled(this.hasRights());
			cbSealOutscan.setEnabled(this.hasRights());
			txtNumberOfBoxes.setEnabled(this.hasRights() && cbSealOutscan.isSelected());
			txtBoxVolumeOutscan.setEnabled(this.hasRights() && cbSealOutscan.isSelected());
		}
		else
		{
			txtCGPWorkspotNumber.setNotNull(false);
			txtCGPWorkspotNumber.setMinValue(0L);
			txtCGPWorkspotNumber.setEnabled(false);
			txtCGPWorkspotNumber.setValue(0L);
			cbDistrict.setEnabled(false);
			cbDistrict.setSelected(false);
			cmbDistrict.clearField();
			cmbDistrict.setEnabled(false);
			cmbDistrict.setNotNull(false);
			cbHiCare.setEnabled(false);  
			cbHiCare.setSelected(false);
			cbSoilReceiving.setEnabled(false);      
			cbSoilReceiving.setSelected(false);
			cbCleanSortScan.setEnabled(false);    
			cbCleanSortScan.setSelected(false);
			cbRouteCollection.setEnabled(false);     
			cbRouteCollection.setSelected(false);
			cbSealScan.setEnabled(false);
			cbSealScan.setSelected(false);
			cbSealOutscan.setEnabled(false);  
			cbSealOutscan.setSelected(false);
			txtNumberOfBoxes.setEnabled(false); 		
			txtNumberOfBoxes.clearField();
			txtNumberOfBoxes.setValue(0L);
			txtBoxVolume.setEnabled(false);   		
			txtBoxVolume.clearField();
			txtBoxVolume.setValue(0);	
			txtBoxVolumeOutscan.setEnabled(false);   		
			txtBoxVolumeOutscan.clearField();
			txtBoxVolumeOutscan.setValue(0);		
			txtMinWeightLevel.setEnabled(false);    	
			txtMinWeightLevel.clearField();
			txtMinWeightLevel.setValue(0.0);			
			txtMaxWeightLevel.setEnabled(false);    	
			txtMaxWeightLevel.clearField();
			txtMaxWeightLevel.setValue(0.0);							
		}	
	}

	/*************************************************************************
	 action CGP District 
	*************************************************************************/
	protected void actionCGPDistrict()
	{
		// District combo is editable and mandatory only while its box is ticked and enabled;
		// otherwise it is locked, optional and empty.
		if (cbDistrict.isEnabled() && cbDistrict.isSelected())
		{
			cmbDistrict.setEnabled(this.hasRights());
			cmbDistrict.setNotNull(true);
		}
		else
		{
			cmbDistrict.setEnabled(false);
			cmbDistrict.setNotNull(false);
			cmbDistrict.setSelectedNullItem();
		}	
	}

	/*************************************************************************
	 action SealOutscan 
	*************************************************************************/
	protected void actionSealOutscan()
	{
		// Seal outscan unlocks number of boxes and the outscan volume, both reset to 0. It also
		// unticks clean sort scan and locks its volume, which keeps the two activities exclusive.
		if (cbSealOutscan.isEnabled() && cbSealOutscan.isSelected())
		{
			txtNumberOfBoxes.setEnabled(this.hasRights());
			txtNumberOfBoxes.setValue(0L);
			txtBoxVolumeOutscan.setEnabled(this.hasRights());
			txtBoxVolumeOutscan.setValue(0);
			cbCleanSortScan.setSelected(false);
			txtBoxVolume.setEnabled(false); 
			txtBoxVolume.setValue(0);
		}
		else
		{
			txtNumberOfBoxes.setEnabled(false);
			txtNumberOfBoxes.clearField();
			txtNumberOfBoxes.setValue(0L);
			txtBoxVolumeOutscan.setEnabled(false);
			txtBoxVolumeOutscan.setValue(0);	
		}	
	}

	/*************************************************************************
	 action CleanSortScan 
	*************************************************************************/
	protected void actionCleanSortScan()
	{
		// Clean sort scan unlocks its own volume and unticks seal outscan, locking its fields and
		// resetting the outscan volume to 0.
		if (cbCleanSortScan.isEnabled() && cbCleanSortScan.isSelected())
		{
			txtBoxVolume.setEnabled(this.hasRights());
			cbSealOutscan.setSelected(false);
			txtNumberOfBoxes.setEnabled(false);
			txtBoxVolumeOutscan.setEnabled(false);
			txtBoxVolumeOutscan.setValue(0);
		}
		else
		{
			txtBoxVolume.setEnabled(false); 
			txtBoxVolume.setValue(0);	
		}		
	}

	/*************************************************************************
	 action SoilReceiving 
	*************************************************************************/
	protected void actionSoilReceiving()
	{
		// Soil receiving unlocks both weight levels and resets them to 0.0; unticking clears and
		// locks them.
		if (cbSoilReceiving.isEnabled() && cbSoilReceiving.isSelected())
		{
			txtMinWeightLevel.setEnabled(this.hasRights());
			txtMinWeightLevel.setValue(0.0);
			txtMaxWeightLevel.setEnabled(this.hasRights());
			txtMaxWeightLevel.setValue(0.0);
		}
		else
		{
			txtMinWeightLevel.setEnabled(false);    	
			txtMinWeightLevel.clearField();
			txtMinWeightLevel.setValue(0.0);			
			txtMaxWeightLevel.setEnabled(false);    	
			txtMaxWeightLevel.clearField();
			txtMaxWeightLevel.setValue(0.0);
		}	
	}


	/**
	 * Static, so it loads the bundle itself rather than using the form's res. Values 0 and 1 are
	 * the operation modes that propertyChange checks.
	 */
	public static class OperationModeRBBtnGroup extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res =  ABSResourceBundle.getBundle("Workstation_Res");
		
		public OperationModeRBBtnGroup()
		{
			optionValues = new int[4];
			optionText = new String[4];

			optionValues[0] = 0;
	        optionText[0] = res.getString("MULTIREAD_OPERATION_BATCH");
	    
	        optionValues[1] = 1;
	        optionText[1] = res.getString("MULTIREAD_OPERATION_CONTINUOUS");
	      
		}
		
	
	}

	/**
	 * Startup choice for special scans: 0 selects during startup, 1 remembers the last used. The
	 * table listener keeps an existing 1 and turns anything else into 0.
	 */
	public static class ScanModeRBBtnGroup extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res =  ABSResourceBundle.getBundle("Workstation_Res");
		
		public ScanModeRBBtnGroup()
		{
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 0;
	        optionText[0] = res.getString("rbSelectionDuringStartup");
	    
	        optionValues[1] = 1;
	        optionText[1] = res.getString("rbRememberLastUsed");
	      
		}
		
	
	}

	/**
	 * Option values 0 to 2, stored through getSelectedOption.
	 */
	public static class GarmentBatchScanComboModel extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res =  ABSResourceBundle.getBundle("Workstation_Res");
		
		public GarmentBatchScanComboModel()
		{
			int noOfOptions = 3;
			optionValues = new int[noOfOptions];
			optionText = new String[noOfOptions];

			int col = -1;
            optionValues[++col] = 0;
	        optionText[col] = res.getString("lblGarmentBatchNotAllowed");

	        optionValues[++col] = 1;
	        optionText[col] = res.getString("lblGarmentBatchAllowed");

	        optionValues[++col] = 2;
	        optionText[col] = res.getString("lblGarmentBatchScanDuringStartup");
	      
		}
		
	
	}

	/**
	 * Visibility and default options 0 to 2 shared by the four PWB print combos.
	 */
	public static class PrintPWBOptionsomboModel extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res =  ABSResourceBundle.getBundle("Workstation_Res");
		
		public PrintPWBOptionsomboModel()
		{
			int noOfOptions = 3;
			optionValues = new int[noOfOptions];
			optionText = new String[noOfOptions];

			int col = -1;
			optionValues[++col] = 0;
	        optionText[col] = res.getString("rbPrintNotVisible");

	        optionValues[++col] = 1;
	        optionText[col] = res.getString("rbPrintVisibleDefaultY");

	        optionValues[++col] = 2;
	        optionText[col] = res.getString("rbPrintVisibleDefaultN");
	      
		}
		
	
	}

	/**
	 * Counts the other unattended UHF stations of the given plant. It fetches all workstations and
	 * keeps those with the same plant ID, the unattended flag and a code that differs, ignoring
	 * case, from the one being edited. A server error is reported and counts as none. Example:
	 * three unattended stations in the plant, one of them being edited, gives 2.
	 */
	protected int numberOfUnattendedUHFScanStationsForPlant(Plant plant, String currentWorkstationCode)
	{
		int numberOfUnattendedUHFScanStationsForThisPlant = 0;
		//fetch all workstations, then count the unattended UHF scan stations of the given plant other than the current one
		ArrayList<Workstation> workstations = null;
		try {
			workstations = ProxyAppServer.getInstance().getConfigurationMgr().getAllWorkstations(null);
		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
		}
		// A failed fetch leaves the list null; an empty list gives a count of 0.
		if(workstations==null)
			workstations = new ArrayList<Workstation>();
		for(Workstation w : workstations)
		{
			if(Long.compare(w.getPlant().getID(),  plant.getID())==0 && w.isUnattendedUHFScanStation() && !w.getCode().equalsIgnoreCase(currentWorkstationCode))
			{
				numberOfUnattendedUHFScanStationsForThisPlant++;
			}
		}
		return numberOfUnattendedUHFScanStationsForThisPlant;	
	}

	public static class DNAllowAddProductsComboModel extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res =  ABSResourceBundle.getBundle("Workstation_Res");
		
		/**
		 * Option values 0 to 3 for products that may be added to delivery notes.
		 */
		public DNAllowAddProductsComboModel()
		{
			int noOfOptions = 4;
			optionValues = new int[noOfOptions];
			optionText = new String[noOfOptions];

			int col = -1;
			optionValues[++col] = 0;
	        optionText[col] = res.getString("lblAllActiveProductsPLPC");

	        optionValues[++col] = 1;
	        optionText[col] = res.getString("lblAllActiveProductsCustomer");

	        optionValues[++col] = 2;
	        optionText[col] = res.getString("lblAllActiveCleanCountProductsPLPC");

	        optionValues[++col] = 3;
	        optionText[col] = res.getString("lblAllActiveProducts");
	      
		}
		
	
	}

}
