/*
 * Builds one customer's invoice through a fixed sequence of steps in doGenerate, and subclasses
 * supply each step through the abstract methods. doGenerate claims a per-session slot, resets the
 * subclass's entities and validates the customer. It then creates the header, may move a
 * past-month invoice date to today, generates lines, saves them, records the result with the
 * parent generator and finally runs the credit-loss step. Subclasses read their source rows
 * through getInitialCollection, which loads each CustomerCollection once through collect and
 * caches it in dataToProcess until resetDataToProcess clears it. All logging, progress and setting
 * lookups go through parentInvoiceGenerator, which must be set first. checkNotProcessedNotes and
 * checkCDN report open packing notes, weighing tickets and client delivery notes to the parent's
 * logs.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Status;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.AbstractInvoiceGenerator;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceGenerationException;
import obvatia.bl.invgen.InvoiceGeneratorPeriodical;
import obvatia.bl.invgen.InvoiceLogger;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDCustomerBillingComment;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDMiscellaneousCharge;
import obvatia.dal.billing.IPDPlantInvoiceLineType;
import obvatia.dal.billing.IPDSpecialCharge;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCostCenterGroup;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.delivery.IPDWeighingTicket;
import obvatia.dal.delivery.IPDWeighingTicketLine;
import obvatia.dal.garment.IPDGarmentSalesHistory;
import obvatia.dal.garment.IPDSQItemInCirculation;
import obvatia.dal.garment.IPDSQLease;
import obvatia.dal.garment.IPDSQMatInCirculation;
import obvatia.dal.garment.IPDSQMaxItemInCirculation;
import obvatia.dal.garment.IPDSQSetInCirculation;
import obvatia.dal.garment.IPDSQStockCharge;
import obvatia.dal.garment.IPDTemporaryGarmentRentStop;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDClientDeliveryNoteSpecCharge;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDEmblemHistory;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dal.scan.IPDNonGarmentMBYO;
import obvatia.dal.scan.IPDNonUniqueItemMBYO;
import obvatia.dal.scan.IPDOutOfCirculationHistory;
import obvatia.dal.scan.IPDRepairHistory;
import obvatia.dal.scan.IPDUniqueItemMBYO;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SessionCache;

import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/*
 - Abstract class for generating Invoices for Customers
 - objects from database and from application server are present as
   set of variables as is needed for invoice generating
 - utility set of methods for managing the log and status bar are present
   as a children of the AbstractInvoiceGenerator class, which contains
   reference to the generating proces that generate invoice
*/

