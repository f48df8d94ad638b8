package obvatia.bl.billing;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CurrencyExchangeRate;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerDownPayment;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.invgen.InvoiceGeneratorDownPayment;
import obvatia.bl.invgen.InvoiceGeneratorForCorrections;
import obvatia.bl.invgen.InvoiceGeneratorPeriodical;
import obvatia.bl.invgen.InvoiceGeneratorSampleDirectUS;
import obvatia.bl.invgen.InvoiceParametersForDirectDTO;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantTaxExportSettings;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDCustomerBillingComment;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceHeaderCurrency;
import obvatia.dal.billing.IPDPlantInvoiceLineType;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDSpecialCharge;
import obvatia.dal.billing.IPDStatementLine;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.billing.IPDWebPortalPaymentSession;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCurrencyExchangeRate;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerDownPayment;
import obvatia.dal.customer.IPDCustomerDownPaymentInvLine;
import obvatia.dal.database.IPDDatabaseScriptCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dto.DTONumber;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.CreditCardTransactionUSAEPayWebProcessException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Billing manager. Among others, it holds the persistent-object accessors and
 * the delegating methods for customer down payments, sample and periodical
 * invoice generation, route returns and credit card payment handling.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class BillingMgr extends GenericManager implements IBillingMgr {

    // Persistent-object accessors.
    private transient IPDSpecialCharge pdSpecialCharge;
    private transient IPDCustomerBillingComment pdCustomerBillingComment;
	private transient IPDRouteControl pdRouteControl;
	private transient IPDPlantInvoiceLineType pdPlantInvoiceLineType;
	private transient IPDInvoiceHeader pdInvoiceHeader;
	private transient IPDCustomer pdCustomer;
	private transient IPDStatementLine pdStatementLine;
	private transient IPDCustomerActivities pdCustomerActivities;
	private transient IPDStop pdStop;
	private transient IPDCurrency pdCurrency;
	private transient IPDBusinessUnit pdBusinessUnit;
	private transient IPDRouteTransaction pdRouteTransaction;
	private transient IPDCustomerDownPayment pdCustomerDownPayment;
    private transient IPDCustomerDownPaymentInvLine pdCustomerDownPaymentInvLine;
    private transient IPDInvoiceHeaderCurrency pdInvoiceHeaderCurrency;
    private transient IPDCurrencyExchangeRate pdCurrencyExchangeRate;
    private transient IPDDatabaseScriptCustomer pdDatabaseScriptCustomer;
    private IPDWebPortalPaymentSession pdWebPortalPaymentSession;

    // Stores the stop and, if requested, updates the CNT usage report email flag of its route control.
	@AbsTransactional(doCommit = true)
    public void updateStop(Stop stop, boolean updateRouteControlEmailStatusCNT) throws ServerArchipelException {
		// The stop is stored first; the route control flag is updated only afterwards and only on
		// request.
		pdStop.store(stop);

		if (updateRouteControlEmailStatusCNT) {
			// Sets the CNT usage report email flag to true for the stop's route control; a stop
			// without a route control fails here.
			pdRouteControl.updateEmailCNTUsageRpt(stop.getRouteControl().getID(), true);
		}
	}


	/**
	 * Checks whether the given routes contain unlinked delivery notes.
	 */
	public boolean areRoutesUnlinked(ArrayList routes) throws ServerArchipelException {
		return pdRouteControl.calculateDnNotLinked(routes);
	}


	/**
	 * Loads a single customer down payment with its details.
	 */
	public PersistentObject getCustomerDownPayment(long customerID, long customerDownPaymentID) throws ServerArchipelException {
	    // Only the customer and ID are set before loading; load fills the header and loadDetails
	    // its lines, in that order.
	    CustomerDownPayment obj = new CustomerDownPayment();
	    obj.setCustomer(new Customer(customerID));
	    obj.setID(customerDownPaymentID);
	    pdCustomerDownPayment.load(obj);
        pdCustomerDownPayment.loadDetails(obj);
        return obj;
	}


	/**
	 * Deletes a customer down payment.
	 */
	@AbsTransactional(doCommit=true)
	public void deleteCustomerDownPayment(long customerDownPaymentID) throws ServerArchipelException {
	    pdCustomerDownPayment.remove(customerDownPaymentID);
	}


	/**
	 * Checks whether the given invoice line type is defined per plant.
	 */
	public boolean isInvoiceLineTypeDefinedPerPlant(int type) throws ServerArchipelException {
		return pdPlantInvoiceLineType.isInvoiceLineTypeDefinedPerPlant(type);
	}


	/**
	 * Returns the down payment history lines matching the given selection criteria.
	 */
    public ArrayList<CustomerDownPaymentInvLine> getCustomerDownPaymentHistoryLines(SelectionCriteria sc) throws ServerArchipelException {
        return pdCustomerDownPaymentInvLine.getCustomerDownPaymentHistoryLines(sc);
    }


    /**
     * Dates arrive as long values and are converted before the overlap check; the down payment's
     * own ID is passed along with the customer and cost center.
     */
    public boolean existsCustomerDownPaymentOverlap(long customerDownPaymentID, long customerID, long costCenterID, long lStartDate, long lEndDate) throws ServerArchipelException {
        java.sql.Date startDate = ABSUtil.fromLongToDate(lStartDate);
        java.sql.Date endDate = ABSUtil.fromLongToDate(lEndDate);
        return pdCustomerDownPayment.existsCustomerDownPaymentOverlap(customerDownPaymentID, customerID, costCenterID, startDate, endDate);
    }


    public boolean existsMultiplePaymentTerms(long customerDownPaymentID, long customerID, long paymentTermsID) throws ServerArchipelException {
       return pdCustomerDownPayment.existsMultiplePaymentTerms(customerDownPaymentID, customerID, paymentTermsID);
    }


    public boolean isCustDebtor(long cust_id) throws ServerArchipelException {
        return pdCustomer.isCustDebtor(cust_id);
    }


    @AbsTransactional(doCommit = true)
    public void updateBusinessUnitInvoicePeriodCloseDate(long buId, long invoicePeriodCloseDate) throws ServerArchipelException {
        // The same close date is written to the business unit and used as the cut-off for its
        // customer activities, inside one committed transaction.
        pdBusinessUnit.updateBusinessUnitInvoicePeriodCloseDate(buId, ABSUtil.fromLongToDate(invoicePeriodCloseDate));
        pdCustomerActivities.updateCutOffDateForCustomerActivities(ABSUtil.fromLongToDate(invoicePeriodCloseDate), buId);
    }


    public boolean areThereCustomerActivitiesNotInvoced(long buId, long invoicePeriodCloseDate) throws ServerArchipelException {
        ArrayList<CustomerActivities> custActiv = pdCustomerActivities.getCustomerActivitiesNotInvoced(buId, ABSUtil.fromLongToDate(invoicePeriodCloseDate));
        // Only a null result means everything is invoiced; the list is not checked for being
        // empty, so an empty list still logs and returns true.
        if (custActiv == null) {
            return false;
        } else {
            billingService.logCustomerActivitiesNotInvoced(custActiv);
            return true;
        }
    }


    public long getMinimumCutOffDateForCurrentBusinessUnit() throws ServerArchipelException {
        return pdCustomerActivities.getMinimumCutOffDateForCurrentBusinessUnit();
    }


    public ArrayList<StatementLine> getStatementLinesForInvoiceHeaderID(long id) throws ServerArchipelException {
        SelectionCriteria sc1 = new SelectionCriteria();
        // Selects statement lines whose statementHeader matches the given invoice header ID.
        sc1.addCondition("statementHeader", 1, id, 9);
        return pdStatementLine.getCollection(sc1);
    }


    public ArrayList<InvoiceHeaderCurrency> getInvoiceHeaderCurrencies(SelectionCriteria sc) throws ServerArchipelException {
        ArrayList<InvoiceHeaderCurrency> list = null;
        try {
            list = pdInvoiceHeaderCurrency.getInvoiceHeaderCurrencies(sc);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        return list;
    }


    public ArrayList<SpecialCharge> getAllSpecialChargesForSpecialChargeControl(long customerID) throws ServerArchipelException {
        ArrayList<SpecialCharge> specialCharges = null;
        try {
            specialCharges = pdSpecialCharge.getAllSpecialChargesForSpecialChargeControl(customerID);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            specialCharges = null;
        }
        return specialCharges;
    }


    public double getExchangeRateForCurrency(CurrencyExchangeRate currentExchangeRate) throws ServerArchipelException {
        return pdCurrencyExchangeRate.getExchangeRateForCurrency(currentExchangeRate);
    }


    public boolean hasTestInvoices(long customerID) throws ServerArchipelException {
        return pdInvoiceHeader.hasTestInvoices(customerID);
    }


    /**
     * Generates sample invoices, using generateSampleInvoicesNew when the "REDESIGN"
     * property is YES (the default), otherwise the GenerateSampleInvoices bean.
     */
    @AbsTransactional(batchMode = true)
    public boolean generateSampleInvoices(CallbackObject pl, long minCustomerNumber, long maxCustomerNumber, long chainID, long masterAccountID, long deliveryDate)
                                                                                    throws ServerArchipelException {
        try {
            // The properties file is re-read on each call, so a change to REDESIGN takes effect
            // without a restart; a missing key counts as YES.
            String propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN", "YES");
            if ("YES".equalsIgnoreCase(propertyRedesign)) {
                generateSampleInvoicesNew(pl, minCustomerNumber, maxCustomerNumber, chainID, masterAccountID, deliveryDate);
                // The new path returns no result of its own, so true is returned whenever it
                // finishes without an exception.
                return true;
            } else {
                GenerateSampleInvoices bean = (GenerateSampleInvoices) Main.getBean(GenerateSampleInvoices.class);
                return bean.generateSampleInvoices(pl, minCustomerNumber, maxCustomerNumber, chainID, masterAccountID, deliveryDate);
            }
        } catch (ProcessCancelledException pce) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }


    public void generateSampleInvoicesNew(CallbackObject pl, long minCustomerNo, long maxCustomerNo,
                                                        long chainID, long masterAccountID, long deliveryDate) throws ServerArchipelException {
        InvoiceGeneratorSampleDirectUS invoiceGeneratorSample = (InvoiceGeneratorSampleDirectUS) Main
                .getBean(InvoiceGeneratorSampleDirectUS.class);
        InvoiceParametersForDirectDTO invoiceParam = new InvoiceParametersForDirectDTO();
        invoiceParam.setCallbackobject(pl);
        invoiceParam.setInvoices(true);
        invoiceParam.setDialogcode("GenerateSampleInvoices");
        invoiceParam.setProcessingFileName("GenerateSampleInvoices");
        invoiceParam.setMinCustomerNo(minCustomerNo);
        invoiceParam.setMaxCustomerNo(maxCustomerNo);
        invoiceParam.setChainID(chainID);
        invoiceParam.setMasterAccountID(masterAccountID);
        // The delivery date is converted to a date before selection; the same route control list
        // is both stored in the parameters and passed to doGenerate.
        ArrayList<RouteControl> routeControls = (ArrayList<RouteControl>) pdRouteControl.getCollectionForSampleInvoices(minCustomerNo, maxCustomerNo,
                chainID, masterAccountID, ABSUtil.fromLongToDate(deliveryDate));
        invoiceParam.setRouteControls(routeControls);
        invoiceGeneratorSample.doGenerate(routeControls, invoiceParam);
    }


    public List<Long> getSampleInvoicesForRouteControls(List<RouteControl> routeControls) throws ServerArchipelException {
        return pdInvoiceHeader.getSampleInvoicesForRouteControls(routeControls);
    }


    public List<RouteControl> getCollectionForSampleInvoices(long minCustomerNumber, long maxCustomerNumber, long chainID, long masterAccountID,
            long deliveryDateDate) throws ServerArchipelException {

        return pdRouteControl.getCollectionForSampleInvoices(minCustomerNumber, maxCustomerNumber, chainID, masterAccountID, ABSUtil
                .fromLongToDate(deliveryDateDate));
    }


    public InvoiceHeader getSampleInvoiceHeaderByNumber(long nr) throws ServerArchipelException {
        // Type code 8 selects the sample invoice header with this number.
        return (InvoiceHeader) pdInvoiceHeader.getDocumentHeaderByNumber(nr, 8);
    }


    @AbsTransactional(doCommit = true)
    public void removeAllSampleInvoices() throws ServerArchipelException {
        pdInvoiceHeader.removeAllSampleInvoices();
    }


    public boolean runInvoiceScript(CallbackObject pl, InvoiceHeader invoiceHeader, String languageCode, String reference, String comment, String filePath)
            throws ServerArchipelException {
        // The progress listener is optional; with a null callback the script runs without start
        // and end notifications.
        ProxyCallbackProgressListener proxyPL = null;
        if (pl != null) {
            proxyPL = new ProxyCallbackProgressListener(pl);
        }
        try {
            if (proxyPL != null) {
                proxyPL.startProcess();
            }
            return ((RunInvoiceDatabaseScripts) Main.getBean(RunInvoiceDatabaseScripts.class)).runInvoiceScript(proxyPL, invoiceHeader, languageCode, reference, comment, filePath);
        } catch (ProcessCancelledException pce) {
            return false;
        } catch(Exception e){
            // Other failures go to the handler; if it does not throw, the method falls through to
            // return false.
            ExceptionHandlerServer.handle(e);
        } finally {
            if(proxyPL != null) {
                proxyPL.endProcess(getSession());
            }
        }
        return false;
    }


    public List<DatabaseScript> getDatabaseScriptsForInvoice(long customerID) throws ServerArchipelException {
        return pdDatabaseScriptCustomer.getDatabaseScriptsForInvoice(customerID);
    }


    /**
     * Uses the current session's business unit, so the result depends on the caller's session.
     */
    public Currency getCurrencyForCurrentBU() throws ServerArchipelException {
        return pdCurrency.getPlantCurrencyByBU(getSession().getCurrentBusinessUnit().getID());
    }


    public ArrayList generateDownPaymentInvoice(CallbackObject pl, String dialogCode,
            InvoiceFrequency invoiceFrequency, long minCustomerNo,
            long maxCustomerNo, boolean allCustomers, long lInvoiceDate, long lDownPaymentsDate, BusinessUnit invoiceBU) throws ServerArchipelException {

        InvoiceGeneratorDownPayment invoiceGenerator = (InvoiceGeneratorDownPayment) Main.getBean(InvoiceGeneratorDownPayment.class);
        Date downPaymentsDate = ABSUtil.fromLongToDate(lDownPaymentsDate);
        Date invoiceDate = ABSUtil.fromLongToDate(lInvoiceDate);
        InvoiceParametersForPeriodicalInvoiceDTO dto = new InvoiceParametersForPeriodicalInvoiceDTO();
        dto.setCallbackobject(pl);
        dto.setInvoiceDate(invoiceDate);
        dto.setDownPaymentsDate(downPaymentsDate);
        dto.setInvoiceBU(invoiceBU);
        dto.setDialogcode(dialogCode);
        dto.setProcessingFileName("GenerateTestInvoices");

        // Customer selection passes null, 0 and false for the options not offered by this call.
        ArrayList customers =   invoiceGenerator.getCustomersToInvoice(invoiceBU, null, invoiceFrequency, minCustomerNo, maxCustomerNo, allCustomers, false, 0, false, false, null);
        invoiceGenerator.doGenerate(customers, dto);
        // Always returns null; the generated invoices are not handed back to the caller.
        return null;
    }


    public ArrayList generatePeriodicalInvoice(InvoiceParametersForPeriodicalInvoiceDTO dto) throws ServerArchipelException {
        InvoiceGeneratorPeriodical invoiceGenerator = (InvoiceGeneratorPeriodical) Main.getBean(InvoiceGeneratorPeriodical.class);
        // Passing null tells nothing about the customers here; selection is left to the generator
        // and the DTO.
        return invoiceGenerator.doGenerate(null, dto);
    }


    public ArrayList generateCorrectionInvoice(InvoiceParametersForPeriodicalInvoiceDTO dto) throws ServerArchipelException {
        InvoiceGeneratorForCorrections invoiceGenerator = (InvoiceGeneratorForCorrections) Main.getBean(InvoiceGeneratorForCorrections.class);
        invoiceGenerator.doGenerate(null, dto);
        // Always returns null, unlike generatePeriodicalInvoice, which returns the generator's
        // result.
        return null;
    }


    /**
     * Generates periodical invoices in two passes: first with the legacy InvoiceGenerator
     * bean in a rolled-back transaction, then with the new generator, committing the
     * invoices produced by the old mechanism.
     */
    @AbsTransactional(batchMode = true)
    public ArrayList generateTwoInvoicesForPeriodical(CallbackObject pl, InvoiceParametersForPeriodicalInvoiceDTO dto,
            BusinessUnit invoiceBU, Cluster cluster,
            InvoiceFrequency invoiceFrequency,
            long minCustomerNo, long maxCustomerNo,
            boolean allCustomers, long lcutOffDate,
            long lfromDate, long ltoDate,
            long linvoiceDate, boolean excludeCustomersInCluster,
            long lfromDateInAdvance, long ltoDateInAdvance,
            boolean onlySales,
            boolean pwbCustomers, int pwbSelection,
            boolean pwbClients, long minClientNo,
            long maxClientNo, boolean allClients,
            boolean onlyGenerateCorectionInv, boolean generateCreditInvoice,
            Boolean isEndOfYearInvoicing, boolean corectionsOnly,
            String dialogCode, boolean generateRevenueInvoices,
            boolean closeActivitiesForPeriod, boolean directInvoiceAllServices, RouteControl rc, RouteStop routeStop, Stop stop, long lDownPaymentsDate) throws ServerArchipelException {

        // Clears no state of its own; the flag is read elsewhere, and while it is true the legacy
        // generator below is expected not to commit, so its work can still be undone by the
        // rollback that follows.
        ServerMgr.noCommit = true;

        Date cutOffDate = ABSUtil.fromLongToDate(lcutOffDate);
        Date fromDate = ABSUtil.fromLongToDate(lfromDate);
        Date toDate = ABSUtil.fromLongToDate(ltoDate);
        Date invoiceDate = ABSUtil.fromLongToDate(linvoiceDate);
        Date fromDateInAdvance = ABSUtil.fromLongToDate(lfromDateInAdvance);
        Date toDateInAdvance = ABSUtil.fromLongToDate(ltoDateInAdvance);
        Date downPaymentsDate = ABSUtil.fromLongToDate(lDownPaymentsDate);

        InvoiceGenerator invoiceGeneratorOld = (InvoiceGenerator) Main.getBean(InvoiceGenerator.class);
        ArrayList<InvoiceHeader> invoiceList = invoiceGeneratorOld.generateInvoices(pl, invoiceBU, cluster, invoiceFrequency, minCustomerNo,
                maxCustomerNo, allCustomers, cutOffDate, fromDate, toDate, invoiceDate, excludeCustomersInCluster, fromDateInAdvance, toDateInAdvance, onlySales, pwbCustomers, pwbSelection,
                pwbClients, minClientNo, maxClientNo, allClients, onlyGenerateCorectionInv, generateCreditInvoice, isEndOfYearInvoicing, corectionsOnly, dialogCode,
                generateRevenueInvoices, closeActivitiesForPeriod, rc, routeStop, stop, directInvoiceAllServices, downPaymentsDate);

        // Reset before the rollback and the second pass so the new generator and the later commit
        // run with normal commit behaviour; if generateInvoices throws, this line is skipped and
        // the static flag stays true for every later caller.
        ServerMgr.noCommit = false;

        // Discards everything the legacy generator wrote, so the new generator starts from the
        // same data; only the in-memory InvoiceHeader objects in invoiceList survive.
        Transaction.rollback();

        InvoiceGeneratorPeriodical invoiceGenerator = (InvoiceGeneratorPeriodical) Main.getBean(InvoiceGeneratorPeriodical.class);
        // The result of the new generator is not returned; the caller receives the legacy list
        // instead.
        invoiceGenerator.doGenerate(null, dto);

        // A null list from the legacy generator means nothing is re-saved and no explicit commit
        // is issued here.
        if(invoiceList != null) {
            for (InvoiceHeader ih: invoiceList) {
                try {
                    // Marks each re-saved legacy header so it can be told apart from the headers
                    // produced by the new generator.
                    ih.setInvoiceComments("Old_Mechanism");
                    // Number 0 is set before saving so the legacy copy does not keep the number it
                    // was given in the rolled-back pass.
                    ih.setInvoiceNumber(0L);
                    invoiceGeneratorOld.saveInvoiceHeader(null, null, null, ih, "", false, true , false, false, false, false);
                } catch (Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, "Can not commit Old Mechanism");
                }
            }
            // One commit for the new generator's output and all re-saved legacy headers together.
            Transaction.commit();
        }

        return invoiceList;
    }


    public boolean existOpenTransactionsForContract(List<Long> routeControlIDList) throws ServerArchipelException {
        return pdRouteTransaction.existOpenTransactionsForContract(routeControlIDList);
    }


    public String testHuTaxToken(PlantTaxExportSettings taxSettings) throws ServerArchipelException {
        return ((HungarianTaxExportTest)Main.getBean(HungarianTaxExportTest.class)).testToken(taxSettings);
    }


    public void resendHuTaxInvoices(CallbackObject callbackObject, ArrayList<Long> invIDs) throws ServerArchipelException {
        ((HungarianTaxExport)Main.getBean(HungarianTaxExport.class)).doProcessForResend(callbackObject, invIDs);
    }


    public List<BusinessUnit> getAllProcessingBUForCustomer(long customerID) throws ServerArchipelException {
        return pdCustomerActivities.getAllProcessingBUForCustomer(customerID);
    }


    public CustomerBillingComment loadInvoiceComment(long parentID) throws ServerArchipelException {
        return pdCustomerBillingComment.loadInvoiceComment(parentID);
    }


    /**
     * Committed, since obtaining the web form URL may write state for the payment.
     */
    @AbsTransactional(doCommit=true)
    public DTONumber getEbizWebFormURL(DTOCardPaymentRequest dtoCardPaymentRequest) throws CreditCardTransactionUSAEPayWebProcessException {
        return ((ProcessCreditCardTransactionUSAEPayWeb)Main.getBean(ProcessCreditCardTransactionUSAEPayWeb.class)).getEbizWebFormURL(dtoCardPaymentRequest);
    }


    public DTOCardPaymentInfo getPaymentInfo(DTOCardPaymentRequest dtoCardPaymentRequest) throws ServerArchipelException {
        return ((ProcessCreditCardTransactionUSAEPayWeb)Main.getBean(ProcessCreditCardTransactionUSAEPayWeb.class)).getPaymentInfo(dtoCardPaymentRequest);
    }


    /**
     * Committed so that the processed payment and any handled open credits are stored together.
     */
    @AbsTransactional(doCommit=true)
    public void processEBIZPayment(Customer customer, long transactionLookupKey, long webUserId, boolean processOpenCredits) throws ServerArchipelException {
        ((ProcessCreditCardTransactionUSAEPayWeb)Main.getBean(ProcessCreditCardTransactionUSAEPayWeb.class)).processEBIZPayment(customer, transactionLookupKey, webUserId, processOpenCredits);
    }


    @AbsTransactional(doCommit=true)
    public void deleteWebPortalPaymentSession(long transactionLookupKey) throws ServerArchipelException {
        pdWebPortalPaymentSession.remove(transactionLookupKey);
    }


    public int getNumberOfItemsScannedForReturn(long routeControlID) throws ServerArchipelException {
        return pdRouteTransaction.getNumberOfItemsScannedForReturn(routeControlID);
    }


    public int getNumberOfItemsProcessedForRouteReturns(long routeControlID) throws ServerArchipelException {
        return pdRouteTransaction.getNumberOfItemsProcessedForRouteReturns(routeControlID);
    }


    public List<DTONumber> getDisplayedToScanProductsForRouteReturns(long routeControlID) throws ServerArchipelException {
        return pdRouteTransaction.getDisplayedToScanProductsForRouteReturns(routeControlID);
    }


    public List<RouteControl> getRouteControlWithPAStatusImported(long drivingDate, long plantID, long depotID) throws ServerArchipelException {
        return pdRouteControl.getRouteControlWithPAStatusImported(ABSUtil.fromLongToDate(drivingDate), plantID, depotID);
    }


    @AbsTransactional(doCommit = true)
    public void updateRouteTransactionForRouteReturns(long routeTransactionId, int numberValue3) throws ServerArchipelException {
        pdRouteTransaction.updateRouteTransactionForRouteReturns(routeTransactionId, numberValue3);
    }

}
