package obvatia.bl.billing;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.cache.CacheManager;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDARBalance;
import obvatia.dal.billing.IPDARTransLedgerAccounts;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDCityCounty;
import obvatia.dal.billing.IPDCustomerBillingComment;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDInvoiceAppendix;
import obvatia.dal.billing.IPDInvoiceAppendixDefinition;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDLedgerAcctsPerTurnovergroup;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDPaymentTerms;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;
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

	// --- Member fields
	// ----------------------------------------------------------------------
	private transient IPDStates pdStates;
	private transient IPDCityCounty pdCityCounty;
	private transient IPDCustomerSpecialCharge pdCustomerSpecialCharge;
	private transient IPDCustomerBillingComment pdCustomerBillingComment;
	private transient IPDRouteControl pdRouteControl;
	private transient IPDInvoiceHeader pdInvoiceHeader;
	private transient IPDInvoiceLine pdInvoiceLine;
	private transient IPDARTransaction pdARTransaction;
	private transient IPDCustomer pdCustomer;
	private transient IPDSoilTicket pdSoilTicket;
	private transient IPDARBalance pdARBalance;
	private transient IPDPackingNoteLine pdPackingNoteLine;
	private transient IPDInvoiceAppendix pdInvoiceAppendix;
	private transient IPDInvoiceAppendixDefinition pdInvoiceAppendixDefinition;
	private transient IPDLedgerAcctsPerTurnovergroup pdLedgerAcctsPerTurnovergroup;
	private transient IPDARTransLedgerAccounts pdARTransLedgerAccounts;
	private transient IPDPaymentTerms pdPaymentTerms;

	private transient IPDPackingNote pdPackingNote;

	/**
	 * Process a soil ticket in one transaction. If the route control is marked
	 * with soil count status 1, it is set to status 2, and the ticket is processed
	 * further when it is flagged as processed.
	 * 
	 * @param routeControlID the ID of the route control
	 * @param soilTicket     a SoilTicket object to be processed
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void processCompleteSoilTicket(long routeControlID, SoilTicket soilTicket) throws ServerArchipelException {

		// Mode 0 is passed on when reloading the soil quantities after a concurrent change.
		int countMode = 0;
		// If another session changed the soil ticket meanwhile, the quantities are reloaded and
		// the store is tried once more; a second RecordChangedException propagates and ends the
		// transaction.
		try {
			// store the soil ticket
			pdSoilTicket.store(soilTicket);

		} catch (RecordChangedException rce) {

			// reload the soil quantities into the soil ticket
			billingService.reloadSoilQuantities(soilTicket, countMode);

			// store the soil ticket
			pdSoilTicket.store(soilTicket);
		}

		// Reasonability is updated only after the ticket has been stored successfully.
		pdSoilTicket.updateSoilReasonability(soilTicket);

		// Only a route control in soil count status 1 is moved to status 2; any other status is
		// left untouched. The route control is loaded first so the store writes current data with
		// the new status.
		if (soilTicket.getRouteControl() != null && soilTicket.getRouteControl().getSoilcountstatus() == 1) {
			pdRouteControl.loadInfo(soilTicket.getRouteControl());
			soilTicket.getRouteControl().setSoilcountstatus(2);
			// store the new soil count status of the route control
			pdRouteControl.storeInfo(soilTicket.getRouteControl());
		}

		// Process the soil ticket into a soil count
		if (soilTicket.isProcessed()) {
			// process the complete soil count
			SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main
					.getBean(SettlementAndSoilCountProcessing.class);
			// The last argument is false; the soil count is processed only once the ticket is
			// flagged as processed.
			settlementAndSoilCountProcessing.processCompleteSoilTicket(routeControlID, soilTicket, false);
		}
	}

	/**
	 * Method to process a complete soil count.
	 * 
	 * @param soilCount   a SoilCount object to be processed
	 * @param useBatchJob if true, the processing is done in a batch job
	 * @throws ServerArchipelException
	 */
	public void processCompleteSoilCount(SoilCount soilCount, boolean useBatchJob) throws ServerArchipelException {
		// Defaults: not from a client, no cleanroom batch (-1), no customer container (null), and
		// -999 as the sterilization date.
		processCompleteSoilCount(soilCount, useBatchJob, false, -1, null, -999);
	} // processCompleteSoilCount

	/**
	 * Method to process a complete soil count.
	 * 
	 * @param soilCount         a SoilCount object to be processed
	 * @param useBatchJob       if true, the processing is done in a batch job
	 * @param fromClient        if true, the request comes from a client
	 * @param cleanroomBatchID
	 * @param customerContainer
	 * @param sterilizationDate
	 * 
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void processCompleteSoilCount(SoilCount soilCount, boolean useBatchJob, boolean fromClient,
			long cleanroomBatchID, String customerContainer, long sterilizationDate) throws ServerArchipelException {
		billingService.processCompleteSoilCount(soilCount, useBatchJob, fromClient, cleanroomBatchID, customerContainer,
				sterilizationDate);

	} // processCompleteSoilCount

	/**
	 * Returns a list of all invoice appendix definitions.
	 * 
	 * @param sc the selection criterias
	 * @return ArrayList
	 * @throws ServerArchipelException
	 */
	public ArrayList getAllInvoiceAppendixDefinitions(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList all = null;

		// Object caching is switched on for the transaction before the collection is read.
		Transaction.startCaching(CacheManager.OBJECTS);
		all = pdInvoiceAppendixDefinition.getCollection(sc);

		// A null or empty result is returned as is, so callers must accept null.
		if (all == null || all.size() == 0) {
			return all;
		}

		String companyShortName = AppServer.getInstance().getCompanyShortName();
		// An absent short name is replaced by an empty string so equalsIgnoreCase can be called on
		// it; every definition that carries a customer code is then filtered out.
		if (companyShortName == null) {
			companyShortName = "";
		}

		// check the company
		Iterator it = all.iterator();
		InvoiceAppendixDefinition iadef = null;
		while (it.hasNext()) {
			iadef = (InvoiceAppendixDefinition) it.next();

			// A definition bound to a customer code is kept only when that code matches the
			// company short name, compared case-insensitively; a definition with no customer code
			// applies to every company.
			if (iadef.getCustomerCode() != null && !companyShortName.equalsIgnoreCase(iadef.getCustomerCode())) {
				it.remove();
			}

			// check the module
			if (iadef.getModule() != null) {
				// A definition tied to a module is dropped when the application server does not
				// have that module. This check runs even when the company check above already
				// removed the element, so calling remove() a second time on the same iterator step
				// would throw IllegalStateException; keep the two checks mutually exclusive if
				// this is changed.
				if (!AppServer.getInstance().hasModule(iadef.getModule())) {
					it.remove();
				}
			}
		}

		return all;
	} // getAllInvoiceAppendixDefinitions

	/**
	 * Returns a list of all ledger accounts per turnover group.
	 * 
	 * @param sc the selection criterias
	 * @return ArrayList
	 * @throws ServerArchipelException
	 */
	public ArrayList getAllLedgerAccountsPerTournoverGroups(SelectionCriteria sc) throws ServerArchipelException {

		// Object caching is switched on before the read, as for the other collection getters.
		Transaction.startCaching(CacheManager.OBJECTS);
		return pdLedgerAcctsPerTurnovergroup.getCollection(sc);
	} // getAllLedgerAccountsPerTournoverGroups

	/**
	 * Get all cost center reports for a certain invoice line.
	 * 
	 * @param invoiceLineID the ID of the invoice line
	 * @return ArrayList the list of cost center reports
	 * @throws ServerArchipelException
	 */
	public ArrayList getCostCenterReports(long invoiceLineID) throws ServerArchipelException {
		return pdInvoiceLine.getCostCenterReports(invoiceLineID);
	} // getCostCenterReports

	/**
	 * Get all cost center report lines for a certain invoice line.
	 * 
	 * @param invoiceLineID the ID of the invoice line
	 * @return ArrayList the list of cost center report lines
	 * @throws ServerArchipelException
	 */
	public ArrayList getCostCenterReportLines(long invoiceLineID) throws ServerArchipelException {
		return pdInvoiceLine.getCostCenterReportLines(invoiceLineID);
	} // getCostCenterReportLines

	/**
	 * Reload the most basic info for a customer, so (s)he can be used in the
	 * invoicing process. The info includes:
	 * <UL>
	 * <LI>Minimal info about the customer</LI>
	 * <LI>The payment terms of the customer</LI>
	 * <LI>The special charges</LI>
	 * <LI>The invoice comment</LI>
	 * <LI>The state and the city and county tax authorities</LI>
	 * </UL>
	 * 
	 * @param customer the customer to update
	 * @return Customer
	 * @throws ServerArchipelException
	 */
	public Customer loadCustomerInfoForInvoice(Customer customer) throws ServerArchipelException {
		// Defaults to all invoice comments (false) with -999 as the date for active comments.
		return loadCustomerInfoForInvoice(customer, false, -999);
	} // loadCustomerInfoForInvoice

	/**
	 * Reload the most basic info for a customer, so (s)he can be used in the
	 * invoicing process. The info includes:
	 * <UL>
	 * <LI>Minimal info about the customer</LI>
	 * <LI>The payment terms of the customer</LI>
	 * <LI>The special charges</LI>
	 * <LI>The invoice comment</LI>
	 * <LI>The state and the city and county tax authorities</LI>
	 * </UL>
	 * 
	 * @param customer               the customer to update
	 * @param activeInvoiceComments  flag passed on when loading the invoice
	 *                               comment
	 * @param dateForActiveComments  a long presenting the date for which the
	 *                               comments will be checked
	 * @return Customer
	 * @throws ServerArchipelException
	 */
	public Customer loadCustomerInfoForInvoice(Customer customer, boolean activeInvoiceComments,
			long dateForActiveComments) throws ServerArchipelException {
		pdCustomer.loadCustomerInfoForInvoice(customer);

		// Payment terms are loaded only when billing info is present. getDebtor() itself must not
		// be null here, or this line throws a NullPointerException.
		if (customer.getDebtor().getCustomerBillingInfo() != null) {
			pdPaymentTerms.loadInfo(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms());
		}

		// The special charges are replaced wholesale by a fresh load, so any unsaved changes on
		// the customer object are lost.
		customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID(), false, false, true, true));

		// 1 stands for the invoice comment type
		customer.setInvoiceComment(pdCustomerBillingComment.loadComment(customer.getID(), 1, activeInvoiceComments,
				ABSUtil.fromLongToDate(dateForActiveComments)));

		// Tax authorities are loaded only when they are set on the customer; any of them may be
		// absent.
		if (customer.getStates() != null) {
			pdStates.load(customer.getStates());
		}
		if (customer.getCityTaxAuthority() != null) {
			pdCityCounty.load(customer.getCityTaxAuthority());
		}
		if (customer.getCountyTaxAuthority() != null) {
			pdCityCounty.load(customer.getCountyTaxAuthority());
		}

		return customer;
	} // loadCustomerInfoForInvoice

	/**
	 * This method is responsible for processing the invoices for a specific
	 * selection
	 * 
	 * @param pl A ProgressListener object on which the calling program can listen
	 *           for status.
	 * @param sc The criteria for the ARTransactions, which determine which invoices
	 *           will be processed
	 * @throws ServerArchipelException
	 */
	public void processInvoicesAll(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException {

		// The transaction DAO is switched into lock-and-update mode only while this selection is
		// read and booked; the finally block always switches it back, even when an error occurs.
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			pdARTransaction.setLockAndGetUpdateInfo(true);
			ArrayList data = pdARTransaction.getCollection(sc);
			proxyPL.startProcess();
			Main.getBean(BookkeepingSystem.class).processTransactions(proxyPL, data);

		} catch (Exception e) {
			// Errors are logged and reported through the listener message instead of being thrown,
			// so the caller sees no exception.
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			proxyPL.setMessage("Error: " + e.getMessage());
			return;
		} finally {
			pdARTransaction.setLockAndGetUpdateInfo(false);
			// endProcess is always called, whether the booking succeeds or fails.
			proxyPL.endProcess(getSession());
		}

	} // processInvoicesAll

	/**
	 * This method is responsible for processing the invoices
	 * 
	 * @param pl             A ProgressListener object on which the calling
	 *                       program can listen for status.
	 * @param arTransactions A list of ARTransaction objects that must be booked
	 */
	public void processInvoices(CallbackObject pl, ArrayList arTransactions) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);

		processInvoices(proxyPL, arTransactions);
	} // processInvoices

	/**
	 * This method is responsible for processing the invoices
	 * 
	 * @param proxyPL a ProxyCallbackProgressListener object on which the calling
	 *                program can listen for status.
	 * @param arTransactions A list of ARTransaction objects that must be booked
	 * @throws ServerArchipelException
	 */
	public void processInvoices(ProxyCallbackProgressListener proxyPL, ArrayList arTransactions)
			throws ServerArchipelException {
		try {

			// A listener that a caller has already started is not restarted, so this overload can
			// be chained inside a larger process.
			if (proxyPL != null && !proxyPL.isProcessStarted()) {
				proxyPL.startProcess();
			}
			Main.getBean(BookkeepingSystem.class).processTransactions(proxyPL, arTransactions);

		} catch (Exception e) {
			// As in processInvoicesAll, errors are swallowed after logging; the listener only gets
			// a message.
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			if (proxyPL != null) {
				proxyPL.setMessage("Error: " + e.getMessage());
			}
			return;
		} finally {
			// The process is ended only when a session exists; without one the listener is left
			// open.
			if (proxyPL != null && getSession() != null) {
				proxyPL.endProcess(getSession());
			}
		}

	} // processInvoices

	/**
	 * This method is responsible for exporting the selected transactions for a
	 * specific financial period.
	 * 
	 * @param pl
	 *                A ProgressListener object on which the calling program
	 *                can listen for status.
	 * @param period
	 *                The period for which the bookkeeping mutations must be
	 *                written.
	 * @param exportAccount
	 *                The external account that will be exported.
	 * @param sc
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void exportTransactionsExact(CallbackObject pl, int period, int exportAccount, SelectionCriteria sc)
			throws ServerArchipelException {
		// create an arraylist filled with all the ARTransactions to be exported
		Transaction.startCaching(CacheManager.OBJECTS);
		// Every transaction that matches the criteria is exported; the selection is not filtered
		// any further here.
		ArrayList arTransactions = pdARTransaction.getCollection(sc);

		Main.getBean(BookkeepingSystem.class).exportTransactionsExact(pl, arTransactions, period, exportAccount);
	} // exportTransactionsExact

	/**
	 * This method is responsible for exporting the given transactions for a
	 * specific financial period.
	 * 
	 * @param pl
	 *                A ProgressListener object on which the calling program
	 *                can listen for status.
	 * 
	 * @param arTransactions
	 * @param period
	 *                The period for which the bookkeeping mutations must be
	 *                written.
	 * @param exportAccount
	 *                The external account that will be exported.
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void exportTransactionsExact(CallbackObject pl, ArrayList arTransactions, int period, int exportAccount)
			throws ServerArchipelException {
		Main.getBean(BookkeepingSystem.class).exportTransactionsExact(pl, arTransactions, period, exportAccount);
	} // exportTransactionsExact

	/**
	 * This method is responsible for exporting the selected transactions for a
	 * specific financial period.
	 * 
	 * @param pl
	 *                A ProgressListener object on which the calling program
	 *                can listen for status.
	 * @param period
	 *                The period for which the bookkeeping mutations must be
	 *                written.
	 * @param exportAccount
	 *                The external account that will be exported.
	 * @param sc
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void exportTransactionsFibu(CallbackObject pl, int period, int exportAccount, SelectionCriteria sc)
			throws ServerArchipelException {
		// create an arraylist filled with all the ARTransactions to be exported
		Transaction.startCaching(CacheManager.OBJECTS);
		// Selection works as in the Exact export, but the transactions are handed to the Fibu
		// export.
		ArrayList arTransactions = pdARTransaction.getCollection(sc);

		Main.getBean(BookkeepingSystem.class).exportTransactionsFibu(pl, arTransactions, period, exportAccount);
	} // exportTransactionsFibu

	/**
	 * This method is responsible for exporting the given transactions for a
	 * specific financial period.
	 * 
	 * @param pl
	 *                A ProgressListener object on which the calling program
	 *                can listen for status.
	 * @param arTransactions
	 * @param period
	 *                The period for which the bookkeeping mutations must be
	 *                written.
	 * @param exportAccount
	 *                The external account that will be exported.
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void exportTransactionsFibu(CallbackObject pl, ArrayList arTransactions, int period, int exportAccount)
			throws ServerArchipelException {
		Main.getBean(BookkeepingSystem.class).exportTransactionsFibu(pl, arTransactions, period, exportAccount);
	} // exportTransactionsFibu

	/**
	 * This method is responsible for retrieving the invoice appendixes for a
	 * specific criteria.
	 * 
	 * @param clusterID         the cluster id
	 * @param invoiceFrequencyID the invoiceFrequencyID
	 * @param minCustomerNr     the minimum customer number
	 * @param maxCustomerNr     the maximum customer number
	 * @param minInvoiceNr      the minimum invoice number
	 * @param maxInvoiceNr      the maximum invoice number
	 * @param lfromDate         the date that will be used to filter the invoices
	 * @param ltoDate           the date that will be used to filter the invoices
	 * @param appendixes        the list of invoice appendixes
	 * @param excludeCustInACluster   a check if customers in a cluster must be
	 *                          excluded
	 * @param applyAppendixFrequency a check if the invoice appendix frequency has
	 *                          to be applied on the appendixes
	 * @return ArrayList
	 * @throws ServerArchipelException
	 */
	public ArrayList getInvoiceAppendixesToPrint(long clusterID, long invoiceFrequencyID, long minCustomerNr,
			long maxCustomerNr, long minInvoiceNr, long maxInvoiceNr, long lfromDate, long ltoDate, ArrayList appendixes,
			boolean excludeCustInACluster, boolean applyAppendixFrequency) throws ServerArchipelException {
		// The from and to dates are converted from long values here, before the DAO is queried.
		Date fromDate = ABSUtil.fromLongToDate(lfromDate);
		Date toDate = ABSUtil.fromLongToDate(ltoDate);

		return pdInvoiceHeader.getInvoiceAppendixesToPrint(clusterID, invoiceFrequencyID, minCustomerNr, maxCustomerNr,
				minInvoiceNr, maxInvoiceNr, fromDate, toDate, appendixes, excludeCustInACluster, applyAppendixFrequency);
	} // getInvoiceAppendixesToPrint

	/**
	 * This method is responsible for retrieving the invoice appendixes for a list
	 * of invoice headers.
	 * 
	 * @param appendixes
	 * @param invoiceHeaders
	 * @return All InvoiceAppendixes for a certain list of InvoiceHeaders
	 * @throws ServerArchipelException
	 */
	public ArrayList getInvoiceAppendixesToPrint(ArrayList appendixes, ArrayList invoiceHeaders)
			throws ServerArchipelException {

		return pdInvoiceHeader.getInvoiceAppendixesToPrint(appendixes, invoiceHeaders);
	} // getInvoiceAppendixesToPrint

	/**
	 * This method is responsible to reset the processed flag for a set of invoices.
	 * 
	 * @param transactions the collection of ARTransactions
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void resetProcessedFlag(ArrayList transactions) throws ServerArchipelException {

		pdARTransaction.resetProcessedFlag(transactions);

	} // resetProcessedFlag

	/**
	 * This method is responsible to reset the exported flag for a set of invoices.
	 * 
	 * @param sc the selection criteria of the ARTransactions
	 * @return ArrayList the list of changed ARTransactions
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public ArrayList resetExportedFlag(SelectionCriteria sc) throws ServerArchipelException {

		Transaction.startCaching(CacheManager.OBJECTS);
		// The transactions are read inside the same committing transaction in which their flags
		// are reset.
		return billingService.resetExportedFlag(pdARTransaction.getCollection(sc));
	} // resetExportedFlag

	@AbsTransactional(doCommit = true)
	public ArrayList resetExportedFlag(ArrayList transactions) throws ServerArchipelException {
		return billingService.resetExportedFlag(transactions);
	} // resetExportedFlag

	public ArrayList getARTransactionLedgerAcc(long arTransactionID) throws ServerArchipelException {
		return pdARTransLedgerAccounts.loadAll(arTransactionID);
	}

	/**
	 * Wraps the callback object in a logging progress listener and retrieves the
	 * invoices to print.
	 * 
	 * @param pl               A ProgressListener object on which the calling
	 *                         program can listen for status.
	 * @param actionType
	 * @param clusterID        the cluster id
	 * @param invoiceFrequencyID the invoiceFrequencyID
	 * @param minCustomerNr    the minimum customer number
	 * @param maxCustomerNr    the maximum customer number
	 * @param minInvoiceNr     the minimum invoice number
	 * @param maxInvoiceNr     the maximum invoice number
	 * @param lfromDate        the date that will be used to filter the invoices
	 * @param ltoDate          the date that will be used to filter the invoices
	 * @param excludeCustInACluster  a check if customers in a cluster must be
	 *                         excluded
	 * @param pwbCustomers     if true, customers with PWB invoices will be included
	 *                         in the selection
	 * @param pwbSelection
	 * @param allCustomers     if true, all customers will be selected
	 * @param pwbClients       if true, clients with PWB invoices will be included
	 *                         in the seletion
	 * @param allClients
	 * @param minClientNo
	 * @param maxClientNo
	 * @param printInvoices    a check if the invoices must be printed
	 * @param includeExternalInvoices
	 * @param includePayByInvoices
	 * @param startBusinessUnit a business unit, from which invoices must be
	 *                         considered
	 * @param dialogCode       the dialog code, so we are able to show the
	 *                         messages in the correct language
	 * @param fillWeekStatistics
	 * @param postRevenueToLedger
	 * @param finalizeRevenueInvoices
	 *                         boolean
	 * 
	 * @return ArrayList the list of invoice customers
	 * @throws ServerArchipelException
	 */
	public ArrayList getInvoicesToPrint(CallbackObject pl, int actionType, long clusterID, long invoiceFrequencyID,
			long minCustomerNr, long maxCustomerNr, long minInvoiceNr, long maxInvoiceNr, long lfromDate, long ltoDate,
			boolean exportEDIFakt, boolean excludeCustInACluster, boolean excludeManualInvoices, boolean pwbCustomers,
			int pwbSelection, boolean allCustomers, boolean pwbClients, boolean allClients, long minClientNo,
			long maxClientNo, boolean printInvoices, boolean includeExternalInvoices, boolean includePayByInvoices,
			BusinessUnit startBusinessUnit, String dialogCode, boolean fillWeekStatistics,
			boolean finalizeRevenueInvoices, boolean postRevenueToLedger, boolean downPaymentInvoices)
			throws ServerArchipelException {

		// Without a callback object no listener is created and null is passed on.
		ProxyCallbackProgressListenerWithLogger proxyPL = null;
		if (pl != null) {
			// The logger writes to the "PrintEUInvoices" log in the language given by the dialog
			// code.
			proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "PrintEUInvoices",
					getSession(), true);
		}

		return getInvoicesToPrint(proxyPL, actionType, clusterID, invoiceFrequencyID, minCustomerNr, maxCustomerNr,
				minInvoiceNr, maxInvoiceNr, lfromDate, ltoDate, exportEDIFakt, excludeCustInACluster,
				excludeManualInvoices, pwbCustomers, pwbSelection, allCustomers, pwbClients, allClients, minClientNo,
				maxClientNo, printInvoices, includeExternalInvoices, includePayByInvoices, startBusinessUnit,
				dialogCode, fillWeekStatistics, finalizeRevenueInvoices, postRevenueToLedger, downPaymentInvoices);

	} // getInvoicesToPrint

	/**
	 * Returns invoice customer object, filled with info needed for printing an
	 * invoice.
	 * 
	 * @param obj An object containing arTransaction id, and customer id link of the
	 *            customer of whom the data must be retrieved
	 * @return PersistentObject An invoiceCustomer object containing all information
	 *         for the printing of the invoice
	 * @throws ServerArchipelException
	 */
	public PersistentObject getCustomerInfoForPrint(PersistentObject obj) throws ServerArchipelException {

		return pdInvoiceHeader.getCustomerInfoForPrint(obj);
	} // getCustomerInfoForPrint

	/**
	 * Returns invoice customer object, filled with info needed for exporting an
	 * invoice.
	 * 
	 * @param obj An object containing arTransaction id of the customer of whom the
	 *            data must be retrieved
	 * @return PersistentObject An object containing the information for the export
	 *         of the invoice
	 * @throws ServerArchipelException
	 */
	public PersistentObject getInvoiceInfoForExport(PersistentObject obj) throws ServerArchipelException {
		return billingService.getInvoiceInfoForExport(obj);

	} // getInvoiceInfoForExport

	/**
	 * Returns the invoice header, filled with info needed for exporting an
	 * invoice, including its appendixes.
	 * 
	 * @param obj An invoice header
	 * @return InvoiceHeader The invoice header containing all data
	 * @throws ServerArchipelException
	 */
	public InvoiceHeader getInvoiceInfoAppendixForExport(InvoiceHeader obj) throws ServerArchipelException {
		// Retrieve Info for all lines on the invoice for this customer
		billingService.getInvoiceInfoForExport(obj);
		// The delivery note appendixes replace any appendixes already set on the header.
		ArrayList alApp = pdInvoiceAppendix.getDNAppendixesForDirectInvoice(obj.getID());
		obj.setAllAppendixes(alApp);
		return obj;
	} // getInvoiceInfoAppendixForExport

	/**
	 * Returns statement object, filled with info needed for exporting an statement.
	 * 
	 * @param statementNumber The statementnumber of the statement that must be
	 *                        exported
	 * @return PersistentObject
	 * @throws ServerArchipelException
	 */
	public PersistentObject getStatementInfoForExport(long statementNumber) throws ServerArchipelException {

		return pdInvoiceHeader.getStatementInfoForExport(statementNumber);
	} // getStatementInfoForExport

	/**
	 * Count the number of invoices to delete for the given selection criteria.
	 * 
	 * @param actionType          the action to execute
	 * @param clusterID
	 * @param invoiceFrequencyID
	 * @param minCustomerNr
	 * @param maxCustomerNr
	 * @param minInvoiceNr
	 * @param maxInvoiceNr
	 * @param lfromDate
	 * @param ltoDate
	 * @param excludeCustInACluster
	 * @param pwbCustomers
	 * @param pwbSelection
	 * @param allCustomers
	 * @param pwbClients
	 * @param allClients
	 * @param minClientNo
	 * @param maxClientNo
	 * @return the number of deletable invoices
	 * @throws ServerArchipelException
	 */
	public long countInvoicesToDelete(int actionType, long clusterID, long invoiceFrequencyID, long minCustomerNr,
			long maxCustomerNr, long minInvoiceNr, long maxInvoiceNr, long lfromDate, long ltoDate,
			boolean excludeCustInACluster, boolean pwbCustomers, int pwbSelection, boolean allCustomers,
			boolean pwbClients, boolean allClients, long minClientNo, long maxClientNo) throws ServerArchipelException {

		Date fromDate = ABSUtil.fromLongToDate(lfromDate);
		Date toDate = ABSUtil.fromLongToDate(ltoDate);

		// The final false is passed so that revenue invoices are not included in the count.
		ArrayList invoiceHeaderList = pdInvoiceHeader.getInvoicesToDelete(actionType, clusterID, invoiceFrequencyID,
				minCustomerNr, maxCustomerNr, minInvoiceNr, maxInvoiceNr, fromDate, toDate, excludeCustInACluster,
				pwbCustomers, pwbSelection, allCustomers, pwbClients, allClients, minClientNo, maxClientNo, false);
		// A null list from the DAO counts as zero invoices.
		if (invoiceHeaderList == null) {
			return 0;
		} else {
			return invoiceHeaderList.size();
		}

	} // countInvoicesToDelete

	/**
	 * Remove or restore the invoices for the given selection criteria.
	 * 
	 * @param pl                     A ProgressListener object on which the calling
	 *                               program can listen for status.
	 * @param actionType             the action to execute
	 * @param clusterID
	 * @param invoiceFrequencyID
	 * @param minCustomerNr
	 * @param maxCustomerNr
	 * @param minInvoiceNr
	 * @param maxInvoiceNr
	 * @param lfromDate
	 * @param ltoDate
	 * @param isRestore
	 * @param excludeCustInACluster
	 * @param pwbCustomers           restore or remove invoices when all or when
	 *                               customers with PWB invoices are selected
	 * @param pwbSelection           criterium to select PWB invoices
	 * @param allCustomers
	 * @param pwbClients
	 * @param allClients
	 * @param minClientNo
	 * @param maxClientNo
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void cleanupInvoices(CallbackObject pl, int actionType, long clusterID, long invoiceFrequencyID,
			long minCustomerNr, long maxCustomerNr, long minInvoiceNr, long maxInvoiceNr, long lfromDate, long ltoDate,
			boolean isRestore, boolean excludeCustInACluster, boolean pwbCustomers, int pwbSelection,
			boolean allCustomers, boolean pwbClients, boolean allClients, long minClientNo, long maxClientNo)
			throws ServerArchipelException {

		ProxyCallbackProgressListener proxyPL = null;
		if (pl != null) {
			proxyPL = new ProxyCallbackProgressListener(pl);
		}

		// Revenue invoices are never cleaned up through this overload; the last argument is always
		// false.
		cleanupInvoices(proxyPL, actionType, clusterID, invoiceFrequencyID, minCustomerNr, maxCustomerNr, minInvoiceNr,
				maxInvoiceNr, lfromDate, ltoDate, isRestore, excludeCustInACluster, pwbCustomers, pwbSelection,
				allCustomers, pwbClients, allClients, minClientNo, maxClientNo, false);
	} // cleanupInvoices

	/**
	 * Runs in its own transaction, separate from any caller's transaction, and commits
	 * independently of it.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void cleanupInvoices(ProxyCallbackProgressListener proxyPL, int actionType, long clusterID,
			long invoiceFrequencyID, long minCustomerNr, long maxCustomerNr, long minInvoiceNr, long maxInvoiceNr,
			long lfromDate, long ltoDate, boolean isRestore, boolean excludeCustInACluster, boolean pwbCustomers,
			int pwbSelection, boolean allCustomers, boolean pwbClients, boolean allClients, long minClientNo,
			long maxClientNo, boolean cleanRevenueInvoices) throws ServerArchipelException {

		Date fromDate = ABSUtil.fromLongToDate(lfromDate);
		Date toDate = ABSUtil.fromLongToDate(ltoDate);

		Main.getBean(CleanupInvoices.class).cleanupInvoices(proxyPL, actionType, clusterID, invoiceFrequencyID,
				minCustomerNr, maxCustomerNr, minInvoiceNr, maxInvoiceNr, fromDate, toDate, isRestore,
				excludeCustInACluster, pwbCustomers, pwbSelection, allCustomers, pwbClients, allClients, minClientNo,
				maxClientNo, cleanRevenueInvoices);

	} // cleanupInvoices

	public ArrayList getAllARBalances(SelectionCriteria sc) throws ServerArchipelException {

		Transaction.startCaching(CacheManager.OBJECTS);
		return pdARBalance.getCollection(sc);
	}

	/**
	 * The period is committed explicitly only when the close completes; a cancellation skips the
	 * commit and is not reported to the caller.
	 */
	public void closeFinancialPeriod(CallbackObject pl) throws ServerArchipelException {
		MaintainARBalance mairb = Main.getBean(MaintainARBalance.class);
		try {
			mairb.initialize();
			mairb.closeFinancialPeriod(pl);
			Transaction.commit();
		} catch (ProcessCancelledException e) {
			// cancelled: nothing is committed
		}
	}

	/**
	 * As with closing, the commit happens only when the reopen is not cancelled.
	 */
	public void reopenFinancialPeriod(CallbackObject pl, long arBalanceID) throws ServerArchipelException {
		MaintainARBalance mairb = Main.getBean(MaintainARBalance.class);
		try {
			mairb.initialize();
			mairb.reopenFinancialPeriod(pl, arBalanceID);
			Transaction.commit();
		} catch (ProcessCancelledException e) {
			// cancelled: nothing is committed
		}
	}

	public PackingNote getPackingNoteForSpecialOrder(long packingNoteID) throws ServerArchipelException {
		PackingNote packingNote = new PackingNote(packingNoteID);

		// load the packing note
		pdPackingNote.load(packingNote);

		// load all the lines of the packing note
		ArrayList pnlLines = pdPackingNoteLine.loadAll(packingNote.getID());

		// Returns null unless the note has invoice status 2 and the billing service accepts its
		// lines; only then is the first line read, so an empty line list must already have been
		// rejected by checkInvoiceHeader before get(0) is reached.
		if (packingNote.getInvoiceStatus() == 2 && billingService.checkInvoiceHeader(pnlLines)) {
			// get the first package note line
			PackingNoteLine pnLine = (PackingNoteLine) pnlLines.get(0);

			// With no linked invoice header the packing note is still returned, just without the
			// special order shortcut; callers must handle both a filled and an unfilled note.
			if (pnLine.getInvoiceHeader() != null) {
				// load the relevant data about the linked invoice header
				InvoiceHeader invoiceHeader = (InvoiceHeader) billingService
						.getInvoiceHeader(pnLine.getInvoiceHeader().getID());
				// The header is marked special before its extra info is loaded.
				invoiceHeader.setSpecial(true);

				pdInvoiceHeader.getInvoiceExtraInfo(invoiceHeader);

				// set the invoice header, so the special order info can be shown
				packingNote.setInvoiceHeaderShortCut(invoiceHeader);
			}

			// give back the package note (non filled or filled)
			return packingNote;
		} else {
			return null;
		}
	}

	@AbsTransactional(doCommit = true)
	public PackingNote createSpecialOrder(PackingNote packingNote, boolean updateForMinimumInvoiceAmount,
			boolean updateSpecialCharges, boolean loadAllspecialCharges) throws ServerArchipelException {

		// create a special order maintenance object
		SpecialOrderMaintenance specialOrderMaintenance = Main.getBean(SpecialOrderMaintenance.class);

		// refresh the info for the manual invoice header
		InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
		// The database info for manual invoice headers is refreshed before any special charges are
		// collected from it.
		invoiceManualMaintenance.refreshDBInfoForManualIH();

		// Requires an invoice header shortcut on the packing note; without one this throws a
		// NullPointerException.
		if (loadAllspecialCharges) {
			// set allspecialcharges for all invoice lines
			Iterator it = packingNote.getInvoiceHeaderShortCut().getInvoiceLines().iterator();
			while (it.hasNext()) {
				InvoiceLine invoiceLine = (InvoiceLine) it.next();

				invoiceLine.setAllSpecialCharges(invoiceManualMaintenance.getSpecialChargeCollection(invoiceLine));
			}
		}

		// The special order maintenance object commits its changes itself, within this committing
		// transaction.
		return specialOrderMaintenance.createSpecialOrderAndCommitChanges(packingNote, updateForMinimumInvoiceAmount,
				updateSpecialCharges);
	}

	@AbsTransactional(doCommit = true)
	public void updateSpecialOrder(PackingNote packingNote) throws ServerArchipelException {
		SpecialOrderMaintenance specialOrderMaintenance = Main.getBean(SpecialOrderMaintenance.class);

		specialOrderMaintenance.updateSpecialOrder(packingNote);
	}

}
