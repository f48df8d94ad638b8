package obvatia.bl.billing;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.customer.Cluster;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDFinanceCharge;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDStatement;
import obvatia.dal.billing.IPDStatementLine;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ReversePaymentException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

// Billing operations for invoices, statements, settlements and accounts receivable transactions.
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class BillingMgr extends GenericManager implements IBillingMgr {
	private transient IPDInvoiceHeader pdInvoiceHeader;
	private transient IPDARTransaction pdARTransaction;
	private transient IPDARTransactionType pdARTransactionType;
	private transient IPDStatementLine pdStatementLine;
	private transient IPDStatement pdStatementHeader;
	private transient IPDFinanceCharge pdFinanceCharge; 

	public ArrayList generateInvoices(CallbackObject pl, BusinessUnit invoiceBU, Cluster cluster,
			InvoiceFrequency invoiceFrequency, long minCustomerNo, long maxCustomerNo, boolean allCustomers,
			long lcutOffDate, long lfromDate, long ltoDate, long linvoiceDate, boolean excludeCustomersInCluster,
			long lfromDateInAdvance, long ltoDateInAdvance, boolean onlySales, boolean pwbCustomers, int pwbSelection,
			boolean pwbClients, long minClientNo, long maxClientNo, boolean allClients, boolean onlyGenerateCorectionInv,
			boolean generateCreditInvoice, Boolean isEndOfYearInvoicing, boolean corectionsOnly, String dialogCode,
			boolean generateRevenueInvoices, boolean closeActivitiesForPeriod, boolean directInvoiceAllServices, RouteControl rc,
			RouteStop routeStop, Stop stop, long lDownPaymentsDate) throws ServerArchipelException {
		Date cutOffDate = ABSUtil.fromLongToDate(lcutOffDate);
		Date fromDate = ABSUtil.fromLongToDate(lfromDate);
		Date toDate = ABSUtil.fromLongToDate(ltoDate);
		Date invoiceDate = ABSUtil.fromLongToDate(linvoiceDate);
		Date fromDateInAdvance = ABSUtil.fromLongToDate(lfromDateInAdvance);
		Date toDateInAdvance = ABSUtil.fromLongToDate(ltoDateInAdvance);
		Date downPaymentsDate = ABSUtil.fromLongToDate(lDownPaymentsDate);
		try {
			// REDESIGN_EU chooses the invoicing path and is reread on every call, so a change
			// takes effect without a restart. A missing key counts as "YES". Any value other than
			// YES or TEST, in any case, falls through to the InvoiceGenerator path below.
			String propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN_EU", "YES");

			if ("YES".equalsIgnoreCase(propertyRedesign)){

				// A down payments date takes priority over every other option in the YES branch.
				// None of the periodical or correction settings are used on that path.
				if (downPaymentsDate != null){
					return generateDownPaymentInvoice(pl, dialogCode, invoiceFrequency, minCustomerNo, maxCustomerNo, allCustomers, linvoiceDate, lDownPaymentsDate, invoiceBU);
				}

				InvoiceParametersForPeriodicalInvoiceDTO dto = new InvoiceParametersForPeriodicalInvoiceDTO();
				dto.setCallbackobject(pl);
				dto.setInvoiceDate(invoiceDate);
				dto.setInvoiceBU(invoiceBU);
				dto.setCluster(cluster);
				dto.setInvoiceFrequency(invoiceFrequency);
				dto.setMinCustomerNo(minCustomerNo);
				dto.setMaxCustomerNo(maxCustomerNo);
				dto.setAllCustomers(allCustomers);
				dto.setCutOffDate(cutOffDate);
				dto.setFromDate(fromDate);
				dto.setToDate(toDate);
				dto.setExcludeCustomersInCluster(excludeCustomersInCluster);
				dto.setFromDateInAdvance(fromDateInAdvance);
				dto.setToDateInAdvance(toDateInAdvance);
				dto.setOnlySales(onlySales);
				dto.setPwbCustomers(pwbCustomers);
				dto.setPwbSelection(pwbSelection);
				dto.setPwbClients(pwbClients);
				dto.setMinClientNo(minClientNo);
				dto.setMaxClientNo(maxClientNo);
				dto.setAllClients(allClients);
				dto.setOnlyGenerateCorectionInv(onlyGenerateCorectionInv);
				dto.setCorectionsOnly(corectionsOnly);
				dto.setGenerateCreditInvoice(generateCreditInvoice);
				dto.setCloseActivitiesForPeriod(closeActivitiesForPeriod);
				dto.setProcessingFileName("GenerateTestInvoices");
				dto.setDialogcode(dialogCode);
				dto.setDirectInvoiceAllServices(directInvoiceAllServices);
				dto.setRouteControl(rc);
				dto.setRouteStop(routeStop);
				dto.setStop(stop);

				// Either correction flag sends the run to correction invoicing. Only when both are
				// false is the periodical run used.
				if (onlyGenerateCorectionInv || corectionsOnly) {
					return generateCorrectionInvoice(dto);
				} else {
					return generatePeriodicalInvoice(dto);
				}
			} else if ("TEST".equalsIgnoreCase(propertyRedesign)){
				// The TEST branch builds the DTO without the close activities, dialog code, direct
				// invoice and route settings. It also passes false and nulls for direct invoicing
				// and the route control, route stop and stop, so those inputs are ignored here.
				InvoiceParametersForPeriodicalInvoiceDTO dto = new InvoiceParametersForPeriodicalInvoiceDTO();
				dto.setCallbackobject(pl);
				dto.setInvoiceDate(invoiceDate);
				dto.setInvoiceBU(invoiceBU);
				dto.setCluster(cluster);
				dto.setInvoiceFrequency(invoiceFrequency);
				dto.setMinCustomerNo(minCustomerNo);
				dto.setMaxCustomerNo(maxCustomerNo);
				dto.setAllCustomers(allCustomers);
				dto.setCutOffDate(cutOffDate);
				dto.setFromDate(fromDate);
				dto.setToDate(toDate);
				dto.setExcludeCustomersInCluster(excludeCustomersInCluster);
				dto.setFromDateInAdvance(fromDateInAdvance);
				dto.setToDateInAdvance(toDateInAdvance);
				dto.setOnlySales(onlySales);
				dto.setPwbCustomers(pwbCustomers);
				dto.setPwbSelection(pwbSelection);
				dto.setPwbClients(pwbClients);
				dto.setMinClientNo(minClientNo);
				dto.setMaxClientNo(maxClientNo);
				dto.setAllClients(allClients);
				dto.setGenerateCreditInvoice(generateCreditInvoice);
				dto.setOnlyGenerateCorectionInv(onlyGenerateCorectionInv);
				dto.setCorectionsOnly(corectionsOnly);
				dto.setProcessingFileName("GenerateTestInvoices");
				return generateTwoInvoicesForPeriodical(pl, dto, invoiceBU, cluster, invoiceFrequency, minCustomerNo,
						maxCustomerNo, allCustomers, lcutOffDate, lfromDate, ltoDate, linvoiceDate, excludeCustomersInCluster,
						lfromDateInAdvance, ltoDateInAdvance, onlySales, pwbCustomers, pwbSelection, pwbClients, minClientNo,
						maxClientNo, allClients, onlyGenerateCorectionInv, generateCreditInvoice, isEndOfYearInvoicing,
						corectionsOnly, dialogCode, generateRevenueInvoices, closeActivitiesForPeriod, false, null, null, null,
						lDownPaymentsDate);
			}
		} catch (IOException e) {
			// If the properties file cannot be read, the error is only printed and execution
			// continues to the InvoiceGenerator path, the same as for an unrecognised property
			// value.
			e.printStackTrace();
		}

		if (directInvoiceAllServices) {
			// For direct invoicing of all services, generation runs in a nested dummy session for
			// the invoice business unit. That session carries the caller's user profile, so
			// user-based checks still see the original user.
			Session ds = billingService.makeDummySession(invoiceBU);

			ds.setSysUserProfile(getSession().getSysUserProfile());

			try {
				AppServer.startNestedSession(ds);

				InvoiceGenerator invoiceGenerator = Main.getBean(InvoiceGenerator.class);

				return invoiceGenerator.generateInvoices(pl, invoiceBU, cluster, invoiceFrequency, minCustomerNo,
						maxCustomerNo, allCustomers, cutOffDate, fromDate, toDate, invoiceDate, excludeCustomersInCluster,
						fromDateInAdvance, toDateInAdvance, onlySales, pwbCustomers, pwbSelection, pwbClients, minClientNo,
						maxClientNo, allClients, onlyGenerateCorectionInv, generateCreditInvoice, isEndOfYearInvoicing,
						corectionsOnly, dialogCode, generateRevenueInvoices, closeActivitiesForPeriod, rc, routeStop, stop, directInvoiceAllServices, downPaymentsDate);
			} finally {
				// The nested session is always ended, even when generation throws, so the caller's
				// session is restored.
				AppServer.endNestedSession();
			}
		} else {
			InvoiceGenerator invoiceGenerator = Main.getBean(InvoiceGenerator.class);

			return invoiceGenerator.generateInvoices(pl, invoiceBU, cluster, invoiceFrequency, minCustomerNo, maxCustomerNo,
					allCustomers, cutOffDate, fromDate, toDate, invoiceDate, excludeCustomersInCluster, fromDateInAdvance,
					toDateInAdvance, onlySales, pwbCustomers, pwbSelection, pwbClients, minClientNo, maxClientNo,
					allClients, onlyGenerateCorectionInv, generateCreditInvoice, isEndOfYearInvoicing, corectionsOnly,
					dialogCode, generateRevenueInvoices, closeActivitiesForPeriod, rc, routeStop, stop, directInvoiceAllServices, downPaymentsDate);
		}
	}

	public void exportSoilTickets(CallbackObject progress, ArrayList routeControlIDs, boolean asc, String dialogCode)
			throws ServerArchipelException {
		Main.getBean(ExportSoilTicket.class).exportSoilTicketsFromRouteControlList(progress, routeControlIDs, asc, dialogCode);
	}


	/**
	 * Looks up an AR transaction type by debit/credit side and type number. Any failure is only
	 * logged and the caller gets null, so callers must treat null as "not found or lookup failed".
	 */
	public PersistentObject getARTransactionType(String debitCredit, int typeNumber) throws ServerArchipelException {
		try {
			return pdARTransactionType.getARTransactionType(debitCredit, typeNumber);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return null;
	}

	/**
	 * Picks a transaction type for the given usage and side, leaving out the type whose id is
	 * excludingArTransactionTypeId. As with getARTransactionType, a failed lookup is logged and
	 * yields null.
	 */
	public ARTransactionType getARTransactionTypeForUsage(int usage, String debitCredit, long excludingArTransactionTypeId) throws ServerArchipelException {
		ARTransactionType tt = null;
		try {
			tt = pdARTransactionType.getARTransactionTypeForUsage(usage, debitCredit, excludingArTransactionTypeId);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return tt;
	}

	public int getDefaultTypeNumber() throws ServerArchipelException {
		return pdARTransactionType.getDefaultTypeNumber();
	}

	@AbsTransactional(doCommit = true)
	public void applyCash(ArrayList debits, long parentTransactionID, double difference, boolean discount) throws ServerArchipelException {
		billingService.applyCash(debits, parentTransactionID, difference, discount);
	}

	public ArrayList getAppliedDebits(long artransactionID, long remitbatchID) throws ServerArchipelException {
		try {
			return pdARTransaction.getAppliedDebits(artransactionID, remitbatchID);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return null;
	}


	public void generateStatement(CallbackObject pl, boolean genFinanceCharge, long lcutOffDateFinance, int sortOn,
			long lcutOffDate, long lstatementDate, long minCustNo, long maxCustNo, long frequencyID,
			boolean includeZeroAmount, String minChainCode, String maxChainCode, long layoutID, String dialogCode, long defaultBUId) throws ServerArchipelException {
		Date cutOffDateFinance = ABSUtil.fromLongToDate(lcutOffDateFinance);

		StatementGenerator sg = Main.getBean(StatementGenerator.class);
		ProxyCallbackProgressListenerWithLogger proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode,
				"GenerateStatement", getSession(), true);
		try {
			proxyPL.startProcess();

			// Finance charges are generated before statements, so statements produced in the same
			// run can include the new charges.
			if (genFinanceCharge) {
				sg.generateFinanceChargesOnTrans(proxyPL, cutOffDateFinance);
			}

			// A sortOn of -1 means finance charges only. The method returns before any statement
			// is generated or printed, and the finally block still ends the progress process.
			if (sortOn == -1) {
				return;
			}

			// These calls go through self(this) so the REQUIRES_NEW transactions on the target
			// methods apply. Generation commits in its own transaction before printing starts, and
			// a print failure does not roll back the generated statements.
			self(this).generateStatement(sortOn, minCustNo, maxCustNo, frequencyID, includeZeroAmount, minChainCode,
					maxChainCode, layoutID, defaultBUId, sg, proxyPL, lcutOffDate, lstatementDate);
			self(this).printAndExportStatement(pl, sortOn, minCustNo, maxCustNo, frequencyID, includeZeroAmount, minChainCode,
					maxChainCode, layoutID, defaultBUId, lcutOffDate, lstatementDate, sg, proxyPL);
		} catch (Exception e) {
			// Errors are logged and reported on the progress listener rather than rethrown, so the
			// caller gets no exception from a failed run.
			ExceptionHandlerServer.handleWithLogOnly(e, "");

			proxyPL.setMessage("Error: " + e.getMessage());
		} finally {
			proxyPL.endProcess(getSession());
		}
	}

	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void printAndExportStatement(CallbackObject pl, int sortOn, long minCustNo, long maxCustNo, long frequencyID,
			boolean includeZeroAmount, String minChainCode, String maxChainCode, long layoutID, long defaultBUId, long lcutOffDate,
			long lstatementDate, StatementGenerator sg, ProxyCallbackProgressListenerWithLogger proxyPL) throws ServerArchipelException {
		Date cutOffDate = ABSUtil.fromLongToDate(lcutOffDate);
		Date statementDate = ABSUtil.fromLongToDate(lstatementDate);
		// The print invoice date is the first day of the cut-off month. For example, a cut-off of
		// the 17th gives the 1st of that same month.
		Date printInvoiceDate = ABSUtil.getDateFirstDayOfMonth(cutOffDate);
		billingService.printAndExportStatement(pl, sortOn, minCustNo, maxCustNo, frequencyID, includeZeroAmount,
				minChainCode, maxChainCode, layoutID, defaultBUId, cutOffDate, statementDate, printInvoiceDate, sg, proxyPL);
	}

	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void generateStatement(int sortOn, long minCustNo, long maxCustNo, long frequencyID, boolean includeZeroAmount,
			String minChainCode, String maxChainCode, long layoutID, long defaultBUId, StatementGenerator sg,
			ProxyCallbackProgressListenerWithLogger proxyPL, long lcutOffDate, long lstatementDate) throws ServerArchipelException {
		Date cutOffDate = ABSUtil.fromLongToDate(lcutOffDate);
		Date statementDate = ABSUtil.fromLongToDate(lstatementDate);
		// The final 0 is passed through as given to the statement generator.
		sg.generateStatementsOnTrans(proxyPL, sortOn, cutOffDate, statementDate, minCustNo, maxCustNo, frequencyID,
				includeZeroAmount, minChainCode, maxChainCode, layoutID, defaultBUId, 0);
	}


	public PersistentObject getStatementHeader(long id) throws ServerArchipelException {
		// Statements are loaded as InvoiceHeader objects. The lines are read separately by
		// matching statementHeader to the header's id.
		InvoiceHeader invoiceHeader = new InvoiceHeader(id);
		pdInvoiceHeader.loadInfo(invoiceHeader);
		pdInvoiceHeader.getInvoiceExtraInfo(invoiceHeader);
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("statementHeader", 1, Long.valueOf(invoiceHeader.getID()), 9);
		invoiceHeader.setInvoiceLines(pdStatementLine.getCollection(sc));
		return invoiceHeader;
	}


	public ArrayList getStatementsForOpenCharges(ArrayList openCharges, long billToCustomerLink_ID)
			throws ServerArchipelException {
		return pdStatementHeader.getStatementsForOpenCharges(openCharges, billToCustomerLink_ID);
	}


	public ArrayList getStatementsForReprint(long ldate, long minCustNo, long maxCustNo, int sortOn, long frequencyID,
			String minChainCode, String maxChainCode, long layoutID, long defaultBUId) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		return pdStatementHeader.getStatementsForReprint(date, minCustNo, maxCustNo, sortOn, frequencyID, minChainCode,
				maxChainCode, layoutID, defaultBUId);
	}

	public ArrayList getInvoicesToPrintForStatement(ArrayList statements,
			ArrayList<Long> printStatementCutOffDateList) throws ServerArchipelException {
		return billingService.getInvoicesToPrintForStatement(statements,
				ABSUtil.fromLongListToDateList(printStatementCutOffDateList));
	}

	public PersistentObject getInvoiceInfoForPrinting(long invoiceId) throws ServerArchipelException {
		return pdInvoiceHeader.getInvoiceInfoForPrinting(invoiceId, 1);
	}

	public void completeSoilTicket(CallbackObject pl, ArrayList routeControls, String dialogCode) throws ServerArchipelException {
		ProxyCallbackProgressListenerWithLogger proxyPL = null;

		try {
			proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "CompleteSoilTicket", getSession(), true);
			proxyPL.startProcess();
			// The progress bar counts one unit per route control and advances even when that route
			// control fails.
			proxyPL.setNoOfUnitsBar(routeControls.size());

			for (Iterator it = routeControls.iterator(); it.hasNext();) {
				RouteControl rc = (RouteControl) it.next();

				try {
					SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main.getBean(SettlementAndSoilCountProcessing.class);

					settlementAndSoilCountProcessing.completeSoilTicketsForOneRouteControl(proxyPL, rc, false);
					// Each route control commits or rolls back on its own, so earlier successes
					// stay saved when a later one fails. Other failures are swallowed and the loop
					// continues. Cancellation rolls back only the current route control and stops
					// the loop.
					Transaction.commit();
				} catch (ProcessCancelledException pce) {
					Transaction.rollback();
					break;
				} catch (Exception e) {
					Transaction.rollback();
				}

				proxyPL.incrementBar();
			}
		} finally {
			// proxyPL is assigned on the first line of the try, so it is set here unless its
			// constructor threw.
			proxyPL.endProcess(getSession());
		}
	}


	@SuppressWarnings("unchecked")
	public ArrayList completeSettlement(CallbackObject pl, long routeControlID, String dialogCode)
			throws ServerArchipelException {
		ArrayList list = new ArrayList();
		ProxyCallbackProgressListenerWithLogger proxyPL = null;

		try {
			proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "CompleteSettlement", getSession(),
					true);
			proxyPL.startProcess();

			SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main
					.getBean(SettlementAndSoilCountProcessing.class);

			// The BLUEMARTINI module flag is passed to the settlement processing. An explicit
			// commit follows because this overload has no committing transactional annotation.
			list = settlementAndSoilCountProcessing.completeSettlement(proxyPL, routeControlID,
					AppServer.getInstance().hasModule("BLUEMARTINI"));
			Transaction.commit();
		} catch (Exception e) {
			// On failure the message goes to the progress listener before the handler is called,
			// so the user sees it even if the handler throws. If the handler does not throw, the
			// returned list is whatever was assigned, possibly still empty.
			proxyPL.setMessage("Error: " + e.getMessage());
			ExceptionHandlerServer.handle(e);
		} finally {
			proxyPL.endProcess(getSession());
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	@AbsTransactional(doCommit = true)
	public ArrayList completeSettlement(CallbackObject pl, ArrayList<RouteControl> routeControlList, String dialogCode)
			throws ServerArchipelException {
		ArrayList list = new ArrayList();
		ProxyCallbackProgressListenerWithLogger proxyPL = null;

		try {
			proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "CompleteSettlement", getSession(),
					true);
			proxyPL.startProcess();

			SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main
					.getBean(SettlementAndSoilCountProcessing.class);

			list = settlementAndSoilCountProcessing.completeSettlement(proxyPL, routeControlList,
					AppServer.getInstance().hasModule("BLUEMARTINI"));
		} catch (Exception e) {
			proxyPL.setMessage("Error: " + e.getMessage());
			ExceptionHandlerServer.handle(e);
		} finally {
			proxyPL.endProcess(getSession());
		}
		return list;
	}

	public ArrayList<InvoiceHeader> getAllStatementsForWeb(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<InvoiceHeader> statements = null;

		statements = pdStatementHeader.getCollection(sc);
		ArrayList lines = null;

		// Each statement gets its lines, and an empty result is stored as null. Callers must
		// therefore check lines for null rather than for emptiness. A null or empty statement
		// collection is returned unchanged.
		if (statements != null && statements.size() > 0) {
			for (Iterator it = statements.iterator(); it.hasNext();) {
				InvoiceHeader statement = (InvoiceHeader) it.next();
				SelectionCriteria sc1 = new SelectionCriteria();

				sc1.addCondition("statementHeader", 1, Long.valueOf(statement.getID()), 9);
				lines = pdStatementLine.getCollection(sc1);

				if (lines != null && lines.size() > 0) {
					statement.setInvoiceLines(lines);
				} else {
					statement.setInvoiceLines(null);
				}
			}
		}

		return statements;
	}

	@AbsTransactional(doCommit = true)
	public void unapplyPayment(long artransactionID, HashMap debitTransWithNeutralizingWriteOffs)
			throws ServerArchipelException {
		pdARTransaction.unapplyPayment(artransactionID, debitTransWithNeutralizingWriteOffs);
	}

	@AbsTransactional(doCommit = true)
	public void reversePayment(long artransactionID, long transactionTypeID, boolean recordNsfFee, String remark)
			throws ReversePaymentException, ServerArchipelException {
		pdARTransaction.reversePayment(artransactionID, transactionTypeID, recordNsfFee, remark);
	}

	public boolean isPaymentReversed(long arTransactionID) throws ServerArchipelException {
		return pdARTransaction.isPaymentReversed(arTransactionID);
	}

	/**
	 * Returns the latest finance charge cut-off date, converted to the long form used by the
	 * callers' date parameters.
	 */
	public long getMaxCutOffDate() throws ServerArchipelException {
		return ABSUtil.fromDateToLong(pdFinanceCharge.getMaxCutOffDate());
	}
}
