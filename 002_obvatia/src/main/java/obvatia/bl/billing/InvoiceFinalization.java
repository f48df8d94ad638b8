/*
 * Finalizes a batch of draft invoices. A chain of finalizeInvoices overloads fills in defaults and
 * ends in one long version, which reads module flags and plant settings, locks the headers and
 * builds turnover-group tables per line type and subtype. It then walks the invoice list with a
 * second iterator kept one step ahead. For each invoice it validates the header, assigns turnover
 * groups to the lines, sums AR detail amounts and processes loss items. Invoices that share a
 * debtor and have split-up codes are buffered and stored as one group, then committed or rolled
 * back together, while showMessage reports progress to both the listener and a log file.
 */
package obvatia.bl.billing;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Debtor;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientContactPerson;
import obvatia.bl.pwb.ClientLink;
import obvatia.bl.scan.RagReason;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDARTransactionDetail;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDClientInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceHeaderCurrency;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDPlantInvoiceLineType;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.billing.IPDTurnoverGroup;
import obvatia.dal.customer.IPDCluster;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCurrencyExchangeRate;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDWeekStatistics;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDClientBillingInfo;
import obvatia.dal.pwb.IPDClientContactPerson;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDRagReason;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring create a new instance each time the bean is requested. This matters
 * because module flags, the AR detail list, the invoice counter, the invoice-number range and the
 * running total are all instance fields. The long finalizeInvoices does not reset the counter or
 * the total at its start, so reusing one instance for several runs carries them over.
 */
@Service
@Scope("prototype")
public class InvoiceFinalization implements MethodObject {

    /**
     * Single space that joins the localized fragments of the progress and log messages built
     * throughout this class.
     */
    private static final String SP = " ";
    public static final String NEWLINE = "\r\n";
    /**
     * Base name handed to createLogFileForInvoice for an ordinary run. A revenue finalization
     * passes "FinalizeInvoicesForRevenue" instead, and the formatted time from sdf is passed
     * alongside the name.
     */
    private static final String PROCESSING_FILE_NAME = "FinalizeInvoices";
    /**
     * Captured when the instance is created. The constructor and finalizeInvoices read the
     * language, current business unit, plant, locale and system user profile from it, so an
     * instance works for the session that was current at construction.
     */
    private Session session = AppServer.getCurrentSession();
    /**
     * Data-access objects for headers, lines and AR records. finalizeInvoices uses them to lock
     * and load headers, read and update lines, and create AR transactions with their details. The
     * invoice-header object also numbers invoices that have no client header.
     */
    private IPDInvoiceHeader pdInvoiceHeader;
    private IPDInvoiceLine pdInvoiceLine;
    private IPDARTransaction pdARTransaction;
    private IPDARTransactionType pdARTransactionType;
    private IPDARTransactionDetail pdARTransactionDetail;
    private IPDTurnoverGroup pdTurnoverGroup;
    private IPDStatus pdStatus;
    private IPDTaxGroup pdTaxGroup;
    private IPDPlant pdPlant;
    private IPDInvoiceLineType pdInvoiceLineType;
    private IPDCountry pdCountry;
    private IPDCluster pdCluster;
    private IPDInvoiceFrequency pdInvoiceFrequency;
    private IPDCurrency pdCurrency;
    private IPDCustomerActivities pdCustomerActivities;
    private IPDPlantInvoiceLineType pdPlantInvoiceLineType;
    /**
     * Customer-side access objects. They load the customer data needed for the invoice and the
     * debtor's billing info, including the pay-by customer's. They also store the customer
     * activities whose cut-off dates move when a general invoice is finalized.
     */
    private IPDCustomer pdCustomer;
    private IPDCustomerBillingInfo pdCustomerBillingInfo;
    private IPDRagReason pdRagReason;
    private IPDReasonCode pdReasonCode;
    /**
     * Item-level access objects used by loss processing. Through them, unique and non-unique items
     * are ragged in batch, passed to makeCOGFromCompleteSettlement, flagged with the loss flag, or
     * marked as charged for loss.
     */
    private IPDUniqueItem pdUniqueItem;
    private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
    private IPDUniqueItemFlag pdUniqueItemFlag;
    private IPDNonUniqueItem pdNonUniqueItem;
    private IPDBusinessUnit pdBusinessUnit;

    /**
     * Numbers invoices that carry a client header. Invoices without one are numbered through
     * pdInvoiceHeader with the same start business unit.
     */
    private IPDClientInvoiceHeader pdClientInvoiceHeader;
    private IPDUniqueItemNonPool pdUniqueItemNonPool;
    private IPDWearerInventory pdWearerInventory;
    private IPDRouteStop pdRouteStop;
    private IPDWeekStatistics pdWeekStatistics;
    /**
     * Read only for invoices with a client. The client's billing info and its contact person
     * decide PDF export, the email status and the semicolon-joined email address list stored on
     * the header.
     */
    private IPDClientContactPerson pdClientContactPerson;
    private IPDClientBillingInfo pdClientBillingInfo;
    /**
     * Used only when the INVOICECURRENCY module is on. An invoice without header-currency rows
     * fails, and the rate lookup supplies the exchange rate and rate date written onto the AR
     * transaction.
     */
    private IPDCurrencyExchangeRate pdCurrencyExchangeRate;
    private IPDClient pdClient;
    private IPDInvoiceHeaderCurrency pdInvoiceHeaderCurrency;

    // identifies list of taxes that are used for the customers of each country
    private ArrayList taxes = null;
    /**
     * Tax authorities of the current invoice, fetched per invoice when the US tax definition is
     * active. They are passed to every turnover-group update for that invoice's lines.
     */
    private ArrayList taxAuthoritiesUS = null;
    /**
     * AR details of the invoice being processed. The field is reset to null at the top of each
     * loop pass and built by fillARTransactionDetailForInvoiceLine, with one entry per turnover
     * group and business unit. Its reference is then parked in arDetailsToBeStored until the
     * invoice's group is stored.
     */
    private ArrayList arDetails = null;
    /**
     * Module switches read at the start of the long finalizeInvoices from the start business
     * unit's plant. A failed check is logged, and for most of them the flag is set to false, so
     * the dependent step is skipped for the run.
     */
    private boolean hasEXTINVOICESTRALFORS = false;
    private boolean hasEDIFAKTOIO = false;
    private boolean hasInvoicesPerActivity;
    private boolean hasVariableServices;
    private boolean hasTextileControlling;
    private boolean hasBUDGETMGMTINVOICING;
    /**
     * True when the company short name matches the RUS customer code. Each stored invoice then
     * gets a reference derived from its invoice number, written through updateReferenceForRUS.
     */
    private boolean isRUS = false;

    /**
     * Number of invoices reported as finalized. In a simulation it counts every invoice that
     * reaches the end of its checks; otherwise it counts stored invoices that were not deleted. It
     * is never reset inside finalizeInvoices, so callers use the setter to clear it between runs.
     */
    private int numberOfFinalizedInvoices;
    /**
     * Bounds of the invoice numbers assigned in a run. Both are set only when numbers are
     * assigned, which needs changeInvoiceNumber and excludes revenue runs and zero-amount invoices
     * numbered 0. If no invoice gets a number, both keep their earlier values.
     */
    private long firstInvNo = 0;
    private long lastInvNo = 0;
    /**
     * Shared formatter for the log-file timestamp: a four-digit year, month and day, then an
     * underscore, the hour, a literal h and the minutes. It is only used inside the synchronized
     * static createLogFileForInvoice, because SimpleDateFormat must not be used by two threads at
     * once.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
    /**
     * When on, lines of type 28 get their turnover group through the six-slot service-cost subtype
     * table.
     */
    protected boolean hasSERVICECOSTS = false;
    /**
     * With RAS on, an AR transaction's route is the minimum route found for the customer up to the
     * invoice end date. Otherwise the route comes from the invoice's own route stop.
     */
    private boolean hasRAS = false;
    /**
     * Plant setting FILLARTRANSACTIONDATE. It is passed to computeArTransactionDate both when the
     * AR header is built and again after numbering, so a changed invoice date is reflected.
     */
    private int fillARTransactionDateSysSetting;
    /**
     * Set only by the 21-parameter overload and otherwise left as it was. When true, the loop
     * skips its per-group commits, so the surrounding transaction stays open for the caller.
     */
    private boolean directInvoiceAllServices;

    /**
     * When on, a stored invoice gets an external print date unless the debtor's print setting is 2
     * and external invoices are excluded.
     */
    private boolean hasExportInvoicesSMG;
    /**
     * Plant setting SHOWINVOICESONWEB. A value of 1 marks each processed header as shown on the
     * web; any other value clears the mark and records the user and the time.
     */
    private int showInvoicesOnWeb;
    /**
     * Only changes the label used for line type 11 in no-price messages.
     */
    private boolean hasEasyCare;
    private boolean hasInvoiceCurrency;
    /**
     * Plant settings for AR exchange rates. Determination 0 uses the plant currency's own rate,
     * while other values look up a dated rate between the two currencies. Date determination 0
     * uses the invoice date; other values use the day before.
     */
    protected int exchangeRateDetermination;
    protected int exchangeRateDateDetermination;
    /**
     * Server message bundle in the session language, lowercased, combined with the JVM default
     * country. The settlement and export bundles use the default locale and supply the
     * loss-processing and FOAPAL texts.
     */
    ABSResourceBundle res;
    ABSResourceBundle resSettlement;
    ABSResourceBundle resUndExport;
    /**
     * Running sum of the finalized invoice amounts. Credit-limit amounts are included under credit
     * squeeze type 1. The sum is rounded to plant-currency decimals at the end of each run but
     * never cleared, so a second run on the same instance adds to it.
     */
    private double totalAmnt = 0.0;

    /**
     * Read in one try block with the currency settings from the session's plant. If an earlier
     * read in that block throws, these keep their previous values, which on a fresh instance are
     * false.
     */
    private boolean isRestrictInvoiceDateSS;
    private boolean isAllowManualInvoiceDateSS;

    /**
     * Static, so every construction overwrites the value for all instances.
     * createLogFileForInvoice passes it as the log destination of new log files.
     */
    static int settingLogDestination;

    /**
     * Non-static, so each instance sets the level of its class's logger again.
     */
    protected Logger logger = Logger.getLogger(getClass());

    /**
     * Needs a session with a current language and a business unit with a plant. The message
     * bundle's locale and the shared log destination both come from them, and an exception from
     * the bundles or settings stops construction.
     */
    public InvoiceFinalization() throws ServerArchipelException {
        String languageCode = session.getCurrentLanguage().getCode();
        Locale defaultLocale = Locale.getDefault();
        String country = defaultLocale.getCountry();
        languageCode = languageCode.toLowerCase();
        res = ABSResourceBundle.getBundle("ServerMessages_Res", new Locale(languageCode, country));
        resSettlement = ABSResourceBundle.getBundle("CompleteSettlement_Res");
        resUndExport = ABSResourceBundle.getBundle("ExportInvoicesToUnd_Res");

        settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(session.getCurrentBusinessUnit().getPlant());
        // INFO level suppresses the debug trace of the AR creation conditions that the storing
        // loop writes for each invoice.
        logger.setLevel(Level.INFO);
    }

    /**
     * Finalizes the given invoices.
     *
     * @param proxyPL is used for showing messages to UI part.
     * @param invoices contains a list of invoices for finalization. Each invoice
     * is represented by
     * obvatia.bl.billing.InvoiceHeader object or a Long object that keeps the
     * ID of the invoice to be processed.
     * @param clusterID contains the ID of cluster the customers of which are to be
     * invoiced.
     * @param invoiceFrequencyID contains the ID of invoice frequency for which invoices
     * are to be processed.
     * @param minCustomerNr contains the minimum number of customer number. This number
     * is included in selection.
     * @param maxCustomerNr contains the maximum number of customer number. This number
     * is included in selection.
     * @param fromDate contains the date of processing.
     * @param changeInvoiceNumber whether invoice numbers are assigned
     * @return list of Invoice Header entities with total amounts to be showed to UI.
     * @throws ServerArchipelException
     * @throws Exception
     */
    public ArrayList finalizeInvoices(ProxyCallbackProgressListener proxyPL,
            ArrayList invoices,
            long clusterID,
            long invoiceFrequencyID,
            long minCustomerNr,
            long maxCustomerNr,
            Date fromDate,
            boolean changeInvoiceNumber) throws ServerArchipelException, Exception {

        // Invoices are printed, and special-order and record-lost-customer handling stay off. The
        // caller only decides whether invoice numbers are assigned.
        return finalizeInvoices(proxyPL, //ProxyCallbackProgressListener proxyPL,
                invoices, //ArrayList invoices,
                clusterID, //long clusterID,
                invoiceFrequencyID, //long invoiceFrequencyID,
                minCustomerNr, //long minCustomerNr, 
                maxCustomerNr, //long maxCustomerNr,
                fromDate, //Date fromDate,
                changeInvoiceNumber, //boolean changeInvoiceNumber,
                false, //boolean calledFromSpecialOrder,
                false, //boolean calledFromRecordLostCustomer,
                true //boolean printInvoices
        );
    }

    /**
     * Finalizes the given invoices.
     *
     * @param proxyPL is used for showing messages to UI part.
     * @param invoices contains a list of invoices for finalization. Each invoice
     * is represented by
     * obvatia.bl.billing.InvoiceHeader object or a Long object that keeps the
     * ID of the invoice to be processed.
     * @param clusterID contains the ID of cluster the customers of which are to be
     * invoiced.
     * @param invoiceFrequencyID contains the ID of invoice frequency for which invoices
     * are to be processed.
     * @param minCustomerNr contains the minimum number of customer number. This number
     * is included in selection.
     * @param maxCustomerNr contains the maximum number of customer number. This number
     * is included in selection.
     * @param fromDate contains the date of processing.
     * @param printInvoices contains a flag for printing invoice.
     * @return list of Invoice Header entities with total amounts to be showed to UI.
     * @throws ServerArchipelException
     * @throws Exception
     */
    public ArrayList finalizeInvoices(ProxyCallbackProgressListener proxyPL,
            ArrayList invoices,
            long clusterID,
            long invoiceFrequencyID,
            long minCustomerNr,
            long maxCustomerNr,
            boolean printInvoices,
            Date fromDate) throws ServerArchipelException, Exception {

        // The position of printInvoices before fromDate is what distinguishes this signature from
        // the shorter ones. Invoice numbers are assigned here in every case, and special-order and
        // record-lost-customer handling stay off.
        return finalizeInvoices(proxyPL, //ProxyCallbackProgressListener proxyPL,
                invoices, //ArrayList invoices,
                clusterID, //long clusterID,
                invoiceFrequencyID, //long invoiceFrequencyID,
                minCustomerNr, //long minCustomerNr, 
                maxCustomerNr, //long maxCustomerNr,
                fromDate, //Date fromDate,
                true, //boolean changeInvoiceNumber,
                false, //boolean calledFromSpecialOrder,
                false, //boolean calledFromRecordLostCustomer,
                printInvoices //boolean printInvoices
        );
    }

    /**
     * Finalizes the given invoices.
     *
     * @param proxyPL is used for showing messages to UI part.
     * @param invoices contains a list of invoices for finalization. Each invoice
     * is represented by
     * obvatia.bl.billing.InvoiceHeader object or a Long object that keeps the
     * ID of the invoice to be processed.
     * @param clusterID contains the ID of cluster the customers of which are to be
     * invoiced.
     * @param invoiceFrequencyID contains the ID of invoice frequency for which invoices
     * are to be processed.
     * @param minCustomerNr contains the minimum number of customer number. This number
     * is included in selection.
     * @param maxCustomerNr contains the maximum number of customer number. This number
     * is included in selection.
     * @param fromDate contains the date of processing.
     * @param printInvoices contains a flag for printing invoice.
     * @param toDate contains the end of the processed date range.
     * @param pwbCustomers
     * @param pwbClients
     * @param minClientNo
     * @param maxClientNo
     * @param includeExternalInvoices
     * @param includePayByInvoices
     * @param startBusinessUnit
     * @param finalizeRevenueInvoices
     * @param postRevenueToLedger
     * @param fillWeekStatistics
     * @return
     * @throws ServerArchipelException
     * @throws Exception
     */
    public ArrayList finalizeInvoices(ProxyCallbackProgressListener proxyPL,
            ArrayList invoices,
            long clusterID,
            long invoiceFrequencyID,
            long minCustomerNr,
            long maxCustomerNr,
            boolean printInvoices,
            Date fromDate,
            Date toDate,
            boolean pwbCustomers,
            boolean pwbClients,
            long minClientNo,
            long maxClientNo,
            boolean includeExternalInvoices,
            boolean includePayByInvoices,
            BusinessUnit startBusinessUnit,
            boolean finalizeRevenueInvoices,
            boolean postRevenueToLedger,
            boolean fillWeekStatistics
    ) throws ServerArchipelException, Exception {

        // Same as the next overload with directInvoiceAllServices false, so the loop commits after
        // each stored invoice group.
        return finalizeInvoices(proxyPL,
                invoices,
                clusterID,
                invoiceFrequencyID,
                minCustomerNr,
                maxCustomerNr,
                printInvoices,
                fromDate,
                toDate,
                pwbCustomers,
                pwbClients,
                minClientNo,
                maxClientNo,
                includeExternalInvoices,
                includePayByInvoices,
                startBusinessUnit,
                finalizeRevenueInvoices,
                postRevenueToLedger,
                fillWeekStatistics,
                false // directInvoiceAllServices
        );
    }

    /**
     * Finalizes the given invoices.
     *
     * @param proxyPL is used for showing messages to UI part.
     * @param invoices contains a list of invoices for finalization. Each invoice
     * is represented by
     * obvatia.bl.billing.InvoiceHeader object or a Long object that keeps the
     * ID of the invoice to be processed.
     * @param clusterID contains the ID of cluster the customers of which are to be
     * invoiced.
     * @param invoiceFrequencyID contains the ID of invoice frequency for which invoices
     * are to be processed.
     * @param minCustomerNr contains the minimum number of customer number. This number
     * is included in selection.
     * @param maxCustomerNr contains the maximum number of customer number. This number
     * is included in selection.
     * @param fromDate contains the date of processing.
     * @param printInvoices contains a flag for printing invoice.
     * @param toDate contains the end of the processed date range.
     * @param pwbCustomers
     * @param pwbClients
     * @param minClientNo
     * @param maxClientNo
     * @param includeExternalInvoices
     * @param includePayByInvoices
     * @param startBusinessUnit
     * @param finalizeRevenueInvoices
     * @param postRevenueToLedger
     * @param fillWeekStatistics
     * @param directInvoiceAllServices
     * @return
     * @throws ServerArchipelException
     * @throws Exception
     */
    public ArrayList finalizeInvoices(ProxyCallbackProgressListener proxyPL,
            ArrayList invoices,
            long clusterID,
            long invoiceFrequencyID,
            long minCustomerNr,
            long maxCustomerNr,
            boolean printInvoices,
            Date fromDate,
            Date toDate,
            boolean pwbCustomers,
            boolean pwbClients,
            long minClientNo,
            long maxClientNo,
            boolean includeExternalInvoices,
            boolean includePayByInvoices,
            BusinessUnit startBusinessUnit,
            boolean finalizeRevenueInvoices,
            boolean postRevenueToLedger,
            boolean fillWeekStatistics,
            boolean directInvoiceAllServices) throws ServerArchipelException, Exception {

        // Passes no caller log, so the long method creates its own log file and closes it before
        // it returns its result.
        return finalizeInvoices(proxyPL,
                invoices,
                clusterID,
                invoiceFrequencyID,
                minCustomerNr,
                maxCustomerNr,
                printInvoices,
                fromDate,
                toDate,
                pwbCustomers,
                pwbClients,
                minClientNo,
                maxClientNo,
                includeExternalInvoices,
                includePayByInvoices,
                startBusinessUnit,
                finalizeRevenueInvoices,
                postRevenueToLedger,
                fillWeekStatistics,
                directInvoiceAllServices,
                null
        );
    }

