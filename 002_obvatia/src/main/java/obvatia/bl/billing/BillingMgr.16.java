package obvatia.bl.billing;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.invgen.InvoiceGeneratorDirectClientInvoicesForBatches;
import obvatia.bl.invgen.InvoiceParametersForDirectInvoiceEUDTO;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDCSVExport;
import obvatia.dal.billing.IPDCreditCardTransaction;
import obvatia.dal.billing.IPDFinanceCharge;
import obvatia.dal.billing.IPDGenericInvoiceHeaderForExport;
import obvatia.dal.billing.IPDInvoiceAppendix;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDPaymentTransaction;
import obvatia.dal.billing.IPDRouteAssistantTransaction;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.product.IPDWeekStatistics;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;
import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode= ScopedProxyMode.TARGET_CLASS)
/**
 * This is the facade for the billing classes
 * All PDs are stored in here and all procedures are only implemented as calls to other classes, which are Transaction and Session controlled 
 *
 */
@AbsTransactional
public class BillingMgr extends GenericManager implements IBillingMgr {

	private transient IPDRouteControl pdRouteControl;
	private transient IPDRouteStop pdRouteStop;
	private transient IPDInvoiceHeader pdInvoiceHeader;
	private transient IPDInvoiceLine pdInvoiceLine;

	private transient IPDARTransaction pdARTransaction;
	private transient IPDARTransactionType pdARTransactionType;
	private transient IPDFinanceCharge pdFinanceCharge;
	private transient IPDInvoiceAppendix pdInvoiceAppendix;
	private transient IPDCreditCardTransaction pdCreditCardTransaction; 
	private transient IPDBusinessUnit pdBusinessUnit;
	private transient IPDGenericInvoiceHeaderForExport pdGenericInvoiceHeaderForExport;
	private transient IPDCSVExport pdCSVExport;
	private transient IPDWeekStatistics pdWeekStatistics;
	private transient IPDRouteAssistantTransaction pdRouteAssistantTransaction;
	private transient IPDPaymentTransaction pdPaymentTransaction;
	
	
	public ArrayList generateDirectClientInvoicesForBatches(CallbackObject pl, BusinessUnit invoiceBU, ArrayList batches, long linvoiceDate, String calledFromDialog) throws ServerArchipelException{
		InvoiceGenerator invoiceGenerator = null;
		Date invoiceDate = null;


		try {
			// The property file is re-read on every call, so switching REDESIGN_EU takes effect
			// without a restart. A missing key counts as "YES" and selects the new generator; only
			// an explicit other value keeps the old one.
			String propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN_EU", "YES");

			if("YES".equalsIgnoreCase(propertyRedesign))
				return generateDirectClientInvoicesForBatches_New(pl, invoiceBU, batches, linvoiceDate, calledFromDialog);

			invoiceDate = ABSUtil.fromLongToDate(linvoiceDate);


			invoiceGenerator = Main.getBean(InvoiceGenerator.class);		




			return invoiceGenerator.generateDirectClientInvoicesForBatches(pl,invoiceBU,batches, invoiceDate, calledFromDialog);

		}
		catch(Exception ex){ 
			ExceptionHandlerServer.handle(ex);
			return null;
		}


	}
	
	/**
	 * Builds the parameter object for the batch generator and returns the invoices it produced.
	 * The date arrives as a long and is converted once here. The processing file name is always
	 * "GenerateTestInvoices", whatever the dialog.
	 */
	public ArrayList generateDirectClientInvoicesForBatches_New(CallbackObject pl, BusinessUnit invoiceBU, ArrayList batches, 
			long invoiceDate, String calledFromDialog) throws ServerArchipelException{
		InvoiceGeneratorDirectClientInvoicesForBatches invoiceGenerator =  Main.getBean(InvoiceGeneratorDirectClientInvoicesForBatches.class);
		InvoiceParametersForDirectInvoiceEUDTO invoiceParametersDTO = new InvoiceParametersForDirectInvoiceEUDTO();
		invoiceParametersDTO.setCallbackobject(pl);
		invoiceParametersDTO.setInvoiceDate(ABSUtil.fromLongToDate(invoiceDate));
		invoiceParametersDTO.setProcessingFileName("GenerateTestInvoices");
		invoiceParametersDTO.setInvoiceBU(invoiceBU);
		invoiceParametersDTO.setDialogcode(calledFromDialog);
		invoiceGenerator.doGenerate(batches, invoiceParametersDTO);
		
		// The result is read from the generator after doGenerate, so the bean obtained above must
		// be the same instance that ran the generation.
		return invoiceGenerator.getInvoices();
	}

