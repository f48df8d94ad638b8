package obvatia.bl.applicationaccess;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.billing.InvoiceJobBusinessUnit;
import obvatia.bl.billing.InvoiceJobGenerator;
import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDPrintQueue;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.dal.applicationaccess.IPDWebUserGridSettings;
import obvatia.dal.applicationaccess.IPDWebUserSearchSettings;
import obvatia.dal.billing.IPDInvoiceJob;
import obvatia.dal.billing.IPDInvoiceJobBusinessUnit;
import obvatia.dal.billing.IPDInvoiceJobSchedule;
import obvatia.dal.billing.IPDRemitBatch;
import obvatia.dal.delivery.IPDDeliveryHistory;
import obvatia.dal.delivery.IPDWeighingTicket;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
@SuppressWarnings("unchecked")
public class ApplicationAccessService extends GenericService
{
    // Declare all PD instances
    private IPDInvoiceJob                      pdInvoiceJob;
    private IPDPlantProcess                    pdPlantProcess;
    private IPDInvoiceJobBusinessUnit          pdInvoiceJobBusinessUnit;
    private IPDPrintQueueResidentialItem       pdPrintQueueResidentialItem;
    private IPDLabelPrinter                    pdLabelPrinter;
    private IPDPrintQueue                      pdPrintQueue;
    private IPDWeighingTicket                  pdWeighingTicket;
    private IPDWebUserGridSettings             pdWebUserGridSettings;
    private IPDPurchaseOrderHeader             pdPurchaseOrderHeader;
    private IPDWebUserSearchSettings           pdWebUserSearchSettings;
    private IPDInvoiceJobSchedule              pdInvoiceJobSchedule;
    private IPDDeliveryHistory                 pdDeliveryHistory;
    private IPDRemitBatch                      pdRemitBatch;

