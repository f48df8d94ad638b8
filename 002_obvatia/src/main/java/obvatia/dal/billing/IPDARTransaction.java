/*
 * Declares the AR transaction data access beyond the generic operations of IPersistenceDelegate:
 * queries of open, dated, applied and related debit and credit transactions, payment reversal and
 * unapplying, flag resets, tax lookups, and updates after cash applications and on AR balances.
 * Most queries return a raw ArrayList, so callers must cast the elements; a few later methods
 * return typed lists. Many methods come as overload families that swap a business-unit flag for an
 * ID or add flags one at a time. Nearly every method declares ServerArchipelException.
 */
package obvatia.dal.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.ARAgingControlDTO;
import obvatia.bl.billing.ARTransLedgerAccounts;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.CashApplication;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ra.OpenInvoiceDTO;
import obvatia.exceptions.ReversePaymentException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ITableRowHelper;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data access of ARTransaction objects, implemented by PDARTransaction.
 */
public interface IPDARTransaction extends IPersistenceDelegate<ARTransaction> {

	/**
	 * Narrows a selection-criteria query to one AR transaction type ID; the raw list gives no
	 * element type.
	 */
	public ArrayList getSimpleCollection(SelectionCriteria sc, long arTransactionTypeID) throws ServerArchipelException;

	public ArrayList getArTransCollection(SelectionCriteria sc, boolean isCashApplication) throws ServerArchipelException;

	/**
	 * Adds a table row helper and the w_allBu flag to the parameters of getArTransCollection.
	 */
	public ArrayList getArTransBuCollection(SelectionCriteria sc, boolean isCashApplication, ITableRowHelper tableRowHelper, boolean w_allBu)
			throws ServerArchipelException;

	/**
	 * The only member here that declares no checked exception; it returns nothing and takes just
	 * the flag.
	 */
	public void setLockAndGetUpdateInfo(boolean lockAndGetUpdateInfo);

	/**
	 * First of five overloads. This one takes an allBu flag where the others take a business unit
	 * ID, and memoryImprove, selectOnlyInvoiceTransactions and includePwbTransactions are then
	 * added in that order.
	 */
	public ArrayList getFromDateDebitARTransactions(long customerLinkID, Date date, boolean allBu, boolean memoryImprove)
			throws ServerArchipelException;

	public ArrayList getFromDateDebitARTransactions(long customerLinkID, Date date, long businessUnitID)
			throws ServerArchipelException;

	public ArrayList getFromDateDebitARTransactions(long customerLinkID, Date date, long businessUnitID, boolean memoryImprove)
			throws ServerArchipelException;

	public ArrayList getFromDateDebitARTransactions(long customerLinkID, Date date, long businessUnitID, boolean memoryImprove, boolean selectOnlyInvoiceTransactions)
			throws ServerArchipelException;

	public ArrayList getFromDateDebitARTransactions(long customerLinkID, Date date, long businessUnitID, boolean memoryImprove, boolean selectOnlyInvoiceTransactions, boolean includePwbTransactions)
			throws ServerArchipelException;

	/**
	 * The credit counterpart has three overloads, with the allBu form first and none of the
	 * invoice or Pwb flags.
	 */
	public ArrayList getFromDateCreditARTransactions(long customerLinkID, Date date, boolean allBu, boolean memoryImpr)
			throws ServerArchipelException;

	public ArrayList getFromDateCreditARTransactions(long customerLinkID, Date date, long businessUnitID)
			throws ServerArchipelException;

	public ArrayList getFromDateCreditARTransactions(long customerLinkID, Date date, long businessUnitID, boolean memoryImpr)
			throws ServerArchipelException;

	/**
	 * Mirrors the from-date debit family without a date: an allBu form, then business unit ID
	 * overloads that add the same three flags in the same order.
	 */
	public ArrayList getOpenDebitARTransactions(long customerLinkID, boolean allBu, boolean memoryImpr)
			throws ServerArchipelException;

	public ArrayList getOpenDebitARTransactions(long customerLinkID, long businessUnitID) throws ServerArchipelException;

	public ArrayList getOpenDebitARTransactions(long customerLinkID, long businessUnitID, boolean memoryImprove)
			throws ServerArchipelException;

	public ArrayList getOpenDebitARTransactions(long customerLinkID, long businessUnitID, boolean memoryImprove, boolean selectOnlyInvoiceTransactions)
			throws ServerArchipelException;

	public ArrayList getOpenDebitARTransactions(long customerLinkID, long businessUnitID, boolean memoryImprove, boolean selectOnlyInvoiceTransactions, boolean includePwbTransactions)
			throws ServerArchipelException;