	public ArrayList getInvoicesToPrintForBatches(ArrayList batches) throws ServerArchipelException {
		return pdInvoiceHeader.getInvoicesToPrintForBatches(batches);
	}

	/**
	 * Collects the write-offs behind the debit transactions that a transaction was applied to,
	 * keyed by debit AR transaction ID. For a payment the map may be empty but is never null;
	 * otherwise the result is null when no write-off list is returned for debitARTransactionID.
	 */
	public HashMap getWriteOffTransForUnappyPayment(long artrans_ID, boolean isPayment, long debitARTransactionID) throws ServerArchipelException {
		HashMap debitTransWithWriteOffs = null;  //key is debit artans ID, value is ArrayList of writeoffs for this artrans
		ArrayList arWriteOffs = null;
		ARTransaction at = null;
		ArrayList appliedDebits = null;
		
		// The result of this lookup is not used; the branches below depend only on the arguments
		// passed in.
		pdARTransaction.getMinInfo(artrans_ID);

		if (isPayment) { 
			 debitTransWithWriteOffs = new HashMap();
			 arWriteOffs = null;
			 // The second argument 0L is passed unchanged; every debit applied to the payment is
			 // visited in turn.
			 appliedDebits = pdARTransaction.getAppliedDebits(artrans_ID,0L);
	
			 if (appliedDebits!=null) { 
				Iterator it = appliedDebits.iterator();
				while (it.hasNext()) { 
					at = (ARTransaction) it.next();
	
					arWriteOffs = pdARTransaction.getWriteOffTransaction(at.getID(),false);
	
					// Debits with no write-offs are left out of the map, so a missing key means
					// "nothing to undo" for that debit.
					if (arWriteOffs!=null && arWriteOffs.size()>0) { 
						debitTransWithWriteOffs.put(at.getID(),arWriteOffs);
					}
				}
			}
		} else { 
			 // When the transaction is not a payment, only the one given debit is looked up and
			 // artrans_ID plays no part in the result.
			 ArrayList atCredit = pdARTransaction.getWriteOffTransaction(debitARTransactionID,false);
			 if (atCredit!=null) { 
				// debitTransWithWriteOffs is always null on this path, so this check always
				// creates the map.
				if(debitTransWithWriteOffs==null) { 
					debitTransWithWriteOffs = new HashMap();
				}

				debitTransWithWriteOffs.put(debitARTransactionID,atCredit);
				
			} 
		}
		return debitTransWithWriteOffs;
	}

	public ArrayList getARTransactionsForOpenChargesInApplyCash(SelectionCriteria sc) throws ServerArchipelException {
		return pdARTransaction.getARTransactionsForOpenChargesInApplyCash(sc);
	}

	@AbsTransactional(doCommit = true)
	public void prepareCSVExport(InvoiceHeader invoiceHeader, long csvExportSessionNo, int decimals, 
								  int appendixCsvType) throws ServerArchipelException {
		ExportInvoiceAppendixToCSV exportInvoiceAppendixToCSV = Main.getBean(ExportInvoiceAppendixToCSV.class);
		exportInvoiceAppendixToCSV.prepareExport(invoiceHeader, csvExportSessionNo, decimals, appendixCsvType);	
	}

	@AbsTransactional(doCommit = true)
	public void exportToCSV(long csvExportSessionNo) throws ServerArchipelException {
		ExportInvoiceAppendixToCSV exportInvoiceAppendixToCSV = Main.getBean(ExportInvoiceAppendixToCSV.class);
		exportInvoiceAppendixToCSV.resetValuesForExportToCostsPerWearerCSV();
		exportInvoiceAppendixToCSV.exportToCSV(csvExportSessionNo);	
	}

