package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDCashApplication;
import obvatia.dal.billing.IPDCreditCardTransaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRemitBatch;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The work that the credit card processes of the payment gateways share: the log of a run, the
 * loading of the transactions and business units, the status of a transaction and the application
 * of an approved payment to its invoice or statement. A subclass talks to its gateway.
 */
public abstract class ProcessCreditCardTransactionCommon implements Serializable, MethodObject {

	private static final long serialVersionUID = 1L;

	/** the session of the thread that created this (prototype) bean */
	protected transient Session session = AppServer.getCurrentSession();
	/** set by the subclass (CreditCardTransaction_Res) */
	protected transient ABSResourceBundle res;
	protected transient BillingService billingService;
	protected transient IPDBusinessUnit pdBusinessUnit;
	protected transient IPDRemitBatch pdRemitBatch;
	protected transient IPDCreditCardTransaction pdCreditCardTransaction;
	protected transient IPDCustomer pdCustomer;
	protected transient IPDARTransaction pdARTransaction;
	protected transient IPDARTransactionType pdARTransactionType;
	protected transient IPDInvoiceHeader pdInvoiceHeader;
	protected transient IPDCashApplication pdCashApplication;

	/** sends the transactions of the remit batch to the gateway again */
	public abstract void resendBatch(CallbackObject pl, ArrayList<Long> transactions, long buID, RemitBatch remitBatch, PlantProcess pp,
			String dialogCode) throws ServerArchipelException, ProcessCancelledException;

	/** refunds the transactions (fully or the given amount) through the gateway */
	public abstract void refundTransactions(CallbackObject pl, ArrayList<Long> transactions, long buID, ArrayList<ARTransaction> refundARTrans,
			boolean fullRefund, double refundAmount, String remark, PlantProcess pp, String dialogCode)
			throws ServerArchipelException, ProcessCancelledException;

	/**
	 * Settles the transactions of the map (remit batch to the IDs of its credit card transactions).
	 * @return the approval status of the gateway, 3 when it failed
	 */
	public abstract int settleTransactions(CallbackObject pl, HashMap cctsPerRB, long buID, PlantProcess pp, String dialogCode,
			ScheduledProcessLogFile logProcessing) throws ServerArchipelException;

	/** stores the credentials of the gateway */
	public abstract <T extends PersistentObject> void resetPassword(T creditCardDto) throws ServerArchipelException;

	/** @return the answer of the gateway to the credentials */
	public abstract <T extends PersistentObject> String testCredentials(T creditCardDto) throws ServerArchipelException;

