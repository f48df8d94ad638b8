/*
 * Holds one batch as a persistent record: its number and optional code, color, business unit,
 * customer, route, employee, day, dates, delivery note counts, flags, and status and origin
 * numbers. The date setters accept any java.util.Date and store java.sql copies. A few methods
 * derive values: whether the batch is full for a given maximum, which identifier to show for a
 * code-usage setting, and resource bundle texts for status and origin numbers.
 */
package obvatia.bl.pwb;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.util.ABSResourceBundle;

public class Batch extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String batchCode;
	private BatchColor batchColor;
	/**
	 * Kept as java.sql types. The matching setters take a java.util.Date and build a new java.sql
	 * value from its milliseconds.
	 */
	private java.sql.Date batchDate;
	private long batchNumber;
	/**
	 * A reference to another Batch object, or null when none is set.
	 */
	private Batch bulkMasterBatch;
	private BusinessUnit businessUnit;
	private java.sql.Date closingDate;
	private SysUserProfile closingUser;
	/**
	 * Compared against the maximum in isBatchFull. It is set from outside and never counted by
	 * this class.
	 */
	private int countDelNote;
	private Customer customer;
	private Day day;
	private java.sql.Date deliveryDate;
	private java.sql.Timestamp directInvoiceTimestamp;
	private Employee employee;
	private boolean extrahandling;
	private boolean infection;
	/**
	 * Unlike the other dates, this one is a java.util.Date and is stored as the passed reference.
	 */
	private Date minClientDeliveryNoteDeliveryDate;
	private int noOfDistinctClientDeliveryNoteDeliveryDates;
	private int origin;
	private double percentageOutscanned;
	private double percentageSorted;
	private boolean presortBatch;
	private int rdnStatus;
	private String remark;
	private Route route;
	private int sequenceNumber;
	private int status;
	private int subatch;
	private int week;
	private int year;

	public Batch() {
	}

	public Batch(long id) {
		super(id);
	}

	public String getBatchCode() {
		return batchCode;
	}

	public void setBatchCode(String batchCode) {
		this.batchCode = batchCode;
	}

	public BatchColor getBatchColor() {
		return batchColor;
	}

	public void setBatchColor(BatchColor batchColor) {
		this.batchColor = batchColor;
	}

	public java.sql.Date getBatchDate() {
		return batchDate;
	}

	public void setBatchDate(java.util.Date batchDate) {
		// Copies the milliseconds into a new java.sql.Date, so later changes to the caller's Date
		// do not reach the batch. Null stays null.
		this.batchDate = batchDate == null ? null : new java.sql.Date(batchDate.getTime());
	}

	/** @return true when a maximum is set and the batch holds that many client delivery notes */
	public boolean isBatchFull(int batchMaxWashes) {
		// A maximum of zero or less means no limit, so the result is false. Example: with a
		// maximum of 20, a count of 19 gives false and a count of 20 or more gives true.
		return batchMaxWashes > 0 && countDelNote >= batchMaxWashes;
	}

	public long getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(long batchNumber) {
		this.batchNumber = batchNumber;
	}

	/**
	 * @param batchCodeUsage the setting BATCHCODEUSAGE: 0 when batches are known by their number
	 * @return the batch code when batch codes are used and set, else the batch number
	 */
	public String getBatchProductionCode(int batchCodeUsage) {
		// Example: usage 1 with code "A7" gives "A7". Usage 0, or a null code, with batch number
		// 1234 gives "1234". An empty code is still returned as it is.
		if (batchCodeUsage != 0 && batchCode != null)
			return batchCode;
		return String.valueOf(batchNumber);
	}

	public Batch getBulkMasterBatch() {
		return bulkMasterBatch;
	}

	public void setBulkMasterBatch(Batch bulkMasterBatch) {
		this.bulkMasterBatch = bulkMasterBatch;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public java.sql.Date getClosingDate() {
		return closingDate;
	}

	public void setClosingDate(java.util.Date closingDate) {
		this.closingDate = closingDate == null ? null : new java.sql.Date(closingDate.getTime());
	}

	public SysUserProfile getClosingUser() {
		return closingUser;
	}

	public void setClosingUser(SysUserProfile closingUser) {
		this.closingUser = closingUser;
	}

	public int getCountDelNote() {
		return countDelNote;
	}

	public void setCountDelNote(int countDelNote) {
		this.countDelNote = countDelNote;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Day getDay() {
		return day;
	}

	public void setDay(Day day) {
		this.day = day;
	}

	public java.sql.Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(java.util.Date deliveryDate) {
		this.deliveryDate = deliveryDate == null ? null : new java.sql.Date(deliveryDate.getTime());
	}

	public java.sql.Timestamp getDirectInvoiceTimestamp() {
		return directInvoiceTimestamp;
	}

	public void setDirectInvoiceTimestamp(java.util.Date directInvoiceTimestamp) {
		// Builds a new java.sql.Timestamp from the milliseconds, so the full time of day is kept.
		// Null stays null.
		this.directInvoiceTimestamp = directInvoiceTimestamp == null ? null : new java.sql.Timestamp(directInvoiceTimestamp.getTime());
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public boolean isExtrahandling() {
		return extrahandling;
	}

	public void setExtrahandling(boolean extrahandling) {
		this.extrahandling = extrahandling;
	}

	public boolean isInfection() {
		return infection;
	}

	public void setInfection(boolean infection) {
		this.infection = infection;
	}

	public void setMinClientDeliveryNoteDeliveryDate(Date minClientDeliveryNoteDeliveryDate) {
		// Stored as the passed reference, not copied like the other date setters.
		this.minClientDeliveryNoteDeliveryDate = minClientDeliveryNoteDeliveryDate;
	}

	public int getNoOfDistinctClientDeliveryNoteDeliveryDates() {
		return noOfDistinctClientDeliveryNoteDeliveryDates;
	}

	public void setNoOfDistinctClientDeliveryNoteDeliveryDates(int noOfDistinctClientDeliveryNoteDeliveryDates) {
		this.noOfDistinctClientDeliveryNoteDeliveryDates = noOfDistinctClientDeliveryNoteDeliveryDates;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	/** @return the text of a batch origin from the given bundle (key "origin" and the number) */
	public static String getOriginDescription(int origin, ABSResourceBundle res) {
		// Builds the key from the prefix and the number; for example, origin 3 looks up "origin3".
		return res.getString("origin" + origin);
	}

	public void setPercentageOutscanned(double percentageOutscanned) {
		this.percentageOutscanned = percentageOutscanned;
	}

	public void setPercentageSorted(double percentageSorted) {
		this.percentageSorted = percentageSorted;
	}

	public boolean isPresortBatch() {
		return presortBatch;
	}

	public int getRdnStatus() {
		return rdnStatus;
	}

	public void setRdnStatus(int rdnStatus) {
		this.rdnStatus = rdnStatus;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** @return the text of a batch status from the given bundle (key "status" and the number) */
	public static String getStatusDescription(int status, ABSResourceBundle res) {
		// Builds the key from the prefix and the number; for example, status 2 looks up "status2".
		return res.getString("status" + status);
	}

	public int getSubatch() {
		return subatch;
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