    /**
     * @param proxyPL
     * @param invoices
     * @param clusterID
     * @param invoiceFrequencyID
     * @param minCustomerNr
     * @param maxCustomerNr
     * @param printInvoices
     * @param fromDate
     * @param toDate
     * @param pwbCustomers
     * @param pwbClients
     * @param minClientNo
     * @param maxClientNo
     * @param includeExternalInvoices
     * @param includePayByInvoices
     * @param startBusinessUnit
     * @param finalizeRevenueInvoices
     * @param postRevenueToLedger
     * @param fillWeekStatistics
     * @param directInvoiceAllServices
     * @param logProcessing
     * @return
     * @throws ServerArchipelException
     * @throws Exception
     */
    public ArrayList finalizeInvoices(ProxyCallbackProgressListener proxyPL,
            ArrayList invoices,
            long clusterID,
            long invoiceFrequencyID,
            long minCustomerNr,
            long maxCustomerNr,
            boolean printInvoices,
            Date fromDate,
            Date toDate,
            boolean pwbCustomers,
            boolean pwbClients,
            long minClientNo,
            long maxClientNo,
            boolean includeExternalInvoices,
            boolean includePayByInvoices,
            BusinessUnit startBusinessUnit,
            boolean finalizeRevenueInvoices,
            boolean postRevenueToLedger,
            boolean fillWeekStatistics,
            boolean directInvoiceAllServices,
            ScheduledProcessLogFile logProcessing) throws ServerArchipelException, Exception {

        // Stored in a field rather than passed on. The other overloads never assign it, so the
        // instance keeps the value from its last call through here. True stops the loop from
        // committing.
        this.directInvoiceAllServices = directInvoiceAllServices;

        // Chooses the settings for the long method: numbers are assigned, special-order and
        // record-lost-customer handling are off, it is not a simulation, and the job ID is -1. The
        // given log goes on as logProcessingDirect, so when it is non-null the long method writes
        // into it but leaves closing it to the caller.
        return finalizeInvoices(proxyPL,
                invoices,
                clusterID,
                invoiceFrequencyID,
                minCustomerNr,
                maxCustomerNr,
                fromDate,
                true,
                false,
                false,
                printInvoices,
                toDate,
                pwbCustomers,
                pwbClients,
                minClientNo,
                maxClientNo,
                includeExternalInvoices,
                includePayByInvoices,
                false,
                false,
                -1,
                startBusinessUnit,
                finalizeRevenueInvoices,
                postRevenueToLedger,
                fillWeekStatistics,
                logProcessing);
    }

    /**
     * Finalizes the given invoices.
     *
     * @param proxyPL is used for showing messages to UI part.
     * @param invoices contains a list of invoices for finalization. Each invoice
     * is represented by
     * obvatia.bl.billing.InvoiceHeader object or a Long object that keeps the
     * ID of the invoice to be processed.
     * @param clusterID contains the ID of cluster the customers of which are to be
     * invoiced.
     * @param invoiceFrequencyID contains the ID of invoice frequency for which invoices
     * are to be processed.
     * @param minCustomerNr contains the minimum number of customer number. This number
     * is included in selection.
     * @param maxCustomerNr contains the maximum number of customer number. This number
     * is included in selection.
     * @param fromDate contains the date of processing.
     * @return list of Invoice Header entities with total amounts to be showed to UI.
     * @throws ServerArchipelException
     * @throws Exception
     */
    public ArrayList finalizeInvoices(ProxyCallbackProgressListener proxyPL,
            ArrayList invoices,
            long clusterID,
            long invoiceFrequencyID,
            long minCustomerNr,
            long maxCustomerNr,
            Date fromDate) throws ServerArchipelException, Exception {
        // Shortest entry point. Numbers are assigned, invoices are printed, and there is no
        // special-order or record-lost-customer handling.
        return finalizeInvoices(proxyPL, //ProxyCallbackProgressListener proxyPL,
                invoices, //ArrayList invoices,
                clusterID, //long clusterID,
                invoiceFrequencyID, //long invoiceFrequencyID,
                minCustomerNr, //long minCustomerNr, 
                maxCustomerNr, //long maxCustomerNr,
                fromDate, //Date fromDate,
                true, //boolean changeInvoiceNumber,
                false, //boolean calledFromSpecialOrder,
                false, //boolean calledFromRecordLostCustomer,
                true //boolean printInvoices
        );
    }

    /**
     * Finalizes the given invoices.
     *
     * @param proxyPL is used for showing messages to UI part.
     * @param invoices contains a list of invoices for finalization. Each invoice
     * is represented by
     * obvatia.bl.billing.InvoiceHeader object or a Long object that keeps the
     * ID of the invoice to be processed.
     * @param clusterID contains the ID of cluster the customers of which are to be
     * invoiced.
     * @param invoiceFrequencyID contains the ID of invoice frequency for which invoices
     * are to be processed.
     * @param minCustomerNr contains the minimum number of customer number. This number
     * is included in selection.
     * @param maxCustomerNr contains the maximum number of customer number. This number
     * is included in selection.
     * @param fromDate contains the date of processing.
     * @param changeInvoiceNumber
     * @param calledFromSpecialOrder
     * @return list of Invoice Header entities with total amounts to be showed to UI.
     * @throws ServerArchipelException
     * @throws IOException
     */
    public ArrayList finalizeInvoices(ProxyCallbackProgressListener proxyPL,
            ArrayList invoices,
            long clusterID,
            long invoiceFrequencyID,
            long minCustomerNr,
            long maxCustomerNr,
            Date fromDate,
            boolean changeInvoiceNumber,
            boolean calledFromSpecialOrder) throws ServerArchipelException, IOException {
        // calledFromSpecialOrder makes the long method throw a ServerArchipelException when an
        // invoice fails, instead of rolling back and continuing with the next invoice. Printing
        // stays on.
        return finalizeInvoices(proxyPL, //ProxyCallbackProgressListener proxyPL,
                invoices, //ArrayList invoices,
                clusterID, //long clusterID,
                invoiceFrequencyID, //long invoiceFrequencyID,
                minCustomerNr, //long minCustomerNr, 
                maxCustomerNr, //long maxCustomerNr,
                fromDate, //Date fromDate,
                changeInvoiceNumber, //boolean changeInvoiceNumber,
                calledFromSpecialOrder, //boolean calledFromSpecialOrder,
                false, //boolean calledFromRecordLostCustomer,
                true //boolean printInvoices
        );
    }

    /**
     * Finalizes the given invoices.
     *
     * @param proxyPL is used for showing messages to UI part.
     * @param invoices contains a list of invoices for finalization. Each invoice
     * is represented by
     * obvatia.bl.billing.InvoiceHeader object or a Long object that keeps the
     * ID of the invoice to be processed.
     * @param clusterID contains the ID of cluster the customers of which are to be
     * invoiced.
     * @param invoiceFrequencyID contains the ID of invoice frequency for which invoices
     * are to be processed.
     * @param minCustomerNr contains the minimum number of customer number. This number
     * is included in selection.
     * @param maxCustomerNr contains the maximum number of customer number. This number
     * is included in selection.
     * @param fromDate contains the date of processing.
     * @param changeInvoiceNumber
     * @param calledFromSpecialOrder
     * @param calledFromRecordLostCustomer
     * @param printInvoices
     * @return list of Invoice Header entities with total amounts to be showed to UI.
     * @throws ServerArchipelException
     * @throws IOException
     */
    public ArrayList finalizeInvoices(ProxyCallbackProgressListener proxyPL,
            ArrayList invoices,
            long clusterID,
            long invoiceFrequencyID,
            long minCustomerNr,
            long maxCustomerNr,
            Date fromDate,
            boolean changeInvoiceNumber,
            boolean calledFromSpecialOrder,
            boolean calledFromRecordLostCustomer,
            boolean printInvoices) throws ServerArchipelException, IOException {
        // Fills the remaining options with neutral values. These are: no end date, customer
        // reporting only, no client range, external and pay-by invoices excluded from printing, no
        // simulation, job ID -1, the session's business unit, and no revenue or week-statistics
        // handling.
        return finalizeInvoices(proxyPL, //ProxyCallbackProgressListener proxyPL,
                invoices, //ArrayList invoices,
                clusterID, //long clusterID,
                invoiceFrequencyID, //long invoiceFrequencyID,
                minCustomerNr, //long minCustomerNr, 
                maxCustomerNr, //long maxCustomerNr,
                fromDate, //Date fromDate,
                changeInvoiceNumber, //boolean changeInvoiceNumber,
                calledFromSpecialOrder, //boolean calledFromSpecialOrder,
                calledFromRecordLostCustomer, //boolean calledFromRecordLostCustomer,
                printInvoices, //boolean printInvoices,
                null, //Date toDate,
                true, //boolean pwbCustomers,
                false, //boolean pwbClients,
                -1, //long minClientNo,
                -1, //long maxClientNo,
                false, //boolean includeExternalInvoices,
                false, //boolean includePayByInvoices,
                false, //boolean simulationJob,
                false, //boolean isRunFromInvoiceJob,
                -1, //long absLogProcessJob_ID,
                null, //startBusinessUnit,
                false, //boolean finalizeRevenueInvoices,
                false, //boolean postRevenueToLedger,
                false //fillWeekStatistics
        );
    }

    /**
     * Finalizes the given invoices.
     *
     * @param proxyPL is used for showing messages to UI part.
     * @param invoices contains a list of invoices for finalization. Each invoice
     * is represented by
     * obvatia.bl.billing.InvoiceHeader object or a Long object that keeps the
     * ID of the invoice to be processed.
     * @param clusterID contains the ID of cluster the customers of which are to be
     * invoiced.
     * @param invoiceFrequencyID contains the ID of invoice frequency for which invoices
     * are to be processed.
     * @param minCustomerNr contains the minimum number of customer number. This number
     * is included in selection.
     * @param maxCustomerNr contains the maximum number of customer number. This number
     * is included in selection.
     * @param fromDate contains the date of processing.
     * @param changeInvoiceNumber
     * @param calledFromSpecialOrder
     * @param calledFromRecordLostCustomer
     * @param printInvoices
     * @param toDate
     * @param pwbCustomers
     * @param pwbClients
     * @param minClientNo
     * @param maxClientNo
     * @param includeExternalInvoices
     * @param includePayByInvoices
     * @param simulationJob
     * @param isRunFromInvoiceJob
     * @param absLogProcessJob_ID
     * @param startBusinessUnit
     * @param finalizeRevenueInvoices
     * @param postRevenueToLedger
     * @param fillWeekStatistics
     * @return list of Invoice Header entities with total amounts to be showed to UI.
     * @throws ServerArchipelException
     * @throws IOException
     */
    public ArrayList finalizeInvoices(ProxyCallbackProgressListener proxyPL,
            ArrayList invoices,
            long clusterID,
            long invoiceFrequencyID,
            long minCustomerNr,
            long maxCustomerNr,
            Date fromDate,
            boolean changeInvoiceNumber,
            boolean calledFromSpecialOrder,
            boolean calledFromRecordLostCustomer,
            boolean printInvoices,
            Date toDate,
            boolean pwbCustomers,
            boolean pwbClients,
            long minClientNo,
            long maxClientNo,
            boolean includeExternalInvoices,
            boolean includePayByInvoices,
            boolean simulationJob,
            boolean isRunFromInvoiceJob,
            long absLogProcessJob_ID,
            BusinessUnit startBusinessUnit,
            boolean finalizeRevenueInvoices,
            boolean postRevenueToLedger,
            boolean fillWeekStatistics
    ) throws ServerArchipelException, IOException {
        // Adds no caller log and fromMaintainInvoices false. The debtor's billing info therefore
        // decides whether each stored invoice is skipped for printing.
        return finalizeInvoices(proxyPL, //ProxyCallbackProgressListener proxyPL,
                invoices, //ArrayList invoices,
                clusterID, //long clusterID,
                invoiceFrequencyID, //long invoiceFrequencyID,
                minCustomerNr, //long minCustomerNr, 
                maxCustomerNr, //long maxCustomerNr,
                fromDate, //Date fromDate,
                changeInvoiceNumber, //boolean changeInvoiceNumber,
                calledFromSpecialOrder, //boolean calledFromSpecialOrder,
                calledFromRecordLostCustomer, //boolean calledFromRecordLostCustomer,
                printInvoices, //boolean printInvoices,
                toDate, //Date toDate,
                pwbCustomers, //boolean pwbCustomers,
                pwbClients, //boolean pwbClients,
                minClientNo, //long minClientNo,
                maxClientNo, //long maxClientNo,
                includeExternalInvoices, //boolean includeExternalInvoices,
                includePayByInvoices, //boolean includePayByInvoices,
                simulationJob, //boolean simulationJob,
                isRunFromInvoiceJob, //boolean isRunFromInvoiceJob,
                absLogProcessJob_ID, //long absLogProcessJob_ID,
                startBusinessUnit, //startBusinessUnit,
                finalizeRevenueInvoices, //boolean finalizeRevenueInvoices,
                postRevenueToLedger, //boolean postRevenueToLedger,
                fillWeekStatistics, //fillWeekStatistics,
                null, // ScheduledProcessLogFile logProcessingDirect
                false //fromMaintainInvoices
        );
    }

    /**
     * Finalizes the given invoices.
     *
     * @param proxyPL is used for showing messages to UI part.
     * @param invoices contains a list of invoices for finalization. Each invoice
     * is represented by
     * obvatia.bl.billing.InvoiceHeader object or a Long object that keeps the
     * ID of the invoice to be processed.
     * @param clusterID contains the ID of cluster the customers of which are to be
     * invoiced.
     * @param invoiceFrequencyID contains the ID of invoice frequency for which invoices
     * are to be processed.
     * @param minCustomerNr contains the minimum number of customer number. This number
     * is included in selection.
     * @param maxCustomerNr contains the maximum number of customer number. This number
     * is included in selection.
     * @param fromDate contains the date of processing.
     * @param changeInvoiceNumber
     * @param calledFromSpecialOrder
     * @param calledFromRecordLostCustomer
     * @param printInvoices
     * @param toDate
     * @param pwbCustomers
     * @param pwbClients
     * @param minClientNo
     * @param maxClientNo
     * @param includeExternalInvoices
     * @param includePayByInvoices
     * @param simulationJob
     * @param isRunFromInvoiceJob
     * @param absLogProcessJob_ID
     * @param startBusinessUnit
     * @param finalizeRevenueInvoices
     * @param postRevenueToLedger
     * @param fillWeekStatistics
     * @param fromMaintainInvoices
     * @return list of Invoice Header entities with total amounts to be shown to UI.
     * @throws ServerArchipelException
     * @throws IOException
     */
    public ArrayList finalizeInvoices(ProxyCallbackProgressListener proxyPL,
            ArrayList invoices,
            long clusterID,
            long invoiceFrequencyID,
            long minCustomerNr,
            long maxCustomerNr,
            Date fromDate,
            boolean changeInvoiceNumber,
            boolean calledFromSpecialOrder,
            boolean calledFromRecordLostCustomer,
            boolean printInvoices,
            Date toDate,
            boolean pwbCustomers,
            boolean pwbClients,
            long minClientNo,
            long maxClientNo,
            boolean includeExternalInvoices,
            boolean includePayByInvoices,
            boolean simulationJob,
            boolean isRunFromInvoiceJob,
            long absLogProcessJob_ID,
            BusinessUnit startBusinessUnit,
            boolean finalizeRevenueInvoices,
            boolean postRevenueToLedger,
            boolean fillWeekStatistics,
            boolean fromMaintainInvoices
    ) throws ServerArchipelException, IOException {
        // fromMaintainInvoices true turns off the print-skip rules and leaves the print date empty
        // for every stored invoice, whatever printInvoices says.
        return finalizeInvoices(proxyPL, //ProxyCallbackProgressListener proxyPL,
                invoices, //ArrayList invoices,
                clusterID, //long clusterID,
                invoiceFrequencyID, //long invoiceFrequencyID,
                minCustomerNr, //long minCustomerNr, 
                maxCustomerNr, //long maxCustomerNr,
                fromDate, //Date fromDate,
                changeInvoiceNumber, //boolean changeInvoiceNumber,
                calledFromSpecialOrder, //boolean calledFromSpecialOrder,
                calledFromRecordLostCustomer, //boolean calledFromRecordLostCustomer,
                printInvoices, //boolean printInvoices,
                toDate, //Date toDate,
                pwbCustomers, //boolean pwbCustomers,
                pwbClients, //boolean pwbClients,
                minClientNo, //long minClientNo,
                maxClientNo, //long maxClientNo,
                includeExternalInvoices, //boolean includeExternalInvoices,
                includePayByInvoices, //boolean includePayByInvoices,
                simulationJob, //boolean simulationJob,
                isRunFromInvoiceJob, //boolean isRunFromInvoiceJob,
                absLogProcessJob_ID, //long absLogProcessJob_ID,
                startBusinessUnit, //startBusinessUnit,
                finalizeRevenueInvoices, //boolean finalizeRevenueInvoices,
                postRevenueToLedger, //boolean postRevenueToLedger,
                fillWeekStatistics, //fillWeekStatistics,
                null, // ScheduledProcessLogFile logProcessingDirect
                fromMaintainInvoices //fromMaintainInvoices
        );
    }

    /**
     * Finalizes the given invoices.
     *
     * @param proxyPL is used for showing messages to UI part.
     * @param invoices contains a list of invoices for finalization. Each invoice
     * is represented by
     * obvatia.bl.billing.InvoiceHeader object or a Long object that keeps the
     * ID of the invoice to be processed.
     * @param clusterID contains the ID of cluster the customers of which are to be
     * invoiced.
     * @param invoiceFrequencyID contains the ID of invoice frequency for which invoices
     * are to be processed.
     * @param minCustomerNr contains the minimum number of customer number. This number
     * is included in selection.
     * @param maxCustomerNr contains the maximum number of customer number. This number
     * is included in selection.
     * @param fromDate contains the date of processing.
     * @param changeInvoiceNumber
     * @param calledFromSpecialOrder
     * @param calledFromRecordLostCustomer
     * @param printInvoices
     * @param toDate
     * @param pwbCustomers
     * @param pwbClients
     * @param minClientNo
     * @param maxClientNo
     * @param includeExternalInvoices
     * @param includePayByInvoices
     * @param simulationJob
     * @param isRunFromInvoiceJob
     * @param absLogProcessJob_ID
     * @param startBusinessUnit
     * @param finalizeRevenueInvoices
     * @param postRevenueToLedger
     * @param fillWeekStatistics
     * @param logProcessingDirect
     * @return list of Invoice Header entities with total amounts to be shown to UI.
     * @throws ServerArchipelException
     * @throws IOException
     */
    public ArrayList finalizeInvoices(ProxyCallbackProgressListener proxyPL,
            ArrayList invoices,
            long clusterID,
            long invoiceFrequencyID,
            long minCustomerNr,
            long maxCustomerNr,
            Date fromDate,
            boolean changeInvoiceNumber,
            boolean calledFromSpecialOrder,
            boolean calledFromRecordLostCustomer,
            boolean printInvoices,
            Date toDate,
            boolean pwbCustomers,
            boolean pwbClients,
            long minClientNo,
            long maxClientNo,
            boolean includeExternalInvoices,
            boolean includePayByInvoices,
            boolean simulationJob,
            boolean isRunFromInvoiceJob,
            long absLogProcessJob_ID,
            BusinessUnit startBusinessUnit,
            boolean finalizeRevenueInvoices,
            boolean postRevenueToLedger,
            boolean fillWeekStatistics,
            ScheduledProcessLogFile logProcessingDirect
    ) throws ServerArchipelException, IOException {
        // Passes the caller's log through. When it is non-null, the final count and total lines
        // are not written, and the log is not closed here.
        return finalizeInvoices(proxyPL, //ProxyCallbackProgressListener proxyPL,
                invoices, //ArrayList invoices,
                clusterID, //long clusterID,
                invoiceFrequencyID, //long invoiceFrequencyID,
                minCustomerNr, //long minCustomerNr, 
                maxCustomerNr, //long maxCustomerNr,
                fromDate, //Date fromDate,
                changeInvoiceNumber, //boolean changeInvoiceNumber,
                calledFromSpecialOrder, //boolean calledFromSpecialOrder,
                calledFromRecordLostCustomer, //boolean calledFromRecordLostCustomer,
                printInvoices, //boolean printInvoices,
                toDate, //Date toDate,
                pwbCustomers, //boolean pwbCustomers,
                pwbClients, //boolean pwbClients,
                minClientNo, //long minClientNo,
                maxClientNo, //long maxClientNo,
                includeExternalInvoices, //boolean includeExternalInvoices,
                includePayByInvoices, //boolean includePayByInvoices,
                simulationJob, //boolean simulationJob,
                isRunFromInvoiceJob, //boolean isRunFromInvoiceJob,
                absLogProcessJob_ID, //long absLogProcessJob_ID,
                startBusinessUnit, //startBusinessUnit,
                finalizeRevenueInvoices, //boolean finalizeRevenueInvoices,
                postRevenueToLedger, //boolean postRevenueToLedger,
                fillWeekStatistics, //fillWeekStatistics,
                logProcessingDirect, // ScheduledProcessLogFile logProcessingDirect
                false //fromMaintainInvoices
        );
    }

