/*
 * Holds an invoice line's amount, price and repair price per minute in one currency, with an int
 * that says which of the invoice's currencies this is.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;

public class InvoiceLineCurrency extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private double amount;
	private Currency currency;
	/**
	 * InvoiceManualMaintenance numbers currency types by position in its currency list: 0 for the
	 * invoice's currency, 1 for the customer's invoice currency, 2 for the plant's.
	 */
	private int invoiceCurrencyType;
	private double price;
	private double repairPricePerMinute;

	public InvoiceLineCurrency(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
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

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getRepairPricePerMinute() {
		return repairPricePerMinute;
	}

	public void setRepairPricePerMinute(double repairPricePerMinute) {
		this.repairPricePerMinute = repairPricePerMinute;
	}
}