	public long getCsvExportSessionNo() throws ServerArchipelException {
		return pdCSVExport.getCsvExportSessionNo();
	}

	
	@AbsTransactional(doCommit = true)
	public void exportInvoicesClieop03(CallbackObject co, ArrayList selectedBUs, java.util.Date fromInvoiceDate, java.util.Date toInvoiceDate, 
			long fromInvoiceNumber, long toInvoiceNumber, java.util.Date processDate, boolean reSend) throws ServerArchipelException
	{
		ProxyCallbackProgressListenerWithLogger proxy = null;

		try {
			proxy = new ProxyCallbackProgressListenerWithLogger(co,  "ExportAutomaticCollectionFileClieop03Form", 
					   											"ExportAutomaticCollectionFileClieop03", getSession(), true);
			
			ExportAutomaticCollectionFileClieop03 exporter = Main.getBean(ExportAutomaticCollectionFileClieop03.class);
			exporter.initialize(proxy);
			exporter.startExport(selectedBUs, fromInvoiceDate, toInvoiceDate, fromInvoiceNumber, toInvoiceNumber, processDate, reSend);
		}
		catch (Exception ex) {
			if(proxy != null) proxy.endProcess(getSession());
			ExceptionHandlerServer.handle(ex);
		}
	}


	public DTOExportData getRecordsForExportWeekStatistics(CallbackObject co, ArrayList allBuIDs, 
			long minBillTo, long maxBillTo, int rWeek, int year) throws ServerArchipelException 
	{
		ProxyCallbackProgressListenerWithLogger proxy = null;
		DTOExportData data = null;

		try {
			proxy = new ProxyCallbackProgressListenerWithLogger(co,  "ExportWeekStatistics", "ExportWeekStatistics", getSession(), true);
			
			data = pdWeekStatistics.getRecordsForExportWeekStatistics(allBuIDs, minBillTo, maxBillTo, rWeek, year);
		}
		catch (Exception ex) {
			if(proxy != null) {
				proxy.endProcess(getSession());
				ExceptionHandlerServer.handle(ex);
			}
		}
		return data;
	}

	public ArrayList<CostCenterInvoiceLine> getCostCenterInvoiceLines(long invoiceLineID) throws ServerArchipelException { 
		return pdInvoiceLine.getCostCenterInvoiceLines(invoiceLineID);
	}

	public long getCostCenterIdFromCostCenterInvoiceLines(long invoiceHeaderID) throws ServerArchipelException { 
		return pdInvoiceLine.getCostCenterIdFromCostCenterInvoiceLines(invoiceHeaderID);
	}

	@AbsTransactional(doCommit = true)
	public void removeFinanceChargesForCustomer() throws ServerArchipelException {
		pdFinanceCharge.removeFinanceChargesForCustomer();
	}

	/**
	 * Returns the date of the outstanding finance charges converted to a long, for clients that
	 * exchange dates as longs.
	 */
	public long existOutstandingFinanceChargesForCustomer() throws ServerArchipelException {
		return ABSUtil.fromDateToLong(pdFinanceCharge.existOutstandingFinanceChargesForCustomer());
	}

	public ArrayList getDetailsAllRouteControls(SelectionCriteria sc) throws ServerArchipelException{
		return pdRouteControl.dynamicGetCollection(sc);
	}

	public RouteAssistantTransaction loadRATforPermanentStopChange(long rat_ID) throws ServerArchipelException {
		return pdRouteAssistantTransaction.loadRATforPermanentStopChange(rat_ID);
	}

	public ArrayList getRouteStops(long route_ID, long dateActive) throws ServerArchipelException {
		return pdRouteAssistantTransaction.getRouteStops(route_ID, ABSUtil.fromLongToDate(dateActive));
	}

	@AbsTransactional(doCommit = true)
	public void createNewPermanentRouteStop(RouteAssistantTransaction rat) throws ServerArchipelException
	{
		pdRouteStop.createNewPermanentRouteStop(rat);
	}

