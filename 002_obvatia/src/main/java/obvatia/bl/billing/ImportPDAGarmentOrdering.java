/*
 * Imports the data a handheld device brings back from a delivery route into the database: garment
 * flags, garments to be replaced, wearer and wearer-inventory changes, and contract changes to
 * customer product lists. Each public import method walks a list of per-customer containers and
 * resolves the customer. When no progress listener is attached it also switches the session
 * business unit. It then hands the container to a per-customer importer, deletes the matching XML
 * file under "After Arrival" when a directory is given, and marks the container imported. Callers
 * run initialize and setPlantLogFile first, because those fill the settings, plant, device code,
 * log and starting dateForUpdate that the imports read. Once dateForUpdate is set it is shared by
 * every later customer of the instance, and work is committed or rolled back per item.
 */
package obvatia.bl.billing;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteAssistantTransaction;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDRouteTransactionType;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerInternetOptions;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.garment.IPDFlag;
import obvatia.dal.garment.IPDLocker;
import obvatia.dal.garment.IPDOrderPriority;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInvPrice;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDPlantProductSettings;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.bl.Main;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.dal.garment.ReplacementRenewalProcedure;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.garment.WearerInventory;
import obvatia.util.SelectionCriteria;
import java.sql.Timestamp;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WorkOrderGenerationResult;
import obvatia.bl.garment.WorkOrderGenerator;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.NoDataFoundException;
import java.util.List;
import obvatia.exceptions.ExhaustedResultSetException;
import java.util.Calendar;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryScheme;

/**
 * Spring's prototype scope makes the container build a new instance for every lookup of this bean,
 * so the per-run fields below (dates, settings, the selection list, the log) are not shared
 * between instances obtained separately. The instance also passes itself as "this" to the
 * replacement procedure and the work order generator.
 */
@Service
@Scope("prototype")
public class ImportPDAGarmentOrdering implements MethodObject {
    private static final String SPACE = " ";

    public static final String CRLF = "\r\n";

    private static final String TAB = "\t";

    /**
     * The session.
     */
    private Session session   = AppServer.getCurrentSession();

    private ContractService contractService;

    private GarmentService garmentService;

    private IPDCustomer pdCustomer;

    private IPDUniqueItem pdUniqueItem;

    private IPDUniqueItemFlag pdUniqueItemFlag;

    private IPDUniqueItemNonPool pdUniqueItemNonPool;

    private IPDWearer pdWearer;

    private IPDProductListPerCustomer pdProductListPerCustomer;

    private IPDWearerInventory pdWearerInventory;

    private IPDWearerInvPrice pdWearerInvPrice;

    private IPDWearerEmployment pdWearerEmployment;

    private IPDReasonCode pdReasonCode;

    private IPDWorkOrder pdWorkOrder;

    private IPDNonUniqueItem pdNonUniqueItem;

    private IPDFlag pdFlag;

    private IPDCustomerInternetOptions pdCustomerInternetOptions;

    private IPDDistributionPoint pdDistributionPoint;

    private IPDLocker pdLocker;

    private IPDPlant pdPlant;

    private IPDBusinessUnit pdBusinessUnit;

    private IPDPlantProductSettings pdPlantProductSettings;

    private IPDRouteAssistantTransaction pdRouteAssistantTransaction;

    private IPDInvoiceHeader pdInvoiceHeader;

    private IPDScan pdScan;

    private IPDOrderPriority pdOrderPriority;

    // Route && delivery
    private IPDRouteTransaction pdRouteTransaction;

    private IPDRouteTransactionType pdRouteTransactionType;

    private IPDStop pdStop;

    /**
     * Read from the ACTIVATEREPLACEMENTFLAG plant setting in initialize, 1 when that read fails,
     * and handed unchanged to each replacement run started by importGarmToReplacePerCust and
     * exchangeProduct.
     */
    private int settingActivateReplacementFlag;

    /**
     * Read from SWINGSUITDELIVERY in initialize, false when the read fails; passed to the work
     * order generator in generateWorkOrderImportPDA.
     */
    private boolean settingSwingSuitDelivery;

    /**
     * Set by setPlantLogFile; the route transaction builders dereference it for the plant ID when
     * they look up the MOBILEDEVICE row, so it must be set before check-in mode imports run.
     */
    private Plant plant;

    /**
     * Device code set by setPlantLogFile and matched against the CODE column of MOBILEDEVICE
     * together with the plant ID; an unmatched code leaves the device ID at -1 on the route
     * transactions.
     */
    private String mobileDevice;

    /**
     * May stay null; every helper that writes to it checks for null first, so without
     * setPlantLogFile messages reach only a progress listener, if one is given.
     */
    private RALogFile log;

    /**
     * Verbosity threshold: several info messages are written only when it is above 0 or 1, and
     * writeMsg writes to the log only when the debug level passed in is greater than this value.
     */
    private int debugLevel;

  /**
   * Replacement selections built by productSizeChange for one exchange transaction;
   * exchangeProduct resets it to null before its loop and hands the filled list to the replacement
   * procedure.
   */
  private ArrayList selection = null;

    /**
     * Today, set in initialize; it caps dateForUpdate, is returned by the date lookups when they
     * fail, and decides which inventory lines count as expired in createWearerInv and
     * productSizeChange.
     */
    Date currentDate;

	/**
	 * Effective date stamped on created and changed records: flags, wearer and inventory start and
	 * end dates, the price start in createWearerInv, and route transaction date slots. Null until
	 * initialize receives a route date or getDateForUpdate derives one; the import methods then
	 * leave it as it is.
	 */
	Date dateForUpdate = null;

    /**
     * DEFAULTWEARERNR setting; checkValidInvTrans turns 0 into 1 and passes it as the starting
     * number when a free wearer number has to be found. If the setting read fails the field keeps
     * what it held, 0 for a new instance.
     */
    private int defaultWearerNr;

    /**
     * Per-instance lock held around the per-customer imports when no progress listener is given;
     * it orders calls made through this instance only.
     */
    private final Object syncObj = new Object();

    /**
     * True when the database code equals "AMM"; enables the checkForAMM lookup for 7-character
     * garment IDs sent by the device.
     */
    private boolean isAMM = false;

    /**
     * True when the database code equals "AUS"; makes getDateForUpdate use the invoice date of the
     * route and customer instead of the driving date.
     */
    private boolean isAUS = false;

	// when set, inventory transactions are imported as route transactions
	private boolean useRouteCheckInScreen;

    /**
     * WEARERINVENTORYSELECTION setting, 0 by default; the value 1 makes generateWorkOrderImportPDA
     * pass the inventory lines touched by the transaction to the work order generator, any other
     * value passes null.
     */
    private int wearerInventorySelection;

    private ScanService scanService;

    /**
     * Loads the plant settings of the session's current business unit and sets the starting dates;
     * call it before any import. Each setting is read in its own try block, so one failing read is
     * logged and leaves that setting at its default while the rest still load.
     */
    public void initialize(Date dateRoute) throws ServerArchipelException {
        String languageCode = session.getCurrentLanguage().getCode();
        languageCode = languageCode.toLowerCase();

        // Initialize the system setting parameters
        settingActivateReplacementFlag = 1;
        try {
            settingActivateReplacementFlag = AppServer.getInstance()
                    .getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "ACTIVATEREPLACEMENTFLAG");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting ACTIVATEREPLACEMENTFLAG System setting");
        }

