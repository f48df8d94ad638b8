package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.Main;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.IPDPOChild;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDCashApplication;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDPaymentTransaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Processes imported payment transactions: each becomes a payment (a credit AR transaction of
 * type C 5) of its customer, which is applied as cash to the open debits of the invoices its
 * details name, or kept whole as an open credit. The transaction is then processed manually
 * (status 4), and committed; a failure rolls back the transaction at hand and ends the run.
 */
public class PaymentTransactionProcedures implements Serializable {

	private static final long serialVersionUID = 1L;

	/** status of a payment transaction processed from the dialog */
	private static final int STATUS_PROCESSED_MANUALLY = 4;

	private transient Session session;
	private transient IPDARTransaction pdARTransaction;
	private transient IPDARTransactionType pdARTransactionType;
	private transient IPDCashApplication pdCashApplication;
	private transient IPDPaymentTransaction pdPaymentTransaction;

	public PaymentTransactionProcedures(Session session) {
		this.session = session;
		pdARTransaction = Main.getBean(IPDARTransaction.class);
		pdARTransactionType = Main.getBean(IPDARTransactionType.class);
		pdCashApplication = Main.getBean(IPDCashApplication.class);
		pdPaymentTransaction = Main.getBean(IPDPaymentTransaction.class);
	}

	/**
	 * Books each payment transaction as a payment with the remark and applies it to the open debits
	 * of the invoices of its details, each up to the detail's amount; what is not applied stays open
	 * on the payment.
	 */
	public void processPaymentTransaction(CallbackObject pl, ArrayList paymentTransactions, String remark, IPDInvoiceHeader pdInvoiceHeader)
			throws ServerArchipelException {
		process(pl, paymentTransactions, remark, pdInvoiceHeader, true);
	}

	/** Books each payment transaction as a payment with the remark, left whole as an open credit of its customer. */
	public void processOpenCredit(CallbackObject pl, ArrayList paymentTransactions, String remark, IPDInvoiceHeader pdInvoiceHeader)
			throws ServerArchipelException {
		process(pl, paymentTransactions, remark, pdInvoiceHeader, false);
	}

	private void process(CallbackObject pl, ArrayList paymentTransactions, String remark, IPDInvoiceHeader pdInvoiceHeader, boolean apply)
			throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			proxyPL.startProcess();
			proxyPL.setNoOfUnitsBar(paymentTransactions.size());
			ARTransactionType paymentType = new ARTransactionType(pdARTransactionType.getARTransactionTypeID("C", 5));
			for (Object o : paymentTransactions) {
				PaymentTransaction pt = (PaymentTransaction) o;
				String text = pt.getBatchNumber() + " " + (pt.getReference() != null ? pt.getReference() : "") + " " + pt.getAmount();
				proxyPL.setMessage(text);
				try {
					ARTransaction payment = createPayment(pt, paymentType, remark);
					if (apply)
						applyDetails(pt, payment, pdInvoiceHeader);
					pt.setStatus(STATUS_PROCESSED_MANUALLY);
					pt.setProcessingTimestamp(new Timestamp(System.currentTimeMillis()));
					pt.setProcessingUserID(session.getSysUserProfile().getID());
					pdPaymentTransaction.store(pt);
					// committed per payment transaction: the manager's method does not commit
					Transaction.commit();
				} catch (RuntimeException ex) {
					Transaction.rollback();
					proxyPL.setErrorMessage(text + " " + ex.getMessage());
					throw ex;
				}
				proxyPL.incrementBar();
			}
		} finally {
			proxyPL.endProcess(session);
		}
	}

	/** @return the new open payment of the transaction's customer, for its whole amount */
	private ARTransaction createPayment(PaymentTransaction pt, ARTransactionType paymentType, String remark) throws ServerArchipelException {
		ARTransaction payment = new ARTransaction();
		payment.setARTransactionType(paymentType);
		payment.setDebitCredit("C");
		payment.setBusinessUnit(pt.getBusinessUnit());
		payment.setProcessBusinessUnitID(pt.getBusinessUnit());
		payment.setBillToCustomerLinK(pt.getCustomerLink());
		payment.setCurrency(pt.getCurrency());
		payment.setArtransactionDate(pt.getPaymentDate() != null ? pt.getPaymentDate() : new Date(System.currentTimeMillis()));
		payment.setAmount(pt.getAmount());
		payment.setRemitIdentification(pt.getReference());
		payment.setRemark(remark);
		payment.setOriginalArtransaction(-1);
		payment.setTotalAppliedAmount(0);
		payment.setIsOpen_YN(true);
		payment.setID(pdARTransaction.create(payment));
		return payment;
	}

	/**
	 * Applies the payment to the open debits of each detail's invoice, in their order, each debit at
	 * most what is open on it, each detail at most its amount, all together at most the payment's
	 * amount; the invoice's paid amount grows by what is applied to it.
	 */
	@SuppressWarnings("unchecked")
	private void applyDetails(PaymentTransaction pt, ARTransaction payment, IPDInvoiceHeader pdInvoiceHeader) throws ServerArchipelException {
		IPDPOChild<PaymentTransactionDetail> pdDetail = (IPDPOChild<PaymentTransactionDetail>) PersistenceDelegate
				.getPersistenceDelegateByPO(PaymentTransactionDetail.class);
		double rest = pt.getAmount();
		for (PaymentTransactionDetail detail : pdDetail.loadAll(pt.getID())) {
			if (detail.getInvoiceHeader() == null)
				continue;
			double detailRest = Math.min(detail.getAmount(), rest);
			for (ARTransaction debit : pdARTransaction.getOpenDebitArtransForCCTAcceptPayment(detail.getInvoiceHeader().getID(), false)) {
				if (ABSUtil.compareDoubles(detailRest, 0) <= 0)
					break;
				double amount = Math.min(debit.getAmount() - debit.getTotalAppliedAmount(), detailRest);
				if (amount <= 0)
					continue;
				applyCash(payment, debit, amount);
				pdInvoiceHeader.updateByAddingToColumn("INVOICEHEADER", "INVOICEHEADER_ID", detail.getInvoiceHeader().getID(), "PAIDAMOUNT", amount);
				detailRest -= amount;
				rest -= amount;
			}
		}
	}

	/** applies the amount of the payment to the debit AR transaction */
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
		pdCashApplication.create(cashApplication);
		pdARTransaction.updateARTransactionTotalAmount(debit.getID(), amount);
		pdARTransaction.updateARTransactionTotalAmount(credit.getID(), amount);
	}
}