public abstract class AbstractCustomerInvoiceGenerator<T extends PersistentObject>
        implements MethodObject {

    /**
     * Cache of source lists keyed by collection name. getInitialCollection fills it and
     * reduceDataToProcess replaces entries, and every read casts the value to ArrayList, so only
     * ArrayList values may be stored.
     */
    private Map<CustomerCollection, Collection<?>> dataToProcess = new HashMap<>();

    /**
     * Records which collections collect has already been called for. Because of it, a collection
     * whose collect returned null is not queried again: the cached value stays null, and the flag
     * is true.
     */
    private Map<CustomerCollection, Boolean> readFromDatabase = new HashMap<>();

    /**
     * Target of every log, progress and setting call in this class. It must be assigned through
     * setParentAbstractInvoiceGenerator before doGenerate or any helper runs, or those calls throw
     * NullPointerException.
     */
    protected AbstractInvoiceGenerator<? extends PersistentObject> parentInvoiceGenerator;

    /**
     * Captured once when the instance is created, so all business-unit, plant, locale and language
     * lookups use the session that was current at construction, not at call time.
     */
    protected Session session = AppServer.getCurrentSession();

    /**
     * The resource bundle is resolved at construction from that session's language code, and it
     * supplies the translated invoice-date warning in doGenerate.
     */
    public ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceGenerator_Res", ABSUtil.getLocale(session.getCurrentLanguage().getCode()));

    /**
     * Used by isBilledOnDay and checkCDN. Nothing in this class assigns it, so it must be set
     * before those methods are called.
     */
    protected CustomerInvoice_UtillityBean utilityBean;

    /**
     * Replaced at the start of every doGenerate call, and it is the source of invoice line types,
     * statuses and product lookups for the helpers.
     */
    protected InvoiceEntities invoiceEntities;

    /**
     * Only read and written through the accessor pair below. This class never uses it itself.
     */
    Hashtable<SpecialCharge, ArrayList<?>> invLinesCharged;

    /**
     * Per-customer parameters, overwritten at the start of doGenerate.
     * checkIfExistsAnOtherGenerateInvoiceForThisWeek reads its route control.
     */
    protected InvoiceParametersForCustomerDTO parameters;

    /**
     * Must be set through setGlobalParam before doGenerate, because the invoice date is read from
     * it as the first step.
     */
    protected InvoiceParametersForGlobalUseDTO globalParam;

    //Prikacivanje relevantnih DA objekata osobama koje su bitne za fakturisanje
    //Atributi za rad sa pdIntefrejsom ostalih sistema
    protected IPDTemporaryGarmentRentStop pdTemporaryGarmentRentStop;
    /**
     * This class assigns none of the data-access handles declared here and below. Each one must be
     * non-null before a method that calls it runs: pdInvoiceHeader for the weekly check,
     * pdPackingNote and pdWeighingTicket for the open-note check, pdRouteStop for isBilledOnDay
     * and pdClientDeliveryNote for checkCDN.
     */
    protected IPDCustomer pdCustomer;
    protected IPDContractsPerCustomer pdContractsPerCustomer;
    protected IPDContractCustomer pdContractCustomer;
    protected IPDCustomerBillingComment pdCustomerBillingComment;
    protected IPDContactPerson pdContactPerson;
    //Prikacivanje relevantnih DA objekata koje se koriste za potrebe faturisanja
    //Atributi za rad sa pdIntefrejsom invoice modula
    protected IPDInvoiceHeader pdInvoiceHeader;
    protected IPDCustomerBillingInfo pdCustomerBillingInfo;
    protected IPDCustomerSpecialCharge pdCustomerSpecialCharge;
    protected IPDProductListPerCustomer pdProductListPerCustomer;
    protected IPDWearerInventory pdWearerInventory;
    //Atributi za rad sa pdIntefrejsom delivery modula
    protected IPDPackingNote pdPackingNote;
    protected IPDPackingNoteLine pdPackingNoteLine;
    protected IPDStatus pdStatus;

    protected IPDPlantInvoiceLineType pdPlantInvoiceLineType;
    protected IPDSpecialCharge pdSpecialCharge;
    protected IPDCountry pdCountry;

    protected IPDDeliveryScan pdDeliveryScan;
    //Atributi za rad sa pdIntefrejsom weigihing_ticket modula
    protected IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;
    /**
     * checkNotProcessedNotes calls getNotInvoicedTickets twice with the same status and a true or
     * false flag, and it labels the results SOIL and CLEAN.
     */
    protected IPDWeighingTicket pdWeighingTicket;
    protected IPDWeighingTicketLine pdWeighingTicketLine;

    protected IPDGarmentSalesHistory pdGarmentSalesHistory;

    //Atributi za rad sa pdIntefrejsom work_order modula
    protected IPDWorkOrderLine pdWorkOrderLine;

    //Atributi za rad sa pdIntefrejsom ar_transaction modula
    protected IPDARTransaction pdARTransaction;

    //Atributi za rad sa pdIntefrejsom scan istorija
    protected IPDEmblemHistory pdEmblemHistory;
    protected IPDIssueHistory pdIssueHistory;
    protected IPDOutOfCirculationHistory pdOutOfCirculationHistory;

    protected IPDMiscellaneousCharge pdMiscellaneousCharge;

    //Atributi za rad sa pdIntefrejsom sq modula
    protected IPDSQLease pdSQLease;
    protected IPDSQStockCharge pdSQStockCharge;

    protected IPDRepairHistory pdRepairHistory;

    protected IPDSQItemInCirculation pdSQItemInCirculation;
    protected IPDSQSetInCirculation pdSQSetInCirculation;
    protected IPDSQMaxItemInCirculation pdSQMaxItemInCirculation;
    protected IPDSQMatInCirculation pdSQMatInCirculation;

    //route_control module
    protected IPDRouteStop pdRouteStop;

    /**
     * Header of the customer being processed. It is replaced by the saved header, falls back to
     * the pre-save copy when saving returns null, and is left in place for
     * createAnOtherInvoiceHeader_for_CREDIT_LOSS to read.
     */
    InvoiceHeader invoiceHeader;

    //Atributi za rad sa pdIntefrejsom ostalih sistema za potrebe fakturisanja
    //Atributi za rad sa pdIntefrejsom pwb modula
    protected IPDClient pdClient;

    //Atributi za rad sa pdIntefrejsom customer modula
    protected IPDCostCenter pdCostCenter;
    protected IPDCostCenterGroup pdCostCenterGroup;

    //Atributi za rad sa pdIntefrejsom garment modula
    protected IPDWorkOrder pdWorkOrder;

    //Atributi za rad sa pdIntefrejsom customer modula
    protected IPDCustomerActivities pdCustomerActivities;

    //Atributi za rad sa pdIntefrejsom pwb modula
    protected IPDClientDeliveryNote pdClientDeliveryNote;
    protected IPDClientDeliveryNoteSpecCharge pdClientDeliveryNoteSpecCharge;

    protected IPDUniqueItemMBYO pdUniqueItemMBYO;
    protected IPDNonUniqueItemMBYO pdNonUniqueItemMBYO;
    protected IPDNonGarmentMBYO pdNonGarmentMBYO;

    //konstante koje korisne za konkatenaciju stringova

    protected final static String SPACE = " ";
    /**
     * Separators for building log and message text. NEWLINE is a carriage return plus line feed,
     * and POINTS holds a colon.
     */
    protected final static String TAB = "\t";
    protected final static String COMMA = ",";
    protected final static String NEWLINE = "\r\n";
    protected final static String SLASH = "/";
    protected final static String POINTS = ":";

    //zbog logovanja
    protected final static String LOG_SEPARATOR = ";";

    public Hashtable<SpecialCharge, ArrayList<?>> getInvLinesCharged() {
        return invLinesCharged;
    }

    public void setInvLinesCharged(
            Hashtable<SpecialCharge, ArrayList<?>> invLinesCharged) {
        this.invLinesCharged = invLinesCharged;
    }

    /**
     * Reads a boolean setting for the plant of the session's current business unit. Any exception
     * is passed to the server exception handler and the method returns false, so a failed lookup
     * behaves as if the setting were off.
     */
    protected boolean getBooleanSystemSetting(String settingName)
            throws ServerArchipelException {
        try {
            return AppServer.getInstance().getBooleanSettingValue(
                    session.getCurrentBusinessUnit().getPlant(), settingName);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return false;
        }
    }

    /**
     * Final, so subclasses cannot change the order of steps, only the steps themselves. An
     * interrupt while waiting for the session slot becomes InvoiceGenerationException. The finally
     * block releases the slot on every exit, including the early returns for a failed validation
     * or a null header.
     */
    public final void doGenerate(T po, InvoiceEntities invoiceEntities,
                                 InvoiceParametersForCustomerDTO parameters) throws ServerArchipelException {
        Customer customer = parameters.getCustomer();
        try {
            this.parameters = parameters;
            // globalParam must already be set; the invoice date taken here is passed to validation
            // and to the header creator.
            Date invoiceDate = globalParam.getInvoiceDate();

            setInvoiceEntities(invoiceEntities);
            // Registration may block until no other generator holds the session slot, so the
            // entities are set first and subclass state is reset only after the slot is owned.
            setThisOnSession();

            // Clears subclass state left over from the previous customer before this customer's
            // header and lines are built.
            resetInvoiceEntities();

            if (!validateCustomerAndLogInfo(po, customer, invoiceDate))
                return;

            // The header creator comes from the application's bean container and is given the
            // global invoice date before the subclass uses it.
            InvoiceHeaderCreator invoiceHeaderCreator = Main
                    .getBean(InvoiceHeaderCreator.class);
            invoiceHeaderCreator.setInvoiceDate(invoiceDate);

            invoiceHeader = createInvoiceHeaderObject(parameters, customer,
                    invoiceHeaderCreator);

            //ako je null pri pravljenju invoice headera,
            //nastavljamo dalje sa fakturisanjem drugih customer objekata
            if (invoiceHeader == null)
                return;

            // da li vrsi proveru invoice date-a
            boolean isRestrictInvoiceDateSS = getBooleanSystemSetting("RESTRICTINVOICEDATE");
            // Only applies when the RESTRICTINVOICEDATE plant setting is on. If the comparison
            // reports an earlier month than today, for example a header dated in March while today
            // is in May, the header date is replaced by today and a translated warning naming both
            // dates is logged.
            if (isRestrictInvoiceDateSS) {
                // ako je datum fakture u proslim mesecima
                if (ABSUtil.compareSQLDateMonths(invoiceHeader.getInvoiceDate(),
                        new Date(System.currentTimeMillis())) < 0) {
                    // The message joins three resource strings with the old and new dates, both
                    // formatted with the JVM default locale rather than the session locale.
                    Date currentDate = new Date(System.currentTimeMillis());
                    String msg = res.getString("msgInvoiceDateChange1") + " ";
                    msg += ABSUtil.getABSDateFormatted(Locale.getDefault(),
                            invoiceHeader.getInvoiceDate())
                            + " ";
                    msg += res.getString("msgInvoiceDateChange2") + " ";
                    msg += ABSUtil.getABSDateFormatted(Locale.getDefault(),
                            currentDate)
                            + " ";
                    msg += res.getString("msgInvoiceDateChange3");

                    write_warningLOG(msg);
                    invoiceHeader.setInvoiceDate(new Date(System
                            .currentTimeMillis()));
                }
            }
            // Copy taken after the date adjustment but before lines are generated and saved. If
            // saving returns null, this copy becomes invoiceHeader so that the credit-loss step
            // still has a header to work from.
            InvoiceHeader creditLossInvoiceHeader = (InvoiceHeader) invoiceHeader
                    .makeCopy();
            // kreiranje invoice linija za ovu invoice header
            doGenerateInvoiceLines(po);

            // cuvanje invoice headera i linija u bazi
            invoiceHeader = saveInvoiceHeaderAndLines(invoiceEntities,
                    parameters);

            // A null result from saving means nothing is recorded. The processed collections are
            // not updated, nothing is logged and the parent is not told about an invoice.
            if (invoiceHeader != null) {
                updateProcessedCustomerCollection(invoiceHeader,
                        invoiceEntities.getProcessedInvoiceEntities());

                // The invoice number is written to the process log only when it is positive, while
                // addObjectToProxyPL below receives the number whatever its value.
                if (invoiceHeader.getInvoiceNumber() > 0) {
                    write_processLOG("\t\tCreate invoice with invoice number :"
                            + invoiceHeader.getInvoiceNumber());
                }
                addObjectToProxyPL(invoiceHeader.getInvoiceNumber());
                parentInvoiceGenerator.addInvoiceGenerated(invoiceHeader);
            }
            if (invoiceHeader == null) {
                invoiceHeader = creditLossInvoiceHeader;
            }
            // Runs whether or not saving produced a header, so the subclass must cope with
            // invoiceHeader being either the saved header or the pre-save copy.
            createAnOtherInvoiceHeader_for_CREDIT_LOSS();
        } catch (InterruptedException e) {
            // izuzetak se desio zbog interapta
            throw new InvoiceGenerationException(e.getMessage());
        } finally {
            removeThisFromSession();
        }
    }

    /**
     * Clears the slot only if this instance holds it, so a call that never registered leaves
     * another instance's registration in place.
     */
    private synchronized void removeThisFromSession() {
        // Uses the same class-level monitor as setThisOnSession and compares by identity. An
        // instance that never got the slot, for example because it was interrupted while waiting,
        // does not clear another instance's registration.
        synchronized (AbstractCustomerInvoiceGenerator.class) {
            if (SessionCache.getSessionVariable(
                    AbstractCustomerInvoiceGenerator.class,
                    "CustomerInvoiceGenerator", null) == this)
                SessionCache.setSessionVariable(
                        AbstractCustomerInvoiceGenerator.class,
                        "CustomerInvoiceGenerator", null);
        }
    }

    /**
     * Claims the single session slot for this instance. The instance monitor is taken before the
     * class monitor, as in removeThisFromSession. Object.wait releases only the class monitor, so
     * while this thread waits, other calls that synchronize on this same instance stay blocked.
     */
    private synchronized void setThisOnSession() throws InterruptedException {
        // Only one generator per session may be registered at a time. If another is registered,
        // this thread waits in steps of up to 5 seconds and checks again. The monitor is shared by
        // all instances and no notify is sent, so the wait ends only by
        // timeout or interrupt. An interrupt surfaces in doGenerate as InvoiceGenerationException.
        synchronized (AbstractCustomerInvoiceGenerator.class) {
            while (SessionCache.getSessionVariable(
                    AbstractCustomerInvoiceGenerator.class,
                    "CustomerInvoiceGenerator", null) != null) {
                AbstractCustomerInvoiceGenerator.class.wait(5000);
            }
            // Stored under the class and a fixed name, so at most one generator is registered per
            // session at a time.
            SessionCache.setSessionVariable(
                    AbstractCustomerInvoiceGenerator.class,
                    "CustomerInvoiceGenerator", this);
        }
    }

    /**
     * Called only after a successful save, with the saved header and the parent entities'
     * processed collections, so the subclass can mark which source rows this invoice consumed.
     */
    protected abstract void updateProcessedCustomerCollection(
            InvoiceHeader invoiceHeader,
            ProcessedCustomerCollections processedCollections)
            throws ServerArchipelException;

    /**
     * First subclass hook in doGenerate, called after the session slot is owned and before
     * validation.
     */
    protected abstract void resetInvoiceEntities();

    /**
     * Last step of doGenerate, called even when saving returned null.
     */
    protected abstract void createAnOtherInvoiceHeader_for_CREDIT_LOSS()
            throws ServerArchipelException;

    /**
     * Its return value replaces invoiceHeader. Returning null means no invoice is recorded, and
     * the pre-save copy is restored.
     */
    protected abstract InvoiceHeader saveInvoiceHeaderAndLines(
            InvoiceEntities invoiceEntities,
            InvoiceParametersForCustomerDTO parameters)
            throws ServerArchipelException;

    /**
     * Runs after header creation and any date adjustment, and it fills the lines that
     * saveInvoiceHeaderAndLines then persists.
     */
    protected abstract void doGenerateInvoiceLines(T po)
            throws ServerArchipelException;

    /**
     * Returning null ends processing of this customer without an error, and the remaining
     * customers continue.
     */
    protected abstract InvoiceHeader createInvoiceHeaderObject(
            InvoiceParametersForCustomerDTO parameters, Customer customer,
            InvoiceHeaderCreator invoiceHeaderCreator)
            throws ServerArchipelException;

    /**
     * The default accepts every customer. Overrides return false to skip a customer before any
     * header is created.
     */
    protected boolean validateCustomerAndLogInfo(T po, Customer customer,
                                                 Date invoiceDate) throws ServerArchipelException {

        return true;
    }

    /**
     * Metoda koja uzima osnovnu kolekciju za job, prvi put iz baze, ostale puta
     * iz vec ucitanih podataka
     */
    public ArrayList<?> getInitialCollection(CustomerCollection name)
            throws ServerArchipelException {
        // A cached list is returned without touching the database. If nothing is cached and the
        // flag is not set, collect is called once and both the result and the flag are stored. For
        // example, a first call that collects 12 rows logs "Number of <name> : 12", and later
        // calls reuse the cached list.
        ArrayList<?> data = (ArrayList<?>) dataToProcess.get(name);
        if (data == null
                && (readFromDatabase.get(name) == null || !readFromDatabase
                .get(name))) {
            data = (ArrayList<?>) collect(name);
            dataToProcess.put(name, data);
            readFromDatabase.put(name, true);
            write_debugMessage(1, "Number of " + name + " : "
                    + ((data != null) ? data.size() : "0"));
        }
        // Callers get a shallow ArrayList clone, so removing or adding elements does not change
        // the cache, although the elements themselves are shared. A cached null stays null.
        ArrayList<?> newCollectionForKeepingImutable = (data == null) ? null
                : ((ArrayList<?>) data.clone());
        return newCollectionForKeepingImutable;
    }

    /**
     * Clearing both maps makes the next getInitialCollection for any name call collect again.
     */
    public void resetDataToProcess() {
        readFromDatabase.clear();
        dataToProcess.clear();
    }

    /**
     * Delegates to the parent, so it depends on parentInvoiceGenerator being set.
     */
    public InvoiceSettingAndModulesReader getSettingOrModule() {
        return parentInvoiceGenerator.getInvoiceSettingAndModulesReader();
    }

    public void setParentAbstractInvoiceGenerator(
            AbstractInvoiceGenerator<? extends PersistentObject> parent) {
        this.parentInvoiceGenerator = parent;
    }

    public AbstractInvoiceGenerator<? extends PersistentObject> getParentInvoiceGenerator() {
        return parentInvoiceGenerator;
    }

    public boolean hasModule(String moduleName) {
        return parentInvoiceGenerator.getInvoiceSettingAndModulesReader()
                .hasModule(moduleName);
    }

    /**
     * Loads the full source collection for a name. Between resets, getInitialCollection calls it
     * at most once per name.
     */
    protected abstract Collection<?> collect(CustomerCollection name)
            throws ServerArchipelException;

    /**
     * Garment customers are checked only when they have delivery days and the garment insurance
     * bill day setting equals 1. Every other case uses the linen first-of-week check. In both
     * paths, a date that passes is accepted outright unless routes are obligated. In that case a
     * route stop must also exist for the customer on that date and its day of week, with -1 passed
     * for the other two filters.
     */
    public boolean isBilledOnDay(Customer customer, Date date)
            throws ServerArchipelException {
        // provera za garderobu
        if (customer.getGarmentDeliveryDays().size() > 0
                && getSettingOrModule().getGarmentInsuranceBillDay() == 1) {
            if (utilityBean.isFirstOfWeekBilledGarmentOnDate(date,
                    customer)) {
                if (getSettingOrModule().isRouteObligated()) {
                    if (pdRouteStop.checkIfExistsRouteStop(-1, date, -1,
                            customer.getID(), ABSUtil.getABSDayOfWeek(date)))
                        return true;
                    else
                        return false;
                } else
                    return true;
            } else {
                return false;
            }
        } else {
            // provera za rublje
            if (utilityBean.isFirstOfWeekBilledLinenOnDate(date, customer)) {
                if (getSettingOrModule().isRouteObligated()) {
                    if (pdRouteStop.checkIfExistsRouteStop(-1, date, -1,
                            customer.getID(), ABSUtil.getABSDayOfWeek(date)))
                        return true;
                    else
                        return false;
                } else
                    return true;
            } else {
                return false;
            }
        }
    }

    public boolean checkIfExistsAnOtherGenerateInvoiceForThisWeek(
            Customer customer, Date invoiceDate) throws ServerArchipelException {
        // Without US delivery days, a result above -1 for the customer and business unit between
        // the first and last day of the invoice date's week means an invoice already exists. For
        // example, an invoice dated Wednesday is checked against that whole week. With US delivery
        // days, the check is by the parameters' route control instead, which must then be
        // non-null.
        boolean existsAnotherInvoice = false;

        // provera da li postoji faktura za istog kupca za datu nedelju
        // ili za zadati route control
        if (!getSettingOrModule().isDeliveryDaysUS())
            existsAnotherInvoice = pdInvoiceHeader.existsGeneratedInvoice(
                    customer.getID(),
                    session.getCurrentBusinessUnit().getID(), ABSUtil
                            .getDateFirstDayOfWeek(invoiceDate), ABSUtil
                            .getDateLastDayOfWeek(invoiceDate)) > -1;
        else
            existsAnotherInvoice = pdInvoiceHeader.existsGeneratedInvoice(
                    customer.getID(),
                    session.getCurrentBusinessUnit().getID(),
                    parameters.getRouteControl().getID());

        if (existsAnotherInvoice)
            parentInvoiceGenerator.writeDebugMessage(2,
                    "Another invoice found ");

        return existsAnotherInvoice;
    }

    public CustomerInvoice_UtillityBean getUtilityBean() {
        return utilityBean;
    }

    public void write_debugMessage(int level, String message) {
        parentInvoiceGenerator.writeDebugMessage(level, message);
    }

    public void write_Message(String message) {
        parentInvoiceGenerator.writeMessage(message);
    }

    public void write_processLOG(String message) {
        // Process messages go to the parent's invoice log at priority 3. A null log is skipped by
        // addToLog.
        addToLog(parentInvoiceGenerator.invoiceLog, message, 3);
    }

    public void write_warningLOG(String message) {
        parentInvoiceGenerator.writeWarningLOG(message);
    }

    /**
     * A null logger makes this a no-op, so callers may pass a log the parent has not opened.
     */
    public void addToLog(InvoiceLogger il, String message, int priority) {
        if (il != null)
            parentInvoiceGenerator.addToLog(il, message, priority);
    }

    public void writeErrorLOG(String message) {
        parentInvoiceGenerator.writeErrorLOG(message);
    }

    /**
     * Same null guard as addToLog, but it uses the parent's variant without the proxy call.
     */
    public void addToLogWithoutProxyPL(InvoiceLogger il, String message,
                                       int priority) {
        if (il != null)
            parentInvoiceGenerator.addToLogWithoutProxyPL(il, message, priority);
    }

    public boolean isInvoiceLineTypeDefined(int lineType)
            throws ServerArchipelException {
        // True when the current entities' line-type map has an entry for the given type number.
        // checkNotProcessedNotes uses it to decide which kinds of notes to report.
        return getInvoiceEntities().getInvoiceLineTypes().get(lineType) != null;
    }

    public void incrementProgressBar() {
        parentInvoiceGenerator.incrementProgressBar();
    }

    public void addObjectToProxyPL(long no) {
        parentInvoiceGenerator.addObjectToProxyPL(no);
    }

    public void setNoOfSubunitsBar(int size) {
        parentInvoiceGenerator.setNoOfSubunitsBar(size);
    }

    /**
     * Replaces the cached list for a collection. A null list is ignored. If both the cached and
     * the new list are non-empty, their first elements must be of the same class, or a
     * ServerArchipelException is thrown. The read flag is not set here, but a non-null cached list
     * is enough for getInitialCollection to return a clone without calling collect.
     */
    public void reduceDataToProcess(CustomerCollection index,
                                    ArrayList<?> poList) throws ServerArchipelException {
        if (poList == null)
            return;
        // prethodno uzimana lista
        ArrayList<?> obj = (ArrayList<?>) dataToProcess.get(index);
        if (obj == null)
            dataToProcess.put(index, poList);
        else {
            if (!obj.isEmpty() && !poList.isEmpty())
                if (obj.get(0).getClass() != poList.get(0).getClass()) {
                    throw new ServerArchipelException(
                            "mismatch of data types in dataToProcess collection for "
                                    + obj.get(0).getClass()
                                    + " can not be cast to "
                                    + poList.get(0).getClass());
                } else
                    dataToProcess.put(index, poList);
            else
                dataToProcess.put(index, poList);
        }
    }

    /**
     * True for exactly six frequency codes and false for any other value.
     */
    public boolean isMonthlyPrice1(long invoiceFrequencyNumber) {
        return invoiceFrequencyNumber == 111
                || invoiceFrequencyNumber == 121
                || invoiceFrequencyNumber == 131
                || invoiceFrequencyNumber == 141
                || invoiceFrequencyNumber == 161
                || invoiceFrequencyNumber == 171;
    }

    /**
     * Passes the product, size definition and finishing method of the inventory record to the
     * matching lookups in the invoice entities. The values they return are not kept here.
     */
    public void loadWearerInvntoryFromLists(WearerInventory wInv)
            throws ServerArchipelException {

        getInvoiceEntities().getProductFromList(wInv.getProduct());
        getInvoiceEntities().getSizeDefinitionFromList(wInv.getSizeDefinition());
        getInvoiceEntities().getFinishingMethodFromList(
                wInv.getFinishingMethod());

    }

    public InvoiceEntities getInvoiceEntities() {
        return invoiceEntities;
    }

    public void setInvoiceEntities(InvoiceEntities invoiceEntities) {
        this.invoiceEntities = invoiceEntities;
    }

    public InvoiceParametersForCustomerDTO getParam() {
        return parameters;
    }

    public InvoiceParametersForGlobalUseDTO getGlobalParam() {
        return globalParam;
    }

    public void setGlobalParam(InvoiceParametersForGlobalUseDTO globalParam) {
        this.globalParam = globalParam;
    }

    public void setParameters(InvoiceParametersForCustomerDTO parameters) {
        this.parameters = parameters;
    }

    /**
     * Metoda koja proverava i loguje neobustavljene delivery i soil/clean
     * weighing ticket na zadatom intervalu
     */
    protected void checkNotProcessedNotes(Customer customer,
                                          BusinessUnit invoiceBU, Date startDate, Date endDate,
                                          boolean pwbCustomers, boolean pwbClients, boolean directEU,
                                          boolean customerChanged) throws ServerArchipelException,
            IOException {

        // When the setting is on, the queries below are limited to the invoicing business unit.
        // Otherwise -1 is passed in its place.
        boolean checkInvoicedBU = getSettingOrModule().isCheckInvoicedBU();
        // status weighing ticketa "u toku"
        Status statusWNoteInProgress = (Status) getInvoiceEntities()
                .getStatusWeighingTicket().get("20");

        // probleme je prijavljujemo samo kod promene kupaca
        if (customerChanged) {
            // Open notes are reported only when the customer changes. The flag records whether
            // client delivery notes were already logged so the later pwbClients check does not log
            // them a second time.
            boolean isCDNAlreadyAdded = false;

            if (pwbCustomers) {
                // Packing notes are only checked when line type 2 or 4 is defined.
                if (isInvoiceLineTypeDefined(2)
                        || isInvoiceLineTypeDefined(4)) {
                    // The status filter holds the IDs of two codes in the PN status group,
                    // resolved for the session locale.
                    ArrayList<Status> statuses = new ArrayList<>();
                    statuses.add(new Status(AppServer.getInstance().getStatusID(
                            "PN",
                            "10",
                            session.getLocale())));
                    statuses.add(new Status(AppServer.getInstance().getStatusID(
                            "PN",
                            "20",
                            session.getLocale())));

                    @SuppressWarnings("unchecked")
                    ArrayList<PackingNote> notInvoicedNotes = (ArrayList<PackingNote>) pdPackingNote
                            .getNotesInfo(customer.getID(), statuses,
                                    (checkInvoicedBU) ? invoiceBU.getID() : -1,
                                    startDate, endDate, directEU);

                    // Each open note adds a semicolon-separated row with its type, note number,
                    // customer number, delivery date and status description, and increases the
                    // parent's not-processed count. Origin 3 is labelled CORRECTION and any other
                    // origin DELIVERY.
                    if (notInvoicedNotes != null) {
                        Iterator<PackingNote> it = notInvoicedNotes.iterator();
                        while (it.hasNext()) {
                            PackingNote packingNote = it.next();
                            String noteType = (packingNote.getOrigin() == 3) ? "CORRECTION"
                                    : "DELIVERY";
                            // A status without a description in the session language is logged
                            // with an empty description.
                            DescriptionObject dObj = packingNote.getStatus()
                                    .getDescription(session.getCurrentLanguage());
                            String statusDescr = "";
                            if (dObj != null)
                                statusDescr = dObj.getDescription();
                            addToLogWithoutProxyPL(
                                    parentInvoiceGenerator.logNotProcessedNotes,
                                    noteType
                                            + LOG_SEPARATOR
                                            + packingNote.getNoteNumber()
                                            + LOG_SEPARATOR
                                            + customer.getNumber()
                                            + LOG_SEPARATOR
                                            + ABSUtil
                                            .getDefaultDateFormat()
                                            .format(
                                                    packingNote
                                                            .getDeliveryDate())
                                            + LOG_SEPARATOR + statusDescr,
                                    3);
                            parentInvoiceGenerator
                                    .incrementNoOfNotProcessedNotes();
                        }

                    }
                }

                // prljavo
                if (isInvoiceLineTypeDefined(3)) {
                    // Tickets are fetched with the status looked up under code 20 and the true
                    // flag. Origin 2 is labelled CORRECTION and any other origin SOIL.
                    @SuppressWarnings("unchecked")
                    ArrayList<WeighingTicket> notInvoicedNotes = (ArrayList<WeighingTicket>) pdWeighingTicket
                            .getNotInvoicedTickets(customer.getID(),
                                    statusWNoteInProgress.getID(), true,
                                    (checkInvoicedBU) ? invoiceBU.getID() : -1,
                                    startDate, endDate, directEU);
                    if (notInvoicedNotes != null) {
                        Iterator<WeighingTicket> it = notInvoicedNotes
                                .iterator();
                        while (it.hasNext()) {
                            WeighingTicket weighingTicket = it.next();
                            String noteType = (weighingTicket.getOrigin() == 2) ? "CORRECTION"
                                    : "SOIL";
                            addToLogWithoutProxyPL(
                                    parentInvoiceGenerator.logNotProcessedNotes,
                                    noteType
                                            + LOG_SEPARATOR
                                            + weighingTicket.getTicketNumber()
                                            + LOG_SEPARATOR
                                            + customer.getNumber()
                                            + LOG_SEPARATOR
                                            + ABSUtil.getDefaultDateFormat()
                                            .format(
                                                    weighingTicket
                                                            .getWeighingDate())
                                            + LOG_SEPARATOR
                                            + statusWNoteInProgress
                                            .getDescription(session
                                                    .getCurrentLanguage()),
                                    3);
                            parentInvoiceGenerator
                                    .incrementNoOfNotProcessedNotes();
                        }

                    }
                }

                //pranje
                if (isInvoiceLineTypeDefined(4)) {
                    // The same query as above with the flag false, run only when line type 4 is
                    // defined. Rows are labelled CLEAN unless origin is 2.
                    @SuppressWarnings("unchecked")
                    ArrayList<WeighingTicket> notInvoicedNotes = (ArrayList<WeighingTicket>) pdWeighingTicket
                            .getNotInvoicedTickets(customer.getID(),
                                    statusWNoteInProgress.getID(), false,
                                    (checkInvoicedBU) ? invoiceBU.getID() : -1,
                                    startDate, endDate, directEU);
                    if (notInvoicedNotes != null) {
                        Iterator<WeighingTicket> it = notInvoicedNotes
                                .iterator();
                        while (it.hasNext()) {
                            WeighingTicket weighingTicket = it.next();
                            String noteType = (weighingTicket.getOrigin() == 2) ? "CORRECTION"
                                    : "CLEAN";
                            addToLogWithoutProxyPL(
                                    parentInvoiceGenerator.logNotProcessedNotes,
                                    noteType
                                            + LOG_SEPARATOR
                                            + weighingTicket.getTicketNumber()
                                            + LOG_SEPARATOR
                                            + customer.getNumber()
                                            + LOG_SEPARATOR
                                            + ABSUtil.getDefaultDateFormat()
                                            .format(
                                                    weighingTicket
                                                            .getWeighingDate())
                                            + LOG_SEPARATOR
                                            + statusWNoteInProgress
                                            .getDescription(session
                                                    .getCurrentLanguage()),
                                    3);
                            parentInvoiceGenerator
                                    .incrementNoOfNotProcessedNotes();
                        }
                    }
                }

                // rezidencijalni kupci: provera client delivery nota
                if (customer.getCustomerResidentialSettings() != null) {
                    // Client delivery notes of customers with residential settings are checked
                    // only if line type 3, 26, 5 or 27 is defined, and the result is kept to avoid
                    // a duplicate check below.
                    if (isInvoiceLineTypeDefined(3)
                            || isInvoiceLineTypeDefined(26)
                            || isInvoiceLineTypeDefined(5)
                            || isInvoiceLineTypeDefined(27)) {
                        isCDNAlreadyAdded = checkCDN(customer, invoiceBU,
                                startDate, endDate, checkInvoicedBU);
                    }

                }
            }

            // For example, a residential customer whose notes were logged above has the flag set
            // to true, so this second pass is skipped even when pwbClients is set.
            if (pwbClients && !isCDNAlreadyAdded) {
                checkCDN(customer, invoiceBU, startDate, endDate,
                        checkInvoicedBU);
            }
        }
    }

    /**
     * Logs each open client delivery note and summarises them per batch, assuming notes of the
     * same batch arrive next to each other. For batches A, A, B, the first A counts 1 and
     * increases the batch count. The second A makes 2. B writes the summary for A with 2, resets
     * the count to 1 and increases the batch count again. After the loop B is written with 1. The
     * parent must be an InvoiceGeneratorPeriodical, or the casts throw ClassCastException. The
     * method returns true when at least one note was logged.
     */
    private boolean checkCDN(Customer customer, BusinessUnit invoiceBU,
                             Date startDate, Date endDate, boolean checkInvoicedBU)
            throws ServerArchipelException {
        String noteType;
        @SuppressWarnings("unchecked")
        ArrayList<ClientDeliveryNote> notClosedClientDeliveryNotes = pdClientDeliveryNote
                .getNotesInfo(checkInvoicedBU ? invoiceBU.getID() : -1,
                        customer.getID(), startDate, endDate);
        boolean isCDNAlreadyAdded = false;

        // logovanje nezatvorenih batch-eva
        if (notClosedClientDeliveryNotes != null) {
            Iterator<ClientDeliveryNote> it = notClosedClientDeliveryNotes
                    .iterator();
            long batch_id = -1;
            int numberNotes = 0;
            boolean firstTime = true;
            ClientDeliveryNote prevClientDN = null;
            String msg = "";
            while (it.hasNext()) {
                ClientDeliveryNote cdn = it.next();
                // The first note takes the else branch even though its batch ID differs from the
                // starting -1, so its count starts at 1.
                if (batch_id != cdn.getBatch().getID() && !firstTime) {
                    writeMsgNotClosedBatch(customer, numberNotes, prevClientDN);
                    numberNotes = 1;
                    ((InvoiceGeneratorPeriodical) parentInvoiceGenerator)
                            .incrementNoOfNotClosedBatches();
                } else
                    numberNotes++;
                if (firstTime)
                    ((InvoiceGeneratorPeriodical) parentInvoiceGenerator)
                            .incrementNoOfNotClosedBatches();
                noteType = "Client delivery note, "
                        + utilityBean.getOriginForCDN(cdn.getOrigin());
                addToLogWithoutProxyPL(
                        parentInvoiceGenerator.logNotProcessedNotes,
                        noteType
                                + LOG_SEPARATOR
                                + cdn.getNoteNumber()
                                + LOG_SEPARATOR
                                + customer.getNumber()
                                + LOG_SEPARATOR
                                + ABSUtil.getDefaultDateFormat().format(
                                cdn.getDeliveryDate()),
                        3);
                parentInvoiceGenerator.incrementNoOfNotProcessedNotes();
                isCDNAlreadyAdded = true;
                firstTime = false;
                prevClientDN = cdn;
                batch_id = cdn.getBatch().getID();
            }
            // Writes the summary for the last batch, which the loop never reaches because no later
            // batch change follows it.
            if (prevClientDN != null)
                writeMsgNotClosedBatch(customer, numberNotes, prevClientDN);
        }

        return isCDNAlreadyAdded;
    }

    /**
     * Builds one fixed-column row of the not-closed-batches log, padded on the right with spaces,
     * from the batch's business unit code (16), year (6), week (5), batch number (10), day-of-week
     * name (12), customer number (30) and note count (10).
     */
    private void writeMsgNotClosedBatch(Customer customer, int numberNotes,
                                        ClientDeliveryNote prevClientDN) {
        String msg;
        // filling message without translating

        msg = ABSUtil.rightPad(prevClientDN.getBatch().getBusinessUnit()
                .getCode(), 16, ' ')
                + ABSUtil.rightPad(String.valueOf(prevClientDN.getBatch()
                .getYear()), 6, ' ');
        msg += ABSUtil.rightPad(String.valueOf(prevClientDN.getBatch().getWeek()), 5,
                ' ');
        msg += ABSUtil.rightPad(String.valueOf(prevClientDN.getBatch().getBatchNumber()),
                10, ' ');
        msg += ABSUtil.rightPad(String.valueOf(ABSUtil.getDayOfTheWeek((int) prevClientDN
                        .getBatch().getDay().getID())), 12,
                ' ');
        msg += ABSUtil.rightPad(String.valueOf(customer.getNumber()), 30, ' ');
        msg += ABSUtil.rightPad(String.valueOf(numberNotes), 10, ' ');
        addToLogWithoutProxyPL(
                parentInvoiceGenerator.logNotClosedBatches,
                msg,
                3);
    }
}
