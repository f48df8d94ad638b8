/*
 * Drives the outscan screen, where garments are scanned out of the plant onto routes, into sort
 * batches, garment batches or cleanroom batches. The constructor reads module flags and server
 * settings, builds the detail grid and a toolbar whose buttons depend on those flags and on the
 * batch mode, then opens batch selection where needed. For each scan, validateUniqueItem first
 * checks in turn the route, customer, department, distribution point, wearer, assisted-sorting
 * bank, sort batch, cleanroom batch rules and pair scanning. After that, actionIDCodeScanned fills
 * the display and actionsAfterProcess updates counters, stickers and box numbers. scanStart and
 * scanEnd disable and re-enable the buttons around each scan, while fields such as
 * prevuniqueItemScanInfo, outgoingRoute, lastWearerNo, bankMode and the pair-scanning IDs carry
 * state from one scan to the next.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.SortBatchContents;
import obvatia.bl.garment.GarmentBatch;
import obvatia.bl.garment.SoundConfiguration;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.scan.DeliveryLoadDetail;
import obvatia.bl.scan.RepairType;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.bl.scan.UniquePoolItemException;
import obvatia.comm.BarCodeReader;
import obvatia.comm.PositekLED;
import obvatia.diagnostics.ClientDiagnostics;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JABSRedisplayCustomer;
import obvatia.forms.ors.SterilizationRunEntryCleanroomBatchDialog;
import obvatia.newprintingengine.JReportPreviewFrameNew;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JGenericScanPanel;
import obvatia.scan.JIDCodeField;
import obvatia.scan.JScanButton;
import obvatia.scan.JSortInfo;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSMultipleOptionsPanel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSoundsProvider;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SoundPlayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Outscan panel built on the generic scan panel. It overrides the scan hooks (validation, display,
 * after-process, exception and start/end callbacks) and implements ABSProcessListener, so that
 * processStarted and processFinished can lock and unlock the ID field and the action buttons while
 * a long process runs.
 */
public final class OutScanForm extends JGenericScanPanel implements ABSProcessListener {

    /**
     * Bundle for every text on the form. initControls reloads it when it is still null, and
     * initialize loads it again before building the labels.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanForm_Res");
    /**
     * The four section headers built in initialize. Entry 1 sits above the large sorting field and
     * is rewritten on each scan to name what that field shows (sorting info type, sort position or
     * box number). Entries 2 and 3 head the details and counters blocks.
     */
    private JABSFaddingLabel[] titleGroup;
    private JLabel lblCustomer;
    private JABSRedisplayCustomer txtCustomer;
    private JLabel lblDepartment;
    private JABSRedisplayField txtDepartment;
    private JLabel lblWearer;
    private JABSRedisplayField txtWearer;
    /**
     * Large coloured field beside the customer block. Depending on mode it shows the server's
     * sorting info, the sort-batch position, the garment-batch box number, or red fixed text for
     * late pieces and cancelled scans.
     */
    private JSortInfo txtSortingSystem;
    private JLabel lblBatchNo;
    private JABSRedisplayField txtBatchNo;
    private JLabel lblProcessingBU;
    private JABSRedisplayField txtProcessingBU;
    private JLabel lblProduct;
    private JABSRedisplayField txtProduct;
    private JLabel lblParentProduct;
    private JABSRedisplayField txtParentProduct;
    //cleanroomBatch
    private JLabel lblSterilizer;
    private JABSRedisplayField txtSterilizer;
    private JLabel lblProgram;
    private JABSRedisplayField txtProgram;
    private JLabel lblChargeNo;
    private JABSRedisplayField txtChargeNo;
    private JLabel lblSize;
    private JABSRedisplayField txtSize;
    private JLabel lblStatus;
    private JABSRedisplayField txtStatus;
    private JLabel lblLastStay;
    private JABSRedisplayField txtLastStay;
    private JLabel lblSince;
    private JABSRedisplayDate txtSince;
    private JLabel lblFinishingMethod;
    private JABSRedisplayField txtFinishingMethod;
    private JLabel lblTransportArticle;
    private JABSRedisplayField txtTransportArticle;

    private JLabel lblCustomerContainer;
    private JLabel txtCustomerContainerCode;
    private JLabel lblDayTotal;
    private JABSRedisplayField txtDayTotal;
    private JLabel lblCustomerTotal;
    protected JLabel lblContainerStickers;
    protected JABSSpinField spContainerStickers;
    protected JScanButton btnContainerSticker;
    /**
     * Set from the database code in initialize. Together with the workstation
     * print-container-sticker setting, it decides whether jbInit adds the container-sticker
     * spinner and button.
     */
    protected boolean isCustomerSMG;
    private JScanButton btnPutFlag;
    private JScanButton btnNewBatch;
    private JScanButton btnPrintSticker;
    private JScanButton btnRepairPointer;
    private JScanPrintButton btnReprintLabel;
    private JScanButton btnLatePieces;
    private JScanButton btnDeliveryNote;
    private JScanButton btnCompleteness;
    private JScanButton btnBackToOutscan;
    private JScanButton btnRewash;

    private MultiReadScanDialog multiReadScanDialog;
    private JScanButton btnMultiReadScan;

    private JScanButton btnNoDelivery;
    private JScanButton btnPairScan;
    private JScanButton btnChargeInfo;
    private JScanButton btnDetails;
    private JScanButton btnNewCleanroomBatch;
    private JScanButton btnOutscanPool;

    /**
     * Date of the outgoing route used for the last validated scan. validateUniqueItem falls back
     * to today, and the delivery-note and completeness dialogs receive this value.
     */
    private java.sql.Date routeDate;
    /**
     * When true, validateUniqueItem works out the outgoing route per scan and actionIDCodeScanned
     * shows route and stop text. When false, the route date is always today.
     */
    private boolean scanByRoute = false;
    /**
     * Used when switching to the item's planned route. 0 allows the switch without a stop check,
     * and 1 allows it only when the server reports an active stop for the customer on that route
     * and date.
     */
    private int deliveryDetermination;
    /**
     * Decides how a switch to the planned route is confirmed. 2 switches silently and makes the
     * switch sticky for later scans, while 1 asks the operator each time. The initializer value 1
     * stays in force if the setting cannot be read.
     */
    private int confirmPlannedRoute = 1;
    private boolean outscanConfirmChangeRoute;
    private boolean outscanConfirmChangeDept;
    private boolean outscanConfirmCplChange;
    /**
     * 1 means the global outscanConfirmChangeDept flag decides whether a department change needs
     * confirmation. Values above 1 mean the previous scan's customer record decides, through
     * isInOutscanConfirmDept.
     */
    private int defConfirmDeptChangeScan = 1;
    private boolean outscanConfirmChangeCust;
    private boolean confirmAddCustBatch;
    private boolean outscanConfirmChangeWearer;
    /**
     * Route the current item is sent out on. It is rebuilt in validateUniqueItem from the item's
     * actual or planned route, and in processException from an hours-interval exception.
     */
    private Route outgoingRoute;
    /**
     * Route of the scan before, captured at the start of actionIDCodeScanned and when a
     * planned-route switch is accepted. It is compared with the next item's routes to detect route
     * changes.
     */
    private Route prevRoute;
    /**
     * True while the late-pieces screen is active. Every confirmation in validateUniqueItem is
     * skipped and the sorting field keeps its red late text.
     */
    private boolean lateScreen = false;
    ABSGridBagPanel gridBagPanel;
    javax.swing.JLabel lblIcon;
    long plantDep_id;
    BarCodeReader sortingSystemDevice;
    /**
     * Wearer number of the last confirmed or accepted item, used by the wearer-change check. -1
     * means no wearer is known yet, and it is reset to -1 on a confirmed route change or a
     * customer change.
     */
    private long lastWearerNo = -1;
    /**
     * Set after a silent planned-route switch, so that later items whose planned route equals the
     * previous route switch again without asking. It is cleared as soon as an item does not match.
     */
    boolean changeToPlannedRoute;
    /**
     * 1 asks for confirmation when the wearer number goes down, and 2 asks on any wearer change
     * once a wearer is known. It defaults to 1 if the setting cannot be read.
     */
    private int outscanWearerChngMethod;
    private boolean crbPairScanning;
    /**
     * Pair-scanning mismatch rule. 1 lets the operator accept or reject the unpaired item; any
     * other value rejects it outright.
     */
    private int crbPairScanningRule;
    long customerID;
    long customerTotal;
    /**
     * Last scan that ended without rejection, stored in scanEnd. The delivery note, completeness
     * check and the change checks fall back to it when the current scan info is null.
     */
    private UniqueItemScanInfo prevuniqueItemScanInfo = null;
    private JABSRedisplayField txtSecondaryID;
    private JLabel lblSecondaryID;
    private JLabel lblReasonCodeDescription;
    private SterilizationRunEntryCleanroomBatchDialog sterilizationRunDialog;
    private JLabel lblCleanroomBatchNumber;
    private JABSRedisplayField txtCleanroomBatchNumber;
    private JLabel lblCleanroomBatchCounter;
    private JABSRedisplayField txtCleanroomBatchCounter;
    private boolean usePrintCrSticker;
    /**
     * Number of scans in the current cleanroom sticker batch. It is raised locally per accepted
     * scan and reloaded from the server whenever the batch number changes.
     */
    private long cleanroomBatchCounter;
    private PrintCleanRoomSticker printCleanRoomSticker = null;
    private boolean useASSISTEDSORTING;
    private boolean canPrintSticker = false;
    /**
     * Distinct locker IDs collected while an assisted-sorting bank is open (bankMode BANK_SET).
     * The sticker action prints them all in one report run.
     */
    private ArrayList<Long> lockersForPrintSticker = new ArrayList<Long>();
    private boolean hasOutscanNoDelivery = false;
    private JTextPane cleanRoomBatchRemark;
    private boolean hasCleanRoomBatches;
    private boolean hasModuleBatchJob = false;
    private boolean isBnlRepairButtonEnabled = false;
    private JRepairPane repairPane;
    private CleanroomBatch cleanroomBatch;
    private boolean rejectCleanroomScan;
    //asisted sorting
    private int bankMode;
    private final static int BANK_NOT_SET = 0;
    private final static int BANK_SET = 1;
    //pair scanning
    private int pairScanningMode;
    private final static int PAIR_SCANNING_ON = 1;
    private final static int PAIR_SCANNING_OFF = 0;
    /**
     * Identity of the open pair: customer, product, size, finishing method and wearer IDs. A pair
     * counts as open only while all five are above zero, and the code, size and wearer number
     * fields exist only for the operator messages.
     */
    private long pairScanningCustomerID;
    private long pairScanningProductID;
    private long pairScanningSizeID;
    private long pairScanningFinshingMethodID;
    private long pairScanningWearerID;
    private long pairWearerNumber;
    private String pairProductCode;
    private String pairSizeDescription;

    //variable charges
    private JScanButton btnVariableCharges;
    private boolean isDestroy = false;
    private boolean hasVariableServices;

    //SORTING SUPPORT
    private boolean hasSortingSupport;
    private boolean hasGuaranteedMinimumDelivery;
    private PositekLED positekLED;
    /**
     * Sort position whose LED was last lit, or -1 when none has been lit. processException uses it
     * to relight that position after a failed scan.
     */
    private int prevBatchPosition = -1;
    /**
     * Sort batch content of the last scan under sorting support. A scan belonging to another sort
     * batch must be confirmed, and NewBatchAction clears it.
     */
    private SortBatchContents currentSortBatchContents = null;

    private boolean hasDigiSort = false;

    // info button functionality 
    private JABSButton btnInfo;
    private Customer customer;

    // garment batch sort
    private boolean hasGarmentBatchSort;
    private GarmentBatch currentGarmentBatch;
    private final static int BATCH_MODE_NONE = 0;
    private final static int BATCH_MODE_GARMENTSORT = 2;
    private final static int BATCH_MODE_CLEANROOMBATCHES = 5;
    /**
     * BATCH_MODE_NONE, BATCH_MODE_GARMENTSORT or BATCH_MODE_CLEANROOMBATCHES. It decides the
     * toolbar, the grid layout and most per-scan branches, and it is fixed before jbInit runs.
     */
    private int batchMode;
    protected JFrame garmentBatchCompletnessCheckFrame;
    private boolean openSelectBatchAfterDeliveryNote;
    private OutscanMakeDeliveryNoteForm makeDeliveryNoteDialog;
    /**
     * Reaction to an unexpected item in a cleanroom batch that passes the same-level check. 0
     * rejects the item and 1 asks the operator.
     */
    private int ssUnexpectedUIAtCRBOutScan;
    protected boolean isCustomerPHS;
    private OutscanDialog outscanDialog;
    private String lastWashProcess = null;
    private SoundConfiguration soundWashChanged = null;
    private boolean sortingDeviceMessage;
    private boolean dialogInitialized = false;
    /**
     * Items accepted since the current batch started. When it is zero, the garment-sort customer
     * check runs again even without a customer change.
     */
    private int numberOfUniqueItemsScannedInBatch;
    /**
     * Extra line about a customer container change. validateUniqueItem sets it, and the next
     * message in actionIDCodeScanned appends it once and then clears it.
     */
    private String containerMessage = "";
    /**
     * Unexpected-item allowance level passed to the server's cleanroom validation. Values 0 to 3
     * select the message text, and any other value gives an empty message.
     */
    private int ssUnexpAllowanceCRBOutScan;
    private ConfirmSortPositionDialog confirmSortPositionDialog;

    /**
     * Opens the form without a cleanroom batch, so the batch mode comes only from the garment-sort
     * settings.
     */
    public OutScanForm(Frame f) throws Exception {
        this(f, null);
    }

    /**
     * The batch passed here switches the form into cleanroom-batch mode, but only when the
     * CLEANROOMBATCHES module is active.
     */
    public OutScanForm(Frame f, CleanroomBatch cb) throws Exception {
        super(f, 2);
        cleanroomBatch = cb;
        setTitle(res.getString("titleOutscan"));  //outscan
        sortingDeviceMessage = false;
        // Order matters here. initialize fixes the cleanroom batch mode, flags and components, and
        // loadModulesAndSystemSettings reads the settings, before jbInit lays the grid out
        // according to them.
        initialize();
        loadModulesAndSystemSettings();
        jbInit();
        // Without a workstation plant department, the first PLANTDEPARTMENT row of the current
        // plant is used. If that lookup fails, the form destroys itself and construction fails
        // with a message.
        if (ABSSettings.getWorkstationSettings().getPlantDepartment() == null) {
            try {
                plantDep_id = ProxyAppServer.getInstance().getHelperMgr().getFirstID("PLANTDEPARTMENT", "PLANTDEPARTMENT_ID", "PLANT_ID", ABSSettings.getCurrentBusinessUnit().getPlant().getID());
            } catch (Exception e) {
                actionDestroy();
                throw new Exception(res.getString("msgPlant_department_for_plant"));
            }
        } else {
            plantDep_id = ABSSettings.getWorkstationSettings().getPlantDepartment().getID();
        }

        txtDayTotal.setText("" + countInfo.getDayTotal());
        // In cleanroom mode the batch number is shown next to the ID field and also stored in
        // countInfo, which actionsAfterCompleteLoad passes to the server scan mode.
        if (batchMode == BATCH_MODE_CLEANROOMBATCHES) {
            txtBatchNo.setText("" + cleanroomBatch.getCleanRoomBatchNumber());
            countInfo.setCleanroomBatchNo("" + cleanroomBatch.getCleanRoomBatchNumber());
        }
        // In garment-sort mode, openSelectGarmentBatchDialog fills the counter field instead.
        if (batchMode != BATCH_MODE_GARMENTSORT) {
            txtCleanroomBatchCounter.setText("" + cleanroomBatchCounter);
        }
        showToolbar(true);

        // With the DIGISORT module, the sorting device from the ID field receives sorting strings
        // after accepted scans and on hours-interval exceptions.
        if (hasDigiSort) {
            sortingSystemDevice = IDCodeField.getSortingSystemDevice();
        }
        // In sticker mode a new-batch dialog opens at once, using the "init" command so
        // NewBatchForm is told it was opened from start-up. A failure there is rethrown only when
        // JIDCodeField.THROW_EXCEPTION is set.
        if (usePrintCrSticker) {
            try {
                new NewBatchAction().actionPerformed(new ActionEvent(this, -1, "init"));
            } catch (Exception e) {
                if (JIDCodeField.THROW_EXCEPTION) {
                    throw e;
                }
            }
            printCleanRoomSticker = new PrintCleanRoomSticker();
        }

        bankMode = BANK_NOT_SET;
        btnRepairPointer.setEnabled(false);

        // If the company short name cannot be read, it becomes empty, so instructions per outscan
        // dialog are switched on.
        String dbName = "";
        try {
            dbName = ProxyAppServer.getInstance().getCompanyShortName();
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
            dbName = "";
        }

        if (!CustomerCode.BDE.getCode().equalsIgnoreCase(dbName)) {
            ABSSettings.setUseInstructionPerOutscanDialog();
        }

        getFormName();

        // The scan flag is set only after everything is loaded, because scanPerformed drops scans
        // until then. The barcode and batch counters also start at zero.
        actionsAfterCompleteLoad();
        dialogInitialized = true;
        IDCodeField.resetBarcodesScanned();
        numberOfUniqueItemsScannedInBatch = 0;
    }

    /**
     * A load ID above zero makes every accepted scan, and every sort-position scan exception, open
     * the sort-position confirmation dialog.
     */
    public void setDeliveryLoadID(long deliveryLoadID) {
        deliveryLoadInfo.setDeliveryLoadID(deliveryLoadID);
    }

    /**
     * A new scan first closes a sort-position dialog left open from the previous item. Scans that
     * arrive while the constructor is still running are ignored.
     */
    @Override
    public void scanPerformed(ScanEvent se) {
        if (confirmSortPositionDialog != null) {
            if (confirmSortPositionDialog.isVisible()) {
                confirmSortPositionDialog.dispose();
            }
        }
        if (!dialogInitialized) {
            return;
        }
        super.scanPerformed(se);
    }

