/*
 * Generates invoices for a list of persistent objects of type T, using a fixed sequence in which
 * subclasses fill in the per-object steps. doGenerate(List, ...) locks the session and the
 * business unit's consignment and invoice sequences. It creates an InvoiceLogger unless the run
 * comes from an invoice job, loads plant invoice line types, logs settings and calls
 * initializeFixedData once. For each object it then resets the collection cache, validates the
 * object, loads its dependent data and calls the single-object doGenerate through self(this);
 * endOperations follows, and the finally block releases the locks and closes the logger. The
 * logging, progress and counter helpers forward to invoiceLog or to fields that subclasses update
 * during generation.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDPaymentTerms;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ResourceBusyException;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.SequenceNotFound;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <p>Title: AbstractInvoiceGenerator Class</p>
 */
public abstract class AbstractInvoiceGenerator<T extends PersistentObject> implements
        MethodObject {

    /**
     * Cache of collections per GlobalCollection key, filled by getInitialGlobalCollection;
     * doGenerate replaces it with an empty map before each input object, so a cached collection
     * lives only while one object is processed.
     */
    protected Map<GlobalCollection, List<?>> dataToProcess = new HashMap<>();
    /**
     * Captured when the generator is constructed, so locking, the business unit and the language
     * all come from the session current at that moment, not at the time doGenerate runs.
     */
    protected Session session = AppServer.getCurrentSession();

    //Persistent data objects
    IPDCustomer pdCustomer;
    /**
     * No data-access field here or on the line above is assigned in this class; pdCustomer,
     * pdStop, pdRouteControl and pdRoute are dereferenced by getCustomersToInvoice,
     * validateStopStatus and writeStopMovedOut, so they must be set before those methods run.
     */
    IPDInvoiceHeader pdInvoiceHeader;
    IPDPaymentTerms pdPaymentTerms;
    IPDCurrency pdCurrency;
    IPDRoute pdRoute;
    IPDRouteControl pdRouteControl;
    IPDRouteStop pdRouteStop;
    IPDStop pdStop;
    IPDCustomerActivities pdCustomerActivities;

    /**
     * Returned to callers through getInvoiceEntities; created once per generator instance.
     */
    protected InvoiceEntities invoiceEntities = new InvoiceEntities();
    /**
     * Assigned at the start of each doGenerate(List, ...) run, so it holds the parameters of the
     * most recent run.
     */
    protected InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO;

    /**
     * Resolved once at construction from the session's language code; it supplies the localized
     * messages used when counting and selecting customers.
     */
    protected ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceGenerator_Res", ABSUtil.getLocale(session.getCurrentLanguage().getCode()));
    protected static final String TAB = "\t";
    protected static final String SPACE = " ";
    protected static final String POINTS = ":";
    protected static final String COMMA = ", ";
    /**
     * Main logger; doGenerate creates it only when the run is not from an invoice job, and
     * otherwise it must already be set because doGenerate calls setNoOfUnitsBar and
     * incrementProgressBar on it directly.
     */
    public InvoiceLogger invoiceLog;
    /**
     * Secondary loggers, none of which is created in this class; the only one written here is
     * logNotInvoicedCustomers, through writeNotInvoicedCustomersLOG, which ignores the call while
     * it is null.
     */
    public InvoiceLogger logMissingPrices;
    public InvoiceLogger logNotProcessedNotes;
    public InvoiceLogger logNotClosedBatches;
    public InvoiceLogger logFinalization;
    public InvoiceLogger logNotInvoicedCustomers;
    public InvoiceLogger logNotInvoicedActivities;

    /**
     * Named after the runtime subclass, not this abstract class; it can be replaced through
     * setLogger.
     */
    private Logger logger = Logger.getLogger(getClass());

    /**
     * These counters start at zero and are only raised through the increment methods; nothing here
     * resets them, so they total over every run made with the same instance.
     */
    protected int noOfMissingPrices = 0;
    protected int noOfNotInvoicedCustomers = 0;
    protected int noOfNotProcessedNotes = 0;
    protected int noOfNotInvoicedActivities = 0;
    protected int noOfNotClosedBatches = 0;

    protected int noOfInvoicesGenerated = 0;
    /**
     * Both amounts grow through their increment methods; each also has a setter that replaces the
     * running total.
     */
    protected double lastGeneratedAmount = 0;
    protected double generatedAmount = 0;

    // this list contains all the objects(routes, customers, routeCustomers etc) 
    // for which the invoices will be generated
    protected List<T> inputPersistentObjects;
    /**
     * Filled lazily by getInvoiceSettingAndModulesReader; code that reads the field directly
     * depends on that getter having run first.
     */
    protected InvoiceSettingAndModulesReader invoiceSettingAndModulesReader;

    /**
     * Base names for log files, left non-final so subclasses can replace them.
     */
    protected String MISSING_PRICE_FILE_NAME = "MissingPrices";
    protected String NOT_PROCESSED_FILE_NAME = "NotProcessedNotes";
    protected String NOT_INVOICED_ACTIVITTIES_FILE_NAME = "NotInvoicedActivities";
    protected String NOT_INVOICED_CUSTOMERS_FILE_NAME = "NotInvoicedCustomers";
    protected String NOT_CLOSED_BATCHES_FILE_NAME = "Batches";

    /**
     * Variants of the log file names above that carry the DirectInvoice suffix, plus the name for
     * the finalization log.
     */
    protected String DIRECT_MISSING_PRICE_FILE_NAME = "MissingPricesOnDirectInvoice";
    protected String DIRECT_NOT_PROCESSED_FILE_NAME = "NotProcessedNotesOnDirectInvoice";
    protected String DIRECT_NOT_CLOSED_BATCHES_FILE_NAME = "BatchesNotClosedOnDirectInvoice";
    protected String PROCESSING_FILE_NAME_FINALIZATION = "FinalizeInvoices";

    /**
     * Filled through addInvoiceGenerated and returned by doGenerate; it is never cleared, so a
     * second run on the same instance returns the invoices of both runs.
     */
    protected ArrayList<InvoiceHeader> invoicesGenerated = new ArrayList<InvoiceHeader>();

    /**
     * 1. gets from the map the data collected previously
     * 2. if can not get, then collects
     * 3. addes collected data to the map
     * 4. returs the data to be processed
     */
    public List<?> getInitialGlobalCollection(T po,
            GlobalCollection name, InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO) throws ServerArchipelException {
        // Memoizes collect per key: the first call for a key collects and stores the result, and
        // later calls for the same object reuse it. A null result is stored as null and reads back
        // as a miss, so collect is called again on the next request.
        List<?> data = dataToProcess.get(name);
        if (data == null) {
            data = collect(po, name, invoiceParametersForGlobalUseDTO);
            dataToProcess.put(name, data);
        }
        return data;

    }

    /**
     * Reads a boolean setting for the plant of the session's current business unit.
     */
    protected boolean getBooleanSystemSetting(String settingName) throws ServerArchipelException {
        try {
            return AppServer.getInstance().getBooleanSettingValue(
                    session.getCurrentBusinessUnit().getPlant(),
                    settingName);
        } catch (Exception ex) {
            // Any failure is passed to the exception handler; if the handler returns, the setting
            // counts as false.
            ExceptionHandlerServer.handle(ex);
            return false;
        }
    }

    /**
     * Called by getInitialGlobalCollection only on a cache miss, which normally means once per key
     * per input object.
     */
    protected abstract List<?> collect(T po,
            GlobalCollection name, InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO)
            throws ServerArchipelException;

    /**
     * Warnings go at priority 2 and plain process messages at priority 3 (below); like all
     * forwarding helpers here, these do nothing while invoiceLog is null.
     */
    public void writeWarningLOG(String message) {
        if (invoiceLog != null) {
            invoiceLog.writeProcessLOG(2, message);
        }
    }

    public void writeProcessLOG(String message) {
        if (invoiceLog != null) {
            invoiceLog.writeProcessLOG(3, message);
        }
    }

    public void writeProcessLOG(int priority, String message) {
        if (invoiceLog != null) {
            invoiceLog.writeProcessLOG(priority, message);
        }
    }
    /**
     * add to the proxyPL the message
     */
    public void addToLog(boolean writeToProxyPL, boolean writeToLog, InvoiceLogger il, String message, int priority) {
        if (il != null) {
            il.writeProcessLOG(priority, message, writeToProxyPL, writeToLog);
        }
    }

    public void addToLog(InvoiceLogger il, String message, int priority) {
        if (il != null) {
            il.writeProcessLOG(priority, message);
        }
    }

    /**
     * Same as addToLog but with fixed flags: log file only here, progress listener only in the
     * next method.
     */
    public void addToLogWithoutProxyPL(InvoiceLogger il, String message, int priority) {
        if (il != null) {
            il.writeProcessLOG(priority, message, false, true);
        }
    }

    public void addToLogOnlyToProxyPL(InvoiceLogger il, String message, int priority) {
        if (il != null) {
            il.writeProcessLOG(priority, message, true, false);
        }
    }

    /**
     * The level passed is handed to the logger, which decides whether the message is shown.
     */
    public void writeDebugMessage(int level, String message) {
        if (invoiceLog != null) {
            invoiceLog.showDebugMessage(level, message);
        }
    }

    /**
     * The flag decides whether the error text is also added to the log; the single-argument form
     * below always passes true.
     */
    public void writeErrorLOG(boolean addToLog, String message) {
        if (invoiceLog != null) {
            invoiceLog.setErrorMessage(addToLog, message);
        }
    }

    public void writeErrorLOG(String message) {
        if (invoiceLog != null) {
            invoiceLog.setErrorMessage(true, message);
        }
    }

    /**
     * the message should write to log 
     *
     * @param message
     */
    public void writeMessage(String message) {
        // Defaults to also sending the message to the progress listener.
        writeMessage(message, true);
    }

    public void writeMessage(String message, boolean writeToProxyPL) {
        if (invoiceLog != null) {
            invoiceLog.writeMessage(message, writeToProxyPL);
        }
    }

    /**
     * Builds a new logger on each call; doGenerate passes -1 as the job id for interactive runs.
     */
    protected InvoiceLogger initializeInvoiceLogger(CallbackObject pl, String logFileName,
            String dialogCode, int debugLevel, long absLogProcessJobID) {
        InvoiceLogger il = new InvoiceLogger();
        il.initialize(pl, logFileName, dialogCode, debugLevel, absLogProcessJobID);
        return il;
    }

    public void addObjectToProxyPL(long no) {
        if (invoiceLog != null) {
            invoiceLog.addObjectToProxyPL(no);
        }
    }

    /**
     * May throw ProcessCancelledException from the logger, which doGenerate lets escape so the
     * whole run stops.
     */
    public void setErrorMessage(String msg) throws ProcessCancelledException {
        if (invoiceLog != null) {
            invoiceLog.setErrorMessage(msg);
        }
    }

    /**
     * Returns null when no logger exists, so callers must handle a missing listener.
     */
    public ProxyCallbackProgressListener getProxyPL() {
        if (invoiceLog == null) {
            return null;
        }
        return invoiceLog.getProxyPL();
    }

    public ScheduledProcessLogFile getLogProcessing() {
        if (invoiceLog == null) {
            return null;
        }
        return invoiceLog.getLogProcessing();
    }

    /**
     * method for generating invoices
     */
    public ArrayList<InvoiceHeader> doGenerate(List<T> inputParams,
            InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO) throws ServerArchipelException {
        // Read before the try block, so a null parameter object fails here before any lock is
        // taken and before the finally block applies.
        CallbackObject pl = invoiceParametersForGlobalUseDTO.getCallbackobject();
        String dialogCode = invoiceParametersForGlobalUseDTO.getDialogcode();
        try {
            // The session lock is taken first and released in finally; a ResourceBusyException
            // raised inside the try is logged as the process having already started.
            session.lock();
            inputPersistentObjects = inputParams;
            this.invoiceParametersForGlobalUseDTO = invoiceParametersForGlobalUseDTO;
            // Invoice-job runs skip this and rely on a logger supplied beforehand.
            if (!invoiceParametersForGlobalUseDTO.isRunFromInvoiceJob()) {
                invoiceLog = initializeInvoiceLogger(pl,
                        invoiceParametersForGlobalUseDTO.getProcessingFileName(),
                        dialogCode, getInvoiceSettingAndModulesReader().getDEBUG_LEVEL(), -1);
            }
            // Both business unit sequences stay locked for the whole run so invoice and
            // consignment numbers are drawn by this process only; finally unlocks them even if
            // locking failed partway.
            lockSequences();
            // Records which processing mode is active, chosen by the settlement flag.
            if (getInvoiceSettingAndModulesReader().isSettlementActive()) {
                writeMessage("REDESIGN = YES");
            } else {
                writeMessage("REDESIGN_EU = YES");
            }
            // Stops the run when plant invoice line types cannot be retrieved; the finally block
            // still releases locks and closes the logger, and the caller receives null instead of
            // a list.
            if (!initializeGeneralData(invoiceParametersForGlobalUseDTO)) {
                return null;
            }
            initializeFixedData(inputPersistentObjects, invoiceParametersForGlobalUseDTO);
            // Sizes the main progress bar to the number of input objects before the loop starts.
            invoiceLog.setNoOfUnitsBar(inputPersistentObjects.size());
            for (T obj : inputPersistentObjects) {
                // A fresh cache per object keeps data collected for one object from being reused
                // for the next.
                dataToProcess = new HashMap<>();
                // A rejected object is skipped before incrementProgressBar, so the bar does not
                // advance for it.
                if (!validateParameters(obj)) {
                    continue;
                }
                initializeFixedDataPersistentObjectDependent(obj);
                try {
                    // Called through self(this) instead of directly; a cancellation aborts the
                    // whole run, while any other failure is logged and the loop moves on to the
                    // next object.
                    self(this).doGenerate(obj);
                } catch (ProcessCancelledException pce) {
                    throw pce;
                } catch (Exception ex) {
                    writeProcessLOG("\tError " + ex.getMessage());
                }
                // Reached both after success and after a logged failure, so the bar counts
                // processed objects, not successful ones.
                invoiceLog.incrementProgressBar();
            }
            // Runs once after the loop with the caller's original list.
            self(this).endOperations(inputParams);
        } catch (ProcessCancelledException pce) {
            throw pce;
        } catch (SeqNextValFailure snvfe) {
            writeProcessLOG(snvfe.getMessage());
            throw snvfe;
        } catch (ResourceBusyException rb) {
            writeProcessLOG("\tError Invoice Generation Process was already started.");
            throw rb;
        } catch (SequenceNotFound snf) {
            writeProcessLOG("\tError " + snf.getOriginalMessage());
            throw snf;
        } catch (Exception ex) {
            writeProcessLOG("ERROR " + ex.getMessage());
            ExceptionHandlerServer.handle(ex, "Generate Invoices");
        } finally {
            // Cleanup order is sequences, then session, then logger, so the logger stays open
            // while the locks are released.
            unlockSequences();
            session.unlock();
            closeLoger();
        }
        // Contains invoices from earlier runs on the same instance as well, because the list is
        // never cleared.
        return invoicesGenerated;
    }

    public boolean initializeGeneralData(InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO) throws ServerArchipelException {
        // A null result from retrievePlantInvoiceLineTypes makes doGenerate return null without
        // processing any object.
        InvoiceUtilityBean utilityBean = Main.getBean(InvoiceUtilityBean.class);
        if (utilityBean.retrievePlantInvoiceLineTypes(
                utilityBean.getAllPlantInvoiceLineTypes()) == null) {
            return false;
        }
        if (!invoiceParametersForGlobalUseDTO.isRunFromInvoiceJob()) {
            // Logs settings in non-periodical form; invoice-job runs skip this logging.
            logSystemSettingsAndModules(false);
        }
        return true;
    }

    protected void logSystemSettingsAndModules(boolean isPeriodicalInvoice) throws ServerArchipelException {
        // With debug level 0 nothing is written; any other level passes all three messages to
        // writeDebugMessage with that level.
        int debugLevel = getInvoiceSettingAndModulesReader().getDEBUG_LEVEL();
        if (debugLevel == 0) {
            return;
        }
        // Parts guarded by isPeriodicalInvoice are left out when it is false; for example
        // ZEROAMOUNTINVOICELINES and CREDITSQUEEZETYPE appear only for periodical invoices, while
        // TAXDEFINITION always appears.
        writeDebugMessage(debugLevel,
                "\tSystem settings:     TAXDEFINITION=" + invoiceSettingAndModulesReader.getTaxDefinition() +
                (isPeriodicalInvoice ? ";\n                   ZEROAMOUNTINVOICELINES=" + invoiceSettingAndModulesReader.isZeroLines() : "") +
                ";\n                   DELIVERYDAYS_US=" + invoiceSettingAndModulesReader.isDeliveryDaysUS() +
                ";\n                   SQONWEARERLEVEL=" + invoiceSettingAndModulesReader.isSqOnWearerLevel() +
                ";\n                   USELEGALNAMEBILLTO=" + invoiceSettingAndModulesReader.isUseLegalNameBillTo() +
                ";\n                   USELEGALNAMEDELTO=" + invoiceSettingAndModulesReader.isUseLegalNameDelTo() +
                (isPeriodicalInvoice ? ";\n                   CREDITSQUEEZETYPE=" + invoiceSettingAndModulesReader.getCreditSqueezeType() : "") +
                ";\n                   CREDITSQUEEZETOAR=" + invoiceSettingAndModulesReader.isCreditSqueezeToAR() +
                (isPeriodicalInvoice ? ";\n                   NORENTONDELIEVERYSTOP=" + invoiceSettingAndModulesReader.getNoRentOnDeliveryStop() : "") +
                ";\n                   ONLYMINAMOUNTINVOICE=" + invoiceSettingAndModulesReader.isOnlyMinAmountInvoice() +
                ";\n                   RECORDONSITEINVENTORY=" + invoiceSettingAndModulesReader.isRecOnSiteInventory() +
                ";\n                   USETURNOVERGROUP=" + invoiceSettingAndModulesReader.isUseTurnoverGroup() +
                ";\n                   ROUNDTOTALINVOICEAMNT=" + invoiceSettingAndModulesReader.getRoundTotalAmntInvoice() +
                ";\n                   SETPRICEPERCHANGE=" + invoiceSettingAndModulesReader.isSetPricePerChange() +
                ";\n                   WEIGHTDECIMALSMANUALINPUT=" + invoiceSettingAndModulesReader.getWeightDecimals() +
                (isPeriodicalInvoice ? ";\n                   INVCOLLAPSEMODELS=" + invoiceSettingAndModulesReader.isInvoiceCollapseModels() : "") +
                ";\n                   INVOICEINSURANCEMETHOD=" + invoiceSettingAndModulesReader.getInvoiceInsuranceMethod() +
                ";\n                   WEEKSWARNLOSSCHARGE=" + invoiceSettingAndModulesReader.getWeeksWarnLossCharge() +
                ";\n                   INVPRICEDETERMMETHOD=" + invoiceSettingAndModulesReader.getInvoicePriceDeterminationMethod() +
                ";\n                   CHECKINVOICEBUSINESSUNIT=" + invoiceSettingAndModulesReader.isCheckInvoicedBU() +
                (isPeriodicalInvoice ? ";\n                   NETPRICEONINVOICE=" + invoiceSettingAndModulesReader.isNETPRICEONINVOICE() +
                ";\n                   CHARGEWASHCOGCHGWEEK=" + invoiceSettingAndModulesReader.isSsChargeWashCOGChangesWeek() +
                ";\n                   CHARGEWASHCHGWEEK=" + invoiceSettingAndModulesReader.isSsChargeWashChangesWeek() +
                ";\n                   CHANGESWEEKRELATEDTOMAX=" + invoiceSettingAndModulesReader.getChangesWeekRelatedToMax() +
                ";\n                   CHARGESOILWGHTONDELDATE=" + invoiceSettingAndModulesReader.isChargeSoilOnDelDate() : "") +
                ";\n                   UNDERUSEMETHOD=" + invoiceSettingAndModulesReader.getUnderUseMethod() +
                (isPeriodicalInvoice ? ";\n                   INADVANCEPRICEDATE=" + invoiceSettingAndModulesReader.getInAdvancePriceDate() +
                ";\n                   CLIENTINVOICEDBASEDON=" + invoiceSettingAndModulesReader.getClientInvoicedBasedOn() : "") +
                ";\n                   INVOICEINACTIVECPLPRODUCT=" + invoiceSettingAndModulesReader.getInvoiceInactiveCPLProducts() +
                ";\n                   LOSSFORPOOLMETHOD=" + invoiceSettingAndModulesReader.getLossForPoolMethod());
        // Module flags; only ACCEPTGIROFORMAT depends on the periodical flag.
        writeDebugMessage(debugLevel,
                "Modules        : UNDERUSE=" + invoiceSettingAndModulesReader.hasUnderUseModule() +
                ";\n                WASHCHANGESPERWEEK=" + invoiceSettingAndModulesReader.isModuleWashChangesPerWeek() +
                (isPeriodicalInvoice ? ";\n                ACCEPTGIROFORMAT=" + invoiceSettingAndModulesReader.getAcceptGiroFormat() : "") +
                ";\n                MASTERACCOUNTMANAGEMENT=" + invoiceSettingAndModulesReader.isModuleModuleMasterAccountManagement() +
                ";\n                BDE=" + invoiceSettingAndModulesReader.isModuleBDE() +
                ";\n                CORRECTIONSINVOICESINADVANCE=" + invoiceSettingAndModulesReader.isModuleCorrectionsInvoicesInAdvance() +
                ";\n                RENTBASEDONMAX=" + invoiceSettingAndModulesReader.isRentBasedOnMax() +
                ";\n                INVOICEPERACTIVITY=" + invoiceSettingAndModulesReader.isInvoicePerActivity() +
                ";\n                BM2EXCESS=" + invoiceSettingAndModulesReader.isModuleBM2Excess() +
                ";\n                RELATEDLOANBILLING=" + invoiceSettingAndModulesReader.isModuleRELATEDLOANBILLING() +
                ";\n                INVOICECURRENCY=" + invoiceSettingAndModulesReader.isModuleInvoiceCurrency() +
                ";\n                PWBRENT=" + invoiceSettingAndModulesReader.isModulePWBRent());
        // Adds the database code so the log shows which database the run used.
        writeDebugMessage(debugLevel,
                "DATABASECODE    :" + AppServer.getInstance().getDatabaseCode());
    }

    /**
     * Hook executed once after all input objects were processed. Does nothing
     * by default.
     */
    protected void endOperations(List<T> inputParams) throws ServerArchipelException {
    }

    /**
     * updates the status of the persistent object for which invoices were
     * generated
     */
    public abstract void doUpdateStatusOfPersistentObject(T obj) throws ServerArchipelException;

    /**
     * Hook for subclasses that generate and export soil tickets. Does nothing
     * by default.
     */
    protected void doGenerateAndExportSoilTickets(T obj) throws ServerArchipelException {
    }

    /**
     * Advances the main progress bar by one; the sub bar below tracks steps within one object.
     */
    public void incrementProgressBar() {
        if (invoiceLog != null) {
            invoiceLog.incrementProgressBar();
        }
    }

    public void incrementProgressSubBar() {
        if (invoiceLog != null) {
            invoiceLog.incrementProgressSubBar();
        }
    }

    /**
     * Called only from doGenerate's finally block, so the logger is closed after every run,
     * including failed ones.
     */
    private void closeLoger() {
        if (invoiceLog != null) {
            invoiceLog.closeLoger();
        }
    }

    /**
     * Loads the reader bean on first use and keeps it for the life of the generator.
     */
    public InvoiceSettingAndModulesReader getInvoiceSettingAndModulesReader() {
        if (invoiceSettingAndModulesReader == null) {
            invoiceSettingAndModulesReader = Main.getBean(InvoiceSettingAndModulesReader.class);
        }
        return invoiceSettingAndModulesReader;
    }

    /**
     * Locks the consignment sequence and then the invoice sequence for the current business unit;
     * unlockSequences releases them in the same order.
     */
    protected void lockSequences() throws ServerArchipelException {
        PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_CONSIGNMENT");
        PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
    }

    protected void unlockSequences() throws ServerArchipelException {
        PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_CONSIGNMENT");
        PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
    }

    /**
     * method checks parameters before generating invoices
     */
    protected boolean validateParameters(T obj) throws ServerArchipelException {
        // The default accepts every object; subclasses override this to skip objects, which
        // doGenerate then leaves out of processing and of the progress count.
        return true;
    }

    /**
     * the method initializes the data that is same for all iterations ( is same for
     * all routes or customers for which will be generated invoice)
     */
    protected abstract void initializeFixedData(List<T> objects,
            InvoiceParametersForGlobalUseDTO parameters)
            throws ServerArchipelException;

    /**
     * the meethod generates the invoice for a particular persistent object ( for
     * particular route or customer)
     */
    public abstract ArrayList doGenerate(T obj) throws ServerArchipelException;

    /**
     * the method initializes the data dependent from the iteration object (in a
     * particular iteration, for a particular route or customer)
     */
    protected abstract void initializeFixedDataPersistentObjectDependent(T obj) throws ServerArchipelException;

    /**
     * The sub bar is sized per object by subclasses; the main bar is sized by doGenerate.
     */
    public void setNoOfSubunitsBar(int size) {
        if (invoiceLog != null) {
            invoiceLog.setNoOfSubunitsBar(size);
        }
    }

    public void setNoOfUnitsBar(int size) {
        if (invoiceLog != null) {
            invoiceLog.setNoOfUnitsBar(size);
        }
    }

    /**
     * Returns 0 when no logger exists.
     */
    public int getNoOfUnitsBar() {
        if (invoiceLog == null) {
            return 0;
        }
        return invoiceLog.getNoOfUnitsBar();
    }

    /**
     * May throw IOException from the logger while writing the missing price entry.
     */
    public void writeLogMissingPrices(InvoiceHeader invoiceHeader, InvoiceLine invoiceLine) throws IOException {
        if (invoiceLog != null) {
            invoiceLog.writeLogMissingPrices(invoiceHeader, invoiceLine);
        }
    }

    /**
     * Checks run in a fixed order: status 1 (cancelled), status 2 (moved out), services 1 (special
     * orders only), then status 3 (moved in). A stop with status 2 and services 1 is therefore
     * reported as moved out. Each rejected case logs its reason and returns false; every other
     * status returns true.
     */
    protected boolean validateStopStatus(Stop stop, RouteStop routeStop) throws ServerArchipelException {
        if (stop.getStatus() == 1) {
            writeStopCancelled(routeStop);
            return false;
        } else if (stop.getStatus() == 2) {
            writeStopMovedOut(routeStop, stop);
            return false;
        } else if (stop.getServices() == 1) {
            writeStopExcludeRegular(routeStop);
            return false;
        } else if (stop.getStatus() == 3) {
            // For a moved-in stop, generation continues only if the matching moved-out stop
            // exists.
            Stop moveOutStop = pdStop.getMoveOutStop(stop.getID());
            if (moveOutStop == null) {
                writeStopMovedIn(routeStop);
                return false;
            } else {
                // Attaches the moved-out stop and loads its route control so later steps can read
                // its data; the method then returns true.
                stop.setMoveOutStop(moveOutStop);
                pdRouteControl.loadInfo(stop.getMoveOutStop().getRouteControl());
            }
        }
        return true;
    }

    /**
     * Unlike the other stop writers, this one logs both lines at process priority rather than as a
     * warning.
     */
    private void writeStopMovedIn(RouteStop routeStop) {
        writeProcessLOG("\tProcess Route Stop " + routeStop.getStopNumber() + ", Customer " + routeStop.getCustomer().getNumber());
        writeProcessLOG("\t\tCustomer " + routeStop.getCustomer().getNumber() + ": No invoice was generated since the stop was moved in, but the moved out stop could not be found!");
    }

    private void writeStopExcludeRegular(RouteStop routeStop) {
        writeProcessLOG("Process Route Stop " + routeStop.getStopNumber() + ", Customer " + routeStop.getCustomer().getNumber());
        writeWarningLOG("\t\tCustomer " + routeStop.getCustomer().getNumber() + ": No invoice was generated since the stop is used only for special orders!");
    }

    private void writeStopMovedOut(RouteStop routeStop, Stop stop) throws ServerArchipelException {
        writeProcessLOG("Process Route Stop " + routeStop.getStopNumber() + ", Customer " + routeStop.getCustomer().getNumber());
        // Loads the target stop, its route control and its route before the message reads the
        // route number, description and driving date from them.
        pdStop.loadInfo(stop.getMoveToStop());
        pdRouteControl.loadInfo(stop.getMoveToStop().getRouteControl());
        pdRoute.loadInfo(stop.getMoveToStop().getRouteControl().getRoute());
        writeWarningLOG("\t\tCustomer " + routeStop.getCustomer().getNumber() + ": No invoice was generated since the stop was moved to route " + stop.getMoveToStop().getRouteControl().getRoute().getRouteNumber() + " " + stop.getMoveToStop().getRouteControl().getRoute().getDescription() + " for driving date " + ABSUtil.getDefaultDateFormat().format(stop.getMoveToStop().getRouteControl().getDrivingDate()));
    }

    private void writeStopCancelled(RouteStop routeStop) {
        writeProcessLOG("Process Route Stop " + routeStop.getStopNumber() + ", Customer " + routeStop.getCustomer().getNumber());
        writeWarningLOG("\t\tCustomer " + routeStop.getCustomer().getNumber() + ": No invoice was generated since the stop was cancelled !");
    }

    /**
     * A null list counts as true and an empty list as false; otherwise the first element with the
     * flag set is logged and gives true. For example, two activities where only the second has the
     * flag log the second one's code and return true. The elements are cast to CustomerActivities.
     */
    private boolean verifyIncludeNotActivityRelated(ArrayList activityGroups) {
        if (activityGroups == null) {
            return true;
        }
        if (activityGroups.size() <= 0) {
            return false;
        }
        Iterator it = activityGroups.iterator();
        CustomerActivities cua;
        while (it.hasNext()) {
            cua = (CustomerActivities) it.next();
            if (cua.isIncludeNotActivityRelCharges()) {
                writeProcessLOG("Activity code : " + cua.getActivity().getCode()
                        + " has includeNotActivityRelCharges = Y");
                return true;
            }
        }
        return false;
    }

    /**
     * A cluster, when given, selects customers by cluster and ignores the frequency and number
     * range; otherwise the frequency is used and allCustomers replaces both bounds with -1. A
     * pwbSelection of 1 becomes true and any other value false.
     */
    public ArrayList getCustomersToInvoice(BusinessUnit invoiceBU, Cluster cluster,
            InvoiceFrequency invoiceFrequency, long minCustomerNo, long maxCustomerNo,
            boolean allCustomers, boolean excludeCustomersInCluster, int pwbSelection, boolean onlyGenerateCorectionInv, boolean corectionsOnly,
            ArrayList allowedCustomerRentPeriods) throws ServerArchipelException {

        //Get Customers
        ArrayList customers = null;
        if (cluster != null) {
            customers = pdCustomer.getCustomersToInvoice(cluster.getID(), false,
                    allowedCustomerRentPeriods, invoiceBU, onlyGenerateCorectionInv, false,
                    pwbSelection == 1, corectionsOnly, false, false);
        } else {
            customers = pdCustomer.getCustomersToInvoice(invoiceFrequency.getID(),
                    allCustomers ? -1 : minCustomerNo, allCustomers ? -1 : maxCustomerNo, false,
                    excludeCustomersInCluster,
                    allowedCustomerRentPeriods, invoiceBU, onlyGenerateCorectionInv, false, pwbSelection == 1,
                    corectionsOnly, false, false);
        }
        // A null or empty result only logs a message; the result itself is still returned, so
        // callers must handle null.
        if (customers == null || customers.size() == 0) {
            writeProcessLOG(res.getString("tproxyPL_ErrorMessage"));
        }
        return customers;
    }

    public void writeNotInvoicedCustomersLOG(String message) {
        if (logNotInvoicedCustomers != null) {
            logNotInvoicedCustomers.writeProcessLOG(3, message);
        }
    }

    /**
     * @return the logger
     */
    public Logger getLogger() {
        return logger;
    }

    /**
     * @param logger the logger to set
     */
    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * @return the noOfMissingPrices
     */
    public int getNoOfMissingPrices() {
        return noOfMissingPrices;
    }

    /**
     * add 1 to no of missing prices
     */
    public void incrementNoOfMissingPrices() {
        this.noOfMissingPrices++;
    }

    /**
     * add 1 to no of invoices generated
     */
    public void incrementNoOfInvoicesGenerated() {
        this.noOfInvoicesGenerated++;
    }

    public void incrementLastGeneratedAmount(double amount) {
        this.lastGeneratedAmount += amount;
    }

    public void incrementGeneratedAmount(double amount) {
        this.generatedAmount += amount;
    }
    
    public void incrementNoOfNotInvoicedActivities() {
        noOfNotInvoicedActivities++;
    }

    /**
     * add 1 to no of not invoiced customers
     */
    public void incrementNoOfNotInvoicedCustomers() {
        noOfNotInvoicedCustomers++;
    }

    /**
     * add 1 to no of not processed notes
     */
    public void incrementNoOfNotProcessedNotes() {
        noOfNotProcessedNotes++;
    }

    /**
     * add 1 to no of not closed batches
     */
    public void incrementNoOfNotClosedBatches() {
        noOfNotClosedBatches++;
    }

    /**
     * @return the noOfNotInvoicedCustomers
     */
    public int getNoOfNotInvoicedCustomers() {
        return noOfNotInvoicedCustomers;
    }

    /**
     * @return the noOfNotProcessedNotes
     */
    public int getNoOfNotProcessedNotes() {
        return noOfNotProcessedNotes;
    }

    /**
     * @return the noOfNotClosedBatches
     */
    public int getNoOfNotClosedBatches() {
        return noOfNotClosedBatches;
    }

    public double getLastGeneratedAmount() {
        return lastGeneratedAmount;
    }

    public void setLastGeneratedAmount(double lastGeneratedAmount) {
        this.lastGeneratedAmount = lastGeneratedAmount;
    }
    
    public double getGeneratedAmount() {
        return generatedAmount;
    }

    public void setGeneratedAmount(double generatedAmount) {
        this.generatedAmount = generatedAmount;
    }

    /**
     * Builds the allowed rent periods from the parameters. With a cut-off date or correction-only
     * run, an in-advance start date or correction-only gives periods 1 and 2, otherwise period 0;
     * with neither, the list stays empty. For example, a cut-off date with no in-advance date
     * gives [0].
     */
    protected ArrayList getCustomersToInvoice(InvoiceParametersForPeriodicalInvoiceDTO globalParam) throws ServerArchipelException {
        ArrayList customers = null;
        ArrayList allowedCustomerRentPeriods = new ArrayList();
        if (globalParam.getCutOffDate() != null
                || globalParam.isOnlyGenerateCorectionInv()) {
            boolean invoiceRentInAdvance = globalParam.getFromDateInAdvance() != null;
            if (invoiceRentInAdvance || globalParam.isOnlyGenerateCorectionInv()) {
                allowedCustomerRentPeriods.add(Integer.valueOf(1));
                allowedCustomerRentPeriods.add(Integer.valueOf(2));
            } else {
                allowedCustomerRentPeriods.add(Integer.valueOf(0));
            }
        }
        // Logs the calculation message before querying; unlike the public overload, an empty
        // result is not logged.
        writeMessage(res.getString("msgCalculationNoCust"));
        if (globalParam.getCluster() != null) {
            customers = pdCustomer.getCustomersToInvoice(globalParam.getCluster().getID(), false,
                    allowedCustomerRentPeriods, globalParam.getInvoiceBU(), globalParam.isOnlyGenerateCorectionInv(), false,
                    globalParam.getPwbSelection() == 1, globalParam.isCorectionsOnly(), false, false);
        } else {
            customers = pdCustomer.getCustomersToInvoice(globalParam.getInvoiceFrequency().getID(),
                    globalParam.isAllCustomers() ? -1 : globalParam.getMinCustomerNo(),
                    globalParam.isAllCustomers() ? -1 : globalParam.getMaxCustomerNo(), false,
                    globalParam.isExcludeCustomersInCluster(),
                    allowedCustomerRentPeriods, globalParam.getInvoiceBU(), globalParam.isOnlyGenerateCorectionInv(),
                    false, globalParam.getPwbSelection() == 1, globalParam.isCorectionsOnly(), false, false);
        }
        return customers;
    }

    /**
     * Builds a logger that only wraps the job's log file without calling initialize, so it has no
     * callback or dialog set up.
     */
    protected InvoiceLogger invoiceLoggerForInvoiceJob(ScheduledProcessLogFile logFile) {
        InvoiceLogger il = new InvoiceLogger();
        il.setLogProcessing(logFile);
        return il;
    }

    public InvoiceEntities getInvoiceEntities() {
        return invoiceEntities;
    }

    /**
     * Appends to the list that doGenerate returns.
     */
    public void addInvoiceGenerated(InvoiceHeader invoiceHeader) {
        invoicesGenerated.add(invoiceHeader);
    }
}
