package obvatia.bl.ors;

import java.util.Calendar;
import java.sql.Date;
import obvatia.bl.PersistentObject;

public class ExpirationCode extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private int daysSterile;
	private int daysStock;
	private String description;

	public ExpirationCode() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getDaysSterile() {
		return daysSterile;
	}

	public void setDaysSterile(int daysSterile) {
		this.daysSterile = daysSterile;
	}

	public int getDaysStock() {
		return daysStock;
	}

	public void setDaysStock(int daysStock) {
		this.daysStock = daysStock;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** @return the date a sterile pack made on the given day expires: that day plus the days sterile */
	public java.sql.Date getExpirationDate(Date date) {
		return addDays(date, daysSterile);
	}

	/** @return the date a pack taken into stock on the given day expires: that day plus the days in stock */
	public java.sql.Date getStockExpirationDate(Date date) {
		return addDays(date, daysStock);
	}

	private static java.sql.Date addDays(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, days);
		return new java.sql.Date(cal.getTimeInMillis());
	}
}