        settingSwingSuitDelivery = false;
        try {
            settingSwingSuitDelivery = AppServer.getInstance()
                    .getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "SWINGSUITDELIVERY");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting SWINGSUITDELIVERY System setting");
        }

        currentDate = new Date(System.currentTimeMillis());
        if (dateRoute != null) {
            // The route date is capped at today: a route date in the future becomes today, a past
            // one is kept. A null route date leaves dateForUpdate null so getDateForUpdate derives
            // it from the first customer's route or invoice.
            dateForUpdate = dateRoute.after(currentDate) ? currentDate : dateRoute;
        } else {
            dateForUpdate = null;
        }
        try {
            defaultWearerNr = AppServer.getInstance()
                    .getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "DEFAULTWEARERNR");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting DEFAULTWEARERNR System setting");
        }
        try {
            // The two database-code reads are separate, so a failure on one still lets the other
            // be tried; on failure the flag stays false.
            isAMM = AppServer.getInstance().getDatabaseCode().equals("AMM");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        }
        try {
            isAUS = AppServer.getInstance().getDatabaseCode().equals("AUS");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        }
        useRouteCheckInScreen = false;
        try {
            useRouteCheckInScreen = AppServer.getInstance()
                    .getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "USEROUTECHECKINSCREEN");
        } catch (Exception e) {
            writeInLog("Error USEROUTECHECKINSCREEN", 3);
        }

        wearerInventorySelection = 0;
        try {
            wearerInventorySelection = AppServer.getInstance()
                    .getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "WEARERINVENTORYSELECTION");
        } catch (Exception e) {
            writeInLog("Error WEARERINVENTORYSELECTION", 3);
        }
    }

    /**
     * Stores the plant, device code, log and verbosity used by the rest of the run. Check-in mode
     * needs the plant to look up the device ID, and without a log only listener messages remain.
     */
    public void setPlantLogFile(Plant plant, String mobileDevice, RALogFile log, int debugLevel) {
        this.plant = plant;
        this.mobileDevice = mobileDevice;
        this.log = log;
        this.debugLevel = debugLevel;
    }

    public void writeMsgInLog(String msg) {
        writeMsgInLog(msg, null);
    }

    /**
     * Normal message: shown on the listener when one is given and written to the log at priority
     * 1; either target may be absent, and then that part is skipped.
     */
    public void writeMsgInLog(String msg, ProxyCallbackProgressListener proxyPL) {
        if (proxyPL != null) {
            proxyPL.setMessage(msg);
        }
        if (log != null) {
            log.write(msg, 1);
        }
    }

    public void writeErrInLog(String msg) {
        writeErrInLog(msg, null);
    }

    /**
     * Error message: shown on the listener's error channel and written to the log at priority 3,
     * the same priority the other error helpers use.
     */
    public void writeErrInLog(String msg, ProxyCallbackProgressListener proxyPL) {
        if (proxyPL != null) {
            proxyPL.setErrorMessage(msg);
        }
        if (log != null) {
            log.write(msg, 3);
        }
    }

    /**
     * Log-only write at the given priority; does nothing when no log is set, while the listener
     * helpers still reach the listener in that case.
     */
    public void writeInLog(String msg, int priority) {
        if (log != null) {
            log.write(msg, priority);
        }
    }

    /**
     * Error on the listener plus a priority-3 log entry, without a stack trace.
     */
    private void writeLogs(String msg, ProxyCallbackProgressListener proxyPL) {
        if (proxyPL != null) {
            proxyPL.setErrorMessage(msg);
        }
        writeInLog(msg, 3);
    }

    private void writeMsgLogs(String msg, ProxyCallbackProgressListener proxyPL) {
        if (proxyPL != null) {
            proxyPL.setErrorMessage(msg);
        }
        writeInLog(msg, 1);
    }

    /**
     * Error on the listener, then the message and the stack trace in the log at priority 3.
     */
    protected void writeLogs(String msg, ProxyCallbackProgressListener proxyPL, Exception ex) {
        if (proxyPL != null) {
            proxyPL.setErrorMessage(msg);
        }
        writeLogs(msg, 3, ex);
    }

    protected void writeLogs(String msg, Exception ex) {
        writeLogs(msg, 3, ex);
    }

    /**
     * Writes the message and, when an exception is given, a second log entry with its stack trace
     * at the same priority. The trace is printed into a byte buffer (1 MiB initial capacity,
     * growing when needed) through a UTF-8 PrintStream and decoded back with the same charset.
     * Nothing at all is written when no log is set.
     */
    protected void writeLogs(String msg, int priority, Exception ex) {
        if (log != null) {
            log.write(msg, priority);
            if (ex != null) {
                int bufferSize = 1024 * 1024;
                ByteArrayOutputStream os = new ByteArrayOutputStream(bufferSize);
                PrintStream ps = null;
                try {
                    ps = new PrintStream(os, true, "UTF-8");
                    ex.printStackTrace(ps);
                    log.write(os.toString("UTF-8"), priority);
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform must support UTF-8, so this checked exception is
                    // declared by the API but not expected here.
                    ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
                }
            }
        }
    }

    /**
     * Resolves a garment ID from the device through the AMM lookup keyed by customer number and
     * wearer number, then loads the full unique item by the ID found. Returns null when the AMM
     * module is off, when no item matches, or when a lookup fails; the failure case also rolls
     * back the current transaction. Callers treat null as "skip this garment".
     */
    private UniqueItem checkForAMM(final String uniqueItemID, final long custNumber, final long wearerNumber, ProxyCallbackProgressListener proxyPL)
            throws Exception {
        UniqueItem ui;

        if (!isAMM) {
            writeMsgInLog("AMM MODULE NOT DEFINED ", proxyPL);
            return null;
        }

        try {
            UniqueItemFixedInfo uif = pdUniqueItem.getUniqueItemAMM(uniqueItemID, custNumber, wearerNumber);
            if (uif == null) {
                writeLogs("AMM MODULE : Non pool item  " + uniqueItemID + " does not exists for Customer" + " " + custNumber + " Wearer  " + wearerNumber, proxyPL);
                return null;
            }

            // The AMM lookup yields only fixed information; the scan service loads the complete
            // unique item by its ID.
            long itemID = uif.getID();
            ui = scanService.getUniqueItem(itemID, false);

            return ui;
        } catch (Exception ex) {
            writeLogs("Error when loading uniqueId for AMM module:   Unique Item " + uniqueItemID + " Customer" + " " + custNumber + " Wearer  " + wearerNumber, proxyPL, ex);
            Transaction.rollback();
        }
        return null;
    }

    /**
     * Reads DRIVINGDATE from the ROUTECONTROL row with this ID. A route control ID of 0 logs an
     * error and returns null; a failed lookup logs and returns today, so a route that exists but
     * cannot be read still gets a date while an absent ID does not.
     */
    private Date getDrivingDate(final long routeControlID) throws Exception {
        if (routeControlID != 0) {
            try {
                String[] colNames = { "ROUTECONTROL_ID" };
                Object[] colValues = { routeControlID };
                return HelperService.getObjectByCode("ROUTECONTROL", "DRIVINGDATE", 1, colNames, colValues, Date.class);
            } catch (Exception ex) {
                writeLogs("Error when determine driving date route    " + routeControlID, ex);
                return currentDate; // in case of an problem set the currentdate

            }
        } else {
            writeErrInLog("Error routeControlID not set, please check!" + routeControlID);
            return null;
        }
    }

    /**
     * Returns the invoice date of the route control and customer. It stays null when either ID is
     * 0, and the caller then falls back to today; a failed lookup returns today directly.
     */
    private Date getInvoiceDate(final long routeControlID, final long customerID) {
        Date invoiceDate = null;
        if (routeControlID != 0 && customerID != 0) {
            try {
                invoiceDate = pdInvoiceHeader.getInvoiceDateForRouteControlAndCustomer(routeControlID, customerID);
            } catch (Exception e) {
                writeLogs("Error when determine invoice date route    " + routeControlID, e);
                return currentDate; // in case of an problem set the
                // currentdate
            }
        }
        return invoiceDate;
    }

    /**
     * Fills dateForUpdate only while it is still null, so the first customer of the run decides
     * the date for all later customers of this instance. AUS databases take the invoice date as it
     * is; others take the route's driving date capped at today, so a driving date of tomorrow
     * gives today. When no date is found, today is used.
     */
    private void getDateForUpdate(final long routeControlID, final long customerID) throws Exception {
        if (dateForUpdate == null) {
            if (!isAUS) {

                Date dateRoute = getDrivingDate(routeControlID);
                if (dateRoute != null) {
                    dateForUpdate = dateRoute.after(currentDate) ? currentDate : dateRoute;
                } else {
                    writeErrInLog("Error routeControlID not set, please check! dateForUpdate is now curent date " + dateForUpdate);
                    dateForUpdate = currentDate;
                }

            } else {
                Date invoiceDate = getInvoiceDate(routeControlID, customerID);
                if (invoiceDate != null) {
                    dateForUpdate = invoiceDate;
                } else {
                    writeErrInLog("Error routeControlID or customerID not set, please check! dateForUpdate is now curent date " + dateForUpdate);
                    dateForUpdate = currentDate;
                }
            }
        }
    }

    /**
     * Imports the garment flags of one customer container unless it is already imported. For each
     * flag line it loads the flag, finds the garment, loads its pool or non-pool details, creates
     * a UniqueItemFlag dated dateForUpdate with the device remark, and commits; a failure rolls
     * back just that line. Afterwards the customer's GarmentFlags file is deleted and the
     * container marked imported; a file that exists but cannot be deleted throws and aborts the
     * caller's loop.
     */
    private void importGarmFlagsPerCustomer(ProxyCallbackProgressListener proxyPL, String directory, Customer cust, GarmFlagsPerCustXML garmFlagCustXML)
            throws Exception {
        Flag flag;
        UniqueItem ui;
        boolean bWarning = false;

        // The ID code lookup below is scoped to the session's current business unit, so the
        // session is switched to the customer's default business unit first; this happens only
        // when no listener is given.
        setBU_Plant(proxyPL, cust.getDefaultBU());

        if (!garmFlagCustXML.isImported()) {
            if (proxyPL != null) {
                proxyPL.setMessage("\tImport Garments Flags for customer " + cust.getNumber() + " " + cust.getName());
            } else if (debugLevel > 0) {
                writeMsgInLog("\tImport Garments Flags for customer " + cust.getNumber() + " " + cust.getName());
            }

            ArrayList allGarmFlags = garmFlagCustXML.getGarmFlags();
            Iterator itGarmFlags = allGarmFlags.iterator();
            // dateForUpdate must be settled before the loop because every flag created below is
            // stamped with it.
            getDateForUpdate(garmFlagCustXML.getRouteID(), cust.getID());
            String msgError = "Error when import garment flags for customer " + cust.getNumber();
            while (itGarmFlags.hasNext()) {
                GarmFlagsXML garmFlag = ((GarmFlagsXML) itGarmFlags.next());

                // msgError is reassigned before each step, so whichever catch fires reports the
                // step that failed rather than a generic text.
                flag = new Flag(garmFlag.getFlagID());
                try {
                    msgError = "Error placing flag: flag deleted from flag table";
                    // A flag ID that is no longer in the flag table makes this load throw; the
                    // outer catch logs, rolls back and moves on to the next line.
                    pdFlag.load(flag);
                    try {
                        ui = null;
                        // On AMM databases a 7-character ID is resolved through checkForAMM with
                        // customer and wearer number; other IDs are looked up by ID code within
                        // the current business unit. A null result from either path skips the
                        // line.
                        if (isAMM && garmFlag.getGarmFlagID() != null && garmFlag.getGarmFlagID().length() == 7) {
                            msgError = "Error when loading uniqueId for AMM module:   Unique Item " + garmFlag.getGarmFlagID() + " Customer" + " "
                                    + cust.getNumber() + " Wearer  " + garmFlag.getWearerNumber() + " Flag " + flag.getCode();
                            ui = checkForAMM(garmFlag.getGarmFlagID(), cust.getNumber(), garmFlag.getWearerNumber(), proxyPL);
                        } else {
                            msgError = " ID Code " + garmFlag.getGarmFlagID() + " not found for BU = " + session.getCurrentBusinessUnit().getCode();
                            ui = pdUniqueItem.getUniqueItemByIDCode(session.getCurrentBusinessUnit().getID(), garmFlag.getGarmFlagID());
                        }
                        if (ui == null) {
                            writeLogs(msgError, proxyPL);
                            Transaction.rollback();
                            continue;
                        }

                        // Check if uniqueid is a non pool (pool item type 2)
                        if (ui.getPoolItem() == 2 && pdUniqueItem.uniqueItemNonPoolExists(ui.getID())) {
                            // For a non-pool item (pool type 2) the non-pool record is loaded; a
                            // load failure rolls back and skips the line before any flag is
                            // created.
                            UniqueItemNonPool uip;
                            uip = new UniqueItemNonPool(ui.getID());
                            try {
                                msgError = "Error when loading non pool item for: Customer " + cust.getName() + " " + "ID Code " + garmFlag.getGarmFlagID();
                                pdUniqueItem.load(uip);
                                pdUniqueItemNonPool.load(uip);
                            } catch (Exception e) {
                                writeLogs(msgError, proxyPL, e);
                                Transaction.rollback();
                                continue;
                            }
                        }

                        if (ui.getPoolItem() != 2) {
                            // Load the UniqueItemPool
                            UniqueItemPool uip;
                            // Pool items load their pool record and, if they have one, the related
                            // info of their distribution point; a failure here lands in the inner
                            // catch and is reported as an error.
                            uip = new UniqueItemPool(ui.getID());
                            pdUniqueItem.load(uip);
                            if (uip.getDistributionPoint() != null) {
                                // Load distribution point
                                pdDistributionPoint.loadRelatedInfo(uip.getDistributionPoint());
                            }
                        }
                        // The flag starts on dateForUpdate and is linked to the garment by ID
                        // only.
                        UniqueItemFlag uif = new UniqueItemFlag(flag, dateForUpdate, garmFlag.getRemark());
                        uif.setUniqueItemID(ui.getID());
                        msgError = "Flag " + flag.getCode() + " is already on ID Code PDA " + garmFlag.getGarmFlagID() + " ID CODE " + ui.getID();
                        // bWarning is raised just before the flag is created and cleared after the
                        // commit. An exception from create or commit therefore becomes a warning
                        // saying the flag is already on the garment, while failures in the earlier
                        // steps are reported as errors.
                        bWarning = true;
                        pdUniqueItemFlag.create(uif);
                        Transaction.commit();
                        bWarning = false;
                    } catch (Exception e) {
                        // With a listener the duplicate shows only as a warning; without one it
                        // goes to the log with its stack trace. Either way the transaction is
                        // rolled back and the loop goes on.
                        if (bWarning) {
                            if (proxyPL != null) {
                                proxyPL.setWarningMessage(msgError);
                            } else {
                                writeLogs(msgError, e);
                            }
                            bWarning = false;
                        } else {
                            writeLogs(msgError, proxyPL, e);
                        }
                        Transaction.rollback();
                    }
                } catch (Exception ex) {
                    writeLogs(msgError, proxyPL, ex);
                    Transaction.rollback();
                }
            }
            if (proxyPL != null) {
                proxyPL.incrementSubUnitsBar();
            }

            // An empty directory string means no file cleanup at all; the container is still
            // marked imported below.
            if (!directory.equals("")) {
                File file = new File(directory + File.separator + "After Arrival", "GarmentFlags_" + cust.getID() + ".xml");
                // checkIfCanDelete tries the exact file first and then a similar-named file for
                // this customer; only -1, a match that could not be deleted, is treated as fatal.
                int statusDelete = checkIfCanDelete(directory, "GarmentFlags", cust.getID(), file);
                if (statusDelete == -1) {
                    throw new Exception("Cannot delete " + file.getName() + file.getPath());
                }
            }
            garmFlagCustXML.setIsImported(true);
        }
    }

    /**
     * Imports garment flags for a list of customer containers. Returns true for a null list or
     * after the whole list is processed, and false once an exception escapes, including a file
     * that could not be deleted, which stops the remaining customers. The progress bar is sized to
     * the number of containers and advanced by the per-customer import for each container it
     * imports.
     */
    public boolean importGarmFlags(ProxyCallbackProgressListener proxyPL, ArrayList garmFlagCust, String directory) throws Exception {
        try {
            if (garmFlagCust == null) {
                return true;
            }
            Iterator itGarmFlags = garmFlagCust.iterator();
            Customer cust;
            GarmFlagsPerCustXML garmFlagCustXML = null;
            if (proxyPL != null) {
                proxyPL.setNoOfSubunitsBar(garmFlagCust.size());
            }
            while (itGarmFlags.hasNext()) {
                garmFlagCustXML = (GarmFlagsPerCustXML) itGarmFlags.next();
                cust = pdCustomer.getCustomerMinimalInfo(garmFlagCustXML.getCustID());

                // Without a listener the per-customer work runs inside syncObj; with a listener it
                // runs directly.
                if (proxyPL == null) {
                    synchronized (syncObj) {
                        importGarmFlagsPerCustomer(null, directory, cust, garmFlagCustXML);
                    }
                } else {
                    importGarmFlagsPerCustomer(proxyPL, directory, cust, garmFlagCustXML);
                }
            }
            return true;
        } catch (Exception ex) {
            // The listener, when present, gets just the exception message; otherwise the message
            // goes to the log, and the full exception is handed to the server handler in both
            // cases.
            if (proxyPL != null) {
                proxyPL.setErrorMessage(ex.getMessage());
            } else {
                writeInLog(ex.getMessage(), 3);
            }
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");

            return false;
        }
    }

    private int checkIfCanDelete(String directory, String startNameFile, long custID, File file) {
        return checkIfCanDelete(directory, startNameFile, custID, -1, file);
    }

    /**
     * Returns 1 when the exact file existed and was deleted. Otherwise scans "After Arrival" for
     * another XML file starting with the prefix and containing the customer ID (and stop ID when
     * positive): 1 when such a file was deleted, 0 when none exists, -1 when one exists but cannot
     * be deleted, which is also logged with the exact path. The overload without a stop passes -1,
     * so only the customer ID is matched.
     */
    private int checkIfCanDelete(String directory, String startNameFile, long custID, long stopID, File file) {
        int statusFileDelete = 1;
        if (file.exists() && file.delete()) {
            statusFileDelete = 1;
        } else {
            statusFileDelete = checkAndDeleteIfExistsFile(directory, startNameFile, String.valueOf(custID), stopID);
            if (statusFileDelete == -1) {
                ExceptionHandlerServer.addToLog("file can not be deleted but exists path file =" + file.getAbsolutePath());
            }
        }
        return statusFileDelete;
    }

    /**
     * Imports garments to replace for a list of customer containers, in the same pattern as
     * importGarmFlags. When the caller passes no route date, the driving date of the first
     * container's route is taken and then reused for every later customer, because the parameter
     * is filled only while null. The whole list goes to the per-customer method, which finds this
     * customer's container by ID.
     */
    public boolean importGarmToReplace(ProxyCallbackProgressListener proxyPL, ArrayList garmToReplacePerCust, Date dateRoute, String directory)
            throws Exception {
        try {

            if (garmToReplacePerCust == null) {
                return true;
            }
            Iterator itGarmToReplace = garmToReplacePerCust.iterator();
            Customer cust;
            GarmToReplacePerCustXML garmToReplaceCust = null;
            if (proxyPL != null) {
                proxyPL.setNoOfSubunitsBar(garmToReplacePerCust.size());
            }
            while (itGarmToReplace.hasNext()) {
                garmToReplaceCust = (GarmToReplacePerCustXML) itGarmToReplace.next();
                cust = pdCustomer.getCustomerMinimalInfo(garmToReplaceCust.getCustID());
                if (dateRoute == null) {
                    dateRoute = getDrivingDate(garmToReplaceCust.getRouteID());
                }

                if (proxyPL == null) {
                    synchronized (syncObj) {
                        importGarmToReplacePerCust(null, garmToReplacePerCust, dateRoute, cust);
                    }
                } else {
                    importGarmToReplacePerCust(proxyPL, garmToReplacePerCust, dateRoute, cust);
                }

                if (proxyPL != null) {
                    proxyPL.incrementSubUnitsBar();
                }
                // Containers already marked imported are skipped here, so running the same list
                // twice does not attempt a second deletion.
                if (!directory.equals("") && !garmToReplaceCust.isImported()) {
                    File file = new File(directory + File.separator + "After Arrival", "GarmentsToReplace_" + cust.getID() + ".xml");
                    int statusDelete = checkIfCanDelete(directory, "GarmentsToReplace", cust.getID(), file);
                    if (statusDelete == -1) {
                        throw new Exception("Cannot delete " + file.getName() + file.getPath());
                    }
                }
                // Marking the container imported makes later per-customer calls for the same
                // customer return early.
                garmToReplaceCust.setIsImported(true);
            }
            return true;
        } catch (Exception ex) {
            if (proxyPL != null) {
                proxyPL.setErrorMessage(ex.getMessage());
            } else {
                writeInLog(ex.getMessage(), 3);
            }
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            return false;
        }
    }

    /**
     * Switches the session to the given business unit when there is no listener and the unit
     * differs from the current one. The unit's info and its plant's info are loaded first, then
     * both are set on the session, so later lookups scoped by business unit and plant settings use
     * the customer's unit. A failure is only logged and the session keeps its previous unit.
     */
    private void setBU_Plant(ProxyCallbackProgressListener proxyPL, BusinessUnit bu) {
        if (proxyPL == null) {// only when there is no progress listener
            try {
                if (bu != null && !session.getCurrentBusinessUnit().equals(bu)) {
                    // Next Call is necessary to read info about BU
                    pdBusinessUnit.loadInfo(bu);
                    pdPlant.loadInfo(bu.getPlant());
                    session.setBusinessUnit(bu);
                    session.getCurrentBusinessUnit().setPlant(bu.getPlant());
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "Error BusinessUnit can not be set !");
            }

        }

    }

	/**
	 * Replaces the non-pool garments reported by the device for one customer. An already imported
	 * container gives true; otherwise a null route date gives false, and a customer with no
	 * container gives true. For each garment it resolves the reason code and the unique item,
	 * keeps only non-pool items with no replacement in progress, and runs the replacement
	 * procedure to create work orders, committing per garment. A failed garment is rolled back
	 * alone, and the method returns true even when every garment failed.
	 */
	private boolean importGarmToReplacePerCust(ProxyCallbackProgressListener proxyPL,
			ArrayList garmToReplacePerCust, java.sql.Date dateRoute, Customer cust) throws Exception {

		setBU_Plant(proxyPL, cust.getDefaultBU());

		boolean importedCust = false;

		Iterator itGarmToReplace = garmToReplacePerCust.iterator();
		GarmToReplacePerCustXML garmToReplaceCust = null;
		// find the customer for garments to replace to be imported
		// if the customer garments are already imported exit by true
		while (itGarmToReplace.hasNext() && !importedCust) {
			// importedCust here means "an unimported container for this customer was found", not
			// that it was imported.
			garmToReplaceCust = (GarmToReplacePerCustXML) itGarmToReplace.next();
			if (garmToReplaceCust.getCustID() != cust.getID()) {
				continue;
			}
			if (garmToReplaceCust.isImported()) {
				return true; // already imported
			} else {
				// found non imported
				importedCust = true;
				break;
			}
		}

		// The route date is checked only after the search, so an already imported customer returns
		// true even without a route date.
		if (dateRoute == null) {
			writeInLog("\tImport Garments to Replace for customer " + cust.getNumber()
					+ " can not be started - driving route is null ", 3);
			return false;
		}

		if (!importedCust) {
			if (proxyPL != null) {
				proxyPL.setMessage(
						"\tImport Garments to Replace for customer " + cust.getNumber() + " was not found!");
			} else {
				writeInLog("\tImport Garments to Replace for customer " + cust.getNumber() + " was not found!",
						3);
			}
			return true;
		}

		if (proxyPL != null) {
			proxyPL.setMessage(
					"\tImport Garments to Replace for customer " + cust.getNumber() + " " + cust.getName());
		} else {
			if (debugLevel > 1) {
				writeMsgInLog("\tImport Garments to Replace for customer " + cust.getNumber() + " "
						+ cust.getName());
			}
		}

		ArrayList allGarmToReplaces = garmToReplaceCust.getGarmToReplaces();
		Iterator itGarmToReplaces = allGarmToReplaces.iterator();

		String msgError = "Error when import garments to replace for customer " + cust.getNumber() + " "
				+ cust.getName();

		while (itGarmToReplaces.hasNext()) {

			GarmToReplaceXML garmToReplace = (GarmToReplaceXML) itGarmToReplaces.next();

			try {
				msgError = "Reason code " + garmToReplace.getReasonCode() + " " + "not found !";
				// An unknown reason code makes this lookup throw; the outermost catch then logs,
				// rolls back and skips the garment.
				long idReasonCode = HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID",
						garmToReplace.getReasonCode());
				ReasonCode reasonCode = new ReasonCode(idReasonCode);

				pdReasonCode.load(reasonCode);

				try { // AMM module: search using the AMM bar code
					UniqueItem ui = null;
					// Same AMM rule as for flags: a 7-character ID on an AMM database goes through
					// checkForAMM, other IDs through the ID code lookup in the current business
					// unit.
					if (isAMM && garmToReplace.getGarmToReplaceID() != null
							&& garmToReplace.getGarmToReplaceID().length() == 7) {
						msgError = "Error when loading uniqueId for AMM module:   Unique Item "
								+ garmToReplace.getGarmToReplaceID() + " Customer" + " "
								+ cust.getNumber() + " Wearer  " + garmToReplace.getWearerNumber()
								+ " Reason Code " + reasonCode.getCode();

						ui = checkForAMM(garmToReplace.getGarmToReplaceID(), cust.getNumber(),
								garmToReplace.getWearerNumber(), proxyPL);
					} else {
						msgError = "ID Code " + garmToReplace.getGarmToReplaceID()
								+ " not found for replacement for BusinessUnit ID = "
								+ session.getCurrentBusinessUnit().getID() + " BU Code = "
								+ session.getCurrentBusinessUnit().getCode();

						ui = pdUniqueItem.getUniqueItemByIDCode(session.getCurrentBusinessUnit().getID(),
								garmToReplace.getGarmToReplaceID());
					}

					if (ui == null) {
						writeLogs(msgError, proxyPL);
						Transaction.rollback();
						continue;
					}

					// Replacement is done for non-pool items (pool type 2) only; pool items are
					// reported and skipped.
					if (ui.getPoolItem() != 2) { // 2 = NONPOOL
						msgError = "ID Code " + ui.getPrimaryID() + " : Replace not allowed for pool items.";
						writeLogs(msgError, proxyPL);
						Transaction.rollback();
						continue;
					}

					// search again for nonpool unique Item...
					if (ui.getPoolItem() == 2
							&& pdUniqueItem.uniqueItemNonPoolExists(ui.getID())) {

						// Loads the item as a non-pool object so its employment, product, size,
						// finishing method and replacement work order line are available.
						UniqueItemNonPool uip = new UniqueItemNonPool(ui.getID());

						try {
							msgError = "Error when loading non pool item for: Customer "
									+ cust.getName() + " " + "ID Code "
									+ garmToReplace.getGarmToReplaceID();

							pdUniqueItem.load(uip);
							pdUniqueItemNonPool.load(uip);

							// A set replacement work order line means a replacement is already
							// running for this garment; it is skipped so a second one is not
							// started.
							if (uip.getReplacementWorkOrderLine() != null) {
								msgError = "ID Code " + uip.getPrimaryID()
										+ " : Replacement already in progress";
								writeLogs(msgError, proxyPL);
								Transaction.rollback();
								continue;
							}

							// Loads the employment's related records; the wearer and its customer
							// are read from it below for the delivery point and the customer ID.
							pdWearerEmployment.loadRelatedInfo(uip.getWearerEmployment());

							ArrayList selections = new ArrayList();
							Wearer wearer = uip.getWearerEmployment().getWearer();

							// One ReplacementRenewal describes this garment: the same product,
							// size and finishing method as the current item, on the same
							// employment and sequence number, carrying the item's unique ID; the
							// selection list holds just this entry.
							ReplacementRenewal rr = new ReplacementRenewal();
							rr.setWearerEmployment(uip.getWearerEmployment());
							rr.setEmploymentNr(uip.getWearerEmployment().getSequenceNumber());
							rr.setProduct(uip.getProduct());
							rr.setSize(uip.getSizeDefinition());
							rr.setFinishingMethod(uip.getFinishingMethod());
							rr.addUniqueID(uip.getID());

							selections.add(rr);

							msgError = "Replacement : Error, please see log file of this process: ";

							ReplacementRenewalProcedure replren = Main
									.getBean(ReplacementRenewalProcedure.class);
							// The requested date starts one day past the route date and is then
							// replaced by what getNextDeliveryDateWithRouteStop returns for the
							// customer and the employment's delivery point. If that lookup throws,
							// the starting value stays: a route on day 10 then requests day 11.
							java.sql.Date requestedDate = ABSUtil.getDatePlusDays(dateRoute, 1);

							try {
								// get the delivery point of the employment first
								long dpID = pdWearer.getDeliveryPointOfEmployment(wearer.getID(),
										uip.getWearerEmployment().getSequenceNumber());
								requestedDate = contractService.getNextDeliveryDateWithRouteStop(
										requestedDate,
										uip.getWearerEmployment().getWearer().getCustomer().getID(), -1,
										2, true, dpID);
							} catch (Exception ex) {
								writeInLog(ex.getMessage(), 5);
							}

							OrderPriority orderPriority = null;

							// When no default work order priority is configured, a new
							// OrderPriority built from the work order type value is used, so
							// orderPriority.getID() below has an object to read.
							orderPriority = pdOrderPriority.getDefaultPriority(OrderPriority.OrderType.WORKORDER,
									true);
							if (orderPriority == null) {
								orderPriority = new OrderPriority(OrderPriority.OrderType.WORKORDER.getValue());
							}

							// Runs the replacement for the one selection with the customer ID, the
							// device reference, a copy of the route date, the requested date, the
							// reason code and the ACTIVATEREPLACEMENTFLAG setting; this instance
							// is passed as well. The other literal arguments are fixed for this
							// import path.
							ArrayList woList = replren.replaceSelectionsOnTrans(null,
									false,
									uip.getWearerEmployment().getWearer().getCustomer().getID(), selections,
									false, garmToReplace.getReference(), new java.sql.Date(
											dateRoute.getTime()),
									requestedDate, reasonCode,
									2, false, false,
									settingActivateReplacementFlag, "", false, null, -1, -1, false, null, false,
									4,
									orderPriority.getID(), -1, ABSUtil.getABSMaxDate(), this, -1,
									false);

							// A non-empty list means work orders were created and their numbers
							// are reported; an empty or null list means none were, and the user is
							// pointed to the replacement procedure's own log file.
							if (woList != null && woList.size() > 0) {

								Iterator itWO = woList.iterator();
								StringBuffer buff = new StringBuffer("\t");
								buff.append("ID Code from PDA ");
								buff.append(garmToReplace.getGarmToReplaceID());
								buff.append(" Replacement: Work order(s) created:");
								while (itWO.hasNext()) {
									WorkOrder wo = (WorkOrder) itWO.next();

									buff.append(wo.getWorkOrderNumber());
									buff.append("; ");
								}

								writeMsgInLog(buff.toString(), proxyPL);

							} else {
								msgError = "\tID Code from PDA "
										+ garmToReplace.getGarmToReplaceID()
										+ " Replacement: no work orders created, please check log file for existing work orders :";

								if (proxyPL != null) {
									proxyPL.setMessage(msgError + replren.logFileName);
								} else {
									writeInLog(msgError + replren.logFileName, 3);
								}
							}

							// Committing per garment keeps earlier replacements when a later
							// garment fails.
							Transaction.commit();

						} catch (ServerArchipelException | ProcessCancelledException ex1) {
							// Only these two exception types are handled here; other exceptions
							// reach the next catch with msgError holding the last step's text.
							writeLogs(msgError + " : " + ex1.getMessage(), proxyPL);
							ExceptionHandlerServer.handleWithLogOnly(ex1, "Error");
							Transaction.rollback();
						}
					}

				} catch (Exception e) {
					// Any other failure of this garment is logged with the current msgError and
					// rolled back, and the loop goes on.
					writeLogs(msgError, proxyPL);
					ExceptionHandlerServer.handleWithLogOnly(e, "Error");
					Transaction.rollback();
				}
			} catch (Exception e) {
				writeLogs(msgError, proxyPL);
				ExceptionHandlerServer.handleWithLogOnly(e, "Error");
				Transaction.rollback();
			}
		}
		return true;
	}

	private int checkAndDeleteIfExistsFile(String directory, String startNameFile, String custID) {
		return checkAndDeleteIfExistsFile(directory, startNameFile, custID, -1);
	}

	/*
	 * check if a file exists in directory 'After Arrival' in order to delete it
	 * returns: 0 if no file starts with startNameFile and contains the custID
	 * (and stopID when > 0), 1 if such a file exists and is deleted, -1 if such
	 * a file exists and can not be deleted
	 */
	private int checkAndDeleteIfExistsFile(String directory, String startNameFile, String custID, long stopID) {
		// The folder is "After Arrival" under the given directory; when it does not exist there is
		// nothing to delete and 0 is returned.
		File dir = new File(directory + File.separator + "After Arrival");
		if (!dir.exists()) {
			return 0;
		}

		File[] files = dir.listFiles();

		// Deletes at most one file: the first match in listing order, after which the method
		// returns.
		for (int i = 0; i < files.length; i++) {

			String fileName = files[i].getName();
			if (!fileName.startsWith(startNameFile) || !fileName.endsWith(".xml")) {
				continue;
			}

			// The ID is matched between an underscore and a dot: customer 42 builds "_42.", which
			// matches "InventoryTransaction_42.xml" but not "InventoryTransaction_142.xml"; with
			// stop 7 it builds "_42_7." for "Transaction_42_7.xml".
			String str = "_" + custID + ".";
			if (stopID > 0) {
				str = "_" + custID + "_" + stopID + ".";
			}
			if (fileName.indexOf(str) > 0) {
				if (!files[i].delete()) {
					return -1;
				}
				return 1;
			}
		}

		return 0;
	}

	/**
	 * Imports wearer and wearer-inventory transactions for a list of customer containers, in the
	 * same pattern as importGarmToReplace. The first container's driving date fills a missing
	 * route date, and getDateForUpdate is called for each customer, though only the first call
	 * sets the date. The customer's InventoryTransaction file is deleted after the import. Returns
	 * false once an exception escapes, which stops the remaining customers.
	 */
	public boolean importInvTrans(ProxyCallbackProgressListener proxyPL, ArrayList invTransPerCust,
			java.sql.Date dateRoute, String directory) throws Exception {

		try {
			if (invTransPerCust == null) {
				return true;
			}

			Iterator itInvTrans = invTransPerCust.iterator();
			InvTransPerCustXML invTransPerCustXML = null;

			if (proxyPL != null) {
				proxyPL.setNoOfSubunitsBar(invTransPerCust.size());
			}

			while (itInvTrans.hasNext()) {
				invTransPerCustXML = (InvTransPerCustXML) itInvTrans.next();

				Customer cust = pdCustomer.getCustomerMinimalInfo(invTransPerCustXML.getCustID());

				if (dateRoute == null) {
					dateRoute = getDrivingDate(invTransPerCustXML.getRouteID());
				}

				// Must run before the per-customer import, since created wearers, inventory lines
				// and route transactions take dateForUpdate as their effective date.
				getDateForUpdate(invTransPerCustXML.getRouteID(), cust.getID());

				if (proxyPL == null) {
					synchronized (syncObj) {
						importInvTransPerCust(null, invTransPerCustXML.getRouteID(), invTransPerCust,
								dateRoute, cust);
					}
				} else {
					importInvTransPerCust(proxyPL, invTransPerCustXML.getRouteID(), invTransPerCust,
							dateRoute, cust);
				}

				if (proxyPL != null) {
					proxyPL.incrementSubUnitsBar();
				}

				if (!directory.equals("") && !invTransPerCustXML.isImported()) {
					File file = new File(directory + File.separator + "After Arrival",
							"InventoryTransaction_" + cust.getID() + ".xml");
					int statusDelete = checkIfCanDelete(directory, "InventoryTransaction", cust.getID(),
							file);
					if (statusDelete == -1) {
						throw new Exception("Cannot delete " + file.getName() + file.getPath());
					}
				}
				// customer transactions are imported, customer is skipped next time
				invTransPerCustXML.setIsImported(true);
			}
			return true;
		} catch (Exception ex) {
			writeLogs(ex.getMessage(), proxyPL);
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			return false;
		}
	}

	/**
	 * @param proxyPL
	 *            the progress listener, may be null
	 * @param route_id
	 *            the active route
	 * @param invTransPerCust
	 *            the arrived inventory transactions per customer
	 * @param dateRoute
	 *            the route date
	 * @param cust
	 *            the active customer
	 * @return true if ok, false if an error occurred when importing
	 * @throws Exception
	 */
	private boolean importInvTransPerCust(ProxyCallbackProgressListener proxyPL, long route_id,
			ArrayList invTransPerCust, java.sql.Date dateRoute, Customer cust) throws Exception {

		// Switches the session to the customer's business unit first (only without a listener), as
		// the other per-customer imports do.
		setBU_Plant(proxyPL, cust.getDefaultBU());

		boolean importedCust = false;

		Iterator itInvTrans = invTransPerCust.iterator();
		InvTransPerCustXML invTransPerCustXML = null;

		// find the customer for invTrans to be imported
		// if the customer invTrans are already imported exit by true
		while (itInvTrans.hasNext() && !importedCust) {
			// The first container in the list with this customer's ID decides: already imported
			// returns true right away, otherwise it becomes the container to import.
			invTransPerCustXML = (InvTransPerCustXML) itInvTrans.next();
			if (invTransPerCustXML.getCustID() != cust.getID()) {
				continue;
			}
			if (invTransPerCustXML.isImported()) {
				return true; // already imported
			} else {
				// found non imported
				importedCust = true;
				break;
			}
		}

		// No container for this customer counts as done, not as an error.
		if (!importedCust) {
			if (proxyPL != null) {
				proxyPL.setMessage("\tInventory Transactions for customer " + cust.getNumber() + " "
						+ cust.getName() + " not found!");
			}
			writeInLog("\tInventory Transactions for customer " + cust.getNumber() + " " + cust.getName()
					+ " not found!", 3);
			return true;
		}

		// Without a route date the transactions cannot be dated, so the customer is skipped with
		// false.
		if (dateRoute == null) {
			writeInLog("\tInventory Transactions for customer " + cust.getNumber()
					+ " has no route date found , process skiped !", 3);
			return false;
		}

		if (proxyPL != null) {
			proxyPL.setMessage(
					"\tImport Inventory Transactions for customer " + cust.getNumber() + " " + cust.getName());
		}
		if (debugLevel > 1) {
			writeMsgInLog(
					"\tImport Inventory Transactions for customer " + cust.getNumber() + " " + cust.getName());
		}
		// The progress bar is resized to this customer's transaction count, replacing the
		// per-customer count set by importInvTrans.
		ArrayList allInvTrans = invTransPerCustXML.getInvTrans();

		if (proxyPL != null) {
			proxyPL.setNoOfSubunitsBar(allInvTrans.size());
		}

		// parse inv transactions...
		itInvTrans = allInvTrans.iterator();
		// Dispatches on the transaction code, 1 to 7. Each code either changes the wearer data
		// directly or, when USEROUTECHECKINSCREEN is set, stores route transactions for later
		// approval. Each transaction is committed or rolled back on its own, and other codes are
		// passed over.
		while (itInvTrans.hasNext()) {

			InvTransXML invTrans = (InvTransXML) itInvTrans.next();

			// 'Add Wearer'
			if (invTrans.getCode() == 1) {

				try {

					// Direct mode: validate, create the locker and the wearer with its first
					// employment, commit, then build the inventory lines and the work order.
					if (!useRouteCheckInScreen) {

						if (debugLevel > 1) {
							writeMsgInLog(
									"\t\tTransaction : Add Wearer  " + invTrans.getWearerNr() + " "
											+ invTrans.getFullName(), proxyPL);
						}
						String msgError = "Error when add inventory transaction for customer "
								+ cust.getName();

						// check valid invTrans before import
						if (!checkValidInvTrans(proxyPL, invTrans, cust, allInvTrans)) {
							// checkValidInvTrans may already have changed the wearer number in
							// invTrans to a free one; a false result skips this transaction
							// without a rollback, since nothing has been written yet.
							continue;
						}

						// Locker choice: a non-empty lock text makes a new Locker to create, and a
						// positive lock ID then replaces it with a Locker carrying that ID.
						// createLocker takes the lock-text branch whenever the text is present, so
						// an existing locker is loaded only when there is no lock text. With
						// neither, locker stays null and no locker is touched.
						Locker locker = null;

						if (invTrans.getLock() != null && !invTrans.getLock().equals("")) {
							locker = new Locker();
						}

						if (invTrans.getLockID() > 0) {
							locker = new Locker(invTrans.getLockID());
						}

						// create a locker
						if (!createLocker(proxyPL, invTrans, cust, locker)) {
							// Rolled back so that nothing this transaction wrote so far is
							// committed.
							Transaction.rollback();
							continue;
						}

						// create a wearer employment
						WearerEmployment we = createWearer(proxyPL, invTrans, cust, locker);

						// createWearer returns null after logging when the wearer, the
						// distribution point or the employment cannot be made.
						if (we == null) {
							// error
							Transaction.rollback();
							continue;
						}

						// commit changes
						Transaction.commit();

						// create the inventory for the new wearer
						if (!createWearerInv(proxyPL, invTrans, cust, we, dateRoute)) {
							// The wearer, employment and locker were committed just before, so
							// this rollback undoes only what createWearerInv had not committed
							// itself; the new wearer stays.
							Transaction.rollback();
							continue;
						}

					} else {
						// add route inv transactions
						if (createRouteTransactionsForAddWearerTrans(proxyPL, route_id, invTrans, cust,
								dateRoute)) {
							// Check-in mode: the wearer is not created yet; the route transactions
							// stay pending or approved according to their type and are committed
							// together.
							Transaction.commit();
						} else {
							Transaction.rollback();
						}
					}
				} catch (Exception ex) {
					// An exception rolls back this transaction and the customer's remaining
					// transactions continue.
					writeLogs(ex.getMessage(), proxyPL, ex);
					Transaction.rollback();
					continue;
				}
			}

			// 'Quit Wearer'
			if (invTrans.getCode() == 2) {

				try {

					if (!useRouteCheckInScreen) {
						// quitWearer writes through the garment service; its result decides commit
						// or rollback of this transaction.
						if (!quitWearer(proxyPL, invTrans, cust, dateRoute)) {
							Transaction.rollback();
							continue;
						}
						Transaction.commit();
					} else {
						if (!createRouteTransactionsForQuitWearer(proxyPL, route_id, invTrans, cust,
								dateRoute)) {
							Transaction.rollback();
							continue;
						}
						Transaction.commit();
					}
				} catch (Exception ex) {
					writeLogs(ex.getMessage(), proxyPL, ex);
					Transaction.rollback();
				}
			}

			// 'Add Product'
			if (invTrans.getCode() == 3) {

				try {

					if (!useRouteCheckInScreen) {
						if (!addProduct(proxyPL, invTrans, cust, dateRoute)) {
							Transaction.rollback();
							continue;
						}
						Transaction.commit();
					} else {
						if (!createRouteTransactionForAddProduct(proxyPL, route_id, invTrans, cust,
								dateRoute)) {
							Transaction.rollback();
							continue;
						}
						Transaction.commit();
					}
				} catch (Exception ex) {
					writeLogs(ex.getMessage(), proxyPL, ex);
					Transaction.rollback();
				}
			}

			// 'Quit Product'
			if (invTrans.getCode() == 4) {

				try {
					if (!useRouteCheckInScreen) {
						if (!quitProduct(proxyPL, invTrans, cust, dateRoute)) {
							Transaction.rollback();
							continue;
						}
						Transaction.commit();
					} else {
						if (!createRouteTransactionForQuitProduct(proxyPL, route_id, invTrans, cust,
								dateRoute)) {
							Transaction.rollback();
							continue;
						}
						Transaction.commit();
					}
				} catch (Exception ex) {
					// For quit product an exception ends this customer's import with false, so its
					// remaining transactions are not processed; the exchange and increase branches
					// below do the same.
					writeLogs(ex.getMessage(), proxyPL, ex);
					return false;
				}
			}
			// 'Exchange Product'
			if (invTrans.getCode() == 5) {

				try {
					if (!useRouteCheckInScreen) {
						if (!exchangeProduct(proxyPL, invTrans, cust, dateRoute)) {
							Transaction.rollback();
							continue;
						}
						Transaction.commit();
					} else {
						if (!createRouteTransactionForExchangeProduct(proxyPL, route_id, invTrans, cust,
								dateRoute)) {
							Transaction.rollback();
							continue;
						}
						Transaction.commit();
					}

				} catch (Exception ex) {
					writeLogs(ex.getMessage(), proxyPL, ex);
					return false;
				}
			}

			// 'Decrease Quantity'
			if (invTrans.getCode() == 6) {

				try {
					if (!useRouteCheckInScreen) {
						if (!decreaseQtyProduct(proxyPL, invTrans, cust, dateRoute)) {
							Transaction.rollback();
							continue;
						}
						Transaction.commit();
					} else {
						if (!createRouteTransactionForDecreaseQtyProduct(proxyPL, route_id, invTrans, cust,
								dateRoute)) {
							Transaction.rollback();
							continue;
						}
						Transaction.commit();
					}
				} catch (Exception ex) {
					writeLogs(ex.getMessage(), proxyPL, ex);
					Transaction.rollback();
				}
			}

			// 'Increase Quantity'
			if (invTrans.getCode() == 7) {

				try {

					if (!useRouteCheckInScreen) {
						if (!increaseQtyProduct(proxyPL, invTrans, cust, dateRoute)) {
							Transaction.rollback();
							continue;
						}
						Transaction.commit();
					} else {
						if (!createRouteTransactionForIncreaseQtyProduct(proxyPL, route_id, invTrans,
								cust, dateRoute)) {
							Transaction.rollback();
							continue;
						}
						Transaction.commit();
					}
				} catch (Exception ex) {
					writeLogs(ex.getMessage(), proxyPL, ex);
					return false;
				}
			}

			if (proxyPL != null) {
				proxyPL.incrementSubUnitsBar();
			}
		}
		return true;
	}


	/**
	 * Stores an add-wearer transaction as route transactions, one per product line, instead of
	 * creating the wearer. The first row created becomes its own master and each later row points
	 * to it, tying the rows of one wearer together. Returns false on the first store failure,
	 * leaving rows created before it in the open transaction for the caller to roll back, and true
	 * when every line was stored.
	 */
	public boolean createRouteTransactionsForAddWearerTrans(ProxyCallbackProgressListener proxyPL, long route_id, InvTransXML invTrans, Customer cust, Date routeDate){
		
		ArrayList invList = invTrans.getInventories();
		Iterator itProds = invList.iterator();
		
		RouteTransaction rt = null;
		ReasonCode reasonCode = null;
		
			
			try {
				// An empty or unknown reason code leaves reasonCode null and the rows are stored
				// without one.
				reasonCode = this.getAdjustmentReason(invTrans.getReasonCode());
			} catch (Exception e) {
				ExceptionHandlerServer.addToLogOnly("Error determining reason code for ADD WEARER TRANSACTION, for wearer "+invTrans.getWearerNr());
			}
				
			long mobileDeviceID = -1;
			try {
					// The device is matched by plant ID and device code; without a match the rows
					// carry device ID -1.
					mobileDeviceID = HelperService.getIDByCode("MOBILEDEVICE", "MOBILEDEVICE_ID", "PLANT_ID", Long.valueOf(this.plant.getID()), "CODE", this.mobileDevice);
			} catch (ServerArchipelException ex) {
				ExceptionHandlerServer.addToLogOnly("No mobile device found for mobile device code = "+this.mobileDevice);
			}
			
		
			// -1 marks that no master row exists yet for this wearer.
			long masterRouteTransaction_ID = -1;
			long id = -1;
		
			
			
			while(itProds.hasNext()){
				InvProdXML prodXML = (InvProdXML)itProds.next();
				try{
					rt = new RouteTransaction();
							
					// 300 = add wearer transaction type
					rt.setRouteTransactionType(new RouteTransactionType(300L));
					
					// The stop is the customer's first stop on this route control, looked up again
					// for each row.
					Stop stop = pdStop.getFirstStopForRouteControlAndCustomer(cust.getID(), route_id);
					rt.setStop(stop);
					
					// The type is loaded so its manual-approval setting can decide the status
					// below.
					pdRouteTransactionType.load(rt.getRouteTransactionType());
			
					
									
					java.sql.Timestamp nowTS = new java.sql.Timestamp(System.currentTimeMillis());
					// approval status: 0 = pending, 1 = approved
					if(rt.getRouteTransactionType().isApproveManually_YN()){
						rt.setApprovalStatus(0);
					}else{
						// Types without manual approval are stamped approved at once, by the
						// current system user.
						rt.setApprovalStatus(1);
						rt.setApprovalTimestamp(nowTS);
						rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
					}
					
					rt.setRouteControl(new RouteControl(route_id));
					rt.setCreationSystemUserID(AppServer.getCurrentSysUserID());
					rt.setPdaCreationTimestamp(nowTS);
					rt.setImportedTimestamp(nowTS);
					rt.setMobileDevice(new MobileDevice(mobileDeviceID));
					rt.setReasonCode(reasonCode);
					
					ProductListPerCustomer plpc = null;
                    
						try {
							// The product list entry active on the route date for this customer,
							// product, size and finishing method; when the lookup fails plpc stays
							// null and the finishing method fallback below has nothing to use.
							plpc = pdProductListPerCustomer.getFirstActiveProductListPerCustomer(cust.getID(), prodXML.getPID(), -1, prodXML.getSID(), prodXML.getFID(), routeDate);
						} catch (Exception ex) {
							ExceptionHandlerServer.addToLogOnly("No mobile device found for mobile device code = "+this.mobileDevice);
						}
                    	
                    	
					rt.setPlpc(plpc);
					// Date slot 1 gets dateForUpdate and slot 2 the max date, the same start and
					// end createWearer gives a new wearer.
					rt.setDateValue1(dateForUpdate);
					rt.setDateValue2(ABSUtil.getABSMaxDate());
                    // String slots 1 to 10 take full name, emblem name, search name, first name,
                    // wearer remark, reference, remark, admin number, bank and lock text, the same
                    // fields createWearer and createLocker read from the transaction.
                    rt.setStringValue1(invTrans.getFullName());
					
               
			            rt.setStringValue2(invTrans.getEmblemName());
                    
                
			             // Same 20-character cut as the search name in createWearer: a
			             // 25-character full name is stored as its first 20 characters.
			             if(invTrans.getFullName().length()>20){
			            	  rt.setStringValue3(invTrans.getFullName().substring(0,20));  
			             }else{
			            	 rt.setStringValue3(invTrans.getFullName()); 
			             }
			           
                    
                    rt.setStringValue4(invTrans.getFirstName());
                    rt.setStringValue5(invTrans.getWearerRem());
 					rt.setStringValue6(invTrans.getRef());
 					rt.setStringValue7(invTrans.getRem());
 					rt.setStringValue8(invTrans.getAdmin());
 					rt.setStringValue9(invTrans.getBank());
 			        rt.setStringValue10(invTrans.getLock());
                    
                    
                    // Number slots take quantity, changes, product, size, finishing method, emblem
                    // template, wearer number, department, the constant 1, and function.
                    rt.setNumberValue1(prodXML.getQty());
                    rt.setNumberValue2(prodXML.getChg());
                    rt.setNumberValue3(prodXML.getPID());
                    rt.setNumberValue4(prodXML.getSID());
                    
                    // Finishing method from the device when positive, otherwise the product list
                    // entry's; with neither the slot is left unset.
                    if(prodXML.getFID() > 0){
                    	rt.setNumberValue5(prodXML.getFID());
                    }else if((plpc != null) && (plpc.getFinishingMethod() != null) ){
                    	 rt.setNumberValue5(plpc.getFinishingMethod().getID());
                    } 
                    
                    rt.setNumberValue6(prodXML.getTID());
                    rt.setNumberValue7(invTrans.getWearerNr());
                    rt.setNumberValue8(invTrans.getDeptID());
                    
                    rt.setNumberValue9(1L);
                    rt.setNumberValue10(invTrans.getFuncID());
                    
                   
                 // A zero price or a zero lock ID leaves the matching double slot unset.
                 if(prodXML.getPrice() != 0){
                	 rt.setDoubleValue1(prodXML.getPrice());
                  }
                    
                 if(invTrans.getLockID() != 0){
               	     rt.setDoubleValue2(invTrans.getLockID());
                  }
					 
					// the first transaction created becomes the master of itself and of all following ones
					if (masterRouteTransaction_ID == -1){
						 
						// create returns the new row's ID; the row is reloaded, pointed at itself
						// as master and stored again.
						masterRouteTransaction_ID = this.pdRouteTransaction.create(rt);
						pdRouteTransaction.load(rt);
						rt.setMasterRouteTransaction(new RouteTransaction(masterRouteTransaction_ID));
						this.pdRouteTransaction.store(rt);
						
					}else{
						
						// Later rows reference the first row's ID from the start, so a single
						// create is enough.
						rt.setMasterRouteTransaction(new RouteTransaction(masterRouteTransaction_ID));
					    this.pdRouteTransaction.create(rt);
					}
						
				}catch(ServerArchipelException ex){
					writeLogs("Error while Creating ADD WEARER Transaction for wearer number "+invTrans.getWearerNr(),3,ex);
					return false;
				}
			}
			
			
			return true;
		
	}

	/**
	 * Stores a quit-wearer transaction as route transactions, one per inventory line over all the
	 * wearer's employments, instead of ending the wearer. The wearer must exist and the route date
	 * must not be before the wearer's start date. Each row carries the route date and
	 * dateForUpdate as dates, and the line's max inventory, changes per week, product, size and
	 * finishing method. Returns false on the first failure.
	 */
	public boolean createRouteTransactionsForQuitWearer(ProxyCallbackProgressListener proxyPL,long route_id, InvTransXML invTrans, Customer cust, Date routeDate){
		
		RouteTransaction rt = null;
		
		
			
		// The type is loaded by ID 301; if that fails the error is logged and the unloaded type is
		// used as it is.
		RouteTransactionType rtt = new RouteTransactionType(301L);
		
		try {
			pdRouteTransactionType.load(rtt);
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.addToLogOnly("Error loading info for RouteTransactionType.INVENTORY_TRANSACTION_QUIT_WEARER with id300");
		}
		
		
		ReasonCode reasonCode = null;
		
		try {
			reasonCode = this.getAdjustmentReason(invTrans.getReasonCode());
		} catch (Exception e) {
			ExceptionHandlerServer.addToLogOnly("Error determining reason code for INVENTORY_TRANSACTION_QUIT_WEARER, for wearer "+invTrans.getWearerNr());
		}
		
		long mobileDeviceID = -1;
		try {
				mobileDeviceID = HelperService.getIDByCode("MOBILEDEVICE", "MOBILEDEVICE_ID", "PLANT_ID", Long.valueOf(this.plant.getID()), "CODE", this.mobileDevice);
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly("No mobile device found for mobile device code = "+this.mobileDevice);
		}
		
	
			String msgError = "";
			 try {
		                    //Get info about wearer : 
		        
		        long idW = HelperService.getIDByCode("WEARER", "WEARER_ID", "WEARER_ID", invTrans.getWearerID());
		        	// The lookup returns the WEARER_ID found for the requested ID; any other value
		        	// is taken as "wearer no longer exists".
		        	if(idW != invTrans.getWearerID()){
						writeMsgInLog("\t\tTransaction : Quit Wearer", proxyPL);
						msgError = "Wearer does not exists anymore.";
						writeLogs(msgError, proxyPL);
						return false;
		            }
					Wearer w = new Wearer(idW);
					try {
						pdWearer.load(w);
						writeMsgInLog("\t\tTransaction : INVENTORY_TRANSACTION_QUIT_WEARER "+w.getWearerNumber()+" "+w.getFullName(), proxyPL);					 
					 } catch (Exception ex) {
						 msgError = "Error when load wearer information : ";
						 writeLogs(msgError, proxyPL , ex);
						 return false;
					 }
					
					// A route date earlier than the wearer's start date cannot end the wearer, so
					// nothing is created.
					if (routeDate.compareTo(w.getDateActive()) < 0){
	    				msgError = "Route date is smaller than start date of wearer "+" "+ w.getWearerNumber()+", wearer can not be quit " ;
	    				writeLogs(msgError, proxyPL);
	    		    	return false;
	    			}
					
	    			ArrayList wearerEmplList = w.getWearerEmployments();
	    			Iterator it = wearerEmplList.iterator();
	    			int i = 0;
	    			// Walks every employment and loads it, so its inventory lines are available
	    			// for the rows below.
	    			while (it.hasNext()){
	    				WearerEmployment we = (WearerEmployment)it.next();
	    				pdWearerEmployment.load(we);
	    				if (we.getWearerInventories() != null){
		    				Iterator it2 = we.getWearerInventories().iterator();
								
								while (it2.hasNext()){
									WearerInventory wi = (WearerInventory)it2.next();
								
			    			rt = new RouteTransaction();
							Stop stop = pdStop.getFirstStopForRouteControlAndCustomer(cust.getID(), route_id);
							rt.setStop(stop);
							rt.setRouteTransactionType(rtt);
							java.sql.Timestamp nowTS = new java.sql.Timestamp(System.currentTimeMillis());
							// Approval is set per row from the type loaded above, as in the
							// add-wearer builder.
							if(rtt.isApproveManually_YN()){
								rt.setApprovalStatus(0);
							}else{
								rt.setApprovalStatus(1);
								rt.setApprovalTimestamp(nowTS);
								rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
							}
							rt.setRouteControl(new RouteControl(route_id));
							rt.setCreationSystemUserID(AppServer.getCurrentSysUserID());
							rt.setPdaCreationTimestamp(nowTS);
							rt.setImportedTimestamp(nowTS);
							rt.setMobileDevice(new MobileDevice(mobileDeviceID));
							rt.setReasonCode(reasonCode);
							rt.setWearer(w);
							rt.setWearerInventory(wi);
							ProductListPerCustomer plpc = null;
			                    
								try {
									// An absent product, size or finishing method on the inventory
									// line is passed as -1 to the product list lookup.
									plpc = pdProductListPerCustomer.getFirstActiveProductListPerCustomer(cust.getID(), wi.getProduct()!=null?wi.getProduct().getID():-1, -1, wi.getSizeDefinition()!=null?wi.getSizeDefinition().getID():-1, wi.getFinishingMethod()!=null?wi.getFinishingMethod().getID():-1, routeDate);
								} catch (Exception ex) {
									ExceptionHandlerServer.addToLogOnly("No mobile device found for mobile device code = "+this.mobileDevice);
								}
									rt.setPlpc(plpc);
			                    
								// Here date slot 1 is the route date and slot 2 dateForUpdate, the
								// reverse of the add-type builders.
								rt.setDateValue1(routeDate);
			                    rt.setDateValue2(dateForUpdate);
			                    // Quantities come from the existing inventory line, not from the
			                    // device.
			                    rt.setNumberValue1(wi.getMaxInventory());
			                    rt.setNumberValue2(wi.getChangesPerWeek());
			                    rt.setNumberValue3(wi.getProduct().getID());
			                    rt.setNumberValue4(wi.getSizeDefinition().getID());
			                    rt.setNumberValue5(wi.getFinishingMethod().getID());
			                   
			                    try {
					            	 msgError = "Error while creating Route Transaction for INVENTORY_TRANSACTION_QUIT_WEARER" + String.valueOf(w.getWearerNumber());
					                 // A failed create ends the method with false; rows already
					                 // created wait for the caller's rollback.
					                 pdRouteTransaction.create(rt);      
								} catch (Exception e) {
	    							writeLogs(msgError, proxyPL , e);
	    			    	    	return false;
	    						}
								
								}
							}
	    			}
							
							
					
		} catch (Exception ex) {
			writeLogs("Error while Creating INVENTORY_TRANSACTION_QUIT_WEARER Transaction for wearer number "+invTrans.getWearerNr(),3, ex);
			return false;
		}
		
		return true;
	}

	/**
	 * Stores an add-product transaction as route transactions, one per product line. Each line is
	 * first checked by existsProdSize, and the first invalid line returns false, leaving rows
	 * already created for the caller to roll back. The wearer is referenced by ID only, and the
	 * device's quantity, changes, product, size, finishing method and emblem template go into the
	 * number slots.
	 */
	public boolean createRouteTransactionForAddProduct(ProxyCallbackProgressListener proxyPL, long route_id, InvTransXML invTrans, Customer cust, Date routeDate){
		RouteTransaction rt = null;
		RouteTransactionType rtt = new RouteTransactionType(302L);
		
		try {
			pdRouteTransactionType.load(rtt);
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.addToLogOnly("Error loading info for RouteTransactionType.INVENTORY_TRANSACTION_ADD_PRODUCT with id302");
		}
		
		ReasonCode reasonCode = null;
		
		try {
			reasonCode = this.getAdjustmentReason(invTrans.getReasonCode());
		} catch (Exception e) {
			ExceptionHandlerServer.addToLogOnly("Error determining reason code for INVENTORY_TRANSACTION_ADD_PRODUCT, for code "+invTrans.getCode());
		}
		
		long mobileDeviceID = -1;
		try {
				mobileDeviceID = HelperService.getIDByCode("MOBILEDEVICE", "MOBILEDEVICE_ID", "PLANT_ID", Long.valueOf(this.plant.getID()), "CODE", this.mobileDevice);
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly("No mobile device found for mobile device code = "+this.mobileDevice);
		}
		
		
			String msgError = "";
			ArrayList invList = invTrans.getInventories();
			Iterator itProds = invList.iterator();
			
			while(itProds.hasNext()){
				InvProdXML prodXML = (InvProdXML)itProds.next();
				try{
					
					// existsProdSize logs and reports the absent record itself; a false result
					// ends the method before this line's row is made.
					boolean isExist = this.existsProdSize(proxyPL, prodXML.getPID(), prodXML.getSID(), prodXML.getFID(), prodXML.getTID(),
									         cust);
					
					if (isExist){
						 rt = new RouteTransaction();
						 Stop stop = this.pdStop.getFirstStopForRouteControlAndCustomer(cust.getID(), route_id);
						 rt.setStop(stop);
						 rt.setRouteTransactionType(rtt);
						 java.sql.Timestamp nowTS = new java.sql.Timestamp(System.currentTimeMillis());
						 if(rtt.isApproveManually_YN()){
								rt.setApprovalStatus(0);
						 }else{
								rt.setApprovalStatus(1);
								rt.setApprovalTimestamp(nowTS);
								rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
						 }
						 rt.setRouteControl(new RouteControl(route_id));
						 rt.setCreationSystemUserID(AppServer.getCurrentSysUserID());
						 rt.setPdaCreationTimestamp(nowTS);
						 rt.setImportedTimestamp(nowTS);
						 rt.setImportedTimestamp(nowTS);
						 rt.setMobileDevice(new MobileDevice(mobileDeviceID));
						 rt.setReasonCode(reasonCode);
						 rt.setWearer(new Wearer(invTrans.getWearerID()));
				                   
						ProductListPerCustomer plpc = null;
						    
					   try {
					      plpc = this.pdProductListPerCustomer.getFirstActiveProductListPerCustomer(cust.getID(), prodXML.getPID(), -1, prodXML.getSID(), prodXML.getFID(), routeDate);
					   } catch (ServerArchipelException ex) {
						   writeLogs("", 2, ex);
					  }
						rt.setPlpc(plpc);
			                    
			            // The new line would start on dateForUpdate and run to the max date.
			            rt.setDateValue1(dateForUpdate);
			            rt.setDateValue2(ABSUtil.getABSMaxDate());
                    
						rt.setStringValue6(invTrans.getRef());
						rt.setStringValue7(invTrans.getRem());
                    
				      
				        rt.setNumberValue1(prodXML.getQty());
				        rt.setNumberValue2(prodXML.getChg());
				        rt.setNumberValue3(prodXML.getPID());
				        rt.setNumberValue4(prodXML.getSID());
				        rt.setNumberValue5(prodXML.getFID());
				        rt.setNumberValue6(prodXML.getTID());
                    
				        this.pdRouteTransaction.create(rt);
			             
					}else{
						return false;
					}
	                          
				}catch(ServerArchipelException ex){
					writeLogs("Error while Creating INVENTORY_TRANSACTION_ADD_PRODUCT for wearer number "+invTrans.getWearerNr(),3,ex);
					return false;
				}
			}
			
		
		return true;
	}

	/**
	 * Stores a quit-product transaction as route transactions, one per product line. The wearer
	 * and its employment are resolved first. Each line must pass existsProdSize and match an
	 * inventory line of that employment, whose max inventory and changes per week are recorded. A
	 * line that fails either check ends the method with false.
	 */
	public boolean createRouteTransactionForQuitProduct(ProxyCallbackProgressListener proxyPL, long route_id, InvTransXML invTrans, Customer cust, Date routeDate){
		Wearer w = null;
		WearerEmployment we = null;
		
		try{
			
			w = this.checkIfExistsWearer(proxyPL, invTrans.getWearerID(), invTrans);
			if (w == null ){
				return false;
			}
			
			 we = this.getWearerEmpl(proxyPL, w, invTrans);
			if (we == null){
				return false;
			}
			
		}catch(Exception e){
			if (proxyPL != null){
				proxyPL.setErrorMessage("Error : "+e.getMessage());
			}
			this.writeInLog("Error while determining wearer or weareemployment for " +
					        "INVENTORY_TRANSACTION_QUIT_PRODUCT transaction  : "+e.getMessage(),
					        3);
		}
		RouteTransaction rt = null;
		// Loaded by ID 303; a load failure is only logged.
		RouteTransactionType rtt = new RouteTransactionType(303L);
		
		try {
			pdRouteTransactionType.load(rtt);
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.addToLogOnly("Error loading info for RouteTransactionType.INVENTORY_TRANSACTION_QUIT_PRODUCT with id303");
		}
		
		ReasonCode reasonCode = null;
		
		try {
			reasonCode = this.getAdjustmentReason(invTrans.getReasonCode());
		} catch (Exception e) {
			ExceptionHandlerServer.addToLogOnly("Error determining reason code for INVENTORY_TRANSACTION_QUIT_PRODUCT, for code "+invTrans.getCode());
		}
		
		long mobileDeviceID = -1;
		try {
				mobileDeviceID = HelperService.getIDByCode("MOBILEDEVICE", "MOBILEDEVICE_ID", "PLANT_ID", Long.valueOf(this.plant.getID()), "CODE", this.mobileDevice);
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly("No mobile device found for mobile device code = "+this.mobileDevice);
		}
		
		
			String msgError = "";
			ArrayList invList = invTrans.getInventories();
			Iterator itProds = invList.iterator();
			
			while(itProds.hasNext()){
				InvProdXML prodXML = (InvProdXML)itProds.next();
				try{
			
						rt = new RouteTransaction();
						Stop stop = this.pdStop.getFirstStopForRouteControlAndCustomer(cust.getID(), route_id);
					    rt.setStop(stop);
						rt.setRouteTransactionType(rtt);
						java.sql.Timestamp nowTS = new java.sql.Timestamp(System.currentTimeMillis());
						if(rtt.isApproveManually_YN()){
							rt.setApprovalStatus(0);
						}else{
							rt.setApprovalStatus(1);
							rt.setApprovalTimestamp(nowTS);
							rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
						}
						rt.setRouteControl(new RouteControl(route_id));
						rt.setCreationSystemUserID(AppServer.getCurrentSysUserID());
						rt.setPdaCreationTimestamp(nowTS);
						rt.setImportedTimestamp(nowTS);
						rt.setImportedTimestamp(nowTS);
						rt.setSystemUserID(AppServer.getCurrentSysUserID());
						rt.setMobileDevice(new MobileDevice(mobileDeviceID));
						rt.setReasonCode(reasonCode);
						rt.setWearer(new Wearer(invTrans.getWearerID()));
						WearerInventory wi = null; 
						//check if product, size definition and finishing method combination exists
                    	boolean isExist = this.existsProdSize(proxyPL, prodXML.getPID(), prodXML.getSID(), prodXML.getFID(), prodXML.getTID(),
                    					         cust);
                    	if (isExist){
							
							ArrayList listWI = new ArrayList();
					
							// getWearerInvForProdSizePerWearer returns null, not an empty list,
							// when nothing matches; the first match is linked to the row.
							listWI = this.getWearerInvForProdSizePerWearer(proxyPL, invTrans.getWearerID(), prodXML.getPID(), prodXML.getFID(), prodXML.getSID(), w, we);
			
							if (listWI != null){
								wi = (WearerInventory)listWI.get(0);
			  
			                     rt.setWearerInventory(wi);
			                     ProductListPerCustomer plpc = null;
			                        
			                            
							     
			                     try {
			                    		plpc = pdProductListPerCustomer.getFirstActiveProductListPerCustomer(cust.getID(), prodXML.getPID(), -1, prodXML.getSID(), prodXML.getFID(), routeDate);
								 } catch (Exception ex) {
									writeLogs("", 2,ex);
								 }
			                     rt.setPlpc(plpc);
			                     rt.setDateValue1(routeDate);
			                     rt.setDateValue2(dateForUpdate);
			                     rt.setStringValue6(invTrans.getRef());
			                     rt.setStringValue7(invTrans.getRem());
			                    
			                     rt.setNumberValue1(wi.getMaxInventory());
			                     rt.setNumberValue2(wi.getChangesPerWeek());
			                     rt.setNumberValue3(prodXML.getPID());
			                     rt.setNumberValue4(prodXML.getSID());
								 // Finishing method: the device value when positive, else the
								 // product list entry's.
								 if(prodXML.getFID() > 0 ){
			                    	rt.setNumberValue5(prodXML.getFID());
			                     }else if((plpc != null) && (plpc.getFinishingMethod() != null)){
			                    	rt.setNumberValue5(plpc.getFinishingMethod().getID());
			                     }
			                     rt.setNumberValue6(prodXML.getTID());
			                     this.pdRouteTransaction.create(rt);
							}else{
								 return false;
							   }
                    	}else{
                    		
							return false;
							}
						}catch(Exception ex){
							writeLogs("Error while Creating INVENTORY_TRANSACTION_QUIT_PRODUCT for wearer number "+invTrans.getWearerNr(),3,ex);
							return false;
						}
					}
					
			   return true;		
	}


    /*
     * INVENTORY_TRANSACTION_STYLE_EXCHANGE
     * Changes prod/size for the current WearerInventory picked from
     * the garderobe and loaded in MobileDevice
     * */
    public boolean createRouteTransactionForExchangeProduct(ProxyCallbackProgressListener proxyPL,
                                                            long route_id,
                                                            InvTransXML invTrans,
                                                            Customer cust,
                                                            Date routeDate)
    {
        //get the Wearer Employment from PDA
        Wearer w = null;
        // The wearer must exist; getWearerEmpl supplies the employment whose inventory line is
        // linked below.
        WearerEmployment we = null;
        try
        {
            w = checkIfExistsWearer(proxyPL, invTrans.getWearerID(), invTrans);
            if (w == null)
            {
                return false;
            }
            we = getWearerEmpl(proxyPL, w, invTrans);
        }
        catch (Exception e)
        {
            if (proxyPL != null)
            {
                proxyPL.setErrorMessage("Error : " + e.getMessage());
            }
            writeInLog("Error : " + e.getMessage(), 3);
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
            return false;
        }
        RouteTransaction rt = null;
        // Two types are prepared: 304 when the product itself changes and 305 when it stays the
        // same. For example, OrgPID 10 to product 12 uses 304, while product 10 with a new size
        // uses 305.
        RouteTransactionType rtt_304 = new RouteTransactionType(304);
        RouteTransactionType rtt_305 = new RouteTransactionType(305);
        try
        {
            // A load failure is logged and the types are used as far as they were loaded.
            pdRouteTransactionType.load(rtt_304);
            pdRouteTransactionType.load(rtt_305);
        }
        catch (ServerArchipelException e)
        {
            ExceptionHandlerServer.addToLogOnly("Error loading info for RouteTransactionType"
                    + ".INVENTORY_TRANSACTION_STYLE_EXCHANGE with id304");
        }
        ReasonCode reasonCode = null;
        try
        {
            reasonCode = getAdjustmentReason(invTrans.getReasonCode());
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.addToLogOnly("Error determining reason code for INVENTORY_TRANSACTION_QUIT_PRODUCT, for code " + invTrans.getCode());
        }
        long mobileDeviceID = -1;
        try
        {
            mobileDeviceID = HelperService.getIDByCode("MOBILEDEVICE", "MOBILEDEVICE_ID", "PLANT_ID", plant.getID(), "CODE", mobileDevice);
        }
        catch (ServerArchipelException ex)
        {
            ExceptionHandlerServer.addToLogOnly("No mobile device found for mobile device code = " + mobileDevice);
        }

        ArrayList invList = invTrans.getInventories();
        Iterator itProds = invList.iterator();
        while (itProds.hasNext())
        {
            InvProdXML prodXML = (InvProdXML) itProds.next();
            try
            {
                rt = new RouteTransaction();
                Stop stop = pdStop.getFirstStopForRouteControlAndCustomer(cust.getID(), route_id);
                rt.setStop(stop);
                if (prodXML.getPID() != prodXML.getOrgPID())
                {
                    rt.setRouteTransactionType(rtt_304);
                }
                else
                {
                    rt.setRouteTransactionType(rtt_305);
                }
                Timestamp nowTS = new Timestamp(System.currentTimeMillis());
                if (rt.getRouteTransactionType().isApproveManually_YN())
                {
                    rt.setApprovalStatus(0);
                }
                else
                {
                    rt.setApprovalStatus(1);
                    rt.setApprovalTimestamp(nowTS);
                    rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
                }

                rt.setRouteControl(new RouteControl(route_id));
                rt.setCreationSystemUserID(AppServer.getCurrentSysUserID());
                rt.setPdaCreationTimestamp(nowTS);
                rt.setImportedTimestamp(nowTS);
                rt.setImportedTimestamp(nowTS);
                rt.setMobileDevice(new MobileDevice(mobileDeviceID));
                rt.setReasonCode(reasonCode);
                rt.setWearer(new Wearer(invTrans.getWearerID()));
                String finCode = "";
                if (prodXML.getFID() > 0)
                {
                    finCode = getCodeValue("FINISHINGMETHOD", "FINISHINGMETHOD_ID", prodXML.getFID());
                }
                //find a wearer inventory relation to link existing one
                SelectionCriteria sc = new SelectionCriteria();
                //set the conditions to search for
                sc.addCondition("product", 1, prodXML.getOrgPID(), 9);
                // The inventory line to link holds the OrgPID product and OrgSID size on this
                // employment, with the new finishing method when one is given; without a match the
                // row has no inventory link.
                sc.addCondition("sizeDefinition", 1, prodXML.getOrgSID(), 9);
                if (prodXML.getFID() > 0)
                {
                    sc.addCondition("finishingMethod", 1, prodXML.getFID(), 9);
                }
                sc.addCondition("weareremployment_id", 1, we.getID(), 9);
                ArrayList listWI = pdWearerInventory.getCollection(sc);
                if (listWI != null && listWI.size() > 0)
                {
                    rt.setWearerInventory((WearerInventory) listWI.get(0));
                }

                //link to productListPerCustomer
                ProductListPerCustomer plpc = null;

                try
                {
                    plpc = pdProductListPerCustomer.getFirstActiveProductListPerCustomer(cust.getID(),
                                                                                         prodXML.getPID(),
                                                                                         -1,
                                                                                         prodXML.getSID(),
                                                                                         prodXML.getFID(),
                                                                                         routeDate);
                }
                catch (Exception ex)
                {
                    writeLogs("", 2, ex);
                }
                rt.setPlpc(plpc);
                // The previous product list entry is looked up only when both OrgPID and OrgSID
                // are positive, with the same finishing method and route date as the new one.
                if (prodXML.getOrgPID() > 0 && prodXML.getOrgSID() > 0)
                {
                    ProductListPerCustomer oldPlpc = null;
                    try
                    {
                        oldPlpc = pdProductListPerCustomer.getFirstActiveProductListPerCustomer(cust.getID(),
                                                                                                prodXML.getOrgPID(),
                                                                                                -1,
                                                                                                prodXML.getOrgSID(),
                                                                                                prodXML.getFID(),
                                                                                                routeDate);
                    }
                    catch (Exception ex)
                    {
                        writeLogs("", 2, ex);
                    }
                    rt.setOldPlpc(oldPlpc);
                }
                // The change would take effect on dateForUpdate and run to the max date.
                rt.setDateValue1(dateForUpdate);
                rt.setDateValue2(ABSUtil.getABSMaxDate());

                rt.setStringValue6(invTrans.getRef());
                rt.setStringValue7(invTrans.getRem());
                rt.setNumberValue1(prodXML.getQty());
                rt.setNumberValue2(prodXML.getChg());
                rt.setNumberValue3(prodXML.getPID());
                rt.setNumberValue4(prodXML.getSID());
                if (prodXML.getFID() > 0)
                {
                    rt.setNumberValue5(prodXML.getFID());
                }
                else if (plpc != null && plpc.getFinishingMethod() != null)
                {
                    rt.setNumberValue5(plpc.getFinishingMethod().getID());
                }
                rt.setNumberValue6(prodXML.getTID());
                if (prodXML.getPrice() != 0.0)
                {
                    rt.setDoubleValue1(prodXML.getPrice());
                }
                // A ServerArchipelException on this line ends the method with false; rows created
                // earlier remain for the caller to roll back.
                pdRouteTransaction.create(rt);
            }
            catch (ServerArchipelException ex)
            {
                ExceptionHandlerServer.addToLogOnly("Error while Creating INVENTORY_TRANSACTION_STYLE_EXCHANGE for wearer number " + invTrans.getWearerNr());
                return false;
            }
        }
        return true;
    }

    public boolean createRouteTransactionForDecreaseQtyProduct(ProxyCallbackProgressListener proxyPL,
                                                               long route_id,
                                                               InvTransXML invTrans,
                                                               Customer cust,
                                                               Date routeDate)
    {
        //get the Wearer Employment from PDA
        Wearer w = null;
        // The wearer must exist; an absent wearer is logged at priority 2 and nothing is stored.
        WearerEmployment we = null;
        try
        {
            w = checkIfExistsWearer(proxyPL, invTrans.getWearerID(), invTrans);
            if (w == null)
            {
                writeInLog("Transaction for INVENTORY_TRANSACTION_DECREASE_WEARER_INVENTORY not created for wearerID " + invTrans.getWearerID() + " doesn't exist!", 2);
                return false;
            }
            we = getWearerEmpl(proxyPL, w, invTrans);
        }
        catch (Exception e)
        {
            if (proxyPL != null)
            {
                proxyPL.setErrorMessage("Error : " + e.getMessage());
            }
            writeInLog("Error : " + e.getMessage(), 3);
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
            return false;
        }
        RouteTransaction rt = null;
        // Type 306; a load failure is only logged.
        RouteTransactionType rtt = new RouteTransactionType(306);
        try
        {
            pdRouteTransactionType.load(rtt);
        }
        catch (ServerArchipelException e)
        {
            ExceptionHandlerServer.addToLogOnly("Error loading info for INVENTORY_TRANSACTION_DECREASE_WEARER_INVENTORY with id306");
        }
        ReasonCode reasonCode = null;
        try
        {
            reasonCode = getAdjustmentReason(invTrans.getReasonCode());
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.addToLogOnly("Error determining reason code for INVENTORY_TRANSACTION_DECREASE_WEARER_INVENTORY, for code " + invTrans.getCode());
        }
        long mobileDeviceID = -1;
        try
        {
            mobileDeviceID = HelperService.getIDByCode("MOBILEDEVICE", "MOBILEDEVICE_ID", "PLANT_ID", plant.getID(), "CODE", mobileDevice);
        }
        catch (ServerArchipelException ex)
        {
            ExceptionHandlerServer.addToLogOnly("No mobile device found for mobile device code = " + mobileDevice);
        }
        String msgError = "";
        ArrayList invList = invTrans.getInventories();
        Iterator itProds = invList.iterator();
        while (itProds.hasNext())
        {
            InvProdXML prodXML = (InvProdXML) itProds.next();
            try
            {
                rt = new RouteTransaction();
                Stop stop = pdStop.getFirstStopForRouteControlAndCustomer(cust.getID(), route_id);
                rt.setStop(stop);
                rt.setRouteTransactionType(rtt);

                Timestamp nowTS = new Timestamp(System.currentTimeMillis());
                if (rtt.isApproveManually_YN())
                {
                    rt.setApprovalStatus(0);
                }
                else
                {
                    rt.setApprovalStatus(1);
                    rt.setApprovalTimestamp(nowTS);
                    rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
                }

                rt.setRouteControl(new RouteControl(route_id));
                rt.setCreationSystemUserID(AppServer.getCurrentSysUserID());
                rt.setPdaCreationTimestamp(nowTS);
                rt.setImportedTimestamp(nowTS);
                rt.setMobileDevice(new MobileDevice(mobileDeviceID));
                rt.setReasonCode(reasonCode);
                rt.setWearer(new Wearer(invTrans.getWearerID()));
                // The first inventory line with this product, size and (when positive) finishing
                // method on the employment is linked. When there is none the row stays unlinked,
                // after getWearerInvForProdSizePerWearer has reported the absent line.
                ArrayList listWI = getWearerInvForProdSizePerWearer(proxyPL, invTrans.getWearerID(), prodXML.getPID(), prodXML.getFID(), prodXML.getSID(), w, we);
                if (listWI != null && listWI.size() > 0)
                {
                    rt.setWearerInventory((WearerInventory) listWI.get(0));
                }
                //find the productlist per customer that links production garment order and this transaction
                ProductListPerCustomer plpc = null;
                try
                {
                    plpc = pdProductListPerCustomer.getFirstActiveProductListPerCustomer(cust.getID(),
                                                                                         prodXML.getPID(),
                                                                                         -1,
                                                                                         prodXML.getSID(),
                                                                                         prodXML.getFID(),
                                                                                         routeDate);
                }
                catch (ServerArchipelException ex)
                {
                    ExceptionHandlerServer.addToLogOnly("Error while determining productlistpercustomer= " + ex.getMessage());
                }
                rt.setPlpc(plpc);

                // The device's new quantity and changes per week go into number slots 1 and 2; no
                // date or string slots are filled for this type.
                rt.setNumberValue1(prodXML.getQty());
                rt.setNumberValue2(prodXML.getChg());
                rt.setNumberValue3(prodXML.getPID());
                rt.setNumberValue4(prodXML.getSID());
                if (prodXML.getFID() > 0)
                {
                    rt.setNumberValue5(prodXML.getFID());
                }
                else if (plpc != null && plpc.getFinishingMethod() != null)
                {
                    rt.setNumberValue5(plpc.getFinishingMethod().getID());
                }
                rt.setNumberValue6(prodXML.getTID());
                if (prodXML.getPrice() != 0.0)
                {
                    rt.setDoubleValue1(prodXML.getPrice());
                }
                pdRouteTransaction.create(rt);
            }
            catch (ServerArchipelException ex)
            {
                writeLogs("Error while Creating INVENTORY_TRANSACTION_DECREASE_WEARER_INVENTORY for wearer number " + invTrans.getWearerNr(), 3, ex);
                return false;
            }
        }
        return true;
    }

    public boolean createRouteTransactionForIncreaseQtyProduct(ProxyCallbackProgressListener proxyPL,
                                                               long route_id,
                                                               InvTransXML invTrans,
                                                               Customer cust,
                                                               Date routeDate)
    {
        //get the Wearer Employment from PDA
        Wearer w = null;
        // Same flow as the decrease builder but with type 307, and the reference and remark are
        // also kept in string slots 6 and 7.
        WearerEmployment we = null;
        try
        {
            w = checkIfExistsWearer(proxyPL, invTrans.getWearerID(), invTrans);
            if (w == null)
            {
                writeInLog("Transaction for INVENTORY_TRANSACTION_INCREASE_WEARER_INVENTORY not created for wearerID " + invTrans.getWearerID() + " doesn't exist!", 2);
                return false;
            }
            we = getWearerEmpl(proxyPL, w, invTrans);
        }
        catch (Exception e)
        {
            if (proxyPL != null)
            {
                proxyPL.setErrorMessage("Error : " + e.getMessage());
            }
            writeInLog("Error : " + e.getMessage(), 3);
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
            return false;
        }
        RouteTransaction rt = null;
        RouteTransactionType rtt = new RouteTransactionType(307);
        try
        {
            pdRouteTransactionType.load(rtt);
        }
        catch (ServerArchipelException e)
        {
            ExceptionHandlerServer.addToLogOnly("Error loading info for INVENTORY_TRANSACTION_INCREASE_WEARER_INVENTORY with id307");
        }
        ReasonCode reasonCode = null;
        try
        {
            reasonCode = getAdjustmentReason(invTrans.getReasonCode());
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.addToLogOnly("Error determining reason code for INVENTORY_TRANSACTION_INCREASE_WEARER_INVENTORY, for code " + invTrans.getCode());
        }
        long mobileDeviceID = -1;
        try
        {
            mobileDeviceID = HelperService.getIDByCode("MOBILEDEVICE", "MOBILEDEVICE_ID", "PLANT_ID", plant.getID(), "CODE", mobileDevice);
        }
        catch (ServerArchipelException ex)
        {
            ExceptionHandlerServer.addToLogOnly("No mobile device found for mobile device code = " + mobileDevice);
        }

        ArrayList invList = invTrans.getInventories();
        Iterator itProds = invList.iterator();
        while (itProds.hasNext())
        {
            InvProdXML prodXML = (InvProdXML) itProds.next();
            try
            {
                rt = new RouteTransaction();
                Stop stop = pdStop.getFirstStopForRouteControlAndCustomer(cust.getID(), route_id);
                rt.setStop(stop);
                rt.setRouteTransactionType(rtt);
                Timestamp nowTS = new Timestamp(System.currentTimeMillis());
                if (rtt.isApproveManually_YN())
                {
                    rt.setApprovalStatus(0);
                }
                else
                {
                    rt.setApprovalStatus(1);
                    rt.setApprovalTimestamp(nowTS);
                    rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
                }

                rt.setRouteControl(new RouteControl(route_id));
                rt.setCreationSystemUserID(AppServer.getCurrentSysUserID());
                rt.setPdaCreationTimestamp(nowTS);
                rt.setImportedTimestamp(nowTS);
                rt.setMobileDevice(new MobileDevice(mobileDeviceID));
                rt.setReasonCode(reasonCode);
                rt.setWearer(new Wearer(invTrans.getWearerID()));
                ArrayList listWI = getWearerInvForProdSizePerWearer(proxyPL, invTrans.getWearerID(), prodXML.getPID(), prodXML.getFID(), prodXML.getSID(), w, we);
                if (listWI != null && listWI.size() > 0)
                {
                    rt.setWearerInventory((WearerInventory) listWI.get(0));
                }
                //find the productlist per customer that links production garment order and this transaction
                ProductListPerCustomer plpc = null;
                try
                {
                    plpc = pdProductListPerCustomer.getFirstActiveProductListPerCustomer(cust.getID(),
                                                                                         prodXML.getPID(),
                                                                                         -1,
                                                                                         prodXML.getSID(),
                                                                                         prodXML.getFID(),
                                                                                         routeDate);
                }
                catch (ServerArchipelException ex)
                {
                    ExceptionHandlerServer.addToLogOnly("Error while determining productlistpercustomer= " + ex.getMessage());
                }
                rt.setPlpc(plpc);
                rt.setStringValue6(invTrans.getRef());
                rt.setStringValue7(invTrans.getRem());
                rt.setNumberValue1(prodXML.getQty());
                rt.setNumberValue2(prodXML.getChg());
                rt.setNumberValue3(prodXML.getPID());
                rt.setNumberValue4(prodXML.getSID());
                if (prodXML.getFID() > 0)
                {
                    rt.setNumberValue5(prodXML.getFID());
                }
                else if (plpc != null && plpc.getFinishingMethod() != null)
                {
                    rt.setNumberValue5(plpc.getFinishingMethod().getID());
                }
                rt.setNumberValue6(prodXML.getTID());
                if (prodXML.getPrice() != 0.0)
                {
                    rt.setDoubleValue1(prodXML.getPrice());
                }
                pdRouteTransaction.create(rt);
            }
            catch (ServerArchipelException ex)
            {
                writeLogs("Error while Creating INVENTORY_TRANSACTION_INCREASE_WEARER_INVENTORY for wearer number " + invTrans.getWearerNr(), 3, ex);
                return false;
            }
        }
        return true;
    }

    /**
     * Turns a reason code from the device into a ReasonCode carrying its ID and code, without
     * loading the rest. A null or blank code gives null silently; a code whose lookup throws
     * ServerArchipelException is logged and also gives null.
     */
    private ReasonCode getAdjustmentReason(String reasonCode)
    throws Exception
    {
        if (reasonCode != null && !reasonCode.trim().equals(""))
        {
            try
            {
                long idReasonCode = HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", reasonCode);
                ReasonCode reason = new ReasonCode(idReasonCode);
                reason.setCode(reasonCode);
                return reason;
            }
            catch (ServerArchipelException ex)
            {
                writeInLog("Reason code " + reasonCode + " not found !", 3);
            }
        }
        return null;
    }

    /**
     * Checks an add-wearer transaction before anything is created. It assigns a free wearer number
     * when the device's number is taken, and verifies that the department, function and locker
     * IDs, when positive, still belong to this customer. Returns false after logging on the first
     * failed check.
     */
    public boolean checkValidInvTrans(ProxyCallbackProgressListener proxyPL,
                                      InvTransXML invTrans,
                                      Customer cust,
                                      ArrayList allInvTrans)
    {
        String msgError = "Error";
        try
        {
            //get a free wearer number when the one from the PDA is already used
            //Default Wearer Number
            if (defaultWearerNr == 0)
            {
                // Stored back into the field, so later transactions start from 1 as well.
                defaultWearerNr = 1;
            }
            long wearerNr = -1;
            msgError = "Get a new wearer number when necessary for " + invTrans.getWearerNr() + " check for errors in server log !!";
            // The helper gets the customer, the device's wearer number, the default number and the
            // customer's whole transaction list, and returns the number to use.
            wearerNr = pdWearer.getFirstFreeWearerPerCustomerNumber(cust.getID(), invTrans.getWearerNr(), defaultWearerNr, allInvTrans);
            // A different number means the device's number is taken. The transaction is renumbered
            // in place so createWearer and later messages use the new number, and the change is
            // reported on the listener's error channel and at priority 2 in the log.
            if (wearerNr != invTrans.getWearerNr())
            {
                //that wearer number exists, so a new number is assigned!
                msgError = "A new wearer number " + wearerNr + " was generated because the wearer from PDA " + invTrans.getWearerNr() + " already exists!";
                if (proxyPL != null)
                {
                    proxyPL.setErrorMessage(msgError);
                }
                writeInLog(msgError, 2);
                invTrans.setWearerNr(wearerNr);
            }
        }
        catch (Exception ex)
        {
            writeLogs(msgError, ex);
            return false;
        }
        //is the department id valid?
        if (invTrans.getDeptID() > 0)
        {
            try
            {
                // The lookup returns the customer ID the department belongs to; a department of
                // another customer fails just like an absent one. The function and locker checks
                // below work the same way.
                long custID = HelperService.getIDByCode("DEPARTMENT",
                                                        "DEPARTMENT_ID",
                                                        "CUSTOMER_ID",
                                                        invTrans.getDeptID());
                msgError = "Department ID " + invTrans.getDeptID() + " does not exist any longer for customer " + cust.getNumber();
                if (custID != cust.getID())
                {
                    this.writeLogs(msgError, proxyPL);
                    return false;
                }
            }
            catch (Exception ex)
            {
                this.writeLogs(msgError, proxyPL, ex);
                return false;
            }
        }
        if (invTrans.getFuncID() > 0)
        {
            try
            {
                msgError = "Function ID " + invTrans.getFuncID() + " does not exist any longer for customer " + cust.getNumber();
                long custID = HelperService.getIDByCode("WEARERFUNCTION",
                                                        "WEARERFUNCTION_ID",
                                                        "CUSTOMER_ID",
                                                        invTrans.getFuncID());
                if (custID != cust.getID())
                {
                    this.writeLogs(msgError, proxyPL);
                    return false;
                }
            }
            catch (Exception ex)
            {
                this.writeLogs(msgError, proxyPL, ex);
                return false;
            }
        }
        if (invTrans.getLockID() > 0)
        {
            //Locker
            try
            {
                msgError = "Locker ID " + invTrans.getLockID() + " does not exist any longer for customer " + cust.getNumber();
                long custID = HelperService.getIDByCode("LOCKER",
                                                        "LOCKER_ID",
                                                        "CUSTOMER_ID",
                                                        invTrans.getLockID());
                if (custID != cust.getID())
                {
                    this.writeLogs(msgError, proxyPL);
                    return false;
                }
            }
            catch (Exception ex)
            {
                this.writeLogs(msgError, proxyPL, ex);
                return false;
            }
        }
        return true;
    }


    /**
     * <p>This method creates a locker when the transaction contains a lock, or marks the locker given by the
     * lock ID of the transaction as occupied. The locker is connected to the wearer employment of the wearer,
     * if one can be found. Errors are logged and shown to the user.</p>
     * 
     * @param proxyPL
     * the object through which the HMI gets informations about the progress of the transactions processing.
     * @param invTrans
     * the object containing the data for the transaction.
     * @param cust
     * the customer to which the wearer belong.
     * @param locker
     * the object representing the locker.
     * @return 
     * Returns false if creating, loading or storing the locker failed, otherwise true.
     */
    public boolean createLocker(ProxyCallbackProgressListener proxyPL, InvTransXML invTrans, Customer cust, Locker locker) {
        // The connected employment is looked up from the transaction's wearer ID; when that wearer
        // cannot be found, the locker is created or updated with no connected employment.
        String msgError = "";
        Wearer w = null;
        WearerEmployment we = null;
        try {
            w = checkIfExistsWearer(proxyPL, invTrans.getWearerID(), invTrans);
        } catch (Exception e) {
            w = null;
        }
        if (w != null) {
            we = getWearerEmpl(proxyPL, w, invTrans);
            if (we != null)
                try {
                    // A failed load is ignored and the employment object is connected as it is.
                    pdWearerEmployment.load(we);
                } catch (ServerArchipelException e) {
                }
        }
        // A non-empty lock text creates a new locker record, even when a lock ID is present too; a
        // positive lock ID alone updates the existing locker. With neither, nothing is done and
        // true is returned.
        if ((invTrans.getLock() != null) && (!invTrans.getLock().equals(""))) {
            try {
                locker.setLocker(invTrans.getLock());
                // Both branches give the locker status 2 and connect the employment found above.
                locker.setLockerStatus((short) 2);
                locker.setConnectedWearerEmp(we);
                locker.setCustomer(cust);
                locker.setBank(invTrans.getBank());
                // The new locker's delivery point is that of the first distribution point of the
                // transaction's department.
                long dpID = pdDistributionPoint.getFirstDistributionPointOfDepartment(invTrans.getDeptID(), false);
                DistributionPoint dp = new DistributionPoint(dpID);
                pdDistributionPoint.load(dp);
                locker.setDeliveryPoint(dp.getDeliveryPoint());
                pdLocker.create(locker);
            } catch (Exception ex) {
                msgError = "Error when create locker record" + "(Lock/Bank: " + invTrans.getLock() + "/ " + invTrans.getBank() + " for wearer " + invTrans.getWearerNr() + "), please check if locker already exists.";
                writeLogs(msgError, proxyPL, ex);
                return false;
            }
        } else if (invTrans.getLockID() > 0) {
            try {
                msgError = "Error when load locker ID record " + invTrans.getLockID() + " for wearer " + invTrans.getWearerNr() + " : Please check, locker does not exits ";
                pdLocker.load(locker);
                locker.setLockerStatus((short) 2);
                locker.setConnectedWearerEmp(we);
                msgError = "Error when update locker record with status occupied  : locker/ bank  " + locker.getLocker() + "/ " + locker.getBank() + " for wearer " + invTrans.getWearerNr();
                pdLocker.store(locker);
            } catch (Exception e) {
                if (msgError.equals(""))
                    msgError = e.getMessage();
                writeLogs(msgError, proxyPL, e);
                return false;
            }
        }

        return true;
    }

    /**
     * <p>This method create a wearer and his wearer employment from the data of the transaction.
     * In case that the creation of the wearer or of the wearer employment fail it will stop the process for the wearer,
     * log an error and inform the user on screen.</p>
     * 
     * @param proxyPL
     * the object through which the HMI gets informations about the progress of the transactions processing.
     * @param invTrans
     * the object containing the data for the transaction.
     * @param cust
     * the customer to which belong the wearer.
     * @param locker
     * the locker belonging to this wearer (or null in case that this is not applicable).
     * @return 
     * Returns the wearer employment object or null in case that we cannot insert the wearer or his employment to the system.
     */
    public WearerEmployment createWearer(ProxyCallbackProgressListener proxyPL, InvTransXML invTrans, Customer cust, Locker locker) {
        String msgError = "";
        // Builds the wearer from the device data; the wearer number may already have been replaced
        // by checkValidInvTrans.
        Wearer wearer = new Wearer();
        wearer.setWearerNumber(invTrans.getWearerNr());
        wearer.setCustomer(cust);
        wearer.setFullName(invTrans.getFullName());
        wearer.setFirstName(invTrans.getFirstName());
        wearer.setEmblemName(invTrans.getEmblemName());
        // The search name is the full name cut to 20 characters: a 25-character name keeps its
        // first 20.
        if (invTrans.getFullName().length() > 20)
            wearer.setSearchName(invTrans.getFullName().substring(0, 20));
        else
            wearer.setSearchName(invTrans.getFullName());
        wearer.setRemark(invTrans.getWearerRem());
        // Active from dateForUpdate to the max date, so the new wearer starts on the run's
        // effective date.
        wearer.setDateActive(dateForUpdate);
        wearer.setDateInactive(ABSUtil.getABSMaxDate());
        wearer.setDummyForPool(false);
        wearer.setSex('M');
        wearer.setCustomerEmployeeNumber(invTrans.getAdmin());
        wearer.setFlag(null);
        wearer.setFlagStartDate(null);

        // A failed create returns null before any employment is made; the caller rolls back.
        try {
            pdWearer.create(wearer);
        } catch (Exception e) {
            msgError = "Error when create wearer record " + invTrans.getWearerNr();
            writeLogs(msgError, proxyPL, e);
            return null;
        }
        WearerEmployment we = new WearerEmployment();
        we.fillDefaultValues();
        we.setWearer(wearer);
        // Sequence number 1 is the employment getWearerEmpl picks first.
        we.setSequenceNumber((short) 1);
        long dpID = -1;
        DistributionPoint dp = null;
        try {
            msgError = "Department ID " + invTrans.getDeptID() + "does not exists";
            // The department number is looked up only for the next error message, but a failing
            // lookup still aborts with null.
            long deptNr = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "DEPARTMENTNUMBER", Long.valueOf(invTrans.getDeptID()));
            msgError = "First Distribution point record for wearer " + invTrans.getWearerNr() + " on department " + deptNr + " can not be found.";
            // The employment uses the first distribution point of the transaction's department.
            dpID = pdDistributionPoint.getFirstDistributionPointOfDepartment(invTrans.getDeptID(), false);
            dp = new DistributionPoint(dpID);
            pdDistributionPoint.load(dp);
            we.setDistributionPoint(dp);
            // With a bank, lock text or lock ID the employment gets no delivery point of its own,
            // leaving delivery to the locker; otherwise it takes the distribution point's delivery
            // point. quitWearer later gives such an employment the locker's delivery point when it
            // releases the locker.
            if (((invTrans.getBank() != null) && (!invTrans.getBank().equals(""))) || ((invTrans.getLock() != null) && (!invTrans.getLock().equals(""))) || ((invTrans.getLockID() > 0)))
                we.setDeliveryPoint(null);
            else
                we.setDeliveryPoint(dp.getDeliveryPoint());
        } catch (Exception e) {
            writeLogs(msgError, proxyPL, e);
            return null;
        }
        // A function is linked only for a positive function ID.
        we.setWearerFunction((invTrans.getFuncID() > 0)?new WearerFunction(invTrans.getFuncID()):null);
        we.setFlagStartDate(null);
        we.setLocker(locker);

        try {
            msgError = "Error when create wearer employment record for wearer " + invTrans.getWearerNr() + " :please check if wearer employment already exists.";
            pdWearerEmployment.create(we);
        } catch (Exception e) {
            writeLogs(msgError, proxyPL, e);
            return null;
        }
        return we;
    }

    /**
     * <p>This method check if the product, size, finishing method and emblem template of a transaction still exist.
     * If one of them no longer exists this method informs the user and logs an error.</p> 
     * 
     * @param proxyPL
     * the object through which the HMI gets informations about the progress of the transactions processing.
     * @param pID
     * the product ID.
     * @param sID
     * the size ID.
     * @param fID
     * the finishing method ID
     * @param tID
     * the emblem template ID.
     * @param cust
     * the customer for the transaction.
     * @return 
     * Return false if one of the given records no longer exists, otherwise it return true.
     */
    public boolean existsProdSize(ProxyCallbackProgressListener proxyPL, long pID, long sID, long fID, long tID, Customer cust) {
        // msgError is set before each lookup so the catch names the record that failed.
        String msgError = "Error";

        // Each check runs only for a positive ID, so 0 or -1 pass without a lookup. The product,
        // size and finishing method checks compare the returned ID with the one asked for.
        if (pID > 0) {
            try {
                msgError = "Product " + pID + " does not exist any longer!";
                long prodID = HelperService.getIDByCode("PRODUCT", "PRODUCT_ID", "PRODUCT_ID", Long.valueOf(pID));
                if (prodID != pID) {
                    if (proxyPL != null)
                        proxyPL.setErrorMessage(msgError);
                    writeInLog(msgError, 3);
                    return false;
                }
            } catch (Exception ex) {
                writeLogs(msgError, proxyPL, ex);
                return false;
            }
        }

        if (sID > 0) {
            try {
                msgError = "Size " + sID + " does not exist any longer!";
                long sizeID = HelperService.getIDByCode("SIZEDEFINITION", "SIZEDEFINITION_ID", "SIZEDEFINITION_ID", Long.valueOf(sID));
                if (sizeID != sID) {
                    writeLogs(msgError, proxyPL);
                    return false;
                }
            } catch (Exception ex) {
                writeLogs(msgError, proxyPL, ex);
                return false;
            }
        }

        if (fID > 0) {
            try {
                msgError = "Fin method " + fID + " does not exist any longer!";
                long finID = HelperService.getIDByCode("FINISHINGMETHOD", "FINISHINGMETHOD_ID", "FINISHINGMETHOD_ID", Long.valueOf(fID));
                if (finID != fID) {
                    writeLogs(msgError, proxyPL);
                    return false;
                }
            } catch (Exception ex) {
                writeLogs(msgError, 3, ex);
                return false;
            }
        }

        if (tID > 0) {
            try {
                msgError = "Emblem template " + tID + " does not exist any longer for customer " + cust.getNumber();
                // For the emblem template only a throwing lookup fails the check; its returned
                // value is not compared.
                HelperService.getIDByCode("EMBLEMTEMPLATE", "EMBLEMTEMPLATE_ID", "CUSTOMER_ID", Long.valueOf(tID));
            } catch (Exception ex) {
                writeLogs(msgError, 3, ex);
                return false;
            }
        }
        return true;
    }

    /**
     * <p>This method determine the products included in one transaction and informs the user
     * which transaction is involved for each product and size.</p>
     * 
     * @param proxyPL
     * the object through which the HMI gets informations about the progress of the transactions processing.
     * @param invTrans
     * the object containing the data for the transaction.
     * @param w
     * the wearer the transaction belong to.
     * @return
     * Returns false if a product or size of the transaction does not exist, otherwise true.
     */
    public boolean getTransInvDetail(ProxyCallbackProgressListener proxyPL, InvTransXML invTrans, Wearer w) {
        ArrayList invList = invTrans.getInventories();
        Iterator itProds = invList.iterator();
        String msg = "";
        while (itProds.hasNext()) {
            InvProdXML prodXML = (InvProdXML) itProds.next();
            // Add-wearer transactions (code 1) report nothing and pass.
            if (invTrans.getCode() != 1) {
                msg = "Product does not exists";
                try {
                    String prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", prodXML.getPID());
                    msg = "Size definition " + " does not exists";
                    String sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", prodXML.getSID());
                    if (proxyPL != null)
                        proxyPL.setMessage(getTransactionCode(invTrans.getCode()) + "for wearer " + w.getWearerNumber() + " product " + prodCode + " size " + sizeCode);
                    if (debugLevel > 1)
                        writeMsgInLog(getTransactionCode(invTrans.getCode()) + "for wearer " + w.getWearerNumber() + " product " + prodCode + " size " + sizeCode);
                } catch (Exception e) {
                    if (proxyPL != null)
                        proxyPL.setMessage(getTransactionCode(invTrans.getCode()));
                    writeInLog(getTransactionCode(invTrans.getCode()), 3);
                    writeLogs(msg, 3, e);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * <p>This method control the entire process of inserting the list of products supplied by PDA into a wearer's inventory, 
     * for each transaction coming from the PDA and then creating a work order based on all the inventory lines.
     * In the process if the work order generation fails or there is no valid inventory the process is stopped.</p>
     * 
     * @param proxyPL
     * the object through which the HMI gets informations about the progress of the transactions processing.
     * @param invTrans
     * the object containing the data for the transaction.
     * @param cust
     * the customer the wearer belong to.
     * @param we
     * the wearer employment object.
     * @param routeDate
     * the date of the route during which was produced the transaction.
     * @return
     * Returns true if the inventory lines and the work order were created, otherwise false.
     */
    public boolean createWearerInv(ProxyCallbackProgressListener proxyPL, InvTransXML invTrans, Customer cust, WearerEmployment we, Date routeDate) {
        ArrayList invList = invTrans.getInventories();
        // Collects the lines actually written, which generateWorkOrderImportPDA may pass on to the
        // work order generator.
        ArrayList<WearerInventory> wearerInventories = new ArrayList<WearerInventory>();
        WearerInventory updateWearerInventory = null;
        boolean wiFound = false;
        Iterator itProds = invList.iterator();
        while (itProds.hasNext()) {
            // Reset per product line, since the update target and the found flag belong to one
            // line only.
            updateWearerInventory = null;
            wiFound = false;
            InvProdXML prodXML = (InvProdXML) itProds.next();

            // Add wearer: each line's product, size, finishing method and template must still
            // exist.
            if (invTrans.getCode() == 1)
                if (!existsProdSize(proxyPL, prodXML.getPID(), prodXML.getSID(), prodXML.getFID(), prodXML.getTID(), cust))
                    return false;
            if (invTrans.getCode() != 1) {
                if (invTrans.getCode() != 3) {
                    // For codes other than 1 and 3 the check fails when the employment already has
                    // the line or a record is invalid; only codes 4 and above stop on that, while
                    // for code 2 the check only reports.
                    if ((!checkIfProdSizeExistsPerWearer(proxyPL, invTrans.getWearerID(), prodXML.getPID(), prodXML.getSID(), prodXML.getFID(), prodXML.getTID(), we, cust)) && (invTrans.getCode() >= 3))
                        return false;
                } else {
                    // Add product (code 3) examines the existing lines for this product and size.
                    // An expired line, inactive on or before today, with nothing in circulation is
                    // deleted and allows a new line. Otherwise a line ending on or before the max
                    // date without work order lines becomes the target to overwrite. Example: an
                    // active line with a work order line leaves no target, and the product is
                    // skipped below.
                    ArrayList listWI = getProductSizePerWearer(proxyPL, invTrans.getWearerID(), prodXML.getPID(), prodXML.getSID(), prodXML.getFID(), prodXML.getTID(), we, cust);
                    try {
                        if (listWI != null) {
                            if (listWI.size() != 0) {
                                wiFound = true;
                                Iterator it = listWI.iterator();
                                while (it.hasNext()) {
                                    WearerInventory wi = (WearerInventory)it.next();
                                    if ((wi.getDateInActive().compareTo(currentDate) <= 0) && (wi.getCircInventory() == 0)) {
                                        pdWearerInventory.deleteWearerInventory(wi.getID());
                                        wiFound = false;
                                    } else
                                        if ((wi.getDateInActive().compareTo(ABSUtil.getABSMaxDate()) <= 0) && (!pdWorkOrder.existsWorkOrderLine(wi))) {
                                            updateWearerInventory = wi;
                                        }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Errors while examining or deleting are only logged; the flags set so far
                        // decide what follows.
                        ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
                    }
                }
            }
            WearerInventory wi = new WearerInventory();
            wi.fillDefaultValues();
            wi.setWearerEmployment(we);
            wi.setProduct(new Product(prodXML.getPID()));
            wi.setSizeDefinition(new SizeDefinition(prodXML.getSID()));
            String prodCode = "";
            String sizeCode = "";
            String finMethodCode = "";
            String msgError = "";
            // Product and size codes are read for the messages; an absent product or size aborts
            // with false.
            try {
                msgError = "Product does not exists";
                prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", prodXML.getPID());
                msgError = "Size definition " + " does not exists";
                sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", prodXML.getSID());
            } catch (Exception e) {
                writeLogs(msgError, 3, e);
                return false;
            }

            long idFM = prodXML.getFID();
            // A finishing method of 0 from the device is replaced by the first one in the
            // customer's product list for this product and size; a failed lookup aborts.
            if (idFM == 0) {
                try {
                    ProductListPerCustomer plpc = pdProductListPerCustomer.getPLPCWithFirstFinishingMethod(cust.getID(), prodXML.getPID(), prodXML.getSID());
                    if (plpc.getFinishingMethod() != null)
                        idFM = plpc.getFinishingMethod().getID();
                } catch (Exception e) {
                    msgError = "Error when determine first finishing method for customer " + cust.getNumber() + " product " + prodCode + " size " + sizeCode;
                    writeLogs(msgError, 3, e);
                    return false;
                }
            }

            // Without any finishing method the line cannot be stored, and the else branch ends the
            // import with false.
            if (idFM > 0) {
                wi.setFinishingMethod(new FinishingMethod(idFM));
                try {
                    msgError = "Finishing method ID " + idFM + "does not exists";
                    finMethodCode = getCodeValue("FINISHINGMETHOD", "FINISHINGMETHOD_ID", idFM);
                } catch (Exception e) {
                    writeLogs(msgError, 3, e);
                    return false;
                }

                if (prodXML.getTID() > 0) {
                    wi.setEmblemTemplate(new EmblemTemplate(prodXML.getTID()));
                }

                // The device's quantity and changes per week become the max inventory and changes
                // per week, from dateForUpdate to the max date, as a personalised line.
                wi.setMaxInventory(prodXML.getQty());
                wi.setChangesPerWeek(prodXML.getChg());
                wi.setDateActive(dateForUpdate);
                wi.setDateInActive(ABSUtil.getABSMaxDate());
                wi.setPersonalizedGarment(true);

                try {
                    // When a matching line was found but none qualified as the update target,
                    // nothing is written for this product and it is skipped.
                    if (wiFound) {
                        // Overwriting keeps the old line's ID and timestamp so the store updates
                        // that row.
                        if (updateWearerInventory != null) {
                            wi.setID(updateWearerInventory.getID());
                            wi.setTimestamp(updateWearerInventory.getTimestamp());
                            pdWearerInventory.store(wi);
                        } else {
                            continue;
                        }
                    } else
                        pdWearerInventory.create(wi);
                    // Committed per line, so lines already written stay even when a later line or
                    // the work order fails.
                    Transaction.commit();
                } catch (Exception e) {
                    msgError = "Error importing wearer inventory for wearer " + we.getWearer().getWearerNumber() + " product " + prodCode + " size " + sizeCode + " finishing method " + finMethodCode + ". Inventory line already exists!";
                    writeLogs(msgError, 3, e);
                    return false;
                }

                // A non-zero price adds a price record starting on dateForUpdate, committed on its
                // own.
                if (prodXML.getPrice() != 0) {
                    WearerInvPrice wiPrice = new WearerInvPrice();
                    wiPrice.setWearerInventory(wi);
                    wiPrice.setPrice(prodXML.getPrice());
                    wiPrice.setStartDate(dateForUpdate);
                    try {
                        pdWearerInvPrice.create(wiPrice);
                        Transaction.commit();
                    } catch (Exception e) {
                        msgError = "Error importing wearer inventory price record for wearer : " + we.getWearer().getWearerNumber() + ". Please check if already exists a price created for the same product " + prodCode + " size " + sizeCode + " and startdate " + new Date(routeDate.getTime());
                        writeLogs(msgError, 3, e);
                        return false;
                    }
                }
                wearerInventories.add(wi);
            } else {
                msgError = "No finishing method for customer " + cust.getNumber() + " product " + prodCode + " size " + sizeCode + ".";
                if (proxyPL != null)
                    proxyPL.setErrorMessage(msgError);
                writeInLog(msgError, 3);
                return false;
            }
        }
        try {
            String msgError = "Error when create work order for wearer " + we.getWearer().getWearerNumber() + ".";
            // One work order is generated for the whole transaction after all lines; -1 means none
            // was made and the method returns false, although the lines are already committed.
            long woID = generateWorkOrderImportPDA(routeDate, invTrans, cust, we, wearerInventories);
            if (woID > -1) {
                msgError = "\t\tWork order " + woID + " is created for wearer " + we.getWearer().getWearerNumber() + ".";
                if (proxyPL != null)
                    proxyPL.setMessage(msgError);
                else
                    writeInLog(msgError, 1);
                Transaction.commit();
            } else {
                msgError = "No Work Order it is created for wearer " + we.getWearer().getWearerNumber() + ".";
                if (proxyPL != null)
                    proxyPL.setErrorMessage(msgError);
                writeInLog(msgError, 1);
                return false;
            }
        } catch (Exception e) {
            writeLogs("Error", 3, e);
            return false;
        }
        return true;
    }

    /**
     * <p>This method create a work order for the wearer employment of the transaction.
     * The order reason and the reference are taken from the transaction. The requested date is the next
     * delivery date with a route stop after the route date; if it cannot be determined the route date is used.</p> 
     * 
     * @param dateRoute
     * the route date during which was produced the transaction. 
     * @param invTrans
     * the object containing the data for the transaction.
     * @param cust
     * the customer the wearer belong to.
     * @param we
     * the object representing the wearer employment.
     * @param wearerInventories
     * the list of wearerInventories associated with the transaction.
     * @return
     * Returns the work order number of the generated work order, or -1 if no work order was generated.
     */
    public long generateWorkOrderImportPDA(Date dateRoute, InvTransXML invTrans, Customer cust, WearerEmployment we, ArrayList wearerInventories) {
        OrderPriority orderPriority = null;
        try {
            // A reason code that cannot be resolved throws here, and the method returns -1 after
            // logging.
            long idReason = HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", invTrans.getReasonCode());
            // Default internet options with garment functions switched off are attached to the
            // customer in memory; when stored options exist they are loaded over them, otherwise
            // NoDataFoundException keeps the defaults.
            CustomerInternetOptions cio = new CustomerInternetOptions();
            cio.setID(cust.getID());
            cio.setGarmentsUseFunctions(false);
            cust.setCustomerInternetOptions(cio);
            // Default work order priority, or a new one from the type value when none is
            // configured.
            orderPriority = pdOrderPriority.getDefaultPriority(OrderPriority.OrderType.WORKORDER, false);
            if (orderPriority == null) {
                orderPriority = new OrderPriority(OrderPriority.OrderType.WORKORDER.getValue());
            }
            
            // load the stored customer internet options, if there are any
            try {
                pdCustomerInternetOptions.loadInfo(cust.getCustomerInternetOptions(), false);
            } catch (NoDataFoundException ex) {
                // do nothing
            }
            WorkOrderGenerator workOrderGenerator = Main.getBean(WorkOrderGenerator.class);
            
            // fall back to the route date when no next delivery date can be determined
            Date requestedDate = new Date(dateRoute.getTime());

            try {
                // The employment's delivery point feeds the next-delivery-date lookup, which
                // starts one day past the route date; when it throws, the route date itself stays
                // requested.
                long dpID = pdWearer.getDeliveryPointOfEmployment(we.getWearer().getID(), we.getSequenceNumber());
                requestedDate = contractService.getNextDeliveryDateWithRouteStop(ABSUtil.getDatePlusDays(dateRoute, 1), we.getWearer().getCustomer().getID(), -1L, 2, true, dpID);
            } catch (Exception ex) {
                writeInLog(ex.getMessage(), 3);
            }
            // The generator gets the employment, reason, requested date, reference, remark, the
            // swing suit setting, the functions flag from the internet options and the priority.
            // It receives the touched lines only when WEARERINVENTORYSELECTION is 1, and this
            // instance is passed as well.
            WorkOrderGenerationResult workOrderGenerationResult = workOrderGenerator.generateWorkOrderFromWEBOnTrans(false, we.getID(), idReason, requestedDate, invTrans.getRef(), invTrans.getRem(), settingSwingSuitDelivery, cust.getCustomerInternetOptions().isGarmentsUseFunctions(), null, false, false, 4, false, orderPriority.getID(), (wearerInventorySelection == 1)?wearerInventories:null, this);

            List<WorkOrder> workOrderList = workOrderGenerationResult.getWorkOrderList();
            // Only the first work order's number is returned.
            if (workOrderList == null || workOrderList.isEmpty()) {
                return -1;
            }
            return workOrderList.get(0).getWorkOrderNumber();
        } catch (Exception e) {
            writeInLog(e.getMessage(), 3);
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
            return -1;
        }
    }


    /**
     * Ends a wearer directly. It checks that the wearer still exists and that the route date is
     * not before its start date, then sets the inactive date to dateForUpdate. Each employment
     * that has a locker is moved off it, and the garment service stores the wearer and releases
     * the lockers. Returns false after logging on any failure; the caller commits or rolls back.
     */
    public boolean quitWearer(ProxyCallbackProgressListener proxyPL, InvTransXML invTrans, Customer cust, Date routeDate) {
        String msgError = "";
        try {
            long idW = HelperService.getIDByCode("WEARER", "WEARER_ID", "WEARER_ID", new Long(invTrans.getWearerID()));
            if (idW != invTrans.getWearerID()) {
                writeMsgInLog("\t\tTransaction : Quit Wearer", proxyPL);
                msgError = "Wearer does not exists anymore.";
                writeLogs(msgError, proxyPL);
                return false;
            }
            Wearer w = new Wearer(idW);
            try {
                pdWearer.load(w);
                writeMsgInLog("\t\tTransaction : Quit Wearer " + w.getWearerNumber() + " " + w.getFullName(), proxyPL);
            } catch (Exception ex) {
                msgError = "Error when load wearer information : ";
                writeLogs(msgError, proxyPL, ex);
                return false;
            }
            if (routeDate.compareTo(w.getDateActive()) < 0) {
                msgError = "Route date is smaller than start date of wearer  " + w.getWearerNumber() + ", wearer can not be quit ";
                writeLogs(msgError, proxyPL);
                return false;
            }
            // Flags the inactive date as changed before setting it to dateForUpdate.
            w.setChangeDateInactive(true);
            w.setDateInactive(dateForUpdate);

            ArrayList wearerEmplList = w.getWearerEmployments();
            Iterator it = wearerEmplList.iterator();
            int i = 0;
            while (it.hasNext()) {
                WearerEmployment we = (WearerEmployment) it.next();
                // An employment with a locker takes the locker's delivery point, or the
                // distribution point's when the locker has none, then loses the locker and is
                // flagged 'U' for update.
                if (we.getLocker() != null) {
                    we.setDeliveryPoint(we.getLocker().getDeliveryPoint());
                    we.setLocker(null);
                    we.setDbFlag('U');
                    we.setWearer(w);
                    if (we.getDeliveryPoint() == null) {
                        we.setDeliveryPoint(we.getDistributionPoint().getDeliveryPoint());
                    }
                }
            }
            try {
                msgError = "Error on procedure for quit wearer: update wearer/ release lockers " + String.valueOf(w.getWearerNumber()) + ", wearer can not be quit";
                // A single call stores the wearer with its changed employments and releases the
                // lockers.
                garmentService.updateWearerAndLockerOnTrans(w, false, true, true, true, true);
                return true;
            } catch (Exception e) {
                writeLogs(msgError, proxyPL, e);
                return false;
            }
        } catch (Exception e) {
            msgError = "Wearer does not exists anymore. ";
            writeLogs(msgError, proxyPL, e);
            return false;
        }
    }

    /**
     * Label used in messages per transaction code; code 1 and unknown codes give an empty string.
     */
    public String getTransactionCode(int iTrans) {
        switch (iTrans) {
        case 2:
            return "\t\tTransaction : Quit Wearer ";
        case 3:
            return "\t\tTransaction : Add Product ";
        case 4:
            return "\t\tTransaction : Quit Product ";
        case 5:
            return "\t\tTransaction : Exchange Product ";
        case 6:
            return "\t\tTransaction : Decrease Quantity ";
        case 7:
            return "\t\tTransaction : Increase Quantity ";
        }
        return "";
    }

    /**
     * Returns the loaded wearer for the given ID, or null when the ID no longer resolves or
     * loading fails. Each failure reports the transaction label and an error to the listener and
     * the log.
     */
    public Wearer checkIfExistsWearer(ProxyCallbackProgressListener proxyPL, long wID, InvTransXML invTrans) {
        Wearer w = null;
        try {
            long idW = HelperService.getIDByCode("WEARER", "WEARER_ID", "WEARER_ID", new Long(wID));
            // A returned ID other than the one asked for means the wearer is gone.
            if (idW != wID) {
                if (proxyPL != null) {
                    proxyPL.setMessage(getTransactionCode(invTrans.getCode()));
                } else {
                    if (debugLevel > 1) {
                        writeInLog(getTransactionCode(invTrans.getCode()), 3);
                    }
                }
                String msgError = "Wearer does not exists anymore.";
                if (proxyPL != null) {
                    proxyPL.setErrorMessage(msgError);
                }
                writeInLog(msgError, 3);
                return null;
            }
            w = new Wearer(idW);
            try {
                pdWearer.load(w);
                return w;
            } catch (Exception ex) {
                if (proxyPL != null) {
                    proxyPL.setMessage(getTransactionCode(invTrans.getCode()));
                }
                writeInLog(getTransactionCode(invTrans.getCode()), 3);
                String msgError = "Error when load wearer ";
                writeLogs(msgError, proxyPL, ex);
                return null;
            }
        } catch (Exception ex) {
            if (proxyPL != null) {
                proxyPL.setMessage(getTransactionCode(invTrans.getCode()));
            }
            String msgError = "Wearer does not exists anymore.";
            writeLogs(msgError, proxyPL, ex);
            return null;
        }
    }

    /**
     * Picks the wearer's employment with sequence number 1; when none has it, the last employment
     * in the list is returned, so employments numbered 2 and 3 give number 3. Each employment
     * visited gets the wearer set on it. Returns null when the wearer has no employments.
     */
    public WearerEmployment getWearerEmpl(ProxyCallbackProgressListener proxyPL, Wearer w, InvTransXML invTrans) {
        String msgError = "Error when get wearer employment for wearer : " + w.getWearerNumber();
        WearerEmployment we = null;
        try {
            ArrayList weList = w.getWearerEmployments();
            if (weList != null && weList.size() > 0) {
                Iterator itWE = weList.iterator();
                while (itWE.hasNext()) {
                    we = (WearerEmployment) itWE.next();
                    we.setWearer(w);
                    if (we.getSequenceNumber() == 1) {
                        break;
                    }
                }
            }
            if (we != null) {
                return we;
            } else {
                if (proxyPL != null) {
                    proxyPL.setMessage(getTransactionCode(invTrans.getCode()));
                }
                msgError = "There are no wearer employments for this wearer " + w.getWearerNumber();
                if (proxyPL != null) {
                    proxyPL.setErrorMessage(msgError);
                }
                writeInLog(msgError, 3);
                return null;
            }
        } catch (Exception ex) {
            if (proxyPL != null) {
                proxyPL.setMessage(getTransactionCode(invTrans.getCode()));
                proxyPL.setErrorMessage(ex.getMessage());
            }
            writeLogs(getTransactionCode(invTrans.getCode()), ex);
            return null;
        }

    }

    /**
     * Returns the CODE column of the row whose ID column equals the given ID. A failed lookup is
     * turned into an ExhaustedResultSetException. A null or empty code returns the ID column name
     * instead, so messages show that name rather than nothing, and an empty column name is
     * returned unchanged.
     */
    private String getCodeValue(String tableName, String idStr, long idValue) throws ServerArchipelException {
        if (idStr == null || idStr.equals("")) {
            return idStr;
        }
        String rtn = "";
        String codeFld[] = new String[1];
        codeFld[0] = idStr;
        Long codeVal[] = new Long[1];
        codeVal[0] = new Long(idValue);
        String fldName = "CODE";
        try {
            rtn = (String) HelperService.getObjectByCode(tableName, fldName, 1, codeFld, codeVal);
        } catch (Exception ex) {
            rtn = "";
            throw new ExhaustedResultSetException("No data found !");
        }
        if (rtn == null || rtn.equals("")) {
            rtn = idStr;
        }
        return rtn;
    }

    /**
     * Returns the employment's inventory lines with this product and size, plus this finishing
     * method when positive. When there are none or a handled lookup fails it returns null, never
     * an empty list. The codes are read first so both the absent-line message and the error
     * message can name product, size and finishing method.
     */
    public ArrayList getWearerInvForProdSizePerWearer(ProxyCallbackProgressListener proxyPL, long wID, long pID, long fID, long sID, Wearer w, WearerEmployment we) {
        String msgError = "";
        ArrayList listWI = new ArrayList<>();
        try {
            msgError = "Product does not exists";
            String prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", pID);
            msgError = "Size definition does not exists";
            String sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", sID);
            String finMethodCode = "";
            if (fID > 0) {
                msgError = "Finishing mothod does not exists";
                finMethodCode = getCodeValue("FINISHINGMETHOD", "FINISHINGMETHOD_ID", fID);
            }
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("product", 1, new Long(pID), 9);
            sc.addCondition("sizeDefinition", 1, new Long(sID), 9);
            if (fID > 0) {
                sc.addCondition("finishingMethod", 1, new Long(fID), 9);
            }
            sc.addCondition("weareremployment_id", 1, new Long(we.getID()), 9);

            msgError = "Error when get the product " + prodCode + " size " + sizeCode + (fID > 0 ? (" finishing method " + finMethodCode) : "") + " for this wearer " + String.valueOf(w.getWearerNumber());
            listWI = pdWearerInventory.getCollection(sc);
            if (listWI == null || listWI.size() == 0) {
                if (proxyPL != null) {
                    proxyPL.setErrorMessage("Product " + prodCode + " size  " + sizeCode + (fID > 0 ? (" finishing method " + finMethodCode) : "") + " does not exist for this wearer " + String.valueOf(w.getWearerNumber()));
                }
                writeErrInLog("Product " + prodCode + " size  " + sizeCode + (fID > 0 ? (" finishing method " + finMethodCode) : "") + " does not exist for this wearer " + String.valueOf(w.getWearerNumber()), proxyPL);
                return null;
            }
            return listWI;
        } catch (ProcessCancelledException | ServerArchipelException ex) {
            if (proxyPL != null) {
                proxyPL.setErrorMessage(msgError);
            }
            writeInLog(msgError, 3);
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            return null;
        }
    }

    /**
     * Returns true when the product, size, finishing method and template are valid and the
     * employment has no line for them yet, so a new one may be added; false when such a line
     * exists or a check fails. The emblem template joins the search only when positive.
     */
    public boolean checkIfProdSizeExistsPerWearer(ProxyCallbackProgressListener proxyPL, long wID, long pID, long sID, long fID, long tID, WearerEmployment we, Customer cust) {
        String msgError = "";
        try {
            boolean bOkProdSize = existsProdSize(proxyPL, pID, sID, fID, tID, cust);
            if (!bOkProdSize) {
                return false;
            }
            msgError = "Product does not exists";
            String prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", pID);
            msgError = "Size definition does not exists";
            String sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", sID);
            msgError = "Fin method does not exists";
            String finCode = "";
            if (fID > 0) {
                finCode = getCodeValue("FINISHINGMETHOD", "FINISHINGMETHOD_ID", fID);
            }
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("product", 1, new Long(pID), 9);
            sc.addCondition("sizeDefinition", 1, new Long(sID), 9);
            if (fID > 0) {
                sc.addCondition("finishingMethod", 1, new Long(fID), 9);
            }
            if (tID > 0) {
                sc.addCondition("emblemTemplate", 1, new Long(tID), 9);
            }
            sc.addCondition("weareremployment_id", 1, new Long(we.getID()), 9);
            ArrayList listWI = pdWearerInventory.getCollection(sc);
            if (listWI == null || listWI.size() == 0) {
                return true;
            } else {
                writeErrInLog("Product " + prodCode + " size " + sizeCode + " fin method " + finCode + " already exist for this wearer " + String.valueOf(we.getWearer().getWearerNumber()), proxyPL);
                return false;
            }

        } catch (Exception ex) {
            if (proxyPL != null) {
                proxyPL.setErrorMessage(ex.getMessage());
            }
            writeInLog(ex.getMessage(), 3);
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            return false;
        }

    }

    /**
     * Returns the query result for the employment's lines with this product, size and, when
     * positive, finishing method, which may be empty; null when a record check fails or the query
     * throws. Unlike checkIfProdSizeExistsPerWearer, the emblem template is not part of the
     * search.
     */
    public ArrayList getProductSizePerWearer(ProxyCallbackProgressListener proxyPL, long wID, long pID, long sID, long fID, long tID, WearerEmployment we, Customer cust) {
        try {
            boolean bOkProdSize = existsProdSize(proxyPL, pID, sID, fID, tID, cust);
            if (!bOkProdSize) {
                return null;
            }
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("product", 1, new Long(pID), 9);
            sc.addCondition("sizeDefinition", 1, new Long(sID), 9);
            if (fID > 0) {
                sc.addCondition("finishingMethod", 1, new Long(fID), 9);
            }
            sc.addCondition("weareremployment_id", 1, new Long(we.getID()), 9);
            ArrayList listWI = pdWearerInventory.getCollection(sc);
            return listWI;
        } catch (Exception ex) {
            if (proxyPL != null) {
                proxyPL.setErrorMessage(ex.getMessage());
            }
            writeInLog(ex.getMessage(), 3);
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            return null;
        }

    }

    /**
     * Adds inventory lines to an existing wearer directly. The wearer and its employment are
     * resolved and the employment loaded, then createWearerInv writes the lines and the work
     * order. Returns false when the wearer or employment is absent or any step fails.
     */
    public boolean addProduct(ProxyCallbackProgressListener proxyPL, InvTransXML invTrans, Customer cust, Date routeDate) {
        String msgError = "";
        try {
            Wearer w = null;
            try {
                msgError = "Error when check if wearer is valid !";
                w = checkIfExistsWearer(proxyPL, invTrans.getWearerID(), invTrans);
                if (w == null) {
                    return false;
                }
            } catch (Exception e) {
                writeLogs("\t\tTransaction : Add Product", proxyPL);
                writeLogs("Error : " + e.getMessage(), proxyPL, e);
                return false;
            }
            msgError = "Error when determine wearer employment!";
            WearerEmployment we = getWearerEmpl(proxyPL, w, invTrans);
            if (we != null) {
                msgError = "Error importing wearer inventory!";
                pdWearerEmployment.load(we);
                we.setWearer(w);
                // Only reports the product and size of each line; its result does not stop the
                // add.
                getTransInvDetail(proxyPL, invTrans, w);
                if (createWearerInv(proxyPL, invTrans, cust, we, routeDate)) {
                    return true;
                }
            }

        } catch (Exception e) {
            if (proxyPL != null) {
                proxyPL.setErrorMessage("Error : " + e.getMessage());
            }
            writeInLog("Error : " + e.getMessage(), 3);
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
            return false;
        }

        return false;

    }

    /**
     * Ends inventory lines directly, using only the first product line of the transaction. Each
     * matching inventory line of the employment gets dateForUpdate as inactive date, its
     * circulating quantity as the quantity to be returned, and a max inventory of 0. Garments in
     * circulation then get the automatic flag when one is configured. Returns true when the
     * transaction has no product lines.
     */
    public boolean quitProduct(ProxyCallbackProgressListener proxyPL, InvTransXML invTrans, Customer cust, Date routeDate) {
        String msgError = "";
        try {
            Wearer w = null;
            w = checkIfExistsWearer(proxyPL, invTrans.getWearerID(), invTrans);
            if (w == null) {
                return false;
            }
            getTransInvDetail(proxyPL, invTrans, w);
            ArrayList invList = invTrans.getInventories();
            Iterator itProds = invList.iterator();
            if (itProds.hasNext()) {
                InvProdXML prodXML = (InvProdXML) itProds.next();
                WearerEmployment we = null;
                boolean bOkProdSize = existsProdSize(proxyPL, prodXML.getPID(), prodXML.getSID(), prodXML.getFID(), prodXML.getTID(), cust);
                if (!bOkProdSize) {
                    return false;
                }
                we = getWearerEmpl(proxyPL, w, invTrans);
                if (we == null) {
                    return false;
                }
                msgError = "Product does not exists when try to quit a wearer inventory record";
                String prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", prodXML.getPID());
                msgError = "Size definition does not exists when try to quit a wearer inventory record";
                String sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", prodXML.getSID());
                ArrayList listWI = getWearerInvForProdSizePerWearer(proxyPL, invTrans.getWearerID(), prodXML.getPID(), prodXML.getFID(), prodXML.getSID(), w, we);
                if (listWI == null) {
                    return false;
                }
                Iterator itWearerInv = listWI.iterator();
                while (itWearerInv.hasNext()) {
                    WearerInventory wInv = (WearerInventory) itWearerInv.next();
                    // A route date before a line's start date stops the whole quit with false;
                    // lines stored earlier in this loop are left for the caller to roll back.
                    if (routeDate.compareTo(wInv.getDateActive()) < 0) {
                        msgError = "Route date is smaller than start date of wearer inventory of wearer " + String.valueOf(w.getWearerNumber()) + " this product " + prodCode + " size " + sizeCode + "  can not be quit on this date";
                        if (proxyPL != null) {
                            proxyPL.setErrorMessage(msgError);
                        }
                        writeInLog(msgError, 3);
                        return false;
                    }
                    wInv.setDateInActive(dateForUpdate);
                    wInv.setQtyToBeReturnedDecreaseMax(wInv.getCircInventory());
                    wInv.setMaxInventory(0);

                    try {
                        msgError = "Error when update wearer inventory for quit. ";
                        pdWearerInventory.store(wInv);
                        msgError = "Error when update with flag for quit wearer all garments in circulation.";
                        // The automatic flag is looked up for the session's plant, or -1 when no
                        // business unit or plant is set; without a flag nothing is flagged.
                        Flag flag = AppServer.getInstance().getAutoFlag(24, session.getCurrentBusinessUnit() != null && session.getCurrentBusinessUnit().getPlant() != null ? session.getCurrentBusinessUnit().getPlant().getID() : -1L);
                        // flag the garments in circulation from the earlier of today and the route date
                        if (flag != null) {
                            Calendar cal = Calendar.getInstance();
                            // This local date from the clock shadows the field. Flags start today
                            // when today is on or before the route date, otherwise on the route
                            // date: a route on day 10 imported on day 12 gives flags dated day 10.
                            Date currentDate = new Date(cal.getTime().getTime());
                            if (currentDate.compareTo(new Date(routeDate.getTime())) <= 0) {
                                pdUniqueItem.putFlagForWInvInCirculationGarments(wInv.getID(), AppServer.getInstance().getStatusID("UI", "20", session.getLocale()), flag.getID(), currentDate);
                                pdNonUniqueItem.updateNonUniqueItemFlagWhenUpdWearerInv(flag.getID(), -1L, currentDate, wInv.getID(), false);
                            } else {
                                pdUniqueItem.putFlagForWInvInCirculationGarments(wInv.getID(), AppServer.getInstance().getStatusID("UI", "20", session.getLocale()), flag.getID(), new Date(routeDate.getTime()));
                                pdNonUniqueItem.updateNonUniqueItemFlagWhenUpdWearerInv(flag.getID(), -1L, new Date(routeDate.getTime()), wInv.getID(), false);
                            }
                        }
                    } catch (ServerArchipelException ex) {
                        if (proxyPL != null) {
                            proxyPL.setErrorMessage(msgError);
                        }
                        writeInLog(msgError, 3);
                        ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
                        return false;
                    }
                }
            }
            return true;
        } catch (ServerArchipelException | ProcessCancelledException ex) {
            if (proxyPL != null) {
                proxyPL.setErrorMessage(msgError);
            }
            writeInLog(msgError, 3);
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            return false;
        }
    }


  /**
   * Prepares one product or size change for an exchange. It clears the employment's lines for the
   * new product and size where allowed, then appends a ReplacementRenewal from the OrgPID/OrgSID
   * pair to the new pair onto the shared selection list. Returns false when a blocking line exists
   * or building fails.
   */
  private boolean productSizeChange(ProxyCallbackProgressListener proxyPL,
          WearerEmployment wearerEmployment,
          InvProdXML prodXML, Date routeDate, Customer cust)
          throws ServerArchipelException {
    String codeError = "";
    WearerInventory wearerInventoryOld = null;
    try {
      long wearerInventoryID = 0;
      long prodID = 0;
      long sizeID = 0;
      long newProdID = 0;
      long newSizeID = 0;
      long fmID = 0;
      long embTmpID = 0;
//find Product, Size, Product Orginal, Size original
      newProdID = prodXML.getPID();
      newSizeID = prodXML.getSID();
      fmID = prodXML.getFID();
      prodID = prodXML.getOrgPID();
      sizeID = prodXML.getOrgSID();
// remove the existing records of the new product and size for this wearer
      ArrayList listWI = getProductSizePerWearer(proxyPL, wearerEmployment.getWearer().getID(), 
              prodXML.getPID(), prodXML.getSID(), 
              prodXML.getFID(), prodXML.getTID(), wearerEmployment, cust);

      try {
        // Example: a line that ended yesterday with nothing in circulation is deleted, while an
        // active line that has a work order line makes the change fail.
        if ((listWI != null) && (listWI.size() != 0)) {
          Iterator it = listWI.iterator();
          while (it.hasNext()) {
            WearerInventory wi = (WearerInventory)it.next();
            // give up when the record is still active or in circulation and
            // runs past the max date or has a work order line; otherwise delete it
            if (((wi.getDateInActive().compareTo(currentDate) > 0) || (wi.getCircInventory() != 0)) &&
                    ((wi.getDateInActive().compareTo(ABSUtil.getABSMaxDate()) > 0) || (pdWorkOrder.existsWorkOrderLine(wi))))
              return false;          
            pdWearerInventory.deleteWearerInventory(wi.getID());
          }
        }
      } catch (Exception e) {
        // Errors while removing lines go to the server handler, and the change is still prepared.
        ExceptionHandlerServer.handle(e);
      }
      // The renewal moves the employment from the OrgPID product and OrgSID size to the device's
      // new product and size.
      ReplacementRenewal replace = new ReplacementRenewal();
      replace.setWearerEmployment(wearerEmployment);
      replace.setProduct(new Product(prodID));
      replace.setSize(new SizeDefinition(sizeID));
      replace.setDestProduct(new Product(newProdID));
      replace.setDestSize(new SizeDefinition(newSizeID));
      if (fmID != 0) {
        // do not put FM if not specified
        replace.setDestFinishingMethod(new FinishingMethod(fmID));
      }
      // Without a template from the device, -1 is set as the destination template.
      if (prodXML.getTID() > 0) {
        replace.setDestEmblemTemplate(new EmblemTemplate(prodXML.getTID()));
      } else {
        replace.setDestEmblemTemplate(new EmblemTemplate(-1));
      }
      // The device's quantity and changes per week become the new line's max inventory and
      // changes.
      replace.setDestMaxInventory(prodXML.getQty());
      replace.setDestChangesPerWeek(prodXML.getChg());
//Start date and End date
      replace.setDestStartDate(new Date(routeDate.getTime()));
      replace.setDestEndDate(ABSUtil.getABSMaxDate());
      // A positive price becomes the destination price and the only entry of the price list, both
      // starting on the route date.
      if (prodXML.getPrice() > 0) {
        WearerInvPrice wiPrice = new WearerInvPrice();
        wiPrice.setPrice(prodXML.getPrice());
// Start date
        wiPrice.setStartDate(new Date(routeDate.getTime()));
//Create a list of price and add it
        ArrayList priceList = new ArrayList();
        priceList.add(wiPrice);
        replace.setDestPrice(wiPrice);
        replace.setAllPrices(priceList);
      }
      // selection is created on first use; exchangeProduct resets it to null before each
      // transaction so entries do not carry over.
      if (selection == null) {
        selection = new ArrayList();
      }
      selection.add(replace);
    } catch (Exception ex) {
      writeInLog("Error on Product size change function!" + ex.getMessage(), 3);
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error on Product size change function!" + ex.getMessage());
      return false;
    }
    return true;
  }

  /**
   * Exchanges products or sizes directly through the replacement procedure. Each product line
   * becomes a selection entry via productSizeChange, then a single replacement run creates the
   * work orders. Returns false when the wearer check, the detail report, a product change or the
   * replacement fails. A run that creates no work orders is reported but still returns true.
   */
  public boolean exchangeProduct(ProxyCallbackProgressListener proxyPL,
          InvTransXML invTrans, Customer cust, Date routeDate) {
    String msgError = "";
    try {
      Wearer w = null;
      try {
        w = checkIfExistsWearer(proxyPL, invTrans.getWearerID(), invTrans);
        if (w == null) {
          return false;
        }
      } catch (Exception e) {
        if (proxyPL != null) {
          proxyPL.setErrorMessage("Error : " + e.getMessage());
        }
        writeInLog("Error : " + e.getMessage(), 3);
        ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        return false;
      }
      WearerEmployment we = getWearerEmpl(proxyPL, w, invTrans);
      if (!getTransInvDetail(proxyPL, invTrans, w)) {
        return false;
      }
      try {
        pdWearerEmployment.loadRelatedInfo(we);
        ReasonCode reasonCode = null;
        long reasonCodeID = -1;
        // A reason code that cannot be resolved is logged, and reasonCode stays null or unloaded
        // for the run.
        try {
          reasonCodeID = HelperService.getIDByCode("REASONCODE", "CODE",
                  "REASONCODE_ID", invTrans.getReasonCode());
          reasonCode = new ReasonCode(reasonCodeID);
          pdReasonCode.load(reasonCode);
        } catch (Exception e) {
          ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        }
        ArrayList invList = invTrans.getInventories();
        Iterator itProds = invList.iterator();
        selection = null;
        InvProdXML prodXML;
        while (itProds.hasNext()) {
          prodXML = (InvProdXML)itProds.next();
          // The first line that cannot be prepared ends the exchange with false, before any
          // replacement is run.
          if (!productSizeChange(proxyPL, we, prodXML, routeDate, cust)) {
            return false;
          }
        }
        msgError = "Replacement : Error, please see log file of this process: ";
        ReplacementRenewalProcedure replren = Main.getBean(ReplacementRenewalProcedure.class);
        // determine delivery point of employment
        long dpID = pdWearer.getDeliveryPointOfEmployment(w.getID(), we.getSequenceNumber());
        // requested date is the next delivery date after the route date
        Date requestedDate = contractService.getNextDeliveryDateWithRouteStop(ABSUtil.getDatePlusDays(routeDate, 1),
                we.getWearer().getCustomer().getID(),
                -1,
                2,
                true,
                dpID);
        // Default priority, or a new one from the work order type value.
        OrderPriority orderPriority = null;
        orderPriority = pdOrderPriority.
                getDefaultPriority(OrderPriority.OrderType.WORKORDER, true);
        if (orderPriority == null) {
          // no default priority found
          orderPriority = new OrderPriority(OrderPriority.OrderType.WORKORDER.getValue());
        }
        replren.setDiffCircMethod(1);
        // Runs the replacement with dateForUpdate as date, the requested date, reference and
        // remark from the device, and the wearer ID. The ACTIVATEREPLACEMENTFLAG setting is also
        // passed, together with this instance.
        ArrayList woList = replren.replaceSelectionsOnTrans(null, true, we.getWearer().getCustomer().getID(),
                selection, false, invTrans.getRef(), dateForUpdate,
                requestedDate, reasonCode, 2,
                false,
                false,
                settingActivateReplacementFlag, invTrans.getRem(), false, null, -1, we.getWearer().getID(),
                false, null, false,
                4,
                orderPriority.getID(),
                -1,
                ABSUtil.getABSMaxDate(),
                this, -1, false);
        if (woList == null || woList.size() <= 0) {
          msgError = "\t Replacement: no work orders created, please check log file for existing work orders :";
          if (proxyPL != null) {
            proxyPL.setMessage(msgError + replren.logFileName);
          }
          writeInLog(msgError + replren.logFileName, 3);
        } else {
          Iterator itWO = woList.iterator();
          StringBuffer buff = new StringBuffer("\t");
          buff.append(" Replacement: Work order(s) created:");
          while (itWO.hasNext()) {
            WorkOrder woGen = (WorkOrder)itWO.next();
            buff.append(woGen.getWorkOrderNumber());
            buff.append("; ");
          }
          if (proxyPL != null) {
            proxyPL.setMessage(buff.toString());
          }
          // Created work orders go to the log only when debugLevel is above 0, at priority 5.
          if (debugLevel > 0) {
            writeInLog(buff.toString(), 5);
          }
        }
      } catch (ServerArchipelException | ProcessCancelledException e) {
          if (proxyPL != null) {
            proxyPL.setErrorMessage("Error : " + e.getMessage());
          }
          writeInLog("Error : " + e.getMessage(), 3);
          ExceptionHandlerServer.handleWithLogOnly(e, "Error");
          return false;
      }
    } catch (ProcessCancelledException ex) {
      if (proxyPL != null) {
        proxyPL.setErrorMessage(msgError);
      }
      writeInLog(msgError, 3);
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
      return false;
    }
    return true;
  }

  /**
   * Lowers the max inventory of a wearer's line directly, using only the first product line of the
   * transaction and its matching inventory lines. When the new quantity is below what is in
   * circulation, the surplus still to be returned is recorded, net of the flagged and
   * customer-owned garments. A non-zero price adds a price record starting on the route date.
   */
  public boolean decreaseQtyProduct(ProxyCallbackProgressListener proxyPL,
          InvTransXML invTrans, Customer cust, Date routeDate) {
    String msgError = "";

    try {
      Wearer w = null;
      try {
        w = checkIfExistsWearer(proxyPL, invTrans.getWearerID(), invTrans);
        if (w == null) {
          return false;
        }
      } catch (Exception e) {
        if (proxyPL != null) {
          proxyPL.setErrorMessage("Error : " + e.getMessage());
        }
        writeInLog("Error : " + e.getMessage(), 3);
        ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        return false;
      }
      WearerEmployment we = getWearerEmpl(proxyPL, w, invTrans);

      getTransInvDetail(proxyPL, invTrans, w);
      
      
      ArrayList invList = invTrans.getInventories();
      Iterator itProds = invList.iterator();
      if (itProds.hasNext()) {
        InvProdXML prodXML = (InvProdXML)itProds.next();
        ArrayList listWI  = getWearerInvForProdSizePerWearer(proxyPL, invTrans.getWearerID(), 
                prodXML.getPID(), prodXML.getFID(), prodXML.getSID(),
                w, we);
        
        if (listWI == null)
          return false;
        
        Iterator itWearerInv = listWI.iterator(); 
        while (itWearerInv.hasNext()) {
          WearerInventory wInv = (WearerInventory) itWearerInv.next();
          if (prodXML.getQty() < wInv.getCircInventory()) {
            // items flagged for return to stock, auto replacement or customer owned are not counted
            int itemsReturnToStockFlag = pdScan.getNoOfUniqueItemNonPoolForFlag(wInv.getID(), 7, false);
            int itemsAutoReplacementFlag = (int) pdScan.getNoOfUniqueItemNonPoolForBothReplacementFlag(wInv.getID(),
                    false, false);
            int itemsCustomerOwned = pdScan.getNoOfUniqueItemsCustomerOwned(wInv.getID(), false);
            // Example: 5 in circulation, new quantity 2, one garment flagged for return to stock,
            // none for replacement and one customer-owned gives 5 - 2 - 2 = 1 to be returned; a
            // negative result is stored as 0.
            int difference = wInv.getCircInventory() - prodXML.getQty()
                    - (itemsReturnToStockFlag + itemsAutoReplacementFlag + itemsCustomerOwned);
            wInv.setQtyToBeReturnedDecreaseMax(difference > 0 ? difference : 0);
          }
          // When the new quantity is not below the circulating count, the quantity to be returned
          // is left as it was.
          wInv.setMaxInventory(prodXML.getQty());
          wInv.setChangesPerWeek(prodXML.getChg());
          try {
            msgError = "Product does not exists when try to decrease qty on a wearer inventory record";
            String prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", prodXML.getPID());
            msgError = "Size definition does not exists when try to decrease qty on a wearer inventory record";
            String sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", prodXML.getSID());
            msgError = "Error when update wearer inventory record for wearer : " + w.getWearerNumber()
                    + " product " + prodCode + " size " + sizeCode;
            // Stored per line; the caller commits or rolls back the whole transaction.
            pdWearerInventory.store(wInv);
            if (prodXML.getPrice() != 0) {
              WearerInvPrice wiPrice = new WearerInvPrice();
              wiPrice.setWearerInventory(wInv);
              wiPrice.setPrice(prodXML.getPrice());
              wiPrice.setStartDate(new Date(routeDate.getTime()));
              try {
                msgError = "Error importing wearer inventory price record for wearer : "
                        + w.getWearerNumber()
                        + ". Please check if already exist a price for the same product " + prodCode
                        + " size " + sizeCode + " start date " + wiPrice.getStartDate();
                pdWearerInvPrice.create(wiPrice);
              } catch (Exception e) {
                if (proxyPL != null) {
                  proxyPL.setErrorMessage(msgError);
                }
                writeInLog(msgError, 3);
                ExceptionHandlerServer.handleWithLogOnly(e, "Error");
                return false;
              }
            }
          }catch (Exception ex){
            if (proxyPL != null) {
              proxyPL.setErrorMessage(msgError);
            }
            writeInLog(msgError,3);
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            return false;
          }
        }
      }
      return true;
      
    } catch (ProcessCancelledException | ServerArchipelException ex){
      if (proxyPL != null) {
        proxyPL.setErrorMessage(msgError);
      }
      writeInLog(msgError,3);
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
      return false;
    }
  }

  /**
   * Raises the max inventory of a wearer's line directly and orders the difference. Only the first
   * product line and the first matching inventory line are used; the line is stored with an
   * optional price record and a work order is generated for it. Returns true when the transaction
   * has no product lines, and false when a step fails or no work order is created.
   */
  public boolean increaseQtyProduct(ProxyCallbackProgressListener proxyPL,
          InvTransXML invTrans, Customer cust, Date routeDate) {
    ArrayList wearerInventories = new ArrayList();
    try {
      Wearer w = null;
      try {
        w = checkIfExistsWearer(proxyPL, invTrans.getWearerID(), invTrans);
        if (w == null) {
          return false;
        }
      } catch (Exception e) {
        if (proxyPL != null) {
          proxyPL.setErrorMessage("Error : " + e.getMessage());
        }
        writeInLog("Error : " + e.getMessage(), 3);
        ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        return false;
      }
      WearerEmployment we = getWearerEmpl(proxyPL, w, invTrans);
      if (we == null) {
        return false;
      }
      getTransInvDetail(proxyPL, invTrans, w);

      ArrayList invList = invTrans.getInventories();
      Iterator itProds = invList.iterator();
      if (!itProds.hasNext()) {
        return true;
      }
      InvProdXML prodXML = (InvProdXML)itProds.next();
      ArrayList listWI = getWearerInvForProdSizePerWearer(proxyPL, invTrans.getWearerID(),
              prodXML.getPID(), prodXML.getFID(), prodXML.getSID(),
              w, we);
      if (listWI == null) {
        return false;
      }
      Iterator itWearerInv = listWI.iterator();
      if (!itWearerInv.hasNext()) {
        return true;
      }
      WearerInventory wInv = (WearerInventory) itWearerInv.next();
      // the increase reduces the quantity still to be returned
      if (wInv.getQtyToBeReturnedDecreaseMax() > 0) {
        // A pending quantity to be returned is reduced by the increase: 3 to be returned with max
        // going from 4 to 6 leaves 3 - 2 = 1, and an increase of 3 or more leaves 0.
        int difference = wInv.getQtyToBeReturnedDecreaseMax() - (prodXML.getQty() - wInv.getMaxInventory());
        wInv.setQtyToBeReturnedDecreaseMax(difference > 0 ? difference : 0);
      }
      wInv.setMaxInventory(prodXML.getQty());
      wInv.setChangesPerWeek(prodXML.getChg());
      String msgError = "Product does not exists when try to increase qty on a wearer inventory record";
      String prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", prodXML.getPID());
      msgError = "Size definition does not exists when try to increase qty on a wearer inventory record";
      String sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", prodXML.getSID());
      try {
        msgError = "Error when update wearer inventory record for wearer : " + w.getWearerNumber() + " Product "
                + prodCode + " Size " + sizeCode;
        pdWearerInventory.store(wInv);
        // Only this line is collected, so with WEARERINVENTORYSELECTION 1 the work order covers
        // just this line.
        wearerInventories.add(wInv);
        if (prodXML.getPrice() != 0) {
          WearerInvPrice wiPrice = new WearerInvPrice();
          wiPrice.setWearerInventory(wInv);
          wiPrice.setPrice(prodXML.getPrice());
          wiPrice.setStartDate(new Date(routeDate.getTime()));
          try {
            msgError = "Error importing wearer inventory price record for wearer : " + w.getWearerNumber()
                    + ". Please check if already exists a price for the same product " + prodCode + " size "
                    + sizeCode + " and start date " + wiPrice.getStartDate();
            pdWearerInvPrice.create(wiPrice);
          } catch (Exception e) {
            if (proxyPL != null) {
              proxyPL.setErrorMessage(msgError);
            }
            writeInLog(msgError, 3);
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
            return false;
          }
        }
        try {
          msgError = "Error when create work order for this transaction for wearer "
                  + String.valueOf(w.getWearerNumber()) + ".";
          long woID = generateWorkOrderImportPDA(routeDate, invTrans, cust, we, wearerInventories);
          if (woID > -1) {
            msgError = "\t\tWork order " + String.valueOf(woID) + " is created for wearer "
                    + String.valueOf(we.getWearer().getWearerNumber()) + ".";
            if (proxyPL != null) {
              proxyPL.setMessage(msgError);
              return true;
            }
            writeInLog(msgError, 1);
            return true;
          }
          if (proxyPL != null) {
            proxyPL.setErrorMessage(msgError);
          }
          writeInLog(msgError, 3);
          return false;
        } catch (Exception e) {
          if (proxyPL != null) {
            proxyPL.setErrorMessage(e.getMessage());
          }
          writeInLog(e.getMessage(), 3);
          ExceptionHandlerServer.handleWithLogOnly(e, "Error");
          return false;
        }
      } catch (Exception ex) {
        if (proxyPL != null) {
          proxyPL.setErrorMessage("Error : " + ex.getMessage());
        }
        writeInLog("Error : " + ex.getMessage(), 3);
        ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
        return false;
      }
    } catch (ServerArchipelException | ProcessCancelledException ex) {
      if (proxyPL != null) {
        proxyPL.setErrorMessage("Error : " + ex.getMessage());
      }
      writeInLog("Error : " + ex.getMessage(), 3);
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
      return false;
    }
  }

  /**
   * Imports contract transactions for product lists, grouped by customer and stop. Each
   * container's route control gives the business unit to switch to, then the container is handed
   * to importInvContractTransPerCust. prevCust and prevStop track group changes: when a new
   * customer or stop begins, the previous group's Transaction_<customer>_<stop> file is deleted
   * and the container marked imported. The last group's file is handled after the loop, and false
   * is returned once an exception escapes.
   */
  public boolean importInvContractTrans(ProxyCallbackProgressListener proxyPL,
          ArrayList invTransContract, String directory)throws Exception {

    try {
      if (invTransContract == null) {
        return true;
      }
      Iterator itInvTrans = invTransContract.iterator();
      InvContractTransPerCustXML invContractTransPerCustXML = null;
      if (proxyPL != null) {
        proxyPL.setNoOfSubunitsBar(invTransContract.size());
      }
      long prevCust = -1;
      long prevStop = -1;
      long custID = -1;
      long stopID = -1;
      BusinessUnit bu = null;
      while (itInvTrans.hasNext()) {
        invContractTransPerCustXML = (InvContractTransPerCustXML)itInvTrans.next();
        // The business unit is the first one of the plant that owns the container's route control.
        bu = pdBusinessUnit.getFirstBusinessUnitOfPlantOfRouteControl(
                invContractTransPerCustXML.getRouteID());
        setBU_Plant(proxyPL, bu);
        custID = invContractTransPerCustXML.getCustID();
        stopID = invContractTransPerCustXML.getStopID();
        if ((custID != prevCust) || (prevStop != stopID)) {
          // writeMsg logs when its debug level exceeds debugLevel, so passing 1 + debugLevel
          // always reaches writeInLog.
          writeMsg(proxyPL, "\tImport Inventory Contract Transactions for customer ID  " +
                  custID + " stopID " + stopID, 1, 1 + debugLevel);
        }
        if (proxyPL == null) {
          synchronized (syncObj) {
            importInvContractTransPerCust(null, invContractTransPerCustXML, custID, stopID);
          }
        } else {
          importInvContractTransPerCust(proxyPL, invContractTransPerCustXML, custID, stopID);
        }
        if (proxyPL != null) {
          proxyPL.incrementSubUnitsBar();
        }
        if ((custID != prevCust) || (prevStop != stopID)) {
          if (!directory.equals("")) {
            // No deletion before the first group, while prevCust and prevStop still hold -1.
            if ((prevCust != -1) && (prevStop != -1)) {
              if (!invContractTransPerCustXML.isImported()) {
                File file = new File(directory + File.separator + "After Arrival", "Transaction_" + prevCust + "_" + prevStop + ".xml");
                int statusDelete = checkIfCanDelete(directory, "Transaction", prevCust, prevStop, file);
                if (statusDelete == -1) {
                  throw new Exception("Cannot delete " + file.getName() + file.getPath());
                }
              }
            }
          }
          invContractTransPerCustXML.setIsImported(true);
          prevCust = custID;
          prevStop = stopID;
        }
      }
      if (!directory.equals("")) {
        if ((custID != -1) && (stopID != -1)) {
          if (!invContractTransPerCustXML.isImported()) {
            File file = new File(directory + File.separator + "After Arrival", "Transaction_" + prevCust + "_" + prevStop + ".xml");
            int statusDelete = checkIfCanDelete(directory, "Transaction", prevCust, prevStop, file);
            if (statusDelete == -1) {
              throw new Exception("Cannot delete " + file.getName() + file.getPath());
            }
          }
        }
      }
      invContractTransPerCustXML.setIsImported(true);
    } catch (Exception ex) {
      writeLogs(ex.getMessage(), proxyPL, ex);
      return false;
    }
    return true;
  }


	/**
	 * Routes a message by priority: 3 to the listener's error channel, 2 to its warning channel,
	 * anything else as a normal message. It reaches the log only when debug_level is greater than
	 * debugLevel; callers pass debugLevel + 1 to force the entry. With debugLevel 1, a debug_level
	 * of 1 shows on the listener only.
	 */
	private void writeMsg(ProxyCallbackProgressListener proxyPL,String msg, int priority, int debug_level)
	{
		if(proxyPL != null)
			if(priority == 3)
				proxyPL.setErrorMessage(msg);
			else if(priority == 2)
				proxyPL.setWarningMessage(msg);
			else
				proxyPL.setMessage(msg);
		if(debug_level > debugLevel)
			writeInLog(msg, priority);
	}

	/**
	 * Like writeMsg, but with an exception the stack trace is appended after a CRLF, so the
	 * listener and, when written, the log receive message and trace as one text.
	 */
	private void writeMsg(ProxyCallbackProgressListener proxyPL, String msg, int priority, int debug_level, Exception ex)
	{
		if(ex == null)
		{
			writeMsg(proxyPL, msg, priority, debug_level);
		}
		else
		{
			int BUFFER_SIZE = 1048576; //1 MB
		    ByteArrayOutputStream os = new ByteArrayOutputStream( BUFFER_SIZE );
		    PrintStream ps = null;
		    try
		    {
		      ps = new PrintStream( os, true, "UTF-8" );
		      ex.printStackTrace( ps );
		      writeMsg(proxyPL, msg+"\r\n"+os.toString( "UTF-8" ), priority, debug_level);
		    }
		    catch( UnsupportedEncodingException e )
		    {
		      ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
		    }			
		}
	}

	/**
	 * Validates the header of a contract container and starts a RouteAssistantTransaction from it.
	 * It returns null when the customer, route control, stop, product, size or finishing method
	 * does not resolve, when the customer is outside the session's business unit, or when the stop
	 * belongs to another customer. An undefined product-size or product-finishing-method pair
	 * instead returns the object with status 3 and a message.
	 */
	private RouteAssistantTransaction validTransContractHeader(InvContractTransPerCustXML invTrans, ProxyCallbackProgressListener proxyPL)
	{
	    String prodCode;
	    String sizeCode;
	    String fmCode;
	        long custID = invTrans.getCustID();
        long result;
        String msgError = "";
        RouteAssistantTransaction ra = new RouteAssistantTransaction(); 		
		  // A customer ID of 0 or less skips the customer checks, so no customer link or business
		  // unit is set here; getRouteAssistantFromTransaction adds the link later.
		  if(custID > 0)
	        {
	          try   
	          {
	            msgError = "Customer ID " +custID+" does not exist !" ;
	            result =  HelperService.getIDByCode("CUSTOMER", "CUSTOMER_ID", "CUSTOMER_ID", new Long(custID));
	            if (result != custID)
	            { 
	              writeMsg(proxyPL, msgError, 3, debugLevel+1);
	              return null;
	            }
	            Customer cust =  pdCustomer.getCustomerMinimalInfo(custID);
	        		// The customer's default business unit must equal the session's current one;
	        		// setStatus_Msg logs the reason, but null is returned, so nothing is stored.
	        		if(!(cust.getDefaultBU().equals(session.getCurrentBusinessUnit())))
	        		{
		          setStatus_Msg(proxyPL, ra, "Customer does not belong to business unit "+session.getCurrentBusinessUnit());
	        		  return null;	        			
	        		}
        			ra.setBusinessUnit(cust.getDefaultBU());
              CustomerLink cl = new CustomerLink(custID);
              cl.setCustomerNumber(cust.getNumber());
              ra.setCustomerLink(cl);        		    
	          }
	          catch(Exception ex)
	          {
	            writeMsg(proxyPL, msgError, 3, debugLevel+1, ex);
	            return null;
	          }
	        }

		    long routeID  = invTrans.getRouteID();
	        try   
	        {
	            msgError = "Route control ID " +routeID + " does not exist !" ;
	            result = HelperService.getIDByCode("ROUTECONTROL", "ROUTECONTROL_ID", "ROUTECONTROL_ID", new Long(routeID));
	            if (result != routeID)
	            { 
	              writeMsg(proxyPL, msgError, 3, debugLevel+1);
	              return null;
	            }
	        }
	        catch(Exception ex)
	        {
	          writeMsg(proxyPL, msgError, 3, debugLevel+1, ex);
	          return null;
	        }
	        
		    long stopID = invTrans.getStopID();   
	        try   
	        {
	            msgError = "Stop ID " +stopID + " does not exist !" ;
	            result = HelperService.getIDByCode("STOP", "STOP_ID", "STOP_ID", new Long(stopID));
	            if (result != stopID)
	            { 
	              writeMsg(proxyPL, msgError, 3, debugLevel+1);
	              return null;
	            }
	            // The stop's CUSTOMER_LINK_ID must equal the customer ID, so a stop of another
	            // customer is refused.
	            result = HelperService.getIDByCode("STOP", "STOP_ID", "CUSTOMER_LINK_ID", new Long(stopID));
	            if (result != custID)
	            { 
		            setStatus_Msg(proxyPL, ra, "Stop does not match with customer id " +custID);
	              return null;
	            }
	        }
	        catch(Exception ex)
	        {        
	          writeMsg(proxyPL, msgError, 3, debugLevel+1, ex);
	          return null;
	        }
			    
		    long prodID = invTrans.getProdID();
	        try   
	        {
	            msgError = "Product ID " +prodID + " does not exist !" ; 
	            result = HelperService.getIDByCode("PRODUCT", "PRODUCT_ID", "PRODUCT_ID", new Long(prodID));
	            if (result != prodID)
	            { 
	              writeMsg(proxyPL, msgError, 3, debugLevel+1);
	              return null;
	            }
	            prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", prodID);
	        }
	        catch(Exception ex)
	        {     
	          writeMsg(proxyPL, msgError, 3, debugLevel+1, ex);
	          return null;
	        }
	    // Product, size and finishing method objects are created from the header IDs before size
	    // and finishing method are checked, so the early returns below still carry them.
	    ra.setProduct(new Product(invTrans.getProdID()));
	    ra.setSizeDefinition(new SizeDefinition(invTrans.getSizeID()));
	    ra.setFinishingMethod(new FinishingMethod(invTrans.getFMID()));
	    ra.getProduct().setCode(prodCode);
	    
		    long sizeID = invTrans.getSizeID();
	        try   
	        {
	            msgError = "Size definition ID " +sizeID + " does not exist !" ;
	            result = HelperService.getIDByCode("SIZEDEFINITION", "SIZEDEFINITION_ID", "SIZEDEFINITION_ID", new Long(sizeID));
	            if (result != sizeID)
	            {  
	              writeMsg(proxyPL, msgError, 3, debugLevel+1);
	              return null;
	            }
	            sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", sizeID);

	            try
	            {
	              // The PRODUCTSIZE lookup only tests that the pair exists;
	              // ExhaustedResultSetException means it does not.
	              result =  HelperService.getIDByCode("PRODUCTSIZE", "SEQUENCENUMBER", "PRODUCT_ID", new Long(prodID), "SIZEDEFINITION_ID", new Long(sizeID));
	            }
	            catch(ExhaustedResultSetException erse)
	            {
	              setStatus_Msg(proxyPL, ra, "Combination of product "+prodCode+" and sizedefinition "+sizeCode+" is not defined!");
                return ra;	            
	            }
	            ra.getSizeDefinition().setCode(sizeCode);	            
	        }
	        catch(Exception ex)
	        {    
	          writeMsg(proxyPL, msgError, 3, debugLevel+1, ex);
	          return null;
	        }			    
			
		   long fmID = invTrans.getFMID();
	        try   
	        {
	            msgError = "Finishing method ID " +fmID + " does not exist !" ;
	            result = HelperService.getIDByCode("FINISHINGMETHOD", "FINISHINGMETHOD_ID", "FINISHINGMETHOD_ID", new Long(fmID));
	            if (result != fmID)
	            { 
	              writeMsg(proxyPL, msgError, 3, debugLevel+1);
	              return null;
	            }
	            fmCode = getCodeValue("FINISHINGMETHOD", "FINISHINGMETHOD_ID", fmID);	
	            try
	            {
	              // Same test for the product and finishing method pair in PRODUCTFINISHINGMETHOD.
	              result = HelperService.getIDByCode("PRODUCTFINISHINGMETHOD", "PRODUCT_ID", "PRODUCT_ID", new Long(prodID), "FINISHINGMETHOD_ID", new Long(fmID)); 
	            }
	            catch(ExhaustedResultSetException erse)
	            {
	              setStatus_Msg(proxyPL, ra, "Combination of product "+prodID+" and finishing method "+fmCode+" is not allowed!");
                return ra;	            
	            }  
              ra.getFinishingMethod().setCode(fmCode);	          	
	
	        }
	        catch(Exception ex)
	        {    
	          writeMsg(proxyPL, msgError, 3, debugLevel+1, ex);
	          return null;
	        }	
	    return ra;
	}

	/**
	 * Marks the transaction as failed: the message goes to the listener's error channel and the
	 * log, the status becomes 3, and the message is kept on the object, which is returned.
	 */
	private RouteAssistantTransaction setStatus_Msg(ProxyCallbackProgressListener proxyPL, RouteAssistantTransaction ra, String msgError)
	{
	  	writeMsg(proxyPL, msgError, 3, debugLevel+1);  	
	  	ra.setStatus(3); 
      ra.setErrorMessage(msgError);
  	  return ra;
	}

	// Transaction types: 1 = add product, 2 = quit product, 4 = temporary delivery stop
	private RouteAssistantTransaction validTransContract(RouteAssistantTransaction ra, InvContractTransPerCustXML invTransHeader,InvContractTransXML invTrans,ProxyCallbackProgressListener proxyPL)
	{   
		// Checks one contract transaction against its header by type. A failed rule returns the
		// object with status 3 and a message, so it is still stored; a lookup exception returns
		// null, so the caller skips the transaction.
		long result;
		String prodCode;
		String msgError = "";
		try     
		{
			// Types above 4 are refused as unknown.
			if(invTrans.getTt() > 4)
			{
			    msgError = "Unknown transaction ";
			    ra.setErrorMessage(msgError);
			    ra.setStatus(3);
			  	writeMsg(proxyPL, msgError, 3, debugLevel+1);
				return ra;
			}
			// Types other than 1 must refer to an existing product list entry, whose ID has to
			// resolve.
			if(invTrans.getTt() != 1)
			{
		        long plpcID  = invTransHeader.getPLPCID();
		        try
		        {
		            msgError = "Product list per customer ID " +plpcID + " does not exist !" ;
		            result = HelperService.getIDByCode("PRODUCTLISTPERCUSTOMER", "PRODUCTLISTPERCUSTOMER_ID", "PRODUCTLISTPERCUSTOMER_ID", new Long(plpcID));
		            if (result != plpcID)
		            {
		              ra = setStatus_Msg(proxyPL, ra, msgError);
		              return ra;
		            }		
		        }
		        catch(Exception ex)
		        {    
		          writeMsg(proxyPL, msgError, 3, debugLevel+1, ex);
		          return null;
		        }							
			}
			prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", invTransHeader.getProdID());
		    ra.getProduct().setCode(prodCode);			

			
			
	    	if(invTrans.getTt() == 1)
		    {
 	          // Add product also needs the plant's product settings to allow this product to be
 	          // added by the device.
 	          if(pdPlantProductSettings.isAllowToBeAddedByPDA(invTransHeader.getProdID(), session.getCurrentBusinessUnit().getPlant().getID()) == false)
	          {
	            ra = setStatus_Msg(proxyPL, ra, "Product "+prodCode+" is not allowed to be added via the PDA");
	            return ra;
	  	      }
		    }
			
		}
		catch(Exception ex)
		{
			writeMsg(proxyPL, msgError, 3, debugLevel+1, ex);  	
			return null;
		}	

			
		// The delivery scheme ID is checked for types 1 and 3 when positive.
		if(invTrans.getTt() == 1 || invTrans.getTt() == 3)
			if(invTrans.getDSID() > 0)
			{
	            long dsID  = invTrans.getDSID();
		        try
		        {
		            msgError = "Delivery scheme ID " +dsID + " does not exist !" ;
		            result = HelperService.getIDByCode("DELIVERYSCHEME", "DELIVERYSCHEME_ID", "DELIVERYSCHEME_ID", new Long(dsID));
		            if (result != dsID)
		            {
		              ra = setStatus_Msg(proxyPL, ra, msgError);
		              return ra;
		            }		
		        }
		        catch(Exception ex)
		        {    
		          writeMsg(proxyPL, msgError, 3, debugLevel+1, ex);
		          return null;
		        }				
			}

		// Add product: a billing method above 4 is refused, and billing method 2 also needs a
		// minimum percentage from 0 to 100, so 120 or -5 is refused.
		if(invTrans.getTt() == 1 && invTrans.getBillMethod() > 4L)
		{
			ra = setStatus_Msg(proxyPL, ra, "Invalid billing method   "+invTrans.getBillMethod());
			return ra;
		}
		if(invTrans.getTt() == 1 && invTrans.getBillMethod() == 2L && (invTrans.getMinPerc() > 100 || invTrans.getMinPerc() < 0))
		{
			setStatus_Msg(proxyPL, ra, "Invalid minimum percentage   "+invTrans.getMinPerc());
			return ra;
		}
		if(invTrans.getTt() == 1)
		{
		    try   
		    { 
		    	// Add product with a start date is refused when the product list lookup already
		    	// finds an entry for this customer, product, size and finishing method on that
		    	// date.
		    	if (invTrans.getDateActive() != null)
		        {
			        ProductListPerCustomer plpc = pdProductListPerCustomer.isInProductListPerCustomer(-1L, invTransHeader.getCustID(), invTransHeader.getProdID(), invTransHeader.getSizeID(), invTransHeader.getFMID(), invTrans.getDateActive());	
				    if(plpc != null)
					{
				      ra = setStatus_Msg(proxyPL, ra, "Product already exists for this customer");
				      return ra;
					}
		        }
		    }
		    catch(Exception ex)
		    {    
		      writeMsg(proxyPL, msgError, 3, debugLevel+1, ex);
		      return null;
		    }	
		}
		
		// Quit product needs a quit date.
		if(invTrans.getTt() == 2)
		    if(invTrans.getDateQuit() == null)
		    {
		      ra = setStatus_Msg(proxyPL, ra, "Quit date is mandatory for quit product");
		      return ra;		
		    }
		
		ProductListPerCustomer plpc = null;		
		if(invTrans.getTt() == 2)
		{
		    try   
		    {
		    	plpc = pdProductListPerCustomer.isInProductListPerCustomer(invTransHeader.getPLPCID(), invTransHeader.getCustID(), invTransHeader.getProdID(), invTransHeader.getSizeID(), invTransHeader.getFMID(), invTrans.getDateQuit());
			    // The entry must be active on the quit date, on or after its start and before its
			    // inactive date: an entry from day 1 with inactive date day 30 accepts a quit on
			    // day 29 but not on day 30 or day 0.
			    if(plpc == null || ABSUtil.compareSQLDates(invTrans.getDateQuit(), plpc.getDateActive()) < 0 || ABSUtil.compareSQLDates(invTrans.getDateQuit(), plpc.getDateInactive()) >= 0)
			    {
			     ra = setStatus_Msg(proxyPL, ra, "Customer "+ra.getCustomerLink().getCustomerNumber()+" product "+prodCode+" does not exist or is not active on quit date");
			     return ra;
                }		
		    }
		    catch(Exception ex)
		    {    
		      writeMsg(proxyPL, msgError, 3, debugLevel+1, ex);
		      return null;
		    }						
		}
			
		// A temporary delivery stop needs a start date and an end date, with the end not before
		// the start.
		if(invTrans.getTt() == 4)		
		    if(invTrans.getDateStart() == null)
		    {
		      setStatus_Msg(proxyPL, ra, "Start date is mandatory for temporary delivery stop ");
		      return ra;			
		    }
		if(invTrans.getTt() == 4)		
		    if(invTrans.getDateEnd() == null)
		    {
		      ra = setStatus_Msg(proxyPL, ra, "End date is mandatory for temporary delivery stop ");
		      return ra;			
		    }
		if(invTrans.getTt() == 4 && invTrans.getDateEnd() != null && invTrans.getDateStart() != null)			
			if(ABSUtil.compareSQLDates(invTrans.getDateEnd(), invTrans.getDateStart())  < 0)
	        {
			   ra = setStatus_Msg(proxyPL, ra, "End date temporary delivery stop must be bigger than start date ");
			   return ra;			
	        }
		if(invTrans.getTt() == 4)
		{
		    try   
		    {
		    	// The entry is looked up by the transaction's active date when the quit branch did
		    	// not load one, and the stop period must lie inside it.
		    	if(plpc == null)
					plpc = pdProductListPerCustomer.isInProductListPerCustomer(invTransHeader.getPLPCID(), invTransHeader.getCustID(), invTransHeader.getProdID(), invTransHeader.getSizeID(), invTransHeader.getFMID(), invTrans.getDateActive());
			    if(plpc == null)
				{
			    	ra = setStatus_Msg(proxyPL, ra, "Customer "+ra.getCustomerLink().getCustomerNumber()+" product "+prodCode+" does not exist or is not active on temporary delivery stop period");
			    	return ra;
				}
			    // With an entry from day 1 and inactive date day 30, a stop from day 5 to day 20
			    // passes, while a stop starting on day 0 or ending on day 30 is refused.
			    if(ABSUtil.compareSQLDates(invTrans.getDateStart(), plpc.getDateActive()) < 0 || ABSUtil.compareSQLDates(invTrans.getDateEnd(), plpc.getDateInactive()) >= 0)
				{
			      ra = setStatus_Msg(proxyPL, ra, "Customer "+ra.getCustomerLink().getCustomerNumber()+" product "+prodCode+" does not exist or is not active on temporary delivery stop period");
			      return ra;
				}
		    }
		    catch(Exception ex)
		    {    
		      writeMsg(proxyPL, msgError, 3, debugLevel+1, ex);
		      return null;
		    }								 
		}		
		return ra;
	}

	/**
	 * Copies the transaction into the route assistant record by type. Billing method, start date,
	 * quantities and price are set only for add product, the delivery scheme for types 1 and 3,
	 * the stop period for type 4 and the quit date for type 2. Route control, stop, product list
	 * entry, transaction type and timestamps are set for every type.
	 */
	private RouteAssistantTransaction getRouteAssistantFromTransaction(RouteAssistantTransaction ra, InvContractTransPerCustXML invContractTransPerCust, InvContractTransXML invTrans)
	{
		 if(invTrans.getTt() == 1 && invTrans.getBillMethod() > 0)
		 ra.setBillingMethod((int) invTrans.getBillMethod());
		 if(ra.getCustomerLink() == null)
			 ra.setCustomerLink(new CustomerLink(invContractTransPerCust.getCustID()));
		 ra.setRouteControl(new RouteControl(invContractTransPerCust.getRouteID()));
		 ra.setStop(new Stop(invContractTransPerCust.getStopID()));
		 if(invTrans.getTt() == 1)
		   ra.setDateActive(invTrans.getDateActive());
		 else
		   ra.setDateActive(null); 
		 if(invTrans.getDSID() != -1 && (invTrans.getTt() == 1 || invTrans.getTt() == 3))
			 ra.setDeliveryScheme(new DeliveryScheme(invTrans.getDSID()));
		 else 
			 ra.setDeliveryScheme(null);
		 if(invTrans.getTt() == 1)
		 {
		   ra.setFixedQuantity(invTrans.getFixedQty());  
		   ra.setCircQuantity(invTrans.getCircQty());
		   ra.setPrice(invTrans.getPrice());
		 }
		 if(invTrans.getTt() == 1 && invTrans.getBillMethod() == 2L)
		   ra.setMinPercentage(invTrans.getMinPerc());
		 
		 ra.setPlpc(new ProductListPerCustomer(invContractTransPerCust.getPLPCID()));
		 ra.setCancelledByUser(new SysUserProfile(0L)); 
		 if(invTrans.getTt() == 4)
		 {
 		   ra.setTempDelStopRent(invTrans.isStopRent());
 		   ra.setTempDelStopStartDate(invTrans.getDateStart());
		   ra.setTempDelStopEndDate(invTrans.getDateEnd());
		 }
		 ra.setImportTimestamp(new Timestamp(System.currentTimeMillis()));
		 ra.setTransactionType(invTrans.getTt());
		 ra.setProcessedByUser(new SysUserProfile(0L));
		 ra.setProcessTimestamp(new Timestamp(System.currentTimeMillis()));
		 // A product list ID of -1 from the header is cleared to null.
		 if(ra.getPlpc() != null && ra.getPlpc().getID() == -1L)
			 ra.setPlpc(null);		
		 
		 if(invTrans.getTt() == 2)
			 ra.setQuitDate(invTrans.getDateQuit());
		 else
			 ra.setQuitDate(null);
		 return ra;
	}

	/**
	 * Stores one route assistant record per contract transaction of a container, each committed on
	 * its own. The header is validated before the loop, so an invalid header returns false for the
	 * whole container. Later transactions revalidate it and are skipped when that fails; a
	 * transaction whose checks return null is skipped, and one that breaks a rule is stored with
	 * status 3.
	 */
	private boolean importInvContractTransPerCust(ProxyCallbackProgressListener proxyPL, InvContractTransPerCustXML invContractTransPerCust,long custID, long stopID)throws Exception 
	{
		RouteAssistantTransaction ra;
		String messageLog = "";

		Iterator itInvTrans;
        ArrayList allInvTrans = invContractTransPerCust.getInvContractTrans();
		if (proxyPL != null)
	     proxyPL.setNoOfSubunitsBar(allInvTrans.size());
		itInvTrans = allInvTrans.iterator();
        InvContractTransXML invTrans ;

        // The header is validated before the loop, and again for every later transaction so
        // each one starts from a fresh ra object.
        ra = validTransContractHeader(invContractTransPerCust, proxyPL);
        if(ra == null)
        {
         return false;
        }
        
        
		boolean firstTrans = true;
		while (itInvTrans.hasNext())
		{
			invTrans = (InvContractTransXML) itInvTrans.next();
			if (!firstTrans)
				ra = validTransContractHeader(invContractTransPerCust, proxyPL);
			firstTrans = false;
			if (ra == null)
				continue;
			// Copies the transaction fields before validation, since the checks read the customer
			// link and product from the same object.
			ra = getRouteAssistantFromTransaction(ra, invContractTransPerCust, invTrans);
			try
			{
				if(invTrans.getTt() == 1)
				{
				  messageLog = "Transaction : Add product contract for customer "+(ra.getCustomerLink() != null? ra.getCustomerLink().getCustomerNumber()+"":"");
			      String msg = "Error when add route assistant transaction for customer  "+(ra.getCustomerLink() != null? ra.getCustomerLink().getCustomerNumber()+"":"");
				}
				if(invTrans.getTt() == 2)
				{
				  messageLog = "Transaction : Quit PLPC for customer "+(ra.getCustomerLink() != null? ra.getCustomerLink().getCustomerNumber()+"":"");
			      String msg = "Error when quit route product for customer "+(ra.getCustomerLink() != null? ra.getCustomerLink().getCustomerNumber()+"":"");				
				}
				if(invTrans.getTt() == 4)
				{
				  messageLog = "Transaction : Add tempoary delivery stop for customer "+(ra.getCustomerLink() != null? ra.getCustomerLink().getCustomerNumber()+"":"");
			      String msg = "Error when add  temporary delivery stop transaction for customer "+(ra.getCustomerLink() != null? ra.getCustomerLink().getCustomerNumber()+"":"");				
				}
				writeMsgInLog( "\t\t"+messageLog,proxyPL);
				
				ra = validTransContract(ra, invContractTransPerCust,invTrans,proxyPL);
				if(ra == null)
					continue;
				
				String msgDetail = " product "+(ra.getProduct() != null? ra.getProduct().getCode():"")+"/ size code "+(ra.getSizeDefinition() != null? ra.getSizeDefinition().getCode():"")+" / fin method "+(ra.getFinishingMethod() != null? ra.getFinishingMethod().getCode():"");
				if(invTrans.getTt() == 1)
					messageLog = "Add Transaction created for "+msgDetail;
				else if(invTrans.getTt() == 2)
					messageLog = "Quit Transaction created for "+msgDetail;
				else if(invTrans.getTt() == 4)
					messageLog = "Transaction : Add tempoary delivery stop for "+msgDetail;
	 			writeMsgInLog( "\t\t"+messageLog,proxyPL);	
				// Stored even with status 3, so refused transactions are kept with their error
				// message.
				pdRouteAssistantTransaction.create(ra);
				Transaction.commit();
			}
			catch (Exception e)
			{
				// A failure rolls back this record only and the loop continues.
				writeLogs(e.getMessage(),proxyPL, e);
				Transaction.rollback();
				continue;
			}
			if (proxyPL != null)
			{
				proxyPL.incrementSubUnitsBar();
			}
		}
		return true;
	}

}