    /**
     * Finalizes the given invoices.
     *
     * @param proxyPL is used for showing messages to UI part.
     * @param invoices contains a list of invoices for finalization. Each invoice
     * is represented by
     * obvatia.bl.billing.InvoiceHeader object or a Long object that keeps the
     * ID of the invoice to be processed.
     * @param clusterID contains the ID of cluster the customers of which are to be
     * invoiced.
     * @param invoiceFrequencyID contains the ID of invoice frequency for which invoices
     * are to be processed.
     * @param minCustomerNr contains the minimum number of customer number. This number
     * is included in selection.
     * @param maxCustomerNr contains the maximum number of customer number. This number
     * is included in selection.
     * @param fromDate contains the date of processing.
     * @param changeInvoiceNumber
     * @param calledFromSpecialOrder
     * @param calledFromRecordLostCustomer
     * @param printInvoices
     * @param toDate
     * @param pwbCustomers
     * @param pwbClients
     * @param minClientNo
     * @param maxClientNo
     * @param includeExternalInvoices
     * @param includePayByInvoices
     * @param simulationJob
     * @param isRunFromInvoiceJob
     * @param absLogProcessJob_ID
     * @param startBusinessUnit
     * @param finalizeRevenueInvoices
     * @param postRevenueToLedger
     * @param fillWeekStatistics
     * @param logProcessingDirect
     * @param fromMaintainInvoices
     * @return list of Invoice Header entities with total amounts to be showed to UI.
     * @throws ServerArchipelException
     * @throws java.io.IOException
     */
    public ArrayList finalizeInvoices(ProxyCallbackProgressListener proxyPL,
            ArrayList invoices,
            long clusterID,
            long invoiceFrequencyID,
            long minCustomerNr,
            long maxCustomerNr,
            Date fromDate,
            boolean changeInvoiceNumber,
            boolean calledFromSpecialOrder,
            boolean calledFromRecordLostCustomer,
            boolean printInvoices,
            Date toDate,
            boolean pwbCustomers,
            boolean pwbClients,
            long minClientNo,
            long maxClientNo,
            boolean includeExternalInvoices,
            boolean includePayByInvoices,
            boolean simulationJob,
            boolean isRunFromInvoiceJob,
            long absLogProcessJob_ID,
            BusinessUnit startBusinessUnit,
            boolean finalizeRevenueInvoices,
            boolean postRevenueToLedger,
            boolean fillWeekStatistics,
            ScheduledProcessLogFile logProcessingDirect,
            boolean fromMaintainInvoices) throws ServerArchipelException, IOException {

        // Every plant-level module check and most settings below are read for this business unit's
        // plant. A null start unit therefore means the session's current unit.
        if (startBusinessUnit == null) {
            startBusinessUnit = session.getCurrentBusinessUnit();
        }
        ArrayList plantInvoiceLineTypes = null;
        try {
            // Each module check has its own try, so a failing check only disables that one module
            // and logs the error instead of stopping the run.
            hasEXTINVOICESTRALFORS = AppServer.getInstance().hasModule(startBusinessUnit.getPlant().getCode(), "EXTINVOICESTRALFORS");
        } catch (Exception ex) {
            hasEXTINVOICESTRALFORS = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check EXTINVOICESTRALFORS module");
        }
        try {
            hasEDIFAKTOIO = AppServer.getInstance().hasModule(startBusinessUnit.getPlant().getCode(), "EDIFAKTOIO");
        } catch (Exception ex) {
            hasEDIFAKTOIO = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check EDIFAKTOIO module");
        }
        try {
            hasInvoicesPerActivity = AppServer.getInstance().hasModule(startBusinessUnit.getPlant().getCode(), "INVOICEPERACTIVITY");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check INVOICEPERACTIVITY module!");
        }

        try {
            hasVariableServices = AppServer.getInstance().hasModule(startBusinessUnit.getPlant().getCode(), "VARIABLESERVICES");
        } catch (Exception ex) {
            hasVariableServices = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check VARIABLESERVICES module!");
        }

        try {
            hasTextileControlling = AppServer.getInstance().hasModule(startBusinessUnit.getPlant().getCode(), "TEXTILECONTROLLING");
        } catch (Exception ex) {
            hasTextileControlling = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check  TEXTILECONTROLLING module!");
        }

        try {
            hasBUDGETMGMTINVOICING = AppServer.getInstance().hasModule(startBusinessUnit.getPlant().getCode(), "BUDGETMGMTINVOICING");
        } catch (Exception ex) {
            hasBUDGETMGMTINVOICING = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check  BUDGETMGMTINVOICING module!");
        }
        // BUDGETMGMTINVOICING counts as textile controlling. Either module enables the budget
        // subtype table used for line type 31.
        hasTextileControlling = hasTextileControlling || hasBUDGETMGMTINVOICING;

        // Decided by the company short name, not by a module, and kept for the whole run.
        isRUS = CustomerCode.RUS.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());

        try {
            hasSERVICECOSTS = AppServer.getInstance().hasModule(startBusinessUnit.getPlant().getCode(), "SERVICECOSTS");
        } catch (Exception ex) {
            hasSERVICECOSTS = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check SERVICECOSTS module!");
        }

        try {
            hasRAS = AppServer.getInstance().hasModule(startBusinessUnit.getPlant().getCode(), "RAS");
        } catch (Exception ex) {
            hasRAS = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check RAS module!");
        }

        hasExportInvoicesSMG = false;
        try {
            hasExportInvoicesSMG = AppServer.getInstance().hasModule(startBusinessUnit.getPlant().getCode(), "EXPORTINVOICESSMG");
        } catch (Exception ex) {
            hasExportInvoicesSMG = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check EXPORTINVOICESSMG module!");
        }

