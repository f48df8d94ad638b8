/*
 * Header of a turnover forecast: year, week and date for an invoice business unit, with a total
 * amount.
 */
package obvatia.bl.billing;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

public class TurnoverForecastHeader extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private java.sql.Date date;
	private BusinessUnit invoiceBU;
	/**
	 * Stored as set; this class does not add it up from forecast lines.
	 */
	private double totalAmount;
	private int week;
	private int year;

	public TurnoverForecastHeader() {
	}

	public java.sql.Date getDate() {
		return date;
	}

	/**
	 * Copies the value into a new java.sql.Date; null stays null.
	 */
	public void setDate(Date date) {
		this.date = date == null ? null : new java.sql.Date(date.getTime());
	}

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