	public PersistentObject getPaymentTransaction(long id) throws ServerArchipelException{
		PaymentTransaction pt = new PaymentTransaction(id);
		pdPaymentTransaction.load(pt);
		return pt;
	}

	public ArrayList getAllPaymentTransactions(SelectionCriteria sc, boolean isNew, 
			boolean isCorrected, boolean isError, boolean isProcessed) throws ServerArchipelException{
		return pdPaymentTransaction.getCollection(sc,isNew,isCorrected,isError,isProcessed);
	}
	@AbsTransactional(doCommit = true)
	public void updatePaymentTransaction(PersistentObject obj) throws ServerArchipelException{
		PaymentTransaction pt = (PaymentTransaction) obj;
		pdPaymentTransaction.store(pt);
	}

	public void importReconciliationFile(String remark, long dialog_id) throws ServerArchipelException {
		pdInvoiceHeader.importReconciliationFile(remark, dialog_id);
	}

	public void importNotReconciliatedPayments(String remark, long dialog_id) throws ServerArchipelException {
		pdInvoiceHeader.importNotReconciliatedPayments(remark, dialog_id);
	}

	public long exportCustomerData(long dialog_id, boolean notexported, String minbucode, String maxbucode, 
									long mincustomer, long maxcustomer, long mindate, long maxdate)throws ServerArchipelException {
		return pdInvoiceHeader.exportCustomerData(dialog_id,notexported,minbucode,maxbucode,mincustomer,
										maxcustomer, ABSUtil.fromLongToDate(mindate),ABSUtil.fromLongToDate(maxdate));
	}

	public void exportInvoiceData(boolean notexported, String minbucode, String maxbucode, long mincustomer,
			long maxcustomer, long mindate, long maxdate, long abslogprocessjobid)throws ServerArchipelException {
		pdGenericInvoiceHeaderForExport.exportInvoiceData(notexported,minbucode,maxbucode,mincustomer,
				maxcustomer, ABSUtil.fromLongToDate(mindate),ABSUtil.fromLongToDate(maxdate), abslogprocessjobid);
	}

	public void processPaymentTransaction(CallbackObject pl, ArrayList paymentTransactions, 
								String remark) throws ServerArchipelException{
		new PaymentTransactionProcedures(getSession()).processPaymentTransaction(pl, paymentTransactions, remark, pdInvoiceHeader);
	}

	public void processOpenCredit(CallbackObject pl, ArrayList paymentTransactions, 
								String remark) throws ServerArchipelException{
		new PaymentTransactionProcedures(getSession()).processOpenCredit(pl, paymentTransactions, remark, pdInvoiceHeader);
	}
	
	public boolean hasCreditedInvoiceLines(long parentInvoiceID, boolean useForPartialCrediting) throws ServerArchipelException
	{
		try { 
			return pdInvoiceHeader.hasCreditedInvoiceLines(parentInvoiceID, useForPartialCrediting);
		}
		catch(Exception ex){ 
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			return false;
		}
	}

	@AbsTransactional(doCommit = true)
	public void addManualCreditInvoiceHeader(InvoiceHeader originalInvoiceHeader, ArrayList invoiceComments, boolean isPartlyCredited) throws ServerArchipelException {
		// The ID is read but not used.
		originalInvoiceHeader.getID();
		ArrayList invLines = originalInvoiceHeader.getInvoiceLines();
		
		// only credit when the invoice lines are loaded
		if ((invLines!=null) && (invLines.size()!=0)) { 
			// false and true are passed unchanged as the second and third arguments.
			billingService.addManualCreditInvoiceHeader(originalInvoiceHeader, false, true, invoiceComments, isPartlyCredited);
		}
	}

