/*
 * Swing scan panel for the in-scan step: each scanned item is checked by validateUniqueItem, shown
 * field by field in actionIDCodeScanned, and counted into batch and day totals and, where
 * configured, into a batch weight. The panel runs in the batch mode held in batchMode, chosen from
 * plant modules, workstation settings, operator dialogs and whether a CleanroomBatch was passed
 * in; most display, toolbar, layout and validation branches key off that mode. The main
 * constructor calls initialize, configureInscanForBatchMode, jbInit, initializeSystemSettings and
 * initToolbar in that order, because later steps read flags or components that earlier ones set.
 * Shared state lives in inherited fields such as countInfo, uniqueItemScanInfo and
 * lastItemScanned, in the singleton LastTreatmentBatchContainer, and on the server reached through
 * ProxyAppServer. scanStart and scanEnd disable and re-enable the toolbar around each scan, and
 * actionDestroy closes the child dialogs and may refuse to close the form.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.SortBatchContents;
import obvatia.bl.garment.GarmentBatch;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.SoundConfiguration;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.CleanroomBatchContent;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.scan.BatchJob;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.dto.DTOCode;
import obvatia.dto.DTODouble;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.applicationaccess.PrintLabelPreviewDialog;
import obvatia.forms.billing.SoilCountEntryPerConsPointForm;
import obvatia.forms.customer.JABSRedisplayCustomer;
import obvatia.forms.delivery.AcceptMessageDialog;
import obvatia.forms.delivery.JABSDistributionPointSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JGenericScanPanel;
import obvatia.scan.JIDCodeField;
import obvatia.scan.JScanButton;
import obvatia.scan.JSortInfo;
import obvatia.scan.ScanEvent;
import obvatia.scan.singleread.view.JIDCodeFieldURI;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSMultipleOptionsPanel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.SwingUtils;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSoundsProvider;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;
import obvatia.util.SoundPlayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Inscan functionality
 */
public class InScanForm extends JGenericScanPanel implements LastTreatmentBatchContainer.SelectTreatmentBatchListener  {
	/**
	 * Resource bundle for all on-screen texts; initControls loads the same bundle again into this
	 * field, so lookups made there use it too.
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("Inscan_Res"); //$NON-NLS-1$
	/**
	 * Four section headers built in initialize; index 3 carries the batch number text written by
	 * configureInscanForBatchMode, displayBatchJobNr and actionNewBatch, and index 1 switches to
	 * the batch-number heading in garment-batch sort mode.
	 */
	private JABSFaddingLabel[] titleGroup;
	public static final Color COLOR_FOREGROUND = new Color(250, 250, 250);

	private JLabel lblInRoute;
	private JABSRedisplayField txtInRoute;
	private JLabel lblCustomer;
	private JABSRedisplayCustomer txtCustomer;
	private JLabel lblDepartment;
	private JABSRedisplayField txtDepartment;
	private JLabel lblWearerConsPoint;
	private JABSRedisplayField txtWearerConsPoint;
	// for cleanroombatches
	private JLabel lblDistributionPoint;
	/**
	 * Distribution point search field, created only in cleanroom-batch mode; in other modes it
	 * stays null, which is why setDistributionPoint checks it before use.
	 */
	private JABSDistributionPointSearchField srfDistributionPoint;
	private JLabel lblWearer;
	/**
	 * Wearer display used only in cleanroom-batch mode, where wearer and consumption point get
	 * separate rows; null in the other modes.
	 */
	private JABSRedisplayField txtWearer;
	private JLabel lblCurrentContainer;
	/**
	 * Shows the customer container id set through setCurrentCustomerContainer;
	 * customerContainerValidation opens the container dialog when this text is empty or a single
	 * blank.
	 */
	private JABSRedisplayField txtCurrentContainer;
	/**
	 * Shared display whose content depends on the mode: the item's sorting info and colour, the
	 * garment batch number in garment-batch sort, or the sort batch number when the
	 * sorting-support module is on.
	 */
	private JSortInfo txtWashingProcess;
	private JLabel lblProcessingBU;
	/**
	 * Created only when hasInternalcalcAndOverallUnique() is true; jbInit and actionIDCodeScanned
	 * test the same condition before touching it.
	 */
	private JABSRedisplayField txtProcessingBU;

	private JLabel lblProduct;
	private JABSRedisplayField txtProduct;
	private JLabel lblParentProduct;
	private JABSRedisplayField txtParentProduct;
	private JLabel lblStatus;
	private JABSRedisplayField txtStatus;
	private JLabel lblLastStay;
	private JABSRedisplayField txtLastStay;
	private JLabel lblSince;
	private JABSRedisplayDate txtSince;
	private JLabel lblFinishingMethod;
	private JABSRedisplayField txtFinishingMethod;
	private JLabel lblBatchTotal;
	private JABSRedisplayField txtBatchTotal;
	private JLabel lblDayTotal;
	private JABSRedisplayField txtDayTotal;
	private JLabel lblCleanroomBatchNumber;
	private JABSRedisplayField txtCleanroomBatchNumber;
	private JLabel lblWeighingUnit1;
	/**
	 * Unit labels for the cleanroom weight panel, filled from the WEIGHTUNIT setting or left empty
	 * when it could not be read.
	 */
	private JLabel lblWeighingUnit2;

	private JScanButton btnPutFlag;
	private JScanButton btnImage;
	private JScanButton btnRepairPointer;
	private JScanPrintButton btnReprintLabel;
	private JScanButton btnNewBatch;
	private JScanButton btnContainer;
	private JScanButton btnNewContainer;
	private JScanButton btnCount;
	private JScanButton btnChipBar;
	private JScanButton btnMultiReadScan;
	/**
	 * Created only when the SORTINGSYSTEM module value is DVT or sorting support is on, and no
	 * treatment batch is used; initToolbar and scanEnd test it for null.
	 */
	private JScanButton btnSortBatch;
	private JScanButton btnMoveGarment;
	private JScanButton btnClose;

	// gotten from system setting SCANBYROUTE
	private boolean scanByRoute = false;
	// gotten from system setting INSCANCONFIRMROUTECHANGE
	private boolean confirmRouteChange = false;
	// gotten from system setting INSCANCONFIRMCUSTCHANGE
	private boolean confirmCustChange = false;
	// gotten from system setting INSCANBTCHCONFIRMADDCUST
	private boolean confirmAddCustBatch = false;
	// gotten from system setting INSCANCONFIRMDEPTCHANGE
	private boolean confirmDeptChange = false;
	// gotten from system setting DEFCONFIRMDEPTCHANGESCAN
	private int defConfirmDeptChangeScan = 1; // 1 = same as confirmDeptChange, >1 = customer info
	// gotten from system setting BATCHJOBINSCAN
	private int batchJobInScan = 0;
	// gotten from system setting INSCANMAXBATCHQUANTITY
	private int systemSettingINSCANMAXBATCHQUANTITY;

	/**
	 * Values of BATCHTOLERANCERULE and BATCHTOLERANCEPERCENTAGE; validateProductWeight turns the
	 * percentage into an absolute tolerance on maxLoad and applies the branch for rule 0, 1 or 2.
	 */
	private int ssBatchToleranceRule;
	private int ssBatchTolerancePercentage;
	// gotten from system setting DEFINEBATCHTREATMENT
	private int systemSettingDEFINEBATCHTREATMENT;

	/**
	 * True when the plant has the CLEANROOMBATCHES module; together with a non-null cleanroomBatch
	 * it puts the form in cleanroom-batch mode, and it also keeps New Batch off the toolbar in the
	 * last branch of initToolbar.
	 */
	private boolean hasCleanRoomBatches;


	/**
	 * Maximum load of the cleanroom batch's machine compartment, taken from the number part of the
	 * server's weight DTO in the constructor; validateProductWeight compares the batch weight
	 * against it.
	 */
	private long maxLoad;
	/**
	 * Unit text from the WEIGHTUNIT setting, shown on the weight labels and inside the tolerance
	 * confirmation; stays null when the setting could not be read.
	 */
	private String weighingUnit;

	/**
	 * True only when the KNT module is present, CONTAINERRECORDINGACTIVE is set and the
	 * workstation allows container scans; decides whether the container button reaches the
	 * toolbar.
	 */
	private boolean containerRecording;
	/**
	 * Open dialogs are kept in fields so that opening one again disposes the previous instance
	 * first, and actionDestroy can close whatever is still open.
	 */
	ContainerInscanDialog containerInscanFrame;
	private CustomerContainerInscanDialog customerContainerDialog;
	private SterilizationDateDialog sterilizationDateDialog;
	private boolean isINSCANCOUNTBUTTON;
	private boolean isINSCANCUSTOWNEDBUTTON;

	private JFrame soilCountEntryFrame;
	private SoilCountEntryPerConsPointForm soilCountEntryForm;

	private JFrame makeUniqueCustomerOwnedItemsFrame;
	private MakeUniqueCustomerOwnedItemsForm makeUniqueCustomerOwnedItemsForm;
	private MultiReadScanDialog multiReadScanDialog;
	private SortBatchControlDialog sortBatchDialog;

	private boolean useMatStorage;
	private boolean prevStoreActiveStockLocation = false;

	/**
	 * Value of INSCANDISPLAYAREA, 0 when unreadable: 0 makes actionIDCodeScanned show the item's
	 * sorting info, 1 selects another title and makes actionsAfterProcess compose the sorting
	 * text.
	 */
	private int settingInscanDisplayArea;

	//batch mode
	boolean hasBatchInscan;
	private boolean hasTreatmentBatch;
	/**
	 * INSCANMAXBATCHWEIGHT, read only in inscan-batch mode or with garment-batch sort; while it is
	 * 0 or below, the weight row and the batch-full warning are skipped.
	 */
	double settingInscanMaxBatchWeight;
	JLabel lblBatchNr;
	JLabel lblBatchWeight;
	JABSRedisplayField txtBatchWeight;
	private JLabel lblBatchMaxWeight;
	private JABSRedisplayField txtBatchMaxWeight;
	private JScanButton btnQuit;
	/**
	 * Set from the BATCHJOB module; makes the batch number a server batch job and hides the day
	 * total in the layout.
	 */
	boolean useBatchJob;
	/**
	 * Batch job number, or the cleanroom batch number in cleanroom-batch mode; set to -1 when the
	 * batch job selection dialog returns nothing.
	 */
	long batchnumber;
	/**
	 * WSP module flag; with it the batch job number is reread from the server after each accepted
	 * scan in actionsAfterProcess instead of being chosen at startup.
	 */
	boolean useWsp;
	boolean hasEXTENDEDCODEUNIQUECOG;
	/**
	 * TEMPMOVEGARMENT module flag; puts the move-garment button on the toolbar in place of the
	 * container button.
	 */
	boolean tempMoveGarment;
	MoveGarmentScanDialog moveGarmentDialog;

	/**
	 * Value of the SORTINGSYSTEM module; reset to "" when the lookup fails so the equals("DVT")
	 * tests always have a string to compare.
	 */
	private String dvtSortingsystem = ""; //$NON-NLS-1$
	private JABSButton btnInfo;
	/**
	 * Customer of the last scanned item, rebuilt on every scan by buildDistributionPoint from the
	 * scan info; the info button and the variable-charges check read it.
	 */
	private Customer customer;
	private ABSGridBagPanel gridBagPanel;

	/**
	 * Cleanroom batch passed to the constructor; when not null and the module is present, the form
	 * works in cleanroom-batch mode and every cleanroom validation reads this batch.
	 */
	private CleanroomBatch cleanroomBatch;

	/**
	 * Value of CHANGESCANDATE, 0 when unreadable: 0 hides the date field and button, any other
	 * value shows them, and 2 also opens the date or route dialog at startup and reuses a stored
	 * inscan date.
	 */
	private int changeScanDate;
	private JABSRedisplayDate txtInscanDate;
	private JABSButton btnInscanDate;
	ChangeInscanDateForm dateInscanDialog;
	private ChangeInscanRouteForm routeInscanDialog;

	/**
	 * currentDate is today at initControls time; m_Date is the inscan date in effect, changed by
	 * the date and route dialogs through setInscanDate and used for pickup container checks and
	 * child forms.
	 */
	private Date currentDate;
	private JPanel scanPanel;
	private Date m_Date;
	/**
	 * Original background of the inscan date field, captured in initialize and restored by
	 * setInscanDate whenever the date equals today.
	 */
	private Color saveColor;
	private boolean isLST;
	private boolean isAMM;

	/**
	 * Route confirmed in the route dialog, -1 until then; isDifferentInscanRoute compares each
	 * item's planned out route against it.
	 */
	private long currentRoute = -1;

	private JScanButton btnVariableCharges;
	private boolean hasVariableServices;

	private boolean hasSortingSupport;
	/**
	 * SCANINTERNALBU: decides how validateUniqueItem treats an item whose internal business unit
	 * is not the current one.
	 */
	private int ssScanInternalBU;

	private boolean hasGarmentBatchSort;
	private boolean hasImageViewer;

	/**
	 * CHECKPICKEDUPCONTAINERS; only the value 1 enables the check in pickupContainerValidation.
	 */
	private int ssCheckPickedUpContainers;

	/**
	 * Read-only indicators of the scanned item; each overrides setEnabled so it stays disabled
	 * whatever a caller passes.
	 */
	private JABSCheckBox cbPoolItem;
	private JABSCheckBox cbCustOwned;
	private JABSCheckBox cbExtraFree;
	private JABSCheckBox cbCustomerRelated;

	private JLabel lblBoxes;
	private JABSRedisplayField txtBoxes;

	/**
	 * Garment batch chosen in garment-batch sort mode; while it is null the ID code field is
	 * disabled, so no scan can start.
	 */
	private GarmentBatch currentGarmentBatch;
	/**
	 * Formats weights with three decimals; the separator follows the default locale, so callers
	 * replace "," with "." to show, for example, 12.5 as 12.500 in any locale.
	 */
	private NumberFormat weightFormatter = new DecimalFormat("#0.000"); //$NON-NLS-1$

	/**
	 * Batch mode values kept in batchMode; the public ones let other classes compare the result of
	 * getBatchMode.
	 */
	private final static int BATCH_MODE_NONE = 0;
	public final static int BATCH_MODE_INSCAN = 1;
	public final static int BATCH_MODE_GARMENTSORT = 2;
	public final static int CGP_MODE = 3;
	public final static int BATCH_MODE_TREATMENTSCAN = 4;
	public final static int BATCH_MODE_CLEANROOMBATCHES = 5;
	private int batchMode;

	/**
	 * Image button text colours in the disabled and enabled state, captured in initialize by
	 * toggling the button; scanEnd and updateNumberOfImagesPerItem switch between them.
	 */
	private Color SAV_FG_DISABLED;
	private Color SAV_FG;

	/**
	 * Last sorting info for which the wash-change sound was played; the sound plays only when a
	 * scan's first sorting info differs from it.
	 */
	private String lastWashProcess = null;
	private SoundConfiguration soundWashChanged = null;

	/**
	 * Set after a distribution point is picked and its customer passes customerValidation, so the
	 * next cleanroom scan skips that check once; cleanroomBatchValidations clears it after each
	 * item.
	 */
	private boolean customerIsValidated;

	/**
	 * Opens the form outside the mat-storage screen and without a cleanroom batch.
	 */
	public InScanForm(Frame f) throws Exception {
		this(f, false);
	}

	public InScanForm(Frame f, boolean fromMatScreen) throws Exception {
		this(f, fromMatScreen, null);
	}

	/**
	 * Main constructor: builds the form and fills the batch counters, weights, buttons and inscan
	 * date for the chosen mode; exceptions from configureInscanForBatchMode, such as a missing or
	 * invalid plant department for batch jobs, abort construction.
	 */
	public InScanForm(Frame f, boolean fromMatScreen, CleanroomBatch cb) throws Exception {
		super(f, 1);
		this.cleanroomBatch = cb;
		parentFrame = f;
		setTitle(res.getString("Inscan")); //$NON-NLS-1$
		// initialize builds the components and may set cleanroom-batch mode, which
		// configureInscanForBatchMode then relies on; jbInit lays the components out afterwards,
		// and initToolbar comes after initializeSystemSettings because it reads the count and
		// customer-owned button flags that method loads.
		initialize();
		configureInscanForBatchMode();

		jbInit();

		initializeSystemSettings();

		initToolbar(fromMatScreen);
		// Treatment and cleanroom batches get their totals from the server elsewhere, so the local
		// counters are shown only in the other modes.
		if(!hasTreatmentBatch && batchMode != BATCH_MODE_CLEANROOMBATCHES ) {
			txtBatchTotal.setText("" + countInfo.getBatchTotal()); //$NON-NLS-1$
			txtDayTotal.setText(""+ countInfo.getDayTotal()); //$NON-NLS-1$
		}

		// Example: with a maximum of 50 and a current batch weight of 52, the message area turns
		// to the error colour with the start-new-batch text and the weight field turns red; at 49
		// the field is green and no message is set.
		if((batchMode == BATCH_MODE_INSCAN || hasGarmentBatchSort) && settingInscanMaxBatchWeight > 0){
			txtBatchWeight.setText(""+countInfo.getCurrentBatchWeight()); //$NON-NLS-1$
			if(settingInscanMaxBatchWeight <= countInfo.getCurrentBatchWeight()) {
				txtMessageArea.setBackground(ABSScanSettings.COLOR_ERROR);
				changeMessageColor(txtMessageArea, Color.WHITE);
				txtMessageArea.setText(res.getString("msgStartNewBatch")); //$NON-NLS-1$
			}
			if (settingInscanMaxBatchWeight <= countInfo.getCurrentBatchWeight()) {
				txtBatchWeight.setBackground(ABSStyleProperties.NEW_RED_COLOR);
			} else {
				txtBatchWeight.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
			}
		}
		// The server returns one DTO: number is the maximum load, number2 the current weight, the
		// ID the item count in the batch, and the name an optional hex colour for the weight
		// field.
		if(batchMode == BATCH_MODE_CLEANROOMBATCHES) {
			DTODouble weight = ProxyAppServer.getInstance().getOrsMgr().getMaxAndCurrentWeight(cleanroomBatch.getID(),cleanroomBatch.getMachineCompartment().getID());
			maxLoad = weight.getNumber();
			countInfo.setCurrentBatchWeight(weight.getNumber2());
			countInfo.setCleanroomBatchTotal((int)weight.getID());
			txtBatchWeight.setDisabledTextColor(Color.BLACK);
			txtBatchWeight.setText(""+weight.getNumber2()); //$NON-NLS-1$
			if(weight.getName() != null) {
				txtBatchWeight.setBackground(ABSUtil.getColorFromHexaValue(weight.getName()));
			}
			txtBatchMaxWeight.setDisabledTextColor(Color.BLACK);
			// The maximum is formatted with three decimals and a dot, so a load of 40 shows as
			// 40.000.
			txtBatchMaxWeight.setText(String.valueOf(weightFormatter.format(weight.getNumber())).replace(",", ".")); //$NON-NLS-1$ //$NON-NLS-2$
			txtBatchTotal.setText("" + countInfo.getCleanroomBatchTotal()); //$NON-NLS-1$
		}

		// These buttons act on the last scanned item, so they stay disabled until scanEnd has one.
		btnPutFlag.setEnabled(false);
		if(hasImageViewer) {
			btnImage.setForeground(SAV_FG_DISABLED);
			btnImage.setEnabled(false);
		}
		btnRepairPointer.setEnabled(false);

		// With CHANGESCANDATE 2 a stored inscan date is reused; otherwise today is used.
		// setInscanDate passes the date on to setDateForInscan, the counterpart of the getter read
		// here.
		Date dateForInscan = getDateForInscan();
		if(changeScanDate == 2 && dateForInscan != null) {
			setInscanDate(dateForInscan);
		} else {
			setInscanDate(this.currentDate);
		}

		// If the company name cannot be read, dbName stays empty, which does not match the code
		// tested below, so the per-inscan instruction setting is switched on.
		String dbName = ""; //$NON-NLS-1$
		try {
			dbName = ProxyAppServer.getInstance().getCompanyShortName();
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, ""); //$NON-NLS-1$
			dbName = ""; //$NON-NLS-1$
		}
		if (!CustomerCode.BDE.getCode().equalsIgnoreCase(dbName)) {
			ABSSettings.setUseInstructionPerInscanDialog();
		}

