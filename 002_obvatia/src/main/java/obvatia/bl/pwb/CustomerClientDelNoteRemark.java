/*
 * Holds a remark for a customer's client delivery notes with the start and end dates of its
 * period; the customer is kept as a plain id. Nothing checks that startDate precedes endDate or
 * that either is set.
 */
package obvatia.bl.pwb;

import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class CustomerClientDelNoteRemark extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space character.
	 */
	private char dbFlag = ' ';

	private long customerID;
	private Date endDate;
	private String remark;
	private Date startDate;

	public CustomerClientDelNoteRemark() {
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