	public ARTransactionType getARTransactionTypeForUsage(int usage, boolean credit) throws ServerArchipelException {
		ARTransactionType tt = null;
		try {
			tt = pdARTransactionType.getARTransactionTypeForUsage(usage,credit);
		}catch(Exception ex){ 
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return tt;
	}
	
	public void resendBatch(CallbackObject pl, ArrayList credicardTransactions, long buID, RemitBatch rb, String dialogCode) throws ServerArchipelException {
		// Commits explicitly, since this method has no doCommit annotation of its own. A cancelled
		// process skips the commit and is otherwise ignored.
		try {
			ProcessCreditCardTransactionsFactory.getProcessCreditCardTransaction().resendBatch(pl, credicardTransactions, buID, rb, null, dialogCode);
			Transaction.commit();
		} catch (ProcessCancelledException e) {
		}
	}
	
	@AbsTransactional(doCommit = true)
	public void refundTransactions(CallbackObject pl, ArrayList transactions, long buID, 
									ArrayList<ARTransaction> refundARTrans, boolean fullRefund, 
									double refundAmount, String remark, String dialogCode) throws ServerArchipelException
	{
		
		// A cancel by the user ends the refund quietly; the doCommit annotation still applies to
		// what was written before the cancel.
		try {
			ProcessCreditCardTransactionsFactory.getProcessCreditCardTransaction().refundTransactions(pl, transactions, buID, refundARTrans, fullRefund, 
															refundAmount, remark, null, dialogCode);
		} catch (ProcessCancelledException e) { }
	}
	
	public <T extends PersistentObject> String testCreditCardCredentials(T creditCardDto) throws ServerArchipelException {
		return ProcessCreditCardTransactionsFactory.getProcessCreditCardTransaction().testCredentials(creditCardDto);
	}
	
	@AbsTransactional(doCommit = true)
	public boolean changePasswordForSFTPAccount(long bu_id, String password, String oldPassword, 
						Timestamp currentTimestamp) throws ServerArchipelException {

		return pdBusinessUnit.changePasswordForSFTPAccount(bu_id,password, oldPassword, currentTimestamp);
	}

	public boolean existNotExportedInvStralfors(long oldDebtorID) throws ServerArchipelException{
		return pdInvoiceHeader.existNotExportedInvStralfors(oldDebtorID);
	}

	public boolean existNotExportedInvItella(long oldDebtorID) throws ServerArchipelException{
		return pdInvoiceHeader.existNotExportedInvItella(oldDebtorID);
	}
	public boolean isInvoiceLineCredited(long invLineID) throws ServerArchipelException { 
		return pdInvoiceLine.isInvoiceLineCredited(invLineID);
	}

	public boolean checkIfExistsRouteStop(int stopNumber, long dateActive, long routeID) throws ServerArchipelException
	{
		return pdRouteStop.checkIfExistsRouteStop(stopNumber,ABSUtil.fromLongToDate(dateActive),routeID);
	}
	
	/**
	 * Finalizes only the manually selected invoices. The -1L values and null arguments leave the
	 * other selection ranges unset, and the fixed flags choose this path through
	 * InvoiceFinalization. pl may be null, and progress is then not reported.
	 */
	public ArrayList finalizeInvoices(CallbackObject pl, 
			ArrayList selectedManualInvoices, 
			boolean hasWeekStatistics,
			boolean fromMaintainInvoices,
			boolean includeExternalInvoices) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL  = null;
		if (pl != null) { 
			proxyPL = new ProxyCallbackProgressListener(pl);
		}
		ArrayList	result = null;
		
		try {
			
			if(proxyPL!=null)
				proxyPL.startProcess();
			// The bar has one unit, which is advanced once after the whole finalization returns.
			if(proxyPL!=null)
				proxyPL.setNoOfUnitsBar(1);

			InvoiceFinalization invoiceFinalization = Main.getBean(InvoiceFinalization.class);
			
			result = invoiceFinalization.finalizeInvoices(
					  proxyPL,
					  selectedManualInvoices, 
					  -1L, 
					  -1L,
					  -1L, 
					  -1L, 
					  null,
					  true,
					  true,
					  false,
					  false,
					  null,
					  true,
					  false,
					  -1L,
					  -1L,
					  includeExternalInvoices,
					  false,
					  false,
					  false,
					  -1L, 
					  null, 
					  false,
					  false,
					  hasWeekStatistics,
					  fromMaintainInvoices);
			
			if(proxyPL!=null)
				proxyPL.incrementBar();
		}catch(IOException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Finalize Invoices");
			result = null;
		}
		return result;
	}
	