		// Only acts in garment-batch sort mode, where it asks for the garment batch before the
		// first scan.
		openGarmentBatchSelection(true);

		// Sound for a change of washing process; when it cannot be loaded it stays null and
		// actionIDCodeScanned plays nothing.
		try {
			soundWashChanged = ProxyAppServer.getInstance().getGarmentMgr().getSoundConfigurationForEvent("Scanning", "Washing Process Change"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			soundWashChanged = null;
		}
	}

	/**
	 * Loads the boolean and integer settings used by validation and the toolbar. Each read has its
	 * own try block, so one failing setting leaves its field at the default while the others still
	 * load; the first three failures also name the setting in the message area.
	 */
	private void initializeSystemSettings() {
		try {
			isINSCANCOUNTBUTTON = ProxyAppServer.getInstance().getBooleanSettingValue("INSCANCOUNTBUTTON"); //$NON-NLS-1$
		} catch (Exception ex) {
			txtMessageArea.setText(res.getString("ttxtMessageArea_Text") + "INSCANCOUNTBUTTON" + res.getString("ttxtMessageArea_Text1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			ExceptionHandler.handleWithLogOnly(ex, "Error"); //$NON-NLS-1$
		}
		try {
			isINSCANCUSTOWNEDBUTTON = ProxyAppServer.getInstance().getBooleanSettingValue("INSCANCUSTOWNEDBUTTON"); //$NON-NLS-1$
		} catch (Exception ex) {
			txtMessageArea.setText(res.getString("ttxtMessageArea_Text") + "INSCANCUSTOWNEDBUTTON" + res.getString("ttxtMessageArea_Text1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			ExceptionHandler.handleWithLogOnly(ex, "Error"); //$NON-NLS-1$
		}
		try {
			scanByRoute = ProxyAppServer.getInstance().getBooleanSettingValue("SCANBYROUTE"); //$NON-NLS-1$
		} catch (Exception ex) {
			txtMessageArea.setText(res.getString("ttxtMessageArea_Text") + "SCANBYROUTE" + res.getString("ttxtMessageArea_Text1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			ExceptionHandler.handleWithLogOnly(ex, "Error"); //$NON-NLS-1$
		}
		try {
			confirmRouteChange = ProxyAppServer.getInstance().getBooleanSettingValue("INSCANCONFIRMROUTECHANGE"); //$NON-NLS-1$
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Error"); //$NON-NLS-1$
		}
		try {
			confirmCustChange = ProxyAppServer.getInstance().getBooleanSettingValue("INSCANCONFIRMCUSTCHANGE"); //$NON-NLS-1$
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Error"); //$NON-NLS-1$
		}
		try {
			confirmAddCustBatch = ProxyAppServer.getInstance().getBooleanSettingValue("INSCANBTCHCONFIRMADDCUST"); //$NON-NLS-1$
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Error"); //$NON-NLS-1$
		}
		try {
			confirmDeptChange = ProxyAppServer.getInstance().getBooleanSettingValue("INSCANCONFIRMDEPTCHANGE"); //$NON-NLS-1$
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Error"); //$NON-NLS-1$
		}
		useMatStorage = false;
		try {
			useMatStorage = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MATSTORAGE"); //$NON-NLS-1$
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		try {
			// Both settings share one try block: if DEFCONFIRMDEPTCHANGESCAN fails, SCANINTERNALBU
			// is not read and stays 0.
			defConfirmDeptChangeScan = ProxyAppServer.getInstance().getIntegerSettingValue("DEFCONFIRMDEPTCHANGESCAN"); //$NON-NLS-1$
			ssScanInternalBU = ProxyAppServer.getInstance().getIntegerSettingValue("SCANINTERNALBU"); //$NON-NLS-1$
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		try {
			systemSettingINSCANMAXBATCHQUANTITY = ProxyAppServer.getInstance().getIntegerSettingValue("INSCANMAXBATCHQUANTITY"); //$NON-NLS-1$
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Error"); //$NON-NLS-1$
		}
		try {
			systemSettingDEFINEBATCHTREATMENT = ProxyAppServer.getInstance().getIntegerSettingValue("DEFINEBATCHTREATMENT"); //$NON-NLS-1$
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Error"); //$NON-NLS-1$
		}
		try {
			ssBatchToleranceRule = ProxyAppServer.getInstance().getIntegerSettingValue("BATCHTOLERANCERULE"); //$NON-NLS-1$
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Error"); //$NON-NLS-1$
		}
		try {
			ssBatchTolerancePercentage = ProxyAppServer.getInstance().getIntegerSettingValue("BATCHTOLERANCEPERCENTAGE"); //$NON-NLS-1$
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Error"); //$NON-NLS-1$
		}
		try {
			ssCheckPickedUpContainers = ProxyAppServer.getInstance().getIntegerSettingValue("CHECKPICKEDUPCONTAINERS"); //$NON-NLS-1$
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Error"); //$NON-NLS-1$
		}
	}

	/**
	 * Decides batch job use and the batch number for the chosen mode and tells the server the scan
	 * mode. Throws when batch jobs are on and the plant department is missing or has an unsuitable
	 * code.
	 */
	private void configureInscanForBatchMode() throws ServerArchipelException, Exception {
		// Garment-batch sort, treatment batches and cleanroom batches leave useBatchJob and useWsp
		// false, so none of the batch job steps below run for them.
		if(!hasGarmentBatchSort && !hasTreatmentBatch && batchMode != BATCH_MODE_CLEANROOMBATCHES ) {
			try {
				useBatchJob = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BATCHJOB"); //$NON-NLS-1$
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}

			try {
				useWsp = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WSP"); //$NON-NLS-1$
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
		try {
			batchJobInScan = ProxyAppServer.getInstance().getIntegerSettingValue("BATCHJOBINSCAN"); //$NON-NLS-1$
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Error"); //$NON-NLS-1$
		}
		if (useBatchJob) {
			// Batch jobs need a plant department whose code is one or two digits: "7" and "12"
			// pass, "123" or "A1" throw. The default font is reset before each throw.
			if(ABSSettings.getCurrentPlantDepartment()==null) {
				ABSSettings.setDefaultFont();
				throw new ServerArchipelException(res.getString("msgSelectLine"), res.getString("msgSelectLine")); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				String code=ABSSettings.getCurrentPlantDepartment().getCode();
				if(!(code.length()<=2 && ABSUtil.containsJustDigits(code))) {
					ABSSettings.setDefaultFont();
					throw new ServerArchipelException(res.getString("msgPlantDepartmentCode"), res.getString("msgPlantDepartmentCode")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			// With batch jobs but without WSP, a form not yet in a batch mode is switched to
			// inscan-batch mode and gets its batch job number here.
			if(!useWsp && batchMode != BATCH_MODE_CLEANROOMBATCHES ) {
				if(batchMode == BATCH_MODE_NONE) {
					batchMode = BATCH_MODE_INSCAN;
				}
				// BATCHJOBINSCAN 0: keep the business unit's current batch number for a normal
				// inscan or when the operator chooses to continue it, otherwise ask the server for
				// a new batch job; 1: the operator picks a batch job, and a cancelled pick gives
				// -1.
				if (batchJobInScan == 0) {
					if(isNormalInscan || continueWithPrevBatch()) {
						batchnumber = ABSUtil.toLong( ABSSettings.getCurrentBusinessUnit().getCurrentBatchNo(), 0);
						titleGroup[3].setText(res.getString("title3") + "/" + res.getString("lblBatchNr") + " " + ABSSettings.getCurrentBusinessUnit().getCurrentBatchNo());//$NON-NLS-1$
					} else {
						batchnumber = ProxyAppServer.getInstance().getScanMgr().createNewBatchJob(ABSSettings.getCurrentPlantDepartment()).getBatchnumber();
						displayBatchJobNr();
					}
				} else if (batchJobInScan == 1) {
					SelectBatchJobDialog dialog = new SelectBatchJobDialog(getParentFrame(), getAccessLevel());
					dialog.setParent(this);
					BatchJob currentBatchJob = dialog.showSelectionDialog();
					batchnumber = currentBatchJob != null ? currentBatchJob.getBatchnumber() : -1;
					displayBatchJobNr();
				}
				countInfo.setCurrentBatchNo(String.valueOf(batchnumber));
			}
		}
		if(batchMode == BATCH_MODE_CLEANROOMBATCHES) {
			batchnumber = cleanroomBatch.getCleanRoomBatchNumber();
			titleGroup[3].setText(res.getString("title3") + "/" + res.getString("lblBatchNr") + " " + batchnumber);//$NON-NLS-1$
			countInfo.setCleanroomBatchNo(String.valueOf(batchnumber));
			countInfo.setCleanroombatchId(this.cleanroomBatch.getID());
		}
		if(batchMode == BATCH_MODE_INSCAN) {
			// An inscan batch without a number fetches the next one for the current business unit
			// and prints its label at once.
			if(countInfo.getCurrentBatchNo() == null || countInfo.getCurrentBatchNo().equals("")) { //$NON-NLS-1$
				try {
					countInfo.setCurrentBatchNo(ProxyAppServer.getInstance().getConfigurationMgr().getNextBatchNrInscan(ABSSettings.getCurrentBusinessUnit().getID()));
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
				actionPrintBatchNr();
			}
		}

		// The server is told the mode and the batch number; cleanroom batches pass their own
		// number.
		try {
			if(batchMode == BATCH_MODE_CLEANROOMBATCHES) {
				ProxyAppServer.getInstance().getScanMgr().setScanMode(batchMode, countInfo.getCleanroomBatchNo());
			} else {
				ProxyAppServer.getInstance().getScanMgr().setScanMode(batchMode, countInfo.getCurrentBatchNo());
			}
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Adds the toolbar buttons for the active mode and modules in the order shown; Box glue is
	 * inserted as a spacer, and the image button's slot gets glue when there is no image viewer.
	 */
	private void initToolbar(boolean fromMatScreen) {
		if(batchMode != BATCH_MODE_CLEANROOMBATCHES ) {
			if(ABSSettings.getWorkstationSettings().isMultiReadScannerAttached() || ABSSettings.existsUHFMultiReader()) {
				addToToolBar(btnMultiReadScan);
			}
		}
		if(hasVariableServices) {
			addToToolBar(btnVariableCharges);
		}
		addToToolBar(btnPutFlag);
		if (hasImageViewer) {
			addToToolBar(btnImage);
		} else {
			addToToolBar(Box.createHorizontalGlue());
		}
		
		if(isINSCANCOUNTBUTTON && batchMode != BATCH_MODE_CLEANROOMBATCHES ) {
			addToToolBar(btnCount);
		}
		addToToolBar(btnRepairPointer);
		addToToolBar(btnReprintLabel);

		// The move-garment module takes the slot of the container button; the container button is
		// also left out in cleanroom mode, which gets New Container instead.
		if(tempMoveGarment) {
			addToToolBar(btnMoveGarment);
		} else if(containerRecording && batchMode != BATCH_MODE_CLEANROOMBATCHES) {
			addToToolBar(btnContainer);
		}
		if(batchMode == BATCH_MODE_CLEANROOMBATCHES ) {
			addToToolBar(btnNewContainer);
		}

		addToToolBar(Box.createHorizontalGlue());
		if(batchMode == BATCH_MODE_CLEANROOMBATCHES ) {
			addToToolBar(btnClose);
		}

		if(isINSCANCUSTOWNEDBUTTON) {
			addToToolBar(btnChipBar);
		}
		// New Batch appears next to the sort batch button only in garment-batch sort; with
		// treatment batches only in treatment-scan mode; otherwise unless WSP is used outside
		// garment sort or cleanroom batches are enabled.
		if(btnSortBatch != null) {
			addToToolBar(btnSortBatch);
			if (batchMode == BATCH_MODE_GARMENTSORT) {
				addToToolBar(btnNewBatch);
			}
		}
		else if(hasTreatmentBatch) {
			if(batchMode == BATCH_MODE_TREATMENTSCAN) {
				addToToolBar(btnNewBatch);
			}
		} else if((!useWsp || batchMode == BATCH_MODE_GARMENTSORT) && !hasCleanRoomBatches) {
			addToToolBar(btnNewBatch);
		}
		if(fromMatScreen) {
			addToToolBar(btnQuit);
		}
	}

	/**
	 * Also opens the ports of the make-unique form when it exists, so its reader follows this
	 * panel; closeComports mirrors this.
	 */
	@Override
	public void openComports() throws Exception {
		super.openComports();
		if(makeUniqueCustomerOwnedItemsForm!=null){
			makeUniqueCustomerOwnedItemsForm.openComports();
		}
	}

	@Override
	public void closeComports() {
		super.closeComports();
		if(makeUniqueCustomerOwnedItemsForm!=null){
			makeUniqueCustomerOwnedItemsForm.closeComports();
		}
	}

	/**
	 * Base-panel hook that reads the modules and settings which pick batchMode and the inscan date
	 * handling. Garment-batch sort with workstation garment batch scan 1 enters that mode directly
	 * and with 2 asks; without garment sort, BATCHINSCAN sets inscan-batch mode before the mode
	 * dialog; a treatment batch module asks last and can overwrite the mode.
	 */
	@Override
	protected void initControls() {
		super.initControls();
		hasBatchInscan = false;
		hasTreatmentBatch = false;
		
		try{
			hasGarmentBatchSort = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),	"GARMENTBATCHSORT"); //$NON-NLS-1$
		}catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Error"); //$NON-NLS-1$
		}

		if(hasGarmentBatchSort) {
			if(ABSSettings.getWorkstationSettings().getGarmentBatchScan() == 1){
				batchMode = BATCH_MODE_GARMENTSORT;
			}
		}
		else {
			try {
				hasBatchInscan = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BATCHINSCAN"); //$NON-NLS-1$
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
		
		
		// Inscan-batch mode is set before the mode dialog, so choosing Normal there only sets
		// isNormalInscan and leaves this mode in place.
		if(hasBatchInscan) {
			batchMode = BATCH_MODE_INSCAN;
		}
		
		try {
			hasTreatmentBatch = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TREATMENTBATCH"); //$NON-NLS-1$
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		changeScanDate = 0;
		try {
			changeScanDate = ProxyAppServer.getInstance().getIntegerSettingValue("CHANGESCANDATE"); //$NON-NLS-1$
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Error SystemSetting changescandate"); //$NON-NLS-1$
		}
		
		try {
			this.isLST = CustomerCode.LST.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName());
		}
		catch (Exception ex) {
			this.isLST = false;
		}

		this.isAMM = "AMM".equalsIgnoreCase(getDatabaseCode()); //$NON-NLS-1$

		res = ABSResourceBundle.getBundle("Inscan_Res"); //$NON-NLS-1$

		if(hasBatchInscan){
			showBatchInscanNormalBatchSelectionDialog();
		}
		
		if(hasGarmentBatchSort && ABSSettings.getWorkstationSettings().getGarmentBatchScan() == 2) {
			showGarmentBatchSortNormalBatchSelectionDialog();
		}

		if(hasTreatmentBatch) {
			showTreatmentBatchNormalBatchSelectionDialog();
		}
		currentDate = new Date(System.currentTimeMillis());
		scanPanel = this;
		m_Date = this.currentDate;
		// With CHANGESCANDATE 2 the inscan date is asked at startup: through the route dialog when
		// isLST is set, otherwise through a date dialog whose date becomes the inscan date each
		// time that dialog loses activation.
		if(changeScanDate == 2) {
			Frame f = getParentFrame();
			this.parentFrame = f;
			if(this.isLST) {
				openChangeInscanRoute(-1, true);
			} else {
				if (dateInscanDialog != null) {
					dateInscanDialog.dispose();
				}
				// The date dialog is built only with a parent frame and when
				// JIDCodeField.THROW_EXCEPTION is set; the boolean passed to it is true only when
				// the parent frame is of the class named in the comparison.
				if (f != null && JIDCodeField.THROW_EXCEPTION) {
					if(f.getClass().getName().equals("obvatia.ts.mat.TSAppMatStorage")) { //$NON-NLS-1$
						dateInscanDialog = new ChangeInscanDateForm(f, res.getString("titleChangeInscanDate"), true); //$NON-NLS-1$
					} else {
						dateInscanDialog = new ChangeInscanDateForm(f, res.getString("titleChangeInscanDate"), false); //$NON-NLS-1$
					}
					dateInscanDialog.setInscanDate(this.currentDate);
					dateInscanDialog.addWindowListener(new WindowAdapter() {
						public void windowDeactivated(WindowEvent e){
							setInscanDate(dateInscanDialog.getInscanDate());
						}
					});
				}
			}
		}
		// The maximum batch weight only matters for inscan batches and garment-batch sort;
		// elsewhere it stays 0, which turns off the weight display and warning tied to it.
		if(batchMode == BATCH_MODE_INSCAN || hasGarmentBatchSort) {
			try {
				settingInscanMaxBatchWeight = ProxyAppServer.getInstance().getFloatSettingValue("INSCANMAXBATCHWEIGHT").doubleValue(); //$NON-NLS-1$
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}

	/**
	 * Asks whether to scan normally or in batches. Option 0 is Normal and option 1, the default,
	 * is Batch; any result other than 0, including a closed dialog (-1), means batch mode. Without
	 * JIDCodeField.THROW_EXCEPTION no dialog is shown and batch mode is taken.
	 */
	private void showBatchInscanNormalBatchSelectionDialog() {
		Object font = UIManager.get("OptionPane.messageFont");
		Object[] options = createUIForNormalBatchSelectionDialog(font);

		if (JIDCodeField.THROW_EXCEPTION) {
			int nRet = JOptionPane.showOptionDialog(this, res.getString("SelectMode"), res.getString("msgInscanModeSelection"), JOptionPane.OK_CANCEL_OPTION,  //$NON-NLS-1$  //$NON-NLS-2$
					JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
			if(nRet != 0) {
				batchMode = BATCH_MODE_INSCAN;
			}
			else {
				isNormalInscan = true;
			}
		} else {
			batchMode = BATCH_MODE_INSCAN;
		}

		resetUINormalBatchSelectionDialog(font);
	}

	/**
	 * Same choice for garment-batch sort: anything other than Normal, or no dialog, selects
	 * garment-batch sort mode; Normal leaves batchMode as initControls left it.
	 */
	private void showGarmentBatchSortNormalBatchSelectionDialog() {
		Object font = UIManager.get("OptionPane.messageFont");
		Object[] options = createUIForNormalBatchSelectionDialog(font);
		if (JIDCodeField.THROW_EXCEPTION) {
			int nRet = JOptionPane.showOptionDialog(this, res.getString("SelectMode"), res.getString("msgInscanModeSelection"), JOptionPane.OK_CANCEL_OPTION,  //$NON-NLS-1$  //$NON-NLS-2$
					JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
			if(nRet != 0) {
				batchMode = BATCH_MODE_GARMENTSORT;
			}
		} else {
			batchMode = BATCH_MODE_GARMENTSORT;
		}

		resetUINormalBatchSelectionDialog(font);
	}

	/**
	 * Same choice for treatment batches: Batch, or no dialog, enters treatment-scan mode and
	 * (after Batch) asks for a batch, while Normal sets the mode back to none.
	 */
	private void showTreatmentBatchNormalBatchSelectionDialog() {
		Object font = UIManager.get("OptionPane.messageFont");
		Object[] options = createUIForNormalBatchSelectionDialog(font);

		if (JIDCodeField.THROW_EXCEPTION) {
			int nRet = JOptionPane.showOptionDialog(this,
					res.getString("SelectMode"), res.getString("msgInscanModeSelection"), JOptionPane.OK_CANCEL_OPTION, //$NON-NLS-1$ //$NON-NLS-2$
					JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
			if(nRet != 0) {
				batchMode = BATCH_MODE_TREATMENTSCAN;
				openTreatmentBatchSelectionDialog();

			}
			else {
				batchMode = BATCH_MODE_NONE;
			}
		} else {
			batchMode = BATCH_MODE_TREATMENTSCAN;
		}
		resetUINormalBatchSelectionDialog(font);

	}
	/**
	 * The selection dialog is created with this form; if no batch is held afterwards, the mode
	 * question is asked again, which repeats until a batch is chosen or Normal is picked.
	 */
	private void openTreatmentBatchSelectionDialog() {
		new SelectTreatmentBatchJobDialog(this, true);
		if(!LastTreatmentBatchContainer.getInstance().hasBatch()) {
			//we cancelled it, we need to ask again
			showTreatmentBatchNormalBatchSelectionDialog();
		}
	}

	/**
	 * Texts for options 0 and 1, with the option pane icons removed and a bold 16-point message
	 * font; callers pass the previous font to resetUINormalBatchSelectionDialog afterwards,
	 * because UIManager changes affect every later option pane.
	 */
	private Object[] createUIForNormalBatchSelectionDialog(Object font) {
		Object[] options = {res.getString("btnNormal"),res.getString("btnBatch")};//$NON-NLS-1$ //$NON-NLS-2$
		UIManager.put("OptionPane.okButtonIcon", null);
		UIManager.put("OptionPane.cancelButtonIcon", null);
		UIManager.put("OptionPane.messageFont", new Font(ABSSettings.getABSFontName(), Font.BOLD, 16));
		return options;
	}

	/**
	 * Restores the saved message font and sets the Ok and Cancel icons from the application icons.
	 */
	private void resetUINormalBatchSelectionDialog(Object font) {
		UIManager.put("OptionPane.messageFont", font);
		UIManager.put("OptionPane.okButtonIcon", ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
		UIManager.put("OptionPane.cancelButtonIcon", ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
	}

	/**
	 * Lets the operator choose the garment batch in garment-batch sort mode and refreshes the box,
	 * scan and batch number fields from the server. batchClosedOrNull false means the current
	 * batch is still open, so it is kept when the dialog returns nothing; true drops it. Does
	 * nothing in other modes.
	 */
	public void openGarmentBatchSelection(boolean batchClosedOrNull) {
		GarmentBatch previousBatch = null;
		if(batchMode == BATCH_MODE_GARMENTSORT){
			if(!batchClosedOrNull){
				previousBatch = currentGarmentBatch;
			}
			currentGarmentBatch = new SelectGarmentBatchDialog(getParentFrame(), getAccessLevel(), 0).showSelectionDialog();
			// The non-short-circuit & evaluates both sides; the previous batch is restored only
			// when the dialog returned null and the old batch was not closed.
			if(currentGarmentBatch==null &! batchClosedOrNull){
				currentGarmentBatch = previousBatch;
			}
			if(currentGarmentBatch != null){
				try {
					int nrOfBoxes = ProxyAppServer.getInstance().getScanMgr().getNumberOfBoxesInBatch(currentGarmentBatch.getID());
					txtBoxes.setText(String.valueOf(nrOfBoxes));
					txtWashingProcess.setText(String.valueOf(currentGarmentBatch.getGarmentBatchNumber()));
					int nrOfScans = ProxyAppServer.getInstance().getGarmentMgr().getNumberOfScans(currentGarmentBatch.getID(), 0);
					txtBatchTotal.setText(String.valueOf(nrOfScans));
					countInfo.setBatchTotal(nrOfScans);
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
			}else{
				txtBatchTotal.setText("");
				txtBoxes.setText("");
				txtWashingProcess.setText("");
			}
			// Without a batch, scanning is blocked by disabling the ID code field.
			disableEnableFieldsIfNoBatchSelected();
		}
	}

	/**
	 * Refreshes the garment batch counters from the server after an item is scanned into it and
	 * adds 1 to the day total; does nothing without a current garment batch.
	 */
	public void updateFieldsAfterScanCOG(){
		if(currentGarmentBatch == null)
			return;
		try{
			int nrOfBoxes = ProxyAppServer.getInstance().getScanMgr().getNumberOfBoxesInBatch(currentGarmentBatch.getID());
			txtBoxes.setText(String.valueOf(nrOfBoxes));
			txtWashingProcess.setText(String.valueOf(currentGarmentBatch.getGarmentBatchNumber()));
			int nrOfScans = ProxyAppServer.getInstance().getGarmentMgr().getNumberOfScans(currentGarmentBatch.getID(), 0);
			txtBatchTotal.setText(String.valueOf(nrOfScans));
			countInfo.setBatchTotal(nrOfScans);
			countInfo.setDayTotal(countInfo.getDayTotal() + 1);
			txtDayTotal.setText(""+ countInfo.getDayTotal()); //$NON-NLS-1$
		}catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	private void disableEnableFieldsIfNoBatchSelected() {
		if(currentGarmentBatch != null){
			IDCodeField.setEnabled(true);
		}
		else{
			IDCodeField.setEnabled(false);
		}
	}

	/**
	 * Fills the display with the accepted item's details: route and planned out route, customer
	 * and department through a built distribution point, wearer or consumption point, sorting info
	 * with an optional sound, product, status, stay and date, counters and weight, and the
	 * read-only flags.
	 */
	protected void actionIDCodeScanned(UniqueItemScanInfo uniqueItemScanInfo) throws Exception {
		// With route scanning the message area shows the planned out route number, description and
		// weekday, or a fallback text when the item has no planned route (-1).
		if(scanByRoute) {
			if (uniqueItemScanInfo.getInRouteNumber() != -1) {
				txtInRoute.setText("" + uniqueItemScanInfo.getInRouteNumber(), uniqueItemScanInfo.getInRouteDescription());	 //$NON-NLS-1$
			} else {
				txtInRoute.setText(""); //$NON-NLS-1$
			}

			if (uniqueItemScanInfo.getPlannedOutRouteNumber() != -1) {
				txtMessageArea.setText(res.getString(" txtMessageArea_Text") + " " + uniqueItemScanInfo.getPlannedOutRouteNumber() + " " + uniqueItemScanInfo.getPlannedOutRouteDescription() + " " + uniqueItemScanInfo.getPlannedOutDayOfWeek());  //$NON-NLS-1$	//$NON-NLS-2$ 	//$NON-NLS-3$ //$NON-NLS-4$
			} else {
				txtMessageArea.setText(res.getString(" txtMessageArea_Text2"));  //$NON-NLS-1$
			}
		} else {
			txtInRoute.setText(""); //$NON-NLS-1$
			txtMessageArea.setText(res.getString(" txtMessageArea_Text2"));  //$NON-NLS-1$
		}

		// buildDistributionPoint also replaces the customer field used below, so it has to run
		// before the variable-services check.
		setDistributionPoint(buildDistributionPoint(uniqueItemScanInfo));

		if(batchMode != BATCH_MODE_CLEANROOMBATCHES) {
			if(!uniqueItemScanInfo.isPoolItem()) {
				lblWearerConsPoint.setText(res.getString("lblWearer_Text")); //$NON-NLS-1$
			} else {
				lblWearerConsPoint.setText(res.getString("lblConsumptionPoint")); //$NON-NLS-1$
			}
		}
		// In cleanroom mode the number goes only to the wearer field and only for non-pool items;
		// pool items show their consumption point in the search field instead.
		if (uniqueItemScanInfo.getWearerConsNumber() > 0) {
			String txtWearerStr = "" + uniqueItemScanInfo.getWearerConsNumber(); //$NON-NLS-1$
			String txtWearerStr2 = uniqueItemScanInfo.getWearerConsDescription();
			if(batchMode != BATCH_MODE_CLEANROOMBATCHES) {
				txtWearerConsPoint.setText(txtWearerStr, txtWearerStr2);
			} else if(!uniqueItemScanInfo.isPoolItem() && txtWearer != null) {
				txtWearer.setText(txtWearerStr, txtWearerStr2);
			}
		} else {
			if(batchMode != BATCH_MODE_CLEANROOMBATCHES) { 
				txtWearerConsPoint.setText(""); //$NON-NLS-1$
			} else if(!uniqueItemScanInfo.isPoolItem()) {
				txtWearer.setText(""); //$NON-NLS-1$
			}
		}
		// The variable-charges button follows the customer's variable-services value, enabled when
		// it is non-zero, and is touched only with the module because the button is not created
		// otherwise.
		if(uniqueItemScanInfo.getCustomerNumber() > 0) {
			customer.setVariableServices(uniqueItemScanInfo.getVariableServices());
			if(hasVariableServices) {
				if (customer.getVariableServices() != 0) {
					btnVariableCharges.setEnabled(true);
				} else {
					btnVariableCharges.setEnabled(false);
				}
			}
		}

		// The customer field's user-info background marks a customer with extra information; only
		// then is the info button enabled.
		if(txtCustomer.getBackground() == ABSSettings.COLOR_USERINFO && customer!=null) {
			addInfoBtn(true, 4);
		} else {
			addInfoBtn(false, 4);
		}
		if(batchMode == BATCH_MODE_CLEANROOMBATCHES) {
			txtCurrentContainer.setText(countInfo.getCustomerContainer());
		}

		// Example: scanning items whose first sorting info is "A", "A", "B" plays the sound on the
		// first "A", because the stored value starts as null, and on "B", but not on the second
		// "A".
		if (settingInscanDisplayArea == 0 && batchMode != BATCH_MODE_GARMENTSORT) {
			txtWashingProcess.setBackground(obvatia.util.ABSUtil.getColorFromHexaValue(uniqueItemScanInfo.getSortInfoColor()));
			if(batchMode != BATCH_MODE_GARMENTSORT) {
				txtWashingProcess.setSmallerFontForSecondText();
				txtWashingProcess.setText(uniqueItemScanInfo.getSortingInfo1(),	uniqueItemScanInfo.getSortingInfo2());
			}
			if (soundWashChanged != null && uniqueItemScanInfo.getSortingInfo1() != null && !uniqueItemScanInfo.getSortingInfo1().equals(lastWashProcess)) {
				lastWashProcess = uniqueItemScanInfo.getSortingInfo1();
				SoundPlayer.playSound(soundWashChanged.getSound(), true);
			}
		}
		// In garment-batch sort the field keeps showing the garment batch number and only takes
		// the item's colour.
		if (batchMode == BATCH_MODE_GARMENTSORT && currentGarmentBatch != null) {
			if(uniqueItemScanInfo.getSortInfoColor() != null) {
				txtWashingProcess.setBackground(obvatia.util.ABSUtil.getColorFromHexaValue(uniqueItemScanInfo.getSortInfoColor()));
			}
			txtWashingProcess.setText(String.valueOf(currentGarmentBatch.getGarmentBatchNumber()));
		}

		if (hasInternalcalcAndOverallUnique()) {
			txtProcessingBU.setText(uniqueItemScanInfo.getProcessingBUCode(), uniqueItemScanInfo.getProcessingBUDescription());
		}

		txtProduct.setText(uniqueItemScanInfo.getProductCode(), uniqueItemScanInfo.getProductDescription());
		txtParentProduct.setText(uniqueItemScanInfo.getParentProductCode(), uniqueItemScanInfo.getParentProductDescription());
		txtFinishingMethod.setText(uniqueItemScanInfo.getFinishingMethodCode(), uniqueItemScanInfo.getFinishingMethodDescr());
		txtStatus.setText(uniqueItemScanInfo.getStatusDescription());
		txtLastStay.setText(uniqueItemScanInfo.getStayDescription());
		if(uniqueItemScanInfo.getStayChangeDate() != null) {
			txtSince.setDate(new Date(uniqueItemScanInfo.getStayChangeDate().getTime()));
		} else {
			txtSince.setDate(null);
		}
		if(changeScanDate != 0) {
			DateFormat df = DateFormat.getDateInstance();
			txtInscanDate.setText(df.format(this.m_Date));
		}
		refreshCountInfoOnScreen();
		// Same red/green rule as in the constructor, applied after each scan outside cleanroom
		// mode.
		if(this.settingInscanMaxBatchWeight > 0 && this.batchMode != BATCH_MODE_CLEANROOMBATCHES) {
			txtBatchWeight.setText(""+countInfo.getCurrentBatchWeight()); //$NON-NLS-1$
			if (this.settingInscanMaxBatchWeight <= countInfo.getCurrentBatchWeight()) {
				txtBatchWeight.setBackground(ABSStyleProperties.NEW_RED_COLOR);
			} else {
				txtBatchWeight.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
			}
		}

		// With mat storage, a sound and a dialog warn when the stock-location flag differs between
		// two consecutive scans; the first scan, with no previous ID code, only records the flag
		// below.
		if (useMatStorage && prevIDCode != null && !prevIDCode.equals("") && //$NON-NLS-1$
				prevStoreActiveStockLocation != uniqueItemScanInfo.isStoreActiveStockLocation()) {
			prevStoreActiveStockLocation = uniqueItemScanInfo.isStoreActiveStockLocation();
			String text = uniqueItemScanInfo.isStoreActiveStockLocation() ? res.getString("msgDifferent_MatType") :  //$NON-NLS-1$
				res.getString("msgDifferent_MatType2"); //$NON-NLS-1$
			SoundPlayer.playSound(ABSSoundsProvider.getInstance().getMatTypeChangedSound());
			showMessageDialog(this, text);
		}

		if (useMatStorage) {
			prevStoreActiveStockLocation = uniqueItemScanInfo.isStoreActiveStockLocation();
		}

		cbPoolItem.setSelected(uniqueItemScanInfo.isPoolItem());
		// Extra free is shown only for non-pool items; customer related means a related customer
		// id above 0.
		cbExtraFree.setSelected(!uniqueItemScanInfo.isPoolItem() && uniqueItemScanInfo.isExtraFreeItem());
		cbCustomerRelated.setSelected(uniqueItemScanInfo.getRelatedCustomerID()>0);
		cbCustOwned.setSelected(uniqueItemScanInfo.isCustomerOwned());
		
		// With a treatment batch held, the message names its treatment type code and replaces the
		// route text set above.
		if(LastTreatmentBatchContainer.getInstance().hasBatch() && LastTreatmentBatchContainer.getInstance().getBatch().getTreatmentType() != null) {
			txtMessageArea.setText(res.getString("msgScanOkTreatmentType") + " - " + LastTreatmentBatchContainer.getInstance().getBatch().getTreatmentType().getCode()); //$NON-NLS-1$ //$NON-NLS-2$
		}		
	}

	/**
	 * Acts only when isLST and route change confirmation are both set: if the item's planned out
	 * route differs from the current route, the route dialog opens with that route preselected and
	 * true is returned.
	 */
	public boolean isDifferentInscanRoute(UniqueItemScanInfo uisi){
		if (isLST && confirmRouteChange && uisi != null && uisi.getPlannedOutRouteNumber() != this.currentRoute){
			openChangeInscanRoute(uisi.getPlannedOutRouteNumber(), false);
			return true;
		}

		return false;
	}

	/**
	 * Decides whether the scanned item may be accepted: hard rules throw ScanException, some after
	 * an error dialog, a few cases return false without a message, and confirmations return the
	 * operator's answer. Checks run in order and the first confirmation shown ends the method, so
	 * a route change question hides a later customer change question.
	 */
	@Override
	protected boolean validateUniqueItem(UniqueItemScanInfo newUniqueItemScanInfo) throws Exception{
		if(newUniqueItemScanInfo == null) {
			return false;
		}
		// Example: with INSCANMAXBATCHQUANTITY 20 and 20 contents already in the held treatment
		// batch, the item is refused; a value of 0 or less disables the cap.
		if(LastTreatmentBatchContainer.getInstance().hasBatch() && this.systemSettingINSCANMAXBATCHQUANTITY > 0) {
			int currentBatchQuantity = ProxyAppServer.getInstance().getScanMgr().countCleanroomBatchContentsForBatch(LastTreatmentBatchContainer.getInstance().getBatch());
			if(currentBatchQuantity >= this.systemSettingINSCANMAXBATCHQUANTITY) {
				String message = res.getString("msgMaxBatchQuantityHasBeenReached"); //$NON-NLS-1$
				throw new ScanException(message);
			}
		}
		// An item found by the cleanroom batch lookup with status 0 is refused, naming the number
		// of the first batch returned.
		if(LastTreatmentBatchContainer.getInstance().hasBatch()) {
			List<CleanroomBatch> batchesForID = ProxyAppServer.getInstance().getScanMgr().findCleanroomBatchForUIAndStatus(0, newUniqueItemScanInfo.getPrimaryID());
			if(batchesForID != null && !batchesForID.isEmpty()) {
				String message = res.getString("msgAlreadyScannedInACleanroomBatch") + " " + batchesForID.get(0).getCleanRoomBatchNumber(); //$NON-NLS-1$ //$NON-NLS-2$
				throw new ScanException(message);
			}
		}
		// With overall unique codes and internal calculation, an item with pool item value 1, a
		// related customer id below 0 and another business unit is refused, naming its processing
		// unit.
		if (hasInternalcalcAndOverallUnique()) {
			if ((newUniqueItemScanInfo.getPoolItemValue() == 1) &&
					(newUniqueItemScanInfo.getRelatedCustomerID() < 0) &&
					(newUniqueItemScanInfo.getBusinessUnitID() != ABSSettings.getCurrentBusinessUnit().getID()))
			{
				String message = res.getString("msgProcessInBU") +" "+ newUniqueItemScanInfo.getProcessingBUCode() + " " + newUniqueItemScanInfo.getProcessingBUDescription();  //$NON-NLS-1$ //$NON-NLS-2$
				SwingUtils.showErrorDialogWithNoDefaultSelection(parentFrame, message, 	res.getString("msgError")); //$NON-NLS-1$
				throw new ScanException(message);
			}
			// For an item whose internal business unit is set and differs from the current one:
			// pool item value 3 is refused when its business unit also differs; otherwise
			// SCANINTERNALBU 2 asks, 1 refuses, and 0 refuses only when the business unit differs
			// too.
			if(newUniqueItemScanInfo.getInternalBUID() > 0 &&
					ABSSettings.getCurrentBusinessUnit().getID() != newUniqueItemScanInfo.getInternalBUID())
			{
				if (newUniqueItemScanInfo.getPoolItemValue() == 3) {
					if(newUniqueItemScanInfo.getBusinessUnitID() != ABSSettings.getCurrentBusinessUnit().getID()) {
						String message = res.getString("msgProcessInBU") + " " + newUniqueItemScanInfo.getInternalBUCode() + " " + newUniqueItemScanInfo.getInternalBUDescription()  //$NON-NLS-1$ //$NON-NLS-2$
								+ res.getString("msgOR") + " " + newUniqueItemScanInfo.getProcessingBUCode() + " " + newUniqueItemScanInfo.getProcessingBUDescription();  //$NON-NLS-1$
						SwingUtils.showErrorDialogWithNoDefaultSelection(parentFrame, message, res.getString("msgError")); //$NON-NLS-1$
						throw new ScanException(message);
					}
				} else {
					if(ssScanInternalBU == 2) { // 2 = show confirmation
						boolean b = showConfirmDialog(
								res.getString("msgProcessInBU") + " " + newUniqueItemScanInfo.getInternalBUCode() + " " + newUniqueItemScanInfo.getInternalBUDescription() + " " + res.getString("msgAcceptItem"), //$NON-NLS-1$
								res.getString("titleQuestion"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE); //$NON-NLS-1$
						if(!b) {
							throw new ScanException(res.getString("msgScanIsNotAllowed")); //$NON-NLS-1$
						}
					}
					if(ssScanInternalBU == 1) { // 1 = error message
						String message = res.getString("msgProcessInBU") + " " + newUniqueItemScanInfo.getInternalBUCode() + " " + newUniqueItemScanInfo.getInternalBUDescription();  //$NON-NLS-1$ //$NON-NLS-2$
						SwingUtils.showErrorDialogWithNoDefaultSelection(parentFrame, message, 	res.getString("msgError")); //$NON-NLS-1$
						throw new ScanException(message);
					}
					if(ssScanInternalBU == 0) {
						if(newUniqueItemScanInfo.getBusinessUnitID() != ABSSettings.getCurrentBusinessUnit().getID()) {
							String message = res.getString("msgProcessInBU") + " " + newUniqueItemScanInfo.getInternalBUCode() + " " + newUniqueItemScanInfo.getInternalBUDescription()  //$NON-NLS-1$ //$NON-NLS-2$
									+ res.getString("msgOR") + " " + newUniqueItemScanInfo.getProcessingBUCode() + " " + newUniqueItemScanInfo.getProcessingBUDescription();  //$NON-NLS-1$
							SwingUtils.showErrorDialogWithNoDefaultSelection(parentFrame, message, res.getString("msgError")); //$NON-NLS-1$
							throw new ScanException(message);
						}
					}
				}
			}
		}
		// Cleanroom validations may copy customer, department and consumption point from the
		// selected distribution point into the scan info, so the comparisons further down see
		// those values.
		if(batchMode == BATCH_MODE_CLEANROOMBATCHES) {
			cleanroomBatchValidations(newUniqueItemScanInfo);
		}

		// A cancelled route dialog refuses this one scan and clears the flag, so the next scan
		// proceeds normally.
		if(this.isLST && routeInscanDialog != null && routeInscanDialog.wasCancelled()) {
			routeInscanDialog.setWasCancelled(false);
			return false;
		}
		
		// With DEFINEBATCHTREATMENT 0 the item must carry the held batch's treatment type. If it
		// does not, a batch that already has contents refuses the item, while an empty batch
		// adopts the item's first treatment type on the server.
		if(LastTreatmentBatchContainer.getInstance().hasBatch() && systemSettingDEFINEBATCHTREATMENT == 0) {
			List<TreatmentType> treatmentTypesForUI = ProxyAppServer.getInstance().getScanMgr().getTreatmentTypesForUIForInscanInCleanroomBatch(newUniqueItemScanInfo.getPrimaryID());
			
			if(treatmentTypesForUI == null || treatmentTypesForUI.isEmpty()) {
				String message = res.getString("msgRejected") + " - " + res.getString("msgThisItemDoesNotHave") + " " + LastTreatmentBatchContainer.getInstance().getBatch().getTreatmentType().getCode() + " " + res.getString("msgDefined");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				throw new ScanException(message);
			}
			boolean correctTreatmentTypeFound = false;
			for(TreatmentType tt : treatmentTypesForUI) {
				if(tt.getID() == LastTreatmentBatchContainer.getInstance().getBatch().getTreatmentType().getID()) {
					correctTreatmentTypeFound = true;
					break;
				}
			}
			
			if(!correctTreatmentTypeFound) {
				SelectionCriteria sc = new SelectionCriteria();
				// Looks up the contents of the held batch by its id to learn whether it is still
				// empty.
				sc.addCondition("CLEANROOMBATCH", 1, LastTreatmentBatchContainer.getInstance().getBatch().getID(), 9); //$NON-NLS-1$

				List<CleanroomBatchContent> cleanroomBatchContents = ProxyAppServer.getInstance().getScanMgr().getCleanroomBatchContents(sc);
				if(cleanroomBatchContents != null && !cleanroomBatchContents.isEmpty()) {
					String message = res.getString("msgRejected") + " - " + res.getString("msgThisItemHasOtherTT") + " " + LastTreatmentBatchContainer.getInstance().getBatch().getTreatmentType().getCode() + ", " + res.getString("msgWhichIsDefined");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					throw new ScanException(message);				
				}
				// the batch is still empty: switch it to the item's treatment type
				CleanroomBatch batch = LastTreatmentBatchContainer.getInstance().getBatch();
				batch.setTreatmentType(treatmentTypesForUI.get(0));
				ProxyAppServer.getInstance().getScanMgr().changeTreatmentType(batch);
			}
		}

		// The first scan has nothing to compare with, so the route, customer and department
		// questions are skipped.
		if(lastItemScanned == null){
			return true;
		}

		// Route changes are confirmed only when both settings are on, the new route id is above 0,
		// and isLST is not set, since that case uses its own route dialog.
		if (this.confirmRouteChange && this.scanByRoute) {
			long oldRouteID = lastItemScanned.getInRouteID();
			long newRouteID = newUniqueItemScanInfo.getInRouteID();
			if ((oldRouteID != newRouteID) && newRouteID > 0 && !this.isLST) {
				return displayConfirmDialog(res.getString("msgDifferent_Route")); //$NON-NLS-1$
			}
		}

		// Customer change: with INSCANCONFIRMCUSTCHANGE, any change is confirmed outside garment
		// sort or without INSCANBTCHCONFIRMADDCUST; in garment sort with that setting, only a
		// customer not yet in the batch is confirmed. Without INSCANCONFIRMCUSTCHANGE, only the
		// not-yet-in-batch case in garment sort asks.
		boolean isCustomerChanged = lastItemScanned.getCustomerNumber() != newUniqueItemScanInfo.getCustomerNumber() && newUniqueItemScanInfo.getCustomerNumber() > 0;
		if(isCustomerChanged) {
			if ((this.confirmCustChange)) {
				if (!confirmAddCustBatch ||	this.batchMode != BATCH_MODE_GARMENTSORT) {
					return displayConfirmDialog(res.getString("msgDifferent_Customer"));//$NON-NLS-1$
				} else {
					if (!validateGarmentSortBatch(newUniqueItemScanInfo)) {
						return displayConfirmDialog(res.getString("msgDiffCustomerNotAlreadyInBatch")); //$NON-NLS-1$
					}
				}
			} else if((confirmAddCustBatch) && (this.batchMode == BATCH_MODE_GARMENTSORT) &&
					(!validateGarmentSortBatch(newUniqueItemScanInfo))){
				return displayConfirmDialog(res.getString("msgCustomerNotAlreadyInBatch")); //$NON-NLS-1$
			}
		}

		// department change confirmation: 1 = use INSCANCONFIRMDEPTCHANGE, >1 = use the customer's setting
		Customer cu = null;
		// The customer's own setting is used only when DEFCONFIRMDEPTCHANGESCAN is above 1; if
		// loading the customer fails, cu stays null and no department question is asked.
		if ((this.defConfirmDeptChangeScan > 1)) {
			try {
				cu = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerMinimalInfo(lastItemScanned.getCustomerID());
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}

		if ((((this.defConfirmDeptChangeScan == 1) && (this.confirmDeptChange)) ||
				((this.defConfirmDeptChangeScan > 1) && (cu != null)	&& (cu.isInOutscanConfirmDept())))
				&& (lastItemScanned.getDepartmentNumber() != newUniqueItemScanInfo.getDepartmentNumber())
				&& newUniqueItemScanInfo.getDepartmentNumber() > 0) {

			return displayConfirmDialog(res.getString("msgDifferent_Department"));//$NON-NLS-1$
		}

		return true;
	}

	
	/**
	 * Cleanroom checks in a fixed order: distribution point, washing process, customer (on the
	 * first scan or a customer change, outside repair batches, unless just validated), pickup
	 * containers, product weight, customer container and sterilization date. Any failure throws
	 * ScanException.
	 */
	public void cleanroomBatchValidations(UniqueItemScanInfo newUniqueItemScanInfo) throws ServerArchipelException, ScanException {
		// Items with pool item value other than 2 need a selected distribution point, and their
		// customer, department and wearer/consumption point are overwritten from it.
		if(newUniqueItemScanInfo.getPoolItemValue() != 2) {
			DistributionPoint dp = (DistributionPoint) srfDistributionPoint.getPersistentObject();
			if(dp == null) {
				String message = res.getString("msgNoConsPointDefined");//$NON-NLS-1$
				throw new ScanException(message);
			}
			else {
				newUniqueItemScanInfo.setCustomerID(dp.getDepartment().getCustomer().getID());
				newUniqueItemScanInfo.setCustomerName(dp.getDepartment().getCustomer().getName());
				newUniqueItemScanInfo.setCustomerNumber(dp.getDepartment().getCustomer().getNumber());

				newUniqueItemScanInfo.setDepartmentID(dp.getDepartment().getID());
				newUniqueItemScanInfo.setDepartmentNumber(dp.getDepartment().getNumber());
				newUniqueItemScanInfo.setDepartmentDescription(dp.getDepartment().getDescription());

				newUniqueItemScanInfo.setWearerConsNumber(dp.getDistributionPointNumber());
				newUniqueItemScanInfo.setWearerConsDescription(dp.getDescription());
				newUniqueItemScanInfo.setDistributionPointID(dp.getID());

			}
		}
		washingProcessValidation(newUniqueItemScanInfo);
		boolean firstScan = lastItemScanned == null;
		boolean isCustomerChanged = lastItemScanned != null && lastItemScanned.getCustomerNumber() != newUniqueItemScanInfo.getCustomerNumber() && newUniqueItemScanInfo.getCustomerNumber() > 0;
		if((firstScan || isCustomerChanged) && !cleanroomBatch.isRepairBatch() && !customerIsValidated) {
			customerValidation(newUniqueItemScanInfo.getCustomerID());
		}
		// The skip granted by selecting a distribution point covers one scan only.
		customerIsValidated = false;
		pickupContainerValidation(newUniqueItemScanInfo);
		validateProductWeight(newUniqueItemScanInfo);
		customerContainerValidation(newUniqueItemScanInfo);
		sterilizationDateValidation(newUniqueItemScanInfo);
	}

	/**
	 * Outside repair batches the item's first sorting info must equal the batch's washing process
	 * code or be an allowed alternative on the server; a null sorting info is refused without
	 * asking the server.
	 */
	public void washingProcessValidation(UniqueItemScanInfo newUniqueItemScanInfo) throws ServerArchipelException, ScanException {
		if (!cleanroomBatch.isRepairBatch()) {
			if(!cleanroomBatch.getWashingProcess().getCode().equals(newUniqueItemScanInfo.getSortingInfo1())) {
				boolean hasAlternativeWashProcess =  newUniqueItemScanInfo.getSortingInfo1() != null && ProxyAppServer.getInstance().getOrsMgr().isWashingProcesAlternative(newUniqueItemScanInfo.getSortingInfo1(),cleanroomBatch.getWashingProcess().getCode());
				if(!hasAlternativeWashProcess) {
					String message = res.getString("msgItemWashProcessNotAcceptableForThisBatch");//$NON-NLS-1$
					throw new ScanException(message);
				}
			}
		}
	}

	/**
	 * Asks the server whether the customer may join this cleanroom batch and turns each error
	 * result into its message; a result not listed in the switch still throws, with a null
	 * message.
	 */
	public void customerValidation(long customerId) throws ServerArchipelException, ScanException {
		CleanroomBatch.CustomerValidation validationResult = ProxyAppServer.getInstance().getOrsMgr().validateCustomerForCleanroomBatch(customerId, cleanroomBatch.getID());
		if (validationResult != CleanroomBatch.CustomerValidation.NO_ERROR) {
			String errorMessage = null;
			switch (validationResult) {
			case ERROR_FOR_MARKET_SEGMENT:
				errorMessage = res.getString("msgCustomerNotAllowedInBatch") + "\n" + res.getString("msgCustomerNotAllowedInBatch2"); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case ERROR_FOR_OWN_BATCH:
				errorMessage = res.getString("msgCustomerOwnBatch"); //$NON-NLS-1$
				break;
			case ERROR_FOR_ALREADY_EXIST_OWNBATCHCUSTOMER_IN_BATCH:
				errorMessage = res.getString("msgCustomerOwnBatch2") ; //$NON-NLS-1$
				break;
			default:
				break;
			}
			throw new ScanException(errorMessage);
		}
	}

	/**
	 * With CHECKPICKEDUPCONTAINERS 1 and outside repair batches, the item is refused unless
	 * containers were picked up for its distribution point on the current inscan date.
	 */
	public void pickupContainerValidation(UniqueItemScanInfo newUniqueItemScanInfo) throws ServerArchipelException, ScanException {
		if(ssCheckPickedUpContainers == 1 && !cleanroomBatch.isRepairBatch()) {
			boolean existPickUpContainer =  ProxyAppServer.getInstance().getOrsMgr().existsPickUpContainersForThisDateAndCustomer(ABSUtil.fromDateToLong(m_Date), newUniqueItemScanInfo.getDistributionPointID());
			if(!existPickUpContainer) {
				String message = res.getString("msgNoContainersCollected");//$NON-NLS-1$
				throw new ScanException(message);
			}
		}
	}

	/**
	 * For items needing sterilization the date comes from the server; when it has none, the
	 * sterilization dialog is opened, which can fill the date through setSterilizationDate. If no
	 * date is held afterwards, the item is refused.
	 */
	public void sterilizationDateValidation(UniqueItemScanInfo newUniqueItemScanInfo) throws ServerArchipelException, ScanException {
		if(newUniqueItemScanInfo.isSterilisationNeeded()) {
			Date sterilDate = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getOrsMgr().getSterilizationDateIfRequired(cleanroomBatch.getID(), newUniqueItemScanInfo.getWearerConsID()));
			if(sterilDate == null) {
				actionSterilizationDateNeeded(newUniqueItemScanInfo);
			} else {
				this.sterilizationDate = sterilDate;
			}
			if(this.sterilizationDate == null) {
				String message = res.getString("msgSterilizationDateIsRequired");//$NON-NLS-1$
				throw new ScanException(message);
			}
		}
	}

	/**
	 * For customers that get the same container back, outside repair batches, New Container is
	 * shown and the container dialog opens when no container is shown yet or the customer changed;
	 * the item is refused while countInfo holds no container. For other customers the button is
	 * hidden.
	 */
	public void customerContainerValidation(UniqueItemScanInfo newUniqueItemScanInfo) throws ServerArchipelException, ScanException {
		Customer cust = null;
		cust = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerMinimalInfo(newUniqueItemScanInfo.getCustomerID());
		boolean isCustomerChanged = lastItemScanned != null && lastItemScanned.getCustomerNumber() != newUniqueItemScanInfo.getCustomerNumber() && newUniqueItemScanInfo.getCustomerNumber() > 0;

		if (cust != null && cust.isReturnSameContainer() && !cleanroomBatch.isRepairBatch()) {
			btnNewContainer.setVisible(true);
			if(txtCurrentContainer.getText().equals("") || txtCurrentContainer.getText().equals(" ") || isCustomerChanged) { //$NON-NLS-1$ //$NON-NLS-2$
				actionNewContainer(cust);
			}
			if(countInfo.getCustomerContainer() == null) {
				String message = res.getString("msgConatinerIsMissing");//$NON-NLS-1$
				throw new ScanException(message);
			}
		} else {
			btnNewContainer.setVisible(false);	
		}
	}

	/**
	 * Refuses items without weight, then applies BATCHTOLERANCERULE to batch weight plus item
	 * weight. With maxLoad 100 and 10 percent the tolerance is 10: rule 2 refuses a total of 103;
	 * rule 0 allows 103 and refuses 112; rule 1 asks for 103, reporting 7 remaining, and refuses
	 * 112. A total of exactly 110 passes rule 1 without a question, and other rule values apply no
	 * limit.
	 */
	public void validateProductWeight(UniqueItemScanInfo newUniqueItemScanInfo) throws ScanException {
		if(newUniqueItemScanInfo.getProductWeight() == 0) {
			String message = res.getString("msgNoWeightAvailableForThisItem");//$NON-NLS-1$
			throw new ScanException(message);
		}
		// Both operands are cast to double before dividing, so fractions survive: 15 percent of 90
		// gives 13.5.
		double tolerance = ((double)this.ssBatchTolerancePercentage * (double)maxLoad )/ 100d ;
		if(this.ssBatchToleranceRule == 2 && countInfo.getCurrentBatchWeight() + newUniqueItemScanInfo.getProductWeight() > maxLoad) {
			String message = res.getString("msgBatchIsOverweight");//$NON-NLS-1$
			throw new ScanException(message);
		}
		if(this.ssBatchToleranceRule == 0 && countInfo.getCurrentBatchWeight() + newUniqueItemScanInfo.getProductWeight() > maxLoad + tolerance) {
			String message = res.getString("msgBatchIsOverweightIncludingTolerance");//$NON-NLS-1$
			throw new ScanException(message);
		}
		if(this.ssBatchToleranceRule == 1) {
			if(countInfo.getCurrentBatchWeight() + newUniqueItemScanInfo.getProductWeight() > maxLoad && countInfo.getCurrentBatchWeight() + newUniqueItemScanInfo.getProductWeight() < maxLoad + tolerance) {
				String message = res.getString("msgBatchIsOverweightButToleranceNotExceded");//$NON-NLS-1$
				double remainingTolerance = tolerance + maxLoad - countInfo.getCurrentBatchWeight() - newUniqueItemScanInfo.getProductWeight();
				boolean confirm = this.showConfirmDialog(message + " " + res.getString("msgRemainingTolerance") + " " + remainingTolerance + " " + this.weighingUnit + " " + res.getString("msgConfirm"), res.getString("titleQuestion"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);//$NON-NLS-1$ //$NON-NLS-2$
				if(!confirm) {
					throw new ScanException(res.getString("msgBatchIsOverweightButToleranceNotExceded"));//$NON-NLS-1$
				}
			}
			else if(countInfo.getCurrentBatchWeight() + newUniqueItemScanInfo.getProductWeight() > maxLoad + tolerance) {
				String message = res.getString("msgBatchIsOverweightIncludingTolerance");//$NON-NLS-1$
				throw new ScanException(message);
			}
		}
	}

	/**
	 * Returns true if the customer of the scanned item was already scanned in the current garment batch.
	 * @param uisi the scanned item
	 * @return true if the customer is already in the batch
	 */
	private boolean validateGarmentSortBatch(UniqueItemScanInfo uisi) {
		try {
			// On a server error the exception is handled and false is returned, which callers
			// treat as a customer not yet in the batch and answer with a confirmation.
			return ProxyAppServer.getInstance().getScanMgr().isCustomerScannedInBatch(currentGarmentBatch.getID(), uisi.getCustomerID());
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		return false;
	}

	/**
	 * Yes/No question with the common title; returns the answer from showConfirmDialog.
	 */
	private boolean displayConfirmDialog(String message) {
		return showConfirmDialog(message, res.getString("titleQuestion"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);//$NON-NLS-1$
	}

	/**
	 * Disables the item-related buttons while a scan is processed; scanEnd re-enables them.
	 */
	protected void scanStart() {
		btnMultiReadScan.setEnabled(false);
		btnPutFlag.setEnabled(false);
		if(hasImageViewer) {
			btnImage.setForeground(SAV_FG_DISABLED);
			btnImage.setEnabled(false);
		}
		btnRepairPointer.setEnabled(false);
		btnReprintLabel.setEnabled(false);
		this.btnNewBatch.setEnabled(false);

		btnContainer.setEnabled(false);
		btnCount.setEnabled(false);

		btnClose.setEnabled(false);
		addInfoBtn(false, 4);

	}

	/**
	 * Re-enables buttons after a scan, based on the item when there is one: items with pool item
	 * value 3 get no flag, image, repair or reprint. Then refreshes treatment batch totals and, in
	 * cleanroom mode, the weights, clearing the distribution point after a non-pool item so the
	 * next item needs a new choice.
	 */
	protected void scanEnd() {
		if (uniqueItemScanInfo != null) {
			btnPutFlag.setEnabled(uniqueItemScanInfo.getPoolItemValue() != 3);
			if(hasImageViewer) {
				btnImage.setEnabled(uniqueItemScanInfo.getPoolItemValue() != 3);
				btnImage.setForeground(btnImage.isEnabled() ? SAV_FG : SAV_FG_DISABLED);
				updateNumberOfImagesPerItem(uniqueItemScanInfo.getNumberOfImages());
			}
			boolean bIsAllowToRepair = false;
			try {
				// Repair permission is asked from the server only for items with a customer; any
				// error leaves repair disabled.
				if (uniqueItemScanInfo.getCustomerID() > 0) {
					bIsAllowToRepair = ProxyAppServer.getInstance().getScanMgr().isAllowedToRepair(uniqueItemScanInfo.getId(),
							uniqueItemScanInfo.getCustomerID());
				}
			} catch(Exception ex) {
				ExceptionHandler.handle(ex);
			}

			btnRepairPointer.setEnabled(bIsAllowToRepair && uniqueItemScanInfo.isHasImage() && uniqueItemScanInfo.getPoolItemValue() != 3);
			btnReprintLabel.setEnabled(uniqueItemScanInfo.getPoolItemValue() != 3);
			this.btnNewBatch.setEnabled(true);
		}
		if(hasGarmentBatchSort) {
			this.btnNewBatch.setEnabled(true);
		}
		btnContainer.setEnabled(true);
		btnNewContainer.setEnabled(true);
		btnCount.setEnabled(true);
		btnChipBar.setEnabled(true);
		// Multi-read scanning is offered outside batch modes, or in any mode when a UHF
		// multi-reader exists.
		btnMultiReadScan.setEnabled(batchMode == BATCH_MODE_NONE || ABSSettings.existsUHFMultiReader());
		if(btnSortBatch != null) {
			btnSortBatch.setEnabled(true);
		}
		if(LastTreatmentBatchContainer.getInstance().hasBatch()) {
			try {
				CleanroomBatch b = LastTreatmentBatchContainer.getInstance().getBatch();
				this.btnNewBatch.setEnabled(true);
				this.txtCleanroomBatchNumber.setText(String.valueOf(b.getCleanRoomBatchNumber()));
				this.txtBatchTotal.setText(String.valueOf(ProxyAppServer.getInstance().getScanMgr().countCleanroomBatchContentsForBatch(b)));
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
		if(this.batchMode == BATCH_MODE_CLEANROOMBATCHES) {
			btnClose.setEnabled(true);
			try 
			{
				DTODouble weight = ProxyAppServer.getInstance().getOrsMgr().getMaxAndCurrentWeight(cleanroomBatch.getID(),cleanroomBatch.getMachineCompartment().getID());
				txtBatchWeight.setDisabledTextColor(Color.BLACK);
				txtBatchWeight.setText(""+String.valueOf(weightFormatter.format(countInfo.getCurrentBatchWeight())).replace(",", ".")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if(weight.getName() != null) {
					txtBatchWeight.setBackground(ABSUtil.getColorFromHexaValue(weight.getName()));
				}
			} catch (ServerArchipelException e) {
				ExceptionHandler.handle(e);
			}

			txtBatchMaxWeight.setDisabledTextColor(Color.BLACK);
			txtBatchMaxWeight.setText(String.valueOf(weightFormatter.format(maxLoad)).replace(",", "."));			 //$NON-NLS-1$ //$NON-NLS-2$
			
			if(this.batchMode == BATCH_MODE_CLEANROOMBATCHES && uniqueItemScanInfo != null) {
				if(!uniqueItemScanInfo.isPoolItem()) {
					srfDistributionPoint.setPersistentObject(null, false);
				}
			}
		}

	}

	/**
	 * After the base clears the code field, the start-new-batch warning is shown again while the
	 * batch weight has reached the maximum, so clearing does not hide it.
	 */
	@Override
	protected void clearIDCode() {
		super.clearIDCode();

		if (settingInscanMaxBatchWeight > 0 && settingInscanMaxBatchWeight <= countInfo.getCurrentBatchWeight()) {
			txtMessageArea.setBackground(ABSScanSettings.COLOR_ERROR);
			changeMessageColor(txtMessageArea, Color.WHITE);
			txtMessageArea.setText(res.getString("msgStartNewBatch")); //$NON-NLS-1$
		}
	}

	/**
	 * btnInfo is null until initialize creates it, so earlier calls leave everything as it is.
	 */
	private void addInfoBtn(boolean addInfo, int lineNo) {
		if (this.btnInfo != null) {
			this.btnInfo.setEnabled(addInfo);
		}
	}

	/**
	 * Sets the inscan date in effect: shows or hides the date controls by CHANGESCANDATE, colours
	 * the field red with white text when the date is not today, and passes the date to
	 * setDateForInscan.
	 */
	public void setInscanDate(Date inscandate) {
		DateFormat df = DateFormat.getDateInstance();
		if(this.txtInscanDate != null) {
			txtInscanDate.setVisible(changeScanDate != 0);
			btnInscanDate.setVisible(changeScanDate != 0);
			txtInscanDate.setText(df.format(inscandate));
			if (ABSUtil.compareSQLDates(inscandate, new Date(System.currentTimeMillis())) != 0) {
				txtInscanDate.setBackground(ABSStyleProperties.NEW_RED_COLOR);
				txtInscanDate.setDisabledTextColor(Color.WHITE);
			} else {
				txtInscanDate.setBackground(saveColor);
				txtInscanDate.setDisabledTextColor(Color.BLACK);
			}
		}
		m_Date = inscandate;
		setDateForInscan(inscandate);
	}

	/**
	 * Opens the inscan route change dialog.
	 * @param routeNumber route to preselect, or -1 for none
	 */
	private void openChangeInscanRoute(int routeNumber,	boolean modalForced) {
		// Each call replaces any earlier route dialog.
		if (this.routeInscanDialog != null) {
			this.routeInscanDialog.dispose();
		}
		// The first boolean argument depends on the parent frame's class, the second is true when
		// a route is preselected or modalForced is set; both variants copy the chosen route into
		// currentRoute when OK is accepted.
		if (parentFrame != null) {
			if(this.parentFrame.getClass().getName().equals("obvatia.ts.mat.TSAppMatStorage")) { //$NON-NLS-1$
				this.routeInscanDialog = new ChangeInscanRouteForm(this.parentFrame,
						this.scanPanel,
						this.m_Date,
						res.getString("titleChangeInscanDate"), true, routeNumber != -1 || modalForced) { //$NON-NLS-1$
					@Override
					public boolean actionOk(){
						boolean ret = super.actionOk();
						currentRoute = routeInscanDialog.getRoute();
						return ret;
					}
				};
			} else {
				this.routeInscanDialog = new ChangeInscanRouteForm(this.parentFrame,
						this.scanPanel,
						this.m_Date,
						res.getString("titleChangeInscanDate"), false, routeNumber != -1 || modalForced) { //$NON-NLS-1$
					@Override
					public boolean actionOk(){
						boolean ret = super.actionOk();
						currentRoute = routeInscanDialog.getRoute();
						return ret;
					}
				};
			}
			this.routeInscanDialog.setInscanDate(this.m_Date);
			// setVisible is called here only with a preselected route or modalForced; in the
			// forced case a listener then copies date and route whenever the dialog loses
			// activation without having been cancelled.
			if (routeNumber != -1) {
				this.routeInscanDialog.setRoute(routeNumber);
				this.routeInscanDialog.setVisible(true);
			} else if (modalForced){
				this.routeInscanDialog.setVisible(true);
				this.routeInscanDialog.addWindowListener(new WindowAdapter() {
					public void windowDeactivated(WindowEvent e){
						if(!routeInscanDialog.wasCancelled()) {
							setInscanDate(routeInscanDialog.getInscanDate());
							currentRoute = routeInscanDialog.getRoute();
						}
					}

				});
			}
		}
	}

	/**
	 * With settingUseURIcode 1 the ID code field is the URI variant; otherwise the base field is
	 * created.
	 */
	@Override
	protected void createScanIDCodeField() {
		if(settingUseURIcode == 1) {
			IDCodeField = new JIDCodeFieldURI();
		} else {
			super.createScanIDCodeField();
		}
	}

	//*********************************************************
	// GUI creation
	//*********************************************************
	private void initialize() {
		// Reads the modules and settings that shape the display and builds every component used by
		// jbInit and initToolbar; it also switches to cleanroom-batch mode when the module is
		// present and a batch was given.
		hasCleanRoomBatches = false;
		try {
			this.hasCleanRoomBatches = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CLEANROOMBATCHES"); //$NON-NLS-1$
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		if(hasCleanRoomBatches && this.cleanroomBatch != null) {
			batchMode = BATCH_MODE_CLEANROOMBATCHES;
		}
		weighingUnit = null;
		try {
			weighingUnit = ProxyAppServer.getInstance().getStringSettingValue("WEIGHTUNIT"); //$NON-NLS-1$
		} catch (Exception e) {
			// A missing weight unit is reported in a dialog and leaves the unit null, so the unit
			// labels stay empty.
			ExceptionHandler.handleWithDialog(e, res.getString("msgErrorSystemSettings"));//$NON-NLS-1$
		}
		try {
			hasSortingSupport = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SORTINGSUPPORT"); //$NON-NLS-1$
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		try {
			hasImageViewer = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "IMAGEVIEWER"); //$NON-NLS-1$
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		try {
			settingInscanDisplayArea = ProxyAppServer.getInstance().getIntegerSettingValue("INSCANDISPLAYAREA"); //$NON-NLS-1$
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Error SystemSetting INSCANDISPLAYAREA"); //$NON-NLS-1$
			settingInscanDisplayArea = 0;
		}

		titleGroup = new JABSFaddingLabel[4];

		for(int i = 0; i < 4; i++) {
			titleGroup[i] = new JABSFaddingLabel();
		}

		titleGroup[0].setText(res.getString("title0")); //$NON-NLS-1$
		// Title 1 is chosen by sorting support first, then by INSCANDISPLAYAREA 1, otherwise the
		// default text; garment-batch sort overrides it below.
		titleGroup[1].setText(res.getString(hasSortingSupport ? "titleSI" : (settingInscanDisplayArea == 1 ? "titleBL" : "title1") ));  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		titleGroup[2].setText(res.getString("title2")); //$NON-NLS-1$
		if(batchMode == BATCH_MODE_INSCAN) {
			titleGroup[3].setText(res.getString("title3") + "/" + res.getString("lblBatchNr") + " " + countInfo.getCurrentBatchNo());//$NON-NLS-1$
		} else {
			titleGroup[3].setText(res.getString("title3")); //$NON-NLS-1$
		}
		if(batchMode == BATCH_MODE_GARMENTSORT) {
			titleGroup[1].setText(res.getString("lblBatchNo"));
		}

		if(useBatchJob) {
			displayBatchJobNr();
		}
		lblInRoute = new JLabel();
		lblInRoute.setText(res.getString("lblInRoute_Text")); //$NON-NLS-1$
		txtInRoute = new JABSRedisplayField();

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text")); //$NON-NLS-1$

		txtCustomer = new JABSRedisplayCustomer(this.parentFrame, UniqueItem.getDialogCodeForScanType(dialogType));

		this.btnInfo = new JABSButton(true);
		this.btnInfo.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/info.gif")); //$NON-NLS-1$
		this.btnInfo.setPreferredSize(ABSGridBagPanel.TOUCH_FIELD);

		// The info button shows the manual info of the customer from the last scan.
		this.btnInfo.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						txtCustomer.showManualInfo(customer);
					}
				});

		lblDepartment = new JLabel();
		lblDepartment.setText(res.getString("lblDepartment_Text")); //$NON-NLS-1$
		txtDepartment = new JABSRedisplayField();

		if(batchMode != BATCH_MODE_CLEANROOMBATCHES) {
			lblWearerConsPoint = new JLabel();
			lblWearerConsPoint.setText(res.getString("lblWearerConsPoint_Text")); //$NON-NLS-1$
			txtWearerConsPoint = new JABSRedisplayField();
			lblWearerConsPoint.setLabelFor(txtWearerConsPoint);
		} else {
			lblDistributionPoint = new JLabel();
			lblDistributionPoint.setText(res.getString("lblConsumptionPoint")); //$NON-NLS-1$
			srfDistributionPoint = new JABSDistributionPointSearchField();
			srfDistributionPoint.setFilterForCustomerRelated(true);
			srfDistributionPoint.setNotNull(true);
			srfDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			// Picking a distribution point validates its customer at once through
			// actionSelectDistributionPoint.
			srfDistributionPoint.addActionListener(ev -> actionSelectDistributionPoint());
			lblDistributionPoint.setLabelFor(srfDistributionPoint);

			lblWearer = new JLabel();
			lblWearer.setText(res.getString("lblWearer_Text")); //$NON-NLS-1$
			txtWearer = new JABSRedisplayField();
			lblWearer.setLabelFor(txtWearer);

		}
		lblCurrentContainer = new JLabel();
		lblCurrentContainer.setText(res.getString("lblCurrentContainer_Text")); //$NON-NLS-1$
		txtCurrentContainer = new JABSRedisplayField();

		txtWashingProcess = new JSortInfo();

		if (hasInternalcalcAndOverallUnique()) {
			lblProcessingBU = new JLabel();
			lblProcessingBU.setText(res.getString("lblProcessingBU_Text")); //$NON-NLS-1$
			txtProcessingBU = new JABSRedisplayField();
		}

		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProduct_Text")); //$NON-NLS-1$
		txtProduct = new JABSRedisplayField();
		lblProduct.setLabelFor(txtProduct);

		lblParentProduct = new JLabel();
		lblParentProduct.setText(res.getString("lblParentProduct_Text")); //$NON-NLS-1$
		txtParentProduct = new JABSRedisplayField();
		lblParentProduct.setLabelFor(txtParentProduct);

		lblStatus = new JLabel();
		lblStatus.setText(res.getString("lblStatus_Text")); //$NON-NLS-1$
		txtStatus = new JABSRedisplayField();

		lblLastStay = new JLabel();
		lblLastStay.setText(res.getString("lblLastStay_Text")); //$NON-NLS-1$
		txtLastStay = new JABSRedisplayField();

		lblSince = new JLabel();
		lblSince.setText(res.getString("lblSince_Text")); //$NON-NLS-1$
		lblSince.setHorizontalTextPosition(SwingConstants.RIGHT);
		txtSince = new JABSRedisplayDate(3);

		Font defaultFont = txtSince.getFont();
		btnInscanDate = new JABSButton(res.getString("btnInscanDate"));
		btnInscanDate.setPreferredSize(new Dimension(111, 20));
		btnInscanDate.setFont(defaultFont);

		if(isLST) {
			btnInscanDate.setText(res.getString("btnChangeInscanRoute")); //$NON-NLS-1$
		} else {
			btnInscanDate.setText(res.getString("btnInscanDate"));
		}

		// When isLST is set the button opens the route dialog, otherwise a fresh date dialog
		// preset to the current inscan date, replacing an earlier one.
		btnInscanDate.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if(isLST) {
					openChangeInscanRoute(-1, false);
				} else {
					if (dateInscanDialog != null) {
						dateInscanDialog.dispose();
					}

					if(parentFrame.getClass().getName().equals("obvatia.ts.mat.TSAppMatStorage")) { //$NON-NLS-1$
						dateInscanDialog = new ChangeInscanDateForm(parentFrame, scanPanel, m_Date, res.getString("titleChangeInscanDate"), true); //$NON-NLS-1$
					} else {
						dateInscanDialog = new ChangeInscanDateForm(parentFrame, scanPanel, m_Date, res.getString("titleChangeInscanDate"), false); //$NON-NLS-1$
					}
					dateInscanDialog.setInscanDate(m_Date);
				}
			}
		});

		txtInscanDate = new JABSRedisplayDate(3);
		txtInscanDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtInscanDate.setHorizontalAlignment(SwingConstants.RIGHT);
		txtInscanDate.setForeground(Color.WHITE);

		lblFinishingMethod = new JLabel();
		lblFinishingMethod.setText(res.getString("lblFinishingMethod")); //$NON-NLS-1$
		txtFinishingMethod = new JABSRedisplayField();
		txtFinishingMethod.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblBatchTotal = new JLabel();
		lblBatchTotal.setText(res.getString("lblBatchTotal_Text")); //$NON-NLS-1$
		txtBatchTotal = new JABSRedisplayField();
		txtBatchTotal.setHorizontalAlignment(SwingConstants.RIGHT);

		lblBatchWeight = new JLabel();
		lblBatchWeight.setText(res.getString("lblBatchWeight_Text")); //$NON-NLS-1$
		txtBatchWeight = new JABSRedisplayField();
		txtBatchWeight.setHorizontalAlignment(SwingConstants.RIGHT);

		lblWeighingUnit1 = new JLabel();
		lblWeighingUnit2 = new JLabel();
		if(weighingUnit != null) {
			lblWeighingUnit1.setText(weighingUnit);
			lblWeighingUnit2.setText(weighingUnit);
		}
		else {
			lblWeighingUnit1.setText(""); //$NON-NLS-1$
			lblWeighingUnit2.setText(""); //$NON-NLS-1$
		}

		lblBatchMaxWeight = new JLabel();
		lblBatchMaxWeight.setText(res.getString("lblBatchMaxWeight_Text")); //$NON-NLS-1$
		txtBatchMaxWeight = new JABSRedisplayField();
		txtBatchMaxWeight.setHorizontalAlignment(SwingConstants.RIGHT);

		lblCleanroomBatchNumber = new JLabel();
		lblCleanroomBatchNumber.setText(res.getString("lblCleanroomBatchNumber")); //$NON-NLS-1$
		txtCleanroomBatchNumber = new JABSRedisplayField();
		txtCleanroomBatchNumber.setHorizontalAlignment(SwingConstants.RIGHT);

		lblDayTotal = new JLabel();
		lblDayTotal.setText(res.getString("lblDayTotal_Text")); //$NON-NLS-1$
		txtDayTotal = new JABSRedisplayField();
		txtDayTotal.setHorizontalAlignment(SwingConstants.RIGHT);

		btnMultiReadScan = new JScanButton(KeyEvent.VK_M, KeyEvent.CTRL_MASK, res.getString("btnMultiReadScan"), new MultiReadScanAction()); //$NON-NLS-1$
		btnMultiReadScan.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/multiread.gif")); //$NON-NLS-1$

		btnPutFlag = new JScanButton(KeyEvent.VK_F3, res.getString("btnPut_Flag"), new PutFlagAction()); //$NON-NLS-1$
		btnPutFlag.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/placeflag.gif")); //$NON-NLS-1$

		if (hasImageViewer) {
			btnImage = new JScanButton(KeyEvent.VK_F3, KeyEvent.CTRL_MASK, res.getString("btnImage"), new ImageAction()); //$NON-NLS-1$
			btnImage.setOpaque(true);
			btnImage.setMargin(null);
			btnImage.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/image4.gif")); //$NON-NLS-1$
			// The image button is enabled and then disabled so that both text colours can be
			// captured before it is left disabled.
			btnImage.setEnabled(true);
			SAV_FG = btnImage.getForeground();
			btnImage.setEnabled(false);
			SAV_FG_DISABLED = btnImage.getForeground();
		}

		btnCount = new JScanButton(KeyEvent.VK_F4, res.getString("btnCount"), new CountAction()); //$NON-NLS-1$
		btnCount.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/soilcountentry.gif")); //$NON-NLS-1$

		btnRepairPointer = new JScanButton(KeyEvent.VK_F5, res.getString("btnRepair_Pointer"), new RepairAction(false)); //$NON-NLS-1$
		btnRepairPointer.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/repairpointer.gif")); //$NON-NLS-1$


		btnReprintLabel = new JScanPrintButton(KeyEvent.VK_F6, res.getString("btnReprint_Label"), new ReprintAction()); //$NON-NLS-1$

		btnChipBar = new JScanButton(KeyEvent.VK_F8, res.getString("btnChipBar"), new ChipBarAction()); //$NON-NLS-1$
		btnChipBar.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/uniqueitem4.gif")); //$NON-NLS-1$

		dvtSortingsystem = ""; //$NON-NLS-1$
		try {
			dvtSortingsystem = ProxyAppServer.getInstance().getModuleValue(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"SORTINGSYSTEM"); //$NON-NLS-1$
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			dvtSortingsystem = ""; //$NON-NLS-1$
		}

		hasEXTENDEDCODEUNIQUECOG=false;

		try {
			hasEXTENDEDCODEUNIQUECOG = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXTENDEDCODEUNIQUECOG"); //$NON-NLS-1$
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		btnNewBatch = new JScanButton(KeyEvent.VK_F9, res.getString("btnNew_Batch"), new NewBatchAction()); //$NON-NLS-1$
		btnNewBatch.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/newbatch.gif")); //$NON-NLS-1$
		
		btnClose = new JScanButton(KeyEvent.VK_F8, res.getString("btnNew_Close"), new CloseAction()); //$NON-NLS-1$
		btnClose.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif")); //$NON-NLS-1$
		
		
		// With batch jobs, New Batch starts disabled and is turned on by scanEnd.
		if (useBatchJob) {
			btnNewBatch.setEnabled(false);
		}

		btnQuit = new JScanButton(KeyEvent.VK_F10, res.getString("Quit"), new QuitAction()); //$NON-NLS-1$
		btnQuit.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif")); //$NON-NLS-1$

		boolean containerModule = false;
		boolean containerRecordingActive = false;

		try {
			containerModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "KNT"); //$NON-NLS-1$
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		try {
			containerRecordingActive = ProxyAppServer.getInstance().getBooleanSettingValue("CONTAINERRECORDINGACTIVE"); //$NON-NLS-1$
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		containerRecording = containerModule && containerRecordingActive && ABSSettings.getWorkstationSettings().isAllowScanContainers();
		btnContainer = new JScanButton(KeyEvent.VK_F7, res.getString("btnContainer"), new ContainerAction()); //$NON-NLS-1$
		btnContainer.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/container.gif")); //$NON-NLS-1$
		
		btnNewContainer = new JScanButton(KeyEvent.VK_F7, res.getString("btnNewContainer"), new NewContainerAction()); //$NON-NLS-1$
		btnNewContainer.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/container.gif")); //$NON-NLS-1$
		btnNewContainer.setVisible(false);

		if(dvtSortingsystem.equals("DVT") || hasSortingSupport) { //$NON-NLS-1$
			if(!hasTreatmentBatch) {
				btnSortBatch = new JScanButton(KeyEvent.VK_F9, res.getString("btnSortBatch"), new SortBatchAction()); //$NON-NLS-1$
				btnSortBatch.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/sortbatchcontrol.gif")); //$NON-NLS-1$
			}
		}

		try {
			this.tempMoveGarment = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TEMPMOVEGARMENT"); //$NON-NLS-1$
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		btnMoveGarment = new JScanButton(KeyEvent.VK_F7, res.getString("btnMoveGarment"), new MoveGarmentAction()); //$NON-NLS-1$
		btnMoveGarment.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/replaceitem.gif")); //$NON-NLS-1$

		saveColor = this.txtInscanDate.getBackground();

		this.hasVariableServices = false;

		try {
			this.hasVariableServices = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "VARIABLESERVICES"); //$NON-NLS-1$
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		if(this.hasVariableServices) {
			// The variable-charges button starts disabled; actionIDCodeScanned enables it for
			// customers with variable services.
			btnVariableCharges = new JScanButton(KeyEvent.VK_F12, res.getString("btnVariableCharges"), new VariableChargesAction()); //$NON-NLS-1$
			btnVariableCharges.setEnabled(false);
		}

		cbPoolItem = new JABSCheckBox(res.getString("lblPoolItem")) {
			@Override
			public void setEnabled(boolean b) {
				super.setEnabled(false);
			}
		};
		cbExtraFree = new JABSCheckBox(res.getString("lblExtraFree")) {
			@Override
			public void setEnabled(boolean b) {
				super.setEnabled(false);
			}};
		cbCustomerRelated = new JABSCheckBox(res.getString("lblCustRelated")) {
			@Override
			public void setEnabled(boolean b) {
				super.setEnabled(false);
			}
		};

		this.cbCustOwned =  new JABSCheckBox(res.getString("lblCustOwned")) {
			@Override
			public void setEnabled(boolean b) {
				super.setEnabled(false);
			}
		};

		// These calls reach the overrides, which pass false anyway, so the boxes start and stay
		// disabled.
		this.cbPoolItem.setEnabled(false);
		this.cbExtraFree.setEnabled(false);
		this.cbCustomerRelated.setEnabled(false);


		this.cbCustOwned.setEnabled(false);

		this.lblBoxes = new JLabel(res.getString("lblBoxes"));
		this.txtBoxes = new JABSRedisplayField();
		this.txtBoxes.setHorizontalAlignment(SwingConstants.RIGHT);
	}

	/**
	 * Lays out the form in an ABSGridBagPanel: the left side uses lineNo for one row per item
	 * detail in columns 1 to 4, while the right side, columns 5 to 7, stacks the optional counters
	 * from the product row down through lastColumLineNo, so each added counter moves the next one
	 * a row lower.
	 */
	private void jbInit() {
		//*******************************************************
		// Layout du panel
		//*******************************************************
		this.gridBagPanel = new ABSGridBagPanel();
		int lineNo = 1;
		this.gridBagPanel.addFilledComponent(this.titlePreviousScan, lineNo, 1, 4, 1, 2);
		this.gridBagPanel.addFilledComponent(this.titleGroup[1], lineNo, 5, 3, 1, 2);
		lineNo++;
		if(hasInternalcalcAndOverallUnique()) {
			this.gridBagPanel.addComponent(this.lblProcessingBU, lineNo, 1);
			this.txtProcessingBU.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			this.gridBagPanel.addFilledComponent(this.txtProcessingBU, lineNo, 2, 3, 1, 2);
		}
		// The washing process display spans four rows, or five when the processing unit row
		// exists.
		this.gridBagPanel.addFilledComponent(this.txtWashingProcess, lineNo, 5, 3, hasInternalcalcAndOverallUnique() ? 5 : 4, 1);
		lineNo++;
		this.gridBagPanel.addComponent(this.lblInRoute, lineNo, 1);
		this.txtInRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.gridBagPanel.addFilledComponent(this.txtInRoute, lineNo, 2, 3, 1, 2);
		lineNo++;
		addInfoBtn(false, lineNo);
		this.gridBagPanel.addComponent(this.lblCustomer, lineNo, 1);
		this.txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
		this.gridBagPanel.addFilledComponent(this.txtCustomer, lineNo, 2, 2, 1, 2);
		this.gridBagPanel.addAnchoredComponent(this.btnInfo, lineNo, 4, GridBagConstraints.EAST);
		lineNo++;
		this.gridBagPanel.addComponent(this.lblDepartment, lineNo, 1);
		this.txtDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.gridBagPanel.addFilledComponent(this.txtDepartment, lineNo, 2, 3, 1, 2);
		lineNo++;
		// Cleanroom mode uses a distribution point search row and a separate wearer row instead of
		// the combined wearer/consumption point row, and adds a container row.
		if(batchMode != BATCH_MODE_CLEANROOMBATCHES) {
			this.gridBagPanel.addComponent(this.lblWearerConsPoint, lineNo, 1);
			this.gridBagPanel.addFilledComponent(this.txtWearerConsPoint, lineNo, 2, 3, 1, 2);
		} else {
			this.gridBagPanel.addComponent(this.lblDistributionPoint, lineNo, 1);
			this.gridBagPanel.addFilledComponent(this.srfDistributionPoint, lineNo, 2, 3, 1, 2);
			lineNo++;
			this.gridBagPanel.addComponent(this.lblWearer, lineNo, 1);
			this.txtWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			this.gridBagPanel.addFilledComponent(this.txtWearer, lineNo, 2, 3, 1, 2);
		}

		if(batchMode == BATCH_MODE_CLEANROOMBATCHES) {
			lineNo++;
			this.gridBagPanel.addComponent(this.lblCurrentContainer, lineNo, 1);
			this.txtCurrentContainer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			this.gridBagPanel.addFilledComponent(this.txtCurrentContainer, lineNo, 2, 3, 1, 2);
		}
		
		lineNo++;
		this.gridBagPanel.addFilledComponent(this.titleGroup[2], lineNo, 1, 4, 1, 2);
		this.gridBagPanel.addFilledComponent(this.titleGroup[3], lineNo, 5, 3, 1, 2);
		lineNo++;
		int lastColumLineNo = lineNo;
		this.gridBagPanel.addComponent(this.lblProduct, lineNo, 1);
		this.txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.gridBagPanel.addFilledComponent(this.txtProduct, lineNo, 2, 3, 1, 2);
		if(this.batchMode == BATCH_MODE_GARMENTSORT) {
			JLabel lblPieces;
			this.gridBagPanel.addComponent(this.lblBoxes, lastColumLineNo, 5);
			this.txtBoxes.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
			this.gridBagPanel.addAnchoredComponent(this.txtBoxes, lastColumLineNo, 6, GridBagConstraints.EAST);
			lblPieces = new JLabel(res.getString("lblPieces"));
			this.gridBagPanel.addComponent(lblPieces, lastColumLineNo, 7);
			lastColumLineNo++;
			
		}
		lineNo++;
		this.gridBagPanel.addComponent(this.lblParentProduct, lineNo, 1);
		this.txtParentProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.gridBagPanel.addFilledComponent(this.txtParentProduct, lineNo, 2, 3, 1, 2);
		lineNo++;
		this.gridBagPanel.addComponent(this.lblStatus, lineNo, 1);
		this.txtStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		this.gridBagPanel.addFilledComponent(this.txtStatus, lineNo, 2, 1, 1, 2);
		this.gridBagPanel.addComponent(this.cbPoolItem, lineNo, 3);
		// The batch counter block is entered without batch jobs and without the DVT sorting
		// system, and in garment-batch sort and treatment-scan modes.
		if ((!this.useBatchJob && !dvtSortingsystem.equals("DVT")) || batchMode == BATCH_MODE_GARMENTSORT || batchMode == BATCH_MODE_TREATMENTSCAN) { //$NON-NLS-1$
			if(batchMode == BATCH_MODE_TREATMENTSCAN) {
				if(LastTreatmentBatchContainer.getInstance().hasBatch()) {
					try {
						CleanroomBatch b = LastTreatmentBatchContainer.getInstance().getBatch();

						this.gridBagPanel.addComponent(this.lblCleanroomBatchNumber, lastColumLineNo, 5);
						this.txtCleanroomBatchNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
						this.gridBagPanel.addAnchoredComponent(this.txtCleanroomBatchNumber, lastColumLineNo, 6, GridBagConstraints.EAST);
						this.txtCleanroomBatchNumber.setText(String.valueOf(b.getCleanRoomBatchNumber()));
						this.txtBatchTotal.setText(String.valueOf(ProxyAppServer.getInstance().getScanMgr().countCleanroomBatchContentsForBatch(b)));
					} catch (Exception e) {
						ExceptionHandler.handle(e);
					}
				}
				// The form listens for treatment batch changes to update the batch number display;
				// actionDestroy removes the listener.
				LastTreatmentBatchContainer.getInstance().addTreatmentBatchChangeListener(this);
				lastColumLineNo++;
			}
			// With treatment batches the batch total is left out until a batch is held.
			if(!hasTreatmentBatch || LastTreatmentBatchContainer.getInstance().hasBatch()) {
				JLabel lblPieces;
				this.gridBagPanel.addComponent(this.lblBatchTotal, lastColumLineNo, 5);
				this.txtBatchTotal.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
				this.gridBagPanel.addAnchoredComponent(this.txtBatchTotal, lastColumLineNo, 6, GridBagConstraints.EAST);
				lblPieces = new JLabel(res.getString("lblPieces"));
				this.gridBagPanel.addComponent(lblPieces, lastColumLineNo, 7);
				lastColumLineNo++;
			}
				
			
		}
		lineNo++;

		this.gridBagPanel.addComponent(this.lblLastStay, lineNo, 1);
		this.txtLastStay.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		this.gridBagPanel.addComponent(this.txtLastStay, lineNo, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		this.gridBagPanel.addComponent(this.cbExtraFree, lineNo, 3);
		// The weight row on the right appears only with a maximum batch weight outside cleanroom
		// mode; cleanroom mode gets its own weight panel below.
		if(settingInscanMaxBatchWeight > 0 && batchMode != BATCH_MODE_CLEANROOMBATCHES) {
			JLabel lblKg;
			this.gridBagPanel.addComponent(this.lblBatchWeight, lastColumLineNo, 5);
			this.txtBatchWeight.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
			this.gridBagPanel.addAnchoredComponent(this.txtBatchWeight, lastColumLineNo, 6, GridBagConstraints.EAST);
			lblKg = new JLabel(res.getString("lblKg"));
			this.gridBagPanel.addComponent(lblKg, lastColumLineNo, 7);
			lastColumLineNo++;
		}

		lineNo++;
		this.gridBagPanel.addComponent(this.lblFinishingMethod, lineNo, 1);
		this.gridBagPanel.addFilledComponent(this.txtFinishingMethod, lineNo, 2, 1, 1, 2);
		this.gridBagPanel.addComponent(this.cbCustomerRelated, lineNo, 3);
		// The day total is left out when batch jobs are used.
		if(!this.useBatchJob) {
			JLabel lblPieces;
			this.gridBagPanel.addComponent(this.lblDayTotal, lastColumLineNo, 5);
			this.txtDayTotal.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
			this.gridBagPanel.addAnchoredComponent(this.txtDayTotal, lastColumLineNo, 6, GridBagConstraints.EAST);
			lblPieces = new JLabel(res.getString("lblPieces"));
			this.gridBagPanel.addComponent(lblPieces, lastColumLineNo, 7);
			lastColumLineNo++;
		}
			
		lineNo++;
		this.gridBagPanel.addComponent(this.lblSince, lineNo, 1);
		this.txtSince.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		this.gridBagPanel.addComponent(this.txtSince, lineNo, 2, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		this.gridBagPanel.addComponent(this.cbCustOwned, lineNo, 3);
		this.gridBagPanel.addComponent(this.btnInscanDate, lastColumLineNo, 5);
		this.gridBagPanel.addAnchoredComponent(this.txtInscanDate, lastColumLineNo++, 6, GridBagConstraints.EAST);

		lineNo++;
		// Cleanroom batches show current and maximum weight with their units in a nested panel on
		// the right side.
		if(this.batchMode == BATCH_MODE_CLEANROOMBATCHES) {
			int line = 1;
			ABSGridBagPanel weightPanel = new ABSGridBagPanel();
			this.txtBatchWeight.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
			this.txtBatchMaxWeight.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
			weightPanel.addComponent(this.lblBatchWeight, line, 1);
			weightPanel.addComponent(this.txtBatchWeight, line, 2);
			weightPanel.addComponent(this.lblWeighingUnit1, line++, 3);
			weightPanel.addComponent(this.lblBatchMaxWeight, line, 1);
			weightPanel.addComponent(this.txtBatchMaxWeight, line, 2);
			weightPanel.addComponent(this.lblWeighingUnit2, line++, 3);
			this.gridBagPanel.addAnchoredComponent(weightPanel, lastColumLineNo, 5, 3, 2, GridBagConstraints.WEST);
			lastColumLineNo++;
		}
		this.contentPanel.setLayout(new BorderLayout());
		JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new BorderLayout());
		innerPanel.add(this.gridBagPanel, BorderLayout.CENTER);
		this.contentPanel.add(innerPanel, BorderLayout.NORTH);
	}

	public JScanButton getBtnNewBatch() {
		return btnNewBatch;
	}

	public int getBatchMode() {
		return batchMode;
	}

	public GarmentBatch getCurrentGarmentBatch() {
		return currentGarmentBatch;
	}

	/**
	 * Starts a new batch, zeroes the shown total (unless a treatment batch is held) and the
	 * weight, and in treatment-scan mode then offers to close the held batch or to select one.
	 */
	private class NewBatchAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			actionNewBatch();
			if(!LastTreatmentBatchContainer.getInstance().hasBatch()) {
				txtBatchTotal.setText(String.valueOf(0));
			}
			txtBatchWeight.setText(String.valueOf(0));
			if(batchMode == BATCH_MODE_TREATMENTSCAN) {
				if(LastTreatmentBatchContainer.getInstance().hasBatch()) {
					new CloseTreatmentBatchDialog(InScanForm.this, LastTreatmentBatchContainer.getInstance().getBatch());
				}
				else {
					new SelectTreatmentBatchJobDialog(InScanForm.this, true);
				}
			}
		}
	}

	/**
	 * Offers to close the current garment batch: option 0 closes and prints the batch cards in a
	 * background thread, 1 closes, 2 leaves it open. Returns true in every path.
	 */
	public boolean actionClose(){
		JButton first = new JButton(res.getString("btnClosePrintBatch"), ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Print.gif"));  //$NON-NLS-1$ //$NON-NLS-2$
		JButton second = new JButton(res.getString("btnCloseBatch"), ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));  //$NON-NLS-1$
		JButton third = new JButton(res.getString("btnLeaveBatchOpen"), ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/No.gif"));  //$NON-NLS-1$

		java.util.List<JButton> list = new ArrayList<JButton>(3);
		list.add(first);
		list.add(second);
		list.add(third);
		if(currentGarmentBatch!=null){
			int nRet = new JABSMultipleOptionsPanel(getParentFrame(), this,  res.getString("titleSelectBatch"), res.getString("msgBatchSelect1") + " " + String.valueOf(currentGarmentBatch.getGarmentBatchNumber()) + " " + res.getString("msgBatchSelect2"), null, list).showOptionsDialog();  //$NON-NLS-1$
			// Printing runs only for option 0 and only after the close on the server was
			// attempted.
			if(nRet==0 || nRet ==1){
				try {
					ProxyAppServer.getInstance().getScanMgr().closeGarmentBatch(currentGarmentBatch.getID());
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
				if(nRet==0){
					try {
						new MyPrintBatchCardsThread(currentGarmentBatch).start();
					} catch (Exception ex) {
						ExceptionHandler.handle(ex);
					}
				}
				txtWashingProcess.setText("");
			}
		}
		return true;
	}


	private class ContainerAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			actionContainer();
		}
	}

	private class NewContainerAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			actionNewContainer();
		}
	}
	/**
	 * Opens the customer container dialog for this cleanroom batch with the customer last shown in
	 * the customer field, replacing an earlier dialog.
	 */
	public void actionNewContainer() {
		if(customerContainerDialog != null) {
			customerContainerDialog.dispose();
		}

		DTONumber2 cleanroomBatchInfo = new DTONumber2(0, 0, 0, null);
		cleanroomBatchInfo.setID(this.cleanroomBatch.getID());
		cleanroomBatchInfo.setNumber(this.cleanroomBatch.getCleanRoomBatchNumber());
		cleanroomBatchInfo.setNumber2(this.txtCustomer.getPreviousCustomer().getNumber());
		cleanroomBatchInfo.setName(this.txtCustomer.getText());

		customerContainerDialog = new CustomerContainerInscanDialog(this.parentFrame, this, cleanroomBatchInfo);
		customerContainerDialog.setVisible(true);
	}

	/**
	 * Same dialog for a given customer, labelled with its number and name;
	 * customerContainerValidation uses this variant.
	 */
	public void actionNewContainer(Customer cust) {
		if(customerContainerDialog != null) {
			customerContainerDialog.dispose();
		}

		DTONumber2 cleanroomBatchInfo = new DTONumber2(0, 0, 0, null);
		cleanroomBatchInfo.setID(this.cleanroomBatch.getID());
		cleanroomBatchInfo.setNumber(this.cleanroomBatch.getCleanRoomBatchNumber());
		cleanroomBatchInfo.setNumber2(cust.getNumber());
		cleanroomBatchInfo.setName(""+cust.getNumber() + " " + cust.getName()); //$NON-NLS-1$ //$NON-NLS-2$

		customerContainerDialog = new CustomerContainerInscanDialog(this.parentFrame, this, cleanroomBatchInfo);
		customerContainerDialog.setVisible(true);
	}

	/**
	 * Opens a new sterilization date dialog for the item's customer, department and
	 * wearer/consumption point, replacing an earlier one.
	 */
	public void actionSterilizationDateNeeded(UniqueItemScanInfo newUniqueItemScanInfo) {
		if(sterilizationDateDialog != null) {
			sterilizationDateDialog.dispose();
		}
		sterilizationDateDialog = new SterilizationDateDialog(this.parentFrame, this, new DTOCode(newUniqueItemScanInfo.getCustomerNumber(), newUniqueItemScanInfo.getCustomerName()),
				new DTOCode(newUniqueItemScanInfo.getDepartmentNumber(), newUniqueItemScanInfo.getDepartmentDescription()),
				new DTOCode(newUniqueItemScanInfo.getWearerConsNumber(), newUniqueItemScanInfo.getWearerConsDescription()));
	}

	/**
	 * The reader is paused while the container dialog is created and shown, and started again
	 * after setVisible returns.
	 */
	public void actionContainer(){
		IDCodeField.stopReading();
		if (containerInscanFrame != null) {
			containerInscanFrame.dispose();
		}
		containerInscanFrame = new ContainerInscanDialog(this.parentFrame, this);
		containerInscanFrame.setVisible(true);
		IDCodeField.startReading();

	}
	/**
	 * On a touch screen workstation with a touch screen page for the application number passed,
	 * the touch version opens; otherwise, or when that check fails, the normal count form.
	 */
	private class CountAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			if (ABSSettings.getWorkstationSettings().isTouchScreenConnected()) {
				boolean existsTSPage = false;
				try {
					existsTSPage = ProxyAppServer.getInstance().getPWBMgr().existsTouchScreenPageForApplication(2);
				}
				catch (Exception f) {
					ExceptionHandler.handleWithLogOnly(f, ""); //$NON-NLS-1$
				}
				if (existsTSPage) {
					actionCountTS();
				}
				else {
					actionCount();
				}
			}
			else {
				actionCount();
			}
		}
	}

	private class ChipBarAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			actionChipBar();
		}
	}

	/**
	 * Opens the soil count entry form in its own frame. With batch jobs the count date is
	 * yesterday when CHANGESCANDATE is 0, or the stored inscan date when it is above 0. For an
	 * item with customer id above 1, customer and department are passed after the frame is shown.
	 */
	public void actionCount() {
		soilCountEntryFrame = new JFrame(res.getString("titleSoil_Count_Entry")); //$NON-NLS-1$
		soilCountEntryFrame.setIconImage(parentFrame.getIconImage());
		JPanel contentPane = (JPanel)soilCountEntryFrame.getContentPane();
		contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
		contentPane.setLayout(new BorderLayout());
		soilCountEntryForm = new SoilCountEntryPerConsPointForm(soilCountEntryFrame, true);
		((SoilCountEntryPerConsPointForm)soilCountEntryForm).setFromInscan(this);
		Date yesterday = ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()), -1);
		if(useBatchJob && changeScanDate == 0) {
			soilCountEntryForm.setCountDate(yesterday);
		}
		else if (useBatchJob && changeScanDate > 0) {
			soilCountEntryForm.setCountDate(getDateForInscan());
		}

		Customer cust = null; Department dept = null;
		if (uniqueItemScanInfo != null && uniqueItemScanInfo.getCustomerID()>1){
			// If loading the full customer fails, a customer holding only the id is used, and the
			// scan info then overwrites its number, name and default unit.
			Customer customer = new Customer(uniqueItemScanInfo.getCustomerID());
			try {
				customer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(uniqueItemScanInfo.getCustomerID());
			} catch (ServerArchipelException ex) {
				ExceptionHandler.handle(ex);
			}
			customer.setNumber(uniqueItemScanInfo.getCustomerNumber());
			customer.setName(uniqueItemScanInfo.getCustomerName());
			customer.setDefaultBU(new BusinessUnit(uniqueItemScanInfo.getCustomerDefaultBUID()));
			Department department = new Department(uniqueItemScanInfo.getDepartmentID());
			cust = customer;
			dept = department;
		}else{
			soilCountEntryForm.setCustomer(null);
		}

		contentPane.add(soilCountEntryForm);
		soilCountEntryFrame.pack();
		soilCountEntryFrame.setLocationRelativeTo(parentFrame);
		soilCountEntryFrame.addWindowListener(new PortWindowListener(){
			public void windowClosing(WindowEvent e) {
				soilCountEntryForm.actionExit();

			}
		});
		if (uniqueItemScanInfo != null && uniqueItemScanInfo.getCustomerID() > 1) {
			soilCountEntryForm.setFocusToTable();
		}
		soilCountEntryFrame.setVisible(true);
		if(cust != null){ soilCountEntryForm.setCustomer(cust); soilCountEntryForm.setDepartment(dept, uniqueItemScanInfo.getDistributionPointID()); }
	}

	/**
	 * Opens the touch screen count dialog with the last item's customer, department and
	 * consumption point ids, or -1 for each without an item whose customer id is above 1; the
	 * dialog is disposed in finally once its constructor has returned.
	 */
	private void actionCountTS() {
		TSAppSoilCountEntryPerConsumptionPointDialog countApp = null;
		try {
			// use the customer, department and consumption point of the last scanned item
			long cust_id = -1, dep_id = -1, distrib_id = -1;
			if (uniqueItemScanInfo != null && uniqueItemScanInfo.getCustomerID() > 1) {
				cust_id = uniqueItemScanInfo.getCustomerID();
				dep_id = uniqueItemScanInfo.getDepartmentID();
				distrib_id = uniqueItemScanInfo.getWearerConsID();
			}

			countApp = new TSAppSoilCountEntryPerConsumptionPointDialog(getParentFrame(), cust_id, dep_id, distrib_id);
			countApp.addWindowListener(new PortWindowListener());
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		finally {
			if (countApp != null) {
				countApp.dispose();
				countApp = null;
			}
		}
	}

	/**
	 * Reprints the label of the last scanned item through the preview dialog. Input and the
	 * reprint button are disabled first and re-enabled when the dialog is disposed or on error.
	 * The preview is shown only when the layout differs from the one used last time.
	 */
	public void reprintLabel() {
		try{
			if (uniqueItemScanInfo == null) return;
			this.IDCodeField.setEditable(false);
			this.IDCodeField.setEnabled(false);
			this.btnReprintLabel.setEnabled(false);
			LabelPrinter labelPrinter = null;
			UniqueItem uniqueItem = (UniqueItem)ProxyAppServer.getInstance().getScanMgr().getUniqueItem(prevIDCode, isAMM, hasInternalcalcAndOverallUnique());
			LabelLayout labelLayout = (LabelLayout)ProxyAppServer.getInstance().getGarmentMgr().genericLoad(uniqueItemScanInfo.getLabelLayoutID(), LabelLayout.class);
			if(oldLabelLayout != null && oldLabelLayout.getID() == labelLayout.getID())
				show = false;
			else {
				oldLabelLayout = labelLayout;
				show  = true;
			}
			new PrintLabelPreviewDialog(parentFrame, uniqueItem, 1, labelPrinter, labelLayout, 1, show) {
				@Override
				public void dispose() {
					btnReprintLabel.setEnabled(true);
					IDCodeField.setEditable(true);
					IDCodeField.setEnabled(true);
					IDCodeField.requestFocusInWindow();
					super.dispose();
				}
			};
		} catch(Exception ex) {
			this.IDCodeField.setEnabled(true);
			this.btnReprintLabel.setEnabled(true);
			ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_retrieve_label")); //$NON-NLS-1$
		}
		finally
		{
			// The field is made editable again in every case, while its enabled state is restored
			// by the dialog's dispose or by the catch block.
			this.IDCodeField.setEditable(true);
			this.IDCodeField.requestFocusInWindow();
		}
	}

	/**
	 * Opens the make-unique form for customer-owned items, with the last item's customer when its
	 * id is above 1. The ID code field and the button stay disabled until the frame is closed, and
	 * the form's ports are opened when its window opens.
	 */
	public void actionChipBar() {
		IDCodeField.setEnabled(false);
		btnChipBar.setEnabled(false);
		makeUniqueCustomerOwnedItemsFrame = new JFrame();
		makeUniqueCustomerOwnedItemsFrame.setTitle(res.getString("titleMakeUnique"));
		makeUniqueCustomerOwnedItemsFrame.setIconImage(parentFrame.getIconImage());
		JPanel contentPane = (JPanel)makeUniqueCustomerOwnedItemsFrame.getContentPane();
		contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
		contentPane.setLayout(new BorderLayout());
		makeUniqueCustomerOwnedItemsForm = new MakeUniqueCustomerOwnedItemsForm(makeUniqueCustomerOwnedItemsFrame, true, this);
		makeUniqueCustomerOwnedItemsForm.setTitle(res.getString("titleMakeUnique"));
		contentPane.add(makeUniqueCustomerOwnedItemsForm);
		makeUniqueCustomerOwnedItemsFrame.pack();
		makeUniqueCustomerOwnedItemsFrame.setLocationRelativeTo(this.parentFrame);
		Customer customer = null;
		try {
			if((uniqueItemScanInfo != null) && (uniqueItemScanInfo.getCustomerID()>1)) {
				customer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(uniqueItemScanInfo.getCustomerID());
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		makeUniqueCustomerOwnedItemsForm.setCustomer(customer);

		makeUniqueCustomerOwnedItemsForm.setInscanDate(m_Date);

		makeUniqueCustomerOwnedItemsFrame.setVisible(true);
		makeUniqueCustomerOwnedItemsFrame.setAlwaysOnTop(true);

		makeUniqueCustomerOwnedItemsFrame.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				try {
					makeUniqueCustomerOwnedItemsForm.openComports();
				} catch(Exception f) {
					ExceptionHandler.handleWithLogOnly(f, "Error"); //$NON-NLS-1$
				}
			}
			public void windowClosing(WindowEvent e) {
				makeUniqueCustomerOwnedItemsForm.actionExit();
			}
			public void windowClosed(WindowEvent e) {
				IDCodeField.setEnabled(true);
				btnChipBar.setEnabled(true);
				IDCodeField.requestFocus();
			}
		});
	}

	/**
	 * Closes the form: returns false when the base refuses or when the container or move-garment
	 * dialog refuses to close. Otherwise it offers to close an open garment batch, closes the
	 * child windows, releases the batch job on the server and forgets the garment batch.
	 */
	public boolean actionDestroy(){
		boolean ret = super.actionDestroy();
		if(!ret) {
			return false;
		}
		if (containerInscanFrame != null) {
			if(!containerInscanFrame.actionClose()) {
				return false;
			}
		}
		LastTreatmentBatchContainer.getInstance().removeTreatmentBatchChangeListener(this);
		addInfoBtn(false, hasInternalcalcAndOverallUnique() ? 5 : 4);

		if(currentGarmentBatch!=null){
			JButton first = new JButton(res.getString("btnClosePrintBatch"), ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Print.gif"));  //$NON-NLS-1$ //$NON-NLS-2$
			JButton second = new JButton(res.getString("btnCloseBatch"), ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));  //$NON-NLS-1$ //$NON-NLS-2$
			JButton third = new JButton(res.getString("btnLeaveBatchOpen"), ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/No.gif"));  //$NON-NLS-1$

			java.util.List<JButton> list = new ArrayList<JButton>(3);
			list.add(first);
			list.add(second);
			list.add(third);

			int nRet = new JABSMultipleOptionsPanel(getParentFrame(), this,
					res.getString("titleSelectBatch"), res.getString("msgBatchSelect1") + " " + String.valueOf(currentGarmentBatch.getGarmentBatchNumber()) + " " + res.getString("msgBatchSelect2"),  //$NON-NLS-1$
					null, list).showOptionsDialog();

			if(nRet==0 || nRet ==1){
				try {
					ProxyAppServer.getInstance().getScanMgr().closeGarmentBatch(currentGarmentBatch.getID());
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
				if(nRet==0){
					try {
						new MyPrintBatchCardsThread(currentGarmentBatch).start();
					} catch (Exception e) {
						ExceptionHandler.handle(e);
					}
				}
			}
		}

		if (soilCountEntryFrame != null) {
			soilCountEntryFrame.dispose();
		}
		if(soilCountEntryForm != null) {
			soilCountEntryForm.actionDestroy();
		}
		if(customerContainerDialog != null) {
			customerContainerDialog.actionClose();
		}
		if(sterilizationDateDialog != null) {
			sterilizationDateDialog.dispose();
		}
		if(makeUniqueCustomerOwnedItemsFrame != null) {
			makeUniqueCustomerOwnedItemsFrame.dispose();
		}
		if(makeUniqueCustomerOwnedItemsForm != null) {
			makeUniqueCustomerOwnedItemsForm.actionDestroy();
		}
		if(multiReadScanDialog != null) {
			multiReadScanDialog.dispose();
		}
		if (sortBatchDialog != null) {
			sortBatchDialog.actionClose();
		}
		if (dateInscanDialog != null) {
			dateInscanDialog.dispose();
		}
		if (routeInscanDialog != null) {
			routeInscanDialog.dispose();
		}
		if (moveGarmentDialog != null) {
			if(!moveGarmentDialog.actionClose()){
				return false;
			}
			moveGarmentDialog.dispose();
		}
		if (txtCustomer != null) {
			txtCustomer.disposeInstructionsScreen();
		}
		// The batch job is released whatever the mode; a failure is handled and does not stop
		// closing.
		try {
			ProxyAppServer.getInstance().getScanMgr().releaseBatchJob(true);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		currentGarmentBatch=null;
		return true;
	}


	protected boolean processException(Throwable thr, ScanEvent se) {
		// A server error whose original message contains "reissue" after its first character asks
		// to reissue; on Yes the item is created and the scan runs again, returning false, while a
		// failure there goes to the base handling.
		if (thr instanceof ServerArchipelException && ((ServerArchipelException) thr).getOriginalMessage().indexOf("reissue") > 0) { //$NON-NLS-1$
			int ret = JOptionPane.showConfirmDialog(this, res.getString("msgReissue"), res.getString("Question"), JOptionPane.YES_NO_OPTION);  //$NON-NLS-1$  //$NON-NLS-2$
			if (ret == JOptionPane.YES_OPTION) {
				try {
					ProxyAppServer.getInstance().getScanMgr().createUniqueItemFromRag();
				} catch(Exception e) {
					return super.processException(e, null);
				}
				scanPerformed(se);
				return false;
			}
		}
		if(thr instanceof ScanException) {
			// A ScanException with box number -999 also shows its message in the message area and
			// in an accept dialog before the base handling.
			if(((ScanException) thr).getBoxNumber()== -999) {
				ScanException ex = (ScanException)thr;
				txtMessageArea.setText(ex.getMessage());
				AcceptMessageDialog dialog = new AcceptMessageDialog(getParentFrame(), res.getString("msgWarning"), ex.getMessage() + " \n" + res.getString("msgRegistredAsDelivered"), true);
				dialog.setVisible(true);
			}
		}
		return super.processException(thr, null);
	}

	private class MultiReadScanAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			actionMultiReadScan();
		}
	}

	/**
	 * Disposes any earlier multi-read dialog, shuts the single reader down and opens the dialog on
	 * the event dispatch thread.
	 */
	public void actionMultiReadScan() {
		if(multiReadScanDialog != null) {
			multiReadScanDialog.dispose();
		}

		IDCodeField.stopReading();
		IDCodeField.shutdown();
		ABSUtil.executeOnEventDispatchThreadSilently(() -> openMultiread());

	}

	public void openMultiread() {
		// Uses the date dialog's date when one exists, else the inscan date; the single reader is
		// re-initialised and restarted after the dialog is created.
		multiReadScanDialog = new MultiReadScanDialog(parentFrame, this, countInfo, dateInscanDialog != null ? dateInscanDialog.getInscanDate() : m_Date);
		IDCodeField.initializeAndStartReading();
		IDCodeField.startReading();
	}

	/**
	 * After the base count update, the item weight is added when a maximum batch weight is set
	 * outside cleanroom mode; cleanroom mode always adds the weight and increments its own total.
	 */
	public void incrementCountInfo() {
		super.incrementCountInfo();
		if(this.settingInscanMaxBatchWeight > 0 && this.batchMode != BATCH_MODE_CLEANROOMBATCHES) {
			countInfo.setCurrentBatchWeight(countInfo.getCurrentBatchWeight() + uniqueItemScanInfo.getProductWeight());
		}
		if(this.batchMode == BATCH_MODE_CLEANROOMBATCHES) {
			countInfo.setCurrentBatchWeight(countInfo.getCurrentBatchWeight() + uniqueItemScanInfo.getProductWeight());
			countInfo.setCleanroomBatchTotal(countInfo.getCleanroomBatchTotal() + 1);
		}
	}

	/**
	 * For inscan batches a fresh batch number is fetched and its label printed; the batch weight
	 * restarts at 0 in every mode.
	 */
	public void initializeCountInfo() {
		super.initializeCountInfo();
		if(batchMode == BATCH_MODE_INSCAN) {
			try {
				countInfo.setCurrentBatchNo(ProxyAppServer.getInstance().getConfigurationMgr().getNextBatchNrInscan(ABSSettings.getCurrentBusinessUnit().getID()));
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			actionPrintBatchNr();
		}
		countInfo.setCurrentBatchWeight(0.0d);
	}

	public void actionPrintBatchNr() {
		actionPrintBatchNr(parentFrame, countInfo.getCurrentBatchNo());
	}

	/**
	 * Static so it can print for any frame and number; errors show a dialog with text from a
	 * freshly loaded bundle.
	 */
	public static void actionPrintBatchNr(Frame parentFrame, String batchNumber) {
		try {
			ReportEngineNew ren = new ReportEngineNew("BatchNumberLabel.rpt"); //$NON-NLS-1$
			ren.setParameter("{?PARAM_BATCHNUMBER}",batchNumber); //$NON-NLS-1$
			PrintingEngineManager.getInstance().print(ren);
		} catch (Exception e) {
			ABSResourceBundle res = ABSResourceBundle.getBundle("Inscan_Res"); //$NON-NLS-1$
			ExceptionHandler.handleWithDialog(e, res.getString("Error")); //$NON-NLS-1$
		}

	}

	private class QuitAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			actionQuit();
		}
	}

	public void actionQuit() {
	}
	
	
	private class CloseAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			actionCloseCleanroombatch();
		}
	}

	public void actionCloseCleanroombatch() {
	}

	/**
	 * Keeps day, box and batch totals and the inscan date across the base clear. In cleanroom mode
	 * the distribution point survives for a pool item or before the first scan; otherwise the pool
	 * distribution point id is reset to -1.
	 */
	protected void clearAllFields(JPanel panel) {
		String dayTotal = txtDayTotal.getText();
		String boxNo = txtBoxes.getText();
		String batchTotal = txtBatchTotal.getText();
		DistributionPoint dpForPool = null;
		boolean cbPoolItemSelected = cbPoolItem.isSelected();
		boolean firstScan = txtProduct.getText().isEmpty() || ("").equals(txtProduct.getText().trim());
		if((!cbPoolItemSelected && !firstScan) || batchMode != BATCH_MODE_CLEANROOMBATCHES ) {
			countInfo.setDistrPointIdForPool(-1);
		} else {
			dpForPool = (DistributionPoint)srfDistributionPoint.getPersistentObject();
		}
		super.clearAllFields(panel);
		txtDayTotal.setText(dayTotal);
		txtBoxes.setText(boxNo);
		setInscanDate(m_Date);
		txtBatchTotal.setText(batchTotal);
		if (batchMode == BATCH_MODE_GARMENTSORT && currentGarmentBatch != null) {
			txtWashingProcess.setText(String.valueOf(currentGarmentBatch.getGarmentBatchNumber()));
		}
		if(batchMode == BATCH_MODE_CLEANROOMBATCHES && dpForPool != null) {
			try {
				cbPoolItem.setSelected(cbPoolItemSelected);
				setDistributionPoint(dpForPool);
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			}
		}
	}

	/**
	 * Cleanroom mode shows its own batch total; the other modes the normal one.
	 */
	public void refreshCountInfoOnScreen() {
		if(batchMode == BATCH_MODE_CLEANROOMBATCHES) {
			txtBatchTotal.setText("" + countInfo.getCleanroomBatchTotal()); //$NON-NLS-1$
		} else {
			txtBatchTotal.setText("" + countInfo.getBatchTotal()); //$NON-NLS-1$
		}
		txtDayTotal.setText(""+ countInfo.getDayTotal()); //$NON-NLS-1$
	}

	/**
	 * Pads the number to eight characters with '0' and inserts dashes after the second and fourth:
	 * 123456 becomes 00123456 and then 00-12-3456.
	 */
	private void displayBatchJobNr() {
		String text=ABSUtil.LeftPad(String.valueOf(batchnumber), 8, '0');
		text = text.substring(0, 2)+"-"+text.substring(2, 4)+"-"+text.substring(4);
		if(titleGroup!=null)
			titleGroup[3].setText(res.getString("title3") + "/" + res.getString("lblBatchNr") + " " + text); //$NON-NLS-1$
	}

	/**
	 * Opens a new sort batch control dialog each time; actionDestroy closes the one held last.
	 */
	private class SortBatchAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			sortBatchDialog = new SortBatchControlDialog(parentFrame);
			sortBatchDialog.setVisible(true);
		}
	}

	/**
	 * Runs after a scan is processed: with WSP and acceptance it rereads the batch job number;
	 * then it fills the washing process field for garment-batch sort, for sorting support (sort
	 * batch colour, number and its sound), or for INSCANDISPLAYAREA 1. Errors are handled here.
	 */
	public void actionsAfterProcess(boolean accept) {
		if(accept && useWsp) {
			try {
				batchnumber = ProxyAppServer.getInstance().getScanMgr().getCurrentBatchJobNumber();
				displayBatchJobNr();
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
		try {
			if(hasGarmentBatchSort && batchMode == BATCH_MODE_GARMENTSORT) {
				if( uniqueItemScanInfo.getSortInfoColor() != null) {
					txtWashingProcess.setBackground(obvatia.util.ABSUtil.getColorFromHexaValue(uniqueItemScanInfo.getSortInfoColor()));
				}
				txtWashingProcess.setText(String.valueOf(currentGarmentBatch.getGarmentBatchNumber()));
				try {
					int nrOfBoxes = ProxyAppServer.getInstance().getScanMgr().getNumberOfBoxesInBatch(currentGarmentBatch.getID());
					txtBoxes.setText(String.valueOf(nrOfBoxes));
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
			} else if(hasSortingSupport) {
				txtWashingProcess.setBackground(this.getBackground());
				txtWashingProcess.setText(null);
				SortBatchContents sortBatchContents = ProxyAppServer.getInstance().getGarmentMgr().getSortBatchContentsForOutscan(uniqueItemScanInfo.getId(), 1);
				if(sortBatchContents != null) {
					txtWashingProcess.setBackground(obvatia.util.ABSUtil.getColorFromHexaValue(sortBatchContents.getSortBatch().getColor()));
					txtWashingProcess.setText(sortBatchContents.getSortBatch().getBatchNumber() + ""); //$NON-NLS-1$

					SoundConfiguration soundConfig = ProxyAppServer.getInstance().getGarmentMgr().getSoundConfigurationForEvent("Sort", sortBatchContents.getSortBatch().getBatchNumber() + ""); //$NON-NLS-1$ //$NON-NLS-2$
					if(soundConfig != null) {
						SoundPlayer.playSound(soundConfig.getSound());
					}
				}
			} else if (settingInscanDisplayArea == 1) {
				txtWashingProcess.setBackground(obvatia.util.ABSUtil.getColorFromHexaValue(uniqueItemScanInfo.getSortInfoColor()));
				txtWashingProcess.setForeground(Color.BLACK);
				// Example: info1 "A" and info2 "B" give "A/B"; an empty info1 with info2 "B" gives
				// "-/B"; with neither the field is cleared.
				if (uniqueItemScanInfo.getSortingInfo1() != null && !uniqueItemScanInfo.getSortingInfo1().isEmpty()) {
					txtWashingProcess.setText(uniqueItemScanInfo.getSortingInfo1() + "/" + uniqueItemScanInfo.getSortingInfo2(), "");
				} else if (uniqueItemScanInfo.getSortingInfo2() != null && !uniqueItemScanInfo.getSortingInfo2().isEmpty()) {
					txtWashingProcess.setText("-/" + uniqueItemScanInfo.getSortingInfo2(), "");
				} else {
					txtWashingProcess.setText(null);
				}
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}
	private class MoveGarmentAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			actionMoveGarment();
		}
	}
	/**
	 * Pauses the reader while the move-garment dialog is replaced and shown.
	 */
	public void actionMoveGarment() {
		IDCodeField.stopReading();
		if (this.moveGarmentDialog != null) {
			this.moveGarmentDialog.dispose();
			this.moveGarmentDialog = null;
		}
		moveGarmentDialog = new MoveGarmentScanDialog(this.parentFrame, this);
		this.moveGarmentDialog.setVisible(true);
		IDCodeField.startReading();
	}

	/**
	 * Returns focus to the ID code field when a child window closes.
	 */
	public class PortWindowListener extends WindowAdapter{

		public void windowOpened(WindowEvent e) {
		}

		public void windowClosed(WindowEvent e){
			IDCodeField.requestFocus();
		}
	}

	/**
	 * Prints the batch cards of a garment batch in the background; as a daemon thread it does not
	 * keep the JVM alive. The report language is the current language when it translates
	 * descriptions, else the plant language, reloaded from the server.
	 */
	private class MyPrintBatchCardsThread extends Thread {
		GarmentBatch garmentBatch;
		MyPrintBatchCardsThread(GarmentBatch garmentBatch) throws RemoteException {
			super();
			setDaemon(true);
			this.garmentBatch = garmentBatch;
		}

		public void run() {
			try {
				if(this.garmentBatch != null){
					ReportEngineNew ren = new ReportEngineNew("BatchCards.rpt"); //$NON-NLS-1$
					Language language = null;
					if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
						language = ABSSettings.getCurrentLanguage();
					} else {
						language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
					}
					language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
					ren.setParameter("{?PARAM_WORKSTATION_CODE}", String.valueOf(ABSSettings.getWorkstationSettings().getCode())); //$NON-NLS-1$
					ren.setParameter("{?PARAM_LANGUAGECODE}",language.getCode()); //$NON-NLS-1$
					ren.setParameter("{?PARAM_BATCH_ID}", String.valueOf(this.garmentBatch.getID())); //$NON-NLS-1$
					ren.setParameter("{?PARAM_GARMENTS}", "true"); //$NON-NLS-1$ //$NON-NLS-2$
					PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 0, "GarmentBatch", true, ren.getNoOfCopies(), ABSSettings.getWorkstationSettings()); //$NON-NLS-1$
				}
			}
			catch	(Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}

	}

	/**
	 * Blue text marks an item with images.
	 */
	public void updateNumberOfImagesPerItem(int numberOfImages) {
		btnImage.setForeground(numberOfImages > 0 ? Color.BLUE : SAV_FG);
	}

	/**
	 * Starts a new batch and resets count and weight. For inscan batches without batch jobs, the
	 * next number comes from the item's business unit when overall unique codes are used, the
	 * workstation settings are reloaded, the label printed and the server told. With batch jobs a
	 * new one is created or picked and the button disabled. In garment-batch sort the operator may
	 * close, print or keep the batch first; option 3 cancels.
	 */
	public void actionNewBatch() {
		countInfo.setBatchTotal(0);
		txtBatchTotal.setText("0");//$NON-NLS-1$
		txtBatchWeight.setText("0");//$NON-NLS-1$
		txtBatchWeight.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
		countInfo.setCurrentBatchWeight(0.0d);

		if (batchMode == BATCH_MODE_INSCAN && !useBatchJob) {
			try{
				long buID = ABSSettings.getCurrentBusinessUnit().getID();
				if(uniqueItemScanInfo != null && hasInternalcalcAndOverallUnique()) {
					buID = uniqueItemScanInfo.getBusinessUnitID();
				}
				countInfo.setCurrentBatchNo(ProxyAppServer.getInstance().getConfigurationMgr().getNextBatchNrInscan(buID));
				updateWorkstationSettings();
			}catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
			(this.titleGroup[3]).setText(res.getString("title3") + "/" + res.getString("lblBatchNr") + " " + countInfo.getCurrentBatchNo());//$NON-NLS-1$ //$NON-NLS-2$
			actionPrintBatchNr();
			try {
				ProxyAppServer.getInstance().getScanMgr().setScanMode(batchMode, countInfo.getCurrentBatchNo());
			}
			catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
		
		if (useBatchJob) {
			if(batchJobInScan==0) {
				try {
					batchnumber = ProxyAppServer.getInstance().getScanMgr().createNewBatchJob(ABSSettings.getCurrentPlantDepartment()).getBatchnumber();
					displayBatchJobNr();
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
				this.btnNewBatch.setEnabled(false);
			}
			if (batchJobInScan == 1) {
				BatchJob currentBatchJob = new SelectBatchJobDialog(getParentFrame(), getAccessLevel()).showSelectionDialog();
				batchnumber = currentBatchJob != null ? currentBatchJob.getBatchnumber() : -1;
				displayBatchJobNr();
				this.btnNewBatch.setEnabled(false);
			}
		}
		
		if(batchMode == BATCH_MODE_GARMENTSORT){
			JButton first = new JButton(res.getString("btnClosePrintBatch"), ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Print.gif"));  //$NON-NLS-1$ //$NON-NLS-2$
			JButton second = new JButton(res.getString("btnCloseBatch"), ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));  //$NON-NLS-1$ //$NON-NLS-2$
			JButton third = new JButton(res.getString("btnLeaveBatchOpen"), ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/No.gif"));  //$NON-NLS-1$
			JButton fourth = new JButton(res.getString("btnCancel"), ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));  //$NON-NLS-1$

			java.util.List<JButton> list = new ArrayList<JButton>(4);
			list.add(first);
			list.add(second);
			list.add(third);
			list.add(fourth);
			if(currentGarmentBatch!=null){
				int nRet = new JABSMultipleOptionsPanel(getParentFrame(), this,
						res.getString("titleSelectBatch"), res.getString("msgBatchSelect1") + " " + String.valueOf(currentGarmentBatch.getGarmentBatchNumber()) + " " + res.getString("msgBatchSelect2"),  //$NON-NLS-1$
						null, list).showOptionsDialog();

				if(nRet==0 || nRet ==1){
					try {
						ProxyAppServer.getInstance().getScanMgr().closeGarmentBatch(currentGarmentBatch.getID());
					} catch (Exception ex) {
						ExceptionHandler.handle(ex);
					}
					if(nRet==0){
						try {
							new MyPrintBatchCardsThread(currentGarmentBatch).start();
						} catch (Exception ex) {
							ExceptionHandler.handle(ex);
						}
					}
					txtWashingProcess.setText("");
				}
				// Options 0 and 1 open the selection with the batch treated as closed; option 2
				// keeps the current batch when nothing else is picked.
				if(nRet==0 || nRet ==1 || nRet ==2){
					openGarmentBatchSelection(nRet==0 || nRet ==1);
				}

			}else{
				openGarmentBatchSelection(true);
			}
		}
		txtMessageArea.setBackground(ABSScanSettings.COLOR_OK);
		changeMessageColor(txtMessageArea, Color.WHITE);
		txtMessageArea.setText("");
	}

	/**
	 * Reloads the workstation and copies the business unit's current batch number into the local
	 * settings; errors are only logged.
	 */
	public void updateWorkstationSettings(){
		try {
			Workstation ws = (Workstation)ProxyAppServer.getInstance().getConfigurationMgr().getWorkstation(ABSSettings.getWorkstationSettings().getID());
			BusinessUnit buInfo = (BusinessUnit)ProxyAppServer.getInstance().getPlantMgr().getBusinessUnitInfo(ABSSettings.getCurrentBusinessUnit().getID());
			ABSSettings.setWorkstationSettings(ws);
			ABSSettings.getCurrentBusinessUnit().setCurrentBatchNo(buInfo.getCurrentBatchNo());
		} catch (Exception e) {
			ExceptionHandler.addToLog("Erroro on updateWorkstation: " + e.getMessage());
		}
	}

	/**
	 * Asks only for batch inscan, when the workstation and business unit batch numbers are both
	 * known and differ; option 0 continues the business unit's batch. Returns false when no
	 * question is shown or another answer is given, which makes the caller create a new batch job.
	 */
	private boolean continueWithPrevBatch(){
		if(!hasBatchInscan) {
			return false;
		}
		boolean ret = false;
		if(((ABSSettings.getWorkstationSettings().getCurrentBatchNo() != null)&& (ABSSettings.getCurrentBusinessUnit().getCurrentBatchNo() != null)
				&& !ABSSettings.getWorkstationSettings().getCurrentBatchNo().equals(ABSSettings.getCurrentBusinessUnit().getCurrentBatchNo()))){
			Object[] options ={res.getString("msgBUChanged1") + " " +ABSSettings.getCurrentBusinessUnit().getCurrentBatchNo(), res.getString("msgBUChanged2") } ; //$NON-NLS-1$ //$NON-NLS-2$

			UIManager.put("OptionPane.okButtonIcon", null);
			UIManager.put("OptionPane.cancelButtonIcon", null);
			Object font = UIManager.get("OptionPane.messageFont");
			UIManager.put("OptionPane.messageFont", new Font(ABSSettings.getABSFontName(),Font.BOLD, 16));

			if (JIDCodeField.THROW_EXCEPTION) {
				int nRet = JOptionPane.showOptionDialog(this,
						res.getString("msgBUChanged"), res.getString("msgWarning"), JOptionPane.OK_CANCEL_OPTION,  //$NON-NLS-1$ //$NON-NLS-2$
						JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
				if(nRet == 0){
					ret = true;
				}
			}
			resetUINormalBatchSelectionDialog(font);
		}
		return ret;
	}

	/**
	 * countInfo's value is what customerContainerValidation requires, and the field text decides
	 * whether the container dialog opens again.
	 */
	public void setCurrentCustomerContainer(String customerContainerId) {
		countInfo.setCustomerContainer(customerContainerId);
		txtCurrentContainer.setText(customerContainerId);
	}

	/**
	 * Receives the sterilization date; sterilizationDateValidation refuses the item while it is
	 * null.
	 */
	public void setSterilizationDate(Date sterilDate) {
		sterilizationDate = sterilDate;
	}

	/**
	 * Treatment batch listener: shows the selected batch number and its content count, or hides
	 * the number when the batch is cleared.
	 */
	@Override
	public void cleanroomBatchSelected(CleanroomBatch selectedCleanroomBatch) {
		if (selectedCleanroomBatch != null) {
			try {
				this.lblCleanroomBatchNumber.setVisible(true);
				this.txtCleanroomBatchNumber.setVisible(true);
				this.txtCleanroomBatchNumber.setText(String.valueOf(selectedCleanroomBatch.getCleanRoomBatchNumber()));
				this.txtBatchTotal.setText(String.valueOf(ProxyAppServer.getInstance().getScanMgr().countCleanroomBatchContentsForBatch(selectedCleanroomBatch)));
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		} else {
			this.lblCleanroomBatchNumber.setVisible(false);
			this.txtCleanroomBatchNumber.setVisible(false);
		}
	}

	/**
	 * Shows a picked distribution point and validates its customer for the cleanroom batch; on
	 * success the next scan skips customer validation once. A refused customer gets a message and
	 * the selection is cleared; every exception is then passed to the handler as well.
	 */
	private void actionSelectDistributionPoint() {
		try {
			DistributionPoint selectedDistributionPoint = (DistributionPoint)srfDistributionPoint.getPersistentObject();
			if(selectedDistributionPoint != null) {
				setDistributionPoint(selectedDistributionPoint);
				customerValidation(selectedDistributionPoint.getDepartment().getCustomer().getID());
				countInfo.setDistrPointIdForPool(selectedDistributionPoint.getID());
				customerIsValidated = true;
			}
		} catch (Exception e) {
			if(e instanceof ScanException) {
				JOptionPane.showMessageDialog(this, e.getMessage());
				try {
					setDistributionPoint(null);
					countInfo.setDistrPointIdForPool(-1);
				} catch (Exception e1) {
					ExceptionHandler.handle(e1);
				}
			}
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Shows the customer and department of the point, or clears them for null; in cleanroom mode
	 * it also sets or clears the search field and the pool distribution point id.
	 */
	public void setDistributionPoint(DistributionPoint distributionPoint) throws Exception {
		if (distributionPoint != null) {
			txtCustomer.setCustomer(distributionPoint.getDepartment().getCustomer());
			txtDepartment.setText("" + distributionPoint.getDepartment().getNumber(), distributionPoint.getDepartment().getDescription()); //$NON-NLS-1$

			if (srfDistributionPoint != null) {
				srfDistributionPoint.setPersistentObject(distributionPoint);
				countInfo.setDistrPointIdForPool(distributionPoint.getID());
			}
		} else {
			txtCustomer.setCustomer(null);
			txtDepartment.setText(""); //$NON-NLS-1$
			
			if (srfDistributionPoint != null) { 
				srfDistributionPoint.clearField();
				countInfo.setDistrPointIdForPool(-1);
			}	
		}
	}

	/**
	 * Rebuilds customer, department and distribution point from the scan info, replacing the
	 * customer field. In cleanroom mode a pool item takes number and description from the scan
	 * info and any other item from the server. Returns null for null input.
	 */
	private DistributionPoint buildDistributionPoint(UniqueItemScanInfo uniqueItemScanInfo) throws ServerArchipelException {
		DistributionPoint dp = null;
		if(uniqueItemScanInfo != null) {
			customer = new Customer(uniqueItemScanInfo.getCustomerID());
			customer.setNumber(uniqueItemScanInfo.getCustomerNumber());
			customer.setName(uniqueItemScanInfo.getCustomerName());
			Department department = new Department(uniqueItemScanInfo.getDepartmentID());
			department.setCustomer(customer);
			department.setNumber(uniqueItemScanInfo.getDepartmentNumber());
			department.setDescription(uniqueItemScanInfo.getDepartmentDescription());
			dp = new DistributionPoint(uniqueItemScanInfo.getDistributionPointID());
			dp.setDepartment(department);
			if(batchMode == BATCH_MODE_CLEANROOMBATCHES) {
				if(uniqueItemScanInfo.isPoolItem()) {
					dp.setDistributionPointNumber(uniqueItemScanInfo.getWearerConsNumber());
					dp.setDescription(uniqueItemScanInfo.getWearerConsDescription());
				}
				else {
					DistributionPoint dpInfo = ProxyAppServer.getInstance().getCustomerMgr().getDistributionPointInfo(dp.getID());
					dp.setDistributionPointNumber(dpInfo.getDistributionPointNumber());
					dp.setDescription(dpInfo.getDescription());
				}
			}
		}
		return dp;
	}
	
}
