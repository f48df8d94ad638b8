package obvatia.bl.billing;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.invgen.InvoiceGeneratorDirectEU;
import obvatia.bl.invgen.InvoiceGeneratorDirectUS;
import obvatia.bl.invgen.InvoiceParametersForDirectDTO;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDCurrencyExchangeRate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class BillingMgr extends GenericManager implements IBillingMgr {

    private transient IPDInvoiceHeader pdInvoiceHeader;
    private transient IPDCurrencyExchangeRate pdCurrencyExchangeRate;


    /**
     * Returns true when the new mechanism ran, or when the old one returned a non-null invoice
     * list.
     */
    public boolean generateRCInvoices(CallbackObject pl, int sortingType, ArrayList routeControls, boolean invoices,
                                      boolean soilTickets, boolean routeList, boolean exportSoilTickets, String dialogCode) throws ServerArchipelException {
        try {
            // REDESIGN is read from the refreshed properties file on each call, so a change takes
            // effect without restart; it defaults to YES. TEST first runs both mechanisms side by
            // side, then still falls through: since TEST is not YES, the old mechanism runs once
            // more and its result is returned.
            String propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN", "YES");
            if ("TEST".equalsIgnoreCase(propertyRedesign))
                generateTwoInvoicesForSamePeriodRedesignedandOldMechanism(pl, sortingType, routeControls, invoices,
                        soilTickets, routeList, exportSoilTickets, dialogCode);

            if ("YES".equalsIgnoreCase(propertyRedesign)) {
                generateRCInvoices_New(pl, sortingType, routeControls, invoices,
                        soilTickets, routeList, exportSoilTickets, dialogCode);
                return true;
            } else {
                return generateRCInvoices_OldMechanism(pl, sortingType, routeControls, invoices,
                        soilTickets, routeList, exportSoilTickets, dialogCode);
            }
        } catch (ProcessCancelledException pce) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }


    @AbsTransactional(batchMode = true)
    public void generateTwoInvoicesForSamePeriodRedesignedandOldMechanism(CallbackObject pl, int sortingType, ArrayList<RouteControl> routeControls, boolean invoices, boolean soilTickets,
                                                                          boolean routeList, boolean exportSoilTickets, String dialogCode) throws ServerArchipelException {
        InvoiceDirectGenerator invoiceDirectGenerator = Main.getBean(InvoiceDirectGenerator.class);
        // Deep copies are taken before the old generator runs, because that run can change the
        // RouteControl objects, and the new mechanism must see the state from before either run.
        ArrayList routeControlCopy = new ArrayList<>();
        for (RouteControl r : routeControls) {
            RouteControl rcCopy = (RouteControl) r.makeCopy();
            routeControlCopy.add(rcCopy);
        }
        // The old generator runs with commits suppressed so its writes stay uncommitted until the
        // rollback that follows; noCommit is a static flag on ServerMgr, so it is not reset if
        // generateRCInvoices throws.
        ServerMgr.noCommit = true;
        ArrayList<InvoiceHeader> invoiceList = invoiceDirectGenerator.generateRCInvoices(pl, sortingType, routeControls, invoices,
                soilTickets, routeList, exportSoilTickets, dialogCode);
        ServerMgr.noCommit = false;
        // Discards everything the old generator wrote, so the new mechanism below starts from the
        // same data; the returned InvoiceHeader objects stay in memory and are re-saved after.
        Transaction.rollback();

        // Runs in its own transaction (REQUIRES_NEW), so its result is committed apart from the
        // re-saved old-mechanism invoices below.
        generateWithNewMechanism(pl, sortingType, routeControlCopy, invoices, soilTickets, routeList, exportSoilTickets, dialogCode);

        if (invoiceList == null)
            return;

        for (InvoiceHeader ih : invoiceList) {
            try {
                ih.setInvoiceComments("Old_Mechanism");
                // Number 0 is passed for each re-saved old invoice; comments mark it
                // "Old_Mechanism" so both results for the same period can be told apart.
                ih.setInvoiceNumber(0L);
                invoiceDirectGenerator.createInvoiceHeaderAndLines(ih, null, null);
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "Can not commit Old Mechanism");
            }
        }

        Transaction.commit();
    }

    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW)
    public void generateWithNewMechanism(CallbackObject pl, int sortingType, ArrayList<RouteControl> routeControls, boolean invoices, boolean soilTickets,
                                         boolean routeList, boolean exportSoilTickets, String dialogCode) throws ServerArchipelException {
        generateRCInvoices_New(pl, sortingType, routeControls, invoices,
                soilTickets, routeList, exportSoilTickets, dialogCode);
    }

    public void generateRCInvoices_New(CallbackObject pl, int sortingType, ArrayList<RouteControl> routeControls, boolean invoices, boolean soilTickets,
                                       boolean routeList, boolean exportSoilTickets, String dialogCode) throws ServerArchipelException {
        InvoiceGeneratorDirectUS invoiceGeneratorDirectUS = Main.getBean(InvoiceGeneratorDirectUS.class);
        InvoiceParametersForDirectDTO invoiceParametersForGlobalUseDTO = new InvoiceParametersForDirectDTO();
        invoiceParametersForGlobalUseDTO.setCallbackobject(pl);
        invoiceParametersForGlobalUseDTO.setSorttype(sortingType);
        invoiceParametersForGlobalUseDTO.setInvoices(invoices);
        invoiceParametersForGlobalUseDTO.setSoiltickets(soilTickets);
        invoiceParametersForGlobalUseDTO.setRoutelist(routeList);
        invoiceParametersForGlobalUseDTO.setExportsoilticket(exportSoilTickets);
        invoiceParametersForGlobalUseDTO.setDialogcode(dialogCode);
        invoiceParametersForGlobalUseDTO.setProcessingFileName("GenerateTestInvoices");
        invoiceGeneratorDirectUS.doGenerate(routeControls, invoiceParametersForGlobalUseDTO);
        // A failed cost specification for one route control is only logged, so the rest are still
        // processed.
        for (RouteControl routeControl : routeControls) {
            try {
                invoiceGeneratorDirectUS.doGenerateDpCostSpecification(routeControl);
            } catch (ServerArchipelException ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }
    }

    @AbsTransactional(batchMode = true)
    public boolean generateRCInvoices_OldMechanism(CallbackObject pl, int sortingType, ArrayList routeControls, boolean invoices, boolean soilTickets,
                                                   boolean routeList, boolean exportSoilTickets, String dialogCode) throws ServerArchipelException {
        InvoiceDirectGenerator invoiceDirectGenerator = Main.getBean(InvoiceDirectGenerator.class);
        return invoiceDirectGenerator.generateRCInvoices(pl, sortingType, routeControls, invoices,
                soilTickets, routeList, exportSoilTickets, dialogCode) != null;
    }

    @AbsTransactional
    public ArrayList generateDirectEUInvoices(CallbackObject pl, BusinessUnit invoiceBU, ArrayList routeControls,
                                              int sortingType, boolean routeList, String dialogCode) throws ServerArchipelException {
        String propertyRedesign = "NO";
        // REDESIGN_EU is separate from REDESIGN and also defaults to YES; the "NO" initial value
        // only matters if reading the file throws.
        try {
            propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN_EU", "YES");

            if ("YES".equalsIgnoreCase(propertyRedesign))
                return generateDirectEUInvoices_New(pl, invoiceBU, routeControls, sortingType, routeList, dialogCode);
            else
                return generateDirectEUInvoices_OldMechanism(pl, invoiceBU, routeControls, sortingType, routeList, dialogCode);
        } catch (ProcessCancelledException pce) {
            ExceptionHandlerServer.handleWithLogOnly(pce, dialogCode);
        } catch (IOException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, dialogCode);
        }
        // Null is returned after cancellation or a properties read failure, both logged under
        // dialogCode.
        return null;
    }

    public ArrayList generateDirectEUInvoices_New(CallbackObject pl, BusinessUnit invoiceBU, ArrayList routeControls, int sortingType,
                                                  boolean routeList, String dialogCode) throws ServerArchipelException {
        InvoiceGeneratorDirectEU invoiceGeneratorDirectEU = Main.getBean(InvoiceGeneratorDirectEU.class);
        InvoiceParametersForDirectDTO invoiceParametersForGlobalUseDTO = new InvoiceParametersForDirectDTO();
        invoiceParametersForGlobalUseDTO.setCallbackobject(pl);
        invoiceParametersForGlobalUseDTO.setSorttype(sortingType);
        invoiceParametersForGlobalUseDTO.setRoutelist(routeList);
        invoiceParametersForGlobalUseDTO.setInvoiceBU(invoiceBU);
        invoiceParametersForGlobalUseDTO.setDialogcode(dialogCode);
        invoiceParametersForGlobalUseDTO.setProcessingFileName("GenerateTestInvoices");
        return invoiceGeneratorDirectEU.doGenerate(routeControls, invoiceParametersForGlobalUseDTO);
    }

    public ArrayList generateDirectEUInvoices_OldMechanism(CallbackObject pl, BusinessUnit invoiceBU, ArrayList routeControls,
                                                           int sortingType, boolean routeList, String dialogCode) throws ServerArchipelException {
        InvoiceGenerator invoiceGenerator = Main.getBean(InvoiceGenerator.class);
        ArrayList invoicesWithLines = invoiceGenerator.generateDirectEUInvoices(pl, invoiceBU, routeControls, sortingType, routeList, dialogCode);
        Iterator it = invoicesWithLines.iterator();
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        while (it.hasNext()) {
            InvoiceHeader ih = (InvoiceHeader) it.next();
            // Lines are dropped from each header before returning, so callers receive headers
            // only.
            ih.setInvoiceLines(null);
            ArrayList ihList = pdInvoiceHeader.getExportResendPostingToAxapta(ih.getID());
            try {
                // Only the first entry returned for the header is exported; an empty or null
                // result skips the export.
                if ((ihList != null) && (ihList.size() > 0)) {
                    InvoiceHeader ihexp = (InvoiceHeader) ihList.get(0);
                    pdInvoiceHeader.export_AxaptaDK(ihexp);
                }

            } catch (Exception e) {
                billingService.showMessage(proxyPL, null, "ExportResendPostingToAxapta failed");
                ExceptionHandlerServer.handleWithLogOnly(e, getResourceBundle().getString("msgError1"));
            }
        }
        return invoicesWithLines;
    }

    /**
     * startdate is a long converted with ABSUtil.fromLongToDate; true only when at least one
     * exchange rate exists for the currency pair on that date. Any error is handled and reported
     * as false.
     */
    public boolean existsCurrency(long currencyID, long customerInvoiceCurrencyID, long startdate) throws ServerArchipelException {

        Date d = ABSUtil.fromLongToDate(startdate);
        try {
            return !pdCurrencyExchangeRate.getExchangeRateForCurrenciesAndDate(currencyID, customerInvoiceCurrencyID, d).isEmpty();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return false;
        }
    }
}
