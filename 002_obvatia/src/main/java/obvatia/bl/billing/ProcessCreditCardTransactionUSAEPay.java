/*
 * Settles and refunds credit card transactions through a USAePay web-service client, then updates
 * the matching receivables records. The Spring bean builds its client after injection from the
 * plant of the session's current business unit and keeps it in wsClient. A scheduled run loads the
 * unsettled transactions, groups them one at a time under a single remit batch, and calls
 * settleTransactions for each one. When the gateway approves a transaction, its stored record is
 * updated and the payment is applied to its invoice or statement. Refunds call the gateway with
 * the original reference number, then create a refund transaction, a debit receivable and cash
 * applications, and unapply any earlier applications.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantCreditCardEBC;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import obvatia.ws.usaepay.USAEpayService;

import java.io.IOException;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup of the bean its own instance, so each one binds wsClient to
 * the plant of the session that was current when it was created.
 */
@Scope("prototype")
@Service
public class ProcessCreditCardTransactionUSAEPay extends ProcessCreditCardTransactionCommon {

    /**
     * Shared by settleTransactions and refundTransactions; it is null when the plant's credit card
     * settings could not be loaded or the client could not be built.
     */
    USAEpayService wsClient;

    public ProcessCreditCardTransactionUSAEPay() throws ServerArchipelException {
    }

    /**
     * Runs after injection, so billingService and session are already available to
     * initWebServiceClient; the resource bundle loaded here supplies every message and label this
     * class writes to logs and progress listeners.
     */
    @PostConstruct
    public void initialize() throws ServerArchipelException {
        initWebServiceClient();
        res = ABSResourceBundle.getBundle("CreditCardTransaction_Res");
    }


    /**
     * Loads the PlantCreditCardEBC settings stored for the current business unit's plant and
     * passes them, with the server version, to the gateway client.
     */
    public void initWebServiceClient() {
        try {
            PlantCreditCardEBC creditCardDto =
                    billingService.genericLoad(session.getCurrentBusinessUnit().getPlant().getID(), PlantCreditCardEBC.class );

            wsClient = new USAEpayService(creditCardDto, AppServer.getInstance().getServerVersion());
        }
        catch (Exception e) {
            // Any failure, whether in loading the settings or in building the client, leaves
            // wsClient null instead of stopping initialization; processCreditCardTransactions
            // checks for this and logs that the plant is not configured.
            wsClient = null;
        }
    }


    @Override
    public void resendBatch(CallbackObject pl, ArrayList<Long> transactions, long buID, RemitBatch remitBatch, PlantProcess pp, String dialogCode) throws ServerArchipelException, ProcessCancelledException {

    }

    /**
     * Writes one customer/transaction line to both the log and the listener, then advances the
     * listener's bar; refundTransactions calls it once per transaction.
     */
    protected void writeLineInLog(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
            Customer cust, CreditCardTransaction cct) throws IOException {

        String lineForLog = createLineInLogFile(cust, cct);
        addToLog(logProcessing, proxyPL, lineForLog, -1);
        proxyPL.incrementBar();
    }

