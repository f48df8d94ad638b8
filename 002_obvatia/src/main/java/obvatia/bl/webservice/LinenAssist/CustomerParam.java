package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Customer Param of the LinenAssist domain, as its callers use it.
 */
public class CustomerParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object allowNegativeStockcount;
	private long customerID;
	private String customerName;
	private long customerNumber;
	private ArrayList daysArray;
	private Object recordOccupancy;

	public CustomerParam() {
	}

	public void setAllowNegativeStockcount(Object allowNegativeStockcount) {
		this.allowNegativeStockcount = allowNegativeStockcount;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public void setDaysArray(ArrayList daysArray) {
		this.daysArray = daysArray;
	}

	public void setRecordOccupancy(Object recordOccupancy) {
		this.recordOccupancy = recordOccupancy;
	}
}