    /**
     * Reads module flags and server settings, each in its own try block so one failure does not
     * stop the rest. A failed setting is named in the message area and the field keeps its earlier
     * value, such as the initializer defaults of 1 or 0.
     */
    private void loadModulesAndSystemSettings() {
        /*---------------------------------------------------------*
         | 'Print stickers' button                                 |
         | Check if the PRINTCRSTICKER module is enabled and       |
         | the PRINTCRSTICKER configuration option is set          |
         | on the workstation settings screen.                     |
         *--------------------------------------------------------- */
        usePrintCrSticker = false;
        try {
            // Sticker printing needs both the PRINTCRSTICKER plant module and the workstation
            // option, and it is false if either lookup fails.
            usePrintCrSticker = (ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRINTCRSTICKER"));
            usePrintCrSticker = usePrintCrSticker && ABSSettings.getWorkstationSettings().isPrintCrSticker();
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
            usePrintCrSticker = false;
        }

        /*------------------------------------------------------------------*
         | Assisted Sorting                                                 |
         | Check if the ASSISTEDSORTING Module is enabled                   |
         | If enabled the Printsticker Button has to be made visible        |
         *----------------------------------------------------------------- */
        useASSISTEDSORTING = false;
        try {
            useASSISTEDSORTING = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ASSISTEDSORTING");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
            useASSISTEDSORTING = false;
        }

        hasDigiSort = false;
        try {
            hasDigiSort = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "DIGISORT");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
            hasDigiSort = false;
        }

        //Read system settings

        try {
            scanByRoute = ProxyAppServer.getInstance().getBooleanSettingValue("SCANBYROUTE");

        } catch (Exception ex) {
            txtMessageArea.setText(res.getString("txtMessageArea_Text") + "SCANBYROUTE" + res.getString("txtMessageArea_Text1"));
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
        }

        try {
            ssUnexpectedUIAtCRBOutScan = ProxyAppServer.getInstance().getIntegerSettingValue("UNEXPECTEDUIATCRBOUTSCAN");
        } catch (Exception ex) {
            txtMessageArea.setText(res.getString("txtMessageArea_Text") + "UNEXPECTEDUIATCRBOUTSCAN" + res.getString("txtMessageArea_Text1"));
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
        }

        try {
            deliveryDetermination = ProxyAppServer.getInstance().getIntegerSettingValue("DELIVERYDETERMINATION");

        } catch (Exception ex) {
            txtMessageArea.setText(res.getString("txtMessageArea_Text") + "DELIVERYDETERMINATION" + res.getString("txtMessageArea_Text1"));
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
        }

        try {
            confirmPlannedRoute = ProxyAppServer.getInstance().getIntegerSettingValue("OUTCONFIRMPLANNEDROUTE");

        } catch (Exception ex) {
            txtMessageArea.setText(res.getString("txtMessageArea_Text") + "OUTCONFIRMPLANNEDROUTE" + res.getString("txtMessageArea_Text1"));
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
        }

        try {
            outscanConfirmChangeRoute = ProxyAppServer.getInstance().getBooleanSettingValue("OUTSCANCONFIRMROUTECHANGE");

        } catch (Exception ex) {
            txtMessageArea.setText(res.getString("txtMessageArea_Text") + "OUTSCANCONFIRMROUTECHANGE" + res.getString("txtMessageArea_Text1"));
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
        }

        try {
            outscanConfirmChangeDept = ProxyAppServer.getInstance().getBooleanSettingValue("OUTSCANCONFIRMDEPTCHANGE");

        } catch (Exception ex) {
            txtMessageArea.setText(res.getString("txtMessageArea_Text") + "OUTSCANCONFIRMDEPTCHANGE" + res.getString("txtMessageArea_Text1"));
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
        }

        try {
            outscanConfirmCplChange = ProxyAppServer.getInstance().getBooleanSettingValue("OUTSCANCONFIRMCPLCHANGE");

        } catch (Exception ex) {
            txtMessageArea.setText(res.getString("txtMessageArea_Text") + "OUTSCANCONFIRMCPLCHANGE" + res.getString("txtMessageArea_Text1"));
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
        }
        // Unlike the other settings, a failure here is shown through the exception handler instead
        // of the message area. The field then keeps its default of 1.
        try {
            defConfirmDeptChangeScan = ProxyAppServer.getInstance().getIntegerSettingValue("DEFCONFIRMDEPTCHANGESCAN");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        try {
            outscanConfirmChangeCust = ProxyAppServer.getInstance().getBooleanSettingValue("OUTSCANCONFIRMCUSTCHANGE");

        } catch (Exception ex) {
            txtMessageArea.setText(res.getString("txtMessageArea_Text") + "OUTSCANCONFIRMCUSTCHANGE" + res.getString("txtMessageArea_Text1"));
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
        }

        try {
            confirmAddCustBatch = ProxyAppServer.getInstance().getBooleanSettingValue("OUTSCANBTCHCONFIRMADDCUST");
        } catch (Exception ex) {
            txtMessageArea.setText(res.getString("txtMessageArea_Text") + "OUTSCANBTCHCONFIRMADDCUST" + res.getString("txtMessageArea_Text1"));
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
        }

        outscanWearerChngMethod = 1;
        try {
            outscanWearerChngMethod = ProxyAppServer.getInstance().getIntegerSettingValue("OUTSCANWEARERCHNGMETHOD");
        } catch (Exception ex) {
            txtMessageArea.setText(res.getString("txtMessageArea_Text") + "OUTSCANWEARERCHNGMETHOD" + res.getString("txtMessageArea_Text1"));
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
        }

        crbPairScanning = false;
        try {
            crbPairScanning = ProxyAppServer.getInstance().getBooleanSettingValue("CRBPAIRSCANNING");
        } catch (Exception ex) {
            txtMessageArea.setText(res.getString("txtMessageArea_Text") + "CRBPAIRSCANNING" + res.getString("txtMessageArea_Text1"));
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
        }

        crbPairScanningRule = 0;
        try {
            crbPairScanningRule = ProxyAppServer.getInstance().getIntegerSettingValue("CRBPAIRSCANNINGRULE");
        } catch (Exception ex) {
            txtMessageArea.setText(res.getString("txtMessageArea_Text") + "CRBPAIRSCANNINGRULE" + res.getString("txtMessageArea_Text1"));
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
        }

        try {
            ssUnexpAllowanceCRBOutScan = ProxyAppServer.getInstance().getIntegerSettingValue("UNEXPALLOWANCECRBOUTSCAN");
        } catch (Exception ex) {
            txtMessageArea.setText(res.getString("txtMessageArea_Text") + "UNEXPALLOWANCECRBOUTSCAN" + res.getString("txtMessageArea_Text1"));
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
        }
    }

    /**
     * Opens the ports of the base panel first. Under sorting support the LED device is searched
     * again if it was not found at start-up, and an open failure is shown without stopping the
     * form.
     */
    @Override
    public void openComports() throws Exception {
        super.openComports();

        if (hasSortingSupport) {
            if (positekLED == null) {
                initializeSort();
            }
            try {
                if (positekLED != null) {
                    positekLED.openPort();
                }
            } catch (Exception e) {
                ExceptionHandler.handle(e, "");
            }

        }
    }

    /**
     * The base ports are closed first. With sorting support, the LED device is then switched dark
     * and released.
     */
    @Override
    public void closeComports() {
        super.closeComports();

        // Errors while turning off or closing the LEDs are only logged, so the port is still
        // closed after a failed turn-off. On a close error the reference is kept.
        if (hasSortingSupport) {
            if (positekLED != null) {
                try {
                    positekLED.turnOffAllLights();
                } catch (Exception e) {
                    ExceptionHandler.handleWithLogOnly(e, "");
                }
                try {
                    positekLED.close();
                    positekLED = null;
                } catch (Exception e) {
                    ExceptionHandler.handleWithLogOnly(e, "");
                }
            }
        }
    }

    /*---------------------------------------------------------*
     | Configures the buttons on the toolbar.                  |
     | @param - outscan:            indicates if mode=OutScan  |
     *--------------------------------------------------------- */
    private void showToolbar(boolean outscan) {
        // The bar is cleared first so that every call rebuilds it from scratch. This lets the
        // late-pieces and normal modes replace each other's buttons.
        toolBar.removeAll();
        toolBar.repaint();
        if (outscan) {
            if (batchMode == BATCH_MODE_CLEANROOMBATCHES) {
                // The pool button belongs only to cleanroom mode, where it switches the parent
                // dialog to the pool view.
                addToToolBar(btnOutscanPool);
            }
            if ((usePrintCrSticker || hasSortingSupport || hasGarmentBatchSort)) {
                addToToolBar(btnNewBatch);
            }
            addToToolBar(btnPutFlag);
            if (useASSISTEDSORTING) {
                addToToolBar(btnPrintSticker);
            }
            // Rewash is offered only outside both sticker modes and outside cleanroom mode. This
            // matches RewashAction, which returns at once in the sticker modes.
            if (!(usePrintCrSticker || useASSISTEDSORTING) && batchMode != BATCH_MODE_CLEANROOMBATCHES) {
                addToToolBar(btnRewash);
            }

            addToToolBar(btnRepairPointer);
            addToToolBar(btnReprintLabel);
            if (batchMode != BATCH_MODE_CLEANROOMBATCHES) {
                addToToolBar(btnLatePieces);
                addToToolBar(btnDeliveryNote);
                addToToolBar(btnCompleteness);
            }
            if (batchMode == BATCH_MODE_CLEANROOMBATCHES) {
                if (crbPairScanning) {
                    addToToolBar(btnPairScan);
                }
                addToToolBar(btnChargeInfo);
                addToToolBar(btnNewCleanroomBatch);
                addToToolBar(btnDetails);
            }

            // Multi-read scanning needs a multi-read scanner on the workstation or a UHF
            // multi-reader, and it is never offered in cleanroom mode.
            if (batchMode != BATCH_MODE_CLEANROOMBATCHES && (ABSSettings.getWorkstationSettings().isMultiReadScannerAttached() || ABSSettings.existsUHFMultiReader())) {
                addToToolBar(btnMultiReadScan);
            }
            if (hasVariableServices) {
                addToToolBar(btnVariableCharges);
            }
        } else {
            addToToolBar(btnPutFlag);
            // In late-pieces mode the glue fillers push the back-to-outscan button to the right,
            // so only flagging and returning are available.
            addToToolBar(Box.createHorizontalGlue());
            addToToolBar(Box.createHorizontalGlue());
            addToToolBar(Box.createHorizontalGlue());
            addToToolBar(Box.createHorizontalGlue());
            addToToolBar(Box.createHorizontalGlue());
            addToToolBar(Box.createHorizontalGlue());
            addToToolBar(btnBackToOutscan);
        }
    }

    @Override
    protected void initControls() {
        super.initControls();

        // The bundle can still be null here because this runs before the form's own setup code. It
        // is loaded on demand.
        if (res == null) {
            res = ABSResourceBundle.getBundle("OutscanForm_Res");
        }
        btnNoDelivery = new JScanButton(KeyEvent.VK_F12, res.getString("btnNoDelivery"), new NoDeliveryAction());
        btnNoDelivery.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/No.gif"));

        try {
            hasOutscanNoDelivery = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "OUTSCANNODELIVERY");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            hasOutscanNoDelivery = false;
        }
        // The no-delivery button is shown only with the OUTSCANNODELIVERY module, and it stays
        // disabled until a scan succeeds.
        btnNoDelivery.setVisible(hasOutscanNoDelivery);
        try {
            hasGarmentBatchSort = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "GARMENTBATCHSORT");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Error");
        }
        
        hasCleanRoomBatches = false;
        try {
            hasCleanRoomBatches = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CLEANROOMBATCHES");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        if (hasGarmentBatchSort) {
            if (ABSSettings.getWorkstationSettings().getGarmentBatchScan() == 1) {
                batchMode = BATCH_MODE_GARMENTSORT;
            } else {
                batchMode = BATCH_MODE_NONE;
            }
        } else {
            batchMode = BATCH_MODE_NONE;
        }