    /**
     * Scheduled entry point that settles every transaction matching the selection and then writes
     * the batch summary lines.
     */
    public void processCreditCardTransactions(PlantProcess plantprocess) throws ServerArchipelException {
        ScheduledProcessLogFile logProcessing = null;

        try {
            logProcessing = createScheduledProcessLogFile(plantprocess);

            // With no client, the run writes the configuration error at level 3, ends the log,
            // sets the process status to 3 and returns before loading any transaction.
            if (wsClient == null) {
                if (logProcessing != null) {
                    logProcessing.addMessageLinePlusNewLine(res.getString("msgErrorPlantNotConfiguredForUsingCreditCard"), 3);
                    logProcessing.end();
                    plantprocess.setStatus(3);
                }
                return;
            }
            createHeaderLog(res.getString("settleCreditCard1"), null, logProcessing, Date.valueOf(java.time.LocalDate.now()), null);
            SelectionCriteria sc = new SelectionCriteria();
            // The two named conditions choose the unsettled transactions whose origin is not a
            // refund; their meaning lives in the criteria handling, not in this class.
            sc.addCondition("unSettled", 1, "", 9);
            sc.addCondition("originNotRefund", 2, 2, 9);
            ArrayList<CreditCardTransaction> ccTransactions = billingService.genericGetAll(sc, CreditCardTransaction.class);

            int authorized = 0;
            RemitBatch remit = null;
            double totalBatchAmount = 0;
            double totalBatchAuthorizedAmount = 0;
            // Each transaction gets its own one-element map, so settleTransactions always receives
            // exactly one transaction list to process.
            for (CreditCardTransaction c : ccTransactions) {
                ArrayList<CreditCardTransaction> trans = new ArrayList<>();
                trans.add(c);
                HashMap cctsPerRB = buildTransactionsHashMap(trans);
                pdBusinessUnit.loadInfo(c.getBusinessUnit());

                // Only the first transaction resolves the remit batch; every later transaction in
                // this run is settled into that same batch.
                if (remit == null) {
                    remit = getRemitBatch(cctsPerRB, getBUDetails(c.getBusinessUnit().getID()), c);
                }
                // totalBatchAmount is cumulative, so the batch total is rewritten after each
                // transaction. For example, amounts of 50 and 30 store 50 and then 80.
                totalBatchAmount = totalBatchAmount + c.getArtransaction().getAmount();
                pdRemitBatch.updateRBTotalAmount(remit.getID(), totalBatchAmount);
                // The list is taken from the map's first key and stored again under the resolved
                // remit batch, so settleTransactions and getRemitBatch can find the transactions
                // under that batch.
                ArrayList art = (ArrayList) cctsPerRB.get(cctsPerRB.keySet().iterator().next());
                cctsPerRB.put(remit, art);

                // Passes no callback and no dialog code, so settleTransactions reports only to
                // logProcessing.
                int result = settleTransactions(null, cctsPerRB, c.getBusinessUnit().getID(), plantprocess, null, logProcessing);

                // settleTransactions returns 3 when the gateway call failed or the record could
                // not be settled, and otherwise returns the approval status; any other value
                // counts as authorized.
                if (result != 3) {
                    authorized += 1;
                    totalBatchAuthorizedAmount = totalBatchAuthorizedAmount + c.getArtransaction().getAmount();
                }
            }

            addBatchInfoToLog(logProcessing, ccTransactions, authorized, remit, totalBatchAmount, totalBatchAuthorizedAmount);

        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Exception e) {
            if (logProcessing != null) {
                logProcessing.addMessageLinePlusNewLine(res.getString("msgError") + " " + e.getMessage(), 3);
                plantprocess.setStatus(3);
            }
            ExceptionHandlerServer.handle(e, res.getString("msgError"));
        }
        finally {
            // The log is ended on every path, including after an exception.
            if (logProcessing != null) {
                logProcessing.end();
            }
        }
    }

    /**
     * Writes four fixed-width summary lines, with labels padded to 42 characters, counts to 10 and
     * amount labels to 30. Failed figures are derived: 5 transactions with 3 authorized, totalling
     * 500.0 and 320.0, give a failed count of 2 and a failed amount of 180.0.
     */
    public void addBatchInfoToLog(ScheduledProcessLogFile logProcessing, ArrayList<CreditCardTransaction> ccTransactions, int authorized, RemitBatch remit, double totalBatchAmount, double totalBatchAuthorizedAmount)
            throws ServerArchipelException {

        String batchLine = ABSUtil.RightPad(res.getString("RemitBatchNumber"), 42, ' ') + " " + ABSUtil.RightPad(String.valueOf(remit.getBatchNumber()), 20, ' ');
        String totalLine = ABSUtil.RightPad(res.getString("TotalNumber"), 42, ' ') + " " + ABSUtil.RightPad(String.valueOf(ccTransactions.size()), 10, ' ') + " " + ABSUtil.RightPad(res.getString("TotalAmount"), 30, ' ') + " " + ABSUtil.RightPad(String.valueOf(totalBatchAmount), 10, ' ');
        String authorizedLine =
                ABSUtil.RightPad(res.getString("AuthorizedNumber"), 42, ' ') + " " + ABSUtil.RightPad(String.valueOf(authorized), 10, ' ') + " " + ABSUtil.RightPad(res.getString("TotalAuthorizedAmount"), 30, ' ') + " "
                        + ABSUtil.RightPad(String.valueOf(totalBatchAuthorizedAmount), 10, ' ');
        String failedLine =
                ABSUtil.RightPad(res.getString("FailedNumber"), 42, ' ') + " " + ABSUtil.RightPad(String.valueOf((ccTransactions.size() - authorized)), 10, ' ') + " " + ABSUtil.RightPad(res.getString("TotalFailedAmount"), 30, ' ') + " "
                        + ABSUtil.RightPad(String.valueOf((totalBatchAmount - totalBatchAuthorizedAmount)), 10, ' ');

        logProcessing.addMessageLinePlusNewLine(batchLine);
        logProcessing.addMessageLinePlusNewLine(totalLine);
        logProcessing.addMessageLinePlusNewLine(authorizedLine);
        logProcessing.addMessageLinePlusNewLine(failedLine);
    }


