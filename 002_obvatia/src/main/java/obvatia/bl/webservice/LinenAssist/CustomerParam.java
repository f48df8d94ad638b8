/*
 * Mutable bean for a customer: ID, number, name, a days list and two string settings, each read
 * and written through plain accessors with no validation.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomerParam implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as a String, not a boolean, so whatever text the caller sets is kept as is; null by
	 * default.
	 */
	private String allowNegativeStockcount;
	private long customerID;
	private String customerName;
	private long customerNumber;
	private ArrayList daysArray;
	/**
	 * Also a String; no parsing or check of its value happens here.
	 */
	private String recordOccupancy;

	public CustomerParam() {
	}

	public String getAllowNegativeStockcount() {
		return allowNegativeStockcount;
	}

	public void setAllowNegativeStockcount(String allowNegativeStockcount) {
		this.allowNegativeStockcount = allowNegativeStockcount;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	/**
	 * Returns the live list, not a copy; null until setDaysArray runs.
	 */
	public ArrayList getDaysArray() {
		return daysArray;
	}

	public void setDaysArray(ArrayList daysArray) {
		this.daysArray = daysArray;
	}

	public String getRecordOccupancy() {
		return recordOccupancy;
	}

	public void setRecordOccupancy(String recordOccupancy) {
		this.recordOccupancy = recordOccupancy;
	}
}
