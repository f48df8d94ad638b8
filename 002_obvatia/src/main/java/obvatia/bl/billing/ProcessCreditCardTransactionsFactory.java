package obvatia.bl.billing;

import obvatia.bl.Main;

/**
 * Hands out the credit card process of the payment gateway. USAePay is the only gateway whose
 * process settles, refunds and resends (ProcessCreditCardTransactionOrbital only exports and
 * imports files).
 */
public final class ProcessCreditCardTransactionsFactory {

	private ProcessCreditCardTransactionsFactory() {
	}

	/** @return a new (prototype) process bean for the session of the current thread */
	public static ProcessCreditCardTransactionCommon getProcessCreditCardTransaction() {
		return Main.getBean(ProcessCreditCardTransactionUSAEPay.class);
	}
}
