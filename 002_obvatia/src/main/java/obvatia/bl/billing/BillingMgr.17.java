package obvatia.bl.billing;
import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.invgen.InvoiceGeneratorClientExcessAmounts;
import obvatia.bl.invgen.InvoiceParametersForDirectInvoiceEUDTO;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDGenericInvoiceHeaderForExport;
import obvatia.dal.billing.IPDInvoiceAppendix;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDRemitBatch;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDSoilCount;
import obvatia.dal.billing.IPDSoilCountLine;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDDivision;
import obvatia.dal.product.IPDWeekStatistics;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Business-layer facade for billing: most methods delegate to one of the injected persistence
 * objects below, and the class-level transaction annotation applies to every method unless a
 * method overrides it with its own annotation.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class BillingMgr extends GenericManager implements IBillingMgr {

    private transient IPDRouteControl pdRouteControl;

    private transient IPDRouteStop pdRouteStop;

    private transient IPDInvoiceHeader pdInvoiceHeader;

    private transient IPDInvoiceLine pdInvoiceLine;

    private transient IPDARTransaction pdARTransaction;

    private transient IPDRemitBatch pdRemitBatch;

    private transient IPDCustomer pdCustomer;

    private transient IPDProductListPerCustomer pdProductListPerCustomer;

    private transient IPDSoilTicket pdSoilTicket;

    private transient IPDSoilCount pdSoilCount;

    private transient IPDSoilCountLine pdSoilCountLine;

    private transient IPDInvoiceAppendix pdInvoiceAppendix;

    private transient IPDStop pdStop;

    private transient IPDRoute pdRoute;

    private transient IPDBusinessUnit pdBusinessUnit;

    private transient IPDDivision pdDivision;

    private transient IPDGenericInvoiceHeaderForExport pdGenericInvoiceHeaderForExport;

    private transient IPDWeekStatistics pdWeekStatistics;

    private transient IPDRouteTransaction pdRouteTransaction;

    /**
     * This method exports the all invoices
     *
     * @param pl
     * @throws ServerArchipelException
     */
    public void exportAccPac(final CallbackObject pl) throws ServerArchipelException {
        long absLogProcessJobPartID = -1;
        long absLogProcessJobID = -1;

        int settingLogDestination = -1;

        ScheduledProcessLogFile logProcessing = null;
        String folderName = null;
        final Timestamp startTimestamp = new Timestamp(System.currentTimeMillis());

        final ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);

        try {

            proxyPL.startProcess();
            proxyPL.setNoOfUnitsBar(1);

            settingLogDestination = ScheduledProcessLogFile
                .getSettingLogDestination(getSession().getCurrentBusinessUnit().getPlant());
            folderName = AppServer.getStringSettingValue("FINEXPORTDIRECTORY");
            final LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
            final ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(
                "MaintainARInvoices");
            final AbsLogProcessJob absLogProcessJob = logProcessJob
                .createAbsLogProcessJobObject(contextAbsLogprocess);

            if (absLogProcessJob != null) {
                absLogProcessJobID = absLogProcessJob.getID();
            }
            try {
                logProcessing = new ScheduledProcessLogFile("Export invoices to Accpac",
                    String.valueOf(startTimestamp), null, 0, absLogProcessJobID, settingLogDestination, folderName);
            } catch (final ServerArchipelException e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }

            // If creating the log file failed above, logProcessing is still null here and this
            // line throws a NullPointerException, which the SQLException handler below does not
            // catch.
            absLogProcessJobPartID = logProcessing.getAbsLogProcessJobPartID();
            int result;
            final Map<Integer, Object> mapResult = pdInvoiceHeader.callAccPacExport(absLogProcessJobPartID);
            // Key 5 of the procedure result holds the status code; zero means success, with key 6
            // the export file name and key 7 the invoice count, and any other code puts the error
            // text under key 4.
            result = ((Integer) mapResult.get(5)).intValue();
            if (result != 0) {

                proxyPL.setMessage((String) mapResult.get(4));

            } else {
                proxyPL.setMessage(getResourceBundle().getString("msgCreateExportFile") + " "
                    + mapResult.get(Integer.valueOf(6)) + ".");
                proxyPL.setMessage(getResourceBundle().getString("msgInvoiceExp") + mapResult.get(Integer.valueOf(7)));
            }

            proxyPL.incrementBar();
        } catch (final SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            proxyPL.endProcess(getSession());

            if (logProcessing != null) {
                logProcessing.end();
            }
        }
        return;
    }

    public boolean isBuDefinedInBusinessUnitsPerUserGroupForCurrentUser(final long businessUnitID, final long customerID)
        throws ServerArchipelException {

        return pdRemitBatch.isBuDefinedInBusinessUnitsPerUserGroupForCurrentUser(businessUnitID, customerID);

    }

    public ArrayList getCollectionForClientRestExcessAmounts(final SelectionCriteria sc)
        throws ServerArchipelException {
        // Any failure is logged only and null is returned, so callers must handle a null list.
        try {
            return pdInvoiceLine.getCollectionForClientRestExcessAmounts(sc);
        } catch (final Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return null;
        }

    }

    public void generateClientExcessAmountInvoices(final CallbackObject pl, final ArrayList customers,
        final long invoiceDate) throws ServerArchipelException {
        try {

            // The REDESIGN_EU property defaults to YES, so the new generator runs unless the
            // property is explicitly set to some other value; the properties file is reread on
            // every call.
            final String propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN_EU", "YES");
            if ("YES".equalsIgnoreCase(propertyRedesign)) {
                generateClientExcessAmountInvoices_New(pl, customers, invoiceDate);
            } else {
                generateClientExcessAmountInvoices_OldMechanism(pl, customers, invoiceDate);
            }
        } catch (final Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }

    }

    public void generateClientExcessAmountInvoices_OldMechanism(final CallbackObject pl, final ArrayList customers,
        final long invoiceDate) throws ServerArchipelException {
        final ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);

        try {
            proxyPL.startProcess();
            final InvoiceGenerator invoiceGenerator = Main.getBean(InvoiceGenerator.class);
            invoiceGenerator.generateClientExcessAmountInvoices(proxyPL, customers, ABSUtil.fromLongToDate(invoiceDate));
        } catch (final ProcessCancelledException e) {

        } catch (final Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            proxyPL.endProcess(getSession());
        }

    }

    /**
     * Unlike the old mechanism, this path does not wrap the callback in a progress listener here;
     * the callback goes into the parameter DTO and is passed to the generator.
     */
    public void generateClientExcessAmountInvoices_New(final CallbackObject pl, final ArrayList<Customer> customers,
        final long invoiceDate) throws ServerArchipelException {

        final InvoiceGeneratorClientExcessAmounts invoiceGeneratorClientExcessAmounts = Main
            .getBean(InvoiceGeneratorClientExcessAmounts.class);

        final InvoiceParametersForDirectInvoiceEUDTO invoiceParametersForClientExcessAmountsDTO = new InvoiceParametersForDirectInvoiceEUDTO();

        invoiceParametersForClientExcessAmountsDTO.setCallbackobject(pl);
        invoiceParametersForClientExcessAmountsDTO.setInvoiceDate(ABSUtil.fromLongToDate(invoiceDate));
        invoiceParametersForClientExcessAmountsDTO.setProcessingFileName("ClientExcessAmountInvoices");
        invoiceParametersForClientExcessAmountsDTO.setDialogcode("ClientExcessAmount");

        invoiceGeneratorClientExcessAmounts.doGenerate(customers, invoiceParametersForClientExcessAmountsDTO);
    }

    public ArrayList getCollectionInvoiceLineExcessAmount(final SelectionCriteria sc) throws ServerArchipelException {
        try {
            return pdInvoiceLine.getCollectionInvoiceLineExcessAmount(sc);
        } catch (final Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return null;
        }
    }

    /**
     * Saves the approval status (1 approved, 2 rejected, 0 pending) of the given route transactions
     *
     * @param list
     * @throws ServerArchipelException
     */
    @AbsTransactional(doCommit = true)
    public void saveApprovalStatusForRouteTransactions(final List<RouteTransaction> list)
        throws ServerArchipelException {
        final List<RouteTransaction> approvedRouteTransactions = new ArrayList<>();
        final List<RouteTransaction> rejectedRouteTransactions = new ArrayList<>();
        final List<RouteTransaction> pendingRouteTransactions = new ArrayList<>();
        // The three status checks are independent; a status other than 0, 1 or 2 is silently left
        // out of every group and is not saved.
        for (final RouteTransaction rt : list) {
            if (rt.getApprovalStatus() == 1) {
                approvedRouteTransactions.add(rt);
            }
            if (rt.getApprovalStatus() == 2) {
                rejectedRouteTransactions.add(rt);
            }
            if (rt.getApprovalStatus() == 0) {
                pendingRouteTransactions.add(rt);
            }
        }

        // Each non-empty group is saved in its own call, all inside the single committed
        // transaction of this method.
        if (!approvedRouteTransactions.isEmpty()) {
            pdRouteTransaction.approveRejectContractAdjustments(approvedRouteTransactions, 1);
        }
        if (!rejectedRouteTransactions.isEmpty()) {
            pdRouteTransaction.approveRejectContractAdjustments(rejectedRouteTransactions, 2);
        }
        if (!pendingRouteTransactions.isEmpty()) {
            pdRouteTransaction.approveRejectContractAdjustments(pendingRouteTransactions, 0);
        }
    }

    /**
     * Get dummy InvoiceLineExcessAmount
     */
    public InvoiceLineExcessAmount getInvoiceLineExcessAmountDummy(final long ihID) throws ServerArchipelException {
        return pdInvoiceLine.getInvoiceLineExcessAmountDummy(ihID);
    }

    /**
     * Reloads the soil lines of every soil count referenced by the lines of the given soil count
     *
     * @param soilCount
     *            - the soil count object to be loaded
     * @param loadCirculatingInventory
     * @param fromSoilCountEntryPerConsPoint
     *            if called from soil count entry per consumption point
     * @param calledFromCleanroomBatch
     *            if called from cleanroom batch creation
     * @param washingProcessID
     *            - the washing process id
     * @param cleanroomBatchID
     * @return the soil count with loaded soil lines
     * @throws ServerArchipelException
     */
    public PersistentObject getSoilCountAfterProcessingForInternalCalc(final SoilHeader soilCount,
        final boolean loadCirculatingInventory, final boolean fromSoilCountEntryPerConsPoint,
        final boolean calledFromCleanroomBatch, final long washingProcessID, final long cleanroomBatchID)
        throws ServerArchipelException {
        if (soilCount == null) {
            return null;
        }
        final ArrayList allLines = soilCount.getAllSoilLines();
        // The soil lines are cleared first and then rebuilt from the reloaded counts, so the
        // caller gets back only freshly loaded lines and never a mix of old and new ones.
        soilCount.setAllSoilLines(new ArrayList());
        final ArrayList soilCountIDs = new ArrayList();
        final SelectionCriteria sc = new SelectionCriteria();
        final SelectionCriteria.ConditionObject co = new SelectionCriteria.ConditionObject();
        // The same condition object is added once and reused; its value is overwritten for each
        // soil count before loadAll, so every query filters on that count's distribution point.
        if (fromSoilCountEntryPerConsPoint) {
            sc.addCondition(co);
            co.field = "fromSoilCountEntryPerCons";
        }
        if ((allLines != null) && (allLines.size() > 0)) {
            long soilCountID = -1;
            SoilCount soilCountTemp = null;
            for (int j = 0; j < allLines.size(); j++) {
                final SoilCountLine sclTemp = (SoilCountLine) allLines.get(j);
                // A soil count is reloaded only once: the quick check against the previous ID
                // skips consecutive lines of the same count, and the ID list catches counts that
                // reappear later in non-adjacent lines.
                if ((sclTemp.getSoilCount().getID() != soilCountID)
                    && (!soilCountIDs.contains(Long.valueOf(sclTemp.getSoilCount().getID())))) {
                    soilCountIDs.add(Long.valueOf(sclTemp.getSoilCount().getID()));
                    soilCountID = sclTemp.getSoilCount().getID();
                    soilCountTemp = new SoilCount(sclTemp.getSoilCount().getID());
                    pdSoilCount.loadInfo(soilCountTemp);
                    if (fromSoilCountEntryPerConsPoint) {
                        co.value = soilCountTemp.getDistributionPoint().getID();
                    }
                    final ArrayList soilLinesTemp = pdSoilCountLine.loadAll(sc, soilCountTemp.getID(), true, -1,
                        soilCountTemp.getDistributionPoint().getID(), soilCountTemp.getCountDate(), true,
                        calledFromCleanroomBatch, washingProcessID, cleanroomBatchID);
                    soilCountTemp.setAllSoilLines(soilLinesTemp);
                    soilCount.getAllSoilLines().addAll(soilLinesTemp);
                }
            }
        }
        return soilCount;
    }

    @AbsTransactional(doCommit = true)
    public <T extends PersistentObject> void resetPassword(final T creditcardResObj) throws ServerArchipelException {
        ProcessCreditCardTransactionsFactory.getProcessCreditCardTransaction().resetPassword(creditcardResObj);
    }

    public ArrayList getSoilCountsLinesForBagTag(final long bagTagId) throws ServerArchipelException {
        long soilCountId = 0;
        try {
            // A bag tag with no matching soil count, or any lookup error, results in null rather
            // than an exception; a non-positive ID also returns null.
            soilCountId = HelperService.getIDByCode("SOILCOUNT", "BAGTAG_ID", "SOILCOUNT_ID", Long.valueOf(bagTagId));
        } catch (final Exception e) {
            return null;
        }

        if (soilCountId > 0) {
            return pdSoilCountLine.loadAll(soilCountId);
        }
        return null;
    }

    /**
     * Export AR transactions
     *
     * @param pl
     * @throws ServerArchipelException
     */
    public void exportARExchecker(final CallbackObject pl, ArrayList arTransactions, final SelectionCriteria sc)
        throws ServerArchipelException {
        final ArrayList parameters = new ArrayList();
        final ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        try {
            proxyPL.startProcess();
            proxyPL.setNoOfUnitsBar(1);
            final long systemUser_ID = getSession().getSysUserProfile() != null
                ? getSession().getSysUserProfile().getID()
                : -1;
            final BusinessUnit bu = pdBusinessUnit
                .loadMinimalInfo(getSession().getCurrentBusinessUnit().getID());
            pdDivision.load(bu.getDivision());
            String divisionCode = bu.getDivision().getCode();
            // Division codes 1, 2 and 3 are mapped to the letters the export expects; any other
            // code is passed through unchanged.
            if (bu.getDivision().getCode().equals("1")) {
                divisionCode = "L";
            } else if (bu.getDivision().getCode().equals("2")) {
                divisionCode = "C";
            } else if (bu.getDivision().getCode().equals("3")) {
                divisionCode = "W";
            }
            // When criteria are given they replace the passed transaction list; an empty result
            // ends the method without a message, and the finally block still closes the progress
            // dialog.
            if (sc != null) {
                arTransactions = pdARTransaction.getCollection(sc);

                if ((arTransactions == null) || (arTransactions.size() == 0)) {
                    return;
                }

            }
            // Each AR transaction ID is stored as a report parameter so the export procedure can
            // read the selection by report run ID rather than receiving a list.
            final Iterator it = arTransactions.iterator();
            ReportParam rp = null;
            ARTransaction ar = null;
            String msg = null;
            while (it.hasNext()) {
                ar = (ARTransaction) it.next();
                rp = new ReportParam(ar.getID(), 0);
                rp.setNumber1Value(ar.getID());
                parameters.add(rp);
            }

            long reportRunID = -1;

            // If storing the parameters fails, reportRunID stays -1 and the export procedure is
            // still called with it.
            try {
                reportRunID = applicationAccessService.createReportParams(parameters);
            } catch (final Exception e) {
                ExceptionHandlerServer.handle(e);
            }
            int result;
            final Map<Integer, Object> map = pdGenericInvoiceHeaderForExport
                .exportARExchecker(reportRunID, divisionCode, systemUser_ID);
            // This procedure uses different keys from the AccPac export: the status is under 6,
            // the error text under 5 and the success message under 7.
            result = ((Integer) map.get(6)).intValue();
            if (result != 0) {

                proxyPL.setMessage((String) map.get(5));

            } else {
                msg = (String) map.get(7);
                proxyPL.setMessage(billingService.formatStringWithNewLine(msg));
            }
            proxyPL.incrementBar();

        } catch (final ProcessCancelledException e) {

        } catch (final SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            proxyPL.endProcess(getSession());
        }
    }

    public boolean hasInvoiceAppendixesForSalesNote(final long customerCode) throws ServerArchipelException {
        return pdInvoiceAppendix.hasInvoiceAppendixesForSalesNote(customerCode);
    }

    public ArrayList getAppendixesToPrintForInvoiceWithSC(final long invoiceID, final SelectionCriteria sc,
        final boolean reprint, final boolean exceptAcceptGiro, final boolean onlyDirect) throws ServerArchipelException {
        return pdInvoiceHeader.getAppendixesToPrintForInvoiceWithSC(invoiceID, sc, reprint, exceptAcceptGiro,
            onlyDirect);
    }

    /**
     * This method gets all the soil tickets for the routes that were selected
     *
     * @param routeControls
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getSoilTicketsForRouteControls(final ArrayList routeControls) throws ServerArchipelException {

        ArrayList soilTicketList = null;
        try {
            final ArrayList soilTicketIDList = getSoilTicketIDsForRouteControls(routeControls);
            soilTicketList = new ArrayList();
            // IDs of zero or less are skipped; a positive ID with no soil ticket aborts the whole
            // method after logging, and the outer handler then returns null.
            for (int i = 0; i < soilTicketIDList.size(); i++) {
                final long soilTicketID = ((Long) soilTicketIDList.get(i)).longValue();
                if (soilTicketID > 0) {
                    final SoilTicket st = new SoilTicket(soilTicketID);
                    try {
                        pdSoilTicket.load(st);
                    } catch (final NoDataFoundException e) {
                        ExceptionHandlerServer.addToLogOnly("Soil Ticket " + soilTicketID + " not found");
                        throw e;
                    }
                    soilTicketList.add(st);
                }
            }

            for (int i = 0; i < soilTicketList.size(); i++) {
                final SoilTicket st = (SoilTicket) soilTicketList.get(i);

                int soilTicketNo = 0;
                boolean hasRouteNumber = false, hasCustomer = false;
                if (st.getRouteControl() != null) {
                    pdRouteControl.loadInfo(st.getRouteControl());
                    pdRoute.loadInfo(st.getRouteControl().getRoute());
                    hasRouteNumber = true;
                }
                if (st.getCustomer() != null) {
                    pdCustomer.loadInfo(st.getCustomer());
                    hasCustomer = true;
                }
                // The number of soil tickets from the route stop is looked up only when the ticket
                // has both a route control and a customer; otherwise it is left unset.
                if (hasRouteNumber && hasCustomer) {
                    long routeStopID = 0;
                    try {
                        routeStopID = HelperService.getIDByCode("ROUTESTOP", "ROUTESTOP_ID", "CUSTOMER_ID",
                            Long.valueOf(st.getCustomer().getID()), "ROUTE_ID",
                            Long.valueOf(st.getRouteControl().getRoute().getID()),
                            "STOPNUMBER", Integer.valueOf(st.getRouteStopNumber()));
                        final RouteStop rs = new RouteStop(routeStopID);
                        pdRouteStop.loadInfo(rs);
                        soilTicketNo = rs.getSoilTickets();
                        st.setNoSoilTicketsFromRS(soilTicketNo);
                    } catch (final ExhaustedResultSetException ers) {
                        // no route stop for this customer, route and stop number: fall back to the stop's route stop
                        try {
                            final Stop s = new Stop(st.getStop().getID());
                            pdStop.loadInfo(s);
                            if (s.getRouteStop() != null) {
                                final RouteStop rs = new RouteStop(s.getRouteStop().getID());
                                pdRouteStop.loadInfo(rs);
                                soilTicketNo = rs.getSoilTickets();
                                st.setNoSoilTicketsFromRS(soilTicketNo);
                            }
                        } catch (final ExhaustedResultSetException e) {
                            // If the stop has no route stop either, the ticket keeps its default
                            // count and the loop goes on to the next ticket.
                            continue;
                        }
                    }
                }
            }
            return soilTicketList;
        } catch (final ServerArchipelException ex) {

            ExceptionHandlerServer.handle(ex);
        }

        return null;
    }

    public DTOExportData getRecordsForExportWeekStatisticsPerWeek(final CallbackObject co, final ArrayList allBuIDs,
        final long minBillTo, final long maxBillTo, final int fromWeek, final int fromYear, final int toWeek,
        final int toYear) throws ServerArchipelException {
        ProxyCallbackProgressListenerWithLogger proxy = null;
        DTOExportData data = null;
        try {

            proxy = new ProxyCallbackProgressListenerWithLogger(co, "ExportWeekStatistics", "ExportWeekStatistics",
                getSession(), true);

            data = pdWeekStatistics.getRecordsForExportWeekStatisticsPerWeek(allBuIDs, minBillTo, maxBillTo, fromWeek,
                fromYear, toWeek, toYear);

        } catch (final Exception ex) {
            if (proxy != null) {
                proxy.endProcess(getSession());
            }
        }
        return data;
    }

    /**
     * Returns route controls for a specific route range and delivery date
     *
     * @param minRouteNo
     * @param maxRouteNo
     * @param ldeliveryDate
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList<RouteControl> getRouteControlsForRouteRangeAndDate(final long minRouteNo, final long maxRouteNo,
        final long ldeliveryDate) throws ServerArchipelException {
        // The delivery date arrives as a long and is converted to a SQL date before the query.
        final Date ddeliveryDate = ABSUtil.fromLongToDate(ldeliveryDate);
        return pdRouteControl.getRouteControlsForRouteRangeAndDate(minRouteNo, maxRouteNo, ddeliveryDate);
    }

    /**
     * Checks if the specified Product List per Customer is already defined in Seasonal Delivery lists.
     *
     * @param plpcID
     * @return
     * @throws ServerArchipelException
     */
    public boolean existsSDLForPLPC(final long plpcID) throws ServerArchipelException {
        return pdProductListPerCustomer.existsSDLForPLPC(plpcID);
    }

    /**
     * Updates the flag "To be sent and show on Web" for the specified invoice headers
     *
     * @param invoiceHeaders
     * @throws ServerArchipelException
     */
    @AbsTransactional(doCommit = true)
    public void updateInvoiceHeadersForShowOnWeb(final ArrayList<InvoiceHeader> invoiceHeaders)
        throws ServerArchipelException {
        pdInvoiceHeader.updateInvoiceHeadersForShowOnWeb(invoiceHeaders);
    }

    public ArrayList<InvoiceHeader> getChildrenForConsolidatedInvoices(final long parentInvoiceID)
        throws ServerArchipelException {
        return pdInvoiceHeader.getChildrenForConsolidatedInvoices(parentInvoiceID);
    }
}
