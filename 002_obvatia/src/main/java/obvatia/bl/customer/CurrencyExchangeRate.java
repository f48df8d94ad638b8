/*
 * Records the rate between a base currency and an exchange currency from a start date, as a
 * persistent record. The start date is held as a java.sql.Date. Its setter accepts any
 * java.util.Date and stores a new java.sql.Date with the same millisecond value, or null when
 * given null.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;

public class CurrencyExchangeRate extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Currency baseCurrency;
	private Currency exchangeCurrency;
	private double exchangeRate;
	private Date startDate;

	public CurrencyExchangeRate() {
	}

	public CurrencyExchangeRate(long id) {
		super(id);
	}

	public Currency getBaseCurrency() {
		return baseCurrency;
	}

	public void setBaseCurrency(Currency baseCurrency) {
		this.baseCurrency = baseCurrency;
	}

	public Currency getExchangeCurrency() {
		return exchangeCurrency;
	}

	public void setExchangeCurrency(Currency exchangeCurrency) {
		this.exchangeCurrency = exchangeCurrency;
	}

	public double getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate == null ? null : new Date(startDate.getTime());
	}
}
