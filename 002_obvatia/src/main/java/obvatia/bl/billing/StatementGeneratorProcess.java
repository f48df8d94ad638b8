/*
 * Runs the month-end billing jobs for one plant: it generates finance charges, generates
 * statements for each business unit, and prints or exports those statements as PDF or text,
 * optionally with copies of the invoices they cover. Each public job opens a callback object and a
 * progress listener, sets the session's business unit, delegates generation to a fresh
 * StatementGenerator bean, and closes the listener with endProcess in a finally block. initialize
 * must supply the PlantProcess before any job runs, because the jobs read the plant and log job
 * from it. Statement numbers reach printAndExportStatements through the callback object's
 * processed objects, and that method removes each entry from the list as it handles it.
 */
package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.SettleWebCatalogRoutesProcessing;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.callback.server.CallbackThreadServer;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.billing.IPDFinanceCharge;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDPlantInvoiceFrequency;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Date;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope means each lookup of this bean yields a new instance, so the field initializers
 * below, including the session and company name, run once per instance.
 */
@Service
@Scope("prototype")
public class StatementGeneratorProcess implements MethodObject{

    /**
     * Report file used for every statement print and export, both in the batch loop and in
     * exportStatementsToPDFForRA.
     */
    public static final String statementRPT = "Statement.rpt";
    /**
     * Report file used for each invoice attached to a statement, one report engine per invoice.
     */
    public static final String directInvoiceRPT = "DirectInvoice.rpt";
    
    private static final String SPACE = " ";
    /**
     * Supplies the localized progress, warning and error texts written to the progress listener.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
    private IPDPlantInvoiceFrequency pdPlantInvoiceFrequency;
    private IPDBusinessUnit pdBusinessUnit;
    private IPDFinanceCharge pdFinanceCharge;
    private IPDReportParam pdReportParam;
    private IPDCustomerBillingInfo pdCustomerBillingInfo;
    private IPDPlant pdPlant;
    private IPDInvoiceHeader pdInvoiceHeader;
    /**
     * Taken from the current session when the instance is built; the jobs change its business unit
     * before each generation step and pass it to endProcess.
     */
    private Session session = AppServer.getCurrentSession();
    private BillingService billingService;
    private PlantProcess plantProcess;
    /**
     * Read once per instance; the company checks further down compare against this value, mostly
     * case-insensitively.
     */
    private String companyName = AppServer.getInstance().getCompanyShortName();
    /**
     * When true, no statement, extra copy or attached invoice is sent to the printer; only PDF
     * exports and status updates happen.
     */
    private boolean isAMM = CustomerCode.AMM.getCode().equalsIgnoreCase(companyName);
    
    /**
     * Must run before generateFinanceCharges, generateStatements or
     * generatePrintAndExportStatements, which all dereference plantProcess;
     * printDirectInvoiceRptForStatement is the only method here that falls back to the session
     * when it is null.
     */
    public void initialize(PlantProcess plantProcess) {
        this.plantProcess = plantProcess;

    }
    
    /**
     * Sets the session to the plant's first business unit, deletes any outstanding finance charges
     * after warning about them, then generates charges for every business unit of the plant in one
     * StatementGenerator call.
     */
    public void generateFinanceCharges() throws ServerArchipelException {
        StatementGenerator sg = null;
        // hashCode makes the callback name distinct per instance, so concurrent jobs do not share
        // a callback channel.
        CallbackObject callbackObj = new CallbackObject("FinanceChargesGenerator" + hashCode());
        CallbackThreadServer callbackThreadserver = new CallbackThreadServer(new SettleWebCatalogRoutesProcessing.MyDummyProgressListener(),
                callbackObj, false, ServerMgr.getInstance().getCallbackManager());
        // The callback thread relays progress from callbackObj to the callback manager; the dummy
        // listener means nothing is shown locally.
        callbackThreadserver.start();
        ProxyCallbackProgressListenerWithLogger proxyPL = null;
        try {
            proxyPL = new ProxyCallbackProgressListenerWithLogger(callbackObj, plantProcess.getAbsLogProcessJob(),
                    "GenerateFinanceCharges", true);
            proxyPL.startProcess();            
            // first set the default business unit of the session
            BusinessUnit currentBu = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
            // Loading the business unit's details before putting it in the session, so later
            // lookups that read the session see a fully populated unit.
            pdBusinessUnit.loadInfo(currentBu);
            session.setBusinessUnit(currentBu);            
            // Computed before the outstanding-charge check so the new run uses the same cut-off
            // whether or not old charges are deleted.
            Date cutOffDateFinance = computeCutOffDate();
            // Returns the earliest cut-off date among outstanding finance charges, or null when
            // there are none; a non-null result triggers the warning and the deletion below.
            Date minCutOffDate = pdFinanceCharge.existOutstandingFinanceChargesForCustomer();
            if (minCutOffDate != null) {
                String msg = res.getString("msgDeleteFinanceCharge1") + " " + minCutOffDate + "." + " " + res.getString("msgDeleteFinanceCharge2");
                proxyPL.setWarningMessage(msg);
                // An empty warning line separates the deletion notice from the messages that
                // follow in the log.
                proxyPL.setWarningMessage(" ");
                // we delete outstanding finance charges
                pdFinanceCharge.removeFinanceChargesForCustomer();
            }
            // generate finance charges for all business units of the plant
            sg = (StatementGenerator) Main.getBean(StatementGenerator.class);
            List<BusinessUnit> bus = pdBusinessUnit.getAllBusinessUnitsOfPlant(plantProcess.getPlant().getID());
            sg.generateFinanceChargesOnTrans(proxyPL,cutOffDateFinance,bus);
        } catch (ServerArchipelException e) {
            proxyPL.setErrorMessage(res.getString("msgGenStatementsError") + " " + e.getMessage());
            throw e;
        } finally {
            // Closes the process log for both success and failure, using the session whose
            // business unit was set above.
            proxyPL.endProcess(session);
        }
    }
    
