/*
 * Persistent child record holding a typed text with an optional start and end date; the date
 * setters copy the given Date into a new java.sql.Date, and null clears it.
 */
package obvatia.bl.billing;

import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class CustomerBillingComment extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space character until setDbFlag stores another char.
	 */
	private char dbFlag = ' ';
	private String description;
	private java.sql.Date endDate;
	private java.sql.Date startDate;
	private int type;

	public CustomerBillingComment() {
	}

	public CustomerBillingComment(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public java.sql.Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate == null ? null : new java.sql.Date(endDate.getTime());
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	/**
	 * Nothing here checks that the start date comes before the end date, and either may be null.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate == null ? null : new java.sql.Date(startDate.getTime());
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