	/**
	 * Keyed only by an invoice number, not by a customer link.
	 */
	public ArrayList getOpenDebitARTransactionsForASCIIReport(long invoiceNumber) throws ServerArchipelException;

	/**
	 * Open credits come only in the allBu form with a memory flag.
	 */
	public ArrayList getOpenCreditARTransactions(long customerLinkID, boolean allBu, boolean memoryImpr)
			throws ServerArchipelException;

	/**
	 * The second overload adds a language ID.
	 */
	public ArrayList getCreditsForDebit(long arTransactionID) throws ServerArchipelException;

	public ArrayList getCreditsForDebit(long arTransactionID, long languageID) throws ServerArchipelException;

	/**
	 * A credit is found by payment ID, customer ID, remit ID and date; the overload at 284 adds a
	 * business unit ID.
	 */
	public ArrayList getDebitsForCredit(long paymentID, long custID, String remitID, Date date)
			throws ServerArchipelException;

	public ArrayList getDebitsForCredit(long paymentID, long custID, String remitID, Date date, long businessUnitID)
			throws ServerArchipelException;

	/**
	 * The boolean chooses, by its name, whether the debit side is searched.
	 */
	public ArrayList getWriteOffTransaction(long artransactionID, boolean findDebitTrans) throws ServerArchipelException;

	public ArrayList getAppliedDebits(long artransactionID, long remitbatchID) throws ServerArchipelException;

	/**
	 * Four overloads that add isAmm, then a delivery customer link, then hasPeriodStatment, all
	 * with a cut-off date.
	 */
	public ArrayList getAllOpenTransactions(long billToCustomerLinkID, Date cutOffDate) throws ServerArchipelException;

	public ArrayList getAllOpenTransactions(long billToCustomerLinkID, Date cutOffDate, boolean isAmm)
			throws ServerArchipelException;

	public ArrayList getAllOpenTransactions(long billToCustomerLinkID, long delTocustomerLinkID, Date cutOffDate, boolean isAmm)
			throws ServerArchipelException;

	public ArrayList getAllOpenTransactions(long billToCustomerLinkID, long delTocustomerLinkID, Date cutOffDate, boolean isAmm, boolean hasPeriodStatment)
			throws ServerArchipelException;

