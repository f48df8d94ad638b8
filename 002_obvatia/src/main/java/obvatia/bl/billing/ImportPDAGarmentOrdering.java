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

@Service
@Scope("prototype")
public class ImportPDAGarmentOrdering implements MethodObject {
    private static final String SPACE = " ";

    public static final String CRLF = "\r\n";

    private static final String TAB = "\t";

    private Session session = AppServer.getCurrentSession();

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

    private int settingActivateReplacementFlag;

    private boolean settingSwingSuitDelivery;

    private Plant plant;

    private String mobileDevice;

    private RALogFile log;

    private int debugLevel;

    private ArrayList selection = null;

    Date currentDate;

    Date dateForUpdate;

    private int defaultWearerNr;

    private final Object syncObj = new Object();

    private boolean isAMM = false;

    private boolean isAUS = false;

    private boolean useRouteCheckInScreen;

    private int wearerInventorySelection;

    private ScanService scanService;

    public void initialize(Date dateRoute) throws ServerArchipelException {
        String languageCode = session.getCurrentLanguage().getCode();
        languageCode = languageCode.toLowerCase();

        // Initialize the system setting parameters
        settingActivateReplacementFlag = 1;
        // The value 1 is kept if the setting cannot be read; a read failure is only logged, so
        // initialization goes on.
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
            // A route date later than today is capped at today; for example, a route dated
            // tomorrow is stored with today's date. A null route date leaves dateForUpdate null so
            // it is worked out later per route.
            dateForUpdate = dateRoute.after(currentDate) ? currentDate : dateRoute;
        } else {
            dateForUpdate = null;
        }
        // defaultWearerNr has no preset value, so if this read fails it stays at the int default
        // of 0.
        try {
            defaultWearerNr = AppServer.getInstance()
                    .getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "DEFAULTWEARERNR");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting DEFAULTWEARERNR System setting");
        }
        try {
            isAMM = AppServer.getInstance().getDatabaseCode().equals("AMM");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        }
        try {
            isAUS = AppServer.getInstance().getDatabaseCode().equals("AUS");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        }
        // Both settings below stay false or 0 when they cannot be read. Their errors are written
        // through the log file, so they are lost if setPlantLogFile has not been called yet.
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

    public void setPlantLogFile(Plant plant, String mobileDevice, RALogFile log, int debugLevel) {
        this.plant = plant;
        this.mobileDevice = mobileDevice;
        this.log = log;
        this.debugLevel = debugLevel;
    }

    public void writeMsgInLog(String msg) {
        writeMsgInLog(msg, null);
    }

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

    public void writeErrInLog(String msg, ProxyCallbackProgressListener proxyPL) {
        if (proxyPL != null) {
            proxyPL.setErrorMessage(msg);
        }
        if (log != null) {
            log.write(msg, 3);
        }
    }

    public void writeInLog(String msg, int priority) {
        if (log != null) {
            log.write(msg, priority);
        }
    }

    /**
     * Both helpers send the text to the listener as an error message; only the log priority
     * differs, 3 here and 1 in writeMsgLogs.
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
     * Writes nothing at all when no log file has been set; the stack trace is written as a second
     * entry with the same priority.
     */
    protected void writeLogs(String msg, int priority, Exception ex) {
        if (log != null) {
            log.write(msg, priority);
            if (ex != null) {
                // Preallocates 1 MB so most stack traces fit without the buffer growing.
                int bufferSize = 1024 * 1024;
                ByteArrayOutputStream os = new ByteArrayOutputStream(bufferSize);
                PrintStream ps = null;
                try {
                    ps = new PrintStream(os, true, "UTF-8");
                    ex.printStackTrace(ps);
                    log.write(os.toString("UTF-8"), priority);
                } catch (UnsupportedEncodingException e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
                }
            }
        }
    }

    /**
     * Returns null when the AMM module is off, when no item matches the ID, customer and wearer,
     * or when loading fails; in that last case the open transaction is rolled back.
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
     * A routeControlID of 0 gives null; a failed lookup gives the current date rather than
     * propagating the error.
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
     * Returns null when either ID is 0 or no invoice is found, and the current date when the
     * lookup throws.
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
     * Fills dateForUpdate only when it is still null. Outside the AUS database it uses the route
     * driving date, capped at today; in AUS it uses the invoice date for the route and customer.
     * If no date is found it falls back to today.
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

    private void importGarmFlagsPerCustomer(ProxyCallbackProgressListener proxyPL, String directory, Customer cust, GarmFlagsPerCustXML garmFlagCustXML)
            throws Exception {
        Flag flag;
        UniqueItem ui;
        boolean bWarning = false;

        setBU_Plant(proxyPL, cust.getDefaultBU());

        // Customers already marked as imported are skipped, so calling the import again does not
        // place the same flags twice.
        if (!garmFlagCustXML.isImported()) {
            if (proxyPL != null) {
                proxyPL.setMessage("\tImport Garments Flags for customer " + cust.getNumber() + " " + cust.getName());
            } else if (debugLevel > 0) {
                writeMsgInLog("\tImport Garments Flags for customer " + cust.getNumber() + " " + cust.getName());
            }

            ArrayList allGarmFlags = garmFlagCustXML.getGarmFlags();
            Iterator itGarmFlags = allGarmFlags.iterator();
            // Resolves dateForUpdate once; after it is set it is reused for every later customer
            // in this instance.
            getDateForUpdate(garmFlagCustXML.getRouteID(), cust.getID());
            String msgError = "Error when import garment flags for customer " + cust.getNumber();
            while (itGarmFlags.hasNext()) {
                GarmFlagsXML garmFlag = ((GarmFlagsXML) itGarmFlags.next());

                flag = new Flag(garmFlag.getFlagID());
                try {
                    // msgError is reassigned before each risky step so the catch blocks report the
                    // step that actually failed; its value when an exception is thrown decides the
                    // text logged.
                    msgError = "Error placing flag: flag deleted from flag table";
                    pdFlag.load(flag);
                    try {
                        ui = null;
                        // AMM lookup is used only when the AMM database is active and the ID code
                        // is exactly 7 characters; every other code, including null, is resolved
                        // by ID code within the current business unit.
                        if (isAMM && garmFlag.getGarmFlagID() != null && garmFlag.getGarmFlagID().length() == 7) {
                            msgError = "Error when loading uniqueId for AMM module:   Unique Item " + garmFlag.getGarmFlagID() + " Customer" + " "
                                    + cust.getNumber() + " Wearer  " + garmFlag.getWearerNumber() + " Flag " + flag.getCode();
                            ui = checkForAMM(garmFlag.getGarmFlagID(), cust.getNumber(), garmFlag.getWearerNumber(), proxyPL);
                        } else {
                            msgError = " ID Code " + garmFlag.getGarmFlagID() + " not found for BU = " + session.getCurrentBusinessUnit().getCode();
                            ui = pdUniqueItem.getUniqueItemByIDCode(session.getCurrentBusinessUnit().getID(), garmFlag.getGarmFlagID());
                        }
                        // A garment that cannot be resolved is skipped with a rollback, so one
                        // unknown ID code never stops the remaining flags for the customer.
                        if (ui == null) {
                            writeLogs(msgError, proxyPL);
                            Transaction.rollback();
                            continue;
                        }

                        // Check if uniqueid is a non pool (pool item type 2)
                        if (ui.getPoolItem() == 2 && pdUniqueItem.uniqueItemNonPoolExists(ui.getID())) {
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

                        // Every item not of type 2 is loaded as a pool item, with its distribution
                        // point details when it has one.
                        if (ui.getPoolItem() != 2) {
                            // Load the UniqueItemPool
                            UniqueItemPool uip;
                            uip = new UniqueItemPool(ui.getID());
                            pdUniqueItem.load(uip);
                            if (uip.getDistributionPoint() != null) {
                                // Load distribution point
                                pdDistributionPoint.loadRelatedInfo(uip.getDistributionPoint());
                            }
                        }
                        UniqueItemFlag uif = new UniqueItemFlag(flag, dateForUpdate, garmFlag.getRemark());
                        uif.setUniqueItemID(ui.getID());
                        msgError = "Flag " + flag.getCode() + " is already on ID Code PDA " + garmFlag.getGarmFlagID() + " ID CODE " + ui.getID();
                        // From here on a failure is reported as a warning with the "already on ID
                        // Code" text, because the flag create is the step expected to fail when
                        // the flag already exists; bWarning is reset in the catch so the next
                        // garment starts as an error again.
                        bWarning = true;
                        pdUniqueItemFlag.create(uif);
                        // Each flag is committed on its own, so flags already placed stay in place
                        // even if a later one in the same customer fails.
                        Transaction.commit();
                    } catch (Exception e) {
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

            // An empty directory means no source file to clean up; otherwise failing to delete the
            // customer's file aborts the whole import with an exception, and this customer is then
            // not marked as imported.
            if (!directory.equals("")) {
                File file = new File(directory + File.separator + "After Arrival", "GarmentFlags_" + cust.getID() + ".xml");
                int statusDelete = checkIfCanDelete(directory, "GarmentFlags", cust.getID(), file);
                if (statusDelete == -1) {
                    throw new Exception("Cannot delete " + file.getName() + file.getPath());
                }
            }
            garmFlagCustXML.setIsImported(true);
        }
    }

    /**
     * A null list counts as success. Any exception stops the remaining customers and is reported
     * through the return value false rather than being rethrown.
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

                // Without a progress listener, calls on this instance are serialized on syncObj,
                // because the import changes the session business unit and shared date state.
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
     * Returns 1 when the file is deleted directly; otherwise the result of the fallback search
     * decides, and -1 means the file could not be removed.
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
                // The date from the first customer's route is kept for all later customers once it
                // has been set.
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
                // The file is deleted only for customers not yet marked imported; afterwards the
                // customer is always marked imported.
                if (!directory.equals("") && !garmToReplaceCust.isImported()) {
                    File file = new File(directory + File.separator + "After Arrival", "GarmentsToReplace_" + cust.getID() + ".xml");
                    int statusDelete = checkIfCanDelete(directory, "GarmentsToReplace", cust.getID(), file);
                    if (statusDelete == -1) {
                        throw new Exception("Cannot delete " + file.getName() + file.getPath());
                    }
                }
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
     * Switches the session to the customer's business unit and plant only when no progress
     * listener is present and the unit differs from the current one; a failure is logged and the
     * current unit is kept.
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
}
