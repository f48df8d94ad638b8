package obvatia.bl.customer;

import java.sql.Timestamp;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class PatientDays extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private long customerID;
	private char dbFlag = ' ';
	private DistributionPoint distributionPoint;
	private boolean[] updateFlags;
	private int[] patientDays;
	private int[] patients;
	private Timestamp[] timestamps;
	private int fromWeek;
	private int toWeek;
	private boolean weekly;
	private int year;

	/** the patient days of a year per month (12 slots, month 1 in slot 0) */
	public PatientDays(long id) {
		super(id);
		init(12);
	}

	/**
	 * the patient days of a year per week (53 slots, week 1 in slot 0), of which the weeks
	 * fromWeek to toWeek were read
	 */
	public PatientDays(long id, int fromWeek, int toWeek) {
		super(id);
		this.weekly = true;
		this.fromWeek = fromWeek;
		this.toWeek = toWeek;
		init(53);
	}

	private void init(int slots) {
		patientDays = new int[slots];
		patients = new int[slots];
		timestamps = new Timestamp[slots];
		updateFlags = new boolean[slots];
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public boolean isWeekly() {
		return weekly;
	}

	public int getFromWeek() {
		return fromWeek;
	}

	public int getToWeek() {
		return toWeek;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	// ---- one value per slot (a month or a week); setting a value marks its slot for storing

	public int getPatientDay(int slot) {
		return patientDays[slot];
	}

	public void setPatientDay(int slot, int value) {
		patientDays[slot] = value;
		updateFlags[slot] = true;
	}

	public int getPatients(int slot) {
		return patients[slot];
	}

	public void setPatients(int slot, int value) {
		patients[slot] = value;
		updateFlags[slot] = true;
	}

	public Timestamp getTimestamp(int slot) {
		return timestamps[slot];
	}

	public void setTimestamp(int slot, Timestamp timestamp) {
		timestamps[slot] = timestamp;
	}

	/** true when a value of the slot was set, so that the slot is stored */
	public boolean isUpdateFlag(int slot) {
		return updateFlags[slot];
	}

	public boolean[] getUpdateFlags() {
		return updateFlags;
	}
}