    /**
     * The log job ID is attached only when the plant's log destination setting is at least 0 and
     * is not 1, and the process has a job; otherwise the file gets -1. The file is named after the
     * process's log file name and the last run timestamp.
     */
    public ScheduledProcessLogFile createScheduledProcessLogFile(PlantProcess plantprocess) throws ServerArchipelException {
        long absLogProcessJobID = -1;
        int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant());
        if (settingLogDestination > -1 && settingLogDestination != 1) {
            AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
            if (absLogProcessJob != null) {
                absLogProcessJobID = absLogProcessJob.getID();
            }
        }
        ScheduledProcessLogFile logProcessing = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(), ABSUtil.getTimestampToString(plantprocess.getLastRun()), null, 0, absLogProcessJobID, settingLogDestination);
        // A blank first line separates this run's output from the header that createHeaderLog
        // writes next.
        logProcessing.addMessageLinePlusNewLine("");
        return logProcessing;

    }


    /**
     * Refunds each listed transaction through the gateway, one at a time, in list order, sharing
     * one log file and progress listener.
     */
    @Override
    public void refundTransactions(CallbackObject pl, ArrayList<Long> transactions, long buID, ArrayList<ARTransaction> refundARTrans, boolean fullRefund, double refundAmount, String remark, PlantProcess pp, String dialogCode)
            throws ServerArchipelException, ProcessCancelledException {

        ProxyCallbackProgressListener proxyPL = null;
        proxyPL = new ProxyCallbackProgressListener(pl);

        ScheduledProcessLogFile logProcessing = null;

        try {
            proxyPL.startProcess();
            // The bar is given one unit even when several transactions are refunded.
            proxyPL.setNoOfUnitsBar(1);
            BusinessUnit bu = getBUDetails(buID);
            java.sql.Date currentDate = java.sql.Date.valueOf(java.time.LocalDate.now());
            Plant plant;

            // When the business unit cannot be found, the plant comes from the plant process, so
            // pp must be non-null in that case.
            plant = bu != null ? bu.getPlant() : pp.getPlant();
            logProcessing = createLogFile(dialogCode, currentDate, bu, plant, pp, "Refund");

            createHeaderLog(res.getString("settleCreditCard26"), proxyPL, logProcessing, currentDate, null);
            addToLog(logProcessing, null, res.getString("msgTransTypeR"), 5);
            Customer cust = null;
            for (Long transactionID : transactions) {
                CreditCardTransaction creditCardTransaction = new CreditCardTransaction(transactionID);
                pdCreditCardTransaction.loadInfo(creditCardTransaction);
                // Loads the bill-to customer of the transaction's receivable so the log line can
                // show it.
                cust = pdCustomer.loadCustInfoForCCT(creditCardTransaction.getArtransaction().getBillToCustomerLinK().getID());
                creditCardTransaction.setCustomer(cust);
                writeLineInLog(proxyPL, logProcessing, cust, creditCardTransaction);

                addToLog(logProcessing, proxyPL, res.getString("msgSendToEBiz"), 1);
                // The stored reference number must be a decimal integer string; otherwise the
                // BigInteger constructor throws NumberFormatException, the outer catch handles it
                // and the loop stops for the remaining transactions.
                BigInteger refNum = new BigInteger(creditCardTransaction.getTxRefNum());
                CreditCardTransaction response = null;
                try {
                    // Sends 0 as the amount for a full refund and the requested amount for a
                    // partial one.
                    response = wsClient.runRefundTransaction(refNum, fullRefund ? 0 : refundAmount);

                }
                catch (Exception e) {
                    if (proxyPL != null) {
                        proxyPL.setErrorMessage(res.getString("msgError") + " " + e.getMessage());
                    }
                    creditCardTransaction.setRespCodeMessage(e.getMessage());
                    if (logProcessing != null) {
                        logProcessing.addMessageLinePlusNewLine(res.getString("msgError") + " " + e.getMessage(), 3);
                    }
                }
                if (response != null) {
                    // The refund amount is stored on the response because
                    // buildRefundCreditCardTransaction copies it from there. A full refund uses
                    // the original receivable amount, for example 120.0, rather than the 0 sent to
                    // the gateway.
                    if (fullRefund) {
                        response.setRefundAmount(creditCardTransaction.getArtransaction().getAmount());
                    }
                    else {
                        response.setRefundAmount(refundAmount);
                    }
                    try { // updateCCT and ARTrans steps within this try/catch block
                        // The status change is called through self(this), and the target method
                        // carries its own REQUIRES_NEW transaction annotation. Status 5 marks a
                        // full refund and 6 a partial one.
                        self(this).updateCreditCardTransactionStatus(creditCardTransaction.getID(), fullRefund ? 5 : 6);
                        processARTransactionsAfterRefundRun(proxyPL, creditCardTransaction, bu, logProcessing, response, remark);
                    }
                    catch (Exception e) {
                        addToLog(logProcessing, proxyPL, res.getString("msgCreditCardApprovedNotProcessed"), -1);
                        // After logging that the approved refund was not processed, the exception
                        // is rethrown to the outer catch, which stops the loop.
                        throw e;
                    }
                }
                else {
                    updateCreditCardTransaction(creditCardTransaction, 4);
                }
            }

        }
        catch (Exception e) {
            proxyPL.setErrorMessage(res.getString("msgError") + e.getMessage());
            ExceptionHandlerServer.handle(e, res.getString("msgError"));
        }
        finally {
            // The listener is closed and the log ended whether or not a transaction failed.
            proxyPL.endProcess(session);
            if (logProcessing != null) {
                logProcessing.end();
            }
        }

    }


    /**
     * Settles only the first transaction ID of the map's first entry and returns 3 on any failure,
     * otherwise the gateway's approval status.
     */
    @Override
    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
    public int settleTransactions(CallbackObject pl, HashMap cctsPerRB, long buID, PlantProcess pp, String dialogCode, ScheduledProcessLogFile logProcessing) throws ServerArchipelException {

        ProxyCallbackProgressListener proxyPL = null;
        // Without a callback the method runs silently, and every listener step below is guarded by
        // this null check.
        if (pl != null) {
            proxyPL = new ProxyCallbackProgressListener(pl);
        }

        int result = 3;
        CreditCardTransaction creditCardTransaction = null;
        try {

            if (proxyPL != null) {
                proxyPL.startProcess();
                proxyPL.setNoOfUnitsBar(cctsPerRB.size());
            }

            BusinessUnit bu = getBUDetails(buID);
            java.sql.Date currentDate = java.sql.Date.valueOf(java.time.LocalDate.now());
            Plant plant;
            plant = bu != null ? bu.getPlant() : (pp != null ? pp.getPlant() : null);

            if (!cctsPerRB.isEmpty()) {
                // A header goes to the listener only when the caller supplied no log, because
                // processCreditCardTransactions already wrote its own header.
                if (logProcessing == null && proxyPL != null) {
                    createHeaderLog(res.getString("settleCreditCard1"), proxyPL, null, currentDate, null);
                }
                // The map's values are lists of transaction IDs, and only index 0 is used, so the
                // list must be non-empty.
                ArrayList<Long> values = (ArrayList<Long>) ((Map.Entry) cctsPerRB.entrySet().iterator().next()).getValue();

                creditCardTransaction = new CreditCardTransaction(values.get(0));

                loadInfoCreditCardTransaction(bu, creditCardTransaction);
                if (proxyPL != null) {
                    proxyPL.incrementBar();
                }

                if (logProcessing != null || proxyPL != null) {
                    addToLog(logProcessing, proxyPL, createLineInLogFile(creditCardTransaction.getCustomer(), creditCardTransaction), -1);
                }
                if (proxyPL != null) {
                    proxyPL.incrementBar();
                }

                CreditCardTransaction response = null;
                addToLog(logProcessing, proxyPL, res.getString("msgSendToEBiz"), 1);
                // A thrown gateway call is reported to the listener and the log but swallowed,
                // leaving response null.
                try {
                    response = wsClient.runCustomerTransaction(creditCardTransaction);
                }
                catch (Exception e) {
                    if (proxyPL != null) {
                        proxyPL.setErrorMessage(res.getString("msgError") + " " + e.getMessage());
                    }
                    creditCardTransaction.setRespCodeMessage(e.getMessage());
                    if (logProcessing != null) {
                        logProcessing.addMessageLinePlusNewLine(res.getString("msgError") + " " + e.getMessage(), 3);
                    }
                }
                if (response != null) {
                    // The response does not carry the stored record's ID, so it is copied over
                    // before updateCreditCardTransactionAferEPayRun loads the record by that ID.
                    response.setID(creditCardTransaction.getID());
                    result = response.getApprovalStatus();
                    processARTransactionsAfterSettleRun(response, bu, logProcessing, proxyPL, cctsPerRB);
                }
                else {
                    // With no response, the transaction gets status 3 and its receivable's remit
                    // batch link is set to -1.
                    updateCreditCardTransaction(creditCardTransaction, 3);
                    pdARTransaction.updateRemitBatchForARTrans(creditCardTransaction.getArtransaction().getID(), -1);
                }
            }
            else {
                // An empty map only logs that no transaction was found, stamped with the current
                // time, and result stays 3.
                addToLog(logProcessing, proxyPL, res.getString("msgNoTransactionFound") + " " + new Timestamp(System.currentTimeMillis()), -1);
            }
        }
        catch (Exception e) {
            if (proxyPL != null) {
                proxyPL.setErrorMessage(res.getString("msgError") + " " + e.getMessage());
            }
            if (logProcessing != null) {
                logProcessing.addMessageLinePlusNewLine(res.getString("msgError") + " " + e.getMessage(), 3);
            }
            // The result is returned after the handler, still 3 or the approval status already
            // read from the response.
            ExceptionHandlerServer.handle(e, res.getString("msgError"));
            return result;
        }
        finally {
            if (proxyPL != null) {
                proxyPL.endProcess(session);
            }
        }
        return result;
    }

    /**
     * The map's first key is the remit batch. A negative ID means it has not been stored yet, so a
     * new batch is created and linked to the transaction's receivable; otherwise the stored batch
     * is reloaded into the same object.
     */
    public RemitBatch getRemitBatch(HashMap cctsPerRB, BusinessUnit bu, CreditCardTransaction creditCardTransaction) throws ServerArchipelException {
        RemitBatch remit = (RemitBatch) cctsPerRB.keySet().iterator().next();

        if (remit.getID() < 0) {
            remit = processNewRemitBatch(creditCardTransaction.getArtransaction().getID(), creditCardTransaction.getArtransaction().getAmount(), bu);
        }
        else {
            pdRemitBatch.load(remit);
        }
        return remit;
    }

    /**
     * Stores the credit card settings and creates them instead when no stored row exists yet.
     */
    @Override
    public <T extends PersistentObject> void resetPassword(T creditCardDto) throws ServerArchipelException {
        try {
            billingService.genericStore(creditCardDto);
        }
        catch (NoDataFoundException nf) {
            billingService.genericCreate(creditCardDto);
        }
    }



    /**
     * The new batch starts with this one transaction's amount and is built with remit status code
     * "2"; the ID returned by create is what links the receivable to the batch.
     */
    protected RemitBatch processNewRemitBatch(long arTransactionID, double amount, BusinessUnit bu) throws ServerArchipelException {
        RemitBatch remitb = buildNewRemitBatch(bu, amount, "2");
        long remitBatchID = pdRemitBatch.create(remitb);
        pdARTransaction.updateRemitBatchForARTrans(arTransactionID, remitBatchID);
        return remitb;
    }

    /**
     * The batch is dated today and its status is looked up from the given code.
     */
    protected RemitBatch buildNewRemitBatch(BusinessUnit bu, double amount, String remitStatusCode) throws ServerArchipelException {
        RemitBatch remitb = new RemitBatch();
        remitb.setBusinessUnit(bu);
        remitb.setBatchDate(java.sql.Date.valueOf(java.time.LocalDate.now()));
        remitb.setTotalAmount(amount);
        remitb.setStatus(new Status(getRemitStatus(remitStatusCode)));
        return remitb;
    }

    /**
     * Copies the gateway's profile, merchant, reference, authorization and message fields onto the
     * stored record and stamps the export time with now. Approval status 1 sets record status 2,
     * and any other value sets status 3. The record is stored and returned.
     */
    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
    public CreditCardTransaction updateCreditCardTransactionAferEPayRun(CreditCardTransaction responseTransaction) throws ServerArchipelException {
        CreditCardTransaction originalCreditCardTransaction = new CreditCardTransaction(responseTransaction.getID());
        pdCreditCardTransaction.load(originalCreditCardTransaction);
        originalCreditCardTransaction.setProfileNumber(responseTransaction.getProfileNumber());
        originalCreditCardTransaction.setMerchantID(responseTransaction.getMerchantID());
        originalCreditCardTransaction.setLastExportTimestamp(Timestamp.valueOf(LocalDateTime.now()));
        originalCreditCardTransaction.setRespDateTime(responseTransaction.getRespDateTime());
        originalCreditCardTransaction.setTxRefNum(responseTransaction.getTxRefNum());
        originalCreditCardTransaction.setTxRefldx(responseTransaction.getTxRefldx());
        originalCreditCardTransaction.setAuthorizationCode(responseTransaction.getAuthorizationCode());
        originalCreditCardTransaction.setApprovalStatus(responseTransaction.getApprovalStatus());
        if (originalCreditCardTransaction.getApprovalStatus() == 1) {
            originalCreditCardTransaction.setStatus(2);
        }
        else {
            originalCreditCardTransaction.setStatus(3);
        }
        originalCreditCardTransaction.setRespCodeMessage(responseTransaction.getRespCodeMessage());
        originalCreditCardTransaction.setProcStatusMessage(responseTransaction.getProcStatusMessage());
        pdCreditCardTransaction.store(originalCreditCardTransaction);
        return originalCreditCardTransaction;
    }

    /**
     * The stored record is updated first, so the approval check and the returned status come from
     * the persisted copy. Only approved transactions are linked to a remit batch and get a payment
     * applied.
     */
    public int processARTransactionsAfterSettleRun(CreditCardTransaction creditCardTransaction, BusinessUnit bu, ScheduledProcessLogFile logProcessing, ProxyCallbackProgressListener proxyPL, HashMap cctsPerRB)
            throws ServerArchipelException, IOException {

        CreditCardTransaction originalCreditCardTransaction = self(this).updateCreditCardTransactionAferEPayRun(creditCardTransaction);

        if (originalCreditCardTransaction.getApprovalStatus() == 1) {
            addToLog(logProcessing, proxyPL, res.getString("msgEBizApproved"), 1);
            try {
                RemitBatch remit = getRemitBatch(cctsPerRB, bu, originalCreditCardTransaction);
                pdARTransaction.updateRemitBatchForARTrans(originalCreditCardTransaction.getArtransaction().getID(), remit.getID());
                applyPayment(originalCreditCardTransaction, logProcessing, proxyPL);
            }
            catch (ServerArchipelException e) {
                addToLog(logProcessing, proxyPL, res.getString("msgCreditCardApprovedNotProcessed"), 3);
                throw e;
            }

        }
        else {
            // The rejection text is taken from the gateway response passed in, not from the
            // reloaded record.
            addToLog(logProcessing, proxyPL, res.getString("msgEBizRejected") + " " + creditCardTransaction.getRespCodeMessage(), 3);
        }

        if (proxyPL != null) {
            proxyPL.incrementBar();
        }

        return originalCreditCardTransaction.getApprovalStatus();
    }

    /**
     * Document type 1 applies cash to the invoice, and type 2 applies cash to the statement only
     * when the payment covers the discounted amount. Transactions with no invoice header, or with
     * any other type, apply nothing. The applied amount passed on always starts at 0.
     */
    protected void applyPayment(CreditCardTransaction creditCardTransaction, ScheduledProcessLogFile logProcessing, ProxyCallbackProgressListener proxyPL) throws ServerArchipelException, IOException {
        if (creditCardTransaction.getInvoiceHeader() == null)
            return;
        double appliedAmount = 0;
        if (creditCardTransaction.getInvoiceHeader().getDocumentType() == 1) {
            applyCashForInvoice(logProcessing, proxyPL, creditCardTransaction, appliedAmount, creditCardTransaction.getArtransaction().getAmount());
        }
        else if (creditCardTransaction.getInvoiceHeader().getDocumentType() == 2) {
            // verify statement discount -> go and get the IHEI

            pdInvoiceHeader.getDiscountInfoFromIHEI(creditCardTransaction.getInvoiceHeader());
            // The discount is rounded to the currency's invoice decimals. For example, a prebilled
            // amount of 200.00 with a 2 percent discount gives 4.00, so a payment of 196.00 or
            // more is applied.
            double invoiceDiscount = ABSUtil.round(creditCardTransaction.getInvoiceHeader().getPreBilledAmount() * creditCardTransaction.getInvoiceHeader().getPaymentDiscount() / 100.0, creditCardTransaction.getInvoiceHeader().getCurrency().getInvoiceAmountDecimals());

            if (creditCardTransaction.getArtransaction().getAmount() >= (creditCardTransaction.getInvoiceHeader().getPreBilledAmount() - invoiceDiscount)) {
                applyCashForStatement(creditCardTransaction, appliedAmount, creditCardTransaction.getArtransaction().getAmount());
            }
            else {
                // A short statement payment is logged at level 3 with the transaction status, and
                // nothing is applied.
                addToLog(logProcessing, proxyPL, res.getString("msgErrPaymentAmounLesThanStatement") + " " + getCCTStatusDescription(creditCardTransaction.getStatus()) + " " + res.getString("msgErrResponseNotProcessed"),
                        3);
            }
        }
    }

    /**
     * Builds an unsaved refund record with origin 2 that points at the original transaction, its
     * invoice and its receivable. It takes the merchant, reference, refund amount and messages
     * from the response. Approval 1 gives status 2, and anything else gives status 4.
     */
    protected CreditCardTransaction buildRefundCreditCardTransaction(CreditCardTransaction originalCreditCardTransaction, CreditCardTransaction responseTransaction) {
        CreditCardTransaction refundCreditCardTransaction = new CreditCardTransaction();
        refundCreditCardTransaction.setBusinessUnit(session.getCurrentBusinessUnit());
        refundCreditCardTransaction.setCreationDate(java.sql.Date.valueOf(java.time.LocalDate.now()));
        refundCreditCardTransaction.setOrigin(2);
        refundCreditCardTransaction.setInvoiceHeader(originalCreditCardTransaction.getInvoiceHeader());
        refundCreditCardTransaction.setArtransaction(originalCreditCardTransaction.getArtransaction());
        refundCreditCardTransaction.setProfileNumber("0");
        refundCreditCardTransaction.setMerchantID(responseTransaction.getMerchantID());
        refundCreditCardTransaction.setLastExportTimestamp(Timestamp.valueOf(LocalDateTime.now()));
        refundCreditCardTransaction.setRetryTrace(0);

        refundCreditCardTransaction.setRefundAmount(responseTransaction.getRefundAmount());
        refundCreditCardTransaction.setOriginalTransaction(originalCreditCardTransaction);

        refundCreditCardTransaction.setTxRefNum(responseTransaction.getTxRefNum());
        refundCreditCardTransaction.setTxRefldx(responseTransaction.getTxRefldx());
        // Requires an authorization code of at least six characters, because substring(0, 6)
        // throws StringIndexOutOfBoundsException on shorter codes and keeps only the first six.
        refundCreditCardTransaction.setAuthorizationCode(responseTransaction.getAuthorizationCode().substring(0, 6));
        if (responseTransaction.getApprovalStatus() == 1) {
            refundCreditCardTransaction.setStatus(2);
        }
        else {
            refundCreditCardTransaction.setStatus(4);
        }

        refundCreditCardTransaction.setRespCodeMessage(responseTransaction.getRespCodeMessage());
        refundCreditCardTransaction.setProcStatusMessage(responseTransaction.getProcStatusMessage());
        return refundCreditCardTransaction;
    }

    /**
     * Uses a separate client built from the given settings, so the bean's own wsClient is not
     * replaced. If the token test throws and the handler returns, the method returns null.
     */
    @Override
    public <T extends PersistentObject> String testCredentials(T creditCardDto) throws ServerArchipelException {

        USAEpayService testWsClient = new USAEpayService(creditCardDto, AppServer.getInstance().getServerVersion());

        try {
            return testWsClient.testSecurityToken();
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e, res.getString("msgError"));
        }
        return null;
    }

    /**
     * Only an approved refund unapplies earlier cash and creates receivables; a rejected one is
     * stored as a refund record with no other change.
     */
    protected void processARTransactionsAfterRefundRun(ProxyCallbackProgressListener proxyPL, CreditCardTransaction originalCreditCardTransaction, BusinessUnit bu, ScheduledProcessLogFile logProcessing,
            CreditCardTransaction responseTransaction, String remark) throws ServerArchipelException, ProcessCancelledException, IOException {

        CreditCardTransaction refundCreditCardTransaction = buildRefundCreditCardTransaction(originalCreditCardTransaction, responseTransaction);

        boolean fullRefund = false;
        if (responseTransaction.getApprovalStatus() == 1) {
            addToLog(logProcessing, proxyPL, res.getString("msgEBizApproved"), 1);
            addToLog(logProcessing, proxyPL, res.getString("msgProcessRefund_As_UnappliedCredit"), 1);

            // For example, refunding 40 of 100 with no invoice, or with invoice type 1, unapplies
            // only the non-refund applications. Refunding exactly 100, or any amount on a type 2
            // statement, unapplies everything and counts as full. Other combinations unapply
            // nothing and count as partial.
            if (refundCreditCardTransaction.getRefundAmount() < originalCreditCardTransaction.getArtransaction().getAmount()
                    && (originalCreditCardTransaction.getArtransaction().getInvoiceHeader() == null
                    || originalCreditCardTransaction.getArtransaction().getInvoiceHeader().getDocumentType() == 1)) {
                unapplyForPartialRefund(originalCreditCardTransaction.getArtransaction().getID());
            }
            else if (refundCreditCardTransaction.getRefundAmount() == originalCreditCardTransaction.getArtransaction().getAmount()
                    || (originalCreditCardTransaction.getArtransaction().getInvoiceHeader() != null
                    && originalCreditCardTransaction.getArtransaction().getInvoiceHeader().getDocumentType() == 2)) {
                fullUnapply(originalCreditCardTransaction.getArtransaction().getID());
                fullRefund = true;
            }
            processRefund(originalCreditCardTransaction, remark, refundCreditCardTransaction, fullRefund);
        }
        else {
            pdCreditCardTransaction.create(refundCreditCardTransaction);
            addToLog(logProcessing, proxyPL, res.getString("msgEBizRejected") + refundCreditCardTransaction.getRespCodeMessage(), 1);
        }
    }

    /**
     * Transaction type usage 2 is used for full refunds and 3 for partial ones. The debit
     * receivable is created first, so the refund record can reference it before it is stored.
     */
    protected void processRefund(CreditCardTransaction originalCreditCardTransaction, String remark, CreditCardTransaction refundCreditCardTransaction, boolean fullRefund) throws ServerArchipelException {
        ARTransactionType transactionType = fullRefund ? pdARTransactionType.getARTransactionTypeForUsage(2, false)
                : pdARTransactionType.getARTransactionTypeForUsage(3, false);

        ARTransaction refundTransaction = createRefundARTransaction(refundCreditCardTransaction, remark, transactionType);
        refundCreditCardTransaction.setArtransaction(refundTransaction);

        pdCreditCardTransaction.create(refundCreditCardTransaction);
        // The original receivable is the credit side and the new debit is the debit side of the
        // refund application; discount applications are then reversed.
        applyRefund(originalCreditCardTransaction.getArtransaction(), refundTransaction);
        applyRefundDiscounts(originalCreditCardTransaction);
    }

    /**
     * Unapplies every cash application currently applied to the credit receivable, including
     * earlier refunds.
     */
    protected void fullUnapply(long creditARTransactionID) throws ServerArchipelException {
        List<CashApplication> cashApplicationList = pdCashApplication.getAppliedCashApplications(creditARTransactionID);
        for (CashApplication cashApplication : cashApplicationList) {
            storeUnnapliedCashApplication(cashApplication);
        }

    }

    /**
     * Creates and stores a debit receivable for the transaction's customer, currency and business
     * unit with payment type 9 and origin 9. Its amount is the passed transaction's refund amount,
     * and the generated ID is set on the returned object.
     */
    protected ARTransaction createRefundARTransaction(CreditCardTransaction creditCardTransaction, String remark, ARTransactionType transactionType) throws ServerArchipelException {
        ARTransaction refundTransaction = new ARTransaction();
        refundTransaction.setARTransactionType(transactionType);
        refundTransaction.setBusinessUnit(creditCardTransaction.getBusinessUnit());
        refundTransaction.setBillToCustomerLinK(creditCardTransaction.getArtransaction().getBillToCustomerLinK());
        refundTransaction.setArtransactionDate(java.sql.Date.valueOf(java.time.LocalDate.now()));
        refundTransaction.setDebitCredit("D");
        refundTransaction.setCurrency(creditCardTransaction.getArtransaction().getCurrency());
        refundTransaction.setAmount(creditCardTransaction.getRefundAmount());
        refundTransaction.setPaymenttype(9);
        refundTransaction.setRemark(remark);
        refundTransaction.setProcessBusinessUnitID(creditCardTransaction.getBusinessUnit());
        refundTransaction.setOriginalArtransaction(-1);
        refundTransaction.setOrigin(9);
        refundTransaction.setID(pdARTransaction.create(refundTransaction));

        return refundTransaction;
    }

    /**
     * Records an applied cash application dated now by the session user. Its amount equals the
     * debit's amount, its unapply fields are cleared and its origin is 5.
     */
    protected void applyRefund(ARTransaction creditARTransaction, ARTransaction refundARTransaction) throws ServerArchipelException {
        CashApplication caRefund = new CashApplication();
        caRefund.setCreditARTransaction(creditARTransaction);
        caRefund.setDebitARTransaction(refundARTransaction);
        caRefund.setApplyDate(java.sql.Date.valueOf(java.time.LocalDate.now()));
        caRefund.setApplyTimestamp(Timestamp.valueOf(LocalDateTime.now()));
        caRefund.setApplySystemUserID(session.getSysUserProfile().getID());
        caRefund.setAmount(refundARTransaction.getAmount());
        caRefund.setUnapplyDate(null);
        caRefund.setUnapplyTimestamp(null);
        caRefund.setUnapplySystemUserID(-1);
        caRefund.setUnapplied_YN(false);
        caRefund.setOrigin((byte) 5);
        pdCashApplication.create(caRefund);
    }

    /**
     * Unlike fullUnapply, this leaves refund applications applied, so an earlier refund stays
     * matched against the credit.
     */
    protected void unapplyForPartialRefund(long creditARTransactionID) throws ServerArchipelException {
        List<CashApplication> cashApplicationList = pdCashApplication.getAppliedCashApplicationsNoRefund(creditARTransactionID);
        for (CashApplication cashApplication : cashApplicationList) {
            storeUnnapliedCashApplication(cashApplication);
        }
    }

    /**
     * For each discount credit applied to the original receivable, the application is unapplied
     * and a debit is created and applied against that discount's credit receivable, with the
     * "Refund" remark. Receivables without an invoice header are skipped.
     */
    protected void applyRefundDiscounts(CreditCardTransaction originalCreditCardTransaction) throws ServerArchipelException {

        ARTransactionType transactionType = pdARTransactionType.getARTransactionType("D", 4,
                "N");
        ARTransaction originalDebitTransaction = originalCreditCardTransaction.getArtransaction();
        if (originalDebitTransaction.getInvoiceHeader() != null) {
            List<CashApplication> discountCashApplicationList = pdCashApplication.getDiscountCreditList(originalDebitTransaction.getID());
            for (CashApplication discountCashApplication : discountCashApplicationList) {
                storeUnnapliedCashApplication(discountCashApplication);

                // The debit amount comes from the original transaction's refund amount, not from
                // the discount application's amount.
                ARTransaction refundDebitTransaction = createRefundARTransaction(originalCreditCardTransaction, res.getString("Refund"), transactionType);
                applyRefund(discountCashApplication.getCreditARTransaction(), refundDebitTransaction);

            }
        }
    }

    /**
     * Marks the application unapplied, with today's date, the current timestamp and the session
     * user, and stores it; the application itself is kept.
     */
    protected void storeUnnapliedCashApplication(CashApplication cashApplication) throws ServerArchipelException {
        cashApplication.setUnapplied_YN(true);
        cashApplication.setUnapplyDate(java.sql.Date.valueOf(java.time.LocalDate.now()));
        cashApplication.setUnapplyTimestamp(Timestamp.valueOf(LocalDateTime.now()));
        cashApplication.setUnapplySystemUserID(session.getSysUserProfile().getID());
        pdCashApplication.store(cashApplication);

    }

    /**
     * Changes only the status code of the stored transaction, under its own REQUIRES_NEW
     * annotation; refundTransactions calls it through self(this).
     */
    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
    public void updateCreditCardTransactionStatus(long creditCardTransactionID, int statusCode) throws ServerArchipelException {

        pdCreditCardTransaction.updateCreditCardTransactionStatus(creditCardTransactionID, statusCode);
    }

}