	/**
	 * Takes a raw list of transactions together with an InvoiceHeader and returns nothing.
	 */
	public void closeTransactions(ArrayList arTransactions, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	public ArrayList getOutstandCashDelayTransactions(long billToCustomerLinkID, long dellToCustomerLinkID)
			throws ServerArchipelException;

	/**
	 * Answers with a boolean for a single transaction ID.
	 */
	public boolean isPaymentReversed(long arTransactionID) throws ServerArchipelException;

	/**
	 * Three reversal overloads: by ID with a transaction type, NSF fee flag and remark; by ID with
	 * a neutralizing transaction and a date; or by payment object with all of these plus
	 * calledFromCashApp. Each also declares ReversePaymentException, which callers must handle
	 * separately.
	 */
	public void reversePayment(long artransactionID, long transactionTypeID, boolean recordNsfFee, String remark)
			throws ReversePaymentException, ServerArchipelException;

	public void reversePayment(long artransactionID, ARTransaction neutralizingARTrans, Date cDate)
			throws ReversePaymentException, ServerArchipelException;

	public void reversePayment(ARTransaction payment, ARTransaction neutralizingARTrans, Date cDate, boolean recordNsfFee, String remark, boolean calledFromCashApp)
			throws ReversePaymentException, ServerArchipelException;

	/**
	 * This overload takes a raw HashMap of debits with their neutralizing write-offs.
	 */
	public void unapplyPayment(long artransactionID, HashMap debitTransWithNeutralizingWriteOffs)
			throws ServerArchipelException;

	/**
	 * Unlike its sibling, this overload declares the broad Exception, so callers must catch
	 * everything.
	 */
	public void unapplyPayment(long artransactionID, String newRemark) throws Exception;

	/**
	 * Narrows unapplying to one payment and one cash application ID, with the same raw HashMap of
	 * write-offs.
	 */
	public void unapplySelectedPayment(long artransactionID, long paymentID, HashMap debitTransWithNeutralizingWriteOffs, long cashApplicationID)
			throws ServerArchipelException;

	/**
	 * Each reset takes a raw list of transactions; the exported variants add a bookkeeping system
	 * number or an updateStatusToProcessed flag.
	 */
	public void resetProcessedFlag(ArrayList transactions) throws ServerArchipelException;

	public void resetExportedFlagOther(ArrayList transactions, int bookKeepingSystem) throws ServerArchipelException;

	public void resetExportedFlag(ArrayList transactions, boolean updateStatusToProcessed) throws ServerArchipelException;

	/**
	 * Sums over two AR type IDs for a customer and returns a double.
	 */
	public double getSumOfCashDelays(long customerID, long arTypeD1, long arTypeD2) throws ServerArchipelException;

	/**
	 * Takes the amount, the debit ID and a raw list of cash delays, and answers with a boolean.
	 */
	public boolean canCloseCashDelaysTransactions(long customerID, long arTypeD1, double amount, long debitTransID, ArrayList cashDelays)
			throws ServerArchipelException;

	public boolean isVATLineFIBU(long atLedgerAccID) throws ServerArchipelException;

	/**
	 * The tax lookups take either IDs with a consolidation flag or an ARTransLedgerAccounts object
	 * at 342 and 344.
	 */
	public ArrayList getTaxInfo(long arTransactionId, long ledgerAccountId, boolean isConsolidated)
			throws ServerArchipelException;

	public ArrayList getTaxInfoLedgerAccount(ARTransLedgerAccounts atLedgerAcc) throws ServerArchipelException;

	public ArrayList getTaxInfoViaTurnoverGroup(ARTransLedgerAccounts atLedgerAcc) throws ServerArchipelException;

	/**
	 * Returns a double amount for a single transaction ID.
	 */
	public double getNotInBalanceAmount(long arTransactionID) throws ServerArchipelException;

	public ArrayList getARTransactionsforChildInvoiceOfConsolidatedInvoice(long parentARTransactionID)
			throws ServerArchipelException;

	/**
	 * Both lookups by invoice header take a creditDebit string to choose the side.
	 */
	public ArrayList getAllForCreditCardTransaction(long invoiceHeaderID, String creditDebit)
			throws ServerArchipelException;

	public ArrayList getAllOpenForInvoiceHeader(long invoiceHeaderID, String creditDebit) throws ServerArchipelException;

	public boolean existsOpenCreditsDebits(long customerID, long buID) throws ServerArchipelException;

	public ARTransaction getLastCollectedARTransaction(long customerID) throws ServerArchipelException;

	public ARTransaction getLastCollectedARTransaction(long customerID, boolean isWMU) throws ServerArchipelException;

	public void exportInvoicesToAxapta(PlantProcess plantprocess) throws ServerArchipelException;

	/**
	 * The status is an int and the parent an ID; the result is a raw list.
	 */
	public ArrayList getAllChildTransactions(long parentID, int status) throws ServerArchipelException;

	/**
	 * Both import lookups take two type IDs; credits also filter by date and reference, and debits
	 * by invoice number.
	 */
	public ArrayList getCreditTransactionsForPosImport(java.sql.Date transDate, long debtorID, String ref, long type1, long type2)
			throws ServerArchipelException;

	public ArrayList getDebitTransactionsForPosImport(long debtorID, long invoiceNr, long type1, long type2)
			throws ServerArchipelException;

	/**
	 * Takes raw lists of transaction and invoice header IDs plus the new debtor ID, and returns a
	 * Customer.
	 */
	public Customer updateForTransferBillTo(ArrayList arTransactionIDs, long newDebtorID, ArrayList invoiceheader_ids)
			throws ServerArchipelException;

	public ArrayList getARTransactionViaReferenceNumber(long referenceNumber) throws ServerArchipelException;

	public boolean existsARTransactionsForCustomer(long customerID) throws ServerArchipelException;

	/**
	 * Despite its name it returns an ARTransaction; documentType and filterForBU are ints, and
	 * loadArtrans is a flag.
	 */
	public ARTransaction getInvoiceHeaderFromARTransactionForRemittance(long invoiceNr, int documentType, long buID, boolean loadArtrans, int filterForBU)
			throws ServerArchipelException;

	public void checkStatementForApply(InvoiceHeader ih) throws ServerArchipelException;

	public ArrayList findPaymentsForStatement(long invoiceNr) throws ServerArchipelException;

	public ArrayList getPaymentForUnapply(long arTransactionID) throws ServerArchipelException;

	public void updateAmountForOpenDiference(double invAmount, ArrayList openDiffs) throws ServerArchipelException;

	/**
	 * Both overloads return a long rather than a boolean; the second finds the transaction by its
	 * original ID instead of by date, customer, invoice and remit.
	 */
	public long verifyIfAnyOtherTransactionExist(long buID, Date transDate, long custID, long transTypeID, long invoiceNR, String remit, String debCred)
			throws ServerArchipelException;

	public long verifyIfAnyOtherTransactionExist(long buID, long transTypeID, String debCred, long originalTrans_ID)
			throws ServerArchipelException;

	public ArrayList getARTransSimpleCollection(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList getARTransForAragingControl(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The overload at 405 also takes an ARTransaction.
	 */
	public boolean existsARTransactions(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList getARTransactionsForCustomerFinancialDetails(SelectionCriteria sc, ITableRowHelper tableRowHelper, boolean allBu)
			throws ServerArchipelException;

	public boolean existsARTransactions(SelectionCriteria sc, ARTransaction ar) throws ServerArchipelException;

	public ARTransaction getMinInfo(long artransactionID) throws ServerArchipelException;

	public ArrayList getARTransactionsForOpenChargesInApplyCash(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList getRevenueInvoices(long invoiceID) throws ServerArchipelException;

	public void updateARTransWithClosingInfo(long arTrans_ID, String remark) throws ServerArchipelException;

	public void updateRemitBatchForARTrans(long arTrans_ID, long remitbatch_ID) throws ServerArchipelException;

	/**
	 * Returns a typed List; the overload at 420 adds isStatement.
	 */
	public List<ARTransaction> getOpenDebitArtransForCCTAcceptPayment(long invoiceHeader_ID)
			throws ServerArchipelException;

	public List<ARTransaction> getOpenDebitArtransForCCTAcceptPayment(long invoiceHeader_ID, boolean isStatement)
			throws ServerArchipelException;

	public ArrayList getARTransactionForComboBox(long cct_artransID) throws ServerArchipelException;

	/**
	 * Takes a raw list of debit IDs and returns one long.
	 */
	public long getMaxInvNumberForDebitsInApplyCash(ArrayList arDebitIDs) throws ServerArchipelException;

	public long getDriverForInvoiceHeaderRoute(long routeID) throws ServerArchipelException;

	/**
	 * A driver is found by delivery customer and transaction date, while 427 uses a route ID.
	 */
	public long getDriverForRoute(long delToCustomerID, Date arTransactionDate) throws ServerArchipelException;

	public ARAgingControlDTO getAgingAmountsForAUS(long debtorID) throws ServerArchipelException;

	/**
	 * The three cash application hooks take the transaction with its application; the store hook
	 * at 439 takes both the new and the old application.
	 */
	public void updateAfterCreateCashApplication(ARTransaction arTrans, CashApplication cashApplication)
			throws ServerArchipelException;

	public void updateAfterDeleteCashApplication(ARTransaction arTrans, CashApplication cashApplication)
			throws ServerArchipelException;

	public void updateAfterStoreCashApplication(ARTransaction arTrans, CashApplication newCashApplication, CashApplication oldCashApplication)
			throws ServerArchipelException;

	/**
	 * Matches on seven values, among them the debitCredit string and the isSetAlreadyPaid flag.
	 */
	public ARTransaction getArTransactionForCreditCardPortal(long buID, long billToCustID, Date arTransDate, String debitCredit, long arTransTypeID, String remitIdent, boolean isSetAlreadyPaid)
			throws ServerArchipelException;

	public long getARTransBillToCustID(long invoicenr) throws ServerArchipelException;

	/**
	 * From here on the results are typed lists, single objects or double amounts.
	 */
	public List<ARTransaction> getAllArTransactionForCustomerForRa(long customerID) throws ServerArchipelException;

	public List<OpenInvoiceDTO> getOpenedInvoices(List<Long> customerIDList) throws ServerArchipelException;

	public ARTransaction getARTransactionByID(long aRTransactionID) throws ServerArchipelException;

	/**
	 * The second argument is named openAmount, although the method name speaks of the total
	 * amount.
	 */
	public void updateARTransactionTotalAmount(long arTransactionID, double openAmount) throws ServerArchipelException;

	public ARTransaction getARTransactionIDByInvoiceHeaderId(long invoiceHeaderID) throws ServerArchipelException;

	public double getOpenCreditAmount(long billToCustomerID) throws ServerArchipelException;

	/**
	 * Takes a typed list of AR transaction IDs and returns one double.
	 */
	public double getDiscountAmount(List<Long> arTransactionIDList) throws ServerArchipelException;

	public List<ARTransaction> getOpenCreditARTransactionList(long billToCustomerID) throws ServerArchipelException;

	public double getDiscountAmountART(long arTransactionID) throws ServerArchipelException;

	/** books the business unit's transactions up to the end date that belong to no financial period on the AR balance; returns how many */
	public int updateARBalance(long businessUnitID, long arBalanceID, Date endDate) throws ServerArchipelException;

	/** the transactions booked on the AR balance belong to no financial period again */
	public void removeARBalance(long arBalanceID) throws ServerArchipelException;
}