    /**
     * Returns the last day of the previous month, unless ABSUtil.getLastMonthDate yields a date
     * equal to today, in which case today is kept. For example, on the 15th of a month the
     * comparison differs, so the first day of that month minus one day, the last day of the prior
     * month, is returned.
     */
    public Date computeCutOffDate() {
        // java.sql.Date from the current time; compareSQLDates is used so only the date part
        // decides the branch.
        Date sysDate = new Date(System.currentTimeMillis());
        Date cutOffDate = ABSUtil.getLastMonthDate(sysDate);
        if (0 != ABSUtil.compareSQLDates(sysDate, cutOffDate)) {
            cutOffDate = ABSUtil.getDateFirstDayOfMonth(sysDate);
            cutOffDate = ABSUtil.getDatePlusDays(cutOffDate, -1);
        }
        return cutOffDate;
    }

    /**
     * For each business unit of the plant, generates statements and immediately prints or exports
     * them with the plant's settings, so each unit's statements are handled before the next unit
     * is generated.
     */
    public void generatePrintAndExportStatements(int calledFromProcess) throws Exception {
        StatementGenerator sg = null;
        CallbackObject callbackObj = new CallbackObject("StatementGenerator" + hashCode());
        CallbackThreadServer callbackThreadServer = new CallbackThreadServer(new SettleWebCatalogRoutesProcessing.MyDummyProgressListener(),
                callbackObj, false, ServerMgr.getInstance().getCallbackManager());
        callbackThreadServer.start();
        ProxyCallbackProgressListenerWithLogger proxyPL = null;
        try {
            proxyPL = new ProxyCallbackProgressListenerWithLogger(callbackObj, plantProcess.getAbsLogProcessJob(),
                    "GenerateStatement", true);
            proxyPL.startProcess();
            proxyPL.setMessage(res.getString("msgGenStatementsPlant") + " " + plantProcess.getPlant().getCode());
            // read all parameters from the settings
            int sortOn = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "STATEMENTSORTING");
            boolean exportToASCII = AppServer.getInstance().getBooleanSettingValue(plantProcess.getPlant(),
                    "ASCIIPRINTSTATEMENT");
            int statementEmailAndPrint = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(),
                    "STATEMENTEMAILANDPRINT");
            String pdfExportPath = AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), "PDFEXPORTPATH");
            int arAggingMethod = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "ARAGINGMETHOD");
            String reportPath = AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), "REPORT_PATH");
            // now get the monthly frequency from the plant invoice frequency table
            InvoiceFrequency monthlyFrequency = null;
            // A missing monthly frequency aborts the whole run with a ServerArchipelException,
            // which the catch below reports and rethrows; no business unit is processed.
            monthlyFrequency = pdPlantInvoiceFrequency.getMonthlyInvoiceFrequencyForStatementGenerationProcess(
                    plantProcess.getPlant().getID(), 2);
            if (monthlyFrequency == null) {
                String msg = res.getString("msgGenStatementsNoMonthlyInvoice1") + " " 
                        + 110 + " " + res.getString("msgGenStatementsNoMonthlyInvoice2") 
                        + " " + plantProcess.getPlant().getCode() + "!";
                throw new ServerArchipelException(msg);
            }
            // load plant data
            pdPlant.load(plantProcess.getPlant());
            // as cut off date we take last day of previous month
            Date cutOffDate = computeCutOffDate();
            // The statement date equals the cut-off date, so statements are dated on the last day
            // covered.
            Date statementDate = cutOffDate;
            // First day of the cut-off month; printAndExportStatements passes it on only in the
            // text-file branch for the "LEE" company.
            Date printInvoiceDate = ABSUtil.getDateFirstDayOfMonth(cutOffDate);
            
            // selection criteria for the statements to be generated
            long minCustNo = 0L;
            long maxCustNo = 9999999999999L;
            long frequencyID = monthlyFrequency.getID();
            boolean includeZeroAmount = false;
            String minChainCode = null;
            String maxChainCode = null;
            long layoutID = -1L;
            long defaultBUId = -1L;
            ArrayList allBus = pdBusinessUnit.getAllBusinessUnitsOfPlant(plantProcess.getPlant().getID());
            // With no business units, a message is logged and the method returns; the finally
            // block still ends the process.
            if (allBus == null || allBus.size() == 0) {
                proxyPL.setMessage(res.getString("msgGenStatementsNoBU") + " " + plantProcess.getPlant().getCode());
                return;
            }
            BusinessUnit currentBu = null;
            // The explicit iterator is needed because each handled business unit is removed from
            // allBus at the end of its iteration.
            for (Iterator it = allBus.iterator(); it.hasNext();) {
                currentBu = (BusinessUnit)it.next();
                proxyPL.setMessage(" ");
                proxyPL.setMessage(res.getString("msgGenStatementsProcBu") + ":" + SPACE 
                        + currentBu.getCode() + SPACE + currentBu.getDescription());                
                // Loaded before it becomes the session business unit, since statement numbering
                // reads from the session.
                pdBusinessUnit.loadInfo(currentBu);

                // Links the unit to the plant object already loaded by pdPlant.load, so later code
                // sees the plant's full data through the unit.
                currentBu.setPlant(plantProcess.getPlant());
                // the business unit of the session is used for getting the next statement number
                session.setBusinessUnit(currentBu);
                // A fresh generator bean for each business unit, so no generator state carries
                // over between units.
                sg = (StatementGenerator) Main.getBean(StatementGenerator.class);
                // The current unit's ID is passed to generation as the default business unit.
                defaultBUId = currentBu.getID();
                sg.generateStatementsOnTrans(proxyPL,sortOn, cutOffDate, statementDate, 
                        minCustNo, maxCustNo, frequencyID, includeZeroAmount,
                        minChainCode, maxChainCode, layoutID, defaultBUId,calledFromProcess);
                // now do the printing and exporting after the statement generation in each iteration for each BU
                printAndExportStatements(proxyPL, statementEmailAndPrint, pdfExportPath, arAggingMethod, reportPath, 
                        callbackObj.getProcessedObjects(), exportToASCII, printInvoiceDate, sortOn, true);
                // Clears whatever the printing step left in the processed list, for example after
                // the text-file branch, which removes nothing, so the next unit starts with an
                // empty statement list.
                callbackObj.resetProcessedObjects();
                // Drops the handled unit from allBus; after a full loop the list is empty.
                it.remove();


            }
        } catch (ServerArchipelException e) {
            // Same reporting as the finance job: only ServerArchipelException gets an error
            // message before being rethrown.
            proxyPL.setErrorMessage(res.getString("msgGenStatementsError") + " " + e.getMessage());
            throw e;
        } finally {
            proxyPL.endProcess(session);
        }
    }
    
       
    /**
     * Exports one statement to PDF on the report server, marks its email status when a file was
     * produced, and optionally attaches invoice PDFs, logging each outcome to the given log file
     * instead of a progress listener.
     */
    public void exportStatementsToPDFForRA(RALogFile raLog, int statementEmailAndPrint, String pdfExportPath,
            int arAggingMethod, InvoiceHeader statement, int sortingType) throws ServerArchipelException {
       
        int sortOn = sortingType;
        ArrayList<ReportParam> parameters = new ArrayList<>();
        String remitt = "";
        double lastAmt = 0d;
        // Stays null, and lastAmt stays zero, unless the HUE/WMU lookup below finds a last
        // payment.
        Date lastARDate = null;
        ReportEngineNew ren;
        
        try {
            
            // Identifies this server as host:port to the printing engine before any report runs;
            // the finally block resets the workstation code afterwards.
            PrintingEngineManager.getInstance()
                  .setWorkstationServerDescription(AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber());
                  
            ren = new ReportEngineNew(statementRPT);
            // Reloads the statement with the debtor and billing info needed below, replacing the
            // passed object.
            statement = (InvoiceHeader) pdInvoiceHeader.getInvoiceInfoForExport(statement);
            int copies = statement.getDebtor().getCustomerBillingInfo().getStatementCopies();
            boolean attachInvoices = statement.getDebtor().getCustomerBillingInfo().isAttachInvoiceCopies();
            copies = copies < 1 ? 1 : copies;
            
            // Only for the HUE and WMU company codes is the last payment looked up; the size check
            // guards against a null result when no payment exists or the lookup failed.
            if (CustomerCode.HUE.getCode().equalsIgnoreCase(companyName) || CustomerCode.WMU.getCode().equalsIgnoreCase(companyName)) {
                ArrayList finData = getLastPaymentInfo(statement.getDebtor().getID());
                if (finData != null && finData.size() == 3) {
                    lastAmt = (Double) finData.get(0);
                    remitt = (String) finData.get(1);
                    lastARDate = (Date) finData.get(2);
                }
            }
            
            parameters.clear();
            // Copy number 0 marks the single row of this report run.
            prepareStatementReportParameters(arAggingMethod, parameters, statement.getInvoiceNumber(), statement, remitt, lastAmt, lastARDate, 0);
            
            // The stored parameter rows get one run ID, which the report reads through
            // PARAM_REPORT_RUN_ID.
            long reportRunID = pdReportParam.createReportParams(parameters);
            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
            ren.setParameter("{?PARAM_SORT_ON}", String.valueOf(sortOn));

            ren.setPdfExportPath(pdfExportPath);
            ren.setInvoiceInfo(new ReportEngineNew.InvoiceInfo(statement.getInvoiceNumber(), 2,
                    statement.getDebtor().getNumber()));

            
            PrintingEngineManager.getInstance().connectReportServer();
            // Returns the exported file name, or null when nothing was produced; the branches
            // below log each case.
            String exportedFileName = PrintingEngineManager.getInstance().exportReportOnServer(ren, null, false);
            
            if (exportedFileName != null) {
                // Sets EMAILSTATUS to 1 for this statement's header row once its PDF exists,
                // whatever the debtor's email setting is.
                pdReportParam.updateColumn("INVOICEHEADER", "EMAILSTATUS", statement.getID(), 1, Types.INTEGER);
                raLog.write("Export statement " + statement.getInvoiceNumber() + " to " + pdfExportPath);
                
            }
            else {
                raLog.write("Statement " + statement.getInvoiceNumber() + " has not been exported...");
                
            }
            
            // Attachment failures are logged at level 3 and do not fail the statement export that
            // already succeeded.
            if (attachInvoices) {

                try {
                    // Passes no report path, email as true, fax as false and no merge; with email
                    // true, mode 2 skips printing the invoices, while modes 0 and 1 print them
                    // unless the company is AMM.
                    attachAndPrintInvoices(statement.getInvoiceNumber(), pdfExportPath, null, true, false,
                            statementEmailAndPrint, false);
                } catch (Exception e) {
                    String msg = "Error attaching invoices for statement " + statement.getInvoiceNumber() + ": "
                            + e.getMessage();
                    ExceptionHandlerServer.handleWithLogOnly(e, msg);
                    raLog.write(msg, 3);
                    
                }
            }
              
        } catch (Exception e) {
            // Rethrows unchanged; the finally block still clears the workstation code.
            throw e;
        }
        finally {
            // reset workstation code, it was set for printing on the server
            PrintingEngineManager.getInstance().setWorkstationCode(null);
        }
    }
    
    
    /**
     * Prints and exports each listed statement according to its debtor's billing settings, prints
     * extra copies, attaches invoices and records email and fax status. Every handled statement is
     * removed from statementNumberList, including failed ones, so the caller's list is empty after
     * a full pass.
     */
    public void printAndExportStatements(ProxyCallbackProgressListenerWithLogger proxyPL, int statementEmailAndPrint,
            String pdfExportPath, int arAggingMethod, String reportPath, ArrayList<Long> statementNumberList,
            boolean exportToASCII, Date printInvoiceDate, int sortingType, boolean attachInvoicesForAscii) throws ServerArchipelException {
        // no statement have been generated ... none printed and none exported to PDF...
        if (statementNumberList == null || statementNumberList.size() == 0) {
            return;
        }
        // Text-file mode replaces printing and PDF export entirely; the "LEE" company has its own
        // printer bean, which also gets the attach flag and invoice date.
        if (exportToASCII) { // we print to ASCII and do not export to PDF...
            try {
                if (companyName.equals("LEE")) {
                	PrintStatementToTextFileLeef printStatementToTextFileLeef = (PrintStatementToTextFileLeef) Main.getBean(PrintStatementToTextFileLeef.class);
                	printStatementToTextFileLeef.printStatementsOnTrans(proxyPL, statementNumberList, sortingType, attachInvoicesForAscii,printInvoiceDate);
                } else {
                	PrintStatementToTextFile printStatementToTextFile = (PrintStatementToTextFile) Main
                            .getBean(PrintStatementToTextFile.class);
		            printStatementToTextFile.printStatementsOnTrans(proxyPL, statementNumberList, sortingType);
                }
            } catch (Exception e) {
                // Errors are handled and swallowed here, and the list entries are not removed, so
                // the caller must reset the list.
                ExceptionHandlerServer.handle(e);
            }
            return;
        }
        
           
        // print and export each statement according to the debtor billing settings
        ReportEngineNew ren =null;
        try {
            
            // Identifies this server as host:port to the printing engine; the finally block clears
            // the workstation code whatever happens in the loop.
            PrintingEngineManager.getInstance()
                .setWorkstationServerDescription(AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber());
            
            
            int sortOn = sortingType;
            Long statementNo;
            ArrayList<ReportParam> parameters = new ArrayList<>();
            ReportParam rp = null;
            // The explicit iterator is needed so each statement can be removed after it is handled
            // or after it fails.
            for (Iterator it = statementNumberList.iterator(); it.hasNext();) {
                statementNo = (Long) it.next();
                // A new engine per statement, so export settings from one statement never carry
                // into the next.
                ren = new ReportEngineNew(statementRPT);
                InvoiceHeader ih = (InvoiceHeader) pdInvoiceHeader.getStatementInfoForExport(statementNo);
                
                boolean sendPDFByEmail = ih.getDebtor().getCustomerBillingInfo().isSendStatementByEMail();
                boolean sendPDFByFax = ih.getDebtor().getCustomerBillingInfo().isSendStatementByFax();
                // Email or fax requires the PDF; this flag also decides below whether an export
                // counts as sent.
                boolean exportToPDF = sendPDFByEmail || sendPDFByFax;                
                boolean attachInvoices = ih.getDebtor().getCustomerBillingInfo().isAttachInvoiceCopies();
                boolean isMergePDF = ih.getDebtor().getCustomerBillingInfo().isMergePDF();
                int copies = ih.getDebtor().getCustomerBillingInfo().getStatementCopies();
                // Clamps zero or negative copy counts to one, so the first print always happens
                // when the mode allows it.
                if (copies < 1) {
                    copies = 1;
                }
                String remitt = "";
                double lastAmt = 0d;
                Date lastARDate = null;
                // Last-payment data is fetched only for HUE and WMU; otherwise the empty
                // remittance, zero amount and null date defaults go into the parameters.
                if (companyName.equalsIgnoreCase("HUE") || companyName.equalsIgnoreCase("WMU")) {
                    ArrayList finData = getLastPaymentInfo(ih.getDebtor().getID());
                    if (finData != null && finData.size() == 3) {
                        lastAmt = (Double) finData.get(0);
                        remitt = (String) finData.get(1);
                        lastARDate = (Date) finData.get(2);
                    }
                }

                // Cleared per statement, so this report run holds exactly one parameter row.
                parameters.clear();
                prepareStatementReportParameters(arAggingMethod, parameters, statementNo,
                        ih, remitt, lastAmt, lastARDate, 0);
                
                long reportRunID = pdReportParam.createReportParams(parameters);
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                ren.setParameter("{?PARAM_SORT_ON}", String.valueOf(sortOn));    
                // Export path and invoice info are set on the engine only for email or fax
                // debtors; the export call below depends only on pdfExportPath being non-null.
                if (exportToPDF) {
                    ren.setPdfExportPath(pdfExportPath);
                    ren.setInvoiceInfo(new ReportEngineNew.InvoiceInfo(ih.getInvoiceNumber(), 2, 
                            ih.getDebtor().getNumber()));    
                }
                // Printing rule shared with the copies and attached invoices: never for AMM,
                // always for modes 0 and 1, and for mode 2 only when the debtor does not receive
                // email. For example, mode 2 with email is not printed, mode 2 with only fax is
                // printed, and any other mode is never printed.
                if (!isAMM && (statementEmailAndPrint == 0 || statementEmailAndPrint == 1 
                        || (statementEmailAndPrint == 2 && !sendPDFByEmail))) {
                try {
                    PrintingEngineManager.getInstance().print(ren);
                } catch (Exception e) {
                    // next line handle exception but do not show dialog on Server side
                    String msg = "Error printing statement " + statementNo + ": " + e.getMessage();
                    ExceptionHandlerServer.handleWithLogOnly(e, msg);
                   
                    if (proxyPL != null) {
                        proxyPL.setErrorMessage(msg);
                        proxyPL.incrementBar();
                    }
                    // A failed print removes the statement, advances the bar and skips its export,
                    // copies, attachments and status updates.
                    it.remove();
                    continue;
                }
                }
                              
                // we export statements to PDF only if an export path is set...
                String exportedFileName = null;
                // The export runs whenever a path is set, but the status update below happens only
                // for email or fax debtors.
                if (pdfExportPath != null) {
                    PrintingEngineManager.getInstance().connectReportServer();
                    exportedFileName = PrintingEngineManager.getInstance().exportReportOnServer(ren, null, false);
                }
                // check if we have more copies to send to printer                
                if (copies > 1) {
                    // A new engine and parameter set for the extra copies, so the first print's
                    // run ID is not reused.
                    ren = new ReportEngineNew(statementRPT);
                    parameters.clear();
                    // Adds copies minus one rows to a single run, numbered from 0. For example, 3
                    // copies give rows numbered 0 and 1 under one reportRunID, so one print job
                    // produces both extra copies.
                    for (int i = 0; i < (copies - 1); i++) {
                        prepareStatementReportParameters(arAggingMethod, parameters, statementNo,
                            ih, remitt, lastAmt, lastARDate,i);
                    }
                    reportRunID = pdReportParam.createReportParams(parameters);
                    ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                    ren.setParameter("{?PARAM_SORT_ON}", String.valueOf(sortOn));
                    // As for the first print, AMM never sends the extra copies to the printer, and
                    // other companies print them when they meet the mode rule.
                    if (!isAMM && (statementEmailAndPrint == 0 || statementEmailAndPrint == 1 
                             || (statementEmailAndPrint == 2 && !sendPDFByEmail))) {
                     try {
                        PrintingEngineManager.getInstance().print(ren);
                     } catch (Exception e) {
                         // next line handle exception but do not show dialog on Server side
                         String msg = "Error printing " + (copies - 1) + " copies for statement " + statementNo + ": "
                                 + e.getMessage();
                         ExceptionHandlerServer.handleWithLogOnly(e, msg);
                         
                         if (proxyPL != null) {
                             proxyPL.setErrorMessage(msg);
                             proxyPL.incrementBar();
                         }
                         // A failed copy print also skips attachments and status updates, even
                         // though the PDF may already have been exported.
                         it.remove();
                         continue;
                     }
                    }
                }
                // here we attach printing of invoices...
                if (attachInvoices) {
                    try {
                        attachAndPrintInvoices(statementNo, pdfExportPath, reportPath, sendPDFByEmail, sendPDFByFax, statementEmailAndPrint, isMergePDF);
                    } catch (Exception e) {
                        String msg = "Error attaching invoices for statement " + statementNo + ": "
                                + e.getMessage();
                        ExceptionHandlerServer.handleWithLogOnly(e, msg);
                        if (proxyPL != null) {
                            proxyPL.setErrorMessage(msg);
                            proxyPL.incrementBar();
                        }
                        it.remove();
                        continue;
                    }
                }
                // Status columns are set to 1 only when the debtor wanted the PDF and a file was
                // actually produced; email and fax are recorded independently.
                if (exportToPDF && exportedFileName != null) {
                    if (sendPDFByEmail) {
                        pdReportParam.updateColumn("INVOICEHEADER", "EMAILSTATUS", ih.getID(), 1, Types.INTEGER);
                    }
                    if (sendPDFByFax) {
                        pdReportParam.updateColumn("INVOICEHEADER", "FAXSTATUS", ih.getID(), 1, Types.INTEGER);
                    }
                    if (proxyPL != null) {
                        proxyPL.setMessage("Export statement " + statementNo + " to " + pdfExportPath);
                    }
                    
                    
                } else {
                    if (proxyPL != null) {
                        proxyPL.setMessage("Statement " + statementNo + " has not been exported...");
                    }
                }
                if (proxyPL != null) {
                    proxyPL.incrementBar();
                }
                // A successfully handled statement is removed here, so the caller's list shrinks
                // as the loop goes.
                it.remove();
            }
            
           
        
        } finally {
            // reset workstation code, it was set for printing on the server
            PrintingEngineManager.getInstance().setWorkstationCode(null);
        }
    }
    
    /**
     * Builds one report parameter row for a statement and appends it to parameters. Aging method 1
     * starts from an empty parameter, method 2 from the statement's invoice date, and any other
     * value from the AR aging due date looked up by the statement ID. The statement number, copy
     * number and last-payment fields are then set on that row.
     */
    private void prepareStatementReportParameters(int arAggingMethod, ArrayList parameters, Long statementNo,
            InvoiceHeader ih, String remitt, double lastAmt, Date lastARDate, int copyNumber) throws ServerArchipelException {
        ReportParam rp = null;
        if (arAggingMethod == 1) {
            rp = new ReportParam();
        }
        else if (arAggingMethod == 2) {
            rp = ABSUtil.fillDateValuesForAggingMethodPerMonth(ih.getInvoiceDate(),
                    arAggingMethod, true);
        }
        else {
            Date dueDate = billingService.getARAgingDueDate(ih.getID());
            rp = ABSUtil.fillDateValuesForAggingMethodPerMonth(dueDate,
                    arAggingMethod, true);
        }
        rp.setNumberValue(statementNo);
        rp.setCopyNumber(copyNumber);
        rp.setNumber3Value(lastAmt);
        rp.setStringValue(remitt);
        rp.setDateValue5(lastARDate);
        
        parameters.add(rp);
    }
    
    /**
     * Loads the invoices covered by one statement and prints or exports each through
     * printDirectInvoiceRptForStatement; any exception from a single invoice stops the remaining
     * ones and reaches the caller.
     */
    private void attachAndPrintInvoices(long statementNr, String pdfExportPath, String reportPath, boolean sendPDFByEmail,
            boolean sendPDFByFax, int statementEmailAndPrint, boolean isMergePDF) throws Exception {
        // get invoices for statements
        ArrayList invoices = null;
        // The service expects a list of statement numbers, so the single number is wrapped.
        ArrayList nr = new ArrayList();
        nr.add(statementNr);

        
        invoices = billingService.getInvoicesToPrintForStatement(nr, null);

        if (invoices != null && invoices.size() > 0) {
            InvoiceHeader h = null;
            for (Iterator i = invoices.iterator(); i.hasNext();) {
                h = (InvoiceHeader) i.next();
                // print each invoice for statement...
                printDirectInvoiceRptForStatement(h, pdfExportPath, reportPath, sendPDFByEmail, sendPDFByFax, statementEmailAndPrint, isMergePDF);
            }
        }
    }
    
    /**
     * Prints and exports one invoice with the direct-invoice report, using the customer's language
     * and, for some companies, its aged balances. When merging is enabled, the exported PDF is
     * renamed to include the invoice date.
     */
    private void printDirectInvoiceRptForStatement(InvoiceHeader ih, String pdfExportPath, String reportPath, 
            boolean sendPDFByEmail, boolean sendPDFByFax, int statementEmailAndPrint, boolean isMergePDF) throws Exception {
        // the report parameter is the invoice number
        ReportEngineNew ren = new ReportEngineNew(directInvoiceRPT);
        ArrayList<ReportParam> parameters = new ArrayList<>();
        ReportParam rp = null;
        // Falls back to the plant of the session's business unit when initialize was never called;
        // a customer found below overrides this default.
        String languageCode = plantProcess != null ? plantProcess.getPlant().getLanguage().getCode() 
                : session.getCurrentBusinessUnit().getPlant().getLanguage().getCode();
        if (ih != null) {
            // The report parameter row is keyed by the invoice number; with a null header no row
            // is added and the run ID covers an empty set.
            rp = new ReportParam(ih.getInvoiceNumber());
            //code used for languagecode
            Customer cust = (Customer) pdInvoiceHeader.getCustomerInfoForPrint(ih);
            if (cust != null) {
                languageCode = cust.getLanguage().getCode();
            }
            // For HUE, SWL, WMU and AMM, the debtor's aged balances from getFinancialAmounts fill
            // numeric report fields: current to Number7, 30 to Number3, 60 to Number5, and 90 plus
            // 120 to Number6.
            if ((companyName.equalsIgnoreCase("HUE") || companyName.equalsIgnoreCase("SWL")
                    || companyName.equalsIgnoreCase("WMU") ||companyName.equalsIgnoreCase("AMM")) && cust != null) {
                ArrayList amnts = getFinancialAmounts(cust.getID());
                double amt00 = (Double) amnts.get(0);
                double amt30 = (Double) amnts.get(1);
                double amt60 = (Double) amnts.get(2);
                double amt90 = (Double) amnts.get(3);
                rp.setNumber3Value(amt30);
                rp.setNumber5Value(amt60);
                rp.setNumber6Value(amt90);
                rp.setNumber7Value(amt00);
            }
            parameters.add(rp);
        }

        long reportRunID = pdReportParam.createReportParams(parameters);
        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
        // Ascending order is always passed to the direct-invoice report.
        ren.setParameter("{?PARAM_ASCENDING}", String.valueOf(true));
        ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
        // Same print rule as for statements: never for AMM, modes 0 and 1 always print, and mode 2
        // prints only without email.
        if (!isAMM && (statementEmailAndPrint == 0 || statementEmailAndPrint == 1 
                || (statementEmailAndPrint == 2 && !sendPDFByEmail))) {
            PrintingEngineManager.getInstance().print(ren);
        }
        
        // The invoice is exported whenever a path is set, regardless of the email and fax flags
        // passed in.
        if (pdfExportPath != null) {
            ren.setPdfExportPath(pdfExportPath);
            ren.setInvoiceInfo(new ReportEngineNew.InvoiceInfo(ih.getInvoiceNumber(), 1, 
                    ih.getDebtor().getNumber()));
            
            PrintingEngineManager.getInstance().connectReportServer();
            String exportedFileName = PrintingEngineManager.getInstance().exportReportOnServer(ren, null, false);
            if (exportedFileName != null && isMergePDF) {
                // add the invoice date to the name of the exported file
                Path source = Paths.get(exportedFileName);
                // Only a literal ".pdf" at the end of the path is replaced, so folder names are
                // left untouched. With "C:/out/123.pdf" and invoice
                // date 2024-01-31 the result is "C:/out/123_2024-01-31.pdf"; the trailing ".pdf"
                // is appended again.
                Path target = Paths.get(exportedFileName.replaceFirst("\\.pdf$", "_" + ih.getInvoiceDate()) + ".pdf");
                // REPLACE_EXISTING lets a rerun overwrite an earlier renamed file instead of
                // failing.
                Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
    
    /**
     * Returns four aged amounts for a debtor, in the order current, 30, 60, and 90 plus 120. If
     * the lookup fails, the error is logged and the amounts of a freshly constructed DTO are
     * returned instead.
     */
    private ArrayList getFinancialAmounts(long debtorID) {
        ArrayList arr = new ArrayList(4);
        ARAgingControlDTO arAgingControlDTO = new ARAgingControlDTO();

        try {
            SelectionCriteria sc1 = new SelectionCriteria();
            // Restricts aging to open items that are not consolidated children.
            sc1.addCondition("open", 1, "null", 9);
            sc1.addCondition("not_child_consolid", 1, "null", 9);
            // get pay-by customer type of the debtor
            int payByCustomerType = pdCustomerBillingInfo.retrievePayByCustomerType(debtorID);
            // A pay-by type of 0 filters by the customer alone; any other type also matches items
            // where the debtor is the pay-by customer.
            if (payByCustomerType == 0) {
                sc1.addCondition("customer", 1, Long.valueOf(debtorID), 9);
            } else {
                sc1.addCondition("debtorOrPayByCust", 1, Long.valueOf(debtorID), 9);
            }
            arAgingControlDTO = billingService.getFinancialAggingInformation(sc1);

        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error retrieveing Financial Amounts when Printing Direct Invoice");
        }

        arr.add(0, arAgingControlDTO.getAmountCurrent());
        arr.add(1, arAgingControlDTO.getAmount30());
        arr.add(2, arAgingControlDTO.getAmount60());
        // The fourth slot merges the 90 and 120 buckets, because the report has a single field for
        // the oldest balance.
        arr.add(3, arAgingControlDTO.getAmount90() + arAgingControlDTO.getAmount120());
        return arr;
    }
    
    /**
     * Returns the debtor's last collected payment as amount, remittance ID and date, in that
     * order. It returns null when no payment exists or the lookup throws, and callers check for
     * exactly three entries before unpacking.
     */
    private ArrayList getLastPaymentInfo(long custID) {
        ArrayList result = null;
        try {
            ARTransaction lastPayment 
                = billingService.getLastCollectedARTransaction(custID,"WMU".equalsIgnoreCase(companyName));
            
            if (lastPayment != null) {
                result = new ArrayList();
                result.add(lastPayment.getAmount());
                result.add(lastPayment.getRemitIdentification());
                result.add(lastPayment.getArtransactionDate());
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        return result;
    }
    
    /**
     * Generates statements for every business unit of the plant, like
     * generatePrintAndExportStatements but without printing or exporting. The processed statement
     * numbers are discarded after each unit.
     */
    public void generateStatements(int calledFromProcess) throws Exception {
        StatementGenerator sg = null;
        CallbackObject callbackObj = new CallbackObject("StatementGenerator" + hashCode());
        CallbackThreadServer callbackThreadServer = new CallbackThreadServer(new SettleWebCatalogRoutesProcessing.MyDummyProgressListener(), callbackObj, false,
                ServerMgr.getInstance().getCallbackManager());
        callbackThreadServer.start();
        ProxyCallbackProgressListenerWithLogger proxyPL = null;
        try {
            proxyPL = new ProxyCallbackProgressListenerWithLogger(callbackObj, plantProcess.getAbsLogProcessJob(),
                    "GenerateStatement", true);
            proxyPL.startProcess();
            proxyPL.setMessage(res.getString("msgGenStatementsPlant") + " " + plantProcess.getPlant().getCode());
            // read all parameters from the settings
            int sortOn = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "STATEMENTSORTING");

            // now get the monthly frequency from the plant invoice frequency table
            InvoiceFrequency monthlyFrequency = null;
            monthlyFrequency = pdPlantInvoiceFrequency.getMonthlyInvoiceFrequencyForStatementGenerationProcess(
                    plantProcess.getPlant().getID(), 2);
            if (monthlyFrequency == null) {
                String msg = res.getString("msgGenStatementsNoMonthlyInvoice1") + " " + 110 + " "
                        + res.getString("msgGenStatementsNoMonthlyInvoice2") + " " + plantProcess.getPlant().getCode() + "!";
                throw new ServerArchipelException(msg);
            }
            // load plant data
            pdPlant.load(plantProcess.getPlant());
            // as cut off date we take last day of previous month
            Date cutOffDate = computeCutOffDate();
            Date statementDate = cutOffDate;

            // selection criteria for the statements to be generated
            long minCustNo = 0L;
            long maxCustNo = 9999999999999L;
            long frequencyID = monthlyFrequency.getID();
            boolean includeZeroAmount = false;
            String minChainCode = null;
            String maxChainCode = null;
            long layoutID = -1L;
            long defaultBUId = -1L;
            ArrayList allBus = pdBusinessUnit.getAllBusinessUnitsOfPlant(plantProcess.getPlant().getID());
            if (allBus == null || allBus.size() == 0) {
                proxyPL.setMessage(res.getString("msgGenStatementsNoBU") + " " + plantProcess.getPlant().getCode());
                return;
            }
            BusinessUnit currentBu = null;
            for (Iterator it = allBus.iterator(); it.hasNext();) {
                currentBu = (BusinessUnit) it.next();
                proxyPL.setMessage(" ");
                proxyPL.setMessage(res.getString("msgGenStatementsProcBu") + ":" + SPACE + currentBu.getCode() + SPACE
                        + currentBu.getDescription());
                pdBusinessUnit.loadInfo(currentBu);

                currentBu.setPlant(plantProcess.getPlant());
                // the business unit of the session is used for getting the next statement number
                session.setBusinessUnit(currentBu);
                sg = (StatementGenerator) Main.getBean(StatementGenerator.class);
                defaultBUId = currentBu.getID();
                sg.generateStatementsOnTrans(proxyPL, sortOn, cutOffDate, statementDate, minCustNo, maxCustNo, frequencyID,
                        includeZeroAmount, minChainCode, maxChainCode, layoutID, defaultBUId,calledFromProcess);
                // Without a printing step, the processed numbers are only cleared so they do not
                // accumulate across business units.
                callbackObj.resetProcessedObjects();
                it.remove();

            }
        } catch (ServerArchipelException e) {
            proxyPL.setErrorMessage(res.getString("msgGenStatementsError") + " " + e.getMessage());
            throw e;
        } finally {
            proxyPL.endProcess(session);
        }
    }
    
    /**
     * Builds the same named callback object and started relay thread that the public jobs create
     * inline, and returns the callback object.
     */
    private CallbackObject prepareNewCallbackObject(String identifier) {
        CallbackObject callbackObj = new CallbackObject(identifier + hashCode());
        CallbackThreadServer callbackThreadServer = new CallbackThreadServer(new SettleWebCatalogRoutesProcessing.MyDummyProgressListener(), callbackObj, false,
                ServerMgr.getInstance().getCallbackManager());
        callbackThreadServer.start();
        return callbackObj;
    }
    
}