    private void invoiceJob(PlantProcess plantprocess, BusinessUnit firstBU) throws ServerArchipelException
    {
        if(logger.isInfoEnabled())
        {
            logger.info("Process InvoiceJob ");
        }
        Timestamp startTimestamp = new Timestamp(System.currentTimeMillis());
        
        ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceJob_Res", getSession().getLocale());
        Date startDate = new Date(System.currentTimeMillis());
        boolean isCreateInvoice = false;
        String invoiceJobLogDir = AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(), "INVOICEJOBLOGDIR");
        if (logger.isInfoEnabled()) {
            logger.info("invoiceJobLogDir = " + invoiceJobLogDir);
        }
        boolean settingStoreTestInvoiceJob = AppServer.getInstance().getBooleanSettingValue(plantprocess.getPlant(), "STORETESTINVINVOICEJOB");
        int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant());
        long absLogProcessJobID = -1;
        // The job ID stays -1 unless the destination setting is non-negative and not 1, which is
        // the only case where a process log job ID is passed to the log file and generator.
        if (settingLogDestination > -1 && settingLogDestination != 1) {
            AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
            if (absLogProcessJob != null) {
                absLogProcessJobID = absLogProcessJob.getID();
            }
        }
        ScheduledProcessLogFile logProcessInvoiceJob = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(), ABSUtil.getTimestampToString(plantprocess.getLastRun()), null, 3, absLogProcessJobID, settingLogDestination);
        try
        {
            ArrayList<InvoiceJobSchedule> invoicejobSchedules = pdInvoiceJob.getInvoiceJobScheduleForProcess(startDate);
            ArrayList<InvoiceJobSchedule> invoicejobSchedules_copy = new ArrayList<>();
            Hashtable<String, ArrayList<ScheduledProcessLogFile>> filesPerBU = new Hashtable<>();
            String folder = "";

            boolean existSQProcess = false;
            boolean useOldSQ = false;
            int i= 0;
            logProcessInvoiceJob.addMessageLinePlusNewLine(res.getString("msgInvJob_processing"));
            logProcessInvoiceJob.addMessageLinePlusNewLine(res.getString("msgStartDateTime") + " " + DateFormat.getDateTimeInstance().format(startTimestamp));
            // The outer loop runs until every schedule has been removed; i indexes the schedule
            // being tried and is reset to 0 after each one that is processed, so the scan restarts
            // from the front of the shrinking list.
            while (invoicejobSchedules.size() > 0)
            { InvoiceJobSchedule invoiceJobSchedule = invoicejobSchedules.get(i);
            InvoiceJob ij = new InvoiceJob(invoiceJobSchedule.getInvoiceJob().getID());
            pdInvoiceJobSchedule.load(invoiceJobSchedule);
            pdInvoiceJob.loadInfo(ij);
            useOldSQ = (ij.getInvoiceType() == 3 && invoiceJobSchedule.getTypeRun() == 0);
            // A schedule is processed when no SQ process exists for its invoice job, or when
            // useOldSQ is set (invoice type 3 with type run 0); otherwise it is marked status 6
            // and retried later.
            existSQProcess = pdPlantProcess.checkExistSQProcessForInvoiceJob(invoiceJobSchedule.getInvoiceJob(), useOldSQ);
            if (!existSQProcess || useOldSQ)
            { updateStatusInvoiceJobSchedule (2L, invoiceJobSchedule.getID());
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("invoiceJob", 1, invoiceJobSchedule.getInvoiceJob().getID(), 9);
            ArrayList<InvoiceJobBusinessUnit> invoiceJobBusinessUnits = pdInvoiceJobBusinessUnit.getCollection(sc);
            if ((invoiceJobBusinessUnits != null) && (invoiceJobBusinessUnits.size() > 0))
            { pdInvoiceJob.loadDetails(ij);
            logProcessInvoiceJob.addMessageLinePlusNewLine(res.getString("titleInvoiceJob") 
                    + " " + ij.getCode() + " " 
                    + ((invoiceJobSchedule.getTypeRun() != 0) ? res.getString("msgStep1") : res.getString("msgGenerate")) + " "
                    + res.getString("msgStartAt") + " " 
                    + DateFormat.getDateTimeInstance().format(new Time(System.currentTimeMillis())));
            invoiceJobSchedule.setInvoiceJob(ij);
            Iterator<InvoiceJobBusinessUnit> it = invoiceJobBusinessUnits.iterator();
            while (it.hasNext())
            { InvoiceJobBusinessUnit ijbu = (InvoiceJobBusinessUnit)it.next();
            // -999 from getInvoiceFrequencyID means the business unit has no frequency of its own;
            // the cluster frequency is then checked, where 0 means none.
            boolean processForBU = (pdInvoiceJob.getInvoiceFrequencyID(ijbu.getBusinessUnit().getID()) != -999);
            if ((!processForBU) && (invoiceJobSchedule.getInvoiceJob().getCluster() != null)) {
                processForBU = (pdInvoiceJob.getInvoiceFrequencyFromCluster(invoiceJobSchedule.getInvoiceJob().getCluster().getID()) != 0);
            }
            if (processForBU) {
                // Each business unit is generated in its own nested dummy session bound to that
                // unit's plant and business unit; the finally block always ends the nested
                // session, even when generation throws.
                Session ds = AppServer.getInstance().createDummySession(ijbu.getBusinessUnit().getPlant());

                try {
                    AppServer.startNestedSession(ds);
                    ds.setBusinessUnit(ijbu.getBusinessUnit());
                    InvoiceJobGenerator invoiceJobGenerator = Main.getBean(InvoiceJobGenerator.class);
                    invoiceJobGenerator.setStartTimestamp(startTimestamp);
                    // isCreateInvoice is overwritten for every business unit, so the status 3
                    // update below reflects only the last unit that was processed, and keeps its
                    // value from an earlier schedule when no unit of this one is processed.
                    isCreateInvoice = invoiceJobGenerator.generateInvoice(invoiceJobSchedule, ijbu, invoiceJobLogDir, absLogProcessJobID, (existSQProcess && useOldSQ), settingStoreTestInvoiceJob);
                    Hashtable<String, ArrayList<ScheduledProcessLogFile>> fbu = invoiceJobGenerator.getFilesPerBU();
                    ArrayList<ScheduledProcessLogFile> files = null;
                    // Files are grouped under the key "email||ijbuID"; files returned by the
                    // generator are appended to those already collected for the same key instead
                    // of replacing them.
                    if (filesPerBU.containsKey(ijbu.getEmailAddress() + "||" + ijbu.getID()))
                        files = (ArrayList)filesPerBU.get(ijbu.getEmailAddress() + "||" + ijbu.getID());
                    else {
                        files = new ArrayList<>();
                    }
                    if (fbu.get(ijbu.getEmailAddress() + "||" + ijbu.getID()) != null) {
                        files.addAll((ArrayList)fbu.get(ijbu.getEmailAddress() + "||" + ijbu.getID()));
                    }
                    filesPerBU.put(ijbu.getEmailAddress() + "||" + ijbu.getID(), files);


                    // Only the folder of the last generator that ran is kept and later passed to
                    // closeInvoiceJob.
                    folder = invoiceJobGenerator.getFolder();
                } finally {
                    AppServer.endNestedSession();
                }
            }
            }
            }
            if (isCreateInvoice) {
                updateStatusInvoiceJobSchedule (3L, invoiceJobSchedule.getID());
            }
            invoicejobSchedules_copy.add(invoiceJobSchedule);
            // Removing the schedule is what lets the outer loop end; it must stay on this branch,
            // or the loop never terminates.
            invoicejobSchedules.remove(invoiceJobSchedule);
            i=0;
            }
            else
            { updateStatusInvoiceJobSchedule (6L, invoiceJobSchedule.getID());
            // Waiting schedules are skipped by advancing i; when i reaches the list size every
            // remaining schedule is waiting, so the thread sleeps 300000 ms (5 minutes) and
            // rescans from the start. With no SQ process ever finishing, the loop waits
            // indefinitely.
            i++;
            // all remaining schedules are waiting: pause before checking them again
            if (invoicejobSchedules.size() == i)
            { Thread.sleep( 300000);
            i=0;
            }
            }

            // Schedules with type run 0 are not committed here, and their status is also not set
            // to 4 below.
            if (invoiceJobSchedule.getTypeRun() != 0) {
                Transaction.commit();
            }
            }

            // Groups the processed schedules by invoice job for the summary. The lookup compares
            // IDs, but get and put use the InvoiceJob object itself, so grouping depends on
            // InvoiceJob equality and hashing.
            Hashtable<InvoiceJob, List<InvoiceJobSchedule>> allInvoiceJobSchedForInvJob = new Hashtable();
            Iterator<InvoiceJobSchedule> iterInvoiceJobSched = invoicejobSchedules_copy.iterator();
            while (iterInvoiceJobSched.hasNext())
            { InvoiceJobSchedule invoiceJobSched = iterInvoiceJobSched.next();
            // Status 4 is set only for type runs other than 0 and 2.
            if ((invoiceJobSched.getTypeRun() != 0) && (invoiceJobSched.getTypeRun() != 2))
            { updateStatusInvoiceJobSchedule (4L, invoiceJobSched.getID());
            }
            List<InvoiceJobSchedule> invJobSchedForInvJob = new ArrayList();
            logProcessInvoiceJob.addMessageLinePlusNewLine(res.getString("titleInvoiceJob") 
                    + " " + invoiceJobSched.getInvoiceJob().getCode() + " " 
                    + res.getString("msgStep3") + " "
                    + res.getString("msgStartAt") + " " 
                    + DateFormat.getDateTimeInstance().format(new Time(System.currentTimeMillis())));
            long invjobID = invoiceJobSched.getInvoiceJob().getID();
            Enumeration<InvoiceJob> allInvJob = allInvoiceJobSchedForInvJob.keys();
            while (allInvJob.hasMoreElements())
            {
                InvoiceJob invoiceJob = (InvoiceJob)allInvJob.nextElement();
                if (invjobID == invoiceJob.getID())
                    invJobSchedForInvJob = (List)allInvoiceJobSchedForInvJob.get(invoiceJobSched.getInvoiceJob());
            }
            invJobSchedForInvJob.add(invoiceJobSched);
            allInvoiceJobSchedForInvJob.put(invoiceJobSched.getInvoiceJob(), invJobSchedForInvJob);
            pdInvoiceJobSchedule.updateAfterGeneratingProcess(invoiceJobSched);
            }
            // Summary and closing run once, in a nested session on the process plant with firstBU
            // as business unit, after every schedule has been handled.
            Session ds = AppServer.getInstance().createDummySession(plantprocess.getPlant());
            try {
                AppServer.startNestedSession(ds);
                ds.setBusinessUnit(firstBU);
                InvoiceJobGenerator invoiceJobGenerator = Main.getBean(InvoiceJobGenerator.class);
                invoiceJobGenerator.writeSummary(startTimestamp, allInvoiceJobSchedForInvJob, invoiceJobLogDir, absLogProcessJobID);
                // filesPerBU is never null here, so setFilesPerBU is always called.
                if (filesPerBU != null)
                    invoiceJobGenerator.setFilesPerBU(filesPerBU);
                invoiceJobGenerator.setFolder(folder);
                invoiceJobGenerator.closeInvoiceJob(invoicejobSchedules_copy, plantprocess, logProcessInvoiceJob, settingStoreTestInvoiceJob);
            } finally {
                AppServer.endNestedSession();
            }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            } finally {
                try {
                    if (logProcessInvoiceJob != null)
                        logProcessInvoiceJob.end();
                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e, " ");
                }
            }
    }

    private void updateStatusInvoiceJobSchedule(long status, long invoiceJobScheduleID) throws ServerArchipelException
    {
        try
        {
            pdInvoiceJobSchedule.updateStatus(status, invoiceJobScheduleID);
            Transaction.commit();
        }
        catch (Exception e)
        {
            Transaction.rollback();
            ExceptionHandlerServer.handle(e);
        }
    }

    private void processImportContractPurchaseOrder() throws SQLException
    {
        pdPurchaseOrderHeader.processImportContractPurchaseOrder();
    }

    private void processCloseRemitBatchPortal() throws RemoteException, ServerArchipelException
    {
        pdRemitBatch.closeAllRemitBatchPortal();
    }

    private void processDeliveredQuantitiesPlannedData(long plantId, long plantProcessId, long systemUserId) throws SQLException
    {
        pdDeliveryHistory.processDeliveredQuantitiesPlannedData(plantId, plantProcessId, systemUserId);
    }

    private void processRecalculateNormStockLevels(PlantProcess plantprocess) throws SQLException, ServerArchipelException
    {
        pdDeliveryHistory.processRecalculateNormStockLevels(plantprocess);
    }

    private void processRecalculateStandardDeliveries(PlantProcess plantprocess) throws SQLException, ServerArchipelException
    {
        pdDeliveryHistory.processRecalculateStandardDeliveries(plantprocess);
    }

    private void processFillSizeRatio(long plantId, long plantProcessId) throws SQLException
    {
        pdPlantProcess.processFillSizeRatio(plantId, plantProcessId);
    }

    /**
     * Updates the delivery dates for the given plant process.
     * 
     * @param plantProcessId
     * @throws SQLException 
     */
    private void processUpdateDeliveryVariationsLLG(long plantProcessId) throws SQLException {
        pdPlantProcess.processUpdateDeliveryDate(plantProcessId);
    }

    private void processScrutiny(long plantId, long plantProcessId) throws SQLException
    {
        pdPlantProcess.processScrutiny(plantId, plantProcessId);
    }

    /**
     * Adds ORDV to the existing planning norms of the plant.
     * 
     * @param plantId
     * @throws SQLException
     */
    private void processAddORDVToExistingPN(long plantId) throws SQLException {
        pdPlantProcess.processAddORDVToExistingPN(plantId);
    }

    private void processAutoCompleteCleanroomCharges(PlantProcess plantProcess) throws SQLException, ServerArchipelException
    {
        pdPlantProcess.processAutoCompleteCleanroomCharges(plantProcess);
    }

    public PrintQueueResidentialItem createResidentialPrinterQueueRecordFromWeb(PersistentObject po, long labelPrinterID, long labelLayoutID, long clientDeliveryNoteID, int quantity, String stationNumber) throws ServerArchipelException
    {
        return createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID, clientDeliveryNoteID, quantity, false, false, false, stationNumber, true);
    }

    /**
     * Determines the slow and fast movers.
     * 
     * @param plantProcessId
     * @throws SQLException
     */
    private void processDetermineSlowFastMovers(long plantProcessId) throws SQLException {
        pdPlantProcess.processDetermineSlowFastMovers(plantProcessId);
    }

    /**
     * <p>
     * Processes the weighing tickets that are not processed yet. The plant departments are loaded first when the plant has none.
     * </p>
     * @throws ServerArchipelException
     */
    public void processCompleteWeighingTickets(Plant plant) throws ServerArchipelException
    {
        try
        {
            // Plant departments are loaded only when the plant has none, so later ticket
            // processing can rely on them being present.
            if(ABSUtil.isEmpty(plant.getAllPlantDepartments()))
            {
                plant.setAllPlantDepartments(this.genericLoadAll(plant.getID(), PlantDepartment.class));
            }
            ArrayList<WeighingTicket> weighingTicketsNotProcessed = pdWeighingTicket.getCollectionForCleanUp(
                    false,
                    false,
                    false,
                    true,
                    false,
                    new Date(System.currentTimeMillis()));
            if (weighingTicketsNotProcessed != null && weighingTicketsNotProcessed.size() > 0)
            {
                Iterator<WeighingTicket> it = weighingTicketsNotProcessed.iterator();
                while(it.hasNext())
                {
                    WeighingTicket wt = it.next(); 
                    // Each ticket is processed in its own transaction; an exception stops the
                    // loop, leaving the remaining tickets unprocessed until the next run.
                    deliveryService.processWeighingTicketWithinTrans(wt);
                }
            }
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * <p>
     * Stores the grid setting of a web user for a page, updating the existing setting or creating a new one.
     * </p>
     * @param webUserID
     * @param page
     * @param value
     * @throws ServerArchipelException
     */
    public void saveWebUserGridSettings(long webUserID, String page, String value) throws ServerArchipelException
    {
        try
        {
            // Looks up an existing row for the user and page so that each pair has a single
            // setting; it is updated when found and created otherwise.
            WebUserGridSettings wugs = pdWebUserGridSettings.getByWebUserIDAndPage(webUserID, page);
            if(wugs != null)
            {
                // update
                wugs.setValue(value);
                pdWebUserGridSettings.store(wugs);
            }
            else
            {
                // create
                wugs = new WebUserGridSettings();
                wugs.setWebUser(new WEBUser(webUserID));
                wugs.setPage(page);
                wugs.setValue(value);
                pdWebUserGridSettings.create(wugs);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * <p>
     * Stores the search setting of a web user for a page and property, updating the existing setting or creating a new one.
     * </p>
     * @param webUserID
     * @param page
     * @param property
     * @param value
     * @throws ServerArchipelException
     */
    public void saveWebUserSearchSettings(long webUserID, String page, String property, String value) throws ServerArchipelException
    {
        try
        {
            // Same update-or-create rule as the grid settings, keyed on user, page and property.
            WebUserSearchSettings wugs = pdWebUserSearchSettings.getByWebUserIDPageAndProperty(webUserID, page, property);
            if(wugs != null)
            {
                // update
                wugs.setValue(value);
                pdWebUserSearchSettings.store(wugs);
            }
            else
            {
                // create
                wugs = new WebUserSearchSettings();
                wugs.setWebUser(new WEBUser(webUserID));
                wugs.setPage(page);
                wugs.setProperty(property);
                wugs.setValue(value);
                pdWebUserSearchSettings.create(wugs);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * Fills the weight based delivery history of the plant.
     * 
     * @param plantId
     * @param systemUserID
     * @param plantProcessId
     * @throws SQLException 
     */
    private void processFillWeightBasedDeliveryHistory(long plantId, long systemUserID, long plantProcessId) throws SQLException {
        pdPlantProcess.processFillWeightBasedDeliveryHistory(plantId, systemUserID, plantProcessId);
    }

    protected StringBuffer getLineToPrintLabel(IPrintQueue printQueue) throws ServerArchipelException
    {
        // PrintQueue entries with label types 6, 7, 9 and 10 go to the ORS line builder without
        // loading the queue record; all other types load it first. Any other IPrintQueue is cast
        // to PrintQueueResidentialItem, so a different implementation fails with a
        // ClassCastException.
        if (printQueue instanceof PrintQueue)
        {
            pdLabelPrinter.loadInfo(printQueue.getLabelPrinter());
            if (((PrintQueue)printQueue).getLabelType() == 6 ||
                ((PrintQueue)printQueue).getLabelType() == 7 ||
                ((PrintQueue)printQueue).getLabelType() == 10 ||
                ((PrintQueue)printQueue).getLabelType() == 9)
            {
                return Main.getBean(LabelPrintersManager.class).getLineToPrintLabelORS((PrintQueue)printQueue, printQueue.getLabelPrinter());
            }
            else
            {
                pdPrintQueue.load((PrintQueue)printQueue);
                return Main.getBean(LabelPrintersManager.class).getLineToPrintLabel((PrintQueue)printQueue, printQueue.getLabelPrinter());
            }
        }
        else
        {
            pdPrintQueueResidentialItem.loadAdditionalPrintInformation((PrintQueueResidentialItem)printQueue);
            pdLabelPrinter.loadInfo(printQueue.getLabelPrinter());
            return Main.getBean(LabelPrintersManager.class).getLineToPrintLabel((PrintQueueResidentialItem)printQueue, printQueue.getLabelPrinter());
        }
    }

    public void writeReferenceAndCommentToDB(AbsLogProcessJob absLogProcessJob, String reference, String comment) throws ServerArchipelException
    {
        LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
        long absLogProcessJobId = absLogProcessJob.getID();
        // Nothing is written unless the job ID is positive and a reference is given; a null
        // comment then writes only the reference.
        if ((absLogProcessJobId > 0) && (reference != null))
        {
            try {
                AbsLogProcessJobPart p = new AbsLogProcessJobPart();
                p.setAbsLogProcessJob(new AbsLogProcessJob(absLogProcessJobId));
                p = Main.getBean(LogProcessJob.class).createAbsLogProcessJobPart(p);
                logProcessJob.writeAbsProcessLogLineToDB(p.getID(), reference, 1);

                // A comment with newlines is written as one log line per segment. For example
                // "a\nb\n" writes "a", "b" and a final empty line, because the remainder after the
                // last newline is also written.
                String msg = comment;
                if ((msg != null) && (!msg.contains("\n")) )
                {
                    logProcessJob.writeAbsProcessLogLineToDB(p.getID(), comment, 1);
                }
                else
                {
                    // write each line of the comment separately
                    while ((msg != null) && (msg.contains("\n"))) {
                        int pos = msg.indexOf("\n");
                        String str = msg.substring(0, pos);
                        logProcessJob.writeAbsProcessLogLineToDB(p.getID(), str, 1);

                        msg = msg.substring(pos + 1);
                    }
                    if (msg != null)
                        logProcessJob.writeAbsProcessLogLineToDB(p.getID(), msg, 1);
                }
            }
            catch (Exception ex)
            {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }

    public void onProcessExecFinally(long absLogProcessJob_id) throws ServerArchipelException
    {
        // Only a positive job ID refers to a stored log job, so zero and negative IDs leave the
        // end timestamp untouched.
        if (absLogProcessJob_id > 0)
        {
            Main.getBean(LogProcessJob.class).updateAbsLogProcessJobForEndTimestamp(absLogProcessJob_id);
        }
    }
}