	/**
	 * Cancels the credit card transaction in the application (status 4, cancelled); the gateway is
	 * not asked. Action 1 reverses its AR transaction with one of the given type (the other side,
	 * the same amount, the remark), applied against it; action 2 leaves the AR transaction as it is,
	 * an unapplied payment (or refund). cancelStatement is not handled: nothing tells what it does.
	 */
	public void cancelTransaction(CallbackObject pl, CreditCardTransaction cct, ARTransactionType arTransType, String remark, int action,
			boolean cancelStatement, long buID, String dialogCode) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			proxyPL.startProcess();
			pdCreditCardTransaction.loadInfo(cct);
			updateCreditCardTransaction(cct, 4);
			if (action == 1) {
				ARTransaction original = cct.getArtransaction();
				ARTransaction reversal = new ARTransaction();
				reversal.setARTransactionType(arTransType);
				reversal.setBusinessUnit(cct.getBusinessUnit());
				reversal.setProcessBusinessUnitID(cct.getBusinessUnit());
				reversal.setBillToCustomerLinK(original.getBillToCustomerLinK());
				reversal.setArtransactionDate(new Date(System.currentTimeMillis()));
				reversal.setDebitCredit("D".equals(original.getDebitCredit()) ? "C" : "D");
				reversal.setCurrency(original.getCurrency());
				reversal.setAmount(original.getAmount());
				reversal.setPaymenttype(original.getPaymenttype());
				reversal.setRemark(remark);
				reversal.setOriginalArtransaction(original.getID());
				reversal.setID(pdARTransaction.create(reversal));
				boolean originalIsCredit = !"D".equals(original.getDebitCredit());
				applyCash(originalIsCredit ? original : reversal, originalIsCredit ? reversal : original, original.getAmount());
			}
			proxyPL.setMessage(getCCTStatusDescription(4));
		} finally {
			proxyPL.endProcess(session);
		}
	}

	/** @return the business unit with what the gateway needs of it */
	public BusinessUnit getBUDetails(long buID) throws ServerArchipelException {
		return pdBusinessUnit.loadBUforCreditCard(buID);
	}

	/** @return the description of the status of a credit card transaction, "" for an unknown one */
	public String getCCTStatusDescription(int status) {
		switch (status) {
		case 0:
			return res.getString("descStatus_NEW");
		case 1:
			return res.getString("descStatus_EXPORTED_FOR_AUTHORIZATION");
		case 2:
			return res.getString("descStatus_AUTHORIZED");
		case 3:
			return res.getString("descStatus_AUTHORIZATION_REJECTED");
		case 4:
			return res.getString("descStatus_CANCELED");
		case 5:
			return res.getString("descStatus_REFUNDED");
		case 6:
			return res.getString("descStatus_PARTLY_REFUNDED");
		default:
			return "";
		}
	}

	/** @return the ID of the remit batch status (status type RB) with the code */
	public long getRemitStatus(String code) throws ServerArchipelException {
		return AppServer.getInstance().getStatusID("RB", code, session.getLocale());
	}

	/**
	 * Writes the text to the log (priority -1: the default priority of the log; 3: an error) and to
	 * the progress window, each when there is one. A failure of the log is logged only.
	 */
	public void addToLog(ScheduledProcessLogFile logProcessing, ProxyCallbackProgressListener proxyPL, String text, int priority) {
		try {
			if (logProcessing != null) {
				if (priority < 0)
					logProcessing.addMessageLinePlusNewLine(text);
				else
					logProcessing.addMessageLinePlusNewLine(text, priority);
			}
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, text);
		}
		if (proxyPL != null) {
			if (priority == 3)
				proxyPL.setErrorMessage(text);
			else
				proxyPL.setMessage(text);
		}
	}

	/** writes the title of the run and its date (and the remark when there is one) */
	protected void createHeaderLog(String title, ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, Date date,
			String remark) {
		addToLog(logProcessing, proxyPL, title + " " + date + (remark != null ? " " + remark : ""), -1);
	}

	/**
	 * The log of a run: that of the plant process when it runs scheduled, else one named after the
	 * dialog and the kind of run, in a process log job of the dialog when the plant logs to the
	 * database.
	 */
	public ScheduledProcessLogFile createLogFile(String dialogCode, Date date, BusinessUnit bu, Plant plant, PlantProcess pp, String kind)
			throws ServerArchipelException {
		if (pp != null)
			return new ScheduledProcessLogFile(pp, "_" + kind);
		int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plant);
		long absLogProcessJobID = -1;
		if (settingLogDestination > -1 && settingLogDestination != ScheduledProcessLogFile.LOG_TO_FILE && dialogCode != null) {
			AbsLogProcessJob job = Main.getBean(LogProcessJob.class)
					.createAbsLogProcessJobObject(new ContextAbsLogProcessJobCreation(dialogCode));
			if (job != null)
				absLogProcessJobID = job.getID();
		}
		String name = (dialogCode != null ? dialogCode : "CreditCard") + "_" + kind + (bu != null ? "_" + bu.getCode() : "");
		return new ScheduledProcessLogFile(name, ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())) + "_" + date,
				absLogProcessJobID, settingLogDestination);
	}

	/** @return the line of the transaction in the log: customer, invoice, amount and status */
	public String createLineInLogFile(Customer customer, CreditCardTransaction cct) {
		String customerText = customer == null ? "" : customer.getNumber() + " " + customer.getName();
		String invoice = cct.getInvoiceHeader() == null ? "" : String.valueOf(cct.getInvoiceHeader().getInvoiceNumber());
		String amount = cct.getArtransaction() == null ? "" : String.valueOf(cct.getArtransaction().getAmount());
		return ABSUtil.RightPad(customerText, 42, ' ') + " " + ABSUtil.RightPad(invoice, 10, ' ') + " " + ABSUtil.RightPad(amount, 10, ' ')
				+ " " + getCCTStatusDescription(cct.getStatus());
	}

	/**
	 * @return the IDs of the transactions by the remit batch of their AR transaction; those without
	 *         one go under one new remit batch (ID -1), which the settlement creates
	 */
	public HashMap buildTransactionsHashMap(ArrayList<CreditCardTransaction> transactions) {
		HashMap<RemitBatch, ArrayList<Long>> cctsPerRB = new HashMap<RemitBatch, ArrayList<Long>>();
		RemitBatch newBatch = new RemitBatch(-1);
		for (CreditCardTransaction cct : transactions) {
			RemitBatch rb = cct.getArtransaction() != null && cct.getArtransaction().getRemitBatch() != null
					? cct.getArtransaction().getRemitBatch() : newBatch;
			cctsPerRB.computeIfAbsent(rb, k -> new ArrayList<Long>()).add(cct.getID());
		}
		return cctsPerRB;
	}

	/** loads the transaction and its customer; it is settled for the business unit when one is given */
	public void loadInfoCreditCardTransaction(BusinessUnit bu, CreditCardTransaction cct) throws ServerArchipelException {
		pdCreditCardTransaction.loadInfo(cct);
		cct.setCustomer(pdCustomer.loadCustInfoForCCT(cct.getArtransaction().getBillToCustomerLinK().getID()));
		if (bu != null)
			cct.setBusinessUnit(bu);
	}

	/** stores the transaction (with the answer of the gateway it holds) with the status */
	public void updateCreditCardTransaction(CreditCardTransaction cct, int status) throws ServerArchipelException {
		cct.setStatus(status);
		pdCreditCardTransaction.store(cct);
	}

	/** applies the payment of the transaction to the open debits of its invoice */
	public void applyCashForInvoice(ScheduledProcessLogFile logProcessing, ProxyCallbackProgressListener proxyPL, CreditCardTransaction cct,
			double appliedAmount, double amount) throws ServerArchipelException {
		applyCash(cct, pdARTransaction.getOpenDebitArtransForCCTAcceptPayment(cct.getInvoiceHeader().getID(), false), appliedAmount, amount);
	}

	/** applies the payment of the transaction to the open debits of its statement, smallest first */
	public void applyCashForStatement(CreditCardTransaction cct, double appliedAmount, double amount) throws ServerArchipelException {
		applyCash(cct, pdARTransaction.getOpenDebitArtransForCCTAcceptPayment(cct.getInvoiceHeader().getID(), true), appliedAmount, amount);
	}

	/**
	 * Applies the payment (the credit AR transaction of the credit card transaction) to the debits
	 * in their order until the amount, of which appliedAmount is applied already, runs out; each
	 * debit gets at most what is open on it, and its invoice's paid amount grows by as much.
	 */
	private void applyCash(CreditCardTransaction cct, List<ARTransaction> debits, double appliedAmount, double amount)
			throws ServerArchipelException {
		ARTransaction payment = cct.getArtransaction();
		for (ARTransaction debit : debits) {
			if (ABSUtil.compareDoubles(appliedAmount, amount) >= 0)
				break;
			double apply = Math.min(debit.getAmount() - debit.getTotalAppliedAmount(), amount - appliedAmount);
			if (apply <= 0)
				continue;
			applyCash(payment, debit, apply);
			if (debit.getInvoiceHeader() != null)
				pdInvoiceHeader.updateByAddingToColumn("INVOICEHEADER", "INVOICEHEADER_ID", debit.getInvoiceHeader().getID(), "PAIDAMOUNT", apply);
			appliedAmount += apply;
		}
	}

	/** applies the amount of the credit AR transaction to the debit one */
	private void applyCash(ARTransaction credit, ARTransaction debit, double amount) throws ServerArchipelException {
		CashApplication cashApplication = new CashApplication();
		cashApplication.setCreditARTransaction(credit);
		cashApplication.setDebitARTransaction(debit);
		cashApplication.setApplyDate(new Date(System.currentTimeMillis()));
		cashApplication.setApplyTimestamp(new Timestamp(System.currentTimeMillis()));
		cashApplication.setApplySystemUserID(session.getSysUserProfile().getID());
		cashApplication.setAmount(amount);
		cashApplication.setUnapplySystemUserID(-1);
		cashApplication.setUnapplied_YN(false);
		cashApplication.setOrigin((byte) 5);
		pdCashApplication.create(cashApplication);
		pdARTransaction.updateARTransactionTotalAmount(debit.getID(), amount);
		pdARTransaction.updateARTransactionTotalAmount(credit.getID(), amount);
	}
}
