package obvatia.bl.applicationaccess;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.billing.AccountReceivableOracle;
import obvatia.bl.billing.AxaptaInterface;
import obvatia.bl.billing.EDIFaktSystem;
import obvatia.bl.billing.EmailInvoicesProcess;
import obvatia.bl.billing.ExportInvoicesToStralfors;
import obvatia.bl.billing.ExportToDocuware;
import obvatia.bl.billing.HungarianTaxExport;
import obvatia.bl.billing.ImportSoilCount;
import obvatia.bl.billing.PosFinancialInterface;
import obvatia.bl.billing.ProcessCreditCardTransactionOrbital;
import obvatia.bl.billing.ProcessCreditCardTransactionUSAEPay;
import obvatia.bl.billing.ProcessExportInvoicesSMG;
import obvatia.bl.billing.StatementGeneratorProcess;
import obvatia.bl.billing.TurnoverForecastGenerator;
import obvatia.bl.contract.ProcessUSPSImportExport;
import obvatia.bl.customer.ExportToCobra;
import obvatia.bl.customer.HTSFinancialStockTransactionProcessing;
import obvatia.bl.customer.InterfaceAutomaticBilling;
import obvatia.bl.customer.ProcessInactivateCustomerDeliverySchemes;
import obvatia.bl.customer.SettleSubcontractorRoutesProcessing;
import obvatia.bl.customer.SettleWebCatalogRoutesProcessing;
import obvatia.bl.database.DatabaseScriptExecution;
import obvatia.bl.delivery.ExportDeliveryNotes;
import obvatia.bl.delivery.ImportOrdersTVNO;
import obvatia.bl.delivery.InterfaceBOSWebSrv;
import obvatia.bl.delivery.PDSImportScheduledProcess;
import obvatia.bl.garment.ExportStockTransactionsInterface;
import obvatia.bl.garment.GarmentDispenserInterface;
import obvatia.bl.garment.InterfaceIndaut;
import obvatia.bl.garment.ProcessImportLctTransactions;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.pwb.HL7Interface;
import obvatia.bl.scan.InterfaceSoilScan;
import obvatia.bl.scan.InternalValueCalculationProcess;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.cache.CacheManager;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.database.IPDDatabaseScript;
import obvatia.dal.database.IPDDatabaseScriptExecution;
import obvatia.dal.delivery.IPDSortBatch;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerBudgetTransaction;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.ImportDWProcess;
import obvatia.dal.garment.ProcessCleanUpWearers;
import obvatia.dal.garment.StatusQuoScheduledProcess;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;

import org.springframework.stereotype.Service;

@Service
public class ApplicationAccessService extends GenericService {

    private IPDPlantProcess pdPlantProcess;
    
    private IPDDatabaseScriptExecution pdDatabaseScriptExecution;

    private IPDBusinessUnit pdBusinessUnit;
    
    private IPDUniqueItem pdUniqueItem;

    private IPDScan pdScan;

    private IPDProductListPerCustomer pdProductListPerCustomer;
    
    private IPDUniqueItemNonPool pdUniqueItemNonPool;

    private IPDWearerBudgetTransaction pdWearerBudgetTransaction;

    private IPDContract pdContract;

    private IPDDeliveryScan pdDeliveryScan;

    private IPDPurchaseOrderHeader pdPurchaseOrderHeader;

    private IPDDatabaseScript pdDatabaseScript;

    private IPDWearer pdWearer;

    private IPDLanguage pdLanguage;

    private IPDWorkOrder pdWorkOrder;

    private IPDSortBatch pdSortBatch;

    /**
     * Runs one plant process inside the caller's transaction: pre-script, the process picked by
     * its process ID, post-script, then the final status. Always returns -1 except for process 87,
     * which returns the ID of its log job.
     */
    public long runProcessWithinTrans(PlantProcess plantProcess, boolean rescheduleProcess, String reference, String comment) throws Exception {
    	
    	// Stays -1 on every path except process 87, which sets it further down.
    	long absLogProcessJob_id = -1;
    	
        int col = (int) plantProcess.getProcess().getID();
        Calendar now = Calendar.getInstance();
        Timestamp lastRun = new Timestamp(now.getTime().getTime());
        Timestamp plantprocessLastRun = null;
        // For process 69 the plant process is reloaded and its last run is read here. That happens
        // before putStatusINPROGRESS is called with the new lastRun, so importDW in case 69 gets
        // the earlier value.
        if (col == 69) {
            pdPlantProcess.load(plantProcess);
            plantprocessLastRun = plantProcess.getLastRun();
        }
		// -1 means the cleanup setting was not read. Process 74 then never goes in progress, does
		// no cleanup and gets no success status.
		int cleanUpdeliveryScans = -1;
		if(col == 74) {
			try {
		        // If the setting lookup throws, the error is only logged and the value stays -1,
		        // so process 74 is skipped quietly.
		        if (plantProcess != null && plantProcess.getPlant() != null) {
		        	cleanUpdeliveryScans = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "CLEANUPDELIVERYSCANS");
		        }
			} catch (Exception ex) {
		        ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			}
			// Process 74 is marked in progress only when the setting is positive. A zero or
			// negative setting leaves the status as it was.
			if(cleanUpdeliveryScans > 0) putStatusINPROGRESS(plantProcess, col, now, lastRun, rescheduleProcess);
		} else {
			putStatusINPROGRESS(plantProcess, col, now, lastRun, rescheduleProcess);
		}

