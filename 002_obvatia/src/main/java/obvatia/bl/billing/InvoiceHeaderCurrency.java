package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;

public class InvoiceHeaderCurrency extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Currency currency;
	private double exchangeRate;
	private Object exchangeRateDate;
	private int invoiceCurrencyType;
	private Double payThisAmount;
	private Object preBillAmount;
	private double roundingAmount;
	private Double totalAmountExclVAT;
	private Object underUseAmount;

	public InvoiceHeaderCurrency(long id) {
		super(id);
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public double getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	/** @return the date of the exchange rate (a java.util.Date), null when none */
	public Object getExchangeRateDate() {
		return exchangeRateDate;
	}

	public void setExchangeRateDate(Object exchangeRateDate) {
		this.exchangeRateDate = exchangeRateDate;
	}

	public void setInvoiceCurrencyType(int invoiceCurrencyType) {
		this.invoiceCurrencyType = invoiceCurrencyType;
	}

	public Double getPayThisAmount() {
		return payThisAmount;
	}

	public void setPayThisAmount(Double payThisAmount) {
		this.payThisAmount = payThisAmount;
	}

	/** @return the pre-billed amount in the currency (a number), null when none */
	public Object getPreBillAmount() {
		return preBillAmount;
	}

	public void setPreBillAmount(Object preBillAmount) {
		this.preBillAmount = preBillAmount;
	}

	public double getRoundingAmount() {
		return roundingAmount;
	}

	public void setRoundingAmount(double roundingAmount) {
		this.roundingAmount = roundingAmount;
	}

	public Double getTotalAmountExclVAT() {
		return totalAmountExclVAT;
	}

	public void setTotalAmountExclVAT(Double totalAmountExclVAT) {
		this.totalAmountExclVAT = totalAmountExclVAT;
	}

	/** @return the under-use amount in the currency (a number), null when none */
	public Object getUnderUseAmount() {
		return underUseAmount;
	}

	public void setUnderUseAmount(Object underUseAmount) {
		this.underUseAmount = underUseAmount;
	}

	/**
	 * Rounds the amount to pay as {@link InvoiceHeader#roundEUAmounts(int)} does (1 to 5 cents,
	 * 2 to whole units, 3 to the nearest multiple of 5); the difference is kept as the rounding amount.
	 */
	public void roundEUAmounts(int roundingMethod) {
		double step = roundingMethod == 1 ? 0.05 : roundingMethod == 2 ? 1 : roundingMethod == 3 ? 5 : 0;
		if (step == 0 || payThisAmount == null) {
			return;
		}
		double rounded = obvatia.util.ABSUtil.round(Math.round(payThisAmount / step) * step, 2);
		roundingAmount = obvatia.util.ABSUtil.round(rounded - payThisAmount, 2);
		payThisAmount = rounded;
	}

	public int getInvoiceCurrencyType() {
		return invoiceCurrencyType;
	}
}