        // This setting, EASYCARE and the five settings below are read from the session's plant,
        // not from startBusinessUnit's plant like the checks above. The two differ only when a
        // different start unit is passed in.
        try {
            showInvoicesOnWeb = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "SHOWINVOICESONWEB");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            showInvoicesOnWeb = 0;
        }

        hasEasyCare = false;
        try {
            hasEasyCare = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Cannot check module EASYCARE");
        }

        // A single try covers all five reads. If one throws, the reads after it keep their
        // previous values, and only the message is logged.
        try {
            hasInvoiceCurrency = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "INVOICECURRENCY");
            exchangeRateDetermination = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXCHANGERATEDETERMINATION");
            exchangeRateDateDetermination = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXCHRATEDATEDETERMINATION");
            isAllowManualInvoiceDateSS = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "ALLOWMANUALINVOICEDATE");
            isRestrictInvoiceDateSS = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "RESTRICTINVOICEDATE");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }

        // Reused for every message below. The date-range message is sent even when neither date is
        // set, in which case msg still holds the text built just before it.
        String msg = null;
        ScheduledProcessLogFile logProcessing = null;
        int i;

        // Without a caller log, the method creates its own log file, named for revenue or normal
        // finalization, and tags it with the job ID. On the early-return paths below it closes
        // only a log it created itself.
        if (logProcessingDirect == null) {
            logProcessing = createLogFileForInvoice(finalizeRevenueInvoices ? "FinalizeInvoicesForRevenue" : PROCESSING_FILE_NAME, absLogProcessJob_ID);
        } else {
            logProcessing = logProcessingDirect;
        }

        ArrayList invoiceLineSubTypesRepair = null;
        ArrayList invoiceLineSubTypesBudget = null;
        ArrayList invoiceLineSubTypesServiceCosts = null;

        ArrayList invoiceLineSubTypesLoss = null;

        ArrayList<InvoiceLineSubType> invoiceLineSubTypesEmblem = null;

        try {
            // Without any invoice line types for the plant, the turnover-group table cannot be
            // built. The run therefore stops before any invoice is locked.
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("plant", 1, startBusinessUnit.getPlant().getID(), 9);
            plantInvoiceLineTypes = pdPlantInvoiceLineType.getCollection(sc);
            if (plantInvoiceLineTypes == null || plantInvoiceLineTypes.size() == 0) {
                showMessage(proxyPL, logProcessing, res.getString("msgNo_invoice_line"), true);
                if (logProcessingDirect == null) {
                    closeLog(logProcessing);
                }
                return null;
            }
            // Locks headers before any work in a non-simulation run. If the list holds
            // InvoiceHeader objects, their IDs are collected. If it holds none, the list itself,
            // expected to contain Long IDs, is passed to lockInvoiceHeaders.
            if (!simulationJob) {
                ArrayList invoicesIDs = new ArrayList();
                for (Object ih : invoices) {
                    if (ih instanceof InvoiceHeader) {
                        invoicesIDs.add(((InvoiceHeader) ih).getID());
                    }
                }
                if (invoicesIDs.size() > 0) {
                    pdInvoiceHeader.lockInvoiceHeaders(invoicesIDs);
                } else {
                    pdInvoiceHeader.lockInvoiceHeaders(invoices);
                }
            }
        } catch (Exception e) {
            // A failure while loading line types or locking ends the run with null after logging.
            // With a null invoice list and no simulation, the loop over the list throws and also
            // ends here.
            showMessage(proxyPL, logProcessing, res.getString("msgError_getting_invoice"), true);
            showMessage(proxyPL, logProcessing, res.getString("msgError") + SP + e.getMessage(), true);
            if (logProcessingDirect == null) {
                closeLog(logProcessing);
            }
            ExceptionHandlerServer.handle(e, res.getString("msgFinalization_Invoices"), res.getString("msgError_getting_invoice"), false, true);
            return null;
        }

        // An empty list returns null, the same value the error paths return, so a caller cannot
        // tell "nothing to do" from a failure by the result alone.
        if ((invoices == null) || (invoices.size() <= 0)) {
            msg = res.getString("msgNo_test_invoices");
            showMessage(proxyPL, logProcessing, msg, false);
            if (logProcessingDirect == null) {
                closeLog(logProcessing);
            }
            return null;
        } else {
            // The progress bar gets one step per list entry, and the loop advances it for every
            // entry, including consolidated invoices that are skipped.
            if (proxyPL != null) {
                proxyPL.setNoOfSubunitsBar(invoices.size());
            }
            msg = res.getString("msgInvoice_Business_Unit") + SP + startBusinessUnit.getCode() + SP + startBusinessUnit.getDescription();
            showMessage(proxyPL, logProcessing, msg, false);
            // The cluster and frequency IDs are only loaded to print their code and description.
            // Which invoices are finalized is decided by the invoices list alone.
            if (clusterID > 0) {
                Cluster cluster = new Cluster(clusterID);
                pdCluster.loadInfo(cluster);
                msg = res.getString("msgCluster") + SP + cluster.getCode() + SP + cluster.getDescription();
                showMessage(proxyPL, logProcessing, msg, false);
            }
            if (invoiceFrequencyID > 0) {
                InvoiceFrequency invoiceFrequency = new InvoiceFrequency(invoiceFrequencyID);
                pdInvoiceFrequency.loadInfo(invoiceFrequency);
                msg = res.getString("msgInvoice_frequency") + SP + invoiceFrequency.getInvoiceFrequencyNumber()
                        + SP + (invoiceFrequency.getDescription(session.getCurrentLanguage()) == null
                                ? null : invoiceFrequency.getDescription(session.getCurrentLanguage()).getDescription());

                showMessage(proxyPL, logProcessing, msg, false);
            }
            
            // A negative minCustomerNr means no customer range, so only the heading is printed.
            // The client range is printed only when both minCustomerNr and minClientNo are
            // non-negative.
            if (pwbCustomers) {
                if (minCustomerNr >= 0) {
                    msg = res.getString("msgCustomerInv") + ": " + res.getString("msgFrom_customer") + SP + minCustomerNr + SP + res.getString("msgto") + SP + maxCustomerNr;
                    showMessage(proxyPL, logProcessing, msg, false);
                } else {
                    msg = res.getString("msgCustomerInv");
                    showMessage(proxyPL, logProcessing, msg, false);
                }
            }

            if (pwbClients) {
                if (minCustomerNr >= 0) {
                    msg = res.getString("msgClientInv") + ": " + res.getString("msgFrom_customer") + SP + minCustomerNr + SP + res.getString("msgto") + SP + maxCustomerNr;
                    showMessage(proxyPL, logProcessing, msg, false);

                    if (minClientNo >= 0) {
                        msg = res.getString("msgFrom_client") + SP + minClientNo + SP + res.getString("msgto") + SP + maxClientNo;
                        showMessage(proxyPL, logProcessing, msg, false);
                    }
                } else {
                    msg = res.getString("msgClientInv");
                    showMessage(proxyPL, logProcessing, msg, false);
                }
            }

            //fromDate and toDate is date range
            if (toDate == null) {
                if (fromDate != null) {
                    msg = res.getString("msgInvoice_date") + SP + fromDate;
                }
            } else {
                msg = res.getString("msgFromInvoice_date") + SP + fromDate + SP + res.getString("msgToInvoice_date") + SP + toDate;
            }
            showMessage(proxyPL, logProcessing, msg, false);

            // Decides the tax model for the whole run. The US definition uses tax authorities per
            // invoice, while other definitions use tax groups per customer country. Failing to
            // read it ends the run.
            boolean isTaxDefinitionUS = false;
            boolean hasAxaptaDK = false;
            try {
                isTaxDefinitionUS = AppServer.getInstance().isTaxDefinitionUS(session);
            } catch (Exception e1) {
                showMessage(proxyPL, logProcessing, res.getString("msgError_getting_TAXDEFINITION"), true);
                if (logProcessingDirect == null) {
                    closeLog(logProcessing);
                }
                ExceptionHandlerServer.handle(e1, res.getString("msgFinalization_Invoices"), res.getString("msgError_getting_TAXDEFINITION"), false, true);
                return null;
            }
            // A failure only logs through the handler, and the flag stays false, so the Axapta
            // export after each stored invoice is skipped.
            try {
                hasAxaptaDK = AppServer.getInstance().hasModule(startBusinessUnit.getPlant().getCode(), "AXAPTADK");
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }

            // Selects the PDF rule in the storing switch: 0 exports when the debtor sends by
            // method 1 or 2, 1 exports every invoice, 2 also accepts method 3, and any other value
            // exports none. A read error leaves it at 0.
            int createPDFInvoice = 0;
            try {
                createPDFInvoice = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "CREATEPDFINVOICE");
            } catch (Exception e1) {
                createPDFInvoice = 0;
                showMessage(proxyPL, logProcessing, res.getString("msgError_getting_CREATEPDFINVOICE"), true);
                if (logProcessingDirect == null) {
                    closeLog(logProcessing);
                }
                ExceptionHandlerServer.handle(e1, res.getString("msgFinalization_Invoices"), res.getString("msgError_getting_CREATEPDFINVOICE"), false, true);
            }

            // A value of 1 clears the PDF export flag after the email status has been set, both
            // for client invoices and for customer invoices.
            int createInvoicePDFToEmail = 0;
            try {
                createInvoicePDFToEmail = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "CREATEINVOICEPDFEMAIL");
            } catch (Exception e1) {
                createInvoicePDFToEmail = 0;
                showMessage(proxyPL, logProcessing, res.getString("msgError_getting_CREATEINVOICEPDFTOEMAIL"), true);
                if (logProcessingDirect == null) {
                    closeLog(logProcessing);
                }
                ExceptionHandlerServer.handle(e1, res.getString("msgFinalization_Invoices"), res.getString("msgError_getting_CREATEINVOICEPDFTOEMAIL"), false, true);
            }

            // Main switch. Without turnover groups there are no tax checks, no line turnover
            // updates and no AR transactions, and zero-amount lines are still removed. A read
            // error ends the run.
            boolean isUseTurnoverGroup = false;
            try {
                isUseTurnoverGroup = AppServer.getInstance().getBooleanSettingValue(startBusinessUnit.getPlant(), "USETURNOVERGROUP");
            } catch (Exception e1) {
                showMessage(proxyPL, logProcessing, res.getString("msgError_getting_USETURNOVERGROUP"), true);
                if (logProcessingDirect == null) {
                    closeLog(logProcessing);
                }
                ExceptionHandlerServer.handle(e1, res.getString("msgFinalization_Invoices"), res.getString("msgError_getting_USETURNOVERGROUP"), false, true);
                return null;
            }

            // Only the value 2 deletes zero-amount lines. A line whose type ID is 15 is never
            // deleted and is always priced-checked.
            boolean deleteZeroInvoiceLine = false;
            try {
                deleteZeroInvoiceLine = (AppServer.getInstance().getIntSettingValue(startBusinessUnit.getPlant(), "ZEROAMOUNTINVOICELINES") == 2);
            } catch (Exception ex) {
                showMessage(proxyPL, logProcessing, res.getString("msgError_getting_ZEROAMOUNTINVOICELINES"), true);
                if (logProcessingDirect == null) {
                    closeLog(logProcessing);
                }
                ExceptionHandlerServer.handle(ex, res.getString("msgFinalization_Invoices"), res.getString("msgError_getting_ZEROAMOUNTINVOICELINES"), false, true);
                return null;
            }

            // Credit squeeze type 1 with CREDITSQUEEZETOAR adds the credit-limit amount to the AR
            // amount and to the reported total. It then needs a credit-squeeze turnover group on
            // the plant.
            boolean isCreditSqueezeToAR = false;
            int creditSqueezeType = 0;
            try {
                isCreditSqueezeToAR = AppServer.getInstance().getBooleanSettingValue(startBusinessUnit.getPlant(), "CREDITSQUEEZETOAR");
            } catch (Exception ex) {
                showMessage(proxyPL, logProcessing, res.getString("msgError_getting_CREDITSQUEEZETOAR"), true);
                if (logProcessingDirect == null) {
                    closeLog(logProcessing);
                }
                ExceptionHandlerServer.handle(ex, res.getString("msgFinalization_Invoices"), res.getString("msgError_getting_CREDITSQUEEZETOAR"), false, true);
                return null;
            }
            try {
                creditSqueezeType = AppServer.getInstance().getIntSettingValue(startBusinessUnit.getPlant(), "CREDITSQUEEZETYPE");
            } catch (Exception e1) {
                creditSqueezeType = 0;
                showMessage(proxyPL, logProcessing, res.getString("msgError_getting_CREDITSQUEEZETYPE"), true);
                ExceptionHandlerServer.handle(e1, res.getString("msgFinalization_Invoices"), res.getString("msgError_getting_CREDITSQUEEZETYPE"), false, true);
            }

            // A non-zero format makes fillAcceptGiroFields run for each stored invoice with a
            // positive amount to pay.
            int acceptGiroFormat = 0;
            try {
                acceptGiroFormat = AppServer.getInstance().getIntSettingValue(startBusinessUnit.getPlant(), "ACCEPTGIROFORMAT");
            } catch (Exception e1) {
                acceptGiroFormat = 0;
                showMessage(proxyPL, logProcessing, res.getString("msgError_getting_ACCEPTGIROFORMAT"), true);
                ExceptionHandlerServer.handle(e1, res.getString("msgFinalization_Invoices"), res.getString("msgError_getting_ACCEPTGIROFORMAT"), false, true);
            }

            // Any positive value needs a round-amount turnover group on the plant. Each invoice's
            // rounding amount then becomes its own AR detail.
            int roundTotalAmntInvoice = 0;
            try {
                roundTotalAmntInvoice = AppServer.getInstance().getIntSettingValue(startBusinessUnit.getPlant(), "ROUNDTOTALINVOICEAMNT");
            } catch (Exception e) {
                showMessage(proxyPL, logProcessing, res.getString("msgError_getting_ROUNDTOTALAMNTINVOICE"), true);
                if (logProcessingDirect == null) {
                    closeLog(logProcessing);
                }
                ExceptionHandlerServer.handle(e, res.getString("msgFinalization_Invoices"), res.getString("msgError_getting_ROUNDTOTALAMNTINVOICE"), false, true);
                return null;
            }

            // When true, zero-amount invoices are kept: they pass the header check, get invoice
            // number 0 and create no AR transaction. When false, they are rejected, or deleted
            // inside a split-up group.
            boolean bFinalizeZeroAmount = false;
            try {
                bFinalizeZeroAmount = AppServer.getInstance().getBooleanSettingValue(startBusinessUnit.getPlant(), "FINALIZEZEROAMTINVOICES");
            } catch (Exception ex) {
                showMessage(proxyPL, logProcessing, res.getString("msgError_getting_FINALIZEZEROAMOUNTINVOICES"), true);
                if (logProcessingDirect == null) {
                    closeLog(logProcessing);
                }
                ExceptionHandlerServer.handle(ex, res.getString("msgFinalization_Invoices"), res.getString("msgError_getting_ROUNDTOTALAMNTINVOICE"), false, true);
            }

            // Same setting name as isAllowManualInvoiceDateSS, but read from the start unit's
            // plant. This one controls redating type 2 invoices while storing; the field controls
            // redating during validation.
            boolean bAllowManualInvDate = false;
            try {
                bAllowManualInvDate = AppServer.getInstance().getBooleanSettingValue(startBusinessUnit.getPlant(), "ALLOWMANUALINVOICEDATE");
            } catch (Exception ex) {
                showMessage(proxyPL, logProcessing, res.getString("msgError_getting_ALLOWMANUALINVOICEDATE"), true);
                if (logProcessingDirect == null) {
                    closeLog(logProcessing);
                }
                ExceptionHandlerServer.handle(ex, res.getString("msgFinalization_Invoices"), res.getString("msgError_getting_ALLOWMANUALINVOICEDATE"), false, true);
            }

            try {
                this.fillARTransactionDateSysSetting = AppServer.getInstance().getIntSettingValue(startBusinessUnit.getPlant(), "FILLARTRANSACTIONDATE");
            } catch (Exception ex) {
                this.fillARTransactionDateSysSetting = 0;
                showMessage(proxyPL, logProcessing, res.getString("msgError_getting_system") + SP + "FILLARTRANSACTIONDATE", true);
                if (logProcessingDirect == null) {
                    closeLog(logProcessing);
                }
                ExceptionHandlerServer.handle(ex, res.getString("msgFinalization_Invoices"), res.getString("msgError_getting_system") + SP + "FILLARTRANSACTIONDATE", false, true);
            }

            // UND companies validate FOAPAL codes for the customer and for each finishing method.
            // The configured pattern and response mode are passed unchanged to
            // ExportInvoicesToUnd.isFoapalCodeValid.
            boolean isUND = AppServer.getInstance().getCompanyShortName().equalsIgnoreCase("UND");
            String foapalValidation = null;
            try {
                foapalValidation = AppServer.getInstance().getStringSettingValue(startBusinessUnit.getPlant(), "FOAPALVALIDATION");
            } catch (Exception ex) {
                showMessage(proxyPL, logProcessing, res.getString("msgError_getting_FOAPALVALIDATION"), true);
                if (logProcessingDirect == null) {
                    closeLog(logProcessing);
                }
                ExceptionHandlerServer.handle(ex, res.getString("msgFinalization_Invoices"), res.getString("msgError_getting_ALLOWMANUALINVOICEDATE"), false, true);
            }
            int foapalValidationResponse = 0;
            try {
                foapalValidationResponse = AppServer.getInstance().getIntSettingValue(startBusinessUnit.getPlant(), "FOAPALVALIDATIONRESPONSE");
            } catch (Exception ex) {
                showMessage(proxyPL, logProcessing, res.getString("msgError_getting_FOAPALVALIDATIONRESPONSE"), true);
                if (logProcessingDirect == null) {
                    closeLog(logProcessing);
                }
                ExceptionHandlerServer.handle(ex, res.getString("msgFinalization_Invoices"), res.getString("msgError_getting_FOAPALVALIDATIONRESPONSE"), false, true);
            }
            // Invoices in this status are excluded from per-line loss processing. Status "IN/1"
            // below marks invoices that may still be finalized, and "IN/2" is the final status.
            long statusCancelledInvoiceID = AppServer.getInstance().getStatusID("IN", "3", session.getLocale());

            // These reads are outside any try, so a failure leaves finalizeInvoices through its
            // throws clause instead of producing a logged message.
            int weeksWarnLossCharge = 0;
            int processLossInSettlement = 0;
            int weeksLossGracePeriod = 0;
            Flag lossFlag = null;
            weeksWarnLossCharge = AppServer.getInstance().getIntSettingValue(startBusinessUnit.getPlant(), "WEEKSWARNLOSSCHARGE");
            processLossInSettlement = AppServer.getInstance().getIntSettingValue(startBusinessUnit.getPlant(), "PROCESSLOSSINSETTLEMENT");
            weeksLossGracePeriod = AppServer.getInstance().getIntSettingValue(startBusinessUnit.getPlant(), "WEEKSLOSSGRACEPERIOD");
            // Automatic flag 14 for the session plant, or for -1 when the session has no plant.
            // When present, it marks items made COG after the grace period.
            lossFlag = AppServer.getInstance().getAutoFlag(14,
                    (session != null && session.getCurrentBusinessUnit() != null && session.getCurrentBusinessUnit().getPlant() != null)
                            ? session.getCurrentBusinessUnit().getPlant().getID()
                            : -1);

            // Per-invoice collections of wearer-inventory IDs: deferred for rag or COG, for
            // grace-period COG, and for items whose inventory is also made inactive. They are
            // cleared at the start of each invoice.
            ArrayList wiLinesForRagInBatchOrMakeCOG = new ArrayList();
            ArrayList wiLinesForMakeCOGGracePeriod = new ArrayList();
            ArrayList wiLinesForMakeCOGGracePeriodInactivateWearerInventory = new ArrayList();
            ReasonCode reasonCodeProcessLostItems = null;
            // Only the first reason code with the processlostitems flag is used. Its
            // charge-residual-value flag is switched off on this loaded copy before the copy is
            // passed to ragging and COG calls.
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("processlostitems", 1, "Y", 9);
            ArrayList list = pdReasonCode.getCollection(sc);
            if (list != null && list.size() > 0) {
                reasonCodeProcessLostItems = (ReasonCode) list.get(0);
                reasonCodeProcessLostItems.setChargeResidualValue(false);
            }
            // Same selection for rag reasons. Mode 1 of processLossInSettlement throws when no
            // such rag reason exists.
            RagReason ragReasonProcessLostItems = null;
            sc.resetConditions();
            sc.addCondition("PROCESSLOSTITEMS", 1, "Y", 9);
            list = pdRagReason.getCollection(sc);
            if (list != null && list.size() > 0) {
                ragReasonProcessLostItems = (RagReason) list.get(0);
                ragReasonProcessLostItems.setChargeResidualValue(false);
            }

            // Loaded once and assigned to each stored invoice, so every finalized header shares
            // this status object.
            Status statusFinal = new Status();
            statusFinal.setStatusType("IN");
            statusFinal.setCode("2");
            pdStatus.loadByUniqueIndex(statusFinal);

            // Debit transaction type shared by all AR headers built in this run.
            ARTransactionType arTransactionType = (ARTransactionType) pdARTransactionType.getARTransactionType("D", 1);

            TurnoverGroup tgCreditSqueeze = null;
            TurnoverGroup tgRoundInvoiceAmnt = null;

            // Indexed directly by invoice line type number, so a plant line type of 35 or higher
            // would throw while the table is filled.
            TurnoverGroup[] turnoverGroups = new TurnoverGroup[35];
            TurnoverGroup[] turnoverGroupsPerSubtypesRepair = null;
            TurnoverGroup[] turnoverGroupsPerSubtypesBudget = null;
            TurnoverGroup[] turnoverGroupsPerSubtypesServiceCosts = null;

            HashMap turnoverGroupsPerSubtypesLoss = null;
            HashMap<Long, TurnoverGroup> turnoverGroupsPerSubtypesEmblem = null;

            // The subtype tables are arrays sized 10, 1 and 6, indexed by subtype number, so a
            // subtype at or above the size would throw. Loss and emblem subtypes use maps and have
            // no such bound.
            if (hasVariableServices) {
                try {
                    invoiceLineSubTypesRepair = pdInvoiceLineType.getInvoiceLineSubtypePerType(6);
                } catch (Exception e) {
                    showMessage(proxyPL, logProcessing, res.getString("msgError") + SP + e.getMessage(), true);
                }
                turnoverGroupsPerSubtypesRepair = new TurnoverGroup[10];
            }

            if (hasTextileControlling) {
                try {
                    invoiceLineSubTypesBudget = pdInvoiceLineType.getInvoiceLineSubtypePerType(31);
                } catch (Exception e) {
                    showMessage(proxyPL, logProcessing, res.getString("msgError") + SP + e.getMessage(), true);
                }
                turnoverGroupsPerSubtypesBudget = new TurnoverGroup[1];
            }

            if (hasSERVICECOSTS) {
                try {
                    invoiceLineSubTypesServiceCosts = pdInvoiceLineType.getInvoiceLineSubtypePerType(28);
                } catch (Exception e) {
                    showMessage(proxyPL, logProcessing, res.getString("msgError") + SP + e.getMessage(), true);
                }
                turnoverGroupsPerSubtypesServiceCosts = new TurnoverGroup[6];
            }

            // Loss (type 9) and emblem (type 12) subtypes are loaded whatever modules are on. A
            // load error leaves the list null, and the maps then stay empty.
            try {
                invoiceLineSubTypesLoss = pdInvoiceLineType.getInvoiceLineSubtypePerType(9);
            } catch (Exception e) {
                showMessage(proxyPL, logProcessing, res.getString("msgError") + SP + e.getMessage(), true);
            }
            turnoverGroupsPerSubtypesLoss = new HashMap();

            try {
                invoiceLineSubTypesEmblem = pdInvoiceLineType.getInvoiceLineSubtypePerType(12);
            } catch (Exception e) {
                showMessage(proxyPL, logProcessing, res.getString("msgError") + SP + e.getMessage(), true);
            }
            turnoverGroupsPerSubtypesEmblem = new HashMap();

            // This plant entity supplies the credit-squeeze and round-amount turnover groups
            // checked below.
            Plant plant = startBusinessUnit.getPlant();
            pdPlant.loadInfo(plant);
            if (isUseTurnoverGroup) {
                if (!isTaxDefinitionUS) {
                    // Loaded for all countries only to validate them. The loop later reloads the
                    // groups of one country whenever the customer's country changes.
                    taxes = pdTaxGroup.loadTaxGroupsForAllCountries();
                    if (taxes == null || taxes.size() == 0) {
                        msg = res.getString("msgNo_tax_group_found");
                        showMessage(proxyPL, logProcessing, msg, true);
                        if (logProcessingDirect == null) {
                            closeLog(logProcessing);
                        }
                        return null;
                    }
                    Iterator itt = taxes.iterator();
                    TaxGroup tg = null;
                    while (itt.hasNext()) {
                        tg = (TaxGroup) itt.next();
                        // A tax group with neither turnover group is fatal and ends the run. One
                        // with only the normal group gets a warning and the run continues.
                        if (tg.getTurnoverGroup() == null && tg.getNotAllocatableTurnoverGroup() == null) {
                            msg = res.getString("msgTurnover_group_for") + SP + tg.getCode() + ", " + res.getString("msgTurnover_group_for_country") + SP + tg.getCountry().getCode() + SP + res.getString("msgis_not_defined");
                            showMessage(proxyPL, logProcessing, msg, true);
                            msg = res.getString("msgTurnover_group_for1") + SP + tg.getCode() + ", " + res.getString("msgTurnover_group_for_country") + SP + tg.getCountry().getCode() + SP + res.getString("msgis_not_defined");
                            showMessage(proxyPL, logProcessing, msg, true);
                            if (logProcessingDirect == null) {
                                closeLog(logProcessing);
                            }
                            return null;
                        } else if (tg.getTurnoverGroup() != null && tg.getNotAllocatableTurnoverGroup() == null) {
                            msg = res.getString("msgTurnover_group_for1") + SP + tg.getCode() + SP + res.getString("msgis_not_defined1");
                            showMessage(proxyPL, logProcessing, msg, false);
                        }
                    }
                }

                //added for credit squeeze to AR
                if (isCreditSqueezeToAR && creditSqueezeType == 1) {
                    // Checked before any invoice is touched, so a missing group ends the run early
                    // instead of failing per invoice.
                    tgCreditSqueeze = (TurnoverGroup) plant.getCreditSqueezeTurnoverGroup();
                    if (tgCreditSqueeze == null) {
                        msg = res.getString("msgTurnover_group_forCreditSqueeze");
                        showMessage(proxyPL, logProcessing, msg, true);
                        if (logProcessingDirect == null) {
                            closeLog(logProcessing);
                        }
                        return null;
                    }
                }

                //added for round invoice amount
                if (roundTotalAmntInvoice > 0) {
                    tgRoundInvoiceAmnt = (TurnoverGroup) plant.getRoundAmntTurnoverGroup();
                    if (tgRoundInvoiceAmnt == null) {
                        msg = res.getString("msgTurnover_group_forRoundInvAmnt");
                        showMessage(proxyPL, logProcessing, msg, true);
                        if (logProcessingDirect == null) {
                            closeLog(logProcessing);
                        }
                        return null;
                    }
                }

                // copy turnovergroups per line type for lines to be invoiced
                Arrays.fill(turnoverGroups, null);
                // Later plant line types with the same type number overwrite earlier entries.
                // Types without a plant entry stay null.
                for (Object pilt : plantInvoiceLineTypes) {
                    turnoverGroups[((PlantInvoiceLineType) pilt).getInvoiceLineType().getType()]
                            = ((PlantInvoiceLineType) pilt).getInvoiceLineType().getTurnoverGroup();
                }

                // Unlike the budget and service-cost blocks, this one also checks that the subtype
                // list loaded. A failed repair load leaves the table all null.
                if (hasVariableServices) {
                    if (turnoverGroupsPerSubtypesRepair != null && invoiceLineSubTypesRepair != null) {
                        for (i = 0; i < turnoverGroupsPerSubtypesRepair.length; i++) {
                            turnoverGroupsPerSubtypesRepair[i] = null;
                        }

                        InvoiceLineSubType ilsubtype = null;
                        // The update clause runs after the body has read the next subtype. Each
                        // subtype's turnover group is therefore stored before hasNext is tested
                        // again, just as in the loops below.
                        for (Iterator ilsubtypeit = invoiceLineSubTypesRepair.iterator();
                                ilsubtypeit.hasNext();
                                turnoverGroupsPerSubtypesRepair[(int) ilsubtype.getSubtype()] = ilsubtype.getTurnoverGroup()) {

                            ilsubtype = (InvoiceLineSubType) ilsubtypeit.next();

                        }

                    }
                }

                // The budget table has one slot, so only subtype 0 can be stored in it.
                if (hasTextileControlling) {
                    if (turnoverGroupsPerSubtypesBudget != null) {
                        for (i = 0; i < turnoverGroupsPerSubtypesBudget.length; i++) {
                            turnoverGroupsPerSubtypesBudget[i] = null;
                        }
                        for (Iterator ilsubtypeit = invoiceLineSubTypesBudget.iterator();
                                ilsubtypeit.hasNext();
                                ) {
                            InvoiceLineSubType ilsubtype = (InvoiceLineSubType) ilsubtypeit.next();
                            turnoverGroupsPerSubtypesBudget[(int) ilsubtype.getSubtype()] = ilsubtype.getTurnoverGroup();
                        }
                    }
                }

                if (hasSERVICECOSTS) {
                    if (turnoverGroupsPerSubtypesServiceCosts != null) {
                        for (i = 0; i < turnoverGroupsPerSubtypesServiceCosts.length; i++) {
                            turnoverGroupsPerSubtypesServiceCosts[i] = null;
                        }
                        for (Iterator ilsubtypeit = invoiceLineSubTypesServiceCosts.iterator();
                                ilsubtypeit.hasNext();) {
                            InvoiceLineSubType ilsubtype = (InvoiceLineSubType) ilsubtypeit.next();
                            turnoverGroupsPerSubtypesServiceCosts[(int) ilsubtype.getSubtype()] = ilsubtype.getTurnoverGroup();
                        }
                    }
                }

                // Keys are the subtype values, so a duplicate subtype keeps the last turnover
                // group loaded.
                if (invoiceLineSubTypesEmblem != null) {
                    for (InvoiceLineSubType ilsubtype : invoiceLineSubTypesEmblem) {
                        turnoverGroupsPerSubtypesEmblem.put(ilsubtype.getSubtype(), ilsubtype.getTurnoverGroup());
                    }
                }

                // the loss subtype list is null when the loss type has no subtypes or loading it failed
                if (invoiceLineSubTypesLoss != null) {
                    for (Iterator ilsubtypeit = invoiceLineSubTypesLoss.iterator();
                            ilsubtypeit.hasNext();
                            ) {
                        InvoiceLineSubType ilsubtype = (InvoiceLineSubType) ilsubtypeit.next();
                        turnoverGroupsPerSubtypesLoss.put(ilsubtype.getSubtype(),
                                ilsubtype.getTurnoverGroup());
                    }
                }
            }

            // The plant country's default currency is the reference for AR amounts in plant
            // currency and for rounding the run's final total.
            pdPlant.loadInfo(startBusinessUnit.getPlant());
            Country plantCountry = startBusinessUnit.getPlant().getCountry();
            pdCountry.loadInfo(plantCountry);
            Currency plantCurrency = plantCountry.getDefaultCurrency();
            boolean calculateAmount = false;

            // it yields the current invoice and itNext stays one entry ahead. Comparing the two
            // debtors and split-up codes tells whether the current invoice closes its buffered
            // group.
            Iterator it = invoices.iterator();
            Iterator itNext = invoices.iterator();
            if (itNext.hasNext()) {
                itNext.next();
            }

            InvoiceHeader ih = null;
            InvoiceHeader ihNext = null;
            InvoiceLine il = null;
            InvoiceLineProduct ilp = null;
            TaxGroup taxGroupSpecialCharge = null;
            States states = null;

            ARTransaction arTrans = null;
            ARTransactionDetail arTransDetail = null;
            ArrayList returnedData = null;

            ArrayList lines = null;
            int index = 0;
            // Lets the first numbered invoice of this run replace an earlier run's firstInvNo,
            // while lastInvNo follows every numbered invoice.
            boolean firstInvNoSet = false;
            long prevInvoiceDebtorID = -1;
            // Tax groups are reloaded only when two consecutive invoices belong to customers in
            // different countries.
            long prevCountryID = -1;
            // Parallel lists for the buffered group. The i-th AR transaction and detail list
            // belong to the i-th stored invoice, and the storing loop reads them in step.
            ArrayList invoicesToBeStored = new ArrayList();
            ArrayList arTransactionsToBeStored = new ArrayList();
            ArrayList arDetailsToBeStored = new ArrayList();
            // Shared by the whole buffered group. Any failing member rolls back all members when
            // the group is stored, and the flag is reset only after storing or in the error
            // handler.
            boolean doRollback = false;
            boolean existsTurnoverGroupOnCustomerLevel = false;
            boolean existsAnyTurnoverGroupOnCustomerLevel = false;
            long statusNoSettled = AppServer.getInstance().getStatusID("IN", "1", session.getLocale());
            boolean invoiceWasAlreadyFinalized = false;
            // When no customer-level turnover group exists anywhere, the per-customer query is
            // skipped and the flag stays false.
            existsAnyTurnoverGroupOnCustomerLevel = pdTurnoverGroup.existsTurnoverGroupOnCustomerLevel();
            BusinessUnit theOnlyBU = null;
            BusinessUnit processBU = null;

            // With exactly one business unit in the system, that unit is the process unit of every
            // AR transaction, and no query per invoice is needed.
            ArrayList allBUs = pdBusinessUnit.getCollection(null);
            if (allBUs != null && allBUs.size() == 1) {
                theOnlyBU = (BusinessUnit) allBUs.get(0);
            }

            while (it.hasNext()) {
                if (proxyPL != null) {
                    proxyPL.incrementSubUnitsBar();
                }
                // Each invoice starts a fresh detail list, so the list parked for an earlier
                // invoice in the group is not changed.
                arDetails = null;

                // Entries are either loaded headers or Long IDs. An ID becomes an empty header
                // that loadWithLock fills in a normal run; a simulation expects headers that
                // already hold their lines.
                Object o = it.next();
                if (o instanceof InvoiceHeader) {
                    ih = (InvoiceHeader) o;
                } else {
                    ih = new InvoiceHeader(((Long) o).longValue());
                }

                // The look-ahead entry is converted the same way. Only its debtor and split-up
                // code are loaded, just below.
                if (itNext.hasNext()) {
                    o = itNext.next();
                    if (o instanceof InvoiceHeader) {
                        ihNext = (InvoiceHeader) o;
                    } else {
                        ihNext = new InvoiceHeader(((Long) o).longValue());
                    }
                } else {
                    // Sentinel after the last entry. Debtor ID -1 and a null split-up code make
                    // the last invoice always close its group.
                    ihNext = new InvoiceHeader();
                    ihNext.setDebtor(new Debtor());
                    ihNext.setID(-1);
                    ihNext.getDebtor().setID(-1);
                    ihNext.setSplitUpCode(null);

                    ihNext.setSplitUpDesc(null);
                }

                wiLinesForRagInBatchOrMakeCOG.clear();
                wiLinesForMakeCOGGracePeriod.clear();
                wiLinesForMakeCOGGracePeriodInactivateWearerInventory.clear();
                try {
                    // Loads the header with a row lock in a normal run. In a simulation, the
                    // header passed in is used as it is.
                    if (!simulationJob) {                               //invoiceHeader is locked
                        pdInvoiceHeader.loadWithLock(ih);
                    }

                    // An invoice merged into a consolidated invoice is skipped before any check.
                    // It is never added to a group or counted, and its progress step is already
                    // taken.
                    if (ih.getDTODebtor() != null && ih.getDTODebtor().getDTOCustomerBillingInfo() != null && ih.getDTODebtor().getDTOCustomerBillingInfo().isConsolidateInvoice() && ih.isAddtoConsolidatedInv()
                            || (ih.getDebtor() != null && ih.getDebtor().getCustomerBillingInfo() != null && ih.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice() && ih.isAddtoConsolidatedInv())) {
                        continue; //invoice is consolidated into another invoice
                    }

                    // An invoice not in status "IN/1" is reported but still checked. The rollback
                    // flag makes its group roll back, and the already-finalized flag suppresses
                    // the split-up messages for the group.
                    if (ih.getStatus().getID() != statusNoSettled) {
                        doRollback = true;
                        invoiceWasAlreadyFinalized = true;
                        showMessageNotFinalized(proxyPL, logProcessing, true, res.getString("msgInvoice_not_finalized12"), getMessageCustomerAndDate(ih));
                    }

                    // With invoice currencies on, an invoice without header-currency rows cannot
                    // be finalized, and its group is rolled back.
                    if (hasInvoiceCurrency) {
                        SelectionCriteria sc2 = new SelectionCriteria();
                        sc2.addCondition("invoiceheader_id", 1, ih.getID(), 9);
                        ArrayList listInvoiceHeaderCurrency = pdInvoiceHeaderCurrency.getInvoiceHeaderCurrencies(sc2);
                        if ((listInvoiceHeaderCurrency == null) || (listInvoiceHeaderCurrency.isEmpty())) {
                            doRollback = true;
                            showMessageNotFinalized(proxyPL, logProcessing, true, res.getString("msgInvoice_not_finalized_currency"), getMessageCustomerAndDate(ih));
                        }
                    }

                    // A type 2 invoice with a positive amount to pay is redated to today unless
                    // manual invoice dates are allowed. Other invoices are redated, with a
                    // message, only under RESTRICTINVOICEDATE when compareSQLDateMonths against
                    // today gives a negative result.
                    if (ih.getInvoiceType() == 2 && ih.getPayThisAmount() > 0) {
                        if (!isAllowManualInvoiceDateSS) {
                            ih.setInvoiceDate(new Date(System.currentTimeMillis()));
                        }
                    } else if (isRestrictInvoiceDateSS && ABSUtil.compareSQLDateMonths(ih.getInvoiceDate(), new Date(System.currentTimeMillis())) < 0) {
                        Date currentDate = new Date(System.currentTimeMillis());
                        msg = res.getString("msgInvoiceDateChange1") + SP + ABSUtil.getABSDateFormatted(Locale.getDefault(), ih.getInvoiceDate()) + SP + res.getString("msgInvoiceDateChange2") + SP + ABSUtil.getABSDateFormatted(Locale.getDefault(), currentDate) + SP + res.getString("msgInvoiceDateChange3");
                        showMessage(proxyPL, logProcessing, msg, false);
                        ih.setInvoiceDate(new Date(System.currentTimeMillis()));
                    }

                    // Skipped for the sentinel, whose ID is -1.
                    if (ihNext.getID() != -1) {
                        //invoice lines are not needed for the next invoice
                        pdInvoiceHeader.loadOnlyDebtorAndSplitUpCode(ihNext);
                    }

                    pdCurrency.loadInfo(ih.getCurrency()); //currency decimals are needed for amount calculation and amount validation

                    // Re-evaluated per customer only when a customer-level turnover group exists
                    // somewhere, so the value used for the lines always belongs to the current
                    // customer.
                    if (existsAnyTurnoverGroupOnCustomerLevel) {
                        existsTurnoverGroupOnCustomerLevel = pdTurnoverGroup.existsTurnoverGroupOnCustomerLevel(ih.getCustomer().getID());
                    }

                    // loadCustomerInfoForInvoice reloads the customer. The name the header carried
                    // before the reload is kept as the legal name.
                    String customerName = ih.getCustomer().getName();
                    pdCustomer.loadCustomerInfoForInvoice(ih.getCustomer());
                    ih.getCustomer().setLegalName(customerName);

                    // Billing info is loaded on demand, together with the pay-by customer's own
                    // billing info, because the print, PDF and pay-by rules below read both.
                    if (ih.getDebtor().getCustomerBillingInfo() == null) {
                        ih.getDebtor().setCustomerBillingInfo(new CustomerBillingInfo(ih.getDebtor().getID()));
                        pdCustomerBillingInfo.loadInfo(ih.getDebtor().getCustomerBillingInfo(), false);
                        if (ih.getDebtor().getCustomerBillingInfo().getPayByCustomer() != null) {
                            ih.getDebtor().getCustomerBillingInfo().getPayByCustomer().setCustomerBillingInfo(new CustomerBillingInfo(ih.getDebtor().getCustomerBillingInfo().getPayByCustomer().getID()));
                            pdCustomerBillingInfo.loadInfo(ih.getDebtor().getCustomerBillingInfo().getPayByCustomer().getCustomerBillingInfo(), false);
                        }
                    }

                    // When the header has no pay-by customer, a debtor ID of -1 is replaced by the
                    // customer's debtor. The pay-by customer is then taken from the debtor's
                    // billing info, or is the debtor itself when its pay-by type is positive.
                    // Errors here are ignored.
                    if (ih.getPayByCustomer() == null && ih.getDebtor() != null) {
                        if (ih.getDebtor().getID() == -1) {
                            ih.setDebtor(ih.getCustomer().getDebtor());
                        }
                        CustomerBillingInfo cbi = new CustomerBillingInfo(ih.getDebtor().getID());
                        try {
                            pdCustomerBillingInfo.loadInfo(cbi, false);
                            if (cbi.getPayByCustomer() != null) {
                                ih.setPayByCustomer(cbi.getPayByCustomer());
                            } else if (cbi.getPayByCustomerType() > 0) {
                                ih.setPayByCustomer(ih.getDebtor());
                            }
                        } catch (Exception e) {
                        }
                    }

                    // Skipped when the customer's remark is "NO FOAPAL" or the setting is exactly
                    // two backslashes. Error code -3 means an illegal code, -1 an empty code, -4
                    // an expired code, and any other non-zero code gets the illegal-characters
                    // text.
                    if (!simulationJob && isUND) {
                        String foapalCode = ih.getCustomer().getRemark();
                        if (!((foapalCode != null && foapalCode.equals("NO FOAPAL")) || "\\\\".equalsIgnoreCase(foapalValidation))) {
                            ArrayList retValid = ExportInvoicesToUnd.getFoapalOperationCodesAndParts(foapalCode);
                            int errCode = ExportInvoicesToUnd.isFoapalCodeValid(foapalValidation, foapalValidationResponse, retValid, foapalCode, true);
                            if (errCode == -3) {
                                String errMsg = resUndExport.getString("msgIllegalFoapal");
                                showMessageNotFinalized(proxyPL, logProcessing, true, errMsg, getMessageCustomerAndDate(ih));
                                doRollback = true;
                            } else if (errCode != 0) {
                                String errMsg = (errCode == -1) ? resUndExport.getString("msgFoapalCust1") + SP + ih.getCustomer().getNumber() + SP + resUndExport.getString("msgFoapalCust2")
                                        : ((errCode == -4) ? resUndExport.getString("msgFoapalExpired") : resUndExport.getString("msgFoapal") + SP + foapalCode + SP + resUndExport.getString("errCust1") + SP + ih.getCustomer().getNumber() + resUndExport.getString("errCust2") + SP + resUndExport.getString("msgIllegalChars") + SP + ExportInvoicesToUnd.lastErrorMsg);
                                showMessageNotFinalized(proxyPL, logProcessing, true, errMsg, getMessageCustomerAndDate(ih));
                                doRollback = true;
                            }
                        }
                    }

                    // Rejects an invoice whose pre-billed and credit-limit amounts sum to zero,
                    // for example 12.50 and -12.50. Invoices with a split-up code escape this
                    // check and are deleted later when stored instead.
                    if (!bFinalizeZeroAmount && ih.getPreBilledAmount() + ih.getCreditLimitAmount() == 0D && ih.getSplitUpCode() == null) {
                        showMessageNotFinalized(proxyPL, logProcessing, true, res.getString("msgInvoice_not_finalized_amount_zero"), getMessageCustomerAndDate(ih));
                        doRollback = true;
                    }

                    //EDIFACT
                    if (hasEDIFAKTOIO && !simulationJob) {
                        // A non-blank description of missing EDI data fails the invoice. When
                        // nothing is missing, EDI info is created if the invoice has none yet.
                        String strIncompleteEDIInfo = pdInvoiceHeader.getIncompleteEDIInformation(ih);
                        if (strIncompleteEDIInfo != null
                                && !strIncompleteEDIInfo.trim().equals("")) {
                            showMessageNotFinalizedEDI(proxyPL, logProcessing, ih, strIncompleteEDIInfo);
                            doRollback = true;
                        } else {
                            if (!pdInvoiceHeader.existsEDIInfo(ih)) {
                                pdInvoiceHeader.createEDIInfo(ih);
                            }
                        }
                    }

                    // Taxes and the AR header are only prepared while the group is still valid.
                    // Once doRollback is set, the rest of the group skips this.
                    if (!doRollback && isUseTurnoverGroup) {
                        if (!isTaxDefinitionUS) {

                            //if invoice is for customer in other country
                            if (prevCountryID != ih.getCustomer().getCountry().getID()) {
                                // Clears and reloads the tax group list for the new country. A
                                // country without groups throws and lands in the error handler,
                                // which rolls the group back.
                                prevCountryID = ih.getCustomer().getCountry().getID();
                                if (taxes != null) {
                                    taxes.clear();
                                }
                                taxes = pdTaxGroup.loadTaxGroupsForCountry(ih.getCustomer().getCountry().getID());
                                if (taxes == null || taxes.size() == 0) {
                                    throw new ServerArchipelException(res.getString("msgNo_tax_group_found"), "");
                                }
                            }
                        } else {
                            // The US path replaces the tax group list with the invoice's tax
                            // authorities and leaves the tax group list as it was.
                            taxAuthoritiesUS = pdInvoiceHeader.getTaxAuthorities(ih);
                        }
                        // An AR transaction is prepared for ordinary finalization, and for a
                        // revenue finalization only when it posts to the ledger. Simulations
                        // create none.
                        if (!simulationJob && (!finalizeRevenueInvoices || (finalizeRevenueInvoices && postRevenueToLedger))) {
                            arTrans = new ARTransaction();
                            arTrans.setBusinessUnit(startBusinessUnit);
                            arTrans.setBillToCustomerLinK(new CustomerLink(ih.getDebtor().getID()));
                            arTrans.setDelToCustomerLink(new CustomerLink(ih.getCustomer().getID()));
                            arTrans.setArtransactionDate(AbstractInvoiceGenerator_OldMechanism.computeArTransactionDate(ih, fillARTransactionDateSysSetting));
                            arTrans.setDebitCredit("D");
                            arTrans.setARTransactionType(arTransactionType);
                            arTrans.setCurrency(ih.getCurrency());
                            arTrans.setIsOpen_YN(true);
                            arTrans.setTotalAppliedAmount(0D);
                            // Under credit squeeze type 1, the AR amount includes the credit
                            // limit. For example, pre-billed 100.00 with credit limit -5.00 gives
                            // 95.0, rounded to 6 decimals.
                            if (isCreditSqueezeToAR && creditSqueezeType == 1) {
                                arTrans.setAmount(ABSUtil.round(ih.getPreBilledAmount() + ih.getCreditLimitAmount(), 6));
                            } else {
                                arTrans.setAmount(ih.getPreBilledAmount());
                            }

                            // Collection type 1 maps to payment type 0, and every other collection
                            // type maps to payment type 1.
                            if (ih.getRealCollectionType() == 1) {
                                arTrans.setPaymenttype(0);
                            } else {
                                arTrans.setPaymenttype(1);
                            }
                            arTrans.setInvoiceHeader(ih);
                            // Overrides the open flag set above: an AR transaction with a zero
                            // amount is created already closed.
                            arTrans.setIsOpen_YN((arTrans.getAmount() != 0D));
                            //RAS            
                            if (hasRAS) {
                                // Route of the AR transaction, chosen by the RAS module switch.
                                // Without RAS and without a route stop, the route is null.
                                Route r = pdRouteStop.getMinRouteForCustomer(ih.getCustomer().getID(), ih.getEndDate());
                                arTrans.setRoute(r);
                            } else {
                                arTrans.setRoute(ih.getRouteStop() != null ? ih.getRouteStop().getRoute() : null);
                            }
                            arTrans.setOrigin(1);

                            //the only business unit is used if there is just one
                            processBU = theOnlyBU != null ? theOnlyBU : pdInvoiceHeader.getProcessBUForARTransaction(ih.getID(), true, ih.getCustomer().getDefaultBU().getID());
                            // When the query finds no process unit, the customer's default unit is
                            // used.
                            if (processBU == null) {
                                processBU = ih.getCustomer().getDefaultBU();
                            }
                            arTrans.setProcessBusinessUnitID(processBU);

                            // Only invoices with a client carry a client link on their AR
                            // transaction.
                            if (ih.getInvoiceHeaderClient() != null && ih.getInvoiceHeaderClient().getClient() != null) {
                                arTrans.setClientLink(new ClientLink(ih.getInvoiceHeaderClient().getClient().getID()));
                            }
                        }
                    }

                    // Looks for possible loss items of customers who are not charged loss charges.
                    // The returned list holds WearerInventory objects, unlike the ID lists from
                    // processLossInvoiceLine below. These items are marked as charged for loss on
                    // unique non-pool and non-unique items.
                    if (!doRollback && !ih.getCustomer().isChargeLossCharge() && !simulationJob && !finalizeRevenueInvoices) {
                        //find possible loss items
                        ArrayList al = pdInvoiceLine.processPossibleLossInvoiceLine(ih.getCustomer().getID(),
                                ih.getInvoiceDate(), ih.getCustomer().getGarmentInsurance(), weeksWarnLossCharge, processLossInSettlement > 0);
                        if (al != null && al.size() > 0) {
                            pdUniqueItemNonPool.updateChargedForLoss(al, null, null, true);
                            pdNonUniqueItem.updateChargedForLoss(al, null, null);
                            // Inventories with a negative maximum are processed at once, one ID at
                            // a time. Mode 1 rags them and mode 2 makes them COG, dated
                            // weeksWarnLossCharge weeks before the invoice date (for 3 weeks, 21
                            // days earlier). All other inventories wait for the batch after the
                            // invoice is stored.
                            if (processLossInSettlement > 0) {
                                for (Iterator itt = al.iterator(); itt.hasNext(); ) {
                                    WearerInventory wi = (WearerInventory) itt.next();
                                    if (wi.getMaxInventory() < 0) {
                                        ArrayList wiList = new ArrayList();
                                        wiList.add(wi.getID());

                                        if (processLossInSettlement == 1) {
                                            if (ragReasonProcessLostItems == null) {
                                                throw new Exception(resSettlement.getString("msgCompleteSettlement_30"));
                                            }
                                            pdUniqueItem.ragInBatch(wiList, reasonCodeProcessLostItems, ragReasonProcessLostItems, true, ABSUtil.getDatePlusDays(ih.getInvoiceDate(), -1 * weeksWarnLossCharge * 7));
                                            pdNonUniqueItem.ragInBatch(wiList, reasonCodeProcessLostItems, ragReasonProcessLostItems, true, ABSUtil.getDatePlusDays(ih.getInvoiceDate(), -1 * weeksWarnLossCharge * 7));
                                        } else if (processLossInSettlement == 2) {
                                            pdUniqueItem.makeCOGFromCompleteSettlement(wiList, reasonCodeProcessLostItems, true, ABSUtil.getDatePlusDays(ih.getInvoiceDate(), -1 * weeksWarnLossCharge * 7));
                                        }
                                    } else {
                                        wiLinesForRagInBatchOrMakeCOG.add(wi.getID());
                                    }
                                }
                            }
                        }
                    }

                    // Becomes false at the first line that has no price, cannot get a turnover
                    // group, or has an unsupported type. This ends the line loop and later forces
                    // a rollback.
                    boolean allHaveTurnover = true;
                    // A normal run reads the lines from the database. A simulation uses the lines
                    // already attached to the header.
                    if (!simulationJob) {                                   //for simulation invoice lines are already in invoiceheader
                        SelectionCriteria sc1 = new SelectionCriteria();
                        sc1.addCondition("invoiceHeader", 1, ih.getID(), 9);
                        ih.setInvoiceLines(pdInvoiceLine.getCollection(sc1, false, false, isUND, false, true));
                    }

                    lines = ih.getInvoiceLines() != null ? ih.getInvoiceLines() : new ArrayList();
                    // With zero-amount finalization enabled an invoice without lines still reaches
                    // the iterator below, so a null lines list is replaced by an empty one.
                    if ((lines == null || lines.size() == 0) && !bFinalizeZeroAmount) {
                        // Without lines, and with zero-amount finalization off, the invoice fails.
                        // With it on, an empty list simply runs no loop.
                        showMessageNotFinalized(proxyPL, logProcessing, true, res.getString("msgInvoice_not_finalized_no_lines"), getMessageCustomerAndDate(ih));
                        doRollback = true;
                    } else {
                        Iterator itl = lines.iterator();

                        // Stops at the first line that sets doRollback or clears allHaveTurnover,
                        // so later lines of a failed invoice are not touched.
                        while (!doRollback && (itl.hasNext()) && allHaveTurnover) {
                            il = (InvoiceLine) itl.next();
                            if (il instanceof InvoiceLineProduct) {
                                ilp = (InvoiceLineProduct) il;
                            }

                            // A price of exactly -999 fails with the no-price message, unless the
                            // line has zero quantity, zero lines are deleted and its type ID is
                            // not 15. Such a line can then be dropped by the zero-amount rule
                            // below.
                            if (il.getPrice() == -999D
                                    && (il.getBilledQty() != 0D || !deleteZeroInvoiceLine || il.getInvoiceLineType().getID() == 15)) {
                                allHaveTurnover = false;
                                showMessageNotFinalized(proxyPL, logProcessing, true, res.getString("msgInvoice_not_finalized_no_price") + SP + "(" + getLineDescription(il.getInvoiceLineType().getType()) + ")", getMessageCodeAndDescription(il));
                                showMessageNotFinalized(proxyPL, logProcessing, false, null, getMessageCustomerAndDate(ih));
                                doRollback = true;
                            }

                            // Each product line's finishing method must have a valid credit FOAPAL
                            // code, using the same error codes as the customer check above. The
                            // two-backslash setting disables this check too.
                            if (!simulationJob && isUND && il instanceof InvoiceLineProduct && ((InvoiceLineProduct) il).getFinishingMethod() != null
                                    && !("\\\\".equalsIgnoreCase(foapalValidation))) {
                                String foapalCode = ((InvoiceLineProduct) il).getFinishingMethod().getCreditFoapalCode();
                                ArrayList retValid = ExportInvoicesToUnd.getFoapalOperationCodesAndParts(foapalCode);
                                int errCode = ExportInvoicesToUnd.isFoapalCodeValid(foapalValidation, foapalValidationResponse, retValid, foapalCode, true);
                                if (errCode == -3) {
                                    String errMsg = resUndExport.getString("msgIllegalFoapal");
                                    showMessageNotFinalized(proxyPL, logProcessing, true, errMsg, getMessageCustomerAndDate(ih));
                                    doRollback = true;
                                } else if (errCode != 0) {
                                    String errMsg = ((errCode == -1) ? resUndExport.getString("msgFoapalCodeEmpty") + SP + resUndExport.getString("errFinMeth1") + SP + ((InvoiceLineProduct) il).getFinishingMethod().getCode() + resUndExport.getString("errFinMeth2")
                                            : ((errCode == -4) ? resUndExport.getString("msgFoapalExpired") : (resUndExport.getString("msgFoapal") + SP + foapalCode + SP + resUndExport.getString("errFinMeth1") + SP + ((InvoiceLineProduct) il).getFinishingMethod().getCode() + resUndExport.getString("errFinMeth2") + SP + resUndExport.getString("msgIllegalChars"))) + SP + ExportInvoicesToUnd.lastErrorMsg);
                                    showMessageNotFinalized(proxyPL, logProcessing, true, errMsg, getMessageCustomerAndDate(ih));
                                    doRollback = true;
                                }
                            }
                            if (!doRollback) {
                                // Outside revenue and week-statistics runs, a zero-amount line
                                // (other than type ID 15) is flagged for deletion and skipped. It
                                // is removed only when the group is stored, and it adds nothing to
                                // the AR details.
                                if ((!finalizeRevenueInvoices && !fillWeekStatistics) && il.getAmount() == 0D && deleteZeroInvoiceLine && il.getInvoiceLineType().getID() != 15) {
                                    il.setDbFlag('D');
                                    continue;
                                }
                                if (isUseTurnoverGroup) {
                                    // The U flag tells the storing step to write this line's new
                                    // turnover group.
                                    il.setDbFlag('U');

                                    // ilt is the type number, not the type ID compared elsewhere
                                    // (9 and 15). Types 1 to 13 and 15 to 32 get a turnover group,
                                    // while type 14 and numbers above 32 go to the else branch.
                                    int ilt = il.getInvoiceLineType().getType();
                                    // Loads the line's own header, then points the line at ih, so
                                    // the turnover update and later code see the current header
                                    // object.
                                    pdInvoiceHeader.loadInfo(il.getInvoiceHeader());
                                    il.setInvoiceHeader(ih);
                                    // line types that get a turnover group
                                    if (ilt == 1 || ilt == 2 || ilt == 3 || ilt == 4 || ilt == 5
                                            || ilt == 6 || ilt == 7 || ilt == 8 || ilt == 9 || ilt == 10
                                            || ilt == 11 || ilt == 12 || ilt == 13 || ilt == 15 || ilt == 16
                                            || ilt == 17 || ilt == 18 || ilt == 19 || ilt == 20 || ilt == 21
                                            || ilt == 22 || ilt == 23 || ilt == 24 || ilt == 25 || ilt == 26
                                            || ilt == 27 || ilt == 28 || ilt == 29 || ilt == 30 || ilt == 31
                                            || ilt == 32) {

                                        try {
                                            // The subtype table goes in a different argument
                                            // position for each line type: repair 11th, service
                                            // costs 12th, loss 13th, budget 14th, emblem 15th.
                                            // Repair, service-cost and budget tables are used only
                                            // when their module is on; otherwise those types take
                                            // the final branch with the loss map.
                                            if (hasVariableServices && ilt == 6) {
                                                pdInvoiceLine.updateTurnoverGroupForInvoiceLine(
                                                        il,
                                                        taxes,
                                                        isTaxDefinitionUS,
                                                        turnoverGroups,
                                                        ih.getCustomer(),
                                                        ih.getCurrency(),
                                                        true,
                                                        existsTurnoverGroupOnCustomerLevel,
                                                        false,
                                                        taxAuthoritiesUS,
                                                        turnoverGroupsPerSubtypesRepair);
                                            } else if (hasSERVICECOSTS && ilt == 28) {
                                                pdInvoiceLine.updateTurnoverGroupForInvoiceLine(
                                                        il,
                                                        taxes,
                                                        isTaxDefinitionUS,
                                                        turnoverGroups,
                                                        ih.getCustomer(),
                                                        ih.getCurrency(),
                                                        true,
                                                        existsTurnoverGroupOnCustomerLevel,
                                                        false,
                                                        taxAuthoritiesUS,
                                                        null,
                                                        turnoverGroupsPerSubtypesServiceCosts);
                                            } else if (hasTextileControlling && ilt == 31) {
                                                pdInvoiceLine.updateTurnoverGroupForInvoiceLine(
                                                        il,
                                                        taxes,
                                                        isTaxDefinitionUS,
                                                        turnoverGroups,
                                                        ih.getCustomer(),
                                                        ih.getCurrency(),
                                                        true,
                                                        existsTurnoverGroupOnCustomerLevel,
                                                        false,
                                                        taxAuthoritiesUS,
                                                        null, null, null,
                                                        turnoverGroupsPerSubtypesBudget);
                                            } else if (ilt == 12) {

                                                pdInvoiceLine.updateTurnoverGroupForInvoiceLine(
                                                        il,
                                                        taxes,
                                                        isTaxDefinitionUS,
                                                        turnoverGroups,
                                                        ih.getCustomer(),
                                                        ih.getCurrency(),
                                                        true,
                                                        existsTurnoverGroupOnCustomerLevel,
                                                        false,
                                                        taxAuthoritiesUS,
                                                        null, null, null, null,
                                                        turnoverGroupsPerSubtypesEmblem);
                                            } else {
                                                pdInvoiceLine.updateTurnoverGroupForInvoiceLine(
                                                        il,
                                                        taxes,
                                                        isTaxDefinitionUS,
                                                        turnoverGroups,
                                                        ih.getCustomer(),
                                                        ih.getCurrency(),
                                                        true,
                                                        existsTurnoverGroupOnCustomerLevel,
                                                        false,
                                                        taxAuthoritiesUS,
                                                        null, null,
                                                        turnoverGroupsPerSubtypesLoss);
                                            }
                                        } catch (Exception ex) {
                                            // A failed turnover update ends the line loop through
                                            // allHaveTurnover. The exception's message and the
                                            // line's code are reported, and the group is later
                                            // rolled back.
                                            allHaveTurnover = false;
                                            showMessageNotFinalized(proxyPL, logProcessing, true, ex.getMessage(), getMessageCodeAndDescription(il));
                                            showMessageNotFinalized(proxyPL, logProcessing, false, null, getMessageCustomerAndDate(ih));
                                        }

                                        // Per-line loss processing runs only in normal,
                                        // non-revenue runs, on product lines whose type ID is 9
                                        // and subtype is not 16. The line must be extended and the
                                        // invoice not in the cancelled status.
                                        if (!simulationJob && !finalizeRevenueInvoices
                                                && il instanceof InvoiceLineProduct) {
                                            InvoiceLineProduct invoiceline = (InvoiceLineProduct) il;

                                            if (ih.getStatus().getID() != statusCancelledInvoiceID
                                                    && invoiceline.getInvoiceLineType().getID() == 9
                                                    && invoiceline.getInvoiceLineSubType() != 16
                                                    && invoiceline.isExtend()) {
                                                String referenceNumber = null;
                                                // The wearer number, when there is one, is passed as
                                                // the reference of the loss records.
                                                if (invoiceline.getWearerEmployment() != null) {
                                                    referenceNumber = invoiceline.getWearerEmployment().getWearer().getWearerNumber() + "";
                                                }
                                                // Missing product, size and finishing method are
                                                // passed as -1, and a missing wearer employment as
                                                // 0. The quantity is billed plus adjustment
                                                // quantity. The returned list holds wearer-inventory
                                                // IDs.
                                                ArrayList al = pdInvoiceLine.processLossInvoiceLine(ih.getCustomer().getID(),
                                                        invoiceline.getProduct() != null ? invoiceline.getProduct().getID() : -1,
                                                        invoiceline.getSizeDefinition() != null ? invoiceline.getSizeDefinition().getID() : -1,
                                                        invoiceline.getFinishingMethod() != null ? invoiceline.getFinishingMethod().getID() : -1,
                                                        invoiceline.getWearerEmployment() != null ? invoiceline.getWearerEmployment().getID() : 0,
                                                        ih.getInvoiceDate(), invoiceline.getBilledQty() + invoiceline.getAdjustmentBilledQty(),
                                                        invoiceline.getInvoiceLineSubType(), invoiceline.getRelatedProduct(),
                                                        referenceNumber, processLossInSettlement, (weeksLossGracePeriod != 0),
                                                        ih.getInvoiceType() == 2, invoiceline.getID());
                                                if (al != null && al.size() > 0) {
                                                    // Subtypes 36 and 39 are settled at once. Every
                                                    // other subtype only records the loss-charge date
                                                    // and adds its inventories to the deferred batch run
                                                    // after the invoice is stored.
                                                    pdWearerInventory.fillInfoForWearerInv(al);
                                                    //Initial Return Charge or Damage Charge lines are processed in settlement right away
                                                    if (invoiceline.getInvoiceLineSubType() == 36
                                                            || invoiceline.getInvoiceLineSubType() == 39) {
                                                        // Throws when settlement processing is on but no
                                                        // reason code is flagged for lost items. The
                                                        // exception reaches the loop's error handler and
                                                        // rolls the group back.
                                                        if (processLossInSettlement > 0 && reasonCodeProcessLostItems == null) {
                                                            throw new Exception(resSettlement.getString("msgCompleteSettlement_29"));
                                                        }
                                                        if (processLossInSettlement == 1) {
                                                            if (ragReasonProcessLostItems == null) {
                                                                throw new Exception(resSettlement.getString("msgCompleteSettlement_30"));
                                                            }
                                                            pdUniqueItem.ragInBatch(al,
                                                                    reasonCodeProcessLostItems,
                                                                    ragReasonProcessLostItems,
                                                                    true,
                                                                    ABSUtil.getDatePlusDays(ih.getInvoiceDate(), -1 * weeksWarnLossCharge * 7));
                                                            pdNonUniqueItem.ragInBatch(al,
                                                                    reasonCodeProcessLostItems,
                                                                    ragReasonProcessLostItems,
                                                                    true,
                                                                    ABSUtil.getDatePlusDays(ih.getInvoiceDate(), -1 * weeksWarnLossCharge * 7));
                                                        } else if (processLossInSettlement == 2) {
                                                            pdUniqueItem.makeCOGFromCompleteSettlement(al,
                                                                    reasonCodeProcessLostItems,
                                                                    true,
                                                                    ABSUtil.getDatePlusDays(ih.getInvoiceDate(), -1 * weeksWarnLossCharge * 7));

                                                        }
                                                        // Both branches record the invoice date as the
                                                        // loss-charge date of this line's fixed item info.
                                                        pdUniqueItemFixedInfo.updateLossChargeDate(
                                                                invoiceline.getID(),
                                                                invoiceline.getInvoiceHeader().getInvoiceDate());
                                                    } else {
                                                        pdUniqueItemFixedInfo.updateLossChargeDate(
                                                                invoiceline.getID(),
                                                                invoiceline.getInvoiceHeader().getInvoiceDate());
                                                        wiLinesForRagInBatchOrMakeCOG.addAll(al);
                                                    }

                                                    //Update Qty to Be Returned in Settlement when service line is Initial Return Charge or Damage Charge
                                                    if (invoiceline.getInvoiceLineSubType() == 36
                                                            || invoiceline.getInvoiceLineSubType() == 39) {
                                                        // Only extended lines with a wearer employment
                                                        // update the quantity to be returned. The flag is
                                                        // true for subtype 36 and false for 39, and the
                                                        // billed quantity is passed for each inventory.
                                                        if (invoiceline.getWearerEmployment() != null && invoiceline.isExtend()) {
                                                            for (Object l : al) {
                                                                pdWearerInventory.updateQtytoBeReturned((Long) l, invoiceline.getInvoiceLineSubType() == 36, invoiceline.getBilledQty());
                                                            }
                                                        }
                                                    }

                                                    // Records the invoice date as the loss-charge date
                                                    // on the wearer inventories of this line.
                                                    pdWearerInventory.updateLossChargeDate(invoiceline.getID(), invoiceline.getInvoiceHeader().getInvoiceDate());
                                                    // With a grace period, every inventory of the line
                                                    // is queued for COG after storing. Subtypes 33, 34
                                                    // and 35 also queue the inventory to be made
                                                    // inactive on the invoice date.
                                                    if (weeksLossGracePeriod != 0) {
                                                        wiLinesForMakeCOGGracePeriod.addAll(al);
                                                        if (invoiceline.getInvoiceLineSubType() == 33
                                                                || invoiceline.getInvoiceLineSubType() == 35
                                                                || invoiceline.getInvoiceLineSubType() == 34) {
                                                            wiLinesForMakeCOGGracePeriodInactivateWearerInventory.addAll(al);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // Type 14 lines that are not extended are skipped without
                                        // effect. An extended type 14 line, or any type above 32,
                                        // fails the invoice as not implemented.
                                        if (ilt == 14 && !il.isExtend()) {
                                            continue;
                                        }
                                        allHaveTurnover = false;
                                        showMessageNotFinalized(proxyPL, logProcessing, true, res.getString("msgInvoice_not_finalized_not_implemented"), getMessageCodeAndDescription(il));
                                        showMessageNotFinalized(proxyPL, logProcessing, false, null, getMessageCustomerAndDate(ih));
                                    }

                                    //cumulate amount
                                    if (!simulationJob && allHaveTurnover && il.getAmount() != 0D && il.isExtend()
                                            && ((!finalizeRevenueInvoices) || (finalizeRevenueInvoices && postRevenueToLedger))) {
                                        // Only extended lines with a non-zero amount add to the AR
                                        // details, and only in runs that create AR transactions.
                                        // Amounts are merged per turnover group and business unit
                                        // key.
                                        arDetails = fillARTransactionDetailForInvoiceLine(arDetails,
                                                il.getAmountPerCustomerTurnoverGroupAndBU(),
                                                ih.getCurrency().getInvoiceAmountDecimals());
                                    }
                                }
                            }
                        }
                        
                        // Details are rounded to invoice decimals once, after all lines are
                        // summed. For example, with 2 decimals, details summed from 10.004 and
                        // 20.003 are rounded as 30.007, not per line.
                        if (arDetails != null) {
                            int invoiceAmountDec = ih.getCurrency().getInvoiceAmountDecimals();
                            arDetails.stream().forEach(t -> ((ARTransactionDetail)t).setAmount(ABSUtil.round(((ARTransactionDetail)t).getAmount(), invoiceAmountDec)));
                        }
                    }

                    // A simulation rolls back each invoice's changes right away and counts it
                    // whatever its checks found, so nothing of a simulation is stored or
                    // committed.
                    if (simulationJob) {
                        Transaction.rollback();
                        numberOfFinalizedInvoices++;
                    }
                    // A missing turnover group fails the whole group, just like the explicit
                    // checks above.
                    if (!allHaveTurnover) {
                        doRollback = true;
                    }

                    if (!simulationJob) {

                        if (!doRollback) {
                            // The credited invoice's CREDITED value is read through HelperService.
                            // Any failure leaves 0, which counts as not credited.
                            long creditedInvoiceHeaderID = 0;
                            int creditedFlag = 0;
                            if (ih.getCreditedInvoiceHeader() != null) {
                                try {
                                    creditedInvoiceHeaderID = ih.getCreditedInvoiceHeader().getID();
                                    // A non-zero flag stops the cut-off update below. The value 2
                                    // triggers the cleanup of the credited invoice.
                                    creditedFlag = (int) HelperService.getIDByCode("INVOICEHEADER", "INVOICEHEADER_ID", "CREDITED", creditedInvoiceHeaderID);
                                } catch (Exception e) {
                                }
                            }

                            //for general type invoices - set cut off date on customer activities
                            if (ih.getInvoiceType() == 1 && creditedFlag == 0 && !finalizeRevenueInvoices) {
                                // General invoices (type 1) that are not credits move the
                                // customer's activities in the invoice's business unit. With
                                // INVOICEPERACTIVITY, only this invoice's activities are selected;
                                // otherwise -1 selects them all.
                                ArrayList custActivities = pdCustomerActivities.getAllActivitiesInvoicedByBU(ih.getCustomer().getID(), ih.getInvoiceBusinessUnit().getID(), null, hasInvoicesPerActivity ? ih.getID() : -1);

                                if (custActivities != null && custActivities.size() > 0) {
                                    Iterator itca = custActivities.iterator();
                                    CustomerActivities ca = null;
                                    while (itca.hasNext()) {
                                        ca = (CustomerActivities) itca.next();
                                        // The activity is cut off at the invoice end date and
                                        // marked as having a final invoice. Under
                                        // INVOICEPERACTIVITY, the next period becomes the
                                        // in-advance range, or the range is cleared when there is
                                        // no next period.
                                        ca.setCutOffDate(ih.getEndDate());
                                        ca.setFinalInvoiceCreated(true);

                                        if (hasInvoicesPerActivity) {
                                            if (ih.getNextPeriodStartDate() != null) {
                                                ca.setFromDateInAdvance(ih.getNextPeriodStartDate());
                                                ca.setToDateInAdvance(ih.getNextPeriodEndDate());
                                            } else {
                                                ca.setFromDateInAdvance(null);
                                                ca.setToDateInAdvance(null);
                                            }

                                        }
                                        pdCustomerActivities.store(ca);
                                    }
                                }
                            }
                            //clean up credited invoices
                            if (ih.getCreditedInvoiceHeader() != null && creditedFlag == 2) {
                                // Restores the credited invoice's cut-off date when it was a
                                // general invoice and cleans its additional info. Credits of type
                                // 7 also update the excess amount on the credited invoice's lines.
                                pdInvoiceHeader.loadMinInfo(ih.getCreditedInvoiceHeader());
                                if (ih.getCreditedInvoiceHeader().getInvoiceType() == 1) {
                                    pdInvoiceHeader.restoreCutOffDate(ih.getCreditedInvoiceHeader().getID());
                                }
                                ArrayList addInvoices = new ArrayList();
                                addInvoices.add(ih.getCreditedInvoiceHeader());
                                pdInvoiceHeader.cleanAdditionalInfo(addInvoices, true);
                                if (ih.getInvoiceType() == 7) {
                                    pdInvoiceHeader.updateInvoiceLineExcessAmountForCredit(ih.getCreditedInvoiceHeader().getID());
                                }
                            }
                            // Writes the line flags: U lines get their turnover group column
                            // updated when one is set, and D lines are removed. Lines with other
                            // flags are left alone.
                            Iterator itl1 = lines.iterator();
                            while (itl1.hasNext()) {
                                il = (InvoiceLine) itl1.next();
                                if (il.getDbFlag() == 'U' && isUseTurnoverGroup) {
                                    if( il.getTurnoverGroup() != null)
                                        pdInvoiceLine.updateColumn("INVOICELINE", "TURNOVERGROUP_ID", il.getID(), il.getTurnoverGroup().getID(), 2);
                                } else if (il.getDbFlag() == 'D') {
                                    pdInvoiceLine.remove(il.getID());
                                }
                            }
                        }

                        // Deferred rag or COG for this invoice's loss inventories, skipped in
                        // revenue runs. Duplicates are removed first, because one inventory can
                        // come from several lines, and the inventories are then made inactive in
                        // settlement.
                        if (wiLinesForRagInBatchOrMakeCOG != null && wiLinesForRagInBatchOrMakeCOG.size() > 0
                                && processLossInSettlement > 0) {
                            if (!finalizeRevenueInvoices) {
                                wiLinesForRagInBatchOrMakeCOG = ABSUtil.removeDuplicates(wiLinesForRagInBatchOrMakeCOG);
                                if (reasonCodeProcessLostItems == null) {
                                    throw new Exception(resSettlement.getString("msgCompleteSettlement_29"));
                                }
                                if (processLossInSettlement == 1) {
                                    if (ragReasonProcessLostItems == null) {
                                        throw new Exception(resSettlement.getString("msgCompleteSettlement_30"));
                                    }
                                    pdUniqueItem.ragInBatch(wiLinesForRagInBatchOrMakeCOG, reasonCodeProcessLostItems, ragReasonProcessLostItems);
                                    pdNonUniqueItem.ragInBatch(wiLinesForRagInBatchOrMakeCOG, reasonCodeProcessLostItems, ragReasonProcessLostItems);
                                }
                                if (processLossInSettlement == 2) {
                                    pdUniqueItem.makeCOGFromCompleteSettlement(wiLinesForRagInBatchOrMakeCOG, reasonCodeProcessLostItems);
                                }
                                wiLinesForRagInBatchOrMakeCOG.iterator();
                                //update DATEINACTIVE in WEARERINVENTORY for the processed wearer inventories
                                pdWearerInventory.updateWearerInventoriesDateInactiveInSettlement(wiLinesForRagInBatchOrMakeCOG);
                            }
                        }

                        // Grace-period COG for the queued inventories, followed by the loss flag
                        // on unique and non-unique items when the flag exists. Only the
                        // inventories of subtypes 33 to 35 get DATEINACTIVE set to the invoice
                        // date.
                        if (wiLinesForMakeCOGGracePeriod != null && wiLinesForMakeCOGGracePeriod.size() > 0
                                && weeksLossGracePeriod > 0) {
                            if (!finalizeRevenueInvoices) {
                                if (reasonCodeProcessLostItems == null) {
                                    throw new Exception(resSettlement.getString("msgCompleteSettlement_29"));
                                }
                                pdUniqueItem.makeCOGFromCompleteSettlement(wiLinesForMakeCOGGracePeriod, reasonCodeProcessLostItems);

                                if (lossFlag != null) {
                                    pdUniqueItemFlag.createUniqueItemFlagWhenMakeCOG(wiLinesForMakeCOGGracePeriod, lossFlag.getID(), ih.getInvoiceDate());
                                    pdNonUniqueItem.updateNonUniqueItemFlagWhenMakeCOG(wiLinesForMakeCOGGracePeriod, lossFlag.getID(), ih.getInvoiceDate());
                                }
                                //update DATEINACTIVE in WEARERINVENTORY
                                for (Iterator itwi = wiLinesForMakeCOGGracePeriodInactivateWearerInventory.iterator(); itwi.hasNext();) {
                                    long wiID = (Long) itwi.next();
                                    pdUniqueItem.updateColumn(
                                            "WEARERINVENTORY",
                                            "DATEINACTIVE",
                                            wiID,
                                            ih.getInvoiceDate(),
                                            91);
                                }
                            }
                        }
                        // The invoice joins the buffer even when a check failed. The buffer
                        // decides when the group is stored or rolled back as a whole.
                        invoicesToBeStored.add(ih);
                        // The AR header and details are parked in the same condition that decides
                        // whether AR transactions are built. This keeps the three buffered lists
                        // aligned.
                        if (isUseTurnoverGroup && (!finalizeRevenueInvoices || (finalizeRevenueInvoices && postRevenueToLedger))) {
                            arTransactionsToBeStored.add(arTrans);
                            arDetailsToBeStored.add(arDetails);
                        }
                        // Reloads a missing debtor before the comparison below, which reads the
                        // debtor ID of both invoices.
                        if (ihNext.getDebtor() == null) {
                            ExceptionHandlerServer.addToLogOnly("Debtor null !!! ihNextID " + ihNext.getID());
                            pdInvoiceHeader.loadOnlyDebtorAndSplitUpCode(ihNext);
                        }

                        if (ih.getDebtor() == null) {
                            ExceptionHandlerServer.addToLogOnly("Debtor null !!! invoiceID " + ih.getID());
                            pdInvoiceHeader.loadInfo(ih);
                        }

                        // The group ends when the next invoice has another debtor or either
                        // split-up code is null. For entries A and B of debtor 5 with code X and
                        // then C of debtor 7, A is buffered and B stores A and B together; C is
                        // then stored alone because the sentinel follows.
                        if (((ih.getDebtor().getID() != ihNext.getDebtor().getID()) ||
                                ih.getSplitUpCode() == null ||
                                ihNext.getSplitUpCode() == null))
                        {
                            // Guard against storing an empty group. The buffer received the
                            // current invoice just above.
                            if (invoicesToBeStored == null || invoicesToBeStored.size() < 1) {
                                throw new ServerArchipelException("No invoice to be stored in invoice finalization");
                            }
                            // Rolls back every uncommitted change of the group: line flags, loss
                            // processing, activities and credited-invoice cleanup. The loop below
                            // then only reports the failure.
                            if (doRollback) {
                                Transaction.rollback();
                            }
                            Iterator itAux = invoicesToBeStored.iterator();
                            Iterator itARAux = null;
                            Iterator itARDetailAux = null;
                            if (isUseTurnoverGroup && (!finalizeRevenueInvoices || (finalizeRevenueInvoices && postRevenueToLedger))) {
                                itARAux = arTransactionsToBeStored.iterator();
                                itARDetailAux = arDetailsToBeStored.iterator();
                            }

                            // Walks the group in buffer order. The AR iterators advance only for
                            // members that are not rolled back, which stays in step because a
                            // rollback affects the whole group.
                            while (itAux.hasNext()) {
                                InvoiceHeader ihAux = (InvoiceHeader) itAux.next();
                                index++;
                    
                                // A buffered header with ID -1 has no stored row, so it is passed
                                // over without numbering or messages.
                                if (ihAux.getID() == -1) {
                                    continue;
                                }

                                boolean skipInvoice = false;
                                boolean exportToPDF = false;
                                // A failed group reports each split-up member, but only when the
                                // group has more than one invoice and no member was already final.
                                if (doRollback) {
                                    if (invoicesToBeStored.size() > 1 && !invoiceWasAlreadyFinalized) {
                                        showMessageNotFinalizedSplitUp(proxyPL, logProcessing, ihAux);
                                        showMessage(proxyPL, logProcessing, res.getString("msgInvoice_not_finalized10"), true);
                                    }
                                } else {
                                    boolean deleteInvoice = false;
                                    // A group member whose pre-billed and credit-limit amounts sum
                                    // to zero is deleted when zero-amount finalization is off. It
                                    // is reported as not finalized and gets no AR transaction.
                                    if (invoicesToBeStored.size() >= 1
                                            && ihAux.getPreBilledAmount() + ihAux.getCreditLimitAmount() == 0D
                                            && !bFinalizeZeroAmount)
                                    {
                                        deleteInvoice = true;
                                    }

                                    if (deleteInvoice) {
                                        pdInvoiceHeader.remove(ihAux.getID());
                                        showMessage(proxyPL, logProcessing, res.getString("msgInvoice_not_finalized11"), true);
                                    } else {

                                        // A zero pre-billed invoice under zero-amount finalization
                                        // gets number 0. Otherwise a number is drawn, through the
                                        // client header when there is one, unless numbering is off
                                        // or this is a revenue run.
                                        if (bFinalizeZeroAmount && ihAux.getPreBilledAmount() == 0D) {
                                            ihAux.setInvoiceNumber(0); //invoice number = 0 for zero amount invoices
                                        } else if (changeInvoiceNumber && !finalizeRevenueInvoices) {
                                            if (ihAux.getInvoiceHeaderClient() == null) {
                                                pdInvoiceHeader.getInvoiceNumber(ihAux, startBusinessUnit);
                                            } else {
                                                pdClientInvoiceHeader.getInvoiceNumber(ihAux, startBusinessUnit);
                                            }
                                            // firstInvNo is taken from the first invoice of the
                                            // run that gets a number.
                                            if (!firstInvNoSet) {
                                                firstInvNo = ihAux.getInvoiceNumber();
                                                firstInvNoSet = true;
                                            }
                                            lastInvNo = ihAux.getInvoiceNumber();
                                        }
                                        // Redates type 2 invoices to today when manual invoice
                                        // dates are not allowed; the type test reads the group
                                        // member itself.
                                        if (!bAllowManualInvDate && ihAux.getInvoiceType() == 2) { //Allow manual invoice date
                                            ihAux.setInvoiceDate(new Date(System.currentTimeMillis()));
                                            pdInvoiceHeader.updateSubsetExtraInfo(ihAux, ihAux.getInvoiceDate());
                                        }

                                        // Runs after numbering, because the payment terms
                                        // description takes the new invoice number.
                                        pdInvoiceHeader.updateInvHeaderPaymentTermsDescWithInvoiceNo(ihAux.getID(), ihAux.getInvoiceNumber());
                                        // Set in memory before updateInvoiceForFinalizeInvoices
                                        // writes the header.
                                        ihAux.setStatus(statusFinal);

                                        if (!fromMaintainInvoices) {
                                            // Uses ih's billing info for every member, which is
                                            // valid because a group holds only invoices of one
                                            // debtor. Print setting 0 skips, 2 skips unless
                                            // external invoices are included, and a pay-by
                                            // customer skips unless pay-by invoices are included
                                            // and its pay-by type is not 1.
                                            skipInvoice = ih.getDebtor().getCustomerBillingInfo().getPrintInvoice() == 0
                                                    || (ih.getDebtor().getCustomerBillingInfo().getPrintInvoice() == 2 && !includeExternalInvoices)
                                                    || (ih.getDebtor().getCustomerBillingInfo().getPayByCustomer() != null
                                                    && (!includePayByInvoices || ih.getDebtor().getCustomerBillingInfo().getPayByCustomer().getCustomerBillingInfo().getPayByCustomerType() == 1));
                                        }

                                        // The debtor's send-invoice method decides whether a PDF
                                        // is exported. The rules per createPDFInvoice value are
                                        // described where the setting is read.
                                        switch (createPDFInvoice) {
                                            case 0:
                                                exportToPDF = ih.getDebtor().getCustomerBillingInfo() != null && (ih.getDebtor().getCustomerBillingInfo().getSendInvoiceBy() == 1
                                                        || ih.getDebtor().getCustomerBillingInfo().getSendInvoiceBy() == 2);
                                                break;
                                            case 1:
                                                exportToPDF = true;
                                                break;
                                            case 2:
                                                exportToPDF = ih.getDebtor().getCustomerBillingInfo() != null && (ih.getDebtor().getCustomerBillingInfo().getSendInvoiceBy() == 1 || ih.getDebtor().getCustomerBillingInfo().getSendInvoiceBy() == 2
                                                        || ih.getDebtor().getCustomerBillingInfo().getSendInvoiceBy() == 3);
                                                break;
                                            default:
                                                break;
                                        }
                                        if (ih.getInvoiceHeaderClient() != null && ih.getInvoiceHeaderClient().getClient() != null) {
                                            // Client billing info is loaded freshly on each stored
                                            // invoice. The contact person of type -1 is looked up
                                            // alongside it.
                                            Client invoiceHeader_Client = ih.getInvoiceHeaderClient().getClient();
                                            invoiceHeader_Client.setBillingInfo(new ClientBillingInfo(invoiceHeader_Client.getID()));
                                            ClientBillingInfo billingInfo = invoiceHeader_Client.getBillingInfo();

                                            pdClientBillingInfo.loadInfo(billingInfo);

                                            ClientContactPerson clientContactPerson = pdClientContactPerson.getContactPersonForType(invoiceHeader_Client.getID(), -1);

                                            String eMail = null;
                                            // Sending method 1 on the client turns on PDF export
                                            // and email status 3 and takes the client's email.
                                            // CREATEINVOICEPDFEMAIL 1 turns the export back off.
                                            if ((billingInfo != null && billingInfo.getSendInvoiceBy() == 1)) {
                                                exportToPDF = true;
                                                ihAux.setEmailStatus(3);
                                                if (createInvoicePDFToEmail == 1) {
                                                    exportToPDF = false;
                                                }
                                                Client client = pdClient.getClientByID(invoiceHeader_Client.getID());
                                                eMail = client.getEmail();
                                            }
                                            // A contact person who receives invoices by method 1
                                            // adds their address after a semicolon, or becomes the
                                            // only address when the client had none.
                                            if (clientContactPerson != null && clientContactPerson.getSendInvoiceBy() == 1) {
                                                exportToPDF = true;
                                                ihAux.setEmailStatus(3);

                                                if (createInvoicePDFToEmail == 1) {
                                                    exportToPDF = false;
                                                }

                                                eMail = eMail != null && !eMail.isEmpty() ? eMail + ";" + clientContactPerson.getEmail() : clientContactPerson.getEmail();
                                            }
                                            ihAux.setEmaiAddress(eMail);
                                        } else {
                                            // Customer invoices get email status 3 only when a PDF
                                            // is exported and the amount to pay is not zero.
                                            if (exportToPDF && ihAux.getPayThisAmount() != 0D) {
                                                ihAux.setEmailStatus(3);
                                            }
                                            if (createInvoicePDFToEmail == 1) {
                                                exportToPDF = false;
                                            }
                                        }

                                        // The print date is today only for printed invoices that
                                        // are not skipped and not called from invoice maintenance.
                                        // Otherwise it is cleared.
                                        if (!fromMaintainInvoices && printInvoices && !skipInvoice) {
                                            ihAux.setPrintDate(new Date(System.currentTimeMillis()));
                                        } else {
                                            ihAux.setPrintDate(null);
                                        }

                                        // The external print date needs the SMG export module. It
                                        // is set when the debtor's print setting is not 2, or when
                                        // external invoices are included.
                                        if (hasExportInvoicesSMG && (
                                                (ih.getDebtor().getCustomerBillingInfo() != null && ih.getDebtor().getCustomerBillingInfo().getPrintInvoice() != 2)
                                                || includeExternalInvoices)) {
                                            ihAux.setExternalPrintDate(new Date(System.currentTimeMillis()));
                                        }
                                        if (isRUS) {
                                            // The reference is computed from the invoice number,
                                            // so it needs the number assigned above.
                                            ihAux.setReference(pdInvoiceHeader.getInvoiceHeaderReference(ihAux.getInvoiceNumber()));
                                            pdInvoiceHeader.updateReferenceForRUS(ihAux);
                                        }
                                        // Persists the finalized header (number, status, dates and
                                        // email fields) set in the steps above.
                                        pdInvoiceHeader.updateInvoiceForFinalizeInvoices(ihAux);

                                        if (hasEXTINVOICESTRALFORS
                                                && ihAux.getPayByCustomer() != null) {
                                            // Extra pay-by customer data is written only with the
                                            // EXTINVOICESTRALFORS module and a pay-by customer.
                                            pdInvoiceHeader.updateInvoiceExtraPayCustForFinalizeInvoices(ihAux);
                                        }

                                        // Accept-giro fields are filled only for invoices with a
                                        // positive amount to pay.
                                        if (acceptGiroFormat != 0 && ihAux.getPayThisAmount() > 0) {
                                            fillAcceptGiroFields(ihAux, acceptGiroFormat, logProcessing, plantCurrency);
                                        }
                                    }

                                    // Debug only, so it is not written at the INFO level the
                                    // constructor sets.
                                    logger.debug("Checking conditions for creating ARTransaction isUseTurnoverGroup =" + isUseTurnoverGroup + ", finalizeRevenueInvoices =" + finalizeRevenueInvoices + ", postRevenueToLedger =" + postRevenueToLedger + ", bFinalizeZeroAmount =" + bFinalizeZeroAmount + ", ihAux.getPreBilledAmount() =" + ihAux.getPreBilledAmount() + ", deleteInvoice =" + deleteInvoice);
                                    // The AR iterators are advanced for every member that reaches
                                    // this point, including deleted ones, so each transaction
                                    // stays paired with its invoice.
                                    if (isUseTurnoverGroup && (!finalizeRevenueInvoices || (finalizeRevenueInvoices && postRevenueToLedger))) {
                                        ARTransaction arTransAux = (ARTransaction) itARAux.next();
                                        ArrayList arDetailsAux = (ArrayList) itARDetailAux.next();
                                        // No AR transaction for deleted invoices, or for zero
                                        // pre-billed invoices under zero-amount finalization.
                                        if ((!bFinalizeZeroAmount || ihAux.getPreBilledAmount() != 0.0) && !deleteInvoice) {
                                            arTransAux.setInvoiceNumber(ihAux.getInvoiceNumber());
                                            // Recomputed after numbering and possible redating, so
                                            // the AR date follows the final invoice date.
                                            arTransAux.setArtransactionDate(AbstractInvoiceGenerator_OldMechanism.computeArTransactionDate(ihAux, this.fillARTransactionDateSysSetting));
                                        
                                            // Rate 1.0 is used when invoice currencies are off.
                                            // The rate date comes from ih, the invoice that closed
                                            // the group: its invoice date, or the day before when
                                            // date determination is non-zero.
                                            double exchangeRate = 1.0;
                                            if(hasInvoiceCurrency) {
                                                Date exchangeRateDate = exchangeRateDateDetermination == 0 
                                                        ? ih.getInvoiceDate() 
                                                        : ABSUtil.getDatePlusDays(ih.getInvoiceDate(), -1);
                                                Currency plantCountryCurrency = pdCurrency.getPlantCurrencyByBU(startBusinessUnit.getID());
                                                exchangeRate = 1.0;
                                                // A dated rate is looked up only when determination
                                                // is non-zero and the AR currency differs from the
                                                // plant currency. The first element is the rate and
                                                // the second the rate date; an empty result keeps
                                                // 1.0. Otherwise the plant currency's own rate is
                                                // used.
                                                if (exchangeRateDetermination != 0 && plantCountryCurrency.getID() != arTransAux.getCurrency().getID()) {
                                                    ArrayList exchangeRateValues = pdCurrencyExchangeRate.getExchangeRateForCurrenciesAndDate(arTransAux.getCurrency().getID(), plantCountryCurrency.getID(), exchangeRateDate);
                                                    if (!exchangeRateValues.isEmpty()) {
                                                        exchangeRate = (double) exchangeRateValues.get(0);
                                                        exchangeRateDate = (Date) exchangeRateValues.get(1);
                                                    }
                                                }
                                                else {
                                                    exchangeRate = plantCountryCurrency.getExchangeRate();
                                                }
                                                arTransAux.setExchangeRate(exchangeRate);
                                                arTransAux.setExchangeRateDate(exchangeRateDate);
                                                arTransAux.setPlantCountryCurrency(plantCountryCurrency);
                                            }
                                            
                                            // Created before the details, because each detail is
                                            // linked to this transaction before it is created.
                                            pdARTransaction.create(arTransAux);
                                            // Conversion into plant currency is needed only when
                                            // the invoice currency is not the plant country's
                                            // default currency.
                                            calculateAmount = ihAux.getCurrency().getID() != plantCurrency.getID();

                                            // The credit-limit amount becomes its own detail under
                                            // the credit-squeeze turnover group and start unit,
                                            // keyed as "group||unit". It merges with an existing
                                            // detail for the same pair.
                                            if (isCreditSqueezeToAR && ihAux.getCreditLimitAmount() != 0D && creditSqueezeType == 1) {
                                                HashMap mapCreditSequeeze = new HashMap(1);
                                                mapCreditSequeeze.put(tgCreditSqueeze.getID() + "||" + startBusinessUnit.getID(), ihAux.getCreditLimitAmount());
                                                arDetailsAux = fillARTransactionDetailForInvoiceLine(arDetailsAux, mapCreditSequeeze, ih.getCurrency().getInvoiceAmountDecimals());
                                            }

                                            // The invoice's rounding amount is added the same way
                                            // under the round-amount turnover group.
                                            if (roundTotalAmntInvoice > 0
                                                    && ihAux.getRoundingAmount() != 0D) {
                                                HashMap mapRoundInvoiceAmnt = new HashMap(1);
                                                mapRoundInvoiceAmnt.put(tgRoundInvoiceAmnt.getID() + "||" + startBusinessUnit.getID(), ihAux.getRoundingAmount());
                                                arDetailsAux = fillARTransactionDetailForInvoiceLine(arDetailsAux, mapRoundInvoiceAmnt, ih.getCurrency().getInvoiceAmountDecimals());
                                            }

                                            if (arDetailsAux != null && arDetailsAux.size() > 0) {
                                                for (Iterator ita = arDetailsAux.iterator(); ita.hasNext(); ) {
                                                    ARTransactionDetail arTransDetailAux = (ARTransactionDetail) ita.next();
                                                    arTransDetailAux.setArtransaction(arTransAux);

                                                    // With a different currency, the plant amount is the
                                                    // amount times the rate, rounded to plant decimals;
                                                    // for example, 200.00 at rate 0.5 gives 100.00.
                                                    // Without invoice currencies, the rate is the
                                                    // invoice currency's own. With the same currency,
                                                    // the amount is only rounded to invoice decimals.
                                                    if (calculateAmount) {
                                                        if (hasInvoiceCurrency) {
                                                            arTransDetailAux.setAmountInPlantCurrency(arTransDetailAux.getAmount() * exchangeRate);
                                                        }
                                                        else {
                                                            arTransDetailAux.setAmountInPlantCurrency(arTransDetailAux.getAmount() * ihAux.getCurrency().getExchangeRate());
                                                        }
                                                        arTransDetailAux.setAmountInPlantCurrency(ABSUtil.round(arTransDetailAux.getAmountInPlantCurrency(), plantCurrency.getInvoiceAmountDecimals()));
                                                    } else {
                                                        arTransDetailAux.setAmountInPlantCurrency(ABSUtil.round(arTransDetailAux.getAmount(), ihAux.getCurrency().getInvoiceAmountDecimals()));
                                                    }
                                                    pdARTransactionDetail.create(arTransDetailAux);
                                                }
                                            }
                                            
                                            // The balance check runs only without invoice
                                            // currencies. A non-zero difference becomes a warning
                                            // on the listener, or, when there is none, an error
                                            // line in the log.
                                            double amountNotInBalance = !hasInvoiceCurrency ? pdARTransaction.getNotInBalanceAmount(arTransAux.getID()) : 0;
                                            if (amountNotInBalance != 0) {
                                                if (proxyPL != null) {
                                                    proxyPL.setWarningMessage(resSettlement.getString("msgCompleteSettlement_22") + SP + ihAux.getInvoiceNumber()
                                                            + SP + resSettlement.getString("msgCompleteSettlement_23") + SP + amountNotInBalance + ihAux.getCurrency().getCode() + ".");
                                                } else {
                                                    showMessage(null, logProcessing, resSettlement.getString("msgCompleteSettlement_22") + SP + ihAux.getInvoiceNumber()
                                                            + SP + resSettlement.getString("msgCompleteSettlement_23") + SP + amountNotInBalance + ihAux.getCurrency().getCode() + ".", true);

                                                }
                                            }
                                        }
                                    }
                                    if (deleteInvoice) {
                                        showMessageNotFinalizedSplitUp(proxyPL, logProcessing, ihAux);
                                    } else {
                                        // The running total takes the unrounded amount, plus the
                                        // credit limit under squeeze type 1. Only the amount in
                                        // the message is rounded to invoice decimals.
                                        double amnt = ihAux.getPreBilledAmount();
                                        if (isCreditSqueezeToAR && creditSqueezeType == 1) {
                                            amnt = amnt + ihAux.getCreditLimitAmount();
                                        }
                                        totalAmnt = totalAmnt + amnt;
                                        amnt = ABSUtil.round(amnt, ihAux.getCurrency().getInvoiceAmountDecimals());
                                        msg = res.getString("msgCustomer2") + SP + ihAux.getDebtor().getNumber() + res.getString("msginvoice") + SP + ihAux.getInvoiceNumber() + res.getString("msginvoiceamount") + SP + amnt + res.getString("msginvoiceperiod") +
                                                SP + ihAux.getStartDate() + SP + res.getString("msgto") + SP + ihAux.getEndDate();
                                        showMessage(proxyPL, logProcessing, msg, false);

                                        // Counts stored, non-deleted invoices, including those
                                        // whose AR transaction was skipped.
                                        numberOfFinalizedInvoices++;
                                        // Stays null when nothing is finalized, so the method then
                                        // returns null instead of an empty list.
                                        if (returnedData == null) {
                                            returnedData = new ArrayList();
                                        }

                                        //web part
                                        if (!skipInvoice || finalizeRevenueInvoices || fillWeekStatistics || exportToPDF) {
                                            // Returned to the caller when printed, in revenue or
                                            // week-statistics runs, or when a PDF is exported. The
                                            // printing entity gets the number assigned in this
                                            // run.
                                            long invoiceNumber = ihAux.getInvoiceNumber();
                                            InvoiceHeader ih1 = pdInvoiceHeader.getInvoiceInfoForPrinting(ihAux.getID(), -1);
                                            ih1.setInvoiceNumber(invoiceNumber);
                                            returnedData.add(ih1);
                                            // Week statistics are filled per invoice outside
                                            // revenue runs, and zero-amount lines are then
                                            // removed. Earlier members of a group had their lines
                                            // cleared at the end of their own pass, so only the
                                            // current invoice's lines are visited.
                                            if (fillWeekStatistics && !finalizeRevenueInvoices) {
                                                ArrayList result = new ArrayList();
                                                result.add(ih1);
                                                pdWeekStatistics.fillWeekStatistics(result, false);
                                                lines = ihAux.getInvoiceLines();
                                                if (isUseTurnoverGroup && lines != null) {
                                                    Iterator itl1 = lines.iterator();

                                                    while (itl1.hasNext()) {
                                                        il = (InvoiceLine) itl1.next();
                                                        if (il.getAmount() == 0.0D && deleteZeroInvoiceLine && il.getInvoiceLineType().getID() != 15) {
                                                            pdInvoiceLine.remove(il.getID());
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        try {//Interface to axapta
                                            // Resends the posting to Axapta. A failure is reported
                                            // and logged but does not undo the stored invoice.
                                            if (hasAxaptaDK) {
                                                ArrayList ihList = pdInvoiceHeader.getExportResendPostingToAxapta(ihAux.getID());
                                                if (ihList != null && ihList.size() > 0) {
                                                    InvoiceHeader ihexp = (InvoiceHeader) ihList.get(0);
                                                    pdInvoiceHeader.export_AxaptaDK(ihexp);
                                                }
                                            }
                                        } catch (Exception e) {
                                            showMessage(proxyPL, logProcessing, "ExportResendPostingToAxapta failed", true);
                                            ExceptionHandlerServer.handleWithLogOnly(e, res.getString("msgError1"));
                                        }

                                    }
                                }
                            }
                            // Commits the stored group unless a record-lost-customer or
                            // direct-all-services caller owns the transaction.
                            if (!calledFromRecordLostCustomer && !directInvoiceAllServices) {
                                Transaction.commit();
                            }

                            // A special-order caller gets an exception after a failed group, so it
                            // does not continue as if the invoice were final.
                            if (doRollback) {
                                if (calledFromSpecialOrder)
                                {
                                    throw new ServerArchipelException(res.getString("msgInvNotFPleaseCheck"));
                                }
                            }

                            // Resets the group state so the next invoice starts a new buffer with
                            // fresh flags.
                            doRollback = false;
                            invoiceWasAlreadyFinalized = false;
                            invoicesToBeStored.clear();

                            if (isUseTurnoverGroup) {
                                arTransactionsToBeStored.clear();
                                arDetailsToBeStored.clear();
                            }
                        }

                        // Lines are dropped and show-on-web is updated even for grouped invoices
                        // that are not stored yet; this is committed once the group is stored.
                        ih.setInvoiceLines(null); //invoice lines are not needed for next invoice
                        // Applied to each non-simulation invoice that reaches this point,
                        // including buffered members, and written right away. The commit below or
                        // the group commit makes it permanent.
                        if (showInvoicesOnWeb == 1) {
                            ih.setShowOnWeb(1);
                        } else {
                            ih.setShowOnWeb(0);
                            if (session.getSysUserProfile() != null) {
                                ih.setShowOnWebSystemUserId(session.getSysUserProfile().getID());
                            }
                            ih.setShowOnWebTimestamp(new Timestamp(System.currentTimeMillis()));
                        }
                        pdInvoiceHeader.updateInvoiceHeadersForShowOnWeb(ih);

                        // Commits only when no group is pending, so a buffered member's changes
                        // stay uncommitted until its group is stored or rolled back.
                        if (!calledFromRecordLostCustomer && !directInvoiceAllServices && invoicesToBeStored.isEmpty()) {
                            Transaction.commit();
                        }
                    }
                } catch (Exception e) {
                    // Any exception while processing an invoice reports the buffer size, the
                    // invoice and the error text.
                    if (invoicesToBeStored != null && invoicesToBeStored.size() > 0) {
                        showMessage(proxyPL, logProcessing, "invoicesToBeStored.size()=" + invoicesToBeStored.size(), true);
                    }

                    showMessageNotFinalized(proxyPL, logProcessing, true, null, getMessageCustomerAndDate(ih));
                    msg = res.getString("msgError") + e.getMessage();
                    showMessage(proxyPL, logProcessing, msg, true);
                    // Special-order callers get the failure as an exception, with no rollback here
                    // and no final summary.
                    if (calledFromSpecialOrder) {
                        throw new ServerArchipelException(res.getString("msgInvNotFPleaseCheck"), e.getMessage());
                    } else {
                        try {
                            // Otherwise the uncommitted work is rolled back, including earlier
                            // members of the buffered group. The buffers are cleared, and the loop
                            // continues with the next invoice.
                            Transaction.rollback();
                        } catch (Exception ex) {
                            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgError1"));
                        }
                        doRollback = false;
                        invoiceWasAlreadyFinalized = false;
                        invoicesToBeStored.clear();
                        arTransactionsToBeStored.clear();
                        arDetailsToBeStored.clear();
                        ExceptionHandlerServer.handleWithLogOnly(e, res.getString("msgError1"));
                    }
                }
            }

            // The count and total are written only to a log this method created. A caller's log
            // receives neither line.
            msg = res.getString("msgNumber_of_invoices") + SP + numberOfFinalizedInvoices;
            if (logProcessingDirect == null) {
                showMessage(proxyPL, logProcessing, msg, false);
            }

            // Rounds the field in place, so getTotalAmnt returns the rounded value. The next run
            // adds to this rounded figure.
            totalAmnt = ABSUtil.round(totalAmnt, plantCurrency.getInvoiceAmountDecimals());
            msg = res.getString("msgTotal_amount") + SP + totalAmnt;
            if (logProcessingDirect == null) {
                showMessage(proxyPL, logProcessing, msg, false);
            }
            if (logProcessingDirect == null) {
                closeLog(logProcessing);
            }

            // Holds the printing entities of the finalized invoices, or null when none qualified.
            return returnedData;
        }
    }

    /**
     * Delegates to an AcceptGiroReferenceProcedures bean fetched from Main, passing this
     * instance's server message bundle and the plant currency.
     */
    public void fillAcceptGiroFields(InvoiceHeader ih, int acceptGiroFormat, ScheduledProcessLogFile logProcessing, Currency plantCurrency) throws ServerArchipelException, IOException {

        AcceptGiroReferenceProcedures acceptGiroReferenceProcedures = Main.getBean(AcceptGiroReferenceProcedures.class);
        acceptGiroReferenceProcedures.fillAcceptGiroFields(res, ih, acceptGiroFormat, logProcessing, plantCurrency);
    }

    /**
     * Ending the log is guarded, so a failure while closing is only logged and never replaces the
     * run's result.
     */
    private void closeLog(ScheduledProcessLogFile logProcessing) {
        try {
            if (logProcessing != null) {
                logProcessing.end();
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgError_closing"));
        }
    }

    /**
     * Merges a map of "turnoverGroupID||businessUnitID" keys to Double amounts into the detail
     * list, creating the list when needed. For example, a detail 12/3 holding 40 merged with
     * {"12||3": 10.5, "14||3": 5} becomes 50.5, and a new insert-flagged detail for 14/3 gets 5. A
     * null or empty map returns the list unchanged, possibly null.
     */
    private ArrayList fillARTransactionDetailForInvoiceLine(ArrayList arDetails, HashMap amountPerTog, int decimals) {
        if (amountPerTog != null && amountPerTog.size() >= 1) {
            if (arDetails == null) {
                arDetails = new ArrayList();
            }
            ARTransactionDetail arTransDetail = null;
            // Each key is split at the first "||". The part before it must parse as the turnover
            // group ID and the part after it as the business unit ID.
            for (Iterator ithm = amountPerTog.keySet().iterator(); ithm.hasNext(); ) {
                boolean found = false;
                String key = (String) ithm.next();
                double amount = (Double) amountPerTog.get(key);
                for (Iterator it = arDetails.iterator(); it.hasNext(); ) {
                    arTransDetail = (ARTransactionDetail) it.next();
                    // A detail matches only when both its turnover group ID and business unit ID
                    // equal the key's, so one group may appear once per unit.
                    if ((arTransDetail.getTurnoverGroup().getID() == Long.parseLong(key.substring(0, key.indexOf("||"))))
                            && arTransDetail.getBusinessUnit().getID() == Long.parseLong(key.substring(key.indexOf("||") + 2))) {
                        arTransDetail.setAmount(arTransDetail.getAmount() + amount);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    arTransDetail = new ARTransactionDetail();
                    arTransDetail.setDbFlag('I');
                    arTransDetail.setAmount(amount);
                    arTransDetail.setTurnoverGroup((TurnoverGroup) new TurnoverGroup(Long.parseLong(key.substring(0, key.indexOf("||")))));
                    arTransDetail.setBusinessUnit((BusinessUnit) new BusinessUnit(Long.parseLong(key.substring(key.indexOf("||") + 2))));
                    arDetails.add(arTransDetail);
                }
            }
            return arDetails;
        }
        return arDetails;
    }

    /**
     * Static and synchronized because it uses the shared formatter and the static log destination.
     * The log folder is INVOICE under the configured log folder, or a relative INVOICE folder when
     * none is configured.
     */
    protected static synchronized ScheduledProcessLogFile createLogFileForInvoice(String fileName, long absLogProcessJob_ID) {

        Calendar cal = Calendar.getInstance();
        String folder = null;
        if (ABSFolders.getInstance().getLogFolder().length() > 0) {
            folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "INVOICE";
        } else {
            folder = "INVOICE";
        }
        try {

            // Returns null when the log file cannot be created, after logging the error.
            return new ScheduledProcessLogFile(
                    fileName,
                    sdf.format(cal.getTime()),
                    absLogProcessJob_ID,
                    settingLogDestination,
                    folder);
        }
        catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            return null;
        }

    }

    /**
     * Sends the text to the listener when one is given, as an error or as a normal message, and
     * always writes it to the log. Errors are logged with priority 3, other messages with 1.
     */
    private void showMessage(ProxyCallbackProgressListener proxyPL,
            ScheduledProcessLogFile fw, String message, boolean error) {
        try {
            if (proxyPL != null) {
                if (error) {
                    proxyPL.setErrorMessage(message);
                } else {
                    proxyPL.setMessage(message);
                }
            }
            if (error) {
                addToLog(fw, message, 3);
            } else {
                addToLog(fw, message, 1);
            }
        } catch (IOException ex) {
            // A failed write to the log file is only logged, so reporting never stops the run.
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgCannot_write"));
        }
    }

    /**
     * Two-argument form that logs with priority -1.
     */
    private void addToLog(ScheduledProcessLogFile fw, String message) throws IOException {
        addToLog(fw, message, -1);
    }

    /**
     * Errors raised by the log file itself are logged and swallowed. An IOException is passed up
     * to showMessage.
     */
    protected void addToLog(ScheduledProcessLogFile fw, String message,
            int priority) throws IOException {
        try {
            fw.addMessageLinePlusNewLine(message, priority);
        }
        catch (ServerArchipelException ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
    }

    /**
     * Labels the line type in no-price messages. Types 1 to 25 get their localized name padded
     * with a space on both sides, and any other type gets the unknown text without padding.
     */
    private String getLineDescription(int ilt) {
        switch (ilt) {
            case 1:
                return SP + res.getString("msgRENT") + SP;
            case 2:
                return SP + res.getString("msgWASH") + SP;
            case 3:
                return SP + res.getString("msgSOIL_WEIGHT") + SP;
            case 4:
                return SP + res.getString("msgCLEAN_WEIGHT") + SP;
            case 5:
                return SP + res.getString("msgSALES") + SP;
            case 6:
                return SP + res.getString("msgREPAIR") + SP;
            case 7:
                return SP + res.getString("msgREPLACEMENT") + SP;
            case 8:
                return SP + res.getString("msgAUTO_REPLACEMENT") + SP;
            case 9:
                return SP + res.getString("msgLOSS") + SP;
            case 10:
                return SP + res.getString("msgRESIDUALVALUE") + SP;
            case 11:
                // Type 11 uses a different label when EASYCARE is on.
                if (!hasEasyCare) {
                    return SP + res.getString("msgOVERUSE") + SP;
                } else {
                    return SP + res.getString("msgOVERUSEEasyCare") + SP;
                }
            case 12:
                return SP + res.getString("msgPREPEMBLEM") + SP;
            case 13:
                return SP + res.getString("msgFINANCE") + SP;
            case 14:
                return SP + res.getString("msgCASH_DELAY") + SP;
            case 15:
                return SP + res.getString("msgMISCELLANEOUS") + SP;
            case 16:
                return SP + res.getString("msgSPECIALCHARGE") + SP;
            case 17:
                return SP + res.getString("msgMINIMUMINVOICEAMOUNT") + SP;
            case 18:
                return SP + res.getString("msgTAX") + SP;
            case 19:
                return SP + res.getString("msgEMBLEMRENT") + SP;
            case 20:
                return SP + res.getString("msgLOCKERRENT") + SP;
            case 21:
                return SP + res.getString("msgLOCKERSERVICE") + SP;
            case 22:
                return SP + res.getString("msgLEASE") + SP;
            case 23:
                return SP + res.getString("msgSTOCKCHARGE") + SP;
            case 24:
                return SP + res.getString("msgLOST_CUST_RESVAL_CHARGE") + SP;
            case 25:
                return SP + res.getString("msgLOST_REVENUE_CHARGE") + SP;
            default:
                return res.getString("msgUNKNOWN");
        }
    }

    /**
     * Builds the customer label followed directly by the customer number, then the debtor name. A
     * client number and name are added when the invoice has a client header, and the invoice date
     * comes last. A null invoice gives the no-test-invoices text instead.
     */
    private String getMessageCustomerAndDate(InvoiceHeader ih) {
        if (ih != null) {
            return res.getString("msgCustomer1") + ih.getCustomer().getNumber() + SP
                    + ih.getDebtor().getName() + SP
                    + ((ih.getInvoiceHeaderClient() != null)
                            ? (res.getString("msgCustomer1") + SP + (ih.getInvoiceHeaderClient() != null ? ih.getInvoiceHeaderClient().getClient().getClientNumber() : -1) + SP + (ih.getInvoiceHeaderClient() != null ? ih.getInvoiceHeaderClient().getClient().getName() : -1) + SP)
                            : "")
                    + res.getString("msginvoice_date1") + SP + ih.getInvoiceDate();

        } else {
            return res.getString("msgNo_test_invoices");
        }
    }

    private String getMessageCodeAndDescription(InvoiceLine il) {
        // Identifies the failing line by its code and description, for messages that show the
        // invoice on a second line.
        return res.getString("msgCode") + SP + il.getCode() + res.getString("msgdescription") + SP + il.getDescription();
    }

    /**
     * Builds the "not finalized" prefix when asked, then the optional extra text and the message,
     * each separated by a space. For example, true, "X", "Y" gives the prefix, X and Y. The result
     * is always reported as an error.
     */
    private void showMessageNotFinalized(ProxyCallbackProgressListener proxyPL,
            ScheduledProcessLogFile logProcessing, boolean invoiceNotFinalized, String extraMessage, String message) {
        String msg = "";
        msg = (invoiceNotFinalized ? res.getString("msgInvoice_not_finalized") + SP : "")
                + (extraMessage != null ? extraMessage + SP : "")
                + message;
        showMessage(proxyPL, logProcessing, msg, true);
    }

    private void showMessageNotFinalizedSplitUp(ProxyCallbackProgressListener proxyPL,
            ScheduledProcessLogFile logProcessing, InvoiceHeader ih) {
        String msg = "";
        // Lists the debtor, invoice date and split-up code of a group member that was not
        // finalized because its group failed or it was deleted.
        msg = res.getString("msgInvoice_not_finalized9") + SP
                + res.getString("msgCustomer1") + SP + ih.getDebtor().getNumber() + SP
                + ih.getDebtor().getName() + SP
                + res.getString("msginvoice_date1") + SP + ih.getInvoiceDate() + SP
                + res.getString("msgInvoice_splitup_code") + SP + ih.getSplitUpCode();
        showMessage(proxyPL, logProcessing, msg, true);
    }

    private void showMessageNotFinalizedEDI(ProxyCallbackProgressListener proxyPL,
            ScheduledProcessLogFile logProcessing, InvoiceHeader ih, String extraSTR) {
        String msg = "";
        // Same layout as the split-up message, but it ends with the EDI-specific text and the
        // description of the missing EDI data.
        msg = res.getString("msgInvoice_not_finalized") + SP
                + res.getString("msgCustomer1") + SP + ih.getDebtor().getNumber() + SP
                + ih.getDebtor().getName() + SP
                + res.getString("msginvoice_date1") + SP + ih.getInvoiceDate() + SP
                + res.getString("msgInvoice_not_finalized13") + SP
                + extraSTR;
        showMessage(proxyPL, logProcessing, msg, true);
    }

    public void setNumberOfFinalizedInvoices(int numberOfFinalizedInvoices) {
        // Lets a caller reset or preset the counter, which finalizeInvoices only ever increases.
        this.numberOfFinalizedInvoices = numberOfFinalizedInvoices;
    }

    public int getNumberOfFinalizedInvoices() {
        return numberOfFinalizedInvoices;
    }

    public void setFirstInvNo(long firstInvNo) {
        // Lets a caller preset the first number. A run that assigns numbers replaces it with its
        // first assigned number.
        this.firstInvNo = firstInvNo;
    }

    public long getFirstInvNo() {
        return firstInvNo;
    }

    public void setLastInvNo(long lastInvNo) {
        // Lets a caller preset the last number. A run replaces it with each number it assigns, so
        // it ends as the highest assigned in list order.
        this.lastInvNo = lastInvNo;
    }

    public long getLastInvNo() {
        return lastInvNo;
    }

    public double getTotalAmnt() {
        // Rounded total of all runs on this instance, because the field is never cleared.
        return totalAmnt;
    }

}
