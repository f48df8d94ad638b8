/*
 * Groups a contract's payment settings: a PaymentTerms object plus two int values about finance
 * charges, each set and read on its own.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.PaymentTerms;

public class ContractComponentPayment extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int financeChargeDays;
	private PaymentTerms paymentTerms;
	/**
	 * An int code stored exactly as given; the setter applies no range check.
	 */
	private int putFinanceChargeOn;

	public ContractComponentPayment() {
	}

	public int getFinanceChargeDays() {
		return financeChargeDays;
	}

	public void setFinanceChargeDays(int financeChargeDays) {
		this.financeChargeDays = financeChargeDays;
	}

	public PaymentTerms getPaymentTerms() {
		return paymentTerms;
	}

	public void setPaymentTerms(PaymentTerms paymentTerms) {
		this.paymentTerms = paymentTerms;
	}

	public int getPutFinanceChargeOn() {
		return putFinanceChargeOn;
	}

	public void setPutFinanceChargeOn(int putFinanceChargeOn) {
		this.putFinanceChargeOn = putFinanceChargeOn;
	}
}
