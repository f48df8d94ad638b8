/*
 * Holds a various line's figures in one currency: price, VAT amount, base amount, and minimum and
 * maximum amounts, tagged with the currency and its currency type.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;

public class InvoiceLineVariousCurrency extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Currency currency;
	/**
	 * InvoiceManualMaintenance numbers currency types by position in its currency list: 0 for the
	 * invoice's currency, 1 for the customer's invoice currency, 2 for the plant's.
	 */
	private int invoiceCurrencyType;
	private double maximumAmount;
	private double minimumAmount;
	private double overAmount;
	private double price;
	/**
	 * Stored as given; nothing here derives it from the price or the base amount.
	 */
	private double vatAmount;

	public InvoiceLineVariousCurrency(long id) {
		super(id);
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public int getInvoiceCurrencyType() {
		return invoiceCurrencyType;
	}

	public void setInvoiceCurrencyType(int invoiceCurrencyType) {
		this.invoiceCurrencyType = invoiceCurrencyType;
	}

	public double getMaximumAmount() {
		return maximumAmount;
	}

	public double getMinimumAmount() {
		return minimumAmount;
	}

	public double getOverAmount() {
		return overAmount;
	}

	public void setOverAmount(double overAmount) {
		this.overAmount = overAmount;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getVatAmount() {
		return vatAmount;
	}

	public void setVatAmount(double vatAmount) {
		this.vatAmount = vatAmount;
	}

	public void setMaximumAmount(double maximumAmount) {
		this.maximumAmount = maximumAmount;
	}

	public void setMinimumAmount(double minimumAmount) {
		this.minimumAmount = minimumAmount;
	}
}
