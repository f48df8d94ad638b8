/*
 * Serializable row of out-of-circulation history: department and wearer by number and name,
 * product and reason by code and description, the dates the item went into and out of circulation,
 * its residual value and the percentage to charge, the invoice header, and the year and week.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.util.Date;
import obvatia.bl.billing.InvoiceHeader;

public class VOutOfCirculationHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	private String departmentDesc;
	private long departmentNumber;
	/**
	 * In-circulation date; together with outofcircdate it bounds the time in circulation, though
	 * this class never compares the two dates.
	 */
	private Date incircdate;
	private InvoiceHeader invoiceHeader;
	private Date outofcircdate;
	private String productcode;
	private String productdesc;
	private String reasoncode;
	private String reasondesc;
	private double residualvalue;
	/**
	 * Percentage stored as given, with no scaling, rounding or range check, so the code that sets
	 * it decides whether half is written as 50 or as 0.5.
	 */
	private double tobechargedpercentage;
	private String wearerName;
	private long wearerNumber;
	private int week;
	private int year;

	public VOutOfCirculationHistory() {
	}

	public void setDepartmentDesc(String departmentDesc) {
		this.departmentDesc = departmentDesc;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public void setIncircdate(Date incircdate) {
		this.incircdate = incircdate;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public void setOutofcircdate(Date outofcircdate) {
		this.outofcircdate = outofcircdate;
	}

	public void setProductcode(String productcode) {
		this.productcode = productcode;
	}

	public void setProductdesc(String productdesc) {
		this.productdesc = productdesc;
	}

	public void setReasoncode(String reasoncode) {
		this.reasoncode = reasoncode;
	}

	public void setReasondesc(String reasondesc) {
		this.reasondesc = reasondesc;
	}

	public void setResidualvalue(double residualvalue) {
		this.residualvalue = residualvalue;
	}

	public void setTobechargedpercentage(double tobechargedpercentage) {
		this.tobechargedpercentage = tobechargedpercentage;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