        // The question offers Normal and Batch with Batch preselected. Only choosing Normal (index
        // 0) keeps no batch; closing the dialog returns -1 and so also gives garment sort. Without
        // THROW_EXCEPTION, garment sort is chosen without asking.
        if (hasGarmentBatchSort && ABSSettings.getWorkstationSettings().getGarmentBatchScan() == 2) {
            Object[] options = {res.getString("btnNormal"), res.getString("btnBatch")};

            // The option-pane icons are removed and the message font enlarged just for this
            // question. The previous font and the standard Ok and Cancel icons are put back
            // afterwards, because UIManager settings apply to the whole application.
            UIManager.put("OptionPane.okButtonIcon", null);
            UIManager.put("OptionPane.cancelButtonIcon", null);
            Object font = UIManager.get("OptionPane.messageFont");
            UIManager.put("OptionPane.messageFont", new Font(ABSSettings.getABSFontName(), Font.BOLD, 16));
            if (JIDCodeField.THROW_EXCEPTION) {
                int nRet = JOptionPane.showOptionDialog(this,
                        res.getString("SelectMode"),
                        res.getString("msgOutscanModeSelection"),
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                        null, options, options[1]);
                if (nRet != 0) {
                    batchMode = BATCH_MODE_GARMENTSORT;
                }
            } else {
                batchMode = BATCH_MODE_GARMENTSORT;
            }
            UIManager.put("OptionPane.messageFont", font);
            UIManager.put("OptionPane.okButtonIcon", ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
            UIManager.put("OptionPane.cancelButtonIcon", ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
        }
    }

    /**
     * Runs at the end of the constructor. Garment-sort mode opens batch selection first, with no
     * previous batch to fall back on. The other modes tell the server scan manager the mode and
     * batch number, and the washing-process-change sound is loaded.
     */
    public void actionsAfterCompleteLoad() {
        if (batchMode == BATCH_MODE_GARMENTSORT) {
            if (JIDCodeField.THROW_EXCEPTION) {
                openSelectGarmentBatchDialog(true);
            }
        }
        try {
            if (batchMode == BATCH_MODE_NONE) {
                // Garment-sort mode does not call setScanMode here. Cleanroom mode passes the
                // batch number stored in countInfo by the constructor.
                ProxyAppServer.getInstance().getScanMgr().setScanMode(batchMode, countInfo.getCurrentBatchNo());
            }
            if (batchMode == BATCH_MODE_CLEANROOMBATCHES) {
                ProxyAppServer.getInstance().getScanMgr().setScanMode(batchMode, countInfo.getCleanroomBatchNo());
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        try {
            // A null result (or a failure) means no sound is played when the washing process
            // changes between scans.
            soundWashChanged = ProxyAppServer.getInstance().getGarmentMgr().getSoundConfigurationForEvent("Scanning", "Washing Process Change");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            soundWashChanged = null;
        }

    }

    /**
     * When batchClosedOrNull is false, cancelling the selection keeps the current batch. When it
     * is true, cancelling leaves no batch, which disables scanning. A selected batch shows its
     * number and the server's scan count, and seeds countInfo's batch total. For example, picking
     * batch 17 with 12 scans shows 17 and 12 and sets the total to 12.
     */
    private void openSelectGarmentBatchDialog(boolean batchClosedOrNull) {
        GarmentBatch previousBatch = null;
        try {
            if (!batchClosedOrNull) {
                previousBatch = currentGarmentBatch;
            }
            currentGarmentBatch = new SelectGarmentBatchDialog(getParentFrame(), getAccessLevel(), 1).showSelectionDialog();

            if (currentGarmentBatch == null && !batchClosedOrNull) {
                currentGarmentBatch = previousBatch;
            }
            if (currentGarmentBatch != null) {
                txtCleanroomBatchNumber.setText(String.valueOf(currentGarmentBatch.getGarmentBatchNumber()));
                int nrOfScans = ProxyAppServer.getInstance().getGarmentMgr().getNumberOfScans(currentGarmentBatch.getID(), 1);
                txtCleanroomBatchCounter.setText(String.valueOf(nrOfScans));
                countInfo.setBatchTotal(nrOfScans);
                txtSortingSystem.setText("");
            } else {
                txtCleanroomBatchNumber.setText("");
                txtCleanroomBatchCounter.setText("");
                countInfo.setBatchTotal(0);
                txtSortingSystem.setText("");
            }
            disableEnableFieldsIfNoBatchSelected();
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

    }

    /**
     * Scanning, delivery notes and completeness checks need a selected garment batch, and they
     * stay off under guaranteed minimum delivery.
     */
    private void disableEnableFieldsIfNoBatchSelected() {
        IDCodeField.setEnabled(currentGarmentBatch != null && !hasGuaranteedMinimumDelivery);
        btnDeliveryNote.setEnabled(currentGarmentBatch != null && !hasGuaranteedMinimumDelivery);
        btnCompleteness.setEnabled(currentGarmentBatch != null && !hasGuaranteedMinimumDelivery);
    }

    @Override
    public Component getComponentNextToIdCode() {
        return this.btnNoDelivery;
    }

    @Override
    protected void actionIDCodeScanned(UniqueItemScanInfo uniqueItemScanInfo) throws Exception {
        if (scanByRoute) {
            prevRoute = outgoingRoute;
            if (outgoingRoute != null) {
                if (uniqueItemScanInfo.getPlannedOutRouteNumber() > 0) {
                    txtMessageArea.setText(uniqueItemScanInfo.getPlannedOutRouteNumber() + " " + uniqueItemScanInfo.getPlannedOutRouteDescription() + " " + res.getString("routeStop") + " : " + uniqueItemScanInfo.getOutRouteStopNr() + " " + (outgoingRoute.getDummy() == null ? "" : outgoingRoute.getDummy()) + containerMessage);
                } else if (uniqueItemScanInfo.isOutgoingRouteIsPlanned()) {
                    long routeID = uniqueItemScanInfo.getPlannedOutRouteID();
                    long stopID = uniqueItemScanInfo.getPlannedOutStopID();
                    // For a planned route, the text is fetched only when both IDs are set. With a
                    // -1 ID the previous message stays.
                    if (routeID != -1 && stopID != -1) {
                        String infoToDisplay = ProxyAppServer.getInstance().getScanMgr().getRouteNumberAndDescriptioForScanDisplay(routeID, stopID);
                        String info[] = infoToDisplay.split("///");
                        txtMessageArea.setText(info[0] + " " + res.getString("routeStop") + " : " + info[1] + " " + (outgoingRoute.getDummy() == null ? "" : outgoingRoute.getDummy()) + containerMessage);
                    }
                } else if (!uniqueItemScanInfo.isOutgoingRouteIsPlanned()) {
                    long routeID = uniqueItemScanInfo.getOutRouteID();
                    long stopID = uniqueItemScanInfo.getOutStopID();
                    // Without an actual stop, only the route part comes from the server and the
                    // stop number comes from the scan info.
                    if (stopID != -1) {
                        String infoToDisplay = ProxyAppServer.getInstance().getScanMgr().getRouteNumberAndDescriptioForScanDisplay(routeID, stopID);
                        String info[] = infoToDisplay.split("///");
                        txtMessageArea.setText(info[0] + " " + res.getString("routeStop") + " : " + info[1] + " " + (outgoingRoute.getDummy() == null ? "" : outgoingRoute.getDummy()) + containerMessage);
                    } else {
                        String infoToDisplay = ProxyAppServer.getInstance().getScanMgr().getRouteNumberAndDescriptioForScanDisplay(routeID, stopID);
                        String info[] = infoToDisplay.split("///");
                        txtMessageArea.setText(info[0] + " " + res.getString("routeStop") + " : " + uniqueItemScanInfo.getOutRouteStopNr() + " " + (outgoingRoute.getDummy() == null ? "" : outgoingRoute.getDummy()) + containerMessage);

                    }

                }
            } else {
                txtMessageArea.setText(res.getString("txtMessageArea_Text2") + containerMessage);
            }
        } else {
            txtMessageArea.setText(res.getString("txtMessageArea_Text2") + containerMessage);
        }

        // The container-change line is shown only once, with this scan's message.
        containerMessage = "";
        displayOutscanReasonCode(uniqueItemScanInfo);
        if (uniqueItemScanInfo.isDeliveryFromStock()) {
            lblIcon.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deliveryfromstock.gif"));
            SoundPlayer.playSound(ABSSoundsProvider.getInstance().getDelFromStockScanningSound(), true);
        } else {
            lblIcon.setIcon(null);
        }

        customer = null;
        // A customer number of 0 or below leaves the customer null. The sorting-support branch
        // below takes the customer ID from the scan info.
        if (uniqueItemScanInfo.getCustomerNumber() > 0) {
            customer = new Customer(uniqueItemScanInfo.getCustomerID());
            customer.setNumber(uniqueItemScanInfo.getCustomerNumber());
            customer.setName(uniqueItemScanInfo.getCustomerName());
            customer.setVariableServices(uniqueItemScanInfo.getVariableServices());
            // The variable-charges button follows the customer's variable-services value. When the
            // customer number is 0 or below, the button keeps its previous state.
            if (hasVariableServices) {
                if (customer.getVariableServices() != 0) {
                    btnVariableCharges.setEnabled(true);
                } else {
                    btnVariableCharges.setEnabled(false);
                }
            }
        }
        if (hasInternalcalcAndOverallUnique()) {
            txtProcessingBU.setText(uniqueItemScanInfo.getProcessingBUCode(), uniqueItemScanInfo.getProcessingBUDescription());
        }
        txtCustomer.setCustomer(customer);
        // The info button is enabled only when the customer field has switched to the user-info
        // colour (compared as the same Color object) for a known customer.
        if (txtCustomer.getBackground() == ABSSettings.COLOR_USERINFO && customer != null) {
            addInfoBtn(true, 3);
        } else {
            addInfoBtn(false, 3);
        }

        txtDepartment.setText("" + uniqueItemScanInfo.getDepartmentNumber(), uniqueItemScanInfo.getDepartmentDescription());
        lblWearer.setText(res.getString("lblWearer_Text"));
        txtWearer.setText("" + uniqueItemScanInfo.getWearerConsNumber(), uniqueItemScanInfo.getWearerConsDescription());
        txtParentProduct.setText(uniqueItemScanInfo.getParentProductCode(), uniqueItemScanInfo.getParentProductDescription());
        txtProduct.setText(uniqueItemScanInfo.getProductCode(), uniqueItemScanInfo.getProductDescription());
        txtSize.setText(uniqueItemScanInfo.getSizeCodeCrSticker(), uniqueItemScanInfo.getSizeDescription());
        txtStatus.setText(uniqueItemScanInfo.getStatusDescription());
        txtLastStay.setText(uniqueItemScanInfo.getStayDescription());
        if (uniqueItemScanInfo.getStayChangeDate() != null) {
            txtSince.setDate(uniqueItemScanInfo.getStayChangeDate());
        } else {
            txtSince.clearField();
            txtSince.setDate(null);
        }

        txtSecondaryID.setText(uniqueItemScanInfo.getSecondaryID());

        txtDayTotal.setText(String.valueOf(countInfo.getDayTotal()));

        txtTransportArticle.setText(uniqueItemScanInfo.getMatLabel(), uniqueItemScanInfo.getTransportArticleDesc());
        txtFinishingMethod.setText(uniqueItemScanInfo.getFinishingMethodCode(), uniqueItemScanInfo.getFinishingMethodDescr());

        // Default colours are set first. Each branch below may then override them, and they are
        // checked in order: late screen, garment sort, no sorting support, sorting support.
        if (!lateScreen) {
            txtSortingSystem.setBackground(Color.blue.darker());
            txtSortingSystem.setForeground(Color.white);
        }
        if (lateScreen) {
            txtSortingSystem.setBackground(ABSStyleProperties.NEW_RED_COLOR);
            txtSortingSystem.setForeground(Color.white);
            txtSortingSystem.setText(res.getString("txtSortingSystem_Text"));
        } else if (batchMode == BATCH_MODE_GARMENTSORT) {
            titleGroup[1].setText(res.getString("lblBoxNumber"));
            txtSortingSystem.setText("");
        } else if (!hasSortingSupport) {
            if (batchMode == BATCH_MODE_CLEANROOMBATCHES) {
                // In cleanroom mode, the server scan mode is refreshed with the batch number shown
                // in the field before the sorting info is displayed.
                ProxyAppServer.getInstance().getScanMgr().setScanMode(batchMode, txtBatchNo.getText() + "");
            }

            txtSortingSystem.setText(uniqueItemScanInfo.getSortingInfo1(), uniqueItemScanInfo.getSortingInfo2());
            // The sorting-info code only selects the header text above the field. Code 0 blanks
            // the field, codes 2 and 8 share a header, and codes not listed leave the previous
            // header in place.
            switch (uniqueItemScanInfo.getSortingInfo()) {
                case 0:
                    titleGroup[1].setText(res.getString("txtNoSortingInfo"));
                    txtSortingSystem.setBackground(getBackground());
                    txtSortingSystem.setText("");
                    break;
                case 1:
                    titleGroup[1].setText(res.getString("txtDepartment"));
                    break;
                case 2:
                case 8:
                    titleGroup[1].setText(res.getString("txtBankLocker"));
                    break;
                case 3:
                    titleGroup[1].setText(res.getString("txtGarmentDispenser"));
                    break;
                case 4:
                    titleGroup[1].setText(res.getString("txtDeliveryPoint"));
                    break;
                case 5:
                    titleGroup[1].setText(res.getString("txtServiceTeam"));
                    break;
                case 6:
                    titleGroup[1].setText(res.getString("lblFinishingMethod"));
                    break;
                case 9:
                    titleGroup[1].setText(res.getString("txtSortAddress"));
                    break;
                case 10:
                    titleGroup[1].setText(res.getString("lblWashingProcess"));
                    // The washing process colour comes from a hex value. The sound plays only when
                    // the washing process text differs from the last one: the sequence A, A, B
                    // plays it on the first and third scans.
                    txtSortingSystem.setBackground(obvatia.util.ABSUtil.getColorFromHexaValue(uniqueItemScanInfo.getWashingProcessColor()));
                    if (soundWashChanged != null) {
                        if (uniqueItemScanInfo.getSortingInfo1() != null && !uniqueItemScanInfo.getSortingInfo1().equals(lastWashProcess)) {
                            lastWashProcess = uniqueItemScanInfo.getSortingInfo1();
                            SoundPlayer.playSound(soundWashChanged.getSound(), true);
                        }
                    }

                    break;
            }
        } else {
            //SORTING SUPPORT
            txtSortingSystem.setBackground(getBackground());
            txtSortingSystem.setText(null);
            titleGroup[1].setText(res.getString("txtSortingPosition"));
            if (uniqueItemScanInfo != null) {
                // Under sorting support, the server returns the sort-batch content for this item,
                // for scan type 2, the customer and the wearer number. The field then shows the
                // batch colour and position, and plays any sound configured for that position.
                currentSortBatchContents = ProxyAppServer.getInstance().getGarmentMgr().getSortBatchContentsForOutscan(uniqueItemScanInfo.getId(), 2, uniqueItemScanInfo.getCustomerID(), uniqueItemScanInfo.getWearerConsNumber());
            }

            if (currentSortBatchContents != null) {
                txtSortingSystem.setBackground(obvatia.util.ABSUtil.getColorFromHexaValue(currentSortBatchContents.getSortBatch().getColor()));
                txtSortingSystem.setText(currentSortBatchContents.getPosition() + "");
                SoundConfiguration soundConfig = ProxyAppServer.getInstance().getGarmentMgr().getSoundConfigurationForEvent("Sort", currentSortBatchContents.getPosition() + "");
                if (soundConfig != null) {
                    SoundPlayer.playSound(soundConfig.getSound(), true);
                }
            }

            // The LEDs get the same command byte at every position, then the batch position gets
            // its own byte, followed by a byte chosen by whether the batch has garments left to
            // scan in. Each LED error is ignored so the scan still completes.
            if (positekLED != null && currentSortBatchContents != null) {
                prevBatchPosition = (int) currentSortBatchContents.getPosition();
                try {
                    positekLED.sendCommandToAllPositions((byte) '0');
                    positekLED.sendCommand(prevBatchPosition, (byte) '2');
                } catch (Exception e) {
                }
                if (currentSortBatchContents.getSortBatch().getNumberOfGarmentsInscan() == 0) {
                    try {
                        positekLED.sendCommand(prevBatchPosition, (byte) '3');
                    } catch (Exception e) {
                    }

                } else {
                    try {
                        positekLED.sendCommand(prevBatchPosition, (byte) '1');
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Cleanroom mode loads the full customer. A customer that gets the same container back
        // sees it shown here and stored in countInfo, so the next validation can spot a container
        // change.
        if (batchMode == BATCH_MODE_CLEANROOMBATCHES) {
            customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(uniqueItemScanInfo.getCustomerID());
            if (customer.isReturnSameContainer()) {
                String container = getContainer(uniqueItemScanInfo);
                this.txtCustomerContainerCode.setText(container);
                countInfo.setCustomerContainer(container);
                setVisibleCustomerContainer(true);
            } else {
                setVisibleCustomerContainer(false);
            }
            // A batch remark is shown in the bottom pane on dark blue. Without a remark the pane
            // blends into the form.
            if (cleanroomBatch.getRemark() != null) {
                cleanRoomBatchRemark.setText(cleanroomBatch.getRemark());
                cleanRoomBatchRemark.setBackground(Color.blue.darker());
            } else {
                cleanRoomBatchRemark.setText("");
                cleanRoomBatchRemark.setBackground(getBackground());
            }
        }
        // The number of container stickers is set back to 1 after every scan.
        spContainerStickers.setIntValue(1);
    }

    private String getContainer(UniqueItemScanInfo uniqueItemScanInfo) {
        // Asks the server which customer container this item goes into in the current cleanroom
        // batch. On a server error the error is shown and null is returned.
        try {
            return ProxyAppServer.getInstance().getOrsMgr().getCustomerContainerForOutscan(uniqueItemScanInfo, cleanroomBatch.getID());
        } catch (ServerArchipelException e) {
            ExceptionHandler.handle(e);
            return null;
        }
    }

    private void displayOutscanReasonCode(UniqueItemScanInfo uniqueItemScanInfo) {
        // Only stock deliveries flagged to show a reason code reveal the red label. It shows the
        // reason description, or the code when there is no description, and scanStart hides it at
        // the next scan.
        if (uniqueItemScanInfo.isDeliveryFromStock() && uniqueItemScanInfo.isShowReasonCodeOutscan()) {
            lblReasonCodeDescription.setVisible(true);
            lblReasonCodeDescription.setText(uniqueItemScanInfo.getReasonCodeDescription() != null ? uniqueItemScanInfo.getReasonCodeDescription() : uniqueItemScanInfo.getReasonCode());
        }
    }

    private void addInfoBtn(boolean addInfo, int lineNo) {
        // Only the flag decides the state. Clicking the enabled button shows the manual info of
        // the current customer.
        btnInfo.setEnabled(addInfo);
    }

    /**
     * Looks for the LED device only under sorting support. The missing-device warning appears at
     * most once per form, only when THROW_EXCEPTION is set, and never for the PHS database code.
     */
    private void initializeSort() {
        if(hasSortingSupport){
        	try {
                positekLED = ABSSettings.getInstance().searchPositekLED();
            } catch (Exception e) {
                ExceptionHandler.handle(e, "");
            }
            if (positekLED == null) {
                if(JIDCodeField.THROW_EXCEPTION){
                    if(!isCustomerPHS && !sortingDeviceMessage ){
                        sortingDeviceMessage = true;
                        JOptionPane.showMessageDialog(getParent(), res.getString("msgNoDevice"), res.getString("msgError"), JOptionPane.WARNING_MESSAGE);
                    }
                }
            }
        }
    }

    /**
     * Sets up flags and builds components. It must run before jbInit, which places these
     * components, and after initControls, which is the only place that sets hasCleanRoomBatches.
     */
    private void initialize() {
        // The cleanroom batch mode needs both the module and a batch passed to the constructor,
        // and pair scanning always starts off.
        if (hasCleanRoomBatches && cleanroomBatch != null) {
            batchMode = BATCH_MODE_CLEANROOMBATCHES;
            pairScanningMode = PAIR_SCANNING_OFF;
        }

        isDestroy = false;
        try {
            hasModuleBatchJob = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BATCHJOB");
        } catch (Exception ex) {
            hasModuleBatchJob = false;
            ExceptionHandler.handleWithLogOnly(ex, "");
        }
        //SORTING SUPPORT
        try {
            hasSortingSupport = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SORTINGSUPPORT");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        isCustomerSMG = false;
        try {
            // The database code is compared with the SMG customer code, ignoring case. A lookup
            // failure counts as not SMG.
            isCustomerSMG = CustomerCode.SMG.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "");
            isCustomerSMG = false;
        }
        isCustomerPHS = false;
        try {
            isCustomerPHS = ProxyAppServer.getInstance().getDatabaseCode().equals("PHS");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "");
            isCustomerPHS = false;
        }

        try {
            hasGuaranteedMinimumDelivery = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "GUARANTEEDMINIMUMDELIVERY");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "");
            hasGuaranteedMinimumDelivery = false;
        }
        // Searched here so the header text below can already depend on sorting support.
        initializeSort();

        res = ABSResourceBundle.getBundle("OutscanForm_Res");
        titleGroup = new JABSFaddingLabel[4];
        for (int i = 0; i < 4; i++) {
            titleGroup[i] = new JABSFaddingLabel();
        }
        titleGroup[0].setText(res.getString("lblPreviousScan"));
        titleGroup[1].setText(hasSortingSupport ? res.getString("txtSortingPosition") : res.getString("lblWashingProcess"));
        titleGroup[2].setText(res.getString("lblDetails"));
        titleGroup[3].setText(res.getString("lblCounters"));

        //cleanroom batch
        lblBatchNo = new JLabel();
        lblBatchNo.setText(res.getString("lblBatchNo"));
        txtBatchNo = new JABSRedisplayField();
        txtBatchNo.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblBatchNo.setLabelFor(txtBatchNo);

        lblSterilizer = new JLabel();
        lblSterilizer.setText(res.getString("lblSterilizer"));
        txtSterilizer = new JABSRedisplayField();
        txtSterilizer.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
        lblSterilizer.setLabelFor(txtSterilizer);

        lblProgram = new JLabel();
        lblProgram.setText(res.getString("lblProgram"));
        txtProgram = new JABSRedisplayField();
        txtProgram.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
        lblProgram.setLabelFor(txtProgram);

        lblChargeNo = new JLabel();
        lblChargeNo.setText(res.getString("lblChargeNo"));
        txtChargeNo = new JABSRedisplayField();
        txtChargeNo.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
        lblChargeNo.setLabelFor(txtChargeNo);

        //end cleanroom batch
        lblCustomerContainer = new JLabel();
        lblCustomerContainer.setFont(new Font(null, Font.BOLD, 18)); // NOI18N
        lblCustomerContainer.setText(res.getString("lblCustomerContainer"));

        txtCustomerContainerCode = new JLabel();
        txtCustomerContainerCode.setFont(new Font(null, Font.BOLD, 18)); // NOI18N
        txtCustomerContainerCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblCustomerContainer.setLabelFor(txtCustomerContainerCode);
        // Hidden until a cleanroom scan of a customer that gets the same container back.
        setVisibleCustomerContainer(false);

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        txtCustomer = new JABSRedisplayCustomer(parentFrame, UniqueItem.getDialogCodeForScanType(dialogType));

        // info button functionality
        btnInfo = new JABSButton(true);
        btnInfo.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/info.gif"));
        btnInfo.setPreferredSize(ABSGridBagPanel.TOUCH_FIELD);
        btnInfo.setEnabled(false);

        // Shows the manual info for the customer of the last scan. actionIDCodeScanned keeps the
        // button disabled when there is no customer.
        btnInfo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {

                txtCustomer.showManualInfo(customer);
            }
        });

        lblDepartment = new JLabel();
        lblDepartment.setText(res.getString("lblDepartment"));
        txtDepartment = new JABSRedisplayField();
        lblWearer = new JLabel();
        lblWearer.setText(res.getString("lblWearer_Text"));
        txtWearer = new JABSRedisplayField();

        txtSortingSystem = new JSortInfo();
        // Read-only pane for the cleanroom batch remark, with centred bold white 30-point text. It
        // stays invisible against the form background until a remark turns it blue.
        cleanRoomBatchRemark = new JTextPane();
        cleanRoomBatchRemark.setEditable(false);
        SimpleAttributeSet attribs = new SimpleAttributeSet();
        StyleConstants.setAlignment(attribs, StyleConstants.ALIGN_CENTER);
        StyleConstants.setBold(attribs, true);
        StyleConstants.setFontSize(attribs, 30);
        StyleConstants.setForeground(attribs, Color.WHITE);
        cleanRoomBatchRemark.setParagraphAttributes(attribs, true);
        cleanRoomBatchRemark.setBackground(getBackground());

        // These fields exist only with internal calculation and overall-unique items. jbInit and
        // actionIDCodeScanned use them only under the same check.
        if (hasInternalcalcAndOverallUnique()) {
            lblProcessingBU = new JLabel();
            lblProcessingBU.setText(res.getString("lblProcessingBU_Text"));
            txtProcessingBU = new JABSRedisplayField();
        }
        lblProduct = new JLabel();
        lblProduct.setText(res.getString("lblProduct_Text"));
        txtProduct = new JABSRedisplayField();
        lblParentProduct = new JLabel();
        lblParentProduct.setText(res.getString("lblParentProduct_Text"));
        txtParentProduct = new JABSRedisplayField();
        lblParentProduct.setLabelFor(txtParentProduct);
        lblSize = new JLabel();
        lblSize.setText(res.getString("lblSize_Text"));
        txtSize = new JABSRedisplayField();
        lblStatus = new JLabel();
        lblStatus.setText(res.getString("lblStatus_Text"));
        txtStatus = new JABSRedisplayField();
        lblLastStay = new JLabel();
        lblLastStay.setText(res.getString("lblLastStay_Text"));
        txtLastStay = new JABSRedisplayField();
        lblSince = new JLabel();
        lblSince.setText(res.getString("lblSince_Text"));
        txtSince = new JABSRedisplayDate();
        lblTransportArticle = new JLabel();
        lblTransportArticle.setText(res.getString("lblTransportArticle"));
        txtTransportArticle = new JABSRedisplayField();
        txtTransportArticle.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblFinishingMethod = new JLabel();
        lblFinishingMethod.setText(res.getString("lblFinishingMethod"));
        txtFinishingMethod = new JABSRedisplayField();
        txtFinishingMethod.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblDayTotal = new JLabel();
        lblDayTotal.setText(res.getString("lblDayTotal_Text"));
        txtDayTotal = new JABSRedisplayField();
        lblCustomerTotal = new JLabel();
        lblCustomerTotal.setText(res.getString("lblCustomerTotal_Text"));
        lblSecondaryID = new JLabel();
        lblSecondaryID.setText(res.getString("lblSecondaryID"));
        txtSecondaryID = new JABSRedisplayField();
        txtSecondaryID.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        // Large red banner for stock-delivery reason codes, hidden by default. jbInit spans it
        // across the details columns.
        lblReasonCodeDescription = new JLabel();
        lblReasonCodeDescription.setBackground(ABSStyleProperties.NEW_RED_COLOR);
        lblReasonCodeDescription.setHorizontalAlignment(SwingConstants.CENTER);
        lblReasonCodeDescription.setVerticalAlignment(SwingConstants.CENTER);
        lblReasonCodeDescription.setOpaque(true);
        lblReasonCodeDescription.setBorder(BorderFactory.createEmptyBorder(40, 40, 40, 40));
        lblReasonCodeDescription.setForeground(Color.WHITE);
        lblReasonCodeDescription.setFont(new java.awt.Font("Arial", Font.BOLD, 22));
        lblReasonCodeDescription.setVisible(false);

        lblCleanroomBatchNumber = new JLabel();
        lblCleanroomBatchNumber.setText(res.getString("lblCleanroomBatchNumber_Text"));
        txtCleanroomBatchNumber = new JABSRedisplayField();
        txtCleanroomBatchNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblCleanroomBatchCounter = new JLabel();
        lblCleanroomBatchCounter.setText(res.getString("lblCleanroomBatchCounter_Text"));
        txtCleanroomBatchCounter = new JABSRedisplayField();
        txtCleanroomBatchCounter.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        //container stickers
        lblContainerStickers = new JLabel(res.getString("lblContainerStickers"));
        // Sticker count limited to 1 to 99 and never empty. actionIDCodeScanned resets it to 1.
        spContainerStickers = new JABSSpinField();
        spContainerStickers.setNotNull(true);
        spContainerStickers.setMinMaxValues(1, 99);
        spContainerStickers.setSpinStep(1);
        spContainerStickers.setIntValue(1);
        spContainerStickers.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        
        // Prints container stickers ahead of time for the current item. The delivery point comes
        // from the wearer's employment, otherwise from the distribution point loaded by the wearer
        // ID. The route is the planned outgoing route, else the current outgoing route, else -1.
        // The date is the planned out date, else the last out date.
        AbstractAction actionContainerSticker = new AbstractAction("containerSticker") {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Printing needs a scanned item, because every value on the sticker is taken from
                // it.
                if (uniqueItemScanInfo == null) {
                    JOptionPane.showMessageDialog(OutScanForm.this, res.getString("msgNoScanItem"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                } else {
                    DistributionPoint dp = new DistributionPoint(uniqueItemScanInfo.getWearerConsID());
                    UniqueItemRoute uir = new UniqueItemRoute(uniqueItemScanInfo.getId());
                    long delPointID = -1L;
                    try {
                        if (uniqueItemScanInfo.getWearerEmploymentDelPointID() <= 0) {
                            dp = (DistributionPoint) ProxyAppServer.getInstance().getScanMgr().genericLoad(dp.getID(), DistributionPoint.class);
                            delPointID = dp.getDeliveryPoint().getID();
                        } else {
                            delPointID = uniqueItemScanInfo.getWearerEmploymentDelPointID();
                        }
                        uir = (UniqueItemRoute) ProxyAppServer.getInstance().getScanMgr().genericLoad(uir.getID(), UniqueItemRoute.class);
                    } catch (Exception ex) {
                        ExceptionHandler.handle(ex);
                    }
                    long routeID = uir.getPlannedOutRoute() != null ? uir.getPlannedOutRoute().getID() : -1L;
                    if (routeID == -1L && outgoingRoute != null) {
                        routeID = outgoingRoute.getID();
                    }

                    boolean wasPreview = printContainerStickers(
                            routeID,
                            dp.getID(),
                            delPointID,
                            uniqueItemScanInfo.getCustomerID(),
                            uir.getPlannedOutDate() == null ? uir.getLastOutDate() : uir.getPlannedOutDate(),
                            spContainerStickers.getIntValue());
                    // Focus goes to the preview window when the print configuration shows a
                    // preview, and otherwise back to the ID field for the next scan.
                    if (!wasPreview) {
                        IDCodeField.requestFocus();
                    } else {
                        JReportPreviewFrameNew.getInstance().requestFocus();
                    }
                }
            }
        };
        
        btnContainerSticker = new JScanButton(KeyEvent.VK_F12, res.getString("btnContainerSticker"), actionContainerSticker);
        btnContainerSticker.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printgrid.gif"));
        //end container stickers

        btnPutFlag = new JScanButton(KeyEvent.VK_F3, res.getString("btnPut_Flag"), new PutFlagAction());
        btnPutFlag.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/placeflag.gif"));

        btnNewBatch = new JScanButton(KeyEvent.VK_F2, res.getString("btnNewBatch"), new NewBatchAction());
        btnNewBatch.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/newbatch.gif"));


        btnPrintSticker = new JScanButton(KeyEvent.VK_F4, res.getString("btnPrintSticker"), new PrintStickerAction());
        btnPrintSticker.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printcontainerlabel.gif"));

        btnRewash = new JScanButton(KeyEvent.VK_F4, res.getString("Rewash"), new RewashAction());
        btnRewash.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/rewash.gif"));

        btnNewCleanroomBatch = new JScanButton(KeyEvent.VK_F9, res.getString("btnNewBatch"), new NewCleanroomBatchAction());
        btnNewCleanroomBatch.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/newbatch.gif"));

        btnPairScan = new JScanButton(KeyEvent.VK_F7, res.getString("btnPairScanOff"), new PairScanAction());
        btnPairScan.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/pairScan.png"));
        btnPairScan.setBackground(ABSStyleProperties.NEW_RED_COLOR);

        btnChargeInfo = new JScanButton(KeyEvent.VK_F8, res.getString("btnChargeInfo"), new ChargeInfoAction());
        btnChargeInfo.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/shield.png"));

        btnDetails = new JScanButton(KeyEvent.VK_F10, res.getString("btnDetails"), new DetailsAction());
        btnDetails.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));

        btnChargeInfo.setEnabled(false);

        // With the BATCHJOB module, the repair button opens the repair-type pane. Otherwise it
        // uses the image-based repair action, and scanEnd enables it only for items with an image.
        if (hasModuleBatchJob) {
            btnRepairPointer = new JScanButton(KeyEvent.VK_F5, res.getString("btnRepair_Pointer"), new RepairActionBNL());
        } else {
            btnRepairPointer = new JScanButton(KeyEvent.VK_F5, res.getString("btnRepair_Pointer"), new RepairAction(false));
        }
        btnRepairPointer.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/repairpointer.gif"));
        btnReprintLabel = new JScanPrintButton(KeyEvent.VK_F6, res.getString("btnReprint_Label"), new ReprintAction());

        btnLatePieces = new JScanButton(KeyEvent.VK_F7, res.getString("btnLate_Pieces"), new LatePiecesAction());
        btnLatePieces.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/latepieces.gif"));

        btnDeliveryNote = new JScanButton(KeyEvent.VK_F8, res.getString("btnDelivery_Note"), new DeliveryNoteAction());
        btnDeliveryNote.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deliverynote.gif"));

        btnCompleteness = new JScanButton(KeyEvent.VK_F9, res.getString("btnCompleteness"), new CompletenessAction());
        btnCompleteness.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/completeness.gif"));

        btnBackToOutscan = new JScanButton(KeyEvent.VK_F10, res.getString("btnBack_to_Outscan"), new BackToOutscanAction());
        btnBackToOutscan.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/prior.gif"));

        btnMultiReadScan = new JScanButton(KeyEvent.VK_M, 2, res.getString("btnMultiReadScan"), new MultiReadScanAction());
        btnMultiReadScan.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/multiread.gif"));

        hasVariableServices = false;
        try {
            hasVariableServices = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "VARIABLESERVICES");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        // The variable-charges button exists only with the VARIABLESERVICES module. Every other
        // use checks hasVariableServices first.
        if (hasVariableServices) {
            btnVariableCharges = new JScanButton(KeyEvent.VK_F11, res.getString("btnVariableCharges"), new VariableChargesAction());
            btnVariableCharges.setEnabled(false);
        }

        btnOutscanPool = new JScanButton(KeyEvent.VK_F2, res.getString("btnOutscanPool"), new OutscanPoolAction());
        btnOutscanPool.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/OutscanPool.gif"));

        // Start states match the formulas that scanEnd and processFinished use later. For example,
        // new batch needs sticker mode, an open sort batch or garment sort.
        btnPutFlag.setEnabled(false);
        btnNewBatch.setEnabled(usePrintCrSticker || ((hasSortingSupport && currentSortBatchContents != null) || batchMode == BATCH_MODE_GARMENTSORT));
        btnPrintSticker.setEnabled(false);

        btnRewash.setEnabled(false);
        btnLatePieces.setEnabled(!hasGuaranteedMinimumDelivery);
        btnCompleteness.setEnabled(!hasGuaranteedMinimumDelivery);
        btnDeliveryNote.setEnabled(batchMode == BATCH_MODE_GARMENTSORT && currentGarmentBatch != null && !hasGuaranteedMinimumDelivery);
        btnNoDelivery.setEnabled(false);
        btnPairScan.setEnabled(true);
    }

    private void setVisibleCustomerContainer(boolean visible) {
        lblCustomerContainer.setVisible(visible);
        txtCustomerContainerCode.setVisible(visible);
    }

    /**
     * Returns true only when a print configuration exists and is set to preview. Each sticker
     * becomes a ReportParam numbered 1 to n under the distribution point, carrying the route,
     * delivery point and language code. For example, 3 stickers give entries 1, 2 and 3, all
     * linked by one report run ID.
     */
    public boolean printContainerStickers(
            long routeID,
            long distributionPointID,
            long deliveryPointID,
            long customerID,
            Date deliveryDate,
            int noOfStickers) {
        try {
            ReportEngineNew ren = new ReportEngineNew("ContainerStickersInAdvance.rpt");

            int stopNr = 0;
            try {
                // With no stop on the given route, the stop number and route are taken from
                // entries 0 and 1 of the server result. If the lookup fails, stop 0 and the
                // original route are kept.
                RouteStop rs = ProxyAppServer.getInstance().getDeliveryMgr().getRouteStopForCustRouteDelPoint(customerID, routeID, deliveryPointID, false);
                if (rs != null) {
                    stopNr = rs.getStopNumber();
                } else {
                    // no stop on this route: look up stop number and route by delivery date, customer and delivery point
                    ArrayList result = ProxyAppServer.getInstance().getDeliveryMgr().getStopNumberAndRouteForDelDateCustDelPoint(ABSUtil.fromDateToLong(deliveryDate), customerID, deliveryPointID);
                    stopNr = (Integer) result.get(0);
                    routeID = (Long) result.get(1);
                }
            } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
            }
            // The sticker language is the user's language when it translates descriptions, else
            // the plant language. It is reloaded so its code is available.
            Language language = null;
            if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                language = ABSSettings.getCurrentLanguage();
            } else {
                language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
            }
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);

            ReportParam rp = null;
            ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();
            for (int k = 1; k <= noOfStickers; k++) {
                rp = new ReportParam(distributionPointID, k);
                rp.setNumber1Value(routeID);
                rp.setNumber4Value(deliveryPointID);
                rp.setStringValue2(language.getCode()); // sticker language is Report language
                parameters.add(rp);
            }
            // A missing delivery date is replaced by the application's maximum date, so the report
            // parameter is never empty.
            ren.setParameter("{?PARAM_DELIVERYDATE}", deliveryDate != null ? String.valueOf(deliveryDate) : String.valueOf(ABSUtil.getABSMaxDate()));
            ren.setParameter("{?PARAM_STOP_NUMBER}", String.valueOf(stopNr));
            ren.setParameter("{?PARAM_PLANT_NAME}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
            String phone = ABSSettings.getCurrentBusinessUnit().getPlant().getPhoneNo();
            if (phone == null) {
                phone = "";
            }
            ren.setParameter("{?PARAM_PLANT_PHONE_NO}", phone);
            ren.setParameter("{?PARAM_BUSINESSUNIT_DESC}", ABSSettings.getCurrentBusinessUnit().getDescription());
            ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
            // A failed report-run creation stops printing and reports no preview.
            long reportRunID = -1;
            try {
                reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
            } catch (Exception e) {
                ExceptionHandler.handle(e);
                return false;
            }
            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

            // A workstation print configuration for this report is used when present. Otherwise
            // the report goes to the default print path.
            FormPrintConfiguration printConfigured = PrintingEngineManager.getInstance().hasPrintConfiguration("OutScan", ren.getReportFileName(), ABSSettings.getWorkstationSettings());
            if (printConfigured != null) {
                PrintingEngineManager.getInstance().doPrintConfigured(ren, null, 0, "OutScan", true, 0, ABSSettings.getWorkstationSettings());
                return printConfigured.isPreview();
            }
            PrintingEngineManager.getInstance().print(ren);

            return false;

        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
    }

    /**
     * Lays out the grid one row at a time, with lineNo as the row. Columns 1 to 5 hold item
     * details and columns 6 and 7 hold sorting and counters. Rows are fixed up to the details
     * header, which is always row 7; the late-pieces actions rely on that when they re-add the
     * headers at rows 1 and 7.
     */
    private void jbInit() {
        gridBagPanel = new ABSGridBagPanel();

        int lineNo = 1;

        gridBagPanel.addFilledComponent(titlePreviousScan, lineNo, 1, 5, 1, 2);
        // Header 1 names the box number in garment-sort mode and the sorting info otherwise.
        // actionIDCodeScanned rewrites it per scan.
        if (batchMode == BATCH_MODE_GARMENTSORT) {
            titleGroup[1].setText(res.getString("lblBoxNumber"));
        } else {
            titleGroup[1].setText(res.getString("lblSortingInfo"));
        }
        gridBagPanel.addFilledComponent(titleGroup[1], lineNo, 6, 2, 1, 2);
        lineNo++;
        if (hasInternalcalcAndOverallUnique()) {
            gridBagPanel.addComponent(lblProcessingBU, lineNo, 1);
            txtProcessingBU.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            gridBagPanel.addFilledComponent(txtProcessingBU, lineNo, 2, 4, 1, 2);
        }
        gridBagPanel.addFilledComponent(txtSortingSystem, lineNo, 6, 2, 5, 1);
        lineNo++;
        addInfoBtn(false, lineNo);
        gridBagPanel.addComponent(lblCustomer, lineNo, 1);
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        gridBagPanel.addFilledComponent(txtCustomer, lineNo, 2, 3, 1, 2);
        gridBagPanel.addAnchoredComponent(btnInfo, lineNo, 5, 13);
        lineNo++;
        gridBagPanel.addComponent(lblDepartment, lineNo, 1);
        txtDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        gridBagPanel.addFilledComponent(txtDepartment, lineNo, 2, 4, 1, 2);
        lineNo++;
        gridBagPanel.addComponent(lblWearer, lineNo, 1);
        txtWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        gridBagPanel.addFilledComponent(txtWearer, lineNo, 2, 4, 1, 2);
        lineNo++;

        // Blank row that separates the customer block from the details block.
        JLabel dummyLabel = new JLabel("    ");
        gridBagPanel.addComponent(dummyLabel, lineNo, 1);
        lineNo++;

        gridBagPanel.addFilledComponent(titleGroup[2], lineNo, 1, 5, 1, 2);
        gridBagPanel.addFilledComponent(titleGroup[3], lineNo, 6, 2, 1, 2);
        lineNo++;
        gridBagPanel.addComponent(lblParentProduct, lineNo, 1);
        txtParentProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        gridBagPanel.addFilledComponent(txtParentProduct, lineNo, 2, 4, 1, 2);

        gridBagPanel.addComponent(lblDayTotal, lineNo, 6);
        txtDayTotal.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
        gridBagPanel.addAnchoredComponent(txtDayTotal, lineNo, 7, 13);
        lineNo++;
        gridBagPanel.addComponent(lblProduct, lineNo, 1);
        txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        gridBagPanel.addFilledComponent(txtProduct, lineNo, 2, 4, 1, 2);

        //cleanroombatch
        if (batchMode == BATCH_MODE_CLEANROOMBATCHES) {
            gridBagPanel.addComponent(lblSterilizer, lineNo, 6);
            gridBagPanel.addAnchoredComponent(txtSterilizer, lineNo, 7, 13);
        }
        ///end cleanroombatch
        lineNo++;
        gridBagPanel.addComponent(lblSize, lineNo, 1);
        txtSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        gridBagPanel.addFilledComponent(txtSize, lineNo, 2, 4, 1, 2);
        // The batch number and counter fields appear for sticker printing or garment sort.
        // Cleanroom mode shows sterilizer, program and charge in those cells instead.
        if ((usePrintCrSticker || batchMode == BATCH_MODE_GARMENTSORT) && batchMode != BATCH_MODE_CLEANROOMBATCHES) {
            gridBagPanel.addComponent(lblCleanroomBatchNumber, lineNo, 6);
            txtCleanroomBatchNumber.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
            gridBagPanel.addAnchoredComponent(txtCleanroomBatchNumber, lineNo, 7, 13);
        }

        //cleanroombatch
        if (batchMode == BATCH_MODE_CLEANROOMBATCHES) {
            gridBagPanel.addComponent(lblProgram, lineNo, 6);
            gridBagPanel.addAnchoredComponent(txtProgram, lineNo, 7, 13);
        }
        ///end cleanroombatch
        lineNo++;
        gridBagPanel.addComponent(lblStatus, lineNo, 1);
        txtStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        gridBagPanel.addComponent(txtStatus, lineNo, 2);
        gridBagPanel.addComponent(lblFinishingMethod, lineNo, 3);
        gridBagPanel.addFilledComponent(txtFinishingMethod, lineNo, 4, 2, 1, 2);
        if ((usePrintCrSticker || batchMode == BATCH_MODE_GARMENTSORT) && batchMode != BATCH_MODE_CLEANROOMBATCHES) {
            gridBagPanel.addComponent(lblCleanroomBatchCounter, lineNo, 6);
            txtCleanroomBatchCounter.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
            gridBagPanel.addAnchoredComponent(txtCleanroomBatchCounter, lineNo, 7, 13);
        }
        //cleanroombatch
        if (batchMode == BATCH_MODE_CLEANROOMBATCHES) {
            gridBagPanel.addComponent(lblChargeNo, lineNo, 6);
            gridBagPanel.addAnchoredComponent(txtChargeNo, lineNo, 7, 13);
        }
        ///end cleanroombatch

        lineNo++;

        gridBagPanel.addComponent(lblLastStay, lineNo, 1);
        txtLastStay.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        gridBagPanel.addComponent(txtLastStay, lineNo, 2);
        gridBagPanel.addComponent(lblSince, lineNo, 3);
        gridBagPanel.addFilledComponent(txtSince, lineNo, 4, 2, 1, 2);
        // The sticker count spinner appears only for the SMG database with the workstation sticker
        // option, and never in cleanroom mode, where the container row takes its cell.
        if (isCustomerSMG && ABSSettings.getWorkstationSettings().isPrintContainerSticker() && batchMode != BATCH_MODE_CLEANROOMBATCHES) {
            gridBagPanel.addComponent(lblContainerStickers, lineNo, 6);
            gridBagPanel.addAnchoredComponent(spContainerStickers, lineNo, 7, 13);
        }

        if (batchMode == BATCH_MODE_CLEANROOMBATCHES) {
            gridBagPanel.addComponent(lblCustomerContainer, lineNo, 6);
            gridBagPanel.addAnchoredComponent(txtCustomerContainerCode, lineNo, 7, 13);
        }

        lineNo++;
        gridBagPanel.addComponent(lblSecondaryID, lineNo, 1);
        gridBagPanel.addComponent(txtSecondaryID, lineNo, 2);
        gridBagPanel.addComponent(lblTransportArticle, lineNo, 3);
        gridBagPanel.addFilledComponent(txtTransportArticle, lineNo, 4, 2, 1, 2);
        if (isCustomerSMG && ABSSettings.getWorkstationSettings().isPrintContainerSticker()) {
            gridBagPanel.addAnchoredComponent(btnContainerSticker, lineNo, 7, 13);
        }

        lineNo++;
        gridBagPanel.addFilledComponent(lblReasonCodeDescription, lineNo, 1, 5, 4, 1);
        lineNo++;

        this.contentPanel.setLayout(new BorderLayout());

        JPanel innerPanel = new JPanel();
        innerPanel.setLayout(new BorderLayout());
        innerPanel.add(gridBagPanel, BorderLayout.CENTER);
        this.contentPanel.add(innerPanel, BorderLayout.NORTH);
        // The remark pane is added below the grid only in cleanroom mode. Other modes never show
        // it.
        if (batchMode == BATCH_MODE_CLEANROOMBATCHES) {
            JPanel remarkPanel = new JPanel();
            remarkPanel.setLayout(new BorderLayout());
            remarkPanel.add(cleanRoomBatchRemark, BorderLayout.CENTER);
            this.contentPanel.add(remarkPanel, BorderLayout.SOUTH);
        }

        // Icon beside the ID field, used to mark stock deliveries.
        lblIcon = new JLabel();
        IDCodePanel.add(lblIcon, BorderLayout.EAST);

        // In cleanroom mode the batch number sits in the middle of the ID code panel.
        if (batchMode == BATCH_MODE_CLEANROOMBATCHES) {
            ABSGridBagPanel batchNoPanel = new ABSGridBagPanel();
            batchNoPanel.addComponent(lblBatchNo, 1, 1);
            batchNoPanel.addComponent(txtBatchNo, 1, 2);
            IDCodePanel.add(batchNoPanel, BorderLayout.CENTER);
        }
    }

    public boolean isOpenSelectBatchAfterDeliveryNote() {
        return openSelectBatchAfterDeliveryNote;
    }

    public void setOpenSelectBatchAfterDeliveryNote(boolean openSelectBatchAfterDeliveryNote) {
        this.openSelectBatchAfterDeliveryNote = openSelectBatchAfterDeliveryNote;
    }

    /**
     * Switches to the late-pieces screen. It sets the dialog type used for late scans, stops scan
     * counting, fills the sorting field with fixed red text, drops the sorting and counters
     * headers and the day total, and cuts the toolbar down to flagging and returning.
     * BackToOutscanAction reverses each step.
     */
    private class LatePiecesAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            lateScreen = true;
            setDialogType(5);
            setCountScans(false);
            txtSortingSystem.setBackground(ABSStyleProperties.NEW_RED_COLOR);
            txtSortingSystem.setForeground(Color.white);
            txtSortingSystem.setText(res.getString("txtSortingSystem_Text"));
            gridBagPanel.remove(titleGroup[1]);
            gridBagPanel.remove(titleGroup[3]);
            gridBagPanel.addFilledComponent(titlePreviousScan, 1, 1, 6, 1, 2);
            gridBagPanel.addFilledComponent(titleGroup[2], 7, 1, 6, 1, 2);
            lblDayTotal.setVisible(false);
            txtDayTotal.setVisible(false);

            showToolbar(false);
            revalidate();
        }
    }

    /**
     * Restores the normal outscan screen, with dialog type 2 and scan counting again. The headers
     * are re-added at the fixed rows 1 and 7 that jbInit used.
     */
    private class BackToOutscanAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            lateScreen = false;
            setDialogType(2);
            setCountScans(true);
            txtSortingSystem.setBackground(getBackground());
            txtSortingSystem.setText("");
            gridBagPanel.addFilledComponent(titlePreviousScan, 1, 1, 5, 1, 2);
            gridBagPanel.addFilledComponent(titleGroup[1], 1, 6, 2, 1, 2);
            gridBagPanel.addFilledComponent(titleGroup[2], 7, 1, 5, 1, 2);
            gridBagPanel.addFilledComponent(titleGroup[3], 7, 6, 2, 1, 2);
            lblDayTotal.setVisible(true);
            txtDayTotal.setVisible(true);
            showToolbar(true);
            revalidate();
        }
    }

    /**
     * Under sorting support, starting a new batch only drops the current sort batch and switches
     * all LEDs off, after confirmation when garments remain to be scanned in. Otherwise it
     * delegates to actionNewBatch, passing true only for the "init" command from the constructor.
     */
    private class NewBatchAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            if (hasSortingSupport) {
                if (currentSortBatchContents != null && currentSortBatchContents.getSortBatch().getNumberOfGarmentsInscan() > 0) {
                    if (!showConfirmDialog(res.getString("msgNotCompletely1") + "\r\n" + res.getString("msgNotCompletely2"), res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
                        return;
                    }
                }
                currentSortBatchContents = null;
                btnNewBatch.setEnabled(false);
                if (positekLED != null) {
                    positekLED.turnOffAllLights();
                }
            } else {
                if (e != null && e.getActionCommand() != null && "init".equals(e.getActionCommand())) {
                    actionNewBatch(true);
                } else {
                    actionNewBatch();
                }
            }
        }
    }

    private void actionNewBatch() {
        actionNewBatch(false);
    }

    /**
     * In garment-sort mode with a batch, the operator chooses mark-completed, leave-open or
     * cancel. Completed closes the batch on the server and selects a new one with no fallback.
     * Leave-open releases the workstation and falls back to the current batch if selection is
     * cancelled. Other modes open NewBatchForm with the ID field locked until it closes. The
     * per-batch item count always restarts at 0.
     */
    private void actionNewBatch(boolean frominit) {
        if (batchMode == BATCH_MODE_GARMENTSORT) {
            if (currentGarmentBatch != null) {
                try {
                    JButton first = new JButton(res.getString("btnMarkCompleted"),
                            ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Print.gif"));
                    JButton second = new JButton(res.getString("btnLeaveOpen"),
                            ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/No.gif"));
                    JButton third = new JButton(res.getString("btnCancel"),
                            ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
                    ArrayList<JButton> list = new ArrayList<JButton>(4);
                    list.add(first);
                    list.add(second);
                    list.add(third);
                    int nRet = new JABSMultipleOptionsPanel(getParentFrame(), this, res.getString("msgQuestion"), res.getString("msgCgangeBatch"), null, list).showOptionsDialog();
                    if (nRet == JOptionPane.YES_OPTION) {
                        try {
                            ProxyAppServer.getInstance().getScanMgr().setToCompletedGarmentBatch(currentGarmentBatch.getID());
                        } catch (Exception ex) {
                            ExceptionHandler.handle(ex);
                        }
                    } else if (nRet == JOptionPane.NO_OPTION) {
                        ProxyAppServer.getInstance().getScanMgr().releaseWorkstationForGarmentBatch(currentGarmentBatch.getID());
                    }
                    if (nRet == JOptionPane.YES_OPTION || nRet == JOptionPane.NO_OPTION) {
                        openSelectGarmentBatchDialog(nRet == JOptionPane.YES_OPTION);
                    }
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                }
            } else {
                openSelectGarmentBatchDialog(true);
            }
        } else {
            try {
                NewBatchForm form = new NewBatchForm(parentFrame, frominit);
                IDCodeField.setEditable(false);
                form.setVisible(true);
                form.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosed(WindowEvent e) {
                        IDCodeField.setEditable(true);
                    }
                });

                // After the form, the displayed batch number and counter are refreshed from the
                // global cleanroom batch number.
                updateBatchAndCounter();
            } catch (Exception ex) {
                ExceptionHandler.handleWithDialog(ex, "Error !");
                IDCodeField.setEditable(true);
            }
        }
        numberOfUniqueItemsScannedInBatch = 0;
    }

    /**
     * Does anything only in sticker mode. When the global cleanroom batch number differs from the
     * one shown, the counter is reloaded from the server for the business unit, workstation and
     * batch; otherwise the local counter is kept. For example, "B1" shown and "B2" set with 0
     * server scans gives B2 and 0.
     */
    private void updateBatchAndCounter() {
        if (!usePrintCrSticker) {
            return;
        }
        currentSortBatchContents = null;
        String oldBatch = txtCleanroomBatchNumber.getText();
        String newBatch = ABSSettings.getCleanroomBatchNumber();
        if (oldBatch == null || !oldBatch.equals(newBatch)) {
            //new batch
            try {
                cleanroomBatchCounter = ProxyAppServer.getInstance().getScanMgr().getNoOfScansPerCleanroomBatch(ABSSettings.getCurrentBusinessUnit().getID(),
                        ABSSettings.getWorkstationSettings().getCode(), newBatch);
            } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, "");
            }
        }
        updateBatchAndCounterText(newBatch, cleanroomBatchCounter);
    }

    private void updateBatchAndCounterText(String batchNr, long batchCounter) {
        txtCleanroomBatchNumber.setText(batchNr);
        txtCleanroomBatchCounter.setText("" + batchCounter);
    }

    private class PrintStickerAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            actionPrintSticker();
        }
    }

    /**
     * Prints bank-locker stickers. BANK_NOT_SET prints only the locker of the current item, and
     * BANK_SET prints every locker collected for the bank. bankMode returns to BANK_NOT_SET even
     * when printing fails, so the next bank item starts a new bank and clears the list.
     */
    private void actionPrintSticker() {
        try {
            String languageCode = "";
            Language language = null;
            if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                language = ABSSettings.getCurrentLanguage();
            } else {
                language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
            }
            try {
                language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
            } catch (Exception ex) {
                ExceptionHandler.addToLog(ex.toString());
            }
            languageCode = language.getCode();

// Set the language for the label report, as Report property
            ReportEngineNew ren = new ReportEngineNew("BankLockerSticker.rpt");
            ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
            ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
            ren.setParameter("{?PARAM_PRODUCTIONDATE}", String.valueOf((new java.sql.Date(System.currentTimeMillis()))));
            ReportParam rp = null;
            ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();
            if (bankMode == BANK_NOT_SET) {
                rp = new ReportParam(uniqueItemScanInfo.getLockerID());
                parameters.add(rp);
            } else {
                if (lockersForPrintSticker.size() > 0) {
                    Iterator it = lockersForPrintSticker.iterator();
                    while (it.hasNext()) {
                        parameters.add(new ReportParam(((Long) it.next()).longValue()));
                    }
                }
            }
            long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
            PrintingEngineManager.getInstance().print(ren);
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgError"));
        }
        bankMode = BANK_NOT_SET;
    }

    /**
     * Undoes the current item's outscan after a repair, but only when the given ID is the item on
     * screen.
     */
    public void undoOutscanForRepair(long uiID) {
        if (uniqueItemScanInfo != null && uniqueItemScanInfo.getId() == uiID) {
            undoOutScan(res.getString("repair"), 2);
        }
    }

    /**
     * Shows the repair text and resets the buttons for the current item. Its action type matches
     * no case in undoOutScan, so no server undo is made.
     */
    public void undoOutscanForRepairNoAction(long uiID) {
        if (uniqueItemScanInfo != null && uniqueItemScanInfo.getId() == uiID) {
            undoOutScan(res.getString("repair"), -999);
        }
    }

    /**
     * A non-blank message is first shown in red in the sorting field. Types 1 and 2 undo the
     * outscan on the server and warn when the server answers 2 for an item already on a packing
     * note. Type 0 sends it to rewash from the sort batch. Every type then disables the item
     * buttons and reports the cancellation.
     */
    private void undoOutScan(String undoTypeMsg, int actionType) {
        try {
            if (undoTypeMsg != null && !"".equalsIgnoreCase(undoTypeMsg.trim())) {
                txtSortingSystem.setBackground(ABSStyleProperties.NEW_RED_COLOR);
                txtSortingSystem.setText(undoTypeMsg);
            }
            switch (actionType) {
                case 1:
                case 2:
                    int ret = ProxyAppServer.getInstance().getScanMgr().undoOutscan(uniqueItemScanInfo.getPrimaryID(), 0);
                    if (ret == 2) {
                        JOptionPane.showMessageDialog(this, res.getString("msgOutscanItemOnPackingNote"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
                    }
                    break;
                case 0:
                    ProxyAppServer.getInstance().getScanMgr().rewashFromOutscanSortBatch(uniqueItemScanInfo.getPrimaryID());
                    break;
            }
            btnRewash.setEnabled(false);
            btnPutFlag.setEnabled(false);
            btnRepairPointer.setEnabled(false);
            btnReprintLabel.setEnabled(false);
            btnNoDelivery.setEnabled(false);
            IDCodeField.requestFocus();
            txtMessageArea.setText(res.getString("msgScanCancelled1") + " " + uniqueItemScanInfo.getPrimaryID() + " " + res.getString("msgScanCancelled2"));
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, "Error");
        }
    }

    @Override
    protected void actionAfterSavingFlags(ArrayList uiFlags) {
        if (uiFlags == null || uiFlags.size() == 0) {
            return;
        }
        Iterator it = uiFlags.iterator();
        boolean found = false;
        UniqueItemFlag uif = null;
        while (!found && it.hasNext()) {
            uif = (UniqueItemFlag) it.next();
            if (uif.isAssignFlagCancelScan()) {
                found = true;
            }
        }
        if (found) {
            undoOutScan("", 1);
        }
    }

    /**
     * Sends the current item to rewash. It does nothing in the sticker modes, where the button is
     * also never shown.
     */
    private class RewashAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            if (usePrintCrSticker || useASSISTEDSORTING) {
                return;
            }
            undoOutScan(res.getString("Rewash"), 0);
        }
    }

    private class DeliveryNoteAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            actionMakeDeliveryNote();
        }
    }

    /**
     * Outside garment sort, a current or previous scan is required and supplies the customer,
     * department and processing unit, with the current scan preferred. The date is routeDate, or
     * the server's next delivery date when that is missing. Garment sort passes no customer or
     * department, only the current batch. Any open note dialog is disposed first, so only one
     * exists.
     */
    private void actionMakeDeliveryNote() {
        try {

            Department dept = null;
            Customer cust = null;
            Date date = routeDate;
            long processingBU = 0L;
            if (batchMode != BATCH_MODE_GARMENTSORT) {
                if (uniqueItemScanInfo == null && prevuniqueItemScanInfo == null) {
                    JOptionPane.showMessageDialog(getParent(), res.getString("msgScan_first_an"), res.getString("msgError"), JOptionPane.WARNING_MESSAGE);
                    return;
                }
                openSelectBatchAfterDeliveryNote = false;
                long customerID = 0;
                long departmentID = 0;
                if (uniqueItemScanInfo != null) {
                    customerID = uniqueItemScanInfo.getCustomerID();
                    departmentID = uniqueItemScanInfo.getDepartmentID();
                    processingBU = uniqueItemScanInfo.getBusinessUnitID();
                } else if (prevuniqueItemScanInfo != null) {
                    customerID = prevuniqueItemScanInfo.getCustomerID();
                    departmentID = prevuniqueItemScanInfo.getDepartmentID();
                    processingBU = prevuniqueItemScanInfo.getBusinessUnitID();
                }
                cust = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(customerID);
                dept = (Department) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(departmentID, Department.class);
                if (date == null) {
                    date = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getContractMgr().getNextDeliveryDate(ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())), cust.getID(), -1L, 2, true, false, 0L, -2L));
                }
            }

            if (makeDeliveryNoteDialog != null) {
                makeDeliveryNoteDialog.dispose();
                makeDeliveryNoteDialog = null;
            }
            makeDeliveryNoteDialog = new OutscanMakeDeliveryNoteForm(parentFrame, this, cust, dept, outscanConfirmChangeDept, date, getFormName(), currentGarmentBatch) {
                @Override
                public void initAditionalObjects() {
                    super.initAditionalObjects();
                    if (batchMode == BATCH_MODE_GARMENTSORT) {
                        setScreenMode(1);
                    }
                }
            };

            // A differing processing unit is passed on only with internal calculation, and only
            // when the current item does not allow product or pack contents.
            if (hasInternalcalcAndOverallUnique() && processingBU != ABSSettings.getCurrentBusinessUnit().getID() && (uniqueItemScanInfo != null && !uniqueItemScanInfo.isProductORPackContentsAllowed())) {
                makeDeliveryNoteDialog.setProcessingBU(processingBU);
            }
            IDCodeField.setEditable(false);
            makeDeliveryNoteDialog.setVisible(true);
            makeDeliveryNoteDialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    IDCodeField.setEditable(true);
                }
            });
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, "Error !");
            IDCodeField.setEditable(true);
        }
    }

    /**
     * Called after a delivery note. It opens garment-batch selection, with no fallback, only if
     * the note asked for it. The request flag and the item count are cleared either way.
     */
    public void openSelectBatchAfterDeliveryNote() {
        if (batchMode == BATCH_MODE_GARMENTSORT && openSelectBatchAfterDeliveryNote) {
            openSelectGarmentBatchDialog(true);
        }
        setOpenSelectBatchAfterDeliveryNote(false);
        numberOfUniqueItemsScannedInBatch = 0;
    }

    @Override
    public boolean actionDestroy() {
        addInfoBtn(false, 3);
        if (currentGarmentBatch != null) {
            try {
                JButton first = new JButton(res.getString("btnMarkCompleted"),
                        ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Print.gif"));
                JButton second = new JButton(res.getString("btnLeaveOpen"),
                        ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/No.gif"));
                ArrayList<JButton> list = new ArrayList<JButton>(4);
                list.add(first);
                list.add(second);
                int nRet = new JABSMultipleOptionsPanel(getParentFrame(), this, res.getString("msgQuestion"), res.getString("msgCgangeBatch"), null, list).showOptionsDialog();
                if (nRet == JOptionPane.YES_OPTION) {
                    try {
                        ProxyAppServer.getInstance().getScanMgr().setToCompletedGarmentBatch(currentGarmentBatch.getID());
                    } catch (Exception ex) {
                        ExceptionHandler.handle(ex);
                    }
                } else if (nRet == JOptionPane.NO_OPTION) {
                    ProxyAppServer.getInstance().getScanMgr().releaseWorkstationForGarmentBatch(currentGarmentBatch.getID());
                }

            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        }

        txtCustomer.disposeInstructionsScreen();
        ABSSettings.setCleanroomBatchNumber(null);

        if (multiReadScanDialog != null) {
            multiReadScanDialog.dispose();
        }
        if (sterilizationRunDialog != null) {
            sterilizationRunDialog.actionClose();
        }
        currentGarmentBatch = null;

        isDestroy = super.actionDestroy();
        return isDestroy;
    }

    /**
     * Opens the completeness check. A previous scan becomes the current scan info when none is
     * current, which also affects later actions. Without any scan the outgoing route is cleared.
     * Garment sort shows the batch table in its own 800 by 500 frame; other modes open the
     * customer completeness dialog for the current route and date.
     */
    private void actionCompletenessCheck() {
        try {
            if (prevuniqueItemScanInfo != null && uniqueItemScanInfo == null) {
                uniqueItemScanInfo = prevuniqueItemScanInfo;
            }
            Customer cust;
            Department dept;
            if (uniqueItemScanInfo != null) {
                cust = new Customer(uniqueItemScanInfo.getCustomerID());
                cust.setNumber(uniqueItemScanInfo.getCustomerNumber());
                cust.setName(uniqueItemScanInfo.getCustomerName());
                dept = new Department(uniqueItemScanInfo.getDepartmentID());
                dept.setNumber(uniqueItemScanInfo.getDepartmentNumber());
                dept.setDescription(uniqueItemScanInfo.getDepartmentDescription());
            } else {
                cust = null;
                dept = null;
                outgoingRoute = null;
            }
            if (batchMode == BATCH_MODE_GARMENTSORT) {
                GarmentBatchCompletnessCheckTable table = new GarmentBatchCompletnessCheckTable(garmentBatchCompletnessCheckFrame);
                garmentBatchCompletnessCheckFrame = new JFrame(res.getString("TitleGarmentBatch"));
                garmentBatchCompletnessCheckFrame.setIconImage(MainFrame.getInstance().getIconImage());

                JPanel contentPane = (JPanel) garmentBatchCompletnessCheckFrame.getContentPane();
                contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
                contentPane.setLayout(new BorderLayout());
                table.setAccessLevel(getAccessLevel());
                contentPane.add(table);
                table.setCurrentGarmentBatch(currentGarmentBatch);

                garmentBatchCompletnessCheckFrame.pack();
                garmentBatchCompletnessCheckFrame.setSize(new Dimension(800, 500));
                garmentBatchCompletnessCheckFrame.setLocationRelativeTo(getParentFrame());
                garmentBatchCompletnessCheckFrame.setVisible(true);
            } else {
                new CompletnessCheckDialog((JFrame) parentFrame, "OutScan", cust,
                        dept, outgoingRoute, outscanConfirmChangeCust, outscanConfirmChangeDept, outscanConfirmChangeRoute, routeDate,
                        true, false, null, 0, ABSSettings.getCurrentBusinessUnit().getID(), -1, -1, -1, true, 0) {
                    @Override
                    public boolean enableCustomerCompletnessOption() {
                        return true;
                    }
                };
            }
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
            IDCodeField.setEditable(true);
        }
    }

    private class CompletenessAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            actionCompletenessCheck();
        }
    }

    /**
     * Closes the outscan dialog together with its parent cleanroom dialog, so a new cleanroom
     * batch can be chosen.
     */
    private class NewCleanroomBatchAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            actionBackToMainForm();
        }
    }

    private class DetailsAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            actionBackToDetails();
        }
    }

    /**
     * Closes only the outscan dialog, going back to the batch details. setParentDialog must have
     * been called first.
     */
    public void actionBackToDetails() {
        outscanDialog.actionCloseThis();
    }

    private void actionBackToMainForm() {
        outscanDialog.actionCloseThis();
        outscanDialog.getParentCleanroomDialog().dispose();
    }

    public void setParentDialog(OutscanDialog outscanDialog) {
        this.outscanDialog = outscanDialog;
    }

    public OutscanDialog getParentDialog() {
        return outscanDialog;
    }

    /**
     * Toggles pair scanning and shows the state on the button, green for on and red for off. The
     * pair fields are left as they are.
     */
    private class PairScanAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (pairScanningMode == PAIR_SCANNING_OFF) {
                btnPairScan.setText("F7 " + res.getString("btnPairScanOn"));
                btnPairScan.setToolTipText(KeyEvent.getKeyText(KeyEvent.VK_F7) + " " + res.getString("btnPairScanOn"));
                btnPairScan.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
                pairScanningMode = PAIR_SCANNING_ON;
            } else {
                btnPairScan.setText("F7 " + res.getString("btnPairScanOff"));
                btnPairScan.setToolTipText(KeyEvent.getKeyText(KeyEvent.VK_F7) + " " + res.getString("btnPairScanOff"));
                btnPairScan.setBackground(ABSStyleProperties.NEW_RED_COLOR);
                pairScanningMode = PAIR_SCANNING_OFF;
            }
        }
    }

    private class ChargeInfoAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Opens the sterilization entry for the last item scanned, as tracked by the base
            // panel.
            openSterilizationRun(true, lastItemScanned);
        }
    }

    /**
     * Replaces any earlier sterilization dialog with one for this item's product, size, finishing
     * method, container and ID in the current batch. Closing saves; a cancelled save blocks the
     * close and keeps the dialog open. Validation creates it hidden, and scanEnd shows it one
     * second later.
     */
    private void openSterilizationRun(boolean visible, UniqueItemScanInfo uniqueItemScanInfo) {
        if (sterilizationRunDialog != null) {
            sterilizationRunDialog.dispose();
        }

        DTOCleanroomBatchDetails cleanroomBatchContent = new DTOCleanroomBatchDetails();
        cleanroomBatchContent.setProductID(uniqueItemScanInfo.getProductID());
        cleanroomBatchContent.setSizeID(uniqueItemScanInfo.getSizeID());
        cleanroomBatchContent.setFinishingMethodID(uniqueItemScanInfo.getFinishingMethodID());
        cleanroomBatchContent.setCustomerContainer(getContainer(uniqueItemScanInfo));
        cleanroomBatchContent.setUniqueItemId(uniqueItemScanInfo.getId());
        sterilizationRunDialog = new SterilizationRunEntryCleanroomBatchDialog(cleanroomBatch.getID(), cleanroomBatchContent, false) {
            @Override
            public boolean actionsBeforeClosing() {
                actionSaveAndExit();
                if (isCancelled()) {
                    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                    return false;
                }
                this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                return true;
            }
        };
        if (visible) {
            sterilizationRunDialog.setVisible(visible);
        }
        sterilizationRunDialog.setOutscanPanel(this);
    }

    @Override
    protected OutScanForm getOutScanForm() {
        return this;
    }

    /**
     * Shows the sterilizer, program and charge number entered in the sterilization dialog.
     * Validation clears them for items that need no sterilization.
     */
    public void setChargeInfo(String sterilizer, String program, String chargeNo) {
        txtSterilizer.setText(sterilizer);
        txtProgram.setText(program);
        txtChargeNo.setText(chargeNo);
    }

    @Override
    public boolean validateSortingUniqueItem(UniqueItemScanInfo uisi) {
        if (hasSortingSupport) {
            SortBatchContents sortBatchContents = null;
            try {
                sortBatchContents = ProxyAppServer.getInstance().getGarmentMgr().getSortBatchContentsForOutscan(uisi.getId(), 2);
            } catch (Exception e) {
                sortBatchContents = null;

            }
            if (sortBatchContents != null) {
                if (currentSortBatchContents != null && !currentSortBatchContents.getSortBatch().equals(sortBatchContents.getSortBatch())) {
                    if (!showConfirmDialog(res.getString("msgStartNewBatch"), res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
                        scanRejected = true;
                        canPrintSticker = false;
                        return false;
                    } else if (positekLED != null) {
                        try {
                            positekLED.turnOffAllGreenLights();
                        } catch (Exception e) {
                        }

                    }
                }
                currentSortBatchContents = sortBatchContents;
            }
        }

        return true;
    }

    @Override
    public boolean validateUniqueItem(UniqueItemScanInfo uisi) throws Exception {
        super.validateCurrentBusinessUnit(uisi);
        // The date format and flag serve only to log timestamps before and after each server call
        // when scan logging is on.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
        boolean differentRoute = false;
        boolean isScansLoggingEnabled = ClientDiagnostics.isScansLoggingEnabled(); // and Save scan duration time to log 

        
        if (scanByRoute) {
            // The actual outgoing route comes from the scan info, with -1 meaning none, and is
            // marked as not planned. Its day-of-week text is stored in the route's dummy field for
            // display.
            outgoingRoute = uisi.getOutRouteID() == -1 ? null : new Route(uisi.getOutRouteID());
            if (outgoingRoute != null) {
                outgoingRoute.setRouteNumber(uisi.getOutRouteNumber());
                outgoingRoute.setDescription(uisi.getOutRouteDescription());
                outgoingRoute.setDummy(uisi.getOutRouteDayOfWeek());
                uisi.setOutgoingRouteIsPlanned(false);
            }
            routeDate = uisi.getOutRouteDate();
            if (outscanConfirmChangeRoute || confirmPlannedRoute == 2 || confirmPlannedRoute == 1) {
                // Sticky switch: after a silent planned-route switch, an item whose planned route
                // equals the previous route is switched again without asking. Any other item
                // clears the sticky flag.
                if (lateScreen == false && changeToPlannedRoute && prevRoute != null && prevRoute.getID() == uisi.getPlannedOutRouteID()) {
                    if (outgoingRoute == null) {
                        outgoingRoute = new Route();
                    }
                    outgoingRoute.setID(uisi.getPlannedOutRouteID());
                    outgoingRoute.setRouteNumber(uisi.getPlannedOutRouteNumber());
                    outgoingRoute.setDescription(uisi.getPlannedOutRouteDescription());
                    outgoingRoute.setDummy(uisi.getPlannedOutDayOfWeek());
                    uisi.setOutgoingRouteIsPlanned(true);
                    try {
                        if (isScansLoggingEnabled) {
                            ExceptionHandler.addToLog("getRouteStopForCustomerForRoute_WithSetOutgoingRoute: " + uisi.getId() + " TIME: " + dateFormat.format(new Date(System.currentTimeMillis())));
                        }
                        RouteStop rs = ProxyAppServer.getInstance().getDeliveryMgr().getRouteStopForCustomerForRoute_WithSetOutgoingRoute(uisi.getId(), uisi.getCustomerID(), uisi.getPlannedOutRouteID());
                        if (isScansLoggingEnabled) {
                            ExceptionHandler.addToLog("getRouteStopForCustomerForRoute_WithSetOutgoingRoute: " + uisi.getId() + " TIME: " + dateFormat.format(new Date(System.currentTimeMillis())));
                        }
                        uisi.setOutRouteStopNr(rs == null ? -1 : rs.getStopNumber());
                    } catch (Exception ex) {
                        ExceptionHandler.handleWithLogOnly(ex, "Error");
                    }
                } else {
                    changeToPlannedRoute = false;
                }
                // A switch is considered only outside the late screen, when the item has a planned
                // route, and when there is no outgoing route or it differs from the planned route
                // in ID or date.
                if ((lateScreen == false && ((outgoingRoute != null && (outgoingRoute.getID() != uisi.getPlannedOutRouteID() || 0 != ABSUtil.compareSQLDates(this.routeDate, uisi.getPlannedOutDate())))
                        || outgoingRoute == null))
                        && uisi.getPlannedOutRouteID() != -1) {

                        JOptionPane optionpane = new JOptionPane();
                        optionpane.setInitialValue("N");
                        boolean changeToPlannedRouteAndDate = true;
                        Date sysDate = new Date(System.currentTimeMillis());

                        // The switch is allowed only when comparing today with the planned date
                        // gives a value below zero. A missing planned date leaves it allowed.
                        if (uisi.getPlannedOutDate() != null) {
                            if (ABSUtil.compareSQLDates(sysDate, uisi.getPlannedOutDate()) >= 0) {
                                changeToPlannedRouteAndDate = false;
                            }
                        }

                        boolean existActiveStopsForCustomer = false;
                        try {
                            if (isScansLoggingEnabled) {
                                ExceptionHandler.addToLog("existsActiveStopInRsc: " + uisi.getId() + " TIME: " + dateFormat.format(new Date(System.currentTimeMillis())));
                            }
                            existActiveStopsForCustomer = ProxyAppServer.getInstance().getScanMgr().existsActiveStopInRsc(uisi.getPlannedOutRouteID(), ABSUtil.fromDateToLong(uisi.getPlannedOutDate()), uisi.getCustomerID(), uisi.getWearerEmploymentDelPointID());
                            if (isScansLoggingEnabled) {
                                ExceptionHandler.addToLog("existsActiveStopInRsc: " + uisi.getId() + " TIME: " + dateFormat.format(new Date(System.currentTimeMillis())));
                            }
                        } catch (Exception ex) {
                            ExceptionHandler.handleWithLogOnly(ex, "Error");
                        }

                        // The date message is built only when the route date and a non-null
                        // planned date differ.
                        String messageDifferentDate = null;
                        if (ABSUtil.compareSQLDates(routeDate, uisi.getPlannedOutDate()) != 0 && uisi.getPlannedOutDate() != null) {
                            String pattern = res.getString("msgOutgoing_date");
                            MessageFormat messageFormat = new MessageFormat("");
                            messageFormat.applyPattern(pattern);
                            messageDifferentDate = messageFormat.format(new String[]{uisi.getPlannedOutDate().toString()});
                        }
                        // deliveryDetermination 0 switches without checking stops, and 1 also
                        // needs an active stop. confirmPlannedRoute 2 switches silently, while 1
                        // asks, using the date message when dates differ and the route message
                        // otherwise. The new route also becomes prevRoute, and only a silent
                        // switch turns on the sticky flag.
                        if (changeToPlannedRouteAndDate && (deliveryDetermination == 0 || (deliveryDetermination == 1 && existActiveStopsForCustomer))) {
                            if (confirmPlannedRoute == 2 || (confirmPlannedRoute == 1 && (ABSUtil.compareSQLDates(routeDate, uisi.getPlannedOutDate()) != 0 ? showConfirmDialog(messageDifferentDate, res.getString("msgWarning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, true)
                                    : showConfirmDialog(res.getString("msgOutgoing_route"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, true)))) {
                                outgoingRoute = new Route();
                                outgoingRoute.setID(uisi.getPlannedOutRouteID());
                                outgoingRoute.setRouteNumber(uisi.getPlannedOutRouteNumber());
                                outgoingRoute.setDescription(uisi.getPlannedOutRouteDescription());
                                outgoingRoute.setDummy(uisi.getPlannedOutDayOfWeek());
                                prevRoute = outgoingRoute;
                                uisi.setOutgoingRouteIsPlanned(true);
                                try {
                                    if (isScansLoggingEnabled) {
                                        ExceptionHandler.addToLog("getRouteStopForCustomerForRoute_WithSetOutgoingRoute: " + uisi.getId() + " TIME: " + dateFormat.format(new Date(System.currentTimeMillis())));
                                    }
                                    RouteStop rs = ProxyAppServer.getInstance().getDeliveryMgr().getRouteStopForCustomerForRoute_WithSetOutgoingRoute(uisi.getId(), uisi.getCustomerID(), uisi.getPlannedOutRouteID());
                                    if (isScansLoggingEnabled) {
                                        ExceptionHandler.addToLog("getRouteStopForCustomerForRoute_WithSetOutgoingRoute: " + uisi.getId() + " TIME: " + dateFormat.format(new Date(System.currentTimeMillis())));
                                    }
                                    uisi.setOutRouteStopNr(rs == null ? -1 : rs.getStopNumber());
                                } catch (Exception ex) {
                                    ExceptionHandler.handleWithLogOnly(ex, "Error");
                                }
                                if (confirmPlannedRoute != 1) {
                                    changeToPlannedRoute = true;
                                }
                            }
                        }

                }
                // A confirmed route change counts as differentRoute, which skips the customer,
                // department, distribution point and wearer questions. Declining rejects the scan.
                if (lateScreen == false && outgoingRoute != null && prevRoute != null && outscanConfirmChangeRoute && outgoingRoute.getID() != prevRoute.getID()) {
                    if (!showConfirmDialog(res.getString("msgDifferent_route"), res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
                        return false;
                    }
                    differentRoute = true;
                    lastWearerNo = -1;
                    changeToPlannedRoute = false;
                }
            }
        } else {
            // Without route scanning, the route date is always today.
            routeDate = new java.sql.Date(System.currentTimeMillis());
        }


        if (routeDate == null) {
            routeDate = new java.sql.Date(System.currentTimeMillis());
        }

        // The comparison base is the item still on screen, else the last accepted one. With
        // neither, this scan counts as the first.
        UniqueItemScanInfo uisi2 = null;
        if (uniqueItemScanInfo != null) {
            uisi2 = uniqueItemScanInfo;
        } else {
            uisi2 = prevuniqueItemScanInfo;
        }

        boolean differentCustomer = uisi2 != null && uisi2.getCustomerID() != uisi.getCustomerID();
        if (differentCustomer) {
            lastWearerNo = -1;
        }
        if (!validateDifferentCustomer(uisi, differentRoute, differentCustomer, uisi2 == null)) {
            return false;
        }

        boolean differentDepartment = false;

        Customer customer = null;
        // For per-customer department confirmation, the previous scan's customer is loaded in
        // minimal form. A failed load means no department question.
        if ((defConfirmDeptChangeScan > 1) && uisi2 != null) {
            try {
                customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerMinimalInfo(uisi2.getCustomerID());
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }

        if ((defConfirmDeptChangeScan == 1) && outscanConfirmChangeDept
                || (defConfirmDeptChangeScan > 1) && customer != null && customer.isInOutscanConfirmDept()) {

            // A department change counts only when neither route nor customer changed. A confirmed
            // one also suppresses the distribution point question.
            boolean departmentChanged = uisi2 != null && uisi2.getDepartmentID() != uisi.getDepartmentID() && !differentRoute && !differentCustomer;
            if (lateScreen == false && departmentChanged) {
                if (!showConfirmDialog(res.getString("msgDifferent_department"), res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
                    return false;
                }
                differentDepartment = true;
            }
        }

        boolean changedCPL = uisi2 != null && uisi2.getDistributionPointID() != uisi.getDistributionPointID() && !differentRoute && !differentCustomer && !differentDepartment;
        boolean differentCPL = false;

        if (outscanConfirmCplChange && lateScreen == false && changedCPL) {
            if (!showConfirmDialog(res.getString("msgDifferentCpl"), res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
                return false;
            }
            differentCPL = true;
        }

        boolean differentWearer = false;
        // The wearer question depends on the item's own flag and skips pool items and the late
        // screen. Method 1 asks when the number drops: last 120, now 85 asks, while now 130 just
        // records 130. Method 2 asks on any different number once a wearer above 0 is known.
        this.outscanConfirmChangeWearer = uisi.isOutScanConfirmWearerChng();
        if (lateScreen == false && uisi.isPoolItem() == false) {
            if (!differentRoute && !differentCustomer && outscanConfirmChangeWearer) {
                if (lastWearerNo > uisi.getWearerConsNumber() && outscanWearerChngMethod == 1) {
                    if (!showConfirmDialog(res.getString("msgDifferent_wearer"), res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
                        return false;
                    }
                    lastWearerNo = uisi.getWearerConsNumber();
                    differentWearer = true;
                } else {
                    if (outscanWearerChngMethod == 2 && lastWearerNo > 0 && lastWearerNo != uisi.getWearerConsNumber()) {
                        if (!showConfirmDialog(res.getString("msgDifferent_wearer2"), res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
                            return false;
                        }
                        lastWearerNo = uisi.getWearerConsNumber();
                        differentWearer = true;
                    } else {
                        lastWearerNo = uisi.getWearerConsNumber();
                    }
                }
            }
        }
        // A new customer seeds the wearer number, so the next wearer check compares within that
        // customer.
        if (differentCustomer) {
            lastWearerNo = uisi.getWearerConsNumber();
        }
        // Code 8 items belong to an assisted-sorting bank. While a bank is open, an item of
        // another customer or bank is refused with an error. Without an open bank, a non-empty
        // bank text needs confirmation to start one.
        if (useASSISTEDSORTING && uisi.getSortingInfo() == 8) {
            if (bankMode == BANK_SET && (differentCustomer || !uisi.getSortingInfo1().equals(uisi2.getSortingInfo1()))) {
                showConfirmDialog(res.getString("msgErrBank_SET"), res.getString("msgError"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                if (lateScreen == false) {
                    txtSortingSystem.setText(prevuniqueItemScanInfo.getSortingInfo1(), prevuniqueItemScanInfo.getSortingInfo2());
                }
                scanRejected = true;
                canPrintSticker = false;
                return false;
            }

            if (bankMode == BANK_NOT_SET && uisi.getSortingInfo1().equals("") == false) {
                if (!showConfirmDialog(res.getString("msgStartSortingBank") + " " + uisi.getSortingInfo1() + "?", res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
                    scanRejected = true;
                    canPrintSticker = false;
                    return false;
                }
            }
        }

        // After any confirmed change, the item is reloaded by its primary ID through
        // getUniqueItemForOutScanExtra, and the remaining checks use the reloaded info.
        if (differentCustomer || differentRoute || differentDepartment || differentWearer || differentCPL) {
            String idCode = uisi.getPrimaryID();
            uisi = getUniqueItemForOutScanExtra(idCode);
        }

        if (!validateSortingUniqueItem(uisi)) {
            return false;
        }

        // The first bank item opens the bank and empties the locker list, and each bank item adds
        // its locker once. For example, lockers 5, 7 and 5 collect as 5 and 7.
        canPrintSticker = useASSISTEDSORTING && uisi != null && uisi.getSortingInfo() == 8;
        if (bankMode == BANK_NOT_SET && canPrintSticker) {
            bankMode = BANK_SET;
            lockersForPrintSticker.clear();
        }
        if (bankMode == BANK_SET && canPrintSticker && lockersForPrintSticker.contains(uisi.getLockerID()) == false) {
            lockersForPrintSticker.add(uisi.getLockerID());
        }

        // The container note is prepared only when a previous container exists and differs from
        // this item's. The server then returns one or more validation results for the item in this
        // batch, and each result either throws ScanException or adjusts the sterilization state.
        if (batchMode == BATCH_MODE_CLEANROOMBATCHES) {
            String prevContainer = countInfo.getCustomerContainer();
            String currentContainer = getContainer(uisi);
            if (uisi2 != null && prevContainer != null && !prevContainer.equals(currentContainer)) {
                containerMessage = "\n" + res.getString("msgDifferentCustomerContainer");
            }

            List<CleanroomBatch.ItemValidation> validationList = ProxyAppServer.getInstance().getOrsMgr().validateOutscannedItemInCleanroomBatch(uisi, cleanroomBatch,
                    false, -1L, -1L, false, ssUnexpAllowanceCRBOutScan);
            Iterator<CleanroomBatch.ItemValidation> it = validationList.iterator();

            while (it.hasNext()) {
                CleanroomBatch.ItemValidation validation = it.next();
                switch (validation) {
                    case CUSTOMER_NOT_IN_BATCH: {
                        String message = res.getString("UnexpectedItemDiffCust");
                        throw new ScanException(message);
                    }
                    // An unexpected item that passes the same-level check is refused when the
                    // setting is 0, needs confirmation when it is 1 (declining throws), and passes
                    // for other values. One that fails the check is always refused.
                    case UNEXPECTED_ITEM:
                        if (ProxyAppServer.getInstance().getOrsMgr().validateScanInGarmentInCRBC(uisi, cleanroomBatch.getID(),
                                ssUnexpAllowanceCRBOutScan)) {
                            String message = readUnexpectedItemMessage(true);
                            switch (ssUnexpectedUIAtCRBOutScan) {

                                case 0:
                                    throw new ScanException(message + " " + res.getString("UnexpectedItemScan"));
                                case 1:
                                    if (!showConfirmDialog(message + " " + res.getString("UnexpectedItemAdd"),
                                            res.getString("msgTitleUnexpectedItem"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
                                        throw new ScanException(message + res.getString("UnexpectedItemAdd"));
                                    }
                            }
                        } else {
                            String message = readUnexpectedItemMessage(false);
                            throw new ScanException(message + " " + res.getString("UnexpectedItemScan"));
                        }
                        break;
                    case DIFFERENT_BATCH:
                        String message = res.getString("msgItemWasOutscannedInOtherOpenBatch");
                        MessageFormat mf = new MessageFormat(message);
                        // The message names this batch and the other open batch in which the item
                        // was already outscanned.
                        String otherBatchNo = String.valueOf(ProxyAppServer.getInstance().getOrsMgr().isItemScannedInOtherBatch(uisi.getId(), cleanroomBatch.getID()));
                        throw new ScanException(mf.format(new Object[]{String.valueOf(cleanroomBatch.getCleanRoomBatchNumber()), otherBatchNo}));
                    case STERILIZATION_REQUIRED:
                        // Sterilization data are needed. The dialog is prepared hidden and the
                        // charge button enabled, and scanEnd shows the dialog later.
                        openSterilizationRun(false, uisi);
                        btnChargeInfo.setEnabled(true);
                        break;
                    case ITEM_OK:
                        setChargeInfo("", "", "");
                        break;
                }
            }
        }

        // Pair scanning runs last, so it only sees items that passed every other check.
        if (pairScanningMode == PAIR_SCANNING_ON) {
            if (!validatePairScanning(uisi)) {
                return false;
            }
        }
        scanRejected = false;
        return true;
    }

    /**
     * existsSameLevel picks between two sets of four texts. The allowance 0 to 3 picks the text
     * within a set, and any other value returns an empty string.
     */
    private String readUnexpectedItemMessage(boolean existsSameLevel) {
        if (existsSameLevel) {
            switch (ssUnexpAllowanceCRBOutScan) {
                case 0:
                    return res.getString("UnexpectedItemAllowance0");
                case 1:
                    return res.getString("UnexpectedItemAllowance1");
                case 2:
                    return res.getString("UnexpectedItemAllowance2");
                case 3:
                    return res.getString("UnexpectedItemAllowance3");
            }
        } else {
            switch (ssUnexpAllowanceCRBOutScan) {
                case 0:
                    return res.getString("UnexpectedItemAllowance4");
                case 1:
                    return res.getString("UnexpectedItemAllowance5");
                case 2:
                    return res.getString("UnexpectedItemAllowance6");
                case 3:
                    return res.getString("UnexpectedItemAllowance7");
            }
        }
        return "";
    }

    /**
     * Late-screen scans and confirmed route changes skip this check. In garment sort with batch
     * confirmation, the check runs for the first scan, a customer change or an empty batch, and
     * the message ending depends on whether customer changes need confirmation. Otherwise a
     * customer change is confirmed only when that setting is on.
     */
    private boolean validateDifferentCustomer(UniqueItemScanInfo uisi, boolean differentRoute, boolean differentCustomer, boolean firstOutScanInBatch) {
        if (lateScreen || differentRoute) {
            return true;
        }
        if (confirmAddCustBatch && batchMode == BATCH_MODE_GARMENTSORT && (firstOutScanInBatch || differentCustomer || numberOfUniqueItemsScannedInBatch == 0)) {
            return validateGarmentSortBatch(uisi, outscanConfirmChangeCust ? "msgGarmentBatchCust3" : "msgGarmentBatchCust2");
        } else {
            boolean differentCustomerRejected = outscanConfirmChangeCust && differentCustomer && !showConfirmDialog(res.getString("msgDifferent_customer"), res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (differentCustomerRejected) {
                scanRejected = true;
                return false;
            }
        }
        return true;
    }

    /**
     * Passes when the server already has this customer in the current garment batch, or when the
     * operator confirms adding it. A server error also lets the item pass.
     */
    private boolean validateGarmentSortBatch(UniqueItemScanInfo uisi, String message) {
        try {
            if (ProxyAppServer.getInstance().getScanMgr().isCustomerScannedInBatch(currentGarmentBatch.getID(), uisi.getCustomerID())
                    || showConfirmDialog(res.getString("msgGarmentBatchCust1") + " " + uisi.getCustomerName() + " " + res.getString(message), res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
                return true;
            } else {
                scanRejected = true;
                return false;
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return true;
        }
    }

    /**
     * With no open pair, an item whose product is a pair product opens one. With an open pair, a
     * matching item closes it. A mismatch is refused unless rule 1 lets the operator accept it, in
     * which case the new item opens a pair if it is a pair product and otherwise the open pair is
     * dropped. Returns false exactly when scanRejected ends up true.
     */
    private boolean validatePairScanning(UniqueItemScanInfo uisi) {
        scanRejected = false;
        if (existsPreviousPairScanning()) {
            if (!isMatchingPairScanning(uisi)) {
                if (crbPairScanningRule == 1) {
                    String pairScanning = res.getString("msgPairScanning1") + " " + pairProductCode + " " + res.getString("msgPairSize") + " " + pairSizeDescription + " " + res.getString("msgPairWearer") + " " + pairWearerNumber + " " + res.getString("msgPairScanning2") + " " + uisi.getProductCode() + ". \r\n" + res.getString("msgPairScanning3");
                    String[] buttons = {res.getString("btnAccept"), res.getString("btnReject")};
                    int rc = JOptionPane.showOptionDialog(this, pairScanning, res.getString("msgWarning"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, buttons, buttons[1]);
                    if (rc != JOptionPane.YES_OPTION) {
                        scanRejected = true;
                        txtMessageArea.setText(res.getString("msgPairScanRejected"));
                    } else {
                        if (isProductPair(uisi.getProductID())) {
                            setPairScanningInfo(uisi);
                        } else {
                            //reset pair scanning info
                            resetPairScanningInfo();
                        }
                    }
                } else {
                    scanRejected = true;
                    txtMessageArea.setText(res.getString("msgPairNeeded1") + " " + pairProductCode + " " + res.getString("msgPairSize") + " " + pairSizeDescription + " " + res.getString("msgPairWearer") + " " + pairWearerNumber + " " + res.getString("msgPairNeeded2"));
                }
            } else {
                resetPairScanningInfo();
            }
        } else if (isProductPair(uisi.getProductID()) && !existsPreviousPairScanning()) {
            setPairScanningInfo(uisi);
        }
        return !scanRejected;
    }

    private void setPairScanningInfo(UniqueItemScanInfo uisi) {
        pairProductCode = uisi.getProductCode();
        pairScanningCustomerID = uisi.getCustomerID();
        pairScanningProductID = uisi.getProductID();
        pairScanningSizeID = uisi.getSizeID();
        pairSizeDescription = uisi.getSizeDescription();
        pairScanningFinshingMethodID = uisi.getFinishingMethodID();
        pairScanningWearerID = uisi.getWearerConsID();
        pairWearerNumber = uisi.getWearerConsNumber();
    }

    /**
     * A server error is shown and counts as not a pair product.
     */
    private boolean isProductPair(long productID) {
        boolean isProductPair = false;
        try {
            isProductPair = ProxyAppServer.getInstance().getProductMgr().isProductScanCleanroomPair(productID);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        return isProductPair;
    }

    /**
     * Clearing the five IDs is enough to close the pair, because existsPreviousPairScanning needs
     * all of them above zero.
     */
    private void resetPairScanningInfo() {
        pairScanningCustomerID = 0;
        pairScanningProductID = 0;
        pairScanningSizeID = 0;
        pairScanningFinshingMethodID = 0;
        pairScanningWearerID = 0;
    }

    private boolean isMatchingPairScanning(UniqueItemScanInfo uisi) {
        return uisi.getCustomerID() == pairScanningCustomerID && uisi.getProductID() == pairScanningProductID && uisi.getSizeID() == pairScanningSizeID && uisi.getFinishingMethodID() == pairScanningFinshingMethodID && uisi.getWearerConsID() == pairScanningWearerID;
    }

    private boolean existsPreviousPairScanning() {
        return (pairScanningCustomerID > 0) && (pairScanningProductID > 0) && (pairScanningSizeID > 0) && (pairScanningFinshingMethodID > 0) && (pairScanningWearerID > 0);
    }

    /**
     * Set by the refusal paths in validation. While it is true, scanEnd does not record the scan
     * as the previous one.
     */
    boolean scanRejected = false;
    /**
     * Set when a unique pool item is scanned in cleanroom mode. actionPerformed clears it and
     * opens the pool-item dialog with the saved message.
     */
    private boolean uniquePoolItemException;
    private String messageUniquePoolItemException;

    @Override
    protected void scanEnd() {
        btnBackToOutscan.setEnabled(true);
        if (uniqueItemScanInfo != null) {
            btnPutFlag.setEnabled(true);
        }
        if (uniqueItemScanInfo != null) {
            btnReprintLabel.setEnabled(true);
        }
        if (uniqueItemScanInfo != null) {
            boolean bIsAllowToRepair = false;
            try {
                if (uniqueItemScanInfo.getCustomerID() > 0) {
                    bIsAllowToRepair = ProxyAppServer.getInstance().getScanMgr().isAllowedToRepair(uniqueItemScanInfo.getId(), uniqueItemScanInfo.getCustomerID());
                }
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
            if (hasModuleBatchJob) {
                btnRepairPointer.setEnabled(isBnlRepairButtonEnabled && bIsAllowToRepair);
            } else {
                btnRepairPointer.setEnabled(uniqueItemScanInfo.isHasImage() && bIsAllowToRepair);
            }
        }

        // A current or previous scan enables the completeness and delivery-note buttons, unless
        // guaranteed minimum delivery applies. Without a scan, only an open garment batch keeps
        // delivery notes available.
        if ((uniqueItemScanInfo != null || prevuniqueItemScanInfo != null) && (!hasGuaranteedMinimumDelivery)) {
            btnCompleteness.setEnabled(true);
            btnDeliveryNote.setEnabled(true);
        } else {
            btnDeliveryNote.setEnabled(batchMode == BATCH_MODE_GARMENTSORT && currentGarmentBatch != null && !hasGuaranteedMinimumDelivery);
        }
        if (!hasGuaranteedMinimumDelivery) {
            btnLatePieces.setEnabled(true);
        }

        btnNewBatch.setEnabled(usePrintCrSticker || ((hasSortingSupport && currentSortBatchContents != null) || batchMode == BATCH_MODE_GARMENTSORT));
        btnPrintSticker.setEnabled(canPrintSticker);

        btnRewash.setEnabled(uniqueItemScanInfo != null && !(usePrintCrSticker || useASSISTEDSORTING));
        if (uniqueItemScanInfo != null && !scanRejected) {
            prevuniqueItemScanInfo = uniqueItemScanInfo;
        }
        btnMultiReadScan.setEnabled(true);

        if (uniqueItemScanInfo != null) {
            btnNoDelivery.setEnabled(true);
        }

        if (batchMode == BATCH_MODE_CLEANROOMBATCHES) {
            enableScanPoolButton();
            btnPairScan.setEnabled(true);
            btnNewCleanroomBatch.setEnabled(true);
            btnDetails.setEnabled(true);
        }
        setSterilizationRunDialogVisibleAndRequestFocus();
    }

    /**
     * Asks the parent cleanroom dialog whether pool outscanning is possible. setParentDialog must
     * have been called first.
     */
    public void enableScanPoolButton() {
        btnOutscanPool.setEnabled(outscanDialog.getParentCleanroomDialog().enableOutscanPoolButton());
    }

    /**
     * Shows the prepared sterilization dialog one second after the scan ends, on the event thread,
     * unless it was destroyed meanwhile. Shutting the executor down stops new tasks, but by the
     * default policy the already scheduled task still runs.
     */
    private void setSterilizationRunDialogVisibleAndRequestFocus() {
        ScheduledExecutorService service = null;
        try {
            service = Executors.newSingleThreadScheduledExecutor();
            // The task hands the work to the event dispatch thread. It shows the dialog only if it
            // still exists and has not been destroyed.
            service.schedule(() -> SwingUtilities.invokeLater(() -> {
                if (sterilizationRunDialog != null && !sterilizationRunDialog.isDestroyed()) {
                    sterilizationRunDialog.requestFocus();
                    sterilizationRunDialog.setVisible(true);
                }
            }), 1, TimeUnit.SECONDS);
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "");
        } finally {
            if (service != null) {
                service.shutdown();
            }
        }
    }

    @Override
    protected void scanStart() {
        btnMultiReadScan.setEnabled(false);
        btnPutFlag.setEnabled(false);
        btnNewBatch.setEnabled(false);
        btnPrintSticker.setEnabled(false);
        btnRewash.setEnabled(false);
        if (!hasGuaranteedMinimumDelivery) {
            btnLatePieces.setEnabled(false);
            btnDeliveryNote.setEnabled(false);
            btnCompleteness.setEnabled(false);
        }
        btnReprintLabel.setEnabled(false);
        btnRepairPointer.setEnabled(false);
        btnChargeInfo.setEnabled(false);
        btnNoDelivery.setEnabled(false);
        btnBackToOutscan.setEnabled(false);
        if (batchMode == BATCH_MODE_CLEANROOMBATCHES) {
            btnOutscanPool.setEnabled(false);
            btnPairScan.setEnabled(false);
            btnNewCleanroomBatch.setEnabled(false);
            btnDetails.setEnabled(false);
        }
        lblReasonCodeDescription.setVisible(false);
        try {
            if (positekLED != null) {
                positekLED.sendCommandToAllPositions((byte) '0');
            }

        } catch (Exception e) {
        }
        addInfoBtn(false, 3);
    }

    @Override
    public void processStarted() {
        IDCodeField.setEditable(false);
        btnPutFlag.setEnabled(false);
        btnNewBatch.setEnabled(false);
        btnPrintSticker.setEnabled(false);
        btnRewash.setEnabled(false);
        if (!hasGuaranteedMinimumDelivery) {
            btnLatePieces.setEnabled(false);
            btnDeliveryNote.setEnabled(false);
        }
        btnReprintLabel.setEnabled(false);
        btnRepairPointer.setEnabled(false);
        btnNoDelivery.setEnabled(false);
    }

    @Override
    public void processFinished() {
        IDCodeField.setEditable(true);
        btnPutFlag.setEnabled(true);
        btnNewBatch.setEnabled(usePrintCrSticker || ((hasSortingSupport && currentSortBatchContents != null) || batchMode == BATCH_MODE_GARMENTSORT));
        btnPrintSticker.setEnabled(canPrintSticker);
        btnRewash.setEnabled(uniqueItemScanInfo != null && !(usePrintCrSticker || useASSISTEDSORTING));
        if (!hasGuaranteedMinimumDelivery) {
            btnLatePieces.setEnabled(true);
            btnDeliveryNote.setEnabled(batchMode == BATCH_MODE_GARMENTSORT && currentGarmentBatch != null ? true : uniqueItemScanInfo != null);
        }
        if (uniqueItemScanInfo != null) {
            btnReprintLabel.setEnabled(true);
        }
        if (uniqueItemScanInfo != null) {
            if (hasModuleBatchJob && !isBnlRepairButtonEnabled) {
                btnRepairPointer.setEnabled(false);
            } else {
                btnRepairPointer.setEnabled(true);
            }
        }

        if (uniqueItemScanInfo != null) {
            btnNoDelivery.setEnabled(true);
        }
    }

    @Override
    protected boolean processException(Throwable thr, ScanEvent se) {

        if (positekLED != null && prevBatchPosition != -1) {
            // turn off prev batch
            if (currentSortBatchContents != null && currentSortBatchContents.getSortBatch().getNumberOfGarmentsInscan() == 0) {
                try {
                    positekLED.sendCommand(prevBatchPosition, (byte) '3');
                } catch (Exception e) {
                }
            }
        }


        // The class must be exactly ScanException here, not a subclass. The exception's sorting
        // string initializes the sorting device, and its planned route becomes the outgoing route.
        if (thr.getClass() == obvatia.bl.scan.ScanException.class && ((ScanException) thr).isHoursIntervalException()) {
            String sortingString = ((ScanException) thr).getSortingString();
            if (sortingString != null && sortingString.equals("") == false && sortingSystemDevice != null) {

                sortingSystemDevice.init(sortingString);
            }

            // scanInfo of the exception, containing the planned route information
            UniqueItemScanInfo exceptionUISI = ((ScanException) thr).getUiScanInfo();
            if (exceptionUISI != null && exceptionUISI.getOutRouteID() > 0) {
                outgoingRoute = new Route(exceptionUISI.getOutRouteID());
            }
        }

        if (thr instanceof obvatia.bl.scan.ScanException && ((ScanException) thr).getBoxNumber() > 0 && txtSortingSystem != null) {
            txtSortingSystem.setText(String.valueOf(((ScanException) thr).getBoxNumber()));
        }

        // In cleanroom mode a pool-item exception is only recorded and shown here. The base
        // handling is skipped and true is returned, and actionPerformed opens the pool dialog
        // afterwards.
        if (thr instanceof UniquePoolItemException && batchMode == BATCH_MODE_CLEANROOMBATCHES) {
            uniquePoolItemException = true;
            messageUniquePoolItemException = thr.getMessage() != null ? thr.getMessage() : thr.toString();
            txtMessageArea.setText(messageUniquePoolItemException);
            return uniquePoolItemException;
        }

        // The exception's scan info replaces the current one and a customer is built from it, so
        // the sort-position dialog can still be shown for the refused item.
        if (thr instanceof ScanException && ((ScanException) thr).shouldShowSortPosition()) {
            uniqueItemScanInfo = ((ScanException) thr).getUiScanInfo();
            customer = new Customer(uniqueItemScanInfo.getCustomerID());
            customer.setNumber(uniqueItemScanInfo.getCustomerNumber());
            customer.setName(uniqueItemScanInfo.getCustomerName());
            showSortPositionDialog();
        }

        return super.processException(thr, se);
    }

    public void setCleanroomBatch(CleanroomBatch cb) {
        cleanroomBatch = cb;
    }

    @Override
    public void checkAdditionalChecks() throws Exception {
        if (uniqueItemScanInfo.getLossChargeUniqueInvoicelineID() > 0L) {
            throw new Exception(res.getString("msgChargedForLoss"));
        }
    }

    @Override
    protected void clearAllFields(JPanel panel) {
        String dayTotal = txtDayTotal.getText();
        String batch = txtCleanroomBatchNumber.getText();
        String batchCnt = txtCleanroomBatchCounter.getText();
        super.clearAllFields(panel);
        if (batchMode == BATCH_MODE_CLEANROOMBATCHES) {
            txtBatchNo.setText("" + cleanroomBatch.getCleanRoomBatchNumber());
        }
        txtDayTotal.setText(dayTotal);
        txtCleanroomBatchNumber.setText(batch);
        txtCleanroomBatchCounter.setText(batchCnt);
        txtSortingSystem.setText(null);
    }

    private class MultiReadScanAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            actionMultiReadScan();
        }
    }

    /**
     * The ID field's reader is stopped and shut down before the multi-read dialog opens on the
     * event thread. Any earlier dialog is disposed first.
     */
    public void actionMultiReadScan() {
        IDCodeField.stopReading();
        if (multiReadScanDialog != null) {
            multiReadScanDialog.dispose();
        }
        IDCodeField.shutdown();
        ABSUtil.executeOnEventDispatchThreadSilently(new Runnable() {

            @Override
            public void run() {
                openMultiReadDlg();
            }
        });

    }

    /**
     * showDialog returns when the dialog closes. Reading on the ID field is then restarted for
     * single scans.
     */
    private void openMultiReadDlg() {
        multiReadScanDialog = new MultiReadScanDialog(parentFrame, this, countInfo, 1);
        multiReadScanDialog.showDialog(parentFrame);
        restartReading();
    }
    
    public void restartReading(){
   	    IDCodeField.initializeAndStartReading();
        IDCodeField.startReading();
    }

    /** cancels the outscan of the current item as not delivered */
    private class NoDeliveryAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            actionNoDelivery();
        }
    }

    /**
     * Undoes the current item's outscan as not delivered (undo type 1). On a unique-constraint
     * error, one retry runs one second later on a daemon timer thread, which is cancelled after
     * that attempt. The button is disabled whatever the result.
     */
    public void actionNoDelivery() {
        try {
            ProxyAppServer.getInstance().getScanMgr().undoOutscan(uniqueItemScanInfo.getPrimaryID(), 1);
        } catch (Exception ex) {
            if (ex instanceof UniqueConstrainedException) {
                final String primaryID = uniqueItemScanInfo.getPrimaryID();
                final Timer retryTimer = new Timer(true);
                retryTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        try {
                            ProxyAppServer.getInstance().getScanMgr().undoOutscan(primaryID, 1);
                        } catch (Exception ex) {
                            ExceptionHandler.handleWithDialog(ex, "Error");
                        } finally {
                            retryTimer.cancel();
                        }
                    }
                }, 1000);
            } else {
                ExceptionHandler.handleWithDialog(ex, "Error");
            }
        }
        btnNoDelivery.setEnabled(false);
    }

    @Override
    public void actionsAfterProcess(boolean accept) {
        if (accept) {
            numberOfUniqueItemsScannedInBatch++;
            isBnlRepairButtonEnabled = isBnlRepairButtonEnabled();
            if (uniqueItemScanInfo.getSortingSystemString() != null && uniqueItemScanInfo.getSortingSystemString().equals("") == false && sortingSystemDevice != null) {

                txtSortingSystem.setAdditionalText("Sort: " + uniqueItemScanInfo.getSortingSystemString().substring(5, 7));

                sortingSystemDevice.init(uniqueItemScanInfo.getSortingSystemString());
            }

            if (usePrintCrSticker && uniqueItemScanInfo != null) {
                //print sticker on label printer
                cleanroomBatchCounter++;
                if (batchMode != BATCH_MODE_GARMENTSORT) {
                    updateBatchAndCounter();
                }
                if (uniqueItemScanInfo.getExpirationDays() != 0) {
                    if (printCleanRoomSticker == null) {
                        printCleanRoomSticker = new PrintCleanRoomSticker();
                    }
                    ArrayList<UniqueItemScanInfo> all = new ArrayList<UniqueItemScanInfo>(1);
                    all.add(uniqueItemScanInfo);

                    repaint();
                    printCleanRoomSticker.printStickersWithinThread(all, txtCleanroomBatchNumber.getText());
                }
            }

            // In garment-sort mode the server returns the item's box number in the batch, and the
            // counter shows countInfo's batch total.
            if (batchMode == BATCH_MODE_GARMENTSORT && !lateScreen) {
                try {
                    int box = ProxyAppServer.getInstance().getScanMgr().getBoxNumberInBatchForId(currentGarmentBatch.getID(), uniqueItemScanInfo.getId());
                    txtSortingSystem.setText(String.valueOf(box));
                    txtCleanroomBatchCounter.setText(String.valueOf(countInfo.getBatchTotal()));
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                }
            }
            if (batchMode == BATCH_MODE_CLEANROOMBATCHES) {
                getParentDialog().refreshBatchStatus();
            }

            // With a delivery load set, each accepted item opens the sort-position confirmation.
            // The next scan closes it.
            if (deliveryLoadInfo.getDeliveryLoadID() > 0) {
                showSortPositionDialog();
            }
        } else {
            txtMessageArea.setText(res.getString("msgScanCancelled1") + " " + uniqueItemScanInfo.getPrimaryID() + " " + res.getString("msgScanCancelled2"));
        }
    }

    /**
     * Loads the load detail for this item and opens the confirmation dialog for the current
     * customer. The dialog is stored so scanPerformed can dispose it.
     */
    private void showSortPositionDialog() {
        try {
            DeliveryLoadDetail deliveryLoadDetail = ProxyAppServer.getInstance().getScanMgr().getDeliveryLoadDetailForConfirmSortPosition(deliveryLoadInfo.getDeliveryLoadID(), uniqueItemScanInfo.getId());
            confirmSortPositionDialog = new ConfirmSortPositionDialog(getParentDialog(), customer, deliveryLoadDetail);
        } catch (ServerArchipelException e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Reads the charge-repair ID from the customer record, from CHARGEREPAIRCOG for customer-owned
     * items and CHARGEREPAIRS otherwise. Only an ID above 0 enables repair, and a lookup error
     * counts as disabled.
     */
    private boolean isBnlRepairButtonEnabled() {
        long customerID = uniqueItemScanInfo.getCustomerID();
        long chargeRepair = 0;
        try {
            if (uniqueItemScanInfo.isCustomerOwned()) {
                chargeRepair = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("CUSTOMER", "CUSTOMER_ID", "CHARGEREPAIRCOG", customerID);
            } else {
                chargeRepair = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("CUSTOMER", "CUSTOMER_ID", "CHARGEREPAIRS", customerID);
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        if (chargeRepair > 0) {
            return true;
        }
        return false;
    }

    /**
     * Offers the repair types configured for the item's ownership and customer. With none
     * configured, it falls back to all repair types, then lets the operator pick in the repair
     * pane tied to this form.
     */
    public class RepairActionBNL extends AbstractAction {

        private transient ABSResourceBundle res2 = ABSResourceBundle.getBundle("Repairscan_Res");

        public void actionPerformed(ActionEvent e) {
            repairPane = null;
            try {
                ArrayList data = ProxyAppServer.getInstance().getScanMgr().loadRepairTypes(uniqueItemScanInfo.isCustomerOwned(), uniqueItemScanInfo.getCustomerID());
                if (data == null || data.size() < 1) {
                    data = ProxyAppServer.getInstance().getScanMgr().genericGetAll(null, RepairType.class);
                }
                repairPane = new JRepairPane(parentFrame, null, data);
                repairPane.setTitle(res2.getString(" repairPane_Title"));
                repairPane.setLocationRelativeTo(parentFrame);
                repairPane.setOutscanForm(OutScanForm.this);
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
            if (repairPane != null) {
                repairPane.setTitleLabel(res2.getString(" repairPane_TitleLabel1") + " " + res2.getString(" repairPane_Title"));
                repairPane.setSelectedRepair(null);
                repairPane.showSelectRepairs(uniqueItemScanInfo);
            }
        }
    }

    /**
     * Switches the parent cleanroom dialog from the outscan view to the pool outscan view.
     */
    private class OutscanPoolAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            if (getParentDialog() != null) {
                getParentDialog().getParentCleanroomDialog().switchBetweenOutscanAndOutscanPoolDialog(true);
            }
        }
    }

    @Override
    public synchronized void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        if (uniquePoolItemException) {
            uniquePoolItemException = false;
            CleanroomBatchUniquePoolItemScannedDialog dialog = new CleanroomBatchUniquePoolItemScannedDialog(getParentFrame(), this, messageUniquePoolItemException);
            dialog.setVisible(true);
        }
    }
}
