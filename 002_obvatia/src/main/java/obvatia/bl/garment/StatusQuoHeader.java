/*
 * Heads one status quo run as a mutable persistent bean. It holds the log process job, an invoice
 * and a process business unit, the period as year, month and week ints, a date, type and subtype
 * codes, and a total quantity. All accessors are plain field reads and writes except
 * setStatusQuoDate, which converts its argument.
 */
package obvatia.bl.garment;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.plant.BusinessUnit;

public class StatusQuoHeader extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private AbsLogProcessJob absLogProcessJob;
	private BusinessUnit invoiceBusinessUnit;
	/**
	 * Month, week and year are stored as given, so values such as 0 or 13 are not rejected here.
	 */
	private int month;
	private BusinessUnit processBusinessUnit;
	/**
	 * Stored apart from processBusinessUnit. Setting one does not update the other, so keeping
	 * them in step is left to the caller.
	 */
	private long processBusinessUnitID;
	/**
	 * Held as java.sql.Date, while the setter takes the broader java.util.Date.
	 */
	private java.sql.Date statusQuoDate;
	private int statusQuoType;
	private int subType;
	private int totalQuantity;
	private int week;
	private int year;

	public StatusQuoHeader() {
	}

	public StatusQuoHeader(long id) {
		super(id);
	}

	public AbsLogProcessJob getAbsLogProcessJob() {
		return absLogProcessJob;
	}

	public void setAbsLogProcessJob(AbsLogProcessJob absLogProcessJob) {
		this.absLogProcessJob = absLogProcessJob;
	}

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public long getProcessBusinessUnitID() {
		return processBusinessUnitID;
	}

	public java.sql.Date getStatusQuoDate() {
		return statusQuoDate;
	}

	public void setStatusQuoDate(java.util.Date statusQuoDate) {
		// Copies the millisecond value into a fresh java.sql.Date, so later changes to the
		// caller's Date do not reach this field, and null stays null. A java.sql.Date passed in is
		// copied as well, not kept.
		this.statusQuoDate = statusQuoDate == null ? null : new java.sql.Date(statusQuoDate.getTime());
	}

	public int getStatusQuoType() {
		return statusQuoType;
	}

	public void setStatusQuoType(int statusQuoType) {
		this.statusQuoType = statusQuoType;
	}

	public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	public int getTotalQuantity() {
		return totalQuantity;
	}

	public void setTotalQuantity(int totalQuantity) {
		this.totalQuantity = totalQuantity;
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

	public void setProcessBusinessUnitID(long processBusinessUnitID) {
		this.processBusinessUnitID = processBusinessUnitID;
	}
}
