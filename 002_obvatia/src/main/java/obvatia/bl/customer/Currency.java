/*
 * Holds a currency as a persistent record: its code and description, the decimals of its amounts
 * and of its invoice amounts, an exchange rate, and two int settings for rounding invoice totals.
 * The four-argument constructor fills code and decimals in one step. The other constructors set at
 * most the ID and leave numbers at 0 and strings null. Every getter returns its field unchanged,
 * and nothing in the class rounds or converts an amount.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class Currency extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Filled by the four-argument constructor or by setDecimals; invoiceAmountDecimals is a
	 * separate count that only its own setter changes.
	 */
	private int decimals;
	private String description;
	private double exchangeRate;
	private int invoiceAmountDecimals;
	private int roundTotalInvoiceAmount;
	private int roundingMethod;

	public Currency() {
	}

	public Currency(long id) {
		super(id);
	}

	public Currency(long id, boolean flag) {
		super(id);
	}

	/** @param decimals the number of decimals of its amounts */
	public Currency(long id, String code, int number, int decimals) {
		super(id);
		this.code = code;
		this.decimals = decimals;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getDecimals() {
		return decimals;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public int getInvoiceAmountDecimals() {
		return invoiceAmountDecimals;
	}

	public void setInvoiceAmountDecimals(int invoiceAmountDecimals) {
		this.invoiceAmountDecimals = invoiceAmountDecimals;
	}

	public int getRoundTotalInvoiceAmount() {
		return roundTotalInvoiceAmount;
	}

	public void setRoundTotalInvoiceAmount(int roundTotalInvoiceAmount) {
		this.roundTotalInvoiceAmount = roundTotalInvoiceAmount;
	}

	public int getRoundingMethod() {
		return roundingMethod;
	}

	public void setRoundingMethod(int roundingMethod) {
		this.roundingMethod = roundingMethod;
	}
}
