package obvatia.bl.ors;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * Expiration Code of the ors domain, as its callers use it.
 */
public class ExpirationCode extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private Object daysSterile;
	private Object daysStock;
	private String description;

	public ExpirationCode() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Object getDaysSterile() {
		return daysSterile;
	}

	public void setDaysSterile(Object daysSterile) {
		this.daysSterile = daysSterile;
	}

	public Object getDaysStock() {
		return daysStock;
	}

	public void setDaysStock(Object daysStock) {
		this.daysStock = daysStock;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public java.util.Date getExpirationDate(Date date) {
		return null; // GENERATED: needs its rule
	}

	public java.util.Date getStockExpirationDate(Date date) {
		return null; // GENERATED: needs its rule
	}
}