	public ArrayList getARTransactionForComboBox(long cct_artransID) throws ServerArchipelException {
		try{
			return pdARTransaction.getARTransactionForComboBox(cct_artransID);
		}catch(Exception ex){ 
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			return null;
		}
	}
	
	/**
	 * If the check fails, the error is logged and 1 is returned, so a failure reads as whatever 1
	 * means to the caller and not as 0.
	 */
	public int checkInvoiceNumber(long invoiceNumber, long customerID) throws ServerArchipelException { 
		try{
			return pdInvoiceHeader.checkInvoiceNumber(invoiceNumber,customerID);
		}catch(Exception ex){ 
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			return 1;
		}
	}


	/**
	 * Gets each remit batch's current count of new credit card transactions from the database and
	 * returns the first batch whose count rose above the stored one. For example, a stored count
	 * of 3 and a current count of 4 returns that batch. An empty map returns null. Map order
	 * decides which batch is returned when several grew.
	 */
	public RemitBatch checkRemitBatchContainingNewCCT(HashMap noOfCCTPerRB) throws ServerArchipelException {
		try{
			if (noOfCCTPerRB.isEmpty())
				return null;
			Map.Entry pairs;
			long x;
			Iterator it = noOfCCTPerRB.entrySet().iterator();
			while (it.hasNext()) {
				pairs = (Map.Entry) it.next();
				// If the count cannot be read, -1 is compared, and since a stored count is not
				// below -1 such a batch is never reported.
				x = -1L;
				try {
					x = pdCreditCardTransaction.getNumberOfNewCCTInARemitBatch(
						((RemitBatch) pairs.getKey()).getID());
				}catch(Exception ex){ 
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
				}
				// the remit batch now holds more new transactions than counted before
				if ((Long) pairs.getValue() < x)
					return (RemitBatch)pairs.getKey();
			}
			return null;
		}catch(Exception ex){ 
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			return null;
		}
	}

	public BusinessUnit loadBUforCreditCard(long bu_ID) throws ServerArchipelException {
		return pdBusinessUnit.loadBUforCreditCard(bu_ID);
	}

	@AbsTransactional(doCommit = true)
	public void cancelCreditCardTransaction(CallbackObject pl, CreditCardTransaction parentCreditCardTrans, 
												ARTransactionType arTransType, String remarkText, 
												int action, boolean cancelStatement, long buID, String dialogCode) 
												throws ServerArchipelException {
		try {
			ProcessCreditCardTransactionsFactory.getProcessCreditCardTransaction().cancelTransaction(pl, parentCreditCardTrans,
																									 arTransType, remarkText, 
																									 action, cancelStatement, 
																									 buID, dialogCode);
			
			// Commits at once after the cancel so the outcome is stored before returning; a cancel
			// by the user skips it.
			Transaction.commit();
		} catch (ProcessCancelledException e) { }
	}
	
	public SoilCount getSoilCountForInternalCalc(long dipID, long customerID, long ldate, 
												 boolean loadCirculatingInventory,BusinessUnit processingBU, boolean fromSoilCountEntryPerCons, 
												 boolean calledFromCleanroomBatch, long washingProcessID, long cleanroomBatchID) throws ServerArchipelException {
		SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main.getBean(SettlementAndSoilCountProcessing.class);
		return settlementAndSoilCountProcessing.getSoilCountForInternalCalc(dipID,customerID,ldate, 
				loadCirculatingInventory, processingBU, fromSoilCountEntryPerCons, calledFromCleanroomBatch, 
				washingProcessID, cleanroomBatchID);
	}
	
	public ArrayList getCollectionForDirectInvoiceAppendixes(SelectionCriteria sc) throws ServerArchipelException{
		return pdInvoiceAppendix.getCollectionForDirectInvoiceAppendixes(sc);
	}
}