        // A value of -1 or below turns off log job creation for every process, including the
        // reference path further down.
        int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantProcess.getPlant());

        // Deny creation of AbsLogProcessJob for some processes
        AbsLogProcessJob absLogProcessJob = null;
        // The listed process IDs never get a log job from this block. They get one only when a
        // reference is passed, through the block after it.
        if (settingLogDestination > -1 && 
            !(col == 90 ||
              col == 83 ||
              col == 92 ||
              col == 93 ||
              col == 104 ||
              col == 91 ||
              col == 120 ||
              col == 126
             ) ) {

            // The log job is linked to the plant and to this plant process. No workstation is set
            // here, unlike the reference path.
            LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);

            ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(null);
            contextAbsLogprocess.setPlantID(plantProcess.getPlant().getID());
            contextAbsLogprocess.setPlantProcessID(plantProcess.getID()); 
            
			absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
            if (absLogProcessJob != null) {
                // A destination value of 2 also sends log output to a file. Any other value that
                // is not negative logs only to the database.
                absLogProcessJob.setWriteAlsoInFile(settingLogDestination == 2);
            } else {
                // A failed creation is logged and the run goes on without a log job. Process code
                // must cope with getAbsLogProcessJob() returning null.
                ExceptionHandlerServer.addToLogOnly("absLogProcessJob is null - could not be created, please check!!!");
            }
        }

        // Create absLogProcessJob object also when a reference is given
        if (absLogProcessJob == null && settingLogDestination > -1 && reference != null) {
            LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
            
            ContextAbsLogProcessJobCreation contextAbsLogprocess  = new ContextAbsLogProcessJobCreation(null);
            contextAbsLogprocess.setPlantID(plantProcess.getPlant().getID());
            contextAbsLogprocess.setPlantProcessID(plantProcess.getID()); 
            contextAbsLogprocess.setWorkstationID(-1);
            
            absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
            // Unlike the block above, this result is used without a null check.
            absLogProcessJob.setWriteAlsoInFile(false);
        }
        if (absLogProcessJob != null && reference != null) {
            // The reference and comment are written only when a log job exists. Without one they
            // are dropped, except that process 90 also stores them on its script execution record.
            writeReferenceAndCommentToDB(absLogProcessJob, reference, comment);
        }

        // Attached even when null, so later code reads the log job from plantProcess rather than
        // the local variable.
        plantProcess.setAbsLogProcessJob(absLogProcessJob);

        // Read scripts and check activeness
        if (plantProcess.getPreScript() != null) {
            // The active flag is re-read from the database for each script, so a script turned off
            // since the process was loaded is not run.
            plantProcess.getPreScript().setActive(pdDatabaseScript.getActiveScript(plantProcess.getPreScript().getID()));
        }
        if (plantProcess.getScheduledScript() != null) {
            plantProcess.getScheduledScript().setActive(pdDatabaseScript.getActiveScript(plantProcess.getScheduledScript().getID()));
        }
        if (plantProcess.getPostScript() != null) {
            plantProcess.getPostScript().setActive(pdDatabaseScript.getActiveScript(plantProcess.getPostScript().getID()));
        }

        // An inactive script is only logged at level 2 and then skipped. It does not stop the run.
        if (plantProcess.getPreScript() != null && !plantProcess.getPreScript().isActive()) {
            ExceptionHandlerServer.addToLogOnly("Plant process pre-script " + plantProcess.getPreScript().getCode() + " not active!", 2);
        }
        if (plantProcess.getScheduledScript() != null && !plantProcess.getScheduledScript().isActive()) {
            ExceptionHandlerServer.addToLogOnly("Plant process scheduled-script " + plantProcess.getScheduledScript().getCode() + " not active!", 2);
        }
        if (plantProcess.getPostScript() != null && !plantProcess.getPostScript().isActive()) {
            ExceptionHandlerServer.addToLogOnly("Plant process post-script " + plantProcess.getPostScript().getCode() + " not active!", 2);
        }

        // Execute first, pre-type script (if any)
        if (plantProcess.getPreScript() != null && plantProcess.getPreScript().isActive()) {
            // Result 0 means success and 1 means failure. An exception from the script is turned
            // into result 1 instead of being rethrown.
            DatabaseScriptExecution databaseScriptExecution = new DatabaseScriptExecution();
            databaseScriptExecution.setResult(0);
            try {
                // Script mode 1 runs the pre-script. Mode 2 is used for the scheduled script in
                // case 90 and mode 3 for the post-script.
                Main.getBean(ProcessDatabaseScript.class).run(null, plantProcess, 1);
            } catch (Exception e) {
                databaseScriptExecution.setResult(1);
            }

            databaseScriptExecution.setDatabaseScript(plantProcess.getPreScript());
            databaseScriptExecution.setTimestamp(lastRun);

            // The execution record is stored whatever the outcome, so failed runs are kept too.
            pdDatabaseScriptExecution.create(databaseScriptExecution);

            // A failed pre-script sets status 4, stores and commits, then returns -1. The process
            // itself, the post-script and the success status are all skipped.
            if (databaseScriptExecution.getResult() == 1) {
                plantProcess.setStatus(4);
                if (AppServer.getInstance().isNewSchedulingMechanism()) {
                    // Under the new scheduling mechanism the app-server claim is cleared so the
                    // process can be picked up again. The same step comes before every early store
                    // in this method.
                    plantProcess.setProcessedByAppSrv(null);
                }
                pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
                Transaction.commit();

                return absLogProcessJob_id;
            }
        }

        // Both helpers are set up for every process ID, although only processes 40 to 42 and 58 to
        // 62 use them.
        AccountReceivableOracle accountReceivableOracle = Main.getBean(AccountReceivableOracle.class);
        accountReceivableOracle.initialize(plantProcess);

        PosFinancialInterface posFinancialInterface = Main.getBean(PosFinancialInterface.class);
        posFinancialInterface.initialize(plantProcess.getPlant());

        StatusQuoScheduledProcess sqProcess = Main.getBean(StatusQuoScheduledProcess.class);
        // Run the process selected by its process ID
        switch (col) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 23:
            case 24:
            case 36:
            case 38:
            case 39:
            case 71:
            case 72:
            case 88:
            case 124: {
                // Process 30 and process 51 run the same method through their own cases further
                // down.
                sqProcess.runSQ(plantProcess);
                break;
            }
            case 12: {
                pdUniqueItem.putItemsInCirculation(plantProcess);
                break;
            }
            case 13: {
                pdUniqueItem.putAutoReplacementFlag(plantProcess);
                break;
            }
            case 14: {
                stockCountingService.importCountsFromHHt(plantProcess);
                break;
            }
            case 15: {
                Main.getBean(PricesPDHelper.class).priceUpdateAtAnniversaryDate(plantProcess);
                break;
            }
            case 16: {
                stockCountingService.importStockCountsFromEasyMobiDik(plantProcess);
                break;
            }
            case 17: {
                pdWearer.exportForLineCards(plantProcess);
                break;
            }
            case 18: {
                Main.getBean(ImportSoilCount.class).importSoilCountFiles(plantProcess);
                break;
            }
            case 19: {
                // A business unit is set only when the session has none, or has one without a
                // plant. In that case the first business unit of the plant is used.
                if(getSession().getCurrentBusinessUnit() == null || getSession().getCurrentBusinessUnit().getPlant() == null) {
                    // Set current business unit
                    getSession().setBusinessUnit(pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID()));
                }

                GarmentDispenserInterface garmentDispenserInterface = Main.getBean(GarmentDispenserInterface.class);
                garmentDispenserInterface.exportToGarmentDispenser(plantProcess);
                // Status 6 after the export leads to an early store and commit. The post-script
                // and the success status are skipped and the status stays as the export left it.
                if(plantProcess.getStatus() == 6) {
                    if (AppServer.getInstance().isNewSchedulingMechanism()) {
                        plantProcess.setProcessedByAppSrv(null);
                    }
                    pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
                    Transaction.commit();
                    return absLogProcessJob_id;
                }
                break;
            }
            case 20: {
                BusinessUnit businessUnit = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
                // The dummy session is active only between startNestedSession and
                // endNestedSession. The finally block ends it even when the import throws.
                Session dummySessionImportGarmentDispenser = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySessionImportGarmentDispenser);
                    dummySessionImportGarmentDispenser.setBusinessUnit(businessUnit);

                    GarmentDispenserInterface garmentDispenserInterface = Main.getBean(GarmentDispenserInterface.class);
                    garmentDispenserInterface.importFromGarmentDispenser(plantProcess);
                    // Status 6 or 3 after the import ends the run early and keeps that status. Any
                    // other status goes on to the post-script and the success status.
                    if(plantProcess.getStatus() == 6
                      || plantProcess.getStatus() == 3) {
                        if (AppServer.getInstance().isNewSchedulingMechanism()) {
                            plantProcess.setProcessedByAppSrv(null);
                        }
                        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
                        Transaction.commit();
                        return absLogProcessJob_id;
                    }
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            case 21:
            case 22:
            case 25:
            case 138: {
                EmailInvoicesProcess emailInvoicesProcess = Main.getBean(EmailInvoicesProcess.class);
                // col is passed so the email process can tell processes 21, 22, 25 and 138 apart.
                // Only this branch has the early return on status 6; the fax branch for 26 to 28
                // has none.
                emailInvoicesProcess.sendInvoicesByEmail(plantProcess, col);
                if (plantProcess.getStatus() == 6) {
                    if (AppServer.getInstance().isNewSchedulingMechanism()) {
                        plantProcess.setProcessedByAppSrv(null);
                    }
                    pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
                    Transaction.commit();
                    return absLogProcessJob_id;
                }
                break;
            }
            case 26: 
            case 27: 
            case 28: {
                EmailInvoicesProcess emailInvoicesProcess = Main.getBean(EmailInvoicesProcess.class);
                emailInvoicesProcess.sendInvoicesByFax(plantProcess, col);
                break;
            }
            case 29: {
                pdUniqueItem.putSeasonalFlag(plantProcess);
                break;
            }
            case 30: {
                sqProcess.runSQ(plantProcess);
                break;
            }
            case 31: {
                pdPlantProcess.load(plantProcess);
                
                // Set current business unit
                getSession().setBusinessUnit(pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID()));
                // The current business unit's plant is replaced with a new Plant built from the
                // plant ID.
                getSession().getCurrentBusinessUnit().setPlant(new Plant(plantProcess.getPlant().getID()));

                ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
                scanProcedures.initialize(plantProcess);
                scanProcedures.ragAfterGracePeriod();
                break;
            }
            case 32: {
                pdPlantProcess.load(plantProcess);
                // Sort batch preparation runs only when the plant has the SORTINGSYSTEM module and
                // its value equals "DVT". hasModule is checked first so getModuleValue is not used
                // for a missing module.
                if (AppServer.getInstance().hasModule(plantProcess.getPlant().getCode(), "SORTINGSYSTEM") &&
                   (AppServer.getInstance().getModuleValue(plantProcess.getPlant().getCode(), "SORTINGSYSTEM")).equals("DVT")) {
                    pdSortBatch.runSortBatchPreparation(plantProcess.getPlant().getID());
                }
                break;
            }
            case 33: {
                pdScan.cleanUpScans(plantProcess, true);
                break;
            }
            case 34: {
                pdScan.cleanUpScans(plantProcess, false);
                break;
            }
            case 35: {
                pdPlantProcess.load(plantProcess);
                
                Session ds = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(ds);

                    // Year and week both come from today. The year is the year of the week, so in
                    // the first days of January it can be the year before. The same week is passed
                    // as start and end, so exactly one week is forecast.
                    Date forecastDate = new java.sql.Date(System.currentTimeMillis());
                    int year = ABSUtil.getYearNumberOfWeek(forecastDate);
                    int week = ABSUtil.getWeekNumber(forecastDate);
                    // A missing REDESIGN property counts as "YES". If reading the file throws
                    // IOException, the value stays "NO" and the older generator is used.
                    String propertyRedesign = "NO";
                    try {
                        propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN", "YES");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if ("YES".equalsIgnoreCase(propertyRedesign)) {
                        generateTurnoverForecast_New (plantProcess.getPlant(), year, week, week, false, plantProcess.getAbsLogProcessJob());
                    } else {
                        TurnoverForecastGenerator invoiceDirectGenerator = Main.getBean(TurnoverForecastGenerator.class);
                        invoiceDirectGenerator.generateTurnoverForecast(plantProcess.getPlant(), forecastDate, year, week, week, false, plantProcess.getAbsLogProcessJob());
                    }
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            case 37: {
                pdPlantProcess.load(plantProcess);
                // This dummy session is created but not started as a nested session, so nothing is
                // ended for it here. The same holds for processes 44, 45 and 46.
                AppServer.getInstance().createDummySession(plantProcess.getPlant());

                InternalValueCalculationProcess internalValueCalculationProcess = Main.getBean(InternalValueCalculationProcess.class);
                internalValueCalculationProcess.initialize(plantProcess);
                internalValueCalculationProcess.runProcess();
                break;
            }
            case 40: {
                accountReceivableOracle.importOracleAccountReceivableLateCharge();
                break;
            }
            case 41: {
                accountReceivableOracle.exportOracleAccountReceivableCustomerInfo();
                break;
            }
            case 42: {
                accountReceivableOracle.exportOracleAccountReceivableInvoiceInfo();
                break;
            }
            case 43: {
                pdUniqueItem.temporaryWearerInventoryRentStop(plantProcess);
                break;
            }
            case 44: {
                AppServer.getInstance().createDummySession(plantProcess.getPlant());
                Main.getBean(AxaptaInterface.class).importPaymentConditionsFromFromAxapta(plantProcess);
                break;
            }
            case 45: {
                AppServer.getInstance().createDummySession(plantProcess.getPlant());
                Main.getBean(AxaptaInterface.class).importWorkOrdersFromAxapta(plantProcess);
                break;
            }
            case 46: {
                AppServer.getInstance().createDummySession(plantProcess.getPlant());
                Main.getBean(AxaptaInterface.class).exportInvoicesToAxapta(plantProcess);
                break;
            }
            case 47: {
                // The same current date is passed as both dates, so only today's stock
                // transactions are exported.
                Main.getBean(ExportStockTransactionsInterface.class).exportStockTransactions(plantProcess, false, new Date(System.currentTimeMillis()), new Date(System.currentTimeMillis()), null);
                break;
            }
            case 48: {
                pdPlantProcess.load(plantProcess);
                pdProductListPerCustomer.disableSoilCountPerProduct(plantProcess);
                break;
            }
            case 49: {
                Main.getBean(AxaptaInterface.class).importProductsFromAxapta(plantProcess);
                break;
            }
            case 50: {
                pdUniqueItemNonPool.moveGarmentToOriginalCustomer(plantProcess, getResourceBundle());
                break;
            }
            case 51: {
                sqProcess.runSQ(plantProcess);
                break;
            }
            case 52:{
            	ExportToDocuware exportToDocuware = Main.getBean(ExportToDocuware.class);
            	exportToDocuware.initialize(plantProcess.getPlant(), true);
            	exportToDocuware.createIndexAndPDFFilesForProcess();
            	break;
            }
            case 53:{
            	contractService.averageCalculationStandardDeliveries(plantProcess);
            	break;
            }
            case 54: {
                Main.getBean(ExportToCobra.class).createExportFile(plantProcess.getPlant());
                break;
            }
            case 55 : {
                Session dummySession = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession);

                    Main.getBean(ExportInvoicesToStralfors.class).exportInvoices(plantProcess.getPlant());
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            case 56 : {
               pdWearerBudgetTransaction.processWearerBudget(plantProcess);
               break;
            }
            case 57 : {
                EDIFaktSystem ediFaktSystem = Main.getBean(EDIFaktSystem.class);
                // The -1 values and nulls are passed as the scheduler call shape. No invoice
                // selection beyond the plant process is given.
                ediFaktSystem.exportInvoicesToEDIFaktOIO(null, plantProcess, 0, null, null, -1, -1, -1l, -1 ,-1 ,-1, null, null, -1);
                break;
            }
            case 58: {
                // Export types 1 to 5 map one to one to processes 58 to 62.
                posFinancialInterface.export(1);
                break;
            }
            case 59: {
                posFinancialInterface.export(2);
                break;
            }
            case 60: {
                posFinancialInterface.export(3);
                break;
            }
            case 61: {
                posFinancialInterface.export(4);
                break;
            }
            case 62: {
                posFinancialInterface.export(5);
                break;
            }
            case 64: {
                pdContract.updateContractPrices(plantProcess);
                break;
            }
            case 65: {
                pdContract.automaticExtendContracts(plantProcess);
                break;
            }
            case 66: {
                Session dummySessionTvno = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySessionTvno);
                    ImportOrdersTVNO importOrdersTVNO = Main.getBean(ImportOrdersTVNO.class);
                    importOrdersTVNO.initialize(plantProcess.getPlant());
                    importOrdersTVNO.doImport();
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            case 67: {
               HL7Interface hL7Interface = Main.getBean(HL7Interface.class);
               hL7Interface.initialize(plantProcess.getPlant());
               hL7Interface.doImport();
               break;
            }
            case 68 : {
               ExportDeliveryNotes exportDeliveryNotes = Main.getBean(ExportDeliveryNotes.class);
               exportDeliveryNotes.initialize(plantProcess.getPlant());
               exportDeliveryNotes.exportDeliveryNote();
               break;
            }
            case 69 : {
                BusinessUnit bu = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
                // With no session, case 69 runs the whole import in a nested dummy session and
                // breaks out here. The session-fixing code below is only for an existing session.
                if(getSession() == null) {
                    Session dummySessionDW = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                    try {
                        AppServer.startNestedSession(dummySessionDW);
                        dummySessionDW.setBusinessUnit(bu);
                        // Workstation -1 is a placeholder with delivery note settings that allow
                        // all products and allow adding products.
                        Workstation dummyWorkstationDW = new Workstation(-1);
                        dummyWorkstationDW.setDelNoteAllowAllProducts(true);
                        dummyWorkstationDW.setDelNoteAllowAddProducts(1);
                        dummySessionDW.setWorkstation(dummyWorkstationDW);

                        ImportDWProcess importDWProcess = Main.getBean(ImportDWProcess.class);
                        importDWProcess.importDW(plantProcess, plantprocessLastRun);
                    } finally {
                        AppServer.endNestedSession();
                    }
                    break;
                } else if(getSession().getCurrentBusinessUnit()==null) {
                    getSession().setBusinessUnit(bu);
                    getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
                    if (plantProcess.getPlant().getLanguage() != null){
                        getSession().setCurrentLanguage(plantProcess.getPlant().getLanguage());
                    }
                }
                // A workstation with ID 0 or below counts as a placeholder and is reused. Its
                // delivery note flags are still forced on, so it matches the nested-session
                // branch.
                if(getSession().getWorkstation() == null || getSession().getWorkstation().getID() <= 0) {
                    Workstation workstationDW;
                    if(getSession().getWorkstation() == null) {
                        workstationDW = new Workstation(-1);
                    } else {
                        workstationDW = getSession().getWorkstation();
                    }
                    workstationDW.setDelNoteAllowAllProducts(true);
                    workstationDW.setDelNoteAllowAddProducts(1);
                    getSession().setWorkstation(workstationDW);
                }
                ImportDWProcess importDWProcess = Main.getBean(ImportDWProcess.class);
                importDWProcess.importDW(plantProcess, plantprocessLastRun);
                break;
            }
            case 70: {
                InterfaceBOSWebSrv interfaceBOS = Main.getBean(InterfaceBOSWebSrv.class);
                interfaceBOS.removeWebSrvLog(plantProcess);
                break;
            }
            case 73: {
                pdPurchaseOrderHeader.processStockDelivery(plantProcess);
                if(plantProcess.getStatus() == 6) {
                    if (AppServer.getInstance().isNewSchedulingMechanism()) {
                        plantProcess.setProcessedByAppSrv(null);
                    }
                    pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
                    Transaction.commit();
                    return absLogProcessJob_id;
                }
                break;
            }
            case 74: {
            	
            	// The positive check matches the check that decided whether the process went in
            	// progress. The setting value is passed on to the cleanup.
            	if(cleanUpdeliveryScans > 0) pdDeliveryScan.cleanUpDeliveryScans(plantProcess, cleanUpdeliveryScans);
            	
            	break;
            }
            case 75: {

                // start progressive transaction cache
                Transaction.startCaching(CacheManager.PROC_INVOICE_JOB);

                pdPlantProcess.load(plantProcess);

                // Set current business unit
                BusinessUnit firstBU = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
                // The business unit details are loaded even when the session already has a unit.
                // The loaded unit is passed to invoiceJob whatever the session holds.
                pdBusinessUnit.loadInfo(firstBU);

                if(getSession().getCurrentBusinessUnit() == null) {

                    getSession().setBusinessUnit(firstBU);
                    getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
                    if (plantProcess.getPlant().getLanguage() != null){
                        pdLanguage.loadInfo(plantProcess.getPlant().getLanguage());
                        getSession().setCurrentLanguage(plantProcess.getPlant().getLanguage());
                    }
                }

                // run new invoice job
                invoiceJob(plantProcess, firstBU);
                break;
            }
            case 76: {
                pdPlantProcess.load(plantProcess);

                if(getSession().getCurrentBusinessUnit() == null) {
                    // Set current business unit
                    getSession().setBusinessUnit(pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID()));
                    getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
                }

                pdWorkOrder.checkMountOrderAvailability(plantProcess);
                break;
            }
            case 77: {
                // Set current business unit
                BusinessUnit firstBUForExport = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
                /* Depending on whether the plant process was run from an interactive session (client) or
                   from the scheduler (server) a session has to be generated. */
                if(getSession() == null) {
                    Session dummySessionExport = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                    try {
                        AppServer.startNestedSession(dummySessionExport);
                        dummySessionExport.setBusinessUnit(firstBUForExport);

                        InterfaceIndaut interfaceIndaut = Main.getBean(InterfaceIndaut.class);
                        interfaceIndaut.initialize(plantProcess);
                        interfaceIndaut.exportIndaut();
                    } finally {
                        AppServer.endNestedSession();
                    }
                } else if (getSession().getCurrentBusinessUnit() == null) {
                    getSession().setBusinessUnit(firstBUForExport);
                    getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
                    if (plantProcess.getPlant().getLanguage() != null){
                        getSession().setCurrentLanguage(plantProcess.getPlant().getLanguage());
                    }
                    InterfaceIndaut interfaceIndaut = Main.getBean(InterfaceIndaut.class);
                    interfaceIndaut.initialize(plantProcess);
                    interfaceIndaut.exportIndaut();
                } else {
                    InterfaceIndaut interfaceIndaut = Main.getBean(InterfaceIndaut.class);
                    interfaceIndaut.initialize(plantProcess);
                    interfaceIndaut.exportIndaut();
                }
               break;
            }
            case 78: {
                // Set current business unit
                BusinessUnit firstBUForImport = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
                /* Depending on whether the plant process was run from an interactive session (client) or
                   from the scheduler (server) a session has to be generated. */
                if(getSession() == null) {
                    Session dummySessionImport = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                    try {
                        AppServer.startNestedSession(dummySessionImport);
                        dummySessionImport.setBusinessUnit(firstBUForImport);

                        InterfaceIndaut interfaceIndaut = Main.getBean(InterfaceIndaut.class);
                        interfaceIndaut.initialize(plantProcess);
                        interfaceIndaut.importIndaut();
                    } finally {
                        AppServer.endNestedSession();
                    }
                } else if (getSession().getCurrentBusinessUnit() == null) {
                    getSession().setBusinessUnit(firstBUForImport);
                    getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
                    if (plantProcess.getPlant().getLanguage() != null){
                        getSession().setCurrentLanguage(plantProcess.getPlant().getLanguage());
                    }
                    InterfaceIndaut interfaceIndaut = Main.getBean(InterfaceIndaut.class);
                    interfaceIndaut.initialize(plantProcess);
                    interfaceIndaut.importIndaut();
                } else {
                    InterfaceIndaut interfaceIndaut = Main.getBean(InterfaceIndaut.class);
                    interfaceIndaut.initialize(plantProcess);
                    interfaceIndaut.importIndaut();
                }
                break;
            }
            case 79 : {
                InterfaceSoilScan interfaceSoilScan = Main.getBean(InterfaceSoilScan.class);
                interfaceSoilScan.importSoilScan(plantProcess);
                break;
            }
            case 80 : {
                InterfaceAutomaticBilling interfaceAutomaticBilling = Main.getBean(InterfaceAutomaticBilling.class);
                interfaceAutomaticBilling.runProcess(plantProcess.getPlant());
                break;
            }
            case 81: {
                // Set current business unit
                pdPlantProcess.load(plantProcess);
                BusinessUnit firstBusinessUnitOfPlant = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
                pdBusinessUnit.loadInfo(firstBusinessUnitOfPlant);

                // Depending on whether the plant process was run from an interactive session (client) or
                // from the scheduler (server) a session has to be generated
                if(getSession() == null) {
                    Session dummySessionImportPDS = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                    try {
                        AppServer.startNestedSession(dummySessionImportPDS);
                        dummySessionImportPDS.setBusinessUnit(firstBusinessUnitOfPlant);

                        PDSImportScheduledProcess pdsImportProcess = Main.getBean(PDSImportScheduledProcess.class);
                        // isHowLogging is passed so the PDS import follows the server-wide logging
                        // switch.
                        pdsImportProcess.initialize(plantProcess, ServerMgr.isHowLogging());
                        pdsImportProcess.importPDS();
                    } finally {
                        AppServer.endNestedSession();
                    }
                } else if (getSession().getCurrentBusinessUnit() == null) {
                    getSession().setBusinessUnit(firstBusinessUnitOfPlant);
                    getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());

                    PDSImportScheduledProcess pdsImportProcess = Main.getBean(PDSImportScheduledProcess.class);
                    pdsImportProcess.initialize(plantProcess, ServerMgr.isHowLogging());
                    pdsImportProcess.importPDS();
                } else {
                    PDSImportScheduledProcess pdsImportProcess = Main.getBean(PDSImportScheduledProcess.class);
                    pdsImportProcess.initialize(plantProcess, ServerMgr.isHowLogging());
                    pdsImportProcess.importPDS();
                }
                break;
            }
            case 82 : {
                ProcessCleanUpLogs processCleanUpLogs = Main.getBean(ProcessCleanUpLogs.class);
                processCleanUpLogs.initialize(plantProcess);
                processCleanUpLogs.run();
                break;
            }
            case 83: {
                Main.getBean(HTSFinancialStockTransactionProcessing.class).runCollectProcess(plantProcess);

                // Process 83 commits its collected work here, before the post-script and final
                // status update. A later post-script failure does not undo it.
                Transaction.commit();
                break;
            }
            case 84: {
                Main.getBean(HTSFinancialStockTransactionProcessing.class).runExportProcess(plantProcess);
                break;
            }
            case 85 : {
                BusinessUnit firstBUSettle = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
                pdBusinessUnit.loadInfo(firstBUSettle);

                Session dummySessionSettle = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySessionSettle);
                    dummySessionSettle.setBusinessUnit(firstBUSettle);
                    // The plant is set on the dummy session's business unit before the settle run,
                    // because the unit comes from getFirstBusinessUnitOfPlant without its plant
                    // being set.
                    dummySessionSettle.getCurrentBusinessUnit().setPlant(plantProcess.getPlant());

                    SettleWebCatalogRoutesProcessing settleWebCatalogRoutesProcessing = Main.getBean(SettleWebCatalogRoutesProcessing.class);
                    settleWebCatalogRoutesProcessing.runProcess(plantProcess);
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            case 86: {
                ProcessCleanUpWearers processCleanUpWearers = Main.getBean(ProcessCleanUpWearers.class);
                processCleanUpWearers.initialize(plantProcess);
                processCleanUpWearers.run();
                break;
            }
            case 87: {
                // Process 87 needs a log job even when the shared blocks made none, for example
                // when the log destination setting is below 0. One is made here for workstation
                // -1.
                AbsLogProcessJob localAbsLogProcessJob = null;
                
                if (plantProcess.getAbsLogProcessJob() == null) {
                	
                    LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
                    
                    ContextAbsLogProcessJobCreation contextAbsLogprocess  = new ContextAbsLogProcessJobCreation(null);
                    contextAbsLogprocess.setPlantID(plantProcess.getPlant().getID());
                    contextAbsLogprocess.setPlantProcessID(plantProcess.getID()); 
                    contextAbsLogprocess.setWorkstationID(-1);
                    
                    localAbsLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
                    plantProcess.setAbsLogProcessJob(localAbsLogProcessJob);
                }
                
                Main.getBean(BusinessIntelligenceProcessing.class).runRevenueGrowthProcess(plantProcess);
                
                if (plantProcess != null) {
                	// The only place the return value is set. It is the ID of whichever log job is
                	// attached, shared or local.
                	absLogProcessJob_id = plantProcess.getAbsLogProcessJob().getID();
                }
                break;
            }
            case 90:
                // The scheduled script is run only when it exists and is active. Otherwise process
                // 90 does nothing and goes on to the post-script.
                if (plantProcess.getScheduledScript() != null && plantProcess.getScheduledScript().isActive()) {

                    DatabaseScriptExecution databaseScriptExecution = new DatabaseScriptExecution();
                    databaseScriptExecution.setResult(0);
                    String errMsg = "";
                    try {
                        Main.getBean(ProcessDatabaseScript.class).run(null, plantProcess, 2);
                    } catch (Exception e) {
                        databaseScriptExecution.setResult(1);
                        errMsg = e.getMessage();
                    }

                    databaseScriptExecution.setDatabaseScript(plantProcess.getScheduledScript());
                    databaseScriptExecution.setTimestamp(lastRun);
                    // Unlike the pre-script and post-script records, this one also stores the
                    // script text, the reference and the comment.
                    databaseScriptExecution.setScript(plantProcess.getScheduledScript().getScript());
                    databaseScriptExecution.setReference(reference);
                    databaseScriptExecution.setComment(comment);
                    
                    pdDatabaseScriptExecution.create(databaseScriptExecution);

                    // A failed scheduled script sets status 5 and throws after its execution
                    // record has been created. Nothing is committed here, so what happens to the
                    // record depends on how the caller handles the exception.
                    if (databaseScriptExecution.getResult() == 1) {
                        plantProcess.setStatus(5);
                        throw new ServerArchipelException(errMsg);
                    }
                }
                break;
            case 91: {
                sqProcess.runExportInvoicesToEtra(plantProcess);
                break;
            }
            case 92: {
                // Import web sales
                int imResult = processWmuWebSales(true, plantProcess.getID());

                // Any result other than 0 from the web sales procedure is turned into an exception
                // carrying that value. Processes 93 and 104 do the same.
                if (imResult != 0)
                    throw new ServerArchipelException("Returned value " + imResult);

                break;
            }
            case 93: {
                // Export web sales
                int exResult = processWmuWebSales(false, plantProcess.getID());

                if (exResult != 0)
                    throw new ServerArchipelException("Returned value " + exResult);

                break;
            }
            case 94: {
                ProcessExportToItella processExportToItella = Main.getBean(ProcessExportToItella.class);
                processExportToItella.initialize(plantProcess);
                processExportToItella.run();
                break;
            }
            case 95: {
                ProcessCleanUpHistInvData processCleanUpHistInvData = Main.getBean(ProcessCleanUpHistInvData.class);
                processCleanUpHistInvData.initialize(plantProcess);
                processCleanUpHistInvData.run();
                break;
            }
            case 96: {
                Main.getBean(ProcessImportLctTransactions.class).run(plantProcess);
                break;
            }
            case 97: {
                int purgeResult = genericPurge(plantProcess.getPlant().getID(), plantProcess.getID());
                // A result other than 0 throws a generic message. The details are only in the log
                // file.
                if (purgeResult != 0) throw new ServerArchipelException("Error running generic purge! Check logfile...");
                break;
            }
            case 98: {
                // Export Orbital Credit Card transactions
                pdPlantProcess.load(plantProcess);

               // Set current business unit
               BusinessUnit bu = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
               pdBusinessUnit.loadInfo(bu);
               // getSession() is used without a null check here, so processes 98, 99 and 145 rely
               // on an existing session.
               getSession().setBusinessUnit(bu);
               getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());

               // When the credit card settings check fails, the method returns -1 without storing
               // a status or running the post-script. The status stays as putStatusINPROGRESS left
               // it.
               if (!checkCreditCardSettings(plantProcess))
                   return absLogProcessJob_id;

               Main.getBean(ProcessCreditCardTransactionOrbital.class).exportTransactions(plantProcess);

               break;
            }
            case 99: {
                // Import Orbital Credit Card transactions
                pdPlantProcess.load(plantProcess);

               // Set current business unit
               BusinessUnit bu = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
               pdBusinessUnit.loadInfo(bu);
               getSession().setBusinessUnit(bu);
               getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());

               if (!checkCreditCardSettings(plantProcess))
                   return absLogProcessJob_id;

               Main.getBean(ProcessCreditCardTransactionOrbital.class).importTransactions(plantProcess);

               break;
            }
            case 100:
            case 101: {
                SendReportsByEmail sendReportsByEmail = null;

                // Only 100 and 101 can reach this inner switch, so the default branch is not
                // reached.
                switch (col) {
                    case 100:
                        sendReportsByEmail = Main.getBean(SendDeliveryNotesByEmail.class);
                        // Grouping is turned on only for delivery notes.
                        sendReportsByEmail.setGrouppingUsed(true);
                        break;

                    case 101:
                        // Set current business unit
                        if (getSession().getCurrentBusinessUnit() == null) {
                            pdPlantProcess.load(plantProcess);
                            BusinessUnit bu = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
                            pdBusinessUnit.loadInfo(bu);
                            getSession().setBusinessUnit(bu);
                            getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
                         }

                        sendReportsByEmail = Main.getBean(SendConsignmentNotesByEmail.class);
                        break;

                    default:
                        sendReportsByEmail = null;
                }

                if (sendReportsByEmail != null) {
                    sendReportsByEmail.sendReportsByEmail(plantProcess, plantProcess.getAbsLogProcessJob());

                    // Status 6 or 3 after sending ends the run early and keeps that status, as in
                    // processes 20 and 130.
                    if(plantProcess.getStatus() == 6
                    || plantProcess.getStatus() == 3) {
                        if (AppServer.getInstance().isNewSchedulingMechanism()) {
                            plantProcess.setProcessedByAppSrv(null);
                        }
                        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
                        Transaction.commit();
                        return absLogProcessJob_id;
                    }
                }
                break;
            }
            case 102: {
                Main.getBean(ProcessInactivateCustomerDeliverySchemes.class).run(plantProcess);
                break;
            }
            case 103: {
                Session dummySession103 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession103);

                    ProcessPrintPickOrders processPrintPickOrders = Main.getBean(ProcessPrintPickOrders.class);
                    processPrintPickOrders.initialize(plantProcess);
                    processPrintPickOrders.run();
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            case 104: {
                int lossResult = processLossForPoolItems(plantProcess.getID());

                if (lossResult != 0)
                    throw new ServerArchipelException("Returned value " + lossResult);

                break;
            }
            case 105: {
                Session dummySession105 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession105);

                    // Generate finance charges
                    StatementGeneratorProcess statementGeneratorProcess = Main.getBean(StatementGeneratorProcess.class);
                    statementGeneratorProcess.initialize(plantProcess);
                    statementGeneratorProcess.generateFinanceCharges();
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            case 106: {
                Session dummySession106 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession106);

                    // Generate/Print/Export statements
                    StatementGeneratorProcess statementGeneratorProcess = Main.getBean(StatementGeneratorProcess.class);
                    statementGeneratorProcess.initialize(plantProcess);
                    statementGeneratorProcess.generatePrintAndExportStatements(106);
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            case 107: {
                Session dummySession107 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession107);

                    pdPlantProcess.processExportInvoicesToGP(plantProcess);
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            case 108: {
                Session dummySession114 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession114);

                    ProcessExportInvoicesToPDF processExportInvoicesToPDF = Main.getBean(ProcessExportInvoicesToPDF.class);
                    processExportInvoicesToPDF.initialize(plantProcess);
                    processExportInvoicesToPDF.run();
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            case 109: {
                Session dummySession109 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession109);

                    pdPlantProcess.processImportCustomersOnHoldFromGP(plantProcess);
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            case 110: {
                Session dummySession110 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession110);

                    pdPlantProcess.processImportSalesItemCostFromGP(plantProcess);
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            case 111: {
                Session dummySession111 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession111);

                    pdPlantProcess.processImportDirectSalesItemFromGP(plantProcess);
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            case 112: {
                Session dummySession112 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession112);

                    pdPlantProcess.processExportDispatchedSalesItemToGP(plantProcess);
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }

            case 113: {
                Session dummySession113 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession113);

                    ProcessExportInvoicesSMG processExportInvoicesSMG = Main.getBean(ProcessExportInvoicesSMG.class);
                    processExportInvoicesSMG.initialize(plantProcess);

                    processExportInvoicesSMG.exportInvoices();
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            case 114: {
                Session dummySession114 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession114);

                    // similar to 105, 106
                    StatementGeneratorProcess proc = Main.getBean(StatementGeneratorProcess.class);
                    proc.initialize(plantProcess);
                    proc.generateFinanceCharges();
                    // Finance charges are generated before statements. Passing 114 lets the
                    // generator tell this run apart from process 106.
                    proc.generatePrintAndExportStatements(114);
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            case 115: {
                Session dummySession115 = AppServer.getInstance().createDummySession(plantProcess.getPlant());

                try {
                    AppServer.startNestedSession(dummySession115);

                    ProcessEmailPOD processEmailPOD = Main.getBean(ProcessEmailPOD.class);
                    processEmailPOD.setPlantProcess(plantProcess);

                    processEmailPOD.runScheduledProcess();
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            case 116:
                processFillSizeRatio(plantProcess.getPlant().getID(), plantProcess.getID());
                break;
            case 117: {
                Session dummySession116 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession116);
                    Main.getBean(ProcessSaperionPDFArchiving.class).doExport(plantProcess);
                } finally {
                    AppServer.endNestedSession();
                }
                break;
             }
             case 118: {
                 processUpdateDeliveryVariationsLLG(plantProcess.getID());
                 break;
             }
            case 119: {
                processScrutiny(plantProcess.getPlant().getID(), plantProcess.getID());
                break;
            }
            case 120: {
            	
            	processDetermineSlowFastMovers(plantProcess.getID());
            	break;
            }
            case 121: {
                Session dummySession119 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession119);
                    processCompleteWeighingTickets(plantProcess.getPlant());
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            case 122: {
            	
            	processAddORDVToExistingPN(plantProcess.getPlant().getID());
            	break;
            }
            case 123: {
                processAutoCompleteCleanroomCharges(plantProcess);
                break;
            }
            case 125: {
                processImportContractPurchaseOrder();
                break;
            }
            case 126: {
                processDeliveredQuantitiesPlannedData(plantProcess.getPlant().getID(), plantProcess.getID(), plantProcess.getSystemUserID());
                break;
            }
            case 127: {
                processRecalculateNormStockLevels(plantProcess);
                break;
            }
            case 128: {
                processRecalculateStandardDeliveries(plantProcess);
                break;
            }
            case 129: {
                processFillWeightBasedDeliveryHistory(plantProcess.getPlant().getID(), plantProcess.getSystemUserID(), plantProcess.getID());
                break;
            }
            case 130: {
                processSendContainerUsageReportByEmail(plantProcess);
            
                if(plantProcess.getStatus() == 6
                || plantProcess.getStatus() == 3) {
                    if (AppServer.getInstance().isNewSchedulingMechanism()) {
                        plantProcess.setProcessedByAppSrv(null);
                    }
                    pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
                    Transaction.commit();
                    return absLogProcessJob_id;
                }
                break;
            }
            case 131: {
                processImportPERLStockCounts(plantProcess.getPlant().getID());
                break;
            }
            case 132: {
                processDeliveryEfficiencyCheck(plantProcess.getPlant().getID());
                break;
            }
            case 133: {
                processChargeToProductWeekly(plantProcess);
                break;
            }
            case 134: {
                processChargeToProductDaily(plantProcess);
                break;
            }
            case 135: {
                processCloseRemitBatchPortal();
                break;
            }
            case 136: {
                pdPlantProcess.processFillProdProcBufferSnapshot(plantProcess);
                break;
            }
            case 137 : {
                Session dummySessionSettleSubcontractorRoutes = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                BusinessUnit firstBUSettleSubcontractorRoutes = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
                // Here the business unit is set on the dummy session before it becomes the nested
                // session.
                dummySessionSettleSubcontractorRoutes.setBusinessUnit(firstBUSettleSubcontractorRoutes);

                try {
                    AppServer.startNestedSession(dummySessionSettleSubcontractorRoutes);

                    SettleSubcontractorRoutesProcessing settleSubcontractorRoutesProcessing = Main.getBean(SettleSubcontractorRoutesProcessing.class);
                    settleSubcontractorRoutesProcessing.runProcess(plantProcess);

                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            case 139: {
                processFillDeliveryAverage(plantProcess);
                break;
            }
            case 140: {
                processCreateResidentialInscan(plantProcess);
                break;
            }
            case 141 : {
                procesCalculateChippingRateStandardFormula(plantProcess);
                break;
            }
            case 142 : {
                procesCalculateChippingRateDeviatingFormula(plantProcess);
                break;
            }
            case 143: {
                processAutomaticRenewalFOCA(plantProcess);
                break;
            }
            case 144: {
                Main.getBean(SendDocumentsByEmail.class).sendEmail(plantProcess);
                break;
            }
            case 145: {
                // Process USAEPay Credit Card transactions
                pdPlantProcess.load(plantProcess);

               // Set current business unit
               BusinessUnit bu = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
               pdBusinessUnit.loadInfo(bu);
               getSession().setBusinessUnit(bu);
               getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());

               if (!checkCreditCardSettings(plantProcess))
                   return absLogProcessJob_id;

               Main.getBean(ProcessCreditCardTransactionUSAEPay.class).processCreditCardTransactions(plantProcess); 

               break;
            }
            case 146: {
                pdPlantProcess.load(plantProcess);
                HungarianTaxExport hungarianTaxExport = Main.getBean(HungarianTaxExport.class);
                hungarianTaxExport.doProcessForScheduler(plantProcess);
                break;
            }
            case 147: {
                Session dummySession138 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession138);

                    StatementGeneratorProcess statementGeneratorProcess = Main.getBean(StatementGeneratorProcess.class);
                    statementGeneratorProcess.initialize(plantProcess);
                    statementGeneratorProcess.generateFinanceCharges();
                    // Finance charges come first, as in 114. Statements are generated with 147 and
                    // without the print and export step.
                    statementGeneratorProcess.generateStatements(147);
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            case 148:
                pdPlantProcess.processGenerateDeliveryLot(plantProcess);
                break;
            case 998 : {
                Session dummySession148 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                BusinessUnit firstBU148 = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
                dummySession148.setBusinessUnit(firstBU148);

                // The user ID comes from getSession(), not from the dummy session set up above.
                // That dummy session is never started as a nested session. Process 999 works the
                // same way.
                Main.getBean(ProcessUSPSImportExport.class).callImportContractPOProcedure(plantProcess, getSession().getSysUserProfile().getID());
                break;
            }
            case 999 : {
                Session dummySession149 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                BusinessUnit firstBU149 = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
                dummySession149.setBusinessUnit(firstBU149);

                Main.getBean(ProcessUSPSImportExport.class).callImportFedStripPOProcedure(plantProcess, getSession().getSysUserProfile().getID());
                break;
            }
            default:
                break;
        } // End of "switch (col)"

        // Execute last, post-type scripts (if any)
        if ((col == 127 || col == 128 || col == 86) &&
            (plantProcess.getStatus() == 6 || plantProcess.getStatus() == 3)) {
            if (AppServer.getInstance().isNewSchedulingMechanism()) {
                plantProcess.setProcessedByAppSrv(null);
            }
            pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
            Transaction.commit();
            
            return absLogProcessJob_id;
        } else {
            // A failed post-script sets status 5, stores, commits and returns. Work done by the
            // process stays in the same commit.
            if (plantProcess.getPostScript() != null && plantProcess.getPostScript().isActive()) {
                DatabaseScriptExecution databaseScriptExecution = new DatabaseScriptExecution();
                databaseScriptExecution.setResult(0);
                try {
                    Main.getBean(ProcessDatabaseScript.class).run(null, plantProcess, 3);
                } catch (Exception e) {
                    databaseScriptExecution.setResult(1);
                }
                
                databaseScriptExecution.setDatabaseScript(plantProcess.getPostScript());
                databaseScriptExecution.setTimestamp(lastRun);
                
                pdDatabaseScriptExecution.create(databaseScriptExecution);

                if (databaseScriptExecution.getResult() == 1) {
                    plantProcess.setStatus(5);
                    if (AppServer.getInstance().isNewSchedulingMechanism()) {
                        plantProcess.setProcessedByAppSrv(null);
                    }
                    pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
                    Transaction.commit();
    
                    return absLogProcessJob_id;
                }
            }

            // Process 74 is marked successful only when it actually ran, that is with a positive
            // cleanup setting. Otherwise its status is stored unchanged below.
            if(col == 74) {
            	
            	if(cleanUpdeliveryScans > 0) {
            		putStatusRUN_SUCCESSFULLY(plantProcess);
            	}
            	
            } else if (col == 99 || col == 98 || col == 137) {

                if (plantProcess.getStatus() == 3) {
                    Transaction.rollback();
                } else {
                    putStatusRUN_SUCCESSFULLY(plantProcess);
                }
            } else {
                putStatusRUN_SUCCESSFULLY(plantProcess);
            }

            // The final status is stored but not committed here. Committing is left to the caller
            // that owns the transaction, unlike the early-return paths.
            pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        }
                
        return absLogProcessJob_id;
    }

}
