/*
 * Holds the inputs for a turnover run: the business unit, a year with a range of week numbers, a
 * forecast date, a skip flag, a callback object and a processing file name. Each value is stored
 * and returned unchanged, except the date, which is copied.
 */
package obvatia.bl.invgen;

import java.io.Serializable;
import java.util.Date;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;

public class InvoiceParametersForTurnoverDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private CallbackObject callbackobject;
	private java.sql.Date forecastDate;
	/**
	 * The week numbers and the year are plain ints; nothing here checks that the start week comes
	 * before the end week.
	 */
	private int fromWeekNo;
	private String processingFileName;
	private boolean skip;
	private int toWeekNo;
	private int year;

	public InvoiceParametersForTurnoverDTO() {
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public CallbackObject getCallbackobject() {
		return callbackobject;
	}

	public java.sql.Date getForecastDate() {
		return forecastDate;
	}

	public int getFromWeekNo() {
		return fromWeekNo;
	}

	public boolean isSkip() {
		return skip;
	}

	public int getToWeekNo() {
		return toWeekNo;
	}

	public int getYear() {
		return year;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public void setCallbackobject(CallbackObject callbackobject) {
		this.callbackobject = callbackobject;
	}

	public void setForecastDate(Date forecastDate) {
		// Stores a java.sql.Date copy with the same milliseconds, so changes to the caller's Date
		// don't reach it; null stays null.
		this.forecastDate = forecastDate == null ? null : new java.sql.Date(forecastDate.getTime());
	}

	public void setFromWeekNo(int fromWeekNo) {
		this.fromWeekNo = fromWeekNo;
	}

	public void setProcessingFileName(String processingFileName) {
		this.processingFileName = processingFileName;
	}

	public void setSkip(boolean skip) {
		this.skip = skip;
	}

	public void setToWeekNo(int toWeekNo) {
		this.toWeekNo = toWeekNo;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
