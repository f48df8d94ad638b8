/*
 * Runs periodic invoicing for a list of customers and delegates the per-customer and per-client
 * work to separate generator beans. initializeGeneralData must run first: it stores the periodical
 * parameters in globalParam, writes the run header and loads the customers. initializeFixedData
 * then opens the problem logs, unless a scheduled invoice job has already supplied them through
 * setLogFilesForInvoiceJob. doGenerate handles each customer, either simulated or committed in its
 * own transaction. The shared invoiceEntities object is reset and refilled for every customer, and
 * endOperations reports the counters that accumulate across the run.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.ActivityPerInvoice;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorPeriodical;
import obvatia.bl.product.Activity;
import obvatia.bl.pwb.Client;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDActivityPerInvoice;
import obvatia.dal.customer.IPDCustomerLockerManagement;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.pwb.IPDInventoryCategoryProduct;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Primary
@Scope(value = "prototype")
public class InvoiceGeneratorPeriodical extends AbstractInvoiceGenerator<Customer> {
    
    /**
     * Price helper fetched from Main.getBean in initializeFixedData; generateCustomerInvoice uses
     * it to load active price and discount lists.
     */
    protected IPricesPDHelper pdPrices;
    protected IPDInventoryCategoryProduct pdInventoryCategoryProduct;
    protected IPDActivityPerInvoice pdActivityPerInvoice;
    protected IPDCustomerLockerManagement pdCustomerLockerManagement;
    
    /**
     * The global parameters cast to the periodical DTO; set in initializeGeneralData, so every
     * later step needs that call to have run first.
     */
    private InvoiceParametersForPeriodicalInvoiceDTO globalParam;
    /**
     * Separator between the fields of each line in the not-invoiced logs, giving lines such as
     * "1001;A12;".
     */
    protected static final String LOG_SEPARATOR = ";";

    @Override
    protected List<?> collect(Customer po, GlobalCollection name, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
        // Returns null; the customer loop in generateCustomerInvoice gathers its data through the
        // customer generator instead of this hook.
        return null;
    }

    @Override
    protected void lockSequences() throws ServerArchipelException {
    }

    @Override
    protected boolean validateParameters(Customer obj) throws ServerArchipelException {
        // Every customer passes validation here; customer selection happens in
        // getCustomersToInvoice.
        return true;
    }

    @Override
    protected void initializeFixedData(List<Customer> customerList, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
        String dialogCode = invoiceParametersForGlobalUseDTO.getDialogcode();
        int debugLevel = getInvoiceSettingAndModulesReader().getDEBUG_LEVEL();
        pdPrices = Main.getBean(IPricesPDHelper.class);

        // Only the missing-prices and not-processed-notes file names get the "ForRevenue" suffix;
        // the other logs keep the same name in revenue runs.
        String suffix = (((InvoiceParametersForPeriodicalInvoiceDTO)param).isGenerateRevenueInvoices() ? "ForRevenue" : "");
        // A scheduled invoice job gets its loggers from setLogFilesForInvoiceJob, so they are
        // created here only for runs started outside the job.
        if (!globalParam.isRunFromInvoiceJob()) {
            logMissingPrices = initializeInvoiceLogger(param.getCallbackobject(), MISSING_PRICE_FILE_NAME + suffix, dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());
            logNotProcessedNotes = initializeInvoiceLogger(param.getCallbackobject(), NOT_PROCESSED_FILE_NAME + suffix, dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());
            
            logNotInvoicedActivities = initializeInvoiceLogger(param.getCallbackobject(), NOT_INVOICED_ACTIVITTIES_FILE_NAME, 
                    dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());
            
            // The not-closed-batches log exists only with the PWB basis module; endOperations
            // checks it for null before using it.
            if (getInvoiceSettingAndModulesReader().isModulePWBBasis()) {
                logNotClosedBatches = initializeInvoiceLogger(param.getCallbackobject(), NOT_CLOSED_BATCHES_FILE_NAME,
                        dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());
            }
            
            logNotInvoicedCustomers = initializeInvoiceLogger(param.getCallbackobject(), NOT_INVOICED_CUSTOMERS_FILE_NAME,
                   dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID()); 

            // Each init call writes the opening of its log; an IOException is only printed, so the
            // run goes on.
            try {
                logMissingPrices.initLogMissingPrices();
                logNotProcessedNotes.initLogNotProcessedNotes();
                logNotInvoicedActivities.initLogNotInvoicedActivities();
                
                if (getInvoiceSettingAndModulesReader().isModulePWBBasis()) {
                    logNotClosedBatches.initLogNotClosedBatches();
                }
                
                logNotInvoicedCustomers.initLogNotInvoicedCustomers();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        // The settings and modules are logged and the progress bar is sized to one unit per
        // customer, whichever way the loggers were obtained.
        logSystemSettingsAndModules(true);
        setNoOfUnitsBar(customerList.size()); 
    }

    @AbsTransactional
    public void doGenerateOnlySimulate(Customer customer) throws ServerArchipelException {
        generateCustomerInvoice(customer);
    }
    
    @Override
    public ArrayList doGenerate(Customer customer) throws ServerArchipelException {
        // A simulation job goes down the simulate-only path unless the system setting
        // STORETESTINVINVOICEJOB is true, in which case it is generated and committed like a real
        // run.
        if (globalParam.isSimulationJob() && !getInvoiceSettingAndModulesReader().getBooleanSystemSetting("STORETESTINVINVOICEJOB")) {
            // The two targets differ only in their @AbsTransactional settings and in the
            // progress-bar step, and both are reached through self(this).
            self(this).doGenerateOnlySimulate(customer);
        }else{
            self(this).doGenerateAndCommit(customer);
        }
        // Returns the inherited invoicesGenerated list, not a list built for this customer alone.
        return invoicesGenerated;
    }

    /**
     * Commits each customer in a new transaction, so customers finished earlier stay committed if
     * a later one throws.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void doGenerateAndCommit(Customer customer) throws ServerArchipelException {
        generateCustomerInvoice(customer);
        incrementProgressBar();
    }
    
    /**
     * Generates the invoices of one customer. It builds the customer parameters, splits the
     * activities into invoice groups, runs the customer and client generators for each group, then
     * records activities left without an invoice.
     */
    private void generateCustomerInvoice(Customer customer) throws ServerArchipelException {
        CustomerInvoiceGeneratorPeriodical cig = Main.getBean(CustomerInvoiceGeneratorPeriodical.class);
        cig.setParentAbstractInvoiceGenerator(this);
        InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
        custParams.setCustomer(customer);
        custParams.setCheckFreeOfCharge(true);
        
        // Address and both extra names come from one source: the customer when it has an invoice
        // address, otherwise its debtor.
        custParams.setAddress(customer.getInvoiceAddress() != null ? customer.getInvoiceAddress() : customer.getDebtor().getInvoiceAddress());
        custParams.setExtraName1(customer.getInvoiceAddress() != null ? customer.getExtraname1() : customer.getDebtor().getExtraname1());
        custParams.setExtraName2(customer.getInvoiceAddress() != null ? customer.getExtraname2() : customer.getDebtor().getExtraname2());

        cig.setGlobalParam(invoiceParametersForGlobalUseDTO);
        cig.setTheSameCustomer(false);
        // Invoice type 1 when a cut-off date is given, otherwise 4 (additional invoices); the same
        // rule is used for each client below.
        custParams.setInvoiceType((globalParam.getCutOffDate() != null ? 1 : 4));
        
        
         // Starts as null and is passed in as null; it is filled inside the loop from the grouped
         // activities or from the BU query.
         ArrayList custActivities = null;
        
        ArrayList customerActivitiesForDifferentInvoice = cig.getCustomerActivitiesForDifferentInvoice(custActivities, invoiceEntities, globalParam.getFromDateInAdvance(), custParams);
         boolean isInvoicedPerActivity = cig.hasModule("INVOICEPERACTIVITY") && customer.isSplitInvoicesPerActivity();
        boolean noActivitiesPerCustomer = false;
        
         // A customer invoiced per activity, in a cut-off run (type 1), with no activity-related
         // charges found, is logged as not invoiced and skipped.
         if (isInvoicedPerActivity && custParams.getInvoiceType() == 1 && !pdCustomerActivities.existsCAIncludeNotActivityRelCharges(customer.getID())) {
             noActivitiesPerCustomer = true;
        } 
        
        if(noActivitiesPerCustomer) {
            writeErrorLOG(res.getString("Customer") + " " + customer.getNumber() + ":" + " " + res.getString("msgNoActivity"));
                                    
            // Log line: customer number, name and last invoice date, then the message, with
            // LOG_SEPARATOR between the fields.
            addToLog(logNotInvoicedCustomers, customer.getNumber() + LOG_SEPARATOR + customer.getName() + LOG_SEPARATOR
                           + pdCustomer.getLastInvoiceDate(customer.getID()) + LOG_SEPARATOR
                           + res.getString("msgNoActivity"), 3);
            
            incrementNoOfNotInvoicedCustomers();
            return;
        }
        
        
        Iterator itCustomerActivitiesForDifferentInvoice = null;
        
        // A null or empty grouping leaves the iterator null; the do-while below still runs once
        // for the customer.
        if (customerActivitiesForDifferentInvoice != null && customerActivitiesForDifferentInvoice.size() > 0) {
            itCustomerActivitiesForDifferentInvoice = customerActivitiesForDifferentInvoice.iterator();
        }
        boolean customerChanged = false;
        // -1 makes customerChanged true in the first pass; later passes compare with the same
        // customer's ID and so give false.
        long prevCustID = -1;
        
        
        // invoiceEntities is shared by all customers of this instance, so per-customer state is
        // cleared here before the loop fills it.
        invoiceEntities.setFirstInvoiceCreated(null);
        invoiceEntities.setActivitiesNotInvoiced(new HashSet<>());
        invoiceEntities.setPackingNotesAlreadyInvoicedForSC(new ArrayList<>());
        invoiceEntities.setDirectInvoiceAllServices(globalParam.isDirectInvoiceAllServices());
        invoiceEntities.setClient(null);
        do
        {
            if(itCustomerActivitiesForDifferentInvoice!=null && itCustomerActivitiesForDifferentInvoice.hasNext()) {
                Object obj = itCustomerActivitiesForDifferentInvoice.next();
                
                // Only ArrayList elements replace the current group; any other element leaves
                // custActivities as it was in the previous pass.
                if(obj instanceof ArrayList) {
                    custActivities = (ArrayList) obj;
                }
            }
            customerChanged = prevCustID != customer.getID();
            // For additional invoices with no group yet, all of the customer's activities invoiced
            // by this invoice BU are loaded; once set, the list is not reloaded.
            if(custActivities == null && custParams.getInvoiceType() == 4) {
                    custActivities = pdCustomerActivities.getAllActivitiesInvoicedByBU(customer.getID(), globalParam.getInvoiceBU().getID(), null, -1L, -1L);
            }

            invoiceEntities.setCustomerActivities(custActivities);

            custParams.setCustomerChanged(customerChanged);

            // Inventory categories for the customer and its country are needed only when either
            // capped-invoice module is active.
            if (cig.hasModule("CAPPEDCLIENTINVOICES") || cig.hasModule("CLIENTCEILINGAMOUNT")) {
                invoiceEntities.setAllInventoryCategory(pdInventoryCategoryProduct
                                .getAllInventoryCategoryUseForInvoicingPerCustomer(customer.getID(), customer.getCountry().getID()));           
            }
            
            // Clears the customer generator's working data so nothing carries over between
            // activity groups.
            cig.resetDataToProcess();

            // With PWB customers the customer generator runs first and its result in
            // invoiceEntities decides whether clients are invoiced; otherwise the flag is set true
            // so client invoicing is not blocked.
            if (globalParam.isPwbCustomers()) {
                customer.setCustomerLockerManagement(pdCustomerLockerManagement.loadIfExists(customer.getID()));
                cig.doGenerate(customer, invoiceEntities, custParams);
            } else {
                invoiceEntities.setInvoiceCustomer(true);
            }

            if (globalParam.isPwbClients() && invoiceEntities.isInvoiceCustomer()) {
                pdCustomer.loadCustomerResidentialSettings(customer);

                cig.setParameters(custParams);
                
                // Start and end dates fall back to the global from/to dates only when nothing
                // earlier has set them.
                if(invoiceEntities.getStartDate() == null) {
                    invoiceEntities.setStartDate(globalParam.getFromDate());
                }
                if(invoiceEntities.getEndDate() == null) {
                    invoiceEntities.setEndDate(globalParam.getToDate());
                }
                
                cig.setInvoiceEntities(invoiceEntities);

                ArrayList<Client> clientsPerCustomer = (ArrayList<Client>) cig.getInitialCollection(CustomerCollection.CLIENTS);

                if (clientsPerCustomer != null && !clientsPerCustomer.isEmpty()) {
                    // One client parameter object per pass, shared by all clients of the customer;
                    // its invoice type and client are overwritten for each client.
                    InvoiceParametersForClientDTO clientParam = setInfoClientParams(customer);
                    clientParam.setInvoiceBU(globalParam.getInvoiceBU());
                    
                    // Both calls use the period end date as the reference and differ only in the
                    // last flag: true fills the price lists, false the discount lists.
                    clientParam.setwPriceLists(pdPrices.getAllActivePriceLists(customer, 1, invoiceEntities.getEndDate(), true));
                    clientParam.setwDiscountLists(pdPrices.getAllActivePriceLists(customer, 1, invoiceEntities.getEndDate(), false));
                    clientParam.setPlpcLines(cig.getInitialCollection(CustomerCollection.PLPC));                    
                    clientParam.setWcpcLines(cig.getInitialCollection(CustomerCollection.WEIGHINGCATEGORYPERCUSTOMER));                    

                    for (Client client : clientsPerCustomer) {
                        client.setCustomer(customer);
                        writeMessage(res.getString("msgInvClient") + ": " + client.getClientNumber() + " " + client.getName());

                        // A fresh ClientInvoiceGenerator for each client, linked to the customer
                        // generator so both work with the same customer state.
                        ClientInvoiceGenerator clientInvoiceGenerator = Main.getBean(ClientInvoiceGenerator.class);
                        clientInvoiceGenerator.setCustomerInvoiceGenerator(cig);
                        
                        // invoiceEntities carries the current client while processClient runs; it
                        // stays on the last client after the loop.
                        invoiceEntities.setClient(client);
                        
                        clientParam.setInvoiceType((globalParam.getCutOffDate() != null ? 1 : 4));
                        clientParam.setClient(client);

                        clientInvoiceGenerator.processClient(client, invoiceEntities, clientParam);
                    }
                }
            }
            
            // Loops while the grouping iterator has more groups; without an iterator the body runs
            // exactly once.
            prevCustID = customer.getID();
        }while(itCustomerActivitiesForDifferentInvoice != null && itCustomerActivitiesForDifferentInvoice.hasNext());
        
        // Record and log the activities that were not invoiced
        if(invoiceEntities.getActivitiesNotInvoiced() != null && invoiceEntities.getActivitiesNotInvoiced().size() > 0 
            && getInvoiceSettingAndModulesReader().isInvoicePerActivity() 
            && invoiceEntities.firstInvoiceCreated != null && invoiceEntities.firstInvoiceCreated.getNextPeriodStartDate() == null)
        {
            // Runs only when activities were left out, invoicing per activity is on, a first
            // invoice exists and that invoice has no next-period start date.
            Iterator activitiesInvoicedIt = invoiceEntities.getActivitiesNotInvoiced().iterator();
            
            while (activitiesInvoicedIt.hasNext()) {
                Activity activity = (Activity) activitiesInvoicedIt.next();
                
                // When activities are closed for the period, each one is linked to the first
                // invoice with restoreCutOffDate false.
                if(globalParam.isCloseActivitiesForPeriod()) {
                    ActivityPerInvoice activityPerInvoice = new ActivityPerInvoice();
                    activityPerInvoice.setInvoiceHeader(invoiceEntities.firstInvoiceCreated);
                    activityPerInvoice.setActivity(activity);
                    activityPerInvoice.setRestoreCutOffDate(false);
                    
                    try
                    {
                        // Any failure while storing the link is rethrown as
                        // InvoiceGenerationException, keeping only the message.
                        pdActivityPerInvoice.create(activityPerInvoice);
                    }catch(Exception ex) {
                        throw new InvoiceGenerationException(ex.getMessage());
                    }
                }
                
                // Log line "customer;activity code;end date", where the end date is that of the
                // first invoice, or empty when activities are not closed; for example "1001;A12;".
                addToLog(logNotInvoicedActivities, customer.getNumber() + LOG_SEPARATOR + activity.getCode() + LOG_SEPARATOR 
                            + (globalParam.isCloseActivitiesForPeriod() ? invoiceEntities.firstInvoiceCreated.getEndDate() : ""), 3);
                
                incrementNoOfNotInvoicedActivities();
            }
        }
    }

    @Override
    protected void initializeFixedDataPersistentObjectDependent(Customer obj) throws ServerArchipelException {
    }

    @Override
    public void doUpdateStatusOfPersistentObject(Customer obj) throws ServerArchipelException {
        
    }

    /**
     * Prepares the run. It returns false, and so stops the run, when no customers are found or
     * when debugging is on with more than 100 customers; otherwise it stores the customers as
     * input.
     */
    @Override
    public boolean initializeGeneralData(InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO) throws ServerArchipelException {
        
        // Reads the inherited field, not the parameter of the same name, and assumes it holds a
        // periodical DTO.
        globalParam = (InvoiceParametersForPeriodicalInvoiceDTO) this.invoiceParametersForGlobalUseDTO;

        writeInitialMessages(globalParam);
        
        invoiceEntities.setSimulationJob(globalParam.isSimulationJob());
        
        ArrayList customers = getCustomersToInvoice(globalParam);
        
        if (customers != null && !customers.isEmpty()) {
            writeMessage(customers.size() + " " + res.getString("msgNoCust"));
            // Example: debug level 1 with 150 customers stops here; 100 customers with debug level
            // 1, or any count with level 0, go on.
            if (getInvoiceSettingAndModulesReader().getDEBUG_LEVEL() > 0 && customers.size() > 100) {
                writeErrorLOG(res.getString("msgDebugInvoice"));
                return false;
            }
            inputPersistentObjects = customers;
            
        } else {
            writeErrorLOG(res.getString("tproxyPL_ErrorMessage"));
            return false;
        }
        
        return true;
    }
    
    /**
     * Invoice type 1 is only an initial value; the client loop sets the real type before each
     * client is processed.
     */
    private InvoiceParametersForClientDTO setInfoClientParams(Customer customer) throws ServerArchipelException {
        InvoiceParametersForClientDTO clientParams = new InvoiceParametersForClientDTO();
        clientParams.setInvoiceType(1); // empty parameter
        clientParams.setInvoiceDate(invoiceParametersForGlobalUseDTO.getInvoiceDate());
        return clientParams;
    }    

    /**
     * Writes the run header: business unit, then either the cluster or the frequency with the
     * customer range, the kind of run, cut-off, invoice and in-advance dates, and the sales-only
     * flag.
     */
    private void writeInitialMessages(InvoiceParametersForPeriodicalInvoiceDTO globalParam) throws ServerArchipelException {  
        writeMessage(res.getString("Invoice_Business_Unit") + " " + globalParam.getInvoiceBU().getCode() + " " + globalParam.getInvoiceBU().getDescription());
            if (globalParam.getCluster() != null) {
                writeMessage(res.getString("Cluster") + " " + globalParam.getCluster().getCode() + " " + globalParam.getCluster().getDescription());
            } else {
                writeMessage(res.getString("Frequency") + " " + globalParam.getInvoiceFrequency().getInvoiceFrequencyNumber() + " " + globalParam.getInvoiceFrequency().getDescription(session.getCurrentLanguage()));
                if (!globalParam.isAllCustomers()) {
                    writeMessage(res.getString("From_Customer") + " " + globalParam.getMinCustomerNo() + " " + res.getString("to") + " " + globalParam.getMaxCustomerNo());
                }
            }
            // No cut-off date and no correction-only run means additional invoices over the
            // from/to range.
            if (globalParam.getCutOffDate() == null && !globalParam.isOnlyGenerateCorectionInv()) { //additional invoices
                writeMessage(res.getString("Additional_invoices"));
                writeMessage("\t" + res.getString("From_Date") + " " + ABSUtil.getDefaultDateFormat().format(globalParam.getFromDate()) + " " + res.getString("to") + " " + ABSUtil.getDefaultDateFormat().format(globalParam.getToDate()));
            } else {
                if (globalParam.isOnlyGenerateCorectionInv()) {
                    writeMessage(res.getString("msgOnlyGenInvForCorr"));
                    if (globalParam.isGenerateCreditInvoice()) {
                        writeMessage("\t" + res.getString("msgGenerateCreditInvoices"));
                    }
                } else {
                    if (globalParam.getFromDateInAdvance() == null) {
                        writeMessage(res.getString("Not_yet_invoiced"));
                    } else {
                        writeMessage(res.getString("InvoicedInAdv"));
                    }
                }
                // The cut-off line carries an extra note when invoicing in advance with the
                // CORRECTIONSINVOICESINADVANCE module, and prints "null" when no cut-off date is
                // set.
                writeMessage("\t" + res.getString("Cut_Off_Date") + " " + ((globalParam.getFromDateInAdvance() != null && getInvoiceSettingAndModulesReader().hasModule("CORRECTIONSINVOICESINADVANCE")) ? "("+res.getString("msgInvServUntDate")+")"+ " " : "") + ": " + (globalParam.getCutOffDate() != null ? ABSUtil.getDefaultDateFormat().format(globalParam.getCutOffDate()) : "null"));
            }
            writeMessage(res.getString("Invoice_Date") + " " + ABSUtil.getDefaultDateFormat().format(globalParam.getInvoiceDate()));
            if (globalParam.getFromDateInAdvance() != null) {
                writeMessage(res.getString("InvoicedInAdv1") + " " + ABSUtil.getDefaultDateFormat().format(globalParam.getFromDateInAdvance()) + " " + res.getString("to") + " " + ABSUtil.getDefaultDateFormat().format(globalParam.getToDateInAdvance()));
            }
            if (globalParam.isOnlySales()) {
                writeMessage(res.getString("msgOnlySalesNotes"));
            }
    }

    /**
     * Writes the run summary: one error line per problem counter above zero, naming the log file
     * to check, then the invoice count and totals.
     */
    @Override
    protected void endOperations(List<Customer> inputParams) throws ServerArchipelException {
        boolean hasModulePWBBASIS = getInvoiceSettingAndModulesReader().hasModule("PWBBASIS");
        
        // The missing-prices and not-processed-notes lines read their loggers without a null
        // check, so those loggers must exist whenever the counters are above zero.
        if (noOfMissingPrices > 0) {
            writeErrorLOG( res.getString(" proxyPL_ErrorMessage2") + " " +  noOfMissingPrices + " " + res.getString("missing_prices_see_") + logMissingPrices.getLogProcessing().getLogFileName() + ">");
        }
        if (noOfNotProcessedNotes > 0) {
            writeErrorLOG( res.getString(" proxyPL_ErrorMessage2") + " " + noOfNotProcessedNotes + " " + res.getString("not_processed_notes") + logNotProcessedNotes.getLogProcessing().getLogFileName() + ">");
        }
        if (noOfNotInvoicedActivities > 0 && logNotInvoicedActivities != null) {
            writeErrorLOG(res.getString(" proxyPL_ErrorMessage2") + " " + noOfNotInvoicedActivities + " " + res.getString("not_invoiced_activities") + logNotInvoicedActivities.getLogProcessing().getLogFileName() +  ">");
        }
        if (noOfNotClosedBatches > 0 && logNotClosedBatches != null) {
            // This writeErrorLOG overload also gets the PWBBASIS module flag.
            writeErrorLOG(hasModulePWBBASIS, res.getString(" proxyPL_ErrorMessage2") + " " + noOfNotClosedBatches + " " + res.getString("not_cloased_batches") + logNotClosedBatches.getLogProcessing().getLogFileName() +  ">");
        }
        if (noOfNotInvoicedCustomers > 0 && logNotInvoicedCustomers != null) {
            writeErrorLOG(res.getString(" proxyPL_ErrorMessage2") + " " + noOfNotInvoicedCustomers + " " 
                    + res.getString("not_invoiced_customers") + logNotInvoicedCustomers.getLogProcessing().getLogFileName() +  ">");
        }
        
        writeMessage(res.getString("Number_of_invoices") + " " + noOfInvoicesGenerated);
        // Cut-off runs also report the last generated amount, with the frequency number when a
        // frequency is set; both totals are rounded to 3 decimals.
        if(globalParam.getCutOffDate() != null) {
            writeMessage(res.getString("Total_invoice_amount") + " " + ABSUtil.round(generatedAmount, 3) + ", "
                    + res.getString("last_gen_invoice") + " "
                    + (globalParam.getInvoiceFrequency() != null ? res.getString("frequency") + globalParam.getInvoiceFrequency().getInvoiceFrequencyNumber() : " ") + " "
                    + ABSUtil.round(lastGeneratedAmount, 3));
        } else {
            writeMessage(res.getString("Total_invoice_amount") + " " + ABSUtil.round(generatedAmount, 3));
        }
    }

    /**
     * Used by the scheduled invoice job to hand over its log files; initializeFixedData does not
     * create loggers for such runs, so these are the ones used.
     */
    public void setLogFilesForInvoiceJob(ScheduledProcessLogFile logFileProcessing, ScheduledProcessLogFile logFileNotInvoicedActivities,
                ScheduledProcessLogFile logFileMissingPrices, ScheduledProcessLogFile logFileNotProcessedNotes, ScheduledProcessLogFile logFileNotClosedBatches,
                ScheduledProcessLogFile logFileNotInvoicedCustomers) throws ServerArchipelException {
                
        invoiceLog = invoiceLoggerForInvoiceJob(logFileProcessing);
        logMissingPrices = invoiceLoggerForInvoiceJob(logFileMissingPrices);
        logNotProcessedNotes = invoiceLoggerForInvoiceJob(logFileNotProcessedNotes);
        logNotInvoicedActivities = invoiceLoggerForInvoiceJob(logFileNotInvoicedActivities);
        // As in initializeFixedData, the not-closed-batches logger is set only with the PWB basis
        // module.
        if (getInvoiceSettingAndModulesReader().isModulePWBBasis()) {
            logNotClosedBatches = invoiceLoggerForInvoiceJob(logFileNotClosedBatches);
        }
        logNotInvoicedCustomers = invoiceLoggerForInvoiceJob(logFileNotInvoicedCustomers);
    }
    
}
